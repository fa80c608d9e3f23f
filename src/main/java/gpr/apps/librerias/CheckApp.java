package gpr.apps.librerias;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

/**
 * Asks the server for the maker's newest app, from server_url + "newapp.txt" (its package, then
 * its name), and offers its store page when it is not installed.
 */
public class CheckApp extends AsyncTask<Void, Void, String[]> {

	private final Activity activity;

	public CheckApp(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected String[] doInBackground(Void... params) {
		return CheckUpdate.fetch(activity.getString(R.string.server_url)
				+ "newapp.txt", 2);
	}

	@Override
	protected void onPostExecute(String[] app) {
		if (app == null) {
			return;
		}
		CheckUpdate.checked(activity, "lastAppCheck");
		if (app[0].equals(activity.getPackageName())) {
			return;
		}
		try {
			activity.getPackageManager().getPackageInfo(app[0], 0);
		} catch (PackageManager.NameNotFoundException e) {
			CheckUpdate.offer(activity,
					activity.getString(R.string.new_app_message, app[1]), app[0]);
		}
	}
}
