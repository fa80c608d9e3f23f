package gpr.apps.librerias;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Asks the server for the newest versionCode of this app, from the first line of
 * server_url + package name + ".txt", and offers the store page when it is newer than the
 * installed one.
 */
public class CheckUpdate extends AsyncTask<Void, Void, Integer> {

	private final Activity activity;

	public CheckUpdate(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns the first count lines, trimmed, of the text file at url; null when the fetch fails
	 * or the file is shorter.
	 */
	static String[] fetch(String url, int count) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new URL(url).openStream(), "UTF-8"));
			try {
				String[] lines = new String[count];
				for (int i = 0; i < count; i++) {
					String line = reader.readLine();
					if (line == null) {
						return null;
					}
					lines[i] = line.trim();
				}
				return lines;
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Stores now under key, the time of the last successful check.
	 */
	static void checked(Activity activity, String key) {
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putLong(key, System.currentTimeMillis()).commit();
	}

	/**
	 * A dialog with message whose positive button opens the store page of packageName.
	 */
	static void offer(final Activity activity, String message,
			final String packageName) {
		new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=" + packageName)));
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		String[] lines = fetch(activity.getString(R.string.server_url)
				+ activity.getPackageName() + ".txt", 1);
		try {
			return lines == null ? null : Integer.valueOf(lines[0]);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Integer newest) {
		if (newest == null) {
			return;
		}
		checked(activity, "lastUpdateCheck");
		try {
			if (newest > activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionCode) {
				offer(activity, activity.getString(R.string.update_message),
						activity.getPackageName());
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
