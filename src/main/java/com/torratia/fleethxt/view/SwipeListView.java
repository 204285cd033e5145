/*
 * Keeps per-gesture state reset on each down: onInterceptTouchEvent records the start point and
 * the touched row's front view and routes its click to the listener. Once isSwipe sees a mostly
 * horizontal move past touchSlop, the list takes the gesture and onTouchEvent moves the front view
 * left by the finger's offset, held within the width of the row's delete area. On lift or cancel
 * the row snaps fully open or shut.
 */
package com.torratia.fleethxt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.torratia.fleethxt.R;

/**
 * 可左滑的列表：行的前景视图(front)左滑后露出后面的删除区(delete_ly)，
 * 点击前景视图交给监听器的onClickFrontView。
 */
public class SwipeListView extends MyListView {
	private BaseSwipeListViewListener swipeListViewListener;
	private int touchSlop;
	private float downX, downY, startX;
	private View row, frontView;
	private boolean swiping = false;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		this.swipeListViewListener = listener;
	}

	/**
	 * 关闭所有已滑开的行
	 */
	public void closeOpenedItems() {
		// Only rows currently laid out are reset.
		for (int i = 0; i < getChildCount(); i++) {
			View front = getChildAt(i).findViewById(R.id.front);
			if (front != null) {
				front.setTranslationX(0);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			row = null;
			frontView = null;
			final int position = pointToPosition((int) downX, (int) downY);
			if (position != INVALID_POSITION) {
				// pointToPosition gives an adapter position; subtracting the first visible
				// position turns it into a child index.
				row = getChildAt(position - getFirstVisiblePosition());
				frontView = row.findViewById(R.id.front);
			}
			if (frontView != null) {
				// Starting from the current offset lets an open row be dragged from where it sits.
				startX = frontView.getTranslationX();
				// 前景视图的点击转给监听器
				frontView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (swipeListViewListener != null) {
							swipeListViewListener.onClickFrontView(position);
						}
					}
				});
			}
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
			// Taking the gesture here stops the row from handling the rest of it.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When the swipe is first seen here, ListView gets a cancel so it drops its own tap or
		// scroll handling.
		if (!swiping && ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!swiping) {
			return super.onTouchEvent(ev);
		}
		View back = row.findViewById(R.id.delete_ly);
		int open = back == null ? 0 : back.getWidth();
		// Clamped between -open and 0: with startX 0, down at 300, finger at 180 and a 150 px
		// delete area, x is -120.
		float x = Math.max(-open, Math.min(0, startX + ev.getX() - downX));
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			frontView.setTranslationX(x);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 滑过一半就停在打开的位置，否则收回
			frontView.setTranslationX(x < -open / 2 ? -open : 0);
			swiping = false;
			break;
		}
		return true;
	}

	/**
	 * 横向移动超过touchSlop且大于纵向移动时开始滑动，其他行收回
	 */
	private boolean isSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		// Needs a front view under the down point; when the swipe starts, the other laid-out rows
		// close.
		if (frontView != null && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
			for (int i = 0; i < getChildCount(); i++) {
				View front = getChildAt(i).findViewById(R.id.front);
				if (front != null && front != frontView) {
					front.setTranslationX(0);
				}
			}
			swiping = true;
		}
		// Once true it stays so until lift or cancel, so later moves skip the test.
		return swiping;
	}

}
