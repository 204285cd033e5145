/*
 * Logs in, starts the built-in head picker directly, picks the fifth cell, and checks the toast
 * and the stored image preference. A friend connected as a Peer then asks for its friend list and
 * looks for the new head value in the reply.
 */
package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.content.Context;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.trferpro.XmlGenerate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

public class UpdateHeadActivityTest extends AppTestCase {

	/** Built-in heads: the screen, started by its intent, sets head h5, which my friend's list shows. */
	@Test
	public void chosenBuiltInHeadShowsOnFriendsList() throws Exception {
		StandInServer sv = StandInServer.get();
		befriend(sv.createAccount("13712100001", "123456", "张三"), sv.createAccount("13712100002", "123456", "李四"));
		login("13712100001", "123456");
		Activity heads = Robolectric.buildActivity(UpdateHeadActivity.class).setup().get();
		GridView grid = (GridView) heads.findViewById(R.id.update_head_gridview);
		assertEquals(66, grid.getCount());
		// Position 4 is the fifth head and is stored as h5, so head names count from 1.
		grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
		assertTrue(waitFor(heads::isFinishing));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("h5", app.getSharedPreferences("myinfo", Context.MODE_PRIVATE).getString("image", ""));

		Peer friend = new Peer("13712100002", "123456");
		// seq 103 tags this request so that await picks out its reply.
		friend.send(XmlGenerate.SubUidGeneraXml("103", friend.wire));
		assertTrue(friend.await("seq=\"103\"").contains("image=\"h5\""));
		friend.close();
	}
}
