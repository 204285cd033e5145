/*
 * Shows a fixed about page: a title bar whose left button closes the page, the introduction text
 * from resources, and the installed version name with a "V" in front, and it registers itself with
 * MyApplication like the other pages.
 */
package com.torratia.fleethxt.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;

/**
 * 关于我们：介绍和当前版本号
 */
public class AboutOurActivity extends BaseActivity implements OnClickListener {
	private Button title_left_btns;
	private TextView title_name;
	private TextView about_tv;// 介绍
	private TextView version_txt;// 版本号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects a window feature request once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_our);
		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.title_aboutour));
		about_tv = (TextView) findViewById(R.id.about_tv);
		about_tv.setText(getString(R.string.aboutour_content));
		version_txt = (TextView) findViewById(R.id.version_txt);
		// 和设置页一样显示为"V"加版本名
		version_txt.setText("V" + SuperApp.getVersionName(this));
		// Puts this page in MyApplication's list, so the app-wide exit on logout also finishes it.
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btns:
			finish();
			break;
		}
	}

}
