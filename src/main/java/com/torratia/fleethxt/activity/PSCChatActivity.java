/*
 * Runs one chat screen with the party given by the pscid extra: it shows that party's stored
 * messages from PSCChatDao in a list and sends text, voice and image messages. Text is sent as XML
 * through SuperClient. Voice and image files are packed by ProduceAgreeUtil.BurnPscMsg and sent
 * through SuperFileClient or SuperImgClient; each is stored first with status "w" and set to "n"
 * on failure or when no confirmation comes within about 15 seconds. Socket callbacks, the
 * broadcast receiver and the recording timer post numbered Messages to one Handler, which reloads
 * the list, shows toasts or stops a recording. fillList rebuilds the list from the database after
 * almost every change, while AppendDate puts older 30-row pages in front of it.
 */
package com.torratia.fleethxt.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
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
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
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
import com.torratia.fleethxt.adapter.PSChatAdapter;
import com.torratia.fleethxt.img.AsynImageUtil;
import com.torratia.fleethxt.model.PSCChatModel;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IImgMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.socket.SuperImgClient;
import com.torratia.fleethxt.speech.FileOperate;
import com.torratia.fleethxt.speech.MediaRecordFunc;
import com.torratia.fleethxt.sql.MsgStatisticalDao;
import com.torratia.fleethxt.sql.PSCChatDao;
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
import com.torratia.fleethxt.util.TimeUitl;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives SuperClient callbacks through IMessage and SuperFileClient callbacks through
 * IFileMessage; the IImgMessage methods are all empty. listView, input_msgtext, imageLoader,
 * animateFirstListener, mSensorManager and several helpers are used but not declared here, so they
 * are inherited from the superclass chain.
 */
@SuppressLint("NewApi")
public class PSCChatActivity extends BaseChatActivity implements
		View.OnClickListener, IMessage, IFileMessage ,IImgMessage {

	private Button back_btn, send_text_msg_btn, other_msg_btn;
	private TextView friends_name;
	private ImageButton friends_info, chat_biaoqing_btn, show_voice_btn,
			show_keyboard_btn;
	private RelativeLayout bottom_rl, input_rl,
			recording_ly;
	private ViewPager cf_Pager;
	private ImageView page_one, page_two, recording_icon;
	private LinearLayout loadLayout, send_loading;
	private ProgressBar loadInfo;
	private Uri photoUri;
	/**
	 * The four psc values are read from the intent extras in onCreate and stay fixed for the life
	 * of the screen; nowTime is overwritten by every send and is reused in onDestroy as the time
	 * of the recent-chat row.
	 */
	private String psctype = "", pscid = "", pscmk = "", pscimg = "",mynick="",
			nowTime = "";
	/**
	 * startTime is the wall-clock millisecond of the press that started recording; playTime holds
	 * the last recording length in whole seconds.
	 */
	private long startTime=0,playTime = 0;
	private String iHead = "";
	/**
	 * Paging state for 30-row pages: currentPage is the 1-based page last loaded, pageSize is the
	 * page count and allRecorders the total row count, all reset by fillList.
	 */
	private int currentPage = 1, allRecorders = 0, pageSize = 1;
	/**
	 * Index of the first visible list position, kept up to date by onScroll; the scroll listener
	 * loads older rows only while this is 0.
	 */
	int firstItem = -1;
	/**
	 * "3" when psctype is "1", "4" when it is "2", and left empty for any other value; it is the
	 * status passed to the shown-marking and recent-chat DAO calls.
	 */
	String recentStatu = "";
	/**
	 * Backing list handed to every new PSChatAdapter; fillList clears and refills it and
	 * AppendDate inserts older rows at its front, so the adapter and this list must stay in step.
	 */
	private List<PSCChatModel> AbList = new ArrayList<PSCChatModel>();
	private FCReceiver uIReceiver;
	SharedPreferences spMyinfo;
	private PSChatAdapter adapt;
	private Button sendvoice_btn;
	/**
	 * Passed to MediaRecordFunc.StartRecorder when a recording starts.
	 */
	private static ImageView voice_amplitude;
	private TextView recording_text, recording_cancel_text;
	private GridView cf_grid;
	private String[] data;
	boolean networkState;
    /**
     * Read by the message-6 branch of the handler, which sends part msgIndex of splitMessages and
     * cancels sendTimer once the fifth part or part smLen has gone out.
     */
    private Timer sendTimer = null;
    List<String> splitMessages = null;
    int sendIndex = 1;
    //分割消息的最大条数
    int smLen = 5;
    //发送语音状态--true：发送 false：取消 
	boolean isSendVoice = true;
	
	//手指当前Y坐标
	float rawY = 0;
	/**
	 * Counts ticks of svtimer since the current recording started; the tick that brings it to 31
	 * posts message 8.
	 */
	int svSeconds=0;
	/**
	 * Daemon timer for the recording limit; a cancelled java.util.Timer cannot schedule again, so
	 * StartSvTimer makes a new one each time.
	 */
	private Timer svtimer  = new Timer(true);
	/**
	 * Set once the current recording has been handled, so the ACTION_UP that follows the automatic
	 * stop at the time limit does not run VoiceChuli a second time.
	 */
	private boolean isSanshi=false;
	//是否允许开始录音
	private boolean isLuzhi=true;
	/**
	 * isSend turns true on any send and makes onDestroy write the recent-chat row; body holds the
	 * text shown in that row (message text or a voice or image placeholder).
	 */
	boolean isSend = false;
	String body = "";
	
	private HashMap<Integer, Integer> spMap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to be called before setContentView, otherwise the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.psc_chat);

		// The extras must carry psctype, pscid, pscmk and pscimg; a missing psctype makes the
		// equals call below throw.
		Bundle bundle = this.getIntent().getExtras();
		this.psctype = bundle.getString("psctype");
		this.pscid = bundle.getString("pscid");
		this.pscmk = bundle.getString("pscmk");
		this.pscimg = bundle.getString("pscimg");

		if (psctype.equals("1")) {
			this.recentStatu = "3";
		} else if (psctype.equals("2")) {
			this.recentStatu = "4";
		}
		FileOperate.CreateMcnFile(PSCChatActivity.this);

		// Stored globally so later GetLimitMsgId calls made from this screen query this chat.
		SuperApp.FRIEND_OR_GROUP_MCN = pscid;
		// Marks this chat's messages as shown as soon as it opens.
		PSCChatDao
				.UpdatePsIsShowed(PSCChatActivity.this, pscid, recentStatu);

		// 初始化消息接收器
		uIReceiver = new FCReceiver();
		// 消息过滤器
		IntentFilter intentFilter = new IntentFilter();
		// Every broadcast with this action posts message 1, a full reload; the receiver is
		// unregistered in onDestroy.
		intentFilter.addAction("android.intent.action.PSCUPDATEFILEDATAH");
		registerReceiver(uIReceiver, intentFilter);

		spMyinfo = getSharedPreferences("myinfo", Activity.MODE_PRIVATE);
		// SuperApp.MYMCN must be set before any DAO call below uses it; it is empty if nothing was
		// saved under "mcn".
		SuperApp.MYMCN = spMyinfo.getString("mcn", "");

		this.iHead = spMyinfo.getString("image", "");
		this.mynick=spMyinfo.getString("nick","");

		this.back_btn = (Button) this.findViewById(R.id.back_btn);
		this.friends_name = (TextView) this
				.findViewById(R.id.friends_name);
		this.friends_info = (ImageButton) this
				.findViewById(R.id.friends_info);
		this.listView = (ListView) this
				.findViewById(R.id.psc_chat_list);

		this.show_voice_btn = (ImageButton) this
				.findViewById(R.id.show_voice_btn);
		this.show_keyboard_btn = (ImageButton) this
				.findViewById(R.id.show_keyboard_btn);

		sendvoice_btn = (Button) this.findViewById(R.id.sendvoice_btn);

		input_rl = (RelativeLayout) this.findViewById(R.id.input_rl);

		this.input_msgtext = (EditText) this.findViewById(R.id.input_msgtext);

		other_msg_btn = (Button) this.findViewById(R.id.other_msg_btn);
		send_text_msg_btn = (Button) this
				.findViewById(R.id.send_text_msg_btn);

		send_loading = (LinearLayout) this.findViewById(R.id.send_loading);

		// 初始化为隐藏状态
		send_text_msg_btn.setVisibility(View.GONE);
		// The send button and the loading bar start hidden; the TextWatcher below brings the send
		// button back once there is text.
		this.friends_info.setVisibility(View.VISIBLE);
		send_loading.setVisibility(View.GONE);

		chat_biaoqing_btn = (ImageButton) this
				.findViewById(R.id.chat_biaoqing_btn);

		recording_ly = (RelativeLayout) this
				.findViewById(R.id.recording_ly);
		recording_icon = (ImageView) this
				.findViewById(R.id.recording_icon);
		voice_amplitude = (ImageView) this
				.findViewById(R.id.voice_amplitude);

		recording_text = (TextView) this
				.findViewById(R.id.recording_text);
		recording_cancel_text = (TextView) this
				.findViewById(R.id.recording_cancel_text);

		// 最开始设置录音页面为不可见
		recording_ly.setVisibility(View.GONE);
		recording_cancel_text.setVisibility(View.GONE);

		InitViewPager();

		this.back_btn.setOnClickListener(this);
		this.friends_info.setOnClickListener(this);
		this.other_msg_btn.setOnClickListener(this);

		show_voice_btn.setOnClickListener(this);
		show_keyboard_btn.setOnClickListener(this);
		sendvoice_btn.setOnClickListener(this);
		send_text_msg_btn.setOnClickListener(this);
		chat_biaoqing_btn.setOnClickListener(this);

		// The touch listener drives recording; the click listener on the same button is only
		// reached through onClick's switch, which has no case for it.
		SendVoiceListener svl = new SendVoiceListener();
		sendvoice_btn.setOnTouchListener(svl);

		this.friends_name.setText(pscmk);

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
				// The text is trimmed, so a draft of only spaces keeps the other-message button
				// showing instead of the send button.
				int elen = input_msgtext.getText().toString().trim().length();
				if (elen > 0) {
					other_msg_btn.setVisibility(View.GONE);
					send_text_msg_btn.setVisibility(View.VISIBLE);
				} else {
					other_msg_btn.setVisibility(View.VISIBLE);
					send_text_msg_btn.setVisibility(View.GONE);
				}
			}
		});
		
		SuperApp.GetVoiceY();

		MyApplication.getInstance().addActivity(PSCChatActivity.this);
		// Gives the recorder both ids before any recording can start.
		MediaRecordFunc.InitValue(SuperApp.MYMCN,pscid);

		input_msgtext.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // The bottom panel is hidden whenever focus changes while the input method reports
                // active, whichever way hasFocus points.
                boolean isOpen = imm.isActive();
                if(isOpen)
                {
                    bottom_rl.setVisibility(View.GONE);
                }
            }
        });
		
		// A touch on the list closes the bottom panel and the keyboard; returning false lets the
		// list still scroll and handle clicks.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) PSCChatActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (bottom_rl.getVisibility() == View.VISIBLE) {
						bottom_rl.setVisibility(View.GONE);
					}
					input_msgtext.clearFocus();
					imm.hideSoftInputFromWindow(
							input_msgtext.getWindowToken(), 0);
				}
				return false;
			}
		});

		// A header row with a small spinner sits at list position 0; AppendDate removes it once
		// every stored row is loaded, and fillList hides the spinner when there are 30 rows or
		// fewer.
		loadLayout = new LinearLayout(this);
		loadLayout.setGravity(Gravity.CENTER);
		loadInfo = new ProgressBar(this, null,
				android.R.attr.progressBarStyleSmall);
		loadLayout.addView(loadInfo, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT));
		listView.addHeaderView(loadLayout);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scorllState) {
				// 滑到顶部时加载更早的消息
				if (firstItem == 0 && currentPage < pageSize
						&& scorllState == SCROLL_STATE_IDLE
						&& allRecorders > 30) {
					// Older rows load only when the top row is visible, scrolling has stopped,
					// more pages exist and there are over 30 rows; currentPage is raised first
					// because AppendDate reads it.
					currentPage += 1;
					AppendDate();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisible,
					int visibleCount, int totalCount) {
				firstItem = firstVisible;
			}
		});
		
		// Sets up the sensor that onResume registers and onPause unregisters.
		initMSensor();
	}

	// 初始化翻页布局
	private void InitViewPager() {

		// Builds the attachment panel: a two-page ViewPager whose first page holds a grid built
		// from SuperApp.itemImages and itemTexts, and two dot images that show the current page.
		bottom_rl = (RelativeLayout) findViewById(R.id.bottom_rl);
		bottom_rl.setVisibility(View.GONE);

		cf_Pager = (ViewPager) findViewById(R.id.cf_Pager);
		ArrayList<View> views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();

		View view1 = inflater.inflate(R.layout.chat_bottom_item_lay, null);
		cf_grid = (GridView) view1.findViewById(R.id.cf_grid);

		ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
		// itemImages sets the count, so itemTexts must be at least as long or the loop throws.
		int itemCount = SuperApp.itemImages.length;
		for (int i = 0; i < itemCount; i++) {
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

		// 添加点击事件
		cf_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The network is checked on each tap, before any grid item is acted on.
				networkState = SuperApp.detect(PSCChatActivity.this);
				if (!networkState) {
					SuperApp
							.SingleToast(PSCChatActivity.this, PSCChatActivity.this
									.getString(R.string.please_check_network_con),
									 Toast.LENGTH_SHORT);
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();

					// Position 0 opens the album and position 10 the camera, both through
					// FGChatPhotoDealActivity with chatType "ps"; positions 1 to 4 only show a
					// toast and any other position does nothing.
					switch (position) {
					case 0:
						// 调用系统相册
						intent.setClass(PSCChatActivity.this,
								FGChatPhotoDealActivity.class);
						bundle.putString("chatType", "ps");
						bundle.putString("photoType", "album");
						bundle.putString("fgid", pscid);
						intent.putExtras(bundle);
						// Request code 4 is passed, but onActivityResult tests resultCode 4, so
						// the photo screen must finish with result code 4 for the image to be
						// sent.
						PSCChatActivity.this.startActivityForResult(intent,
								4);
						break;
					case 1:
						// 视频
						SuperApp.SingleToast(PSCChatActivity.this,PSCChatActivity.this
								.getString(R.string.chat_bottom_video),
								Toast.LENGTH_SHORT);
						break;
					case 2:
						// 位置信息
						SuperApp.SingleToast(PSCChatActivity.this,PSCChatActivity.this
								.getString(R.string.chat_bottom_location),
								Toast.LENGTH_SHORT);
						break;
					case 3:
						// 收藏
						SuperApp.SingleToast(PSCChatActivity.this,PSCChatActivity.this
								.getString(R.string.chat_bottom_fav), Toast.LENGTH_SHORT);
						break;
					case 4:
						// 视频聊天
						SuperApp.SingleToast(PSCChatActivity.this,PSCChatActivity.this
								.getString(R.string.chat_bottom_videochat),
								Toast.LENGTH_SHORT);
						break;
					case 10:
						// 调用拍照
						intent.setClass(PSCChatActivity.this,
								FGChatPhotoDealActivity.class);
						bundle.putString("chatType", "ps");
						bundle.putString("photoType", "take");
						bundle.putString("fgid", pscid);
						intent.putExtras(bundle);
						PSCChatActivity.this.startActivityForResult(intent,
								4);
						break;
					}
				}
			}
		});

		// The second page is inflated from the same layout but gets no adapter or click listener.
		views.add(view1);
		View view2 = inflater.inflate(R.layout.chat_bottom_item_lay, null);
		views.add(view2);

		page_one = (ImageView) findViewById(R.id.page_one);
		page_two = (ImageView) findViewById(R.id.page_two);
		page_one.setImageResource(R.drawable.page_select);
		page_two.setImageResource(R.drawable.page_no_select);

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
				// The dots are set from getCurrentItem on each scroll-state change rather than in
				// onPageSelected.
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
	 * Rebuilds the list from scratch: counts rows, loads page 1, reverses it, and sets a new
	 * adapter. With 65 stored rows pageSize is 3, the spinner shows, and only the 30 rows of page
	 * 1 are loaded.
	 */
	public void fillList() {

		if (AbList != null) {
			AbList.clear();
		}

		// Resetting currentPage means a reload always drops older pages that the user had scrolled
		// in.
		currentPage = 1;
		pageSize = 1;
		allRecorders = PSCChatDao.getCount(PSCChatActivity.this, pscid,
				SuperApp.MYMCN);

		if (allRecorders <= 30) {
			loadInfo.setVisibility(View.GONE);
		} else {
			loadInfo.setVisibility(View.VISIBLE);
		}

		// Ceiling division by 30: 30 rows give 1 page, 31 give 2, 65 give 3, and 0 rows give 0.
		pageSize = (allRecorders + 30 - 1) / 30;

		List<PSCChatModel> psList = PSCChatDao.GetChatMsgData(
				PSCChatActivity.this, pscid, SuperApp.MYMCN, currentPage, 30);
		
		AbList.addAll(0, psList);

		// The page is reversed so it runs in the opposite order to the one GetChatMsgData returns.
		Collections.reverse(AbList);

		// A new adapter is made on every reload, so eventListener is added again below each time.
		adapt = new PSChatAdapter(AbList, PSCChatActivity.this, iHead, pscimg,
				animateFirstListener,imageLoader,30);
		listView.setAdapter(adapt);
		listView.setDividerHeight(0);

		adapt.addEListener(eventListener);
		
		// The header takes position 0, so position psList.size() is the last loaded row; with 30
		// rows, position 30 is row 29.
		listView.setSelection(psList.size());

	}

	//加入监听器
	E_Listener eventListener = new E_Listener() {
		
		// Handles taps from adapter rows. The tapped view's tag map gives the action type and the
		// message id, content and msgtype, which are copied into fields so the dialog listeners
		// can read them later.
		@Override
		public void demoEvent(E_Event e) {
			View superView = (View) e.getObject();
			@SuppressWarnings("unchecked")
			Map<String, Object> mm = (HashMap<String, Object>) superView.getTag();
			String eStr = mm.get("type").toString();
			fcid = mm.get("fcid").toString();
			fccontent = mm.get("fccontent").toString();
			msgtype = mm.get("msgtype").toString();
			
			// "super_iv" taps act by msgtype: 0 opens a link, 1 opens an image, 2 toggles voice
			// playback and 4 offers deletion; "super_newslink" opens a link, and any other type
			// offers to resend.
			if(eStr.equals("super_iv"))
			{
				
				if (msgtype.equals("0")) {
					
					String chatstatu = mm.get("chatstatu").toString();
					// chatstatu "0" takes the peer's image, id and name; "1" takes the user's own
					// image and nickname, with an empty favourite id.
					if(chatstatu.equals("0"))
					{
						fcimage =pscimg;
						favfidStr = pscid;
						mark =pscmk;
					}
					else if(chatstatu.equals("1"))
					{
						fcimage =iHead;
						favfidStr = "";
						SharedPreferences getinfo = getSharedPreferences("myinfo",  Activity.MODE_PRIVATE);
			            mark = getinfo.getString("nick", "");
					}
					
					String newslink=mm.get("newslink").toString();
					// Only a newslink longer than 10 characters opens the browser; shorter values
					// leave a text tap with no action.
					if(newslink.length()>10)
					{
						Intent intent=new Intent(PSCChatActivity.this,HtmlInfoBrowseActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("psclink", newslink);
						bundle.putString("psccontent", fccontent);
						intent.putExtras(bundle);
						startActivity(intent);
					} 
					
				} else if (msgtype.equals("1")) {
					// A true result opens the album viewer for the file, and false shows the
					// image-deleted toast.
					boolean isExits = AsynImageUtil.isImgDelete(fccontent);
					if (isExits == true) {
						Intent intent = new Intent(PSCChatActivity.this,
								PhotoAlbumDetailActivity.class);

						Bundle bundle = new Bundle();
						bundle.putString("gftype", "3");
						bundle.putString("gfid",pscid);
						bundle.putString("gfcontent", fccontent);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						SuperApp
								.SingleToast(
										PSCChatActivity.this,
										getString(R.string.image_is_delete),
										Toast.LENGTH_SHORT);
					}
					
				} else if (msgtype.equals("2")) {
					String isLeft=mm.get("isleft").toString();
					// While nothing is playing, a clip of 2 seconds or more first stops any
					// earlier animation and playback and then plays; a shorter clip is ignored.
					// While something plays, the tap only stops it and redraws the list.
					if (!SuperApp.isPlayVoice) {
						String pt = mm.get("playtime").toString();
						
						if (Integer.parseInt(pt) >= 2) {
							
							MediaRecordFunc.StopPlayAnim(PSCChatActivity.this,(ImageButton) superView,isLeft);
							
							MediaRecordFunc.StopPlayRecorder();
							
							MediaRecordFunc.PlayRecorder(PSCChatActivity.this,fccontent,(ImageButton) superView,isLeft);		
						}
						
					} else {
						MediaRecordFunc.StopPlayAnim(PSCChatActivity.this,(ImageButton) superView,isLeft);
						
						MediaRecordFunc.StopPlayRecorder();
						adapt.notifyDataSetChanged();
					}
				} else if (msgtype.equals("4")) {

					String[] choices = new String[1];
					choices[0] = getString(R.string.choice_delete_msg);

					// The dialog title is the current mark field, which only text taps set, so it
					// is whatever the last text tap left.
					AlertDialog dialog = new AlertDialog.Builder(PSCChatActivity.this)
							.setTitle(mark).setItems(choices, onFileSelect)
							.create();
					dialog.show();

				}
			}
			else if(eStr.equals("super_newslink")){
				String newslink=mm.get("newslink").toString();
				String newstitle=mm.get("newstitle").toString();
				
				System.out.println("newslink============" + newslink);
				
				Intent intent=new Intent(PSCChatActivity.this,HtmlInfoBrowseActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("psclink", newslink);
				bundle.putString("psccontent", newstitle);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			else{
				// Resend: after confirmation the old row is deleted by fcid and the message is
				// sent again through the path for its msgtype, which stores a new row.
				String ptime = mm.get("playtime").toString();
				new AlertDialog.Builder(PSCChatActivity.this)
				.setMessage(getString(R.string.resend_msg))
				.setPositiveButton(getString(R.string.sure_text),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialoginterface, int i) {

								SQLiteDatabaseDao.getInstance(PSCChatActivity.this)
								.DeleteValue("reservedfive", "id=?",
										new String[] { fcid });
								
								// TEMPORARY_FID becomes the latest stored message id plus one, so
								// "57" gives 58; a non-numeric id would throw here.
								String tidStr=PSCChatDao.GetLimitMsgId(PSCChatActivity.this,SuperApp.FRIEND_OR_GROUP_MCN,SuperApp.MYMCN);
								if(!tidStr.equalsIgnoreCase(""))
								{
									int tid=Integer.parseInt(tidStr)+1;
									SuperApp.TEMPORARY_FID=tid;
								}
								
								// Text resends with "0" as serverpath, which makes GetImgInfo read
								// the stored path for images; voice reuses the saved play time.
								if (msgtype.equals("0")) {
									SendMsg(fccontent, "0", "0");
								} else if (msgtype.equals("1")) {
									GetImgInfo(fccontent, "0");
								} else if (msgtype.equals("2")) {
									GetVoiceInfo(fccontent, Long.parseLong(ptime));
								}
								
							}
						}).setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialoginterface, int i) {

							}
						}).show();
			}
		}
	};
	
	
	/**
	 * Loads page currentPage, which the scroll listener has already raised, reverses it and puts
	 * it in front of AbList. With 65 rows, page 2 brings the count to 60 and page 3 to 65, which
	 * removes the header.
	 */
	private void AppendDate() {
		final List<PSCChatModel> list = PSCChatDao
				.GetChatMsgData(this, pscid, SuperApp.MYMCN, currentPage, 30);
		Collections.reverse(list);
		// The adapter keeps its own count, so it must be raised by the new row count before
		// notifyDataSetChanged or the new rows stay hidden.
		adapt.setCount(adapt.getCount() + list.size());
		if (allRecorders == adapt.getCount()) {
			listView.removeHeaderView(loadLayout);
		}
		AbList.addAll(0, list);
		adapt.notifyDataSetChanged();
		Handler handler = new Handler();
		// The selection is set 200 ms later, once the list has had time to lay out the new rows,
		// so the view stays close to the rows that were on screen.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(list.size()); 
			}
		}, 200);

	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// One click handler for the buttons; the input method manager is fetched first because
		// several cases show or hide the keyboard.
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.friends_info:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// psctype "1" opens SubscribeInfoActivity with sc-prefixed keys; any other type opens
			// PublicServiceInfoActivity with ps-prefixed keys.
			if (psctype.equals("1")) {
				intent.setClass(PSCChatActivity.this, SubscribeInfoActivity.class);
				bundle.putString("siatype", "unget");
				bundle.putString("scid", pscid);
				bundle.putString("scmk", pscmk);
				bundle.putString("scimg", pscimg);
			} else {
				intent.setClass(PSCChatActivity.this,
						PublicServiceInfoActivity.class);
				bundle.putString("siatype", "unget");
				bundle.putString("psid", pscid);
				bundle.putString("psmk", pscmk);
				bundle.putString("psimg", pscimg);
			}
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.show_voice_btn:

			// Voice mode opens only when "fvoc" in "funsc" is "1"; a missing value reads as "" and
			// shows the service-closed toast.
			SharedPreferences getinfo = getSharedPreferences("funsc",Activity.MODE_PRIVATE);
			String isCheckStr = getinfo.getString("fvoc", "");
			//1：开启 0：关闭
			if (isCheckStr.equals("1")) {
				show_voice_btn.setVisibility(View.GONE);
				input_rl.setVisibility(View.GONE);
				input_msgtext.clearFocus();
				imm.hideSoftInputFromWindow(input_msgtext.getWindowToken(), 0);
				show_keyboard_btn.setVisibility(View.VISIBLE);
				sendvoice_btn.setVisibility(View.VISIBLE);
			} else {
				SuperApp.SingleToast(PSCChatActivity.this,
						getString(R.string.voice) + getString(R.string.service_is_close),
						Toast.LENGTH_SHORT);
			}

			break;
		case R.id.show_keyboard_btn:
			show_keyboard_btn.setVisibility(View.GONE);
			sendvoice_btn.setVisibility(View.GONE);
			show_voice_btn.setVisibility(View.VISIBLE);
			input_rl.setVisibility(View.VISIBLE);
			input_msgtext.requestFocus();
			imm.showSoftInput(input_msgtext, InputMethodManager.SHOW_FORCED);

			break;
		case R.id.chat_biaoqing_btn:
			this.CreateExpressionDialog();
			break;
		case R.id.other_msg_btn:
			RlAndInputShowHide(imm);
			break;
		case R.id.send_text_msg_btn:

			if (input_msgtext.getText().toString().trim().length() == 0) {
				SuperApp.SingleToast(
						PSCChatActivity.this,
						PSCChatActivity.this.getString(R.string.please_input_sendchat),
						 Toast.LENGTH_SHORT);
			} else {
				// When offline only the toast is shown; the send still goes ahead, and SendMsg
				// stores the row as not sent if the socket send fails.
				networkState = SuperApp.detect(this);
				try {
					if (!networkState) {
						SuperApp.SingleToast(
								PSCChatActivity.this,
								PSCChatActivity.this
										.getString(R.string.please_check_network_con),
								 Toast.LENGTH_SHORT);
					}
					String msgStr = input_msgtext.getText().toString();
					// SuperReplease is applied before the length check, so the check and the send
					// both use the processed text.
					msgStr = SuperApp.SuperReplease(msgStr);
					// 长消息分割
					if (SuperApp.GetConLen(msgStr) > 700) {
						// Text over 700 is split by CutMessage; at most five parts are sent, each
						// prefixed "1)" to "5)". If CutMessage returns 8 parts, parts 6 to 8 are
						// dropped.
						List<String> splitMessages = SuperApp.CutMessage(msgStr, 700);
						for (int i = 1; i <= Math.min(5, splitMessages.size()); i++) {
							SendMsg(i + ")" + splitMessages.get(i - 1), "0","0");
						}
						// Cleared here because SendMsg only clears the field when it holds exactly
						// the sent text, and a prefixed part never does.
						input_msgtext.setText("");
						
					} else {
						SendMsg(msgStr, "0", "0");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			break;
		}
	}

	/**
	 * Switches between the bottom panel and the keyboard: an open panel is closed and the keyboard
	 * shown, otherwise the keyboard is hidden and the panel shown. Either way the screen ends in
	 * text mode with the voice button hidden.
	 */
	private void RlAndInputShowHide(InputMethodManager imm) {
		if (bottom_rl.getVisibility() == View.VISIBLE) {
			input_msgtext.requestFocus();
			bottom_rl.setVisibility(View.GONE);
			imm.showSoftInput(input_msgtext, InputMethodManager.SHOW_FORCED);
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

	private void StartSvTimer()
	{		
		// A timer cancelled after the last recording cannot be reused, so a new one is made
		// whenever the field is set.
		if(svtimer!=null)
		{
			svtimer = new Timer(true);
		}
		
		svSeconds=0;
		// The first tick comes after 100 ms and then one every second, so the 31st tick, about
		// 30.1 seconds in, posts message 8. The task runs on the timer thread and so leaves UI
		// work to the handler.
		svtimer.schedule(new TimerTask() {
			public void run() {
				svSeconds++;
				if(svSeconds==31)
				{
					svSeconds=0;				
					
					Message m = new Message();
					m.what=8;
					handler.sendMessage(m);
				}
			}
		}, 100, 1000);		
		 
		
	}
	
	
	//语音处理
	private void VoiceChuli()
	{
		// Ends a recording: hides the overlay, resets the button text, then sends or deletes the
		// file. Both the ACTION_UP handler and message 8 call it.
		try {
			recording_ly.setVisibility(View.GONE);
			 sendvoice_btn.setText(getString(R.string.hold_down_talk));
			 String path=MediaRecordFunc.MediaFile.getAbsolutePath();
					
			if (isSendVoice) {	       
	              
				// Minutes times 60 plus remaining seconds equals the whole seconds elapsed: 2500
				// ms gives 2 and 1900 ms gives 1.
				Long spentTime = System.currentTimeMillis() - startTime;
		        Long minius = (spentTime/1000)/60;
		        Long seconds = (spentTime/1000)%60;
				playTime=minius*60+seconds;					
		        
		        // Under 2 seconds the file is stopped and deleted with a too-short toast, so 1900
		        // ms is discarded and 2500 ms is sent.
		        if(playTime<2.0)
		        {
		        	MediaRecordFunc.StopRecorderAndDelete(path);
		        	SuperApp.SingleToast(this, getString(R.string.recording_time_is_short),  Toast.LENGTH_SHORT);
		        }else{
		        	StartOperateVoice(path);
		        }
			}else{
				// The finger ended above the cancel line, so the recording is discarded.
				MediaRecordFunc.StopRecorderAndDelete(path);
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void StartOperateVoice(String path)
	{
		// The recorder is stopped before the file is read, so the whole recording is written out
		// first.
		MediaRecordFunc.StopRecorder();
		GetVoiceInfo(path, playTime);
	}
	
	/**
	 * Reads the whole voice file into memory and passes it to SendIV with msgType "2"; an
	 * IOException is only printed, so nothing is sent.
	 */
	private void GetVoiceInfo(String path,long ptime)
	{
		FileInputStream inptStream;
		try {
			inptStream = new FileInputStream(path);
			// available() is used as the file size for the buffer.
			int voiceByteLen = inptStream.available();
			byte[] voiceByte = new byte[voiceByteLen];
			while (inptStream.read(voiceByte, 0, voiceByteLen) > 0) {
			}
			inptStream.close();
			SendIV(path,ptime, "2", voiceByteLen, voiceByte);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads an image file into memory and sends it with SendImg; path is always what the row
	 * stores, while the bytes may come from serverpath.
	 */
	private void GetImgInfo(String path,String serverpath)
	{
							FileInputStream inptStream;
							try {							
								String gipath = "";			
								// serverpath "0" (the resend case) reads path. Otherwise
								// serverpath is read, unless that file is over 80 * 1024 = 81920
								// bytes, in which case path is read: a 100 KB serverpath file
								// falls back to path.
								if (serverpath.equals("0")) {
									gipath = path;
								} else {
									gipath = serverpath;
									inptStream = new FileInputStream(gipath);
									if (inptStream.available() > 80 * 1024) {
										gipath = path;
									}
									inptStream.close();
								}
								inptStream = new FileInputStream(gipath);
								int imgLen = inptStream.available();
								byte[] imgByte = new byte[imgLen];
								while (inptStream.read(imgByte, 0, imgLen) != -1) {
								}
								inptStream.close();

								// Images send play time 0 and msgType "1".
								SendImg(path, 0, "1", imgLen, imgByte);

							} catch (IOException e) {
								e.printStackTrace();
							}
	}
	
	/**
	 * Sends one text message and stores it. The playTime and msgType parameters are not read; the
	 * row is always stored as a text row.
	 */
	private void SendMsg(String msgStr, String playTime, String msgType) {
		nowTime = TimeUitl.GetCurrentTime();
		try {
			boolean isSendServer;
			String seq = "";
			// seq "139" for psctype "1" and "142" for others; Receive turns a reply with either
			// seq into message 1.
			if (psctype.equals("1")) {
				seq = "139";
			} else {
				seq = "142";
			}
			
			// When IsNetWorkTypes is false, a send needs a nonzero "yue" balance in "myinfo"; with
			// 0 a toast shows and the row is stored as not sent.
			boolean iSp = SuperApp.IsNetWorkTypes(this);
			String xml = XmlGenerate.SendMsgGeneraXml(seq, SuperApp.MYMCN,
					pscid, nowTime, msgStr);
			if (!iSp) {
				
				SharedPreferences getinfo = getSharedPreferences("myinfo",  Activity.MODE_PRIVATE);
	            SuperApp.MYYUE = getinfo.getInt("yue", 0);
				if (SuperApp.MYYUE == 0) {
					SuperApp.SingleToast(this,getString(R.string.code_yue_isu),Toast.LENGTH_SHORT);
					isSendServer = false;
				} else {
					isSendServer = SuperClient.GetInstance().Send(xml);
				}
			} else {
				isSendServer = SuperClient.GetInstance().Send(xml);
			}
			isSend = true;
			String sendYn = "";
			if (isSendServer) {
				sendYn = "y";
			} else {
				sendYn = "n";
			}
			PSCChatDao.GetFCtime(PSCChatActivity.this,this.pscid,SuperApp.MYMCN);
			
			String isShowTime = "1";
			// The row is stored whether or not the socket send worked, with "y" or "n" as its sent
			// flag, so a failed message still shows and can be resent.
			PSCChatDao.AddPsChatData(this, SuperApp.MYMCN, pscid, nowTime, msgStr,
					"1", "0", "0", isShowTime, sendYn, "0", "0", psctype,"0");
		
			body = msgStr;
			// Clearing the field fires the TextWatcher, which swaps the send button back to the
			// other-message button. A resent message leaves the draft as it is.
			if (SuperApp.SuperReplease(input_msgtext.getText().toString()).equals(msgStr)) {
				input_msgtext.setText("");
			}
			// The list is rebuilt from the database so the new row appears.
			fillList();

		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 若设置了结束标记（订阅资料页取消了订阅），则重置标记并关闭当前页面
		SharedPreferences setinfo = getSharedPreferences("finishactivity", Context.MODE_PRIVATE);
		// Reset and finish work together: the flag is cleared first so the next opening of this
		// screen is not closed too.
		if (setinfo.getInt("finishscinfo", 0) == 1) {
			setinfo.edit().putInt("finishscinfo", 0).commit();
			finish();
		}
		NoticeShowAllUtil.CancelVoisfc(this);
		// SuperClient is re-initialised with this activity on every resume, so the Receive
		// callbacks come back here after another screen used it.
		SuperClient.GetInstance().Init(this);
		// The list is reloaded on each resume, which also picks up messages that arrived while the
		// screen was hidden.
		fillList();
		applyScrollListener();
		
		// The sensor listener is registered here and unregistered in onPause, so it only runs
		// while the screen is in front.
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL); 
	}

	@Override
	protected void onPause() {
		
		// Unregistered before super.onPause, the reverse of the order in onResume.
		mSensorManager.unregisterListener(this);
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Message 10 cancels the upload timer and the recording timer on the handler.
		Message m = new Message();
		m.what = 10;
		handler.sendMessage(m);

		// 恢复上传文件状态
		UpdateSendFileStatu("n");
		// Any row still "w" is set to "n" just before the receiver is unregistered, because no
		// confirmation can arrive after this screen closes.
		unregisterReceiver(uIReceiver);
		// Used only to choose between updating and adding the recent-chat row.
		List<String> listStr = RencentlyDao.GetRencentFriendID(PSCChatActivity.this,pscid,SuperApp.MYMCN,recentStatu);
		String nickName = "nomark";
		String ptstatu="";
		if(psctype.equals("1"))
		{
			ptstatu="3";
		}else if(psctype.equals("2"))
		{
			ptstatu="4";
		}
		
		// The recent-chat row is written only if something was sent; an existing row is updated
		// with the name "nomark" and a new row gets pscmk.
		if (isSend) {
			if (listStr.size() > 0) {
				RencentlyDao.UpdateRecentData(PSCChatActivity.this,pscid,nickName,
						nowTime, body,pscimg,ptstatu,"0");
			} else {
				RencentlyDao.AddRecentData(PSCChatActivity.this,pscid,pscmk,pscimg,
						nowTime, body,ptstatu,"0");
			}
		}
		// Playback is stopped so no voice keeps playing after the screen closes.
		MediaRecordFunc.StopPlayRecorder();
		
		// The image loader is stopped and its memory and disc caches are cleared.
		imageLoader.stop();
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
	}

	@Override
	public void Connect() {

	}

	@Override
	public void Receive(String xml) {

		// The reply is comma-separated as seq, succ, code and needs at least three fields, or the
		// indexing throws.
		data = xml.split(",");
		String seq = data[0];
		String succ = data[1];
		String code = data[2];

		Message m = new Message();
		// Both text seqs map to message 1, a reload.
		if (seq.equals("139")) {
			m.what = 1;
		} else if (seq.equals("142")) {
			m.what = 1;
		} else if (seq.equals("106")) {
			if (succ.equals("1")) {
				m.what = 2;
			} else if (succ.equals("0")) {

				if ("0".equals(code)) {
					m.what = 9;
				} else {
					m.what = 4;
				}
			}
		}
		// The message goes to the handler so list and toast work runs on the main thread. A seq
		// not matched above leaves what at 0, which no branch handles.
		handler.sendMessage(m);
	}

	@Override
	public void Error(Exception ex) {

	}

	@Override
	public void DisConnect() {

	}

	public void playSounds(int sound, int number) {
		
			// Both parameters are ignored. The bell plays unless "mnbtr" is "0", so a missing
			// value plays the bell chosen by "sysbell", which defaults to 0.
			SharedPreferences getinfo = getSharedPreferences("myinfo",  Activity.MODE_PRIVATE);
	        String soundStr=getinfo.getString("mnbtr", "");
	        
	        if(!soundStr.equals("0"))
	        {
	        	int sysBell=getinfo.getInt("sysbell", 0);
	        	SystemBellUtil.PlayListBell(this, sysBell);
	        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		

		// Only resultCode 4 is handled; the photo screen must return "path", and "serverpath" is
		// used as GetImgInfo describes.
		if (resultCode == 4) {
			String path = "";
			Bundle b = data.getExtras();
			path = b.getString("path");
			String serverpath = b.getString("serverpath");
			GetImgInfo(path, serverpath);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created on the main thread while the activity is built, so every what code posted from
	 * sockets, timers or the receiver is handled on the UI thread. The branches are separate ifs,
	 * and each acts on one what value.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1: new or sent data, so the list is reloaded, the chat is marked shown if on
			// top, and the bell plays when volume is above 0 and ReceiveTimeCompare accepts the
			// last received time against now.
			if (msg.what == 1) {

				fillList();
				
				updateIsShow();
				
				nowTime = TimeUitl.GetCurrentTimes();
        		int sysVolume=SuperApp.GetVolume(PSCChatActivity.this);
				if(sysVolume>0)
				{
					String oldtime=PSCChatDao.GetReceiveFCtime(PSCChatActivity.this,pscid,SuperApp.MYMCN);
					
					if(TimeUitl.ReceiveTimeCompare(oldtime, nowTime))
					{
					    playSounds(1,1);				
					}
				}
			}
			int what=msg.what;
			// Message 3: an upload was confirmed. updateReceive stops the timeout task from
			// marking the row failed, and every "w" row becomes "y".
			if (msg.what == 3) {
				
				updateReceive=true;
				
				UpdateSendFileStatu("y");
				
				PSCChatDao.UpdatePsIsShowed(PSCChatActivity.this,pscid,recentStatu);
				
				fillList();
				updateIsShow();
			}
			if (msg.what == 4) {
				SuperApp
						.SingleToast(PSCChatActivity.this,
								getString(R.string.request_fails),
								 Toast.LENGTH_SHORT);
			}
			
			
			// Message 6: msg.obj holds the 1-based part number as text; a bad number or missing
			// part lands in the catch and shows a failure toast.
			if(msg.what == 6){
				try{
					int msgIndex = Integer.parseInt(msg.obj.toString());
					SendMsg(msgIndex + ")" + splitMessages.get(msgIndex - 1), "0","0");
					if (msgIndex == smLen || msgIndex==5) {
						sendTimer.cancel();
						send_loading.setVisibility(View.GONE);
						sendIndex = 1;						
					}
						
				}catch(Exception ex){
					ex.printStackTrace();
					SuperApp
					.SingleToast(PSCChatActivity.this,
							getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
				}
			}
			
			// Message 8: the 30-second limit. isSanshi stops the coming ACTION_UP from handling
			// the recording again, and isLuzhi blocks a new ACTION_DOWN until ACTION_UP resets it.
			if(msg.what == 8) {
				 isSanshi=true;
				 isLuzhi=false;
				 if(svtimer!=null)
				 {
					 svtimer.cancel();
				 }		
				 SuperApp.SingleToast(PSCChatActivity.this, getString(R.string.voicetime_not_limit), Toast.LENGTH_SHORT);
				 // The recording is sent or discarded now, while the finger may still be down.
				 VoiceChuli();			
			}
			
			// Message 9: the server reported no balance, so the stored balance is refreshed and
			// the user is told.
			if(msg.what == 9) {
				SuperApp.UpdateYueValue(PSCChatActivity.this);
				SuperApp.SingleToast(PSCChatActivity.this,getString(R.string.code_yue_isu),Toast.LENGTH_SHORT);
			}
			// Message 10 comes from onDestroy; both timers are daemon Timers and are cancelled
			// here.
			if(msg.what == 10) {
				if(timer!=null)
				{
					timer.cancel();
				}
				if(svtimer!=null)
				{
					svtimer.cancel();
				}
			}
		}
	};

	/**
	 * Set from the tapped row's tag in eventListener and read later by the dialog listeners, so
	 * they hold the values of the last tap.
	 */
	String fcid="",fcimage="",fccontent="",mark="",msgtype="";
	
	 DialogInterface.OnClickListener onSelect = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Choice 0 copies fccontent to the clipboard, 1 adds it as a favourite, and 2 asks
				// before deleting row fcid.
				switch (which) {
				case 0:
						ClipboardManager cmb = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
						cmb.setText(fccontent);
						SuperApp.SingleToast(PSCChatActivity.this, getString(R.string.copy_msg_success), Toast.LENGTH_SHORT);
					break;
				case 1:
					AddFav(fcid, fccontent, mark, fcimage);
					break;
				case 2:
					fillList();
					
					new AlertDialog.Builder(PSCChatActivity.this)
					.setTitle(getString(R.string.delete_current_msg))
					.setMessage(getString(R.string.sure_delete_msg))
					.setPositiveButton(getString(R.string.sure_text), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialoginterface, int i) {
									SQLiteDatabaseDao.getInstance(PSCChatActivity.this)
											.DeleteValue(
													"reservedfive",
													"id=?",
													new String[] { fcid });			
									fillList();
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialoginterface, int i) {	
								}
							}).show();
					break;
				}
			}
		};

		//文件删除
		 DialogInterface.OnClickListener onFileSelect = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The only choice deletes row fcid and then the local file at fccontent, and
					// reloads the list.
					switch (which) {		
					case 0:
						fillList();
						
						new AlertDialog.Builder(PSCChatActivity.this)
						.setTitle(getString(R.string.delete_current_msg))
						.setMessage(getString(R.string.sure_delete_msg))
						.setPositiveButton(getString(R.string.sure_text), new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialoginterface, int i) {
										SQLiteDatabaseDao.getInstance(PSCChatActivity.this)
												.DeleteValue(
														"reservedfive",
														"id=?",
														new String[] { fcid});		
										FileOperate.DeleteFile(fccontent);
										fillList();
									}
								})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialoginterface, int i) {											
									}
								}).show();
						break;
					}
				}
			};
	 
	 /**
	  * Set by text-message taps to pscid for the peer's messages and to "" for the user's own.
	  */
	 String favfidStr="";
	 
	
	//文件发送超时检测
	private Timer timer = new Timer(true);
	/**
	 * stime counts seconds since the current file upload started; the timeout task acts when it
	 * reaches 15.
	 */
	int timerTicks = 0,stime=0;
	
	/**
	 * Sends a voice file. Outside 0 to 31 seconds nothing happens at all. Otherwise the data is
	 * packed, a "w" row is stored and shown, the file client sends it, and a 15-second timeout
	 * marks the row "n" if no confirmation arrives.
	 */
	private void SendIV(String path,long playTime,String msgType,int fileLen,byte[] fileContent)
	{
		
		if(playTime>31||playTime<0)
		{
			
		}else{
			
			// Exactly 31 seconds, which the limit timer can produce, is stored as 30; 45 would
			// have been ignored above.
			if(playTime>=30)
			{
				playTime=30;
			}
			
			networkState = SuperApp.detect(this);
			if (!networkState) {
            	
				SuperApp.SingleToast(PSCChatActivity.this, PSCChatActivity.this.getString(R.string.please_check_network_con),  Toast.LENGTH_SHORT);
            } else {
            	
			SuperFileClient.GetInstance().InitFile(PSCChatActivity.this);
			
			FileOperate.DeleteFriendOldFile(PSCChatActivity.this);

			try {
				// netType 2 when IsNetWorkTypes is false, 1 otherwise; psctypeByte 2 for psctype
				// "1", 1 otherwise.
				byte netType = 0;
				
				boolean iSp = SuperApp.IsNetWorkTypes(this);
				if (!iSp) {
					netType = 2;
				} else {
					netType = 1;
				}

				String toid = SuperApp.GetMcnRules(pscid);
				String mcn = SuperApp.GetMcnRules(SuperApp.MYMCN);
				byte psctypeByte;

				if (psctype.equals("1")) {
					psctypeByte = 2;
				} else {
					psctypeByte = 1;
				}
				System.out.println("playTime==========" + playTime);
				// Voice passes 0x42 here and SendImg passes 0x41. The packed bytes are read back
				// from ProduceAgreeUtil.OutAllData below, so this call must come before SendFile.
				ProduceAgreeUtil.BurnPscMsg((byte) 0x42, netType, psctypeByte,
						mcn, toid, playTime, fileLen, fileContent);			
				
				nowTime = TimeUitl.GetCurrentTime();
				isSend = true;
				PSCChatDao.GetFCtime(PSCChatActivity.this,pscid,SuperApp.MYMCN);				
				
				String isShowTime = "1";
				body = getString(R.string.rencently_voice_text);
				// The row is stored with status "w" before the upload is attempted.
				// UpdateSendFileStatu later turns every "w" into "y" (or "n" if the chat closes
				// first), and the failure paths set "n".
				PSCChatDao.AddPsChatData(this, SuperApp.MYMCN, pscid, nowTime,
						path, "1", "0", msgType, isShowTime, "w", "0",playTime+"",
						psctype,"0");
				
				// The row is added to the adapter at once, so the message shows before the upload
				// finishes.
				PSCChatModel fm = PSCChatDao.AddListViewData(SuperApp.MYMCN,
						pscid, nowTime, path, "1", "0", msgType, isShowTime,
						"w", "0", playTime+"");
				adapt.addItem(fm);
				adapt.notifyDataSetChanged();
				
				// tidStr is the id of the row just stored; it is saved under "fcid" in "chatsend"
				// and used to mark this row "n" on failure or timeout.
				String tidStr=PSCChatDao.GetLimitMsgId(PSCChatActivity.this,SuperApp.FRIEND_OR_GROUP_MCN,SuperApp.MYMCN);
				if(!tidStr.equalsIgnoreCase(""))
				{
					SharedPreferences setinfo = getSharedPreferences("chatsend",
							Activity.MODE_PRIVATE);
					setinfo.edit().putString("fcid", tidStr).commit();
				}
				
				try {		
					
					SharedPreferences getinfo = getSharedPreferences("myinfo",  Activity.MODE_PRIVATE);
		            SuperApp.MYYUE = getinfo.getInt("yue", 0);
					
					// Without a balance and with IsNetWorkTypes false, the upload is skipped and
					// counted as failed.
					if (SuperApp.MYYUE == 0 && !iSp) {
						SuperApp.SingleToast(PSCChatActivity.this,getString(R.string.code_yue_isu),Toast.LENGTH_SHORT);
						SuperApp.isFSendServer = false;
					} else {
						SuperApp.isFSendServer = SuperFileClient.GetInstance().SendFile(
								ProduceAgreeUtil.OutAllData);
					}
					
					// A sent file is logged in the message statistics; a failed one sets its row
					// to "n" and the file client is re-initialised.
					if (SuperApp.isFSendServer) {
						MsgStatisticalDao.AddMsgRecord(PSCChatActivity.this,
								SuperApp.MYMCN, nowTime, msgType, "1");
					} else {
						ContentValues valueu = new ContentValues();
						valueu.put("extension9", "n");
						String wcu = "id=?";
						SQLiteDatabaseDao.getInstance(PSCChatActivity.this)
								.UpdateValue("reservedfive", valueu, wcu,
										new String[] { tidStr });
						SuperFileClient.GetInstance().InitFile(PSCChatActivity.this);
					}

					// Any earlier upload timeout is cancelled and replaced, so only the latest
					// upload is watched.
					if (timer != null) {
						timer.cancel();
						timer = new Timer(true);
					}
					stime = 0;
					updateReceive = false;

					timer.schedule(new TimerTask() {
						public void run() {
							stime++;
							// The first tick is after 1 second and then one each second, so this
							// runs about 15 seconds after the send. It runs on the timer thread
							// and reads updateReceive, which message 3 sets.
							if(stime==15)
							{
								stime=0;
								if (!updateReceive) {
									ContentValues valueu = new ContentValues();
									valueu.put("extension9", "n");
									String wcu = "id=?";
									SQLiteDatabaseDao.getInstance(
											PSCChatActivity.this).UpdateValue(
											"reservedfive", valueu, wcu,new String[] { tidStr });
									SuperFileClient.GetInstance().InitFile(PSCChatActivity.this);							
								}
								
								if (timer != null) {
									timer.cancel();							
								}		
								
								
							}
						}
					}, 1000, 1000);
					
					// Rebuilt from the database so the list shows the row's current status.
					fillList();
					
				} catch (Exception ex) {
				}

			} catch (Exception ex) {			
			}
		}
		}
	}
	
	
	/**
	 * Sends an image in the same way as SendIV, but with no play-time range check, type 0x41 and
	 * SuperImgClient in place of SuperFileClient.
	 */
	private void SendImg(String path,long playTime,String msgType,int fileLen,byte[] fileContent)
	{
								
								networkState = SuperApp.detect(this);
								if (!networkState) {
					            	
									SuperApp.SingleToast(PSCChatActivity.this, PSCChatActivity.this.getString(R.string.please_check_network_con),  Toast.LENGTH_SHORT);
					            } else {
					            	
								// The image client is initialised with this activity before every
								// send.
								SuperImgClient.GetInstance().InitImg(PSCChatActivity.this);
								
								FileOperate.DeleteFriendOldFile(PSCChatActivity.this);

								try {
									byte netType = 0;
									
									boolean iSp = SuperApp.IsNetWorkTypes(this);
									if (!iSp) {
										netType = 2;
									} else {
										netType = 1;
									}

									String toid = SuperApp.GetMcnRules(pscid);
									String mcn = SuperApp.GetMcnRules(SuperApp.MYMCN);
									byte psctypeByte;

									if (psctype.equals("1")) {
										psctypeByte = 2;
									} else {
										psctypeByte = 1;
									}
									
									ProduceAgreeUtil.BurnPscMsg((byte) 0x41, netType, psctypeByte,
											mcn, toid, playTime, fileLen, fileContent);			
									
									nowTime = TimeUitl.GetCurrentTime();
									isSend = true;
									PSCChatDao.GetFCtime(PSCChatActivity.this,pscid,SuperApp.MYMCN);				
									
									String isShowTime = "1";
									body = getString(R.string.rencently_image_text);
									PSCChatDao.AddPsChatData(this, SuperApp.MYMCN, pscid, nowTime,
											path, "1", "0", msgType, isShowTime, "w", "0",playTime+"",
											psctype,"0");
									
									// Shown at once as a "w" row, like voice messages.
									PSCChatModel fm = PSCChatDao.AddListViewData(SuperApp.MYMCN,
											pscid, nowTime, path, "1", "0", msgType, isShowTime,
											"w", "0", playTime+"");
									adapt.addItem(fm);
									adapt.notifyDataSetChanged();
									
									String tidStr=PSCChatDao.GetLimitMsgId(PSCChatActivity.this,SuperApp.FRIEND_OR_GROUP_MCN,SuperApp.MYMCN);
									if(!tidStr.equalsIgnoreCase(""))
									{
										SharedPreferences setinfo = getSharedPreferences("chatsend",
												Activity.MODE_PRIVATE);
										setinfo.edit().putString("fcid", tidStr).commit();
									}
									
									try {		
										
										SharedPreferences getinfo = getSharedPreferences("myinfo",  Activity.MODE_PRIVATE);
							            SuperApp.MYYUE = getinfo.getInt("yue", 0);
										
										if (SuperApp.MYYUE == 0 && !iSp) {
											SuperApp.SingleToast(PSCChatActivity.this,getString(R.string.code_yue_isu),Toast.LENGTH_SHORT);
											SuperApp.isFSendServer = false;
										} else {
											// On success the message is logged; on failure row
											// tidStr is set to "n" and the image client is
											// re-initialised.
											SuperApp.isFSendServer = SuperImgClient.GetInstance().SendFile(
													ProduceAgreeUtil.OutAllData);
										}
										
										if (SuperApp.isFSendServer) {
											MsgStatisticalDao.AddMsgRecord(PSCChatActivity.this,
													SuperApp.MYMCN, nowTime, msgType, "1");
										} else {
											ContentValues valueu = new ContentValues();
											valueu.put("extension9", "n");
											String wcu = "id=?";
											SQLiteDatabaseDao.getInstance(PSCChatActivity.this)
													.UpdateValue("reservedfive", valueu, wcu,
															new String[] { tidStr });
											SuperImgClient.GetInstance().InitImg(PSCChatActivity.this);
										}

										if (timer != null) {
											timer.cancel();
											timer = new Timer(true);
										}
										stime = 0;
										updateReceive = false;

										// Same 15-second timeout as for voice, sharing the timer,
										// stime and updateReceive fields, so an image send cancels
										// a pending voice timeout.
										timer.schedule(new TimerTask() {
											public void run() {
												stime++;
												if(stime==15)
												{
													stime=0;
													if (!updateReceive) {
														ContentValues valueu = new ContentValues();
														valueu.put("extension9", "n");
														String wcu = "id=?";
														SQLiteDatabaseDao.getInstance(
																PSCChatActivity.this).UpdateValue(
																"reservedfive", valueu, wcu,new String[] { tidStr });
														SuperImgClient.GetInstance().InitImg(PSCChatActivity.this);							
													}
													
													if (timer != null) {
														timer.cancel();							
													}	
												}
											}
										}, 1000, 1000);
										
										fillList();
										
									} catch (Exception ex) {
									}

								} catch (Exception ex) {			
								}
							}
	}
	
	/**
	 * Cleared when an upload starts and set by message 3; the timeout task reads it to decide
	 * whether to mark the row failed.
	 */
	private boolean updateReceive=false;
	
	@Override
	public void FileConnect() {		
	}

	@Override
	public void FileReceive(String xml) {
		// The text "updatesendstatu" means an upload was confirmed (message 3); any other text
		// triggers a reload (message 1).
		Message m = new Message();
		if (xml.equals("updatesendstatu")) {
			m.what = 3;
		} else {
			m.what = 1;
		}
		handler.sendMessage(m);
	}

	@Override
	public void FileError(Exception ex) {
	
	}

	@Override
	public void FileDisConnect() {		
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
		
	/**
	 * Pages a fixed list of views. instantiateItem adds the view and returns it as the page key,
	 * which is why isViewFromObject compares by identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position));
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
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
		// The set of already-shown images is cleared before leaving, so images fade in again the
		// next time a chat opens.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}
	
	//恢复上传文件状态
	private void UpdateSendFileStatu(String sendyn)
	{
		// Sets extension9 to sendyn on every "w" row in the table, not only rows of this chat:
		// message 3 passes "y" and onDestroy passes "n".
		ContentValues cvalues = new ContentValues();
		cvalues.put("extension9", sendyn);
		String whereClause = "extension9=?";
		SQLiteDatabaseDao.getInstance(PSCChatActivity.this).UpdateValue(
				"reservedfive", cvalues, whereClause, new String[] { "w" });
	}
	
	private void updateIsShow() {
		ActivityManager am = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
		// Marks the chat as shown only when PSCChatActivity is the top activity of
		// the task.
		ActivityManager.RunningTaskInfo rti = am.getRunningTasks(1).get(0);
		
		ComponentName component = rti.topActivity;
		// The check is a substring match on the top component's name.
		if (component.toString().contains("PSCChatActivity")) {
			PSCChatDao.UpdatePsIsShowed(PSCChatActivity.this, pscid,
					recentStatu);
		}
		
	}	
	
	//接收消息广播类
	class FCReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The intent's contents are ignored; any matching broadcast triggers a full reload.
			Message m = new Message();
			m.what = 1;
			handler.sendMessage(m);

		}
	}
	
	//录音事件处理
	class SendVoiceListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Drives press-and-hold recording: down starts it, moving above SuperApp.ChatVoiceY
			// marks it for cancel, and up ends it. It returns false so the button still gets its
			// normal touch handling.
			switch (v.getId()) {
				case R.id.sendvoice_btn:
					
					// This one pscid value gets a toast and no recording.
					if(pscid.equals("BHexjH0adnE="))
					{
						SuperApp.SingleToast(PSCChatActivity.this,getString(R.string.xiaobian_not_voice),Toast.LENGTH_SHORT);
					}else{
					
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// A press is ignored while isLuzhi is false, which is the case after
							// the time limit until the finger is lifted.
							if(isLuzhi)
							{
								isSanshi= false;
								isSendVoice = true;
								startTime = System.currentTimeMillis();
								
								recording_ly.setVisibility(View.VISIBLE);
								 sendvoice_btn.setText(getString(R.string.loosen_the_end));
								recording_icon.setBackgroundResource(R.drawable.chat_voice_redia_icon);
								
								// The recorder and the 30-second limit timer start together.
								MediaRecordFunc.StartRecorder(voice_amplitude);
								
								StartSvTimer();
								
								// Worked out right after the start, so it is about 0 here;
								// VoiceChuli works it out again at release.
								Long spentTime = System.currentTimeMillis() - startTime;
						        Long minius = (spentTime/1000)/60;
						        Long seconds = (spentTime/1000)%60;
								playTime=minius*60+seconds;					
							}					
						} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
							
							rawY = event.getRawY();
							
							// At or below the line (rawY at least ChatVoiceY) the recording will
							// be sent; above it, it will be discarded and the cancel text shows.
							if (rawY >= SuperApp.ChatVoiceY) {
								isSendVoice = true;
								recording_icon.setBackgroundResource(R.drawable.chat_voice_redia_icon);
								recording_text.setVisibility(View.VISIBLE);
								recording_cancel_text.setVisibility(View.GONE);
							} else {
								isSendVoice = false;
								recording_icon.setBackgroundResource(R.drawable.chat_redia_cancel_icon);
								recording_text.setVisibility(View.GONE);
								recording_cancel_text.setVisibility(View.VISIBLE);
							}	
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							
							// Skipped when the time limit already ended this recording, so the
							// file is handled only once.
							if(!isSanshi)
							{
								VoiceChuli();
								isSanshi= true;
							}
							
							// Lifting the finger always allows the next recording, including after
							// a time-limit stop.
							isLuzhi=true;
							
							// Only the recording timer is cancelled here, so the upload timeout
							// keeps running. onDestroy sends message 10 to cancel both.
							if(svtimer!=null)
							{
								svtimer.cancel();
							}
							
						}
					}
					break;
			}
			return false;
		}
	}

}
