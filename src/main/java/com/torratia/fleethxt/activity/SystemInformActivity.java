/*
 * Shows a list built from locally stored records for the current account and opens
 * UserChongzhiActivity when a list item reports an event whose tag type is "super_iv". onCreate
 * copies the saved "mcn" value into the shared SuperApp.MYMCN field. onResume then registers the
 * screen with the file socket client and rebuilds the list from UserYueDao using that field, so
 * the list is reloaded each time the screen comes back to the front. Item events reach the screen
 * through an E_Listener attached to the adapter rather than through the ListView's own item
 * listener.
 */
package com.torratia.fleethxt.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.adapter.SystemInformAdapter;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.sql.UserYueDao;
import com.torratia.fleethxt.util.E_Event;
import com.torratia.fleethxt.util.E_Listener;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SystemInformActivity extends BaseActivity implements View.OnClickListener,IFileMessage{

	private SystemInformAdapter adapter;
	private ListView si_list;
	private Button title_left_btns;
	private TextView title_name;
	
	/**
	 * Holds the "type" tag of the view behind the most recent adapter event; it is written and
	 * read only inside els.
	 */
	String eStr="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.system_inform);
		
		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.system_informs));
		
		si_list = (ListView)findViewById(R.id.si_list);
		
		SharedPreferences gusetting = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		// Overwrites the process-wide SuperApp.MYMCN with the stored "mcn" value, or an empty
		// string if none was saved; fillList reads it later to choose whose records to load.
		SuperApp.MYMCN = gusetting.getString("mcn", "");
		
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume, as the other screens in this package also do, so this screen
		// registers again after returning from one of them.
		SuperFileClient.GetInstance().InitFile(this);
		fillList();
	}
	
	E_Listener els=new E_Listener(){
		// The event object must be a View whose tag is a HashMap with a "type" entry; a view
		// without that tag or key fails here, and any type other than "super_iv" is ignored.
		public void demoEvent(E_Event e){
			View views = (View) e.getObject();
			//获取标志
			Map<String,Object> mm = (HashMap<String,Object>)views.getTag();
			eStr = mm.get("type").toString();
			if(eStr.equals("super_iv")){//跳转
				Intent intent = new Intent(SystemInformActivity.this,UserChongzhiActivity.class);
				startActivity(intent);
			}
		}
	};
	
	//绑定
	private void fillList(){
		// Uses SuperApp.MYMCN as set in onCreate, so the list belongs to the account saved in
		// "myinfo".
		ArrayList<HashMap<String, Object>> YueListData = UserYueDao.GetYueListData(this, SuperApp.MYMCN);
		adapter = new SystemInformAdapter(YueListData, this);
		si_list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// A new adapter is built on every call, so the listener must be attached again each time;
		// otherwise the fresh adapter would deliver no events to els.
		adapter.addEListener(els);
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
