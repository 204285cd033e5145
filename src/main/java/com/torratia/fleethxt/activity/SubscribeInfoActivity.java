/*
 * Shows one subscription account's profile and lets the user follow or unfollow it through the
 * shared socket client. When opened with siatype "unget", it sends a 137 request by id and fills
 * the views once the reply arrives. When opened with "isget", it reads the profile already held in
 * XmlParsing.scInfoList. Receive splits each comma-separated reply and posts a code to the
 * handler, which updates the views, the local tables and the preferences on the UI thread.
 * Following sends a 138 request with act "0" and unfollowing sends one with act "1"; the button's
 * label decides which.
 */
package com.torratia.fleethxt.activity;

import android.content.SharedPreferences;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.model.SubscribeInfoModel;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.sql.PSCListDao;
import com.torratia.fleethxt.sql.RencentlyDao;
import com.torratia.fleethxt.sql.SQLiteDatabaseDao;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.trferpro.XmlParsing;
import com.torratia.fleethxt.util.CharacterParser;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;

import java.util.List;

public class SubscribeInfoActivity extends BaseActivity implements OnClickListener,IMessage,IFileMessage{
	private Button title_left_btns,sc_focus_btn;
	private TextView title_name,sc_mk,sc_id,sc_cer,fun_introduce;
	/**
	 * "unget" means the profile must be fetched from the server, and "isget" means it is read from
	 * XmlParsing.scInfoList. With any other value, only the text built from the empty fields is
	 * shown.
	 */
	String siatype="";
	private CharacterParser characterParser;
	List<SubscribeInfoModel> uList;
	private ImageView sc_img;
	/**
	 * In the "unget" case these come from the intent extras, and SetScInfoValue overwrites them.
	 * scid goes into every 137 and 138 request and keys the local rows that are added or deleted.
	 */
	String scid="",scmk="",scimg="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.subscribe_info);
		// Registers this screen for socket replies before NetGetScInfo sends its request, so that
		// the 137 reply reaches Receive here.
		SuperClient.GetInstance().Init(this);
		Bundle bundle=this.getIntent().getExtras();
		// getExtras and the "siatype" value are used without checks, so the starting intent must
		// carry a bundle with that key, or equals throws.
		siatype=bundle.getString("siatype");
		if(siatype.equals("unget")){
			scid=bundle.getString("scid");
			scmk=bundle.getString("scmk");
			scimg=bundle.getString("scimg");
			NetGetScInfo();
		}
		title_left_btns=(Button) findViewById(R.id.title_left_btns);
		title_name=(TextView) findViewById(R.id.title_name);
		title_left_btns.setVisibility(View.VISIBLE);
		sc_img=(ImageView) findViewById(R.id.sc_img);
		sc_mk=(TextView) findViewById(R.id.sc_mk);
		sc_id=(TextView) findViewById(R.id.sc_id);
		sc_cer=(TextView) findViewById(R.id.sc_cer);
		fun_introduce=(TextView) findViewById(R.id.fun_introduce);
		sc_focus_btn=(Button) findViewById(R.id.sc_focus_btn);
		// In the "unget" case these show the extras until the 137 reply replaces them. In the
		// "isget" case scmk and scid are still empty here, and SetScInfoValue fills the views
		// below.
		title_name.setText(scmk);
		sc_mk.setText(scmk);
		sc_id.setText(getString(R.string.show_hint)+scid);
		title_left_btns.setOnClickListener(this);
		sc_focus_btn.setOnClickListener(this);
		// Loads the user's id into the shared static field. It stays empty when no "mcn" value is
		// stored.
		SharedPreferences getinfo=getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		SuperApp.MYMCN=getinfo.getString("mcn", "");
		// This has to run after the views are looked up, because SetScInfoValue writes into them.
		if(siatype.equals("isget")){
			SetScInfoValue();
		}
		characterParser=CharacterParser.getInstance();
		MyApplication.getInstance().addActivity(this);
	}
	private void NetGetScInfo(){
		try {
			// Asks for the account by its id (node "scid"). The answer arrives asynchronously in
			// Receive with sequence "137".
			String xml=XmlGenerate.SearchPublicNumberXml("137", SuperApp.MYMCN, scid, "scid");
			boolean isSend=SuperClient.GetInstance().Send(xml);
			// When Send returns false the request never went out, so no reply will come and a
			// toast is the only feedback.
			if(!isSend)
			{
				SuperApp.SingleToast(SubscribeInfoActivity.this, getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * act "0" follows and "1" unfollows. The reply carries act back so Receive can tell which
	 * outcome it reports.
	 */
	private void ScFocusOrCancel(String act){
    	try {
			String  xml=XmlGenerate.AddPublicNumberXml("138", act, SuperApp.MYMCN, scid);
			boolean isSend=SuperClient.GetInstance().Send(xml);
			if(!isSend)
			{
				SuperApp.SingleToast(SubscribeInfoActivity.this, getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers this screen with the file socket each time it returns to the foreground.
		SuperFileClient.GetInstance().InitFile(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btns:
			finish();
			break;
		case R.id.sc_focus_btn:
			// The label picks the action. After a success the label becomes a success text that
			// matches neither branch, so later taps send nothing.
			if(sc_focus_btn.getText().toString().equals(getString(R.string.focus))){
				ScFocusOrCancel("0");
			}else if(sc_focus_btn.getText().toString().equals(getString(R.string.cancel_focus))){
				ScFocusOrCancel("1");
			}
			break;
		default:
			break;
		}
	}
    
	/**
	 * Receive is called by the socket client, so it only posts a Message here and all view and
	 * database work happens in this handler.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				SetScInfoValue();
			}
			if(msg.what==2){
				SuperApp.SingleToast(SubscribeInfoActivity.this,getString(R.string.request_fails),Toast.LENGTH_SHORT);
				finish();
			}
			if(msg.what==3){
				// Falls back to the shown name and then to a fixed default, so the substring below
				// always has at least one character.
				if(scmk.length()==0)
					scmk=sc_mk.getText().toString().trim();
				if(scmk.length()==0)
					scmk="订阅号";
				String mk2="";
				// The first letter of the name's spelling, upper-cased, becomes the index letter.
				// For example, a spelling starting "t" gives "T", while a name starting with a
				// digit gives "#".
				String sortString=characterParser.getSelling(scmk).substring(0, 1).toUpperCase();
				if(sortString.matches("[A-Z]")) {
					mk2=sortString.toUpperCase();
				}else {
					mk2="#";
				}
				sc_focus_btn.setText(getString(R.string.focus_success));
				// Stores the followed account locally together with its index letter, so the
				// subscription list can show it without another request.
				PSCListDao.AddPSCData(SubscribeInfoActivity.this, scid, scmk, scimg, mk2, "1");
				SuperApp.SingleToast(SubscribeInfoActivity.this, getString(R.string.focus_successs), Toast.LENGTH_SHORT);
			}
			if(msg.what==4){
				SuperApp.SingleToast(SubscribeInfoActivity.this,getString(R.string.request_fails),Toast.LENGTH_SHORT);
			}
			if(msg.what==5){
				sc_focus_btn.setText(getString(R.string.cancel_focus_success));
				// Deletes this account's rows for the current user from reservedfour, matching
				// extension1 to scid and mymcn to the user id.
				String sql1="extension1=? and mymcn=?";
				SQLiteDatabaseDao.getInstance(SubscribeInfoActivity.this).DeleteValue("reservedfour", sql1, new String[]{
					scid,SuperApp.MYMCN	
				});
				List<String> listStr=RencentlyDao.GetRencentFriendID(SubscribeInfoActivity.this, scid, SuperApp.MYMCN, "3");
				if(listStr.size()>0){
					RencentlyDao.DeleteRecentData(SubscribeInfoActivity.this, scid,"3");//删除最近会话
				}
				// Records finishscinfo = 1 in the "finishactivity" preferences before the screen
				// closes.
				SharedPreferences setinfo=getSharedPreferences("finishactivity", Context.MODE_PRIVATE);
				setinfo.edit().putInt("finishscinfo", 1).commit();
				SuperApp.SingleToast(SubscribeInfoActivity.this, getString(R.string.cancel_focus_successs), Toast.LENGTH_SHORT);
				finish();
			}
			// Code 9 comes from a failed reply whose code field is "0". The screen shows a toast
			// and closes.
			if(msg.what==9){
				SuperApp.SingleToast(SubscribeInfoActivity.this,getString(R.string.code_yue_isu),Toast.LENGTH_SHORT);
				finish();
			}
		}
	};

	@Override
	public void Connect() {

	}

	@Override
	public void Receive(String xml) {
        // A reply is a sequence number, a success flag and then fields that depend on the
        // sequence. Fewer than three fields makes the indexing below throw.
        String[] data=xml.split(",");
		String seq=data[0];
		String succ=data[1];
		String code=data[2];
		// A reply with another sequence or an unexpected flag still posts this message with what
		// 0, which the handler ignores.
		Message m=new Message();
		if(seq.equals("137")){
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
		if(seq.equals("138")){
			// For 138, field 2 is the echoed act and field 3 the error code. For example,
			// "138,1,1,x" gives 5 (unfollowed), and "138,0,0,0" gives 9.
			String act=data[2];
			String codes=data[3];
			if(succ.equals("1")&&act.equals("0")){
				m.what=3;
			}else if(succ.equals("0")&&act.equals("0")){
				if(codes.equals("0")){
					m.what=9;
				}else{
					m.what=4;
				}
			}else if(succ.equals("1")&&act.equals("1")){
				m.what=5;
			}else if(succ.equals("0")&&act.equals("1")){
				if(codes.equals("0")){
					m.what=9;
				}else{
					m.what=4;
				}
			}			
		}
		handler.sendMessage(m);
	}
	private void SetScInfoValue(){
	    // Reads the list filled from a 137 reply and treats its first entry as this account. An
	    // empty list leaves every view unchanged.
	    uList=XmlParsing.scInfoList;	
	    if(uList.size()>0)
	    {
	    	String mk=uList.get(0).getScmk();
			title_name.setText(mk);
			sc_mk.setText(mk);
			String gscid=uList.get(0).getScid();
			scid=uList.get(0).getScid();
			// The id is displayed through GetMcnRules rather than as the raw value.
			sc_id.setText(getString(R.string.haiid)+SuperApp.GetMcnRules(gscid));
			String img=uList.get(0).getScimg();
			scimg=img;
	     	sc_img.setImageResource(SuperApp.GetUserHead(img));
	     	sc_cer.setText(uList.get(0).getLocal());
	     	fun_introduce.setText(uList.get(0).getFunintroduce());
	     	String fcv=uList.get(0).getRelate();
	     	// relate "0" means not followed and "1" means already followed. This sets the label
	     	// that onClick keys on.
	     	if(fcv.equals("0")){
	     		sc_focus_btn.setText(getString(R.string.focus));
	     	}else if(fcv.equals("1")){
	     		sc_focus_btn.setText(getString(R.string.cancel_focus));
	     	}
	     	// Refreshes the recent-chat row of type "3" for this account with the current name and
	     	// image.
	     	RencentlyDao.UpdateRecentDataMH(this, scid, mk, img, "3");
	    }	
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
