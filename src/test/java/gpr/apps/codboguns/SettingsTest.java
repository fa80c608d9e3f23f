/*
 * Drives the PreferencesShake settings screen and MainActivity's menu in Robolectric. It covers
 * the default checks and sensitivity, what Save writes to the default preferences, and the menu's
 * settings and share intents. It also covers when the animation warning shows against hardware
 * acceleration, and when the flash option is offered according to the camera's flash modes.
 */
package gpr.apps.codboguns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.SeekBar;
import android.widget.TextView;

import gpr.apps.librerias.PreferencesShake;
import gpr.apps.librerias.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void dialogShowsDefaultsAndStoresChanges() {
		ActivityController<PreferencesShake> controller = Robolectric.buildActivity(PreferencesShake.class).setup();
		PreferencesShake dialog = controller.get();
		CheckedTextView shake = dialog.findViewById(R.id.shake_check);
		SeekBar seekBar = dialog.findViewById(R.id.seekBar);
		assertTrue(((CheckedTextView) dialog.findViewById(R.id.vibrate_check)).isChecked());
		assertTrue(shake.isChecked());
		assertFalse(((CheckedTextView) dialog.findViewById(R.id.flash_check)).isChecked());
		// The test expects progress 16 to be labelled "17", so the label is not the raw progress.
		assertEquals(16, seekBar.getProgress());
		assertEquals("17", ((TextView) dialog.findViewById(R.id.text_value)).getText().toString());

		// Unchecking shake hides the whole seek-bar row.
		shake.performClick();
		assertEquals(View.GONE, dialog.findViewById(R.id.linearsSeekBar).getVisibility());
		// Progress 0 is expected to be saved as a sensibility of 30, so the stored value is not
		// the raw progress either.
		seekBar.setProgress(0);
		dialog.findViewById(R.id.vibrate_check).performClick();
		dialog.findViewById(R.id.save_button).performClick();
		assertTrue(dialog.isFinishing());
		// The preferences are read only after pausing, the point by which the test expects all
		// four to be saved.
		controller.pause();
		assertEquals(30, prefs().getInt("sensibility", 0));
		assertFalse(prefs().getBoolean("shaketofire", true));
		assertFalse(prefs().getBoolean("vibration", true));
		// Flash starts unchecked and is never clicked, so it is saved as false.
		assertFalse(prefs().getBoolean("flash", true));
	}

	@Test
	public void menuStartsSettingsAndSharesPlayLink() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// clickMenuItem returns what onOptionsItemSelected returned, true for both known items.
		assertTrue(shadowOf(activity).clickMenuItem(R.string.settings));
		assertEquals(PreferencesShake.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf(activity).clickMenuItem(R.string.share));
		// Sharing goes through a chooser; the actual share Intent rides in its EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
				"https://play.google.com/store/apps/details?id=gpr.apps.codboguns"));
	}

	@Test
	public void animationWarningFollowsHardwareAcceleration() throws Exception {
		// With the animation preference on, the warning depends only on acceleration.
		prefs().edit().putBoolean("animation", true).commit();
		PreferencesShake dialog = Robolectric.buildActivity(PreferencesShake.class).setup().get();
		// A Robolectric activity is hardware accelerated by default, so the warning starts hidden.
		assertTrue(Utils.hasHardwareAcceleration(dialog));
		assertEquals(View.GONE, dialog.findViewById(R.id.linearAnimations).getVisibility());

		PackageManager pm = dialog.getPackageManager();
		ActivityInfo info = pm.getActivityInfo(dialog.getComponentName(), 0);
		// Clearing the manifest flag makes the next built activity report no acceleration.
		info.flags &= ~ActivityInfo.FLAG_HARDWARE_ACCELERATED;
		shadowOf(pm).addOrUpdateActivity(info);
		dialog = Robolectric.buildActivity(PreferencesShake.class).setup().get();
		View warning = dialog.findViewById(R.id.linearAnimations);
		assertFalse(Utils.hasHardwareAcceleration(dialog));
		assertEquals(View.VISIBLE, warning.getVisibility());
		// Unchecking animations hides the warning and checking them shows it again, so it appears
		// only while animations are on without acceleration.
		dialog.findViewById(R.id.animate_check).performClick();
		assertEquals(View.GONE, warning.getVisibility());
		dialog.findViewById(R.id.animate_check).performClick();
		assertEquals(View.VISIBLE, warning.getVisibility());
		// Setting the window flag alone restores acceleration, so the check also reads the
		// window's flags.
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		assertTrue(Utils.hasHardwareAcceleration(dialog));
	}

	/**
	 * Builds a fresh activity on each call, so the latest camera parameters and device are read
	 * again.
	 */
	private int flashVisibility() {
		PreferencesShake dialog = Robolectric.buildActivity(PreferencesShake.class).setup().get();
		return dialog.findViewById(R.id.flash_check).getVisibility();
	}

	@Test
	public void flashOptionFollowsTheCamerasFlashModes() {
		// Robolectric's camera offers auto, on and off.
		assertEquals(View.VISIBLE, flashVisibility());
		// The parameters from Camera.open are changed in place, and the next call to
		// flashVisibility is expected to see them.
		Camera.Parameters parameters = Camera.open().getParameters();
		parameters.remove("flash-mode");
		assertEquals(View.GONE, flashVisibility());
		// Off as the only mode hides the option; adding torch shows it again.
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF);
		assertEquals(View.GONE, flashVisibility());
		shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
				Camera.Parameters.FLASH_MODE_TORCH);
		assertEquals(View.VISIBLE, flashVisibility());
		// With the device name set to "hammerhead", the option is expected to be hidden even
		// though torch is supported.
		ShadowBuild.setDevice("hammerhead");
		assertEquals(View.GONE, flashVisibility());
	}
}
