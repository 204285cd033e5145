/*
 * Follows one favourite from start to end. A friend's message arrives and is favourited from the
 * chat's long-press menu, then opened from the favourites list. It is then edited, copied to the
 * clipboard and deleted, and the list is checked empty. choose clicks an item in the latest
 * AlertDialog Robolectric recorded, so each call must come right after the long press that raised
 * that menu. The toast text is checked after favouriting, saving and deleting.
 */
package com.torratia.fleethxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.torratia.fleethxt.AppTestCase;
import com.torratia.fleethxt.Peer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.SuperApp;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

public class MyFavoriteActivityTest extends AppTestCase {

	/**
	 * Item 1 favourites in the chat menu, and in the detail menu 0 copies and 1 deletes, as the
	 * checks after each call show.
	 */
	private void choose(int item) {
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** A friend's message is favourited in the chat, then viewed, edited, copied and deleted. */
	@Test
	public void favouriteEditCopyDelete() throws Exception {
		StandInServer sv = StandInServer.get();
		String me = sv.createAccount("13718000001", "123456", "张三");
		befriend(me, sv.createAccount("13718000002", "123456", "李四"));
		Activity main = login("13718000001", "123456");
		Peer friend = new Peer("13718000002", "123456");
		friend.send(XmlGenerate.SendMsgGeneraXml("108", friend.wire, SuperApp.GetMcnEncryptionRules(me), "", "明天见"));
		ListView recent = (ListView) main.findViewById(R.id.recentf_listview);
		assertTrue(waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getCount() == 1));
		// Once the message is listed the friend's connection is closed; no reply is awaited in
		// this test.
		friend.close();
		recent.performItemClick(recent.getAdapter().getView(0, null, recent), 0, 0);
		// Index getHeaderViewsCount() is the first message row; index 0 would be a header whenever
		// the list has one.
		ListView messages = (ListView) waitForNext().findViewById(R.id.listview_showtext);
		messages.getAdapter().getView(messages.getHeaderViewsCount(), null, messages).findViewById(R.id.tv_chatcontent)
				.performLongClick();
		choose(1);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		click(main, R.id.rl3);
		click(main, R.id.my_favorite);
		ListView favs = (ListView) waitForNext().findViewById(R.id.myfavorite_list);
		assertEquals(1, favs.getAdapter().getCount());
		favs.performItemClick(favs.getAdapter().getView(0, null, favs), 0, 0);
		Activity detail = waitForNext();
		assertEquals("明天见", text(detail, R.id.mfd_content_tv));
		assertEquals("李四", text(detail, R.id.mfd_name));

		// The first title-button click allows editing mfd_content_et, and the second saves the
		// edit, shown by the 更新成功 toast.
		click(detail, R.id.title_right_btn);
		type(detail, R.id.mfd_content_et, "明天八点见");
		click(detail, R.id.title_right_btn);
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		assertEquals("明天八点见", text(detail, R.id.mfd_content_tv));
		detail.findViewById(R.id.mfd_content_tv).performLongClick();
		choose(0);
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard holds the edited text, so copying takes the saved content and not the
		// original message.
		assertEquals("明天八点见", clip.getPrimaryClip().getItemAt(0).getText().toString());
		detail.findViewById(R.id.mfd_content_tv).performLongClick();
		choose(1);
		// Deleting asks for confirmation first; the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The detail screen finishing marks the delete as done, and the toast is read after that.
		assertTrue(waitFor(detail::isFinishing));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

		// main is still on the tab selected above, so my_favorite is clicked without selecting rl3
		// again.
		click(main, R.id.my_favorite);
		Activity empty = waitForNext();
		assertEquals(0, ((ListView) empty.findViewById(R.id.myfavorite_list)).getAdapter().getCount());
		// An empty list shows no_fav_txt.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.no_fav_txt).getVisibility());
	}
}
