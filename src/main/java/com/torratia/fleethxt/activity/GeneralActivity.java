/*
 * Shows the general-settings screen, whose only behaviour is a title with a back button that
 * closes it. It adds itself to the MyApplication activity list in onCreate and registers with the
 * shared SuperFileClient on every resume.
 */
package com.torratia.fleethxt.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.util.MyApplication;

public class GeneralActivity extends BaseActivity implements OnClickListener,IMessage,IFileMessage {
	private Button title_left_btns;
	private TextView title_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.general);
		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.general_text));
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hands this activity to the file client again each time the screen comes back to the
		// front.
		SuperFileClient.GetInstance().InitFile(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btns:
			finish();
			break;

		}

	}

	/**
	 * Every IMessage and IFileMessage method here is empty, so any message or file event delivered
	 * to this screen is dropped.
	 */
	@Override
	public void Connect() {

	}

	@Override
	public void Receive(String xml) {

	}

	@Override
	public void Error(Exception ex) {

	}

	@Override
	public void DisConnect() {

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
