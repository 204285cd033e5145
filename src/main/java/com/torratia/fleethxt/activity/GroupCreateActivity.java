/*
 * Lets the user pick friends from a pinyin-sorted, searchable list and asks the server to create a
 * group with them. onResume loads and sorts the friend list into a CreateGroupAdapter, and the
 * sidebar and search box only move or filter that list. The Complete button collects the checked
 * friends' uids (at most 100) and NetGetInfo sends them through SuperClient. The server's
 * comma-separated reply comes back through Receive, which turns it into a message code for the
 * handler; the handler hides the spinner, re-enables the button and shows the outcome on the main
 * thread.
 */
package com.torratia.fleethxt.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.adapter.CreateGroupAdapter;
import com.torratia.fleethxt.model.SortModel;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.sql.FriendListDao;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.CharacterParser;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.PinyinComparator;
import com.torratia.fleethxt.util.SuperApp;
import com.torratia.fleethxt.view.ClearEditText;
import com.torratia.fleethxt.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*创建群组类*/
public class GroupCreateActivity extends BaseChatActivity implements View.OnClickListener, IMessage, IFileMessage{

	private Button title_left_btns;
	private Button title_right_btn;
	private TextView title_name;
	private RelativeLayout groupcreate_loading;
	private SideBar sideBar;
	private TextView dialog;
	private CreateGroupAdapter adapter;
	private ClearEditText mClearEditText;
	private ListView sortListView;
	private String[]data;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Friend list loaded in onResume and sorted by pinyin; filterData filters from it, and when
	 * the filter is empty it hands this same list to the adapter.
	 */
	private List<SortModel> SourceDateList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	
	/**
	 * Uids of the checked friends, rebuilt from scratch on each Complete click just before the
	 * request is built.
	 */
	List<String>listItemID=new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.create_group_list);	
		SuperClient.GetInstance().Init(this);
		initViews();
		MyApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded and the adapter rebuilt on every resume, so friends saved while the
		// activity was in the background show up when it returns.
		SourceDateList = FriendListDao.GetFriendListData(this);
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new CreateGroupAdapter(this, SourceDateList,animateFirstListener,imageLoader);
		sortListView.setAdapter(adapter);
		SuperFileClient.GetInstance().InitFile(this);
	}
	
	private void initViews() {
		title_left_btns=(Button)findViewById(R.id.title_left_btns);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		title_right_btn=(Button)findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setText(getString(R.string.complete_text));
		title_right_btn.setOnClickListener(this);
		title_name=(TextView)findViewById(R.id.title_name);
		title_name.setText(getString(R.string.create_group));
		groupcreate_loading=(RelativeLayout)findViewById(R.id.groupcreate_loading);
		SharedPreferences appsp=getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		// Own mcn from the "myinfo" preferences, defaulting to an empty string; NetGetInfo sends
		// it as the creator of the group.
		SuperApp.MYMCN=appsp.getString("mcn", "");
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});
		// The sidebar listener above uses sortListView only when it is touched, so assigning the
		// list after registering the listener is fine.
		sortListView = (ListView) findViewById(R.id.creategroup_listview);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btns:
			finish();
			break;
		case R.id.title_right_btn:
			// The button is disabled to block repeat taps, and every path below re-enables it.
			title_right_btn.setEnabled(false);
			if(!SuperApp.detect(GroupCreateActivity.this)){
				SuperApp.SingleToast(GroupCreateActivity.this,getString(R.string.please_check_network_con), Toast.LENGTH_SHORT);	
				title_right_btn.setEnabled(true);
				return;
			}		
			groupcreate_loading.setVisibility(View.VISIBLE);
			//判断选中数组大小
			int checkedCount=0;
			// First pass only counts the checked rows so the size limit can be checked before any
			// uid is collected.
			for(int i=0;i<adapter.mChecked.size();i++){
				if(adapter.mChecked.get(i)){
					checkedCount++;
				}
			}
			// Up to 100 checked friends are accepted; with 101 the user sees the member-limit
			// toast and the spinner is hidden again.
			if(checkedCount<=100){
				title_right_btn.setEnabled(false);				
				listItemID.clear();
				for(int i=0;i<adapter.mChecked.size();i++){					
					if(adapter.mChecked.get(i)){					
						// This assumes index i in mChecked refers to adapter item i, so the uid
						// comes from the row that was checked.
						listItemID.add(((SortModel) adapter.getItem(i)).getUid().toString());
					}
				}
				NetGetInfo();	
				// The button is re-enabled as soon as the send call returns; the result arrives
				// later through Receive and the handler.
				title_right_btn.setEnabled(true);
			}else{
				SuperApp.SingleToast(GroupCreateActivity.this,getString(R.string.gourp_member_limit), Toast.LENGTH_SHORT);	
				title_right_btn.setEnabled(true);
				groupcreate_loading.setVisibility(View.GONE);
			}			
			break;
		}
	}
	
	private void NetGetInfo(){
		try{
			String gmark="111";
			// The fixed mark "111", own mcn and the selected uids go to XmlGenerate to build the
			// request body.
			String xml=XmlGenerate.AddGroupGeneraXml(gmark,SuperApp.MYMCN,listItemID);
			boolean requestBool=SuperClient.GetInstance().Send(xml);
			// When Send fails, the spinner is hidden and a failure toast is shown at once; when it
			// succeeds, the spinner stays until the handler processes the reply.
			if(!requestBool){
				groupcreate_loading.setVisibility(View.GONE);
				SuperApp.SingleToast(GroupCreateActivity.this,getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		// An empty filter shows the full source list again.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getFmark();
				// A row matches if its name contains the filter anywhere, ignoring case, or its
				// pinyin starts with it; for example "zh" matches a name whose pinyin begins with
				// "ZH".
				if (name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1 || 
						characterParser.getSelling(name).toUpperCase().startsWith(filterStr.toString().toUpperCase())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// With an empty filter this sorts SourceDateList itself in place.
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}
	
	/**
	 * Created when the activity is constructed, so it runs on the main thread and can touch views;
	 * codes 1, 2, 3 and 9 come from Receive, and any other code is ignored.
	 */
	private Handler handler=new Handler(){
		 @Override
         public void handleMessage(Message msg) {
                  super.handleMessage(msg);
                  if(msg.what==1){
                	  title_right_btn.setEnabled(true);
                	  groupcreate_loading.setVisibility(View.GONE);
                	  SuperApp.SingleToast(GroupCreateActivity.this,getString(R.string.create_group_success), Toast.LENGTH_SHORT);
                	  // Only a successful creation closes the screen; the other outcomes keep the
                	  // selection so the user can retry.
                	  finish();
                  }
                  if(msg.what==2){
                	  title_right_btn.setEnabled(true);  
                	  groupcreate_loading.setVisibility(View.GONE);
                	  SuperApp.SingleToast(GroupCreateActivity.this,getString(R.string.create_group_limit), Toast.LENGTH_SHORT);
                  }
                  if(msg.what==3){
                	  title_right_btn.setEnabled(true);  
                	  groupcreate_loading.setVisibility(View.GONE);
                	  SuperApp.SingleToast(GroupCreateActivity.this,getString(R.string.create_group_fail), Toast.LENGTH_SHORT);
                  }
                  if(msg.what==9){
                	  title_right_btn.setEnabled(true);  
                	  groupcreate_loading.setVisibility(View.GONE);
                	  // Code 9 refreshes the stored value through SuperApp.UpdateYueValue before
                	  // the toast is shown.
                	  SuperApp.UpdateYueValue(GroupCreateActivity.this);
                	  SuperApp.SingleToast(GroupCreateActivity.this, getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);	  
                  }                
         }
	};
	
	@Override
	public void Connect() {
		
	}

	@Override
	public void Receive(String xml) {
		// The reply must have at least two comma-separated fields, success then code. "1,…" gives
		// 1, "0,4" gives 2, "0,0" gives 9 and "0,7" gives 3; a first field other than "1" or "0"
		// leaves what at 0, which the handler ignores.
		data = xml.split(",");
		String succ = data[0];
		String code = data[1];
		Message m = new Message();
		if (("1").equals(succ)) {
			m.what = 1;
		}
		else if(("0").equals(succ)) {
			if(("4").equals(code))
			{
			  m.what = 2;
			}
			else if(("0").equals(code))
			{
			   m.what = 9;
			}
			else{
				m.what = 3;
			}			
		}		
		// Posting to the handler keeps all view changes on the main thread, whichever thread
		// called Receive.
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
