/*
 * Lists the locally stored subscription ("1") or public-service accounts, chosen by the psctype
 * extra. The rows are sorted by pinyin and grouped under a letter side bar that jumps to the first
 * row of a letter. onResume registers with the socket client and reloads the list from PSCListDao.
 * A 140 reply that Receive turns into code 1 or 2 reloads the list again through the handler.
 * Tapping a row opens PSCChatActivity with that account's id, mark and image.
 */
package com.torratia.fleethxt.activity;

import android.app.Activity;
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
import com.torratia.fleethxt.view.SideBar.OnTouchingLetterChangedListener;

import java.util.Collections;
import java.util.List;

/**
 * 订阅号与公众号列表页面
 *
 */
public class PSCListActivity extends Activity implements OnClickListener, IMessage, IFileMessage {
	private TextView dialog;
	private PublicServiceListAdapter adapter;
	private SideBar sideBar;
	private RelativeLayout psc_loading;
	private MyListView sortListView;
	private TextView no_friend_txt;

	/**
	 * 标题文件
	 */
	private Button title_left_btns;
	private Button title_right_btn;
	private TextView title_name;
	private TextView contact_count;
	private CharacterParser characterParser;
	private List<PSCListModel> SourceDateList;
	private PinyinComparatorp pinyinComparatorp;
	private int FriendsCountStr = 0;
	/**
	 * Nothing in this class changes positionInt, so every fillList scrolls back to the first row.
	 */
	private int positionInt = 0;
	private String psctype = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sc_ps_list);

		/**
		 * PSC订制类型 1 SC，其他 PS
		 */
		psctype = getIntent().getExtras().getString("psctype");

		// 读取个人信息
		SharedPreferences sp = getSharedPreferences("myinfo", MODE_PRIVATE);
		SuperApp.MYMCN = sp.getString("mcn", "");

		SharedPreferences spf = getSharedPreferences("isRequestsc", MODE_PRIVATE);
		// Each creation resets the isrps flag to "0"; commit writes it before returning.
		spf.edit().putString("isrps", "0").commit();

		initViews();
		MyApplication.getInstance().addActivity(this);
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		// 功能
		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_right_btn.setText(getString(R.string.search));
		title_right_btn.setOnClickListener(this);

		// Only the subscription list offers the search button, and any other psctype hides it.
		if (psctype.equals("1")) {
			title_name.setText(getString(R.string.sc));
			title_right_btn.setVisibility(View.VISIBLE);
		} else {
			title_name.setText(getString(R.string.public_service));
			title_right_btn.setVisibility(View.GONE);
		}

		no_friend_txt = (TextView) findViewById(R.id.no_friend_txt);
		psc_loading = (RelativeLayout) findViewById(R.id.psc_loading);
		psc_loading.setVisibility(View.GONE);

		characterParser = CharacterParser.getInstance();
		pinyinComparatorp = new PinyinComparatorp();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means the adapter found no row to jump to, so the list is left where it is.
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		sortListView = (MyListView) findViewById(R.id.country_lvcountry);

		View footView = this.getLayoutInflater().inflate(R.layout.contact_list_footview, null, false);
		// The footer sits after the last row, so tapping it reports a position equal to the
		// adapter's count.
		sortListView.addFooterView(footView);
		contact_count = (TextView) findViewById(R.id.contact_count);
		contact_count.setOnClickListener(this);
		sortListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// With 3 rows, positions 0 to 2 open a chat, while the footer at position 3
				// returns here.
				if (position >= adapter.getCount()) {
					return;
				}
				String pscid = ((PSCListModel) adapter.getItem(position)).getPsid();
				String pscmk = ((PSCListModel) adapter.getItem(position)).getMk();
				String pscimg = ((PSCListModel) adapter.getItem(position)).getImg();

				Intent intent = new Intent();
				intent.setClass(PSCListActivity.this, PSCChatActivity.class);
				Bundle bundle = new Bundle();
				// psctype is passed on so the chat page knows which kind of account it opened.
				bundle.putString("psctype", psctype);
				bundle.putString("pscid", pscid);
				bundle.putString("pscmk", pscmk);
				bundle.putString("pscimg", pscimg);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the message client is registered here, and the file callbacks below stay empty.
		SuperClient.GetInstance().Init(this);
		fillList();
	}

	/**
	 * 通过数据库获取列表数据
	 */
	public void fillList() {
		// The list is reloaded from the database on every resume and on 140 replies, then sorted
		// by PinyinComparatorp before a new adapter is built.
		SourceDateList = PSCListDao.GetPSCListData(PSCListActivity.this, psctype);

		int fLen = SourceDateList.size();
		pinyinComparatorp = new PinyinComparatorp();
		Collections.sort(SourceDateList, pinyinComparatorp);
		adapter = new PublicServiceListAdapter(PSCListActivity.this, SourceDateList);
		sortListView.setAdapter(adapter);

		sortListView.setSelection(positionInt);// 设置默认选择的项目

		if (fLen != 0) {
			no_friend_txt.setVisibility(View.GONE);
			sideBar.setVisibility(View.VISIBLE);
			if (psctype.equals("1")) {
				// With 5 rows the label reads "5" followed by the sc_count text.
				contact_count.setText(new StringBuilder().append(fLen).append(getString(R.string.sc_count)).toString());
			} else {
				contact_count.setText(new StringBuilder().append(fLen).append(getString(R.string.public_number_count)).toString());
			}
			contact_count.setVisibility(View.VISIBLE);
		} else {
			// An empty list shows the empty-list text and hides both the side bar and the count.
			if (psctype.equals("1")) {
				no_friend_txt.setText(getString(R.string.sc_not));
			} else {
				no_friend_txt.setText(getString(R.string.not_public_number));
			}
			no_friend_txt.setVisibility(View.VISIBLE);
			sideBar.setVisibility(View.GONE);
			contact_count.setVisibility(View.GONE);
		}
	}

	private String[] data = null;

	/**
	 * onClick事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btns:
			finish();
			break;
		case R.id.title_right_btn:
			Intent intent = new Intent(PSCListActivity.this, SubscribeSearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 网络消息回调操作
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// Codes 1 and 2 both hide the loading view and reload, while 9 only hides it.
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
	public void Connect() {

	}

	@Override
	public void Error(Exception ex) {

	}

	@Override
	public void Receive(String xml) {
		// "140,1,x" gives 1, "140,0,0" gives 9 and "140,0,4" gives 2, and any other reply leaves
		// what at 0, which the handler ignores.
		data = xml.split(",");
		String seq = data[0];
		String succ = data[1];
		String code = data[2];

		Message m = new Message();

		// 加载订阅号列表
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
		// A message is posted for every reply, even one left at code 0, and the main-thread
		// handler does the view work.
		handler.sendMessage(m);
	}

	@Override
	public void DisConnect() {

	}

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
