/*
 * Turns XML replies and server pushes, each rooted at an iq element, into local database rows,
 * preference values, broadcasts and callbacks. ParsingSeq first reads the iq seq attribute with a
 * throwaway parser. It then hands a separate, unread stream over the same bytes to the one handler
 * that the seq number selects. ParsingAb sends every address-book reply to AddressBookReadXml.
 * Handlers write through SQLiteDatabaseDao and the table DAOs, keep the current account id in
 * SuperApp.MYMCN, and leave query results in static fields such as userInfoList, GroupInfolist and
 * versionHashMap. A reply usually ends with a "seq,succ,code" string passed to the callback, while
 * a push that carries an id is answered with a receipt built by XmlGenerate.ReceiptGeneraXml and
 * sent through SuperClient. Most handlers read the context field, which only ParsingSeq and
 * ParsingAb assign, so one of them must run on an instance before a handler is called directly.
 */
package com.torratia.fleethxt.trferpro;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Xml;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.model.PublicServiceInfoModel;
import com.torratia.fleethxt.model.SortModel;
import com.torratia.fleethxt.model.SubscribeInfoModel;
import com.torratia.fleethxt.model.UserInfo;
import com.torratia.fleethxt.socket.IAbMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.speech.FileOperate;
import com.torratia.fleethxt.sql.AllGroupDao;
import com.torratia.fleethxt.sql.FriendAddDao;
import com.torratia.fleethxt.sql.FriendChatDao;
import com.torratia.fleethxt.sql.FriendListDao;
import com.torratia.fleethxt.sql.GroupChatDao;
import com.torratia.fleethxt.sql.GroupMemberDao;
import com.torratia.fleethxt.sql.MsgStatisticalDao;
import com.torratia.fleethxt.sql.NewFriendDao;
import com.torratia.fleethxt.sql.PSCChatDao;
import com.torratia.fleethxt.sql.PSCListDao;
import com.torratia.fleethxt.sql.PhoneMsgChatDao;
import com.torratia.fleethxt.sql.PhoneMsgListDao;
import com.torratia.fleethxt.sql.PublicServiceChatDao;
import com.torratia.fleethxt.sql.PublicServiceListDao;
import com.torratia.fleethxt.sql.RencentlyDao;
import com.torratia.fleethxt.sql.SQLiteDatabaseDao;
import com.torratia.fleethxt.sql.SubscribeChatDao;
import com.torratia.fleethxt.sql.SubscribeListDao;
import com.torratia.fleethxt.sql.UserYueDao;
import com.torratia.fleethxt.util.CharacterParser;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.NoticeShowAllUtil;
import com.torratia.fleethxt.util.SuperApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import android.widget.Toast;

public class XmlParsing {

	/**
	 * Pinyin helper used to derive sort letters. Each handler that builds sort letters assigns it
	 * from CharacterParser.getInstance() just before use, so it stays null until one of them has
	 * run.
	 */
	private CharacterParser characterParser;
	/**
	 * Members of the last group-detail reply (seq 114). GroupInfoReadXml replaces the list when it
	 * starts and adds one map per list element, with the keys mid, image and mark. Being static,
	 * it is shared by every XmlParsing instance.
	 */
	public static ArrayList<HashMap<String, Object>> GroupInfolist;
	/**
	 * Result of the last upgrade reply (seq 125). UpdateVersionReadXml creates a new map and fills
	 * name, version and url only after the whole document has been read.
	 */
	public static HashMap<String, String> versionHashMap;
	/**
	 * Replaced on each call of UpdateVersionReadXml2 and filled with the keys vc and st after
	 * parsing.
	 */
	public static HashMap<String, String> versionHashMap2;
	/**
	 * RepeatLoginReadXml stores the tm and md attributes here. Nothing in this class creates the
	 * map, so it must already hold one when that handler runs; otherwise the put throws and the
	 * callback is skipped.
	 */
	public static HashMap<String, String> repeatlogin;
	/**
	 * Owner id, name, location and signature from the latest group-detail reply. GroupInfoReadXml
	 * overwrites them from the usr and gsign elements; until then they are empty strings.
	 */
	public static String GroupMasterid = "";
	public static String GroupNick = "";
	public static String GroupLocal = "";
	public static String GroupSign = "";
	public SortModel sortModel;
	/**
	 * Working object for user lookups. UserinfoReadXml and FriendinfoReadXml create a fresh one on
	 * the START_DOCUMENT event, fill it from usr and sign, and append it to userInfoList once
	 * parsing ends.
	 */
	public UserInfo userInfo;
	/**
	 * Static result list rebuilt on each user lookup. After a parse that reaches the end it holds
	 * exactly one UserInfo. That is true even when the reply had no usr element, in which case
	 * none of its setters were called.
	 */
	public static List<UserInfo> userInfoList;
	/**
	 * Same pattern for subscription searches (seq 137). SubscribeSearchXml creates it at
	 * START_DOCUMENT and adds it to scInfoList after parsing.
	 */
	public SubscribeInfoModel scInfo;
	public static List<SubscribeInfoModel> scInfoList;
	/**
	 * Same pattern for public-service details (seq 141), filled by PublicServiceInfoXml and added
	 * to psInfoList.
	 */
	public PublicServiceInfoModel psInfo;
	public static List<PublicServiceInfoModel> psInfoList;
	/**
	 * Set by ParsingSeq and ParsingAb on every call, so it always holds the context of the most
	 * recent message. Handlers use it for preferences, string resources, broadcasts and database
	 * access.
	 */
	private Context context;

	/**
	 * Snapshot filled by CloseMcnService with at most 30 entries from
	 * ActivityManager.getRunningServices.
	 */
	List<ActivityManager.RunningServiceInfo> serviceList;

	/**
	 * Entry point for socket messages routed by seq. All work runs synchronously on the calling
	 * thread. The seq scan catches and prints its own exceptions, and the handlers do the same, so
	 * a failing message simply produces no callback and no receipt.
	 */
	public void ParsingSeq(String xml, Context context, IMessage message) {
		// Stays 0 when no iq element with a numeric seq is found or the scan throws. A value of 0
		// sends the message to the default branch and FileMsgCommand.
		int Seq = 0;
		try {
			// Pauses the calling thread for 100 ms before each message. An interrupt is only
			// printed and parsing continues.
			Thread.currentThread().sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		this.context = context;
		ByteArrayInputStream tInputStringStream = null;
		try {
			// The stream handed to the handler is built only from non-blank text. For null or
			// blank input it stays null, and the chosen handler receives a null stream inside its
			// own try block.
			if (xml != null && !xml.trim().equals("")) {
				tInputStringStream = new ByteArrayInputStream(xml
						.getBytes("UTF-8"));
			}
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			// The seq scan reads its own byte array, so tInputStringStream is still unread at
			// position zero when the chosen handler parses it.
			xmlPullParser.setInput(new ByteArrayInputStream(xml.getBytes()),
					"UTF-8");
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					// Each iq start tag overwrites Seq, so when there are several iq elements the
					// last one decides. A missing or non-numeric seq makes parseInt throw, which
					// ends the scan and keeps the previous value.
					if ("iq".equals(nodeName)) {
						String Seqs = xmlPullParser.getAttributeValue(null,
								"seq");
						Seq = Integer.parseInt(Seqs);

					}
					break;
				case XmlPullParser.END_TAG:

					break;
				}
				eventType = xmlPullParser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Several codes share a handler. 32 and 132 go to AddBlackListReadXml. 101, 201, 301 and
		// 401 go to UsreLoginReadXml. 110 and 115 go to UpdateInfoReadXml. 117 and 118 go to
		// GeneraReadXml. 120 and 124 go to ClickReceiveReadXml. 147, 148 and 152 go to
		// GeneraParsXml. Codes 134 and 135 are consumed with no action. Any other value, including
		// the 0 left by a failed scan, reaches FileMsgCommand.
		switch (Seq) {
		case 32:
			AddBlackListReadXml(tInputStringStream, message);
			break;
		case 101:// 用户登录
			UsreLoginReadXml(tInputStringStream, message);
			break;
		case 102:// 用户注册
			UserRegReadXml(tInputStringStream, message);
			break;
		case 103:
			FriendsReadXmls(tInputStringStream, message);
			break;
		case 104:
			UserinfoReadXml(tInputStringStream, message);
			break;

		case 105:
			AddFriendReadXml(tInputStringStream, message);
			break;
		case 106:
			FriendinfoReadXml(tInputStringStream, message);
			break;

		case 110:
			UpdateInfoReadXml(tInputStringStream, message);
			break;

		case 1051:
			ReceiveRequestReadXmls(tInputStringStream, message);
			break;
		case 107:
			DeleteFriendReadXml(tInputStringStream, message);
			break;
		case 1071:
			DeleteFriendSReadXml(tInputStringStream, message);
			break;
		case 108:
			ChatMsgReadXml(tInputStringStream, message);
			break;
		case 133:
			SystemInfromReadXml(tInputStringStream, message);
			break;
		case 109:
			ParsingMyInfoReadXml(tInputStringStream, message);
			break;
		case 1241:
			ReceiveReadXml(tInputStringStream, message);
			break;
		case 1301:
			UserChongzhiOtherReadXml(tInputStringStream, message);
			break;
		case 111:
			CreateGroupReadXml(tInputStringStream, message);
			break;
		case 1111:
			CreateGroupsReadXml(tInputStringStream, message);
			break;
		case 112:
			ParsingReadXml(tInputStringStream, message);
			break;
		case 113:
			GroupChatMsgReadXml(tInputStringStream, message);
			break;
		case 114:
			GroupInfoReadXml(tInputStringStream, message);
			break;
		case 115:
			UpdateInfoReadXml(tInputStringStream, message);
			break;
		case 116:
			DeleteGroupReadXml(tInputStringStream, message);
			break;
		case 1161:
			DeleteGroupsReadXml(tInputStringStream, message);
			break;
		case 117:
			GeneraReadXml(tInputStringStream, message);
			break;
		case 118:
			GeneraReadXml(tInputStringStream, message);
			break;
		case 130:
			UserChongzhiReadXml(tInputStringStream, message);
			break;
		case 120:
			ClickReceiveReadXml(tInputStringStream, message);
			break;
		case 124:
			ClickReceiveReadXml(tInputStringStream, message);
			break;
		case 125:
			UpdateVersionReadXml(tInputStringStream, message);
			break;
		case 126:
			ResetServiceReadXml(tInputStringStream, message);
			break;
		case 132:

			AddBlackListReadXml(tInputStringStream, message);
			break;
		case 134:
		case 135:
			// 134 and 135 end here: no handler runs, so nothing is stored, acknowledged or
			// reported.
			break;
		case 136:
			SubscribeListXml(tInputStringStream, message);
			break;
		case 137:
			SubscribeSearchXml(tInputStringStream, message);
			break;
		case 138:
			SubscribeFocusXml(tInputStringStream, message);
			break;
		case 139:
			SubscribeMsgXml(tInputStringStream, message);
			break;
		case 140:
			PublicServiceListXml(tInputStringStream, message);
			break;
		case 141:
			PublicServiceInfoXml(tInputStringStream, message);
			break;
		case 142:
			PublicServiceMsgXml(tInputStringStream, message);
			break;
		case 144:
			ChatMsgCSReadXml(tInputStringStream, message);
			break;
		case 145:
			AnotherLoginReadXml(tInputStringStream, message);
			break;
		case 146:
			AppVersionPush(tInputStringStream, message);
			break;
		case 147:
			GeneraParsXml(tInputStringStream, message);
			break;
		case 148:
			GeneraParsXml(tInputStringStream, message);
			break;
		case 149:
			MsgStatisticsReadXml(tInputStringStream, message);
			break;
		case 150:
			PhoneMsgReceiptReadXml(tInputStringStream, message);
			break;
		case 151:
			ReceivePhoneMsgReceiptReadXml(tInputStringStream, message);
			break;
		case 152:
			GeneraParsXml(tInputStringStream, message);
			break;
		case 201:
			UsreLoginReadXml(tInputStringStream, message);
			break;

		case 301:
			UsreLoginReadXml(tInputStringStream, message);
			break;

		case 401:
			UsreLoginReadXml(tInputStringStream, message);
			break;

		default:

			// Fallback for codes not listed above. FileMsgCommand reacts only to iq text "129" or
			// "135" and never calls back.
			FileMsgCommand(tInputStringStream, message);
			break;
		}

	}


	/**
	 * Same pause and stream preparation as ParsingSeq, but without a seq dispatch. The stream
	 * always goes to AddressBookReadXml, and the result is reported through IAbMessage.AbReceive
	 * instead of IMessage.Receive.
	 */
	public void ParsingAb(String xml, Context context, IAbMessage message) {
		try {
			Thread.currentThread().sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		this.context = context;
		ByteArrayInputStream tInputStringStream = null;
		try {
			if (xml != null && !xml.trim().equals("")) {
				tInputStringStream = new ByteArrayInputStream(xml
						.getBytes("UTF-8"));
			}
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new ByteArrayInputStream(xml.getBytes()),
					"UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		}

		AddressBookReadXml(tInputStringStream, message);
	}

	// 用户登录
	public void UsreLoginReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		// Login reply (seq 101, 201, 301 or 401). Values gathered across the document are sent
		// once at the end as "seq,succ,code". An absent code element makes the third part the text
		// "null". Example: iq seq 101 succ 0 with a code element of 3 gives "101,0,3".
		try {
			final SharedPreferences dvInfo = context.getSharedPreferences(
					"dataversion", context.MODE_PRIVATE);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			// Slot 0 holds seq, slot 1 holds succ and slot 2 holds the code text.
			String[] strs = new String[3];
			SharedPreferences setinfo = context.getSharedPreferences("myinfo",
					context.MODE_PRIVATE);
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						strs[1] = xmlPullParser.getAttributeValue(null, "succ");

						// Any succ other than "0" requires a version attribute with at least four
						// comma-separated parts: friend-list, my-info, all-group and app versions.
						// Example: "4,2,9,15" sets FRIENDLIST_VER "4", MYINFO_VER "2",
						// ALLGROUP_VER "9" and APP_VER "15". A missing succ, a missing version or
						// fewer parts throws, and then no callback is made.
						if (!strs[1].equals("0")) {

							String serversion = xmlPullParser
									.getAttributeValue(null, "version");
							String[] versionArray = serversion.split(",");
							SuperApp.FRIENDLIST_VER = versionArray[0];
							SuperApp.MYINFO_VER = versionArray[1];
							SuperApp.ALLGROUP_VER = versionArray[2];
							SuperApp.APP_VER = versionArray[3];
							// Only the group and app versions are persisted, under "sgpv" and
							// "appv" in the dataversion preferences; the other two live only in
							// SuperApp.
							dvInfo.edit()
									.putString("sgpv", SuperApp.ALLGROUP_VER)
									.commit();
							dvInfo.edit()
									.putString("appv", SuperApp.APP_VER)
									.commit();
							// succ "2" also records fleetone = "fleetnet" in the nettype
							// preferences, the same write that ResetServiceReadXml makes.
							if (strs[1].equals("2")) {
								SharedPreferences spnt = context
										.getSharedPreferences("nettype",
												context.MODE_PRIVATE);
								spnt.edit().putString("fleetone", "fleetnet")
										.commit();
							}
						}
					}
					else if ("mcn".equals(nodeName)) {
						// The mcn text becomes the current account id, both in SuperApp.MYMCN and
						// in myinfo "mcn". Many later handlers reload it from there when they
						// start.
						SuperApp.MYMCN = xmlPullParser.nextText();
						setinfo.edit().putString("mcn", SuperApp.MYMCN)
								.commit();
					} else if ("code".equals(nodeName)) {
						strs[2] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					} else if (nodeName.equals("fun")) {
						String fun = xmlPullParser.nextText();
						// Each fun element's text is passed to SuperApp.FunStartClose as soon as
						// it is met, before the callback runs.
						SuperApp.FunStartClose(context, fun);
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();
			message.Receive(strs[0] + "," + strs[1] + "," + strs[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only tm and md of iq are used here. They are sent in a com.fleethxt.another_cast_h broadcast
	 * as lgtime and lgmodel, and are null when absent. The callback is never called.
	 */
	public void AnotherLoginReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String lgtime = "";
			String lgmodel = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						xmlPullParser.getAttributeValue(null, "seq");
						xmlPullParser.getAttributeValue(null, "sl");
						lgtime = xmlPullParser.getAttributeValue(null, "tm");
						lgmodel = xmlPullParser.getAttributeValue(null, "md");

					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();

			// The broadcast goes out only after the whole document has been read, so a parse error
			// skips it.
			Intent receiverintent = new Intent();
			receiverintent.setAction("com.fleethxt.another_cast_h");
			receiverintent.putExtra("lgtime", lgtime);
			receiverintent.putExtra("lgmodel", lgmodel);
			context.sendBroadcast(receiverintent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 用户注册
	public void UserRegReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		// Registration reply (seq 102). The third callback field holds the text of whichever mcn
		// or code element comes later in the document; without either it is "null".
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String[] strs = new String[3];
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						strs[1] = xmlPullParser.getAttributeValue(null, "succ");

					} else if ("mcn".equals(nodeName)) {
						strs[2] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					} else if ("code".equals(nodeName)) {
						strs[2] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();
			message.Receive(strs[0] + "," + strs[1] + "," + strs[2]);
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	// 添加好友请求
	public void AddFriendReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {

		// Seq 105 has two shapes. An iq with an id is a pushed friend request: friendmcn,
		// friendnick and image from usr go to NewFriendRequest, which stores and acknowledges it,
		// and no callback is made. An iq without an id is the reply to our own request: the
		// callback gets "seq,succ,code", with code defaulting to "0" until a code element replaces
		// it.
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String[] strs = new String[3];
			String id = "";
			String fmark = "";
			context.getString(R.string.request_add_friend);
			String friendMcn = "";
			String fimg = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						if (xmlPullParser.getAttributeValue(null, "id") != null) {
							id = xmlPullParser.getAttributeValue(null, "id");
						} else {
							strs[1] = xmlPullParser.getAttributeValue(null,
									"succ");
							strs[2] = "0";
						}

					} else if ("usr".equals(nodeName)) {
						friendMcn = xmlPullParser.getAttributeValue(null,
								"friendmcn");
						fmark = xmlPullParser.getAttributeValue(null,
								"friendnick");
						fimg = xmlPullParser.getAttributeValue(null, "image");

					} else if ("code".equals(nodeName)) {
						strs[2] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();
			// id stays empty only when the iq had no id attribute, which is the reply case.
			if (id.length() == 0) {
				message.Receive(strs[0] + "," + strs[1] + "," + strs[2]);
			} else {
				NewFriendRequest(friendMcn, fmark, fimg, id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 好友请求
	public void ReceiveRequestReadXmls(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		// Seq 1051 push, always a friend request. SuperApp.MYMCN is reloaded from myinfo first, so
		// NewFriendRequest looks up and stores rows under the saved account.
		XmlPullParser xmlPullParser = Xml.newPullParser();
		final SharedPreferences getinfo = context.getSharedPreferences(
				"myinfo", Context.MODE_PRIVATE);

		SuperApp.MYMCN = getinfo.getString("mcn", "");

		try {

			String id = "";
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String fmark = "";
			context.getString(R.string.request_add_friend);
			String friendMcn = "";
			String fimg = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {

						id = xmlPullParser.getAttributeValue(null, "id");

					} else if ("usr".equals(nodeName)) {
						friendMcn = xmlPullParser.getAttributeValue(null,
								"friendmcn");
						fmark = xmlPullParser.getAttributeValue(null,
								"friendnick");
						fimg = xmlPullParser.getAttributeValue(null, "image");

					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}

				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();
			// Unlike AddFriendReadXml there is no reply path, so the message always ends in
			// NewFriendRequest and never reaches the callback.
			NewFriendRequest(friendMcn, fmark, fimg, id);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stores at most one pending request per friend and account, then notifies and acknowledges.
	 * The image column holds a path: an fimg of "12" becomes SD_FOUR_PATH + "/h12". The last
	 * parameter carries the push id despite its name. The receipt is sent even when the request
	 * was already stored, so a repeated push is still acknowledged.
	 */
	private void NewFriendRequest(String friendMcn, String fmark, String fimg,
			String strs) {
		try {
			ContentValues values = new ContentValues();
			final String mpath = FileOperate.SD_FOUR_PATH;
			final String svaepath = mpath + "/h" + fimg;

			// GetNewFriendID is the duplicate check. A row with nfstatu "0" is written only when
			// it finds no entry for this friend and account.
			List<String> newfStr = NewFriendDao.GetNewFriendID(context,
					friendMcn, SuperApp.MYMCN);
			if (newfStr.size() <= 0) {
				values.put("nfmcn", friendMcn);
				values.put("nfmark", fmark);
				values.put("nfimage", svaepath);
				values.put("nfstatu", "0");
				values.put("mymcn", SuperApp.MYMCN);
				SQLiteDatabaseDao.getInstance(context).InsertValue("newfriend",
						null, values);

			}

			// The newhFriend broadcast and the reset of firstnf in the firstactivity preferences
			// also happen for duplicates.
			Intent mIntent = new Intent();
			mIntent.setAction("android.intent.action.newhFriend");
			context.sendBroadcast(mIntent);
			SharedPreferences sp = context.getSharedPreferences("firstactivity",
					Context.MODE_PRIVATE);
			sp.edit().putString("firstnf", "0").commit();

			String uid = strs;
			String  requestXml = XmlGenerate
					.ReceiptGeneraXml(uid);
			SuperClient.GetInstance().Send(requestXml);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 查询用户资料
	public void UserinfoReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		// User lookup reply (seq 104). The parsed data goes to the static userInfoList rather than
		// the callback, which only gets "seq,succ,code" with code defaulting to "0". This factory
		// is not namespace aware, but getAttributeValue with a null namespace reads plain
		// attributes either way.
		try {
			XmlPullParserFactory pullFactory = XmlPullParserFactory
					.newInstance();
			XmlPullParser xmlPullParser = pullFactory.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventtype = xmlPullParser.getEventType();
			String[] strs = new String[3];
			while (eventtype != XmlPullParser.END_DOCUMENT) {
				switch (eventtype) {
				case XmlPullParser.START_DOCUMENT:
					// START_DOCUMENT is the first event, so the list and the object are recreated
					// before any tag. A parse that throws therefore leaves the list empty.
					userInfoList = new ArrayList<UserInfo>();
					userInfo = new UserInfo();
					break;
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						strs[1] = xmlPullParser.getAttributeValue(null, "succ");
						strs[2] = "0";

					} else if ("usr".equals(nodeName)) {
						userInfo.setMcn(xmlPullParser.getAttributeValue(null,
								"mcn"));
						userInfo.setNick(xmlPullParser.getAttributeValue(null,
								"nick"));
						userInfo.setImage(xmlPullParser.getAttributeValue(null,
								"image"));
						userInfo.setSex(xmlPullParser
								.getAttributeValue(null, "sex"));
						userInfo.setLocal(xmlPullParser.getAttributeValue(null,
								"local"));
						userInfo.setRelate(xmlPullParser.getAttributeValue(
								null, "relate"));
					} else if ("sign".equals(nodeName)) {
						// The signature is element text, not an attribute, so it is read with
						// nextText.
						userInfo.setSign(xmlPullParser.nextText());
						xmlPullParser.nextTag();
					} else if ("code".equals(nodeName)) {
						strs[2] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;

				}
				eventtype = xmlPullParser.next();
			}
			tInputStringStream.close();
			userInfoList.add(userInfo);
			message.Receive(strs[0] + "," + strs[1] + "," + strs[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void FriendinfoReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		// Friend profile reply (seq 106), built like UserinfoReadXml but reading mark from usr
		// instead of mcn and relate. code has no default here, so without a code element the third
		// field is "null".
		try {
			XmlPullParserFactory pullFactory = XmlPullParserFactory
					.newInstance();
			XmlPullParser xmlPullParser = pullFactory.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventtype = xmlPullParser.getEventType();
			String[] strs = new String[3];
			while (eventtype != XmlPullParser.END_DOCUMENT) {
				switch (eventtype) {
				case XmlPullParser.START_DOCUMENT:
					userInfoList = new ArrayList<UserInfo>();
					userInfo = new UserInfo();
					break;
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						strs[1] = xmlPullParser.getAttributeValue(null, "succ");

					} else if ("usr".equals(nodeName)) {
						userInfo.setMark(xmlPullParser.getAttributeValue(null,
								"mark"));
						userInfo.setNick(xmlPullParser.getAttributeValue(null,
								"nick"));
						userInfo.setImage(xmlPullParser.getAttributeValue(null,
								"image"));
						userInfo.setSex(xmlPullParser
								.getAttributeValue(null, "sex"));
						userInfo.setLocal(xmlPullParser.getAttributeValue(null,
								"local"));
					} else if ("sign".equals(nodeName)) {
						userInfo.setSign(xmlPullParser.nextText());
						xmlPullParser.nextTag();
					} else if ("code".equals(nodeName)) {
						strs[2] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;

				}
				eventtype = xmlPullParser.next();
			}
			tInputStringStream.close();
			userInfoList.add(userInfo);
			message.Receive(strs[0] + "," + strs[1] + "," + strs[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 好友列表本地存储
	public void FriendsReadXmls(ByteArrayInputStream tInputStringStream,
			IMessage message) {

		// Friend list sync (seq 103). Each usr element becomes a friendlist row unless its mcn is
		// already stored; existing rows are not updated. values is reused across rows, but every
		// key is put again before each insert, so nothing carries over from the previous friend.
		characterParser = CharacterParser.getInstance();// 中文拼音分析
		ContentValues values = new ContentValues();
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {

			String[] strs = new String[2];

			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventtype = xmlPullParser.getEventType();
			while (eventtype != XmlPullParser.END_DOCUMENT) {
				switch (eventtype) {
				case XmlPullParser.START_TAG:

					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						strs[1] = xmlPullParser.getAttributeValue(null, "succ");

					} else if ("usr".equals(nodeName)) {
						// An empty mcn marks the whole result as succ "0", yet parsing goes on,
						// because break only leaves the switch for this tag. A missing mcn
						// attribute throws and cancels the callback.
						if (xmlPullParser.getAttributeValue(null, "mcn")
								.length() == 0) {
							strs[1] = "0";
							break;
						}
						String mcn = xmlPullParser
								.getAttributeValue(null, "mcn");
						List<String> friendidStr = FriendListDao.GetFriendID(
								context, mcn);
						if (friendidStr.size() <= 0) {
							values.put("mcn", mcn);

							// 备注名
							String marknulltext;
							// A blank mark falls back to the contact_text string, and that stored
							// name is also what the sort letter is computed from.
							if (xmlPullParser
									.getAttributeValue(null, "mark").length() == 0) {
								marknulltext = context
										.getString(R.string.contact_text);
								values.put("mark", marknulltext);
							} else {
								marknulltext = xmlPullParser
										.getAttributeValue(null, "mark");
								values.put("mark", marknulltext);
							}

							// 获取头像
							if (xmlPullParser
									.getAttributeValue(null, "image").length() == 0) {
								values.put("image", "h0");
							} else {
								values.put("image", xmlPullParser
										.getAttributeValue(null, "image"));
							}

							// 取拼音首字母用于排序
							String pinyin = characterParser.getSelling(marknulltext);
							String sortString = pinyin.substring(0, 1)
									.toUpperCase();
							// 正则表达式，判断首字母是否是英文字母
							if (sortString.matches("[A-Z]")) {
								values.put("sortletters",
										sortString.toUpperCase());
							} else {
								values.put("sortletters", "#");
							}

							// 判断好友或者黑名单
							if (mcn.equals("LfU2vkfCBZo=")) {
								values.put("fstatu", "2");
							} else {
								values.put("fstatu", xmlPullParser
										.getAttributeValue(null, "fg"));
							}

							// The ten extension columns are filled with "0" for every new friend
							// row.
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
							SQLiteDatabaseDao.getInstance(context).InsertValue(
									"friendlist", null, values);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventtype = xmlPullParser.next();
			}
			tInputStringStream.close();
			// The third callback field is the literal 1, not a code element.
			message.Receive(strs[0] + "," + strs[1] + "," + 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将资源文件中的drawable转换为byte类型
	 */
	public byte[] getBitmapByte() {
		// Encodes the default_head drawable as a JPEG at quality 100 and returns the bytes.
		// toByteArray still returns the data after close, because closing a ByteArrayOutputStream
		// has no effect.
		Bitmap photo = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_head);
		// bitmap to byte
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
		try {
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] imgbyte = out.toByteArray();
		return imgbyte;
	}

	/**
	 * 从网络中读取图片转换成byte类型
	 */
	private byte[] getImage() throws Exception {
		// Fetches one fixed image with a GET request and a 1000 ms connect timeout;
		// readInputStream then returns the whole body.
		URL url = new URL("http://i3.itc.cn/20100707/76c_0969b700_d5b4_41cd_8243_9b486be92cc4_0.jpg");
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(1000);
		InputStream inStream = conn.getInputStream();
		return readInputStream(inStream);
	}

	/**
	 * Copies the stream into memory in 1024-byte chunks until read returns -1, then closes the
	 * input before returning the collected bytes.
	 */
	private byte[] readInputStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}

		inStream.close();
		return outStream.toByteArray();
	}

	// 删除好友
	public void DeleteFriendReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		// Seq 107 has two shapes. With an id it is a push saying a friend was removed: the
		// friend-list version is bumped, the friend's friendlist row, recent chat of kind "0" and
		// newfriend rows are deleted, and a receipt is sent with no callback. Without an id it is
		// the reply to our own delete: succ "1" bumps the version, and the callback gets
		// "seq,succ,code" with code defaulting to "0".
		try {
			String id = "";
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String strs[] = new String[3];
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");

						if (xmlPullParser.getAttributeValue(null, "id") != null) {
							id = xmlPullParser.getAttributeValue(null, "id");
							UpdateFriendListVersion();
							String mcn = xmlPullParser.getAttributeValue(null,
									"mcn");
							// 删除数据库中数据
							String whereClause = "mcn=?";
							// The friendlist delete matches only mcn, so that friend's rows are
							// removed under every stored account.
							SQLiteDatabaseDao.getInstance(context)
									.DeleteValue("friendlist", whereClause,
											new String[] { mcn });
							// 删除最近会话
							RencentlyDao.DeleteRecentData(context, mcn, "0");

							// 删除新朋友请求
							deleteNewFriend(mcn);
						} else {
							strs[1] = xmlPullParser.getAttributeValue(null,
									"succ");
							strs[2] = "0";
							if (strs[1].equals("1")) {
								UpdateFriendListVersion();
							}
						}

					}

					else if ("code".equals(nodeName)) {
						strs[2] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();
			if (id.length() == 0) {
				message.Receive(strs[0] + "," + strs[1] + "," + strs[2]);
			} else {
				String uid = id;
				String  requestXml = XmlGenerate
						.ReceiptGeneraXml(uid);
				SuperClient.GetInstance().Send(requestXml);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 删除好友
	public void DeleteFriendSReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		// Seq 1071 push form of a friend deletion. It always takes the id path of
		// DeleteFriendReadXml and ends in a receipt, never the callback.
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			String id = "";
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						xmlPullParser.getAttributeValue(null, "seq");
						id = xmlPullParser.getAttributeValue(null, "id");
						UpdateFriendListVersion();
						String mcn = xmlPullParser.getAttributeValue(null,
								"mcn");
						// 删除数据库中数据
						String whereClause = "mcn=?";
						SQLiteDatabaseDao.getInstance(context).DeleteValue(
								"friendlist", whereClause,
								new String[] { mcn });
						// 删除最近会话
						RencentlyDao.DeleteRecentData(context, mcn, "0");

						deleteNewFriend(mcn);
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();
			String uid = id;
			String  requestXml = XmlGenerate
					.ReceiptGeneraXml(uid);
			SuperClient.GetInstance().Send(requestXml);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removes all newfriend rows for the friend, with no filter on the current account.
	 */
	private void deleteNewFriend(String friendid) {
		String whereClauses = "nfmcn=?";
		SQLiteDatabaseDao.getInstance(context).DeleteValue("newfriend",
				whereClauses, new String[] { friendid });
	}

	// 删除群
	public void DeleteGroupReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		// Group deletion reply (seq 116). The callback's third field is always "1".
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String[] strs = new String[3];
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						strs[1] = xmlPullParser.getAttributeValue(null, "succ");

					} else if ("mcn".equals(nodeName)) {
						strs[2] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					} else if ("code".equals(nodeName)) {
						strs[2] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();
			message.Receive(strs[0] + "," + strs[1] + "," + "1");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 删除群
	public void DeleteGroupsReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		// Seq 1161 push saying a group was removed. allgroup rows with the gid are deleted under
		// any account and the receipt is sent. Only then is the group version bumped, so a failure
		// while bumping still leaves the push acknowledged.
		try {
			String id = "";
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						xmlPullParser.getAttributeValue(null, "seq");
						id = xmlPullParser.getAttributeValue(null, "id");
						String gid = xmlPullParser.getAttributeValue(null,
								"gid");
						// 删除本地数据
						String whereClause = "gid=?";
						SQLiteDatabaseDao.getInstance(context).DeleteValue(
								"allgroup", whereClause, new String[] { gid });
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();
			String uid = id;
			String  requestXml = XmlGenerate
					.ReceiptGeneraXml(uid);
			SuperClient.GetInstance().Send(requestXml);

			// 更新所有群的版本信息
			UpdateAllGroupVersion();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Incoming friend chat (seq 108). The steps run in this order: parse, acknowledge, skip
	 * duplicates and our own messages, decide whether the sender may be shown, then store the
	 * notification, message, statistics and recent entry, broadcast EDITH and call back
	 * "seq,0,id". A message that is not shown is still acknowledged but stored nowhere.
	 */
	public void ChatMsgReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		
		try {
			String  requestXml;
			String uid = "", ID = "", seq = "";
			final SharedPreferences getinfo = context.getSharedPreferences(
					"myinfo", Context.MODE_PRIVATE);
			// The account id is reloaded from preferences, because the duplicate check, the new
			// rows and the notification all use it.
			SuperApp.MYMCN = getinfo.getString("mcn", "");
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			ContentValues values = new ContentValues();
			String fromid = "";
			String toid = "";
			String time = "";
			String body = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						seq = xmlPullParser.getAttributeValue(null, "seq");

						fromid = xmlPullParser.getAttributeValue(null, "from");
						// For one fixed sender the rest of the iq is not read, so ID and time stay
						// empty. After parsing, that sender only triggers the FILECONTENTH
						// broadcast, with no receipt and no row.
						if (fromid.equals("a1+OiqdY3sw=")) {
							break;
						}
						ID = xmlPullParser.getAttributeValue(null, "id");
						time = xmlPullParser.getAttributeValue(null, "time");
						xmlPullParser.getAttributeValue(null, "mark");
						toid = SuperApp.MYMCN;
					}

					else if ("body".equals(nodeName)) {
						body = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();
			if (fromid.equals("a1+OiqdY3sw=")) {
				Intent firstintent = new Intent();
				firstintent
						.setAction("android.intent.action.FILECONTENTH");
				context.sendBroadcast(firstintent);
			} else {
				// The receipt is sent before the duplicate check, so a redelivered message is
				// acknowledged again but not stored twice.
				uid = ID;
				requestXml = XmlGenerate
						.ReceiptGeneraXml(uid);
				SuperClient.GetInstance().Send(requestXml);

				// A message counts as a duplicate when friendchat already has one from this
				// sender, for this account, with this server id.
				List<String> fmsgId = FriendChatDao.GetfMsgId(context, fromid,
						SuperApp.MYMCN, ID);
				if (!fromid.equals(SuperApp.MYMCN) && fmsgId.size() <= 0) {

					List<String> friendidStr = FriendListDao.GetFriendID(
							context, fromid);
					boolean isShowMsg = false;
					// The message is shown if the sender is a stored friend. Otherwise it is shown
					// only if FriendAddDao knows the sender, in which case the sender is first
					// added to friendlist with fstatu "0", or if the sender is the fixed helper
					// account handled below.
					if (friendidStr.size() > 0) {
						isShowMsg = true;

					} else {
						// 判断搜索动态添加
						List<String> arStr = FriendAddDao.GetAfID(context,
								fromid);
						if (arStr.size() > 0) {
							isShowMsg = true;
							ContentValues aqv = new ContentValues();
							aqv.put("mcn", fromid);
							// afNick, afHead and afSort are static fields read right after GetAfID
							// for this sender; keep that call directly ahead of these reads.
							aqv.put("mark", FriendAddDao.afNick);
							aqv.put("image", FriendAddDao.afHead);
							aqv.put("sortletters", FriendAddDao.afSort);
							aqv.put("fstatu", "0");
							aqv.put("extension1", "0");
							aqv.put("extension2", "0");
							aqv.put("extension3", "0");
							aqv.put("extension4", "0");
							aqv.put("extension5", "0");
							aqv.put("extension6", "0");
							aqv.put("extension7", "0");
							aqv.put("extension8", "0");
							aqv.put("extension9", "0");
							aqv.put("extension10", "0");
							SQLiteDatabaseDao.getInstance(context).InsertValue(
									"friendlist", null, aqv);
						} else
							isShowMsg = false;

						if (fromid.equals("LfU2vkfCBZo=")) {
							isShowMsg = true;
						}
						
					}
					if (isShowMsg == true) {
						// fmarkStr and fheadStr are read straight after GetFriendHeadAndMark. An
						// empty mark falls back to the sender id as the display name.
						FriendListDao.GetFriendHeadAndMark(context, fromid);
						String friendmark = FriendListDao.fmarkStr;
						String friendhead = FriendListDao.fheadStr;
						if (friendmark.length() == 0) {
							friendmark = fromid;
						}

						// 判断hxt为小编
						if (fromid.equals("LfU2vkfCBZo=")) {
							friendmark = context
									.getString(R.string.haixintong_xiaobian);
							friendhead = FileOperate.SD_FOUR_PATH + "h68";
						}

						// Notification rows are written only when FriendChatActivity is not on
						// top. extension1 holds the peer id, extension3 the name, extension4 the
						// kind and extension5 the head. The kind is "1" for friend chats; this
						// class uses "2" for groups, "3" for subscriptions and "4" for public
						// services.
						if (!SuperApp.isTopActivity(context,
								"FriendChatActivity")) {
							ContentValues ntcv = new ContentValues();
							ntcv.put("mymcn", SuperApp.MYMCN);
							ntcv.put("extension1", fromid);
							ntcv.put("extension2", "0");
							ntcv.put("extension3", friendmark);
							ntcv.put("extension4", "1");
							ntcv.put("extension5", friendhead);
							ntcv.put("extension6", "0");
							ntcv.put("extension7", "0");
							ntcv.put("extension8", "0");
							ntcv.put("extension9", "0");
							ntcv.put("extension10", "0");
							ntcv.put("extension11", "0");
							ntcv.put("extension12", "0");
							ntcv.put("extension13", "0");
							SQLiteDatabaseDao.getInstance(context).InsertValue(
									"newmsgcount", null, ntcv);
							NoticeShowAllUtil.GetVoisfc(context, fromid, time);
						}

						values.put("fromid", fromid);
						values.put("toid", toid);
						values.put("time", time);
						values.put("body", body);
						values.put("chatstatu", "0");
						values.put("isShowed", "0");
						values.put("mymcn", SuperApp.MYMCN);
						values.put("playtime", "0");
						values.put("sendyn", "y");

						// 最后一条消息显示时间
						String rtimeStr = FriendChatDao.GetFCtime(context,
								fromid, SuperApp.MYMCN);
						// isshowtime is "1" when SuperApp.TimeCompare returns true for the last
						// stored message time and this message's time. The last time is therefore
						// looked up before this row is inserted.
						if (SuperApp.TimeCompare(rtimeStr, time)) {
							values.put("isshowtime", "1");
						} else {
							values.put("isshowtime", "0");
						}

						// extension1 keeps the server message id given in the iq.
						values.put("extension1", ID);
						values.put("extension2", "0");
						values.put("extension3", "0");
						values.put("extension4", "0");
						values.put("extension5", "0");
						values.put("extension6", "0");
						values.put("extension7", "0");
						values.put("extension8", "0");
						values.put("extension9", "0");
						values.put("extension10", "0");
						SQLiteDatabaseDao.getInstance(context).InsertValue(
								"friendchat", null, values);

						// 增加接收消息统计
						MsgStatisticalDao.AddMsgRecord(context, SuperApp.MYMCN,
								time, "0", "0");
						// The unread count is taken after the insert, so this message is already
						// in friendchat when counted.
						String msgCount = FriendChatDao.SearchFchatCount(context, fromid);
						List<String> listStr = RencentlyDao
								.GetRencentFriendID(context, fromid,
										SuperApp.MYMCN, "0");
						// An existing recent entry is updated with "nomark" in the name argument.
						// A new entry receives friendmark and friendhead, along with the count.
						if (listStr.size() > 0) {
							RencentlyDao.UpdateRecentData(context, fromid,
									"nomark", time, body, friendhead, "0",msgCount);
						} else {
							RencentlyDao.AddRecentData(context, fromid,
									friendmark, friendhead, time, body, "0",msgCount);
						}
						Intent mIntent = new Intent();
						mIntent.setAction("android.intent.action.EDITH");
						context.sendBroadcast(mIntent);
						message.Receive(seq + ",0," + ID);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Incoming group chat (seq 113). Unlike friend chat, it always sends the receipt and has no
	 * fixed-sender branch. Duplicates are detected by group, account and server id, and our own
	 * messages are skipped. The sender name comes from the mark attribute, then the stored member
	 * nickname, then the sender id. The group name comes from gnick, then the stored group name,
	 * then the gid.
	 */
	public void GroupChatMsgReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		
		try {
			final SharedPreferences getinfo = context.getSharedPreferences(
					"myinfo", Context.MODE_PRIVATE);
			SuperApp.MYMCN = getinfo.getString("mcn", "");
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String seq = "";
			String uid = "", ID = "";
			ContentValues values = new ContentValues();
			String fromid = "", gid = "";
			String time = "";
			String body = "";
			String ggn, gnick = "群", friendmark = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						seq = xmlPullParser.getAttributeValue(null, "seq");
						ID = xmlPullParser.getAttributeValue(null, "id");
						fromid = xmlPullParser.getAttributeValue(null, "from");

						if (xmlPullParser.getAttributeValue(null, "img") != null) {
							xmlPullParser.getAttributeValue(null, "img");
						}

						gid = xmlPullParser.getAttributeValue(null, "gid");
						// GroupMemberDao.gfNick is read after this call when mark is absent, so
						// this call must stay ahead of that read.
						GroupMemberDao.GetGroupMemNick(context, SuperApp.MYMCN,
								gid, fromid);

						String ggnStr = AllGroupDao.GetGroupNick(context,
								SuperApp.MYMCN, gid);
						time = xmlPullParser.getAttributeValue(null, "time");
						if (xmlPullParser.getAttributeValue(null, "mark") != null) {
							friendmark = xmlPullParser.getAttributeValue(null,
									"mark");
						} else {
							friendmark = GroupMemberDao.gfNick;
							if (friendmark == null) {
								friendmark = fromid;
							}
						}

						if (xmlPullParser.getAttributeValue(null, "gnick") != null) {
							gnick = xmlPullParser.getAttributeValue(null,
									"gnick");
						} else {
							// Example: with no gnick attribute and no stored group name, gnick
							// becomes the gid itself.
							gnick = ggn = ggnStr;
							if (ggn == null) {
								gnick = gid;
							}
						}
					}

					else if ("body".equals(nodeName)) {
						body = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();
			uid = ID;
			String requestXml = XmlGenerate.ReceiptGeneraXml(uid);
			SuperClient.GetInstance().Send(requestXml);

			List<String> gmsgId = GroupChatDao.GetgMsgId(context, gid,
					SuperApp.MYMCN, ID);
			if (!fromid.equals(SuperApp.MYMCN) && gmsgId.size() <= 0) {

				// The sender's head path is SD_FOUR_PATH + "h" + SuperApp.GetMcnRules(fromid),
				// stored on each group message row as uimage.
				String ghead = FileOperate.SD_FOUR_PATH + "h"
						+ SuperApp.GetMcnRules(fromid);
				values.put("fromid", fromid);
				values.put("fromname", friendmark);
				values.put("gid", gid);
				values.put("time", time);
				values.put("body", body);
				values.put("chatstatu", "0");
				values.put("mymcn", SuperApp.MYMCN);
				values.put("isShowed", "0");
				values.put("sendyn", "y");
				values.put("uimage", ghead);
				// 最后一条消息显示时间
				final String rgtimeStr = GroupChatDao.GetGCtime(context, gid,
						SuperApp.MYMCN);
				// Same timestamp rule as friend chat, with the previous time looked up per group
				// before the insert.
				if (SuperApp.TimeCompare(rgtimeStr, time)) {
					values.put("isshowtime", "1");
				} else {
					values.put("isshowtime", "0");
				}
				values.put("extension1", ID);
				values.put("extension2", "0");
				values.put("extension3", "0");
				values.put("extension4", "0");
				values.put("extension5", "0");
				values.put("extension6", "0");
				values.put("extension7", "0");
				values.put("extension8", "0");
				values.put("extension9", "0");
				values.put("extension10", "0");
				SQLiteDatabaseDao.getInstance(context).InsertValue("groupchat",
						null, values);
				// Counted after the insert, so the new message is already in groupchat when
				// counted.
				String msgCount = GroupChatDao.SearchGchatCount(context, gid);
				// 增加接收消息统计
				MsgStatisticalDao.AddMsgRecord(context, SuperApp.MYMCN, time,
						"0", "0");

				List<String> listStr = RencentlyDao.GetRencentFriendID(context,
						gid, SuperApp.MYMCN, "1");
				// Recent entries for groups use kind "1". A new entry gets the group name and
				// "defaulthead"; an update passes "nomark" and "nohead".
				if (listStr.size() > 0) {
					RencentlyDao.UpdateRecentData(context, gid, "nomark", time,
							body, "nohead", "1",msgCount);
				} else {
					RencentlyDao.AddRecentData(context, gid, gnick,
							"defaulthead", time, body, "1",msgCount);
				}
				Intent mIntent = new Intent();
				mIntent.setAction("android.intent.action.EDITH");
				context.sendBroadcast(mIntent);

				// 通知栏
				if (!SuperApp.isTopActivity(context, "GroupChatActivity")) {
					// Written only when GroupChatActivity is not on top, with kind "2", the group
					// id and the group name. For groups this happens after the EDITH broadcast.
					ContentValues ntcv = new ContentValues();
					ntcv.put("mymcn", SuperApp.MYMCN);
					ntcv.put("extension1", gid);
					ntcv.put("extension2", "0");
					ntcv.put("extension3", gnick);
					ntcv.put("extension4", "2");
					ntcv.put("extension5", "defaulthead");
					ntcv.put("extension6", "0");
					ntcv.put("extension7", "0");
					ntcv.put("extension8", "0");
					ntcv.put("extension9", "0");
					ntcv.put("extension10", "0");
					ntcv.put("extension11", "0");
					ntcv.put("extension12", "0");
					ntcv.put("extension13", "0");
					SQLiteDatabaseDao.getInstance(context).InsertValue(
							"newmsgcount", null, ntcv);
					NoticeShowAllUtil.GetVoisfc(context, gid, time);
				}

				message.Receive(seq + ",0," + ID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Chat from the helper account (seq 144). It follows ChatMsgReadXml without the friend-list
	 * check, so every new message is stored and shown under the fixed haixintong_xiaobian name and
	 * h68 head. The fixed sender that only triggers FILECONTENTH is treated the same way, with no
	 * receipt.
	 */
	public void ChatMsgCSReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		
		try {
			String seq = "";
			String uid = "", ID = "";
			final SharedPreferences getinfo = context.getSharedPreferences(
					"myinfo", Context.MODE_PRIVATE);
			SuperApp.MYMCN = getinfo.getString("mcn", "");
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			ContentValues values = new ContentValues();
			String fromid = "";
			String toid = "";
			String time = "";
			String body = "";
			final String friendmark = context
					.getString(R.string.haixintong_xiaobian);
			final String friendhead = FileOperate.SD_FOUR_PATH + "h68";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						seq = xmlPullParser.getAttributeValue(null, "seq");

						fromid = xmlPullParser.getAttributeValue(null, "from");
						ID = xmlPullParser.getAttributeValue(null, "id");
						time = xmlPullParser.getAttributeValue(null, "time");
						toid = SuperApp.MYMCN;
					}

					else if ("body".equals(nodeName)) {
						body = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}

			tInputStringStream.close();
			if (fromid.equals("a1+OiqdY3sw=")) {
				Intent firstintent = new Intent();
				firstintent
						.setAction("android.intent.action.FILECONTENTH");
				context.sendBroadcast(firstintent);
			} else {
				uid = ID;
				String requestXml = XmlGenerate.ReceiptGeneraXml(uid);
				SuperClient.GetInstance().Send(requestXml);

				List<String> fmsgId = FriendChatDao.GetfMsgId(context, fromid,
						SuperApp.MYMCN, ID);
				if (!fromid.equals(SuperApp.MYMCN) && fmsgId.size() <= 0) {

					// 如果聊天界面没在最上层则生成通知
					if (!SuperApp.isTopActivity(context,
							"FriendChatActivity")) {
						ContentValues ntcv = new ContentValues();
						ntcv.put("mymcn", SuperApp.MYMCN);
						ntcv.put("extension1", fromid);
						ntcv.put("extension2", "0");
						ntcv.put("extension3", friendmark);
						ntcv.put("extension4", "1");
						ntcv.put("extension5", friendhead);
						ntcv.put("extension6", "0");
						ntcv.put("extension7", "0");
						ntcv.put("extension8", "0");
						ntcv.put("extension9", "0");
						ntcv.put("extension10", "0");

						ntcv.put("extension11", "0");
						ntcv.put("extension12", "0");
						ntcv.put("extension13", "0");
						SQLiteDatabaseDao.getInstance(context).InsertValue(
								"newmsgcount", null, ntcv);
						NoticeShowAllUtil.GetVoisfc(context, fromid, time);
					}

					values.put("fromid", fromid);
					values.put("toid", toid);
					values.put("time", time);
					values.put("body", body);
					values.put("chatstatu", "0");
					values.put("isShowed", "0");
					values.put("mymcn", SuperApp.MYMCN);
					values.put("playtime", "0");
					values.put("sendyn", "y");

					// 最后一条消息显示时间
					final String rtimeStr = FriendChatDao.GetFCtime(context,
							fromid, SuperApp.MYMCN);
					if (SuperApp.TimeCompare(rtimeStr, time)) {
						values.put("isshowtime", "1");
					} else {
						values.put("isshowtime", "0");
					}
					values.put("extension1", ID);
					values.put("extension2", "0");
					values.put("extension3", "0");
					values.put("extension4", "0");
					values.put("extension5", "0");
					values.put("extension6", "0");
					values.put("extension7", "0");
					values.put("extension8", "0");
					values.put("extension9", "0");
					values.put("extension10", "0");
					SQLiteDatabaseDao.getInstance(context).InsertValue(
							"friendchat", null, values);

					// 增加接收消息统计
					MsgStatisticalDao.AddMsgRecord(context, SuperApp.MYMCN,
							time, "0", "0");

					final String msgCount = FriendChatDao.SearchFchatCount(context, fromid);
					List<String> listStr = RencentlyDao.GetRencentFriendID(
							context, fromid, SuperApp.MYMCN, "0");
					// An update passes "nohead"; a new recent entry receives the fixed name and
					// head.
					if (listStr.size() > 0) {
						RencentlyDao.UpdateRecentData(context, fromid,
								"nomark", time, body, "nohead", "0",msgCount);
					} else {
						RencentlyDao.AddRecentData(context, fromid,
								friendmark, friendhead, time, body, "0",msgCount);
					}

					Intent mIntent = new Intent();
					mIntent.setAction("android.intent.action.EDITH");
					context.sendBroadcast(mIntent);

					message.Receive(seq + ",0," + ID);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Group detail reply (seq 114). Owner, name, location and signature go to the static Group
	 * fields, and each member goes to GroupInfolist. Each member's name is also written into
	 * fromname of every groupchat row sent by that member, in every group; our own id is shown as
	 * the me string. The callback always gets "114,1,0" whatever succ says. A list element without
	 * mid throws and cancels the callback.
	 */
	public void GroupInfoReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		
		try {
			String whereClauser = "fromid=?";
			GroupInfolist = new ArrayList<HashMap<String, Object>>();
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {

					} else if ("usr".equals(nodeName)) {
						GroupNick = xmlPullParser.getAttributeValue(null,
								"gnick");
						GroupLocal = xmlPullParser.getAttributeValue(null,
								"glocal");
						GroupMasterid = xmlPullParser.getAttributeValue(null,
								"mcn");
					} else if ("list".equals(nodeName)) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						String mid = xmlPullParser.getAttributeValue(null,
								"mid");
						String mimage = xmlPullParser.getAttributeValue(null,
								"image");
						String mmark = xmlPullParser.getAttributeValue(null,
								"mark");

						map.put("mid", mid);
						map.put("image", mimage);
						map.put("mark", mmark);

						ContentValues cvaluegc = new ContentValues();
						if (!mid.equals(SuperApp.MYMCN)) {
							cvaluegc.put("fromname", mmark);
						} else {
							cvaluegc.put("fromname",
									context.getString(R.string.me));
						}

						SQLiteDatabaseDao.getInstance(context).UpdateValue(
								"groupchat", cvaluegc, whereClauser,
								new String[] { mid });

						xmlPullParser.nextTag();
						GroupInfolist.add(map);
					} else if ("gsign".equals(nodeName)) {
						GroupSign = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();
			message.Receive("114,1,0");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 创建群
	public void CreateGroupReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		// Seq 111 has two shapes. With an id it is a push, answered by a receipt. Without an id it
		// is our create reply: the callback gets "succ,code" with no seq. succ "1" presets code to
		// "1", and a code element can replace it. In both cases usr groups not yet stored are
		// inserted, and the group version is bumped before the callback or receipt.
		try {
			String id = "";
			final SharedPreferences getinfo = context.getSharedPreferences(
					"myinfo", Context.MODE_PRIVATE);
			SuperApp.MYMCN = getinfo.getString("mcn", "");
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String[] strs = new String[2];
			ContentValues values = new ContentValues();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						if (xmlPullParser.getAttributeValue(null, "id") != null) {
							id = xmlPullParser.getAttributeValue(null, "id");
						} else {
							strs[0] = xmlPullParser
									.getAttributeValue(null, "succ");
							if (strs[0].equals("1")) {
								strs[1] = "1";
							}
						}
					} else if ("usr".equals(nodeName)) {
						String gid = xmlPullParser.getAttributeValue(null,
								"gid");
						List<String> groupididStr = AllGroupDao.GetGroupID(
								context, gid, SuperApp.MYMCN);
						if (groupididStr.size() <= 0) {
							values.put("gid", xmlPullParser.getAttributeValue(
									null, "gid"));
							values.put("gnick",
									xmlPullParser.getAttributeValue(null,
											"gnick"));
							values.put("gimage",
									xmlPullParser.getAttributeValue(null,
											"gimage"));
							values.put("mymcn", SuperApp.MYMCN);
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
							SQLiteDatabaseDao.getInstance(context).InsertValue(
									"allgroup", null, values);
						}

					} else if ("code".equals(nodeName)) {
						strs[1] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();

			// 更新所有群的版本信息
			UpdateAllGroupVersion();

			if (id.length() == 0) {
				message.Receive(strs[0] + "," + strs[1]);
			} else {
				String uid = id;
				String  requestXml = XmlGenerate
						.ReceiptGeneraXml(uid);
				SuperClient.GetInstance().Send(requestXml);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 创建群
	public void CreateGroupsReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		// Seq 1111 push. It stores new groups from usr, sends a receipt for the iq id and bumps
		// the group version; it never calls back.
		try {
			String id = "";
			final SharedPreferences getinfo = context.getSharedPreferences(
					"myinfo", Context.MODE_PRIVATE);
			SuperApp.MYMCN = getinfo.getString("mcn", "");
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String[] strs = new String[2];
			ContentValues values = new ContentValues();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "succ");

						id = xmlPullParser.getAttributeValue(null, "id");

					} else if ("usr".equals(nodeName)) {
						String gid = xmlPullParser.getAttributeValue(null,
								"gid");
						List<String> groupididStr = AllGroupDao.GetGroupID(
								context, gid, SuperApp.MYMCN);
						if (groupididStr.size() <= 0) {
							values.put("gid", gid);
							values.put("gnick",
									xmlPullParser.getAttributeValue(null,
											"gnick"));
							values.put("gimage",
									xmlPullParser.getAttributeValue(null,
											"gimage"));
							values.put("mymcn", SuperApp.MYMCN);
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
							SQLiteDatabaseDao.getInstance(context).InsertValue(
									"allgroup", null, values);
						}

					} else if ("code".equals(nodeName)) {
						strs[1] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:

					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();

			String uid = id;
			String  requestXml = XmlGenerate
					.ReceiptGeneraXml(uid);
			SuperClient.GetInstance().Send(requestXml);

			// 更新所有群的版本信息
			UpdateAllGroupVersion();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Seq 117 and 118. With an id the message is a push answered by a receipt; for 118 the gid's
	 * allgroup rows are also deleted. Without an id the callback gets "seq,succ,code", with code
	 * defaulting to "0" when succ is present. Whenever parsing completes, usr groups not yet
	 * stored are inserted and the group version is bumped.
	 */
	public void GeneraReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		try {
			String id = "";
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String[] strs = new String[3];
			ContentValues values = new ContentValues();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						if (xmlPullParser.getAttributeValue(null, "succ") != null) {
							strs[1] = xmlPullParser.getAttributeValue(null,
									"succ");
							strs[2] = "0";
						}

						if (strs[0].equals("117")) {
							if (xmlPullParser.getAttributeValue(null, "id") != null) {
								id = xmlPullParser.getAttributeValue(null, "id");
							}
						}

						if (strs[0].equals("118")) {
							if (xmlPullParser.getAttributeValue(null, "id") != null) {
								id = xmlPullParser.getAttributeValue(null, "id");
								String gid = xmlPullParser.getAttributeValue(
										null, "gid");
								// 删除数据库中数据
								String whereClause = "gid=?";
								SQLiteDatabaseDao.getInstance(context)
										.DeleteValue("allgroup", whereClause,
												new String[] { gid });
							}
						}

					} else if ("usr".equals(nodeName)) {
						String gid = xmlPullParser.getAttributeValue(null,
								"gid");
						List<String> groupididStr = AllGroupDao.GetGroupID(
								context, gid, SuperApp.MYMCN);
						if (groupididStr.size() <= 0) {
							values.put("gid", xmlPullParser.getAttributeValue(
									null, "gid"));
							values.put("gnick",
									xmlPullParser.getAttributeValue(null,
											"gnick"));
							values.put("gimage",
									xmlPullParser.getAttributeValue(null,
											"gimage"));
							values.put("mymcn", SuperApp.MYMCN);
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
							SQLiteDatabaseDao.getInstance(context).InsertValue(
									"allgroup", null, values);
						}

					} else if ("code".equals(nodeName)) {
						strs[2] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();

			// 更新所有群的版本信息
			UpdateAllGroupVersion();

			if (id.length() == 0) {
				message.Receive(strs[0] + "," + strs[1] + "," + strs[2]);
			} else {
				String uid = id;
				String  requestXml = XmlGenerate
						.ReceiptGeneraXml(uid);
				SuperClient.GetInstance().Send(requestXml);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Seq 120 and 124, a friend acceptance. The usr friend is added to friendlist if missing, with
	 * fstatu "0" and a sort letter from nick, and pending newfriend rows for that mcn are set to
	 * nfstatu "1". With an id, an accepted newfriend row is also inserted and a receipt sent;
	 * without one the callback gets "seq,succ,code". The friend-list version is bumped once for
	 * succ "1" and once more for an id.
	 */
	public void ClickReceiveReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		try {

			characterParser = CharacterParser.getInstance();
			String id = "";
			ContentValues values = new ContentValues();
			String mcn = "";
			String mark = "";
			String image = "";
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String[] strs = new String[3];
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						if (xmlPullParser.getAttributeValue(null, "succ") != null) {
							strs[1] = xmlPullParser.getAttributeValue(null,
									"succ");
							if (strs[1].equals("1")) {
								UpdateFriendListVersion();
							}
						}
						if (xmlPullParser.getAttributeValue(null, "id") != null) {
							id = xmlPullParser.getAttributeValue(null, "id");
							UpdateFriendListVersion();
						}
					} else if ("usr".equals(nodeName)) {
						mcn = xmlPullParser.getAttributeValue(null, "mcn");
						mark = xmlPullParser.getAttributeValue(null, "nick");
						image = xmlPullParser
								.getAttributeValue(null, "image");
						List<String> friendidStr = FriendListDao.GetFriendID(
								context, mcn);
						if (friendidStr.size() <= 0) {
							values.put("mcn", mcn);
							values.put("mark", mark);
							// image is stored as given, without the SD_FOUR_PATH prefix that
							// ReceiveReadXml adds.
							values.put("image", image);
							// 取拼音首字母用于排序
							String pinyin = characterParser.getSelling(xmlPullParser
									.getAttributeValue(null, "nick"));
							String sortString = pinyin.substring(0, 1)
									.toUpperCase();
							// 正则表达式，判断首字母是否是英文字母
							if (sortString.matches("[A-Z]")) {
								values.put("sortletters",
										sortString.toUpperCase());
							} else {
								values.put("sortletters", "#");
							}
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
							SQLiteDatabaseDao.getInstance(context).InsertValue(
									"friendlist", null, values);
						}

						List<String> newfStr = NewFriendDao.GetNewFriendID(
								context, mcn, SuperApp.MYMCN);
						if (newfStr.size() > 0) {
							ContentValues cvalues = new ContentValues();
							cvalues.put("nfstatu", "1");
							SQLiteDatabaseDao.getInstance(context).UpdateValue(
									"newfriend", cvalues, "nfmcn=?",
									new String[] { mcn });
						}

					} else if ("code".equals(nodeName)) {
						strs[2] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					} else {
						// Any element other than iq, usr and code resets the code slot to "0".
						// Code text therefore survives only when no such element follows it.
						strs[2] = "0";
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();

			if (id.length() == 0) {
				message.Receive(strs[0] + "," + strs[1] + "," + strs[2]);
			} else {

				ContentValues valuen = new ContentValues();
				valuen.put("nfmcn", mcn);
				valuen.put("nfmark", mark);
				valuen.put("nfimage", image);
				valuen.put("nfstatu", "1");
				valuen.put("mymcn", SuperApp.MYMCN);
				SQLiteDatabaseDao.getInstance(context).InsertValue("newfriend",
						null, valuen);

				tInputStringStream.close();
				String uid = id;
				String  requestXml = XmlGenerate
						.ReceiptGeneraXml(uid);
				SuperClient.GetInstance().Send(requestXml);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Group list sync (seq 112). Each usr with a gid becomes an allgroup row for this account
	 * unless one is already stored. A missing gnick falls back to the group string and a missing
	 * gimage to "h0". A usr without gid sets succ "0" and is skipped. The callback's third field
	 * is always 0.
	 */
	public void ParsingReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {

		XmlPullParser xmlPullParser = Xml.newPullParser();
		final SharedPreferences getinfo = context.getSharedPreferences(
				"myinfo", Context.MODE_PRIVATE);
		SuperApp.MYMCN = getinfo.getString("mcn", "");
		try {
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String[] strs = new String[2];
			String gid = "";
			ContentValues values = new ContentValues();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						strs[1] = xmlPullParser.getAttributeValue(null, "succ");
					} else if ("usr".equals(nodeName)) {
						if (xmlPullParser.getAttributeValue(null, "gid") == null) {
							strs[1] = "0";
							break;
						}
						gid = xmlPullParser.getAttributeValue(null, "gid");
						values.put("gid", gid);
						if (xmlPullParser.getAttributeValue(null, "gnick") == null) {
							values.put("gnick", context.getString(R.string.group));
						} else {
							values.put("gnick",
									xmlPullParser.getAttributeValue(null,
											"gnick"));
						}
						if (xmlPullParser.getAttributeValue(null, "gimage") == null) {
							values.put("gimage", "h0");
						} else {
							values.put("gimage",
									xmlPullParser.getAttributeValue(null,
											"gimage"));
						}
						values.put("mymcn", SuperApp.MYMCN);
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
						List<String> groupididStr = AllGroupDao.GetGroupID(
								context, gid, SuperApp.MYMCN);
						if (groupididStr.size() <= 0) {
							SQLiteDatabaseDao.getInstance(context).InsertValue(
									"allgroup", null, values);
						}

					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();
			message.Receive(strs[0] + "," + strs[1] + "," + 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Own profile reply (seq 109). Each usr attribute is copied into myinfo preferences with its
	 * own commit. An absent attribute is passed as null, which putString treats as removing the
	 * key. A code element's text replaces succ in the second field while the third stays "0": a
	 * code of 5 gives "109,5,0".
	 */
	public void ParsingMyInfoReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			String[] strs = new String[3];
			String signText = "";
			SharedPreferences setinfo = context.getSharedPreferences("myinfo",
					context.MODE_PRIVATE);
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						strs[1] = xmlPullParser.getAttributeValue(null, "succ");
						strs[2] = "0";
					} else if ("usr".equals(nodeName)) {
						setinfo.edit()
								.putString(
										"phone",
										xmlPullParser.getAttributeValue(null,
												"phone")).commit();
						setinfo.edit()
								.putString(
										"nick",
										xmlPullParser.getAttributeValue(null,
												"nick")).commit();
						setinfo.edit()
								.putString(
										"image",
										xmlPullParser.getAttributeValue(null,
												"image")).commit();
						setinfo.edit()
								.putString("sex",
										xmlPullParser.getAttributeValue(null,
												"sex")).commit();
						setinfo.edit()
								.putString(
										"local",
										xmlPullParser.getAttributeValue(null,
												"local")).commit();
						setinfo.edit()
								.putString(
										"test",
										xmlPullParser.getAttributeValue(null,
												"test")).commit();
						setinfo.edit()
								.putString(
										"bynum",
										xmlPullParser.getAttributeValue(null,
												"bynum")).commit();
						setinfo.edit()
								.putString(
										"bynick",
										xmlPullParser.getAttributeValue(null,
												"bynick")).commit();
						setinfo.edit()
								.putString(
										"addl",
										xmlPullParser.getAttributeValue(null,
												"addl")).commit();
						setinfo.edit()
								.putString("map",
										xmlPullParser.getAttributeValue(null,
												"map")).commit();
						setinfo.edit()
								.putString("near",
										xmlPullParser.getAttributeValue(null,
												"near")).commit();

					} else if ("sign".equals(nodeName)) {
						signText = xmlPullParser.nextText();
						setinfo.edit().putString("sign", signText).commit();
						xmlPullParser.nextTag();
					} else if ("code".equals(nodeName)) {
						strs[1] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();
			message.Receive(strs[0] + "," + strs[1] + "," + strs[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 更改我的资料
	public void UpdateInfoReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		// Profile update reply (seq 110 and 115). succ "1" bumps the my-info version, and the
		// callback gets "succ,code" without seq.
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String[] strs = new String[2];
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "succ");
						if (strs[0].equals("1")) {
							UpdateMyInfoVersion();
						}

					}

					else if ("code".equals(nodeName)) {
						strs[1] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();
			message.Receive(strs[0] + "," + strs[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Seq 1241 push: a friend accepted our request. The friend-list version is bumped and the
	 * friend is added if missing, with head path SD_FOUR_PATH + "h" + image. Pending newfriend
	 * rows are set to "1", one more accepted newfriend row is inserted and a receipt is sent.
	 * Finally, a fixed greeting is stored locally as a message from that friend. The callback is
	 * not called.
	 */
	public void ReceiveReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		characterParser = CharacterParser.getInstance();
		String[] strs = new String[2];
		String id = "";
		ContentValues values = new ContentValues();
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			String mcn = "", image = "", imgpath = "", mark = "";
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventtype = xmlPullParser.getEventType();
			while (eventtype != XmlPullParser.END_DOCUMENT) {
				switch (eventtype) {
				case XmlPullParser.START_TAG:

					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");

						id = xmlPullParser.getAttributeValue(null, "id");
						UpdateFriendListVersion();

					} else if ("usr".equals(nodeName)) {
						mcn = xmlPullParser.getAttributeValue(null, "mcn");
						mark = xmlPullParser
								.getAttributeValue(null, "nick");
						image = xmlPullParser
								.getAttributeValue(null, "image");

						final String mpath = FileOperate.SD_FOUR_PATH;
						imgpath = mpath + "h" + image;

						List<String> friendidStr = FriendListDao.GetFriendID(
								context, mcn);
						if (friendidStr.size() <= 0) {
							values.put("mcn", mcn);
							values.put("mark", mark);
							values.put("image", imgpath);

							// 取拼音首字母用于排序
							String pinyin = characterParser.getSelling(xmlPullParser
									.getAttributeValue(null, "nick"));
							String sortString = pinyin.substring(0, 1)
									.toUpperCase();
							// 正则表达式，判断首字母是否是英文字母
							if (sortString.matches("[A-Z]")) {
								values.put("sortletters",
										sortString.toUpperCase());
							} else {
								values.put("sortletters", "#");
							}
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
							SQLiteDatabaseDao.getInstance(context).InsertValue(
									"friendlist", null, values);
						}

						List<String> newfStr = NewFriendDao.GetNewFriendID(
								context, mcn, SuperApp.MYMCN);
						if (newfStr.size() > 0) {
							ContentValues cvalues = new ContentValues();
							cvalues.put("nfstatu", "1");
							SQLiteDatabaseDao.getInstance(context).UpdateValue(
									"newfriend", cvalues, "nfmcn=?",
									new String[] { mcn });
						}

					}
					break;
				case XmlPullParser.END_TAG:

					break;
				}
				eventtype = xmlPullParser.next();
			}

			// This newfriend insert runs once after parsing, using the last usr values, without
			// looking up existing rows.
			ContentValues valuen = new ContentValues();
			valuen.put("nfmcn", mcn);
			valuen.put("nfmark", mark);
			valuen.put("nfimage", imgpath);
			valuen.put("nfstatu", "1");
			valuen.put("mymcn", SuperApp.MYMCN);
			SQLiteDatabaseDao.getInstance(context).InsertValue("newfriend",
					null, valuen);

			tInputStringStream.close();
			String uid = id;
			String  requestXml = XmlGenerate
					.ReceiptGeneraXml(uid);
			SuperClient.GetInstance().Send(requestXml);
			String content = "我们已经是好友了，现在开始对话吧！";
			// The friend's mark and head path are passed on, so the greeting's notification and
			// recent entry show them.
			ChatMsgReadXml(message, mcn, SuperApp.MYMCN, content, mark, imgpath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores a locally created message from fromid as if it had arrived. FriendChatDao.DeleteNFMsg
	 * runs first for that peer, and the time comes from SuperApp.GetCurrentTime. extension1 holds
	 * the peer id rather than a server id. The recent entry is always added, with count "1",
	 * rather than updated.
	 */
	public void ChatMsgReadXml(IMessage message, String fromid, String toid,
			String body, String friendmark, String friendhead) {
		
		try {
			FriendChatDao.DeleteNFMsg(context, fromid);

			String time = SuperApp.GetCurrentTime();
			ContentValues values = new ContentValues();

			if (!SuperApp.isTopActivity(context, "FriendChatActivity")) {
				ContentValues ntcv = new ContentValues();
				ntcv.put("mymcn", SuperApp.MYMCN);
				ntcv.put("extension1", fromid);
				ntcv.put("extension2", "0");
				ntcv.put("extension3", friendmark);
				ntcv.put("extension4", "1");
				ntcv.put("extension5", friendhead);
				ntcv.put("extension6", "0");
				ntcv.put("extension7", "0");
				ntcv.put("extension8", "0");
				ntcv.put("extension9", "0");
				ntcv.put("extension10", "0");

				ntcv.put("extension11", "0");
				ntcv.put("extension12", "0");
				ntcv.put("extension13", "0");
				SQLiteDatabaseDao.getInstance(context).InsertValue(
						"newmsgcount", null, ntcv);
				NoticeShowAllUtil.GetVoisfc(context, fromid, time);
			}

			values.put("fromid", fromid);
			values.put("toid", toid);
			values.put("time", time);
			values.put("body", body);
			values.put("chatstatu", "0");
			values.put("isShowed", "0");
			values.put("mymcn", SuperApp.MYMCN);
			values.put("playtime", "0");
			values.put("sendyn", "y");

			// 最后一条消息显示时间
			String rtimeStr = FriendChatDao.GetFCtime(context, fromid, SuperApp.MYMCN);
			if (SuperApp.TimeCompare(rtimeStr, time)) {
				values.put("isshowtime", "1");
			} else {
				values.put("isshowtime", "0");
			}
			values.put("extension1", fromid);
			values.put("extension2", "0");
			values.put("extension3", "0");
			values.put("extension4", "0");
			values.put("extension5", "0");
			values.put("extension6", "0");
			values.put("extension7", "0");
			values.put("extension8", "0");
			values.put("extension9", "0");
			values.put("extension10", "0");
			SQLiteDatabaseDao.getInstance(context).InsertValue("friendchat",
					null, values);
			RencentlyDao.AddRecentData(context, fromid, friendmark, friendhead,
					time, body, "0","1");
			Intent mIntent = new Intent();
			mIntent.setAction("android.intent.action.EDITH");
			context.sendBroadcast(mIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 充值记录
	public void UserChongzhiReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		// Top-up record (seq 130). A reply with succ "1" inserts a record under our own nick and
		// head, with the local time and the money attribute, and the yue balance becomes the third
		// field; succ "2" sets it to "0". A push with an id inserts the record as sent, saves yue
		// in myyue preferences, sends a receipt and broadcasts CHONGO instead of calling back.
		try {
			String id = "";
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String[] strs = new String[3];
			final SharedPreferences getinfo = context.getSharedPreferences(
					"myinfo", Context.MODE_PRIVATE);
			SuperApp.MYMCN = getinfo.getString("mcn", "");

			String nickStr = getinfo.getString("nick", "");
			String headStr = getinfo.getString("image", "");

			Date date = new Date(System.currentTimeMillis());
			// Local time as month-day hour:minute, for example "03-07 14:05".
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
			String nowTime = dateFormat.format(date);

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");

						if (xmlPullParser.getAttributeValue(null, "succ") != null) {
							strs[1] = xmlPullParser.getAttributeValue(null,
									"succ");

							if (strs[1].equals("1")) {
								ContentValues cvalues = new ContentValues();
								cvalues.put("crname", nickStr);
								cvalues.put("crmoney",
										xmlPullParser.getAttributeValue(null,
												"money"));
								cvalues.put("crtime", nowTime);
								cvalues.put("crhead", headStr);

								cvalues.put("mymcn", SuperApp.MYMCN);
								SQLiteDatabaseDao.getInstance(context)
										.InsertValue("chongzhi", null, cvalues);
								strs[2] = xmlPullParser.getAttributeValue(null,
										"yue");
							}

							else if (strs[1].equals("2")) {
								strs[2] = "0";
							}

						}

						if (xmlPullParser.getAttributeValue(null, "id") != null) {
							id = xmlPullParser.getAttributeValue(null, "id");

							ContentValues cvalues = new ContentValues();
							cvalues.put("crname",
									xmlPullParser.getAttributeValue(null,
											"mark"));
							cvalues.put("crmoney",
									xmlPullParser.getAttributeValue(null,
											"money"));
							cvalues.put("crtime",
									xmlPullParser.getAttributeValue(null,
											"time"));
							cvalues.put("crhead",
									xmlPullParser.getAttributeValue(null,
											"image"));
							cvalues.put("mymcn", SuperApp.MYMCN);
							SQLiteDatabaseDao.getInstance(context).InsertValue(
									"chongzhi", null, cvalues);

							final SharedPreferences setinfo = context
									.getSharedPreferences("myyue",
											Context.MODE_PRIVATE);
							setinfo.edit()
									.putString(
											"yue",
											xmlPullParser.getAttributeValue(
													null, "yue")).commit();
						}
					} else if ("code".equals(nodeName)) {
						strs[2] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();
			if (id.length() == 0) {
				message.Receive(strs[0] + "," + strs[1] + "," + strs[2]);
			} else {
				String requestXml = XmlGenerate
						.ReceiptGeneraXml(id);
				SuperClient.GetInstance().Send(requestXml);
				Intent mIntent = new Intent();
				mIntent.setAction("android.intent.action.CHONGO");
				context.sendBroadcast(mIntent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void UserChongzhiOtherReadXml(
			ByteArrayInputStream tInputStringStream, IMessage message) {
		// Seq 1301 push for a top-up by another account. Every iq inserts a chongzhi record and
		// saves yue as a string in myyue preferences. Slot 1 holds the iq id, used for the
		// receipt, and the CHONGO broadcast follows; there is no callback.
		try {

			final SharedPreferences getinfo = context.getSharedPreferences(
					"myinfo", Context.MODE_PRIVATE);
			SuperApp.MYMCN = getinfo.getString("mcn", "");

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String[] strs = new String[3];

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						strs[1] = xmlPullParser.getAttributeValue(null, "id");

						ContentValues cvalues = new ContentValues();
						cvalues.put("crname",
								xmlPullParser.getAttributeValue(null, "mark"));
						cvalues.put("crmoney",
								xmlPullParser.getAttributeValue(null, "money"));
						cvalues.put("crtime",
								xmlPullParser.getAttributeValue(null, "time"));
						cvalues.put("crhead",
								xmlPullParser.getAttributeValue(null, "image"));
						cvalues.put("crhead",
								xmlPullParser.getAttributeValue(null, "image"));
						cvalues.put("mymcn", SuperApp.MYMCN);
						SQLiteDatabaseDao.getInstance(context).InsertValue(
								"chongzhi", null, cvalues);

						strs[2] = xmlPullParser.getAttributeValue(null, "yue");
						final SharedPreferences setinfo = context
								.getSharedPreferences("myyue",
										Context.MODE_PRIVATE);

						setinfo.edit().putString("yue", strs[2]).commit();

					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();

			String requestXml = XmlGenerate
					.ReceiptGeneraXml(strs[1]);
			SuperClient.GetInstance().Send(requestXml);

			Intent mIntent = new Intent();
			mIntent.setAction("android.intent.action.CHONGO");
			context.sendBroadcast(mIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 版本升级
	public void UpdateVersionReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		// Upgrade reply (seq 125). The version attribute is saved as appv at once. versionHashMap
		// receives name, version and the url element text only after the whole document is parsed.
		// The callback's third field is "0".
		try {
			String url = "";
			String vname = "";
			String versioncode = "";
			final SharedPreferences dvInfo = context.getSharedPreferences(
					"dataversion", context.MODE_PRIVATE);

			versionHashMap = new HashMap<String, String>();
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String[] strs = new String[2];
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						strs[1] = xmlPullParser.getAttributeValue(null, "succ");
						vname = xmlPullParser.getAttributeValue(null, "name");
						versioncode = xmlPullParser.getAttributeValue(null,
								"version");
						dvInfo.edit().putString("appv", versioncode).commit();

					} else if ("url".equals(nodeName)) {
						url = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}

					break;
				case XmlPullParser.END_TAG:
					break;
				}

				eventType = xmlPullParser.next();
			}

			versionHashMap.put("name", vname);
			versionHashMap.put("version", versioncode);
			versionHashMap.put("url", url);
			tInputStringStream.close();
			message.Receive(strs[0] + "," + strs[1] + "," + "0");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 系统信息
	public void SystemInfromReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		// Push. Stores one reservedthreetwo row, refreshes the "systeminfrom" recent entry and
		// broadcasts EDITH before it sends the receipt. Any failure before that point leaves the
		// push unacknowledged.
		try {
			String uid = "", ID = "";

			String siyue = "", remaText = "", remaImg = "", remaVoice = "";

			final SharedPreferences getinfo = context.getSharedPreferences(
					"myinfo", Context.MODE_PRIVATE);
			SuperApp.MYMCN = getinfo.getString("mcn", "");
			String siname = getinfo.getString("nick", "");

			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
			String sitime = dateFormat.format(date);

			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			ContentValues values = new ContentValues();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						xmlPullParser.getAttributeValue(null, "seq");
						ID = xmlPullParser.getAttributeValue(null, "id");
						// 余额,文字提醒,图片提醒,语音提醒

						String mystatu = xmlPullParser.nextText();

						// The iq body must be plain text with at least four comma-separated parts:
						// balance, then text, image and voice reminders. Example: "120,1,0,1"
						// gives siyue "120" and reminders "1", "0" and "1". Fewer parts, or a
						// balance that is not an integer, throws and ends the handler.
						String[] temp = mystatu.split(",");
						siyue = temp[0];
						remaText = temp[1];
						remaImg = temp[2];
						remaVoice = temp[3];

						SharedPreferences setinfo = context
								.getSharedPreferences("myinfo",
										Context.MODE_PRIVATE);
						// The balance is stored as an int under myinfo "yue", while the top-up
						// handlers store a string under myyue.
						setinfo.edit().putInt("yue", Integer.parseInt(siyue)).commit();

					}

					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}

			// Column layout: extension1 is the local receive time, extension2 the balance,
			// extension3 our own nick, extension4 the "systeminfrom" tag, and extension6 to 8 the
			// three reminder parts.
			values.put("mymcn", SuperApp.MYMCN);
			values.put("extension1", sitime);
			values.put("extension2", siyue);
			values.put("extension3", siname);
			values.put("extension4", "systeminfrom");
			values.put("extension5", "0");

			values.put("extension6", remaText);
			values.put("extension7", remaImg);
			values.put("extension8", remaVoice);
			values.put("extension9", "0");
			values.put("extension10", "0");
			SQLiteDatabaseDao.getInstance(context).InsertValue(
					"reservedthreetwo", null, values);

			// Counted after the insert, so the new row is already in place when counted.
			final String msgCount = UserYueDao.SearchYchatCount(context, "systeminfrom");
			List<String> listStr = RencentlyDao.GetRencentFriendID(context,
					"systeminfrom", SuperApp.MYMCN, "2");
			if (listStr.size() > 0) {
				RencentlyDao.UpdateRecentData(context, "systeminfrom",
						"nomark", sitime,context.getString(R.string.code_yue_remind),"nohead", "2",msgCount);
			} else {
				RencentlyDao.AddRecentData(context, "systeminfrom",context.getString(R.string.system_informs),"h67",
						sitime,"消息","2",msgCount );
			}
			Intent mIntent = new Intent();
			mIntent.setAction("android.intent.action.EDITH");
			context.sendBroadcast(mIntent);

			tInputStringStream.close();
			uid = ID;
			String  requestXml = XmlGenerate
					.ReceiptGeneraXml(uid);
			SuperClient.GetInstance().Send(requestXml);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Seq 126. succ "2" records the fleetnet network type, as the login reply does. A code of "9"
	 * shows the is_system_black toast, exits the app through MyApplication and stops both
	 * background services. The callback still follows with "seq,succ,0".
	 */
	public void ResetServiceReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String[] strs = new String[2];
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						strs[1] = xmlPullParser.getAttributeValue(null, "succ");
						if (strs[1].equals("2")) {
							SharedPreferences spnt = context
									.getSharedPreferences("nettype",
											context.MODE_PRIVATE);
							spnt.edit().putString("fleetone", "fleetnet")
									.commit();
						}
					} else if (nodeName.equals("code")) {
						String code = xmlPullParser.nextText();
						xmlPullParser.nextTag();
						if (code.equals("9")) {
							SuperApp.SingleToast(context, context.getString(R.string.is_system_black), Toast.LENGTH_SHORT);
							MyApplication.getInstance().exit();
							CloseMcnService();
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();
			message.Receive(strs[0] + "," + strs[1] + "," + "0");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	// 停止后台服务
	private void CloseMcnService() {

		// Looks only at the first 30 running services that ActivityManager returns. Each service
		// found by class name is stopped through an intent carrying its action and this package.
		serviceList = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningServices(30);
		boolean flag = serviceIsStart(serviceList,
		"com.torratia.fleethxt.activity.McnService");
		if (flag) {
			Intent it = new Intent();
			it.setAction("com.superh.mcnservice");
			it.setPackage(context.getPackageName());
			context.stopService(it);

		}
		
		boolean flags = serviceIsStart(serviceList,
		"com.torratia.fleethxt.activity.McnRestartService");
		if (flags) {
			Intent it = new Intent();
			it.setAction("com.superh.mcnrestartservice");
			it.setPackage(context.getPackageName());
			context.stopService(it);
		}

	}
	// 判断服务是否在运行
	private boolean serviceIsStart(
			List<ActivityManager.RunningServiceInfo> runningServiceList, String activityName) {
		// Linear search comparing each service's class name with the given name; an empty list
		// returns false.
		boolean isStart = false;
		for (int i = 0; i < runningServiceList.size(); i++) {
			if (activityName.equals(runningServiceList.get(i).service
					.getClassName())) {
				isStart = true;
				break;
			}
		}
		return isStart;
	}

	public void FileMsgCommand(ByteArrayInputStream tInputStringStream,
			IMessage message) {

		// Fallback for unknown seq values. Only the iq text matters: "129" broadcasts
		// FILECONTENTH, "135" broadcasts LOCATIONCONTENTH and anything else does nothing. There is
		// no callback or receipt.
		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String str = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						str = xmlPullParser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();

			if (str.equals("129")) {
				Intent mIntent = new Intent();
				mIntent.setAction("android.intent.action.FILECONTENTH");
				context.sendBroadcast(mIntent);
			} else if (str.equals("135")) {
				Intent mIntent = new Intent();
				mIntent.setAction("android.intent.action.LOCATIONCONTENTH");
				context.sendBroadcast(mIntent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 将好友加为系统黑名单
	public void AddBlackListReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		// Seq 32 and 132. A succ attribute marks our own blacklist reply, and succ "1" bumps the
		// friend-list version. An id marks a push: the friend's rows get fstatu "2", the recent
		// chat of kind "0" is removed and a receipt is sent immediately, while parsing continues.
		// The callback is called at the end in both shapes, with null fields where a push carries
		// no succ.
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String[] strs = new String[3];
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						if (xmlPullParser.getAttributeValue(null, "succ") != null) {
							strs[1] = xmlPullParser.getAttributeValue(null,
									"succ");
							strs[2] = "0";
							if (strs[1].equals("1")) {
								UpdateFriendListVersion();
							}
						}
						if (xmlPullParser.getAttributeValue(null, "id") != null) {
							// 标记为黑名单并向服务器发送回执

							String mcn = xmlPullParser.getAttributeValue(null,
									"mcn");
							xmlPullParser.getAttributeValue(null, "fg");

							ContentValues cvalues = new ContentValues();
							cvalues.put("fstatu", "2");
							String whereClause = "mcn=?";
							SQLiteDatabaseDao.getInstance(context).UpdateValue(
									"friendlist", cvalues, whereClause,
									new String[] { mcn });

							RencentlyDao.DeleteRecentData(context, mcn, "0");

							String uid = xmlPullParser.getAttributeValue(null,
									"id");
							String  requestXml = XmlGenerate
									.ReceiptGeneraXml(uid);
							SuperClient.GetInstance().Send(requestXml);

						}

					}

					else if ("code".equals(nodeName)) {
						strs[2] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();
			message.Receive(strs[0] + "," + strs[1] + "," + strs[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void AddressBookReadXml(ByteArrayInputStream tInputStringStream,
			IAbMessage message) {
		// Address book reply from ParsingAb. Each list element with ph and an rl of "1" or "2"
		// updates the reservedone rows whose extension1 equals ph, setting extension3 to rl and
		// extension4 to the mcn. A list without ph sets succ "0"; other rl values leave rows
		// untouched. The result goes to AbReceive as "seq,succ,code".
		XmlPullParser xmlPullParser = Xml.newPullParser();
		final SharedPreferences getinfo = context.getSharedPreferences(
				"myinfo", Context.MODE_PRIVATE);
		SuperApp.MYMCN = getinfo.getString("mcn", "");
		try {
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String[] strs = new String[3];
			ContentValues values = new ContentValues();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						strs[1] = xmlPullParser.getAttributeValue(null, "succ");
						strs[2] = "0";
					} else if ("list".equals(nodeName)) {
						if (xmlPullParser.getAttributeValue(null, "ph") == null) {
							strs[1] = "0";
							break;
						}
						String ph = xmlPullParser.getAttributeValue(null, "ph");
						if (xmlPullParser.getAttributeValue(null, "rl") != null) {
							String rl = xmlPullParser.getAttributeValue(null,
									"rl");
							if (rl.equals("1") || rl.equals("2")) {
								String mcn = xmlPullParser.getAttributeValue(
										null, "mcn");

								values.put("extension3", rl);
								values.put("extension4", mcn);
								String whereClause = "extension1=?";
								SQLiteDatabaseDao.getInstance(context)
										.UpdateValue("reservedone", values,
												whereClause,
												new String[] { ph });
							}
						}
					} else if ("code".equals(nodeName)) {
						strs[2] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();
			message.AbReceive(strs[0] + "," + strs[1] + "," + strs[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 刷新好友列表
	private void UpdateFriendListVersion() {
		// Adds 0.1 to the stored friend-list version string; for example "3" becomes "3.1". An
		// empty value means no version has been saved, and nothing is written. A non-numeric value
		// throws NumberFormatException into the calling handler's catch.
		final SharedPreferences setinfo = context.getSharedPreferences(
				"dataversion", context.MODE_PRIVATE);
		String fdlistv = setinfo.getString("fdlistv", "");
		if (fdlistv.length() != 0) {
			double newfdv = Double.parseDouble(fdlistv) + 0.1;
			setinfo.edit().putString("fdlistv", "" + newfdv).commit();
		}
	}

	// 刷新我的资料
	private void UpdateMyInfoVersion() {
		// Same 0.1 step for the myinfov key; an empty value is left as it is.
		final SharedPreferences setinfo = context.getSharedPreferences(
				"dataversion", context.MODE_PRIVATE);
		String fdlistv = setinfo.getString("myinfov", "");
		if (fdlistv.length() != 0) {
			double newfdv = Double.parseDouble(fdlistv) + 0.1;
			setinfo.edit().putString("myinfov", "" + newfdv).commit();
		}
	}

	// 刷新群列表
	private void UpdateAllGroupVersion() {
		// Same 0.1 step for the gpv key. The login reply saves its group version under sgpv, a
		// separate key.
		final SharedPreferences setinfo = context.getSharedPreferences(
				"dataversion", context.MODE_PRIVATE);
		String fdlistv = setinfo.getString("gpv", "");
		if (fdlistv.length() != 0) {
			double newfdv = Double.parseDouble(fdlistv) + 0.1;
			setinfo.edit().putString("gpv", "" + newfdv).commit();
		}
	}

	// 搜索公众号
	public void SearchPublicNumberXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		// Public account search result. The account id is read from the myNumber preferences here,
		// not myinfo. Each usr with a pbid updates the reservedtwo rows whose extension1 equals
		// pbid with mk and img. mk and img start at "0"; once set by one usr, they carry over to a
		// later usr that lacks mk. A usr without pbid sets succ "0".
		XmlPullParser xmlPullParser = Xml.newPullParser();
		final SharedPreferences getinfo = context.getSharedPreferences(
				"myNumber", Context.MODE_PRIVATE);
		SuperApp.MYMCN = getinfo.getString("mcn", "");
		try {
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String[] strs = new String[3];
			ContentValues values = new ContentValues();
			String mk = "0";
			String img = "0";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String searchName = xmlPullParser.getName();
					if ("iq".equals(searchName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						strs[1] = xmlPullParser.getAttributeValue(null, "succ");
						strs[2] = "0";
					} else if ("usr".equals(searchName)) {
						if (xmlPullParser.getAttributeValue(null, "pbid") == null) {
							strs[1] = "0";
							break;
						}
						String pbid = xmlPullParser.getAttributeValue(null,
								"pbid");
						if (xmlPullParser.getAttributeValue(null, "mk") != null) {
							mk = xmlPullParser.getAttributeValue(null, "mk");
							img = xmlPullParser.getAttributeValue(null, "img");
						}
						values.put("extension3", mk);
						values.put("extension4", img);
						String whereClause = "extension1=?";
						SQLiteDatabaseDao.getInstance(context).UpdateValue(
								"reservedtwo", values, whereClause,
								new String[] { pbid });
					} else if ("code".equals(searchName)) {
						strs[2] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();
			message.Receive(strs[0] + "," + strs[1] + "," + strs[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 公众号资料
	public void PublicNumberInfoXml(ByteArrayInputStream tInputStream,
			IMessage message) {
		// Public account details. The account id comes from the numberInfo preferences. A usr
		// without pbid sets succ "0"; a usr without fun sets the third field to "0" and skips the
		// update. cer and relate start at "0" and are written to the reservedthree rows matched by
		// pbid. A missing cer keeps the previous values and sets the fourth field to "0".
		XmlPullParser xmlPullParser = Xml.newPullParser();
		final SharedPreferences getinfo = context.getSharedPreferences(
				"numberInfo", Context.MODE_PRIVATE);
		SuperApp.MYMCN = getinfo.getString("mcn", "");
		try {
			xmlPullParser.setInput(tInputStream, "UTF-8");
			String[] strs = new String[4];
			String cer ="0";
			String relate = "0";
			int eventType = xmlPullParser.getEventType();
			ContentValues values = new ContentValues();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String infoName = xmlPullParser.getName();
					if ("iq".equals(infoName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						strs[1] = xmlPullParser.getAttributeValue(null, "succ");
						strs[2] = "0";
						strs[3] = "0";
					} else if ("usr".equals(infoName)) {
						if (xmlPullParser.getAttributeValue(null, "pbid") == null) {
							strs[1] = "0";
							break;
						}
						String pbid = xmlPullParser.getAttributeValue(null,
								"pbid");
						if (xmlPullParser.getAttributeValue(null, "fun") == null) {
							strs[2] = "0";
							break;
						}
						xmlPullParser.getAttributeValue(null, "fun");
						if (xmlPullParser.getAttributeValue(null, "cer") == null) {
							strs[3] = "0";
						} else {
							cer = xmlPullParser.getAttributeValue(null, "cer");
							relate = xmlPullParser.getAttributeValue(null, "relate");
						}
						values.put("extension1", cer);
						values.put("extension2", relate);
						String whereClause = "extension1=?";
						SQLiteDatabaseDao.getInstance(context).UpdateValue(
								"reservedthree", values, whereClause,
								new String[] { pbid });
						
					} else if ("code".equals(infoName)) {
						strs[3] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStream.close();
			message.Receive(strs[0] + "," + strs[1] + "," + strs[2] + ","
					+ strs[3]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 订阅号列表
	public void SubscribeListXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {

		// Subscription list. Only ids not stored for this account are inserted into reservedfour:
		// extension1 the id, extension2 the name (default sc string), extension3 the head (default
		// "h0"), extension4 the sort letter, extension5 "1" (subscription, as PSCListDao reads it)
		// and extension6 to 21 "0". An empty scid is skipped
		// without marking the result failed; a missing scid attribute throws.
		characterParser = CharacterParser.getInstance();// 中文拼音分析
		ContentValues values = new ContentValues();
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			String[] strs = new String[3];
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventtype = xmlPullParser.getEventType();
			while (eventtype != XmlPullParser.END_DOCUMENT) {
				switch (eventtype) {
				case XmlPullParser.START_TAG:

					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						strs[1] = xmlPullParser.getAttributeValue(null, "succ");

					} else if ("usr".equals(nodeName)) {
						String scid = xmlPullParser.getAttributeValue(null,
								"scid");
						if (scid.length() == 0) {
							break;
						}
						List<String> idStr = PSCListDao.GetPSCID(context,
								scid, SuperApp.MYMCN);
						if (idStr.size() <= 0) {
							values.put("mymcn", SuperApp.MYMCN);
							values.put("extension1", scid);
							// 名称
							String mk = xmlPullParser.getAttributeValue(null,
									"mk");
							if (mk.length() == 0) {
								values.put("extension2",
										context.getString(R.string.sc));
							} else {
								values.put("extension2", xmlPullParser
										.getAttributeValue(null, "mk"));
							}
							// 获取头像
							String img = xmlPullParser.getAttributeValue(null,
									"img");
							if (img.length() == 0) {
								values.put("extension3", "h0");
							} else {
								values.put("extension3", xmlPullParser
										.getAttributeValue(null, "img"));
							}

							// 取拼音首字母用于排序
							String pinyin = characterParser.getSelling(values
									.getAsString("extension2"));
							// The sort letter is taken from the stored name, so when mk is blank
							// the default sc string decides it.
							String sortString = pinyin.substring(0, 1)
									.toUpperCase();
							// 正则表达式，判断首字母是否是英文字母
							if (sortString.matches("[A-Z]")) {
								values.put("extension4",
										sortString.toUpperCase());
							} else {
								values.put("extension4", "#");
							}

							values.put("extension5", "1");
							values.put("extension6", "0");
							values.put("extension7", "0");
							values.put("extension8", "0");
							values.put("extension9", "0");
							values.put("extension10", "0");
							values.put("extension11", "0");
							values.put("extension12", "0");
							values.put("extension13", "0");
							values.put("extension14", "0");
							values.put("extension15", "0");
							values.put("extension16", "0");
							values.put("extension17", "0");
							values.put("extension18", "0");
							values.put("extension19", "0");
							values.put("extension20", "0");
							values.put("extension21", "0");
							SQLiteDatabaseDao.getInstance(context).InsertValue(
									"reservedfour", null, values);
						}
					} else if ("code".equals(nodeName)) {
						strs[2] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventtype = xmlPullParser.next();
			}
			tInputStringStream.close();
			// The third field is the code element text, or "null" when there is none.
			message.Receive(strs[0] + "," + strs[1] + "," + strs[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 订阅号搜索
	public void SubscribeSearchXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {

		// Subscription search (seq 137), following the UserinfoReadXml pattern. One
		// SubscribeInfoModel per reply goes to scInfoList, with scnm stored as its name. code has
		// no default.
		try {
			XmlPullParserFactory pullFactory = XmlPullParserFactory
					.newInstance();
			XmlPullParser xmlPullParser = pullFactory.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventtype = xmlPullParser.getEventType();
			String[] strs = new String[3];
			while (eventtype != XmlPullParser.END_DOCUMENT) {
				switch (eventtype) {
				case XmlPullParser.START_DOCUMENT:
					scInfoList = new ArrayList<SubscribeInfoModel>();
					scInfo = new SubscribeInfoModel();
					break;
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						strs[1] = xmlPullParser.getAttributeValue(null, "succ");

					} else if ("usr".equals(nodeName)) {
						scInfo.setScid(xmlPullParser.getAttributeValue(null,
								"scid"));
						scInfo.setScmk(xmlPullParser.getAttributeValue(null,
								"scnm"));
						scInfo.setScimg(xmlPullParser.getAttributeValue(null,
								"img"));
						scInfo.setLocal(xmlPullParser.getAttributeValue(null,
								"lc"));
						scInfo.setFunintroduce(xmlPullParser
								.getAttributeValue(null, "fun"));
						scInfo.setRelate(xmlPullParser.getAttributeValue(null,
								"relate"));
					} else if ("code".equals(nodeName)) {
						strs[2] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;

				}
				eventtype = xmlPullParser.next();
			}
			tInputStringStream.close();
			scInfoList.add(scInfo);
			message.Receive(strs[0] + "," + strs[1] + "," + strs[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 关注取消订阅号
	public void SubscribeFocusXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		// Follow or unfollow reply (seq 138). The callback gets four fields, "seq,succ,act,x",
		// where x is "n" for succ "1" and a later code element replaces it. Example: succ 1, act 2
		// and no code element give "138,1,2,n".
		XmlPullParser xmlPullParser = Xml.newPullParser();
		String[] strs = new String[4];
		try {
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String searchName = xmlPullParser.getName();
					if ("iq".equals(searchName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						strs[1] = xmlPullParser.getAttributeValue(null, "succ");
						strs[2] = xmlPullParser.getAttributeValue(null, "act");
						if (strs[1].equals("1")) {
							strs[3] = "n";
						}
					} else if ("code".equals(searchName)) {
						strs[3] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();
			message.Receive(strs[0] + "," + strs[1] + "," + strs[2] + ","
					+ strs[3]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 订阅号消息接收
	public void SubscribeMsgXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		// Subscription message (seq 139), following the friend-chat flow. It sends the receipt,
		// checks for duplicates by account, our id and server id, then writes notification kind
		// "3", the message row through PSCChatDao, the unread count and recent entry kind "3". It
		// then broadcasts EDITH, records statistics and calls back "seq,succ,0". A missing link
		// attribute is stored as "ling".
		XmlPullParser xmlPullParser = Xml.newPullParser();
		String[] strs = new String[2];
		try {
			String uid = "";
			String link = "";
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventtype = xmlPullParser.getEventType();
			String scid = "", time = "", ID = "", body = "";

			while (eventtype != XmlPullParser.END_DOCUMENT) {
				switch (eventtype) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						strs[1] = xmlPullParser.getAttributeValue(null, "succ");

						ID = xmlPullParser.getAttributeValue(null, "id");
						scid = xmlPullParser.getAttributeValue(null, "from");
						time = xmlPullParser.getAttributeValue(null, "time");
						if (xmlPullParser.getAttributeValue(null, "link") != null) {
							link = xmlPullParser.getAttributeValue(null, "link");
						} else {
							link = "ling";
						}

					}

					else if ("body".equals(nodeName)) {
						body = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventtype = xmlPullParser.next();
			}
			tInputStringStream.close();

			uid = ID;
			String requestXml = XmlGenerate
					.ReceiptGeneraXml(uid);
			SuperClient.GetInstance().Send(requestXml);

			List<String> fmsgId = SubscribeChatDao.GetSCMsgId(context, scid,
					SuperApp.MYMCN, ID);
			if (!scid.equals(SuperApp.MYMCN) && fmsgId.size() <= 0) {	
				
				// psMkStr and psImgStr are read straight after GetPSCImgAndMk, so keep the call
				// first. Subscribing stores the account in reservedfour (PSCListDao).
				PSCListDao.GetPSCImgAndMk(context, scid);
				String scmk = PSCListDao.psMkStr;
				String scimg = PSCListDao.psImgStr;

				if (scmk.length() == 0) {
					// Fallback name and "h0" head when the stored account row gives empty strings.
					scmk = "订阅号";
				}
				if (scimg.length() == 0) {
					scimg = "h0";
				}

				if (!SuperApp.isTopActivity(context, "SubscribeChatActivity")) {
					ContentValues ntcv = new ContentValues();
					ntcv.put("mymcn", SuperApp.MYMCN);
					ntcv.put("extension1", scid);
					ntcv.put("extension2", "0");
					ntcv.put("extension3", scmk);
					ntcv.put("extension4", "3");
					ntcv.put("extension5", scimg);
					ntcv.put("extension6", "0");
					ntcv.put("extension7", "0");
					ntcv.put("extension8", "0");
					ntcv.put("extension9", "0");
					ntcv.put("extension10", "0");
					ntcv.put("extension11", "0");
					ntcv.put("extension12", "0");
					ntcv.put("extension13", "0");
					SQLiteDatabaseDao.getInstance(context).InsertValue(
							"newmsgcount", null, ntcv);
					NoticeShowAllUtil.GetVoisfc(context, scid, time);
				}
				// The thirteenth argument is "1" here, while PublicServiceMsgXml passes "2" to the
				// same method.
				PSCChatDao.AddPsChatData(context, scid, SuperApp.MYMCN, time,
						body, "0", ID, "0", "0", "y", link, "0", "1","0");
				// Unread: the account's rows still at extension8 '0', which opening the chat sets to '1'.
				final String msgCount = PSCChatDao.SearchPscchatCount(context, scid);
				List<String> listStr = RencentlyDao.GetRencentFriendID(context,
						scid, SuperApp.MYMCN, "3");
				if (listStr.size() > 0) {
					RencentlyDao.UpdateRecentData(context, scid, "nomark",
							time, body, "nohead", "3",msgCount);
				} else {
					RencentlyDao.AddRecentData(context, scid, scmk, scimg,
							time, body, "3",msgCount);
				}
				Intent mIntent = new Intent();
				mIntent.setAction("android.intent.action.EDITH");
				context.sendBroadcast(mIntent);

				// 增加接收消息统计
				MsgStatisticalDao.AddMsgRecord(context, SuperApp.MYMCN, time,
						"0", "0");

				message.Receive(strs[0] + "," + strs[1] + "," + 0);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	// 公共服务列表
	public void PublicServiceListXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {

		// Public service list (seq 140), mirroring SubscribeListXml in the shared reservedfour
		// table. Only new psids are inserted. The name defaults to the ps string, the head to
		// "h2", and extension5 is "2". An empty psid also sets succ "0". The callback's third
		// field is 0.
		characterParser = CharacterParser.getInstance();// 中文拼音分析
		ContentValues values = new ContentValues();
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			String[] strs = new String[2];
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventtype = xmlPullParser.getEventType();
			while (eventtype != XmlPullParser.END_DOCUMENT) {
				switch (eventtype) {
				case XmlPullParser.START_TAG:

					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						strs[1] = xmlPullParser.getAttributeValue(null, "succ");

					} else if ("usr".equals(nodeName)) {
						String psid = xmlPullParser.getAttributeValue(null,
								"psid");
						if (psid.length() == 0) {
							strs[1] = "0";
							break;
						}
						List<String> idStr = PublicServiceListDao.GetPsID(context,
								psid, SuperApp.MYMCN);
						if (idStr.size() <= 0) {
							values.put("mymcn", SuperApp.MYMCN);
							values.put("extension1", psid);
							// 名称
							String mk = xmlPullParser.getAttributeValue(null,
									"mk");
							if (mk.length() == 0) {
								values.put("extension2",
										context.getString(R.string.ps));
							} else {
								values.put("extension2", xmlPullParser
										.getAttributeValue(null, "mk"));
							}
							// 获取头像
							String img = xmlPullParser.getAttributeValue(null,
									"img");
							if (img.length() == 0) {
								values.put("extension3", "h2");
							} else {
								values.put("extension3", xmlPullParser
										.getAttributeValue(null, "img"));
							}

							// 取拼音首字母用于排序
							String pinyin = characterParser.getSelling(values
									.getAsString("extension2"));
							String sortString = pinyin.substring(0, 1)
									.toUpperCase();
							// 正则表达式，判断首字母是否是英文字母
							if (sortString.matches("[A-Z]")) {
								values.put("extension4",
										sortString.toUpperCase());
							} else {
								values.put("extension4", "#");
							}

							values.put("extension5", "2");
							values.put("extension6", "0");
							values.put("extension7", "0");
							values.put("extension8", "0");
							values.put("extension9", "0");
							values.put("extension10", "0");
							values.put("extension11", "0");
							values.put("extension12", "0");
							values.put("extension13", "0");
							values.put("extension14", "0");
							values.put("extension15", "0");
							values.put("extension16", "0");
							values.put("extension17", "0");
							values.put("extension18", "0");
							values.put("extension19", "0");
							values.put("extension20", "0");
							values.put("extension21", "0");
							SQLiteDatabaseDao.getInstance(context).InsertValue(
									"reservedfour", null, values);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventtype = xmlPullParser.next();
			}
			tInputStringStream.close();
			
			message.Receive(strs[0] + "," + strs[1] + "," + 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	// 公共服务资料
	public void PublicServiceInfoXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {

		// Public service details (seq 141), following the SubscribeSearchXml pattern with psnm as
		// the name. succ "1" presets the code field to "n".
		try {
			XmlPullParserFactory pullFactory = XmlPullParserFactory
					.newInstance();
			XmlPullParser xmlPullParser = pullFactory.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventtype = xmlPullParser.getEventType();
			String[] strs = new String[3];
			while (eventtype != XmlPullParser.END_DOCUMENT) {
				switch (eventtype) {
				case XmlPullParser.START_DOCUMENT:
					psInfoList = new ArrayList<PublicServiceInfoModel>();
					psInfo = new PublicServiceInfoModel();
					break;
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						strs[1] = xmlPullParser.getAttributeValue(null, "succ");
						if (strs[1].equals("1")) {
							strs[2] = "n";
						}
					} else if ("usr".equals(nodeName)) {
						psInfo.setPsid(xmlPullParser.getAttributeValue(null,
								"psid"));
						psInfo.setPsmk(xmlPullParser.getAttributeValue(null,
								"psnm"));
						psInfo.setPsimg(xmlPullParser.getAttributeValue(null,
								"img"));
						psInfo.setLocal(xmlPullParser.getAttributeValue(null,
								"lc"));
						psInfo.setFunintroduce(xmlPullParser
								.getAttributeValue(null, "fun"));
						psInfo.setRelate(xmlPullParser.getAttributeValue(null,
								"relate"));
					} else if ("code".equals(nodeName)) {
						strs[2] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;

				}
				eventtype = xmlPullParser.next();
			}
			tInputStringStream.close();
			psInfoList.add(psInfo);
			message.Receive(strs[0] + "," + strs[1] + "," + strs[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	// 公共服务消息接收
	public void PublicServiceMsgXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		// Public service message (seq 142), the same flow as SubscribeMsgXml with notification and
		// recent kind "4". Duplicates are looked up through PublicServiceChatDao while the row is
		// written through PSCChatDao.
		XmlPullParser xmlPullParser = Xml.newPullParser();
		String[] strs = new String[2];
		try {
			String uid = "";
			String link = "";
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventtype = xmlPullParser.getEventType();
			String scid = "", time = "", ID = "", body = "";

			while (eventtype != XmlPullParser.END_DOCUMENT) {
				switch (eventtype) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						strs[1] = xmlPullParser.getAttributeValue(null, "succ");

						ID = xmlPullParser.getAttributeValue(null, "id");
						scid = xmlPullParser.getAttributeValue(null, "from");
						time = xmlPullParser.getAttributeValue(null, "time");
						if (xmlPullParser.getAttributeValue(null, "link") != null) {
							link = xmlPullParser.getAttributeValue(null, "link");
						} else {
							link = "ling";
						}

					}

					else if ("body".equals(nodeName)) {
						body = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventtype = xmlPullParser.next();
			}
			tInputStringStream.close();

			uid = ID;
			String requestXml = XmlGenerate
					.ReceiptGeneraXml(uid);
			SuperClient.GetInstance().Send(requestXml);

			List<String> fmsgId = PublicServiceChatDao.GetPSMsgId(context, scid,
					SuperApp.MYMCN, ID);
			if (!scid.equals(SuperApp.MYMCN) && fmsgId.size() <= 0) {	
				
				PublicServiceListDao.GetPsImgAndMk(context, scid);
				String psmk = PublicServiceListDao.psMkStr;
				String psimg = PublicServiceListDao.psImgStr;
				
				if (psmk.length() == 0) {
					// Fallback name and "h0" head when the stored service row gives empty strings.
					psmk = "公共服务";
				}
				if (psimg.length() == 0) {
					psimg = "h0";
				}

				if (!SuperApp.isTopActivity(context, "PublicServiceChatActivity")) {
					ContentValues ntcv = new ContentValues();
					ntcv.put("mymcn", SuperApp.MYMCN);
					ntcv.put("extension1", scid);
					ntcv.put("extension2", "0");
					ntcv.put("extension3", psmk);
					ntcv.put("extension4", "4");
					ntcv.put("extension5", psimg);
					ntcv.put("extension6", "0");
					ntcv.put("extension7", "0");
					ntcv.put("extension8", "0");
					ntcv.put("extension9", "0");
					ntcv.put("extension10", "0");
					ntcv.put("extension11", "0");
					ntcv.put("extension12", "0");
					ntcv.put("extension13", "0");
					SQLiteDatabaseDao.getInstance(context).InsertValue(
							"newmsgcount", null, ntcv);
					NoticeShowAllUtil.GetVoisfc(context, scid, ID);
				}
				PSCChatDao.AddPsChatData(context, scid, SuperApp.MYMCN, time,
						body, "0", ID, "0", "0", "y", link, "0", "2","0");
				// Unread: the account's rows still at extension8 '0', which opening the chat sets to '1'.
				final String msgCount = PSCChatDao.SearchPscchatCount(context, scid);
				List<String> listStr = RencentlyDao.GetRencentFriendID(context,
						scid, SuperApp.MYMCN, "4");
				if (listStr.size() > 0) {
					RencentlyDao.UpdateRecentData(context, scid, "nomark",
							time, body, "nohead", "4",msgCount);
				} else {
					RencentlyDao.AddRecentData(context, scid, psmk, psimg,
							time, body, "4",msgCount);
				}
				Intent mIntent = new Intent();
				mIntent.setAction("android.intent.action.EDITH");
				context.sendBroadcast(mIntent);

				// 增加接收消息统计
				MsgStatisticalDao.AddMsgRecord(context, SuperApp.MYMCN, time, "0", "0");

				message.Receive(strs[0] + "," + strs[1] + "," + 0);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重复登录返回
	 */
	public void RepeatLoginReadXml(
			ByteArrayInputStream tInputStringStream, IMessage message) {
		// Repeat-login notice. The callback gets "seq,sl,tm,md", and tm and md are also kept in
		// repeatlogin.
		try {
			String time = "";
			String md = "";
			// 创建一个xml解析的工厂
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();

			xmlPullParser.setInput(tInputStringStream, "UTF-8");

			// 获得事件类别
			int eventType = xmlPullParser.getEventType();
			String[] strs = new String[4];
			// 解析xml
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {

				case XmlPullParser.START_TAG:
					// 获得标签的名称
					String nodeNames = xmlPullParser.getName();
					if ("iq".equals(nodeNames)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						strs[1] = xmlPullParser.getAttributeValue(null, "sl");
						strs[2] = xmlPullParser.getAttributeValue(null, "tm");
						strs[3] = xmlPullParser.getAttributeValue(null, "md");
						time = xmlPullParser.getAttributeValue(null, "tm");
						md = xmlPullParser.getAttributeValue(null, "md");
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			repeatlogin.put("tm", time);
			repeatlogin.put("md", md);
			tInputStringStream.close();
			message.Receive(strs[0] + "," + strs[1] + "," + strs[2] + ","
					+ strs[3]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void PhoneNumberCodeReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		// Verification code reply. The callback gets "succ,code" without seq.
		try {

			// 创建一个xml解析的工厂
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();

			xmlPullParser.setInput(tInputStringStream, "UTF-8");

			// 获得事件类别
			int eventType = xmlPullParser.getEventType();
			String[] strs = new String[2];

			// 解析xml
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {

				case XmlPullParser.START_TAG:
					// 获得标签的名称
					String nodeNames = xmlPullParser.getName();
					if ("iq".equals(nodeNames)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "succ");
						strs[0].equals("1");
					} else if ("code".equals(nodeNames)) {

						strs[1] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}

					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();

			message.Receive(strs[0] + "," + strs[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 版本升级
	public void UpdateVersionReadXml2(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		// Second upgrade reply. vc and st go to versionHashMap2 after parsing, and the callback
		// reports "seq,vc,0".
		try {
			String vc = "";
			String st = "";
			versionHashMap2 = new HashMap<String, String>();
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();

			xmlPullParser.setInput(tInputStringStream, "UTF-8");

			// 获得事件类别
			int eventType = xmlPullParser.getEventType();
			String[] strs = new String[3];

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {

				case XmlPullParser.START_TAG:
					// 获得标签的名称
					String nodeNames = xmlPullParser.getName();
					if ("iq".equals(nodeNames)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						strs[1] = xmlPullParser.getAttributeValue(null, "vc");
						strs[2] = xmlPullParser.getAttributeValue(null, "st");
						vc = xmlPullParser.getAttributeValue(null, "vc");
						st = xmlPullParser.getAttributeValue(null, "st");

					}

					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}

			versionHashMap2.put("vc", vc);
			versionHashMap2.put("st", st);
			tInputStringStream.close();
			message.Receive(strs[0] + "," + strs[1] + "," + "0");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 通用返回的解析方法
	 */
	public void GeneraParsXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		// Generic reply for seq 147, 148 and 152. The callback gets "seq,succ,code", with code
		// taken from a code element.
		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String[] strs = new String[3];
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						strs[1] = xmlPullParser.getAttributeValue(null, "succ");

						if (strs[0].equals("1")) {
							strs[2] = "2";
						}

					}

					else if ("code".equals(nodeName)) {
						strs[2] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();
			message.Receive(strs[0] + "," + strs[1] + "," + strs[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 版本推送
	public void AppVersionPush(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		// Seq 146 app version push. vc is saved as appv in dataversion, and when the iq has an id
		// a receipt is sent straight away.
		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String[] strs = new String[3];
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {

						String vc = xmlPullParser
								.getAttributeValue(null, "vc");
						SharedPreferences sp = context.getSharedPreferences(
								"dataversion", Context.MODE_PRIVATE);
						sp.edit().putString("appv", vc).commit();
						if (xmlPullParser.getAttributeValue(null, "id") != null) {
							String id = xmlPullParser.getAttributeValue(null,
									"id");
							String  requestXml = XmlGenerate
									.ReceiptGeneraXml(id);
							SuperClient.GetInstance().Send(requestXml);
						}

					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();
			message.Receive(strs[0] + "," + strs[1] + "," + strs[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 消息统计返回的解析方法
	 */
	public void MsgStatisticsReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {
		// Statistics reply (seq 149). All reservedeigth rows are deleted before parsing, so a
		// reply that fails leaves the table empty. Each dt element passes tp, sd and rc, plus sent
		// and received text, image and voice counts (txs, imgs, vcs, txr, imgr, vcr), to
		// AddServiceMsgRecord under the current account. fun text is skipped.
		try {
			// 清空本地统计数据
			SQLiteDatabaseDao.getInstance(context).DeleteValue("reservedeigth",
					null, null);
			context.getSharedPreferences("dataversion", context.MODE_PRIVATE);

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String[] strs = new String[3];
			context.getSharedPreferences("myinfo", context.MODE_PRIVATE);
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						strs[1] = xmlPullParser.getAttributeValue(null, "succ");
					}

					else if ("dt".equals(nodeName)) {

						String tp = xmlPullParser.getAttributeValue(null, "tp");
						String sd = xmlPullParser.getAttributeValue(null, "sd");
						String rc = xmlPullParser.getAttributeValue(null, "rc");

						String txs = xmlPullParser
								.getAttributeValue(null, "txs");
						String imgs = xmlPullParser.getAttributeValue(null,
								"imgs");
						String vcs = xmlPullParser
								.getAttributeValue(null, "vcs");

						String txr = xmlPullParser
								.getAttributeValue(null, "txr");
						String imgr = xmlPullParser.getAttributeValue(null,
								"imgr");
						String vcr = xmlPullParser
								.getAttributeValue(null, "vcr");

						MsgStatisticalDao.AddServiceMsgRecord(context,
								SuperApp.MYMCN, tp, sd, rc, txs, imgs, vcs,
								txr, imgr, vcr);

					}

					else if ("code".equals(nodeName)) {
						strs[2] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					} else if (nodeName.equals("fun")) {
						xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();
			message.Receive(strs[0] + "," + strs[1] + "," + strs[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 手机短信回执的解析方法
	 */
	public void PhoneMsgReceiptReadXml(ByteArrayInputStream tInputStringStream,
			IMessage message) {

		// SMS receipt (seq 150). Each iq's uid is marked received with "y" through
		// PhoneMsgChatDao, and the callback gets "seq,succ,code".
		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String[] strs = new String[3];
			context.getSharedPreferences("myinfo", context.MODE_PRIVATE);
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						strs[1] = xmlPullParser.getAttributeValue(null, "succ");

						String uid = xmlPullParser.getAttributeValue(null,
								"uid");
						PhoneMsgChatDao.UpdateReceipt(context, uid, "y");

					}

					else if ("code".equals(nodeName)) {
						strs[2] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();
			message.Receive(strs[0] + "," + strs[1] + "," + strs[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 接收手机会话返回的解析方法
	public void ReceivePhoneMsgReceiptReadXml(
			ByteArrayInputStream tInputStringStream, IMessage message) {
		// Incoming SMS (seq 151). The message row is keyed by the encrypted number, while the
		// conversation list is keyed by the plain number. No receipt is sent, and the callback
		// gets "seq,succ,code".
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(tInputStringStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String[] strs = new String[3];
			context.getSharedPreferences("myinfo", context.MODE_PRIVATE);
			String fphone = "", time = "", body = "", pid = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if ("iq".equals(nodeName)) {
						strs[0] = xmlPullParser.getAttributeValue(null, "seq");
						strs[1] = xmlPullParser.getAttributeValue(null, "succ");
						pid = xmlPullParser.getAttributeValue(null, "id");
						fphone = xmlPullParser.getAttributeValue(null, "fmp");
						time = xmlPullParser.getAttributeValue(null, "time");
					} else if ("body".equals(nodeName)) {
						body = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					} else if ("code".equals(nodeName)) {
						strs[2] = xmlPullParser.nextText();
						xmlPullParser.nextTag();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			tInputStringStream.close();

			// 短信记录按加密号码存取（同PhoneMsgChatActivity），会话列表按明文号码
			String efphone = SuperApp.GetMcnEncryptionRules(fphone);
			PhoneMsgChatDao.AddPmData(context, efphone, "h0", "h0", fphone, "0",
					body, time, "0", "0", "y", pid);
			// Taken after the insert, so the new message is already stored when the unread count
			// for the encrypted number is computed.
			final String unread = PhoneMsgChatDao.PmUnreadCount(context, efphone);
			// The conversation list entry uses the plain number as both key and name, with head
			// "h0". An existing entry is updated and a missing one is added.
			boolean isExit = PhoneMsgListDao.GetPhoneId(context, fphone);
			if (isExit)
				PhoneMsgListDao.UpdatePmListData(context, fphone, fphone, body,
						time, "h0", unread, "0");
			else
				PhoneMsgListDao.AddPmData(context, fphone, fphone, body, time,
						"h0", unread, "0");
			message.Receive(strs[0] + "," + strs[1] + "," + strs[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
