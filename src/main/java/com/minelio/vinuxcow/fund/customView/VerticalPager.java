/*
 * Stacks its children vertically, one full-height page each, and turns pages by vertical drag.
 * onInterceptTouchEvent records the touch-down Y and takes over the gesture once the finger moves
 * more than an eighth of the height. onTouchEvent then decides on release whether the drag passed
 * a quarter page, and scrolls there.
 */
package com.minelio.vinuxcow.fund.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 竖直翻页的容器：每个子view占满一页，上下滑动超过四分之一页时翻到上一页或下一页
 */
public class VerticalPager extends ViewGroup {
	/**
	 * Index of the page shown. The checks in onTouchEvent keep it between 0 and childCount - 1.
	 */
	private int page;
	/**
	 * Set only on ACTION_DOWN in onInterceptTouchEvent, which sees every down event before any
	 * child. onTouchEvent measures the drag from this value.
	 */
	private float downY;

	public VerticalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i occupies y from i*h to (i+1)*h. With h = 800, the third child sits at 1600
			// to 2400 and is reached by scrolling to y = 1600.
			child.layout(0, i * (b - t), r - l, (i + 1) * (b - t));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		}
		// With a single child there is nothing to page, so the gesture is never taken from it. The
		// height/8 threshold uses integer division, e.g. 100 for an 800 px pager.
		return getChildCount() > 1 && ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getY() - downY) > getHeight() / 8;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dy = downY - ev.getY();
			// dy > 0 means the finger moved up. On an 800 px pager the limit is 200, so a 250 px
			// upward drag goes to the next page, unless this is already the last one.
			if (dy > getHeight() / 4 && page < getChildCount() - 1) {
				page++;
			} else if (-dy > getHeight() / 4 && page > 0) {
				page--;
			}
			// Runs on every release, so a short drag snaps back to the current page.
			scrollTo(0, page * getHeight());
		}
		return true;
	}
}
