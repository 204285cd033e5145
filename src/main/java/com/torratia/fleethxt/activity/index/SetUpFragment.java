/*
 * Settings tab inside NewTabHostActivity with the same rows as the standalone settings screen.
 * Each row opens a sub-screen, the version row hands the check to the host activity, and the exit
 * button logs out. The fragment's own handler handles only logout code 3, which is posted from the
 * confirm dialog. onCreateView must run before any click or onResume, because it binds the views
 * and captures the host's handler.
 */
package com.torratia.fleethxt.activity.index;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.activity.AboutOurActivity;
import com.torratia.fleethxt.activity.ClearChatRecordActivity;
import com.torratia.fleethxt.activity.GeneralActivity;
import com.torratia.fleethxt.activity.MsgNoticeActivity;
import com.torratia.fleethxt.activity.PhoneBindActivity;
import com.torratia.fleethxt.activity.PrivacyActivity;
import com.torratia.fleethxt.activity.UserLoginActivity;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;

import java.util.List;

public class SetUpFragment extends Fragment implements View.OnClickListener {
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
	private LinearLayout userlogout_loading; // 加载
	private ImageView new_version_statu; // 是否有更新

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The host activity's handler, captured in onCreateView; the version row posts code 4 to it.
	 */
	private Handler rhandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires the host to be NewTabHostActivity; any other host throws
		// ClassCastException here.
		NewTabHostActivity activity = (NewTabHostActivity) getActivity();
		rhandler = activity.handler;
		// Inflated with attachToRoot false; the fragment manager adds the returned view to
		// container itself.
		View view = inflater.inflate(R.layout.set_up, container, false);
		title_name = (TextView)view.findViewById(R.id.title_name);
		title_name.setText(getString(R.string.setup));
		set_myphone = (RelativeLayout)view.findViewById(R.id.set_myphone);
		set_msg_notice = (RelativeLayout)view
				.findViewById(R.id.set_msg_notice);
		set_privacy = (RelativeLayout)view.findViewById(R.id.set_privacy);
		set_cache_record = (RelativeLayout)view
				.findViewById(R.id.set_cache_record);
		set_general = (RelativeLayout)view.findViewById(R.id.set_general);
		set_version = (RelativeLayout)view.findViewById(R.id.set_version);
		set_about_our = (RelativeLayout)view.findViewById(R.id.set_about_our);
		phone_number = (TextView)view.findViewById(R.id.phone_number);
		version_code_txt = (TextView)view.findViewById(R.id.version_code_txt);
		exit_app = (Button)view.findViewById(R.id.exit_app);
		userlogout_loading = (LinearLayout)view
				.findViewById(R.id.userlogout_loading);
		new_version_statu = (ImageView)view
				.findViewById(R.id.new_version_statu);
		set_myphone.setOnClickListener(this);
		set_msg_notice.setOnClickListener(this);
		set_privacy.setOnClickListener(this);
		set_cache_record.setOnClickListener(this);
		set_general.setOnClickListener(this);
		set_version.setOnClickListener(this);
		set_about_our.setOnClickListener(this);
		exit_app.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.set_myphone: // 我的手机
			intent.setClass(getActivity(), PhoneBindActivity.class);
			startActivity(intent);
			break;
		case R.id.set_msg_notice: // 消息通知
			intent.setClass(getActivity(), MsgNoticeActivity.class);
			startActivity(intent);
			break;
		case R.id.set_privacy: // 隐私设置
			intent.setClass(getActivity(), PrivacyActivity.class);
			startActivity(intent);
			break;
		case R.id.set_cache_record: // 清除缓存记录
			intent.setClass(getActivity(), ClearChatRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.set_general: // 通用设置
			intent.setClass(getActivity(), GeneralActivity.class);
			startActivity(intent);
			break;
		case R.id.set_about_our: // 关于
			intent.setClass(getActivity(), AboutOurActivity.class);
			startActivity(intent);
			break;
		// Posts code 4 to the host activity's handler instead of contacting the server from this
		// fragment.
		case R.id.set_version: // 版本更新
			Message m = new Message();
			m.what = 4;
			rhandler.sendMessage(m);
			break;
		case R.id.exit_app: // 退出
			ExitApp();
			break;
		}
	}

	
	/**
	 * Confirm dialog. Only the positive button posts logout code 3 to this fragment's own handler;
	 * cancel just closes the dialog.
	 */
	private void ExitApp() {
		new AlertDialog.Builder(getActivity())
		.setTitle(getString(R.string.exitapp))
		.setMessage(getString(R.string.sure_exitapp))
		.setPositiveButton(getString(R.string.sure_text),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialoginterface,
							int i) {
						// The overlay is shown before posting, so it covers the tab while the
						// logout steps run.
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
	 * Resets stored account state: zeros four counters in "myinfo", disconnects SuperClient, sets
	 * "sendbeat" to "n" and resets four first-load flags in "firstactivity". Each commit() writes
	 * synchronously.
	 */
	private void DeleteAccount() {
		SharedPreferences getinfo = getActivity().getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		SuperApp.MYMCN = getinfo.getString("mcn", "");
		getinfo.edit().putInt("yue", 0).commit();
		getinfo.edit().putInt("rt", 0).commit();
		getinfo.edit().putInt("ri", 0).commit();
		getinfo.edit().putInt("rv", 0).commit();
		SharedPreferences setinfo = getActivity().getSharedPreferences("account", Context.MODE_PRIVATE);
		SuperClient.GetInstance().DisConnect();
		String isrem = setinfo.getString("isrem", "");
		// Only an explicit "n" clears the password; "y", an empty value or any other value keeps
		// it.
		if(!isrem.equals("y") && isrem.equals("n")){
			setinfo.edit().putString("password", "").commit();
		}
		setinfo.edit().putString("sendbeat", "n").commit();
		//重置各页面的首次加载标记
		SharedPreferences setinfof = getActivity().getSharedPreferences("firstactivity", Context.MODE_PRIVATE);
		setinfof.edit().putInt("firstfriendlist", 0).commit();
		setinfof.edit().putInt("firstallgroup", 0).commit();
		setinfof.edit().putInt("firstmyfav", 0).commit();
		setinfof.edit().putInt("firstmyinfo", 0).commit();
	}

	/**
	 * Snapshot of running services taken by CloseMcnService and passed to serviceIsStart.
	 */
	List<ActivityManager.RunningServiceInfo> serviceList;

	private void CloseMcnService() {
		// 判断系统是否启动服务
		ActivityManager myManager = (ActivityManager) getActivity()
				.getSystemService(getActivity().ACTIVITY_SERVICE);
		// At most 30 running services are returned, so a service beyond that cap is not found and
		// not stopped.
		serviceList = myManager.getRunningServices(30);
		boolean flag = serviceIsStart(serviceList,"com.torratia.fleethxt.activity.McnService");
		if (flag) {
			Intent it = new Intent();
			it.setAction("com.superh.mcnservice");
			// setPackage limits the action intent to this app; Android 5.0 and later reject
			// stopService with an implicit intent.
			it.setPackage(getActivity().getPackageName());
			getActivity().stopService(it);
		}

		boolean flags = serviceIsStart(serviceList,"com.torratia.fleethxt.activity.McnRestartService");
		if (flags) {
			Intent it = new Intent();
			it.setAction("com.superh.mcnrestartservice");
			it.setPackage(getActivity().getPackageName());
			getActivity().stopService(it);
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
	public void onResume() {
		super.onResume();
		//获取登录帐户信息
		SharedPreferences getinfo = getActivity().getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		String phoneNumb = getinfo.getString("phone", "");
		// Unlike the standalone screen, an empty stored phone leaves the label as it was.
		if (phoneNumb.length() != 0) {
			phone_number.setText(phoneNumb + "  ");
		} 
		//获取最新版本信息
		try {
			String nowversion = SuperApp.getVersionName(getActivity());
			version_code_txt.setText("V" + nowversion);
			SharedPreferences versioninfo = getActivity()
					.getSharedPreferences("dataversion", Context.MODE_PRIVATE);
			String appv = versioninfo.getString("appv", "");
			// Per the branch comments, true means no update is needed. Parsing errors are caught
			// below, so the overlay line still runs.
			boolean isShowV = SuperApp.ContrastVersion(appv, nowversion);
			if (isShowV) { // true的话已经是最新的，不需要更新
				new_version_statu.setVisibility(View.GONE);
			} else { // false 需要更新
				new_version_statu.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		userlogout_loading.setVisibility(View.GONE);
	}

	/**
	 * Bound to the UI thread at construction; handles only code 3. Logout order: clear stored
	 * account state, call MyApplication exit, stop the background services, open the login screen,
	 * then finish the host.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 3) {
				DeleteAccount();// 删除当前账户
				MyApplication.getInstance().exit();
				CloseMcnService();
				userlogout_loading.setVisibility(View.GONE);
				Intent it = new Intent();
				it.setClass(getActivity(), UserLoginActivity.class);
				startActivity(it);
				// Finishes the host activity, not just this fragment, so the tab screen closes
				// behind the login screen.
				getActivity().finish();
			}
		}
	};
}
