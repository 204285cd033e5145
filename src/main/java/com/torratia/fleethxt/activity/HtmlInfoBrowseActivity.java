/*
 * Opens the web page passed in the "psclink" extra in a WebView, with JavaScript on, and shows
 * "psccontent" as the title. The right title button shares the link as plain text through the
 * system chooser. The socket callbacks are empty, and onResume only registers this activity with
 * the file client.
 */
package com.torratia.fleethxt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.util.MyApplication;

public class HtmlInfoBrowseActivity extends BaseActivity implements
		View.OnClickListener, IMessage, IFileMessage {
	private WebView hib_webview;
	String psc_info_link = "";
	String psc_content = "";
	private Button title_left_btns;
	private TextView title_name;
	private ImageButton title_right_btn;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.html_info_browse);
		Bundle bundle = getIntent().getExtras();
		psc_info_link = bundle.getString("psclink");
		psc_content = bundle.getString("psccontent");
		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(psc_content);
		title_right_btn = (ImageButton) findViewById(R.id.title_right_btn);
		title_right_btn
				.setBackgroundResource(R.drawable.share_icon);
		title_left_btns.setVisibility(View.VISIBLE);
		title_right_btn.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		title_right_btn.setOnClickListener(this);

		hib_webview = (WebView) findViewById(R.id.hib_webview);
		hib_webview.getSettings().setJavaScriptEnabled(true);
		// If no "psclink" extra was passed, the empty default is replaced by null here.
		hib_webview.loadUrl(psc_info_link);
		hib_webview.setWebViewClient(new HIBClient());
		MyApplication.getInstance().addActivity(this);
	}

	protected void onResume() {
		super.onResume();
		SuperFileClient.GetInstance().InitFile(this);
	};

	// Keeps link navigation inside this WebView.
	private class HIBClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView the app handled the URL; loading it here keeps it
			// in this view.
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btns:
			finish();
			break;
		case R.id.title_right_btn:
			// The shared text is the link itself, with the page title as its subject.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, psc_content);
			intent.putExtra(Intent.EXTRA_TEXT, psc_info_link);
			startActivity(Intent.createChooser(intent, getString(R.string.share)));
			break;
		}
	}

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
