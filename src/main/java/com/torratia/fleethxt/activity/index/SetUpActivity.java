/*
 * Settings screen that sends each row tap to a sub-screen, asks the server for the latest app
 * version, and logs the user out. A version check is a round trip: CheckServiceVersion sends a
 * request tagged "125" through the shared SuperClient, replies are parsed in Receive into a
 * message code, and handler acts on that code on the UI thread, running ConVersion or showing an
 * error. Logout also goes through handler, as code 3. onResume passes this activity to both socket
 * clients and refreshes the phone number, version label and update badge each time the screen
 * returns.
 */
package com.torratia.fleethxt.activity.index;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.activity.AboutOurActivity;
import com.torratia.fleethxt.activity.ClearChatRecordActivity;
import com.torratia.fleethxt.activity.MsgNoticeActivity;
import com.torratia.fleethxt.activity.PhoneBindActivity;
import com.torratia.fleethxt.activity.PrivacyActivity;
import com.torratia.fleethxt.activity.UserLoginActivity;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.NoticeShowAllUtil;
import com.torratia.fleethxt.util.SuperApp;
import com.torratia.fleethxt.util.UpdateManager;

import java.util.List;

public class SetUpActivity extends Activity implements View.OnClickListener,
		IMessage, IFileMessage {
	private TextView title_name;
	private RelativeLayout set_myphone; // 我的手机
	private RelativeLayout set_msg_notice; // 消息通知
	private RelativeLayout set_privacy; // 隐私设置
	private RelativeLayout set_cache_record; // 清除缓存记录
	private RelativeLayout set_general; // 通用设置
	private RelativeLayout set_version; // 版本
	private RelativeLayout set_about_our; // 关于
	private TextView phone_number; // 手机号
	private TextView version_code_txt; // 版本号
	private Button exit_app; // 退出按钮
	/**
	 * Loading overlay. It is hidden again by handler codes 1, 2, 3 and 9, by a failed send, and on
	 * every resume.
	 */
	private LinearLayout userlogout_loading; // 加载
	private ImageView new_version_statu; // 是否有更新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_up);
		title_name = (TextView) this.findViewById(R.id.title_name);
		title_name.setText(getString(R.string.setup));
		set_myphone = (RelativeLayout) this.findViewById(R.id.set_myphone);
		set_msg_notice = (RelativeLayout) this
				.findViewById(R.id.set_msg_notice);
		set_privacy = (RelativeLayout) this.findViewById(R.id.set_privacy);
		set_cache_record = (RelativeLayout) this
				.findViewById(R.id.set_cache_record);
		set_general = (RelativeLayout) this.findViewById(R.id.set_general);
		set_version = (RelativeLayout) this.findViewById(R.id.set_version);
		set_about_our = (RelativeLayout) this.findViewById(R.id.set_about_our);
		phone_number = (TextView) this.findViewById(R.id.phone_number);
		version_code_txt = (TextView) this.findViewById(R.id.version_code_txt);
		exit_app = (Button) this.findViewById(R.id.exit_app);
		userlogout_loading = (LinearLayout) this
				.findViewById(R.id.userlogout_loading);
		new_version_statu = (ImageView) this
				.findViewById(R.id.new_version_statu);
		
		set_myphone.setOnClickListener(this);
		set_msg_notice.setOnClickListener(this);
		set_privacy.setOnClickListener(this);
		set_cache_record.setOnClickListener(this);
		set_general.setOnClickListener(this);
		set_version.setOnClickListener(this);
		set_about_our.setOnClickListener(this);
		exit_app.setOnClickListener(this);
		// Registers with the application-wide MyApplication list; the logout path later calls its
		// exit().
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.set_myphone: // 我的手机
			intent.setClass(this, PhoneBindActivity.class);
			startActivity(intent);
			break;
		case R.id.set_msg_notice: // 消息通知
			intent.setClass(this, MsgNoticeActivity.class);
			startActivity(intent);
			break;
		case R.id.set_privacy: // 隐私设置
			intent.setClass(this, PrivacyActivity.class);
			startActivity(intent);
			break;
		case R.id.set_cache_record: // 清除缓存记录
			intent.setClass(this, ClearChatRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.set_about_our: // 关于
			intent.setClass(this, AboutOurActivity.class);
			startActivity(intent);
			break;
		// Unlike the other rows, this one does not navigate; it starts the asynchronous version
		// check whose reply is handled later through Receive.
		case R.id.set_version: // 版本更新
			CheckServiceVersion();
			break;
		// Logout starts only after the user confirms in ExitApp's dialog.
		case R.id.exit_app: // 退出
			ExitApp();
			break;
		}
	}

	//向服务器请求最新版本信息
	private void CheckServiceVersion() {
		try {
			networkState = SuperApp.detect(this);
			if (!networkState) {
				SuperApp.SingleToast(this,
						getString(R.string.please_check_network_con),
						Toast.LENGTH_SHORT);
			} else {
				// The overlay stays visible until handler gets code 1, 2 or 9, or until the send
				// below fails.
				userlogout_loading.setVisibility(View.VISIBLE);
				SharedPreferences getinfo = getSharedPreferences("myinfo",
						Context.MODE_PRIVATE);
				// SuperApp.MYMCN is refreshed from the "myinfo" preferences so the request carries
				// the current account's mcn; an empty string is used when none is stored.
				SuperApp.MYMCN = getinfo.getString("mcn", "");
				SuperApp.IsNetWorkTypes(this);
				// Builds the request with sequence tag "125"; Receive matches replies on the same
				// tag.
				String xml = XmlGenerate.UpdateVersionGeneraXml(
						"125", SuperApp.MYMCN);
				// On a failed send the overlay is hidden right away and the app_content_fail toast
				// is shown.
				boolean isSend = SuperClient.GetInstance().Send(xml);
				if (!isSend) {
					userlogout_loading.setVisibility(View.GONE);
					SuperApp.SingleToast(this,
							getString(R.string.app_content_fail),
							Toast.LENGTH_SHORT);
				}
			}
		} catch (Exception e) {
			// Exceptions are only printed, so the overlay keeps whatever visibility it had
			// reached.
			e.printStackTrace();
		}
	}

	/**
	 * Confirm dialog. Only the positive button starts logout, by posting code 3 to handler; the
	 * negative button just closes the dialog.
	 */
	private void ExitApp() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.exitapp))
				.setMessage(getString(R.string.sure_exitapp))
				.setPositiveButton(getString(R.string.sure_text),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialoginterface,
									int i) {
								// The overlay is shown before posting, so it covers the screen
								// while handler runs the logout steps.
								userlogout_loading.setVisibility(View.VISIBLE);
								Message m = new Message();
								m.what = 3;
								handler.sendMessage(m);
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialoginterface,
									int i) {
							}
						}).show();
	}

	/**
	 * Clears the signed-in account's local state. Each commit() writes synchronously, so the
	 * values are stored before the login screen starts.
	 */
	private void DeleteAccount() {
		SharedPreferences getinfo = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		SuperApp.MYMCN = getinfo.getString("mcn", "");
		getinfo.edit().putInt("yue", 0).commit();
		getinfo.edit().putInt("rt", 0).commit();
		getinfo.edit().putInt("ri", 0).commit();
		getinfo.edit().putInt("rv", 0).commit();
		SharedPreferences setinfo = getSharedPreferences("account", Context.MODE_PRIVATE);
		SuperClient.GetInstance().DisConnect();
		String isrem = setinfo.getString("isrem", "");
		// Only an explicit "n" clears the password; "y", an empty value or any other value keeps
		// it.
		if (!isrem.equals("y") && isrem.equals("n")) {
			setinfo.edit().putString("password", "").commit();
		}
		setinfo.edit().putString("sendbeat", "n").commit();
		// 重置各页面的首次加载标记
		SharedPreferences setinfof = getSharedPreferences("firstactivity", Context.MODE_PRIVATE);
		// These four first-load flags go back to 0 so those screens load their data again after
		// the next login.
		setinfof.edit().putInt("firstfriendlist", 0).commit();
		setinfof.edit().putInt("firstallgroup", 0).commit();
		setinfof.edit().putInt("firstmyfav", 0).commit();
		setinfof.edit().putInt("firstmyinfo", 0).commit();
	}

	/**
	 * Snapshot of running services taken by CloseMcnService and passed to serviceIsStart.
	 */
	List<ActivityManager.RunningServiceInfo> serviceList;

	/**
	 * Stops the two background services when they appear among the running ones. They are detected
	 * by class name and stopped by intent action.
	 */
	private void CloseMcnService() {
		// 判断系统是否启动服务
		ActivityManager myManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningServices(30) returns at most 30 entries, so a service beyond that cap is not
		// seen and not stopped.
		serviceList = myManager.getRunningServices(30);
		boolean flag = serviceIsStart(serviceList,
				"com.torratia.fleethxt.activity.McnService");
		if (flag) {
			Intent it = new Intent();
			it.setAction("com.superh.mcnservice");
			// setPackage limits the action intent to this app; Android 5.0 and later reject
			// stopService with an implicit intent.
			it.setPackage(getPackageName());
			stopService(it);
		}

		boolean flags = serviceIsStart(serviceList,
				"com.torratia.fleethxt.activity.McnRestartService");
		if (flags) {
			Intent it = new Intent();
			it.setAction("com.superh.mcnrestartservice");
			it.setPackage(getPackageName());
			stopService(it);
		}
	}

	/**
	 * Linear scan by exact class name. It returns true at the first match and false for an empty
	 * list.
	 */
	private boolean serviceIsStart(
			List<ActivityManager.RunningServiceInfo> serviceList,
			String serviceClassName) {
		for (int i = 0; i < serviceList.size(); i++) {
			// 判断服务是否启动
			if (serviceClassName.equals(serviceList.get(i).service
					.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On every resume, hands this activity to the shared SuperClient and SuperFileClient
		// before anything else runs.
		SuperClient.GetInstance().Init(this);
		SuperFileClient.GetInstance().InitFile(this);
		// 获取登录帐户信息
		SharedPreferences getinfo = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		String phoneNumb = getinfo.getString("phone", "");
		if (phoneNumb.length() != 0) {
			// Two trailing spaces are appended to the number; with no stored phone the label is
			// cleared.
			phone_number.setText(phoneNumb + "  ");
		} else {
			phone_number.setText("");
		}
		// 获取版本信息
		try {
			String nowversion = SuperApp.getVersionName(this);
			version_code_txt.setText("V" + nowversion);
			SharedPreferences versioninfo = getSharedPreferences("dataversion",
					Context.MODE_PRIVATE);
			// appv is the version stored under "dataversion"; ContrastVersion decides the badge.
			// For example, stored "1.3.0" against installed "1.2.0" shows it.
			String appv = versioninfo.getString("appv", "");
			boolean isShowV = ContrastVersion(appv, nowversion);
			if (isShowV) { // true的话已经是最新的，不需要更新
				new_version_statu.setVisibility(View.GONE);
			} else { // false 需要更新
				new_version_statu.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			// A malformed or empty stored version throws inside ContrastVersion; it is caught here
			// so the overlay line below still runs.
			e.printStackTrace();
		}
		// Hidden on every resume, whatever state a pending request left it in.
		userlogout_loading.setVisibility(View.GONE);
	}

	/**
	 * Created on the UI thread when the activity is constructed, so messages posted from Receive
	 * are handled on the UI thread, whichever thread calls Receive. Codes: 1 means a successful
	 * version reply, 2 a failed request, 3 logout, and 9 a failed reply with code "0".
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				userlogout_loading.setVisibility(View.GONE);
				ConVersion();
			}
			if (msg.what == 2) {
				userlogout_loading.setVisibility(View.GONE);
				SuperApp.SingleToast(SetUpActivity.this,
						getString(R.string.request_fails), Toast.LENGTH_SHORT);
			}
			if (msg.what == 3) {
				// Logout order: cancel notifications, clear stored account state, call
				// MyApplication exit, stop the background services, disconnect, then open the
				// login screen and finish this activity.
				NoticeShowAllUtil.CancelVoisfc(SetUpActivity.this);
				DeleteAccount();// 删除当前账户
				MyApplication.getInstance().exit();
				CloseMcnService();
				SuperClient.GetInstance().DisConnect();
				userlogout_loading.setVisibility(View.GONE);
				Intent it = new Intent();
				it.setClass(SetUpActivity.this, UserLoginActivity.class);
				startActivity(it);
				finish();
			}
			if (msg.what == 9) {
				userlogout_loading.setVisibility(View.GONE);
				SuperApp.UpdateYueValue(SetUpActivity.this);
				SuperApp.SingleToast(SetUpActivity.this,
						getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
			}
		}

	};

	/* 对比版本号 */
	private boolean ContrastVersion(String serverv, String localv) {
		// Returns true when no update is needed. Equal strings return true without parsing.
		// Otherwise both must have single digits at indexes 0, 2 and 4, as in "1.2.3". "1.10.0"
		// throws because index 4 is '.', and so does any shorter string.
		if (!serverv.equals(localv)) {
			int sa = Integer.parseInt(serverv.substring(0, 1));
			int sb = Integer.parseInt(serverv.substring(2, 3));
			int sc = Integer.parseInt(serverv.substring(4, 5));

			int la = Integer.parseInt(localv.substring(0, 1));
			int lb = Integer.parseInt(localv.substring(2, 3));
			int lc = Integer.parseInt(localv.substring(4, 5));
			// Returns false (update needed) when the server version is higher, comparing the
			// parts in order. For example, server "1.2.3" and local "1.2.0" give false, and server
			// "2.0.0" and local "1.3.0" also give false because 2 > 1.
			if (sa > la || (sa == la && (sb > lb || (sb == lb && sc > lc)))) {
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	/**
	 * Result of the last SuperApp.detect call made in CheckServiceVersion.
	 */
	boolean networkState;	
	/**
	 * Fields of the last reply, as split by Receive.
	 */
	private String[] data;

	@Override
	public void Connect() {
	}

	@Override
	public void Receive(String xml) {
		// Replies are comma-separated as sequence tag, success flag, code. A reply with fewer than
		// three fields throws ArrayIndexOutOfBoundsException here.
		data = xml.split(",");
		String seq = data[0];
		String succ = data[1];
		String code = data[2];
		Message m = new Message();
		// For tag "125": success "1" gives code 1, a failure with code "0" gives 9, and other
		// failures give 2. Any other tag leaves what at 0, which handler ignores.
		if (seq.equals("125")) {
			if (succ.equals("1")) {
				m.what = 1;
			} else {
				if ("0".equals(code)) {
					m.what = 9;
				} else {
					m.what = 2;
				}
			}
		}
		handler.sendMessage(m);
	}

	@Override
	public void Error(Exception ex) {
	}

	@Override
	public void DisConnect() {
	}

	/**
	 * Runs after a successful version reply. It re-reads "appv" and compares it with the installed
	 * version. If the app is up to date, it hides the badge and shows a toast. Otherwise it shows
	 * the badge and lets UpdateManager check for the update when SuperApp.IsNetWorkTypes is true,
	 * or shows the fleet_not_update toast when it is false.
	 */
	private void ConVersion() { // 对比版本并检查更新
		try {
			String nowversion = SuperApp.getVersionName(this);
			SharedPreferences getversion = getSharedPreferences("dataversion",
					Context.MODE_PRIVATE);
			String appv = getversion.getString("appv", "");
			if (ContrastVersion(appv, nowversion)) { // true 已经最新,无需更新
				new_version_statu.setVisibility(View.GONE);
				SuperApp.SingleToast(this,
						getString(R.string.soft_update_no),
						Toast.LENGTH_SHORT);
				// 当前是最新版本
			} else { // false 需要更新
				new_version_statu.setVisibility(View.VISIBLE);
				boolean iSp = SuperApp.IsNetWorkTypes(this);
				if (!iSp) {
					userlogout_loading.setVisibility(View.GONE);
					SuperApp.SingleToast(this,
							getString(R.string.fleet_not_update),
							Toast.LENGTH_SHORT);
				} else {
					UpdateManager manager = new UpdateManager(this);
					// 检查软件更新
					manager.checkUpdate();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * File socket callbacks are required by IFileMessage and do nothing here.
	 */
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
}
