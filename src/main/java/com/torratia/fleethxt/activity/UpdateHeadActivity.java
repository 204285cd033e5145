/*
 * Offers a grid of 66 head image names, "h1" to "h66", and on a tap sends the chosen name to the
 * server as the "image" field through SuperClient. The tapped name is kept in iStr until the reply
 * returns. Receive turns the comma-separated reply into a Message code for the Handler. On success
 * the Handler saves iStr under "image" in the "myinfo" preferences and closes the screen. onResume
 * registers the screen with both socket clients.
 */
package com.torratia.fleethxt.activity;

import android.content.SharedPreferences;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.adapter.UpdateHeadAdapter;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;
import com.torratia.fleethxt.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

/** 
 * 我的信息中的修改头像
 */
public class UpdateHeadActivity extends BaseActivity implements View.OnClickListener,IMessage,IFileMessage{
	
	private Button title_left_btns;
	private TextView title_name;
	private MyGridView update_head_gridview;
	
	/**
	 * Each entry is a map with a single "image" key holding a name such as "h7".
	 */
	private ArrayList<HashMap<String, Object>> HeadInfolist;
	UpdateHeadAdapter adapter;
	private String [] data;
	
	/**
	 * Name from the most recent tap; if the user taps again before a reply arrives, the later name
	 * is the one saved on success.
	 */
	String iStr="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.update_head);
		
		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.choice_head));
		
		SharedPreferences gusetting = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		SuperApp.MYMCN = gusetting.getString("mcn", "");
		
		update_head_gridview = (MyGridView) findViewById(R.id.update_head_gridview);
		
		HeadInfolist = new ArrayList<HashMap<String, Object>>();
		// Runs for i from 1 through 66, giving 66 entries, so grid position 0 maps to "h1" and
		// position 65 to "h66".
		for (int i = 1; i <= 66; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image", "h"+i);
			HeadInfolist.add(map);
		}
		adapter = new UpdateHeadAdapter(HeadInfolist, this);
		update_head_gridview.setAdapter(adapter);
		
		update_head_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Reads the name from the adapter's list at the tapped position, which matches
				// HeadInfolist's order.
				iStr = adapter.list.get(position).get("image").toString();
				
				try {
					// Sends the literal code "110" with an empty second argument, the current
					// account, the field name "image" and the chosen name.
					String xml=XmlGenerate.UpdateInfoGeneraXml("110", "", SuperApp.MYMCN, "image", iStr);
					boolean isSend=SuperClient.GetInstance().Send(xml);
					if(isSend==false){
						SuperApp.SingleToast(UpdateHeadActivity.this,getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) { }
			}
		});
		
		MyApplication.getInstance().addActivity(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btns:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void Connect() {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering on each resume makes this screen receive SuperClient replies again after
		// another screen has registered.
		SuperClient.GetInstance().Init(this);
		SuperFileClient.GetInstance().InitFile(this);
	}

	@Override
	public void Receive(String xml) {
		// Same reply format as the other edit screens: "1,…" maps to 1, "0,0" to 9, and "0" with
		// any other code to 2. Any other first field leaves 0, which the handler ignores.
		data = xml.split(",");
		String succ = data[0];
		String code = data[1];
		Message m = new Message();
		if(succ.equals("1")){
			m.what=1;
		}else if(succ.equals("0")){
			if("0".equals(code)){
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
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				SharedPreferences setinfo = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
				// commit writes synchronously, so the new image name is stored before the screen
				// closes.
				setinfo.edit().putString("image", iStr).commit();
				SuperApp.SingleToast(UpdateHeadActivity.this,getString(R.string.change_success), Toast.LENGTH_SHORT);
				finish();
			}
			if (msg.what == 2) {
				SuperApp.SingleToast(UpdateHeadActivity.this,getString(R.string.change_fail), Toast.LENGTH_SHORT);
			} 
				
			if (msg.what == 9){
				// Reached for the reply "0,0": SuperApp.UpdateYueValue runs and the screen stays
				// open so the user can choose again.
				SuperApp.UpdateYueValue(UpdateHeadActivity.this);
				SuperApp.SingleToast(UpdateHeadActivity.this,getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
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
