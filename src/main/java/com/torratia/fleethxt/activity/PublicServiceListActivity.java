/*
 * Shows the locally stored list of public service accounts, with a letter side bar for jumping
 * through the list and a tap on a row to open a chat with that account. onCreate copies the saved
 * account number into an app-wide static, resets a saved request flag and wires the views. Each
 * onResume passes this screen to the shared socket client and rebuilds the list from the database.
 * Socket replies reach Receive, which turns them into handler codes so the list is redrawn on the
 * main thread. initViews must run before fillList, because fillList uses the list view, side bar
 * and labels that initViews finds.
 */
package com.torratia.fleethxt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.adapter.PublicServiceListAdapter;
import com.torratia.fleethxt.model.PSCListModel;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.sql.PSCListDao;
import com.torratia.fleethxt.util.CharacterParser;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.PinyinComparatorp;
import com.torratia.fleethxt.util.SuperApp;
import com.torratia.fleethxt.view.MyListView;
import com.torratia.fleethxt.view.SideBar;

import java.util.List;

public class PublicServiceListActivity extends Activity implements OnClickListener, IMessage, IFileMessage {

	private Button title_left_btns;
	private TextView title_name;
	private Button title_right_btn;
	/**
	 * Rows read from PSCListDao; the list is replaced, not updated, on every fillList call.
	 */
	private List<PSCListModel> SourceDateList;
	private MyListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private PublicServiceListAdapter adapter;
	private CharacterParser characterParser;
	private PinyinComparatorp pinyinComparatorp;
	private RelativeLayout psc_loading;
	private TextView no_friend_txt;
	private TextView contact_count;
	private String[] data;
	private int FriendsCountStr = 0;
	/**
	 * Position restored after each rebuild; the shown code only ever holds its initial 0, so a
	 * rebuild scrolls to the top.
	 */
	private int positionInt = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sc_ps_list);
		SharedPreferences spf = this.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		// Stored in the app-wide static so other screens can read it; ResetPassActivity compares
		// against it. The default is an empty string when no account was saved.
		SuperApp.MYMCN = spf.getString("mcn", "");
		SharedPreferences spf2 = this.getSharedPreferences("isRequestsc",
				Context.MODE_PRIVATE);
		// commit writes synchronously, so the flag is already "0" before the views are built.
		spf2.edit().putString("isrps", "0").commit();
		initViews();
		MyApplication.getInstance().addActivity(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume because other screens, such as ResetPassActivity, also pass
		// themselves to the same singleton's Init.
		SuperClient.GetInstance().Init(this);
		fillList();
	}

	public void fillList() {
		// Each call builds a fresh adapter over freshly read rows, so any database change made
		// while the screen was hidden shows up on return.
		SourceDateList = PSCListDao.GetPSCListData(PublicServiceListActivity.this, "2");
		int fLen = SourceDateList.size();
		pinyinComparatorp = new PinyinComparatorp();
		adapter = new PublicServiceListAdapter(PublicServiceListActivity.this, SourceDateList);
		sortListView.setAdapter(adapter);
		sortListView.setSelection(positionInt);
		// With 3 rows the count label reads "3" followed by the public_number_count text. With 0
		// rows the empty message is shown and the count is hidden; the side bar's visibility is
		// left unchanged.
		if (fLen != 0) {
			no_friend_txt.setVisibility(View.GONE);
			sideBar.setVisibility(View.VISIBLE);
			contact_count.setText(String.valueOf(fLen) + getString(R.string.public_number_count));
			contact_count.setVisibility(View.VISIBLE);
		} else {
			no_friend_txt.setText(getString(R.string.not_public_number));
			no_friend_txt.setVisibility(View.VISIBLE);
			contact_count.setVisibility(View.GONE);
		}
	}

	// 初始化控件
	private void initViews() {
		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.ps));
		no_friend_txt = (TextView) findViewById(R.id.no_friend_txt);
		psc_loading = (RelativeLayout) findViewById(R.id.psc_loading);
		psc_loading.setVisibility(View.GONE);

		characterParser = CharacterParser.getInstance();
		pinyinComparatorp = new PinyinComparatorp();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 触摸右侧字母栏时，列表跳到该字母首次出现的位置
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The adapter field is read when the touch happens, so this uses whichever adapter
				// the last fillList created. Only the first character of the letter is used, and
				// -1 means no row starts with it.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		sortListView = (MyListView) findViewById(R.id.country_lvcountry);
		View footView = getLayoutInflater().inflate(R.layout.contact_list_footview, null, false);
		// The footer adds one position beyond the adapter's rows, which is why the click handler
		// below checks the position.
		sortListView.addFooterView(footView);
		contact_count = (TextView) findViewById(R.id.contact_count);

		contact_count.setOnClickListener(this);

		sortListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// With 5 rows the footer sits at position 5, which equals getCount, so tapping it
				// does nothing.
				if (position >= adapter.getCount()) {
					return;
				}
				String psid = ((PSCListModel) adapter.getItem(position))
						.getPsid();
				String psmk = ((PSCListModel) adapter.getItem(position))
						.getMk();
				String psimg = ((PSCListModel) adapter.getItem(position))
						.getImg();
				// The chat screen receives the account's psid, mk and img values under the keys
				// psid, psmk and psimg.
				Intent intent = new Intent();
				intent.setClass(PublicServiceListActivity.this, PublicServiceChatActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("psid", psid);
				bundle.putString("psmk", psmk);
				bundle.putString("psimg", psimg);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
	}

	@Override
	public void onClick(View v) {
		// contact_count is also routed here, but its id matches neither case, so tapping it does
		// nothing.
		switch (v.getId()) {
		case R.id.title_left_btns:
			finish();
			break;
		case R.id.title_right_btn:
			Intent intent = new Intent(this, FriendAddActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void Connect() {

	}

	@Override
	public void Receive(String xml) {
		// The reply must have at least three comma-separated fields, or indexing throws. For seq
		// 140: succ "1" gives code 1, succ "0" with code "0" gives 9, and succ "0" with any other
		// code gives 2. Every other reply leaves what at 0, which the handler ignores.
		data = xml.split(",");
		String seq = data[0];// 返回的seq序号
		String succ = data[1];// 操作返回的状态码
		String code = data[2];// 错误码

		Message m = new Message();
		if (seq.equals("140")) {
			if ("1".equals(succ)) {
				m.what = 1;
			} else if ("0".equals(succ)) {
				if ("0".equals(code)) {
					m.what = 9;
				} else {
					m.what = 2;
				}
			}
		}
		// The handler was created on the main thread with this activity, so sending to it moves
		// all view changes onto that thread.
		handler.sendMessage(m);
	}

	@Override
	public void Error(Exception ex) {

	}

	@Override
	public void DisConnect() {

	}

	/**
	 * Codes 1 and 2 both hide the loading panel and reload the list from the database. Code 9 only
	 * hides the panel.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				psc_loading.setVisibility(View.GONE);
				fillList();
			}
			if (msg.what == 2) {
				psc_loading.setVisibility(View.GONE);
				fillList();
			}
			if (msg.what == 9) {
				psc_loading.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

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
