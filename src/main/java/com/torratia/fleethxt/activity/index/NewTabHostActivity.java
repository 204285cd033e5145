/*
 * Hosts the four main pages in a ViewPager under a tab bar whose icons and text colour follow the
 * selected page. On creation it sets the "account" preferences so heartbeats and reconnect
 * validation are sent, starts the background service, and registers a receiver for unread-count
 * and new-friend broadcasts. On every resume it makes itself the listener of both socket clients
 * and refreshes the unread badge. As a socket listener it acts only on "125" version replies.
 * Receive turns each such reply into a message code for the handler, which also takes code 4 from
 * the settings page to send a version request.
 */
package com.torratia.fleethxt.activity.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.sql.FriendAddDao;
import com.torratia.fleethxt.sql.RencentlyDao;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;
import com.torratia.fleethxt.util.UpdateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：ViewPager里放消息、通讯录、我、设置四个Fragment，底部是标签栏。
 * 由登录后的隐式intent(com.superntbh.action)打开。这里开始发心跳和重连验证，启动McnService，
 * 并替设置页做版本检查(handler的what 4)。
 */
public class NewTabHostActivity extends FragmentActivity implements View.OnClickListener,
		IMessage, IFileMessage {
	private ViewPager viewpager;
	/**
	 * Indices match across tabIds, tabIcons, tabTexts, iconsB, iconsN and the fragment list: 0
	 * messages, 1 contacts, 2 me, 3 settings.
	 */
	private int[] tabIds = { R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4 };
	private ImageView[] tabIcons = new ImageView[4];
	private TextView[] tabTexts = new TextView[4];
	/**
	 * _b icons mark the selected tab and _n icons the others.
	 */
	private int[] iconsB = { R.drawable.trm_b, R.drawable.tfl_b, R.drawable.tme_b, R.drawable.tst_b };
	private int[] iconsN = { R.drawable.trm_n, R.drawable.tfl_n, R.drawable.tme_n, R.drawable.tst_n };
	private TextView tab_redshow;// 未读消息数
	private View tab_redshow_f;// 新朋友提示
	private OnVpSlidingListener vpSlidingListener;
	private UIReceiver uIReceiver;
	/**
	 * Holds the comma-split fields of the last reply; it is read only inside Receive.
	 */
	private String[] data;

	/**
	 * 翻页时通知Fragment，参数"HideNetBar"让消息页重新检查网络提示条
	 */
	public interface OnVpSlidingListener {
		public void OnVpSlidinged(String str);
	}

	/**
	 * Only one listener is kept, and a later call replaces the earlier one.
	 */
	public void SetVpSlidingListener(OnVpSlidingListener listener) {
		this.vpSlidingListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_tabhost);
		// 进入主界面后McnService才发心跳，SuperClient重连时才发验证
		SharedPreferences setinfo = getSharedPreferences("account", Context.MODE_PRIVATE);
		// Each put commits on its own, and both values are stored before StartMcnService runs;
		// AnotherLoginActivity sets them back to "n" and "0".
		setinfo.edit().putString("sendbeat", "s").commit();
		setinfo.edit().putString("sendvali", "1").commit();
		StartMcnService();

		int[] ivIds = { R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4 };
		int[] tvIds = { R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4 };
		// Assumes all the tab arrays have exactly four entries.
		for (int i = 0; i < 4; i++) {
			findViewById(tabIds[i]).setOnClickListener(this);
			tabIcons[i] = (ImageView) findViewById(ivIds[i]);
			tabTexts[i] = (TextView) findViewById(tvIds[i]);
		}
		tab_redshow = (TextView) findViewById(R.id.tab_redshow);
		tab_redshow_f = findViewById(R.id.tab_redshow_f);

		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new RencentlyMsgFragment());
		fragments.add(new FriendListFragment());
		fragments.add(new MeFragment());
		fragments.add(new SetUpFragment());
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		// 四页都保留：Fragment在onCreateView注册广播，到onDestroy才注销
		viewpager.setOffscreenPageLimit(3);
		viewpager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				SelectTab(position);
				// Stays null until a fragment calls SetVpSlidingListener, so page changes before
				// that notify no one.
				if (vpSlidingListener != null) {
					vpSlidingListener.OnVpSlidinged("HideNetBar");
				}
			}
		});
		// Setting the adapter does not call onPageSelected, so the first tab is highlighted by
		// hand.
		SelectTab(0);

		uIReceiver = new UIReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.EDITH");
		intentFilter.addAction("android.intent.action.newhFriend");
		intentFilter.addAction("android.intent.action.newhFriendh");
		registerReceiver(uIReceiver, intentFilter);
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Takes both clients back on every resume, since other code such as McnFileService and
		// CheckServiceVersion calls Init or InitFile with itself; replies that arrive while
		// another listener holds a client go to that listener.
		SuperClient.GetInstance().Init(this);
		SuperFileClient.GetInstance().InitFile(this);
		ShowRedCount();
	}

	@Override
	public void onClick(View v) {
		// A click on anything but the four tab ids does nothing; changing the page triggers
		// onPageSelected, which restyles the tabs.
		for (int i = 0; i < 4; i++) {
			if (v.getId() == tabIds[i]) {
				viewpager.setCurrentItem(i);
			}
		}
	}

	/**
	 * 选中的标签用_b图标和蓝色文字
	 */
	private void SelectTab(int index) {
		for (int i = 0; i < 4; i++) {
			tabIcons[i].setImageResource(i == index ? iconsB[i] : iconsN[i]);
			tabTexts[i].setTextColor(Color.parseColor(i == index ? "#3A7BD5" : "#666666"));
		}
	}

	/**
	 * 消息标签上显示最近会话的未读总数
	 */
	private void ShowRedCount() {
		// The DAO count is compared as a string, so only exactly "0" hides the badge and any other
		// text is shown as it is.
		String count = RencentlyDao.GetRencentAllCount(this);
		if (count.equals("0")) {
			tab_redshow.setVisibility(View.GONE);
		} else {
			tab_redshow.setText(count);
			tab_redshow.setVisibility(View.VISIBLE);
		}
	}

	/** 启动服务*/
	private void StartMcnService() {
		Intent it = new Intent();
		// Started by action; setPackage makes the intent explicit for this app, which startService
		// needs on newer Android versions.
		it.setAction("com.superh.mcnservice");
		it.setPackage(getPackageName());
		startService(it);
	}

	/**
	 * what 4 来自设置页的"版本"，1、2、9 是125应答的结果，和SetUpActivity相同
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// These are separate ifs, but each message has one what value, so at most one branch
			// runs.
			if (msg.what == 4) {
				CheckServiceVersion();
			}
			if (msg.what == 1) {
				ConVersion();
			}
			if (msg.what == 2) {
				SuperApp.SingleToast(NewTabHostActivity.this,
						getString(R.string.request_fails), Toast.LENGTH_SHORT);
			}
			if (msg.what == 9) {
				// what 9 comes from a 125 reply whose second field is not "1" and whose third
				// field is "0"; it refreshes the balance, then shows a toast.
				SuperApp.UpdateYueValue(NewTabHostActivity.this);
				SuperApp.SingleToast(NewTabHostActivity.this,
						getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
			}
		}
	};

	//向服务器请求最新版本信息
	private void CheckServiceVersion() {
		try {
			// Without a network only a toast is shown and no request is sent.
			if (!SuperApp.detect(this)) {
				SuperApp.SingleToast(this, getString(R.string.please_check_network_con),
						Toast.LENGTH_SHORT);
			} else {
				// The request carries MYMCN, so it is reloaded from "myinfo" just before the XML
				// is built.
				SuperApp.MYMCN = getSharedPreferences("myinfo", Context.MODE_PRIVATE).getString("mcn", "");
				// McnService也会Init，先把应答收回到这里
				SuperClient.GetInstance().Init(this);
				String xml = XmlGenerate.UpdateVersionGeneraXml("125", SuperApp.MYMCN);
				// false means the request did not go out; a request that is sent gets its answer
				// later in Receive.
				boolean isSend = SuperClient.GetInstance().Send(xml);
				if (!isSend) {
					SuperApp.SingleToast(this, getString(R.string.app_content_fail),
							Toast.LENGTH_SHORT);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 对比版本并检查更新
	private void ConVersion() {
		try {
			String nowversion = SuperApp.getVersionName(this);
			String appv = getSharedPreferences("dataversion", Context.MODE_PRIVATE).getString("appv", "");
			// appv comes from the "dataversion" preferences ("" if it was never stored);
			// ContrastVersion returning true means no update is needed.
			if (SuperApp.ContrastVersion(appv, nowversion)) { // true 已经最新,无需更新
				SuperApp.SingleToast(this, getString(R.string.soft_update_no), Toast.LENGTH_SHORT);
			} else if (!SuperApp.IsNetWorkTypes(this)) {
				SuperApp.SingleToast(this, getString(R.string.fleet_not_update), Toast.LENGTH_SHORT);
			} else {
				UpdateManager manager = new UpdateManager(this);
				// 检查软件更新
				manager.checkUpdate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void Receive(String xml) {
		// 只处理125；其他应答不在这里处理
		data = xml.split(",");
		// Replies are comma-separated with the code first: "125,1" posts 1, "125,0,0" posts 9 and
		// "125,0,5" posts 2.
		if (data[0].equals("125")) {
			// The handler is created when this activity is built on the UI thread, so
			// handleMessage runs there whatever thread calls Receive.
			Message m = new Message();
			if (data[1].equals("1")) {
				m.what = 1;
			} else if ("0".equals(data[2])) {
				m.what = 9;
			} else {
				m.what = 2;
			}
			handler.sendMessage(m);
		}
	}

	@Override
	public void Connect() {
	}

	@Override
	public void Error(Exception ex) {
	}

	@Override
	public void DisConnect() {
	}

	@Override
	public void FileConnect() {
	}

	@Override
	public void FileReceive(String xml) {
	}

	@Override
	public void FileError(Exception ex) {
	}

	@Override
	public void FileDisConnect() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(uIReceiver);
	}

	/**
	 * EDITH：最近会话有变化，刷新未读数；newhFriend：有新的好友请求；
	 * newhFriendh：通讯录页打开了新朋友，去掉提示
	 */
	class UIReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any action other than EDITH or newhFriend takes the last branch, and the filter lets
			// only newhFriendh through to it.
			if (action.equals("android.intent.action.EDITH")) {
				ShowRedCount();
			} else if (action.equals("android.intent.action.newhFriend")) {
				tab_redshow_f.setVisibility(View.VISIBLE);
			} else {
				tab_redshow_f.setVisibility(View.GONE);
				// Records through FriendAddDao that the new-friend entries have been shown.
				FriendAddDao.UpdateNFriendIsShowed(context);
			}
		}
	}

	/**
	 * Returns the fragments built in onCreate by position; with an offscreen limit of 3, all four
	 * pages stay attached.
	 */
	class TabPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;

		public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

}
