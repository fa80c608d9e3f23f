/*
 * Checks the gun list end to end in Robolectric and then HeaderAdapter on its own. The list fills
 * with 36 rows whose icons load off the main thread. The pinned header shows the current section
 * and slides up as that section's last row leaves. Position-to-section mapping and header states
 * are tested directly on the adapter.
 */
package gpr.apps.codboguns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GunListTest {

	@Test
	public void mainActivityListsGunsWithIconsUnderPinnedSection() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// setContentView(list) makes the HeaderList the only child of the content frame.
		HeaderList list = (HeaderList) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		TextView header = ReflectionHelpers.getField(list, "mHeaderView");
		assertEquals(36, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("ASP", ((TextView) row.findViewById(R.id.name)).getText().toString());
		ImageView icon = (ImageView) row.findViewById(R.id.icon);
		// Polls for up to 500 × 10 ms = 5 s, idling the main looper so the icon posted from the
		// loader thread gets applied.
		for (int i = 0; i < 500 && icon.getDrawable() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(icon.getDrawable() != null);
		assertEquals("Pistols", header.getText().toString());
		assertEquals(0, header.getTop());

		// Position 8, the last shotgun, scrolled until its bottom is above the header's height.
		list.setSelectionFromTop(8, 10 - list.getChildAt(0).getHeight());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8, list.getFirstVisiblePosition());
		assertEquals("Shotguns", header.getText().toString());
		assertTrue(header.getTop() < 0);
		// This follows from configureHeaderView's y = bottom - height, which makes the header's
		// bottom equal to the row's bottom.
		assertEquals(list.getChildAt(0).getBottom(), header.getBottom());
	}

	@Test
	public void positionsMapToSectionsAndBack() {
		HeaderAdapter adapter = new HeaderAdapter();
		// Position 9, MP5K, is the first row of section 2, so the two mappings invert each other
		// here.
		assertEquals(2, adapter.getSectionForPosition(9));
		assertEquals(9, adapter.getPositionForSection(2));
		assertEquals("MP5K", adapter.getItem(9).name);
		assertEquals("PSG1", adapter.getItem(35).name);
		// The test expects section -1 to clamp to position 0, and position 36, one past the end,
		// to map to section -1 below.
		assertEquals(0, adapter.getPositionForSection(-1));
		assertEquals(32, adapter.getPositionForSection(6));
		assertNull(adapter.getItem(36));
		assertNull(adapter.getItem(-1));
		assertEquals(-1, adapter.getSectionForPosition(36));
	}

	@Test
	public void pinnedHeaderStates() {
		HeaderAdapter adapter = new HeaderAdapter();
		assertEquals(HeaderAdapter.PINNED_HEADER_GONE, adapter.getPinnedHeaderState(-1));
		assertEquals(HeaderAdapter.PINNED_HEADER_VISIBLE, adapter.getPinnedHeaderState(0));
		// Position 8 is the last row of its section with another section after it, so the header
		// is pushed up. Position 35 is the last row of all, so its header stays visible.
		assertEquals(HeaderAdapter.PINNED_HEADER_PUSHED_UP, adapter.getPinnedHeaderState(8));
		assertEquals(HeaderAdapter.PINNED_HEADER_VISIBLE, adapter.getPinnedHeaderState(35));
	}
}
