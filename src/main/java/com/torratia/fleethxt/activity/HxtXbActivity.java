/*
 * Shows the stored chat history for one conversation, identified by the "hxid" extra, and
 * refreshes it when the socket reports new data. onCreate reads the intent extras and the "myinfo"
 * preferences, clears the "nmtype" flag and marks that conversation's messages as read. onResume
 * rebuilds the sound pool, registers with SuperFileClient and refills the list. Socket callbacks
 * post messages to the handler, which refills the list and plays a sound on the UI thread. Tapping
 * a list item with a link raises an event through eListener, which opens HtmlInfoBrowseActivity.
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
import com.torratia.fleethxt.adapter.HxtXbChatAdapter;
import com.torratia.fleethxt.model.HxtXbChatModel;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.sql.HxtXbChatDao;
import com.torratia.fleethxt.util.E_Event;
import com.torratia.fleethxt.util.E_Listener;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;
import com.torratia.fleethxt.view.MyListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HxtXbActivity extends BaseChatActivity implements
		View.OnClickListener, IMessage,IFileMessage
{
	private Button title_left_btns;
	private TextView title_name;
	private ImageButton title_right_btn;
	private String hxid = "";
	private String hxmk = "";
	private String hximg = "";

	private HxtXbChatAdapter adapt;

	private String[] data;
	private SoundPool sp;
	private HashMap<Integer, Integer> spMap;

	private String iHead = "";
	
	String ps_info_link = "";
	String ps_content = "";

	/**
	 * The adapter calls this with the tapped view after fillList registers it; the view's tag must
	 * be a map holding "type", "pslink" and "pscontent", or toString throws. Content longer than
	 * six characters is cut for the next screen, so "abcdefgh" becomes "abcdef...".
	 */
	E_Listener eListener = new E_Listener()
	{

		@Override
		public void demoEvent(E_Event e)
		{
			View superView = (View) e.getObject();
			Map<String, Object> mm = (HashMap<String, Object>) superView
					.getTag();
			mm.get("type").toString();
			ps_info_link = mm.get("pslink").toString();
			ps_content = mm.get("pscontent").toString();

			// 链接为"ling"时不打开
			if (!ps_info_link.equals("ling"))
			{
				System.out.println("111111111ps_content:" + ps_content);
				// 长度大于6取前6個字符
				if (ps_content.length() > 6)
				{
					ps_content = ps_content.substring(0, 6) + "...";
					System.out.println("2222222222ps_content:" + ps_content);
				}
				System.out.println("33333333ps_content:" + ps_content);
				Intent intent = new Intent(HxtXbActivity.this,
						HtmlInfoBrowseActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("psclink", ps_info_link);
				bundle.putString("psccontent", ps_content);
				intent.putExtras(bundle);
				HxtXbActivity.this.startActivity(intent);
			}
		}

	};

	/**
	 * The intent must carry extras, because getExtras returns null without them and the first
	 * getString would throw.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.psc_chat);

		Bundle bundle = HxtXbActivity.this.getIntent().getExtras();

		hxid = bundle.getString("hxid");
		hxmk = bundle.getString("hxmk");
		hximg = bundle.getString("hximg");

		SharedPreferences getinfo = getSharedPreferences("myinfo", Context.MODE_PRIVATE); // 存在就读取，不存在就新建
		// MYMCN is set here so that fillList, which first runs from onResume after onCreate,
		// queries with the current user's id.
		SuperApp.MYMCN = getinfo.getString("mcn", ""); // 读取信息
		iHead = getinfo.getString("image", "");

		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(hxmk);
		title_right_btn = (ImageButton) findViewById(R.id.title_right_btn);
		title_right_btn.setBackgroundResource(R.drawable.uinfo_icon);

		title_left_btns.setVisibility(View.VISIBLE);
		title_right_btn.setVisibility(View.GONE);

		// 标题栏按钮绑定点击事件
		title_left_btns.setOnClickListener(this);
		title_right_btn.setOnClickListener(this);
		listView = (MyListView) findViewById(R.id.psc_chat_list);

		// 更新前端是否显示红点
		SharedPreferences spnmsgchat = HxtXbActivity.this
				.getSharedPreferences("nmsgchat", Context.MODE_PRIVATE);
		spnmsgchat.edit().putString("nmtype", "00").commit();

		// 更新未读变成已读
		HxtXbChatDao.UpdatePsIsShowed(HxtXbActivity.this, hxid);

		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The pool is released and recreated on every resume, so only one pool is held at a time;
		// onDestroy releases the last one.
		if (sp != null)
		{
			sp.release();
		}
		sp = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

		spMap = new HashMap<Integer, Integer>();
		// Key 1 maps to the sample ID returned by load, which playSounds looks up; a key other
		// than 1 gives null and fails on unboxing.
		spMap.put(1, sp.load(HxtXbActivity.this, R.raw.voice, 1));

		SuperFileClient.GetInstance().InitFile(this);

		// 填充列表
		fillList();
	}

	@Override
	protected void onDestroy()
	{
		if (sp != null)
		{
			sp.release();
		}
		super.onDestroy();
	}

	// 填充列表
	public void fillList()
	{

		// 选择一条公众号聊天记录信息
		List<HxtXbChatModel> scList = HxtXbChatDao.GetChatMsgData(
				HxtXbActivity.this, hxid, SuperApp.MYMCN);

		// A new adapter is built from a fresh query on each call, so the listener has to be added
		// again to that new adapter.
		adapt = new HxtXbChatAdapter(scList, HxtXbActivity.this, iHead,
				hximg, animateFirstListener, imageLoader);
		listView.setAdapter(adapt);
		listView.setDividerHeight(0); // 去掉list之间的分隔线
		adapt.addEListener(eListener);
	}

	// 点击返回和信息更新 事件
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.title_left_btns:
			finish();
			break;
		case R.id.title_right_btn:
			Intent intent = new Intent();
			intent.setClass(HxtXbActivity.this, PublicServiceInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("siatype", "unget");
			bundle.putString("psid", hxid);
			bundle.putString("psmk", hxmk);
			bundle.putString("psimg", hximg);
			intent.putExtras(bundle);
			HxtXbActivity.this.startActivity(intent);
			break;
		}
	}

	/**
	 * The handler is created on the main thread with the activity, so the list refresh and toasts
	 * posted from Receive run on the UI thread. It acts on codes 1, 2 and 9 and ignores any other
	 * code.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 1)
			{
				// 填充页面
				fillList();
				// 播放声音
				playSounds(1, 1);
			}
			if (msg.what == 2)
			{
				SuperApp.SingleToast(
						HxtXbActivity.this,
						HxtXbActivity.this
								.getString(R.string.request_fails), Toast.LENGTH_SHORT);

			}
			if (msg.what == 9)
			{
				SuperApp.UpdateYueValue(HxtXbActivity.this);
				SuperApp.SingleToast(
						HxtXbActivity.this,
						HxtXbActivity.this
								.getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
			}
		}

	};

	@Override
	public void Connect()
	{

	}

	@Override
	public void Receive(String xml)
	{
		// The reply must have at least three comma-separated fields, or indexing throws. Only seq
		// "142" sets code 1; any other seq sends code 0, which the handler ignores.
		data = xml.split(",");
		String seq = data[0];
		String succ = data[1];
		String code = data[2];
		Message m = new Message();

		if (seq.equals("142"))
		{
			m.what = 1;
		}

		handler.sendMessage(m);

	}

	@Override
	public void Error(Exception ex)
	{

	}

	@Override
	public void DisConnect()
	{

	}

	@Override
	public void FileConnect()
	{
	}

	@Override
	public void FileReceive(String xml)
	{
	}

	@Override
	public void FileError(Exception ex)
	{
	}

	@Override
	public void FileDisConnect()
	{
	}

	/**
	 * Playback is skipped when "mnbtr" is "0". The volume scales with the music stream, so 6 of 15
	 * gives 0.4 on both channels. The loop count of 1 used by the handler plays the sample twice.
	 */
	public void playSounds(int sound, int number)
	{
		// mnbtr不为"0"时播放声音
		if (!getSharedPreferences("myinfo", Context.MODE_PRIVATE).getString("mnbtr", "").equals(
				"0"))
		{
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			float audioMaxVolumn = am
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float audioCurrentVolumn = am
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			float volumnRatio = audioCurrentVolumn / audioMaxVolumn;
			sp.play(spMap.get(sound), volumnRatio, // 左声道音量
					volumnRatio, // 右声道音量
					1, // 优先级，0为最低
					number, // 循环次数，0无不循环，-1无永远循环
					1); // 回放速度 , 该值在0.5-2.0之间 1为正常速度
		}
	}
}
