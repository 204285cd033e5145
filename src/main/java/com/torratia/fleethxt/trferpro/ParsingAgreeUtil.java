/*
 * Parses incoming file-transfer packets: images, voice clips, head-image replies and send
 * receipts. ParsingMsg reloads the current account id into SuperApp.MYMCN, reads the command byte
 * at data[1] and hands the packet to one of several handlers. The friend, group and PSC handlers
 * share a layout: a 4-byte big-endian body length at data[2..5], length-prefixed GBK strings, an
 * 11-byte time, optional extra fields, then the body. Each of these handlers saves the body as an
 * image or an .amr file and sends an acknowledgement through SuperFileClient. For a new message
 * from another account, it then writes chat, statistics, recent-list and unread rows and
 * broadcasts refresh intents.
 */
package com.torratia.fleethxt.trferpro;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.img.AsynImageUtil;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.speech.FileOperate;
import com.torratia.fleethxt.sql.AllGroupDao;
import com.torratia.fleethxt.sql.FriendChatDao;
import com.torratia.fleethxt.sql.FriendListDao;
import com.torratia.fleethxt.sql.GroupChatDao;
import com.torratia.fleethxt.sql.GroupMemberDao;
import com.torratia.fleethxt.sql.MsgStatisticalDao;
import com.torratia.fleethxt.sql.PSCChatDao;
import com.torratia.fleethxt.sql.PSCListDao;
import com.torratia.fleethxt.sql.RencentlyDao;
import com.torratia.fleethxt.sql.SQLiteDatabaseDao;
import com.torratia.fleethxt.util.NoticeShowAllUtil;
import com.torratia.fleethxt.util.SuperApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ParsingAgreeUtil {
	/**
	 * Root folder for voice files on external storage; InitValue appends the account id and a
	 * target id to it.
	 */
	public static String VoicePath = Environment
			.getExternalStorageDirectory().getPath()
			+ File.separator + "MCN-STM/voice/";
	/**
	 * Static folder shared by every caller; each InitValue call overwrites it with the folder it
	 * last prepared.
	 */
	public static File mediapath;

	/**
	 * Command pairs share a handler: 1/2 friend image/voice, 17/18 group image/voice, 65/66 PSC
	 * image/voice, 97/98 receipts, 49 head reply. Any other code is ignored, and data[0] is never
	 * read here.
	 */
	public void ParsingMsg(Context mcontext, IFileMessage mImagelistener,
			byte[] data) {

		byte morder = data[1];
		SharedPreferences sharedPreferences = mcontext.getSharedPreferences(
				"myinfo", Activity.MODE_PRIVATE);
		// Must run before dispatch, because every handler names files and database rows by
		// SuperApp.MYMCN; it becomes an empty string when no "mcn" preference is stored.
		SuperApp.MYMCN = sharedPreferences.getString("mcn", "");
		switch (morder) {
		case 1:
			ParsFriendImg(mcontext, mImagelistener, data);
			break;
		case 2:
			ParsFriendImg(mcontext, mImagelistener, data);
			break;
		case 17:
			ParsGroupImg(mcontext, mImagelistener, data);
			break;
		case 18:
			ParsGroupImg(mcontext, mImagelistener, data);
			break;

		case 49:
			ParsMyHead(mcontext, mImagelistener, data);
			break;
		case 65:
			ParsPsFile(mcontext, mImagelistener, data);
			break;
		case 66:
			ParsPsFile(mcontext, mImagelistener, data);
			break;
		case 97:
			ParsReceiveMsgId(mcontext, mImagelistener, data);
			break;
		case 98:
			ParsReceiveMsgId(mcontext, mImagelistener, data);
			break;
		}
	}

	/**
	 * 初始化语音存放目录
	 */
	public static String InitValue(String mcn,String targetId) {
		// For example, mcn "100" and target "200" give VoicePath + "100/200".
		String filepath = VoicePath + mcn+"/"+targetId;
		// Rejects target ids such as "../x" that resolve outside the account folder. The
		// IllegalArgumentException is caught by the parsing handlers' catch blocks.
		if (!isInsideDir(new File(VoicePath + mcn), new File(filepath))) {
			throw new IllegalArgumentException("Invalid target id: " + targetId);
		}
		mediapath = new File(filepath);
		// mkdirs also creates missing parent levels, such as the account folder on first use.
		if (!mediapath.exists())// 目录不存在，创建目录
		{
			mediapath.mkdirs();
		}
		return filepath;
	}

	/**
	 * Compares canonical paths. The base gets a trailing separator before the prefix test, so a
	 * sibling like ".../100x" does not count as inside ".../100". An IOException while resolving
	 * either path yields false.
	 */
	private static boolean isInsideDir(File baseDir, File target) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.equals(basePath)
					|| targetPath.startsWith(basePath.endsWith(File.separator)
							? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 解析文件信息
	 * 
	 * @param mcontext
	 * @param mImagelistener
	 * @param data
	 */
	private void ParsFriendImg(Context mcontext, IFileMessage mImagelistener,
			byte[] data) {
		// Runs outside the try block, so an exception from the cleanup reaches the caller instead
		// of being printed.
		FileOperate.DeleteFriendOldFile(mcontext);
		try {
			int indexData = 1;
			byte morder = data[indexData];
			indexData++;

			byte fileLenbyte = data[indexData];
			indexData++;
			// The length bytes are read straight from indexes 2 to 5, matching indexData at this
			// point. For example, bytes 00 00 01 00 give 256.
			long lblen = getLong(fileLenbyte, data[3], data[4], data[5]);
			// Skips the three bytes read directly above, so indexData becomes 6, the message id
			// length byte.
			indexData = indexData + 3;
			byte msgIdLenbyte = data[indexData];
			indexData++;
			// Length prefixes are signed bytes, so only 0 to 127 work. A larger value turns
			// negative and the allocation throws, which ends in the catch below.
			byte[] msgIdbyte = new byte[msgIdLenbyte];
			for (int i = 0; i < msgIdLenbyte; i++) {
				msgIdbyte[i] = data[indexData];
				indexData++;
			}
			byte fromidLenbyte = data[indexData];
			indexData++;
			byte[] fromidbyte = new byte[fromidLenbyte];
			for (int i = 0; i < fromidLenbyte; i++) {
				fromidbyte[i] = data[indexData];
				indexData++;
			}
			// The message time always occupies exactly 11 bytes, with no length prefix.
			byte[] timebyte = new byte[11];
			for (int i = 0; i < 11; i++) {
				timebyte[i] = data[indexData];
				indexData++;
			}
			String voiceTime = "0";
			// Only voice packets (command 2) carry a one-byte duration between the time and the
			// body.
			if (morder == 2) {
				byte voicetime = data[indexData];
				indexData++;
				voiceTime = voicetime + "";
			}

			int fileByteLen = (int) lblen;
			String msgId = new String(msgIdbyte, "GBK");
			String fromId = new String(fromidbyte, "GBK");
			String msgTime = new String(timebyte, "GBK");
			byte[] filebyte = new byte[fileByteLen];
			// Throws if fewer bytes remain than the declared length; the exception is caught and
			// printed, and nothing is stored or acknowledged.
			System.arraycopy(data, indexData, filebyte, 0, fileByteLen);
			indexData = indexData + fileByteLen + 1;
			String msg = "";
			String msgboby = mcontext.getString(R.string.voice);
			String extension2 = "1";
			// The image body is decoded and saved under the sender id; msg receives the returned
			// path and becomes the chat body. decodeByteArray returns null for undecodable data,
			// so compress then throws into the catch.
			if (morder == 1) {
				ByteArrayOutputStream outPut = new ByteArrayOutputStream();
				Bitmap bitmap = BitmapFactory.decodeByteArray(filebyte, 0,
						fileByteLen);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outPut);
				msg = AsynImageUtil.SaveBitmapFile(mcontext, fromId, bitmap);
				msgboby = mcontext.getString(R.string.rencently_image_text);
				extension2 = "1";
			} else {
				String sdpath = InitValue(SuperApp.MYMCN,fromId);
				String voicePath = sdpath + "/" + GetFileTimeName();
				FileOutputStream os = new FileOutputStream(voicePath);
				try {
					os.write(filebyte);
				} finally {
					os.close();
				}
				msg = voicePath;
				msgboby = mcontext.getString(R.string.rencently_voice_text);
				extension2 = "2";
			}
			// The acknowledgement carries the message id, the command and status 1. It is sent
			// before the duplicate check, so a repeated delivery is acknowledged again.
			byte[] pack = ProduceAgreeUtil.SendReceiveId(msgIdLenbyte,
					msgIdbyte, morder, (byte) 1);
			SuperFileClient fileClient = SuperFileClient.GetInstance();
			fileClient.SendFile(pack);

			// A non-empty result means a row with this message id already exists, so the message
			// is not stored twice.
			List<String> msgidlist = FriendChatDao.GetfMsgId(mcontext, fromId,
					SuperApp.MYMCN, msgId);

			// Packets whose sender is the current account are acknowledged but not stored.
			if (!fromId.equals(SuperApp.MYMCN)) {
				if (msgidlist.size() <= 0) {

					// Fills the static FriendListDao.fmarkStr and fheadStr read just below. The
					// sender id stands in when no mark is stored.
					FriendListDao.GetFriendHeadAndMark(mcontext, fromId);
					String mark = FriendListDao.fmarkStr;
					if (mark.length() == 0) {
						mark = fromId;
					}

					ContentValues cvalues = new ContentValues();
					cvalues.put("fromid", fromId);
					cvalues.put("toid", SuperApp.MYMCN);
					cvalues.put("time", msgTime);
					cvalues.put("body", msg);
					cvalues.put("chatstatu", "0");
					cvalues.put("isShowed", "0");
					cvalues.put("mymcn", SuperApp.MYMCN);
					cvalues.put("playtime", voiceTime);
					cvalues.put("sendyn", "y");

					String stime = FriendChatDao.GetFCtime(mcontext, fromId,
							SuperApp.MYMCN);
					// The time-display flag depends on SuperApp.TimeCompare applied to the
					// previous chat time and this message's time.
					if (SuperApp.TimeCompare(stime, msgTime)) {
						cvalues.put("isshowtime", "1");
					} else {
						cvalues.put("isshowtime", "0");
					}
					cvalues.put("extension1", msgId);
					// extension2 records the kind: "1" for an image, "2" for voice.
					cvalues.put("extension2", extension2);
					cvalues.put("extension3", "0");
					cvalues.put("extension4", "0");
					cvalues.put("extension5", "0");
					cvalues.put("extension6", "0");
					cvalues.put("extension7", "0");
					cvalues.put("extension8", "0");
					cvalues.put("extension9", "0");
					cvalues.put("extension10", "0");
					SQLiteDatabaseDao.getInstance(mcontext).InsertValue(
							"friendchat", null, cvalues);
					// Statistics use the same kind codes: "1" for an image, "2" for voice.
					if (morder == 1) {
						MsgStatisticalDao.AddMsgRecord(mcontext,
								SuperApp.MYMCN, msgTime, "1", "0");
					} else {
						MsgStatisticalDao.AddMsgRecord(mcontext,
								SuperApp.MYMCN, msgTime, "2", "0");
					}

					String msgCount = FriendChatDao.SearchFchatCount(
							mcontext, fromId);
					List<String> listStr = RencentlyDao.GetRencentFriendID(
							mcontext, fromId, SuperApp.MYMCN, "0");
					// An existing recent entry is updated with "nomark"/"nohead" placeholders;
					// otherwise a new entry is added with the looked-up mark and head.
					if (listStr.size() > 0) {
						RencentlyDao.UpdateRecentData(mcontext, fromId,
								"nomark", msgTime, msgboby, "nohead", "0",
								msgCount);
					} else {
						RencentlyDao
								.AddRecentData(mcontext, fromId, mark,
										FriendListDao.fheadStr, msgTime,
										msgboby, "0", msgCount);
					}

					// Only when the friend chat screen is not in front: adds an unread row and
					// shows a notification.
					if (!SuperApp.isTopActivity(mcontext, "FriendChatActivity")) {
						ContentValues ncv = new ContentValues();
						ncv.put("mymcn", SuperApp.MYMCN);
						ncv.put("extension1", fromId);
						ncv.put("extension2", "1");
						ncv.put("extension3", "0");
						ncv.put("extension4", "0");
						ncv.put("extension5", "0");
						ncv.put("extension6", "0");
						ncv.put("extension7", "0");
						ncv.put("extension8", "0");
						ncv.put("extension9", "0");
						ncv.put("extension10", "0");
						ncv.put("extension11", "0");
						ncv.put("extension12", "0");
						ncv.put("extension13", "0");
						SQLiteDatabaseDao.getInstance(mcontext).InsertValue("newmsgcount", null,
								ncv);
						NoticeShowAllUtil.GetVoisfc(mcontext, fromId, msgTime);
					}
					// Both broadcasts go out for every newly stored message, whether or not the
					// chat screen is in front.
					Intent intent = new Intent();
					intent.setAction("android.intent.action.EDITH");
					mcontext.sendBroadcast(intent);

					intent = new Intent();
					intent.setAction("android.intent.action.FUPDATEFILEDATA");
					mcontext.sendBroadcast(intent);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same flow for group packets. The group id comes after the message id and before the sender
	 * id, and command 18 adds a duration byte after the time.
	 */
	private void ParsGroupImg(Context mcontext, IFileMessage mImagelistener,
			byte[] data) {
		FileOperate.DeleteGroupOldFile(mcontext);
		try {
			int indexData = 1;
			byte morder = data[indexData];
			indexData++;

			byte fileLenbyte = data[indexData];
			indexData++;
			long lblen = getLong(fileLenbyte, data[3], data[4], data[5]);
			indexData = indexData + 3;
			// The body length is known before any variable fields are read, because it sits at
			// fixed indexes 2 to 5.
			int fileByteLen = (int) lblen;
			byte msgIdLenbyte = data[indexData];
			indexData++;
			byte[] msgIdbyte = new byte[msgIdLenbyte];
			for (int i = 0; i < msgIdLenbyte; i++) {
				msgIdbyte[i] = data[indexData];
				indexData++;
			}
			String msgId = new String(msgIdbyte, "GBK");
			byte groupidlen = data[indexData];
			indexData++;
			byte[] groupidbyte = new byte[groupidlen];
			for (int i = 0; i < groupidlen; i++) {
				groupidbyte[i] = data[indexData];
				indexData++;
			}
			String groupId = new String(groupidbyte, "GBK");
			String voiceTime = "0";
			byte fromidLenbyte = data[indexData];
			indexData++;
			byte[] fromidbyte = new byte[fromidLenbyte];
			for (int i = 0; i < fromidLenbyte; i++) {
				fromidbyte[i] = data[indexData];
				indexData++;
			}
			byte[] timebyte = new byte[11];
			for (int i = 0; i < 11; i++) {
				timebyte[i] = data[indexData];
				indexData++;
			}
			String msgTime = new String(timebyte, "GBK");
			// Only command 18 carries the duration byte.
			if (morder == 18) {
				byte voicetime = data[indexData];

				voiceTime = voicetime + "";
				indexData++;
			}
			mcontext.getString(R.string.group);
			String fromId = new String(fromidbyte, "GBK");
			byte[] filebyte = new byte[fileByteLen];
			System.arraycopy(data, indexData, filebyte, 0, fileByteLen);
			indexData = indexData + fileByteLen + 1;
			String msg = "";
			// Defaults describe voice; the image branch (command 17) replaces the summary text and
			// sets extension2 to "1".
			String msgboby = mcontext.getString(R.string.rencently_voice_text);
			String extension2 = "2";
			if (morder == 17) {
				ByteArrayOutputStream outPut = new ByteArrayOutputStream();
				Bitmap bitmap = BitmapFactory.decodeByteArray(filebyte, 0,
						fileByteLen);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outPut);
				msg = AsynImageUtil.SaveBitmapFile(mcontext, groupId, bitmap);
				msgboby = mcontext.getString(R.string.rencently_image_text);
				extension2 = "1";
			} else {
				// Group voice files go into the group's folder, not the sender's.
				String sdpath = InitValue(SuperApp.MYMCN,groupId);
				String voicePath = sdpath + "/" + GetFileTimeName();
				FileOutputStream os = new FileOutputStream(voicePath);
				try {
					os.write(filebyte);
				} finally {
					os.close();
				}
				msg = voicePath;
			}

			ContentValues cvalues = new ContentValues();
			List<String> msgidlist = GroupChatDao.GetgMsgId(mcontext, groupId,
					SuperApp.MYMCN, msgId);

			/**
			 * 报文
			 */
			byte[] pack = ProduceAgreeUtil.SendReceiveId(msgIdLenbyte,
					msgIdbyte, morder, (byte) 1);
			// The acknowledgement is sent before the self and duplicate checks below, as in the
			// friend handler.
			SuperFileClient fileClient = SuperFileClient.GetInstance();
			fileClient.SendFile(pack);

			// Messages from the current account, or whose id is already stored, end here after the
			// acknowledgement.
			if (fromId.equals(SuperApp.MYMCN)) {
				return;
			}
			if (msgidlist.size() > 0) {
				return;
			}
			
			// The group nickname feeds the recent list and unread row. GetGroupMemNick fills the
			// static gfNick read next.
			String guname = AllGroupDao.GetGroupNick(mcontext,
					SuperApp.MYMCN, groupId);
			GroupMemberDao.GetGroupMemNick(mcontext, SuperApp.MYMCN, groupId,
					fromId);
			String faname = GroupMemberDao.gfNick;
			// The sender's avatar path is built from SD_FOUR_PATH, "h" and
			// SuperApp.GetMcnRules(fromId).
			String imgname = FileOperate.SD_FOUR_PATH + "h"
					+ SuperApp.GetMcnRules(fromId);
			cvalues.put("fromid", fromId);
			cvalues.put("fromname", faname);
			cvalues.put("gid", groupId);
			cvalues.put("time", msgTime);
			cvalues.put("body", msg);
			cvalues.put("chatstatu", "0");
			cvalues.put("mymcn", SuperApp.MYMCN);
			cvalues.put("isShowed", "0");
			cvalues.put("sendyn", "y");
			cvalues.put("uimage", imgname);
			String stime = GroupChatDao.GetGCtime(mcontext, groupId,
					SuperApp.MYMCN);
			if (SuperApp.TimeCompare(stime, msgTime)) {
				cvalues.put("isshowtime", "1");
			} else {
				cvalues.put("isshowtime", "0");
			}
			cvalues.put("extension1", msgId);
			cvalues.put("extension2", extension2);
			// Group rows keep the voice duration in extension3; friend rows use the "playtime"
			// column.
			cvalues.put("extension3", voiceTime);
			cvalues.put("extension4", "0");
			cvalues.put("extension5", "0");
			cvalues.put("extension6", "0");
			cvalues.put("extension7", "0");
			cvalues.put("extension8", "0");
			cvalues.put("extension9", "0");
			cvalues.put("extension10", "0");
			SQLiteDatabaseDao.getInstance(mcontext).InsertValue("groupchat",
					null, cvalues);
			if (morder == 17) {
				MsgStatisticalDao.AddMsgRecord(mcontext, SuperApp.MYMCN,
						msgTime, "1", "0");
			} else {
				MsgStatisticalDao.AddMsgRecord(mcontext, SuperApp.MYMCN,
						msgTime, "2", "0");
			}
			String msgCount = GroupChatDao.SearchGchatCount(mcontext,
					groupId);
			List<String> fid = RencentlyDao.GetRencentFriendID(mcontext,
					groupId, SuperApp.MYMCN, "1");
			// Recent-list type "1" marks a group entry; the friend handler uses "0".
			if (fid.size() > 0) {
				RencentlyDao.UpdateRecentData(mcontext, groupId, guname,
						msgTime, msgboby, "nohead", "1", msgCount);
			} else {
				RencentlyDao.AddRecentData(mcontext, groupId, guname,
						"defaulthead", msgTime, msgboby, "1", msgCount);
			}
			Intent intent;

			// Exactly one broadcast is sent. If the group screen is not in front, an unread row
			// with the group name is added, a notification is shown and EDITH is sent. Otherwise
			// only GUPDATEFILEDATA is sent.
			if (!SuperApp.isTopActivity(mcontext, "GroupChatActivity")) {
				ContentValues ncv = new ContentValues();
				ncv.put("mymcn", SuperApp.MYMCN);
				ncv.put("extension1", groupId);
				ncv.put("extension2", "0");
				ncv.put("extension3", guname);
				ncv.put("extension4", "2");
				ncv.put("extension5", "defaulthead");
				ncv.put("extension6", "0");
				ncv.put("extension7", "0");
				ncv.put("extension8", "0");
				ncv.put("extension9", "0");
				ncv.put("extension10", "0");
				ncv.put("extension11", "0");
				ncv.put("extension12", "0");
				ncv.put("extension13", "0");
				SQLiteDatabaseDao.getInstance(mcontext).InsertValue("newmsgcount",
						null, ncv);
				NoticeShowAllUtil.GetVoisfc(mcontext, fromId, msgTime);
				intent = new Intent();
				intent.setAction("android.intent.action.EDITH");
				mcontext.sendBroadcast(intent);
			} else {
				intent = new Intent();
				intent.setAction("android.intent.action.GUPDATEFILEDATA");
				mcontext.sendBroadcast(intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ParsPsFile(Context mcontext, IFileMessage mImagelistener,
			byte[] data) {
		// Shares the friend cleanup call; like the other handlers, it runs before the try.
		FileOperate.DeleteFriendOldFile(mcontext);
		try {
			int indexData = 1;
			byte morder = data[indexData];
			indexData++;

			byte fileLenbyte = data[indexData];
			indexData++;
			long lblen = getLong(fileLenbyte, data[3], data[4], data[5]);
			indexData = indexData + 3;
			// The byte at index 6 picks the type codes: 1 gives stys "2" and rtys "4", any other
			// value gives "1" and "3". stys goes into the chat row and rtys is the recent-list
			// type.
			String stys = "2";
			String rtys = "2";
			byte psctype = data[indexData];
			if (psctype == 1) {
				stys = "2";
				rtys = "4";
			} else {
				stys = "1";
				rtys = "3";
			}
			// Because of the type byte, the message id length sits at index 7, one later than in
			// friend packets.
			indexData++;
			byte msgIdLenbyte = data[indexData];
			indexData++;

			byte[] msgIdbyte = new byte[msgIdLenbyte];
			for (int i = 0; i < msgIdLenbyte; i++) {
				msgIdbyte[i] = data[indexData];
				indexData++;
			}
			byte fromidLenbyte = data[indexData];
			indexData++;
			byte[] fromidbyte = new byte[fromidLenbyte];
			for (int i = 0; i < fromidLenbyte; i++) {
				fromidbyte[i] = data[indexData];
				indexData++;
			}
			byte[] timebyte = new byte[11];
			for (int i = 0; i < 11; i++) {
				timebyte[i] = data[indexData];
				indexData++;
			}
			String voiceTime = "0";
			String extension2 = "2";
			String ptitle = "0";
			String purl = "0";
			// Command 65 (image) carries a length-prefixed title and URL; command 66 (voice)
			// carries a duration byte instead.
			if (morder != 66) {
				byte ptitlelen = data[indexData];
				indexData++;
				byte[] ptitlebyte = new byte[ptitlelen];
				for (int i = 0; i < ptitlelen; i++) {
					ptitlebyte[i] = data[indexData];
					indexData++;
				}
				// An empty field takes two bytes: the zero length plus one skipped byte. For
				// example, a zero title length at index k puts the URL length at k+2.
				if (ptitlelen == 0) {
					indexData++;
				}
				byte purllen = data[indexData];
				indexData++;
				byte[] purlbyte = new byte[purllen];
				for (int i = 0; i < purllen; i++) {
					purlbyte[i] = data[indexData];
					indexData++;
				}
				if (purllen == 0) {
					indexData++;
				}
				ptitle = new String(ptitlebyte, "GBK");
				purl = new String(purlbyte, "GBK");
			} else {
				byte voicetime = data[indexData];
				voiceTime = voicetime + "";
				indexData++;
				// Voice rows get extension2 "0"; image rows keep "2".
				extension2 = "0";
			}
			int fileByteLen = (int) lblen;
			String msgId = new String(msgIdbyte, "GBK");
			String fromId = new String(fromidbyte, "GBK");
			String msgTime = new String(timebyte, "GBK");

			byte[] filebyte = new byte[fileByteLen];
			System.arraycopy(data, indexData, filebyte, 0, fileByteLen);
			indexData = indexData + fileByteLen + 1;
			String msg = "";
			String msgboby = mcontext.getString(R.string.voice);
			// ispic marks the stored kind: "1" for an image, "2" for voice.
			String ispic = "2";

			if (morder == 65) {
				ByteArrayOutputStream outPut = new ByteArrayOutputStream();
				Bitmap bitmap = BitmapFactory.decodeByteArray(filebyte, 0,
						fileByteLen);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outPut);
				msg = AsynImageUtil.SaveBitmapFile(mcontext, fromId, bitmap);
				msgboby = mcontext.getString(R.string.rencently_image_text);
				ispic = "1";
			} else {
				String sdpath = InitValue(SuperApp.MYMCN,fromId);
				String voicePath = sdpath + "/" + GetFileTimeName();
				FileOutputStream os = new FileOutputStream(voicePath);
				try {
					os.write(filebyte);
				} finally {
					os.close();
				}
				msg = voicePath;
				msgboby = mcontext.getString(R.string.rencently_voice_text);
				ispic = "2";
			}
			byte[] pack = ProduceAgreeUtil.SendReceiveId(msgIdLenbyte,
					msgIdbyte, morder, (byte) 1);
			SuperFileClient fileClient = SuperFileClient.GetInstance();
			fileClient.SendFile(pack);
			List<String> msgidlist = PSCChatDao.GetPscMsgId(mcontext, fromId,
					SuperApp.MYMCN, msgId);

			if (!fromId.equals(SuperApp.MYMCN)) {
				if (msgidlist.size() <= 0) {
					// Fills the static PSCListDao fields read next; the sender id and "h0" stand
					// in for an empty mark or head.
					PSCListDao.GetPSCImgAndMk(mcontext, fromId);
					String mark = PSCListDao.psMkStr;
					String headis = PSCListDao.psImgStr;
					if (mark.length() == 0) {
						mark = fromId;
					}
					if (headis.length() == 0) {
						headis = "h0";
					}
					// A single DAO call stores the whole PSC chat row, including title, URL,
					// duration and the stys code.
					PSCChatDao.AddPsChatData(mcontext, fromId,
							SuperApp.MYMCN, msgTime, msg, extension2, msgId,
							ispic, "0", "y", purl, voiceTime, stys, ptitle);
					if (morder == 65) {
						MsgStatisticalDao.AddMsgRecord(mcontext,
								SuperApp.MYMCN, msgTime, "1", "0");
					} else {
						MsgStatisticalDao.AddMsgRecord(mcontext,
								SuperApp.MYMCN, msgTime, "2", "0");
					}
					String msgCount = PSCChatDao.SearchPscchatCount(
							mcontext, fromId);
					List<String> listStr = RencentlyDao.GetRencentFriendID(
							mcontext, fromId, SuperApp.MYMCN, rtys);
					if (listStr.size() > 0) {
						RencentlyDao.UpdateRecentData(mcontext, fromId,
								"nomark", msgTime, msgboby, "nohead", rtys,
								msgCount);
					} else {
						RencentlyDao.AddRecentData(mcontext, fromId, mark,
								headis, msgTime, msgboby, rtys, msgCount);
					}
					
					// As in the friend handler, the unread row and notification are added only
					// when the PSC chat screen is not in front.
					if (!SuperApp.isTopActivity(mcontext, "PSCChatActivity")) {
						ContentValues ncv = new ContentValues();
						ncv.put("mymcn", SuperApp.MYMCN);
						ncv.put("extension1", fromId);
						ncv.put("extension2", "1");
						ncv.put("extension3", "0");
						ncv.put("extension4", "0");
						ncv.put("extension5", "0");
						ncv.put("extension6", "0");
						ncv.put("extension7", "0");
						ncv.put("extension8", "0");
						ncv.put("extension9", "0");
						ncv.put("extension10", "0");
						ncv.put("extension11", "0");
						ncv.put("extension12", "0");
						ncv.put("extension13", "0");
						SQLiteDatabaseDao.getInstance(mcontext).InsertValue("newmsgcount", null,
								ncv);
						NoticeShowAllUtil.GetVoisfc(mcontext, fromId, msgTime);
					}
					
					// Both refresh broadcasts go out for every newly stored PSC message.
					Intent intent = new Intent();
					intent.setAction("android.intent.action.EDITH");
					mcontext.sendBroadcast(intent);

					intent = new Intent();
					intent.setAction("android.intent.action.PSCUPDATEFILEDATAH");
					mcontext.sendBroadcast(intent);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits a short big-endian: 0x1234 gives {0x12, 0x34}.
	 */
	private byte[] short2byte(short data) {
		byte[] bs = new byte[2];
		bs[0] = (byte) ((data >> 8) & 0xff);
		bs[1] = (byte) (data & 0xff);
		return bs;
	}

	/**
	 * Commands 97 and 98 both report "updatesendstatu" to the listener, whatever the status byte
	 * at index 2 holds.
	 */
	private void ParsReceiveMsgId(Context mcontext, IFileMessage mImagelistener,
			byte[] data) {
		int indexData = 2;
		byte status = data[indexData];
		mImagelistener.FileReceive("updatesendstatu");
	}

	/**
	 * Reports "succhead" when the status byte at index 2 is 1, and "failhead" for any other value.
	 */
	private void ParsMyHead(Context mcontext, IFileMessage mImagelistener,
			byte[] data) {
		int indexData = 1;
		byte morder = data[indexData];
		indexData++;
		byte status = data[indexData];
		indexData++;
		String recode = "failhead";
		if (status == 1) {
			byte headlen = data[indexData];
			indexData++;
			byte[] headbyte = new byte[headlen];
			for (int i = 0; i < headlen; i++) {
				headbyte[i] = data[indexData];
				indexData++;
			}
			recode = "succhead";
		}
		mImagelistener.FileReceive(recode);
	}

	/**
	 * 获取文件名称
	 * 
	 * @return
	 */

	private String GetFileTimeName() {
		// Builds a name of the form IMG_yyyyMMdd_HHmmss_SSS.amr from the current time, with the
		// literal 'IMG' prefix and millisecond precision.
		Date currentTime = new Date(System.currentTimeMillis()); // 获取当前系统时间
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss_SSS"); // 定义时间的显示格式

		String dstr = dateFormat.format(currentTime) + ".amr";
		return dstr;
	}

	/**
	 * Each byte is masked to 0 to 255 before shifting, so a negative byte does not spread sign
	 * bits. For example, (0x00, 0x01, 0x02, 0xFF) gives 65536 + 512 + 255 = 66303.
	 */
	public static long getLong(byte b1, byte b2, byte b3, byte b4) {
		long l = (b1 & 0xffl) << 24 | (b2 & 0xffl) << 16 | (b3 & 0xffl) << 8
				| (b4 & 0xffl) << 0;
		return l;
	}

}
