/*
 * Searches for a subscription account by number or by name and, when it is found, opens the info
 * screen in "isget" mode. onClick checks the input, SendServer sends a 137 request through the
 * socket client, and Receive turns the reply into a handler code that runs on the UI thread. The
 * loading view stays visible while a request is pending. Each handled reply code, or a failed
 * send, hides it again.
 */
package com.torratia.fleethxt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class SubscribeSearchActivity extends BaseActivity implements OnClickListener,IMessage,IFileMessage{
	private Button title_left_btns,sc_search_btn;
	private TextView title_name;
	private EditText sc_search_et;
	private LinearLayout sc_search_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this window is showing.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.subscribe_search);
		title_left_btns=(Button) findViewById(R.id.title_left_btns);
		title_name=(TextView) findViewById(R.id.title_name);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		title_name.setText(getString(R.string.sc_search));
		sc_search_et=(EditText) findViewById(R.id.sc_search_et);
		sc_search_btn=(Button) findViewById(R.id.sc_search_btn);
		sc_search_loading=(LinearLayout) findViewById(R.id.sc_search_loading);
		sc_search_loading.setVisibility(View.GONE);
		sc_search_btn.setOnClickListener(this);
		MyApplication.getInstance().addActivity(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registering in onResume makes replies come back here after the info screen, which
		// registers itself, is closed.
		SuperClient.GetInstance().Init(this);//socket
        SuperFileClient.GetInstance().InitFile(this);//filesocket
	}
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.title_left_btns:
				SubscribeSearchActivity.this.finish();
				break;
			case R.id.sc_search_btn:
				try {
					String sse=sc_search_et.getText().toString().trim();
					if(sse.length()==0){
						SuperApp.SingleToast(SubscribeSearchActivity.this, getString(R.string.input_not_empty), Toast.LENGTH_SHORT);
						return;
					}
					// Input made only of digits is searched as an account id, and anything else is
					// searched as a name.
					boolean isScid=SuperApp.CheckText("\\d*", sse);
					String isSse="";
					int isSseInt=0;
					String secondNode;
					if(isScid)
					{
                     isSse=sse;
					 // Only five-digit input is parsed; any other length is rejected by the
					 // length check below.
					 isSseInt=isSse.length()==5?Integer.parseInt(isSse):0;
                     // The value sent is the transformed number, while the checks below use the
                     // raw digits kept in isSse and isSseInt.
                     sse=SuperApp.GetMcnEncryptionRules(sse);
                     secondNode="scid";//公众号ID        
					}else{
	                 secondNode="scnm";//公众号名称
					}
					// Numeric input must have exactly five digits. For example, "2345" is rejected
					// here, while names have no length rule.
					if(isSse.length()!=5&&secondNode=="scid"){
						SuperApp.SingleToast(SubscribeSearchActivity.this, getString(R.string.number_format_error), Toast.LENGTH_SHORT);
						return;
					}
					if(isScid){
						// Accepted ids lie from 20000 to 29999. For example, "20000" passes, while
						// "19999" and "30000" are rejected.
						if(isSseInt<20000||isSseInt>=30000){
							SuperApp.SingleToast(SubscribeSearchActivity.this, getString(R.string.sc_number_format_error), Toast.LENGTH_SHORT);
							return;
						}
						SendServer(sse, secondNode);
					}else{
						SendServer(sse, secondNode);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			default:
				break;
		}
	}
	private void SendServer(String sse,String secondNode){
		try {
			sc_search_loading.setVisibility(View.VISIBLE);
			// The node tells the server whether the value is an id ("scid") or a name ("scnm").
			// The answer arrives in Receive.
			String xml=XmlGenerate.SearchPublicNumberXml("137",SuperApp.MYMCN, sse, secondNode);
			boolean isSend=SuperClient.GetInstance().Send(xml);
			if(!isSend)
			{
				sc_search_loading.setVisibility(View.GONE);
				SuperApp.SingleToast(SubscribeSearchActivity.this, getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void Connect() {
		
	}
    
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The info screen is started with only siatype "isget", so it shows whatever
			// XmlParsing.scInfoList holds.
			if(msg.what==1){
				sc_search_loading.setVisibility(View.GONE);
				Intent intent=new Intent();
				intent.setClass(SubscribeSearchActivity.this, SubscribeInfoActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("siatype", "isget");
				intent.putExtras(bundle);
				startActivity(intent);
			}
			if(msg.what==2){
				sc_search_loading.setVisibility(View.GONE);
				SuperApp.SingleToast(SubscribeSearchActivity.this, getString(R.string.request_fails), Toast.LENGTH_SHORT);
			}
			if(msg.what==4){
				sc_search_loading.setVisibility(View.GONE);
				SuperApp.SingleToast(SubscribeSearchActivity.this,getString(R.string.sc_notexit), Toast.LENGTH_SHORT);
			}
			if(msg.what==9){
				sc_search_loading.setVisibility(View.GONE);
				SuperApp.SingleToast(SubscribeSearchActivity.this,getString(R.string.code_yue_isu),Toast.LENGTH_SHORT);
			}
	}
	};
	@Override
	public void Receive(String xml) {
        String[] data=xml.split(",");
		String seq=data[0];
		String succ=data[1];
		String code=data[2];
		Message m=new Message();
		if(seq.equals("137")){
			if(succ.equals("1")){
				m.what=1;
			}else if(succ.equals("0")){
				// code "0" gives 9, code "4" gives the not-found toast, and any other code gives a
				// generic failure toast.
				if(code.equals("0")){
					m.what=9;
				}else if(code.equals("4")){
					m.what=4;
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
