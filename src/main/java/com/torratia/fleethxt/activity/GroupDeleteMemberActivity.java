/*
 * Lets the user pick members of one group, given by the "gid" intent extra, and asks the server to
 * remove them. onCreate builds the list from GroupMemberDao.gMemListData, leaving out the user's
 * own mcn, and onResume sorts it and binds it to a CreateGroupAdapter with sidebar jumps and
 * search filtering. The Complete button sends a "118" request with the checked uids through
 * SuperClient. When Receive reports success, the handler deletes those same uids from the local
 * groupmember table and closes the screen, so listItemID has to keep the submitted uids until the
 * reply arrives.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.adapter.CreateGroupAdapter;
import com.torratia.fleethxt.model.SortModel;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.sql.GroupMemberDao;
import com.torratia.fleethxt.sql.SQLiteDatabaseDao;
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

/**
 * 删除群成员类
 */

public class GroupDeleteMemberActivity extends BaseChatActivity implements View.OnClickListener, IMessage, IFileMessage{

	private Button title_left_btns;
	private Button title_right_btn;
	private TextView title_name;
	private SideBar sideBar;
	private TextView dialog;
	private CreateGroupAdapter adapter;
	private ClearEditText mClearEditText;
	private ListView sortListView;
	/**
	 * Id of the group being edited, read from the "gid" extra; it goes into the request and into
	 * the local delete key.
	 */
	String gidStr="";
	private String[] data;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Built once in onCreate from the cached member data; onResume only sorts and rebinds it, so
	 * members are not reloaded when the screen resumes.
	 */
	private List<SortModel> SourceDateList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;	
	/**
	 * Holds the uids sent in the last request; the success branch of the handler deletes exactly
	 * these rows.
	 */
	List<String> listItemID=new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_group_list);		
		SuperClient.GetInstance().Init(this);
		// The starting intent must carry extras with a "gid" string.
		gidStr=getIntent().getExtras().getString("gid");
		SourceDateList=new ArrayList<SortModel>();
		initViews();
		// LoadListInfo runs after initViews because initViews sets SuperApp.MYMCN, which
		// LoadListInfo uses to leave out the user's own entry.
		LoadListInfo();
		MyApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new CreateGroupAdapter(this, SourceDateList,animateFirstListener,imageLoader);
		sortListView.setAdapter(adapter);
		SuperFileClient.GetInstance().InitFile(this);	
	}
	
	private void LoadListInfo(){
		CharacterParser characterParser = CharacterParser.getInstance();
		// Each entry in gMemListData is a map read with the keys "mid", "image" and "mark".
		int j=GroupMemberDao.gMemListData.size();
		for(int i=0;i<j;i++){
			SortModel sortModel=new SortModel();
		    sortModel.setUid((String) GroupMemberDao.gMemListData.get(i).get("mid"));
			sortModel.setImage((String) GroupMemberDao.gMemListData.get(i).get("image"));
			sortModel.setFmark((String) GroupMemberDao.gMemListData.get(i).get("mark"));
			String pinyin = characterParser.getSelling((String) GroupMemberDao.gMemListData.get(i).get("mark"));
			// The sort letter is the first pinyin character in upper case, so a mark with pinyin
			// "wang" gets "W", and one starting with a digit falls to "#". This needs a non-empty
			// pinyin.
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} 
			else {
				sortModel.setSortLetters("#");
			}		
			// The user's own row is built but not added, so the user cannot select themselves.
			if(!GroupMemberDao.gMemListData.get(i).get("mid").equals(SuperApp.MYMCN)){
				SourceDateList.add(sortModel);
			}
		}	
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
		title_name.setText(getString(R.string.delete_group_member));
		SharedPreferences appsp=getSharedPreferences("myinfo", Context.MODE_PRIVATE);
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
			title_right_btn.setEnabled(false);
			listItemID.clear();
			SharedPreferences appsp=getSharedPreferences("myinfo", Context.MODE_PRIVATE);
			// The mcn is read again here so the self check below uses the stored value.
			SuperApp.MYMCN=appsp.getString("mcn", "");
			for(int i=0;i<adapter.mChecked.size();i++){				
				if(adapter.mChecked.get(i)){
					// Own uid is skipped a second time, in case it is checked anyway.
					if(!((SortModel) adapter.getItem(i)).getUid().toString().equals(SuperApp.MYMCN)){
						listItemID.add(((SortModel) adapter.getItem(i)).getUid().toString());
					}	
				}
			}
			// If nothing is left to remove, no request is sent and the button is usable again.
			if(listItemID.size()==0){
				title_right_btn.setEnabled(true);
				return;
			}
			try{
				// The request carries the type "118", own mcn, the group id and the uids to
				// remove; Receive acts only on replies tagged "118".
				String xml=XmlGenerate.GroupADMemGeneraXml("118",SuperApp.MYMCN, gidStr,listItemID);
				boolean requestBool=SuperClient.GetInstance().Send(xml);	
				// When Send fails, the button is re-enabled and a toast is shown; when it
				// succeeds, the button stays disabled until the handler gets a reply.
				if(!requestBool){
					title_right_btn.setEnabled(true);
					 SuperApp.SingleToast(GroupDeleteMemberActivity.this,getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
				}else{
					// Local groupmember rows are deleted only when the server reply reports
					// success.
				}
			 }catch(Exception e){
				 String em=e.getMessage().toString();
			 }
			break;
		}
	}
	
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getFmark();
				if (name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1 || 
						characterParser.getSelling(name).toUpperCase().startsWith(filterStr.toString().toUpperCase())) {
					filterDateList.add(sortModel);
				}
			}
		}
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}
	
	private Handler handler=new Handler(){
		 @Override
         public void handleMessage(Message msg) {
                  super.handleMessage(msg);
                  // Code 1 means the server removed the members; only now are local rows deleted,
                  // so a failed request leaves the local member table as it was.
                  if(msg.what==1){
                	  // There is one delete per uid, keyed by own mcn, member id and gid.
                	  int w=listItemID.size();
                	  for(int j=0;j<w;j++){
                		  SQLiteDatabaseDao
                		  .getInstance(GroupDeleteMemberActivity.this)
                		  .DeleteValue("groupmember", "mymcn=? and memid=? and gid=?", new String[]{SuperApp.MYMCN,listItemID.get(j),gidStr});
                	  }
                	  title_right_btn.setEnabled(true);
                	  SuperApp.SingleToast(GroupDeleteMemberActivity.this,getString(R.string.delete_success), Toast.LENGTH_SHORT);
                	  finish();
                  }
                  
                  // Code 2 covers every failure except code "0"; the button comes back so the user
                  // can retry with the same selection.
                  if(msg.what==2){
                	  title_right_btn.setEnabled(true);  
                	  SuperApp.SingleToast(GroupDeleteMemberActivity.this,getString(R.string.request_fails), Toast.LENGTH_SHORT);
                  }  
                  // Code 9 comes from a failed reply with code "0"; it refreshes the stored value
                  // through SuperApp.UpdateYueValue and shows its own toast.
                  if(msg.what==9){
                	  title_right_btn.setEnabled(true);  
                	  SuperApp.UpdateYueValue(GroupDeleteMemberActivity.this);
                	  SuperApp.SingleToast(GroupDeleteMemberActivity.this, getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);	  
                  }                   
           }
	};
	
	@Override
	public void Connect() {
		
	}

	@Override
	public void Receive(String xml) {
		// The reply must have at least three fields: sequence, success and code. "118,1,…" gives
		// 1, "118,0,0" gives 9 and "118,0,5" gives 2; any other sequence or success value leaves
		// what at 0, which the handler ignores.
		data = xml.split(",");
		String seq = data[0];
		String succ = data[1];		
		String code = data[2];	
		Message m = new Message();
		if(seq.equals("118")){
			if (succ.equals("1")) {
				m.what = 1;
			}
			else if(succ.equals("0")) {
				if(("0").equals(code))
				{
				   m.what = 9;
				}
				else{
				  m.what = 2;
				}	
			}
		}		
		// A message is always sent, even one with code 0, so that all view changes happen on the
		// handler's main thread.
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
