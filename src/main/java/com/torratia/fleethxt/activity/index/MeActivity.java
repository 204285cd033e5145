package com.torratia.fleethxt.activity.index;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.activity.AccountBalanceActivity;
import com.torratia.fleethxt.activity.BaseChatActivity;
import com.torratia.fleethxt.activity.MsgStatisticalActivity;
import com.torratia.fleethxt.activity.MyFavoriteActivity;
import com.torratia.fleethxt.activity.MyInfoActivity;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;

public class MeActivity extends BaseChatActivity implements View.OnClickListener,
		IFileMessage {
	private LinearLayout my_balance;
	private LinearLayout my_favorite;
	private LinearLayout msg_statistical;
	private TextView title_name;
	private RelativeLayout my_info;
	private TextView my_nickname;
	private ImageView my_head;
	private TextView my_mcnnumber;
	/**
	 * The stub and failure images are default_head80 and an empty URI shows chat_nosdcard_bg; with
	 * no memory or disk cache, every resume decodes the file again, using RGB_565 and
	 * IN_SAMPLE_INT to save memory.
	 */
	DisplayImageOptions options;
	SharedPreferences ss;
	/**
	 * Head image path, read again in onResume so a path saved while away shows on return.
	 */
	String iHead = "";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.me);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head80)
				.showImageForEmptyUri(R.drawable.chat_nosdcard_bg)
				.showImageOnFail(R.drawable.default_head80).cacheInMemory(false)
				.cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.mede));
		my_info = (RelativeLayout) findViewById(R.id.my_info);
		my_nickname = (TextView) findViewById(R.id.my_nickname);
		my_mcnnumber = (TextView) findViewById(R.id.my_mcnnumber);
		my_balance = (LinearLayout) findViewById(R.id.my_balance);
		my_favorite = (LinearLayout) findViewById(R.id.my_favorite);
		msg_statistical = (LinearLayout) findViewById(R.id.msg_statistical);
		my_head = (ImageView) findViewById(R.id.my_head);

		my_info.setOnClickListener(this);
		my_balance.setOnClickListener(this);
		my_favorite.setOnClickListener(this);
		msg_statistical.setOnClickListener(this);
		MyApplication.getInstance().addActivity(this);
		ss = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		iHead = ss.getString("image", "");
	}

	@Override
	public void onClick(final View v) {
		// One Intent is shared; each known row sets its target class and starts it, and any other
		// id starts nothing.
		final Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.my_info:
			intent.setClass(this, MyInfoActivity.class);
			startActivity(intent);
			break;

		case R.id.my_balance:
			intent.setClass(this, AccountBalanceActivity.class);
			startActivity(intent);
			break;
		case R.id.msg_statistical:
			intent.setClass(this, MsgStatisticalActivity.class);
			startActivity(intent);
			break;
		case R.id.my_favorite:
			intent.setClass(this, MyFavoriteActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		iHead = ss.getString("image", "");

		final String iuri = "file://" + iHead;
		imageLoader.displayImage(iuri, my_head, options,
				animateFirstListener);
		setMyInfovalue();
		// Runs on every resume, handing this activity to the file client as its IFileMessage.
		SuperFileClient.GetInstance().InitFile(MeActivity.this);
	}

	private void setMyInfovalue() {
		final SharedPreferences getinfo = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		final String nickStr = getinfo.getString("nick", "");
		final String mmcn = getinfo.getString("mcn", "");
		// An empty nickname or number leaves the layout's text unchanged; the number shows as the
		// haiid string, then GetMcnRules(mcn), then two spaces.
		if (nickStr.length() != 0) {
			my_nickname.setText(nickStr);
		}
		if (mmcn.length() != 0) {
			my_mcnnumber.setText(new StringBuilder(
					String.valueOf(getString(R.string.haiid)))
					.append(SuperApp.GetMcnRules(mmcn)).append("  ").toString());
		}

	}

	/**
	 * The IFileMessage callbacks are empty here, so file client events have no effect on this
	 * screen.
	 */
	@Override
	public void FileDisConnect() {

	}

	@Override
	public void FileError(final Exception ex) {

	}

	@Override
	public void FileReceive(final String xml) {

	}

	@Override
	public void FileConnect() {

	}
}
