package com.torratia.fleethxt.view;

/**
 * SwipeListView的回调，子类只重写需要的方法。
 */
public class BaseSwipeListViewListener {

	/**
	 * 点击了某一行的前景视图
	 */
	public void onClickFrontView(int position) {
	}

	/**
	 * 某些行被滑动删除，位置从大到小排列
	 */
	public void onDismiss(int[] reverseSortedPositions) {
	}

}
