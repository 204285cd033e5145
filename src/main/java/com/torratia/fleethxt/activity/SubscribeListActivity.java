/*
 * Lists the subscription accounts the user follows, read from the local database, sorted by
 * spelling and indexed by a letter side bar. fillList rebuilds the list on every onResume and
 * again when Receive gets a 136 reply and passes it to the handler. Tapping a row opens the chat
 * screen with the account's id, name and image. The right title button opens the search screen.
 */
package com.torratia.fleethxt.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.adapter.SubscribeListAdapter;
import com.torratia.fleethxt.model.SubscribeListModel;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.sql.SubscribeListDao;
import com.torratia.fleethxt.util.CharacterParser;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.PinyinComparatoSubscribe;
import com.torratia.fleethxt.util.SuperApp;
import com.torratia.fleethxt.view.MyListView;
import com.torratia.fleethxt.view.SideBar;

import java.util.Collections;
import java.util.List;

public class SubscribeListActivity extends BaseActivity implements OnClickListener,IMessage,IFileMessage{
	
	private SideBar sideBar;
	private RelativeLayout psc_loading;
	private TextView dialog;
	private SubscribeListAdapter adapter;
	private MyListView sortListView;
	private CharacterParser characterParser;
	private List<SubscribeListModel> SourceDateList;
	private PinyinComparatoSubscribe pinyinComparator;
	private Button title_left_btns,title_right_btn;
	private TextView title_name,no_friend_txt,contact_count;
	private int FriendsCountStr=0;//联系人数目
	private boolean isRequest=true;
    private String[] data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sc_ps_list);
		SharedPreferences getinfo=getSharedPreferences("myinfo",Context.MODE_PRIVATE);
		SuperApp.MYMCN=getinfo.getString("mcn", "");
		SharedPreferences spf=getSharedPreferences("isRequestsc",Context.MODE_PRIVATE);
		// Writes "0" to isrsc in the "isRequestsc" preferences each time the screen is created.
		spf.edit().putString("isrsc", "0").commit();
		// The views must be looked up here, because onResume calls fillList right after onCreate
		// and uses sortListView, sideBar and the text views.
		initViews();//初始化界面
		MyApplication.getInstance().addActivity(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here makes follows and unfollows made on other screens appear when the user
		// returns.
		fillList();//填充联系人列表
	}
    public void fillList(){
    	// Each call reads a fresh list and builds a new comparator and adapter, replacing the old
    	// adapter completely.
    	SourceDateList = SubscribeListDao.GetScListData(this);
		int fLen=SourceDateList.size();
		pinyinComparator = new PinyinComparatoSubscribe();
		// Sorting happens before the adapter is built, because the side bar jumps to positions
		// taken from the adapter's order.
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SubscribeListAdapter(this,SourceDateList);
		sortListView.setAdapter(adapter);
		if(fLen!=0)
		{
			no_friend_txt.setVisibility(View.GONE);
			sideBar.setVisibility(View.VISIBLE);
			// For example, three stored accounts give "3" followed by the sc_count text. An empty
			// table shows the "none" text and hides the side bar and the count.
			contact_count.setText(fLen+getString(R.string.sc_count));
			contact_count.setVisibility(View.VISIBLE);
		}
		else
		{
			no_friend_txt.setText(getString(R.string.sc_not));
			no_friend_txt.setVisibility(View.VISIBLE);
			sideBar.setVisibility(View.GONE);
			contact_count.setVisibility(View.GONE);
		}
    }
	 private void initViews() {
	        title_left_btns = (Button) findViewById(R.id.title_left_btns);
	        title_left_btns.setVisibility(View.VISIBLE);
	        title_left_btns.setOnClickListener(this);
	        title_name = (TextView) findViewById(R.id.title_name);
	        title_name.setText(getString(R.string.sc));
	        title_right_btn = (Button) findViewById(R.id.title_right_btn);
	        title_right_btn.setVisibility(View.VISIBLE);
	        title_right_btn.setText(getString(R.string.search));
	        title_right_btn.setOnClickListener(this);
	        
	        no_friend_txt=(TextView) findViewById(R.id.no_friend_txt);//无联系人
	        psc_loading=(RelativeLayout) findViewById(R.id.psc_loading);//加载中
	        psc_loading.setVisibility(View.GONE);
	        characterParser = CharacterParser.getInstance();
	        pinyinComparator = new PinyinComparatoSubscribe();
	        sideBar = (SideBar) findViewById(R.id.sidrbar);
	        dialog = (TextView) findViewById(R.id.dialog);
	        sideBar.setTextView(dialog);
	        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
	            @Override
	            public void onTouchingLetterChanged(String s) {
	                // The result is -1 when no row starts with the touched letter, and then the
	                // list does not move.
	                int position = adapter.getPositionForSection(s.charAt(0));//该字母首次出现的位置  
	                if (position != -1) {
	                    sortListView.setSelection(position);
	                }
	            }
	        });
	        sortListView =(MyListView) findViewById(R.id.country_lvcountry);
	        View footView = getLayoutInflater().inflate(R.layout.contact_list_footview, null, false);
	        // The footer counts as a list row placed after all adapter items, so it holds the
	        // position equal to adapter.getCount().
	        sortListView.addFooterView(footView);
	        contact_count=(TextView) findViewById(R.id.contact_count);//联系人数目
	        contact_count.setOnClickListener(this);
	        sortListView.setOnItemClickListener(new OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,
	                    int position, long id) {
	               // Ignores taps on the footer row, which has no model behind it.
	               if(position>=adapter.getCount()){
	            	   return;
	               }
	               String scid=((SubscribeListModel)adapter.getItem(position)).getScid();
	               String scmk=((SubscribeListModel)adapter.getItem(position)).getMk();
				   String scimg=((SubscribeListModel)adapter.getItem(position)).getImg();
						Intent intent=new Intent();
						intent.setClass(SubscribeListActivity.this, SubscribeChatActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("scid", scid);
						bundle.putString("scmk", scmk);
						bundle.putString("scimg", scimg);
						intent.putExtras(bundle);
						startActivity(intent);
	            }
	        });
	}
	      
	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.title_left_btns:
			finish();
			break;
		case R.id.title_right_btn:
			isRequest=false;
			Intent intent = new Intent(SubscribeListActivity.this, SubscribeSearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void Connect() {
	}
    
	/**
	 * Codes 1 and 2 both hide the loading view and reload from the database, so a failed 136 reply
	 * still shows whatever is stored locally.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				psc_loading.setVisibility(View.GONE);
				fillList();
			}
			if(msg.what==2){
				psc_loading.setVisibility(View.GONE);
				fillList();
			}
			if(msg.what==9){
				psc_loading.setVisibility(View.GONE);
				SuperApp.SingleToast(SubscribeListActivity.this, getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
			}
	}
	};
	@Override
	public void Receive(String xml) {
    	// Uses the same comma-separated reply layout as the other screens. Any sequence other than
    	// 136 posts what 0, which the handler ignores.
    	data=xml.split(",");
		String seq=data[0];
		String succ=data[1];
		String code=data[2];
		Message m=new Message();
		if(seq.equals("136")){
			if("1".equals(succ)){
				m.what=1;
			}else if("0".equals(succ)){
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
	protected void onDestroy() {
		super.onDestroy();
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
