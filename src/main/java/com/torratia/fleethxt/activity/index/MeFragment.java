/*
 * Fragment form of the profile page, drawing on the same "myinfo" preferences as MeActivity.
 * onCreateView inflates the "me" layout and wires the four rows. onResume sets the head image,
 * nickname and number each time the fragment is shown: a head value of at most three characters
 * goes to SuperApp.GetUserHead, and a longer one is decoded as a file by
 * AsynImageUtil.CompressImage2. It uses neither an image loader nor the file client.
 */
package com.torratia.fleethxt.activity.index;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.activity.AccountBalanceActivity;
import com.torratia.fleethxt.activity.MsgStatisticalActivity;
import com.torratia.fleethxt.activity.MyFavoriteActivity;
import com.torratia.fleethxt.activity.MyInfoActivity;
import com.torratia.fleethxt.img.AsynImageUtil;
import com.torratia.fleethxt.util.SuperApp;

public class MeFragment extends Fragment implements View.OnClickListener {
	private LinearLayout my_balance;
	private LinearLayout my_favorite;
	private LinearLayout msg_statistical;
	private TextView title_name;
	private RelativeLayout my_info;
	private TextView my_nickname;
	private ImageView my_head;
	private TextView my_mcnnumber;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		System.out.println("");
		final View view = inflater.inflate(R.layout.me, container, false);

		title_name = (TextView) view.findViewById(R.id.title_name);
		title_name.setText(getString(R.string.mede));
		my_info = (RelativeLayout) view.findViewById(R.id.my_info);
		my_nickname = (TextView) view.findViewById(R.id.my_nickname);
		my_mcnnumber = (TextView) view.findViewById(R.id.my_mcnnumber);
		my_balance = (LinearLayout) view.findViewById(R.id.my_balance);
		my_favorite = (LinearLayout) view.findViewById(R.id.my_favorite);
		msg_statistical = (LinearLayout) view
				.findViewById(R.id.msg_statistical);
		my_head = (ImageView) view.findViewById(R.id.my_head);

		my_info.setOnClickListener(this);
		my_balance.setOnClickListener(this);
		my_favorite.setOnClickListener(this);
		msg_statistical.setOnClickListener(this);

		return view;
	}

	@Override
	public void onResume() {
		// Read on every resume, so a head changed on another screen shows on return.
		super.onResume();
		final String iHead = getActivity().getSharedPreferences("myinfo", Context.MODE_PRIVATE)
				.getString("image", "");
		// 短值为内置头像编号，否则为本地图片路径
		if (iHead.length() <= 3) {
			// The empty string also takes this branch, as do values like "12" of up to three
			// characters.
			my_head.setImageResource(SuperApp.GetUserHead(iHead));
		} else {
			// Any value of four or more characters is treated as a path and decoded again on each
			// resume.
			final Bitmap bitmap = AsynImageUtil.CompressImage2(iHead);
			my_head.setImageBitmap(bitmap);
		}

		setMyInfovalue();

	}

	@Override
	public void onClick(final View v) {
		// Each case only sets the target class; the single startActivity after the switch starts
		// it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.my_info:
			intent.setClass(getActivity(), MyInfoActivity.class);
			break;

		case R.id.my_balance:
			intent.setClass(getActivity(), AccountBalanceActivity.class);
			break;
		case R.id.msg_statistical:
			intent.setClass(getActivity(), MsgStatisticalActivity.class);
			break;
		case R.id.my_favorite:
			 intent.setClass(getActivity(), MyFavoriteActivity.class);
			break;

		default:
			break;
		}
		startActivity(intent);
	}

	/**
	 * An empty nickname or number leaves the view's layout text; otherwise the number reads as the
	 * haiid string, GetMcnRules(mcn), and two trailing spaces.
	 */
	private void setMyInfovalue() {
		final SharedPreferences getinfo = getActivity().getSharedPreferences(
				"myinfo", Context.MODE_PRIVATE);
		final String nickStr = getinfo.getString("nick", "");
		final String mmcn = getinfo.getString("mcn", "");
		if (nickStr.length() != 0) {
			my_nickname.setText(nickStr);
		}
		if (mmcn.length() != 0) {
			my_mcnnumber.setText(new StringBuilder(
					String.valueOf(getString(R.string.haiid)))
					.append(SuperApp.GetMcnRules(mmcn)).append("  ").toString());
		}

	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
