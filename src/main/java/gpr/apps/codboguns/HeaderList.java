package gpr.apps.codboguns;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that draws a pinned header view over its top. The header's state and text come from
 * the HeaderAdapter set as its adapter.
 */
public class HeaderList extends ListView {

	private View mHeaderView;
	private boolean mHeaderViewVisible;

	public HeaderList(Context context) {
		super(context);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Called with the first visible position on every scroll and layout.
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || getAdapter() == null) {
			return;
		}
		HeaderAdapter adapter = (HeaderAdapter) getAdapter();
		int state = adapter.getPinnedHeaderState(position);
		mHeaderViewVisible = state != HeaderAdapter.PINNED_HEADER_GONE;
		if (!mHeaderViewVisible) {
			return;
		}
		int height = mHeaderView.getMeasuredHeight();
		int y = 0;
		View firstView = getChildAt(0);
		// Pushed up: the header's bottom follows the bottom of the section's last row.
		if (state == HeaderAdapter.PINNED_HEADER_PUSHED_UP && firstView != null
				&& firstView.getBottom() < height) {
			y = firstView.getBottom() - height;
		}
		mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), height + y);
		adapter.configurePinnedHeader(mHeaderView, position);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
