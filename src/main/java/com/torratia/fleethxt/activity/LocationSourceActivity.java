/*
 * Shows a latitude, longitude and time as text in place of a map. On every resume it first reads
 * the values saved in the "nettype" preferences. If no latitude is stored, it falls back to the
 * device's last GPS fix, and then to the last network fix. With no position from any source, the
 * text panel is hidden and a no-location hint is shown instead.
 */
package com.torratia.fleethxt.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torratia.fleethxt.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 我的位置：显示卫星终端最近一次给出的位置("nettype"的lat、lon、time)，
 * 没有终端位置时显示本机最近一次定位(McnLocationService所用的GPS、网络定位)。
 * 没有地图组件，用文字代替地图；没有位置时显示提示。
 */
public class LocationSourceActivity extends BaseActivity implements OnClickListener {
	private Button title_left_btns;
	private LinearLayout map;// 代替地图的位置信息
	private TextView lat_tv;
	private TextView lon_tv;
	private TextView time_tv;
	private TextView no_location_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.locationsource_activity);
		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		map = (LinearLayout) findViewById(R.id.map);
		lat_tv = (TextView) findViewById(R.id.lat_tv);
		lon_tv = (TextView) findViewById(R.id.lon_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		no_location_tv = (TextView) findViewById(R.id.no_location_tv);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// SuperLocationClient收到终端的位置后写入"nettype"
		SharedPreferences getInfo = getSharedPreferences("nettype", Context.MODE_PRIVATE);
		String lat = getInfo.getString("lat", "");
		String lon = getInfo.getString("lon", ""), time = getInfo.getString("time", "");
		// Only an empty stored latitude starts the fallback; lon and time are not checked, so a
		// stored lat is shown together with whatever lon and time are stored.
		if (lat.length() == 0) {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// getLastKnownLocation returns a cached fix without asking for a new one, and null
			// when that provider has none.
			Location fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (fix == null) {
				fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (fix != null) {
				// Locale.ROOT keeps a dot as the decimal separator whatever the device language,
				// so a latitude of 31.2304 shows as "31.230400".
				lat = String.format(Locale.ROOT, "%.6f", fix.getLatitude());
				lon = String.format(Locale.ROOT, "%.6f", fix.getLongitude());
				// Formats the fix time, given in epoch milliseconds, in the same shape: two-digit
				// year, month, day, a dot, then 24-hour time.
				time = new SimpleDateFormat("yy/MM/dd.HH:mm:ss", Locale.ROOT).format(new Date(fix.getTime()));
			}
		}
		// Checked again because the fallback may also have found nothing.
		if (lat.length() == 0) {
			map.setVisibility(View.GONE);
			no_location_tv.setVisibility(View.VISIBLE);
		} else {
			lat_tv.setText(lat);
			lon_tv.setText(lon);
			time_tv.setText(time);
			map.setVisibility(View.VISIBLE);
			no_location_tv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btns:
			finish();
			break;
		}
	}

}
