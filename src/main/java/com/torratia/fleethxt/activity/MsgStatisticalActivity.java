/*
 * Shows a user's message statistics on three swipeable pages, each filled from local database
 * counts for the stored number SuperApp.MYMCN. On resume and when the query button is pressed, it
 * sends a socket request with id "149" for a year and month, parsing them from the date field. The
 * comma-separated reply arrives in Receive, which posts a code to the handler. On success the
 * handler reloads all three pages from the DAO; on failure it hides the loading view and shows a
 * toast. Tab taps and page swipes both change the total shown and the highlighted tab, and swipes
 * also slide a cursor line under the active tab.
 */
package com.torratia.fleethxt.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.sql.MsgStatisticalDao;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.DateTimePickDialogUtil;
import com.torratia.fleethxt.util.SuperApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class MsgStatisticalActivity extends BaseActivity implements
		View.OnClickListener, IMessage, IFileMessage {

	LayoutInflater mInflater;
	private ViewPager ms_viewpager;
	private Button title_left_btns;
	private TextView title_name;

	private TextView t1, t2, t3;
	private TextView total_all_tv;

	private List<View> listViews;

	private ImageView cursor;
	RelativeLayout cursor_rl;
	/**
	 * Width in pixels of the blue_line drawable, measured once in initImageView; together with
	 * offset it sets the cursor's start padding and the distance it slides per page.
	 */
	private int bmpW;
	/**
	 * Left margin that centres the cursor under the first of the three equal-width tabs.
	 */
	private int offset = 0;
	/**
	 * Page the cursor currently sits under; onPageSelected reads it as the start point of the
	 * slide and then overwrites it.
	 */
	private int currIndex = 0;

	MyPagerAdapter adapter;

	private EditText inputDate;
	private Button btn_query_msgtotal;
	private LinearLayout usersearch_loading;

	/**
	 * Current calendar year and 1-based month, set in onCreate and sent by the automatic request
	 * in onResume.
	 */
	int year = 0;
	int month = 0;
	private String years = "";
	private String months = "";

	private EditText startDateTime;

	/**
	 * Current date and time as text, handed to the picker dialog as its initial value.
	 */
	String initStartTime = "";
	String dateStr = "";

	private TextView sd_tv1, txs_tv1, imgs_tv1, vcs_tv1, rc_tv1, txr_tv1,
			imgr_tv1, vcr_tv1;
	private TextView sd_tv2, txs_tv2, imgs_tv2, vcs_tv2, rc_tv2, txr_tv2,
			imgr_tv2, vcr_tv2;
	private TextView sd_tv3, txs_tv3, imgs_tv3, vcs_tv3, rc_tv3, txr_tv3,
			imgr_tv3, vcr_tv3;

	/**
	 * Per-page totals shown in total_all_tv for the selected page; each stays "0" until LoadData
	 * finds a row for that page.
	 */
	private String total1 = "0";
	private String total2 = "0";
	private String total3 = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_statistical);

		usersearch_loading = (LinearLayout) findViewById(R.id.usersearchmsg_loading);
		btn_query_msgtotal = (Button) findViewById(R.id.btn_query_msgtotal);

		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_name = (TextView) findViewById(R.id.title_name);

		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		title_name.setText(getString(R.string.msg_statistical));

		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 gives 1..12, which is used both in the field
		// text and in the request.
		month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minitue = calendar.get(Calendar.MINUTE);

		startDateTime = (EditText) findViewById(R.id.inputDate);
		initStartTime = year + "年" + month + "月" + day + "日 " + hour + ":"
				+ minitue;
		// The field shows only the year and month, and the query button parses this text format
		// back into separate values.
		startDateTime.setText(year + "年" + month + "月");

		// inputDate and startDateTime are looked up with the same id, so they are the same
		// EditText: the picker writes into it and the query button reads from it.
		inputDate = (EditText) findViewById(R.id.inputDate);
		startDateTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						MsgStatisticalActivity.this, initStartTime);
				dateTimePicKDialog.dateTimePicKDialog(startDateTime);
			}
		});

		btn_query_msgtotal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateStr = inputDate.getText().toString();
				// The first four characters are taken as the year, so the parsing assumes the text
				// starts with a four-digit year followed by one separator character.
				years = dateStr.substring(0, 4);

				// Example: "YYYY年11月" has length 8, so substring(5,7) gives "11", and "YYYY年05月"
				// gives "05", which is trimmed to "5". Any other length takes only the character
				// at index 5; for example "YYYY年5月" (length 7) gives "5". Text shorter than six
				// characters throws StringIndexOutOfBoundsException inside this listener.
				if (dateStr.length() == 8) {
					months = dateStr.substring(5, 7);
					if (months.startsWith("0")) {
						months = String.valueOf(months.charAt(1));
					}
				} else {
					months = String.valueOf(dateStr.charAt(5));
				}
				System.out.println("str:" + dateStr);
				RequestData(years, months);
			}
		});

		// MYMCN defaults to an empty string when "mcn" is absent. It must be set before LoadData
		// and RequestData run, because both key their data on it.
		SharedPreferences usrXml = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		SuperApp.MYMCN = usrXml.getString("mcn", "");

		// Order matters. initImageView sets offset and bmpW before initPageView builds
		// MyOnPageChangeListener, whose fields are computed from them at construction.
		// initTextView must run before initPageView, which colours t1. LoadData comes last because
		// it writes into views found in initPageView.
		initImageView();
		initTextView();
		initPageView();
		LoadData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity as the receiver of socket callbacks each time it comes to the
		// foreground, then requests the current month's statistics; the reply arrives in Receive.
		SuperClient.GetInstance().Init(this);
		SuperFileClient.GetInstance().InitFile(this);
		RequestData(year + "", month + "");
	}

	private void initTextView() {
		t1 = (TextView) findViewById(R.id.tab1);
		t2 = (TextView) findViewById(R.id.tab2);
		t3 = (TextView) findViewById(R.id.tab3);

		// Each listener keeps its own page index 0..2, matching the order of views in listViews.
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));
	}

	private void initImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		cursor_rl = (RelativeLayout) findViewById(R.id.cursor_rl);
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.blue_line).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Example: on a 1080 px wide screen with a 120 px drawable, (360 - 120) / 2 = 120, so the
		// line sits centred under the first third.
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
		cursor.setBackgroundResource(R.drawable.blue_line);
		// The cursor is positioned by padding its container, and the page-change animation moves
		// that container rather than the ImageView.
		cursor_rl.setPadding(offset, 0, 0, 0);
	}

	private void initPageView() {
		total_all_tv = (TextView) findViewById(R.id.total_all_tv);

		mInflater = getLayoutInflater();
		listViews = new ArrayList<View>();

		// Three instances of the same item layout, one per tab; each gets its own set of TextView
		// fields below, so the pages share ids but not views.
		View view1 = mInflater.inflate(R.layout.msg_statistical_item, null);
		View view2 = mInflater.inflate(R.layout.msg_statistical_item, null);
		View view3 = mInflater.inflate(R.layout.msg_statistical_item, null);

		listViews.add(view1);
		listViews.add(view2);
		listViews.add(view3);

		adapter = new MyPagerAdapter(listViews);

		ms_viewpager = (ViewPager) findViewById(R.id.ms_viewpager);
		ms_viewpager.setAdapter(adapter);
		ms_viewpager.setCurrentItem(0);
		t1.setTextColor(getResources().getColor(R.color.blue5));// 标题第一页字体颜色变蓝
		ms_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());

		sd_tv1 = (TextView) view1.findViewById(R.id.sd_tv);
		txs_tv1 = (TextView) view1.findViewById(R.id.txs_tv);
		imgs_tv1 = (TextView) view1.findViewById(R.id.imgs_tv);
		vcs_tv1 = (TextView) view1.findViewById(R.id.vcs_tv);
		rc_tv1 = (TextView) view1.findViewById(R.id.rc_tv);
		txr_tv1 = (TextView) view1.findViewById(R.id.txr_tv);
		imgr_tv1 = (TextView) view1.findViewById(R.id.imgr_tv);
		vcr_tv1 = (TextView) view1.findViewById(R.id.vcr_tv);

		sd_tv2 = (TextView) view2.findViewById(R.id.sd_tv);
		txs_tv2 = (TextView) view2.findViewById(R.id.txs_tv);
		imgs_tv2 = (TextView) view2.findViewById(R.id.imgs_tv);
		vcs_tv2 = (TextView) view2.findViewById(R.id.vcs_tv);
		rc_tv2 = (TextView) view2.findViewById(R.id.rc_tv);
		txr_tv2 = (TextView) view2.findViewById(R.id.txr_tv);
		imgr_tv2 = (TextView) view2.findViewById(R.id.imgr_tv);
		vcr_tv2 = (TextView) view2.findViewById(R.id.vcr_tv);

		sd_tv3 = (TextView) view3.findViewById(R.id.sd_tv);
		txs_tv3 = (TextView) view3.findViewById(R.id.txs_tv);
		imgs_tv3 = (TextView) view3.findViewById(R.id.imgs_tv);
		vcs_tv3 = (TextView) view3.findViewById(R.id.vcs_tv);
		rc_tv3 = (TextView) view3.findViewById(R.id.rc_tv);
		txr_tv3 = (TextView) view3.findViewById(R.id.txr_tv);
		imgr_tv3 = (TextView) view3.findViewById(R.id.imgr_tv);
		vcr_tv3 = (TextView) view3.findViewById(R.id.vcr_tv);
	}

	private void LoadData() {
		// Each page is filled from the first row the DAO returns for MYMCN and that page's
		// argument "0", "1" or "2". The row map must hold the keys all, sendAllCount, txs, imgs,
		// vcs, receiveAllCount, txr, imgr and vcr. An empty result leaves that page's texts and
		// total unchanged.
		ArrayList<HashMap<String, Object>> list1 = MsgStatisticalDao.GetCount(
				this, SuperApp.MYMCN, "0");
		if (list1.size() > 0) {
			total1 = list1.get(0).get("all").toString();
			sd_tv1.setText(list1.get(0).get("sendAllCount").toString());
			txs_tv1.setText(list1.get(0).get("txs").toString());
			imgs_tv1.setText(list1.get(0).get("imgs").toString());
			vcs_tv1.setText(list1.get(0).get("vcs").toString());
			rc_tv1.setText(list1.get(0).get("receiveAllCount").toString());
			txr_tv1.setText(list1.get(0).get("txr").toString());
			imgr_tv1.setText(list1.get(0).get("imgr").toString());
			vcr_tv1.setText(list1.get(0).get("vcr").toString());
		}

		total_all_tv.setText(total1);

		ArrayList<HashMap<String, Object>> list2 = MsgStatisticalDao.GetCount(
				this, SuperApp.MYMCN, "1");
		if (list2.size() > 0) {
			total2 = list2.get(0).get("all").toString();
			sd_tv2.setText(list2.get(0).get("sendAllCount").toString());
			txs_tv2.setText(list2.get(0).get("txs").toString());
			imgs_tv2.setText(list2.get(0).get("imgs").toString());
			vcs_tv2.setText(list2.get(0).get("vcs").toString());
			rc_tv2.setText(list2.get(0).get("receiveAllCount").toString());
			txr_tv2.setText(list2.get(0).get("txr").toString());
			imgr_tv2.setText(list2.get(0).get("imgr").toString());
			vcr_tv2.setText(list2.get(0).get("vcr").toString());
		}

		ArrayList<HashMap<String, Object>> list3 = MsgStatisticalDao.GetCount(
				this, SuperApp.MYMCN, "2");
		if (list3.size() > 0) {
			total3 = list3.get(0).get("all").toString();
			sd_tv3.setText(list3.get(0).get("sendAllCount").toString());
			txs_tv3.setText(list3.get(0).get("txs").toString());
			imgs_tv3.setText(list3.get(0).get("imgs").toString());
			vcs_tv3.setText(list3.get(0).get("vcs").toString());
			rc_tv3.setText(list3.get(0).get("receiveAllCount").toString());
			txr_tv3.setText(list3.get(0).get("txr").toString());
			imgr_tv3.setText(list3.get(0).get("imgr").toString());
			vcr_tv3.setText(list3.get(0).get("vcr").toString());
		}
	}

	/**
	 * socket消息通讯处理:ID=149 短信统计,请求数据
	 */
	private void RequestData(String years, String month) {
		try {
			// The loading view is hidden first and shown only once the XML is built and about to
			// be sent. It is hidden again when there is no network or the send fails; after a
			// successful send it stays visible until the handler gets the reply.
			usersearch_loading.setVisibility(View.GONE);
			networkState = SuperApp.detect(MsgStatisticalActivity.this);
			if (!networkState) {
				usersearch_loading.setVisibility(View.GONE);
				SuperApp.SingleToast(MsgStatisticalActivity.this,
						getString(R.string.please_check_network_con), Toast.LENGTH_SHORT);
			} else {
				// The request id "149" is also the value Receive matches in the first field of the
				// reply.
				String xml = XmlGenerate.SubMsgStaXml("149", SuperApp.MYMCN,
						years, month);
				usersearch_loading.setVisibility(View.VISIBLE);
				boolean isSend = SuperClient.GetInstance().Send(xml);
				if (!isSend) {
					usersearch_loading.setVisibility(View.GONE);
					SuperApp.SingleToast(MsgStatisticalActivity.this,
							getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
				}
			}
		} catch (Exception e) {
			// Any exception is only printed, so if it is thrown after the loading view was shown,
			// that view stays visible.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the title's back button is routed to this listener, and it closes the screen.
		switch (v.getId()) {
		case R.id.title_left_btns:
			finish();
			break;
		}
	}

	// viewpage点击事件
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page index this tab switches to, fixed at construction.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Sets the total and tab colours right away, then calls setCurrentItem. When the page
			// actually changes, onPageSelected repeats these updates and also animates the cursor.
			if (index == 0) {
				total_all_tv.setText(total1);
				t1.setTextColor(getResources().getColor(R.color.blue5));
				t2.setTextColor(getResources().getColor(R.color.lightgrey));
				t3.setTextColor(getResources().getColor(R.color.lightgrey));
			} else if (index == 1) {
				total_all_tv.setText(total2);
				t1.setTextColor(getResources().getColor(R.color.lightgrey));
				t2.setTextColor(getResources().getColor(R.color.blue5));
				t3.setTextColor(getResources().getColor(R.color.lightgrey));
			} else if (index == 2) {
				total_all_tv.setText(total3);
				t1.setTextColor(getResources().getColor(R.color.lightgrey));
				t2.setTextColor(getResources().getColor(R.color.lightgrey));
				t3.setTextColor(getResources().getColor(R.color.blue5));
			}
			ms_viewpager.setCurrentItem(index);
		}
	}

	// 滑动效果
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Computed once when the listener is constructed, so offset and bmpW must already be set.
		 * one is the width of one tab: with offset 120 and bmpW 120, one = 360 and two = 720, the
		 * cursor's x for pages 1 and 2 relative to page 0.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageSelected(int position) {
			// Each TranslateAnimation runs from the cursor's x for currIndex to the x for
			// position; for example, moving from page 2 to page 0 runs from two to 0.
			Animation animation = null;
			switch (position) {
			case 0:
				total_all_tv.setText(total1);
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				t1.setTextColor(getResources().getColor(R.color.blue5));
				t2.setTextColor(getResources().getColor(R.color.lightgrey));
				t3.setTextColor(getResources().getColor(R.color.lightgrey));
				break;
			case 1:
				total_all_tv.setText(total2);
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				t1.setTextColor(getResources().getColor(R.color.lightgrey));
				t2.setTextColor(getResources().getColor(R.color.blue5));
				t3.setTextColor(getResources().getColor(R.color.lightgrey));
				break;
			case 2:
				total_all_tv.setText(total3);
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}

				total_all_tv.setText(total3);
				t1.setTextColor(getResources().getColor(R.color.lightgrey));
				t2.setTextColor(getResources().getColor(R.color.lightgrey));
				t3.setTextColor(getResources().getColor(R.color.blue5));
				break;
			}
			// Updated before the animation starts so that the next selection slides from this
			// page.
			currIndex = position;
			// Fill-after keeps the container at its final offset after the 200 ms slide instead of
			// snapping back to the start.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(200);
			cursor_rl.startAnimation(animation);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
	}

	public class MyPagerAdapter extends PagerAdapter implements View.OnClickListener {
		/**
		 * The pager's pages in tab order; getCount reports the size of this list.
		 */
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		/**
		 * Removes the same stored view it added, so pages are kept in the list and reused rather
		 * than recreated.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			// The page view itself serves as the page key, which is why isViewFromObject compares
			// by identity.
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		/**
		 * No adapter state is saved, because the pages are rebuilt in onCreate.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void onClick(View v) {
			// Confirmation dialog: the positive button finishes the activity, and the negative
			// button only dismisses the dialog.
			AlertDialog dialog = new AlertDialog.Builder(
					MsgStatisticalActivity.this).setIcon(null)
					.setTitle("dialog").setMessage("nihao")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int which) {
							MsgStatisticalActivity.this.finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int which) {

						}
					}).create();
			dialog.show();
		}
	}

	/**
	 * Created with the activity on the main thread, so messages that Receive sends here are
	 * handled on that thread. A what of 1 means success, 2 means failure, and 9 means a succ of
	 * "0" with a code of "0"; any other value is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				usersearch_loading.setVisibility(View.GONE);
				btn_query_msgtotal.setClickable(true);
				// On success the statistics are re-read from the local DAO rather than parsed from
				// the reply.
				LoadData();
			}
			if (msg.what == 2) {
				btn_query_msgtotal.setClickable(true);
				usersearch_loading.setVisibility(View.GONE);
				SuperApp.SingleToast(MsgStatisticalActivity.this,
						getString(R.string.request_fails), Toast.LENGTH_SHORT);
			}
			if (msg.what == 9) {
				usersearch_loading.setVisibility(View.GONE);
				btn_query_msgtotal.setClickable(true);
				SuperApp.SingleToast(MsgStatisticalActivity.this,
						getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * Result of the last SuperApp.detect check made in RequestData.
	 */
	boolean networkState;

	/**
	 * The connection, error and file callbacks required by IMessage and IFileMessage are empty;
	 * only Receive reacts.
	 */
	@Override
	public void Connect() {

	}

	@Override
	public void Receive(String xml) {
		// The reply is comma-separated as sequence id, success flag and code. Fewer than three
		// fields throws ArrayIndexOutOfBoundsException here.
		String[] data = xml.split(",");
		String seq = data[0];
		String succ = data[1];
		String code = data[2];

		// Example: "149,0,0" gives 9, "149,0,5" gives 2 and "149,1,x" gives 1. Any other id or
		// flag leaves what at 0; that message is still sent, but the handler ignores it.
		Message m = new Message();
		if (seq.equals("149")) {
			if (succ.equals("1")) {
				m.what = 1;
			} else if (succ.equals("0")) {
				if (code.equals("0")) {
					m.what = 9;
				} else {
					m.what = 2;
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
	public void FileReceive(String ResultFileName) {
	}

	@Override
	public void FileError(Exception ex) {
	}

	@Override
	public void FileDisConnect() {
	}
}
