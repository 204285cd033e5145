/*
 * Lets the user pick a contact to receive an image that another app shared through ACTION_SEND.
 * initViews captures the shared image URI and wires the list, letter index and footer. onResume
 * registers with SuperClient and calls fillList, which loads, pinyin-sorts and shows the friend
 * list. A list tap stores the chosen contact in fields, and SendContact asks for confirmation.
 * CCThread then compresses the image through ImageDeal off the UI thread and opens
 * FriendChatActivity with the contact and both file paths. The handler brings work back to the UI
 * thread: what=1 refreshes the list, what=2 shows a failure toast and what=3 hides the loading
 * overlay.
 */
package com.torratia.fleethxt.share.sys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.activity.BaseChatActivity;
import com.torratia.fleethxt.activity.FriendChatActivity;
import com.torratia.fleethxt.adapter.FriendListAdapter;
import com.torratia.fleethxt.img.AsynImageUtil;
import com.torratia.fleethxt.model.SortModel;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.sql.FriendListDao;
import com.torratia.fleethxt.util.CharacterParser;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.PinyinComparator;
import com.torratia.fleethxt.util.SuperApp;
import com.torratia.fleethxt.view.MyListView;
import com.torratia.fleethxt.view.SideBar;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 分享图片时选择联系人
 * 
 * 
 */
public class ChoiceContactActivity extends BaseChatActivity implements
		View.OnClickListener, IMessage, IFileMessage {
	private int FriendsCountStr = 0;
	private Button add_friend_btn;

	private CharacterParser characterParser;
	/**
	 * Replaced on every fillList or filterData call with a fresh read from FriendListDao.
	 */
	private List<SortModel> SourceDateList;
	private PinyinComparator pinyinComparator;
	private SideBar sideBar;
	private TextView dialog, title_name, no_friend_txt, contact_count;
	private MyListView sortListView;
	/**
	 * Captured at setup and in onPause, and restored after each setAdapter so the scroll position
	 * survives a trip to the chat screen and back.
	 */
	private Parcelable listState;
	private FriendListAdapter adapter;

	/**
	 * Set only in initViews from the share intent; both ImageDeal and CCThread resolve it to a
	 * file path.
	 */
	Uri imageUri;

	/**
	 * The chosen contact. These are written on click and read later by the dialog text and by
	 * CCThread, which sees whatever values they hold when it runs.
	 */
	String fmark = "", uid = "", image = "";

	private RelativeLayout send_loading;
	/**
	 * Created during construction on the main thread, so handleMessage runs there, where views may
	 * be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				fillList();
			}
			if (msg.what == 2) {
				SuperApp.SingleToast(ChoiceContactActivity.this,
						getString(R.string.request_fails), Toast.LENGTH_SHORT);
			}
			if (msg.what == 3) {
				send_loading.setVisibility(View.GONE);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_list);

		// Stores the saved "mcn" preference in a static field before any view is set up; it is
		// empty when the key is absent.
		SuperApp.MYMCN = getSharedPreferences("myinfo", Context.MODE_PRIVATE).getString("mcn", "");

		initViews();

		MyApplication.getInstance().addActivity(this);

	}

	private void initViews() {
		// 单图分享收到信息

		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			}

			if (type.startsWith("")) {

			}
		}

		add_friend_btn = (Button) findViewById(R.id.add_friend_btn);
		// Reuses the add-friend button as a cancel control; onClick finishes the activity.
		add_friend_btn.setText("取消");
		add_friend_btn.setOnClickListener(this);

		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.contact_text));

		no_friend_txt = (TextView) findViewById(R.id.no_friend_txt);

		send_loading = (RelativeLayout) findViewById(R.id.send_loading);
		send_loading.setVisibility(View.GONE);

		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		sortListView = (MyListView) findViewById(R.id.country_lvcountry);
		// 保存listview位置状态
		listState = sortListView.onSaveInstanceState();

		View footView = getLayoutInflater().inflate(
				R.layout.contact_list_footview, null, false);
		// The footer becomes one extra row after the data rows, which the click guard below relies
		// on.
		sortListView.addFooterView(footView);

		contact_count = (TextView) findViewById(R.id.contact_count);
		contact_count.setOnClickListener(this);

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// With no header views, data rows take positions 0 to count-1 and the footer takes
				// position count. For example, with 5 contacts a tap on position 5 is the footer
				// and is ignored.
				if (position >= adapter.getCount()) {
					return;
				}
				fmark = ((SortModel) adapter.getItem(position)).getFmark();
				uid = ((SortModel) adapter.getItem(position)).getUid();
				image = ((SortModel) adapter.getItem(position)).getImage();
				SendContact();

			}
		});

	}

	protected void onResume() {
		super.onResume();

		// 提示平台初始化并注册接受信息
		SuperClient.GetInstance().Init(this);

		// Runs on each resume, so contacts added while the activity was away appear.
		fillList();
	}

	public void fillList() {
		SourceDateList = FriendListDao.GetFriendListData(this);
		int fLen = SourceDateList.size();

		// 根据a-z进行排序源数据
		pinyinComparator = new PinyinComparator();
		// fLen was taken before sorting, and sorting does not change the size. A new adapter is
		// built each time rather than the old one being updated.
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new FriendListAdapter(this, SourceDateList,
				animateFirstListener, imageLoader);
		sortListView.setAdapter(adapter);
		// setAdapter resets the scroll position, so the saved state must be restored after it.
		sortListView.onRestoreInstanceState(listState);

		if (fLen != 0) {
			no_friend_txt.setVisibility(View.GONE);
			sideBar.setVisibility(View.VISIBLE);
			// For 12 contacts the label reads 12 followed by the contact_count string.
			contact_count.setText(new StringBuilder().append(fLen)
					.append(getString(R.string.contact_count)).toString());
			contact_count.setVisibility(View.VISIBLE);
		} else {
			no_friend_txt.setVisibility(View.VISIBLE);
			contact_count.setVisibility(View.GONE);
		}

	}

	protected void onPause() {
		super.onPause();

		// 保存listView位置状态
		listState = sortListView.onSaveInstanceState();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_friend_btn:
			finish();
			break;
		}

	}

	/**
	 * 根据输入框中的值来过滤数据并且更新listView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		SourceDateList = FriendListDao.GetFriendListData(this);

		// An empty filter shows the full list. Otherwise a contact is kept if its fmark contains
		// the filter, ignoring case, or if its pinyin spelling starts with it, so "zh" keeps a
		// name spelled ZHANG.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getFmark();
				if (name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1
						|| characterParser.getSelling(name).toUpperCase()
								.startsWith(filterStr.toString().toUpperCase())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		pinyinComparator = new PinyinComparator();
		Collections.sort(filterDateList, pinyinComparator);
		adapter = new FriendListAdapter(this, filterDateList,
				animateFirstListener, imageLoader);
		adapter.updateListView(filterDateList);
		adapter.notifyDataSetChanged();
		sortListView.setAdapter(adapter);

		// The count shows how many contacts matched, not the total.
		contact_count.setText(new StringBuilder()
				.append(filterDateList.size())
				.append(getString(R.string.contact_count)).toString());
	}

	public void Connect() {
	}

	/**
	 * The message body is ignored: any incoming message triggers a full reload, posted so that
	 * fillList runs on the handler's thread.
	 */
	public void Receive(String MsgXml) {
		Message m = new Message();
		m.what = 1;
		handler.sendMessage(m);
	}

	public void Error(Exception ex) {
	}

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
	public void FileReceive(String MsgXml) {
	}

	@Override
	public void FileError(Exception ex) {
	}

	@Override
	public void FileDisConnect() {
	}

	private void SendContact() {
		// The AlertDialog buttons dismiss the dialog by default, so the empty negative handler
		// simply cancels.
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.sure_send_for) + fmark + "?")
				.setPositiveButton(getString(R.string.send_title),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface paramDialogInterface,
									int paramInt) {

								// The overlay is shown on the UI thread before the worker starts,
								// and CCThread hides it again through what=3.
								send_loading.setVisibility(View.VISIBLE);
								CCThread ct = new CCThread();
								Thread thread = new Thread(ct);
								thread.start();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface paramDialogInterface,
									int paramInt) {
							}
						}).show();
	}

	class CCThread implements Runnable {
		public void run() {

			// The compressed copy is saved under the contact's uid. An empty result means nothing
			// was produced, and the chat screen is not opened.
			String path = ImageDeal(uid);
			if (path.length() > 0) {

				String orgpath = AsynImageUtil.UriChangeFilePath(
						ChoiceContactActivity.this, imageUri);
				Intent intent = new Intent(ChoiceContactActivity.this,
						FriendChatActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("friendid", uid);
				bundle.putString("friendmark", fmark);
				bundle.putString("friendhead", image);
				// isuri carries the compressed file path and isuriorg the source file path, which
				// is looked up again from imageUri.
				bundle.putString("isuri", path);
				bundle.putString("isuriorg", orgpath);
				intent.putExtras(bundle);
				startActivity(intent);

			}

			// Sent on both success and failure so the overlay always hides; the view cannot be
			// touched from this worker thread.
			Message m = new Message();
			m.what = 3;
			handler.sendMessage(m);

		}
	}

	// 图片压缩处理
	private String ImageDeal(String id) {
		// Stays "" if the path lookup throws. If a later step throws, the source path is returned
		// instead of a saved copy.
		String pt = "";
		try {
			pt = AsynImageUtil.UriChangeFilePath(
					ChoiceContactActivity.this, imageUri);

			Bitmap reBitmap = AsynImageUtil.CompressImage2(pt);
			// Two compression passes run first: CompressImage2 on the file, then CompressImage3
			// with 80.
			Bitmap reBitmap2 = AsynImageUtil.CompressImage3(
					reBitmap, 80);
			FileInputStream inptStream = new FileInputStream(pt);
			// if大于80K再压缩
			if (inptStream.available() > 81920) {

				// The size checked is that of the source file, not the compressed bitmap. A
				// 102400-byte file exceeds 81920 (80 × 1024) and gets a further pass with 70,
				// while a 51200-byte file skips it.
				reBitmap2 = AsynImageUtil.CompressImage3(
						reBitmap2, 70);
			}
			inptStream.close();
			pt = AsynImageUtil.SaveBitmapFile(
					ChoiceContactActivity.this, id, reBitmap2);
		} catch (Exception e) {
			// Every failure is only logged; callers see it through the returned path.
			e.printStackTrace();
		}

		return pt;
	}

}
