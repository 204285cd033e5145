/*
 * A ListView subclass with unchanged measuring, used as the base of SwipeListView.
 */
package com.torratia.fleethxt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 列表控件。聊天列表靠它滚动、翻页并保存滚动位置，所以保持普通ListView的测量。
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
