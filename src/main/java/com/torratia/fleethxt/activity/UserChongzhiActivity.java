/*
 * Runs a top-up screen that takes a number and a 24-character code, checks them, encodes both with
 * SuperApp.GetMcnEncryptionRules and sends a request tagged "130" through the shared SuperClient
 * socket. If the encoded number differs from the one saved in the "myinfo" preferences, the user
 * must confirm in a dialog before sending. onResume registers this activity with both socket
 * clients so that server replies reach Receive. Receive maps the comma-separated reply to a
 * message code and posts it to the handler, which updates the screen. The button stays disabled
 * from a valid attempt until a reply, a send failure or a dismissed dialog.
 */
package com.torratia.fleethxt.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.SuperApp;

public class UserChongzhiActivity extends BaseActivity implements
		OnClickListener, IMessage, IFileMessage {
	private TextView title_left_btns;
	private TextView title_name;
	private LinearLayout chongzhi_loading;
	private EditText chongzhi_mcn;
	private EditText chongzhi_password;
	private Button chongzhi_btn;
	private String mcnStr = "";
	private String passStr = "";
	/**
	 * Encoded forms of the inputs, kept in fields because SendServerXML may run later from the
	 * dialog callback and reads them there.
	 */
	String uStr = "";
	String pStr = "";

	SharedPreferences dvInfo;
	boolean networkState;
	/**
	 * Holds the last split reply so the handler can read the balance from data[2] after Receive
	 * returns.
	 */
	private String[] data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.user_chongzhi);
		networkState = SuperApp.detect(this);
		controlsInit();
	}

	/** controls及其点击事件的初始化 */
	private void controlsInit() {
		title_left_btns = (TextView) findViewById(R.id.title_left_btns);
		title_name = (TextView) findViewById(R.id.title_name);

		chongzhi_mcn = (EditText) findViewById(R.id.chongzhi_mcn);
		chongzhi_password = (EditText) findViewById(R.id.chongzhi_password);
		chongzhi_loading = (LinearLayout) findViewById(R.id.chongzhi_loading);
		chongzhi_btn = (Button) findViewById(R.id.chongzhi_btn);

		title_left_btns.setVisibility(View.VISIBLE);
		title_name.setText(getString(R.string.top_up));

		title_left_btns.setOnClickListener(this);
		chongzhi_btn.setOnClickListener(this);

		chongzhi_password.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// An actionId of 0 is EditorInfo.IME_NULL, which the Enter key sends, so Enter on
				// the code field submits like the button. Other actions only toggle the keyboard.
				if (actionId == 0) {
					chongzhi();
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// 得到InputMethodManager的实例
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
						InputMethodManager.HIDE_NOT_ALWAYS);
				// 关闭软键盘，开启方法相同，这个方法是切换开启与关闭状态的

				return false;
			}
		});
	}

	/** 点击事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btns:
			finish();
			break;
		case R.id.chongzhi_btn:
			chongzhi();

			break;
		case R.id.jump_mcn_btn:
			Intent it = new Intent(this, UserRegActivity.class);
			startActivity(it);
			break;
		}
	}

	private void chongzhi() {
		SharedPreferences setinfo = getSharedPreferences("myinfo",
				Context.MODE_PRIVATE);
		// MYMCN is reloaded from preferences on every attempt, so a number saved since the screen
		// opened is used in the comparison below.
		SuperApp.MYMCN = setinfo.getString("mcn", "");
		mcnStr = chongzhi_mcn.getText().toString().trim();
		passStr = chongzhi_password.getText().toString().trim();
		networkState = SuperApp.detect(this);
		if (!networkState) {
			SuperApp.SingleToast(this,
					getString(R.string.please_check_network_con),
					Toast.LENGTH_SHORT);
		} else {
			// Only lengths 6 and 7 pass after trimming: "123456" is accepted and "12345" shows a
			// format error. The network check comes first, so an offline device never reaches this
			// step.
			if (mcnStr.length() != 7 && mcnStr.length() != 6) {
				SuperApp.SingleToast(this, getString(R.string.number_format_error),
						Toast.LENGTH_SHORT);
			} else {
				if (passStr.length() != 24) {
					SuperApp.SingleToast(this, getString(R.string.pass_format_error),
							Toast.LENGTH_SHORT);
				} else {
					// 按钮不可使用
					chongzhi_btn.setEnabled(false);
					// 将mcn按加密规则转换后与本机保存的MCN比对
					uStr = SuperApp.GetMcnEncryptionRules(mcnStr);
					pStr = SuperApp.GetMcnEncryptionRules(passStr);
					// Both sides are in encoded form, so the comparison never uses the raw input.
					if (uStr.equals(SuperApp.MYMCN)) {
						// 发送数据
						SendServerXML();
					} else {
						// Confirm sends the request. Cancel and a back-press dismissal both
						// re-enable the button disabled above, or the screen would stay locked.
						new AlertDialog.Builder(this)
								.setMessage(getString(R.string.sure_other_top_up))
								.setPositiveButton(
										getString(R.string.sure_text),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialoginterface,
													int i) {
												SendServerXML();
											}
										})
								.setNegativeButton(
										getString(R.string.cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialoginterface,
													int i) {
												chongzhi_btn.setEnabled(true);
											}
										})
								.setOnCancelListener(
										new DialogInterface.OnCancelListener() {
											public void onCancel(
													DialogInterface dialoginterface) {
												chongzhi_btn.setEnabled(true);
											}
										}).show();

					}

				}
			}
		}
	}

	/** 发送给服务器对应的XML */
	private void SendServerXML() {
		try {
			chongzhi_loading.setVisibility(View.VISIBLE);
			// The "130" tag must match the tag Receive checks. Otherwise replies to this request
			// are ignored.
			String xml = XmlGenerate.UserChongzhiGeneraXml("130", this, uStr,
					pStr);
			// On failure the loader, the toast and the button are reset here, because no reply
			// will arrive. On success the loader stays visible until the handler hides it.
			boolean iss = SuperClient.GetInstance().Send(xml);
			if (!iss) {
				// 连接socket失败提示
				chongzhi_loading.setVisibility(View.GONE);
				SuperApp.SingleToast(this, getString(R.string.app_content_fail),
						Toast.LENGTH_SHORT);
				chongzhi_btn.setEnabled(true);

			} else {
				// 使软键盘不显示
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// 得到InputMethodManager的实例
				imm.hideSoftInputFromWindow(chongzhi_password.getWindowToken(),
						0);
			}
		} catch (Exception e) {
		}

	}

	/** override生命周期中的方法 */
	protected void onResume() {
		super.onResume();
		// Re-registering on every resume routes the socket's replies to this screen while it is
		// visible.
		SuperClient.GetInstance().Init(this);
		SuperFileClient.GetInstance().InitFile(this);
	}

	/**
	 * The connection callbacks are left empty. Only Receive reacts to the socket.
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

	@Override
	public void Receive(String xml) {
		data = new String[3];
		// The split result replaces the array just created, so a reply needs at least three
		// fields. For example "130,1,250" gives seq "130", succ "1" and code "250".
		data = xml.split(",");

		String seq = data[0];
		String succ = data[1];
		String code = data[2];
		Message m = new Message();
		// A reply with another tag, or with an unmatched succ/code pair, leaves what at 0, and the
		// handler ignores it.
		if (seq.equals("130")) {
			if (succ.equals("1")) {
				m.what = 1;

			} else if (succ.equals("2")) {
				// A succ of "2" becomes code 8, which shows the same success text as code 1 but
				// stores no balance.
				m.what = 8;
			} else {
				if (succ.equals("0")) {
					// When succ is "0", codes "1" to "4" map to what 2 to 5, each with its own
					// error toast.
					if (code.equals("1")) {
						m.what = 2;
					} else if (code.equals("2")) {
						m.what = 3;
					} else if (code.equals("3")) {
						m.what = 4;
					} else if (code.equals("4")) {
						m.what = 5;
					}
				}
			}
		}
		// The work is handed to the handler so that the view changes below run on the thread that
		// built the handler, the activity's main thread.
		handler.sendMessage(m);
	}

	/**
	 * The file-socket callbacks are empty. The activity is registered with SuperFileClient only
	 * through InitFile.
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

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// 用来保存余额
				SharedPreferences setinfo = getSharedPreferences("myyue",
						Context.MODE_PRIVATE);
				// The third field of a succ "1" reply is saved as the balance under "yue" in
				// "myyue". For "130,1,250" it stores "250". commit writes it before the screen
				// finishes.
				setinfo.edit().putString("yue", data[2]).commit();

				chongzhi_loading.setVisibility(View.GONE);
				chongzhi_btn.setEnabled(true);
				SuperApp.SingleToast(UserChongzhiActivity.this,
						getString(R.string.top_up_success),
						Toast.LENGTH_SHORT);
				finish();
			}
			if (msg.what == 2) {
				chongzhi_loading.setVisibility(View.GONE);
				chongzhi_btn.setEnabled(true);
				SuperApp.SingleToast(UserChongzhiActivity.this,
						getString(R.string.password_error),
						Toast.LENGTH_SHORT);
			}
			if (msg.what == 3) {
				chongzhi_loading.setVisibility(View.GONE);
				chongzhi_btn.setEnabled(true);
				SuperApp.SingleToast(UserChongzhiActivity.this,
						getString(R.string.password_used),
						Toast.LENGTH_SHORT);
			}
			if (msg.what == 4) {
				chongzhi_loading.setVisibility(View.GONE);
				chongzhi_btn.setEnabled(true);
				SuperApp.SingleToast(UserChongzhiActivity.this,
						getString(R.string.user_not_exised),
						Toast.LENGTH_SHORT);
			}
			if (msg.what == 5) {
				chongzhi_loading.setVisibility(View.GONE);
				chongzhi_btn.setEnabled(true);
				SuperApp.SingleToast(UserChongzhiActivity.this,
						getString(R.string.fail_top_up_again),
						Toast.LENGTH_SHORT);
			}
			// Code 8 (succ "2") closes the screen as a success, but the stored balance is left
			// unchanged.
			if(msg.what==8){
				chongzhi_loading.setVisibility(View.GONE);
				chongzhi_btn.setEnabled(true);
				SuperApp.SingleToast(UserChongzhiActivity.this,
						getString(R.string.top_up_success),
						Toast.LENGTH_SHORT);
				finish();
			}
		}
	};

}
