/*
 * A small dialog-style menu with two rows, create group and add friend. Each row opens its screen
 * and closes this one, and a touch that reaches the activity itself also closes it. onResume
 * passes the screen to the shared file client. All four file callbacks are empty, so file events
 * are ignored while the menu is open.
 */
package com.torratia.fleethxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.SuperFileClient;

public class RencentTopRightDialog extends Activity implements IFileMessage {
	private LinearLayout create_group_ly;// 群组创建
	private LinearLayout add_friend_ly;// 好友添加

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rencent_top_right_dialog);
		create_group_ly = (LinearLayout) findViewById(R.id.create_group_ly);
		add_friend_ly = (LinearLayout) findViewById(R.id.add_friend_ly);

		create_group_ly.setOnClickListener(new OnClickListener() {
			// 群组创建
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RencentTopRightDialog.this,
						GroupCreateActivity.class);// 启动页面
				startActivity(intent);
				// Finishing after the start means pressing back on the new screen skips this menu.
				RencentTopRightDialog.this.finish();
			}
		});

		add_friend_ly.setOnClickListener(new OnClickListener() {
			// 联系人好友添加
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RencentTopRightDialog.this,
						FriendAddActivity.class);// 启动页面
				startActivity(intent);
				RencentTopRightDialog.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passes this screen to the file client singleton on every resume.
		SuperFileClient.GetInstance().InitFile(this);
	}
	// 点击弹窗以外的区域时关闭
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches the two rows did not consume reach here. Returning true marks the touch as
		// handled.
		finish();
		return true;
	}

	@Override
	public void FileConnect() {

	}

	@Override
	public void FileReceive(String xml) {

	}

	@Override
	public void FileError(Exception ex) {

	}

	@Override
	public void FileDisConnect() {

	}

}
