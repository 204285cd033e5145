/*
 * Shows one friend's profile. It takes the friend id, remark and head path from the launching
 * intent, fills the fields from the locally cached profile when one exists, and asks the server
 * for fresh data with request code "106". Replies reach Receive as comma-separated text, which
 * becomes a message code for the handler. On success the handler redraws the fields and writes
 * nickname, head path, sex, region, remark and signature into several local tables. onResume
 * re-registers with both socket clients and refreshes the remark from the friend list.
 */
package com.torratia.fleethxt.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.torratia.fleethxt.sql.FriendInfoDao;
import com.torratia.fleethxt.sql.FriendListDao;
import com.torratia.fleethxt.sql.RencentlyDao;
import com.torratia.fleethxt.sql.SQLiteDatabaseDao;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.trferpro.XmlParsing;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;

import java.util.List;

public class FriendInfoActivity extends BaseChatActivity implements
		OnClickListener, IMessage, IFileMessage {
	String uData = "";
	private Button title_left_btns;
	private ImageButton title_right_btn;
	private TextView title_name;
	private ImageView friend_head, user_sex;
	private TextView friend_mark, friend_name, mcn, friend_region,
			friend_signature;
	private TextView go_chat_btn;
	DisplayImageOptions options;
	/**
	 * Set from XmlParsing.userInfoList when a successful reply is handled; only its first entry is
	 * used.
	 */
	List<UserInfo> uList;
	/**
	 * Set from the launch extras. friendhead is replaced by the server's head path when the reply
	 * carries one, and friendmark by the friend-list remark in onResume.
	 */
	String friendid = "";
	String friendmark = "";
	String friendhead = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend_info);
		// Memory and disc caching are off, so the head file is read again on every display. The
		// stub and failure images are the default head.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head80)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.chat_nosdcard_bg)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_head80)
				// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(false)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(false)
				// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		// Registers this activity with the socket client before NetGetfInfo sends the request
		// below.
		SuperClient.GetInstance().Init(this);
		Bundle bundle = this.getIntent().getExtras();
		// getExtras() is used without a null check, so this screen must be started with a bundle
		// holding these three keys.
		friendid = bundle.getString("friendid");
		friendmark = bundle.getString("friendmark");
		friendhead = bundle.getString("friendhead");
		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_right_btn = (ImageButton) findViewById(R.id.title_right_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		friend_head = (ImageView) findViewById(R.id.friend_head);
		friend_mark = (TextView) findViewById(R.id.friend_mark);
		friend_name = (TextView) findViewById(R.id.friend_name);
		mcn = (TextView) findViewById(R.id.mcn);
		user_sex = (ImageView) findViewById(R.id.user_sex);
		friend_region = (TextView) findViewById(R.id.friend_region);
		friend_signature = (TextView) findViewById(R.id.friend_signature);
		go_chat_btn = (TextView) findViewById(R.id.go_chat_btn);
		title_name.setText(getString(R.string.detail_info));
		friend_mark.setText(friendmark);
		go_chat_btn.setText(getString(R.string.send_msg));

		friend_head.setOnClickListener(this);
		title_left_btns.setOnClickListener(this);
		go_chat_btn.setOnClickListener(this);
		title_right_btn.setOnClickListener(this);

		try {
			// MYMCN must be loaded before NetGetfInfo, because both the cache query and the
			// request use it. It is an empty string if "mcn" was never saved.
			SuperApp.MYMCN = this.getSharedPreferences("myinfo", Context.MODE_PRIVATE).getString(
					"mcn", "");
			// With no network the screen shows a toast and closes without sending. onCreate still
			// runs to its end, so addActivity is still called.
			if (!SuperApp.detect(this)) {
				SuperApp.SingleToast(this,
						getString(R.string.please_check_network_con),
						Toast.LENGTH_SHORT);
				this.finish();
			} else {
				NetGetfInfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		MyApplication.getInstance().addActivity(this);
	}

	/**
	 * Shows cached data first, then decides whether to ask the server. When IsNetWorkTypes returns
	 * false, the request goes out only if nothing is cached. Otherwise it is always sent. Example:
	 * false with one cached row gives no send; isSend stays true, so no failure toast appears.
	 */
	private void NetGetfInfo() {
		try {
			List<UserInfo> ul = FriendInfoDao.GetAddressBook(this,
					SuperApp.MYMCN, friendid);
			if (ul.size() > 0) {
				LoadLocalData(ul);
			}
			boolean isSend = true;
			boolean iSp = SuperApp.IsNetWorkTypes(this);
			String xml = XmlGenerate.SubUidAidGeneraXml("106", SuperApp.MYMCN,
					friendid);
			// 向服务器请求好友信息
			if (!iSp) {
				if (ul.size() == 0) {
					isSend = SuperClient.GetInstance().Send(xml);
				}
			} else {
				isSend = SuperClient.GetInstance().Send(xml);
			}
			if (!isSend) {
				SuperApp.SingleToast(this, getString(R.string.app_content_fail),
						Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SuperClient.GetInstance().Init(this);
		SuperFileClient.GetInstance().InitFile(this);
		// Another screen can ask for this one to close by storing 1 under "finishfriendinfo". The
		// flag is reset to 0 first, so it takes effect once. The rest of onResume still runs after
		// finish().
		SharedPreferences setinfo = getSharedPreferences("finishactivity", Context.MODE_PRIVATE);
		int finishFlag = setinfo.getInt("finishfriendinfo", 0);
		if (finishFlag == 1) {
			setinfo.edit().putInt("finishfriendinfo", 0).commit();
			this.finish();
		}
		// After this call the remark is read from FriendListDao.fmarkStr; null keeps the remark
		// already shown.
		FriendListDao.GetFriendHeadAndMark(this, friendid);
		// 好友列表中存在备注，则更新显示
		if (FriendListDao.fmarkStr != null) {
			friendmark = FriendListDao.fmarkStr;
			friend_mark.setText(friendmark);
		}
	}

	private void LoadLocalData(List<UserInfo> ul) {
		String nick = getString(R.string.nickname) + ul.get(0).getNick();
		String fimg = ul.get(0).getImage();
		String sexValue = ul.get(0).getSex();
		String local = ul.get(0).getLocal();
		String sign = ul.get(0).getSign();
		mcn.setText(getString(R.string.haiid) + SuperApp.GetMcnRules(friendid));
		friend_name.setText(nick);
		imageLoader.displayImage("file://" + fimg, friend_head, options,
				animateFirstListener);
		// "1" selects the male icon and "2" the female icon. "0" and any other value leave the
		// icon from the layout.
		if (!sexValue.equals("0")) {
			if (sexValue.equals("1")) {
				user_sex.setImageResource(R.drawable.sex_male);
			} else if (sexValue.equals("2")) {
				user_sex.setImageResource(R.drawable.sex_female);
			}
		}
		friend_region.setText(local);
		friend_signature.setText(sign);
	}

	@Override
	public void onClick(View v) {
		Intent intent, intents, intentPhoto;
		Bundle bundle, bundles, bundlePhoto;
		switch (v.getId()) {
		case R.id.friend_head:
			// The photo viewer opens only when the head path is longer than 10 characters, so an
			// empty or short value does nothing.
			if (friendhead.length() > 10) {
				intentPhoto = new Intent(FriendInfoActivity.this,
						FriendHeadPhotoActivity.class);
				bundlePhoto = new Bundle();
				bundlePhoto.putString("friendid", friendid);
				bundlePhoto.putString("friendhead", friendhead);
				intentPhoto.putExtras(bundlePhoto);
				startActivity(intentPhoto);
			}

			break;
		case R.id.title_left_btns:
			this.finish();
			break;
		// Passes the current remark, which onResume may have refreshed, to the settings screen.
		case R.id.title_right_btn:
			intents = new Intent(FriendInfoActivity.this,
					FriendInfoSetActivity.class);
			bundles = new Bundle();
			bundles.putString("friendid", friendid);
			bundles.putString("friendmark", friendmark);
			intents.putExtras(bundles);
			startActivity(intents);
			break;
		// Passes the current remark and head path, then closes this screen, so Back from the chat
		// does not return here.
		case R.id.go_chat_btn:// 发消息，打开与好友的聊天界面
			intent = new Intent(FriendInfoActivity.this,
					FriendChatActivity.class);
			bundle = new Bundle();
			bundle.putString("friendid", friendid);
			bundle.putString("friendmark", friendmark);
			bundle.putString("friendhead", friendhead);
			intent.putExtras(bundle);
			startActivity(intent);
			this.finish();
		}
	}

	@Override
	public void Connect() {

	}

	@Override
	public void Receive(String xml) {
		// Expects at least three comma-separated fields: request code, success flag and result
		// code. Fewer fields throw an index exception here.
		String[] data = xml.split(",");
		String seq = data[0];
		String succ = data[1];
		String code = data[2];
		Message m = new Message();
		// For "106,1,x" what is 1. For "106,0,0" it is 9. For "106,0,anything else" it is 2. Any
		// other code or flag leaves what at 0, which the handler ignores, though the message is
		// still sent.
		if (seq.equals("106")) {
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
	public void FileReceive(String xml) {

	}

	@Override
	public void FileError(Exception ex) {

	}

	@Override
	public void FileDisConnect() {

	}

	/**
	 * The no-argument Handler binds to the looper of the thread creating the activity, normally
	 * the main thread, so the view updates below run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 获取好友信息成功，更新界面和本地数据
			if (msg.what == 1) {
				uList = XmlParsing.userInfoList;
				if (uList.size() > 0) {
					String mpath = FileOperate.SD_FOUR_PATH, listpath = uList
							.get(0).getImage(), nick = uList.get(0).getNick(), fimg = "";
					// A head name is used only when it is exactly 7 characters. For example,
					// "abc1234" gives SD_FOUR_PATH + "/habc1234", becomes friendhead, and starts
					// the download. Otherwise fimg stays "", and that empty path is what the table
					// updates below store.
					if (listpath.length() == 7) {
						fimg = mpath + "/h" + listpath;
						friendhead = fimg;
						ImageDownLoad.GetInstance().DownFHead(
								FriendInfoActivity.this, listpath);
					}
					String sexValue = uList.get(0).getSex();
					String local = uList.get(0).getLocal();
					String sign = uList.get(0).getSign();
					mcn.setText(getString(R.string.haiid)
							+ SuperApp.GetMcnRules(friendid));
					friend_name.setText(getString(R.string.nickname) + nick);
					imageLoader.displayImage("file://" + fimg, friend_head,
							options, animateFirstListener);
					if (!sexValue.equals("0")) {
						if (sexValue.equals("1")) {
							user_sex.setImageResource(R.drawable.sex_male);
						} else if (sexValue.equals("2")) {
							user_sex.setImageResource(R.drawable.sex_female);
						}
					}
					friend_region.setText(local);
					friend_signature.setText(sign);
					// 本地无该好友资料则新增，否则更新
					List<UserInfo> ul = FriendInfoDao.GetAddressBook(
							FriendInfoActivity.this, SuperApp.MYMCN, friendid);
					// With no cached row the profile is inserted. Otherwise the reservedsix row
					// whose extension1 equals the friend id is updated.
					if (ul.size() == 0) {
						FriendInfoDao.AddFuData(FriendInfoActivity.this,
								SuperApp.MYMCN, friendid, nick, fimg, sexValue,
								local, friendmark, sign);
					} else {
						ContentValues vs = new ContentValues();
						vs.put("extension2", nick);// 昵称
						vs.put("extension3", fimg);// 头像
						vs.put("extension4", sexValue);// 性别
						vs.put("extension5", local);// 地区
						vs.put("extension6", friendmark);// 备注
						vs.put("extension7", sign);// 个性签名
						SQLiteDatabaseDao
								.getInstance(FriendInfoActivity.this)
								.UpdateValue("reservedsix", vs,
										"extension1=?",
										new String[] { friendid });
					}
					// 更新好友列表中的头像和备注
					ContentValues cvalues = new ContentValues();
					// The same head path and remark go into the friend-list row keyed by the
					// friend id. The new-friend, recent-contact and chat-record rows below get the
					// same head path, so other screens show the same head.
					cvalues.put("image", fimg);
					cvalues.put("mark", friendmark);
					String whereClausef = "mcn=?";
					SQLiteDatabaseDao.getInstance(FriendInfoActivity.this)
							.UpdateValue("friendlist", cvalues,
									whereClausef, new String[] { friendid });

					// 更新新朋友表中的头像
					ContentValues cvaluen = new ContentValues();
					cvaluen.put("nfimage", fimg);
					String whereClausen = "nfmcn=?";
					SQLiteDatabaseDao.getInstance(FriendInfoActivity.this)
							.UpdateValue("newfriend", cvaluen,
									whereClausen, new String[] { friendid });

					// 更新最近联系人
					RencentlyDao.UpdateRecentDataMH(FriendInfoActivity.this,
							friendid, friendmark, fimg, "0");

					// 聊天记录更新头像
					ContentValues cvaluegc = new ContentValues();
					cvaluegc.put("uimage", fimg);
					SQLiteDatabaseDao.getInstance(FriendInfoActivity.this)
							.UpdateValue("groupchat", cvaluegc, "fromid=?",
									new String[] { friendid });

				}
			}
			if (msg.what == 2) {
				SuperApp.SingleToast(FriendInfoActivity.this,
						getString(R.string.request_fails), Toast.LENGTH_SHORT);
			}
			// Code 9 shows its message and then closes the screen, unlike code 2, which only shows
			// a toast.
			if (msg.what == 9) {
				SuperApp.SingleToast(FriendInfoActivity.this,
						getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
				FriendInfoActivity.this.finish();
			}

		}
	};
}
