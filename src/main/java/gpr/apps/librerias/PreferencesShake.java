/*
 * A dialog-styled screen that edits shake settings kept in the default SharedPreferences:
 * vibration, animation, shake-to-fire, flash and sensitivity. onCreate loads the stored values
 * into check views and a seek bar and shows or hides the sensitivity row and the warning rows to
 * match. Clicks toggle the checks and update the same rows, and the seek bar updates the
 * sensitivity field. Everything is written back in onPause, so any way of leaving the screen
 * saves.
 */
package gpr.apps.librerias;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class PreferencesShake extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	private int sensibilidad;
	private TextView value;
	private CheckedTextView vibrate, animate, shake, flash;
	private LinearLayout linearSeek, warningAnimations, warningFlash;

	private SharedPreferences prefs;

	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature has to be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setTheme(android.R.style.Theme_Holo_Dialog);
		setContentView(R.layout.preferences);

		PackageManager pm = getPackageManager();
		// This plain title is used if building the formatted title with the app label fails.
		String title = getString(R.string.settings);
		try {
			title = String.format(getResources().getString(
					R.string.preferences_title), pm.getApplicationLabel(
					pm.getApplicationInfo(getPackageName(), 0)).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		setTitle(title);
		getWindow().setFeatureDrawable(Window.FEATURE_LEFT_ICON,
				getPackageManager().getApplicationIcon(getApplicationInfo()));

		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// The seek bar shows the inverse of the stored sensibility
		sensibilidad = prefs.getInt("sensibility", 14);
		// The default of 14 gives progress 16 and a shown value of 17. Saving inverts again, so 14
		// is stored back.
		sensibilidad = 30 - sensibilidad;

		linearSeek = (LinearLayout) findViewById(R.id.linearsSeekBar);
		vibrate = (CheckedTextView) findViewById(R.id.vibrate_check);
		animate = (CheckedTextView) findViewById(R.id.animate_check);
		shake = (CheckedTextView) findViewById(R.id.shake_check);
		flash = (CheckedTextView) findViewById(R.id.flash_check);
		SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
		Button save = (Button) findViewById(R.id.save_button);
		value = (TextView) findViewById(R.id.text_value);
		warningAnimations = (LinearLayout) findViewById(R.id.linearAnimations);
		warningFlash = (LinearLayout) findViewById(R.id.linearFlash);

		// These defaults apply when a key is absent: vibration and shake on, flash off, and
		// animation following hardware acceleration.
		vibrate.setChecked(prefs.getBoolean("vibration", true));
		shake.setChecked(prefs.getBoolean("shaketofire", true));
		flash.setChecked(prefs.getBoolean("flash", false));
		animate.setChecked(prefs.getBoolean("animation", Utils
				.hasHardwareAcceleration(this)));

		// The shown value is one-based, while the progress is zero-based.
		value.setText(String.valueOf(sensibilidad + 1));
		seekBar.setProgress(sensibilidad);

		if (!shake.isChecked()) {
			linearSeek.setVisibility(LinearLayout.GONE);
		}

		// The warning appears only when animations are on but the activity lacks hardware
		// acceleration.
		if (animate.isChecked() && !Utils.hasHardwareAcceleration(this)) {
			warningAnimations.setVisibility(LinearLayout.VISIBLE);
		}

		// supportFastFlash opens the camera, so the check is done once here.
		if (Utils.supportFastFlash()) {
			flash.setVisibility(View.VISIBLE);
			if (flash.isChecked()) {
				warningFlash.setVisibility(LinearLayout.VISIBLE);
			}

		} else {
			// A hidden flash check keeps its value, and that value is still saved in onPause.
			flash.setVisibility(View.GONE);
		}

		seekBar.setOnSeekBarChangeListener(this);
		vibrate.setOnClickListener(this);
		animate.setOnClickListener(this);
		shake.setOnClickListener(this);
		flash.setOnClickListener(this);
		save.setOnClickListener(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The save button only calls finish, and the activity then reaches onPause, so this covers
		// both it and any other exit.
		savePreferences();
	}

	private void savePreferences() {
		// Undoes the inversion applied when loading. Progress 16 saves as 14.
		int savedSensibility = 30 - sensibilidad;
		// Each value is written in its own edit and commit, and each commit writes synchronously.
		prefs.edit().putInt("sensibility", savedSensibility).commit();
		prefs.edit().putBoolean("vibration", vibrate.isChecked()).commit();
		prefs.edit().putBoolean("animation", animate.isChecked()).commit();
		prefs.edit().putBoolean("shaketofire", shake.isChecked()).commit();
		prefs.edit().putBoolean("flash", flash.isChecked()).commit();
		System.gc();
	}

	@Override
	public void onClick(View v) {

		// Each check is flipped here by hand, and the row that depends on it is shown or hidden to
		// match the new state.
		int id = v.getId();
		if (id == R.id.save_button) {
			finish();

		} else if (id == R.id.vibrate_check) {
			vibrate.setChecked(!vibrate.isChecked());

		} else if (id == R.id.animate_check) {
			animate.setChecked(!animate.isChecked());
			// The warning is hidden when animations are turned off or hardware acceleration is
			// present.
			if (!animate.isChecked() || Utils.hasHardwareAcceleration(this)) {
				warningAnimations.setVisibility(LinearLayout.GONE);
			} else {
				warningAnimations.setVisibility(LinearLayout.VISIBLE);
			}

		} else if (id == R.id.shake_check) {
			shake.setChecked(!shake.isChecked());
			if (shake.isChecked()) {
				linearSeek.setVisibility(LinearLayout.VISIBLE);
			} else {
				linearSeek.setVisibility(LinearLayout.GONE);
			}

		} else if (id == R.id.flash_check) {
			flash.setChecked(!flash.isChecked());
			if (flash.isChecked()) {
				warningFlash.setVisibility(LinearLayout.VISIBLE);
			} else {
				warningFlash.setVisibility(LinearLayout.GONE);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only the field is updated here; it is persisted in onPause. The listener is attached
		// after setProgress in onCreate, so the initial value does not pass through this method.
		value.setText(String.valueOf(progress + 1));
		sensibilidad = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
