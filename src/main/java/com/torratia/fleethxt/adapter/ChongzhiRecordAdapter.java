/*
 * Shows records from a list of HashMaps as chongzhi_record_item rows with a head image, name,
 * amount and time, read under "crhead", "crname", "crmoney" and "crtime". Each getView inflates a
 * new row and sets the Holder itself as the row's tag.
 */
package com.torratia.fleethxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.util.SuperApp;

import java.util.ArrayList;
import java.util.HashMap;

/***
 * 充值记录列表
 */
public class ChongzhiRecordAdapter extends BaseAdapter {

	Context context = null;
	
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> list;

	public ChongzhiRecordAdapter(ArrayList<HashMap<String, Object>> list,
			Context c) {
		context = c;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		if (list != null && list.size() > 0) {
			// A new view is inflated on every call, so any convertView passed in is replaced and
			// the Holder tag is never read back.
			convertView = mInflater.inflate(R.layout.chongzhi_record_item, null);
			
			Holder holder = new Holder(convertView);
			convertView.setTag(holder);
			// "crhead" goes through toString, so a missing value throws, while the other fields
			// are cast to String.
			holder.cr_head.setImageResource(SuperApp.GetUserHead(list.get(position).get("crhead").toString()));
			holder.cr_name.setText((String) list.get(position).get("crname"));
			// String.valueOf turns a null amount into the text "null" before 元 is appended.
			holder.cr_money.setText(String.valueOf((String) list.get(position).get("crmoney"))+"元");
			holder.cr_time.setText((String) list.get(position).get("crtime"));
		}

		return convertView;
	}
	
	class Holder {
		
		View baseView;
		
		ImageView cr_head;
		TextView cr_name;
		TextView cr_money;
		TextView cr_time;
		
		public Holder(View convertView) {
			
			baseView = convertView;
			
			if (cr_head == null)
				cr_head = (ImageView) baseView.findViewById(R.id.cr_head);
			
			if (cr_name == null)
				cr_name = (TextView) baseView.findViewById(R.id.cr_name);
			
			if (cr_money == null)
				cr_money = (TextView) baseView.findViewById(R.id.cr_money);
			
			if (cr_time == null)
				cr_time = (TextView) baseView.findViewById(R.id.cr_time);
		}
	}
}
