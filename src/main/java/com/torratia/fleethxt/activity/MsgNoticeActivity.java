/*
 * Shows and edits the message notification settings stored in the myinfo preferences: a notice
 * check box, a sound switch that also shows or hides the ringtone list, and a vibration switch.
 * Stored values go into the widgets first, and only then are listeners attached, so each later
 * toggle commits its "0" or "1" at once. The ringtone list is filled about 200 ms after creation,
 * when a background thread posts a message back to the handler. The save button copies sysbelltemp
 * into sysbell before closing; the back button closes without that copy.
 */
package com.torratia.fleethxt.activity;

import android.content.SharedPreferences;
import android.media.Ringtone;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.adapter.MsgNoticeAdapter;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SystemBellUtil;
import com.torratia.fleethxt.view.SlipButton;

import java.util.ArrayList;

public class MsgNoticeActivity extends BaseActivity implements View.OnClickListener,IMessage,IFileMessage{
	
	private Button title_left_btns, title_right_btn;
	private TextView title_name;
	private CheckBox msg_notice;
	private RelativeLayout msg_notice_ly;
	private SlipButton sound_switch, vibration_switch;
	String mnStr="",mnbStr="",mvStr="";
	private int checkedIndex = -1;
	
	private int sbPosition = 0;
	private ListView  sysytem_bell_list;
	MsgNoticeAdapter adapter;
	ArrayList<Ringtone> list;
	private int defaultShow=0;// 默认显示列表
	SharedPreferences spMyinfo ;
	/**
	 * Created on the main thread, so handleMessage, and therefore InitSysBell, runs there; message
	 * 1 is the only one acted on.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				InitSysBell();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_notice);
		
		 spMyinfo=getSharedPreferences("myinfo", MODE_PRIVATE);
		
		title_left_btns=(Button) this.findViewById(R.id.title_left_btns);
		title_right_btn=(Button) this.findViewById(R.id.title_right_btn);
		title_left_btns.setVisibility(View.VISIBLE);
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setText("保存");
		title_left_btns.setOnClickListener(this);
		title_right_btn.setOnClickListener(this);
		
		title_name = (TextView)findViewById(R.id.title_name);
		title_name.setText(getString(R.string.msg_notice));
		
		msg_notice_ly= (RelativeLayout) findViewById(R.id.msg_notice_ly);
		msg_notice = (CheckBox) findViewById(R.id.msg_notice);
		sound_switch=(SlipButton) findViewById(R.id.sound_switch);
		vibration_switch=(SlipButton) findViewById(R.id.vibration_switch);
		sysytem_bell_list=(ListView) findViewById(R.id.sysytem_bell_list);
		msg_notice_ly.setVisibility(View.GONE);
		msg_notice_ly.setOnClickListener(this);
		
		// SetValue must run before CheckBoxOnChanger, because widgets set while no listeners are
		// attached do not write the loaded values back.
		SetValue();
		CheckBoxOnChanger();

		// 加载系统铃音
		RqThread ct = new RqThread();
		Thread thread = new Thread(ct);
		thread.start();
		
		MyApplication.getInstance().addActivity(this);
	}
	class RqThread implements Runnable {
		public void run() {
			try {
				Thread.currentThread().sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message m = new Message();
			m.what = 1;
			handler.sendMessage(m);
		}
	}
	private void InitSysBell() {
		try {
			
			// The saved ringtone index, 0 when none was stored, is passed to the adapter together
			// with the list.
			defaultShow = spMyinfo.getInt("sysbell", 0);
			
			list = SystemBellUtil.SearchRinging(this);
			adapter = new MsgNoticeAdapter(this, list,defaultShow);
			sysytem_bell_list.setAdapter(adapter);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("deprecation")
	private void SetValue() {
		
		
		try {
			SharedPreferences getinfo =getSharedPreferences("myinfo", MODE_PRIVATE);

			mnStr = getinfo.getString("mnstr", "");
			mnbStr = getinfo.getString("mnbtr", "");
			mvStr = getinfo.getString("mvtr", "");

			// Only "0" and "1" change the check box; a missing or other value leaves it as the
			// layout set it.
			if (mnStr.equals("0")) {
				msg_notice.setChecked(false);
			} else if (mnStr.equals("1")) {
				msg_notice.setChecked(true);
			}

			// Sound counts as on for anything but "0", including a missing value, and the ringtone
			// list is visible only while sound is on.
			if (mnbStr.equals("0")) {
				sound_switch.setChecked(false);
				sysytem_bell_list.setVisibility(View.GONE);
			} else {
				sound_switch.setChecked(true);
				sysytem_bell_list.setVisibility(View.VISIBLE);
			}

			// Vibration counts as on unless the value is exactly "0", as NoticeShowAllUtil reads it.
			if (!mvStr.equals("0")) {
				vibration_switch.setChecked(true);
			} else {
				vibration_switch.setChecked(false);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void CheckBoxOnChanger() {
		msg_notice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each change is committed at once, so it is kept even when the screen is left
				// through the back button.
				if (!isChecked) {
					spMyinfo.edit().putString("mnstr", "0").commit();
				} else {
					spMyinfo.edit().putString("mnstr", "1").commit();
				}
			}
		});
		/**系统声音*/
		sound_switch.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(SlipButton wiperSwitch, boolean checkState) {
				// The list is hidden and shown together with the switch, matching how SetValue
				// sets it from the stored value.
				if (!checkState) {
					spMyinfo.edit().putString("mnbtr", "0").commit();
					sysytem_bell_list.setVisibility(View.GONE);
				} else {
					spMyinfo.edit().putString("mnbtr", "1").commit();
					sysytem_bell_list.setVisibility(View.VISIBLE);
				}
			}
		});
		/**震动声音*/
		vibration_switch.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(SlipButton wiperSwitch, boolean checkState) {
				if (!checkState) {
					spMyinfo.edit().putString("mvtr", "0").commit();
				} else {
					spMyinfo.edit().putString("mvtr", "1").commit();
				}
			}
		});
	}
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// Runs on every resume, not only after onCreate, so returning to the screen registers it
		// with the file client again.
		SuperFileClient.GetInstance().InitFile(this);
		
	}	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btns:
			finish();
			
			break;
		case R.id.title_right_btn:
			
			// Copies the value stored under sysbelltemp, or 0 when none is stored, into sysbell;
			// only this button does so.
			int defaultShowtemp=spMyinfo.getInt("sysbelltemp", 0);
			spMyinfo.edit().putInt("sysbell", defaultShowtemp).commit();
			finish();
			
			break;
		default:
			break;
		}
	}

	
	/**
	 * All socket and file callbacks are empty, so the screen registers for them but does not react
	 * to any message.
	 */
	@Override
	public void Connect() {
		
		
	}


	@Override
	public void Receive(String xml) {
		
		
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
