/*
 * Shows the phone's contacts, loaded page by page, along with the server's answers about them. On
 * create, a background thread copies each phone-number row into the local reservedone table and
 * posts progress to the handler. If there was at least one row, it then posts message 8, so the
 * main thread counts the rows and sends the first page's phone numbers as a 134 request. AbReceive
 * and Receive turn each comma-separated reply into a handler message code, and code 1 makes
 * AppendDate re-read the requested page from the database and append it. Scrolling the footer into
 * view requests the next page, and row taps send 105 or 104 requests whose replies come back
 * through Receive.
 */
package com.torratia.fleethxt.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.adapter.AddressBookAdapter;
import com.torratia.fleethxt.model.AddressBookModel;
import com.torratia.fleethxt.socket.IAbMessage;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperAbClient;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.sql.AddressBookDao;
import com.torratia.fleethxt.sql.FriendListDao;
import com.torratia.fleethxt.sql.SQLiteDatabaseDao;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.CalculateUtil;
import com.torratia.fleethxt.util.E_Event;
import com.torratia.fleethxt.util.E_Listener;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;
import com.torratia.fleethxt.view.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***
 * 通讯录界面
 */
public class PhoneBookActivity extends Activity implements OnScrollListener,
		OnClickListener, IMessage,IAbMessage,IFileMessage {
	private Button title_left_btns;
	private TextView title_name;
	private ListView listView;
	private TextView not_contact_tv;
	private RelativeLayout ab_loading;
	private TextView progressbar_tv;
	private TextView progressbar_content;
	private LinearLayout loadLayout;
	private TextView loadInfo;
	/**
	 * Rows of the page read most recently; it is reassigned on each read and cleared at the start
	 * of AppendDate.
	 */
	List<AddressBookModel> list;
	private AddressBookAdapter adapter;
	/**
	 * Position of the last visible row from onScroll; it equals the adapter count when the footer
	 * view is the last row shown.
	 */
	private int lastItem;
	/**
	 * Rows per page, for both database reads and server requests.
	 */
	private static final int lineSize = 20;
	/**
	 * All rows appended so far, across pages, handed to the adapter when it is created.
	 */
	private List<AddressBookModel> AbList = new ArrayList<AddressBookModel>();
	/**
	 * The last page appended; requestedPage is the page whose request is in flight, and AppendDate
	 * copies it here when the reply arrives.
	 */
	private int currentPage = 1;
	private int requestedPage = 1;
	/**
	 * Total rows, set once in StartData and compared with the adapter count to detect that the
	 * last page has loaded.
	 */
	private int allRecorders = 0;
	/**
	 * Number of pages, not rows per page: allRecorders divided by lineSize, rounded up.
	 */
	private int pageSize = 1;// 默认为1页
	/**
	 * Phone numbers (extension1) of the page being requested; they form the list sent in the 134
	 * request.
	 */
	private List<String> serviceList = new ArrayList<String>();
	/**
	 * True until the first page arrives, so the adapter and sidebar listener are created only
	 * once.
	 */
	private boolean isFirst = true;
	/**
	 * Written by the loader thread and shown when the handler processes message 6.
	 */
	private String loadPercentage = "0";// 默认为0%
	private SideBar address_book_sidebar;
	private TextView address_book_dialog;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.address_book);
		ab_loading = (RelativeLayout) findViewById(R.id.ab_loading);
		progressbar_tv = (TextView)findViewById(R.id.progressbar_tv);
		progressbar_content = (TextView)findViewById(R.id.progressbar_content);
		address_book_sidebar = (SideBar) this.findViewById(R.id.address_book_sidrbar);
		address_book_dialog = (TextView) this.findViewById(R.id.address_book_dialog);
		address_book_sidebar.setTextView(address_book_dialog);
		
		//读取通信录
		ab_loading.setVisibility(View.VISIBLE);
		progressbar_tv.setText(loadPercentage+"%");
		progressbar_content.setText("正读取通讯录");
		// Empties reservedone before GetPhoneBook refills it, so each opening starts from the
		// phone's current contacts.
		SQLiteDatabaseDao.getInstance(PhoneBookActivity.this).DeleteValue("reservedone",null,null);
	
		SuperAbClient.GetInstance().Init(this);
		// Account id, read from preferences with an empty default; the requests and page queries
		// below use it.
		SuperApp.MYMCN = getSharedPreferences("myinfo",Context.MODE_PRIVATE).getString("mcn","");
		
		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);

		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.address_book_title));

		listView = (ListView) findViewById(R.id.add_book_list);
		not_contact_tv = (TextView) findViewById(R.id.not_contact_tv);
		loadLayout = new LinearLayout(this);
		loadLayout.setGravity(Gravity.CENTER);
		loadInfo = new TextView(this);
		loadInfo.setText("正在加载...");
		loadInfo.setGravity(Gravity.CENTER);
		loadLayout.addView(loadInfo, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The footer takes list position adapter.getCount(), which is the position
		// onScrollStateChanged checks before loading more.
		listView.addFooterView(loadLayout);
		// Contact import runs off the main thread and reports back only through handler messages
		// and runOnUiThread.
		RqThread ct = new RqThread();
		Thread thread = new Thread(ct);
		thread.start();
		listView.setOnScrollListener(this);
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume rather than once, so these clients get this activity again after
		// another screen has been shown.
		SuperClient.GetInstance().Init(this);
		SuperFileClient.GetInstance().InitFile(this);
	}

	class RqThread implements Runnable {
		public void run() {
			GetPhoneBook();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Message 3 only hides the loading overlay.
		Message m = new Message();
		m.what = 3;
		handler.sendMessage(m);
	}

	public void StartData() {
		allRecorders = AddressBookDao.getCount(this);
		// Rounds up: 45 rows give (45 + 19) / 20 = 3 pages, and 0 rows give 0 pages, so no further
		// page is ever requested.
		pageSize = (allRecorders + lineSize - 1) / lineSize;
		// Reads page currentPage (1 at this point) only to collect its phone numbers; the rows are
		// shown later by AppendDate.
		List<AddressBookModel> labm = AddressBookDao.GetAddressBook(this,
				SuperApp.MYMCN, currentPage, lineSize);
		for (int i = 0; i < labm.size(); i++) {
			serviceList.add(labm.get(i).getExtension1());
		}
		SendXml();
	}

	private void SendXml() {
		try {
			// Without a network only a toast appears; no request is sent, so no reply message
			// follows.
			if(!SuperApp.detect(this)){
				SuperApp.SingleToast(this, getString(R.string.please_check_network_con), Toast.LENGTH_SHORT);
			}else{
			ab_loading.setVisibility(View.VISIBLE);
			String xml = XmlGenerate.AddressBookXml("134", SuperApp.MYMCN,serviceList);
			// False means the send failed at once; true leaves the overlay up until a 134 reply
			// posts message 1, 2 or 9.
			boolean isSend = SuperAbClient.GetInstance().Send(xml);
			if (!isSend) {
				ab_loading.setVisibility(View.GONE);
				SuperApp.SingleToast(this, getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
			}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisible, int visibleCount,
			int totalCount) {
		// First visible 12 and 9 visible give 20, which with 20 loaded rows is the footer.
		lastItem = firstVisible + visibleCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scorllState) {
		// Loads more only when scrolling stops, the footer is the last visible row, and pages
		// remain, for example currentPage 1 of pageSize 3.
		if (adapter != null && lastItem == adapter.getCount() && currentPage < pageSize
				&& scorllState == OnScrollListener.SCROLL_STATE_IDLE) {
			// currentPage advances only when message 1 comes in, because AppendDate then reads
			// page requestedPage from the database.
			requestedPage = currentPage + 1;
			listView.setSelection(lastItem);// 设置选中项.
			list = AddressBookDao.GetAddressBook(this, SuperApp.MYMCN,
					requestedPage, lineSize);

			int size = list.size();
			serviceList.clear();
			for (int i = 0; i < size; i++) {
				serviceList.add(list.get(i).getExtension1());
			}
			SendXml();
		} else {
			return;
		}
	}
    
	/**
	 * Created with the activity on the main thread, so each branch runs there. Codes come from the
	 * loader thread, AbReceive or Receive: 1 appends a page, 2 shows a failure toast, 3 hides the
	 * overlay, 4 and 5 answer 105 and 104 requests, 6 shows progress, 8 starts the first request,
	 * and 9 calls UpdateYueValue and shows a toast.
	 */
	private Handler handler = new Handler(){
   @Override
public void handleMessage(Message msg) {
	super.handleMessage(msg);
	if (msg.what == 1) {
		ab_loading.setVisibility(View.GONE);
		AppendDate();
	}
	if (msg.what == 2) {
		ab_loading.setVisibility(View.GONE);
		SuperApp.SingleToast(PhoneBookActivity.this, getString(R.string.request_fails), Toast.LENGTH_SHORT);
	}
	if(msg.what == 3){
		 ab_loading.setVisibility(View.GONE);
	}
	if(msg.what==4){
		ab_loading.setVisibility(View.GONE);
		 SuperApp.SingleToast(PhoneBookActivity.this, getString(R.string.already_send_request),Toast.LENGTH_SHORT);
	}
	if(msg.what==5){
		ab_loading.setVisibility(View.GONE);
    Intent mIntent = new Intent(PhoneBookActivity.this,StrangeUserInfoActivity.class);
    Bundle b = new Bundle();
    b.putString("leftName",
    		getString(R.string.group_info_title));
    b.putString("jumpstatu", "0");
    mIntent.putExtras(b);
    startActivity(mIntent);
	}
	if(msg.what==6){
		progressbar_tv.setText(loadPercentage+"%");
		// Compared as text, so the switch to the matching stage happens only when loadPercentage
		// is exactly "100".
		if(loadPercentage.equals("100")){
			progressbar_tv.setVisibility(View.GONE);
			progressbar_content.setText("匹配中");
		}
	}
	if(msg.what == 8){
		// Posted by GetPhoneBook after its insert loop, so counting and the first request see the
		// filled table.
		StartData();
	}
	if(msg.what == 9){
		ab_loading.setVisibility(View.GONE);
		SuperApp.UpdateYueValue(PhoneBookActivity.this);
	  SuperApp.SingleToast(PhoneBookActivity.this, getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
	}
}	
	};
	
	private void AppendDate() {//接收数据
		
		// Clearing this list leaves AbList intact, because addAll copied its element references
		// into AbList.
		if(null!=list){
			list.clear();
		}
		// The page counts as loaded only now that its reply has arrived.
		currentPage = requestedPage;
		list = AddressBookDao.GetAddressBook(this, SuperApp.MYMCN,currentPage, lineSize);
		int size = list.size();
		AbList.addAll(list);
		if (isFirst) {
			adapter = new AddressBookAdapter(
					PhoneBookActivity.this, AbList, lineSize);
			listView.setAdapter(adapter);
			adapter.addEListener(els);//点事件处理
			address_book_sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener(){
				@Override
				public void onTouchingLetterChanged(String s) {
					// Jumps to the first row of the touched letter's section; -1 means no row has
					// it, and the list stays put.
					int position = adapter.getPositionForSection(s.charAt(0));
					 if(position!=-1) {
						 listView.setSelection(position);
					 }
				}
			});
			isFirst = false;
		}
		// The count grows by the rows actually read: with 45 rows it goes 20, 40, 45.
		adapter.setCount(adapter.getCount() + size);
		// With 45 rows, the footer text changes after the third page.
		if (allRecorders == adapter.getCount()) {
			loadInfo.setText("数据已加载完毕");
		}
		adapter.notifyDataSetChanged();
	}
     
	E_Listener els = new E_Listener(){
		@SuppressWarnings("rawtypes")
		public void demoEvent(E_Event e){
			// The tapped view's tag must be a HashMap holding type, fmcn, fphone and ftype,
			// because each value is read with toString before the try block.
			View superView=(View)e.getObject();
			
			HashMap hm1 = (HashMap)superView.getTag();
			String eStr = hm1.get("type").toString();
			String fmcn = hm1.get("fmcn").toString();
			String fphone = hm1.get("fphone").toString();
			String ftype  = hm1.get("ftype").toString();
			try {
				// For super_iv, ftype 0 forwards through SuperApp.ForwardingMsg, and 1 sends a 105
				// request for fmcn whose reply reaches Receive as message 4, 9 or 2.
				if(eStr.equals("super_iv")){
					if(ftype.equals("0")){//Send Item
						SuperApp.ForwardingMsg(PhoneBookActivity.this);
					}if(ftype.equals("1")){//Add Item
						List<String> friendidStr = FriendListDao.GetFriendID(PhoneBookActivity.this, fmcn);
						int size = friendidStr.size();
							String xml = XmlGenerate.SubUidAidGeneraXml("105", SuperApp.MYMCN, fmcn);
							boolean isSend = SuperClient.GetInstance().Send(xml);
							if (!isSend) {
								ab_loading.setVisibility(View.GONE);
								SuperApp.SingleToast(PhoneBookActivity.this, getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
							}
					}
				}else if(eStr.equals("super_ivs")){
					if(!SuperApp.detect(PhoneBookActivity.this)){
						ab_loading.setVisibility(View.GONE);
						SuperApp.SingleToast(PhoneBookActivity.this, getString(R.string.please_check_network_con), Toast.LENGTH_SHORT);
					}else{
						// No search is sent when fmcn is the text "null" or the user's own
						// account.
						if(fmcn.equals("null") || fmcn.equals(SuperApp.MYMCN)){}else{
						ab_loading.setVisibility(View.VISIBLE);
						// The 104 reply reaches Receive, and success opens StrangeUserInfoActivity
						// through message 5.
						String xml = XmlGenerate.SearchFriendGeneraXml(
								"104", SuperApp.MYMCN, "fid",fmcn);
						boolean isSend = SuperClient
								.GetInstance()
								.Send(xml);
						if (!isSend) {
							ab_loading.setVisibility(View.GONE);
							SuperApp.SingleToast(PhoneBookActivity.this, getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
						   }
						  }
					     }
				      }
				   } catch (Exception ex) {
					 ex.printStackTrace();
				    }
			      }
          };
          
	private void GetPhoneBook() {
		// 获得通讯录信息
		int currentPro = 0;
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		// Rows are ordered by sort_key; columns 0 and 1 are read by index below and the others by
		// name.
		Cursor cursor = getContentResolver().query(
				uri,
				new String[] { Phone.DISPLAY_NAME, "sort_key",
						Phone.CONTACT_ID, Phone.NUMBER }, null, null,
				"sort_key");
		 // One ContentValues is reused; each row puts the same keys, so each insert carries only
		 // the current row's values.
		 ContentValues values = new ContentValues(); 
		 int allCount = cursor.getCount();
	  	 if(allCount>0){
	  	  while (cursor.moveToNext()) {
	  		 int id = cursor.getInt(cursor.getColumnIndex(Phone.CONTACT_ID));// 获得手机联系人ID
				// 获取联系人姓名
	  		 String name = cursor.getString(0);
				// 获取联系人拼音
	  		 String sortKey = SuperApp.getSortKey(cursor.getString(1));
	  		 values.put("mymcn", SuperApp.MYMCN);
	  		 values.put("extension2", name);
				 // 保存电话号码
	  		 String phoneNumber = SuperApp.parseTelNoToDail(SuperApp.CheckPhoneNumber(cursor.getString(cursor.getColumnIndex(Phone.NUMBER))));
	  		 values.put("extension1", phoneNumber);
	  		 values.put("extension3", "0");
	  		 values.put("extension4", "0");
	  		 values.put("extension5", "0");
	  		 values.put("extension6", sortKey);
	  		 values.put("extension7", "0");
	  		 values.put("extension8", "0");
	  		 values.put("extension9", "0");
	  		 values.put("extension10", "0");
	  		 values.put("extension11", "0");
	  		 values.put("extension12", "0");
	  		 values.put("extension13", "0");
	  		 values.put("extension14", "0");
	  		 values.put("extension15", "0");
	  		 values.put("extension16", "0");
	  		 values.put("extension17", "0");
	  		 values.put("extension18", "0");
	  		 values.put("extension19", "0");
	  		 values.put("extension20", "0");
	  		 values.put("extension21", "0");
			 SQLiteDatabaseDao.getInstance(PhoneBookActivity.this).InsertValue("reservedone", null, values);
			 currentPro++;
			 // Message 6 is posted after each insert, and the main thread reads loadPercentage
			 // when it handles the message, so it may show a later value.
			 loadPercentage = CalculateUtil.CalculatePercentage(currentPro, allCount);
				Message m = new Message();
				m.what = 6;
				handler.sendMessage(m);
	   }
	  	 cursor.close();
	  	// Message 8 runs StartData on the main thread only after all rows are stored and the
	  	// cursor is closed.
	  	Message m = new Message();
		m.what = 8;
		handler.sendMessage(m);
	   }else{
		// With no contacts, no request is sent and the empty-list text replaces the overlay.
		cursor.close();
		// 在后台线程中运行，界面须在主线程更新
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ab_loading.setVisibility(View.GONE);
				not_contact_tv.setVisibility(View.VISIBLE);
			}
		});
	   }
	}

	@Override
	public void AbConnect() {
		
	}

	@Override
	public void AbReceive(String xml) {
		// The reply needs at least three comma-separated fields (sequence, success flag, code);
		// with fewer, indexing throws ArrayIndexOutOfBoundsException.
		String[] data = xml.split(",");
		String seq=data[0];
		String succ=data[1];
		String code=data[2];
		Message m = new Message();
		// Success gives 1, and failure gives 2 for code 1 or 9 for code 0; any other reply sends
		// message 0, which the handler ignores.
		if (seq.equals("134")) {
			if (succ.equals("1")) {
				m.what = 1;
		}else if(succ.equals("0")){
		if(code.equals("1")){
			m.what = 2;
		}else if(code.equals("0")){
			m.what = 9;
		}
		}
	}
		handler.sendMessage(m);
	}

	/**
	 * Empty, like the other connection and file callbacks here; only the two receive methods post
	 * handler messages.
	 */
	@Override
	public void AbError(Exception ex) {
		
	}

	@Override
	public void AbDisConnect() {
		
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

	@Override
	public void Receive(String xml) {
		String[] data = xml.split(",");
		String seq=data[0];
		String succ=data[1];
		String code=data[2];
		Message m = new Message();
		if (seq.equals("134")) {
			if (succ.equals("1")) {
				m.what = 1;
			}else if(succ.equals("0")){
			if(code.equals("1")){
				m.what = 2;
			}else if(code.equals("0")){
				m.what = 9;
			}
			}
		}else if(seq.equals("105")){
			if (succ.equals("1")) {
				m.what = 4;
			}else if(succ.equals("0")){
			  if(code.equals("0")){
				m.what = 9;
			  }else{
				m.what = 2;
			  }
			}
		}else if(seq.equals("104")){
			if (succ.equals("1")) {
				m.what = 5;
			}else {
			if(code.equals("0")){
				m.what = 9;
			}else{
				m.what = 2;
			}
			}
		}
		// Unmatched sequences or flags send message 0, which no handler branch acts on.
		handler.sendMessage(m);
	}

	@Override
	public void Error(Exception ex) {
		
	}

	@Override
	public void DisConnect() {
		
	}

}
