/*
 * Drives registration under Robolectric from the login screen through to logging in with the new
 * account. It requests a code for a phone number, fills in the form and the region spinners, and
 * checks that a wrong code is refused and the issued one accepted. StandInServer supplies the
 * issued code and keeps the created account, whose stored region shows which spinner entries were
 * taken.
 */
package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Spinner;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.activity.index.NewTabHostActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

public class UserRegActivityTest extends AppTestCase {

	/** A new account with the code from the stand-in's log, its region picked in the spinners; a wrong code is
	 *  refused; then the account logs in by phone number. */
	@Test
	public void registerWithCodeThenLogin() throws Exception {
		Activity login = launch();
		click(login, R.id.jump_mcn_btn);
		Activity reg = waitForNext();
		assertEquals(UserRegActivity.class, reg.getClass());

		type(reg, R.id.phone_number, "13810020001");
		click(reg, R.id.btn_getcode);
		assertTrue(waitFor(() -> "验证码已发送，请查收".equals(ShadowToast.getTextOfLatestToast())));
		// The code must be read after the sent-code toast appears, since only then has a code been
		// issued for this number.
		String code = codeSentTo("13810020001");
		type(reg, R.id.nickname, "王五");
		type(reg, R.id.password, "pass123");
		type(reg, R.id.again_password, "pass123");
		((Spinner) reg.findViewById(R.id.province_spinner)).setSelection(10, false);
		// Choosing province 10 refills the city spinner, and waiting for its 11 entries makes the
		// next selection land in the new list; index 1 there is what yields the stored region
		// 浙江-宁波 checked below.
		waitFor(() -> ((Spinner) reg.findViewById(R.id.city_spinner)).getCount() == 11);
		((Spinner) reg.findViewById(R.id.city_spinner)).setSelection(1, false);
		// Runs the queued main-looper work so the selection listeners have updated the form before
		// it is sent.
		shadowOf(Looper.getMainLooper()).idle();

		// The typed code always differs from the issued one: 000001 when the issued code is
		// 000000, otherwise 000000.
		type(reg, R.id.et_yanzhengma, code.equals("000000") ? "000001" : "000000");
		click(reg, R.id.reg_btn);
		assertTrue(waitFor(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast())));
		type(reg, R.id.et_yanzhengma, code);
		click(reg, R.id.reg_btn);
		assertTrue(waitFor(() -> "注册成功，正在登录".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(reg.isFinishing());
		assertEquals("浙江-宁波", StandInServer.get().byPhone("13810020001").local);

		// Registration closed its own screen, so the login screen is brought back to the front
		// before typing into it.
		resume(login);
		type(login, R.id.login_phone_username, "13810020001");
		type(login, R.id.login_phone_password, "pass123");
		click(login, R.id.login_btn);
		assertEquals(NewTabHostActivity.class, waitForNext().getClass());
	}
}
