/*
 * Shows the stored message history of one subscription account and replays it whenever the page
 * resumes or a new message arrives. onCreate takes scid, scmk and scimg from the launch extras,
 * loads the current user's account and head from the "myinfo" preferences, and marks the
 * subscription's messages as shown. onResume rebuilds the sound pool, honours a one-time finish
 * flag and refills the list from SubscribeChatDao. A "139" reply to Receive plays a notification
 * sound and reloads the list. Tapping an item that has a link opens it in HtmlInfoBrowseActivity.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.adapter.SubscribeChatAdapter;
import com.torratia.fleethxt.model.SubscribeChatModel;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.sql.SubscribeChatDao;
import com.torratia.fleethxt.util.E_Event;
import com.torratia.fleethxt.util.E_Listener;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;
import com.torratia.fleethxt.view.MyListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscribeChatActivity extends BaseChatActivity implements View.OnClickListener, IMessage, IFileMessage {
	private Button title_left_btns;
	private TextView title_name;
	private ImageButton title_right_btn;
	private SubscribeChatAdapter adapt;
	private String scid = "";
	private String scmk = "";
	private String scimg = "";
	private String iHead = "";
	private String[] data;
	private HashMap<Integer, Integer> spMap;
	private SoundPool sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Must run before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.psc_chat);

		Bundle bundle = getIntent().getExtras();
		scid = bundle.getString("scid");
		scmk = bundle.getString("scmk");
		scimg = bundle.getString("scimg");
		SharedPreferences getinfo = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		// Sets the shared account id that fillList later uses in its query.
		SuperApp.MYMCN = getinfo.getString("mcn", "");
		iHead = getinfo.getString("image", "");

		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(scmk);
		title_right_btn = (ImageButton) findViewById(R.id.title_right_btn);
		title_right_btn.setBackgroundResource(R.drawable.uinfo_icon);
		title_left_btns.setVisibility(View.VISIBLE);
		title_right_btn.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		title_right_btn.setOnClickListener(this);

		listView = (MyListView) findViewById(R.id.psc_chat_list);

		// 设置公众号消息显示状态
		SharedPreferences spnmsgchat = getSharedPreferences("nmsgchat", Context.MODE_PRIVATE);
		// Resets the subscription message display state to "00" each time the page opens.
		spnmsgchat.edit().putString("nmtype", "00").commit();

		// 消息显示之后就更新状态
		SubscribeChatDao.UpdateScIsShowed(this, scid);

		MyApplication.getInstance().addActivity(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();

		// Releases the previous pool so that only one SoundPool is alive across repeated resumes.
		if (sp != null) {
			sp.release();
		}
		sp = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spMap = new HashMap<Integer, Integer>();
		// Only key 1 is loaded, so playSounds must be called with sound 1, or the unboxing of a
		// missing entry fails.
		spMap.put(1, sp.load(this, R.raw.voice, 1));
		SuperFileClient.GetInstance().InitFile(this);

		// 若设置了结束标记，则重置标记并关闭当前页面
		SharedPreferences setinfo = getSharedPreferences("finishactivity", Context.MODE_PRIVATE);
		int finishscinfo = setinfo.getInt("finishscinfo", 0);
		// The flag is cleared before finishing, so it closes this page only once.
		if (finishscinfo == 1) {
			setinfo.edit().putInt("finishscinfo", 0).commit();
			finish();
		}
		// finish() does not return early, so the list is still filled on a page that is closing.
		fillList();
	}

	@Override
	protected void onDestroy() {
		if (sp != null) {
			sp.release();
		}
		super.onDestroy();
	}

	public void fillList() {
		List<SubscribeChatModel> scList = SubscribeChatDao.GetChatMsgData(this, scid, SuperApp.MYMCN);
		// A new adapter is built from the database on every call, and the item listener is
		// attached to it each time.
		adapt = new SubscribeChatAdapter(scList, this, iHead, scimg, animateFirstListener, imageLoader);
		listView.setAdapter(adapt);
		listView.setDividerHeight(0);
		adapt.addEListener(els);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btns:
			finish();
			break;
		case R.id.title_right_btn:
			Intent intent = new Intent();
			intent.setClass(this, SubscribeInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("siatype", "unget");
			bundle.putString("scid", scid);
			bundle.putString("scmk", scmk);
			bundle.putString("scimg", scimg);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void Connect() {

	}

	@Override
	public void Receive(String xml) {
		data = xml.split(",");
		String seq = data[0];
		String succ = data[1];
		String code = data[2];
		Message m = new Message();
		// Only "139" is acted on; succ and code are read but not used, yet data[2] still requires
		// three fields.
		if (seq.equals("139")) {
			m.what = 1;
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
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {// 读取消息
				playSounds(1, 1);
				fillList();
			}
			// Receive here only produces 0 or 1, so branches 2 and 9 run only for messages posted
			// with those codes.
			if (msg.what == 2) {// 请求失败
				SuperApp.SingleToast(SubscribeChatActivity.this, getString(R.string.request_fails), Toast.LENGTH_SHORT);
			}
			if (msg.what == 9) {// 账户无法使用
				SuperApp.UpdateYueValue(SubscribeChatActivity.this);
				SuperApp.SingleToast(SubscribeChatActivity.this, getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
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

	public void playSounds(int sound, int number) {
		String mnbtr = getSharedPreferences("myinfo", Context.MODE_PRIVATE).getString("mnbtr", "");
		// A "mnbtr" value of "0" mutes the sound; a missing value reads as "", which still plays.
		if (!mnbtr.equals("0")) {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float audioCurrentVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Scales playback to the current music volume, e.g. level 6 of a maximum of 15 gives
			// 0.4 on both channels.
			float volumnRatio = audioCurrentVolumn / audioMaxVolumn;
			// number is the SoundPool loop count, so playSounds(1, 1) plays the clip and then
			// repeats it once.
			sp.play(spMap.get(sound), volumnRatio, volumnRatio, 1, number, 1f);
		}
	}

	String sc_info_link = "";
	String sc_content = "";
	E_Listener els = new E_Listener() {
		@Override
		public void demoEvent(E_Event e) {
			View superView = (View) e.getObject();
			@SuppressWarnings("unchecked")
			Map<String, Object> mm = (Map<String, Object>) superView.getTag();
			mm.get("type").toString();
			sc_info_link = mm.get("sclink").toString();
			sc_content = mm.get("sccontent").toString();
			// A link equal to "ling" marks an item with nothing to open, so the tap does nothing.
			if (!sc_info_link.equals("ling")) {
				// Titles longer than 6 characters are cut to 6 plus "...", e.g. "Weekly update"
				// becomes "Weekly...".
				if (sc_content.length() > 6) {
					sc_content = sc_content.substring(0, 6) + "...";
				}
				Intent intent = new Intent(SubscribeChatActivity.this, HtmlInfoBrowseActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("psclink", sc_info_link);
				bundle.putString("psccontent", sc_content);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};
}
