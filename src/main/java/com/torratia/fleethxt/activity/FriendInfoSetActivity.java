/*
 * Lets the user change a friend's remark, clear the local chat history with that friend, blacklist
 * them or remove them. onCreate reads the friend id and current remark from the launching intent,
 * and reads the user's own account id from the myinfo preferences into SuperApp.MYMCN. The remark,
 * blacklist and remove actions build XML with XmlGenerate and send it through the shared
 * SuperClient. Clearing the chat history only touches the local database. Server replies reach
 * Receive as comma-separated text and become a message code for the handler, which updates the
 * SQLite tables and then either closes the screen or shows an error.
 */
package com.torratia.fleethxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.sql.RencentlyDao;
import com.torratia.fleethxt.sql.SQLiteDatabaseDao;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.CharacterParser;
import com.torratia.fleethxt.util.SuperApp;

@SuppressLint("HandlerLeak")
public class FriendInfoSetActivity extends BaseActivity implements
		OnClickListener, IMessage,IFileMessage {
	private Button title_left_btns, title_right_btn;
	private Button update_mark_btn, deletemsg_btn, blacklist_btn,
			remove_friend_btn;
	private EditText friend_mark_set;
	private TextView title_name;
	/**
	 * Set once in onCreate from the intent extras. friendid is the key for every request and every
	 * database update below.
	 */
	String friendid = "", friendmark = "";
	/**
	 * Only assigned when a remark change succeeds, in handler case 1.
	 */
	private CharacterParser characterParser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend_info_set);
		// Passes this activity, which implements IMessage, to the shared socket client, so replies
		// to the requests sent here come back through Receive.
		SuperClient.GetInstance().Init(this);
		SharedPreferences mySharedPreferences = getSharedPreferences("myinfo",
				Activity.MODE_PRIVATE);
		SuperApp.MYMCN = mySharedPreferences.getString("mcn", "");
		// The caller must supply a friendid extra. If it is missing, getString gives null and the
		// equals check below throws.
		Bundle bundle = getIntent().getExtras();
		friendid = bundle.getString("friendid");
		friendmark = bundle.getString("friendmark");
		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_name = (TextView) findViewById(R.id.title_name);
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		friend_mark_set = (EditText) findViewById(R.id.friend_mark_set);
		update_mark_btn = (Button) findViewById(R.id.update_mark_btn);
		deletemsg_btn = (Button) findViewById(R.id.deletemsg_btn);
		blacklist_btn = (Button) findViewById(R.id.blacklist_btn);
		remove_friend_btn = (Button) findViewById(R.id.remove_friend_btn);

		// For this one fixed friend id the blacklist and remove buttons are hidden, leaving only
		// the remark and clear-history actions.
		if (friendid.equals("BHexjH0adnE=")) {
			blacklist_btn.setVisibility(View.GONE);
			remove_friend_btn.setVisibility(View.GONE);
		} else {
			blacklist_btn.setVisibility(View.VISIBLE);
			remove_friend_btn.setVisibility(View.VISIBLE);
		}

		title_name.setText(getString(R.string.friendinfo_set));
		title_right_btn.setText(getString(R.string.complete_text));
		friend_mark_set.setText(friendmark);
		title_left_btns.setOnClickListener(this);
		title_right_btn.setOnClickListener(this);
		update_mark_btn.setOnClickListener(this);
		deletemsg_btn.setOnClickListener(this);
		blacklist_btn.setOnClickListener(this);
		remove_friend_btn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SuperFileClient.GetInstance().InitFile(this);
	}

	@Override
	public void onClick(View v) {
		// Clearing history, blacklisting and removing each ask for confirmation first, and the
		// cancel button does nothing. The title's right button saves the remark.
		switch (v.getId()) {
		case R.id.title_left_btns:
			finish();
			break;
		case R.id.deletemsg_btn:
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.prompt_text))
					.setMessage(getString(R.string.sure_clear_chatrecord_one))
					.setPositiveButton(getString(R.string.sure_text),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialoginterface, int i) {
									DeleteMsgContent();
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialoginterface, int i) {

								}
							}).show();
			break;
		case R.id.blacklist_btn:
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.add_blacklist))
					.setMessage(getString(R.string.add_blacklist_nomsg))
					.setPositiveButton(getString(R.string.sure_text),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialoginterface, int i) {
									AddBlack();
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialoginterface, int i) {

								}
							}).show();
			break;
		case R.id.remove_friend_btn:
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.delete_friend))
					.setMessage(getString(R.string.sure_delete_friend))
					.setPositiveButton(getString(R.string.sure_text),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialoginterface, int i) {
									DeleteFriend();
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialoginterface, int i) {

								}
							}).show();
			break;
		case R.id.title_right_btn:
			// The request goes out only after two network checks and two remark checks pass. Each
			// failed check shows a toast and leaves the button enabled.
			boolean iSp = SuperApp.IsNetWorkTypes(this);
			if (!iSp) {
				SuperApp.SingleToast(this,
						getString(R.string.fleet_not_request),
						Toast.LENGTH_SHORT);
			} else {
				try {
					if (!SuperApp.detect(this)) {
						SuperApp.SingleToast(this,
								getString(R.string.please_check_network_con),
								Toast.LENGTH_SHORT);
					} else {
						// Emptiness is judged on the trimmed text but the length limit uses the
						// raw text. So "   " is rejected as empty, " abc " (5 characters) passes,
						// and any 9-character remark is rejected. The untrimmed text is what gets
						// sent.
						if(friend_mark_set.getText().toString().trim().length()==0)
						{
							SuperApp.SingleToast(this,
									getString(R.string.remark_is_notnull),
									Toast.LENGTH_SHORT);	
						}else
						{
							if(friend_mark_set.getText().toString().length()>8)
							{
								SuperApp.SingleToast(this,
										getString(R.string.remark_is_limiteight),
										Toast.LENGTH_SHORT);	
							}else
							{
								// Disabled to block repeat sends while a reply is pending. It is
								// enabled again if Send fails here or if the reply maps to code 4
								// or 9; on success the screen closes.
								title_right_btn.setEnabled(false);
								String xml = XmlGenerate.UpdateMarkGeneraXml("120",
										SuperApp.MYMCN, friendid, friend_mark_set
												.getText().toString());
								boolean requestBool = SuperClient.GetInstance().Send(
										xml);
								if (!requestBool) {
									title_right_btn.setEnabled(true);
									SuperApp.SingleToast(this, getString(R.string.app_content_fail),
											Toast.LENGTH_SHORT);
								}
							}
						}		
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
			break;
		}

	}

	private void NetGetScInfo() {
		try {
			String xml = XmlGenerate.UpdateMarkGeneraXml("120", SuperApp.MYMCN,
					friendid, friend_mark_set.getText().toString());
			boolean isSend = SuperClient.GetInstance().Send(xml);
			if (!isSend) {
				SuperApp.SingleToast(this, getString(R.string.app_content_fail),
						Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends request 132 with flag "1" for this friend. The local blacklist state is written only
	 * after a reply mapped to code 3 reaches the handler.
	 */
	private void AddBlack() {
		try {
			if (!SuperApp.detect(this)) {
				SuperApp.SingleToast(this,
						getString(R.string.please_check_network_con),
						Toast.LENGTH_SHORT);
			} else {
				String xml = XmlGenerate.AddRemoveBlackGeneraXml("132",
						SuperApp.MYMCN, friendid, "1");
				boolean isSend = SuperClient.GetInstance().Send(xml);
				if (!isSend) {
					SuperApp.SingleToast(this, getString(R.string.app_content_fail),
							Toast.LENGTH_SHORT);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends request 107. Unlike the other actions, its network toast uses a literal string instead
	 * of a string resource. Local rows are removed only when the reply arrives.
	 */
	private void DeleteFriend() {
		if (!SuperApp.detect(this)) {
			SuperApp.SingleToast(this, "请检查网络是否连接!", Toast.LENGTH_SHORT);
		} else {
			try{
			String xml = XmlGenerate.SubUidAidGeneraXml("107", SuperApp.MYMCN,
					friendid);
			boolean isSend = SuperClient.GetInstance().Send(xml);
			if (!isSend) {
				SuperApp.SingleToast(this, getString(R.string.app_content_fail),
						Toast.LENGTH_SHORT);
			}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Connection events are ignored, so a send problem is seen here only through the return value
	 * of Send.
	 */
	@Override
	public void Connect() {

	}

	@Override
	public void Receive(String xml) {
		// The reply is split on commas into request code, success flag and a code, so fewer than
		// three fields throws here. Codes map to 1 (remark saved), 2 (friend removed) or 3
		// (blacklisted, for both 132 and 32); a refusal gives 9 for code 0, else 4.
		String[] data = xml.split(",");
		String seq = data[0];
		String succ = data[1];
		String code=data[2];
		Message m = new Message();
		if (seq.equals("120")) {
			if (succ.equals("1")) {
				m.what = 1;
			} else if (succ.equals("0")) {
				if("0".equals(code))
				{
					m.what=9;
				}else
				{
					m.what=4;
				}
			}
		} else if (seq.equals("107")) {
			if (succ.equals("1")) {
				m.what = 2;
			} else if (succ.equals("0")) {
				if("0".equals(code))
				{
					m.what=9;
				}else
				{
					m.what=4;
				}
			}
		} else if (seq.equals("132")) {
			if (succ.equals("1")) {
				m.what = 3;
			} else if (succ.equals("0")) {
				if("0".equals(code))
				{
					m.what=9;
				}else
				{
					m.what=4;
				}
			}
		}else if (seq.equals("32")) {
			if (succ.equals("1")) {
				m.what = 3;
			} else if (succ.equals("0")) {
				if("0".equals(code))
				{
					m.what=9;
				}else
				{
					m.what=4;
				}
			}
		}
		// A reply with an unlisted request code, or a flag other than "1" or "0", leaves m.what at
		// 0, which no handler branch acts on. Posting the message moves the UI and database work
		// onto the handler's thread.
		handler.sendMessage(m);
	}

	@Override
	public void Error(Exception ex) {

	}

	@Override
	public void DisConnect() {

	}

	/**
	 * Created as a field during activity construction, so it runs on the main thread's looper.
	 * Each branch tests msg.what on its own.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				characterParser = CharacterParser.getInstance();
				ContentValues cvalues = new ContentValues();
				cvalues.put("mark", friend_mark_set.getText()
						.toString());
				String pinyin = characterParser.getSelling(friend_mark_set
						.getText().toString());
				// The first letter of the remark's pinyin becomes its index letter. For example,
				// pinyin "zhangsan" gives "Z", while a result starting with a digit or symbol
				// gives "#".
				String sortString = pinyin.substring(0, 1).toUpperCase();
				if (sortString.matches("[A-Z]")) {
					cvalues.put("sortletters",
							sortString.toUpperCase());
				} else {
					cvalues.put("sortletters", "#");
				}
				String whereClause = "mcn=?";
				// The friend's friendlist row is keyed by mcn. The same id is matched as fromid in
				// the recent data and group chat updates below.
				SQLiteDatabaseDao.getInstance(FriendInfoSetActivity.this)
						.UpdateValue("friendlist", cvalues,
								whereClause, new String[] { friendid });

				String whereClauser = "fromid=?";
				RencentlyDao.UpdateRecentDataM(FriendInfoSetActivity.this,
						friendid, friend_mark_set.getText().toString(), "0");

				// Group chat rows sent by this friend take the new remark as their displayed
				// sender name.
				ContentValues cvaluegc = new ContentValues();
				cvaluegc.put("fromname", friend_mark_set
						.getText().toString());
				SQLiteDatabaseDao.getInstance(FriendInfoSetActivity.this)
						.UpdateValue("groupchat", cvaluegc,
								whereClauser, new String[] { friendid });
				title_right_btn.setEnabled(true);
				SuperApp.SingleToast(FriendInfoSetActivity.this, getString(R.string.change_success), Toast.LENGTH_SHORT);
				finish();
			}
			if (msg.what == 2) {
				String whereClause = "mcn=?";
				SQLiteDatabaseDao.getInstance(FriendInfoSetActivity.this)
						.DeleteValue("friendlist", whereClause,
								new String[] { friendid });
				// Also drops any pending new-friend entry and the recent-conversation entry. The
				// friendchat history is left in place.
				DeleteNewFriend();
				SharedPreferences setinfo = getSharedPreferences(
						"finishactivity", Context.MODE_PRIVATE);
				// commit writes synchronously, so the finishfriendinfo flag is stored before
				// finish runs.
				setinfo.edit().putInt("finishfriendinfo", 1).commit();
				RencentlyDao.DeleteRecentData(FriendInfoSetActivity.this,
						friendid);
				SuperApp.SingleToast(FriendInfoSetActivity.this, getString(R.string.delete_success), Toast.LENGTH_SHORT);
				finish();
			}
			// Blacklisting keeps the friendlist row but sets its fstatu to "1". It then clears the
			// same new-friend and recent data that removal clears.
			if (msg.what == 3) {
				DeleteNewFriend();
				ContentValues cvalues = new ContentValues();
				cvalues.put("fstatu", "1");
				String whereClause = "mcn=?";
				SQLiteDatabaseDao.getInstance(FriendInfoSetActivity.this)
						.UpdateValue("friendlist", cvalues,
								whereClause, new String[] { friendid });
				SharedPreferences setinfo = getSharedPreferences(
						"finishactivity", Context.MODE_PRIVATE);
				setinfo.edit().putInt("finishfriendinfo", 1).commit();
				RencentlyDao.DeleteRecentData(FriendInfoSetActivity.this,
						friendid);
				finish();
				// The toast names the friend by the remark passed in the intent, not by any edit
				// in the text field.
				SuperApp.SingleToast(FriendInfoSetActivity.this, getString(R.string.alredy) + friendmark + getString(R.string.add_blacklist_success),
						Toast.LENGTH_SHORT);
			}
			if (msg.what == 4) {
				title_right_btn.setEnabled(true);
				SuperApp.SingleToast(FriendInfoSetActivity.this, getString(R.string.request_fails), Toast.LENGTH_SHORT);
			}
			// Code 9 comes from a refusal carrying code 0. Besides re-enabling the button, it
			// refreshes a stored value through SuperApp.UpdateYueValue.
			if(msg.what==9)
			{
				title_right_btn.setEnabled(true);
				SuperApp.UpdateYueValue(FriendInfoSetActivity.this);
				SuperApp.SingleToast(FriendInfoSetActivity.this, getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * Shared by the remove and blacklist branches. The newfriend table keys its rows by nfmcn.
	 */
	private void DeleteNewFriend() {
		String whereClauses = "nfmcn=?";
		SQLiteDatabaseDao.getInstance(FriendInfoSetActivity.this).DeleteValue(
				"newfriend", whereClauses,
				new String[] { friendid });
	}

	private void DeleteMsgContent() {
		// Matches messages in either direction with this friend, limited by mymcn to the current
		// account's rows, so other accounts' stored chats stay. Nothing is sent to the server.
		String whereClauses = "(fromid=? or toid=?) and mymcn=?";
		SQLiteDatabaseDao.getInstance(FriendInfoSetActivity.this).DeleteValue(
				"friendchat", whereClauses,
				new String[] { friendid,friendid,SuperApp.MYMCN });
		SuperApp.SingleToast(FriendInfoSetActivity.this, getString(R.string.alerdy_clear), Toast.LENGTH_SHORT);
	}

	/**
	 * All four file-client callbacks are empty. The activity registers with SuperFileClient in
	 * onResume but does nothing with file events.
	 */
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
