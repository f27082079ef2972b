/*
 * Auto-advancing pager. A ViewPager fills the frame, addViews appends pages to listViews, and
 * playNext moves one page and then reposts itself on the handler every sleepTime milliseconds.
 * Because the adapter wraps the same list object, adding pages only needs notifyDataSetChanged.
 * Detaching removes the pending step, and reattaching restarts play only if startPlay was called
 * before.
 */
package com.minelio.vinuxcow.mall.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.minelio.vinuxcow.util.MyPageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播控件：addViews加入的页面按setSleepTime的间隔自动翻页，
 * 翻页和点击通过AbOnChangeListener、AbOnItemClickListener回调
 */
public class AbSlidingPlayView extends FrameLayout {
	private ViewPager viewPager;
	private List<View> listViews = new ArrayList<View>();
	/**
	 * Must wrap listViews itself, not a copy, or pages added later would never reach the pager.
	 */
	private PagerAdapter adapter = new MyPageAdapter(listViews);
	private AbOnChangeListener changeListener;
	private AbOnItemClickListener itemClickListener;
	/** 播放方式：0 来回播放，其他 循环播放 */
	private int playType = 1;
	/** 来回播放时的方向 */
	private boolean forward = true;
	private int sleepTime = 3000;
	/** 是否已开始轮播 */
	private boolean play = false;
	private Handler handler = new Handler();

	/**
	 * Back-and-forth mode with 3 pages steps 0→1→2; at 2, forward turns false and it goes to 1→0,
	 * then turns true and goes to 1. Loop mode steps from 2 to (2+1)%3 = 0. With 0 or 1 pages
	 * nothing moves, but the step is still rescheduled.
	 */
	private Runnable playNext = new Runnable() {
		@Override
		public void run() {
			int count = listViews.size();
			int i = viewPager.getCurrentItem();
			if (count > 1) {
				if (playType == 0) {
					if (forward && i == count - 1) {
						forward = false;
					} else if (!forward && i == 0) {
						forward = true;
					}
					i = forward ? i + 1 : i - 1;
				} else {
					i = (i + 1) % count;
				}
				viewPager.setCurrentItem(i, true);
			}
			// Reads sleepTime at each post, so setSleepTime takes effect after the step already
			// pending.
			handler.postDelayed(this, sleepTime);
		}
	};

	public AbSlidingPlayView(Context context) {
		this(context, null);
	}

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (changeListener != null) {
					changeListener.onChange(position);
				}
			}
		});
	}

	/** 加入要轮播的页面 */
	public void addViews(List<View> views) {
		for (int i = 0; i < views.size(); i++) {
			// Taken before the add, so a view's click index is its place in the whole list across
			// calls: a second call that adds 2 views to 2 existing ones gives them 2 and 3.
			final int position = listViews.size();
			View view = views.get(i);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onClick(position);
					}
				}
			});
			listViews.add(view);
		}
		adapter.notifyDataSetChanged();
	}

	public void setPlayType(int playType) {
		this.playType = playType;
	}

	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}

	/** 开始轮播 */
	public void startPlay() {
		play = true;
		// Removing first stops a repeated startPlay from queuing two chains, which would advance
		// pages twice as often.
		handler.removeCallbacks(playNext);
		handler.postDelayed(playNext, sleepTime);
	}

	public void setOnPageChangeListener(AbOnChangeListener listener) {
		this.changeListener = listener;
	}

	public void setOnItemClickListener(AbOnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/** 离开窗口时暂停，回到窗口时继续 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes only after startPlay has set play, so a view that was never started stays still.
		if (play) {
			startPlay();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the self-posting chain so it does not keep running after the view leaves the
		// window.
		handler.removeCallbacks(playNext);
		super.onDetachedFromWindow();
	}
}
