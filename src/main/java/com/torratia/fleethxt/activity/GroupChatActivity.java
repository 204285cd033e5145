/*
 * Runs the chat screen for one group, whose id and name arrive as intent extras. It shows rows
 * from the groupchat table 30 at a time, sends text through SuperClient and voice or image files
 * through SuperFileClient and SuperImgClient, and refreshes when a socket client or a broadcast
 * reports new data. Each send writes a groupchat row whose sendyn is y, n or w (waiting) and then
 * calls fillList to rebuild the list; a file row stays at w until a receipt arrives or a 15-second
 * timer marks it n. Socket callbacks and timer ticks post what codes to one Handler, which does
 * the UI work, and the fields nowTime, body and isSend carry the last send to onDestroy, which
 * writes the recent-chat entry.
 */
package com.torratia.fleethxt.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.adapter.GroupChatAdapter;
import com.torratia.fleethxt.img.AsynImageUtil;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IImgMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.socket.SuperImgClient;
import com.torratia.fleethxt.speech.FileOperate;
import com.torratia.fleethxt.speech.MediaRecordFunc;
import com.torratia.fleethxt.sql.AllGroupDao;
import com.torratia.fleethxt.sql.GroupChatDao;
import com.torratia.fleethxt.sql.MsgStatisticalDao;
import com.torratia.fleethxt.sql.RencentlyDao;
import com.torratia.fleethxt.sql.SQLiteDatabaseDao;
import com.torratia.fleethxt.trferpro.ProduceAgreeUtil;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.E_Event;
import com.torratia.fleethxt.util.E_Listener;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.NoticeShowAllUtil;
import com.torratia.fleethxt.util.SuperApp;
import com.torratia.fleethxt.util.SystemBellUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 群聊界面
 * 
 */

@SuppressLint("NewApi")
public class GroupChatActivity extends BaseChatActivity implements
		View.OnClickListener, IMessage, IFileMessage, IImgMessage {

	private Button back_btn, gother_msg_btn, gsend_text_msg_btn;
	private ImageButton group_info, show_voice_btn, show_keyboard_btn,
			gchat_biaoqing_btn;
	private Button sendvoice_btn;
	private RelativeLayout input_rl, recording_ly;
	private TextView chat_group_name, recording_text, recording_cancel_text;
	/**
	 * groupid and groupname come from the intent in onCreate. nowTime holds the time of the last
	 * message sent, but after a received message the handler overwrites it with GetCurrentTimes,
	 * and onDestroy uses whichever value is current for the recent-chat row.
	 */
	private String groupid = "", groupname = "", nowTime = "";
	/**
	 * Static, so it refers to the view of the most recently created instance of this screen;
	 * StartRecorder receives it when recording begins.
	 */
	private static ImageView voice_amplitude;
	private GCReceiver uIReceiver;
	private ImageView recording_icon;
	private LinearLayout meminfo_loading;
	private Uri photoUri;
	/**
	 * Set from SuperApp.detect before a tool-grid click and before a text send; false shows the
	 * check-network toast.
	 */
	boolean networkState;
	private GroupChatAdapter adapt;
	/**
	 * Comma-separated fields of the last Receive payload: sequence, success flag and code, in that
	 * order.
	 */
	private String[] data;
	// 录音时间记录
	private long startTime = 0, playTime = 0;
	// ////表情布局//////////
	private RelativeLayout bottom_rl;
	private android.support.v4.view.ViewPager cf_Pager;
	private GridView cf_grid;
	// 页卡图片
	private ImageView page_one, page_two;
	// ////////表情定义//////////////
	private int[] imageIds = new int[15 * 6];
	private ProgressBar loadInfo;
	private LinearLayout loadLayout;
	// 当前起始页
	private int currentPage = 1, allRecorders = 0, pageSize = 1;
	/**
	 * First visible list position, kept up to date by onScroll. Position 0 is the loading header,
	 * so a value of 0 means the top of the history is in view, which is one of the conditions for
	 * AppendDate. It starts at -1 until the first scroll callback.
	 */
	int firstItem = -1;
	/**
	 * Rows behind GroupChatAdapter. fillList clears and refills it from page 1, and AppendDate
	 * inserts each further page at index 0.
	 */
	private ArrayList<HashMap<String, Object>> AbList = new ArrayList<HashMap<String, Object>>();
	private String iHead = "";

	/**
	 * Set by every send path. onDestroy writes the recent-chat entry only when it is true, using
	 * body as the summary text.
	 */
	boolean isSend = false;
	String body = "";

	private static final int MSG = 1;
	private static final int FILE = 2;
	private static final int UPDATEFAV = 3;
	private static final int ERROR = 4;
	private static final int RESQGI = 5;
	private static final int IVTIME = 8;
	private static final int SENDYUE = 9;
	private static final int CLOSETIMER = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise the platform throws
		// when the feature is requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 进入页面时隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.chat_group);
		FileOperate.CreateMcnFile(this);
		// 获取群ID和群名称
		Bundle bundle = getIntent().getExtras();
		// getExtras is dereferenced directly, so the starting intent must carry extras. groupid
		// then drives every query, the socket payloads and the recorder setup.
		groupid = bundle.getString("groupid");
		groupname = bundle.getString("groupname");
		// 定义广播接收方,动态注册
		uIReceiver = new GCReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.GUPDATEFILEDATA");
		// Registered here and unregistered in onDestroy. Each GUPDATEFILEDATA broadcast posts MSG,
		// which reloads the list.
		registerReceiver(uIReceiver, intentFilter);
		// Shared field that GetGroupLimitMsgId receives in SendIV, SendImg and the resend dialog.
		SuperApp.FRIEND_OR_GROUP_MCN = groupid;
		// 如果进入聊天页面，设置为00，表示进入聊天页面
		SharedPreferences spnmsgchat = getSharedPreferences("nmsgchat",
				Context.MODE_PRIVATE);
		spnmsgchat.edit().putString("nmtype", "00").commit();
		// Marks this group's stored messages as shown when the screen opens. updateIsShow repeats
		// this when new data arrives while this screen is on top.
		GroupChatDao.UpdateGroupIsShowed(GroupChatActivity.this, groupid);
		SharedPreferences getinfo = getSharedPreferences("myinfo",
				Context.MODE_PRIVATE);
		// MYMCN is the fromid put on every outgoing row and a key of every query. It must be
		// loaded here, before MediaRecordFunc.InitValue at the end of onCreate and before fillList
		// runs in onResume.
		SuperApp.MYMCN = getinfo.getString("mcn", "");
		iHead = getinfo.getString("image", "");

		back_btn = (Button) this.findViewById(R.id.back_btn);
		chat_group_name = (TextView) this.findViewById(R.id.chat_group_name);
		group_info = (ImageButton) this.findViewById(R.id.group_info);
		listView = (ListView) this.findViewById(R.id.listview_showtext);
		show_voice_btn = (ImageButton) this.findViewById(R.id.show_voice_btn);
		show_keyboard_btn = (ImageButton) this
				.findViewById(R.id.show_keyboard_btn);
		input_msgtext = (EditText) this.findViewById(R.id.input_group_msgtext);
		input_rl = (RelativeLayout) this.findViewById(R.id.input_rl);
		sendvoice_btn = (Button) this.findViewById(R.id.sendvoice_btn);
		gchat_biaoqing_btn = (ImageButton) this
				.findViewById(R.id.gchat_biaoqing_btn);
		recording_icon = (ImageView) this.findViewById(R.id.recording_icon);
		recording_ly = (RelativeLayout) this.findViewById(R.id.recording_ly);
		recording_ly.setVisibility(View.GONE);
		voice_amplitude = (ImageView) this.findViewById(R.id.voice_amplitude);

		gother_msg_btn = (Button) this.findViewById(R.id.gother_msg_btn);
		gsend_text_msg_btn = (Button) this
				.findViewById(R.id.gsend_text_msg_btn);
		// The send button stays hidden until the text watcher sees input; the other-functions
		// button shows in its place.
		gsend_text_msg_btn.setVisibility(View.GONE);
		meminfo_loading = (LinearLayout) this
				.findViewById(R.id.meminfo_loading);
		meminfo_loading.setVisibility(View.GONE);
		recording_text = (TextView) this.findViewById(R.id.recording_text);
		recording_cancel_text = (TextView) this
				.findViewById(R.id.recording_cancel_text);

		recording_ly.setVisibility(View.GONE);
		recording_cancel_text.setVisibility(View.GONE);
		// Builds the bottom tool panel before any listener is attached, because the focus listener
		// and the list's touch listener both read bottom_rl.
		InitViewPager();
		back_btn.setOnClickListener(this);
		group_info.setOnClickListener(this);
		show_voice_btn.setOnClickListener(this);
		show_keyboard_btn.setOnClickListener(this);
		gchat_biaoqing_btn.setOnClickListener(this);
		gother_msg_btn.setOnClickListener(this);

		sendvoice_btn.setOnClickListener(this);
		SendVoiceListener svl = new SendVoiceListener();
		// The touch listener drives recording. It returns false, so the click listener still
		// receives the event.
		sendvoice_btn.setOnTouchListener(svl);
		gsend_text_msg_btn.setOnClickListener(this);
		// 监听输入框
		input_msgtext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Toggles between the send button and the other-functions button. Text longer than
				// 700, as GetConLen counts it after SuperReplease, only triggers a warning here;
				// the text stays in the box, and the send handler is the one that refuses it.
				if (input_msgtext.getText().toString().length() > 0) {
					gother_msg_btn.setVisibility(View.GONE);
					gsend_text_msg_btn.setVisibility(View.VISIBLE);
					// 输入框字符长度判断
					String msgStr = input_msgtext.getText().toString();
					if (SuperApp.GetConLen(SuperApp.SuperReplease(msgStr)) > 700) {
						SuperApp.SingleToast(GroupChatActivity.this,
								getString(R.string.text_is_long_no_send),
								Toast.LENGTH_LONG);
					} 

				} else {
					gother_msg_btn.setVisibility(View.VISIBLE);
					gsend_text_msg_btn.setVisibility(View.GONE);

				}
			}
		});
		input_msgtext.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 当键盘出现时，其他功能区隐藏
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// isActive() without a view argument reports whether any view is served by the
				// input method, so a focus change while the keyboard is up closes the tool panel.
				boolean isOpen = imm.isActive();
				if (isOpen) {
					bottom_rl.setVisibility(View.GONE);
				}
			}
		});

		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On touch-down the tool panel and the keyboard close. Returning false leaves the
				// event to the ListView, so scrolling still works.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

					if (bottom_rl.getVisibility() == View.VISIBLE) {
						bottom_rl.setVisibility(View.GONE);
					}
					input_msgtext.clearFocus();
					imm.hideSoftInputFromWindow(input_msgtext.getWindowToken(),
							0);
				}
				return false;
			}
		});
		// 加头部
		loadLayout = new LinearLayout(this);
		// A small spinner is used as the list header to show that older history exists. It is
		// added here, before fillList sets the adapter, because older platform versions reject a
		// header added after setAdapter.
		loadLayout.setGravity(Gravity.CENTER);
		loadInfo = new ProgressBar(this, null,
				android.R.attr.progressBarStyleSmall);
		loadLayout.addView(loadInfo, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
		listView.addHeaderView(loadLayout);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scorllState) {
				// Paging fires only when all four conditions hold: the header row is first, the
				// scroll has stopped, more pages remain, and the total exceeds one page of 30.
				// Example: 61 rows give pageSize 3, so two stops at the top load pages 2 and 3,
				// and further scrolling does nothing.
				if (firstItem == 0 && (currentPage < pageSize)
						&& scorllState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& (allRecorders > 30)) {
					// 当前已滚动到最上面的位置
					currentPage++;
					AppendDate();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisible,
					int visibleCount, int totalCount) {
				firstItem = firstVisible;
			}
		});
		SuperApp.GetVoiceY();

		// 当前activity放进list
		MyApplication.getInstance().addActivity(this);
		// Hands the sender id and the group id to the recorder helper; MYMCN must already be set
		// above.
		MediaRecordFunc.InitValue(SuperApp.MYMCN, groupid);

	}

	/**
	 * 定义初始化数据
	 */
	private void InitViewPager() {
		// 初始化表情
		bottom_rl = (RelativeLayout) this.findViewById(R.id.bottom_rl);
		// The panel starts hidden; gother_msg_btn toggles it through RlAndInputShowHide.
		bottom_rl.setVisibility(View.GONE);
		cf_Pager = (ViewPager) findViewById(R.id.cf_Pager);
		// 用来存储要滑动的页面
		ArrayList<View> views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater(); // 获取LayoutInflater对象
		View view1 = inflater.inflate(R.layout.chat_bottom_item_lay, null);
		cf_grid = (GridView) view1.findViewById(R.id.cf_grid);
		// 底部点击事件
		ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
		// Builds one grid cell per entry of SuperApp.itemImages, paired by index with itemTexts,
		// so itemTexts must be at least as long or this loop throws.
		for (int i = 0, j = SuperApp.itemImages.length; i < j; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", SuperApp.itemImages[i]);
			map.put("itemText", SuperApp.itemTexts[i]);
			meumList.add(map);
		}
		SimpleAdapter sa = new SimpleAdapter(this, meumList,
				R.layout.chat_bottom_item, new String[] { "itemImage",
						"itemText" },
				new int[] { R.id.itemImage, R.id.itemText });
		cf_grid.setAdapter(sa);
		cf_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The network is checked first; with no network, no grid item does anything beyond
				// the toast.
				networkState = SuperApp.detect(GroupChatActivity.this);
				if (!networkState) {
					SuperApp.SingleToast(GroupChatActivity.this,
							getString(R.string.please_check_network_con),
							Toast.LENGTH_SHORT);
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					SharedPreferences sharesetinfo = getSharedPreferences(
							"funsc", Context.MODE_PRIVATE);
					String fimg = sharesetinfo.getString("fimg", "");
					// position is the cell index. Cell 0 opens the photo screen in album mode and
					// cell 10 in camera mode, both only when the funsc preference fimg is 1 and
					// SuperApp.isSwitch passes. Cells 1 to 4 only show a toast, and any other
					// index does nothing.
					switch (position) {

					case 0:
						if (fimg.equals("1")) {
							if (SuperApp.isSwitch(GroupChatActivity.this)) {
								intent.setClass(GroupChatActivity.this,
										FGChatPhotoDealActivity.class);
								bundle.putString("chatType", "group");
								bundle.putString("photoType", "album");
								bundle.putString("fgid", groupid);
								intent.putExtras(bundle);
								// Uses request code 4. onActivityResult matches on result code 4
								// and reads path and serverpath from the returned extras.
								startActivityForResult(intent, 4);
							} else {
								SuperApp.SingleToast(GroupChatActivity.this,
										getString(R.string.image),
										Toast.LENGTH_SHORT);
							}
						} else {
							SuperApp.SingleToast(GroupChatActivity.this,
									getString(R.string.image)
											+ getString(R.string.service_is_close),
									Toast.LENGTH_SHORT);
						}
						break;
					case 1:
						SuperApp.SingleToast(GroupChatActivity.this,
								getString(R.string.chat_bottom_video),
								Toast.LENGTH_SHORT);
						break;
					case 2:
						SuperApp.SingleToast(GroupChatActivity.this,
								getString(R.string.chat_bottom_location),
								Toast.LENGTH_SHORT);
						break;
					case 3:
						SuperApp.SingleToast(GroupChatActivity.this,
								getString(R.string.chat_bottom_fav),
								Toast.LENGTH_SHORT);
						break;
					case 4:
						SuperApp.SingleToast(GroupChatActivity.this,
								getString(R.string.chat_bottom_videochat),
								Toast.LENGTH_SHORT);
						break;

					case 10:
						if (fimg.equals("1")) {
							if (SuperApp.isSwitch(GroupChatActivity.this)) {
								intent.setClass(GroupChatActivity.this,
										FGChatPhotoDealActivity.class);
								bundle.putString("chatType", "group");
								bundle.putString("photoType", "take");
								bundle.putString("fgid", groupid);
								intent.putExtras(bundle);
								startActivityForResult(intent, 4);
							} else {
								SuperApp.SingleToast(GroupChatActivity.this,
										getString(R.string.take_photo_title),
										Toast.LENGTH_SHORT);
							}
						} else {
							SuperApp.SingleToast(GroupChatActivity.this,
									getString(R.string.image)
											+ getString(R.string.service_is_close),
									Toast.LENGTH_SHORT);
						}
						break;

					default:
						break;
					}

				}
			}
		});
		views.add(view1);

		// The second page inflates the same layout but gets no adapter, so its grid shows no
		// cells.
		View view2 = inflater.inflate(R.layout.chat_bottom_item_lay, null);
		views.add(view2);

		page_one = (ImageView) this.findViewById(R.id.page_one);
		page_two = (ImageView) this.findViewById(R.id.page_two);
		// 设置默认选中
		page_one.setImageResource(R.drawable.page_select);
		page_two.setImageResource(R.drawable.page_no_select);
		// The two inflated views are the pager pages; MyViewPagerAdapter adds and removes them
		// when the pager asks for them.
		cf_Pager.setAdapter(new MyViewPagerAdapter(views));
		cf_Pager.setCurrentItem(0);
		cf_Pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// 当滑动状态改变时
				if (cf_Pager.getCurrentItem() == 0) {
					page_one.setImageResource(R.drawable.page_select);
					page_two.setImageResource(R.drawable.page_no_select);
				} else {
					page_one.setImageResource(R.drawable.page_no_select);
					page_two.setImageResource(R.drawable.page_select);
				}
			}
		});
	}

	/**
	 * 填充ListView
	 */
	private void fillList() {
		
		// fillList always restarts at page 1. After any send or refresh, older pages that were
		// loaded by scrolling are dropped and paging starts over.
		if( AbList != null) {
			AbList.clear();
		}
		currentPage=1;
		pageSize=1;
		allRecorders = GroupChatDao.getCount(GroupChatActivity.this, groupid,
				SuperApp.MYMCN);
		if (allRecorders <= 30) {
			loadInfo.setVisibility(View.GONE);
		} else {
			loadInfo.setVisibility(View.VISIBLE);
		}
		System.out.println("总记录=======" + allRecorders);
		// Ceiling division by the page size of 30. For example, 61 rows give (61 + 29) / 30 = 3
		// pages and 30 rows give 1 page. 0 rows give 0 pages, so currentPage 1 is not below
		// pageSize and no paging happens.
		pageSize = (allRecorders + 30 - 1) / 30;
		ArrayList<HashMap<String, Object>> GroupChatList = GroupChatDao
				.GetAllGroupChatMsgData(GroupChatActivity.this, groupid,
						SuperApp.MYMCN, currentPage, 30);
		// The fetched page is inserted and the whole list is reversed. Because the list was just
		// cleared, this reverses only page 1, in the same way AppendDate reverses each further
		// page.
		AbList.addAll(0, GroupChatList);
		Collections.reverse(AbList);
		System.out.println("AbList.size======" + AbList.size());
		for (int i = 0; i < AbList.size(); i++) {
			System.out.println("body=====" + AbList.get(i).get("body"));
		}
		// A new adapter is built on every fill, so the event listener has to be attached again to
		// each new adapter.
		adapt = new GroupChatAdapter(AbList, this, animateFirstListener,
				imageLoader, 30, iHead);
		listView.setAdapter(adapt);
		listView.setDividerHeight(0);
		adapt.addEListener(eventListener);
		// 设置默认选中
		listView.setSelection(GroupChatList.size());
	}

	/**
	 * 动态加载数据
	 */
	private void AppendDate() {
		System.out.println("AppendDate.size()==============");

		// Fetches page currentPage, which the scroll listener has already incremented, and
		// reverses it like page 1 so that the combined list keeps one order.
		final List<HashMap<String, Object>> list = GroupChatDao
				.GetAllGroupChatMsgData(GroupChatActivity.this, groupid,
						SuperApp.MYMCN, currentPage, 30);
		Collections.reverse(list);
		// The adapter's count grows by the number of rows added. Once the count equals
		// allRecorders no page remains, and the spinner header is removed.
		adapt.setCount(adapt.getCount() + list.size());
		if (allRecorders == adapt.getCount()) {
			listView.removeHeaderView(loadLayout);
		}
		// Prepending shifts every row already shown down by list.size() positions.
		AbList.addAll(0, list);
		adapt.notifyDataSetChanged();

		// After 200 ms the selection moves to position list.size(). With the header at position 0,
		// that position is the last newly added row, so the row the user was reading stays near
		// the top instead of the list jumping.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 设置默认选中
				listView.setSelection(list.size());
			}
		}, 200);
		System.out.println("list.size()==============" + list.size());
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.show_voice_btn:
			// 是否关闭语音
			SharedPreferences spfvoc = getSharedPreferences("funsc",
					Context.MODE_PRIVATE);
			// Voice mode needs the funsc preference fvoc to be 1. It swaps the text row for the
			// hold-to-talk button and hides the keyboard.
			if (spfvoc.getString("fvoc", "").equals("1")) {
				// 显示语音按钮
				show_voice_btn.setVisibility(View.GONE);
				input_rl.setVisibility(View.GONE);
				input_msgtext.clearFocus();
				imm.hideSoftInputFromWindow(input_msgtext.getWindowToken(), 0);
				show_keyboard_btn.setVisibility(View.VISIBLE);
				sendvoice_btn.setVisibility(View.VISIBLE);

			} else {
				SuperApp.SingleToast(GroupChatActivity.this,
						getString(R.string.voice)
						+ getString(R.string.service_is_close),
						Toast.LENGTH_SHORT);
			}

			break;
		case R.id.show_keyboard_btn:
			show_keyboard_btn.setVisibility(View.GONE);
			sendvoice_btn.setVisibility(View.GONE);
			show_voice_btn.setVisibility(View.VISIBLE);
			input_rl.setVisibility(View.VISIBLE);
			input_msgtext.requestFocus();
			imm.showSoftInput(input_msgtext,
					InputMethodManager.SHOW_FORCED);
			break;
		case R.id.group_info:
			Intent intent = new Intent();
			intent.setClass(GroupChatActivity.this, GroupInfoActivity.class);
			Bundle bundle = new Bundle();
			// 传值群ID传到群资料界面
			bundle.putString("groupid", groupid);
			bundle.putString("groupname", groupname);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.gchat_biaoqing_btn:
			CreateExpressionDialog();
			break;
		case R.id.gother_msg_btn:
			RlAndInputShowHide(imm);
			break;

		case R.id.gsend_text_msg_btn:
			// Blank or whitespace-only text is refused first. A missing network only shows a toast
			// and the send still goes ahead, in which case SendMsg records the row as n. The text
			// is escaped with SuperReplease, and it is sent only when its length, as GetConLen
			// counts it, is at most 700.
			networkState = SuperApp
					.detect((GroupChatActivity.this));
			if (input_msgtext.getText().toString().trim()
					.equalsIgnoreCase("")) {
				SuperApp.SingleToast(
						this,
						getString(R.string.please_input_sendchat),
						Toast.LENGTH_SHORT);
			} else {
				try {
					if (!networkState) {
						SuperApp.SingleToast(
								this,
								getString(R.string.please_check_network_con),
								Toast.LENGTH_SHORT);
					}
					// 控制输入字符的长度，必须是700个字以内
					String msgStr = input_msgtext.getText().toString();
					//转义
					msgStr=SuperApp.SuperReplease(msgStr);
					if (SuperApp.GetConLen(msgStr) > 700) {
						SuperApp.SingleToast(
								this,
								getString(R.string.text_is_long_no_send),
								Toast.LENGTH_LONG);
					} else {
						SendMsg(msgStr);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Toggles the tool panel against the keyboard: an open panel closes and the keyboard opens,
	 * while a closed panel opens and the keyboard closes. In both cases the text row returns and
	 * voice mode ends.
	 */
	private void RlAndInputShowHide(InputMethodManager imm) {
		if (bottom_rl.getVisibility() == View.VISIBLE) {
			input_msgtext.requestFocus();
			bottom_rl.setVisibility(View.GONE);
			// 显示软键盘
			imm.showSoftInput(input_msgtext,
					InputMethodManager.SHOW_FORCED);
		} else {
			input_msgtext.clearFocus();
			imm.hideSoftInputFromWindow(input_msgtext.getWindowToken(), 0);
			bottom_rl.setVisibility(View.VISIBLE);
		}
		show_keyboard_btn.setVisibility(View.GONE);
		sendvoice_btn.setVisibility(View.GONE);
		show_voice_btn.setVisibility(View.VISIBLE);
		input_rl.setVisibility(View.VISIBLE);
	}

	/**
	 * 发送文本消息
	 * 
	 * @param msgStr
	 */
	private void SendMsg(String msgStr) {
		// 获取系统时间
		Date date = new Date(System.currentTimeMillis());
		// The time is kept as month-day hour:minute. GetGCtime's stored value is compared against
		// it to set the row's isshowtime flag.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		nowTime = format.format(date);
		try {

			String xml = XmlGenerate.SendGroupMsgGeneraXml(
					"113", SuperApp.MYMCN, groupid,
					nowTime, msgStr);
			// Send's boolean becomes the row's sendyn: y on success, which is also counted through
			// MsgStatisticalDao, and n on failure. Text messages have no receipt timer.
			boolean isSendServer = SuperClient.GetInstance().Send(xml);
			// The recent-chat summary keeps the unescaped text when it came from the input box,
			// while the database row holds the escaped msgStr.
			String inputStr = input_msgtext.getText().toString();
			// fromInput is true when the escaped box text equals msgStr, which is the case for a
			// send from the input box. Only then is the box cleared, so a resend of a stored
			// message leaves any draft in place.
			boolean fromInput = SuperApp.SuperReplease(inputStr).equals(msgStr);
			body = fromInput ? inputStr : msgStr;
			isSend = true;
			ContentValues values = new ContentValues();
			values.put("fromid", SuperApp.MYMCN);
			values.put("fromname", getString(R.string.me));
			values.put("gid", groupid);
			values.put("time", nowTime);
			values.put("body", msgStr);
			values.put("chatstatu", "1");
			values.put("mymcn", SuperApp.MYMCN);
			values.put("isShowed", "1");
			if (isSendServer) {
				values.put("sendyn", "y");
				// 添加统计信息
				MsgStatisticalDao.AddMsgRecord(GroupChatActivity.this,
						SuperApp.MYMCN, nowTime, "0", "1");
			} else {
				values.put("sendyn", "n");
			}
			values.put("uimage", iHead);
			String rgtimeStr = GroupChatDao.GetGCtime(
					GroupChatActivity.this, groupid, SuperApp.MYMCN);
			// isshowtime becomes 1 when TimeCompare of the group's last stored time against now
			// returns true, and 0 otherwise.
			if (SuperApp.TimeCompare(rgtimeStr, nowTime))
				values.put("isshowtime", "1");
			else
				values.put("isshowtime", "0");
			// For text all ten extension columns are 0. The file senders instead store the message
			// type in extension2 and the play time in extension3.
			values.put("extension1", "0");
			values.put("extension2", "0");
			values.put("extension3", "0");
			values.put("extension4", "0");
			values.put("extension5", "0");
			values.put("extension6", "0");
			values.put("extension7", "0");
			values.put("extension8", "0");
			values.put("extension9", "0");
			values.put("extension10", "0");
			SQLiteDatabaseDao.getInstance(GroupChatActivity.this)
					.InsertValue("groupchat", null, values);
			// 填充到ListView
			fillList();
			if (fromInput) {
				input_msgtext.setText("");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		NoticeShowAllUtil.CancelVoisfc(this);
		// On every resume the activity is handed to SuperClient.Init, and both the group nick and
		// the list are reloaded, so changes made in other screens appear on return.
		SuperClient.GetInstance().Init(this);
		String ggn = AllGroupDao.GetGroupNick(GroupChatActivity.this,
				SuperApp.MYMCN, groupid);
		chat_group_name.setText(ggn);
		//是否有结束activity的操作
		SharedPreferences setinfo = getSharedPreferences("finishactivity",Context.MODE_PRIVATE);
		// Another screen can set finishgroupchat to 1 to close this one on return. The flag is
		// cleared first so it acts only once. finish() does not return early, so fillList below
		// still runs.
		if(setinfo.getInt("finishgroupchat", 0)==1)
		{
			setinfo.edit().putInt("finishgroupchat", 0).commit();
			finish();
		}
		
		fillList();
		applyScrollListener();
	}

	@Override
	protected void onDestroy() {
		// CLOSETIMER with arg1 1 cancels both the receipt timer and the recording timer. Releasing
		// the voice button sends CLOSETIMER without arg1, which cancels only the recording timer.
		super.onDestroy();
		Message m = new Message();
		m.what = CLOSETIMER;
		m.arg1 = 1;
		handler.sendMessage(m);
		// Rows still waiting for the server's receipt are marked failed when the screen closes.
		UpdateSendFileStatu("n");
		// 释放广播
		unregisterReceiver(uIReceiver);
		// 更新recently表
		List<String> listStr = RencentlyDao.GetRencentFriendID(this, groupid,
				SuperApp.MYMCN, "1");
		// Only runs when something was sent. The group's recent entry is updated when RencentlyDao
		// already has one of type 1, otherwise it is added, using body and nowTime.
		if (isSend) {
			if (listStr.size() > 0) {
				RencentlyDao.UpdateRecentData(this, groupid, groupname, nowTime,
						body, "head2", "1", "0");
			} else {
				RencentlyDao.AddRecentData(this, groupid, groupname, "head2",
						nowTime, body, "1", "0");
			}
		}
		MediaRecordFunc.StopPlayRecorder();

		// Both the memory cache and the disk cache of the image loader are cleared on each close.
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();

	}

	// 播放声音
	public void playSounds(int sound, int number) {
		SharedPreferences getinfo = getSharedPreferences("myinfo",
				Context.MODE_PRIVATE);
		// The list bell plays unless mnbtr is 0, so a missing value counts as on. sysbell selects
		// the bell and defaults to 0.
		if (!getinfo.getString("mnbtr", "").equals("0")) {
			int sysBell = getinfo.getInt("sysbell", 0);
			SystemBellUtil.PlayListBell(this, sysBell);
		}

	}

	@Override
	public void Connect() {
	}

	@Override
	public void Receive(String xml) {
		// Fields 0 to 2 are read directly, so a payload with fewer than three comma-separated
		// fields throws. Sequence 113 maps to MSG. For 106 and 104, succ 1 maps to FILE or RESQGI,
		// and a failure maps to SENDYUE when code is 0 and to ERROR otherwise. A 106 succ that is
		// neither 0 nor 1, or any other sequence, leaves what at 0, which handleMessage ignores.
		data = xml.split(",");
		String seq = data[0];
		String succ = data[1];
		String code = data[2];
		Message m = new Message();
		if (seq.equals("113")) {
			m.what = MSG;
		} else if (seq.equals("106")) {
			if (succ.equals("1")) {
				m.what = FILE;
			} else if (succ.equals("0")) {
				if ("0".equals(code)) {
					m.what = SENDYUE;
				} else {
					m.what = ERROR;
				}
			}
		} else if (seq.equals("104")) {
			if (succ.equals("1")) {
				m.what = RESQGI;
			} else {
				if ("0".equals(code)) {
					m.what = SENDYUE;
				} else {
					m.what = ERROR;
				}
			}
		}
		// Posting to the handler moves the work onto the thread that created the handler, where
		// fillList and toasts can touch views.
		handler.sendMessage(m);
	}

	private void updateIsShow() {
		ActivityManager manager;
		manager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Reads the top activity through getRunningTasks(1) and matches on its name text, so
		// messages are marked shown only while a group chat screen is in front.
		ActivityManager.RunningTaskInfo rti = manager.getRunningTasks(1).get(0);
		ComponentName component = rti.topActivity;
		String cpName = component.toString();
		if (cpName.contains("GroupChatActivity")) {
			GroupChatDao.UpdateGroupIsShowed(GroupChatActivity.this, groupid);
		}
	}

	@Override
	public void Error(Exception ex) {
	}

	@Override
	public void DisConnect() {
	}

	private void GetImgInfo(String path, String serverpath) {
		try {
			String gipath;
			// serverpath "0" means only the local path is used. Otherwise the server copy is sent
			// when available() reports at most 80 * 1024 = 81920 bytes, and the local path is sent
			// when the server copy is larger. Either way the row's body is path.
			if (serverpath.equals("0")) {
				gipath = path;
			} else {
				gipath = serverpath;
				FileInputStream inptStream = new FileInputStream(gipath);
				if (inptStream.available() > 80 * 1024) {
					gipath = path;
				} else {
					System.out.println("图库<80KB，从图库取图片");
					gipath = serverpath;
				}
				inptStream.close();
			}
			FileInputStream inptStream = new FileInputStream(gipath);
			// available() is taken as the file size, and the whole file is read into one buffer;
			// the loop repeats reads into that buffer until end of stream.
			int imgLen = inptStream.available();
			byte[] imgByte = new byte[imgLen];
			while (inptStream.read(imgByte, 0, imgLen) != -1) {
			}
			inptStream.close();
			// GetImgInfo sends as type 1 with play time 0.
			SendImg(path, 0, "1", imgLen, imgByte);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void GetVoiceInfo(String path, long ptime) {
		try {
			FileInputStream inptStream = new FileInputStream(path);
			// Reads the file the same way as for images; an empty file skips the loop, and zero
			// bytes are passed on.
			int voiceByteLen = inptStream.available();
			byte[] voiceByte = new byte[voiceByteLen];
			while (voiceByteLen > 0
					&& inptStream.read(voiceByte, 0, voiceByteLen) != -1) {
			}
			inptStream.close();
			SendIV(path, ptime, "2", voiceByteLen, voiceByte);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches the result code 4 returned by the photo screen, not the request code; the
		// returned extras must carry path and serverpath.
		if (resultCode == 4) {
			Bundle b = data.getExtras();
			String path = b.getString("path");
			String serverpath = b.getString("serverpath");
			GetImgInfo(path, serverpath);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 录音
	 */
	// 开始执行点击动作
	class SendVoiceListener implements View.OnTouchListener {
		/**
		 * A press starts recording only when isLuzhi allows it. Sliding above SuperApp.ChatVoiceY
		 * switches to cancel mode. A release runs VoiceChuli once, unless the 31-second limit has
		 * already run it.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			// 语音输入
			case R.id.sendvoice_btn:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (isLuzhi) {
						isSanshi = false;
						isSendVoice = true;
						startTime = System.currentTimeMillis();
						recording_ly.setVisibility(View.VISIBLE);
						sendvoice_btn
								.setText(getString(R.string.loosen_the_end));
						recording_icon
								.setBackgroundResource(R.drawable.chat_voice_redia_icon);
						MediaRecordFunc.StartRecorder(voice_amplitude);
						StartSvTimer();
						// Taken immediately after the start time is set, so this value is about 0;
						// VoiceChuli recomputes playTime at release.
						Long spentTime = System.currentTimeMillis() - startTime;
						Long minius = (spentTime / 1000) / 60;
						Long seconds = (spentTime / 1000) % 60;
						playTime = minius * 60 + seconds;
					}

				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					rawY = event.getRawY();
					// Raw Y grows downward. At or below the threshold the recording will be sent;
					// above it, releasing cancels and deletes the file.
					if (rawY >= SuperApp.ChatVoiceY) {
						isSendVoice = true;
						recording_icon
								.setBackgroundResource(R.drawable.chat_voice_redia_icon);
						recording_text.setVisibility(View.VISIBLE);
						recording_cancel_text.setVisibility(View.GONE);
					} else {
						isSendVoice = false;
						recording_icon
								.setBackgroundResource(R.drawable.chat_redia_cancel_icon);
						recording_text.setVisibility(View.GONE);
						recording_cancel_text.setVisibility(View.VISIBLE);

					}
				}

				else if (event.getAction() == MotionEvent.ACTION_UP) {
					// isSanshi prevents handling the same recording twice after IVTIME has already
					// processed it, and isLuzhi becomes true again so that the next press can
					// record.
					if (!isSanshi) {
						VoiceChuli();
						isSanshi = true;
					}
					isLuzhi = true;
					// Without arg1 this message cancels only the recording timer, so a pending
					// receipt timer keeps running.
					Message m = new Message();
					m.what = CLOSETIMER;
					handler.sendMessage(m);
				}
				break;

			default:
				break;
			}
			return false;
		}

	}

	/**
	 * False while the finger is above the cancel threshold; VoiceChuli reads it at release.
	 */
	boolean isSendVoice = true;
	float rawY = 0;
	/** 语音计时器 **/
	int svCounter = 0;
	/**
	 * Daemon timer for the 31-second recording limit; StartSvTimer replaces it on each press.
	 */
	private Timer svtimer = new Timer(true);
	/** 语音计时器结束 **/
	// 当前语音按钮是结束状态
	private boolean isSanshi = false;
	// 当前语音按钮是录制状态
	private boolean isLuzhi = true;

	private void StartSvTimer() {
		// A java.util.Timer cannot schedule new tasks after cancel, which CLOSETIMER and IVTIME
		// call, so a fresh timer is created before scheduling.
		if (svtimer != null) {
			svtimer = new Timer(true);
		}
		svCounter = 0;
		svtimer.schedule(new TimerTask() {
			public void run() {
				svCounter++;
				// Ticks start after 1 s and repeat every second, so the 31st tick, about 31 s
				// after the press, posts IVTIME to stop and send the recording.
				if (svCounter == 31) {
					svCounter = 0;
					Message m = new Message();
					m.what = IVTIME;
					handler.sendMessage(m);
				}
			}
		}, 1000, 1000);
	}

	/**
	 * 语音处理
	 */
	private void VoiceChuli() {
		try {
			recording_ly.setVisibility(View.GONE);
			sendvoice_btn.setText(getString(R.string.hold_down_talk));
			// 声音录制结果
			String path = MediaRecordFunc.MediaFile.getAbsolutePath();
			if (isSendVoice) {
				// Example: a hold of 12,400 ms gives 12 s, so minius 0, seconds 12 and playTime
				// 12, and the recording is sent. A hold of 1,900 ms gives 1, which is below 2, so
				// the file is deleted.
				Long spentTime = System.currentTimeMillis() - startTime;// 结束时间减去开始时间，除以1000取出秒数，然后计算分钟
				Long minius = (spentTime / 1000) / 60;
				Long seconds = (spentTime / 1000) % 60;
				playTime = minius * 60 + seconds;

				if (playTime < 2) {
					MediaRecordFunc.StopRecorderAndDelete(path);
					SuperApp.SingleToast(GroupChatActivity.this,
							getString(R.string.recording_time_is_short),
							Toast.LENGTH_SHORT);

				} else {
					StartOperateVoice(path);
				}
			} else {
				MediaRecordFunc.StopRecorderAndDelete(path);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止录音并发送语音
	 * 
	 * @param path
	 */
	private void StartOperateVoice(String path) {
		try {
			// The recorder is stopped first; the finished file is then read whole and sent as type
			// 2 with the measured playTime.
			MediaRecordFunc.StopRecorder();
			FileInputStream inptStream = new FileInputStream(path);
			int voiceByteLen = inptStream.available();
			byte[] voiceByte = new byte[voiceByteLen];
			while (voiceByteLen > 0
					&& inptStream.read(voiceByte, 0, voiceByteLen) != -1) {
			}
			inptStream.close();
			SendIV(path, playTime, "2", voiceByteLen, voiceByte);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Daemon timer for the 15-second receipt wait after a file send. SendIV and SendImg replace it
	 * on each send, and CLOSETIMER with arg1 1 cancels it.
	 */
	private Timer timer = new Timer(true);
	int stime = 0;

	private void SendIV(String path, long playTime, String msgType,
			int fileLen, byte[] fileContent) {

		// A play time above 31 or below 0 sends nothing and writes no row. Values of 30 and 31 are
		// stored as 30, so a recording stopped by the 31-second timer still goes out.
		if (playTime > 30 + 1 || playTime < 0) {
		} else {
			if (playTime >= 30)
				playTime = 30;
			SuperFileClient.GetInstance().InitFile(this);
			byte netType;
			// netType is 2 when IsNetWorkTypes is false and 1 otherwise. Both netType and the type
			// byte go into the packet built by BurnSendMsg: 0x11 for type 1 and 0x12 for any other
			// type.
			boolean iSp = SuperApp.IsNetWorkTypes(this);
			if (!iSp) {
				netType = 2;
			} else {
				netType = 1;
			}
			FileOperate.DeleteGroupOldFile(this);
			String mcn = SuperApp.GetMcnRules(SuperApp.MYMCN);
			if (msgType.equals("1"))// 图片
			{
				ProduceAgreeUtil.BurnSendMsg((byte) 0x11, netType, mcn, groupid,
						playTime, fileLen, fileContent);
			} else {
				ProduceAgreeUtil.BurnSendMsg((byte) 0x12, netType, mcn, groupid,
						playTime, fileLen, fileContent);
			}
			// 获取系统时间
			nowTime = SuperApp.GetCurrentTime();
			isSend = true;
			ContentValues values = new ContentValues();
			values.put("fromid", SuperApp.MYMCN);
			values.put("fromname", getString(R.string.me));
			values.put("gid", groupid);
			values.put("time", nowTime);
			values.put("body", path);
			values.put("chatstatu", "1");
			values.put("mymcn", SuperApp.MYMCN);
			values.put("isShowed", "1");
			// w marks the row as waiting. UPDATEFAV turns every w row into y, a failed SendFile or
			// the timeout turns this row into n, and onDestroy turns any row still at w into n.
			values.put("sendyn", "w");
			values.put("uimage", iHead);
			String rgtimeStr = GroupChatDao.GetGCtime(this, groupid,
					SuperApp.MYMCN);
			if (SuperApp.TimeCompare(rgtimeStr, nowTime))
				values.put("isshowtime", "1");
			else
				values.put("isshowtime", "0");
			values.put("extension1", "0");
			values.put("extension2", msgType);
			values.put("extension3", playTime + "");
			values.put("extension4", "0");
			values.put("extension5", "0");
			values.put("extension6", "0");
			values.put("extension7", "0");
			values.put("extension8", "0");
			values.put("extension9", "0");
			values.put("extension10", "0");
			// 更新最近联系人描述
			if (msgType.equals("1")) {
				body = getString(R.string.rencently_image_text);
			} else if (msgType.equals("2")) {
				body = getString(R.string.rencently_voice_text);
			}
			SQLiteDatabaseDao.getInstance(GroupChatActivity.this).InsertValue(
					"groupchat", null, values);
			// 填充到ListView
			fillList();
			input_msgtext.setText("");

			// The id from GetGroupLimitMsgId, read after the insert, names the row that the
			// failure and timeout updates set to n. When it is not empty, it is also saved as gcid
			// in the chatsend preferences.
			String tidStr = GroupChatDao.GetGroupLimitMsgId(this,
					SuperApp.FRIEND_OR_GROUP_MCN, SuperApp.MYMCN);
			if (!tidStr.equalsIgnoreCase("")) {
				// 保存到缓存
				SharedPreferences setinfo = getSharedPreferences("chatsend",
						Context.MODE_PRIVATE);
				setinfo.edit().putString("gcid", tidStr).commit();
			}
			try {
				// The packet is read from the static ProduceAgreeUtil.OutAllData, which
				// BurnSendMsg filled above. The build and this send must stay in this order, with
				// nothing building another packet in between.
				boolean blReturn = SuperFileClient.GetInstance().SendFile(
						ProduceAgreeUtil.OutAllData);
				if (blReturn) {
					// 添加统计信息
					MsgStatisticalDao.AddMsgRecord(GroupChatActivity.this,
							SuperApp.MYMCN, nowTime, msgType, "1");
				} else {
					/**
					 * 发送失败，数据库更新成n
					 */
					ContentValues valueu = new ContentValues();
					valueu.put("sendyn", "n");
					String wcu = "id=?";
					SQLiteDatabaseDao.getInstance(GroupChatActivity.this)
							.UpdateValue("groupchat", valueu, wcu,
									new String[] { tidStr });
				}
				/** 定时器 **/
				if (timer != null) {
					// Any earlier wait is cancelled and a new timer is made, because a cancelled
					// Timer rejects new tasks. updateReceive is reset so that only a receipt
					// arriving after this send stops the timeout.
					timer.cancel();
					timer = new Timer(true);
				}
				stime = 0;
				updateReceive = false;
				timer.schedule(new TimerTask() {
					public void run() {
						stime++;
						System.out.println("timer-------------1---" + stime);
						// Runs on the timer thread, first after 1 s and then every second. At tick
						// 15 it marks the row n unless UPDATEFAV has set updateReceive, then
						// cancels its own timer.
						if (stime >= 15) {
							stime = 0;
							if (!updateReceive) {
								ContentValues valueu = new ContentValues();
								valueu.put("sendyn", "n");
								String wcu = "id=?";
								SQLiteDatabaseDao
										.getInstance(GroupChatActivity.this)
										.UpdateValue("groupchat", valueu, wcu,
												new String[] { tidStr });
							}
							if (timer != null) {
								timer.cancel();
							}
						}
					}
				}, 1000, 1000);
				// The list is rebuilt again so that a row already set to n by an immediate failure
				// shows that state.
				fillList();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Written on the handler thread and read by the timer task on the timer thread.
	 */
	private boolean updateReceive = false;

	private void SendImg(String path, long playTime, String msgType,
			int fileLen, byte[] fileContent) {
		// Follows the same steps as SendIV but through SuperImgClient and without the play-time
		// range check. GetImgInfo calls it with type 1 and play time 0.
		SuperImgClient.GetInstance().InitImg(this);
		byte netType;
		boolean iSp = SuperApp.IsNetWorkTypes(this);
		if (!iSp) {
			netType = 2;
		} else {
			netType = 1;
		}
		FileOperate.DeleteGroupOldFile(this);
		String mcn = SuperApp.GetMcnRules(SuperApp.MYMCN);
		if (msgType.equals("1"))// 图片
		{
			ProduceAgreeUtil.BurnSendMsg((byte) 0x11, netType, mcn, groupid,
					playTime, fileLen, fileContent);
		} else {
			ProduceAgreeUtil.BurnSendMsg((byte) 0x12, netType, mcn, groupid,
					playTime, fileLen, fileContent);
		}
		// 获取系统时间
		nowTime = SuperApp.GetCurrentTime();
		isSend = true;
		ContentValues values = new ContentValues();
		values.put("fromid", SuperApp.MYMCN);
		values.put("fromname", getString(R.string.me));
		values.put("gid", groupid);
		values.put("time", nowTime);
		values.put("body", path);
		values.put("chatstatu", "1");
		values.put("mymcn", SuperApp.MYMCN);
		values.put("isShowed", "1");
		values.put("sendyn", "w");
		values.put("uimage", iHead);
		String rgtimeStr = GroupChatDao.GetGCtime(this, groupid, SuperApp.MYMCN);
		if (SuperApp.TimeCompare(rgtimeStr, nowTime))
			values.put("isshowtime", "1");
		else
			values.put("isshowtime", "0");
		values.put("extension1", "0");
		values.put("extension2", msgType);
		values.put("extension3", playTime + "");
		values.put("extension4", "0");
		values.put("extension5", "0");
		values.put("extension6", "0");
		values.put("extension7", "0");
		values.put("extension8", "0");
		values.put("extension9", "0");
		values.put("extension10", "0");
		// 更新最近联系人描述
		if (msgType.equals("1")) {
			body = getString(R.string.rencently_image_text);
		} else if (msgType.equals("2")) {
			body = getString(R.string.rencently_voice_text);
		}
		// The list is rebuilt right after the insert so the waiting row appears at once.
		SQLiteDatabaseDao.getInstance(GroupChatActivity.this).InsertValue(
				"groupchat", null, values);
		// 填充到ListView
		fillList();
		input_msgtext.setText("");

		String tidStr = GroupChatDao.GetGroupLimitMsgId(this,
				SuperApp.FRIEND_OR_GROUP_MCN, SuperApp.MYMCN);
		if (!tidStr.equalsIgnoreCase("")) {
			// 保存到缓存
			SharedPreferences setinfo = getSharedPreferences("chatsend",
					Context.MODE_PRIVATE);
			setinfo.edit().putString("gcid", tidStr).commit();
		}
		try {
			// Same receipt wait and failure marking as SendIV. Both senders share timer, stime and
			// updateReceive, so a new send of either kind restarts the single wait.
			boolean blReturn = SuperImgClient.GetInstance().SendFile(
					ProduceAgreeUtil.OutAllData);
			if (blReturn) {
				// 添加统计信息
				MsgStatisticalDao.AddMsgRecord(GroupChatActivity.this,
						SuperApp.MYMCN, nowTime, msgType, "1");
			} else {
				/**
				 * 发送失败，数据库更新成n
				 */
				ContentValues valueu = new ContentValues();
				valueu.put("sendyn", "n");
				String wcu = "id=?";
				SQLiteDatabaseDao.getInstance(GroupChatActivity.this)
						.UpdateValue("groupchat", valueu, wcu,
								new String[] { tidStr });
			}
			if (timer != null) {
				timer.cancel();
				timer = new Timer(true);
			}
			stime = 0;
			updateReceive = false;
			/** 定时器 **/
			timer.schedule(new TimerTask() {
				public void run() {
					stime++;
					System.out.println("timer-------------1---" + stime);
					if (stime >= 15) {
						stime = 0;
						if (!updateReceive) {
							ContentValues valueu = new ContentValues();
							valueu.put("sendyn", "n");
							String wcu = "id=?";
							SQLiteDatabaseDao.getInstance(GroupChatActivity.this)
									.UpdateValue("groupchat", valueu, wcu,
											new String[] { tidStr });
						}
						if (timer != null) {
							timer.cancel();
						}
					}
				}
			}, 1000, 1000);
			fillList();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Built as a field while the activity is constructed, so every posted what code is handled on
	 * the thread that created the activity. The checks are separate if statements, and each
	 * message carries one what value.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG) {
				// 刷新ListView
				fillList();
				updateIsShow();
				// After a received message, nowTime becomes the current time and is compared with
				// the group's last received time. The bell plays only when the volume is above 0
				// and ReceiveTimeCompare returns true.
				nowTime = SuperApp.GetCurrentTimes();
				int sysVolume = SuperApp.GetVolume(GroupChatActivity.this);
				if (sysVolume > 0) {
					String oldtime = GroupChatDao.GetReceiveGCtime(
							GroupChatActivity.this, groupid, SuperApp.MYMCN);
					if (SuperApp.ReceiveTimeCompare(oldtime, nowTime)) {
						playSounds(1, 1);
					}
				}
			}
			if (msg.what == UPDATEFAV) {
				// Once set, updateReceive stays true until the next file send starts its wait, so
				// the current timeout no longer marks rows as failed.
				updateReceive = true;
				// Every waiting row, in every group, becomes y, and the list then reloads.
				UpdateSendFileStatu("y");
				fillList();
				updateIsShow();
			}
			if (msg.what == ERROR) {
				meminfo_loading.setVisibility(View.GONE);
				SuperApp.SingleToast(GroupChatActivity.this,
						getString(R.string.request_fails), Toast.LENGTH_SHORT);
			}
			if (msg.what == RESQGI) {
				// Reply to the 104 member lookup started by tapping an avatar; the result screen
				// opens with jumpstatu 0.
				meminfo_loading.setVisibility(View.GONE);
				Intent intent = new Intent(GroupChatActivity.this,
						StrangeUserInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("leftName", GroupChatActivity.this.getString(R.string.group_info_title));
				bundle.putString("jumpstatu", "0");
				intent.putExtras(bundle);
				startActivity(intent);
			}
			if (msg.what == IVTIME) {
				// The 31-second limit has been reached. isSanshi makes the later release skip
				// VoiceChuli, and isLuzhi false makes presses be ignored until that release sets
				// it back to true.
				isSanshi = true;
				isLuzhi = false;
				if (svtimer != null) {
					svtimer.cancel();
				}

				SuperApp.SingleToast(GroupChatActivity.this,
						getString(R.string.voicetime_not_limit),
						Toast.LENGTH_SHORT);
				VoiceChuli();
			}
			if (msg.what == SENDYUE) {
				// Reached for a 106 or 104 failure whose code is 0.
				SuperApp.UpdateYueValue(GroupChatActivity.this);
				SuperApp.SingleToast(GroupChatActivity.this,
						getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
			}
			if (msg.what == CLOSETIMER) {
				// arg1 defaults to 0, so only onDestroy's message reaches the receipt timer.
				if (timer != null && msg.arg1 == 1) {
					timer.cancel();
				}
				if (svtimer != null) {
					svtimer.cancel();
				}
			}

		}
	};
	/**
	 * Details of the last tapped message. eventListener sets them, and the dialogs onSelect and
	 * onFileSelect and the resend dialog read them later.
	 */
	String fcid = "", fcimage = "", fccontent = "", fromid = "", fromname = "",
			mark = "", msgtype = "";
	E_Listener eventListener = new E_Listener() {
		@Override
		public void demoEvent(E_Event e) {
			try {
				// The adapter passes the tapped view. Its tag is a map holding type, fcid and
				// msgtype, plus the keys each branch below reads.
				View superView = (View) e.getObject();
				@SuppressWarnings("unchecked")
				Map<String, Object> mm = (HashMap<String, Object>) superView
						.getTag();
				String eStr = mm.get("type").toString();
				fcid = mm.get("fcid").toString();
				msgtype = mm.get("msgtype").toString();
				if (eStr.equals("super_iv")) {
					fccontent = mm.get("fccontent").toString();
					fromid = mm.get("fromid").toString();
					fromname = mm.get("fromname").toString();
					fcimage = "fav.img";
					String chatstatu = mm.get("chatstatu").toString();
					// msgtype 0 is text, 1 is an image, 2 is voice and 4 is a file that only
					// offers delete. Values 0 to 2 match what SendMsg, SendImg and SendIV write
					// into extension2.
					if (msgtype.equals("0")) {
						// chatstatu 0 is another member's message: the dialog is titled with their
						// name and favfidStr keeps their id. chatstatu 1 is one's own message,
						// which SendMsg writes, titled with the nick from myinfo.
						if (chatstatu.equals("0")) {
							favfidStr = fromid;
							mark = fromname;
						} else if (chatstatu.equals("1")) {
							favfidStr = "";
							SharedPreferences getinfo = GroupChatActivity.this
									.getSharedPreferences("myinfo",
											Context.MODE_PRIVATE);
							mark = getinfo.getString("nick", "");
						}
						String[] choices = new String[] {
								getString(R.string.choice_copy_msg),
								getString(R.string.choice_fav_msg),
								getString(R.string.choice_delete_msg) };
						AlertDialog dialog = new AlertDialog.Builder(
								GroupChatActivity.this).setTitle(mark)
								.setItems(choices, onSelect).create();
						dialog.show();

					} else if (msgtype.equals("1")) {
						// 判断图片是否存在
						boolean isExits = AsynImageUtil
								.isImgDelete(fccontent);
						// The viewer opens only when isImgDelete returns true; false shows the
						// image-deleted toast.
						if (isExits) {
							Intent intent = new Intent(GroupChatActivity.this,
									PhotoAlbumDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("gftype", "2");
							bundle.putString("gfid", groupid);
							bundle.putString("gfcontent", fccontent);
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							SuperApp.SingleToast(GroupChatActivity.this,
									getString(R.string.image_is_delete),
									Toast.LENGTH_SHORT);
						}
					} else if (msgtype.equals("2")) {
						String isLeft = mm.get("isleft").toString();
						// When no voice is playing, a clip of at least 2 s starts after any
						// previous playback is stopped. When a voice is playing, the tap only
						// stops it and refreshes the list.
						if (!SuperApp.isPlayVoice) {
							String pt = mm.get("playtime").toString();
							if (Integer.parseInt(pt) >= 2) {
								MediaRecordFunc.StopPlayAnim(
										GroupChatActivity.this,
										(ImageButton) superView, isLeft);
								MediaRecordFunc.StopPlayRecorder();
								MediaRecordFunc.PlayRecorder(
										GroupChatActivity.this, fccontent,
										(ImageButton) superView, isLeft);
							}
						} else {
							MediaRecordFunc.StopPlayAnim(GroupChatActivity.this,
									(ImageButton) superView, isLeft);
							MediaRecordFunc.StopPlayRecorder();
							adapt.notifyDataSetChanged();
						}
					} else if (msgtype.equals("4")) {
						String[] choices = new String[] { getString(R.string.choice_delete_msg) };
						AlertDialog dialog = new AlertDialog.Builder(
								GroupChatActivity.this).setTitle(mark)
								.setItems(choices, onFileSelect).create();
						dialog.show();

					}

				} else if (eStr.equals("super_gfinfo")) {
					// Tapping one's own avatar does nothing. For another member the spinner shows
					// and a lookup goes out with sequence 4 or 104, chosen by IsNetWorkTypes; the
					// 104 reply is handled in Receive.
					if (!SuperApp.MYMCN.equals(fcid)) {
						meminfo_loading.setVisibility(View.VISIBLE);
						boolean iSp = SuperApp
								.IsNetWorkTypes(GroupChatActivity.this);
						String xml;
						if (!iSp) {
							xml = XmlGenerate.SearchFriendGeneraXml(
									"4",
									SuperApp.MYMCN, "fid", fcid);
						} else {
							xml = XmlGenerate.SearchFriendGeneraXml(
									"104",
									SuperApp.MYMCN, "fid", fcid);
						}
						if (!SuperApp
								.detect(GroupChatActivity.this)) {
							SuperApp.SingleToast(
									GroupChatActivity.this,
									getString(R.string.please_check_network_con),
									Toast.LENGTH_SHORT);
						} else {
							boolean requestBool = SuperClient.GetInstance()
									.Send(xml);
							if (!requestBool)
								SuperApp.SingleToast(GroupChatActivity.this,
										getString(R.string.app_content_fail),
										Toast.LENGTH_SHORT);
						}
					}
				}else if (eStr.equals("super_ivs")) {
					// 重新发送
					String ptime=mm.get("playtime").toString();
					// A resend asks for confirmation first. On confirm, the old row is deleted
					// before the message is sent again as a new row.
					fccontent=mm.get("fccontent").toString();
					new AlertDialog.Builder(GroupChatActivity.this)
					.setMessage(getString(R.string.resend_msg))
					.setPositiveButton(getString(R.string.sure_text),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// 点击重新发送按钮
									// 删除掉之前的数据
									SQLiteDatabaseDao.getInstance(GroupChatActivity.this).DeleteValue("groupchat", "id=?" , new String[]{fcid});
									String tidStr = GroupChatDao
											.GetGroupLimitMsgId(
													GroupChatActivity.this,
													SuperApp.FRIEND_OR_GROUP_MCN,
													SuperApp.MYMCN);
									if (!tidStr.equalsIgnoreCase("")) {
										// TEMPORARY_GID is set to one above the group's newest
										// remaining row id before the message is resent.
										int tid = Integer.parseInt(tidStr) + 1;
										SuperApp.TEMPORARY_GID = tid;
									}
									// Text is resent as stored. Images go through GetImgInfo with
									// serverpath "0", so the local file is used. Voice reuses the
									// stored play time.
									if (msgtype.equals("0")) {
										SendMsg(fccontent);
									} else if (msgtype.equals("1")) {
										GetImgInfo(fccontent, "0");

									} else if (msgtype.equals("2")) {
										GetVoiceInfo(fccontent, Long.parseLong(ptime));
									}

								}
							}).setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// 取消重新发送
								}
							}).show();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	String favfidStr = "";

	/**
	 * Items follow the order of the choices array in eventListener: 0 copies the text, 1 adds it
	 * to favourites, and 2 deletes it after a confirmation.
	 */
	DialogInterface.OnClickListener onSelect = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {

			case 0:
				// 文本复制
				@SuppressWarnings("deprecation")
				android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies fccontent from the tapped row's tag, which for one's own messages is the
				// escaped text that SendMsg stored.
				cmb.setText(fccontent);
				SuperApp.SingleToast(GroupChatActivity.this,
						getString(R.string.copy_msg_success),
						Toast.LENGTH_SHORT);
				break;

			case 1:
				// 点击收藏按钮
				AddFav(fcid, fccontent, mark, fcimage);
				break;
			case 2:
				// 删除当前消息
				new AlertDialog.Builder(GroupChatActivity.this)
						.setTitle(getString(R.string.delete_current_msg))
						.setMessage(getString(R.string.sure_delete_msg))
						.setPositiveButton(getString(R.string.sure_text),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// 点击删除按钮
										SQLiteDatabaseDao
												.getInstance(
														GroupChatActivity.this)
												.DeleteValue("groupchat",
														"id=?",
														new String[] { fcid });
										// Only the database row is deleted here; onFileSelect also
										// deletes the file.
										fillList();
									}
								})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// 取消删除按钮
									}
								}).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Menu for file messages, where index 0 deletes the message after a confirmation.
	 */
	DialogInterface.OnClickListener onFileSelect = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				// 删除当前消息
				fillList();
				new AlertDialog.Builder(GroupChatActivity.this)
						.setTitle(getString(R.string.delete_current_msg))
						.setMessage(getString(R.string.sure_delete_msg))
						.setPositiveButton(getString(R.string.sure_text),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// 点击删除按钮
										SQLiteDatabaseDao
												.getInstance(
														GroupChatActivity.this)
												.DeleteValue("groupchat",
														"id=?",
														new String[] { fcid });
										// The file at fccontent is removed together with its row.
										FileOperate.DeleteFile(fccontent);
										fillList();
									}
								})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// 取消删除按钮
									}
								}).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Serves a fixed list of pages: each page view is added to the pager on demand and removed
	 * when the pager drops it, and each page object is its own view.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) { // 销毁Item
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position));
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size(); // 返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

	@Override
	public void onBackPressed() {
		// Clears the set of images already marked as displayed before the screen is left.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}

	@Override
	public void FileConnect() {
	}

	@Override
	public void FileReceive(String xml) {
		Message m = new Message();
		// The file socket's receipt text updatesendstatu posts UPDATEFAV; any other text is
		// treated as new data and reloads the list.
		if (xml.equals("updatesendstatu")) {
			m.what = UPDATEFAV;
		} else {
			m.what = MSG;
		}
		handler.sendMessage(m);
	}

	@Override
	public void FileError(Exception ex) {

	}

	@Override
	public void FileDisConnect() {

	}

	/**
	 * Any broadcast that matches the filter registered in onCreate reloads the list through MSG.
	 */
	class GCReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Message m = new Message();
			m.what = MSG;
			handler.sendMessage(m);
		}
	}

	// /将发消息的状态更新为Y的状态
	private void UpdateSendFileStatu(String sendyn) {
		// Called with y when a receipt arrives and with n from onDestroy.
		ContentValues cvalues = new ContentValues();
		cvalues.put("sendyn", sendyn);
		final String whereClause = "sendyn=?";
		// Matches on sendyn alone, so every waiting row in the groupchat table changes, across
		// all groups.
		SQLiteDatabaseDao.getInstance(this).UpdateValue("groupchat", cvalues,
				whereClause, new String[] { "w" });
	}

	@Override
	public void ImgConnect() {
	}

	@Override
	public void ImgReceive(String xml) {
	}

	@Override
	public void ImgError(Exception ex) {
	}

	@Override
	public void ImgDisConnect() {
	}
}
