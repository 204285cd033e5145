/*
 * Shows the message history of one public service account, using the psid, psmk and psimg passed
 * in the starting intent's extras. fillList rebuilds the list from PublicServiceChatDao each time
 * the screen resumes. It also rebuilds the list when Receive gets a reply with command "142":
 * Receive runs off the main thread and posts to the Handler, which refreshes the list and plays a
 * notification sound. Tapping an item that carries a link opens it in HtmlInfoBrowseActivity. The
 * SoundPool is recreated in onResume and released in onDestroy.
 */
package com.torratia.fleethxt.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.adapter.PublicServiceChatAdapter;
import com.torratia.fleethxt.model.PublicServiceChatModel;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.sql.PublicServiceChatDao;
import com.torratia.fleethxt.util.E_Event;
import com.torratia.fleethxt.util.E_Listener;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;
import com.torratia.fleethxt.view.MyListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublicServiceChatActivity extends BaseChatActivity implements OnClickListener,IMessage,IFileMessage{
	/**
	 * Comma-separated fields of the last reply passed to Receive.
	 */
	private String[] data;
	private String psid = "";
	private String psmk = "";
	private String psimg ="";
	private String iHead = "";
	private Button title_left_btns;
	private ImageButton title_right_btn;
	private TextView title_name;
	
	private PublicServiceChatAdapter adapt;
//	声音声明 
	private SoundPool sp; //声明一个SoundPool 
	/**
	 * Maps the sound number passed to playSounds to the sample id that SoundPool.load returns;
	 * only key 1 is filled.
	 */
	private HashMap<Integer, Integer> spMap; 
	String ps_info_link = "";
	String ps_content = "";
	
	/**
	 * Called by the adapter when an item is tapped. The item's view tag must be a map holding
	 * "pslink" and "pscontent". A link equal to "ling" means there is nothing to open. Otherwise
	 * the content is cut to six characters plus "..." as a page title: "abcdefgh" becomes
	 * "abcdef...", while "abc" is left as it is.
	 */
	E_Listener els = new E_Listener(){
		@Override
		public void demoEvent(E_Event e) {
			View superView = (View) e.getObject();
			@SuppressWarnings("unchecked")
			Map<String, Object> mm = (HashMap<String, Object>)superView.getTag();  
			mm.get("type").toString();
			ps_info_link = mm.get("pslink").toString();
			ps_content = mm.get("pscontent").toString();
			if(!ps_info_link.equals("ling")){
				System.out.println("111111111ps_content:"+ps_content);
				if(ps_content.length()>6){
					ps_content = ps_content.substring(0,6)+"...";
					 System.out.println("2222222222ps_content:"+ps_content);
				}
				System.out.println("33333333ps_content:"+ps_content);
				Intent intent = new Intent(PublicServiceChatActivity.this, HtmlInfoBrowseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("psclink",ps_info_link);
                bundle.putString("psccontent",ps_content);
                intent.putExtras(bundle);
                startActivity(intent);
			}
		}
	};
	
	 //用于接收子线程发出的消息，有MAIN方法接收
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			if(msg.what == 1){//获取成功
				fillList();
				playSounds(1,1);
			}
			if(msg.what == 2){
				SuperApp.SingleToast(PublicServiceChatActivity.this, getString(R.string.request_fails), Toast.LENGTH_SHORT);
			}
			if(msg.what == 9){
				SuperApp.UpdateYueValue(PublicServiceChatActivity.this);
				SuperApp.SingleToast(PublicServiceChatActivity.this, getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
			}
		}
	};
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//常亮
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
	        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.psc_chat);
		// The extras must exist and carry psid, psmk and psimg, because getExtras is used without
		// a null check.
		Bundle bundle=getIntent().getExtras();
		psid = bundle.getString("psid");
		psmk = bundle.getString("psmk");
		psimg = bundle.getString("psimg");
		SharedPreferences getinfo = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		SuperApp.MYMCN = getinfo.getString("mcn", "");
		iHead = getinfo.getString("image","");
		title_left_btns = (Button)findViewById(R.id.title_left_btns);
		title_name = (TextView)findViewById(R.id.title_name);
		title_name.setText(psmk);
		title_right_btn = (ImageButton)findViewById(R.id.title_right_btn);
		title_right_btn.setBackgroundResource(R.drawable.uinfo_icon);
		title_left_btns.setVisibility(View.VISIBLE);
		title_right_btn.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		title_right_btn.setOnClickListener(this);
		listView = (MyListView) findViewById(R.id.psc_chat_list);
		SharedPreferences spnmsgchat = getSharedPreferences("nmsgchat", Context.MODE_PRIVATE);
		// Writes "00" to the nmtype key of the "nmsgchat" preferences when this chat opens, and
		// marks this account's messages as shown in the database.
		spnmsgchat.edit().putString("nmtype", "00").commit();
		PublicServiceChatDao.UpdatePsIsShowed(this,psid);
		//activity添加到集合
		MyApplication.getInstance().addActivity(this);
	}
    @Override
    protected void onResume() {
    	super.onResume();
    	//播放声音控件
		if(sp != null){
			sp.release();
		}
		sp = new SoundPool(2,AudioManager.STREAM_MUSIC,0);
		spMap = new HashMap<Integer, Integer>(); 
		spMap.put(1, sp.load(this, R.raw.voice, 1));  //第二个参数为资源文件，第三个为优先级
		
        SuperFileClient.GetInstance().InitFile(this);
        fillList();
    }
    @Override
    protected void onDestroy() {
    	if(sp != null){
    		sp.release();
    		sp = null;
    	}
    	super.onDestroy();
    }
    /**
     * Makes a new adapter on each call instead of updating the old one, so the click listener has
     * to be added again every time.
     */
    public void fillList(){
    	List<PublicServiceChatModel> scList = PublicServiceChatDao.GetChatMsgData(this,psid,SuperApp.MYMCN);
    	adapt = new PublicServiceChatAdapter(scList, PublicServiceChatActivity.this,iHead,psimg, animateFirstListener, imageLoader);
    	listView.setAdapter(adapt);
    	listView.setDividerHeight(0);
    	adapt.addEListener(els);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btns:
			this.finish();
			break;
		case R.id.title_right_btn:
			// Opens the account details with siatype "unget", which makes
			// PublicServiceInfoActivity request the details from the server.
			Intent intent = new Intent();
		    intent.setClass(this, PublicServiceInfoActivity.class);
		    Bundle bundle = new Bundle();
		    bundle.putString("siatype", "unget");
		    bundle.putString("psid", psid);
			bundle.putString("psmk",psmk);
			bundle.putString("psimg", psimg);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	public void Connect() {
		
	}
	@Override
	public void Receive(String xml) {
		// The reply must have at least three comma-separated fields, or the indexing throws. A
		// message is sent for every reply: command "142" gets what = 1 and anything else keeps the
		// default 0.
		data = xml.split(",");
		String seq = data[0];//指令
		String succ = data[1];//成功连接
		String code = data[2];//返回码
		// 新建消息
		Message m = new Message();
		if(seq.equals("142")){
			m.what = 1;
		}
		// 对Handler发送消息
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
	
	/**
	 * Plays the given sample at the current music-stream volume unless the "mnbtr" preference is
	 * "0". For example, a current volume of 6 out of a maximum of 15 gives a ratio of 0.4 for both
	 * channels. number is the SoundPool loop count, so playSounds(1,1) plays the clip twice. The
	 * call expects sp to have been created by onResume.
	 */
	public void playSounds(int sound, int number) { 
		SharedPreferences getinfo = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		String nbtr = getinfo.getString("mnbtr", "");
		if(!nbtr.equals("0")){
	        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE); 
	
	        float audioMaxVolumn=am.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
	
	        float audioCurrentVolumn=am.getStreamVolume(AudioManager.STREAM_MUSIC); 
	
	        float volumnRatio=audioCurrentVolumn/audioMaxVolumn; 
	
	        sp.play(spMap.get(sound), 
	
	            volumnRatio, 
	
	            volumnRatio, 
	
	            1, 
	
	            number, 
	
	            1f); 
		}
    } 
}
