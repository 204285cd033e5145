/*
 * Lets the user pick a region from cascaded province, city and county spinners and sends it to the
 * server as an update of either the user's own info or a group's info. Each province choice loads
 * that province's city list, and each city choice writes "province-city" into a hidden TextView
 * and loads a county list. The confirm button builds XML from that text and sends it through
 * SuperClient. The server's reply arrives in Receive and is passed to the Handler, which stores
 * the value and finishes with a result on success, or shows a toast otherwise.
 */
package com.torratia.fleethxt.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;
import com.torratia.fleethxt.util.SuperRegionVariable;

/**
 * 修改区域
 */
public class UpdateRegionActivity extends BaseActivity implements
		OnClickListener, IMessage, IFileMessage {

	private Button title_right_btn;
	private TextView title_name;
	private Button title_left_btns;

	private Spinner province_spinner;
	private Spinner city_spinner;
	private Spinner county_spinner;

	private ArrayAdapter<CharSequence> province_adapter;
	private ArrayAdapter<CharSequence> city_adapter;
	private ArrayAdapter<CharSequence> county_adapter;
	/**
	 * Position in R.array.province_item. It indexes SuperRegionVariable.city and picks the county
	 * table in the city listener's switch.
	 */
	private Integer provinceId;
	/**
	 * Position in the current city list, used as the index into the chosen province's county
	 * table.
	 */
	private Integer cityId;
	private String strProvince;
	private String strCity;
	private String strCounty;
	/**
	 * Hidden holder of the value to send. It starts as the incoming updatevalue and becomes
	 * "province-city" once a city is selected, e.g. province "A" and city "B" give "A-B".
	 */
	private TextView updatevalue_tx;

	/**
	 * "0" sends through UpdateInfoGeneraXml with code "110". "1" sends through
	 * UpdateGroupInfoGeneraXml with code "115" and also needs gid.
	 */
	String updatestatu = "";
	String updatetitle = "";
	/**
	 * Serves both as the field tag in the outgoing XML and as the SharedPreferences key the new
	 * value is saved under on success.
	 */
	String updatetag = "";
	String updatevalue = "";
	/**
	 * Read from the extras only when updatestatu is "1"; otherwise it stays empty.
	 */
	String gid = "";

	/**
	 * Comma-split fields of the last reply; index 0 is the success flag and index 1 the code.
	 */
	private String[] data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.update_region);
		// loadEd assigns updatevalue_tx, which the spinner listeners set up in loadSpinner write
		// into.
		loadEd();
		loadSpinner();
		MyApplication.getInstance().addActivity(this);

	}

	/**
	 * Reads the launch extras and sets up the title bar and the hidden value view. The extras must
	 * contain "updatestatu", because equals is called on it directly.
	 */
	private void loadEd() {

		Bundle bundle = this.getIntent().getExtras();
		updatestatu = bundle.getString("updatestatu");

		if (updatestatu.equals("1")) {
			gid = bundle.getString("gid");
		}

		updatetitle = bundle.getString("updatetitle");
		updatetag = bundle.getString("updatetag");
		updatevalue = bundle.getString("updatevalue");

		SharedPreferences grouppInfo = getSharedPreferences("myinfo",
				Context.MODE_PRIVATE);
		// Caches the user's mcn from the "myinfo" preferences in a static field for the XML
		// builders; it is "" when none is stored.
		SuperApp.MYMCN = grouppInfo.getString("mcn", "");

		title_left_btns = (Button) this.findViewById(R.id.title_left_btns);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);

		title_name = (TextView) this.findViewById(R.id.title_name);
		title_name.setText(updatetitle);

		title_right_btn = (Button) this.findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setText(this.getString(R.string.sure_text));
		title_right_btn.setOnClickListener(this);

		updatevalue_tx = (TextView) this.findViewById(R.id.updatevalue_tx);
		updatevalue_tx.setText(updatevalue);
		updatevalue_tx.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.title_left_btns:
			finish();
			break;
		// Builds the request from the current hidden text. The outcome is reported later through
		// Receive, not here.
		case R.id.title_right_btn:

			boolean isSend;
			String xml = null;

			if (updatestatu.equals("0")) {

				try {

					xml = XmlGenerate.UpdateInfoGeneraXml("110", "",
							SuperApp.MYMCN, updatetag,
							updatevalue_tx.getText().toString());

				} catch (Exception ex) {
					ex.getMessage();
				}

			} else if (updatestatu.equals("1")) {

				try {

					xml = XmlGenerate.UpdateGroupInfoGeneraXml("115",
							SuperApp.MYMCN, gid, updatetag, updatevalue_tx
									.getText().toString());

				} catch (Exception ex) {
					ex.getMessage();
				}

			}

			// xml is still null here when updatestatu is neither "0" nor "1", or when the
			// generator threw.
			isSend = SuperClient.GetInstance().Send(xml);

			// Only a failed send is reported at once; success or refusal comes back asynchronously
			// as a reply.
			if (!isSend)
				SuperApp.SingleToast(this,
						this.getString(R.string.app_content_fail), Toast.LENGTH_SHORT);

			break;
		}

	}

	/**
	 * Created on the thread that builds the activity, so handleMessage runs on the UI thread and
	 * may touch views and finish the screen. The what codes come from Receive.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			super.handleMessage(m);

			// Success: persist the new value, return it to the caller and close.
			if (m.what == 1) {

				SharedPreferences setinfo = getSharedPreferences("myinfo",
						Context.MODE_PRIVATE);
				// commit writes the preference synchronously before the screen finishes.
				setinfo.edit()
						.putString(updatetag, updatevalue_tx.getText().toString())
						.commit();

				Intent intent = new Intent();

				Bundle bundle = new Bundle();
				intent.setClass(UpdateRegionActivity.this,
						GroupInfoActivity.class);
				bundle.putString("grouplocal", updatevalue_tx.getText()
						.toString());
				intent.putExtras(bundle);
				// The caller receives result code 6 with the chosen text under "grouplocal".
				setResult(6, intent);
				SuperApp.SingleToast(UpdateRegionActivity.this, UpdateRegionActivity.this.getString(R.string.change_success), Toast.LENGTH_SHORT);
				UpdateRegionActivity.this.finish();

			}
			// The server refused with a nonzero code.
			if (m.what == 2) {
				SuperApp.SingleToast(UpdateRegionActivity.this, UpdateRegionActivity.this.getString(R.string.change_fail), Toast.LENGTH_SHORT);
			}
			// Reply "0,0": calls SuperApp.UpdateYueValue and shows R.string.code_yue_isu.
			if (m.what == 9) {
				SuperApp.UpdateYueValue(UpdateRegionActivity.this);
				SuperApp.SingleToast(UpdateRegionActivity.this, UpdateRegionActivity.this.getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
			}

		};
	};

	/**
	 * Passes this activity to both shared socket clients each time it comes to the foreground, so
	 * setup is repeated on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SuperClient.GetInstance().Init(this);
		SuperFileClient.GetInstance().InitFile(this);
	}

	/**
	 * Installs the province adapter. Choosing a province attaches a fresh city adapter and city
	 * listener, and choosing a city attaches a fresh county adapter and county listener, so each
	 * level is rebuilt whenever the level above changes.
	 */
	private void loadSpinner() {
		province_spinner = (Spinner) this.findViewById(R.id.province_spinner);
		province_spinner.setPrompt("请选择省份");
		province_adapter = ArrayAdapter.createFromResource(this,
				R.array.province_item, android.R.layout.simple_spinner_item);
		province_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		province_spinner.setAdapter(province_adapter);

		province_spinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// The selected row view is restyled to black 14sp text.
						TextView tv = (TextView) view;
						tv.setTextColor(getResources().getColor(R.color.black));
						tv.setTextSize(14.0f);
						provinceId = province_spinner.getSelectedItemPosition();
						strProvince = province_spinner.getSelectedItem()
								.toString();

						city_spinner = (Spinner) findViewById(R.id.city_spinner);
						Log.v("test", "province: "
								+ province_spinner.getSelectedItem().toString()
								+ provinceId.toString());

						county_spinner = (Spinner) findViewById(R.id.county_spinner);
						city_spinner = (Spinner) findViewById(R.id.city_spinner);
						city_spinner.setPrompt("请选择城市");
						// SuperRegionVariable.city holds one array resource id per province
						// position, e.g. position 2 loads the resource at city[2].
						select(city_spinner, city_adapter, SuperRegionVariable.city[provinceId]);

						city_spinner
								.setOnItemSelectedListener(new OnItemSelectedListener() {
									@Override
									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										TextView tv = (TextView) view;
										tv.setTextColor(getResources().getColor(
												R.color.black));
										tv.setTextSize(14.0f);
										cityId = city_spinner
												.getSelectedItemPosition();
										strCity = city_spinner
												.getSelectedItem().toString();

										// Only province and city go into the value; the county
										// choice is not added to the text.
										updatevalue_tx
												.setText(province_spinner.getSelectedItem()
														.toString()
														+ "-"
														+ city_spinner.getSelectedItem()
																.toString());

										county_spinner = (Spinner) findViewById(R.id.county_spinner);
										county_spinner
												.setPrompt("请选择县区");

										// Picks the county array for the province position,
										// indexed by cityId. Positions without a case leave the
										// county spinner's adapter unchanged.
										switch (provinceId) {
										case 2:
											select(county_spinner,
													county_adapter,
													SuperRegionVariable.countyOfHeBei[cityId]);
											break;
										case 3:
											select(county_spinner,
													county_adapter,
													SuperRegionVariable.countyOfShanXi1[cityId]);
											break;
										case 4:
											select(county_spinner,
													county_adapter,
													SuperRegionVariable.countyOfNeiMengGu[cityId]);
											break;
										case 5:
											select(county_spinner,
													county_adapter,
													SuperRegionVariable.countyOfLiaoNing[cityId]);
											break;
										case 6:
											select(county_spinner,
													county_adapter,
													SuperRegionVariable.countyOfJiLin[cityId]);
											break;
										case 7:
											select(county_spinner,
													county_adapter,
													SuperRegionVariable.countyOfHeiLongJiang[cityId]);
											break;
										case 9:
											select(county_spinner,
													county_adapter,
													SuperRegionVariable.countyOfJiangSu[cityId]);
											break;
										case 10:
											select(county_spinner,
													county_adapter,
													SuperRegionVariable.countyOfZheJiang[cityId]);
											break;
										case 11:
											select(county_spinner,
													county_adapter,
													SuperRegionVariable.countyOfAnHui[cityId]);
											break;
										case 12:
											select(county_spinner,
													county_adapter,
													SuperRegionVariable.countyOfFuJian[cityId]);
											break;
										case 13:
											select(county_spinner,
													county_adapter,
													SuperRegionVariable.countyOfJiangXi[cityId]);
											break;
										case 14:
											select(county_spinner,
													county_adapter,
													SuperRegionVariable.countyOfShanDong[cityId]);
											break;
										case 15:
											select(county_spinner,
													county_adapter,
													SuperRegionVariable.countyOfHeNan[cityId]);
											break;
										case 16:
											select(county_spinner,
													county_adapter,
													SuperRegionVariable.countyOfHuBei[cityId]);
											break;
										case 17:
											select(county_spinner,
													county_adapter,
													SuperRegionVariable.countyOfHuNan[cityId]);
											break;
										case 18:
											select(county_spinner,
													county_adapter,
													SuperRegionVariable.countyOfGuangDong[cityId]);
											break;
										case 19:
											select(county_spinner,
													county_adapter,
													SuperRegionVariable.countyOfGuangXi[cityId]);
											break;
										case 20:
											select(county_spinner,
													county_adapter,
													SuperRegionVariable.countyOfHaiNan[cityId]);
											break;
										case 22:
											select(county_spinner,
													county_adapter,
													SuperRegionVariable.countyOfSiChuan[cityId]);
											break;
										case 23:
											select(county_spinner,
													county_adapter,
													SuperRegionVariable.countyOfGuiZhou[cityId]);
											break;
										case 24:
											select(county_spinner,
													county_adapter,
													SuperRegionVariable.countyOfYunNan[cityId]);
											break;
										case 25:
											select(county_spinner,
													county_adapter,
													SuperRegionVariable.countyOfXiZang[cityId]);
											break;
										case 26:
											select(county_spinner,
													county_adapter,
													SuperRegionVariable.countyOfShanXi2[cityId]);
											break;
										case 27:
											select(county_spinner,
													county_adapter,
													SuperRegionVariable.countyOfGanSu[cityId]);
											break;
										case 28:
											select(county_spinner,
													county_adapter,
													SuperRegionVariable.countyOfQingHai[cityId]);
											break;
										case 29:
											select(county_spinner,
													county_adapter,
													SuperRegionVariable.countyOfNingXia[cityId]);
											break;
										case 30:
											select(county_spinner,
													county_adapter,
													SuperRegionVariable.countyOfXinJiang[cityId]);
											break;

										}

										// The county listener only restyles the selected row and
										// records nothing.
										county_spinner
												.setOnItemSelectedListener(new OnItemSelectedListener() {

													@Override
													public void onItemSelected(
															AdapterView<?> parent,
															View view,
															int position, long id) {
														TextView tv = (TextView) view;
														tv.setTextColor(getResources()
																.getColor(
																		R.color.black));
														tv.setTextSize(14.0f);

													}

													public void onNothingSelected(
															AdapterView<?> parent) {

													}
												});
									}

									public void onNothingSelected(
											AdapterView<?> parent) {

									}
								});
					}

					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

	}

	/**
	 * Builds a new adapter from the array resource and sets it on the spinner. The adapter
	 * argument is only a local variable, so the new adapter is reachable only through the spinner.
	 */
	private void select(Spinner spin, ArrayAdapter<CharSequence> adapter,
			int arry) {
		adapter = ArrayAdapter.createFromResource(this, arry,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adapter);

	}

	/**
	 * The connection and file callbacks do nothing; only Receive acts on server traffic.
	 */
	@Override
	public void Connect() {

	}

	@Override
	public void Receive(String xml) {
		// The reply must have at least two comma-separated fields, or reading data[1] throws.
		this.data = xml.split(",");
		String succ = this.data[0];
		String code = this.data[1];

		Message m = new Message();

		// "1,…" gives 1; "0,0" gives 9; "0,x" with any other code gives 2. Any other flag leaves
		// what at 0, which the handler ignores.
		if (succ.equals("1")) {
			m.what = 1;
		} else if (succ.equals("0")) {
			if (code.equals("0")) {
				m.what = 9;
			} else {
				m.what = 2;
			}
		}

		// Hands the result to the UI-thread handler rather than touching views here.
		handler.sendMessage(m);

	}

	@Override
	public void Error(Exception e) {

	}

	@Override
	public void DisConnect() {

	}

	@Override
	public void FileConnect() {

	}

	@Override
	public void FileReceive(String file) {

	}

	@Override
	public void FileError(Exception e) {

	}

	@Override
	public void FileDisConnect() {

	}
}
