/*
 * Recovers a password with an SMS code in two steps. The get-code button first sends an
 * authentication request through SuperAuthClient. Any reply to it becomes handler code 6, which
 * closes the auth socket, passes this screen to SuperClient again and sends request 148 for the
 * code. The confirm button checks the code, the new password and its confirmation, then sends
 * request 152. Replies from SuperClient are parsed in Receive into handler codes. These hide the
 * loading panel, show toasts, start a 120-second countdown on the get-code button, or clear the
 * saved password and finish. All three clients receive this screen in onResume.
 */
package com.torratia.fleethxt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.socket.IAuthMessage;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperAuthClient;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.SuperApp;

public class RetrievePasswordActivity extends Activity implements
		OnClickListener, IAuthMessage, IFileMessage, IMessage {

	private Button title_left_btns;
	private TextView title_name;
	private EditText et_phone_my;
	private EditText et_yanzhengma;
	private Button btn_getcode;
	private EditText et_xinmima;
	private EditText et_querenxinmima;
	private Button btn_queren;
	SharedPreferences dvInfo;
	boolean networkState;
	private String[] data;
	private RelativeLayout rp_loading;
	/**
	 * Saved account number from the myinfo preferences; it is sent unchanged with request 148.
	 */
	String mymcn = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_retrieve_password);
		initViews();
	}

	private void initViews() {
		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_name = (TextView) findViewById(R.id.title_name);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		title_name.setText("\u91cd\u7f6e\u5bc6\u7801");
		dvInfo = this.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		mymcn = dvInfo.getString("mcn", "");
		et_phone_my = (EditText) findViewById(R.id.et_phone_my);
		btn_getcode = (Button) findViewById(R.id.btn_getcode);
		et_yanzhengma = (EditText) findViewById(R.id.et_yanzhengma);
		et_xinmima = (EditText) findViewById(R.id.et_xinmima);
		et_querenxinmima = (EditText) findViewById(R.id.et_querenxinmima);
		btn_queren = (Button) findViewById(R.id.btn_send_getcode);
		rp_loading = (RelativeLayout) findViewById(R.id.rp_loading);
		rp_loading.setVisibility(View.GONE);
		
		
		btn_getcode.setOnClickListener(this);
		btn_queren.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passes this screen to all three clients, so auth, main and file replies all come back
		// here.
		SuperAuthClient.GetInstance().Init(this);
		SuperClient.GetInstance().Init(this);
		SuperFileClient.GetInstance().InitFile(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer exists only after a code was sent successfully. Cancelling it stops ticks from
		// touching the button after the screen is gone.
		if (time != null) {
			time.cancel();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getcode:
			StartAuth();
			break;
		case R.id.btn_send_getcode:
			ResetPass();
			break;
		case R.id.title_left_btns:
			finish();
			break;

		}

	}

	// 先向鉴权服务器认证，认证返回后再请求验证码
	private void StartAuth() {
		try {
			networkState = SuperApp.detect(this);
			if (!networkState) {
				SuperApp.SingleToast(this,
						getString(R.string.please_check_network_con), Toast.LENGTH_SHORT);
			} else {
				String phoneStr = et_phone_my.getText().toString().trim();
				// The trimmed number must be exactly 11 characters; 10 or 12 characters show the
				// format-error toast, and nothing is sent.
				if (phoneStr.length() != 11) {
					SuperApp.SingleToast(this,
							getString(R.string.number_format_error), Toast.LENGTH_SHORT);
				} else {
					rp_loading.setVisibility(View.VISIBLE);
					String st = "";
					// The second argument of the auth request depends on the network type: "101"
					// when IsNetWorkTypes is true, otherwise "301".
					if (SuperApp.IsNetWorkTypes(this)) {
						st = "101";
					} else {
						st = "301";
					}

					String phone = SuperApp.GetMcnEncryptionRules(et_phone_my
							.getText().toString());
					String xml = XmlGenerate.UserAuthGeneraXml(phone, st);
					// The loading panel stays visible until a handler code hides it after a reply
					// arrives.
					boolean isSend = SuperAuthClient.GetInstance().Send(xml);
					if (isSend == false) {
						rp_loading.setVisibility(View.GONE);
						SuperApp.SingleToast(this,
								getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only handler code 6 calls this, after the auth reply. The loading panel shown by StartAuth
	 * is still visible.
	 */
	private void GetCode() {
		try {
			networkState = SuperApp.detect(this);
			if (!networkState) {
				SuperApp.SingleToast(this,
						getString(R.string.please_check_network_con), Toast.LENGTH_SHORT);
			} else {
				String phone = SuperApp.GetMcnEncryptionRules(et_phone_my
						.getText().toString());
				String xml = XmlGenerate.getPhoneNumberCode("148", mymcn,
						phone, "2");
				boolean isSend = SuperClient.GetInstance().Send(xml);
				if (isSend == false) {
					rp_loading.setVisibility(View.GONE);
					SuperApp.SingleToast(this,
							getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ResetPass() {
		try {
			// Checks run in order, and the first that fails shows its toast: the code must be
			// exactly 6 characters, and the trimmed password 6 to 16. A 5-character password shows
			// password_sixtoeight. The confirmation is compared untrimmed.
			if (et_yanzhengma.getText().toString().trim().length() != 6) {
				SuperApp.SingleToast(this,
						getString(R.string.yanzhengma_geshi_error), Toast.LENGTH_SHORT);
			} else {
				if (et_xinmima.getText().toString().trim().length() < 6
						|| et_xinmima.getText().toString().trim().length() > 16) {
					SuperApp.SingleToast(this,
							getString(R.string.password_sixtoeight), Toast.LENGTH_SHORT);

				} else {
					if (!et_querenxinmima.getText().toString()
							.equals(et_xinmima.getText().toString())) {
						SuperApp.SingleToast(this,
								getString(R.string.password_not_match), Toast.LENGTH_SHORT);
					} else {
						String phone = SuperApp
								.GetMcnEncryptionRules(et_phone_my.getText()
										.toString());
						// The verification code is encoded with the same rule as the phone number.
						String code = SuperApp
								.GetMcnEncryptionRules(et_yanzhengma.getText()
										.toString());
						String pass = SuperApp
								.GetPassEncryptionRules(et_xinmima.getText()
										.toString());
						// Request 152 carries the encoded phone, the length of the encoded
						// password, the encoded password and the encoded code.
						String xml = XmlGenerate.passwordResetting("152", phone,
								pass.length() + "", pass, code);
						boolean isSend = SuperClient.GetInstance().Send(xml);
						if (isSend == false) {
							rp_loading.setVisibility(View.GONE);
							SuperApp.SingleToast(this,
									getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
						}
					}

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void Connect() {

	}

	@Override
	public void Receive(String xml) {
		// For seq 148: status "1" gives code 1; otherwise error "0" gives 3, error "4" gives 7 and
		// anything else gives 2. For seq 152: status "1" gives 4, error "0" gives 3, anything else
		// 5. Any other seq leaves what at 0, which nothing handles, and fewer than three fields
		// makes indexing throw.
		data = xml.split(",");
		String seq = data[0];// 返回的seq序号
		String succ = data[1];// 操作返回的状态码
		String code = data[2];// 错误码
		Message m = new Message();
		if (seq.equals("148")) {
			if (succ.equals("1")) {
				m.what = 1;
			} else if (code.equals("0")) {
				m.what = 3;
			} else if(code.equals("4")){
				m.what = 7;
			}else{
				m.what = 2;
			}
			
		}else if(seq.equals("152")){
			if (succ.equals("1")) {
				m.what = 4;
			} else if (code.equals("0")) {
				m.what = 3;
			}else{
				m.what = 5;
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
	public void AuthConnect() {

	}

	@Override
	public void AuthReceive(String xml) {
		// The reply content is not parsed; any auth reply moves on to requesting the code.
		Message m = new Message();
		m.what = 6;
		handler.sendMessage(m);
		
	}

	@Override
	public void AuthError(Exception ex) {

	}

	@Override
	public void AuthDisConnect() {

	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				rp_loading.setVisibility(View.GONE);
				SuperApp.SingleToast(RetrievePasswordActivity.this, getString(R.string.get_code_succ), Toast.LENGTH_SHORT);
				btn_getcode.setClickable(false);
				// 120000 ms with a 1000 ms tick: the button stays unclickable for two minutes,
				// until onFinish.
				time = new TimeCount(120000, 1000);
				time.start();
			}
			if (msg.what == 2) {
				rp_loading.setVisibility(View.GONE);
				SuperApp.SingleToast(RetrievePasswordActivity.this, getString(R.string.get_code_fail), Toast.LENGTH_SHORT);
			}
			if (msg.what == 3) {
				rp_loading.setVisibility(View.GONE);
				SuperApp.SingleToast(RetrievePasswordActivity.this, getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
			}
			if (msg.what == 4) {
				SharedPreferences setinfo = RetrievePasswordActivity.this
				.getSharedPreferences("account", Context.MODE_PRIVATE);
				// Blanks the password saved in the account preferences, so the old one is not kept
				// after the change.
				setinfo.edit().putString("password", "").commit();
				rp_loading.setVisibility(View.GONE);
				SuperApp.SingleToast(RetrievePasswordActivity.this, getString(R.string.change_success), Toast.LENGTH_SHORT);
				finish();
			}
			if (msg.what == 5) {
				rp_loading.setVisibility(View.GONE);
				SuperApp.SingleToast(RetrievePasswordActivity.this, getString(R.string.change_fail), Toast.LENGTH_SHORT);
			}
			if(msg.what == 6){
				// The auth socket is closed first, then this screen is passed to SuperClient again
				// before GetCode sends through it.
				SuperAuthClient.GetInstance().CloseSocket();
				SuperClient.GetInstance().Init(RetrievePasswordActivity.this);
				GetCode();
			}
			if(msg.what == 7){
				rp_loading.setVisibility(View.GONE);
				SuperApp.SingleToast(RetrievePasswordActivity.this,
						getString(R.string.current_count_ceiling), Toast.LENGTH_SHORT);
			}

		}

	};
	/**
	 * Null until the first successful code request; replaced on each later success.
	 */
	private TimeCount time;

	// 获取验证码按钮的倒计时
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_getcode.setClickable(true);
			btn_getcode.setText(getString(R.string.again_obtain));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division turns the remaining milliseconds into whole seconds; 119500 shows
			// 119 followed by the suffix string.
			btn_getcode.setText(millisUntilFinished / 1000 + "\u79d2");
		}

	}
}
