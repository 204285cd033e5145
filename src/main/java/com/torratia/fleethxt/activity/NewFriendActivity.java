/*
 * Shows the signed-in user's pending and accepted friend requests from the local newfriend table,
 * and lets the user ignore or accept them. onResume registers the activity with the socket clients
 * and then rebuilds the list, and the list's row buttons report back through eventListener.
 * Ignoring a request is a local delete. Accepting one sends a 124 request and queues the row's
 * data in accepted. Receive turns each reply into a Message code, and the handler then writes the
 * friend into the friendlist table. SuperApp.MYMCN, read in onCreate, scopes the list query and
 * the deletes.
 */
package com.torratia.fleethxt.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.adapter.NewFriendAdapter;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.sql.FriendListDao;
import com.torratia.fleethxt.sql.NewFriendDao;
import com.torratia.fleethxt.sql.RencentlyDao;
import com.torratia.fleethxt.sql.SQLiteDatabaseDao;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.CharacterParser;
import com.torratia.fleethxt.util.E_Event;
import com.torratia.fleethxt.util.E_Listener;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;
import com.torratia.fleethxt.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 新朋友页面
 *
 */
public class NewFriendActivity extends BaseChatActivity implements OnClickListener, IMessage, IFileMessage {

	/**
	 * 标题文件
	 */
	private Button title_left_btns;
	private TextView title_name;
	private Button title_right_btn;
	private CharacterParser characterParser;
	private NewFriendAdapter adapt;
	private Button add_phone_friend;
	private MyListView newfriend_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_friend_list);

		characterParser = CharacterParser.getInstance();

		// MYMCN falls back to an empty string when no "mcn" is stored, and RefreshList and both
		// deletes filter on it, so it must be set before onResume runs.
		SharedPreferences sp = getSharedPreferences("myinfo", MODE_PRIVATE);
		SuperApp.MYMCN = sp.getString("mcn", "");

		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.new_friend));
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_right_btn.setText(getString(R.string.ignore_all));
		// The ignore-all button starts hidden; RefreshList shows it only when at least one request
		// row exists for the current user.
		title_right_btn.setVisibility(View.GONE);
		title_right_btn.setOnClickListener(this);

		newfriend_list = (MyListView) findViewById(R.id.newfriend_list);
		add_phone_friend = (Button) findViewById(R.id.add_phone_friend);
		add_phone_friend.setVisibility(View.GONE);
		add_phone_friend.setOnClickListener(this);

		MyApplication.getInstance().addActivity(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering before RefreshList makes this activity the receiver of socket replies, so a
		// 124 reply sent while the page is visible reaches Receive.
		SuperClient.GetInstance().Init(this);
		SuperFileClient.GetInstance().InitFile(this);
		RefreshList();
	}

	private void RefreshList() {
		ArrayList<HashMap<String, Object>> NewFriendListData = NewFriendDao.GetNewFriendListData(this, SuperApp.MYMCN);

		if (NewFriendListData.size() == 0) {
			title_right_btn.setVisibility(View.GONE);
		} else {
			title_right_btn.setVisibility(View.VISIBLE);
		}

		// A fresh adapter is built on every refresh, so eventListener has to be added again each
		// time, or the new rows' buttons would reach no listener.
		adapt = new NewFriendAdapter(NewFriendListData, NewFriendActivity.this,
				animateFirstListener, imageLoader);
		newfriend_list.setAdapter(adapt);
		adapt.notifyDataSetChanged();
		adapt.addEListener(eventListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_phone_friend:
			Intent intent = new Intent(NewFriendActivity.this, PhoneBookActivity.class);
			startActivity(intent);
			break;
		case R.id.title_left_btns:
			finish();
			break;
		case R.id.title_right_btn:
			new AlertDialog.Builder(NewFriendActivity.this)
					.setTitle(getString(R.string.prompt_text))
					.setMessage(getString(R.string.sure_ignore_all_request))
					.setPositiveButton(getString(R.string.sure_text),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Removes every request row of the current user, accepted or
									// pending, and the refresh then hides this button again.
									SQLiteDatabaseDao.getInstance(
											NewFriendActivity.this).DeleteValue("newfriend",
											"mymcn=?", new String[] { SuperApp.MYMCN });
									RefreshList();
								}
							})
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 好友请求信息查询
	 */
	String eStr = "";
	/**
	 * These fields hold the most recently tapped row, and the confirm dialog's callback reads
	 * nfmcn only when its button is pressed.
	 */
	String nfmcn = "";
	String nfmark = "";
	String nfimage = "";
	String nfstatu = "";
	// The accepted requests whose 124 reply has not come yet, oldest first: each reply is for the first one.
	private final LinkedList<String[]> accepted = new LinkedList<String[]>();
	E_Listener eventListener = new E_Listener() {
		@Override
		public void demoEvent(E_Event event) {
			// The event carries the tapped view, whose tag is the row's map with keys type, nfmcn
			// and nfmark, plus nfstatu for ignore or nfimage for accept.
			View superView = (View) event.getObject();
			/** 取出绑定的数据 */
			Map<String, Object> tagMap = (HashMap<String, Object>) superView
					.getTag();
			eStr = tagMap.get("type").toString();
			nfmcn = tagMap.get("nfmcn").toString();
			nfmark = tagMap.get("nfmark").toString();
			if (eStr.equals("super_ig")) {
				nfstatu = tagMap.get("nfstatu").toString();
				// 1已经同意
				if (nfstatu.equals("1")) {
					// A request that is already accepted is removed without asking, while a
					// pending one needs confirmation first.
					DeleteMsg(nfmcn);
				} else {
					new AlertDialog.Builder(NewFriendActivity.this)
							.setTitle(nfmark)
							.setMessage(getString(R.string.sure_ignore_request))
							.setPositiveButton(
									getString(R.string.sure_text),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											DeleteMsg(nfmcn);
										}
									})
							.setNegativeButton(
									getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

										}
									}).show();
				}
			} else if (eStr.equals("super_re")) {
				nfimage = tagMap.get("nfimage").toString();
				try {
					// The friend is added only when the 124 reply arrives, so on a successful send
					// the row is queued and its button disabled, which stops a second send for the
					// same row.
					String xml = XmlGenerate.SubUidAidGeneraXml("124", SuperApp.MYMCN, nfmcn);
					boolean isSend = SuperClient.GetInstance().Send(xml);
					if (isSend) {
						accepted.add(new String[] { nfmcn, nfmark, nfimage });
						((TextView) superView).setText(getString(R.string.have_accepted));
						((TextView) superView).setEnabled(false);
					} else {
						SuperApp.SingleToast(NewFriendActivity.this, getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 网络请求回调操作
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1 is a successful reply to 124. It adds the friend the reply is for and then
			// removes that user's recent entry of type "5".
			String[] request = msg.what != 0 ? accepted.poll() : null;
			if (msg.what == 1 && request != null) {
				AddFriendMethos(request[0], request[1], request[2]);
				RencentlyDao.DeleteRecentData(NewFriendActivity.this, request[0], "5");
			}
			int what = msg.what;
			if (msg.what == 3) {
				SuperApp.SingleToast(NewFriendActivity.this, getString(R.string.request_fails), Toast.LENGTH_SHORT);
			}
			if (msg.what == 9) {
				// On a failed reply with code 0, SuperApp.UpdateYueValue runs before the toast.
				SuperApp.UpdateYueValue(NewFriendActivity.this);
				SuperApp.SingleToast(NewFriendActivity.this, getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * 执行添加好友操作
	 */
	private void AddFriendMethos(String nfmcn, String nfmark, String nfimage) {
		// Nothing happens when this user is already in friendlist, so a repeated reply adds no
		// duplicate row and shows no second toast.
		List<String> friendidStr = FriendListDao.GetFriendID(NewFriendActivity.this, nfmcn);
		if (friendidStr.size() <= 0) {
			// 操作newfriend表，修改同意添加状态
			ContentValues cvalues = new ContentValues();
			cvalues.put("nfstatu", "1");
			String whereClause = "nfmcn=?";
			// Every newfriend row with this nfmcn is marked as accepted, whatever its mymcn; later
			// ignores then delete it without the dialog.
			SQLiteDatabaseDao.getInstance(NewFriendActivity.this).UpdateValue(
					"newfriend", cvalues, whereClause, new String[] { nfmcn });

			// 把好友插入本地
			ContentValues values = new ContentValues();
			values.put("mcn", nfmcn);
			values.put("mark", nfmark);
			values.put("image", nfimage);

			// The sort letter is the first pinyin character, upper-cased; a mark whose pinyin
			// starts with "wang" gives "W", and one starting with "8" gives "#".
			String pinyin = characterParser.getSelling(nfmark);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				values.put("sortletters", sortString.toUpperCase());
			} else {
				values.put("sortletters", "#");
			}
			// The status and the ten extension columns of the new friend all start at "0".
			values.put("fstatu", "0");
			values.put("extension1", "0");
			values.put("extension2", "0");
			values.put("extension3", "0");
			values.put("extension4", "0");
			values.put("extension5", "0");
			values.put("extension6", "0");
			values.put("extension7", "0");
			values.put("extension8", "0");
			values.put("extension9", "0");
			values.put("extension10", "0");

			SQLiteDatabaseDao.getInstance(NewFriendActivity.this).InsertValue(
					"friendlist", null, values);
			SuperApp.SingleToast(NewFriendActivity.this, getString(R.string.add_friend_success), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 删除好友请求信息
	 */
	private void DeleteMsg(String requestid) {
		String whereClause = "nfmcn=? and mymcn=?";
		SQLiteDatabaseDao.getInstance(NewFriendActivity.this).DeleteValue("newfriend", whereClause, new String[] { requestid, SuperApp.MYMCN });
		RefreshList();
	}

	@Override
	public void Connect() {
	}

	@Override
	public void Error(Exception ex) {
	}

	@Override
	public void Receive(String xml) {
		// Replies read as seq,succ,code. "124,1,x" gives 1, "124,0,0" gives 9 and "124,0,7" gives
		// 3, and anything else leaves what at 0, which the handler ignores without touching the
		// queue.
		String[] data = xml.split(",");
		String seq = data[0];
		String succ = data[1];
		String code = data[2];
		Message m = new Message();
		// 同意添加
		if (seq.equals("124")) {
			if (succ.equals("1")) {
				m.what = 1;
			} else if (succ.equals("0")) {
				if ("0".equals(code)) {
					m.what = 9;
				} else {
					m.what = 3;
				}
			}
		}
		// The handler was created on the main thread with the activity, so posting to it runs the
		// database, view and toast work on that thread.
		handler.sendMessage(m);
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
