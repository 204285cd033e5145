/*
 * Shows the profile of another user and lets the viewer send a friend request or take that user
 * off the blacklist. onCreate reads the first entry of the shared XmlParsing.userInfoList, fills
 * the views and turns the launch mode in "jumpstatu" into the relation code relatedStr. onClick
 * uses relatedStr to send one of two XML requests through SuperClient. Receive maps each
 * comma-separated reply to a Message.what code. The handler then does the UI and database work for
 * that code on the thread that created it.
 */
package com.torratia.fleethxt.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.img.ImageDownLoad;
import com.torratia.fleethxt.model.UserInfo;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.speech.FileOperate;
import com.torratia.fleethxt.sql.FriendAddDao;
import com.torratia.fleethxt.sql.FriendListDao;
import com.torratia.fleethxt.sql.SQLiteDatabaseDao;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.trferpro.XmlParsing;
import com.torratia.fleethxt.util.CharacterParser;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;

import java.util.List;

public class StrangeUserInfoActivity extends BaseChatActivity implements View.OnClickListener, IMessage, IFileMessage {
	private Button title_left_btns;
	private TextView title_name;
	private ImageView user_head;
	private TextView user_name;
	private TextView mcn;
	private ImageView user_sex;
	private TextView user_region;
	private TextView user_signature;
	private TextView add_friend_btn;
	List<UserInfo> uList;
	String uData = "";
	String leftName = "";
	String jumpstatu = "";
	/**
	 * Relation code that sets both the button label and what a click does: "0" sends an add
	 * request, "3" removes the blacklist entry, and "1" or "2" do nothing. It stays "" when the
	 * user list is empty, so the button then has no effect.
	 */
	String relatedStr = "";
	String friendId = "";
	String friendNick = "";
	String friendHead = "";
	/**
	 * emfid is the account value exactly as returned in the user list, and it is what every
	 * request and database row uses; fid is the form derived from it by GetMcnRules and is only
	 * shown on screen.
	 */
	String fid = "";
	String emfid = "";
	String sortStr = "";
	private String[] data;
	DisplayImageOptions options;
	private CharacterParser characterParser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_info);
		// Both caches are off, so the head is decoded again on each display; RGB_565 uses 2 bytes
		// per pixel instead of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_head80) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.chat_nosdcard_bg) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_head80) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(false) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		// The activity is an IMessage and is registered here, before any Send from onClick can
		// run.
		SuperClient.GetInstance().Init(this);

		Bundle bundle = getIntent().getExtras();
		leftName = bundle.getString("leftName");
		jumpstatu = bundle.getString("jumpstatu");
		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.detail_info));
		user_head = (ImageView) findViewById(R.id.user_head);
		user_name = (TextView) findViewById(R.id.user_name);
		mcn = (TextView) findViewById(R.id.mcn);
		user_sex = (ImageView) findViewById(R.id.user_sex);
		user_region = (TextView) findViewById(R.id.user_region);
		user_signature = (TextView) findViewById(R.id.user_signature);
		add_friend_btn = (TextView) findViewById(R.id.add_friend_btn);
		add_friend_btn.setOnClickListener(this);

		// Only index 0 is read; with an empty list none of the views below are filled.
		uList = XmlParsing.userInfoList;
		if (uList.size() > 0) {
			emfid = uList.get(0).getMcn();
			fid = SuperApp.GetMcnRules(emfid);
			// equals is called on the extra itself, so "jumpstatu" must be present whenever the
			// list is non-empty; any value other than "0", "2" or "3" keeps the server's relation
			// unset, and the button keeps its layout text.
			if (jumpstatu.equals("0")) {// 搜索联系人
				relatedStr = uList.get(0).getRelate();
				mcn.setText(getString(R.string.haiid) + fid);
				// 根据mcn去查看是否我把他屏蔽
				String fd = SuperApp.GetMcnEncryptionRules(fid);
				// When IsBlack returns false the relation code is forced to "3", replacing the
				// value read from the server.
				boolean isIsBlack = FriendListDao.IsBlack(this, fd);
				if (!isIsBlack) {
					relatedStr = "3";
				} else {

				}
			} else if (jumpstatu.equals("2")) {// 手动添加好友
				relatedStr = "2";
				// friendId only feeds the displayed ID in this branch; relation "2" makes a click
				// a no-op.
				friendId = bundle.getString("mcnacount");
				mcn.setText(getString(R.string.haiid) + SuperApp.GetMcnRules(friendId));
			} else if (jumpstatu.equals("3")) {// 二维码扫码
				relatedStr = "3";
				mcn.setText(getString(R.string.show_hint) + fid);
			}
			friendNick = uList.get(0).getNick();
			String mpath = FileOperate.SD_FOUR_PATH;
			friendHead = uList.get(0).getImage();
			// A 7-character value is taken as a bare file name: a download is started and the
			// local path is used instead, e.g. "abc.jpg" becomes SD_FOUR_PATH + "/habc.jpg"; any
			// other value is shown as a file path as it stands.
			if (friendHead.length() == 7) {
				String fimg = mpath + "/h" + friendHead;
				ImageDownLoad.GetInstance().DownFHead(this, friendHead);
				friendHead = fimg;
			}

			user_name.setText(friendNick);
			imageLoader.displayImage("file://" + friendHead, user_head, options, animateFirstListener);
			String sexValue = uList.get(0).getSex();
			// "0" and any unknown value leave the sex icon as the layout default.
			if (sexValue.equals("0")) {

			} else if (sexValue.equals("1")) {
				user_sex.setImageResource(R.drawable.sex_male);
			} else if (sexValue.equals("2")) {
				user_sex.setImageResource(R.drawable.sex_female);
			}

			user_region.setText(uList.get(0).getLocal());
			user_signature.setText(uList.get(0).getSign());

			if (relatedStr.equals("0")) {// 未添加
				add_friend_btn.setText(getString(R.string.add_address_book));
			} else if (relatedStr.equals("2")) {// 等待验证
				add_friend_btn.setText(getString(R.string.wait_validation));
			} else if (relatedStr.equals("1")) {// 已是好友
				add_friend_btn.setText(getString(R.string.is_friend));
			} else if (relatedStr.equals("3")) {// 暂时拉黑
				add_friend_btn.setText(getString(R.string.remove_blacklist));
			}
		}
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The file client is handed this activity again on every resume, not only on creation.
		SuperFileClient.GetInstance().InitFile(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_friend_btn:
			if (relatedStr.equals("0")) {
				try {
					List<String> friendidStr = FriendListDao.GetFriendID(this, emfid);
					// 判断手机是否已存在，黑名单存在，直接移除黑名单
					if (friendidStr.size() > 0) {// 如果存在
						RemoveBlack();
					}
					// Request "105"; its reply is matched by the "105" branch in Receive.
					String xml = XmlGenerate.SubUidAidGeneraXml("105", SuperApp.MYMCN, emfid);
					boolean isSend = SuperClient.GetInstance().Send(xml);
					if (isSend) {
						// Disabling the button blocks duplicate requests, but relatedStr stays "0"
						// afterwards.
						add_friend_btn.setEnabled(false);
					} else {
						SuperApp.SingleToast(this, getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (relatedStr.equals("2")) {

			} else if (relatedStr.equals("1")) {

			} else if (relatedStr.equals("3")) {
				RemoveBlack();
			}
			break;
		case R.id.title_left_btns:
			finish();
			break;
		}
	}

	// 移除黑名单
	private void RemoveBlack() {
		try {
			if (!SuperApp.detect(this)) {
				SuperApp.SingleToast(this, getString(R.string.please_check_network_con), Toast.LENGTH_SHORT);
			} else {
				// Request "132"; a success reply becomes what 2, which deletes the local row and
				// closes the page.
				String xml = XmlGenerate.AddRemoveBlackGeneraXml("132", SuperApp.MYMCN, emfid, "0");
				boolean isSend = SuperClient.GetInstance().Send(xml);
				if (!isSend) {
					SuperApp.SingleToast(this, getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void Connect() {

	}

	@Override
	public void Receive(String xml) {
		// A reply needs at least three comma-separated fields, otherwise reading data[2] throws.
		data = xml.split(",");
		String seq = data[0];
		String succ = data[1];
		String code = data[2];
		Message m = new Message();
		if (seq.equals("105")) {
			// succ is trimmed only for the "1" test, so a value such as " 0" matches neither
			// branch and leaves what at 0.
			if (succ.trim().equals("1")) {
				m.what = 1;
			} else if (succ.equals("0")) {
				if ("0".equals(code)) {
					m.what = 9;
				} else {
					m.what = 4;
				}
			}
		} else if (seq.equals("132")) {
			if (succ.trim().equals("1")) {
				m.what = 2;
			} else if (succ.equals("0")) {
				if ("0".equals(code)) {
					m.what = 9;
				} else {
					m.what = 4;
				}
			}
		} else if (seq.equals("32")) {
			if (succ.trim().equals("1")) {
				m.what = 2;
			} else if (succ.equals("0")) {
				if ("0".equals(code)) {
					m.what = 9;
				} else {
					m.what = 4;
				}
			}
		}
		// Sent even when no branch matched; what 0 is ignored by the handler, so unknown replies
		// do nothing.
		handler.sendMessage(m);
	}

	@Override
	public void Error(Exception ex) {

	}

	@Override
	public void DisConnect() {

	}

	/**
	 * Created during construction of the activity, so handleMessage runs on that thread and may
	 * touch views, unlike Receive.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// 添加成功
				add_friend_btn.setText(getString(R.string.alerdy_send_request));
				characterParser = CharacterParser.getInstance();
				String pinyin = characterParser.getSelling(friendNick);
				// First pinyin letter becomes the index key: a name whose pinyin starts with
				// "zhang" gives "Z", and a nickname whose first character has no A-Z spelling
				// gives "#".
				String sortString = pinyin.substring(0, 1).toUpperCase();
				if (sortString.matches("[A-Z]")) {
					sortStr = sortString.toUpperCase();
				} else {
					sortStr = "#";
				}
				// The row is stored under emfid, the account the add request was sent to.
				FriendAddDao.AddRequestAFData(StrangeUserInfoActivity.this, SuperApp.MYMCN, emfid, friendNick, friendHead, sortStr, "0", "0");
				SuperApp.SingleToast(StrangeUserInfoActivity.this, getString(R.string.alerdy_send_request), Toast.LENGTH_SHORT);
			}
			if (msg.what == 2) {
				// 移除黑名单
				String whereClause = "mcn=?";
				// Deletes by the raw emfid in the mcn column, then finishes because the shown
				// relation is now stale.
				SQLiteDatabaseDao.getInstance(StrangeUserInfoActivity.this).DeleteValue("friendlist", whereClause, new String[] { emfid });
				SuperApp.SingleToast(StrangeUserInfoActivity.this, getString(R.string.alerdy_remove_blacklist), Toast.LENGTH_SHORT);
				finish();
			}
			if (msg.what == 4) {
				// 添加失败
				SuperApp.SingleToast(StrangeUserInfoActivity.this, getString(R.string.request_fails), Toast.LENGTH_SHORT);
			}
			if (msg.what == 9) {// 账户无法使用
				// Failure with code "0", from either request, refreshes the stored balance value
				// before the toast.
				SuperApp.UpdateYueValue(StrangeUserInfoActivity.this);
				SuperApp.SingleToast(StrangeUserInfoActivity.this, getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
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
