/*
 * Lets the user edit one field of a group, named by the "uginfotag" extra, and sends the new value
 * to the server. onCreate reads the group id, title, tag and current value from the launching
 * Intent and fills the editor. The confirm button checks the text and sends an XML request through
 * SuperClient. The reply arrives in Receive as comma-separated text and is turned into a Message
 * code for the Handler, which does the view and database work. On success a "gnick" change is
 * written to the local group table and recent list, and a "gsign" change is handed back to the
 * caller with result code 5.
 */
package com.torratia.fleethxt.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.torratia.fleethxt.sql.RencentlyDao;
import com.torratia.fleethxt.sql.SQLiteDatabaseDao;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;

/** 
 * 群组信息的修改
 */
public class UpdateGroupinfoActivity extends Activity  implements View.OnClickListener,IMessage,IFileMessage{
	/**
	 * These four values come from Intent extras in onCreate; uginfotag chooses both the extra
	 * length limit and what happens after a successful reply.
	 */
	String gid="";
	String uginfotitle = "";
	String uginfotag = "";
	String ugvalue = "";
	
	private Button title_left_btns;
	private TextView title_name;
	private Button title_right_btn;
	private EditText updatevalue_et;
	/**
	 * Holds the most recent reply split on commas; only the first two fields are read.
	 */
	private String [] data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.update_groupinfo);
		// The launching Intent must carry extras with gid, uginfotitle, uginfotag and ugvalue; a
		// missing string extra becomes null.
		Bundle bundle=getIntent().getExtras();
		gid = bundle.getString("gid");
		uginfotitle = bundle.getString("uginfotitle");
		uginfotag = bundle.getString("uginfotag");
		ugvalue = bundle.getString("ugvalue");
		
		SharedPreferences gusetting = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		SuperApp.MYMCN = gusetting.getString("mcn", "");
		
		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(uginfotitle);
		
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setText(getString(R.string.sure_text));
		title_right_btn.setOnClickListener(this);
		
		updatevalue_et = (EditText) findViewById(R.id.gupdatevalue_et);
		updatevalue_et.setText(ugvalue);
		
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen with both socket clients on every resume, so it is registered
		// again after another edit screen has been in front.
		SuperClient.GetInstance().Init(this);
		SuperFileClient.GetInstance().InitFile(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btns:
			finish();
			break;
		case R.id.title_right_btn:
			
			// Only an exactly empty string is rejected; text made only of spaces passes.
			if(updatevalue_et.getText().toString().equalsIgnoreCase("")){
				SuperApp.SingleToast(this,getString(R.string.input_not_empty), Toast.LENGTH_SHORT);
				return;
			}
			
			// The 50-character limit applies to every tag. For "gnick" the tighter 10-character
			// check below also applies, so a 12-character nickname passes this check and is
			// rejected by the next one.
			if(updatevalue_et.getText().toString().length()>50){
				SuperApp.SingleToast(this,"不能超过50个字！", Toast.LENGTH_SHORT);
				return;
			}
			if(uginfotag.equals("gnick")){
				if(updatevalue_et.getText().toString().length()>10){
					SuperApp.SingleToast(this,"不能超过10个字！", Toast.LENGTH_SHORT);
					return;
				}
			}
			
			try {
				// Builds the request from the literal code "115", the current account, the group
				// id, the field tag and the entered text.
				String xml=XmlGenerate.UpdateGroupInfoGeneraXml("115", SuperApp.MYMCN, gid, uginfotag, updatevalue_et.getText().toString());
				boolean isSend=SuperClient.GetInstance().Send(xml);
				// A true result only means the request went out; success or failure comes back
				// later through Receive.
				if(isSend==false){
					SuperApp.SingleToast(this,getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				// An exception from building or sending is only printed, and the user gets no
				// message.
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void Connect() {
		
	}

	@Override
	public void Receive(String xml) {
		
		// Expects at least two comma-separated fields, a flag and a code. For example, "1,x" gives
		// what 1, "0,0" gives 9 and "0,5" gives 2. Any other first field leaves what at 0, which
		// the handler ignores.
		data = xml.split(",");
		String succ = data[0];
		String code = data[1];
		Message m = new Message();
		if(succ.equals("1")){
			m.what=1;
		}else if(succ.equals("0")){
			if(code.equals("0")){
				m.what=9;
			}else{
				m.what=2;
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
	 * Created along with the activity, so handleMessage runs on that thread's looper, where it may
	 * touch the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				// For a nickname change, updates the "allgroup" row whose gid matches and the
				// recent-list entry for this group, so local lists show the new name without
				// another fetch.
				if(uginfotag.equals("gnick")){
					ContentValues cvalues = new ContentValues();
					cvalues.put("gnick", updatevalue_et.getText().toString());
					String whereClause = "gid=?";
					SQLiteDatabaseDao.getInstance(UpdateGroupinfoActivity.this).UpdateValue("allgroup", cvalues, whereClause, new String[]{gid});
					RencentlyDao.UpdateRecentDataM(UpdateGroupinfoActivity.this, gid, updatevalue_et.getText().toString(), "1");
				}
				// For a sign change, returns the new text under "groupsign" with result code 5, so
				// the calling screen can show it.
				if(uginfotag.equals("gsign")){
					intent.setClass(UpdateGroupinfoActivity.this, GroupInfoActivity.class);
					bundle.putString("groupsign", updatevalue_et.getText().toString());
					intent.putExtras(bundle);
					UpdateGroupinfoActivity.this.setResult(5, intent);
					SuperApp.SingleToast(UpdateGroupinfoActivity.this,getString(R.string.change_success), Toast.LENGTH_SHORT);
					finish();
				}
				SuperApp.SingleToast(UpdateGroupinfoActivity.this,getString(R.string.change_success), Toast.LENGTH_SHORT);
				finish();
			}
			if (msg.what == 2) {
					SuperApp.SingleToast(UpdateGroupinfoActivity.this,getString(R.string.change_fail), Toast.LENGTH_SHORT);
			} 
				
			if (msg.what == 9){
				// Reached only for the reply "0,<0>". SuperApp.UpdateYueValue runs before the
				// code_yue_isu toast, and the screen stays open.
				SuperApp.UpdateYueValue(UpdateGroupinfoActivity.this);
				SuperApp.SingleToast(UpdateGroupinfoActivity.this,getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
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
	
}
