/*
 * Builds the captcha screen straight from its intent and checks that only the code held by the
 * BPUtil singleton, which the screen shows, is accepted.
 */
package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.util.BPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class YanzhengmaActivityTest extends AppTestCase {

	/** Started by its intent, the captcha accepts the code its picture shows and refuses another one. */
	@Test
	public void captchaAcceptsItsCodeOnly() {
		Activity captcha = Robolectric.buildActivity(YanzhengmaActivity.class,
				new Intent(app, YanzhengmaActivity.class)).setup().get();
		String shown = BPUtil.getinstance().getCode();
		// This input is always wrong: 3333 when the shown code is 2222, otherwise 2222.
		type(captcha, R.id.et, shown.equals("2222") ? "3333" : "2222");
		click(captcha, R.id.yanzheng);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(captcha, R.id.et, shown);
		click(captcha, R.id.yanzheng);
		assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
	}
}
