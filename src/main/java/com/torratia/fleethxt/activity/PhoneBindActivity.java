/*
 * Lets the user change the bound phone number in two steps: request an SMS code with request 148,
 * then submit the number and code with request 147. Both go out through SuperClient, which
 * onResume points at this activity, so the server's reply comes back through Receive. Receive
 * turns the comma-separated reply into a message code and posts it to the handler, which updates
 * the screen. The loading overlay stays up from sending until a reply is handled or sending fails.
 * On success the new number is saved under "phone" in the "myinfo" preferences.
 */
package com.torratia.fleethxt.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.Context;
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
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.SuperApp;

/**
 * 手机号码更改
 *
 */
public class PhoneBindActivity extends Activity implements OnClickListener,IFileMessage,IMessage {

	private Button title_left_btns,getcode_btn,sure_btn;
	private TextView title_name;
	private TimeCount time;
	private EditText ph_et,code_et;
	private RelativeLayout ph_loading;
	SharedPreferences dvInfo;
	/**
	 * Filled from preferences in onCreate and shown in the number field, or left empty if nothing
	 * was saved.
	 */
	String phoneNumber="";
	private String[] data;
	/**
	 * Passed as the last argument when requesting a code.
	 */
	String type="3";//短信所属类型，用于更换手机号码


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_phone_bind);
		// 120000 ms with 1000 ms ticks gives a 120-second countdown; it starts only when the
		// handler reports the code was sent.
		time = new TimeCount(120000, 1000);
		title_left_btns=(Button)findViewById(R.id.title_left_btns);
		title_name=(TextView)findViewById(R.id.title_name);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		title_name.setText("手机号码");
		ph_et = (EditText) findViewById(R.id.ph_et);
		code_et = (EditText) findViewById(R.id.code_et);
		getcode_btn = (Button) findViewById(R.id.getcode_btn);
		sure_btn = (Button) findViewById(R.id.sure_btn);
		ph_loading = (RelativeLayout) findViewById(R.id.ph_loading);
		ph_loading.setVisibility(View.GONE);

		dvInfo = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		phoneNumber = dvInfo.getString("phone", "");

		sure_btn.setText("更换手机号");
		ph_et.setText(phoneNumber);

		getcode_btn.setOnClickListener(this);
		sure_btn.setOnClickListener(this);

	}


	@Override
	protected void onResume() {
		super.onResume();
		// Registering again on each resume keeps socket replies routed to this activity's Receive.
		SuperClient.GetInstance().Init(this);
		SuperFileClient.GetInstance().InitFile(this);
	}


	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Stops pending ticks so they no longer update the button after the activity is gone.
		if(time!=null){
			time.cancel();
		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getcode_btn:// 获取验证码
			GetCode();
			break;
		case R.id.sure_btn:// 提交后台
			SubServer();
			break;
		case R.id.title_left_btns:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void GetCode(){
		try {
			// Only the length is checked, exactly 11 characters; the content is not checked.
			if(ph_et.getText().toString().length()!=11){
				SuperApp.SingleToast(this, "手机号码格式错误!", Toast.LENGTH_SHORT);
			}else{
				ph_loading.setVisibility(View.VISIBLE);
				String phone = SuperApp.GetMcnEncryptionRules(ph_et.getText().toString());//号码加密
				String xml = XmlGenerate.getPhoneNumberCode("148", SuperApp.MYMCN,phone,type);
				// If sending fails no reply will come, so the overlay is hidden here; otherwise it
				// waits for the handler.
				boolean isSend = SuperClient.GetInstance().Send(xml);
				if(!isSend){
					ph_loading.setVisibility(View.GONE);
					SuperApp.SingleToast(this, getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/***
	 * 提交后台
	 */
	private void SubServer(){
		try {
			if(ph_et.getText().toString().length()!=11){
				SuperApp.SingleToast(this, "手机号码格式错误!", Toast.LENGTH_SHORT);
			}else if(code_et.getText().toString().length()!=6){
				SuperApp.SingleToast(this, "验证码格式错误!", Toast.LENGTH_SHORT);
			}else{
				ph_loading.setVisibility(View.VISIBLE);
				String phone = SuperApp.GetMcnEncryptionRules(ph_et.getText().toString());//号码加密
				// The code is encrypted with the same rule as the phone number.
				String code=SuperApp.GetMcnEncryptionRules(code_et.getText().toString());//验证码加密
				String xml = XmlGenerate.updatePhoneNumber("147", SuperApp.MYMCN,phone,code);
				boolean isSend = SuperClient.GetInstance().Send(xml);
				if(!isSend){
					ph_loading.setVisibility(View.GONE);
					SuperApp.SingleToast(this, getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Turns the button back on, since the handler turned it off when the countdown
			// started.
			getcode_btn.setClickable(true);
			getcode_btn.setText(getString(R.string.again_obtain));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division drops the remainder, so 59500 ms left shows "59秒".
			getcode_btn.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * 异步刷新
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:{// 获取成功
				ph_loading.setVisibility(View.GONE);
				// Blocks new requests while the countdown runs.
				getcode_btn.setClickable(false);
				time.start();
				SuperApp.SingleToast(PhoneBindActivity.this,"验证码已发送，请查收！", Toast.LENGTH_SHORT);
				break;}
			case 2:// 获取失败
				ph_loading.setVisibility(View.GONE);
				SuperApp.SingleToast(PhoneBindActivity.this,"验证码获取失败！", Toast.LENGTH_SHORT);
				break;
			case 3:// 余额不足
				ph_loading.setVisibility(View.GONE);
				SuperApp.SingleToast(PhoneBindActivity.this,"余额不足！", Toast.LENGTH_SHORT);
				break;
			case 4:{// 手机号更换成功
				ph_loading.setVisibility(View.GONE);
				// Saves the text in the field when the reply arrives.
				dvInfo.edit().putString("phone", ph_et.getText().toString()).commit();
				SuperApp.SingleToast(PhoneBindActivity.this,"更换手机号码成功！", Toast.LENGTH_SHORT);
				finish();
				break;}
			case 5:// 手机号更换失败
				ph_loading.setVisibility(View.GONE);
				SuperApp.SingleToast(PhoneBindActivity.this,"更换手机号码失败！", Toast.LENGTH_SHORT);
				break;
			}
		}
	};


	/**
	 * This and the later empty callbacks are required by the interfaces and do nothing here.
	 */
	@Override
	public void Connect() {

	}


	@Override
	public void Receive(String xml) {

		// Expects at least three comma-separated fields: request number, success flag, result
		// code.
		data=xml.split(",");
		String seq=data[0];
		String succ=data[1];
		String code=data[2];

		Message m=new Message();

		// For example "148,0,0" gives 3 (balance too low), "148,0,5" gives 2, "147,1,0" gives 4
		// and "147,0,9" gives 3.
		if(seq.equals("148")){
			if(succ.equals("1")){
				m.what=1;
			}else if(code.equals("0")){
				m.what=3;
			}else{
				m.what=2;
			}
		}else if(seq.equals("147")){
			if(succ.equals("1")){
				m.what=4;
			}else if(code.equals("9")){
				m.what=3;
			}else{
				m.what=5;
			}
		}

		// For any other request number, what stays 0, and the handler has no case for 0.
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

}
