/*
 * Supplies the rows of a sectioned list from the static sections table, with titles giving one
 * header string per section. Rows are numbered in one flat run across all sections, and every
 * lookup walks the section lengths in order to turn a position into a section and an index, or
 * back. Row icons are decoded on new background threads, kept in a soft-reference cache keyed by
 * position, and handed back through a Handler. As a scroll listener it passes the first visible
 * position to a HeaderList, and it exposes getPinnedHeaderState and configurePinnedHeader for a
 * pinned header view.
 */
package gpr.apps.codboguns;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.lang.ref.SoftReference;

public class HeaderAdapter extends BaseAdapter implements
		SectionIndexer, AbsListView.OnScrollListener {

	/**
	 * Decoded icons keyed by flat list position. The UI thread and the decoding threads share this
	 * cache, so every read, write and delete holds its lock.
	 */
	private final SparseArray<SoftReference<Bitmap>> bitmapCache = new SparseArray<SoftReference<Bitmap>>();

	/**
	 * Return codes of getPinnedHeaderState: no header, a header shown in place, or a header on the
	 * last row of its section, where the next header can push it up.
	 */
	public final static int PINNED_HEADER_GONE = 0;
	public final static int PINNED_HEADER_VISIBLE = 1;
	public final static int PINNED_HEADER_PUSHED_UP = 2;
	/**
	 * One header string per section, in the same order as the inner arrays of sections.
	 */
	public static int[] titles = { R.string.pistols, R.string.shotguns,
			R.string.submachine, R.string.assault, R.string.light,
			R.string.sniper, };

	/**
	 * Each inner array is one section. Lengths 5, 4, 9, 10, 4 and 4 give getCount() 36, and the
	 * sections start at positions 0, 5, 9, 18, 28 and 32.
	 */
	public static Item[][] sections = {
			{ new Item("ASP", R.drawable.iasp),
					new Item("M1911", R.drawable.im1911),
					new Item("Makarov", R.drawable.imakarov),
					new Item("Python", R.drawable.ipython),
					new Item("CZ75", R.drawable.icz75) },
			{ new Item("Olympia", R.drawable.iolympia),
					new Item("Stakeout", R.drawable.istakeout),
					new Item("SPAS-12", R.drawable.ispas12),
					new Item("HS10", R.drawable.ihs10) },
			{ new Item("MP5K", R.drawable.imp5k),
					new Item("Skorpion", R.drawable.iskorpion),
					new Item("MAC11", R.drawable.imac11),
					new Item("AK74U", R.drawable.iaks74u),
					new Item("Uzi", R.drawable.iuzi),
					new Item("PM63", R.drawable.ipm63),
					new Item("MPL", R.drawable.impl),
					new Item("Spectre", R.drawable.ispectre),
					new Item("Kiparis", R.drawable.ikiparis) },
			{ new Item("M16", R.drawable.im16),
					new Item("Enfield", R.drawable.ienfield),
					new Item("M14", R.drawable.im14),
					new Item("Famas", R.drawable.ifamas),
					new Item("Galil", R.drawable.igalil),
					new Item("AUG", R.drawable.iaug),
					new Item("FN-FAL", R.drawable.ifal),
					new Item("AK47", R.drawable.iak47),
					new Item("Commando", R.drawable.icommando),
					new Item("G11", R.drawable.ig11) },
			{ new Item("HK21", R.drawable.ihk21),
					new Item("RPK", R.drawable.irpk),
					new Item("M60", R.drawable.im60),
					new Item("Stoner 63", R.drawable.istoner63) },
			{ new Item("Dragunov", R.drawable.idragunov),
					new Item("WA2000", R.drawable.iwa2000),
					new Item("L96A1", R.drawable.il96a1),
					new Item("PSG1", R.drawable.ipsg1) } };

	/**
	 * Position 8 is the last row of section 1 (rows 5 to 8). The next section starts at 9, and 8
	 * == 9 - 1, so the result is PUSHED_UP. For the last section, section + 1 is clamped back to
	 * that section's own start, so its rows stay VISIBLE.
	 */
	public int getPinnedHeaderState(int position) {
		if (position < 0 || getCount() == 0) {
			return PINNED_HEADER_GONE;
		}
		int section = getSectionForPosition(position);
		int nextSectionPosition = getPositionForSection(section + 1);
		if (nextSectionPosition != -1
				&& position == nextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void onScroll(AbsListView listView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a HeaderList receives the first visible position; other list types are ignored.
		if (listView instanceof HeaderList) {
			((HeaderList) listView).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public int getCount() {
		// Sum of all section lengths, recomputed on each call.
		int res = 0;
		for (int i = 0; i < sections.length; i++) {
			res += sections[i].length;
		}
		return res;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row and inflates a new one only when none is given.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.row, parent, false);
		}
		((TextView) convertView.findViewById(R.id.name))
				.setText(getItem(position).name);
		// The icon is set at once on a cache hit; otherwise it arrives later from a worker thread.
		getIconOnThread(position,
				(ImageView) convertView.findViewById(R.id.icon),
				parent.getContext());
		return convertView;
	}

	/**
	 * Runs on the worker thread started by getIconOnThread. The cache holds soft references, so
	 * the garbage collector may clear the bitmap under memory pressure. Every access to the cache
	 * locks it, as workers and the UI thread share it.
	 */
	public Bitmap loadBitmap(final int position, final Context context) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				getItem(position).icon);
		synchronized (bitmapCache) {
			bitmapCache.put(position, new SoftReference<Bitmap>(bitmap));
		}
		return bitmap;
	}

	final void getIconOnThread(final int position, final ImageView imageView,
			final Context context) {

		SoftReference<Bitmap> bitmapRef;
		synchronized (bitmapCache) {
			bitmapRef = bitmapCache.get(position);
		}
		// If the soft reference was cleared, the entry is removed so the icon is decoded again
		// below.
		if (bitmapRef != null) {
			Bitmap bitmap = bitmapRef.get();
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				return;
			} else {
				synchronized (bitmapCache) {
					bitmapCache.delete(position);
				}
			}
		}

		// The Handler binds to the looper of the calling thread, so when this is called from
		// getView the bitmap is set on the UI thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				imageView.setImageBitmap((Bitmap) msg.obj);
			}
		};

		// Decode off the UI thread and hand the bitmap back via the handler
		Thread thread = new Thread() {
			@Override
			public void run() {
				Bitmap bmp = loadBitmap(position, context);
				Message message = handler.obtainMessage(1, bmp);
				handler.sendMessage(message);
			}
		};

		// A cache miss starts one new thread, with no pooling or cancellation.
		thread.start();

	}

	@Override
	public Item getItem(int position) {
		// Walks the sections while keeping the running start. Position 10 falls in [9, 18), so the
		// result is sections[2][1]. Positions outside [0, getCount()) return null.
		int sum = 0;
		for (int i = 0; i < sections.length; i++) {
			if (position >= sum && position < sum + sections[i].length) {
				return sections[i][position - sum];
			}
			sum += sections[i].length;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The flat position doubles as the row id.
		return position;
	}

	public void configurePinnedHeader(View header, int position) {
		((TextView) header).setText(titles[getSectionForPosition(position)]);
	}

	@Override
	public int getPositionForSection(int section) {
		// A section out of range is clamped to the first or last section, so the result is always
		// a valid start offset. Section 6 gives 32, the start of the last section.
		if (section < 0) {
			section = 0;
		}
		if (section >= sections.length) {
			section = sections.length - 1;
		}
		int c = 0;
		for (int i = 0; i < sections.length; i++) {
			if (section == i) {
				return c;
			}
			c += sections[i].length;
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The inverse of getPositionForSection. It returns -1 for positions below 0 or at or above
		// getCount().
		int c = 0;
		for (int i = 0; i < sections.length; i++) {
			if (position >= c && position < c + sections[i].length) {
				return i;
			}
			c += sections[i].length;
		}
		return -1;
	}

	@Override
	public String[] getSections() {
		return null;
	}
}
