/*
 * Shows the blacklist stored on the device, sorted with PinyinComparators, with a letter sidebar
 * that jumps to the first matching entry. Tapping an entry sends request "104" for that uid
 * through SuperClient. The reply comes back in Receive as comma-separated "seq,succ,code" text, is
 * turned into a Message code, and is handled on the handler's thread. There the screen either
 * opens StrangeUserInfoActivity or shows a toast, and hides the loading layout. onResume registers
 * this activity with both socket clients and reloads the list each time the screen comes to the
 * front.
 */
package com.torratia.fleethxt.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.adapter.BlackListAdapter;
import com.torratia.fleethxt.model.BlackList;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.sql.FriendListDao;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.CharacterParser;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.PinyinComparators;
import com.torratia.fleethxt.util.SuperApp;
import com.torratia.fleethxt.view.MyListView;
import com.torratia.fleethxt.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Of the socket callbacks, only Receive does any work; the connect, error and file callbacks are
 * empty.
 */
public class BlackListActivity extends BaseActivity implements View.OnClickListener,IMessage,IFileMessage {
	private Button title_left_btns;//左边按钮
	private TextView title_name;//标题
	private SideBar bl_sidrbar;
	private TextView  dialog;
	private BlackListAdapter adapter;
	/**
	 * The full sorted list from the database; filterData builds its results from it.
	 */
	private List<BlackList> SourceDateList;
	private MyListView black_listview;
	private CharacterParser characterParser;
	private PinyinComparators pinyinComparator;
	private LinearLayout no_black_list_ly,blf_loading;//无黑名单布局,加载布局
	/**
	 * Holds the fields of the most recent reply from Receive.
	 */
	private String[] data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.black_list);
		// The own id is read from the "myinfo" preferences key "mcn", or is empty if missing;
		// NetGetScInfo sends it as the requester.
		SharedPreferences sharedata=getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		SuperApp.MYMCN =  sharedata.getString("mcn", "");
		initViews();
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering in onResume sends replies to whichever screen registered last, so this
		// screen gets "104" replies while it is in front.
		SuperClient.GetInstance().Init(this);
		SuperFileClient.GetInstance().InitFile(this);
		fillList();
	}
	private void initViews() {
		title_left_btns=(Button) findViewById(R.id.title_left_btns);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		title_name= (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.blacklist_title));
        no_black_list_ly = (LinearLayout)findViewById(R.id.no_black_list_ly);
        blf_loading = (LinearLayout)findViewById(R.id.blf_loading);
		//排序类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparators();
		//右边滑动
        bl_sidrbar=(SideBar) findViewById(R.id.bl_sidrbar);
        dialog=(TextView)findViewById(R.id.dialog);
        bl_sidrbar.setTextView(dialog);
        
        //设置右侧触摸监听
        bl_sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s){
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					black_listview.setSelection(position);
				}
				
			}
		});
        black_listview=(MyListView) findViewById(R.id.black_listview);
        black_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				blf_loading.setVisibility(View.VISIBLE);
				// The tapped entry's uid is sent as the "fid" value of the search request.
				String fid = ((BlackList)adapter.getItem(position)).getUid();
				NetGetScInfo(fid);				
			}
		});
	}
	private void NetGetScInfo(String fid) {
		try {
			blf_loading.setVisibility(View.VISIBLE);
			// Builds the request with sequence "104", the own id, and key "fid".
			String xml = XmlGenerate.SearchFriendGeneraXml("104", SuperApp.MYMCN,"fid", fid);
			// When Send reports failure, the loading layout is hidden here. When it succeeds, the
			// layout stays visible until the handler processes the reply.
			if (!SuperClient.GetInstance().Send(xml)) {
				blf_loading.setVisibility(View.GONE);
				SuperApp.SingleToast(this, getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 填充数据列表Data
	public void fillList() {
		// Reloaded from the database and given a new adapter on every resume, so changes made on
		// other screens show up here.
		SourceDateList = FriendListDao.GetBlackListData(this);
		int fLen = SourceDateList.size();
		// Sorted before the adapter is built, so the sidebar's position lookup matches the
		// displayed order.
		Collections.sort(SourceDateList, pinyinComparator);
		adapter=new BlackListAdapter(this, SourceDateList);
		black_listview.setAdapter(adapter);
		// The sidebar is shown only while the list has entries.
		if(fLen!=0){
			no_black_list_ly.setVisibility(View.GONE);
			bl_sidrbar.setVisibility(View.VISIBLE);
		}else{
			no_black_list_ly.setVisibility(View.VISIBLE);
			bl_sidrbar.setVisibility(View.GONE);
		}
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
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr){
		List<BlackList> filterDateList = new ArrayList<BlackList>();
		
		// An empty filter reuses SourceDateList itself, which is then sorted in place. Otherwise
		// an entry matches if its fmark contains the filter, ignoring case, or if the string
		// characterParser.getSelling returns for it starts with the filter, ignoring case.
		if(TextUtils.isEmpty(filterStr)){
			filterDateList = SourceDateList;
		}else{
			filterDateList.clear();
			for(BlackList point : SourceDateList){
				String name = point.getFmark();
				if(name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1 || characterParser.getSelling(name).toUpperCase().startsWith(filterStr.toString().toUpperCase())){
					filterDateList.add(point);
				}
			}
		}
		
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	@Override
	public void Connect() {
		
	}
	@Override
	public void Receive(String xml) {
		// A reply with fewer than three comma-separated fields throws
		// ArrayIndexOutOfBoundsException at these index reads.
		data = xml.split(",");
		String seq = data[0];
		String succ = data[1];
		String code = data[2];
		// what stays 0 unless seq is "104". For example, "104,1,x" gives 1, "104,0,4" gives 2,
		// "104,0,0" gives 9 and "104,0,7" gives 3. Any other succ leaves 0, and the handler has no
		// branch for 0.
		Message m = new Message();
		if(seq.equals("104")){
			if ("1".equals(succ)) {
				m.what=1;
				
			} else if ("0".equals(succ)) {
				if ("4".equals(code)) {//没有该用户
					
					m.what=2;
					
				} else if("0".equals(code)){
					
					m.what=9;
					
				}else{
					
					m.what=3;
					
				}
			}
		}
		// Screen changes are left to the handler, which runs on the thread that created the
		// activity rather than the socket's thread.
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
	 //添加异步处理信息
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
           super.handleMessage(msg);
           //收到104，成功
			if (msg.what == 1) {
				// Only the back-button label and jumpstatu "3" go in the extras; the reply data
				// itself is not added to the intent here.
				Intent intent = new Intent(BlackListActivity.this,StrangeUserInfoActivity.class);
				Bundle data = new Bundle();
				data.putString("leftName", getString(R.string.blacklist_title));
				data.putString("jumpstatu", "3");
				intent.putExtras(data);
				startActivity(intent);	
				blf_loading.setVisibility(View.GONE);
			}
			//收到104没有次人
			if (msg.what == 2) {
				blf_loading.setVisibility(View.GONE);
				SuperApp.SingleToast(BlackListActivity.this, getString(R.string.user_no_exist), Toast.LENGTH_SHORT);
			}
			//104失败
			if (msg.what == 3) {
				blf_loading.setVisibility(View.GONE);
				SuperApp.SingleToast(BlackListActivity.this, getString(R.string.request_fails), Toast.LENGTH_SHORT);				
			}
			// Code 9 (failure with code "0") refreshes the stored yue value through SuperApp
			// before showing its toast.
			if (msg.what == 9) {								
				SuperApp.UpdateYueValue(BlackListActivity.this);
				blf_loading.setVisibility(View.GONE);
				SuperApp.SingleToast(BlackListActivity.this, getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
			}
        }
    };
}
