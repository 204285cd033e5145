/*
 * Blank activity that only calls the superclass onCreate and sets no layout.
 */
package com.torratia.fleethxt.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 测试界面(LogoActivity.jumpTest，未启用)，空白页。
 */
public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
