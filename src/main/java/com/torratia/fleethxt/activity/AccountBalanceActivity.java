/*
 * Shows the account balance, which is stored as a string under "yue" in the "myyue" preferences,
 * and links to the top-up page and the top-up history. The balance is read again on every
 * onResume, so coming back from the top-up page shows the latest value. It is also read again
 * whenever a CHONGO broadcast arrives. The receiver is registered in onCreate and removed in
 * onDestroy, so it listens for the whole life of the activity, not only while the page is visible.
 */
package com.torratia.fleethxt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.util.MyApplication;

/**
 * 账户余额：显示"myyue"里保存的余额，进入充值和充值记录
 */
public class AccountBalanceActivity extends BaseActivity implements OnClickListener {
	private Button title_left_btns;
	private TextView title_name;
	private TextView blance_txt;// 余额
	private RelativeLayout chongzhi_rl;// 充值
	private RelativeLayout chongzhi_record_rl;// 充值记录
	private UIReceiver uIReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_blance);
		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.account_balance));
		blance_txt = (TextView) findViewById(R.id.blance_txt);
		chongzhi_rl = (RelativeLayout) findViewById(R.id.chongzhi_rl);
		chongzhi_record_rl = (RelativeLayout) findViewById(R.id.chongzhi_record_rl);
		chongzhi_rl.setOnClickListener(this);
		chongzhi_record_rl.setOnClickListener(this);
		// 别人给我充值后XmlParsing发CHONGO广播，收到后刷新余额
		uIReceiver = new UIReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.CHONGO");
		registerReceiver(uIReceiver, intentFilter);
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ShowBalance();
	}

	/**
	 * 余额由充值结果写入"myyue"的"yue"
	 */
	private void ShowBalance() {
		// When nothing has been saved yet the text falls back to "0"; the stored string is shown
		// as it is, with no number formatting.
		blance_txt.setText(getSharedPreferences("myyue", Context.MODE_PRIVATE).getString("yue", "0"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btns:
			finish();
			break;
		case R.id.chongzhi_rl:
			startActivity(new Intent(this, UserChongzhiActivity.class));
			break;
		case R.id.chongzhi_record_rl:
			startActivity(new Intent(this, ChongzhiRecordActivity.class));
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; the receiver must be removed before the
		// activity goes away.
		unregisterReceiver(uIReceiver);
	}

	/**
	 * Registered without a Handler, so onReceive runs on the main thread and may set the TextView
	 * directly.
	 */
	class UIReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ShowBalance();
		}
	}

}
