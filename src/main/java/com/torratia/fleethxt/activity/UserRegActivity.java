/*
 * Registers a user by phone number in two network stages, with a cascading province, city and
 * county picker. Tapping the get-code button sends an auth request over SuperAuthClient. Any auth
 * reply becomes handler message 6, which closes that socket, points SuperClient at this activity
 * and sends the code request (sequence 148). Tapping register validates the form and sends
 * sequence 102 over SuperClient. Receive maps replies to handler messages 1–5, which hide the
 * loading panel, show toasts, start the 120-second resend countdown or finish the activity.
 */
package com.torratia.fleethxt.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.socket.IAuthMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperAuthClient;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.SuperApp;
import com.torratia.fleethxt.util.SuperRegionVariable;

/**
 * @category 用户注册界面
 */
public class UserRegActivity extends BaseActivity implements OnClickListener, IAuthMessage, IMessage {
	/**
	 * Result of the last connectivity check in StartAuth, and read only there.
	 */
	boolean networkState;
	private EditText nickName;
	private EditText yanzhengma;
	private EditText userName;
	private EditText password;
	private EditText confirmPassword;
	private Button reg_btn, btn_getcode;
	private LinearLayout userreg_loading;
	
	private String[] data;
	private TextView title_name;
	/**
	 * Resend countdown, created in loadEd and started by handler message 1 after a code request
	 * succeeds.
	 */
	private TimeCount time;
	/**
	 * Set by the province and city listeners: provinceId indexes SuperRegionVariable.city and
	 * picks the county table, and cityId indexes that table.
	 */
	private Integer provinceId, cityId;
	private String strProvince, strCity, strCounty;
	/**
	 * Sent as the region in the registration request; it keeps this default until a city is
	 * selected and never includes the county.
	 */
	private String regionStr = "北京-东城区";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_reg);
		loadSpinner();
		loadEd();
	}
	
	private void loadEd() {
		// 120000 ms in total with 1000 ms ticks locks the get-code button for two minutes.
		time = new TimeCount(120000, 1000);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.reg_title));
		nickName = (EditText) findViewById(R.id.nickname);
		yanzhengma = (EditText) findViewById(R.id.et_yanzhengma);
		userName = (EditText) findViewById(R.id.phone_number);
		password = (EditText) findViewById(R.id.password);
		confirmPassword = (EditText) findViewById(R.id.again_password);
		userreg_loading = (LinearLayout) findViewById(R.id.userreg_loading);
		reg_btn = (Button) this.findViewById(R.id.reg_btn);
		btn_getcode = (Button) this.findViewById(R.id.btn_getcode);
		btn_getcode.setOnClickListener(this);
		reg_btn.setOnClickListener(this);
	}
	
	/**
	 * First stage of getting a code: after a connectivity check and an 11-character check on the
	 * trimmed number, it sends an auth request on SuperAuthClient. The code request itself goes
	 * out only when AuthReceive triggers message 6. Exceptions are printed and produce no toast.
	 */
	private void StartAuth() {
		try {
			networkState = SuperApp.detect(this);
			if(!networkState) {
				SuperApp.SingleToast(this, getString(R.string.please_check_network_con), Toast.LENGTH_SHORT);
			}
			else {
				if(userName.getText().toString().trim().length() == 11) {
					
					String st;
					// The second argument of the auth XML is 301 when SuperApp.IsNetWorkTypes
					// returns false and 101 otherwise.
					if(!SuperApp.IsNetWorkTypes(this))
						st = "301";
					else
						st = "101";
					
					// Encodes the raw field text, not the trimmed value checked above.
					String ph = SuperApp.GetMcnEncryptionRules(userName.getText().toString());
					String xml = XmlGenerate.UserAuthGeneraXml(ph, st);
					// The loading panel is not shown here, only hidden when the send fails;
					// getCode shows it once the auth reply arrives.
					boolean isSend = SuperAuthClient.GetInstance().Send(xml);
					if(!isSend) {
						userreg_loading.setVisibility(View.GONE);
						SuperApp.SingleToast(this, getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
					}
				}
				else
					SuperApp.SingleToast(this, getString(R.string.number_format_error), Toast.LENGTH_SHORT);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_getcode:
				StartAuth();
			break;
			case R.id.reg_btn:
				// Checks run in a fixed order and stop at the first failure, so only one toast
				// appears: number length, code length, nickname length 1 to 8, password length,
				// leading zero, then password match.
				if(userName.getText().toString().trim().length() == 11) {
					// Requires exactly six characters after trimming; the length test already
					// rules out an empty code.
					if(!yanzhengma.getText().toString().trim().equals("") && yanzhengma.getText().toString().trim().length() >= 6 && yanzhengma.getText().toString().trim().length() <= 6) {
						if(nickName.getText().toString().trim().length() >= 1 && nickName.getText().toString().trim().length() <= 8) {
							// Trimmed password length must be 6 to 16, so 5 or 17 characters gets
							// the password_sixtoeight toast.
							if(!(password.getText().toString().trim().length() > 16 || password.getText().toString().trim().length() < 6)) {
								// A leading 0 is rejected here, and RegServer checks the number
								// again with SuperApp.isMobileNO.
								if(userName.getText().toString().substring(0, 1).equals("0"))
									SuperApp.SingleToast(UserRegActivity.this, getString(R.string.number_format_error), Toast.LENGTH_SHORT);
								else {
									// Compares the untrimmed texts exactly, unlike the length
									// check above.
									if(!(password.getText().toString().equals(confirmPassword.getText().toString())))
										SuperApp.SingleToast(UserRegActivity.this, getString(R.string.password_not_match), Toast.LENGTH_SHORT);
									else
										RegServer();
								}
							}
							else
								SuperApp.SingleToast(UserRegActivity.this, getString(R.string.password_sixtoeight), Toast.LENGTH_SHORT);
						}
						else
							SuperApp.SingleToast(UserRegActivity.this, getString(R.string.nickname_sixtoeight), Toast.LENGTH_SHORT);
					}
					else
						SuperApp.SingleToast(UserRegActivity.this, getString(R.string.yanzhengma_geshi_error), Toast.LENGTH_SHORT);
				}
				else
					SuperApp.SingleToast(this, getString(R.string.number_format_error), Toast.LENGTH_SHORT);
			break;
		}
	}
	
	/**
	 * Second stage, called only from handler message 6: shows the loading panel and sends request
	 * 148 with the encoded number over SuperClient. The reply comes back through Receive.
	 */
	private void getCode() {
		String username = userName.getText().toString();
		if(userName.getText().toString().trim().length() == 11) {
			try {
				userreg_loading.setVisibility(View.VISIBLE);
				username = SuperApp.GetMcnEncryptionRules(username);
				String xml = XmlGenerate.RegistgetPhoneNumberCode("148", username, "1");
				boolean isSend = SuperClient.GetInstance().Send(xml);
				if(!isSend) {
					userreg_loading.setVisibility(View.GONE);
					SuperApp.SingleToast(UserRegActivity.this, getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		else
			SuperApp.SingleToast(this, getString(R.string.number_format_error), Toast.LENGTH_SHORT);
	}
	
	/**
	 * Sends the registration request, sequence 102. The code and the number go through
	 * GetMcnEncryptionRules and the password through GetPassEncryptionRules, while the nickname
	 * and regionStr are sent as they are.
	 */
	private void RegServer() {
		String nickStr = nickName.getText().toString();
		String code = yanzhengma.getText().toString();
		String uStr = userName.getText().toString();
		String pdStr = password.getText().toString();
		if(SuperApp.isMobileNO(uStr)) {
			String regStatu = "phone";
			SuperApp.getPhoneNumber(UserRegActivity.this);
			code = SuperApp.GetMcnEncryptionRules(code);
			uStr = SuperApp.GetMcnEncryptionRules(uStr);
			pdStr = SuperApp.GetPassEncryptionRules(pdStr);
			try {
				String xml = XmlGenerate.UserRegGeneraXml("102", regStatu, uStr, pdStr, nickStr, code, regionStr);
				userreg_loading.setVisibility(View.VISIBLE);
				// SuperClient is given this activity, whose Receive handles the reply, before the
				// send.
				SuperClient.GetInstance().Init(this);
				boolean isSend = SuperClient.GetInstance().Send(xml);
				if(!isSend) {
					userreg_loading.setVisibility(View.GONE);
					SuperApp.SingleToast(UserRegActivity.this, getString(R.string.app_content_fail), Toast.LENGTH_SHORT);
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		else
			SuperApp.SingleToast(this, getString(R.string.number_format_error), Toast.LENGTH_SHORT);
	}

	/**
	 * Created with the activity on the UI thread, so view changes requested from Receive or
	 * AuthReceive run there. Messages: 1 code sent, 2 code failed, 3 number already registered, 4
	 * registered, 5 registration failed, 6 auth reply arrived.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					userreg_loading.setVisibility(View.GONE);
					SuperApp.SingleToast(UserRegActivity.this, getString(R.string.get_code_succ), Toast.LENGTH_SHORT);
					// The button stays disabled for the countdown, and TimeCount.onFinish makes it
					// clickable again.
					time.start();
					btn_getcode.setClickable(false);
				break;
				case 2:
					userreg_loading.setVisibility(View.GONE);
					SuperApp.SingleToast(UserRegActivity.this, getString(R.string.get_code_fail), Toast.LENGTH_SHORT);
				break;
				case 3:
					userreg_loading.setVisibility(View.GONE);
					SuperApp.SingleToast(UserRegActivity.this, getString(R.string.the_number_isreg), Toast.LENGTH_SHORT);
				break;
				case 4:
					SuperApp.SingleToast(UserRegActivity.this, getString(R.string.reg_success_islogin), Toast.LENGTH_SHORT);
					userreg_loading.setVisibility(View.GONE);
					finish();
				break;
				case 5:
					userreg_loading.setVisibility(View.GONE);
					SuperApp.SingleToast(UserRegActivity.this, getString(R.string.reg_fail), Toast.LENGTH_SHORT);
				break;
				case 6:
					// The auth socket is closed first, and SuperClient is initialised with this
					// activity so the 148 reply reaches Receive.
					SuperAuthClient.GetInstance().CloseSocket();
					SuperClient.GetInstance().Init(UserRegActivity.this);
					getCode();
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers again on every resume so that auth replies reach this activity's AuthReceive.
		SuperAuthClient.GetInstance().Init(this);
	}
	
	private Spinner province_spinner, city_spinner, county_spinner;
	private ArrayAdapter<CharSequence> province_adapter, city_adapter, county_adapter;
	
	/**
	 * Builds the three-level picker from R.array.province_item. Each selection replaces the next
	 * level's adapter and listener.
	 */
	private void loadSpinner() {
		province_spinner = (Spinner) findViewById(R.id.province_spinner);
		province_spinner.setPrompt("请选择省份");
		province_adapter = ArrayAdapter.createFromResource(this, R.array.province_item, android.R.layout.simple_spinner_item);
		province_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		province_spinner.setAdapter(province_adapter);
		province_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				TextView tv = (TextView) view;
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setTextSize(14.0f);
				// The position is used directly as an index into SuperRegionVariable.city, so the
				// order of R.array.province_item must match that table.
				provinceId = province_spinner.getSelectedItemPosition();
				strProvince = province_spinner.getSelectedItem().toString();
				
				city_spinner = (Spinner) findViewById(R.id.city_spinner);
				Log.v("test", "province: " + province_spinner.getSelectedItem().toString() + provinceId.toString());
				
				county_spinner = (Spinner) findViewById(R.id.county_spinner);
				
				city_spinner = (Spinner) findViewById(R.id.city_spinner);
				city_spinner.setPrompt("请选择城市");
				// SuperRegionVariable.city holds array resource ids, one per province position.
				select(city_spinner, city_adapter, SuperRegionVariable.city[provinceId]);
				city_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						TextView tv = (TextView) view;
						tv.setTextColor(getResources().getColor(R.color.black));
						tv.setTextSize(14.0f);
						cityId = city_spinner.getSelectedItemPosition();
						strCity = city_spinner.getSelectedItem().toString();
						// Only the province and the city are joined with a hyphen, in the same
						// form as the default regionStr.
						regionStr = province_spinner.getSelectedItem().toString() + "-" + city_spinner.getSelectedItem().toString();
						
						// 县区
						county_spinner = (Spinner) findViewById(R.id.county_spinner);
						county_spinner.setPrompt("请选择县区");
						// Province positions with no case here (0, 1, 8, 21 and any above 30)
						// leave the county spinner showing its previous list.
						switch (provinceId) {
							case 2:
								select(county_spinner, county_adapter, SuperRegionVariable.countyOfHeBei[cityId]);
							break;
							case 3:
								select(county_spinner, county_adapter, SuperRegionVariable.countyOfShanXi1[cityId]);
							break;
							// 内蒙古
							case 4:
								select(county_spinner, county_adapter, SuperRegionVariable.countyOfNeiMengGu[cityId]);
							break;
							// 辽宁
							case 5:
								select(county_spinner, county_adapter, SuperRegionVariable.countyOfLiaoNing[cityId]);
							break;
							// 吉林
							case 6:
								select(county_spinner, county_adapter, SuperRegionVariable.countyOfJiLin[cityId]);
							break;
							// 黑龙江
							case 7:
								select(county_spinner, county_adapter, SuperRegionVariable.countyOfHeiLongJiang[cityId]);
							break;
							// 江苏
							case 9:
								select(county_spinner, county_adapter, SuperRegionVariable.countyOfJiangSu[cityId]);
							break;
							// 浙江
							case 10:
								select(county_spinner, county_adapter, SuperRegionVariable.countyOfZheJiang[cityId]);
							break;
							// 安徽
							case 11:
								select(county_spinner, county_adapter, SuperRegionVariable.countyOfAnHui[cityId]);
							break;
							// 福建
							case 12:
								select(county_spinner, county_adapter, SuperRegionVariable.countyOfFuJian[cityId]);
							break;
							// 江西
							case 13:
								select(county_spinner, county_adapter, SuperRegionVariable.countyOfJiangXi[cityId]);
							break;
							// 山东
							case 14:
								select(county_spinner, county_adapter, SuperRegionVariable.countyOfShanDong[cityId]);
							break;
							// 河南
							case 15:
								select(county_spinner, county_adapter, SuperRegionVariable.countyOfHeNan[cityId]);
							break;
							// 湖北
							case 16:
								select(county_spinner, county_adapter, SuperRegionVariable.countyOfHuBei[cityId]);
							break;
							// 湖南
							case 17:
								select(county_spinner, county_adapter, SuperRegionVariable.countyOfHuNan[cityId]);
							break;
							// 广东
							case 18:
								select(county_spinner, county_adapter, SuperRegionVariable.countyOfGuangDong[cityId]);
							break;
							// 广西
							case 19:
								select(county_spinner, county_adapter, SuperRegionVariable.countyOfGuangXi[cityId]);
							break;
							// 海南
							case 20:
								select(county_spinner, county_adapter, SuperRegionVariable.countyOfHaiNan[cityId]);
							break;
							// 四川
							case 22:
								select(county_spinner, county_adapter, SuperRegionVariable.countyOfSiChuan[cityId]);
							break;
							// 贵州
							case 23:
								select(county_spinner, county_adapter, SuperRegionVariable.countyOfGuiZhou[cityId]);
							break;
							// 云南
							case 24:
								select(county_spinner, county_adapter, SuperRegionVariable.countyOfYunNan[cityId]);
							break;
							// 西藏
							case 25:
								select(county_spinner, county_adapter, SuperRegionVariable.countyOfXiZang[cityId]);
							break;
							// 陕西
							case 26:
								select(county_spinner, county_adapter, SuperRegionVariable.countyOfShanXi2[cityId]);
							break;
							// 甘肃
							case 27:
								select(county_spinner, county_adapter, SuperRegionVariable.countyOfGanSu[cityId]);
							break;
							// 青海
							case 28:
								select(county_spinner, county_adapter, SuperRegionVariable.countyOfQingHai[cityId]);
							break;
							// 宁夏
							case 29:
								select(county_spinner, county_adapter, SuperRegionVariable.countyOfNingXia[cityId]);
							break;
							// 新疆
							case 30:
								select(county_spinner, county_adapter, SuperRegionVariable.countyOfXinJiang[cityId]);
							break;
						}
						county_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								TextView tv = (TextView) view;
								tv.setTextColor(getResources().getColor(R.color.black));
								tv.setTextSize(14.0f);
							}
							
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
					}
					
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Builds a fresh adapter from the array resource and sets it on the spinner. Assigning to the
	 * adapter parameter changes only the local variable, so the caller's field keeps its old
	 * value.
	 */
	private void select(Spinner spin, ArrayAdapter<CharSequence> adapter, int arry) {
		adapter = ArrayAdapter.createFromResource(this, arry, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adapter);
	}
	
	@Override
	public void Connect() {
	
	}
	
	@Override
	public void Receive(String xml) {
		// Expects at least three comma-separated fields: sequence, success flag and result code.
		// For example "148,0,3" gives message 3 and "102,1,x" gives message 4. Any other sequence
		// leaves what at 0, which the handler ignores.
		data = xml.split(",");
		String seq = data[0];
		String succ = data[1];
		String code = data[2];
		System.out.println("seq==============" + seq);
		System.out.println("succ==============" + succ);
		System.out.println("code==============" + code);
		Message m = new Message();
		if(seq.equals("148")) {
			if("1".equals(succ))
				m.what = 1;
			else
				if(code.equals("3"))
					m.what = 3;
				else
					m.what = 2;
		}
		if(seq.equals("102")) {
			if("1".equals(succ))
				m.what = 4;
			else
				if(code.equals("3"))
					m.what = 3;
				else
					m.what = 5;
		}
		handler.sendMessage(m);
	}
	
	@Override
	public void Error(Exception ex) {
	
	}
	
	@Override
	public void DisConnect() {
	
	}
	
	@Override
	public void AuthConnect() {
	
	}
	
	/**
	 * The content of the auth reply is not read; any reply leads to the code request through
	 * message 6.
	 */
	@Override
	public void AuthReceive(String xml) {
		Message m = new Message();
		m.what = 6;
		handler.sendMessage(m);
	}
	
	@Override
	public void AuthError(Exception ex) {
	
	}
	
	@Override
	public void AuthDisConnect() {
	
	}
	
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		
		@Override
		public void onFinish() {// 计时完毕时触发
			btn_getcode.setClickable(true);
			btn_getcode.setText(getString(R.string.again_obtain));
		}
		
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Shows whole seconds left, rounded down, so 119500 ms displays 119秒.
			btn_getcode.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
