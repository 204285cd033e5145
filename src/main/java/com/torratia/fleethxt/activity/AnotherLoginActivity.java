/*
 * Shows a dialog that can't be dismissed, saying the account has logged in elsewhere, with the
 * other device's model and time taken from the intent extras. Before the dialog appears, the
 * "account" preferences are changed so heartbeats and reconnect validation stop. Confirming runs
 * Logout, which clears notifications and account data, closes the tracked pages, stops both
 * services, drops the socket connection and opens the login page.
 */
package com.torratia.fleethxt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;
import android.os.Bundle;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.NoticeShowAllUtil;
import com.torratia.fleethxt.util.SuperApp;

/**
 * 帐号在别处登录的提示(AnLoginBroadCast启动，带lgtime、lgmodel)。
 * 用户确认后按设置页退出的步骤下线，再打开登录页。
 */
public class AnotherLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		String lgtime = bundle.getString("lgtime");
		String lgmodel = bundle.getString("lgmodel");
		// 提示出现时本机已下线：停止心跳和重新验证，不再用126取回会话
		getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("sendbeat", "n")
				.putString("sendvali", "0").commit();
		// Because the dialog is not cancellable, back or a tap outside does nothing, and the only
		// way out is the confirm button, which always logs out; a missing extra prints as an empty
		// string instead of "null".
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.prompt_text))
				.setMessage(getString(R.string.is_login) + "\n"
						+ (lgmodel == null ? "" : lgmodel) + "  "
						+ (lgtime == null ? "" : lgtime))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.sure_text),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialoginterface,
									int i) {
								Logout();
							}
						}).show();
	}

	/**
	 * 和SetUpActivity的退出顺序相同：清通知、清帐户数据、关闭各页面、停服务、断开连接、打开登录页
	 */
	private void Logout() {
		NoticeShowAllUtil.CancelVoisfc(this);
		DeleteAccount();
		// Finishes the pages registered with MyApplication; this activity extends Activity and
		// does not register itself, so it is finished separately at the end of Logout.
		MyApplication.getInstance().exit();
		// sendbeat在提示出现时已是"n"，两个服务停止后不会互相重启
		stopService(new Intent(this, McnService.class));
		stopService(new Intent(this, McnRestartService.class));
		SuperClient.GetInstance().DisConnect();
		Intent it = new Intent();
		it.setClass(this, UserLoginActivity.class);
		startActivity(it);
		finish();
	}

	private void DeleteAccount() {
		SharedPreferences getinfo = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		// The account id is read into SuperApp.MYMCN before the counters are reset; the "mcn"
		// entry itself is kept.
		SuperApp.MYMCN = getinfo.getString("mcn", "");
		getinfo.edit().putInt("yue", 0).commit();
		getinfo.edit().putInt("rt", 0).commit();
		getinfo.edit().putInt("ri", 0).commit();
		getinfo.edit().putInt("rv", 0).commit();
		SharedPreferences setinfo = getSharedPreferences("account", Context.MODE_PRIVATE);
		SuperClient.GetInstance().DisConnect();
		String isrem = setinfo.getString("isrem", "");
		// 没有记住密码时清除密码
		if (isrem.equals("n")) {
			setinfo.edit().putString("password", "").commit();
		}
		// 重置各页面的首次加载标记
		SharedPreferences setinfof = getSharedPreferences("firstactivity", Context.MODE_PRIVATE);
		setinfof.edit().putInt("firstfriendlist", 0).commit();
		setinfof.edit().putInt("firstallgroup", 0).commit();
		setinfof.edit().putInt("firstmyfav", 0).commit();
		setinfof.edit().putInt("firstmyinfo", 0).commit();
	}

}
