/*
 * Lets the user find another user by a 7-digit id or an 11-digit mobile number, and also offers
 * phone-book import, a subscription search and an SMS invitation. A search is checked in
 * SearchFriend, sent as a "104" request through the shared SuperClient, and shows a loading panel.
 * The reply arrives in Receive, is reduced to a code and passed to handler, which hides the panel
 * and either opens the stranger profile or shows a toast. onResume hands this activity to both
 * socket clients so that their callbacks reach it.
 */
package com.torratia.fleethxt.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.sql.FriendListDao;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;

public class FriendAddActivity extends BaseActivity implements IMessage,
		View.OnClickListener, IFileMessage {

	private Button search_btn;
	private RelativeLayout add_phone_friend, search_sc_number;
	private TextView title_name;
	private Button title_left_btns, title_right_btn;
	/**
	 * Comma-separated fields of the last reply: index 0 is the request sequence, 1 the success
	 * flag and 2 the result code.
	 */
	private String[] data;
	/**
	 * Own phone number from the "myinfo" preferences, used to refuse a search for oneself.
	 */
	String myphone;
	/**
	 * Loading panel, shown from the moment a request is sent until handler processes a reply or
	 * the send fails.
	 */
	private LinearLayout searchfriend_loading;
	private EditText search_friend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.add_friend);

		// SuperApp.MYMCN is a shared static; it is refreshed here so that SearchFriend and the
		// request XML use the stored account value.
		SharedPreferences getinfo = getSharedPreferences("myinfo", MODE_PRIVATE);
		SuperApp.MYMCN = getinfo.getString("mcn", "");
		myphone = getinfo.getString("phone", "");

		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		search_btn = (Button) findViewById(R.id.search_btn);
		searchfriend_loading = (LinearLayout) findViewById(R.id.searchfriend_loading);

		title_name = (TextView) findViewById(R.id.title_name);
		search_friend = (EditText) findViewById(R.id.search_friend);
		add_phone_friend = (RelativeLayout) findViewById(R.id.add_phone_friend);
		search_sc_number = (RelativeLayout) findViewById(R.id.search_sc_number);

		title_right_btn.setText(getString(R.string.sms_invitation));
		title_name.setText(getString(R.string.friend_add));
		title_left_btns.setVisibility(View.VISIBLE);
		title_right_btn.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		title_right_btn.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		add_phone_friend.setOnClickListener(this);
		search_sc_number.setOnClickListener(this);

		// 软键盘回车搜索
		search_friend.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action runs the check; returning false leaves every
				// action to the default editor handling as well.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The typed text is converted with GetMcnEncryptionRules, and SearchFriend
					// runs only when FriendListDao.IsBlack returns true for the result; otherwise
					// the blacklist toast is shown. The search button uses the same check.
					String fid = SuperApp
							.GetMcnEncryptionRules(search_friend.getText()
									.toString());
					// 1、黑名单判断
					if (com.torratia.fleethxt.sql.FriendListDao.IsBlack(
							FriendAddActivity.this, fid)) {
						SearchFriend();
					} else {
						SuperApp.SingleToast(FriendAddActivity.this,
								getString(R.string.black_list_not_add_friend), Toast.LENGTH_SHORT);
					}
				}
				return false;
			}
		});

		// Registers the activity in the application-wide list kept by MyApplication.
		MyApplication.getInstance().addActivity(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			// 进行黑名单判断
			String fid = SuperApp.GetMcnEncryptionRules(search_friend.getText()
					.toString());
			if (com.torratia.fleethxt.sql.FriendListDao.IsBlack(this, fid)) {
				SearchFriend();
			} else {
				SuperApp.SingleToast(FriendAddActivity.this,
						getString(R.string.black_list_not_add_friend), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.add_phone_friend:
			// The phone book opens only when IsNetWorkTypes reports true; otherwise a toast is
			// shown and nothing starts.
			Boolean isp = SuperApp.IsNetWorkTypes(this);
			if (!isp) {
				SuperApp.SingleToast(this,
						getString(R.string.fleet_not_request), Toast.LENGTH_SHORT);
			} else {
				Intent intent = new Intent(FriendAddActivity.this,
						PhoneBookActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.search_sc_number:
			// The subscription search opens only when the stored "fsc" flag is exactly "1"; a
			// missing value defaults to "", which shows the service-closed toast.
			String fsc = getSharedPreferences("funsc", MODE_PRIVATE).getString(
					"fsc", "");
			if (fsc.equals("1")) {
				Intent intents = new Intent(FriendAddActivity.this,
						SubscribeSearchActivity.class);
				startActivity(intents);
			} else {
				SuperApp.SingleToast(this, getString(R.string.sc)
						+ getString(R.string.service_is_close), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.title_left_btns:
			finish();
			break;
		case R.id.title_right_btn:
			forwardingMsg();
			break;

		default:
			break;
		}
	}

	/**
	 * The panel is shown before sending. If Send returns false, no reply is expected, so the panel
	 * is hidden again and a failure toast is shown. On success the panel stays visible until
	 * handler processes a reply.
	 */
	private void sendXml(String str) {
		searchfriend_loading.setVisibility(View.VISIBLE);
		boolean b = SuperClient.GetInstance().Send(str);
		if (!b) {
			searchfriend_loading.setVisibility(View.GONE);
			SuperApp.SingleToast(this, getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
		}
	}

	private void forwardingMsg() {
		SharedPreferences getinfo = getSharedPreferences("myinfo", MODE_PRIVATE);
		// Example body: the invitation text, then GetMcnRules applied to the stored mcn, then two
		// spaces.
		String mcn = SuperApp.GetMcnRules(getinfo.getString("mcn", "")) + "  ";
		String content = getString(R.string.sms_invitation_content) + mcn;
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		// "smsto:" with no number opens the messaging app with only the body filled in, and the
		// user picks the recipient.
		sendIntent.setData(Uri.parse("smsto:"));
		sendIntent.putExtra("sms_body", content);
		startActivity(sendIntent);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passes this activity, as IMessage and IFileMessage, to the singleton clients on every
		// resume rather than once in onCreate.
		SuperClient.GetInstance().Init(this);
		SuperFileClient.GetInstance().InitFile(this);
	}

	@Override
	public void Connect() {

	}

	@Override
	public void Receive(String xml) {
		// Expects at least three comma-separated fields. With seq "104": succ "1" gives 1; succ
		// "0" with code "4" gives 2, with code "0" gives 9, and any other code gives 3. Any other
		// seq or succ leaves what at 0, which handler ignores.
		data = xml.split(",");
		String seq = data[0];
		String succ = data[1];
		String code = data[2];

		Message m = new Message();
		if (seq.equals("104")) {
			if ("1".equals(succ)) {
				m.what = 1;
			} else if ("0".equals(succ)) {

				if ("4".equals(code)) {
					m.what = 2;
				} else if ("0".equals(code)) {
					m.what = 9;
				} else {
					m.what = 3;
				}
			}
		}
		// Results go through handler so that view changes and activity starts run on the UI thread
		// the handler was created on.
		handler.sendMessage(m);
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

	/**
	 * Translates the codes set in Receive, and every branch hides the loading panel. Code 1 opens
	 * StrangeUserInfoActivity with "jumpstatu" set to "0" and the back label; codes 2 and 3 show
	 * toasts; code 9 calls UpdateYueValue before its toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Intent intent = new Intent(FriendAddActivity.this,
						StrangeUserInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("leftName", getString(R.string.friend_add));
				bundle.putString("jumpstatu", "0");
				intent.putExtras(bundle);
				FriendAddActivity.this.startActivity(intent);
				searchfriend_loading.setVisibility(View.GONE);
			}
			if (msg.what == 2) {
				searchfriend_loading.setVisibility(View.GONE);
				SuperApp.SingleToast(FriendAddActivity.this,
						getString(R.string.user_no_exist), Toast.LENGTH_SHORT);
			}
			if (msg.what == 3) {
				searchfriend_loading.setVisibility(View.GONE);
				SuperApp.SingleToast(FriendAddActivity.this,
						getString(R.string.request_fails), Toast.LENGTH_SHORT);
			}
			if (msg.what == 9) {
				searchfriend_loading.setVisibility(View.GONE);
				SuperApp.UpdateYueValue(FriendAddActivity.this);
				SuperApp.SingleToast(FriendAddActivity.this,
						getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * The button is disabled while the checks and the send run synchronously, and it is re-enabled
	 * on return, including early exits and caught exceptions. The reply itself arrives later
	 * through Receive.
	 */
	private void SearchFriend() {

		search_btn.setEnabled(false);

			// 判断网络是否连接
			Boolean isp = SuperApp.detect(this);
			if (!isp) {
				SuperApp.SingleToast(this,
						getString(R.string.please_check_network_con), Toast.LENGTH_SHORT);
			} else {
				SharedPreferences getinfo = FriendAddActivity.this
						.getSharedPreferences("myinfo", MODE_PRIVATE);

				// Only lengths 7 and 11 pass this check; for example, "12345" (length 5) stops
				// here with the format-error toast.
				if (search_friend.getText().toString().length() != 7
						&& search_friend.getText().toString().length() != 11) {
					SuperApp.SingleToast(this,
							getString(R.string.number_format_error), Toast.LENGTH_SHORT);
				} else {

					try {

						// There are two self checks: the encoded input is compared with the own
						// MYMCN, then the raw input with the stored phone.
						if (SuperApp.MYMCN.equals(SuperApp
								.GetMcnEncryptionRules(search_friend.getText()
										.toString()))) {
							SuperApp.SingleToast(this,
									getString(R.string.not_add_yourself), Toast.LENGTH_SHORT);
						} else {

							if (search_friend.getText().toString()
									.equals(myphone)) {
								SuperApp.SingleToast(this,
										getString(R.string.not_add_yourself),
										Toast.LENGTH_SHORT);
							} else {
								String fromId;
								String searchTag;
								// For example, an 11-digit text accepted by isMobileNO is sent raw
								// with tag "phone". A 7-digit text is encoded with
								// GetMcnEncryptionRules and sent with tag "fid". An 11-digit text
								// that isMobileNO rejects falls through to the format-error toast.
								if (SuperApp.isMobileNO(search_friend.getText()
										.toString())) { // 如果输入的是手机号码也进行查找
									searchTag = "phone";
									fromId = search_friend.getText().toString();

									String xml = XmlGenerate
											.SearchFriendGeneraXml(
													"104",
													SuperApp.MYMCN, searchTag,
													fromId);

									sendXml(xml);

								} else if ((search_friend.getText().toString()
										.length() == 7)) {
									searchTag = "fid";

									fromId = SuperApp
											.GetMcnEncryptionRules(search_friend
													.getText().toString());

									String xml = XmlGenerate
											.SearchFriendGeneraXml(
													"104",
													SuperApp.MYMCN, searchTag,
													fromId);

									sendXml(xml);
								} else {
									SuperApp.SingleToast(
											this,
											getString(R.string.number_format_error),
											Toast.LENGTH_SHORT);
								}

							}

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		search_btn.setEnabled(true);
	}

}
