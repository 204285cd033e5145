/*
 * Lets the user pick friends to add to an existing group. onCreate reads the group id from the
 * intent, loads the local friend list and drops anyone already in GroupMemberDao.gMemListData.
 * onResume sorts the rest by pinyin and binds them to a checkable adapter; the search box filters
 * that list and the side letter bar jumps within it. Pressing complete first writes each newly
 * chosen friend into the local groupmember table, then sends request 117 with their ids. Receive
 * parses the comma-separated reply into a code for the handler, which either closes the screen or
 * deletes the rows just inserted and re-enables the button.
 */
package com.torratia.fleethxt.activity;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.Context;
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
import com.torratia.fleethxt.sql.FriendListDao;
import com.torratia.fleethxt.sql.GroupMemberDao;
import com.torratia.fleethxt.sql.SQLiteDatabaseDao;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.trferpro.XmlParsing;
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
 *添加群组成员界面
 * 
 */
public class GroupAddMemberActivity extends BaseChatActivity implements
		View.OnClickListener ,IMessage,IFileMessage{
	private ClearEditText mClearEditText;
	private ListView sortListView;
	private Button title_left_btns,title_right_btn;
	private TextView title_name;
	/**
	 * Guards against double submission: set false when a submit starts, and set back to true on
	 * every path that leaves the screen open (limit hit, nothing new to add, send failure,
	 * negative reply).
	 */
	private boolean isEnable=true;//解决快速点击创建按钮 状态值
	
	String gidStr="";//群id
	/**
	 * Current member count, taken once in LoadListInfo and used for the 100-member check in
	 * onClick.
	 */
	int gmemnumber=0;//获取到群成员数
	private SideBar sideBar;
	private TextView dialog;
	private CreateGroupAdapter adapter;//自定义适配器
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Friends not yet in the group; sorted in place in onResume, and also used as the unfiltered
	 * list in filterData.
	 */
	private List<SortModel> SourceDateList;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.create_group_list);
		
		// Passes this activity, as its IMessage, to the SuperClient singleton before onClick can
		// send anything through it.
		SuperClient.GetInstance().Init(this);
		
		Bundle bundleinfo=getIntent().getExtras();
		// The caller must supply a "gid" extra; it keys every insert, every delete and the 117
		// request.
		gidStr=bundleinfo.getString("gid");
		initViews();
		
		LoadListInfo();
		
		MyApplication.getInstance().addActivity(this);
	}
	/**
	 * Ids written to the local table in the current submit; deleteInsertedMembers uses it to undo
	 * exactly those rows.
	 */
	List<String> listItemID=new ArrayList<String>();//已选ID
	
	private void initViews() {
		title_left_btns=(Button) findViewById(R.id.title_left_btns);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		title_right_btn=(Button) findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setText(getString(R.string.complete_text));
		title_right_btn.setOnClickListener(this);
		title_name=(TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.add_member));
		
		//获取自己的mcn号
		SharedPreferences mcninfo=getSharedPreferences("myinfo",Context.MODE_PRIVATE);
		// Refreshes the shared SuperApp.MYMCN from preferences, or an empty string if none is
		// stored; it goes into each inserted row and into the request.
		SuperApp.MYMCN=mcninfo.getString("mcn", "");
		
		//实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();
		
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no listed friend has that letter, so the list stays where it is.
				if(position != -1){
					sortListView.setSelection(position);
				}	
			}
		});
		
		sortListView = (ListView) findViewById(R.id.creategroup_listview);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
								
			}
		});

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		//根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterData(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	/**
	 * 加载所有好友列表
	 */
	private void LoadListInfo() {
		CharacterParser characterParser = CharacterParser.getInstance();
		
		List<SortModel> gfl=FriendListDao.GetFriendListData(GroupAddMemberActivity.this);
		int m=gfl.size();
		gmemnumber=GroupMemberDao.gMemListData.size();
		int j=gmemnumber;

		SourceDateList = new ArrayList<SortModel>();

		for(int i=0;i<m;i++){
			SortModel sortModel=new SortModel();
			sortModel.setUid(gfl.get(i).getUid());
			sortModel.setImage(gfl.get(i).getImage());
			sortModel.setFmark(gfl.get(i).getFmark());

			//汉字转换成拼音
			String sortString = characterParser.getSelling(gfl.get(i).getSortLetters()).substring(0, 1).toUpperCase();
			if(sortString.matches("[A-Z]")){
				sortModel.setSortLetters(sortString.toUpperCase());
			}else{
				sortModel.setSortLetters("#");
			}
			
			//再群成员中 不显示
			for (int k = 0; k < j; k++) {
				String mid=GroupMemberDao.gMemListData.get(k).get("mid").toString();
				if(gfl.get(i).getUid().equals(mid)){
					break;
				}
				if(k==j-1){
					SourceDateList.add(sortModel);
				}
			}
			
		}
		
	}

	/**
	 * 需要每次进来刷新
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new CreateGroupAdapter(GroupAddMemberActivity.this, SourceDateList,animateFirstListener,imageLoader);
		
		sortListView.setAdapter(adapter);
		
		SuperFileClient.GetInstance().InitFile(this);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btns:
			finish();
			break;
		case R.id.title_right_btn:
			// The button is disabled before the flag is checked, so a second tap while a request
			// is pending does nothing; each failure path turns both back on.
			title_right_btn.setEnabled(false);
			if(isEnable){
				isEnable=false;
				listItemID.clear();
				int m=adapter.mChecked.size();
				int checkedCount=0;
				for (int i = 0; i < m; i++) {
					if(adapter.mChecked.get(i)){
						checkedCount++;
					}
				}
				// For example, 95 current members plus 6 checked gives 101, which is refused
				// before anything is written.
				if(checkedCount+gmemnumber>100){//判断添加群成员是否大于100
					title_right_btn.setEnabled(true);
					isEnable=true;
					SuperApp.SingleToast(GroupAddMemberActivity.this, getString(R.string.gourp_member_limit), Toast.LENGTH_SHORT);
					break;
				}
				// mChecked is indexed like the adapter's items, so index i maps to getItem(i).
				// Each checked friend is inserted only if its uid matches no member, using the
				// same last-index test as LoadListInfo. The group's nick, location, sign and
				// master id are copied from XmlParsing's static fields.
				for (int i = 0; i < m; i++) {
					if(adapter.mChecked.get(i)){
						for (int j = 0; j < GroupMemberDao.gMemListData.size(); j++) {
							Object mid=GroupMemberDao.gMemListData.get(j).get("mid");
							if(mid.equals(((SortModel) adapter.getItem(i)).getUid())){
								break;
							}
							if(j==(GroupMemberDao.gMemListData.size()-1)){
								listItemID.add(((SortModel) adapter.getItem(i)).getUid().toString());
								//向数据库中插入群组信息
								ContentValues cvalues=new ContentValues();
								cvalues.put("gid", gidStr);				
								cvalues.put("memid", ((SortModel) adapter.getItem(i)).getUid().toString());
								cvalues.put("memhead", ((SortModel) adapter.getItem(i)).getImage().toString());
								cvalues.put("memname", ((SortModel) adapter.getItem(i)).getFmark().toString());
								cvalues.put("mymcn",SuperApp.MYMCN);	
								cvalues.put("gnick", XmlParsing.GroupNick);
								cvalues.put("glocal", XmlParsing.GroupLocal);
								cvalues.put("gsign", XmlParsing.GroupSign);
								cvalues.put("gmid", XmlParsing.GroupMasterid);
								cvalues.put("extension1", "0");
								cvalues.put("extension2", "0");
								cvalues.put("extension3", "0");
								System.out.println("--------------------插入成功");
								SQLiteDatabaseDao.getInstance(GroupAddMemberActivity.this).InsertValue("groupmember", null, cvalues);
							}						
						}
					}
				}
				
				// Nothing new was inserted, so no request is sent and the button is simply
				// re-enabled.
				if(listItemID.size()==0){
					title_right_btn.setEnabled(true);
					isEnable=true;
				}else{
					try{
						String xml=XmlGenerate.GroupADMemGeneraXml(
								"117", 
								SuperApp.MYMCN, 
								gidStr, 
								listItemID);
						// The rows are already in the local table at this point. A false return or
						// an exception removes them again through deleteInsertedMembers, so they
						// do not remain after a request that was not sent.
						boolean requestBool=SuperClient.GetInstance().Send(xml);
						if(!requestBool){
							//发送失败时删除刚插入的成员
							deleteInsertedMembers();
							title_right_btn.setEnabled(true);
							isEnable=true;
							SuperApp.SingleToast(GroupAddMemberActivity.this, getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
						}
					}catch(Exception ex){
						ex.printStackTrace();
						deleteInsertedMembers();
						title_right_btn.setEnabled(true);
						isEnable=true;
						SuperApp.SingleToast(GroupAddMemberActivity.this, getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
					}
				}

			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		if(TextUtils.isEmpty(filterStr)){
			// An empty filter reuses SourceDateList itself, so the sort below reorders the source
			// list as well.
			filterDateList = SourceDateList;
		}else{
			filterDateList.clear();
			for(SortModel sortModel : SourceDateList){
				String name = sortModel.getFmark();
				// A friend matches if the remark contains the text anywhere, ignoring case, or if
				// the remark's pinyin spelling starts with it.
				if(name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1 || characterParser.getSelling(name).toUpperCase().startsWith(filterStr.toString().toUpperCase())){
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	private void deleteInsertedMembers(){
		// Removes only this user's rows for this group whose member id was in the latest submit.
		String stringWhere = "mymcn=? and memid=? and gid=?";
		for (int k = 0; k < listItemID.size(); k++) {
			SQLiteDatabaseDao.getInstance(GroupAddMemberActivity.this).DeleteValue(
					"groupmember", 
					stringWhere, 
					new String[]{
					SuperApp.MYMCN,
					listItemID.get(k),
					gidStr});
		}
	}

	@Override
	public void Connect() {
		
	}

	/**
	 * Receive posts its result here, so button, toast and finish calls run on the thread that
	 * created the activity.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 1 is success and closes the screen. Codes 2 and 9 both roll back the local rows
			// and re-enable the button; 9 also calls SuperApp.UpdateYueValue.
			if(msg.what==1){
				title_right_btn.setEnabled(true);
				SuperApp.SingleToast(GroupAddMemberActivity.this, getString(R.string.add_success), Toast.LENGTH_SHORT);
				finish();
			}
			if(msg.what==2){
				deleteInsertedMembers();
				title_right_btn.setEnabled(true);
				isEnable=true;
				SuperApp.SingleToast(GroupAddMemberActivity.this, getString(R.string.request_fails), Toast.LENGTH_SHORT);
			}
			if(msg.what==9){
				deleteInsertedMembers();
				title_right_btn.setEnabled(true);
				isEnable=true;
				SuperApp.UpdateYueValue(GroupAddMemberActivity.this);
				SuperApp.SingleToast(GroupAddMemberActivity.this, getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
			}
			
		};
	};
	
	private String data[];
	@Override
	public void Receive(String xml) {
		// The reply is read as "seq,succ,code". For example, "117,0,0" gives what=9 and "117,0,5"
		// gives what=2; any other seq leaves what at 0, which the handler ignores.
		this.data=xml.split(",");
		String seq=this.data[0];
		//成功1  失败0
		String succ=this.data[1];
		String code=this.data[2];
		Message m=new Message();
		if(seq.equals("117")){
			if(succ.equals("1")){
				m.what=1;
			}else if(succ.equals("0")){
				if("0".equals(code)){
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
