/*
 * Drives a two-stage login screen: input is checked, an auth request goes out through
 * SuperAuthClient, and only a success reply to it triggers the real login request through
 * SuperClient. Replies arrive in AuthReceive and Receive, which turn comma-separated fields into
 * message codes; the handler then either shows an error and re-enables the buttons, or sends the
 * next request in a fixed chain of 103, 136, 140 and 109. After the 109 reply the encoded
 * credentials are saved to the "account" preferences and another activity is started. The fields
 * uStr, pStr and loginStatu carry state between these steps and the final save.
 */
package com.torratia.fleethxt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.socket.IAuthMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperAuthClient;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.sql.SQLiteDatabaseDao;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.SuperApp;

/**
 * Listens to both sockets: the auth client is given this activity in onResume, the login client in
 * LoginJudge.
 */
public class UserLoginActivity extends Activity implements View.OnClickListener,IAuthMessage, IMessage {

	private EditText login_phone_username, login_phone_password;
	private RelativeLayout userloging_loading;
	private String userName = "";
	private String password = "";
	private Button login_btn, jump_mcn_btn;
	private CheckBox rember_pass_cb;
	private TextView back_pass_tv, title_name;

	/**
	 * Login type sent with the login request and saved on success: "phone", "mcn" or "n", set in
	 * LoginJudge.
	 */
	private String loginStatu = "";
	/**
	 * Encoded user name and password from the SuperApp rules; uStr is set by StartAuth and again
	 * by LoginJudge, pStr only by LoginJudge, and jumpTab stores both.
	 */
	String uStr = "", pStr = "";
	/**
	 * Opened in onResume from the "dataversion" preferences; the handler and FriendListXml read
	 * and write version keys through it.
	 */
	SharedPreferences dvInfo;

	// 网络状态
	boolean networkState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.user_login);
		// 初始化网络状态
		networkState = SuperApp.detect(this);
		controlsInit();
	}

	private void controlsInit() {
		title_name = (TextView) findViewById(R.id.title_name);
		login_phone_username = (EditText) findViewById(R.id.login_phone_username);
		login_phone_password = (EditText) findViewById(R.id.login_phone_password);
		userloging_loading = (RelativeLayout) findViewById(R.id.userloging_loading);
		login_btn = (Button) findViewById(R.id.login_btn);
		rember_pass_cb = (CheckBox) findViewById(R.id.rember_pass_cb);
		back_pass_tv = (TextView) findViewById(R.id.back_pass_tv);
		jump_mcn_btn = (Button) findViewById(R.id.jump_mcn_btn);

		title_name.setText(getString(R.string.login));
		login_btn.setOnClickListener(this);
		back_pass_tv.setOnClickListener(this);
		jump_mcn_btn.setOnClickListener(this);

		SharedPreferences getInfo = getSharedPreferences("account", MODE_PRIVATE);
		String username = getInfo.getString("username", "");
		String password = getInfo.getString("password", "");
		String isrem = getInfo.getString("isrem", "");
		// Stored values are the encoded forms that jumpTab saves, so they pass through GetMcnRules
		// and GetPassRules before display; an empty string leaves the field blank.
		if (username.length() != 0)
			login_phone_username.setText(SuperApp.GetMcnRules(username));
		if (password.length() != 0) 
			login_phone_password.setText(SuperApp.GetPassRules(password));
		// Checked is the default: only an exact "n" unchecks it, so an empty or unknown isrem
		// keeps it checked.
		rember_pass_cb.setChecked(true);
		if(isrem.equals("n")){
			rember_pass_cb.setChecked(false);
		}else if(isrem.equals("y")){
			rember_pass_cb.setChecked(true);
		}
		rember_pass_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences sp = getSharedPreferences("account", MODE_PRIVATE);
				// Each toggle is written at once with commit, so the choice persists even if login
				// never completes.
				if(!isChecked){
					sp.edit().putString("isrem", "n").commit();
				}else{
					sp.edit().putString("isrem", "y").commit();
				}
			}
		});
		login_phone_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the unspecified editor action starts login; the keyboard is toggled for
				// every action, and returning false leaves the event to default handling.
				if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					StartAuth();
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent nextIntent;
		switch (v.getId()) {
		case R.id.login_btn:
			StartAuth();
			break;
		case R.id.back_pass_tv:
			// When IsNetWorkTypes returns false the user is offered a dial dialog instead of the
			// retrieve-password screen; the jump_mcn_btn case repeats this for registration.
			if (!SuperApp.IsNetWorkTypes(UserLoginActivity.this)) {
				new AlertDialog.Builder(this).setMessage(getString(R.string.call_hotline))
						.setPositiveButton(getString(R.string.sure_text), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:4000000000"));
								startActivity(intent);
							}
						}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();
			} else {
				nextIntent = new Intent(this, RetrievePasswordActivity.class);
				startActivity(nextIntent);
			}
			break;
		case R.id.jump_mcn_btn:
			if (!SuperApp.IsNetWorkTypes(UserLoginActivity.this)) {
				new AlertDialog.Builder(this).setMessage(getString(R.string.call_hotline))
						.setPositiveButton(getString(R.string.sure_text), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:4000000000"));
								startActivity(intent);
							}
						}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();
			} else {
				nextIntent = new Intent(this, UserRegActivity.class);
				startActivity(nextIntent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * First stage: checks the network, a user name of length 7 or 11 and a password of length 6 to
	 * 16, then sends only the encoded user name to the auth socket. The password is read here just
	 * for validation. Any exception is printed and the screen is left as it was at that point.
	 */
	private void StartAuth() {
		try {
			userName = login_phone_username.getText().toString().trim();
			password = login_phone_password.getText().toString().trim();
			networkState = SuperApp.detect(UserLoginActivity.this);
			if (!networkState) {
				SuperApp.SingleToast(this, getString(R.string.please_check_network_con), Toast.LENGTH_SHORT);
			} else if (userName.length() != 11 && userName.length() != 7) {
				SuperApp.SingleToast(this, getString(R.string.number_format_error), Toast.LENGTH_SHORT);
			} else if (password.length() > 16 || password.length() < 6) {
				SuperApp.SingleToast(this, getString(R.string.password_sixtoeight), Toast.LENGTH_SHORT);
			} else {
				// Loading is shown and both buttons disabled until a reply or a send failure
				// restores them, which blocks repeated submits.
				userloging_loading.setVisibility(View.VISIBLE);
				login_btn.setEnabled(false);
				jump_mcn_btn.setEnabled(false);
				
				uStr = SuperApp.GetMcnEncryptionRules(userName);
				String seq = "";
				// seq is 401 when IsNetWorkTypes is false and 201 otherwise; Receive accepts
				// either as a login reply.
				if (!SuperApp.IsNetWorkTypes(UserLoginActivity.this))
					seq = "401";
				else
					seq = "201";
				String xml = XmlGenerate.UserAuthGeneraXml(uStr, seq);
				boolean iss = SuperAuthClient.GetInstance().Send(xml);
				// A false result means the send failed, so the UI is restored here rather than by
				// the handler.
				if (!iss) {
					userloging_loading.setVisibility(View.GONE);
					SuperApp.SingleToast(this, getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
					login_btn.setEnabled(true);
					jump_mcn_btn.setEnabled(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Second stage, run from handler case 13 after a successful auth reply. It restores the UI
	 * first, repeats the StartAuth checks on the current field contents, picks loginStatu, and
	 * sends the full login request with encoded name, encoded password and the app version.
	 */
	private void LoginJudge(){
		userloging_loading.setVisibility(View.GONE);
		login_btn.setEnabled(true);
		jump_mcn_btn.setEnabled(true);
		userName = login_phone_username.getText().toString().trim();
		password = login_phone_password.getText().toString().trim();
		networkState = SuperApp.detect(UserLoginActivity.this);
		if (!networkState) {
			SuperApp.SingleToast(this, getString(R.string.please_check_network_con), Toast.LENGTH_SHORT);
		} else if (userName.length() != 11 && userName.length() != 7) {
			SuperApp.SingleToast(this, getString(R.string.number_format_error), Toast.LENGTH_SHORT);
		} else if (password.length() > 16 || password.length() < 6) {
			SuperApp.SingleToast(this, getString(R.string.password_sixtoeight), Toast.LENGTH_SHORT);
		} else {
			// Example: an 11-digit name accepted by isMobileNO gives "phone"; a 7-digit name gives
			// "mcn"; an 11-digit name that isMobileNO rejects gives "n", whose length 1 fails the
			// next check and shows the format error.
			if (SuperApp.isMobileNO(userName))
				loginStatu = "phone";
			else if (userName.length() == 7)
				loginStatu = "mcn";
			else
				loginStatu = "n";
			if (loginStatu.length() < 2) {
				SuperApp.SingleToast(this, getString(R.string.number_format_error), Toast.LENGTH_SHORT);
				userloging_loading.setVisibility(View.GONE);
			} else {
				userloging_loading.setVisibility(View.VISIBLE);
				login_btn.setEnabled(false);
				jump_mcn_btn.setEnabled(false);
				
				uStr = SuperApp.GetMcnEncryptionRules(userName);
				pStr = SuperApp.GetPassEncryptionRules(password);
				try {
					String seq = "";
					if (!SuperApp.IsNetWorkTypes(UserLoginActivity.this))
						seq = "401";
					else
						seq = "201";
					String nowversion = SuperApp.getVersionName(UserLoginActivity.this);
					String xml = XmlGenerate.UserLoginGeneraXml(seq, loginStatu, uStr, pStr, nowversion);
					// Init is given this activity, which implements IMessage, before the login
					// request is sent.
					SuperClient.GetInstance().Init(UserLoginActivity.this);
					boolean iss = SuperClient.GetInstance().Send(xml);
					if (!iss) {
						userloging_loading.setVisibility(View.GONE);
						SuperApp.SingleToast(this, getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
						login_btn.setEnabled(true);
						jump_mcn_btn.setEnabled(true);
					}else{
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		                imm.hideSoftInputFromWindow(login_phone_password.getWindowToken(),0);
					}
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Runs on every return to the screen: reloads dvInfo, resets sendvali to "0", re-enables the
	 * registration button and initialises the auth client with this activity again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		dvInfo = getSharedPreferences("dataversion", MODE_PRIVATE);
		SharedPreferences setinfo = getSharedPreferences("account", MODE_PRIVATE);
		setinfo.edit().putString("sendvali", "0").commit();
		jump_mcn_btn.setEnabled(true);
		SuperAuthClient.GetInstance().Init(UserLoginActivity.this);
	}

	/**
	 * Connection events are not acted on; only received replies drive the screen.
	 */
	@Override
	public void Connect() {
	}

	@Override
	public void Error(Exception ex) {
	}

	@Override
	public void DisConnect() {
	}

	/**
	 * Expects at least three comma-separated fields, seq, success flag and code; fewer makes the
	 * indexing throw. The seq picks which step replied, and the outcome goes to the handler as a
	 * message code. An unmatched seq or code leaves m.what at 0, which the handler's default
	 * ignores.
	 */
	@Override
	public void Receive(String xml) {
		data = xml.split(",");
		String seq = data[0];
		String succ = data[1];
		String code = data[2];
		Message m = new Message();
		// 101 and 301 are accepted as login replies as well, though this screen sends only 201 or
		// 401; a success flag of "2" is also a success, routed to case 15.
		if (seq.equals("201") || seq.equals("401") || seq.equals("101") || seq.equals("301")) {
			// 101登录
			if ("1".equals(succ))
				m.what = 1;
			else if("2".equals(succ))
				m.what = 15;
			else if ("0".equals(succ)) {
				// Failure codes map to handler cases: 0 to 10, 9 to 12, 4 to 5, 2 to 2, 5 to 11.
				if (code.equals("0"))
					m.what = 10;
				else if(code.equals("9"))
					m.what = 12;
				else if (code.equals("4"))
					m.what = 5;
				else if (code.equals("2"))
					m.what = 2;
				else if (code.equals("5"))
					m.what = 11;
			}
		} else if (seq.equals("103")) {
			// 103获取好友VER
			if ("1".equals(succ))
				m.what = 3;
			else if ("0".equals(succ)) {
				if (code.equals("0"))
					m.what = 10;
				else
					m.what = 9;
			}
		} else if (seq.equals("136")) {
			// 136查询搜藏
			m.what = 7;
		} else if (seq.equals("140")) {
			if ("1".equals(succ))
				m.what = 4;
			else if ("0".equals(succ)) {
				if (code.equals("0"))
					m.what = 10;
				else
					m.what = 9;
			}
		} else if (seq.equals("109")) {
			if ("1".equals(succ))
				m.what = 6;
			else if ("0".equals(succ)) {
				if (code.equals("0"))
					m.what = 10;
				else
					m.what = 9;
			}
		}
		handler.sendMessage(m);
	}

	/**
	 * Built with the activity on its creating thread, so handleMessage runs on that thread's
	 * Looper and can touch views; success cases each send the next request of the chain.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Login accepted: the chain starts with the friend list.
			case 1:
				// 101
				FriendListXml();
				break;
			// Friend list done: record the now-current version, then request 136.
			case 3:
				// 103
				dvInfo.edit().putString("fdlistv", SuperApp.FRIENDLIST_VER).commit();
				NetGetScInfo();
				break;
			// Receive maps any 136 reply to this case, whatever its success flag, and the chain
			// moves on to 140.
			case 7:
				// 136
				NetGetPsInfo();
				break;
			// 140 succeeded: request own info with 109.
			case 4:
				// 140
				MyInfoXml();
				break;
			// Last step: record the info version and leave the screen.
			case 6:
				// 109
				dvInfo.edit().putString("myinfov", SuperApp.MYINFO_VER).commit();
				jumpTab();
				break;
			case 2:
				userloging_loading.setVisibility(View.GONE);
				login_btn.setEnabled(true);
				jump_mcn_btn.setEnabled(true);
				SuperApp.SingleToast(UserLoginActivity.this, getString(R.string.password_error), Toast.LENGTH_SHORT);
				break;
			case 5:
				userloging_loading.setVisibility(View.GONE);
				login_btn.setEnabled(true);
				jump_mcn_btn.setEnabled(true);
				SuperApp.SingleToast(UserLoginActivity.this, getString(R.string.user_no_exist), Toast.LENGTH_SHORT);
				break;
			case 9:
				userloging_loading.setVisibility(View.GONE);
				login_btn.setEnabled(true);
				jump_mcn_btn.setEnabled(true);
				SuperApp.SingleToast(UserLoginActivity.this, getString(R.string.loggin_fail_again), Toast.LENGTH_SHORT);
				break;
			// Unlike the other error cases, this one also closes the login socket.
			case 10:
				userloging_loading.setVisibility(View.GONE);
				login_btn.setEnabled(true);
				jump_mcn_btn.setEnabled(true);
				SuperApp.SingleToast(UserLoginActivity.this, getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
				SuperClient.GetInstance().CloseSocket();
				break;
			case 11:
				SuperApp.SingleToast(UserLoginActivity.this, getString(R.string.msin_no_auth), Toast.LENGTH_SHORT);
				userloging_loading.setVisibility(View.GONE);
				login_btn.setEnabled(true);
				jump_mcn_btn.setEnabled(true);
				break;
			case 12:
				SuperApp.SingleToast(UserLoginActivity.this, getString(R.string.is_system_black), Toast.LENGTH_SHORT);
				userloging_loading.setVisibility(View.GONE);
				login_btn.setEnabled(true);
				jump_mcn_btn.setEnabled(true);
				break;
			// Auth succeeded: the auth socket is closed before the login socket is used.
			case 13:
				SuperAuthClient.GetInstance().CloseSocket();
				LoginJudge();
				break;
			// Auth reply had a success flag of "0".
			case 14:
				SuperAuthClient.GetInstance().CloseSocket();
				SuperApp.SingleToast(UserLoginActivity.this, getString(R.string.request_fails), Toast.LENGTH_SHORT);
				userloging_loading.setVisibility(View.GONE);
				login_btn.setEnabled(true);
				jump_mcn_btn.setEnabled(true);
				break;
			// Success flag "2": writes "fleetnet" under the fleetone key of "nettype", then
			// continues exactly like case 1.
			case 15:
				SharedPreferences spnt = getSharedPreferences("nettype", MODE_PRIVATE);
				spnt.edit().putString("fleetone", "fleetnet").commit();
				FriendListXml();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Fields of the latest Receive call; only read inside Receive.
	 */
	private String[] data;

	// 好友API
	private void FriendListXml() {
		// When the stored fdlistv already equals SuperApp.FRIENDLIST_VER the 103 request is
		// skipped and the chain goes straight to 136. Otherwise every friendlist row is deleted,
		// as the null selection matches all rows, before 103 is sent, and handler case 3 later
		// stores the new version.
		String fdlistv = dvInfo.getString("fdlistv", "");
		if (!fdlistv.equals(SuperApp.FRIENDLIST_VER)) {
			SQLiteDatabaseDao.getInstance(UserLoginActivity.this).DeleteValue("friendlist", null, null);
			try {
				String requestXml = XmlGenerate.SubUidGeneraXml("103", SuperApp.MYMCN);
				SuperClient.GetInstance().Send(requestXml);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			NetGetScInfo();
		}
	}

	// 收藏群API
	private void NetGetScInfo() {
		try {
			// The subscription rows are emptied before the request, so the 136 reply replaces the
			// old rows instead of adding to them.
			SQLiteDatabaseDao.getInstance(UserLoginActivity.this).DeleteValue("reservedfour", "extension5=?", new String[] { "1" });
			String xml = XmlGenerate.SubUidGeneraXml("136", SuperApp.MYMCN);
			SuperClient.GetInstance().Send(xml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 收藏人API
	private void NetGetPsInfo() {
		// The 140 reply leads to handler case 4, which requests 109.
		try {
			String xml = XmlGenerate.SubUidGeneraXml("140", SuperApp.MYMCN);
			SuperClient.GetInstance().Send(xml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void MyInfoXml() {
		dvInfo.getString("myinfov", "");
		try {
			// SuperApp.MYMCN is reloaded from the "myinfo" preferences before the 109 request, so
			// that request uses the stored value; an absent key gives an empty string.
			SharedPreferences mysp = getSharedPreferences("myinfo", MODE_PRIVATE);
			SuperApp.MYMCN = mysp.getString("mcn", "");
			String requestXml = XmlGenerate.SubUidGeneraXml("109", SuperApp.MYMCN);
			SuperClient.GetInstance().Send(requestXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the encoded credentials and login type under "account", where controlsInit reads them
	 * on the next visit, starts the next activity through an implicit intent built from action,
	 * category and typed data, then restores the UI and finishes this activity.
	 */
	private void jumpTab() {
		SharedPreferences setinfo = getSharedPreferences("account", MODE_PRIVATE);
		setinfo.edit().putString("username", uStr).commit();
		setinfo.edit().putString("password", pStr).commit();
		setinfo.edit().putString("loginstatu", loginStatu).commit();
		Intent it = new Intent();
		it.setAction("com.superntbh.action");
		it.addCategory("com.superh.category.ntb");
		it.setDataAndType(Uri.parse("lntbh://www.vendor.example/pntbh"), "pntbh/people");
		startActivity(it);
		userloging_loading.setVisibility(View.GONE);
		login_btn.setEnabled(true);
		jump_mcn_btn.setEnabled(true);
		SuperApp.SingleToast(UserLoginActivity.this, getString(R.string.loggin_success), Toast.LENGTH_SHORT);
		finish();
	}

	@Override
	public void AuthConnect() {
	}

	/**
	 * Needs at least two comma-separated fields but uses only the first: "1" becomes case 13,
	 * which continues to login, "0" becomes case 14, and anything else leaves 0, which the handler
	 * ignores.
	 */
	@Override
	public void AuthReceive(String xml) {
		String[] parts = xml.split(",");
		String succ = parts[0];
		String s = parts[1];
		Message m = new Message();
		if (succ.equals("1"))
			m.what = 13;
		else if (succ.equals("0"))
			m.what = 14;
		handler.sendMessage(m);
	}

	@Override
	public void AuthError(Exception ex) {
	}

	@Override
	public void AuthDisConnect() {
	}
}
