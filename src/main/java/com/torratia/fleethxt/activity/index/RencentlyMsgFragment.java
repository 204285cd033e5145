/*
 * Shows the user's recent conversations, loaded from RencentlyDao for the mcn stored in
 * preferences, and opens the chat screen that matches each row's chatstatu code. fillList rebuilds
 * the adapter on every resume and whenever UIReceiver, registered in onCreateView and unregistered
 * in onDestroy, gets an "android.intent.action.EDITH" broadcast. onResume also refreshes the
 * offline bar, calls NoticeShowAllUtil.CancelVoisfc, and then lets JumpChat open a chat left
 * pending in the "nmsgchat" preferences. A long press saves the row's ugid and chatstatu into
 * fields that the later two-step delete dialog reads. Tapping the offline bar offers Wi-Fi or
 * wireless settings.
 */
package com.torratia.fleethxt.activity.index;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.activity.FriendChatActivity;
import com.torratia.fleethxt.activity.GroupChatActivity;
import com.torratia.fleethxt.activity.NewFriendActivity;
import com.torratia.fleethxt.activity.PSCChatActivity;
import com.torratia.fleethxt.activity.PublicServiceChatActivity;
import com.torratia.fleethxt.activity.RencentTopRightDialog;
import com.torratia.fleethxt.activity.SubscribeChatActivity;
import com.torratia.fleethxt.activity.SystemInformActivity;
import com.torratia.fleethxt.adapter.RencentFriendAdapter;
import com.torratia.fleethxt.model.RencentModel;
import com.torratia.fleethxt.sql.FriendChatDao;
import com.torratia.fleethxt.sql.GroupChatDao;
import com.torratia.fleethxt.sql.RencentlyDao;
import com.torratia.fleethxt.sql.UserYueDao;
import com.torratia.fleethxt.util.E_Event;
import com.torratia.fleethxt.util.E_Listener;
import com.torratia.fleethxt.util.NoticeShowAllUtil;
import com.torratia.fleethxt.util.SuperApp;
import com.torratia.fleethxt.view.MyListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RencentlyMsgFragment extends Fragment implements
		View.OnClickListener {
	Context context;
	private ImageButton title_right_btn;
	private TextView title_name;
	private MyListView recentf_listview;
	// 记最近使用的数据
	List<RencentModel> rencentflistData;
	private TextView no_msg;
	private RencentFriendAdapter adapter;
	/**
	 * These carry the selected row from the long press to the delete confirmation, which runs
	 * later in separate dialog callbacks.
	 */
	String ugid ="";
	String chatstatu ="";
	private ConnectivityManager connectivityManager;
	private NetworkInfo networkinfo;
	private LinearLayout network_lister_ly;
	private UIReceiver uIReceiver;
	/**
	 * Last result of SuperApp.detect, refreshed by ShowNetDialog.
	 */
	boolean networkState;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The cast means this fragment can only be hosted by NewTabHostActivity; any other host
		// throws ClassCastException here.
		NewTabHostActivity activity = (NewTabHostActivity) getActivity();

		activity.SetVpSlidingListener(new NewTabHostActivity.OnVpSlidingListener() {

			@Override
			public void OnVpSlidinged(String str) {
				// When the tab host reports "HideNetBar" after a pager slide, the offline bar's
				// visibility is recomputed.
				if(str.equals("HideNetBar"))
				{
					ShowNetDialog();
				}
			}
		});
	}

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rencently_msg, container, false);
		context = getActivity();
		
		uIReceiver = new UIReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.EDITH");
		context.registerReceiver(uIReceiver, filter);
		
		title_right_btn = (ImageButton) view.findViewById(R.id.title_right_btn);
		title_name = (TextView) view.findViewById(R.id.title_name);
		title_name.setText(getString(R.string.msg));
		network_lister_ly = (LinearLayout) view.findViewById(R.id.network_lister_ly);
		recentf_listview = (MyListView) view.findViewById(R.id.recentf_listview);
		no_msg = (TextView) view.findViewById(R.id.no_msg);
		// Stays hidden until fillList finds no recent rows.
		no_msg.setVisibility(View.GONE);
		
		title_right_btn.setOnClickListener(this);
		network_lister_ly.setOnClickListener(this);
		recentf_listview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				parent.setBackgroundResource(R.color.lightgrey);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setBackgroundResource(android.R.color.transparent);

			}
		});
		/*
		 点击条目进入对应的聊天页面
		 */
		recentf_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				try {
					String ugid = rencentflistData.get(position).getUgid();
					String mark = rencentflistData.get(position).getMark();
					String image = rencentflistData.get(position).getImage();
					String chatstatu = rencentflistData.get(position).getChatstatu();
					Intent intent = null;
					Bundle bundle = new Bundle();
					if (chatstatu.equals("0")) {// 普通聊天dialog
						intent = new Intent(context, FriendChatActivity.class);
						bundle.putString("friendid", ugid);
						bundle.putString("friendmark", mark);
						bundle.putString("friendhead", image);
					}else if(chatstatu.equals("1")){
						intent = new Intent(context, GroupChatActivity.class);
						bundle.putString("groupid", ugid);
						bundle.putString("groupname", mark);		
					}else if (chatstatu.equals("2")) {// 系统通知
						intent = new Intent(context, SystemInformActivity.class);
						// Passes the row's ugid to UserYueDao.UpdateSysInfomIsShowed before
						// SystemInformActivity opens; this case adds no extras.
						UserYueDao.UpdateSysInfomIsShowed(context, ugid);
					}else if (chatstatu.equals("3") || chatstatu.equals("4")) {// 公众号订阅、服务号聊天
						intent = new Intent(context, PSCChatActivity.class);
						// Code "3" becomes psctype "1" and "4" becomes "2"; for example a "4" row
						// opens PSCChatActivity with psctype "2".
						bundle.putString("psctype", chatstatu.equals("3") ? "1" : "2");
						bundle.putString("pscid", ugid);
						bundle.putString("pscmk", mark);
						bundle.putString("pscimg", image);
					}else if (chatstatu.equals("5")) {// NewFriendActivity
						intent = new Intent(context, NewFriendActivity.class);
						SharedPreferences sp = context.getSharedPreferences("firstactivity",Context.MODE_PRIVATE);
						// Stores "firstnf" = "1" in the "firstactivity" preferences with commit,
						// so it is written before NewFriendActivity starts.
						sp.edit().putString("firstnf", "1").commit();
					}
					// For codes "2" and "5" the bundle is empty but is still attached.
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		});

		/*
		 * 长按最近使用数据删除
		 */
		recentf_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Kept in fields rather than locals because deleteonSelect reads them after this
				// method has returned.
				ugid = rencentflistData.get(position).getUgid();
				chatstatu = rencentflistData.get(position).getChatstatu();
                String mark = rencentflistData.get(position).getMark();
				String[] options = {getString(R.string.choice_delete)};
				AlertDialog delete_dialog = new AlertDialog.Builder(context)
						.setTitle(mark).setItems(options, deleteonSelect)
						.create();
				delete_dialog.show();
				// Returning true consumes the long press, so the item click handler is not also
				// triggered.
				return true;
			}
		});

		return view;

	}
	
	/**
	 * Index 0 is the only option, "delete"; it opens a confirmation whose positive button deletes
	 * the stored ugid and chatstatu pair.
	 */
	DialogInterface.OnClickListener deleteonSelect = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				// 删除当前选中的最近消息
				new android.app.AlertDialog.Builder(
						context)
						.setTitle(getString(R.string.delete_current_msg))
						.setMessage(
								getString(R.string.sure_delete_msg))
						.setPositiveButton(getString(R.string.sure_text),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialoginterface, int i) {
										
										// After the row is removed from storage, fillList builds a
										// new adapter so the list and the empty-state text match
										// the data.
										RencentlyDao.DeleteRecentData(context, ugid, chatstatu);
										fillList();
									}
								})
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {

									}
								}).show();
				break;
			default:
				break;
			}
			
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();

		// Order: offline bar, then the list reload, then JumpChat, which may start another
		// activity on top once the list is built.
		ShowNetDialog();
		NoticeShowAllUtil.CancelVoisfc(context);
		fillList();
		JumpChat();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_right_btn:
			intent = new Intent(context, RencentTopRightDialog.class);
			startActivity(intent);
			break;
		case R.id.network_lister_ly:
			
			// The order of these options matters: networkonSelect maps index 0 to Wi-Fi settings
			// and index 1 to wireless settings.
			String[] w_m = {getString(R.string.set_wifi), getString(R.string.set_mobile_net)};
			AlertDialog wm_dialog = new AlertDialog.Builder(context)
			
			.setItems(w_m, networkonSelect)
			.setTitle(getString(R.string.network_set)).create();
			wm_dialog.show();
			break;
		default:
			break;
		}
	}
	
	//设置网络
	DialogInterface.OnClickListener networkonSelect = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = null;
			switch (which) {
			case 0:
				intent =  
                        new Intent( "android.settings.WIFI_SETTINGS" );  
				break;
			case 1:
				intent = new Intent( "android.settings.WIRELESS_SETTINGS" ); 
				break;
			default:
				break;
			}
			startActivity(intent);
		}
		
	};
	

	/**
	 * Added to each new adapter in fillList; the adapter's event carries a row view whose tag is a
	 * map holding "type" and "ugid".
	 */
	E_Listener listListener = new E_Listener() {

		@Override
		public void demoEvent(E_Event event) {
			View superView = (View) event.getObject();
			Map<String, Object> mm = (HashMap<String, Object>) superView.getTag();
			String eStr = mm.get("type").toString();
			ugid = mm.get("ugid").toString();
			if (eStr.equals("super_iv")) {// 点击行的前景视图，按点击条目打开聊天
				// Turns the tapped foreground view into its list position and replays it as an
				// item click, so the routing in onItemClick runs; ugid was already overwritten
				// above.
				int position = recentf_listview.getPositionForView(superView);
				recentf_listview.performItemClick(superView, position, position);
			}
		}
	};

	
	public void fillList() {
		SharedPreferences sp = context.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		// Reloads the shared SuperApp.MYMCN from the "myinfo" preferences each time, giving ""
		// when the key is unset, and the recent rows are queried for that value.
		SuperApp.MYMCN = sp.getString("mcn", "");
		rencentflistData = RencentlyDao.GetRencentData(context, SuperApp.MYMCN);
		if(rencentflistData.size()==0){
			no_msg.setVisibility(View.VISIBLE);
		}else{
			no_msg.setVisibility(View.GONE);
		}
		// A fresh adapter is built on every call instead of the old one being updated, which is
		// why the listener is added again each time.
		adapter = new RencentFriendAdapter(rencentflistData, context, null, ImageLoader.getInstance());
		adapter.addEListener(listListener);
		recentf_listview.setAdapter(adapter);
	}
	
	/**
	 * 跳转聊天页面
	 */
	private void JumpChat(){
		// "00" in "nmtype" means no chat is pending. A missing key reads as "", which is not "00",
		// so the branch is entered, no type matches, and only the reset to "00" happens.
		SharedPreferences sharedPreferences = context.getSharedPreferences("nmsgchat", Context.MODE_PRIVATE);
		String type = sharedPreferences.getString("nmtype", "");
		if(!type.equals("00")){
			String id = sharedPreferences.getString("nmid", "");
			String nick = sharedPreferences.getString("nmnick", "");
			String head = sharedPreferences.getString("nmhead", "");
			Intent intent = null;
			Bundle bundle = new Bundle();
			// These type codes differ from the chatstatu codes in onItemClick: here "1" is a
			// friend chat and "2" a group chat.
			if (type.equals("1")) {// 普通聊天dialog
				intent = new Intent(context, FriendChatActivity.class);
				bundle.putString("friendid", id);
				bundle.putString("friendmark", nick);
				bundle.putString("friendhead", head);
				intent.putExtras(bundle);
				startActivity(intent);
				// Only friend and group jumps mark the chat as shown through their DAO, and only
				// after the activity has been started.
				FriendChatDao.UpdateFriendIsShowed(context,id);
			}else if (type.equals("2")){// 群聊
				intent = new Intent(context, GroupChatActivity.class);
				bundle.putString("groupid", id);
				bundle.putString("groupname", nick);
				intent.putExtras(bundle);
				startActivity(intent);
				GroupChatDao.UpdateGroupIsShowed(context,id);
			}else if (type.equals("3")) {// 公众号订阅
				intent = new Intent(context, SubscribeChatActivity.class);
				bundle.putString("scid", id);
				bundle.putString("scmk", nick);
				bundle.putString("scimg", head);
				intent.putExtras(bundle);
				startActivity(intent);
			}else if (type.equals("4")) {// 公众号服务号聊天
			
					intent = new Intent(context, PublicServiceChatActivity.class);
					bundle.putString("psid", id);
					bundle.putString("psmk", nick);
					bundle.putString("psimg", head);
					intent.putExtras(bundle);
					startActivity(intent);
			
			}
			
			// Resetting to "00" makes the jump one-shot, so the next onResume does not reopen the
			// same chat.
			sharedPreferences.edit().putString("nmtype", "00").commit();
		}
	}
	/**
	 * 显示网络设置
	 */
	private void ShowNetDialog(){
		// The bar is shown when SuperApp.detect returns false and hidden otherwise.
		networkState = SuperApp.detect(context);
		if(!networkState){
			network_lister_ly.setVisibility(View.VISIBLE);
		}else{
			network_lister_ly.setVisibility(View.GONE);
		}
	}
	/**
	 * 卸载广播
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreateView, which set context to the host activity.
		context.unregisterReceiver(uIReceiver);
	}
	
	/**
	 * 监听网络广播
	 *
	 */
	class NetWorkReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			 if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				 connectivityManager = (ConnectivityManager)context.getApplicationContext()
		                    .getSystemService(Context.CONNECTIVITY_SERVICE);
		            networkinfo = connectivityManager.getActiveNetworkInfo();
		            if (networkinfo.isAvailable()) {
		            	networkinfo.getTypeName();
		                network_lister_ly.setVisibility(View.VISIBLE);
		            }else{
		            	network_lister_ly.setVisibility(View.GONE);
		            }
			 }
			
		}	
	}
	 /**
	  * Reloads the list on each broadcast it receives. It is registered without a handler, so
	  * onReceive runs on the main thread and can touch the list's views.
	  */
	 class UIReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	fillList();
        }
    }
}
