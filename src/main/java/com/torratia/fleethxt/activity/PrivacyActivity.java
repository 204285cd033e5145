/*
 * Lets the user switch four privacy options, each stored in the "myinfo" preferences as "0" or "1"
 * under the keys test, bynum, bynick and addl. onCreate reads the user's mcn, sets the check boxes
 * from the stored values and only then attaches the change listeners. Tapping a row toggles its
 * check box, which fires that box's listener. The listener sends an update request through the
 * SuperClient singleton and writes the new value to preferences only when the send reports
 * success. Socket and file callbacks arrive through IMessage and IFileMessage; their bodies are
 * empty.
 */
package com.torratia.fleethxt.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;

public class PrivacyActivity extends BaseActivity implements OnClickListener,IMessage,IFileMessage{
	private Button title_left_btns,black_list_btn;
	private RelativeLayout friend_vali_rl,phone_serarh_rl,nick_serarh_rl,recom_friend_rl;
	private CheckBox friend_vali_cb,phone_serarh_cb,nick_serarh_cb,recom_friend_cb;
	private TextView title_name;
	
	/**
	 * String copies of the four stored flags as SetValue last read them; the listeners send and
	 * store their own values instead of these fields.
	 */
	String friend_valiStr="",phone_serarhStr="",nick_serarhStr="",recom_friendStr="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.privacy);
		title_left_btns = (Button)findViewById(R.id.title_left_btns);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		title_name = (TextView)findViewById(R.id.title_name);
		title_name.setText(getString(R.string.privacy));
		friend_vali_rl = (RelativeLayout)findViewById(R.id.friend_vali_rl);
		phone_serarh_rl = (RelativeLayout)findViewById(R.id.phone_serarh_rl);
		nick_serarh_rl = (RelativeLayout)findViewById(R.id.nick_serarh_rl);
		recom_friend_rl = (RelativeLayout)findViewById(R.id.recom_friend_rl);
		friend_vali_cb = (CheckBox)findViewById(R.id.friend_vali_cb);
		phone_serarh_cb = (CheckBox)findViewById(R.id.phone_serarh_cb);
		nick_serarh_cb = (CheckBox)findViewById(R.id.nick_serarh_cb);
		recom_friend_cb = (CheckBox)findViewById(R.id.recom_friend_cb);
		black_list_btn = (Button)findViewById(R.id.black_list_btn);
		
		friend_vali_rl.setOnClickListener(this);
		phone_serarh_rl.setOnClickListener(this);
		nick_serarh_rl.setOnClickListener(this);
		recom_friend_rl.setOnClickListener(this);
		black_list_btn.setOnClickListener(this);
		// SuperApp.MYMCN must be loaded here, before any listener runs, because every update
		// request built in CheckBoxOnChanger carries it as the user identifier.
		SharedPreferences getinfo = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		SuperApp.MYMCN = getinfo.getString("mcn", "");
		// SetValue runs before CheckBoxOnChanger so that restoring the saved state with setChecked
		// does not fire the listeners and send update requests for values the server already has.
		SetValue();
		CheckBoxOnChanger();
		//activity添加到集合
		MyApplication.getInstance().addActivity(this);
	}
	@Override
    protected void onResume() {
    	super.onResume();
    	 //网络相关客户端
    	SuperClient.GetInstance().Init(this);
        SuperFileClient.GetInstance().InitFile(this);
    }
	/**
	 * Maps each stored flag onto its check box: "0" unchecks it and "1" checks it. Any other
	 * value, including the empty default when the key has never been saved, leaves the box in the
	 * state the layout gives it.
	 */
	private void SetValue(){
		SharedPreferences getinfo = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		friend_valiStr = getinfo.getString("test", "");//0无需认证     1需要认证
		phone_serarhStr = getinfo.getString("bynum", "");//0不允许     1允许
		nick_serarhStr = getinfo.getString("bynick", "");//0不允许     1允许
		recom_friendStr = getinfo.getString("addl", "");//0不允许  	   1允许
		if(friend_valiStr.equals("0")){
			friend_vali_cb.setChecked(false);
		}else if(friend_valiStr.equals("1")){
			friend_vali_cb.setChecked(true);
		}
		if(phone_serarhStr.equals("0")){
			phone_serarh_cb.setChecked(false);
		}else if(phone_serarhStr.equals("1")){
			phone_serarh_cb.setChecked(true);
		}
		if(nick_serarhStr.equals("0")){
			nick_serarh_cb.setChecked(false);
		}else if(nick_serarhStr.equals("1")){
			nick_serarh_cb.setChecked(true);
		}
		if(recom_friendStr.equals("0")){
			recom_friend_cb.setChecked(false);
		}else if(recom_friendStr.equals("1")){
			recom_friend_cb.setChecked(true);
		}
	}
	/**
	 * Attaches one listener per check box. All four follow the same steps: turn the new state into
	 * "0" or "1", build a type "110" update with the matching key, send it, and save the value
	 * locally only if the send succeeded. For example, checking nick_serarh_cb sends bynick=1 and
	 * then stores bynick "1". If the send fails, a toast is shown and the box keeps its new state
	 * while the stored value keeps the old one.
	 */
	private void CheckBoxOnChanger(){
		friend_vali_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences setinfo = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
				String valuev = "";
				if(isChecked == false){
					valuev = "0";
				}else{
					valuev = "1";
				}
				try {
					String xml = XmlGenerate.UpdateInfoGeneraXml("110","",SuperApp.MYMCN,"test", valuev);
					boolean send = SuperClient.GetInstance().Send(xml);
					if(!send){
						SuperApp.SingleToast(PrivacyActivity.this, getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
					}else{
						// Saved only after a successful send, so the preference reflects what was
						// sent and not merely what was tapped.
						setinfo.edit().putString("test", valuev).commit();
					}
				} catch (Exception e) {
					
				}
			}
			});
		phone_serarh_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences setinfo = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
				String valuep = "";
				if(isChecked == false){
					valuep = "0";
				}else{
					valuep = "1";
				}
				try {
					String xmlp = XmlGenerate.UpdateInfoGeneraXml("110","",SuperApp.MYMCN,"bynum", valuep);
					boolean send = SuperClient.GetInstance().Send(xmlp);
					if(!send){
						SuperApp.SingleToast(PrivacyActivity.this, getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
					}else{
						setinfo.edit().putString("bynum", valuep).commit();
					}
				} catch (Exception e) {
					
				}
			}
			});
		nick_serarh_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences setinfo = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
				String valuen = "";
				if(isChecked == false){
					valuen = "0";
				}else{
					valuen = "1";
				}
				try {
					String xmln = XmlGenerate.UpdateInfoGeneraXml("110","",SuperApp.MYMCN,"bynick", valuen);
					boolean send = SuperClient.GetInstance().Send(xmln);
					if(!send){
						SuperApp.SingleToast(PrivacyActivity.this, getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
					}else{
						setinfo.edit().putString("bynick", valuen).commit();
					}
				} catch (Exception e) {
					
				}
			}
			});
		recom_friend_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences setinfo = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
				String valuer = "";
				if(isChecked == false){
					valuer = "0";
				}else{
					valuer = "1";
				}
				try {
					String xmlr = XmlGenerate.UpdateInfoGeneraXml("110","",SuperApp.MYMCN,"addl", valuer);
					boolean send = SuperClient.GetInstance().Send(xmlr);
					if(!send){
						SuperApp.SingleToast(PrivacyActivity.this, getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
					}else{
						setinfo.edit().putString("addl", valuer).commit();
					}
				} catch (Exception e) {
					
				}
			}
			});
	}
	@Override
	public void onClick(View v) {
		getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		switch (v.getId()) {
		case R.id.title_left_btns:
			this.finish();
			break;
		case R.id.friend_vali_rl:
			if(friend_vali_cb.isChecked()==true){
				friend_vali_cb.setChecked(false);
			}else{
				friend_vali_cb.setChecked(true);
			}
			break;
		case R.id.phone_serarh_rl:
			if(phone_serarh_cb.isChecked()==true){
				phone_serarh_cb.setChecked(false);
			}else{
				phone_serarh_cb.setChecked(true);
			}	
			break;
		case R.id.nick_serarh_rl:
			if(nick_serarh_cb.isChecked()==true){
				nick_serarh_cb.setChecked(false);
			}else{
				nick_serarh_cb.setChecked(true);
			}	
			break;
		case R.id.recom_friend_rl:
			if(recom_friend_cb.isChecked()==true){
				recom_friend_cb.setChecked(false);
			}else{
				recom_friend_cb.setChecked(true);
			}	
			break;
		// Opens the black list screen on top of this one; this screen stays on the back stack.
		case R.id.black_list_btn:
			Intent it_help = new Intent();
			it_help.setClass(PrivacyActivity.this, BlackListActivity.class);
			startActivity(it_help);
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
