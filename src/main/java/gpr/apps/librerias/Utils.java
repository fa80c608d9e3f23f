/*
 * Static helpers shared by the screens: a network check, a signature match with a companion
 * package, time-throttled update and new-app checks, sharing a store link, detection of hardware
 * acceleration, a probe for flash support, a background image load, and dp/px conversion. The
 * throttled checks read their last-run times from the default SharedPreferences and start their
 * tasks only when online and enough time has passed.
 */
package gpr.apps.librerias;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.List;

public class Utils {

	public static boolean connectedToNetwork(Context mContext) {

		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = cm.getActiveNetworkInfo();

		// getActiveNetworkInfo returns null when there is no active network, which gives false.
		return info != null && info.isAvailable() && info.isConnected();
	}

	public static boolean adFreeLicense(Context mContext) {
		// This is true only when this package and the package named with the ".adfree" suffix
		// share a signature. If that package is not installed, the result is not a match, so
		// false.
		return mContext.getPackageManager().checkSignatures(
				mContext.getPackageName(),
				mContext.getPackageName() + ".adfree") == PackageManager.SIGNATURE_MATCH;
	}

	public static void checkUpdate(Activity activity) {
		if (connectedToNetwork(activity)) {

			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(activity);
			// The default of 0 makes the first check always pass. This method only reads the
			// timestamp and never writes it.
			long lastCheck = mPrefs.getLong("lastUpdateCheck", 0);

			// At most once every 18 hours
			if (lastCheck + 1000 * 60 * 60 * 18 < System.currentTimeMillis()) {

				// 18 hours is 64,800,000 ms. The product is computed as an int, which fits, and
				// then added to a long.
				CheckUpdate update = new CheckUpdate(activity);
				update.execute();
			}
		}
	}

	public static void checkNewApp(Activity activity) {
		if (connectedToNetwork(activity)) {

			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(activity);
			long lastCheck = mPrefs.getLong("lastAppCheck", 0);

			// At most once every 10 days
			if (lastCheck + 1000 * 60 * 60 * 24 * 10 < System
					.currentTimeMillis()) {

				// 10 days is 864,000,000 ms, still below the int maximum of 2,147,483,647, so the
				// int product does not overflow.
				CheckApp checkApp = new CheckApp(activity);
				checkApp.execute();
			}
		}
	}

	public static void share(Context mContext, boolean amazon, String check) {

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);

		// check is put in front of the link, and the flag picks which store's URL form follows it.
		if (!amazon) {
			shareIntent.putExtra(
					Intent.EXTRA_TEXT,
					check + "https://play.google.com/store/apps/details?id="
							+ mContext.getPackageName());
		} else {
			shareIntent.putExtra(
					Intent.EXTRA_TEXT,
					check + "http://www.amazon.com/gp/mas/dl/android?p="
							+ mContext.getPackageName());
		}
		shareIntent.setType("text/plain");
		// The chooser is started, and if no app can handle text sharing, a toast is shown instead.
		try {
			mContext.startActivity(Intent.createChooser(shareIntent,
					mContext.getString(R.string.share)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext,
					"No application is compatible with share function",
					Toast.LENGTH_SHORT).show();
		}
	}

	public static boolean hasHardwareAcceleration(Activity activity) {
		boolean isHAEnabled = false;

		Window window = activity.getWindow();
		// The window flag is checked first; if it is not set, the activity's own declared flag is
		// checked.
		if (window != null
				&& (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0) {

			isHAEnabled = true;

		} else {
			try {
				ActivityInfo info = activity.getPackageManager()
						.getActivityInfo(activity.getComponentName(), 0);
				if ((info.flags & ActivityInfo.FLAG_HARDWARE_ACCELERATED) != 0) {
					isHAEnabled = true;
				}
			} catch (PackageManager.NameNotFoundException e) {
				// A failed lookup leaves the result false.
				e.printStackTrace();
			}

		}

		return isHAEnabled;
	}

	public static boolean supportFastFlash() {

		// Two specific devices, matched by Build.DEVICE or Build.MODEL, are reported as
		// unsupported without opening the camera.
		if (Build.DEVICE.equals("hammerhead")
				|| Build.MODEL.equals("Galaxy Nexus"))
			return false;

		Camera camera = null;

		try {
			// Camera.open throws when the camera is busy and returns null when there is no back
			// camera, and both cases lead to false.
			camera = Camera.open();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (camera == null)
			return false;

		Camera.Parameters parameters = camera.getParameters();

		// Every exit below first releases the camera, so it is not held after the probe.
		if (parameters.getFlashMode() == null) {
			camera.release();
			return false;
		}

		List<String> supportedFlashModes = parameters.getSupportedFlashModes();
		// Because && binds tighter than ||, a list whose only mode is "off" counts as no flash, as
		// does a null or empty list.
		if (supportedFlashModes == null || supportedFlashModes.isEmpty()
				|| supportedFlashModes.size() == 1
				&& supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)) {
			camera.release();
			return false;
		}

		camera.release();
		return true;
	}

	public static void loadImageOnThread(final int imageId,
			final ImageView imageView, final Context context) {
		Log.d("LOG", "Load Image On Thread");

		// The Handler binds to the calling thread's looper, so this method must be called from a
		// thread that has one, such as the UI thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				imageView.setImageBitmap((Bitmap) msg.obj);
			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {
				Bitmap bmp = BitmapFactory.decodeResource(
						context.getResources(), imageId);
				Message message = handler.obtainMessage(1, bmp);
				handler.sendMessage(message);
			}
		};
		// The decoding thread runs at maximum priority.
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

	public static int dpToPx(Context c, int dp) {

		DisplayMetrics displayMetrics = c.getResources()
				.getDisplayMetrics();
		// The scale is the horizontal physical dpi over 160. With xdpi 320, 10 dp becomes 20 px.
		return Math
				.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	public static int pxToDp(Context c, int px) {
		DisplayMetrics displayMetrics = c.getResources()
				.getDisplayMetrics();
		// The inverse of dpToPx. With xdpi 240, 30 px / 1.5 gives 20 dp.
		return Math
				.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

}
