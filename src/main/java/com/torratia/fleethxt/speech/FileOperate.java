/*
 * Builds and maintains the app's folders on external storage and frees space there. CreateMcnFile
 * makes a fixed folder tree, the delete helpers remove single files or whole trees, and the two
 * size helpers report storage in megabytes. The two chat cleanup methods check free space and,
 * below 100 MB, remove a batch of file-bearing chat rows from the database along with their files.
 */
package com.torratia.fleethxt.speech;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.torratia.fleethxt.sql.FriendChatDao;
import com.torratia.fleethxt.sql.GroupChatDao;
import com.torratia.fleethxt.sql.SQLiteDatabaseDao;
import com.torratia.fleethxt.util.SuperApp;

import java.io.File;
import java.util.List;

public class FileOperate {
	public static String FirstFolder = "MCN-HXT";
	public static String SecondFolderOne = "IMG";
	public static String SecondFolderThree = "LOG";
	public static String SecondFolderFour = "Download";
	public static String SecondFolderFive = "yuxintong";

	/**
	 * Base folder on the external storage root; it ends in a separator so the subfolder paths
	 * below can be appended directly.
	 */
	public final static String SD_ALL_PATH = Environment
			.getExternalStorageDirectory().getPath()
			+ File.separator
			+ FirstFolder + File.separator;// 创建文件夹路径
	public final static String SD_FIRST_PATH = SD_ALL_PATH + SecondFolderOne
			+ File.separator;
	public final static String SD_THREE_PATH = SD_ALL_PATH + SecondFolderThree
			+ File.separator;
	public final static String SD_FOUR_PATH = SD_ALL_PATH + SecondFolderFour
			+ File.separator;
	/**
	 * This folder sits directly at the storage root, not under SD_ALL_PATH.
	 */
	public final static String SD_CHATPHOTO_PATH = Environment
			.getExternalStorageDirectory().getPath()
			+ File.separator
			+ SecondFolderFive + File.separator;

	public static void CreateMcnFile(Context context) {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (!sdCardExist) {
			// Without mounted storage nothing is created and the user only sees the toast.
			Toast.makeText(context, "请插入外部SD存储卡", Toast.LENGTH_SHORT).show();
		} else {
			// mkdir creates one level only, so the base folder has to exist before the three
			// subfolders inside it; the chat photo folder does not depend on it.
			File rootDir = new File(SD_ALL_PATH);
			if (!rootDir.exists()) {
				rootDir.mkdir();// 创建生成文件夹
			}

			File imgDir = new File(SD_FIRST_PATH);
			if (!imgDir.exists()) {
				imgDir.mkdir();// 创建生成文件夹
			}

			File logDir = new File(SD_THREE_PATH);
			if (!logDir.exists()) {
				logDir.mkdir();// 创建生成文件夹
			}

			File downloadDir = new File(SD_FOUR_PATH);
			if (!downloadDir.exists()) {
				downloadDir.mkdir();// 创建生成文件夹
			}

			File chatPhotoDir = new File(SD_CHATPHOTO_PATH);
			if (!chatPhotoDir.exists()) {
				chatPhotoDir.mkdir();// 创建生成文件夹
			}

		}

	}

	/**
	 * 删除文件夹,包括里面所有文件
	 */
	public static void DeleteFiles(File file) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			// listFiles returns null when the directory cannot be read, so that case is treated
			// like an empty directory and the directory itself is deleted.
			File[] files = file.listFiles();
			if (files == null || files.length == 0) {
				file.delete();
				return;
			}

			// Children are removed first because File.delete fails on a directory that is not
			// empty.
			for (int i = 0; i < files.length; i++) {

				DeleteFiles(files[i]);
			}

			file.delete();
		}
	}

	/**
	 * 删除单个文件
	 */
	public static boolean DeleteFile(String fileName) {
		File file = new File(fileName);
		// A missing path or a directory gives false and nothing is deleted.
		if (file.isFile() && file.exists()) {
			return file.delete();
		}
		return false;
	}

	/**
	 * 获取SD卡的剩余内存
	 */
	public static long getSDFreeSize() {
		// 取得sdcard文件路径
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 空闲的数据块的数量
		long freeBlocks = sf.getAvailableBlocks();
		// 返回SD卡空闲大小
		return (freeBlocks * blockSize / 1024 / 1024);// 单位MB
	}

	/**
	 * 获取SD卡的总容量
	 */
	public static long getSDAllSize() {
		// 取得sdcard文件路径
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 数据块的总数量
		long allBlocks = sf.getBlockCount();
		// 返回SD卡总大小
		return (allBlocks * blockSize / 1024 / 1024);// 单位MB
	}

	/**
	 * 只针对语音信息和图片信息删除
	 * 
	 */
	public static void DeleteFriendOldFile(Context context) {
		long hasF = FileOperate.getSDFreeSize();
		int num = 100;
		// Cleanup runs only under 100 MB free, so with exactly 100 MB nothing is removed.
		if (hasF < num) {
			FriendChatDao.GetFTopTenFileMsg(context, SuperApp.MYMCN);
			// The id and path lists are read by the same index, so filep must hold at least as
			// many entries as fileid; each row is removed from friendchat before its file.
			List<String> fileid = FriendChatDao.fileid;
			List<String> filepath = FriendChatDao.filep;
			int len = FriendChatDao.fileid.size();
			for (int i = 0; i < len; i++) {
				SQLiteDatabaseDao.getInstance(context).DeleteValue(
						"friendchat", "id=?",
						new String[] { fileid.get(i) });
				FileOperate.DeleteFile(filepath.get(i));
			}
		}
	}
	
	/**
	 * 只针对语音信息和图片信息删除
	 * 
	 */
	public static void DeleteGroupOldFile(Context context) {
		long hasF = FileOperate.getSDFreeSize();
		int num = 100;
		if (hasF < num) {
			GroupChatDao.GetGTopTenFileMsg(context, SuperApp.MYMCN);
			// Same pairing of ids and paths as in the friend version, but against the groupchat
			// table.
			List<String> fileid = GroupChatDao.fileid;
			List<String> filepath = GroupChatDao.filep;
			int len = GroupChatDao.fileid.size();
			for (int i = 0; i < len; i++) {
				SQLiteDatabaseDao.getInstance(context).DeleteValue(
						"groupchat", "id=?",
						new String[] { fileid.get(i) });
				FileOperate.DeleteFile(filepath.get(i));
			}
		}
	}

}
