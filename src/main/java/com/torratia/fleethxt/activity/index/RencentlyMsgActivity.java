/*
 * Shows the user's recent conversations in a swipeable list, read through RencentlyDao for the
 * number kept in SuperApp.MYMCN, and opens the matching chat screen when a row is tapped. onCreate
 * wires the views and listeners and registers a receiver for the "android.intent.action.EDITH"
 * broadcast. onResume checks connectivity, starts the socket clients and rebuilds the adapter
 * through fillList. The rows live in rencentflistData, which the tap handler, fillList and
 * RefreshData all share, so list positions index that field. The broadcast path calls RefreshData,
 * which updates the same list in place instead of building a new adapter.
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
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.activity.BaseChatActivity;
import com.torratia.fleethxt.activity.FriendChatActivity;
import com.torratia.fleethxt.activity.GroupChatActivity;
import com.torratia.fleethxt.activity.NewFriendActivity;
import com.torratia.fleethxt.activity.PSCChatActivity;
import com.torratia.fleethxt.activity.RencentTopRightDialog;
import com.torratia.fleethxt.activity.SystemInformActivity;
import com.torratia.fleethxt.adapter.RencentFriendAdapter;
import com.torratia.fleethxt.img.ImageDownLoad;
import com.torratia.fleethxt.model.RencentModel;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.sql.RencentlyDao;
import com.torratia.fleethxt.sql.UserYueDao;
import com.torratia.fleethxt.util.E_Event;
import com.torratia.fleethxt.util.E_Listener;
import com.torratia.fleethxt.util.NoticeShowAllUtil;
import com.torratia.fleethxt.util.SuperApp;
import com.torratia.fleethxt.view.BaseSwipeListViewListener;
import com.torratia.fleethxt.view.SwipeListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最新消息列表
 */
public class RencentlyMsgActivity extends BaseChatActivity implements
		View.OnClickListener, IMessage, IFileMessage {
	private ImageButton title_right_btn;
	private TextView title_name;
	private SwipeListView mSwipeListView;
	private LinearLayout network_lister_ly;
	private RencentFriendAdapter adapter;
	private ConnectivityManager connectivityManager;
	private NetworkInfo networkinfo;
	boolean networkState;
	private UIReceiver uIReceiver;
	private TextView no_msg;
	/**
	 * Current rows. fillList replaces this list, RefreshData empties and refills it in place, and
	 * onClickFrontView reads it by position, so it must match what the adapter shows.
	 */
	List<RencentModel> rencentflistData ;
	/**
	 * Set by itemListener from the tag of the last row event and then used as the key for a
	 * delete.
	 */
	String ugid = "";
	String chatstatu = "";
	
	/**
	 * Handles events that the adapter raises for a row. The row view's tag must be a HashMap with
	 * non-null "type", "ugid", "chatstatu", "mark" and "image" entries, because toString is called
	 * on each of them.
	 */
	E_Listener itemListener = new E_Listener() {

		@Override
		public void demoEvent(E_Event e) {
			View superView = (View)e.getObject();
			Map<String, Object> mm = (HashMap<String, Object>) superView.getTag();
			String eStr = mm.get("type").toString();
			ugid = mm.get("ugid").toString();
			chatstatu = mm.get("chatstatu").toString();
			String mark = mm.get("mark").toString();
			String image = mm.get("image").toString();
			// A "super_iv" event does nothing. A "super_iv_delete" event removes the stored record
			// matching both ugid and chatstatu, then rebuilds the list through fillList.
			if(eStr.equals("super_iv"))
			{
			}else if(eStr.equals("super_iv_delete"))
			{
				RencentlyDao.DeleteRecentData(RencentlyMsgActivity.this, ugid,chatstatu);
				fillList();
			}
			// Any revealed row is closed whatever the event type was.
			mSwipeListView.closeOpenedItems();
		}

		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rencently_msg);
		
		uIReceiver = new UIReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// This custom action is the signal for RefreshData, delivered through UIReceiver. It is
		// registered here and unregistered in onDestroy, so the receiver stays active for the
		// activity's whole life.
		intentFilter.addAction("android.intent.action.EDITH");
		
		registerReceiver(uIReceiver, intentFilter);
		title_right_btn = (ImageButton)findViewById(R.id.title_right_btn);
		title_name = (TextView)findViewById(R.id.title_name);
		title_name.setText(getString(R.string.msg));
		network_lister_ly = (LinearLayout)findViewById(R.id.network_lister_ly);
		mSwipeListView = (SwipeListView)findViewById(R.id.recentf_listview);
		no_msg = (TextView)findViewById(R.id.no_msg);
		no_msg.setVisibility(View.GONE);
		title_right_btn.setOnClickListener(this);
		network_lister_ly.setOnClickListener(this);
		SharedPreferences sp = getSharedPreferences("myinfo",
				Context.MODE_PRIVATE);
		// Caches the user's number globally before any query, because fillList and RefreshData
		// pass SuperApp.MYMCN to RencentlyDao. A missing key yields "".
		SuperApp.MYMCN = sp.getString("mcn", "");
		

		mSwipeListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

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

		mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				
				// Closes any revealed row before navigating away.
				mSwipeListView.closeOpenedItems();
				try{
					String ugid = rencentflistData.get(position).getUgid();
					String mark = rencentflistData.get(position).getMark();
					String image = rencentflistData.get(position).getImage();
					String chatstatu = rencentflistData.get(position).getChatstatu();
					Intent intent = null;
					Bundle bundle = new Bundle();
					
					// chatstatu picks the target: "0" opens friend chat, "1" opens group chat, "2"
					// opens system notices after marking them shown, "3" and "4" both open
					// PSCChatActivity with psctype "1" or "2", and "5" opens new friends. Any
					// other value leaves intent null, so putExtras throws, the catch below logs it
					// and no screen opens.
					if(chatstatu.equals("0"))
					{
						intent = new Intent(RencentlyMsgActivity.this, FriendChatActivity.class);//聊天
						bundle.putString("friendid", ugid);
						bundle.putString("friendmark", mark);
						bundle.putString("friendhead", image);
					}else if(chatstatu.equals("1"))
					{
						intent = new Intent(RencentlyMsgActivity.this, GroupChatActivity.class);//聊天
						bundle.putString("groupid", ugid);
						bundle.putString("groupname", mark);
					}else if(chatstatu.equals("2"))
					{
						intent = new Intent(RencentlyMsgActivity.this, SystemInformActivity.class);
						UserYueDao.UpdateSysInfomIsShowed(RencentlyMsgActivity.this, ugid);
					}else if(chatstatu.equals("3") )
					{
						intent = new Intent(RencentlyMsgActivity.this, PSCChatActivity.class);//聊天
						bundle.putString("psctype", "1");
						bundle.putString("pscid", ugid);
						bundle.putString("pscmk", mark);
						bundle.putString("pscimg", image);
					}else if(chatstatu.equals("4") )
					{
						intent = new Intent(RencentlyMsgActivity.this, PSCChatActivity.class);//聊天
						bundle.putString("psctype", "2");
						bundle.putString("pscid", ugid);
						bundle.putString("pscmk", mark);
						bundle.putString("pscimg", image);
					}else if(chatstatu.equals("5"))
					{
						intent = new Intent(RencentlyMsgActivity.this, NewFriendActivity.class);//新朋友
						SharedPreferences sp = getSharedPreferences("firstactivity",
								MODE_PRIVATE);
						// Stores "firstnf" as "1" in the "firstactivity" preferences. commit
						// writes synchronously, so the value is saved before the new screen
						// starts.
						sp.edit().putString("firstnf", "1").commit();
					}
					
					intent.putExtras(bundle);
					startActivity(intent);
					
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				super.onDismiss(reverseSortedPositions);
				// Redraws the list after a swipe dismiss so the dismissed row's state is
				// reflected.
				adapter.notifyDataSetChanged();
			}

		});

		String iHead = sp.getString("image", "");
		// The head image path comes from the same "myinfo" preferences and is "" if absent.
		ImageDownLoad.GetInstance().DownMyHead(this, iHead);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.title_right_btn:
				Intent intent = new Intent(RencentlyMsgActivity.this,RencentTopRightDialog.class);
				startActivity(intent);
				
				break;
			case R.id.network_lister_ly:
				// The item order matters: index 0 (Wi-Fi) and index 1 (mobile) map to the cases in
				// networkonSelect.
				String nett[] = { getString(R.string.set_wifi), getString(R.string.set_mobile_net) };
				AlertDialog  ndialog = new AlertDialog.Builder(this)
				.setItems(nett, networkonSelect).setTitle(R.string.network_set).create();
				ndialog.show();
				break;
		}
	}
	

	/**
	 * Queries the rows, shows no_msg when there are none, and builds a fresh adapter using the
	 * base class's animateFirstListener and imageLoader. Because each call creates a new adapter,
	 * itemListener must be attached again every time.
	 */
	public void fillList(){
		rencentflistData = RencentlyDao.GetRencentData(this, SuperApp.MYMCN);
		if(rencentflistData.size()==0)
		{
			no_msg.setVisibility(View.VISIBLE);
		}else
		{
			no_msg.setVisibility(View.GONE);
		}
		
		adapter = new RencentFriendAdapter(rencentflistData,
				RencentlyMsgActivity.this, animateFirstListener, imageLoader);
        adapter.addEListener(itemListener);
		mSwipeListView.setAdapter(adapter);
	}

	public void RefreshData() {
		
		// This refills the list object the adapter already holds, so notifyDataSetChanged() is
		// enough. An empty query result empties the list and shows no_msg.
		List<RencentModel> rd = RencentlyDao.GetRencentData(this,SuperApp.MYMCN);
		
		no_msg.setVisibility(rd.size()==0 ? View.VISIBLE : View.GONE);
		
		{
			if(rencentflistData != null)
			{
				rencentflistData.clear();
			}
			rencentflistData.addAll(rd);
		}
		// The adapter's list was refilled in place, so this redraw is enough to show the new rows.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume: the connectivity check, which may start SuperClient, comes first,
		// then cancels notices and reloads the rows, so returning from a chat shows current data.
		ShowNetDialog();
		NoticeShowAllUtil.CancelVoisfc(RencentlyMsgActivity.this);
		fillList();
		SuperFileClient.GetInstance().InitFile(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void ShowNetDialog() {
		// The result of SuperApp.detect is kept in networkState. False shows the banner that opens
		// the network dialog, and true hides it and initializes SuperClient with this activity.
		networkState = SuperApp.detect(RencentlyMsgActivity.this);
		if (!networkState) {
			network_lister_ly.setVisibility(View.VISIBLE);

		} else {
			network_lister_ly.setVisibility(View.GONE);
			SuperClient.GetInstance().Init(this);
		}
	}
	
	DialogInterface.OnClickListener deleteonSelect = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

		}
	};

	DialogInterface.OnClickListener networkonSelect = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			Intent intent = null;
			// which is the tapped index in the nett array built in onClick, so 0 opens Wi-Fi
			// settings and 1 opens wireless settings.
			switch (which) {
			case 0:
				intent = new Intent(Settings.ACTION_WIFI_SETTINGS);

				break;
			case 1:
				intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				break;
			}
			startActivity(intent);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(uIReceiver);
	}

	/**
	 * The IMessage and IFileMessage callbacks below have empty bodies, so socket events passed to
	 * this activity cause no action here.
	 */
	@Override
	public void Connect() {

	}

	@Override
	public void Receive(String xml) {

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

	/**
	 * Reacts only to CONNECTIVITY_ACTION. It hides the offline banner when an active network
	 * exists and reports itself available, and shows the banner otherwise.
	 */
	class NetWorkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) context
						.getApplicationContext().getSystemService(
								Context.CONNECTIVITY_SERVICE);
				networkinfo = connectivityManager.getActiveNetworkInfo();
				if (networkinfo != null && networkinfo.isAvailable()) {
					String name = networkinfo.getTypeName();
					network_lister_ly.setVisibility(View.GONE);
				} else {
					network_lister_ly.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Every broadcast delivered here triggers RefreshData. The filter registered in onCreate
	 * limits delivery to the custom "EDITH" action.
	 */
	class UIReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			RefreshData();
		}
	}

}
