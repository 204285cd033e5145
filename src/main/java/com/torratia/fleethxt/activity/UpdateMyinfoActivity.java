/*
 * Edits one field of the user's own profile, named by the "updatetag" extra, and sends the new
 * value to the server. For "sex" a radio group replaces the text field and sexStr carries "1" or
 * "2". Other tags use the text box, and the confirm button applies checks for each tag. The
 * confirm button is disabled while a request is outstanding. The Handler, fed by Receive with a
 * code from the comma-separated reply, re-enables the button, and on success it stores the
 * accepted value in "myinfo" under the tag name and closes the screen.
 */
package com.torratia.fleethxt.activity;

import android.content.SharedPreferences;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

/** 
 * 我的信息中的各类信息修改
 */
public class UpdateMyinfoActivity extends BaseActivity implements View.OnClickListener,IMessage,IFileMessage{
	
	String updatetitle = "";
	String updatetag = "";
	String updatevalue = "";
	
	/**
	 * Starts as "1"; it becomes "2" when the current value matches sex_female or when the user
	 * picks a button whose text is not sex_male.
	 */
	String sexStr="1";//性别
	
	private Button title_left_btns;
	private TextView title_name;
	private Button um_sure_btn;
	private EditText updatevalue_et;
	private RadioGroup radioGroup; //性别选择项 
	private RadioButton radioMale; //性别男
	private RadioButton radioFemale;//性别女
	private RadioButton rb;
	private String [] data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.update_myinfo);
		// The launching Intent must carry updatetitle, updatetag and updatevalue extras.
		Bundle bundle=getIntent().getExtras();
		updatetitle = bundle.getString("updatetitle");
		updatetag = bundle.getString("updatetag");
		updatevalue = bundle.getString("updatevalue");
		
		SharedPreferences gusetting = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		SuperApp.MYMCN = gusetting.getString("mcn", "");
		
		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(updatetitle);
		
		um_sure_btn = (Button) findViewById(R.id.um_sure_btn);
		um_sure_btn.setOnClickListener(this);
		
		updatevalue_et = (EditText) findViewById(R.id.updatevalue_et);
		
		radioGroup=(RadioGroup)this.findViewById(R.id.radioGroup);
        radioMale=(RadioButton)this.findViewById(R.id.radioMale);
        radioFemale=(RadioButton)this.findViewById(R.id.radioFemale);
        if(updatetag.equals("sex")){
        	radioGroup.setVisibility(View.VISIBLE);
        	updatevalue_et.setVisibility(View.GONE);
        	// Compares the displayed text with the sex_female string; any other value, including
        	// an empty one, checks the male button and leaves sexStr at "1".
        	if(updatevalue.equals(getString(R.string.sex_female))){
        		radioMale.setChecked(false);
        		radioFemale.setChecked(true);
        		sexStr = "2";
        	}else{
        		radioMale.setChecked(true);
        		radioFemale.setChecked(false);
        	}
        	radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Finds the checked button by id and compares its label with sex_male, so any
					// label other than the male one counts as "2".
					int radioButtonId = group.getCheckedRadioButtonId();
					RadioButton rb = (RadioButton) findViewById(radioButtonId);
					if(rb.getText().toString().equals(getString(R.string.sex_male))){
						sexStr = "1";
					}else{
						sexStr = "2";
					}
				}
        	});
        }else{
        	radioGroup.setVisibility(View.GONE);
        	updatevalue_et.setVisibility(View.VISIBLE);
        	// Leading and trailing spaces are trimmed before the value is shown for editing.
        	updatevalue_et.setText(updatevalue.trim());
        }
        
        MyApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SuperClient.GetInstance().Init(this);
		SuperFileClient.GetInstance().InitFile(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btns:
			finish();
			break;
		case R.id.um_sure_btn:
			
			// The sex branch skips every text check and always returns, so the code below runs
			// only for text fields.
			if(updatetag.equals("sex")){
				um_sure_btn.setEnabled(false);
				try {
					String xml=XmlGenerate.UpdateInfoGeneraXml("110", "", SuperApp.MYMCN, updatetag, sexStr);
					boolean isSend=SuperClient.GetInstance().Send(xml);
					if(isSend==false){
						um_sure_btn.setEnabled(true);
						SuperApp.SingleToast(this,getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
					}
					return;
				} catch (Exception e) {
					e.getMessage();
					return;
				}
			}
			// Only an exactly empty string is rejected; text made only of spaces passes.
			if(updatevalue_et.getText().toString().equalsIgnoreCase("")){
				SuperApp.SingleToast(this,getString(R.string.input_not_empty), Toast.LENGTH_SHORT);
				return;
			}
			
			// Limits by tag: "sign" up to 50 characters and "nick" up to 8, so a 9-character nick
			// is rejected. "phone" must pass SuperApp.isMobileNO. Other tags only need to be
			// non-empty.
			if(updatetag.equals("sign")){
				if(updatevalue_et.getText().toString().length()>50){
					SuperApp.SingleToast(this,"不能超过50个字！", Toast.LENGTH_SHORT);
					return;
				}
			}
			
			if(updatetag.equals("nick")){
				if(updatevalue_et.getText().toString().length()>8){
					SuperApp.SingleToast(this,getString(R.string.input_eight_limit), Toast.LENGTH_SHORT);
					return;
				}
			}
			
			if(updatetag.equals("phone")){
				if(SuperApp.isMobileNO(updatevalue_et.getText().toString())==false){
					SuperApp.SingleToast(this,getString(R.string.phone_format_error), Toast.LENGTH_SHORT);
					return;
				}
			}
			// Disabled so a second tap cannot send again while waiting. The handler re-enables it
			// on a reply of 1, 2 or 9.
			um_sure_btn.setEnabled(false);
			String xml=null;
			try {
				// Uses the literal code "110", an empty second argument, the current account, the
				// field tag and the entered text.
				xml=XmlGenerate.UpdateInfoGeneraXml("110", "", SuperApp.MYMCN, updatetag, updatevalue_et.getText().toString());
			} catch (Exception ex) {
				ex.getMessage();
			}
			boolean isSend=SuperClient.GetInstance().Send(xml);
			// A failed send re-enables the button at once, since no reply will arrive to do it.
			if(isSend==false){
				um_sure_btn.setEnabled(true);
				SuperApp.SingleToast(this,getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
			}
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
		// Expects at least two comma-separated fields. "1,…" gives 1, "0,0" gives 9 and "0" with
		// any other code gives 2. Any other first field leaves 0, which the handler ignores.
		data = xml.split(",");
		String succ = data[0];
		String code = data[1];
		Message m = new Message();
		if(succ.equals("1")){
			m.what=1;
		}else if(succ.equals("0")){
			if(code.equals("0")){
				m.what=9;
			}else{
				m.what=2;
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
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				SharedPreferences setinfo = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
				// The value is stored under the tag name itself. For sex the stored value is the
				// code "1" or "2", not the displayed label.
				if(updatetag.equals("sex")){
					setinfo.edit().putString(updatetag, sexStr).commit();
				}else{
					setinfo.edit().putString(updatetag, updatevalue_et.getText().toString()).commit();
				}
				// Re-enabled before finish so the button is usable again in every handled reply.
				um_sure_btn.setEnabled(true);
				SuperApp.SingleToast(UpdateMyinfoActivity.this,getString(R.string.change_success), Toast.LENGTH_SHORT);
				finish();
			}
			if (msg.what == 2) {
				um_sure_btn.setEnabled(true);
				SuperApp.SingleToast(UpdateMyinfoActivity.this,getString(R.string.change_fail), Toast.LENGTH_SHORT);
			} 
				
			if (msg.what == 9){
				um_sure_btn.setEnabled(true);
				// Reached for the reply "0,0": SuperApp.UpdateYueValue runs and the screen stays
				// open for another try.
				SuperApp.UpdateYueValue(UpdateMyinfoActivity.this);
				SuperApp.SingleToast(UpdateMyinfoActivity.this,getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
			}
		}
	};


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
