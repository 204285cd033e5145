/*
 * Shows the profile of a public service account. The intent's siatype picks how the data arrives:
 * "isget" fills the screen at once from XmlParsing.psInfoList, and "unget" first shows the passed
 * name and id, then sends a type "141" request. Receive runs off the main thread and turns the
 * reply into a code for the Handler. The Handler then fills the fields from the parsed list, or
 * shows a notice and closes the screen.
 */
package com.torratia.fleethxt.activity;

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
import android.content.Context;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.model.PublicServiceInfoModel;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.sql.RencentlyDao;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.trferpro.XmlParsing;
import com.torratia.fleethxt.util.CharacterParser;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;

import java.util.List;

public class PublicServiceInfoActivity extends BaseActivity implements OnClickListener,IMessage,IFileMessage{
	private Button title_left_btns,sc_focus_btn;
	private TextView title_name,sc_mk,sc_id,sc_cer,fun_introduce;
	private ImageView sc_img;
	private CharacterParser characterParser;
	List<PublicServiceInfoModel> uList;
	/**
	 * siatype comes from the intent; psid, psmk and psimg are set only in "unget" mode.
	 */
	String siatype = "" ,psid="",psmk="",psimg="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.subscribe_info);
		//网络相关客户端
		SuperClient.GetInstance().Init(this);
		Bundle bundle=getIntent().getExtras();
		siatype = bundle.getString("siatype");
		if(siatype.equals("unget")){
			psid = bundle.getString("psid");
			psmk = bundle.getString("psmk");
			psimg = bundle.getString("psimg");
			// The request goes out before the views are looked up. This is safe because the reply
			// is handled by the main-thread Handler, which cannot run until onCreate has returned.
			NetGetScInfo();
		}
		title_left_btns = (Button)findViewById(R.id.title_left_btns);
		title_name = (TextView)findViewById(R.id.title_name);
		title_left_btns.setVisibility(View.VISIBLE);
		sc_img = (ImageView)findViewById(R.id.sc_img);
		sc_mk = (TextView)findViewById(R.id.sc_mk);
		sc_id = (TextView)findViewById(R.id.sc_id);
		sc_cer = (TextView)findViewById(R.id.sc_cer);
		fun_introduce = (TextView)findViewById(R.id.fun_introduce);
		sc_focus_btn = (Button)findViewById(R.id.sc_focus_btn);
		// Hidden in every mode; no code in this class shows it again.
		sc_focus_btn.setVisibility(View.GONE);
		title_name.setText(psmk);
		sc_mk.setText(psmk);
		sc_id.setText(getString(R.string.show_hint)+psid);
		title_left_btns.setOnClickListener(this);
		sc_focus_btn.setOnClickListener(this);
		SuperApp.MYMCN = getSharedPreferences("myinfo", Context.MODE_PRIVATE).getString("mcn", "");
		if(siatype.equals("isget")){
			SetScInfoValue();
		}
		characterParser = CharacterParser.getInstance();
		//activity添加到集合
		MyApplication.getInstance().addActivity(this);
	}
	//请求公众号资料
	private void NetGetScInfo() {
		try {
			// Sends command "141" to look up the account by its psid. If the send fails, a toast
			// is shown and no reply is expected.
			String xml = XmlGenerate.SearchPublicNumberXml("141", SuperApp.MYMCN, psid,"psid");
			boolean send = SuperClient.GetInstance().Send(xml);
			if(!send){
				SuperApp.SingleToast(PublicServiceInfoActivity.this, getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
    @Override
    protected void onResume() {
    	super.onResume();
        SuperFileClient.GetInstance().InitFile(this);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btns:
			this.finish();
			break;
		default:
			break;
		}
	}
	//用于接收子线程发出的消息，有MAIN方法接收
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			if(msg.what == 1){//获取成功
				SetScInfoValue();
			}
			if(msg.what == 2){
				SuperApp.SingleToast(PublicServiceInfoActivity.this, getString(R.string.request_fails), Toast.LENGTH_SHORT);
				finish();
			}
			if(msg.what == 9){
				SuperApp.SingleToast(PublicServiceInfoActivity.this, getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
				finish();
			}
		}
	};
	@Override
	public void Connect() {
		
	}
	@Override
	public void Receive(String xml) {
		// Maps a "141" reply to a Handler code: succ "1" gives 1; succ "0" with code "0" gives 9;
		// succ "0" with any other code gives 2. Other commands or succ values leave what at 0,
		// which the Handler ignores.
		String[] data = xml.split(",");
		String seq = data[0];//指令
		String succ = data[1];//成功连接
		String code = data[2];//返回码
		// 新建消息
		Message m = new Message();
		if(seq.equals("141")){
			if(succ.equals("1")){
				m.what = 1;
			}else if(succ.equals("0")){
				if(code.equals("0")){
					m.what = 9;
				}else{
					m.what = 2;
				}
			}
		}
		// 对Handler发送消息
		handler.sendMessage(m);
	}

	/**
	 * Reads only the first entry of the shared parsed list. If the list is empty, the values set
	 * in onCreate stay on screen and the recent-contacts table is not touched.
	 */
	private void SetScInfoValue() {
			uList = XmlParsing.psInfoList;
			if(uList.size()>0){
				String mk = uList.get(0).getPsmk();
				title_name.setText(mk);
				sc_mk.setText(mk);
				String gscid = uList.get(0).getPsid();
				sc_id.setText(getString(R.string.haiid)+SuperApp.GetMcnRules(gscid));
				String img = uList.get(0).getPsimg();
				sc_img.setImageResource(SuperApp.GetUserHead(img));
				String scer = uList.get(0).getLocal();
				sc_cer.setText(scer);
				String fun_introduce_value = uList.get(0).getFunintroduce();
				fun_introduce.setText(fun_introduce_value);
				uList.get(0).getRelate();
				//更新最近联系人数据函数
				RencentlyDao.UpdateRecentDataMH(PublicServiceInfoActivity.this,psid,mk,img,"4");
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
