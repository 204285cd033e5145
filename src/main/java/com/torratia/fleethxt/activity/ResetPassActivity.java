/*
 * Lets one privileged account set a new random password for another account, identified by the
 * number typed in. The complete button compares the current account with the encoded form of a
 * fixed number and closes the screen for anyone else. ResetPass makes a six-digit password,
 * encodes it and sends it through the shared SuperClient as request 110. The reply reaches
 * Receive, which maps it to handler codes; on success the plain password is shown in a long toast.
 * The resetPass field carries the value from the send to the reply, so a second send before the
 * reply overwrites it.
 */
package com.torratia.fleethxt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.SuperApp;

import java.security.SecureRandom;

public class ResetPassActivity extends BaseActivity implements OnClickListener,
		IMessage, IFileMessage {
	private Button title_left_btns;
	private TextView title_name;
	private Button title_right_btn;
	private EditText input_mcn_et;
	private String[] data;
	/**
	 * Plain new password, kept so the success toast can display it after the server confirms.
	 */
	private String resetPass = "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reset_pass);
		// 左侧返回键
		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_left_btns.setVisibility(View.VISIBLE);
        title_left_btns.setOnClickListener(this);
        // 标题
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("密码重置");
		// 右侧完成键
        title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_right_btn.setText(getString(R.string.complete_text));
		title_right_btn.setVisibility(View.VISIBLE);
		
		input_mcn_et=(EditText) findViewById(R.id.input_mcn_et);
		
		title_right_btn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passes this screen to the shared client so replies to the reset request reach Receive.
		SuperClient.GetInstance().Init(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btns:
			finish();
			break;
		case R.id.title_right_btn:
			// 只有指定账号可以重置密码，其他账号直接退出
			String superWangMcn = SuperApp.GetMcnEncryptionRules("111111");
			if (SuperApp.MYMCN.equals(superWangMcn)) {
				ResetPass();
			} else {
				finish();
			}
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void ResetPass() {
		try {
			String mcn = input_mcn_et.getText().toString();
			// Only the length is checked: "123456" or "1234567" is sent, while "12345" shows the
			// format-error toast.
			if (mcn.length() == 6 || mcn.length() == 7) {
				// Each reset gets its own six-digit password, shown to the administrator once it is set.
				resetPass = String.valueOf(100000 + new SecureRandom().nextInt(900000));
				String newPass = SuperApp.GetPassEncryptionRules(resetPass);
				// The length field is the length of the encoded password, not of the six digits.
				// The account number is encoded before it is sent.
				String xml = XmlGenerate.UpdateInfoGeneraXml("110", newPass.length() +"",
						SuperApp.GetMcnEncryptionRules(mcn),
						"pwd", newPass);
				boolean isSend = SuperClient.GetInstance().Send(xml);
				// No reply is expected after a failed send, so the toast is the only feedback.
				if (!isSend) {
					SuperApp.SingleToast(this,
							getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
				}
			} else {
				SuperApp.SingleToast(this, getString(R.string.number_format_error), Toast.LENGTH_SHORT);
			}
		} catch (Exception ex) {
			ex.getMessage();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if (msg.what == 1) {
				SuperApp.SingleToast(ResetPassActivity.this,
						getString(R.string.reset_pass_success, resetPass), Toast.LENGTH_LONG);
			}
			if (msg.what == 2) {
				SuperApp.SingleToast(ResetPassActivity.this,
						getString(R.string.change_fail), Toast.LENGTH_SHORT);
			}
		}
	};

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
	public void Connect() {

	}

	@Override
	public void Receive(String xml) {
		// Unlike other screens, this reply has no sequence field: the first field is the status
		// and the second is the error code, and fewer than two fields makes indexing throw. Status
		// "1" gives code 1; status "0" gives 9 when the error code is "0", which the handler
		// ignores, and 2 otherwise.
		data = xml.split(",");
		String succ = data[0];// 操作返回的状态码
		String code = data[1];// 错误码

		Message m = new Message();
		if (succ.equals("1")) {
			m.what = 1;
		} else if (succ.equals("0")) {
           if(code.equals("0")){
        	   m.what = 9;
           }else{
        	   m.what = 2;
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
}
