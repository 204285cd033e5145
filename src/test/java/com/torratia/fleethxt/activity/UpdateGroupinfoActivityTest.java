/*
 * Edits a group's name, intro and region from the group info screen, using the inherited helpers
 * to create accounts and a group and to open the group list, the chat and the info screen. Each
 * edit is checked twice: on the server's Group object (name, sign, local) and on the info screen.
 * The name edit is seen by pausing and resuming the info screen, while the intro and region edits
 * hand their result back through returnResult.
 */
package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;

import com.torratia.fleethxt.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Account;
import stubs.server.Group;

public class UpdateGroupinfoActivityTest extends GroupTestCase {

	/** The owner renames the group, sets its intro, and picks its region (the region screen is titled
	 *  群位置); the group info screen shows each new value and the server keeps it. */
	@Test
	public void ownerEditsNameIntroAndRegion() throws Exception {
		Account a = account("13831000001", "安安"), b = account("13831000002", "贝贝");
		befriend(a.id, b.id);
		Group g = group(group("远洋四号", a, b));
		g.local = "江苏-南京";
		ActivityController<GroupInfoActivity> info = openInfo(openChat(openGroups(login(a.phone, "123456")).get(), "远洋四号").get());

		click(info.get(), R.id.group_name_rl);
		Activity name = next(UpdateGroupinfoActivity.class).get();
		assertEquals("远洋四号", text(name, R.id.gupdatevalue_et));
		type(name, R.id.gupdatevalue_et, "远洋五号");
		click(name, R.id.title_right_btn);
		assertTrue(waitFor(() -> name.isFinishing()));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("远洋五号", g.name);
		// The name is re-read by pausing and resuming the info screen, unlike the two edits below,
		// which hand their result back.
		info.pause().resume();
		assertEquals("远洋五号", text(info.get(), R.id.group_name));

		click(info.get(), R.id.group_sign_rl);
		Activity sign = next(UpdateGroupinfoActivity.class).get();
		type(sign, R.id.gupdatevalue_et, "欢迎新船员");
		click(sign, R.id.title_right_btn);
		assertTrue(waitFor(() -> sign.isFinishing()));
		returnResult(sign, info.get());
		assertEquals("欢迎新船员", text(info.get(), R.id.group_sign));
		assertEquals("欢迎新船员", g.sign);

		click(info.get(), R.id.group_location_ly);
		Activity region = next(UpdateRegionActivity.class).get();
		assertEquals("群位置", text(region, R.id.title_name));
		Spinner province = (Spinner) region.findViewById(R.id.province_spinner);
		int guangdong = 0;
		// Finds 广东's position by its text, so the test does not depend on the order of the
		// province list.
		while (!"广东".equals(province.getItemAtPosition(guangdong).toString()))
			guangdong++;
		// Selected as on a device (Robolectric's default reports the choice without the chosen row's view).
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		province.setSelection(guangdong);
		// Cleared right after the selection so that other spinners in the run keep Robolectric's
		// default behaviour.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		// Choosing only the province makes the shown value 广东-广州, so the city is filled in from
		// the province.
		assertTrue(waitFor(() -> "广东-广州".equals(text(region, R.id.updatevalue_tx))));
		click(region, R.id.title_right_btn);
		assertTrue(waitFor(() -> region.isFinishing()));
		returnResult(region, info.get());
		assertEquals("广东-广州", text(info.get(), R.id.group_location));
		assertEquals("广东-广州", g.local);
	}
}
