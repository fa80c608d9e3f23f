/*
 * Builds the gun screen in code: a HeaderList backed by one HeaderAdapter, with an inflated header
 * view pinned over the list, then starts the update and new-app checks. Its options menu opens the
 * settings screen or shares a text.
 */
package gpr.apps.codboguns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import gpr.apps.librerias.PreferencesShake;
import gpr.apps.librerias.Utils;

/**
 * The gun list, sectioned, with the section title pinned on top.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		HeaderList list = new HeaderList(this);
		// One adapter serves as both the list's data and its scroll listener, and HeaderList casts
		// getAdapter() to HeaderAdapter, so it must stay a HeaderAdapter.
		HeaderAdapter adapter = new HeaderAdapter();
		list.setAdapter(adapter);
		list.setOnScrollListener(adapter);
		// Inflating with the list as parent but not attaching it gives the header layout params,
		// while HeaderList itself measures, lays out and draws it.
		list.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.header,
				list, false));
		setContentView(list);

		Utils.checkUpdate(this);
		Utils.checkNewApp(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The string resource ids double as menu item ids, so onOptionsItemSelected matches items
		// by the same ids.
		menu.add(Menu.NONE, R.string.settings, Menu.NONE, R.string.settings);
		menu.add(Menu.NONE, R.string.share, Menu.NONE, R.string.share);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.string.settings) {
			startActivity(new Intent(this, PreferencesShake.class));
			return true;
		} else if (item.getItemId() == R.string.share) {
			Utils.share(this, false, getString(R.string.share_text));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
