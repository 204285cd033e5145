/*
 * Shows a friend's head image full screen and closes on any touch. The image path comes from the
 * friend's row returned by FriendInfoDao.GetAddressBook for the current MYMCN, or from the
 * "friendhead" extra when no row is found. The image is loaded as a local file through the
 * imageLoader inherited from BaseChatActivity.
 */
package com.torratia.fleethxt.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.model.UserInfo;
import com.torratia.fleethxt.sql.FriendInfoDao;
import com.torratia.fleethxt.util.SuperApp;

import java.util.List;

/**
 * 好友头像大图界面
 * 
 */

public class FriendHeadPhotoActivity extends BaseChatActivity {
	String friendid = "";
	String friendhead = "";
	private ImageView img_friendhead_photo;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_friend_head_photo);
		img_friendhead_photo = (ImageView) findViewById(R.id.img_friendhead_photo);

		SharedPreferences getinfo = FriendHeadPhotoActivity.this
				.getSharedPreferences("myinfo", MODE_PRIVATE);
		SuperApp.MYMCN = getinfo.getString("mcn", "");
		Bundle bundle = this.getIntent().getExtras();
		friendid = bundle.getString("friendid");
		friendhead = bundle.getString("friendhead");
		List<UserInfo> ul = FriendInfoDao.GetAddressBook(
				FriendHeadPhotoActivity.this, SuperApp.MYMCN, friendid);
		// When GetAddressBook returns no rows, the head path from the extras is used.
		String fimg = ul.isEmpty() ? friendhead : ul.get(0).getImage();

		imageLoader.displayImage("file://" + fimg, img_friendhead_photo,
				options, animateFirstListener);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch, including the first press, closes the screen.
		finish();
		return super.onTouchEvent(event);
	}
}
