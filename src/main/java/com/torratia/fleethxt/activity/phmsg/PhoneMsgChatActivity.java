/*
 * Shows one text-message conversation, lets the user pick a recipient from the contacts, and sends
 * a message of 1 to 70 characters over the socket client. onCreate reads name, phone, content and
 * draft from the intent extras. onResume registers this activity with both socket singletons and
 * loads the stored history. SendPhoneMsg saves the message locally, reloads the list, sends the
 * XML and updates the conversation-list table. Receive turns server replies into Messages for
 * handler, which reloads the list or marks the last sent message as failed. The fields fphone,
 * fname and contentuid carry state between these steps.
 */
package com.torratia.fleethxt.activity.phmsg;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.PhoneLookup;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.activity.BaseActivity;
import com.torratia.fleethxt.adapter.PhoneMsgChatAdapter;
import com.torratia.fleethxt.model.PhoneMsgChatModel;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.sql.PhoneMsgChatDao;
import com.torratia.fleethxt.sql.PhoneMsgListDao;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.E_Event;
import com.torratia.fleethxt.util.E_Listener;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.PhoneBookUtil;
import com.torratia.fleethxt.util.SuperApp;
import com.torratia.fleethxt.util.TimeUitl;
import com.torratia.fleethxt.view.MyListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneMsgChatActivity extends BaseActivity implements View.OnClickListener,IMessage,IFileMessage {	
	private MyListView pm_listview;
	private List<PhoneMsgChatModel> pmcList;
	private PhoneMsgChatAdapter pmcAdapter;
	private EditText input_rece_et,input_msg_et;	
	private ImageButton choice_pn_ib,send_pm_ib;
	private Button title_left_btns;
	private TextView title_name;
	
	String myphone="";
	String fphone="",content="",myhead="",fhead="h69",fname="",draft="";
	String contentuid="",uid="";
	
	/**
	 * The adapter fires this with the tapped View, whose tag is a map. Only type "super_iv" acts:
	 * its "uid" is stored in the field so the confirm button can delete that stored message and
	 * rebuild the list.
	 */
	E_Listener els= new E_Listener() {
		@Override
		public void demoEvent(E_Event e) {
			Object ee=e.getObject();
			View superView=(View) ee;			
			Map<String, Object> mm=(HashMap<String, Object>)superView.getTag();
			String type=mm.get("type").toString();
			
			if(type.equals("super_iv"))
			{
				uid=mm.get("uid").toString();
				new AlertDialog.Builder(PhoneMsgChatActivity.this).setTitle(getString(R.string.delete_current_msg)).setMessage(getString(R.string.sure_delete_msg))
				.setPositiveButton(getString(R.string.sure_text),new DialogInterface.OnClickListener(){ 
					public void onClick(DialogInterface dialoginterface, int i){ 						
						PhoneMsgChatDao.DeletePmData(PhoneMsgChatActivity.this,uid);
						fillList();						
					} 
				})
				.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener(){ 
					public void onClick(DialogInterface dialoginterface, int i){} 
				}).show();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);//隐藏输入软键盘
		setContentView(R.layout.phone_msg_chat);
		
		// The caller must supply all four extras. The literal string "null" marks an empty value,
		// as the list screen's compose button sends.
		Bundle bundle =this.getIntent().getExtras();
		
		fname=bundle.getString("fname");
		fphone=bundle.getString("fphone");
		content=bundle.getString("content");
		draft=bundle.getString("draft");
		
		title_left_btns=(Button) findViewById(R.id.title_left_btns);
		title_name=(TextView) findViewById(R.id.title_name);
		title_left_btns.setVisibility(View.VISIBLE);

        input_rece_et=(EditText) findViewById(R.id.input_rece_et);
        choice_pn_ib=(ImageButton) findViewById(R.id.choice_pn_ib);
        pm_listview=(MyListView) findViewById(R.id.pm_listview);
        input_msg_et=(EditText) findViewById(R.id.input_msg_et);
        send_pm_ib=(ImageButton) findViewById(R.id.send_pm_ib);

        // The title falls back in order: the name wins over the phone, and the phone wins over
        // this default.
        title_name.setText("写信息");

        if(!fphone.equals("null"))
        {
        	title_name.setText(fphone);
        	input_rece_et.setText(fphone);
        }
        if(!fname.equals("null"))
        {
        	title_name.setText(fname);
        }
        if(!content.equals("null"))
        {
        	// Stored content is put back into the input only for drafts ("1"). Otherwise it is
        	// only shown in the history.
        	if(draft.equals("1"))
        	{
        		input_msg_et.setText(content);
        	}        	
        }
        title_left_btns.setOnClickListener(this);
        choice_pn_ib.setOnClickListener(this);
        send_pm_ib.setOnClickListener(this);
        
        InitValue();
        
        MyApplication.getInstance().addActivity(this);

		// On touch-down the keyboard is hidden. Returning false leaves scrolling and item handling
		// to the list.
		pm_listview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					input_msg_et.clearFocus();
					imm.hideSoftInputFromWindow(input_msg_et.getWindowToken(), 0);
				}return false;
			}
		});
	}
	/**
	 * Reads the user's own phone, head image and mcn from the "myinfo" preferences, with an empty
	 * default for each. SuperApp.MYMCN is static and used by every DAO query and XML message here.
	 */
	private void InitValue() {		 
		 SharedPreferences getinfo = this.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		 myphone=getinfo.getString("phone", "");
		 myhead=getinfo.getString("image", "");
		 SuperApp.MYMCN=getinfo.getString("mcn","");
	}
	/**
	 * Registering again on each resume sends socket replies to this activity's Receive. History is
	 * loaded only once a recipient is known.
	 */
	protected void onResume() {
		super.onResume();
		SuperClient.GetInstance().Init(this);
		SuperFileClient.GetInstance().InitFile(this);
		
		if(!fphone.equals("null"))
        {
			fillList();
        }
		
	}
	/**
	 * History is keyed by MYMCN and the phone passed through GetMcnEncryptionRules, the same form
	 * SendPhoneMsg stores it under. A new adapter is built on every call, so els is attached again
	 * each time.
	 */
	private void fillList() {		
		String enFp=SuperApp.GetMcnEncryptionRules(fphone);
		pmcList=PhoneMsgChatDao.GetPhoneMsgList(PhoneMsgChatActivity.this,SuperApp.MYMCN,enFp);
		
		pmcAdapter = new PhoneMsgChatAdapter(pmcList,this,myhead,fhead);
		pm_listview.setAdapter(pmcAdapter);
		pm_listview.setDividerHeight(0);
		pmcAdapter.addEListener(els);
		pmcAdapter.notifyDataSetChanged();	
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btns:
			finish();
			break;
		case R.id.choice_pn_ib:
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			// Request code 0. The chosen contact comes back in onActivityResult.
			startActivityForResult(intent, 0);
			break;
		case R.id.send_pm_ib:
			SendPhoneMsg();			 
			break;
		default:
			break;
		}
	}
	//发送短信
	boolean networkState;
	/**
	 * Runs the checks in order: network first, then body length, then recipient. Only then does it
	 * store, reload, send and update the conversation list.
	 */
	private void SendPhoneMsg() {
		try{
			networkState=SuperApp.detect(this);
			if(!networkState)
			{
				SuperApp.SingleToast(this,getString(R.string.please_check_network_con), Toast.LENGTH_SHORT);
			}
			else
			{
				String body=input_msg_et.getText().toString();
				String time=TimeUitl.GetAllCurrentTimes();
				// The body must be 1 to 70 characters. For example, 71 characters gets the same
				// toast as an empty body.
				if(body.length()>0&&body.length()<=70)
				{
					String pn=input_rece_et.getText().toString();
					if(pn.length()<=0)
					{
						SuperApp.SingleToast(this,getString(R.string.please_input_pn), Toast.LENGTH_SHORT);
					}
					else{
						// The typed recipient replaces fphone, so later reloads and the list row
						// use this number.
						fphone=pn;
						input_msg_et.setText("");
						
						// Kept in a field so that a failure reply (handler what 2) can mark this
						// message "n". Only the latest send's id is kept.
						contentuid=TimeUitl.PmMsgUniqueId(fphone);
						fname=PhoneBookUtil.queryNameByNum(fphone, this);
						
						String enFp=SuperApp.GetMcnEncryptionRules(fphone);
						String enMp=SuperApp.GetMcnEncryptionRules(myphone);
						
						// The message is stored with status "w" before sending, so it stays in the
						// history even when Send returns false.
						PhoneMsgChatDao.AddPmData(this,enFp,fhead,myhead,fname,"1",body,time,"0","0","w",contentuid);						
						
						fillList();
						
						String xml=XmlGenerate.PMsgGeneraXml(SuperApp.MYMCN,enMp,enFp,contentuid,body);
						boolean isSend=SuperClient.GetInstance().Send(xml);
						if(!isSend){
							SuperApp.SingleToast(this, getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
						}
						
						// The conversation-list table is keyed by the plain phone, not the
						// transformed one, and is updated in place or inserted.
						boolean isExit=PhoneMsgListDao.GetPhoneId(this, fphone);
						
						if(isExit)
						{
							PhoneMsgListDao.UpdatePmListData(this,fname,fphone,body,time,"h69","0","0");
						}
						else
						{
							PhoneMsgListDao.AddPmData(this,fname,fphone,body,time,"h69","0","0");
						}						
					}
				}
				else{
					SuperApp.SingleToast(this,getString(R.string.please_input_sendchat), Toast.LENGTH_SHORT);
				}
			}
		}catch(Exception e){
			// Any exception is only printed. Steps already done, such as clearing the input or
			// storing the message, stay done.
			e.printStackTrace();
		}		
	}	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * The confirm dialog appears only when the recipient is empty and the body is not. Every other
	 * case finishes the screen. Returning false after handling the key stops the default back
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String pn=input_rece_et.getText().toString();
			String body=input_msg_et.getText().toString();
			if(pn.length()==0&&body.length()>0)
			{
				ExitMsgSend();
			}
			else if(pn.length()>=0&&body.length()==0)
			{
				 finish();
			}
			else if(pn.length()>0&&body.length()>0)
			{
				 finish();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void ExitMsgSend() {
		
		new AlertDialog.Builder(this).setTitle(getString(R.string.give_up_msg)).setMessage(getString(R.string.invalid_msg_dis))
		.setPositiveButton(getString(R.string.give_up),new DialogInterface.OnClickListener(){ 
			public void onClick(DialogInterface dialoginterface, int i){ 
				finish();
			} 
		})
		.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener(){ 
			public void onClick(DialogInterface dialoginterface, int i){} 
		}).show();
	}
	/**
	 * Created with the activity, so list and toast work runs on the main thread. what 1 reloads
	 * the list. what 2 also marks contentuid as "n" before reloading. what 9 only shows a toast.
	 * Any other value does nothing.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what==1)
			{
				fillList();
			}
			if(msg.what==2)
			{
				SuperApp.SingleToast(PhoneMsgChatActivity.this, getString(R.string.request_fails), Toast.LENGTH_SHORT);
				System.out.println("contentuid==="+contentuid);
				PhoneMsgChatDao.UpdateReceipt(PhoneMsgChatActivity.this,contentuid,"n");
				fillList();
			}
			if(msg.what==9)
			{
				SuperApp.SingleToast(PhoneMsgChatActivity.this, getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
			}
		}
	};
	@Override
	public void Connect() {
	}	
	@Override
	public void Receive(String xml) {
		
		// The reply is "seq,succ,code" and needs at least three fields. Seq "150" is the send's
		// reply and "151" an incoming message, which reloads the list. Other replies post a
		// message with what 0, which the handler ignores.
		String xmls[]=xml.split(",");
		
		String seq=xmls[0];
		String succ=xmls[1];
		String code=xmls[2];
		
		// A new Message has what 0 unless one of the branches below sets it.
		Message m = new Message();			
		if(seq.equals("150"))
		{
			if(succ.equals("1"))
			{
				m.what=1;
			}
			else if(succ.equals("0"))
			{
				if(code.equals("0"))
				{
					m.what=9;	
				}
				else{
					m.what=2;	
				}					
			}
		}			
		else if(seq.equals("151"))
		{
			m.what=1;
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
	public void FileConnect() {
	}
	@Override
	public void FileReceive(String packet) {
	}
	@Override
	public void FileError(Exception ex) {
	}
	@Override
	public void FileDisConnect() {
	}
	/**
	 * Keeps its value from the previous pick if a later contact has no numbers.
	 */
	String choicenumber="";
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) 
	{		         
		 super.onActivityResult(requestCode, resultCode, data);  

	        if (resultCode == RESULT_OK) 
	        {         
		        ContentResolver resolver = getContentResolver();  

		        Uri contactData = data.getData();  
		  
		        // The first row gives the contact's display name and id. The id then selects that
		        // contact's phone rows.
		        Cursor cursor = managedQuery(contactData, null, null, null, null);
		        cursor.moveToFirst();  
		  
		        fname = cursor.getString(cursor  
                        .getColumnIndex(PhoneLookup.DISPLAY_NAME));  	  
		        
		        String contactId = cursor.getString(cursor
    					.getColumnIndex(PhoneLookup._ID));
		        
		        Cursor phone = resolver.query(
		        		CommonDataKinds.Phone.CONTENT_URI, null, 
		        		CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
		  
		        // Each row overwrites choicenumber, so a contact with several numbers yields the
		        // last row returned.
		        while (phone.moveToNext()) 
		        {     
		        	choicenumber = phone.getString(phone.getColumnIndex(CommonDataKinds.Phone.NUMBER));  
		        }    
		        phone.close();
		        // Only the input field and title change here. fphone takes the picked number when
		        // the message is sent.
		        input_rece_et.setText(choicenumber);
		        title_name.setText(fname);
		    }  
   } 
}
