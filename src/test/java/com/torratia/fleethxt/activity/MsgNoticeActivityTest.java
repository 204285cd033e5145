package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.SuperApp;
import com.torratia.fleethxt.util.SystemBellUtil;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.server.StandInServer;

public class MsgNoticeActivityTest extends AppTestCase {

	/** The notification a new message from the friend raises (the bell it rang is in SystemBellUtil.r). */
	private Notification message(Peer friend, String me, String text) throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		SystemBellUtil.r = null;
		friend.send(XmlGenerate.SendMsgGeneraXml("108", friend.wire, SuperApp.GetMcnEncryptionRules(me), "", text));
		assertTrue(waitFor(() -> Shadows.shadowOf(nm).size() == 1));
		return Shadows.shadowOf(nm).getAllNotifications().get(0);
	}

	/** Sound and vibration show on when nothing is saved; switched off, a new message still notifies, but
	 *  silently and still. */
	@Test
	public void soundAndVibrationOffSilenceNewMessages() throws Exception {
		StandInServer sv = StandInServer.get();
		String me = sv.createAccount("13719000001", "123456", "张三");
		befriend(me, sv.createAccount("13719000002", "123456", "李四"));
		Activity main = login("13719000001", "123456");
		// the device: notification volume up, a notification sound
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		Uri bell = Uri.parse("content://media/internal/audio/media/1");
		RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION, bell);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, bell), new ShadowMediaPlayer.MediaInfo(1000, 0));
		Peer friend = new Peer("13719000002", "123456");
		Notification first = message(friend, me, "在吗");
		assertNotNull(first.vibrate);
		assertNotNull(SystemBellUtil.r);

		click(main, R.id.rl4);
		click(main, R.id.set_msg_notice);
		Activity notice = waitForNext();
		click(notice, R.id.sound_switch);
		assertEquals(View.GONE, notice.findViewById(R.id.sysytem_bell_list).getVisibility());
		// nothing saved: vibration shows on, as the first message vibrated, so one tap switches it off
		click(notice, R.id.vibration_switch);
		click(notice, R.id.title_right_btn);
		assertTrue(notice.isFinishing());
		Notification second = message(friend, me, "在吗？");
		assertNull(second.vibrate);
		assertNull(SystemBellUtil.r);
		friend.close();
	}
}
