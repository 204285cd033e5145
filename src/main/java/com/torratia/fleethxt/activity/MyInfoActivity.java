/*
 * Shows the user's profile, read from the "myinfo" shared preferences, and opens an edit screen
 * for a field when its row is tapped. setMyInfovalue fills the avatar and text rows. It runs in
 * onCreate, again in onResume so that edits saved by other screens appear on return, and through
 * the handler whenever the main socket delivers a message to Receive. Edit screens get the field's
 * title, a tag matching the key it is read from here, and the current value in their extras.
 */
package com.torratia.fleethxt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;

public class MyInfoActivity extends BaseChatActivity implements
		View.OnClickListener, IMessage, IFileMessage {
	private Button title_left_btns;
	private TextView title_name;
	private ImageButton title_right_btn;
	private RelativeLayout my_head_ly;
	private RelativeLayout nick_name_rl;
	private RelativeLayout signature_rl;
	private RelativeLayout sex_rl;
	private RelativeLayout region_rl;
	private RelativeLayout account_rl;
	private RelativeLayout phone_number_rl;
	private RelativeLayout passowrd_rl;
	private ImageView my_head;
	private TextView nick_name;
	private TextView signature;
	private TextView sex;
	private TextView region;
	private TextView mcn_number;
	private TextView phone_number;
	/**
	 * A plain Handler created in onCreate, so posts from Receive run on the thread that created
	 * the activity.
	 */
	private Handler handler;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题布局
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.my_info);

		// Avatar options: default_head80 as placeholder and on failure, with no memory or disk
		// cache so each display decodes the file again.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_head80)
		.showImageForEmptyUri(R.drawable.chat_nosdcard_bg) 
		.showImageOnFail(R.drawable.default_head80) 
		.cacheInMemory(false)
		.cacheOnDisc(false) 
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	    .build();
		handler = new Handler();

		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.my_info));
		title_right_btn = (ImageButton) findViewById(R.id.title_right_btn);


		title_left_btns.setOnClickListener(this);
		title_right_btn.setOnClickListener(this);

		my_head_ly = (RelativeLayout) findViewById(R.id.my_head_ly);
		nick_name_rl = (RelativeLayout) findViewById(R.id.nick_name_rl);
		signature_rl = (RelativeLayout) findViewById(R.id.signature_rl);
		sex_rl = (RelativeLayout) findViewById(R.id.sex_rl);
		region_rl = (RelativeLayout) findViewById(R.id.region_rl);
		account_rl = (RelativeLayout) findViewById(R.id.account_rl);
		phone_number_rl = (RelativeLayout) findViewById(R.id.phone_number_rl);
		passowrd_rl = (RelativeLayout) findViewById(R.id.passowrd_rl);

		my_head = (ImageView) findViewById(R.id.my_head);
		nick_name = (TextView) findViewById(R.id.nick_name);
		signature = (TextView) findViewById(R.id.signature);
		sex = (TextView) findViewById(R.id.sex);
		region = (TextView) findViewById(R.id.region);
		mcn_number = (TextView) findViewById(R.id.mcn_number);
		phone_number = (TextView) findViewById(R.id.phone_number);

		my_head_ly.setOnClickListener(this);
		nick_name_rl.setOnClickListener(this);
		signature_rl.setOnClickListener(this);
		sex_rl.setOnClickListener(this);
		region_rl.setOnClickListener(this);
		account_rl.setOnClickListener(this);
		phone_number_rl.setOnClickListener(this);
		passowrd_rl.setOnClickListener(this);
		
		setMyInfovalue();
		
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passes this activity to the shared socket clients each time it comes to the front, then
		// rereads the profile to pick up values the edit screens or MyHeadChooseActivity wrote
		// while it was hidden.
		SuperClient.GetInstance().Init(this);
		SuperFileClient.GetInstance().InitFile(this);
		setMyInfovalue();
	}
	
	@Override
	public void onClick(View v) {
		// One fresh bundle per tap; only the branch taken fills it, and the title button passes it
		// empty.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.title_left_btns:
			finish();
			break;
		case R.id.title_right_btn:
			Intent intent1 = new Intent(MyInfoActivity.this, LocationSourceActivity.class);
			intent1.putExtras(bundle);
			startActivity(intent1);
			break;
		case R.id.my_head_ly:
			// The avatar row always asks MyHeadChooseActivity for the gallery; the "take" value is
			// set only in networkonSelect.
			Intent intent = new Intent(MyInfoActivity.this,
					MyHeadChooseActivity.class);
			bundle.putString("choosehead", "album");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.nick_name_rl:
			Intent nicknameintent = new Intent(MyInfoActivity.this,
					UpdateMyinfoActivity.class);
			// updatetag names the same key setMyInfovalue reads, here "nick". updatevalue carries
			// the text as shown, which may include the two trailing spaces added for display.
			bundle.putString("updatetitle", getString(R.string.nick));
			bundle.putString("updatetag", "nick");
			bundle.putString("updatevalue", nick_name.getText().toString());
			nicknameintent.putExtras(bundle);
			startActivity(nicknameintent);
			break;
		case R.id.signature_rl:
			Intent signintent = new Intent(MyInfoActivity.this,
					UpdateMyinfoActivity.class);
			bundle.putString("updatetitle", getString(R.string.signature));
			bundle.putString("updatetag", "sign");
			bundle.putString("updatevalue", signature.getText().toString());
			signintent.putExtras(bundle);
			startActivity(signintent);
			break;
		case R.id.sex_rl:
			Intent sexintent = new Intent(MyInfoActivity.this,
					UpdateMyinfoActivity.class);
			bundle.putString("updatetitle", getString(R.string.sex));
			bundle.putString("updatetag", "sex");
			bundle.putString("updatevalue", sex.getText()
					.toString());
			sexintent.putExtras(bundle);
			startActivity(sexintent);
			break;
		case R.id.region_rl:
			Intent regionintent = new Intent(MyInfoActivity.this,
					UpdateRegionActivity.class);
			// The region screen also gets "updatestatu" set to "0", which the other edit screens
			// do not receive.
			bundle.putString("updatestatu", "0");
			bundle.putString("updatetitle", getString(R.string.location));
			bundle.putString("updatetag", "local");
			bundle.putString("updatevalue", region.getText()
					.toString());
			regionintent.putExtras(bundle);
			startActivity(regionintent);
			break;
		case R.id.phone_number_rl:
			Intent phoneintent = new Intent(MyInfoActivity.this,
					UpdateMyinfoActivity.class);
			bundle.putString("updatetitle", getString(R.string.phone_number));
			bundle.putString("updatetag", "phone");
			bundle.putString("updatevalue", phone_number.getText().toString());
			phoneintent.putExtras(bundle);
			startActivity(phoneintent);
			break;
		case R.id.passowrd_rl:
			Intent updatepasswordintent = new Intent(MyInfoActivity.this,
					UpdatePasswordActivity.class);
			startActivity(updatepasswordintent);
			break;
		}
	}
	
	@Override
	public void Connect() {
		
	}

	@Override
	public void Receive(String xml) {
		 // Any message from the main socket, whatever its content, triggers a full refresh, posted
		 // to handler so the views are touched on its thread.
		 handler.post(new Runnable() {
			@Override
			public void run() {
				setMyInfovalue();				
			}
		});		
		
	}

	@Override
	public void Error(Exception ex) {
		
	}

	@Override
	public void DisConnect() {
		
	}
	
	/**
	 * Each text row is overwritten only when its stored value is non-empty, so a missing key
	 * leaves whatever the row already shows. Filled values get two trailing spaces.
	 */
	private void setMyInfovalue(){
		SharedPreferences getinfo = this.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		String iHead = getinfo.getString("image", "");
		imageLoader.displayImage("file://" + iHead,
				my_head,options,animateFirstListener);
		
		String nickStr = getinfo.getString("nick", "");
		if(nickStr.length()!=0){
			nick_name.setText(nickStr+"  ");
		}
		
		String signStr = getinfo.getString("sign", "");
		if(signStr.length()!=0){
			signature.setText(signStr+"  ");
		}
		
		String sexValue = getinfo.getString("sex", "");
		if(sexValue.length()!=0){
			// Sex is stored as a code: "0", "1" and "2" map to the three labels, and any other
			// non-empty value leaves the row unchanged.
			if(sexValue.equals("0")){
				sex.setText("未知  ");
			}else if(sexValue.equals("1")){
				sex.setText("男  ");
			}else if(sexValue.equals("2")){
				sex.setText("女  ");
			}
		}
		
		String rgion = getinfo.getString("local", "");
		if(rgion.length()!=0){
			region.setText(rgion+"  ");
		}
		
		String mmcn = getinfo.getString("mcn", "");
		if(mmcn.length()!=0){
			// The stored mcn is shown through GetMcnRules, the same formatting
			// MyHeadChooseActivity uses to build the upload uid.
			mcn_number.setText(SuperApp.GetMcnRules(mmcn)+"  ");
		}
		
		String pn = getinfo.getString("phone", "");
		if(pn.length()!=0){
			phone_number.setText(pn+"  ");
		}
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
	 * Dialog listener for choosing the source: item 0 passes "take" (camera) and item 1 passes
	 * "album" (gallery) to MyHeadChooseActivity, which acts on the value in its onCreate.
	 */
	DialogInterface.OnClickListener networkonSelect = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which) {
			final Intent intent = new Intent();
			intent.setClass(MyInfoActivity.this,MyHeadChooseActivity.class);
			Bundle bundle = new Bundle();
			switch(which)
			{
			case 0:
					bundle.putString("choosehead", "take");
					break;
			case 1:
					bundle.putString("choosehead", "album");
					break;
			}
			intent.putExtras(bundle);
			MyInfoActivity.this.startActivity(intent);
		}
	};
}
