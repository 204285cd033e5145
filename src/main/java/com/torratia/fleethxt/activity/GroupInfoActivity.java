/*
 * Shows the member grid and details of one group, and lets the user edit them, clear its chat,
 * remove members or delete the group. The group id arrives in the intent, and cached member rows
 * from GroupMemberDao are shown first while a "114" request asks the server for fresh data. Server
 * replies come in through Receive, are mapped to a message code and handled by the handler on the
 * UI thread, which rewrites the local tables and redraws the views. The static list
 * GroupMemberDao.gMemListData is the shared state that every render step reads, so it must be
 * reloaded before the views are drawn.
 */
package com.torratia.fleethxt.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.adapter.GroupInfoAdapter;
import com.torratia.fleethxt.img.ImageDownLoad;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.speech.FileOperate;
import com.torratia.fleethxt.sql.AllGroupDao;
import com.torratia.fleethxt.sql.GroupChatDao;
import com.torratia.fleethxt.sql.GroupMemberDao;
import com.torratia.fleethxt.sql.RencentlyDao;
import com.torratia.fleethxt.sql.SQLiteDatabaseDao;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.trferpro.XmlParsing;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;
import com.torratia.fleethxt.view.MyGridView;

public class GroupInfoActivity extends BaseChatActivity implements
		View.OnClickListener, IMessage, IFileMessage {

	private LinearLayout groupinfo_loading;
	private TextView title_name;
	private MyGridView girdview;
	private Button title_left_btns;
	private TextView removie_line_tv;
	private Button add_gourp_mem;
	private Button removie_gourp_mem;
	private Button clear_group_chat;
	private Button exit_group;
	private TextView group_name;
	private TextView group_sign;
	private TextView group_location;
	private RelativeLayout group_name_rl;
	private RelativeLayout group_sign_rl;
	private RelativeLayout group_location_ly;
	/**
	 * Rebuilt each time the member list is redrawn, always wrapping the current
	 * GroupMemberDao.gMemListData.
	 */
	GroupInfoAdapter adapter;
	/**
	 * Fields of the last server reply after splitting on commas.
	 */
	private String[] data;
	/**
	 * Group id from the "groupid" extra; it is the key for every database query and every request
	 * this screen sends.
	 */
	String gidStr = "";
	String gnameStr = "";

	/**
	 * Created with no Looper argument on the activity's thread, so the branches below run on the
	 * UI thread and may touch views and dialogs.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Fresh group data arrived: the local rows must be rewritten first, because the head
			// download and loadingInfo both read the list that loadSqlInfo reloads; loadingInfo
			// needs at least one row.
			if (msg.what == 1) {
				loadSqlInfo();
				ImageDownLoad.GetInstance().DownGmHead(GroupInfoActivity.this,
						GroupMemberDao.gMemListData);
				loadingInfo();
				groupinfo_loading.setVisibility(View.GONE);
			}
			// The "116" request succeeded, so only now is the group removed locally: its allgroup
			// row and its recent entry are deleted, and the finishgroupchat flag is stored as 1
			// before the screen closes.
			if (msg.what == 2) {
				String whereClause = "gid=?";
				SQLiteDatabaseDao.getInstance(GroupInfoActivity.this)
						.DeleteValue("allgroup", whereClause,
								new String[] { gidStr });
				SharedPreferences setinfo = getSharedPreferences(
						"finishactivity", Context.MODE_PRIVATE);
				setinfo.edit().putInt("finishgroupchat", 1).commit();
				RencentlyDao.DeleteRecentData(GroupInfoActivity.this, gidStr);
				SuperApp.SingleToast(GroupInfoActivity.this,
						getString(R.string.delete_success), Toast.LENGTH_SHORT);
				finish();
			}
			// A "104" reply for a tapped member succeeded; the profile screen opens with jumpstatu
			// "0".
			if (msg.what == 3) {
				Intent intent = new Intent(GroupInfoActivity.this,
						StrangeUserInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("leftName",
						getString(R.string.group_info_title));
				bundle.putString("jumpstatu", "0");
				intent.putExtras(bundle);
				startActivity(intent);
			}
			if (msg.what == 4) {
				SuperApp.SingleToast(GroupInfoActivity.this,
						getString(R.string.request_fails), Toast.LENGTH_SHORT);
			}
			// Any failure whose code is "0" ends up here, whichever request it answered.
			if (msg.what == 9) {
				SuperApp.UpdateYueValue(GroupInfoActivity.this);
				SuperApp.SingleToast(GroupInfoActivity.this,
						getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * The two branches differ on send failure: with cached rows the screen stays and just hides
	 * the spinner, while with no rows there is nothing to show, so it finishes.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.group_info);
		Bundle bundle = getIntent().getExtras();
		gidStr = bundle.getString("groupid");
		gnameStr = bundle.getString("groupname");
		SharedPreferences datainfo = getSharedPreferences("myinfo",
				Context.MODE_PRIVATE);
		SuperApp.MYMCN = datainfo.getString("mcn", "");
		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		groupinfo_loading = (LinearLayout) findViewById(R.id.groupinfo_loading);
		girdview = (MyGridView) findViewById(R.id.group_mnem_gridview);
		title_name = (TextView) findViewById(R.id.title_name);
		group_name = (TextView) findViewById(R.id.group_name);
		group_sign = (TextView) findViewById(R.id.group_sign);
		group_location = (TextView) findViewById(R.id.group_location);
		add_gourp_mem = (Button) findViewById(R.id.add_gourp_mem);
		removie_gourp_mem = (Button) findViewById(R.id.removie_gourp_mem);
		removie_line_tv = (TextView) findViewById(R.id.removie_line_tv);
		clear_group_chat = (Button) findViewById(R.id.clear_group_chat);
		exit_group = (Button) findViewById(R.id.exit_group);
		group_name_rl = (RelativeLayout) findViewById(R.id.group_name_rl);
		group_sign_rl = (RelativeLayout) findViewById(R.id.group_sign_rl);
		group_location_ly = (RelativeLayout) findViewById(R.id.group_location_ly);
		add_gourp_mem.setOnClickListener(this);
		removie_gourp_mem.setOnClickListener(this);
		clear_group_chat.setOnClickListener(this);
		exit_group.setOnClickListener(this);
		group_name_rl.setOnClickListener(this);
		group_sign_rl.setOnClickListener(this);
		group_location_ly.setOnClickListener(this);

		// Registered before the 114 request below, whose reply may come before onResume.
		SuperClient.GetInstance().Init(this);
		// Loads the cached rows for this user and group into the shared list, which decides the
		// branch below.
		GroupMemberDao.GetGMemListData(this, SuperApp.MYMCN, gidStr);
		if (GroupMemberDao.gMemListData.size() > 0) {
			// Cached rows are drawn right away, and the server reply later redraws them.
			loadingInfo();
			try {
				String xml = XmlGenerate.GetGroupInfoGeneraXml(
						"114", SuperApp.MYMCN, gidStr);
				boolean isSend = SuperClient.GetInstance().Send(xml);
				if (!isSend) {
					groupinfo_loading.setVisibility(View.GONE);
					SuperApp.SingleToast(this,
							getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				groupinfo_loading.setVisibility(View.VISIBLE);
				String xml = XmlGenerate.GetGroupInfoGeneraXml(
						"114", SuperApp.MYMCN, gidStr);
				boolean isSend = SuperClient.GetInstance().Send(xml);
				if (!isSend) {
					groupinfo_loading.setVisibility(View.GONE);
					SuperApp.SingleToast(this,
							getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		MyApplication.getInstance().addActivity(this);
	}

	/**
	 * Registers this activity again with both socket clients, since replies are delivered only to
	 * the registered listener, then redraws from the cache.
	 */
	protected void onResume() {
		super.onResume();
		SuperClient.GetInstance().Init(this);
		SuperFileClient.GetInstance().InitFile(this);
		girdview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// MYMCN is read again from preferences so that the tap compares against the stored
				// value.
				try {
					SharedPreferences datainfo = getSharedPreferences("myinfo",
							Context.MODE_PRIVATE);
					SuperApp.MYMCN = datainfo.getString("mcn", "");
					String searhMidStr = GroupMemberDao.gMemListData
							.get(position).get("mid").toString();
					// Tapping your own entry sends nothing; any other member triggers a "104"
					// lookup whose reply is handled as message 3.
					if (!SuperApp.MYMCN.equals(searhMidStr)) {
						String xml = XmlGenerate.SearchFriendGeneraXml(
								"104", SuperApp.MYMCN, "fid",
								searhMidStr);
						if (!SuperApp.detect(GroupInfoActivity.this)) {
							SuperApp.SingleToast(
									GroupInfoActivity.this,
									getString(R.string.please_check_network_con),
									Toast.LENGTH_SHORT);
						} else {
							boolean requestBool = SuperClient.GetInstance()
									.Send(xml);
							if (!requestBool) {
								SuperApp.SingleToast(GroupInfoActivity.this,
										getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Only with cached rows; an empty list leaves the grid and title as they were.
		if (GroupMemberDao.gMemListData.size() > 0) {
			GroupMemberDao.GetGMemListData(this, SuperApp.MYMCN, gidStr);
			// For example, 3 cached rows give the title "群信息(3人)".
			title_name.setText("群信息(" + GroupMemberDao.gMemListData.size()
					+ "人)");
			group_name.setText(GroupMemberDao.gMemListData.get(0).get("gnick")
					.toString());
			adapter = new GroupInfoAdapter(GroupMemberDao.gMemListData,
					GroupInfoActivity.this, animateFirstListener, imageLoader);
			girdview.setAdapter(adapter);
			if (SuperApp.MYMCN.equals(GroupMemberDao.gMemListData.get(0)
					.get("gmid").toString())) {
				removie_gourp_mem.setVisibility(View.VISIBLE);
				exit_group.setVisibility(View.VISIBLE);
			} else {
				removie_gourp_mem.setVisibility(View.GONE);
				removie_line_tv.setVisibility(View.GONE);
			}
			// The divider follows the remove button, so both show or hide together.
			removie_line_tv.setVisibility(removie_gourp_mem.getVisibility());
		}
		// Runs even when the member list is empty, so the name shown always comes from the group
		// table, overriding the gnick just set.
		String gn = AllGroupDao.GetGroupNick(this, SuperApp.MYMCN, gidStr);

		group_name.setText(gn);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (GroupMemberDao.gMemListData.size() > 0) {
			title_name.setText("群信息(" + GroupMemberDao.gMemListData.size()
					+ "人)");
			group_name.setText(GroupMemberDao.gMemListData.get(0).get("gnick")
					.toString());
			adapter = new GroupInfoAdapter(GroupMemberDao.gMemListData,
					GroupInfoActivity.this, animateFirstListener, imageLoader);
			girdview.setAdapter(adapter);
			if (SuperApp.MYMCN.equals(GroupMemberDao.gMemListData.get(0)
					.get("gmid").toString())) {
				removie_gourp_mem.setVisibility(View.VISIBLE);
				exit_group.setVisibility(View.VISIBLE);
			} else {
				removie_gourp_mem.setVisibility(View.GONE);
				exit_group.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btns:
			finish();
			break;
		case R.id.group_name_rl:
			if (SuperApp.MYMCN.equals(GroupMemberDao.gMemListData.get(0)
					.get("gmid").toString())) {
				Intent iname = new Intent(GroupInfoActivity.this,
						UpdateGroupinfoActivity.class);
				Bundle bname = new Bundle();
				bname.putString("gid", gidStr);
				bname.putString("uginfotitle", getString(R.string.group_nicekname));
				bname.putString("uginfotag", "gnick");
				bname.putString("ugvalue", group_name.getText().toString());
				iname.putExtras(bname);
				// The name edit is started without a result, so the name is refreshed from the
				// group table in onResume instead.
				startActivity(iname);
			}
			break;
		case R.id.group_sign_rl:
			if (SuperApp.MYMCN.equals(GroupMemberDao.gMemListData.get(0)
					.get("gmid").toString())) {
				Intent isign = new Intent(GroupInfoActivity.this,
						UpdateGroupinfoActivity.class);
				Bundle bt = new Bundle();
				bt.putString("gid", gidStr);
				bt.putString("uginfotitle", getString(R.string.group_introduce));
				bt.putString("uginfotag", "gsign");
				bt.putString("ugvalue", group_sign.getText().toString());
				isign.putExtras(bt);
				// Request code 5, but onActivityResult checks the result code the editor sets, not
				// this request code.
				startActivityForResult(isign, 5);
			}
			break;
		case R.id.group_location_ly:
			if (SuperApp.MYMCN.equals(GroupMemberDao.gMemListData.get(0)
					.get("gmid").toString())) {
				Intent ilocal = new Intent(GroupInfoActivity.this,
						UpdateRegionActivity.class);
				Bundle blocal = new Bundle();
				blocal.putString("gid", gidStr);
				blocal.putString("updatestatu", "1");
				blocal.putString("updatetitle", getString(R.string.group_location));
				blocal.putString("updatetag", "glocal");
				blocal.putString("updatevalue", group_location.getText()
						.toString());
				ilocal.putExtras(blocal);
				startActivityForResult(ilocal, 6);
			}
			break;
		case R.id.add_gourp_mem:
			Intent it = new Intent(this, GroupAddMemberActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("gid", gidStr);
			it.putExtras(bundle);
			this.startActivity(it);
			break;
		case R.id.removie_gourp_mem:
			Intent itd = new Intent(this, GroupDeleteMemberActivity.class);
			Bundle bd = new Bundle();
			bd.putString("gid", gidStr);
			itd.putExtras(bd);
			this.startActivity(itd);
			break;
		case R.id.clear_group_chat:
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.prompt_text))
					.setMessage(getString(R.string.sure_clear_chatrecord_one))
					.setPositiveButton(getString(R.string.sure_text),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialoginterface, int i) {
									// Deletes the stored chat messages of this group only; members
									// and group info are kept.
									GroupChatDao.DeleteMsgContent(
											GroupInfoActivity.this, gidStr);
									SuperApp.SingleToast(
											GroupInfoActivity.this,
											getString(R.string.alerdy_clear), Toast.LENGTH_SHORT);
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
		case R.id.exit_group:
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.delete_group))
					.setMessage(getString(R.string.sure_delete_group))
					.setPositiveButton(getString(R.string.sure_text),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialoginterface, int i) {
									// Only sends the request; local data is deleted when the
									// success reply arrives as message 2.
									DeleteGroup();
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

		}
	}

	/**
	 * Result code 5 carries "groupsign" and 6 carries "grouplocal"; both need an intent with
	 * extras, and other codes change nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 5) {
			String groupsign = data.getExtras().getString("groupsign");
			group_sign.setText(groupsign);
		}
		if (resultCode == 6) {
			String grouplocal = data.getExtras().getString("grouplocal");
			group_location.setText(grouplocal);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends a "116" request for this group; on a send failure only a toast is shown and nothing
	 * local changes.
	 */
	private void DeleteGroup() {
		try {
			String xml = XmlGenerate.GetGroupInfoGeneraXml(
					"116", SuperApp.MYMCN, gidStr);
			boolean requestBool = SuperClient.GetInstance().Send(xml);
			if (!requestBool) {
				SuperApp.SingleToast(this,
						getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void Connect() {

	}

	// Server reply is "seq,succ,code"; the result is handed to the UI thread.
	@Override
	public void Receive(String xml) {
		// The reply must have at least three comma-separated fields, or the indexing below throws.
		data = xml.split(",");
		String seq = data[0];
		String succ = data[1];
		String code = data[2];
		// A new Message has what 0, so a reply with any other seq is posted but matches no handler
		// branch and is ignored.
		Message m = new Message();
		// For example "114,1,x" gives 1, "116,0,0" gives 9 and "104,0,5" gives 4.
		if (seq.equals("114")) {
			if (succ.equals("1")) {
				m.what = 1;
			} else {
				if ("0".equals(code)) {
					m.what = 9;
				} else {
					m.what = 4;
				}
				
			}
		} else if (seq.equals("116")) {
			if (succ.equals("1")) {
				m.what = 2;
			} else {
				if ("0".equals(code)) {
					m.what = 9;
				} else {
					m.what = 4;
				}
			}
		} else if (seq.equals("104")) {
			if (succ.equals("1")) {
				m.what = 3;
			} else {
				if ("0".equals(code)) {
					m.what = 9;
				} else {
					m.what = 4;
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

	/**
	 * Replaces the cached member rows of this user and group with the parsed server data, and it
	 * must run after XmlParsing has filled its lists.
	 */
	private void loadSqlInfo() {
		GroupMemberDao.GetGMemListData(GroupInfoActivity.this, SuperApp.MYMCN,
				gidStr);
		// Old rows are deleted first so that reinsertion does not duplicate members.
		if (GroupMemberDao.gMemListData.size() > 0) {
			String whereClause = "mymcn=? and gid=?";
			SQLiteDatabaseDao.getInstance(GroupInfoActivity.this).DeleteValue(
					"groupmember", whereClause,
					new String[] { SuperApp.MYMCN, gidStr });
		}
		int j = XmlParsing.GroupInfolist.size();
		String mpath = FileOperate.SD_FOUR_PATH;
		// One row per parsed member; the group-level fields (gnick, glocal, gsign, gmid) are
		// copied into every row, so any row can serve as the group header.
		for (int i = 0; i < j; i++) {
			ContentValues cvalues = new ContentValues();
			cvalues.put("gid", gidStr);
			cvalues.put("memid", XmlParsing.GroupInfolist.get(i).get("mid")
					.toString());
			// Path is SD_FOUR_PATH + "/h" + image, so an image value "abc.jpg" becomes
			// ".../habc.jpg".
			cvalues.put("memhead", mpath + "/h"
					+ XmlParsing.GroupInfolist.get(i).get("image"));
			cvalues.put("memname", XmlParsing.GroupInfolist.get(i).get("mark")
					.toString());
			cvalues.put("mymcn", SuperApp.MYMCN);
			cvalues.put("gnick", XmlParsing.GroupNick);
			cvalues.put("glocal", XmlParsing.GroupLocal);
			cvalues.put("gsign", XmlParsing.GroupSign);
			cvalues.put("gmid", XmlParsing.GroupMasterid);
			cvalues.put("extension1", "0");
			cvalues.put("extension2", "0");
			cvalues.put("extension3", "0");
			SQLiteDatabaseDao.getInstance(GroupInfoActivity.this).InsertValue(
					"groupmember", null, cvalues);
		}
		// Reloads the shared list so that callers see the rows just written.
		GroupMemberDao.GetGMemListData(GroupInfoActivity.this, SuperApp.MYMCN,
				gidStr);
		// Keeps the recent-chat entry's name in step with the server's group name.
		RencentlyDao.UpdateRecentDataM(GroupInfoActivity.this, gidStr,
				XmlParsing.GroupNick, "1");
	}

	/**
	 * Draws the header from row 0 and the grid from the whole list, so it needs a non-empty list;
	 * the delete button stays visible either way, and only the remove button depends on a MYMCN
	 * match with gmid.
	 */
	private void loadingInfo() {
		title_name.setText("群信息(" + GroupMemberDao.gMemListData.size() + "人)");
		group_name
				.setText(GroupMemberDao.gMemListData.get(0).get("gnick").toString());
		group_sign
				.setText(GroupMemberDao.gMemListData.get(0).get("gsign").toString());
		group_location
				.setText(GroupMemberDao.gMemListData.get(0).get("glocal").toString());
		adapter = new GroupInfoAdapter(GroupMemberDao.gMemListData,
				GroupInfoActivity.this, animateFirstListener, imageLoader);
		girdview.setAdapter(adapter);
		if (SuperApp.MYMCN.equals(GroupMemberDao.gMemListData.get(0).get("gmid")
				.toString())) {
			removie_gourp_mem.setVisibility(View.VISIBLE);
			exit_group.setVisibility(View.VISIBLE);
		} else {
			removie_gourp_mem.setVisibility(View.GONE);
			exit_group.setVisibility(View.VISIBLE);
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
}
