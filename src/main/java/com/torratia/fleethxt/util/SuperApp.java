package com.torratia.fleethxt.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.Toast;

import com.torratia.fleethxt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared state and helpers of the whole app. All members are static.
 */
public class SuperApp {
	public static String MYMCN = "";// 自己的账号(加密形式)
	public static String FRIEND_OR_GROUP_MCN = "";// 当前打开的聊天
	public static String FRIENDLIST_VER = "", MYINFO_VER = "", ALLGROUP_VER = "", APP_VER = "";
	public static int MYYUE = 0;// 余额
	public static int DISPLAY_HEIGHT = 0, DISPLAY_WEIGHT = 0;
	public static int timeOut = 0;
	public static int TEMPORARY_FID = 0, TEMPORARY_GID = 0;
	public static int ChatVoiceY = 0;
	public static boolean isFSendServer = false;
	public static boolean isPlayVoice = false;

	/**
	 * The chat "more" grid. The chat screens handle position 0 album, 1 video, 2 location,
	 * 3 favourites, 4 video chat and 10 camera; 5 to 9 have no action yet.
	 */
	public static int[] itemImages = { R.drawable.chat_img_icon,
			R.drawable.chat_video_icon, R.drawable.chat_location_icon,
			R.drawable.chat_fav_icon, R.drawable.chat_video_icon,
			R.drawable.my_qrcard_qrcode, R.drawable.share_icon,
			R.drawable.location_share_icon, R.drawable.voicesearch_btnbg_normal,
			R.drawable.shake_match_ok, R.drawable.chat_take_photo_icon };
	public static String[] itemTexts = { "图片", "视频", "位置", "收藏", "视频聊天", "名片",
			"分享", "位置共享", "语音搜索", "摇一摇", "拍照" };

	private static LoadJNI jniLoader;
	private static Toast toast;

	private static synchronized LoadJNI GetJni() {
		if (jniLoader == null) {
			jniLoader = new LoadJNI();
		}
		return jniLoader;
	}

	/**
	 * Shows one toast at a time: the previous one is cancelled. Calls from other threads are
	 * posted to the main looper.
	 */
	public static void SingleToast(final Context context, final String text,
			final int duration) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					SingleToast(context, text, duration);
				}
			});
			return;
		}
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context.getApplicationContext(), text, duration);
		toast.show();
	}

	// 账号加密
	public static String GetMcnEncryptionRules(String mcn) {
		return GetJni().McnEncryption(mcn);
	}

	// 账号解密
	public static String GetMcnRules(String mcn) {
		return GetJni().Mcndecryption(mcn);
	}

	// 密码加密
	public static String GetPassEncryptionRules(String pass) {
		return GetJni().PassEncryption(pass);
	}

	// 密码解密
	public static String GetPassRules(String pass) {
		return GetJni().Passdecryption(pass);
	}

	// 判断网络是否连接
	public static boolean detect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * true on the ordinary network, false on the fleet network, which SuperLocationClient and the
	 * login replies record as nettype/fleetone "fleetnet".
	 */
	public static boolean IsNetWorkTypes(Context context) {
		SharedPreferences spnt = context.getSharedPreferences("nettype", Context.MODE_PRIVATE);
		return !"fleetnet".equals(spnt.getString("fleetone", ""));
	}

	// 图片功能需要SD卡
	public static boolean isSwitch(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// 判断当前显示的是否是指定的界面
	public static boolean isTopActivity(Context context, String activityName) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return tasks != null && tasks.size() > 0 && tasks.get(0).topActivity != null
				&& tasks.get(0).topActivity.getClassName().endsWith("." + activityName);
	}

	/**
	 * A "code 0" reply: the balance is used up. It is kept as the int "yue" in "myinfo", which
	 * the sending screens read.
	 */
	public static void UpdateYueValue(Context context) {
		MYYUE = 0;
		context.getSharedPreferences("myinfo", Context.MODE_PRIVATE).edit().putInt("yue", 0).commit();
	}

	/**
	 * Built-in heads "h0".."h69" are drawables of the same name; anything else gets the default
	 * head.
	 */
	public static int GetUserHead(String head) {
		try {
			if (head.matches("h\\d+")) {
				return R.drawable.class.getDeclaredField(head).getInt(null);
			}
		} catch (Exception e) {
		}
		return R.drawable.default_head;
	}

	public static boolean TimeCompare(String onTime, String nowTime) {
		return TimeUitl.TimeCompare(onTime, nowTime);
	}

	public static boolean ReceiveTimeCompare(String onTime, String nowTime) {
		return TimeUitl.ReceiveTimeCompare(onTime, nowTime);
	}

	public static String TimeDesc(String time) {
		return TimeUitl.TimeDesc(time);
	}

	public static String TimeDispose(String time) {
		return TimeUitl.TimeDispose(time);
	}

	public static String GetCurrentTime() {
		return TimeUitl.GetCurrentTime();
	}

	public static String GetCurrentTimes() {
		return TimeUitl.GetCurrentTimes();
	}

	public static String GetLocationTime() {
		return TimeUitl.GetLocationTime();
	}

	// 消息长度(字数)
	public static int GetConLen(String str) {
		return str.length();
	}

	/**
	 * 转义: drops the control characters that an XML request cannot carry; tab and line breaks
	 * stay.
	 */
	public static String SuperReplease(String str) {
		return str.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", "");
	}

	// 长消息按max个字分割
	public static List<String> CutMessage(String str, int max) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < str.length(); i += max) {
			list.add(str.substring(i, Math.min(str.length(), i + max)));
		}
		return list;
	}

	/**
	 * Turns the emoji codes (s000..s089, as the emoji dialog inserts them) into images of the
	 * drawables of the same name.
	 */
	public static SpannableString getExpressionString(Context context,
			String str, String zhengze) {
		SpannableString spannableString = new SpannableString(str);
		Matcher matcher = Pattern.compile(zhengze).matcher(str);
		while (matcher.find()) {
			try {
				int resId = Integer.parseInt(R.drawable.class
						.getDeclaredField(matcher.group()).get(null).toString());
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
				if (bitmap != null) {
					spannableString.setSpan(new ImageSpan(context, bitmap),
							matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} catch (Exception e) {
				// no such emoji: the text stays as it is
			}
		}
		return spannableString;
	}

	// 录音时手指上滑超过此位置则取消发送
	public static void GetVoiceY() {
		ChatVoiceY = DISPLAY_HEIGHT * 4 / 5;
	}

	// 通知铃声音量 (提示音按它播放)
	public static int GetVolume(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
	}

	// 手机号码
	public static boolean isMobileNO(String mobiles) {
		return Pattern.matches("1[3-9]\\d{9}", mobiles);
	}

	public static boolean CheckText(String regex, String str) {
		return Pattern.matches(regex, str);
	}

	// 去掉空格、横线和国家码
	public static String CheckPhoneNumber(String number) {
		String num = number.replaceAll("[\\s\\-()]", "");
		if (num.startsWith("+86")) {
			num = num.substring(3);
		} else if (num.startsWith("0086")) {
			num = num.substring(4);
		} else if (num.startsWith("86") && num.length() == 13) {
			num = num.substring(2);
		}
		return num;
	}

	// 只保留可拨打的数字
	public static String parseTelNoToDail(String number) {
		return number.replaceAll("[^0-9]", "");
	}

	// 联系人排序字母 A-Z, 其它为 #
	public static String getSortKey(String sortKey) {
		if (sortKey == null || sortKey.length() == 0) {
			return "#";
		}
		String key = CharacterParser.getInstance()
				.getSelling(sortKey.substring(0, 1)).substring(0, 1).toUpperCase();
		return key.matches("[A-Z]") ? key : "#";
	}

	// 短信邀请好友
	public static void ForwardingMsg(Context context) {
		SharedPreferences getinfo = context.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		String mcn = GetMcnRules(getinfo.getString("mcn", "")) + "  ";
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		sendIntent.setData(Uri.parse("smsto:"));
		sendIntent.putExtra("sms_body",
				context.getString(R.string.sms_invitation_content) + mcn);
		context.startActivity(sendIntent);
	}

	/**
	 * The login reply's fun text: "fps,fsc,fvoc,fimg", each "1" on or "0" off, stored in
	 * "funsc".
	 */
	public static void FunStartClose(Context context, String fun) {
		String[] keys = { "fps", "fsc", "fvoc", "fimg" };
		String[] values = fun.split(",");
		SharedPreferences.Editor editor = context.getSharedPreferences("funsc", Context.MODE_PRIVATE).edit();
		for (int i = 0; i < keys.length && i < values.length; i++) {
			editor.putString(keys[i], values[i].trim());
		}
		editor.commit();
	}

	public static String getPhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getLine1Number();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/* 对比版本号: true 已经最新, false 需要更新 */
	public static boolean ContrastVersion(String serverv, String localv) {
		// 依次比较主、次、修订号（按数字）
		String[] sv = serverv.split("\\."), lv = localv.split("\\.");
		for (int i = 0; i < 3; i++) {
			int s = Integer.parseInt(sv[i]), l = Integer.parseInt(lv[i]);
			if (s != l) {
				return l > s;
			}
		}
		return true;
	}

	// 手机型号
	public static String GetHandSetInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
}
