package com.torratia.fleethxt.activity.index;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.activity.AboutOurActivity;
import com.torratia.fleethxt.activity.GeneralActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Release;
import stubs.server.StandInServer;

public class SetUpFragmentTest extends AppTestCase {

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** J10: a newer version on the stand-in is offered and downloaded; the installed version is up to date. */
	@Test
	public void newerVersionDownloadedSameVersionUpToDate() throws Exception {
		StandInServer.get().createAccount("13823000001", "123456", "张三");
		Activity main = login("13823000001", "123456");
		byte[] apk = "package of 1.0.1".getBytes("UTF-8");
		Release.release("1.0.1", apk);
		assertTrue(waitFor(() -> "1.0.1".equals(app.getSharedPreferences("dataversion", 0).getString("appv", ""))));
		click(main, R.id.rl4);
		click(main, R.id.set_version);
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Shadows.shadowOf(offer).getMessage().toString().endsWith("V1.0.1"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		assertTrue(waitFor(() -> (install[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));

		Release.release("1.0.0", "package of 1.0.0".getBytes("UTF-8"));
		assertTrue(waitFor(() -> "1.0.0".equals(app.getSharedPreferences("dataversion", 0).getString("appv", ""))));
		click(main, R.id.set_version);
		assertTrue(waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** J53, J54: the general row opens the general settings, the about row the about page with the version. */
	@Test
	public void generalAndAboutOpen() throws Exception {
		StandInServer.get().createAccount("13823000002", "123456", "张三");
		Activity main = login("13823000002", "123456");
		click(main, R.id.rl4);
		click(main, R.id.set_general);
		Activity general = waitForNext();
		assertEquals(GeneralActivity.class, general.getClass());
		assertEquals(general.getString(R.string.general_text), text(general, R.id.title_name));
		click(main, R.id.set_about_our);
		Activity about = waitForNext();
		assertEquals(AboutOurActivity.class, about.getClass());
		assertEquals("V1.0.0", text(about, R.id.version_txt));
		assertEquals(about.getString(R.string.aboutour_content), text(about, R.id.about_tv));
	}
}
