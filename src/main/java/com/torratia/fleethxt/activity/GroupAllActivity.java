/*
 * Lists the groups the current user belongs to, read from the local allgroup table, and opens a
 * group chat when one is tapped. onCreate compares the stored group-list version "gpv" with
 * "sgpv"; when they differ, it empties allgroup and sends request 112. Receive turns the
 * comma-separated reply into a handler code. On success the handler saves the new version as gpv
 * and refills the list, so later launches skip the request until sgpv changes. onResume refills
 * the list from the table each time the screen is shown.
 */
package com.torratia.fleethxt.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.adapter.AllGroupAdapter;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.sql.AllGroupDao;
import com.torratia.fleethxt.sql.SQLiteDatabaseDao;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 群组列表界面
 * 
 */
public class GroupAllActivity extends BaseActivity implements View.OnClickListener,
		IMessage, IFileMessage {
	private Button title_left_btns;
	private TextView title_name;
	private ListView group_list;
	private TextView contact_count;
	private AllGroupAdapter adapter;
	/**
	 * Preferences file "dataversion", holding the local version "gpv" and the version to compare
	 * with, "sgpv".
	 */
	SharedPreferences dvInfo;
	/**
	 * Rows behind the list, replaced in each fillList; item clicks index into it.
	 */
	ArrayList<HashMap<String, Object>> grouplistData;	
	String groupIdStr="";
	String groupNameStr="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐去标题
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.all_group);
		
		//数据版本
		dvInfo=getSharedPreferences("dataversion",Context.MODE_PRIVATE);
		
		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.gourp_chat));

		group_list = (ListView) findViewById(R.id.group_list);
		
		//读取自己的mcn号
		SharedPreferences mcninfo=getSharedPreferences("myinfo",Context.MODE_PRIVATE);
		// Must be set before GroupListXml and fillList, which both use SuperApp.MYMCN.
		SuperApp.MYMCN=mcninfo.getString("mcn", "");
		
		//设置listview脚注
		View footView = getLayoutInflater().inflate(R.layout.contact_list_footview, null,
				false);
		group_list.addFooterView(footView);
		contact_count = (TextView) findViewById(R.id.contact_count);
		contact_count.setOnClickListener(this);
		
		/**
		 * 点击群组列表进入群聊界面
		 */
		group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer added above is an extra row at position size(), so taps on it fall
				// outside the data and are ignored.
				if (position >= grouplistData.size()) {
					return;
				}
				groupIdStr=grouplistData.get(position).get("gid").toString();
				groupNameStr=grouplistData.get(position).get("gnick").toString();
				
				Intent intent=new Intent(GroupAllActivity.this,GroupChatActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("groupid", groupIdStr);
				bundle.putString("groupname", groupNameStr);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		MyApplication.getInstance().addActivity(this);		
		SuperClient.GetInstance().Init(this);
		
		//调用方法实现数据版本的对比同步操作
		GroupListXml();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * 填充列表
		 */
		fillList();
		
		SuperFileClient.GetInstance().InitFile(this);
	}

	/**
	 * 版本不一致时清空本地群组并请求群组列表
	 */
	private void GroupListXml() {		
		//本地群组数据版本号
		String gpv=dvInfo.getString("gpv", "");		
		// SuperApp.ALLGROUP_VER keeps sgpv so the handler can store it as gpv once the list
		// arrives. For example, gpv "3" against sgpv "4" triggers a wipe and a request, while
		// equal values skip both.
		SuperApp.ALLGROUP_VER=dvInfo.getString("sgpv", "");
		if(!gpv.equals(SuperApp.ALLGROUP_VER)){			
			// The table is cleared before the send, so if the request fails the screen shows no
			// groups. The versions also stay unequal, so the next onCreate tries again.
			SQLiteDatabaseDao.getInstance(GroupAllActivity.this).DeleteValue("allgroup", null, null);		
			try {
				String requestXml=XmlGenerate.SubUidGeneraXml("112",SuperApp.MYMCN);
				SuperClient.GetInstance().Send(requestXml);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}	
	
	/**
	 * 填充群组列表
	 */
	public void fillList() {
		
		grouplistData=AllGroupDao.GetAllGroupData(GroupAllActivity.this,SuperApp.MYMCN);
		adapter = new AllGroupAdapter(grouplistData,this);
		group_list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		int fLen = grouplistData.size();
		// The footer count is hidden when the user has no groups.
		if (fLen != 0) {
			contact_count.setText(fLen+getString(R.string.gourp_chat_count));
			contact_count.setVisibility(View.VISIBLE);
		} else {
			contact_count.setVisibility(View.GONE);
		}
		
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btns:
			finish();
			break;
		}
	}


	@Override
	public void Connect() {
		
	}

	
	/**
	 * Receive posts its codes here, so the list refresh and the toasts run on the thread that
	 * created the activity.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:				
				//保存群组列表版本号
				dvInfo.edit().putString("gpv", SuperApp.ALLGROUP_VER).commit();							
				//同步完成后，获取数据,填充列表
				fillList();
				break;
				
			case 2:
				SuperApp.SingleToast(GroupAllActivity.this, getString(R.string.request_fails), Toast.LENGTH_SHORT);
				break;
				
			/**
			 * 余额为0提示余额不足
			 */
			case 9:
				SuperApp.SingleToast(GroupAllActivity.this, getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
				break;
			}
		};
	};
	
	private String data[];
	@Override
	public void Receive(String xml) {
		this.data=xml.split(",");
		//请求码
		String seq=this.data[0];
		//成功1 失败0
		String succ=this.data[1];
		//余额为0时提示 0
		String code=this.data[2];
		Message m=new Message();
		// Only replies to 112 set a code; any other reply posts what=0, which no case handles.
		if(seq.equals("112")){
			if("1".equals(succ)){			
				m.what=1;
			}else if("0".equals(succ)){
				if(code.equals("0")){
					m.what=9;
				}else{
					m.what=2;
				}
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

	

}
