/*
 * Formats the current time as strings in several patterns, and shortens or compares such strings.
 * The compare methods parse both strings with one pattern, split the millisecond difference into
 * whole days, hours and minutes, and report whether the gap reaches a threshold. All formatting
 * uses SimpleDateFormat in the default time zone, and the MM-dd patterns carry no year, so both
 * parsed values fall in the same default year.
 */
package com.torratia.fleethxt.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUitl {
	public static String TimeDispose(String time) {
		String temp = "";
		Date currentTime = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
		String dateString = formatter.format(currentTime);
		// For "09-18 21:30": when today is 09-18, characters 6 to 10 give "21:30"; otherwise
		// characters 0 to 5 give "09-18 " with its trailing space. Strings shorter than 11
		// characters throw.
		if (time.contains(dateString)) {
			temp = time.substring(6, 11).toString();
		} else {
			temp = time.substring(0, 6).toString();
		}
		return temp;
	}

	public static String GetCurrentTime() {
		Date currentTime = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
		String dateString = formatter.format(currentTime);
		return dateString;
	}
	public static String GetCurrentTimes() {
		Date currentTime = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	public static String GetAllCurrentTimes() {
		Date currentTime = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}
	
	public static String PmMsgUniqueId(String phoneNo) {
		Date currentTime = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
		// The phone number is followed by a 12-digit stamp with second precision, so two calls for
		// one number within the same second give the same value.
		String dateString = phoneNo + formatter.format(currentTime);
		return dateString;
	}
	public static String GetLocationTime() {
		Date currentTime = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yy/MM/dd.HH:mm:ss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	/**
	 * 时间改变 长度为11为 MM-dd HH:mm 长度为14为 MM-dd HH:mm:ss 长度为19为 yyyy-MM-dd
	 * HH:mm:ss
	 */
	public static String TimeDesc(String time) {
		String desc = time;
		try {
			// Lengths 11 and 14 both keep "MM-dd HH:mm", and length 19 drops the year and the
			// seconds, so "2014-09-18 21:29:01" becomes "09-18 21:29". Any other length returns
			// the input unchanged.
			if (time.length() == 11) {
				desc = time.substring(0, 11).toString();
			} else if (time.length() == 14) {
				desc = time.substring(0, 11).toString();
			} else if (time.length() == 19) {
				desc = time.substring(5, 16).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return desc;
	}

	// 时间比较 把之前的时间跟现在的时间进行对比
	public static boolean TimeCompare(String onTime, String nowTime) {
		try {
			if (onTime.length() == 0) {
				return true;
			}
			DateFormat df;
			// The pattern is chosen by the length of nowTime and is also used for onTime, so an
			// onTime in a different layout fails to parse and the catch returns false.
			if (nowTime.length() == 11) {
				df = new SimpleDateFormat("MM-dd HH:mm");
			} else if (nowTime.length() == 14) {
				df = new SimpleDateFormat("MM-dd HH:mm:ss");
			} else {
				df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			}
			Date format_nowTime = df.parse(nowTime);// 现在的时间
			Date format_onTime = df.parse(onTime);// 之前的时间
			long diff = format_nowTime.getTime() - format_onTime.getTime();
			long days = diff / (1000 * 60 * 60 * 24);
			long hours = (diff / (1000 * 60 * 60) - (days * 24));
			long minutes = ((diff / (1000 * 60)) - (days * 24 * 60) - (hours * 60));
			long sencod = (diff / 1000) - (days * 24 * 60 * 60)
					- (hours * 60 * 60) - (minutes * 60);
			// Each part is tested on its own. A gap of 1 day 1 hour 1 minute gives parts 1, 1, 1
			// and returns true. A negative difference, where onTime is later, returns false.
			if (((int) days) >= 1) {// 相差大于等于1天
				return true;
			}
			if (((int) hours) >= 1) {// 相差大于等于1小时
				return true;
			}
			// With the 2-minute threshold, a gap of 1 minute 59 seconds gives minutes 1 and
			// returns false.
			if (((int) minutes) >= 2) {// 相差大于等于2分
				return true;
			}
			return false;
		} catch (Exception e) {
		     e.printStackTrace();
		     return false;		
		}
	}

	// 测试代码
	public static void testTime() {
		// Prints false, since onTime is 5 minutes after nowTime.
		boolean isLater = TimeCompare("09-18 21:30", "09-18 21:25");
		System.out.println("a===================" + isLater);
		String desc = TimeDesc("09-18 21:29");
		System.out.println("a==================" + desc);
		desc = TimeDesc("09-18 21:29:01");
		System.out.println("b==================" + desc);
		desc = TimeDesc("2014-09-18 21:29:01");
		System.out.println("c==================" + desc);
	}

	// 按分钟精度比较两个 MM-dd HH:mm 格式的时间
	public static boolean ReceiveTimeCompare(String onTime, String nowTime) {
		// Here an empty or short onTime, or any parse failure, returns true, unlike TimeCompare,
		// which returns false on failure.
		if (onTime.length() < 11) {
			return true;
		}
		try {
			if (onTime.length() == 0) {
				return true;
			}
			DateFormat df = new SimpleDateFormat("MM-dd HH:mm");
			Date format_nowTime = df.parse(nowTime);// 现在的时间
			Date format_onTime = df.parse(onTime);// 之前的时间
			long diff = format_nowTime.getTime() - format_onTime.getTime();
			long days = diff / (1000 * 60 * 60 * 24);
			long hours = (diff / (1000 * 60 * 60) - (days * 24));
			long minutes = ((diff / (1000 * 60)) - (days * 24 * 60) - (hours * 60));
			if (((int) days) >= 1) {// 相差大于等于1天
				return true;
			}
			if (((int) hours) >= 1) {// 相差大于等于1小时
				return true;
			}
			// A gap of exactly 1 minute returns true, while 59 seconds gives minutes 0 and returns
			// false.
			if (((int) minutes) >= 1) {// 相差大于等于1分钟
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
