/*
 * Runs a one-to-one chat screen. It pages one friend's messages out of the local friendchat table
 * into a list, sends text as XML through a socket client, and sends images or voice clips as
 * binary packets through a file client and an image client. While a button is held it records
 * voice, with a 31-second limit. Socket, file, timer and broadcast callbacks only post integer
 * codes to one Handler, which then reloads the list, marks messages shown, settles pending file
 * rows and ends over-long recordings on the main thread. Fields set by the last tapped message are
 * read later by dialog callbacks, so each dialog acts on whatever message was tapped last.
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
import com.torratia.fleethxt.adapter.FriendChatAdapter;
import com.torratia.fleethxt.img.AsynImageUtil;
import com.torratia.fleethxt.model.FriendChatModel;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IImgMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.socket.SuperImgClient;
import com.torratia.fleethxt.speech.FileOperate;
import com.torratia.fleethxt.speech.MediaRecordFunc;
import com.torratia.fleethxt.sql.FriendChatDao;
import com.torratia.fleethxt.sql.FriendListDao;
import com.torratia.fleethxt.sql.MsgStatisticalDao;
import com.torratia.fleethxt.sql.RencentlyDao;
import com.torratia.fleethxt.sql.SQLiteDatabaseDao;
import com.torratia.fleethxt.trferpro.ParsingAgreeUtil;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the callback target for three clients: onResume hands it to SuperClient.Init, SendIV
 * hands it to SuperFileClient.InitFile and SendImg hands it to SuperImgClient.InitImg before each
 * send.
 */
@SuppressLint("NewApi")
public class FriendChatActivity extends BaseChatActivity implements View.OnClickListener,IMessage,IFileMessage,IImgMessage {
	/**
	 * Replaced by a new instance on every fillList call, so SendIV, SendImg and AppendDate always
	 * work on the adapter built by the last reload.
	 */
	private FriendChatAdapter adapt;
	private Button back_btn;
	private TextView friends_name;
	private RelativeLayout bottom_rl,input_rl;
	private ImageButton friends_info; 
	private ViewPager cf_Pager;    
	/**
	 * Registered in onCreate and removed in onDestroy; its only job is to post message 1.
	 */
	private FCReceiver uIReceiver;
	private Button send_text_msg_btn;
	private LinearLayout send_loading;
	private Button other_msg_btn;
	private Button sendvoice_btn;
	private ImageButton chat_biaoqing_btn;
	private ProgressBar loadInfo;
	private LinearLayout loadLayout;
	private RelativeLayout recording_ly;
	private ImageView recording_icon;
	private TextView recording_text,recording_cancel_text; 
	private GridView cf_grid;
	private ImageView page_one,page_two;
	private ImageButton show_voice_btn;
	private ImageButton show_keyboard_btn;
	/**
	 * Result of the most recent SuperApp.detect call; refreshed before each send or panel action
	 * rather than kept current.
	 */
	boolean networkState;
	/**
	 * Set from the launch extras in onCreate and used as the friend key in every DAO query, every
	 * send and the recent-list update.
	 */
	private String friendid = "";
	private String friendmark = "";
	private String fhead = "";
	private String mynick = "";
	/**
	 * Timestamp of the last message sent from this screen; onDestroy writes it to the recent list
	 * together with body.
	 */
	private String nowTime = ""; 
	/**
	 * Wall-clock millis at the press that started recording; VoiceChuli subtracts it from the
	 * release time to get the clip length.
	 */
	private long startTime = 0;
	/**
	 * Whole seconds of the last recording, e.g. 75400 ms elapsed gives 75.
	 */
	private long playTime = 0; 
	/**
	 * Own avatar, read from the myinfo prefs in onCreate and given to the adapter and to each sent
	 * row.
	 */
	private String iHead = "";
	/**
	 * Image paths passed in the launch extras; onResume hands them to GetImgInfo and then resets
	 * both to empty strings.
	 */
	String isuri = "";
	String isuriorg = "";
	private Uri photoUri;
	/**
	 * Grows by one each time the scroll listener loads an older page and is reset to 1 by
	 * fillList.
	 */
	private int currentPage = 1;//当前页
	/**
	 * Row count for this conversation from FriendChatDao.getCount; above 30 the loading header
	 * stays visible and older pages can be pulled in.
	 */
	private int allRecorders = 0;//总记录条数
	/**
	 * Number of 30-row pages, the ceiling of allRecorders/30; the scroll listener loads more only
	 * while currentPage is below it.
	 */
	private int pageSize = 1;//默认1页  
	/**
	 * First visible position reported by onScroll; 0 means the loading header is in view, which is
	 * the trigger for loading an older page.
	 */
	int firstItem = -1;	  
	/**
	 * Backing list handed to the adapter; fillList refills it from page 1 and AppendDate inserts
	 * older pages at index 0.
	 */
	private List<FriendChatModel> AbList = new ArrayList<FriendChatModel>();  	
	/**
	 * Comma-split fields of the last text-socket reply: sequence, success flag, code.
	 */
	private String[] data;
	ProduceAgreeUtil xmlProduce;
	ParsingAgreeUtil xmlParsing;	
	/**
	 * False while the finger sits above SuperApp.ChatVoiceY during recording; on release the clip
	 * is then deleted instead of sent.
	 */
	boolean isSendVoice = true;
	/**
	 * Raw screen Y of the last move event during a recording.
	 */
	float rawY = 0;
	/**
	 * Ticks of svtimer since the recording began; at 31 the handler gets message 8.
	 */
	int recordSeconds = 0;
	/**
	 * Daemon timer for the recording limit; messages 8 and 10 cancel it and StartSvTimer replaces
	 * it with a new instance.
	 */
	private Timer svtimer = new Timer(true);
	/**
	 * Passed to MediaRecordFunc.StartRecorder; being static, it holds the view of the most
	 * recently created instance of this screen.
	 */
	private static ImageView voice_amplitude;
	/**
	 * True once the current clip has been handled, either by the 31-second limit or by the
	 * release, so VoiceChuli runs once per clip.
	 */
	private boolean isSanshi = false;
	/**
	 * Whether a press may start a new recording; message 8 clears it and the next release sets it
	 * again.
	 */
	private boolean isLuzhi = true;
	/**
	 * Set once anything is sent from this screen; onDestroy touches the recent list only when it
	 * is true.
	 */
	boolean isSend = false;
	/**
	 * Preview text for the recent list: the text itself for a text message, or a fixed image or
	 * voice label for a file.
	 */
	String body = "";
	/** 处理接收请求的Handler **/
	private Handler handler = new Handler(){
    	// Created with the activity, so it runs on the main thread; the other callbacks post codes
    	// here instead of touching views. Codes: 1 reloads, 3 marks waiting file rows sent, 4
    	// shows a failure toast, 8 ends a recording at the limit, 9 calls SuperApp.UpdateYueValue,
    	// 10 stops timers.
    	public void handleMessage(Message msg) {
			super.handleMessage(msg);
    		if(msg.what == 1){  
    			fillList();
    			
    			// Marks the friend's messages shown only if this screen is in front.
    			updateIsShow();
				// No sound when SuperApp.GetVolume reports 0, and none when ReceiveTimeCompare
				// returns false for the last stored receive time against now.
				int sysVolume = SuperApp.GetVolume(FriendChatActivity.this);
				if(sysVolume > 0){
    			String nt = SuperApp.GetCurrentTime();
				String oldtime = FriendChatDao.GetReceiveFCtime(FriendChatActivity.this, friendid, SuperApp.MYMCN);
				if(SuperApp.ReceiveTimeCompare(oldtime, nt)){
					playSounds(1, 1);			
					}						
				}	
    			
			}   
    		int what = msg.what;
    		if(msg.what == 3){
    			// Keeps the running 15-second watchdog of SendIV or SendImg from marking the row
    			// failed.
    			updateReceive = true;
    			// Updates every row still marked 'w' in the table, not one id.
    			UpdateSendFileStatu("y");
    			FriendChatDao.UpdateFriendIsShowed(FriendChatActivity.this, friendid); 
    			fillList(); 
    			updateIsShow();
			}   
    		
    		if(msg.what == 4){
    			SuperApp.SingleToast(FriendChatActivity.this, getString(R.string.request_fails), Toast.LENGTH_SHORT);
			}  
    		
    		if(msg.what == 8){
    			// Marks the clip handled and blocks new presses until the finger lifts; VoiceChuli
    			// then sends it as if released, and SendIV stores a length of 31 as 30.
    			isSanshi = true;
    			isLuzhi = false;
    			if(svtimer != null){
					svtimer.cancel();
				}
    			SuperApp.SingleToast(FriendChatActivity.this, getString(R.string.voicetime_not_limit), Toast.LENGTH_SHORT);
    			VoiceChuli();
			}
    		
    		if(msg.what == 9){
				SuperApp.UpdateYueValue(FriendChatActivity.this);				
				SuperApp.SingleToast(FriendChatActivity.this, getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);   
			}  
    		
    		if(msg.what == 10){
				// arg1 is 1 only when onDestroy sends this, and only then does the file watchdog
				// stop too; a release sends arg1 0, so only the recording timer stops.
				if(timer != null && msg.arg1 == 1){
					timer.cancel();
				}
				if(svtimer != null){
					svtimer.cancel();
				}
			}
    	};
    };
    
	//长按事件
	String fcid="";
	/**
	 * Fields filled from the last tapped message; the dialogs opened below read them later, when
	 * their buttons are pressed.
	 */
	String fcimage="";
	String fccontent = "";
	String mark="";
	String msgtype="";
	/**
	 * Receives taps from the adapter. The event's View carries a map tag with keys type, fcid,
	 * fccontent, msgtype and, depending on the branch, chatstatu, isleft and playtime; a missing
	 * key throws a NullPointerException at toString. Type super_iv acts on the message by msgtype,
	 * and any other type offers to resend it.
	 */
	E_Listener messageItemListener = new  E_Listener(){  
	    public void demoEvent(E_Event e) { 
	    View superView = (View) e.getObject();
          Map<String, Object> mm = (HashMap<String, Object>) superView.getTag();
          String eStr = mm.get("type").toString();		 		    	
          fcid = mm.get("fcid").toString();
          fccontent = mm.get("fccontent").toString();
          msgtype = mm.get("msgtype").toString();
    	  if(eStr.equals("super_iv")){  
    		  // msgtype 0 gets the copy, favourite and delete menu. chatstatu 0 is a row from the
    		  // friend and 1 is an own row (SendMsg stores own rows with 1); the branch picks the
    		  // avatar, name and favourite owner used by onSelect.
    		  if(msgtype.equals("0")){
          	  String chatstatu = mm.get("chatstatu").toString();
        	  if(chatstatu.equals("0")){
        		  fcimage = fhead;
        		  // An empty favfidStr marks a favourite as taken from one's own message.
        		  favfidStr = friendid;
        		  mark = friendmark;
        	  }else if(chatstatu.equals("1")){
        		  fcimage = iHead;
        		  favfidStr = "";
        		  SharedPreferences getinfo = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
  				  mark = getinfo.getString("nick", "");
        	  }
        	  String[] choices = {FriendChatActivity.this.getString(R.string.choice_copy_msg),
        			  FriendChatActivity.this.getString(R.string.choice_fav_msg),
        			  FriendChatActivity.this.getString(R.string.choice_delete_msg)};
			  	  
  			  // The title uses mark, which the branch above has just set.
  			  AlertDialog dialog=new AlertDialog.Builder(FriendChatActivity.this)
  			        .setTitle(mark)
  			        .setItems(choices,onSelect)
  			        .create();
  			  dialog.show();
    		  }else if(msgtype.equals("1")){
    			// Opens the viewer only when AsynImageUtil.isImgDelete returns true for the stored
    			// path; otherwise a toast reports the image as deleted.
    			boolean isExits = AsynImageUtil.isImgDelete(fccontent);
    			if(isExits){
    			Intent intent = new Intent(FriendChatActivity.this,PhotoAlbumDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("gftype", "1");
				bundle.putString("gfid", friendid);
				bundle.putString("gfcontent", fccontent);
				intent.putExtras(bundle);
				startActivity(intent);
    			}else{
    				SuperApp.SingleToast(FriendChatActivity.this,getString(R.string.image_is_delete) , Toast.LENGTH_SHORT);
    			}
    		  }else if(msgtype.equals("2")){
    			  String isLeft = mm.get("isleft").toString();
    			  // With nothing playing, clips shorter than 2 seconds are ignored; otherwise any
    			  // running animation and playback stop before this clip plays. With something
    			  // playing, the tap only stops it and redraws the list.
    			  if (!SuperApp.isPlayVoice) {
	                	String pt = mm.get("playtime").toString();
	                	if(Integer.parseInt(pt) >= 2){
	                	MediaRecordFunc.StopPlayAnim(FriendChatActivity.this, (ImageButton)superView, isLeft);
	          			MediaRecordFunc.StopPlayRecorder();
	          			MediaRecordFunc.PlayRecorder(FriendChatActivity.this,fccontent,(ImageButton)superView,isLeft);
	                	}
	    			} else {
	    				MediaRecordFunc.StopPlayAnim(FriendChatActivity.this,(ImageButton)superView, isLeft);
	    	  			MediaRecordFunc.StopPlayRecorder();
	    	  			adapt.notifyDataSetChanged();
	    			}
    		  }else if(msgtype.equals("4")){
    			  // File rows offer deletion only, through onFileSelect; the title reuses mark
    			  // from the last text tap.
    			  String[] choices = {FriendChatActivity.this.getString(R.string.choice_delete_msg)};
    			  AlertDialog dialog=new AlertDialog.Builder(FriendChatActivity.this)
    			        .setTitle(mark)
    			        .setItems(choices,onFileSelect)
    			        .create();
    			  dialog.show();
    		  }
    	  }else{
    		  // The old row is deleted first, so the resent copy is stored as a new row and the
    		  // failed one does not stay in the list.
    		  String ptime = mm.get("playtime").toString();
    		  new AlertDialog.Builder(FriendChatActivity.this)
		        .setMessage(getString(R.string.resend_msg))
		        .setPositiveButton(getString(R.string.sure_text), new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialoginterface, int i) {
		        	   SQLiteDatabaseDao.getInstance(FriendChatActivity.this).DeleteValue("friendchat", "id=?", new String[] { fcid });
		        	   // An empty id string leaves SuperApp.TEMPORARY_FID unchanged; otherwise,
		        	   // e.g., '41' sets it to 42.
		        	   String tidStr = FriendChatDao.GetLimitMsgId(FriendChatActivity.this, SuperApp.FRIEND_OR_GROUP_MCN, SuperApp.MYMCN);
		        		if (!tidStr.equalsIgnoreCase("")) {
		        			int tid = Integer.parseInt(tidStr) + 1;
		        			SuperApp.TEMPORARY_FID = tid;
		        		}	 
					  if(msgtype.equals("0")){
						  SendMsg(fccontent,"0","0");
					  }else if(msgtype.equals("1")){
						  // Serverpath '0' makes GetImgInfo read the stored path directly and skip
						  // the size check.
						  GetImgInfo(fccontent,"0");
					  }else if(msgtype.equals("2")){
						  // The stored playtime string is parsed back to seconds; SendIV drops
						  // values over 31 or below 0.
						  GetVoiceInfo(fccontent,Long.parseLong(ptime));
					  }
		        	  }
		         })
		         .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialoginterface, int i) {
		        	  //按钮事件
		         }
		        }).show();  
    	  }
           
	    }
	};
	
	//收藏
	String favfidStr ="";
	/**
	 * Item order must match the choices array built for text messages: 0 copy, 1 favourite, 2
	 * delete. All three act on the fields set by the last tap.
	 */
	DialogInterface.OnClickListener onSelect=new DialogInterface.OnClickListener(){  
		 public void onClick(DialogInterface dialog,int which){  
		        switch(which){
		        case 0:
		        	ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
		        	cmb.setText(fccontent);
		        	SuperApp.SingleToast(FriendChatActivity.this, FriendChatActivity.this.getString(R.string.copy_msg_success), Toast.LENGTH_SHORT);
		        	//复制
		            break;  
		        case 1:
		        	//收藏
		        	AddFav(fcid, fccontent,mark,fcimage);
		            break;  
		        case 2:
		        	//删除
		        	fillList();
		        	new AlertDialog.Builder(FriendChatActivity.this)
				      .setTitle(FriendChatActivity.this.getString(R.string.delete_current_msg))
				      .setMessage(FriendChatActivity.this.getString(R.string.sure_delete_msg))
				      .setPositiveButton(FriendChatActivity.this.getString(R.string.sure_text), new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialoginterface, int i) {
				    	     SQLiteDatabaseDao.getInstance(FriendChatActivity.this).DeleteValue("friendchat", "id=?", new String[] { fcid });
				    	     fillList();
				          }
				       })
				       .setNegativeButton(FriendChatActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialoginterface, int i) {
				            //按钮事件
				           }
				       }).show(); 
		            break; 	 		            
		        }  
		    } 	
	}; 
	
	/**
	 * Single-item menu for file messages; confirming removes both the friendchat row and the file
	 * at the stored path.
	 */
	DialogInterface.OnClickListener onFileSelect=new DialogInterface.OnClickListener(){  
		 public void onClick(DialogInterface dialog,int which){  
		        switch(which){
		        case 0:
		        	//删除
		        	fillList();
		        	new AlertDialog.Builder(FriendChatActivity.this)
				      .setTitle(FriendChatActivity.this.getString(R.string.delete_current_msg))
				      .setMessage(FriendChatActivity.this.getString(R.string.sure_delete_msg))
				      .setPositiveButton(FriendChatActivity.this.getString(R.string.sure_text), new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialoginterface, int i) {
				    	     SQLiteDatabaseDao.getInstance(FriendChatActivity.this).DeleteValue("friendchat", "id=?", new String[] { fcid });
				    	     FileOperate.DeleteFile(fccontent);
				    	     fillList();
				          }
				       })
				       .setNegativeButton(FriendChatActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialoginterface, int i) {
				            //按钮事件
				           }
				       }).show(); 
		            break; 		            
		        }  
		    } 	
	}; 
	
	
    /** 初始界面 **/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the friend from the launch extras, sets the global ids, binds the views and wires
        // the input, recording, list-touch and paging listeners; the list itself is filled in
        // onResume.
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features have to be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);   
	    setContentView(R.layout.chat_friend);

	    // The launching intent must carry extras; getExtras returns null otherwise and the next
	    // line throws.
	    Bundle bundle = this.getIntent().getExtras();
	    friendid = bundle.getString("friendid");
	    friendmark = bundle.getString("friendmark");
	    fhead =  bundle.getString("friendhead");
	    isuri =  bundle.getString("isuri");
	    isuriorg =  bundle.getString("isuriorg");
	    
	    FileOperate.CreateMcnFile(FriendChatActivity.this);
	    
	    
	    SharedPreferences spnmsgchat = getSharedPreferences("nmsgchat", Context.MODE_PRIVATE);
	  	spnmsgchat.edit().putString("nmtype", "00").commit();
        // Published globally so SendIV, SendImg and the resend path can look up this
        // conversation's latest message id through SuperApp.FRIEND_OR_GROUP_MCN.
        SuperApp.FRIEND_OR_GROUP_MCN = friendid;        
        
        //修改该朋友的信息点已显示
        FriendChatDao.UpdateFriendIsShowed(FriendChatActivity.this, friendid);
        
    	// The receiver only posts message 1, so any broadcast with this action reloads the list on
    	// the main thread.
    	uIReceiver = new FCReceiver();
    	IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction("android.intent.action.FUPDATEFILEDATA");
    	registerReceiver(uIReceiver, intentFilter);
        
        SharedPreferences getinfo = this.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		// SuperApp.MYMCN becomes the own id for every query and send below; it is an empty string
		// if the prefs hold no mcn.
		SuperApp.MYMCN = getinfo.getString("mcn", "");
		iHead = getinfo.getString("image", "");
		mynick = getinfo.getString("nick", "");
        
        back_btn = (Button)this.findViewById(R.id.back_btn);  
        friends_name = (TextView)this.findViewById(R.id.friends_name);    
        friends_info = (ImageButton)this.findViewById(R.id.friends_info);       
        listView = (ListView) this.findViewById(R.id.listview_showtext);
        show_voice_btn = (ImageButton)this.findViewById(R.id.show_voice_btn);
        show_keyboard_btn = (ImageButton)this.findViewById(R.id.show_keyboard_btn);
        sendvoice_btn = (Button)this.findViewById(R.id.sendvoice_btn);
        input_rl = (RelativeLayout)this.findViewById(R.id.input_rl); 
        input_msgtext = (EditText) this.findViewById(R.id.input_msgtext);
        other_msg_btn = (Button)this.findViewById(R.id.other_msg_btn);
        send_text_msg_btn = (Button)this.findViewById(R.id.send_text_msg_btn); 
        send_loading = (LinearLayout)this.findViewById(R.id.send_loading);
        // The send button starts hidden; the TextWatcher swaps it with other_msg_btn once text is
        // typed.
        send_text_msg_btn.setVisibility(View.GONE);
		send_loading.setVisibility(View.GONE);
		friends_info.setVisibility(View.GONE);
        chat_biaoqing_btn = (ImageButton)this.findViewById(R.id.chat_biaoqing_btn);
        recording_ly = (RelativeLayout)this.findViewById(R.id.recording_ly);
        recording_icon = (ImageView)this.findViewById(R.id.recording_icon);
        voice_amplitude = (ImageView)this.findViewById(R.id.voice_amplitude);
        recording_text = (TextView)this.findViewById(R.id.recording_text); 
        recording_cancel_text = (TextView)this.findViewById(R.id.recording_cancel_text);
        recording_ly.setVisibility(View.GONE);
        recording_cancel_text.setVisibility(View.GONE);
        
        // Must run before the listeners below, because it assigns bottom_rl, which the focus and
        // touch listeners read.
        InitViewPager();
        
        back_btn.setOnClickListener(this);
		friends_info.setOnClickListener(this);
        other_msg_btn.setOnClickListener(this);
        show_voice_btn.setOnClickListener(this);
        show_keyboard_btn.setOnClickListener(this);
        sendvoice_btn.setOnClickListener(this);
        send_text_msg_btn.setOnClickListener(this);
        chat_biaoqing_btn.setOnClickListener(this);
        
        SendVoiceListener svl = new SendVoiceListener();
        sendvoice_btn.setOnTouchListener(svl);
        
        friends_name.setText(friendmark);
        
        input_msgtext.addTextChangedListener(new TextWatcher(){
    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) {
    				
    		}  
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
    			
    		}  
    		@Override
    		public void afterTextChanged(Editable s) {
    			// Whitespace alone counts as empty, so a blank entry never shows the send button.
    			// The 700 limit is measured after SuperApp.SuperReplease, as the send path does,
    			// and here it only warns.
    			if(input_msgtext.getText().toString().trim().length()>0){  
    				other_msg_btn.setVisibility(View.GONE);
    				send_text_msg_btn.setVisibility(View.VISIBLE);
	    				String msgStr = input_msgtext.getText().toString();
    					if(SuperApp.GetConLen(SuperApp.SuperReplease(msgStr)) > 700){
    						SuperApp.SingleToast(FriendChatActivity.this, getString(R.string.text_is_long_no_send), Toast.LENGTH_LONG);
    					}
    			}else{  
    				other_msg_btn.setVisibility(View.VISIBLE);
    				send_text_msg_btn.setVisibility(View.GONE);
    			}  			  
    		}  
    	    }
        );
        SuperApp.GetVoiceY();		
		/**添加此activity到myApplication类**/
		MyApplication.getInstance().addActivity(this);	
		// Gives MediaRecordFunc both ids before any recording or playback can start.
		MediaRecordFunc.InitValue(SuperApp.MYMCN, friendid);
		
        input_msgtext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	@Override
        	public void onFocusChange(View v, boolean hasFocus) { 
        		InputMethodManager imm = (InputMethodManager) FriendChatActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        		// 得到InputMethodManager的实例
        		boolean isOpen = imm.isActive();
        		// Hides the attachment panel whenever InputMethodManager reports itself active, so
        		// the panel and keyboard are not both open.
        		if (isOpen == true) {
        			bottom_rl.setVisibility(View.GONE); 
        		}  
        	}
        });	
		
		
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list closes the panel and keyboard; returning false leaves the
				// event to the list, so scrolling still works.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					if(bottom_rl.getVisibility() == View.VISIBLE){
					bottom_rl.setVisibility(View.GONE);	
					}
					input_msgtext.clearFocus();
        			
			    	imm.hideSoftInputFromWindow(input_msgtext.getWindowToken(), 0);
				}
				
				return false;
			}
		});	 
		
		
		// Spinner used as the list header; it stays while older pages remain, and AppendDate
		// removes it once every row is loaded.
		loadLayout = new LinearLayout(this);  
	    loadLayout.setGravity(Gravity.CENTER);  
	    loadInfo = new ProgressBar(this, null,  
	            android.R.attr.progressBarStyleSmall);  
	    loadLayout.addView(loadInfo, new ActionBar.LayoutParams(  
	            ActionBar.LayoutParams.FILL_PARENT,  
	            ActionBar.LayoutParams.WRAP_CONTENT));  
	    listView.addHeaderView(loadLayout);
	    
	    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scorllState) {
				 // Loads one older page when the header is in view, scrolling has stopped and
				 // pages remain; e.g. 65 rows give pageSize 3, so at most two more loads happen.
				 if (firstItem == 0 && currentPage < pageSize && scorllState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {   
	                	if(allRecorders > 30){
	                		currentPage++;  
		                	AppendDate(); 
	                	}
	                 }  
			}	
			@Override
			public void onScroll(AbsListView view, int firstVisible, int visibleCount,
	                int totalCount) {
				 // Kept for onScrollStateChanged, which receives only the state.
				 firstItem = firstVisible;
			}
	    });	 
		initMSensor();
    }
    
    
    /**
     * Builds the attachment panel as a two-page pager. Only the first page's grid gets items and a
     * click handler here, from the parallel arrays SuperApp.itemImages and SuperApp.itemTexts; the
     * second page is a fresh inflation of the same layout with no adapter set.
     */
    private void InitViewPager() {
    	 bottom_rl = (RelativeLayout)this.findViewById(R.id.bottom_rl); 
    	 bottom_rl.setVisibility(View.GONE);
    	 cf_Pager = (ViewPager)this.findViewById(R.id.cf_Pager);
    	 ArrayList<View> views = new ArrayList<View>();   
    	 LayoutInflater inflater = getLayoutInflater(); 
    	 View view1=inflater.inflate(R.layout.chat_bottom_item_lay, null);
    	 cf_grid = (GridView)view1.findViewById(R.id.cf_grid);  
    	 ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();    
		 // itemTexts must be at least as long as itemImages, since both are read at the same
		 // index.
		 for(int i=0,j=SuperApp.itemImages.length;i<j;i++)    
		 {    
			HashMap<String, Object> map = new HashMap<String, Object>();    
			map.put("itemImage", SuperApp.itemImages[i]);    
			map.put("itemText", SuperApp.itemTexts[i]);   
			meumList.add(map);    
		 }  
		 SimpleAdapter sa = new SimpleAdapter(this, meumList, R.layout.chat_bottom_item, new String[] { "itemImage", "itemText" }, new int[] { R.id.itemImage, R.id.itemText }); 
		 cf_grid.setAdapter(sa);   
		 
		 cf_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Each item checks the network first; with no connection only a toast appears.
					networkState = SuperApp.detect(FriendChatActivity.this);
					if(!networkState){
						SuperApp.SingleToast(FriendChatActivity.this, FriendChatActivity.this.getString(R.string.please_check_network_con), Toast.LENGTH_SHORT);
					}else{
						Intent intent = new Intent();
						Bundle bundle = new Bundle();	
						// fimg in the funsc prefs must be '1', and SuperApp.isSwitch must return
						// true, for the photo items to open the photo screen.
						SharedPreferences getinfo = getSharedPreferences("funsc", Context.MODE_PRIVATE);
						String fimg = getinfo.getString("fimg", "");
		 				 // Positions follow the order of SuperApp.itemImages. 0 picks from the
		 				 // album and 10 takes a photo, both through FGChatPhotoDealActivity with
		 				 // request code 4, while 1 to 4 only show a toast.
		 				 switch(position){
						 case 0:
							 // This one friend id is refused for images here, refused for voice in
							 // SendVoiceListener and given sequence 144 in SendMsg.
							 if(friendid.equals("LfU2vkfCBZo=")){
								 	SuperApp.SingleToast(FriendChatActivity.this, FriendChatActivity.this.getString(R.string.xiaobian_not_img), Toast.LENGTH_SHORT);
								}else{
									if(fimg.equals("1")){
										if(SuperApp.isSwitch(FriendChatActivity.this)){
											 intent.setClass(FriendChatActivity.this, FGChatPhotoDealActivity.class);// 要跳转的页面
											 bundle.putString("chatType","friend");
											 bundle.putString("photoType","album");
											 bundle.putString("fgid", friendid);
											 intent.putExtras(bundle);
											 // The result comes back in onActivityResult, which
											 // tests resultCode 4, not this request code.
											 startActivityForResult(intent, 4);
										}else{
											SuperApp.SingleToast(FriendChatActivity.this, FriendChatActivity.this.getString(R.string.image), Toast.LENGTH_SHORT);	 
										}	
									 }else{
										 SuperApp.SingleToast(FriendChatActivity.this, FriendChatActivity.this.getString(R.string.image)+FriendChatActivity.this.getString(R.string.service_is_close), Toast.LENGTH_SHORT);	
									 } 
								}
							 	break;
						 case 1:
							 SuperApp.SingleToast(FriendChatActivity.this, FriendChatActivity.this.getString(R.string.chat_bottom_video), Toast.LENGTH_SHORT);	
							 break;
						 case 2:
							 SuperApp.SingleToast(FriendChatActivity.this, FriendChatActivity.this.getString(R.string.chat_bottom_location), Toast.LENGTH_SHORT);	
							 break;
						 case 3:
							 SuperApp.SingleToast(FriendChatActivity.this, FriendChatActivity.this.getString(R.string.chat_bottom_fav), Toast.LENGTH_SHORT);	
							 break;
						 case 4:
							 SuperApp.SingleToast(FriendChatActivity.this, FriendChatActivity.this.getString(R.string.chat_bottom_videochat), Toast.LENGTH_SHORT);	
							 break;
						
						case 10:
								if(friendid.equals("LfU2vkfCBZo=")){
							 	SuperApp.SingleToast(FriendChatActivity.this, FriendChatActivity.this.getString(R.string.xiaobian_not_img), Toast.LENGTH_SHORT);
							 	}else{
							 		if(fimg.equals("1")){
							 			if(SuperApp.isSwitch(FriendChatActivity.this)){
							 		    	intent.setClass(FriendChatActivity.this, FGChatPhotoDealActivity.class);// 要跳转的页面
									   		bundle.putString("chatType","friend");
									 		bundle.putString("photoType","take");
									   		bundle.putString("fgid", friendid);
									   		intent.putExtras(bundle);
									   		startActivityForResult(intent, 4);
							 			}else{
											SuperApp.SingleToast(FriendChatActivity.this, FriendChatActivity.this.getString(R.string.take_photo_title), Toast.LENGTH_SHORT);	 
										}	
							 		}else{
										 SuperApp.SingleToast(FriendChatActivity.this, FriendChatActivity.this.getString(R.string.image)+FriendChatActivity.this.getString(R.string.service_is_close), Toast.LENGTH_SHORT);	
							 		}	
							 	}
							 	
								break;
		 				 	}
						} 
					} 
		 		}); 
		 
		 views.add(view1);
		 View view2=inflater.inflate(R.layout.chat_bottom_item_lay, null);
		 views.add(view2);
		 page_one = (ImageView)this.findViewById(R.id.page_one);
		 page_two = (ImageView)this.findViewById(R.id.page_two);
		 
		 page_one.setImageResource(R.drawable.page_select);    
		 page_two.setImageResource(R.drawable.page_no_select);    
		  
		 cf_Pager.setAdapter(new MyViewPagerAdapter(views)); 
		 cf_Pager.setCurrentItem(0); 
	      	
		 cf_Pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() { 
		   public void onPageSelected(int position) {  
				
		   }      
		   @Override      
		   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {     
		                 
		   }    
		   
		   @Override   
		   public void onPageScrollStateChanged(int state) { 
				// The indicator follows the current item whenever the scroll state changes; with
				// two pages, anything but 0 is page two.
				if(cf_Pager.getCurrentItem()==0){  
					page_one.setImageResource(R.drawable.page_select);    
					page_two.setImageResource(R.drawable.page_no_select);    
		        }else{  
		        	page_one.setImageResource(R.drawable.page_no_select);    
		        	page_two.setImageResource(R.drawable.page_select);    
		        }   
		   }   
		  });  	
	}    
	/**填充列表值**/  
	public void fillList(){
		// Reloads from scratch: the list, the page counters and the adapter are all rebuilt, so
		// older pages loaded earlier are dropped.
		if(AbList!=null){
			AbList.clear();
		}
		currentPage = 1;//当前页
		pageSize = 1;//默认1页  
		int limit = 30;	
		allRecorders = FriendChatDao.getCount(this, friendid, SuperApp.MYMCN);
		
		if(allRecorders <= 30){
    		loadInfo.setVisibility(View.GONE);
    	}else{
    		loadInfo.setVisibility(View.VISIBLE);
    	}
		
		
		System.out.println("总记录======="+allRecorders);
		// Integer ceiling division: 65 rows give (65+29)/30 = 3 pages, 30 rows give 1, 0 rows give
		// 0.
		pageSize = (allRecorders + limit - 1) / limit;		
		List<FriendChatModel> FriendChatList = FriendChatDao.GetChatMsgData(this, friendid, SuperApp.MYMCN,currentPage, limit);	
		AbList.addAll(0, FriendChatList);
		// The page is reversed before display; AppendDate reverses each later page and puts it in
		// front, so the pages keep one order.
		Collections.reverse(AbList);	
		System.out.println("AbList.size======"+AbList.size());
		for (int i = 0; i < AbList.size(); i++) {
			System.out.println("body====="+AbList.get(i).getBody());
		}
		// A new adapter is built on each reload, so the item listener has to be attached again.
		adapt = new FriendChatAdapter(AbList, FriendChatActivity.this, iHead, fhead, animateFirstListener, imageLoader,limit);
		listView.setAdapter(adapt);   
		listView.setDividerHeight(0);
		adapt.addEListener(messageItemListener); 
		 
		// Position 0 is the header, so selecting the page size lands on the last row; e.g. 30 rows
		// select position 30.
		listView.setSelection(FriendChatList.size());
	}   
	
	/**
	 * Loads page currentPage, already incremented by the scroll listener, and puts it above the
	 * rows already shown.
	 */
	private void AppendDate() {  
		System.out.println("AppendDate.size()==============");
		int limit = 30;	
		final List<FriendChatModel> list = FriendChatDao.GetChatMsgData(this, friendid, SuperApp.MYMCN,currentPage, limit);
		Collections.reverse(list);	
		// The adapter's count grows by the new rows; once it equals allRecorders, e.g. 30+30+5 =
		// 65, every row is loaded and the header is removed.
		adapt.setCount(adapt.getCount() + list.size());
		if(allRecorders == adapt.getCount()){ 
			listView.removeHeaderView(loadLayout); 
		}	
		AbList.addAll(0, list);  
		adapt.notifyDataSetChanged();
		// After a 200 ms delay the selection moves to the last of the rows just added, just above
		// the rows seen before, instead of staying at the top.
		final Handler handler = new Handler(); 
		Runnable runnable = new Runnable() { 
		  @Override 
		  public void run() { 
			listView.setSelection(list.size()); 
		  } 
		}; 
		handler.postDelayed(runnable, 200); 
		System.out.println("list.size()=============="+list.size());
    }

	/**
	 * Dispatches the header, mode-switch, emoji, panel and send buttons; the soft keyboard is
	 * shown or hidden to match each mode.
	 */
	@Override
	public void onClick(View v) {
		 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
			  case R.id.back_btn:
				  finish();
				  break;
			  case R.id.show_voice_btn:
				  // Voice mode needs fvoc '1' in the funsc prefs; it hides the text row and
				  // keyboard and shows the hold-to-talk button.
				  SharedPreferences getinfo = this.getSharedPreferences("funsc", Context.MODE_PRIVATE);
				  String fvoice = getinfo.getString("fvoc", "");
				  if(fvoice.equals("1")){
					  show_voice_btn.setVisibility(View.GONE);
					  input_rl.setVisibility(View.GONE);
					  input_msgtext.clearFocus();
				      imm.hideSoftInputFromWindow(input_msgtext.getWindowToken(), 0);
					  show_keyboard_btn.setVisibility(View.VISIBLE);
					  sendvoice_btn.setVisibility(View.VISIBLE);
				  }else{
					  SuperApp.SingleToast(FriendChatActivity.this, FriendChatActivity.this.getString(R.string.voice)+FriendChatActivity.this.getString(R.string.service_is_close), Toast.LENGTH_SHORT);	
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
				  CreateExpressionDialog();
				  break;
			  case R.id.other_msg_btn:
				RlAndInputShowHide(imm);
		    	break;
			  case R.id.send_text_msg_btn:
				  // A missing network only shows a toast; SendMsg still runs and stores the row
				  // with sendyn 'n' if the socket send returns false.
				  if(input_msgtext.getText().toString().trim().length()==0){
						SuperApp.SingleToast(FriendChatActivity.this, getString(R.string.please_input_sendchat), Toast.LENGTH_SHORT);
					}else{
			    		networkState = SuperApp.detect(this);
						try {
								if(!networkState){
									SuperApp.SingleToast(FriendChatActivity.this, getString(R.string.please_check_network_con), Toast.LENGTH_SHORT);	
								}
								//取到EditText中的内容
								String msgStr = input_msgtext.getText().toString();
								// The 700 check runs on the text after SuperApp.SuperReplease, and
								// that replaced text is what SendMsg sends and stores.
								msgStr = SuperApp.SuperReplease(msgStr);
								if(SuperApp.GetConLen(msgStr) > 700){
									SuperApp.SingleToast(FriendChatActivity.this, getString(R.string.text_is_long_no_send), Toast.LENGTH_LONG);
								}else{
								SendMsg(msgStr,"0","0");
								}
						}catch (Exception e) {  
							e.printStackTrace();
						}
					}
				  break; 
		}
	}

	/**
	 * Toggles between panel and keyboard: an open panel closes and the keyboard opens, otherwise
	 * the keyboard closes and the panel opens. Either way the row returns to text-input mode.
	 */
	private void RlAndInputShowHide(InputMethodManager imm){
		if(bottom_rl.getVisibility() == View.VISIBLE){
			input_msgtext.requestFocus();
			bottom_rl.setVisibility(View.GONE);
			imm.showSoftInput(input_msgtext, InputMethodManager.SHOW_FORCED);
		}else{
			input_msgtext.clearFocus();
			imm.hideSoftInputFromWindow(input_msgtext.getWindowToken(), 0);
			bottom_rl.setVisibility(View.VISIBLE);
		}
		show_keyboard_btn.setVisibility(View.GONE);
		sendvoice_btn.setVisibility(View.GONE);
		show_voice_btn.setVisibility(View.VISIBLE);
		input_rl.setVisibility(View.VISIBLE);
	}

	/**录制语音的背景图片**/
	class SendVoiceListener implements View.OnTouchListener
	{
	    /**
	     * Drives a recording by press, move and release. A press starts the recorder and the
	     * 31-second timer, and each move picks send or cancel by finger height. Returns false in
	     * every case.
	     */
	    public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {						
				case R.id.sendvoice_btn:
					if(friendid.equals("LfU2vkfCBZo=")){
						SuperApp.SingleToast(FriendChatActivity.this, FriendChatActivity.this.getString(R.string.xiaobian_not_voice), Toast.LENGTH_SHORT);
					}else{
						// Ignored while isLuzhi is false, i.e. after the 31-second limit until the
						// next release.
						if(event.getAction()==MotionEvent.ACTION_DOWN){
							if(isLuzhi){
							isSanshi = false;
							isSendVoice = true;
			        		startTime = System.currentTimeMillis();
			        		recording_ly.setVisibility(View.VISIBLE);
							sendvoice_btn.setText(getString(R.string.loosen_the_end));
							recording_icon.setBackgroundResource(R.drawable.chat_voice_redia_icon);
							MediaRecordFunc.StartRecorder(voice_amplitude);
							StartSvTimer();
					        // Taken right after startTime, so this playTime is normally 0;
					        // VoiceChuli computes the real length at the end.
					        Long spentTime = System.currentTimeMillis() - startTime;
			  		    	Long minius = (spentTime/1000)/60;
			  		    	Long seconds= (spentTime/1000)%60;
			  		    	playTime = minius*60+seconds;
							}
						}else if(event.getAction()==MotionEvent.ACTION_MOVE){
							System.out.println("rawY-----------"+rawY);
							
							rawY = event.getRawY();
							// At or below the threshold (larger raw Y) the clip will be sent;
							// sliding above it arms cancel.
							if(rawY >= SuperApp.ChatVoiceY){
								isSendVoice = true;
								recording_icon.setBackgroundResource(R.drawable.chat_voice_redia_icon);
								recording_text.setVisibility(View.VISIBLE);
								recording_cancel_text.setVisibility(View.GONE);
							}else{
								isSendVoice = false;
								recording_icon.setBackgroundResource(R.drawable.chat_redia_cancel_icon);
								recording_text.setVisibility(View.GONE);
								recording_cancel_text.setVisibility(View.VISIBLE);
							}
							
						}else if(event.getAction()==MotionEvent.ACTION_UP){
							// Runs VoiceChuli only if the 31 s limit has not already done so.
							// Message 10 then cancels the recording timer.
							if(!isSanshi){
							VoiceChuli();
							isSanshi = true;
							}
							isLuzhi = true;
							Message m = new Message();
					    	m.what = 10;
					    	handler.sendMessage(m);
						}
					}
					break;	
			  }
			return false;
		}
	}
	
	/**
	 * Ends a recording, from a release or from message 8: hides the overlay, then sends the clip,
	 * drops it as too short, or deletes it when cancel is armed. Exceptions are printed and
	 * swallowed.
	 */
	private void VoiceChuli(){
		try {
			recording_ly.setVisibility(View.GONE);
			sendvoice_btn.setText(getString(R.string.hold_down_talk));
			String path = (MediaRecordFunc.MediaFile.getAbsolutePath());
			if(isSendVoice){
		    	// Minutes and seconds are recombined into whole seconds, e.g. 75400 ms gives 1
		    	// minute 15 seconds, so 75.
		    	Long spentTime = System.currentTimeMillis() - startTime;
		    	Long minius = (spentTime/1000)/60;
		    	Long seconds= (spentTime/1000)%60;
		    	playTime = minius*60+seconds;
			 	// Clips under 2 whole seconds, e.g. 1900 ms which truncates to 1, are deleted; the
			 	// tap handler likewise skips playback of clips under 2.
			 	if(playTime < 2){
			 		MediaRecordFunc.StopRecorderAndDelete(path);
			 		SuperApp.SingleToast(FriendChatActivity.this, getString(R.string.recording_time_is_short), Toast.LENGTH_SHORT);	
				  }else{
					  StartOperateVoice(path);	
				  }
			}else{					
					  MediaRecordFunc.StopRecorderAndDelete(path);
			}
		}catch (Exception e) {
			e.printStackTrace();	
		}
	}
	
	/**
	 * The recorder is stopped before the file is read, so GetVoiceInfo reads the finished file.
	 */
	private void StartOperateVoice(String path){
		MediaRecordFunc.StopRecorder();	
		GetVoiceInfo(path,playTime);
	}
	
	/**
	 * Reads the whole file into one array sized by available() and passes it to SendIV as type '2'
	 * with the length in seconds. An IOException, such as a missing file, is printed and nothing
	 * is sent.
	 */
	private void GetVoiceInfo(String path,long ptime){
		FileInputStream inptStream;
		try{
			inptStream = new FileInputStream(path);
			byte voiceByte[];
			int voiceByteLen = inptStream.available();
			voiceByte = new byte[voiceByteLen];
			// The length guard matters: a read with length 0 returns 0, never -1, so an empty file
			// would otherwise loop forever.
			while (voiceByteLen > 0 && inptStream.read(voiceByte, 0, voiceByteLen) != -1) {			
			}
			inptStream.close();
			SendIV(path,ptime,"2",voiceByteLen,voiceByte);
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Picks which file to send. Serverpath '0' uses path as it is; otherwise serverpath is used
	 * unless it is over 81920 bytes, e.g. a 100000-byte file falls back to path. The chosen file
	 * is read whole, but the row always stores path.
	 */
	private void GetImgInfo(String path,String serverpath){
		FileInputStream inptStream;
		try{
			String gipath = "";
			if(serverpath.equals("0")){
				gipath = path;
			}else{
				gipath = serverpath;
				inptStream = new FileInputStream(gipath);
				if(inptStream.available() > 81920){
					gipath = path;
				}else{
					gipath = serverpath;
				}
				inptStream.close();
			}
			inptStream = new FileInputStream(gipath);
			byte imgByte[];
			int imgLen = inptStream.available();
			imgByte = new byte[imgLen];
			while (inptStream.read(imgByte, 0, imgLen) != -1) {			
			}
			inptStream.close();
			SendImg(path,0,"1",imgLen,imgByte);
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends one text message and stores it. Both FriendListDao checks must return true, or only a
	 * toast appears. The row is stored whether or not Send succeeds, and only a successful send is
	 * counted in MsgStatisticalDao; exceptions are swallowed.
	 */
	private void SendMsg(String msgStr,String playTime,String msgType){
			if(!FriendListDao.IsBlack(this,friendid)){
			SuperApp.SingleToast(this, getString(R.string.black_list_not_smsg), Toast.LENGTH_SHORT);
			}else if(!FriendListDao.BeBlack(this,friendid)){
				SuperApp.SingleToast(this, getString(R.string.be_black_list_not_smsg), Toast.LENGTH_SHORT); 
			}else{
		nowTime = SuperApp.GetCurrentTime();
		try {
			/**组装xml，发送给服务器**/
				String seq = "108";
				if(friendid.equals("LfU2vkfCBZo=")){
					seq = "144";
				}
				String xml = XmlGenerate.SendMsgGeneraXml(seq, SuperApp.MYMCN, friendid, nowTime, msgStr);
				boolean isSendServer = SuperClient.GetInstance().Send(xml);
			
			/**存储消息记录**/
		    isSend = true;
			ContentValues values = new ContentValues();
			values.put("fromid", SuperApp.MYMCN);
			values.put("toid", friendid);
			values.put("time", nowTime);
			values.put("body", msgStr);
			// chatstatu '1' marks the row as one's own, which the tap handler uses to pick the own
			// avatar and nick.
			values.put("chatstatu", "1");  
			values.put("isShowed", "1");
			values.put("mymcn", SuperApp.MYMCN);
			values.put("playtime", playTime+"");
			if(isSendServer){
				values.put("sendyn", "y");
				MsgStatisticalDao.AddMsgRecord(this, SuperApp.MYMCN, nowTime, "0", "1");
			}else{
				values.put("sendyn", "n");
			}
			
			// extension2 carries msgType as passed in; the other extension columns are filled with
			// '0'.
			values.put("extension1", "0");
			values.put("extension2", msgType);
			values.put("extension3", "0");
			values.put("extension4", "0");
			values.put("extension5", "0");
			values.put("extension6", "0");
			values.put("extension7", "0");
			values.put("extension8", "0");
			values.put("extension9", "0");
			values.put("extension10", "0");
			
			//判断时间
			String rtimeStr = FriendChatDao.GetFCtime(this, friendid, SuperApp.MYMCN);
			// isshowtime is '1' when SuperApp.TimeCompare returns true for the last stored time of
			// this conversation against now.
			if(SuperApp.TimeCompare(rtimeStr, nowTime)){
				values.put("isshowtime", "1");
			}else{
				values.put("isshowtime", "0");
			}
			body = msgStr;
			SQLiteDatabaseDao.getInstance(this).InsertValue("friendchat", null, values);
			// A resent message leaves the draft in the input box as it is.
			if(SuperApp.SuperReplease(input_msgtext.getText().toString()).equals(msgStr)){
				input_msgtext.setText("");
			}
			fillList();
		}catch (Exception e) {  
		}
	  }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		NoticeShowAllUtil.CancelVoisfc(this);
		/**初始化通信**/
		SuperClient.GetInstance().Init(this);
		fillList();	
		applyScrollListener();
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
		try{
		// The image extras are sent here rather than in onCreate, after the list and socket are
		// set up.
		if(isuri != null && isuriorg !=null){
			GetImgInfo(isuri,isuriorg);
			isuri = "";
			isuriorg = "";
		}}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		// The sensor listener stays registered only while the screen is in front, matching the
		// registration in onResume.
		mSensorManager.unregisterListener(this);
		super.onPause();
	}
	  
	@Override
	protected void onDestroy() {
		// Message 10 cancels both timers when the main loop handles it. Rows still "w" are then
		// marked failed before the receiver is removed.
		super.onDestroy();
		Message m = new Message();
		m.what = 10;
		m.arg1 = 1;
		handler.sendMessage(m);
		UpdateSendFileStatu("n");
		unregisterReceiver(uIReceiver);
		
		/**修改消息列表的值**/
		List<String> listStr = RencentlyDao.GetRencentFriendID(this, friendid, SuperApp.MYMCN, "0");
		if(isSend){
		if(listStr.size()>0){
		RencentlyDao.UpdateRecentData(this, friendid, "nomark", nowTime, body, fhead, "0", "0"); 
		}else{
		RencentlyDao.AddRecentData(this, friendid, friendmark, fhead, nowTime, body,"0", "0");
		}}
		MediaRecordFunc.StopPlayRecorder();
		
		// Both the memory and disc image caches are cleared on every close.
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
	}
	
	@Override
	public void Connect() { 
		 
	}
 
	/**
	 * Splits a reply into sequence, success flag and code; fewer than three fields throws. E.g.
	 * '106,0,0' posts 9, '106,0,5' posts 4 and '108,1,0' posts 1; any other sequence posts a
	 * message whose what is 0.
	 */
	@Override
	public void Receive(String xml) { 
        data = xml.split(",");
        String seq = data[0];
		String succ = data[1];
		String code = data[2];
		Message m = new Message();
		if(seq.equals("108")){
			m.what = 1;
		} else
		if(seq.equals("144")){
			m.what = 1;
		} else
		if(seq.equals("106")){
			if(succ.equals("1")){
				m.what = 2;
			}else if(succ.equals("0")){
				if("0".equals(code)){
					m.what = 9;
				}else{
					m.what = 4;
				}
			}
		}
		
		handler.sendMessage(m); 
	} 
	/**
	 * Plays the bell index stored as sysbell (0 by default) unless mnbtr in the myinfo prefs is
	 * '0'.
	 */
	public void playSounds(int sound, int number) {
		 SharedPreferences getinfo = this.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		 if(!getinfo.getString("mnbtr", "").equals("0")){
			 int sysBell = getinfo.getInt("sysbell", 0);
			 SystemBellUtil.PlayListBell(this,sysBell);
		 }
	 } 
	@Override
	public void Error(Exception ex) { 
	}
	
	@Override
	public void DisConnect() { 
	} 
	
	/**
	 * Acts on resultCode 4 whatever the requestCode; the result must carry path and serverpath,
	 * which GetImgInfo uses to choose the file.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				if(resultCode == 4){
					xmlParsing = new ParsingAgreeUtil();
					xmlProduce = new ProduceAgreeUtil();
					Bundle b = data.getExtras();
					String path = b.getString("path");
					String serverpath = b.getString("serverpath");
					GetImgInfo(path,serverpath);
				}
		super.onActivityResult(requestCode, resultCode, data);
	}  
	
	/**
	 * Seconds counted by the watchdog of the latest file send; it acts at 15.
	 */
	private int stime = 0;
	/**
	 * Shared by SendIV and SendImg; each send cancels the previous watchdog and starts a fresh
	 * Timer, so only the latest file is watched.
	 */
	private Timer timer = new Timer(true);
	/**
	 * Set by message 3; a watchdog that reaches 15 seconds with it still false marks the row
	 * failed.
	 */
	private boolean updateReceive = false;

	/**
	 * The row is stored and shown at once with sendyn "w" (waiting). Later it becomes "y" when
	 * message 3 comes, or "n" when the send or the watchdog fails or the screen closes first.
	 */
	private void SendIV(final String path,long playTime,String msgType, int fileLen,byte[] fileContent){
		// Lengths outside 0 to 31 seconds are dropped without a message; 30 and 31 are both stored
		// as 30.
		if(playTime > 31 || playTime < 0){
			
		}else{
			 if(playTime >= 30){
				  playTime = 30;
			 }
				if(!FriendListDao.IsBlack(this,friendid)){
					SuperApp.SingleToast(this, getString(R.string.black_list_not_smsg), Toast.LENGTH_SHORT);
					}else if(!FriendListDao.BeBlack(this,friendid)){
						SuperApp.SingleToast(this, getString(R.string.be_black_list_not_smsg), Toast.LENGTH_SHORT); 
					}else{
						networkState = SuperApp.detect(this);
						if(!networkState){
							SuperApp.SingleToast(this, getString(R.string.please_check_network_con), Toast.LENGTH_SHORT);
						}else{
							SuperFileClient.GetInstance().InitFile(this);
							FileOperate.DeleteFriendOldFile(FriendChatActivity.this); 
							boolean iSp = SuperApp.IsNetWorkTypes(this);
							// netType is 1 when SuperApp.IsNetWorkTypes returns true and 2
							// otherwise; it goes into the packet.
							byte netType = 1;
							
							if(!iSp){
								netType = 2; 
							}     
							final String toid = SuperApp.GetMcnRules(friendid);    
							final String mcn = SuperApp.GetMcnRules(SuperApp.MYMCN);
					  		if(msgType.equals("1")){	
					  			// BurnSendMsg builds the packet into the static
					  			// ProduceAgreeUtil.OutAllData, which SendFile reads below; any
					  			// other msgType builds nothing here.
					  			ProduceAgreeUtil.BurnSendMsg((byte)1, netType, mcn, toid, playTime, fileLen, fileContent);
							}else if(msgType.equals("2")){
								ProduceAgreeUtil.BurnSendMsg((byte)2, netType, mcn, toid, playTime, fileLen, fileContent);
							}
					  		
					  		 nowTime = SuperApp.GetCurrentTime();
					  		// The row appears at once from this in-memory item, before any server
					  		// reply.
					  		FriendChatModel listItem = new FriendChatModel();	
					  		listItem.setId("0");
					  		listItem.setFromid(SuperApp.MYMCN);
							listItem.setToid(friendid);
							listItem.setTime(nowTime); 
							listItem.setBody(path);
							listItem.setChatstatu("1");
							listItem.setPlaytime(playTime+"");
							listItem.setImage(iHead);
							listItem.setSendyn("w"); 
					  		/**初始化变量**/
					  		isSend = true;
					  		ContentValues values = new ContentValues();
							values.put("fromid", SuperApp.MYMCN);
							values.put("toid", friendid);
							values.put("time", nowTime);	
							values.put("body", path);
							values.put("chatstatu", "1");
							values.put("isShowed", "1");
							values.put("mymcn", SuperApp.MYMCN);
							values.put("playtime", playTime+"");
							values.put("sendyn", "w"); 
							values.put("extension1", "0");
							values.put("extension2", msgType);
							values.put("extension3", "0");
							values.put("extension4", "0");
							values.put("extension5", "0");
							values.put("extension6", "0");
							values.put("extension7", "0");   
							values.put("extension8", "0"); 
							values.put("extension9", "0");  
							values.put("extension10", "0");
							
							//判断时间
							String rtimeStr = FriendChatDao.GetFCtime(this, friendid, SuperApp.MYMCN);
							if(SuperApp.TimeCompare(rtimeStr, nowTime)){
								values.put("isshowtime", "1");	
								listItem.setIsshowtime("1");
							}else{
								values.put("isshowtime", "0");
								listItem.setIsshowtime("0");
							}
							if(msgType.equals("1")){
								body = FriendChatActivity.this.getString(R.string.rencently_image_text);	
							}else if(msgType.equals("2")){
								body = FriendChatActivity.this.getString(R.string.rencently_voice_text);
							}
							SQLiteDatabaseDao.getInstance(this).InsertValue("friendchat", null, values);
							listItem.setExtension2(msgType);  
							adapt.addItem(listItem);
							adapt.notifyDataSetChanged();
							
							// The id from GetLimitMsgId is saved as fcid in the chatsend prefs and
							// is the row id that the failure update and the watchdog below set to
							// 'n'.
							String tidStr = FriendChatDao.GetLimitMsgId(FriendChatActivity.this, SuperApp.FRIEND_OR_GROUP_MCN, SuperApp.MYMCN);
							if (!tidStr.equalsIgnoreCase("")) {
									SharedPreferences setinfo = getSharedPreferences("chatsend", Context.MODE_PRIVATE);
									setinfo.edit().putString("fcid", tidStr).commit();
							}	
							
					  		try{
					  			// SendFile's result goes to the global SuperApp.isFSendServer; on
					  			// failure the row is marked 'n' at once and the client is reset
					  			// with InitFile.
					  			SuperApp.isFSendServer = SuperFileClient.GetInstance().SendFile(ProduceAgreeUtil.OutAllData);
					  			if(SuperApp.isFSendServer){
									MsgStatisticalDao.AddMsgRecord(FriendChatActivity.this, SuperApp.MYMCN, nowTime, msgType, "1");
								}else{	
									
										ContentValues valueu = new ContentValues();
									    valueu.put("sendyn", "n");
									    String wcu = "id=?";
									    SQLiteDatabaseDao.getInstance(FriendChatActivity.this).UpdateValue("friendchat", valueu, wcu, new String[]{ tidStr });
										SuperFileClient.GetInstance().InitFile(FriendChatActivity.this);
								
								}
					  			
					  			if (timer != null) {
					  				timer.cancel();
					  				timer = new Timer(true);
					  			}
					  			stime = 0;
					  			updateReceive = false;
					  			// Ticks every second from 1 s. On the 15th tick, unless message 3
					  			// has set updateReceive, the row is marked 'n' and the client
					  			// reset; then the timer cancels itself.
					  			timer.schedule(new TimerTask() {
					  				public void run() {
					  					stime ++;
					  					System.out.println("timer-------------1---"+stime);
					  					if(stime == 15){
					  						stime = 0;
					  						if(!updateReceive){
					  							System.out.println("timer-------------2---"+stime);
					  							ContentValues valueu = new ContentValues();
								  			    valueu.put("sendyn", "n");
								  			    String wcu = "id=?";
								  			    SQLiteDatabaseDao.getInstance(FriendChatActivity.this).UpdateValue("friendchat", valueu, wcu, new String[]{ tidStr });
					  							SuperFileClient.GetInstance().InitFile(FriendChatActivity.this);
					  				}
					  					if(timer != null){
					  			    		timer.cancel();
					  			    	}
					  				}
					  				} 
					  			}, 1000, 1000); 
					  			// Reloads from the database, so the list shows the stored row in
					  			// place of the in-memory item.
					  			fillList();
					  		}catch (Exception e) {}
					  		
						}
					}
				}
			}

	/**
	 * Same flow as SendIV, but through SuperImgClient and with no length check: build the packet,
	 * show and store the row as 'w', send, then watch it for 15 seconds.
	 */
	private void SendImg(final String path,long playTime,String msgType, int fileLen,byte[] fileContent){
		if(!FriendListDao.IsBlack(this,friendid)){
			SuperApp.SingleToast(this, getString(R.string.black_list_not_smsg), Toast.LENGTH_SHORT);
			}else if(!FriendListDao.BeBlack(this,friendid)){
				SuperApp.SingleToast(this, getString(R.string.be_black_list_not_smsg), Toast.LENGTH_SHORT); 
			}else{
				networkState = SuperApp.detect(this);
				if(!networkState){
					SuperApp.SingleToast(this, getString(R.string.please_check_network_con), Toast.LENGTH_SHORT);
				}else{
					SuperImgClient.GetInstance().InitImg(this);
					FileOperate.DeleteFriendOldFile(FriendChatActivity.this); 
					boolean iSp = SuperApp.IsNetWorkTypes(this);
					byte netType = 1;
					
					if(!iSp){
						netType = 2; 
					}     
					final String toid = SuperApp.GetMcnRules(friendid);    
					final String mcn = SuperApp.GetMcnRules(SuperApp.MYMCN);
			  		if(msgType.equals("1")){	
			  			ProduceAgreeUtil.BurnSendMsg((byte)1, netType, mcn, toid, playTime, fileLen, fileContent);
					}else if(msgType.equals("2")){
						ProduceAgreeUtil.BurnSendMsg((byte)2, netType, mcn, toid, playTime, fileLen, fileContent);
					}
			  		
			  		 nowTime = SuperApp.GetCurrentTime();
			  		FriendChatModel listItem = new FriendChatModel();	
			  		listItem.setId("0");
			  		listItem.setFromid(SuperApp.MYMCN);
					listItem.setToid(friendid);
					listItem.setTime(nowTime); 
					listItem.setBody(path);
					listItem.setChatstatu("1");
					listItem.setPlaytime(playTime+"");
					listItem.setImage(iHead);
					listItem.setSendyn("w"); 
			  		/**初始化变量**/
			  		isSend = true;
			  		ContentValues values = new ContentValues();
					values.put("fromid", SuperApp.MYMCN);
					values.put("toid", friendid);
					values.put("time", nowTime);	
					values.put("body", path);
					values.put("chatstatu", "1");
					values.put("isShowed", "1");
					values.put("mymcn", SuperApp.MYMCN);
					values.put("playtime", playTime+"");
					values.put("sendyn", "w"); 
					values.put("extension1", "0");
					values.put("extension2", msgType);
					values.put("extension3", "0");
					values.put("extension4", "0");
					values.put("extension5", "0");
					values.put("extension6", "0");
					values.put("extension7", "0");   
					values.put("extension8", "0"); 
					values.put("extension9", "0");  
					values.put("extension10", "0");
					
					//判断时间
					String rtimeStr = FriendChatDao.GetFCtime(this, friendid, SuperApp.MYMCN);
					if(SuperApp.TimeCompare(rtimeStr, nowTime)){
						values.put("isshowtime", "1");	
						listItem.setIsshowtime("1");
					}else{
						values.put("isshowtime", "0");
						listItem.setIsshowtime("0");
					}
					if(msgType.equals("1")){
						body = FriendChatActivity.this.getString(R.string.rencently_image_text);	
					}else if(msgType.equals("2")){
						body = FriendChatActivity.this.getString(R.string.rencently_voice_text);
					}
					SQLiteDatabaseDao.getInstance(this).InsertValue("friendchat", null, values);
					listItem.setExtension2(msgType);  
					adapt.addItem(listItem);
					adapt.notifyDataSetChanged();
					
					String tidStr = FriendChatDao.GetLimitMsgId(FriendChatActivity.this, SuperApp.FRIEND_OR_GROUP_MCN, SuperApp.MYMCN);
					if (!tidStr.equalsIgnoreCase("")) {
							SharedPreferences setinfo = getSharedPreferences("chatsend", Context.MODE_PRIVATE);
							setinfo.edit().putString("fcid", tidStr).commit();
					}	
					
					
			  		try{
			  			// Failures here reset the image client with InitImg rather than the file
			  			// client.
			  			SuperApp.isFSendServer = SuperImgClient.GetInstance().SendFile(ProduceAgreeUtil.OutAllData);
			  			if(SuperApp.isFSendServer){
			  				MsgStatisticalDao.AddMsgRecord(FriendChatActivity.this, SuperApp.MYMCN, nowTime, msgType, "1");
			  			}else{	
			  				ContentValues valueu = new ContentValues();
			  			    valueu.put("sendyn", "n");
			  			    String wcu = "id=?";
			  			    SQLiteDatabaseDao.getInstance(FriendChatActivity.this).UpdateValue("friendchat", valueu, wcu, new String[]{ tidStr });
			  			    SuperImgClient.GetInstance().InitImg(FriendChatActivity.this);
			  			 }
			  			if (timer != null) {
			  				timer.cancel();
			  				timer = new Timer(true);
			  			}
			  			stime = 0;
			  			updateReceive = false;
			  			timer.schedule(new TimerTask() {
			  				public void run() {
			  					stime ++;
			  					System.out.println("timer-------------1---"+stime);
			  					if(stime == 15){
			  						stime = 0;
			  						if(!updateReceive){
			  							System.out.println("timer-------------2---"+stime);
			  							ContentValues valueu = new ContentValues();
						  			    valueu.put("sendyn", "n");
						  			    String wcu = "id=?";
						  			    SQLiteDatabaseDao.getInstance(FriendChatActivity.this).UpdateValue("friendchat", valueu, wcu, new String[]{ tidStr });
			  			  			SuperImgClient.GetInstance().InitImg(FriendChatActivity.this);
			  				}
			  					if(timer != null){
			  			    		timer.cancel();
			  			    	}
			  				}
			  				} 
			  			}, 1000, 1000); 
			  			fillList();
			  		}catch (Exception e) {}
			  		
				}
			}   
	}
	
	
	/**
	 * Marks the friend's messages shown only when the top activity of the first running task has a
	 * component name containing 'FriendChatActivity', so messages that arrive while another screen
	 * is in front stay unshown. getRunningTasks must return at least one task, or get(0) throws.
	 */
	private void updateIsShow(){
		ActivityManager am1 = (ActivityManager) this .getSystemService(Context.ACTIVITY_SERVICE);  
	    ActivityManager.RunningTaskInfo rti1 = am1.getRunningTasks(1).get(0);  
	    ComponentName component =rti1.topActivity;
	    if(component.toString().contains("FriendChatActivity")){
	      FriendChatDao.UpdateFriendIsShowed(this, friendid); 
	    }
	}
	
	
	/** 开始定时 **/
	private void StartSvTimer(){
		// A cancelled Timer cannot schedule again, and each release cancels svtimer through
		// message 10, so every recording gets a fresh one.
		if(svtimer != null){
			svtimer = new Timer(true);
		}
		recordSeconds = 0;
		svtimer.schedule(new TimerTask() {
			@Override
			public void run() {
				recordSeconds++;
				// The first tick comes after 1 s, so 31 is reached about 31 s after the press; the
				// counter resets and message 8 ends the clip on the main thread.
				if(recordSeconds == 31){
					recordSeconds = 0;
					Message m = new Message();
			    	m.what = 8;
			    	handler.sendMessage(m);			 
				}
			}
		}, 1000, 1000);
	} 
 
	@Override
	public void FileConnect() {
		
	}

	/**
	 * 'updatesendstatu' becomes message 3, which settles waiting file rows; any other reply
	 * reloads the list with message 1.
	 */
	@Override
	public void FileReceive(String xml) {
		Message m = new Message();
		if(xml.equals("updatesendstatu")){
			m.what = 3;
		}else{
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
	public void onBackPressed() {
		// The shared AnimateFirstDisplayListener.displayedImages set is emptied before the default
		// back handling finishes the screen.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}
	
	 class FCReceiver extends BroadcastReceiver{
		 	@Override
			public void onReceive(Context con, Intent intent) {
				// The intent's contents are not read; every broadcast of the registered action is
				// one list reload.
				Message m = new Message();
	        	m.what = 1;
	        	handler.sendMessage(m);
			}
	 }

	 /**
	  * Sets every friendchat row still "w" to sendyn, for all conversations and not only the latest
	  * file.
	  */
	 private void UpdateSendFileStatu(String sendyn){
		 	ContentValues cvalues = new ContentValues();;
		 	cvalues.put("sendyn", sendyn);
		 	String whereClause = "sendyn=?";
		 	// Called with 'y' on message 3 and with 'n' from onDestroy.
		 	SQLiteDatabaseDao.getInstance(this).UpdateValue("friendchat", cvalues, whereClause, new String[]{"w"});
	 }
	 
	 /**
	  * Pager adapter over a fixed list of prebuilt views. Each view is its own key, so
	  * isViewFromObject is an identity check, and destroyItem only detaches a view, which stays in
	  * the list for the next instantiateItem.
	  */
	 public class MyViewPagerAdapter extends PagerAdapter{    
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
		        return  mListViews.size();    
		    }    
		     
		 
		    @Override    
		    public boolean isViewFromObject(View view, Object object) {         
		        return view==object;    
		    }  
		    
		    @Override      
		    public int getItemPosition(Object object) {   
		     
		     return super.getItemPosition(object);   
		    } 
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
