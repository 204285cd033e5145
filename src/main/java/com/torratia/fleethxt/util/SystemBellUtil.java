/*
 * Plays notification sounds from the system ringtone list or the device default, keeping the last
 * one in the shared field r so that each play or default lookup stops it before replacing it.
 * PlayListBell builds the full notification list through SearchRinging and picks one entry by
 * index, falling back to PlayDefaultRingt when the index is out of range or any step throws.
 */
package com.torratia.fleethxt.util;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import java.util.ArrayList;

public class SystemBellUtil {
	/**
	 * Shared across calls and set by PlayListBell, getDefaultRingtone and PlayDefaultRingt; it
	 * stays null until one of them has run.
	 */
	public static Ringtone r;

	public static @SuppressWarnings("unused")
	ArrayList<Ringtone> SearchRinging(Context context) {
		ArrayList<Ringtone> ringtones = new ArrayList<Ringtone>();
		RingtoneManager manager = new RingtoneManager(context);
		manager.setType(RingtoneManager.TYPE_NOTIFICATION);
		Cursor cursor = manager.getCursor(); // 声明游标
		// Cursor rows 0 to nMax-1 are the positions that getRingtone(i) accepts, so the list index
		// equals the ringtone position.
		int nMax = cursor.getCount();
		for (int i = 0; i < nMax; i++) {
			Ringtone ring = manager.getRingtone(i); // 根据标示获取单个ring数据
			ringtones.add(ring);
		}

		return ringtones;
	}

	public static Ringtone getRingtone(Context context, int position) {
		RingtoneManager manager = new RingtoneManager(context);
		manager.setType(RingtoneManager.TYPE_NOTIFICATION);
		return manager.getRingtone(position);
	}

	public static void PlayListBell(Context context, int pos) {
		try {
			if (r != null) {
				r.stop();
			}
			if (pos < 0 || pos >= 888) {
				PlayDefaultRingt(context);// 如果铃声序号不合法则播放默认
			} else {
				// An index past the list size throws here and lands in the catch, which plays the
				// default sound instead.
				r = SearchRinging(context).get(pos);
				r.play();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			PlayDefaultRingt(context);
		}
	}

	public static Ringtone getDefaultRingtone(Context context){
		if (r != null) {
			r.stop();
		}
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
		r = RingtoneManager.getRingtone(context, uri);
		return r;
	}
	
	public static void PlayDefaultRingt(Context context) {
		if (r != null) {
			r.stop();
		}
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context,
				RingtoneManager.TYPE_NOTIFICATION);
		r = RingtoneManager.getRingtone(context, uri);

		r.play();
	}

}
