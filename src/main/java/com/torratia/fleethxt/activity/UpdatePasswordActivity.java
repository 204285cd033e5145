/*
 * A two-step password change screen. The first button press transforms the typed old password with
 * SuperApp.GetPassEncryptionRules and compares it with the "password" value stored in the
 * "account" preferences. On a match it swaps in the two new-password fields and relabels the
 * button from complete_text to sure_text. The second press checks the new password, builds an XML
 * request through XmlGenerate and sends it with SuperClient. The comma-separated reply comes in
 * through Receive, is turned into a Message code and is handled by handler, which saves the new
 * password and closes the screen on success.
 */
package com.torratia.fleethxt.activity;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;

//修改密码
public class UpdatePasswordActivity extends BaseActivity implements
		OnClickListener, IMessage, IFileMessage {

	private Button title_left_btns;
	private TextView title_name;
	private Button up_sure_btn;

	private EditText old_pass;
	private EditText new_pass;
	private EditText new_pass_again;
	private TextView line_tv;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.update_password);

		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.update_password));

		up_sure_btn = (Button) findViewById(R.id.up_sure_btn);
		up_sure_btn.setText(getString(R.string.complete_text));
		up_sure_btn.setOnClickListener(this);

		old_pass = (EditText) findViewById(R.id.old_pass);
		new_pass = (EditText) findViewById(R.id.new_pass);
		new_pass_again = (EditText) findViewById(R.id.new_pass_again);
		line_tv = (TextView) findViewById(R.id.line_tv);
		
		// The new-password fields start hidden, and the button label decides which step the next
		// click runs.
		new_pass.setVisibility(View.GONE);
		new_pass_again.setVisibility(View.GONE);
		line_tv.setVisibility(View.GONE);
		
		// The value under "mcn" in the "myinfo" preferences, or an empty string if it is absent,
		// is later put into the update request.
		SuperApp.MYMCN = getSharedPreferences("myinfo", Context.MODE_PRIVATE)
				.getString("mcn", "");

		// 将此Activity添加到MyApplication中
		MyApplication.getInstance().addActivity(this);

	}
	@Override
	protected void onResume() {
		super.onResume();
		// This activity is passed to both clients again each time it returns to the front.
		SuperClient.GetInstance().Init(this);
		SuperFileClient.GetInstance().InitFile(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btns:
			finish();
			break;
			
		case R.id.up_sure_btn:
			// The button text marks the step: complete_text means checking the old password, and
			// sure_text means submitting the new one.
			String textValue = up_sure_btn.getText().toString();
			if (textValue.equals(getString(R.string.complete_text))) {
				// An empty old password does nothing and shows no message.
				if (old_pass.getText().toString().length() != 0) {
					String passwordxml = getSharedPreferences("account",
							Context.MODE_PRIVATE).getString("password", "");
					String oldPStr = old_pass.getText().toString();
					// The stored value is compared against the transformed form, not the plain
					// text.
					oldPStr = SuperApp.GetPassEncryptionRules(oldPStr);
					if (passwordxml.equals(oldPStr)) {
						old_pass.setVisibility(View.GONE);
						new_pass.setVisibility(View.VISIBLE);
						new_pass_again.setVisibility(View.VISIBLE);
						line_tv.setVisibility(View.VISIBLE);
						up_sure_btn.setText(getString(R.string.sure_text));
					} else {
						SuperApp.SingleToast(UpdatePasswordActivity.this,
								getString(R.string.password_input_error),
								Toast.LENGTH_SHORT);
					}

				}
			} else if (textValue.equals(getString(R.string.sure_text))) {
				// A 5-character entry shows password_sixtoeight, while entries of 6 to 16
				// characters go on to the match check.
				if (new_pass.length() <= 16 && new_pass.length() >= 6) {
					if (!new_pass.getText().toString()
							.equals(new_pass_again.getText().toString())) {
						SuperApp.SingleToast(UpdatePasswordActivity.this,
								getString(R.string.password_not_match),
								Toast.LENGTH_SHORT);
						return;
					}
					// Reading new_pass_again is equivalent here because both fields were just
					// found equal.
					String newpTextStr = new_pass_again.getText().toString();
					// Kept in a field so that handler can save it once the server confirms.
					newPStr = SuperApp.GetPassEncryptionRules(newpTextStr);

					try {
						// The length argument is the plain text's length, so "abc123" gives "6",
						// while the value argument carries the transformed form.
						String xml = XmlGenerate.UpdateInfoGeneraXml("110",
								"" + newpTextStr.length(), SuperApp.MYMCN,
								"pwd", newPStr);
						boolean isSend = SuperClient.GetInstance().Send(xml);
						// A false return shows app_content_fail; otherwise the outcome arrives
						// later through Receive.
						if (isSend == false) {
							SuperApp.SingleToast(UpdatePasswordActivity.this,
									getString(R.string.app_content_fail),
									Toast.LENGTH_SHORT);
						}

					} catch (Exception ex) {
						ex.getMessage();
					}
				} else {
					SuperApp.SingleToast(UpdatePasswordActivity.this,
							getString(R.string.password_sixtoeight),
							Toast.LENGTH_SHORT);
					return;
				}
			}
			break;
		}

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
	public void Connect() {
	}
	private String[] data;
	@Override
	public void Receive(String xml) {
		// The first two fields are read: "1,x" gives what 1, "0,0" gives 9 and "0,5" gives 2. Any
		// other status leaves what at 0, which the handler ignores.
		data=xml.split(",");
		String succ=data[0];
		String code=data[1];
		Message m=new Message();
		if(succ.equals("1")){
			m.what=1;
		}else if(succ.equals("0")){
			if(code.equals("0")){
				m.what=9;
			}else {
				m.what=2;
			}
		}
		// Posting through handler moves the UI work onto the thread that created the activity.
		handler.sendMessage(m);
	}

	@Override
	public void Error(Exception ex) {
	}

	@Override
	public void DisConnect() {
	}
	
	
	/**
	 * Set in onClick and read in handler when the reply arrives.
	 */
	String newPStr = "";
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				SharedPreferences setinfo = UpdatePasswordActivity.this.getSharedPreferences("account", Context.MODE_PRIVATE);
				// Saving the transformed new password makes it the value that the next
				// old-password check compares against.
				setinfo.edit().putString("password", newPStr).commit();
				SuperApp.SingleToast(UpdatePasswordActivity.this, getString(R.string.change_success), Toast.LENGTH_SHORT);
				finish();
			}
			if(msg.what==2){
				SuperApp.SingleToast(UpdatePasswordActivity.this, getString(R.string.change_fail), Toast.LENGTH_SHORT);
			}
			if(msg.what==9){
				// Code 9 updates a value through SuperApp and shows code_yue_isu without closing
				// the screen.
				SuperApp.UpdateYueValue(UpdatePasswordActivity.this);
				SuperApp.SingleToast(UpdatePasswordActivity.this, getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
			}
		}
	};
}
