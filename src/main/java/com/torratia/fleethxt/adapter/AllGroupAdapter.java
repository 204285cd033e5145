/*
 * Shows each group in the list as an all_group_item row with a head image and a nickname, read
 * from each HashMap entry under "gimage" and "gnick". Rows are reused by pulling a Holder out of
 * the map stored as the view's tag, and newly inflated rows get that map.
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
 * 所有群组列表
 */
public class AllGroupAdapter extends BaseAdapter {

	Context context = null;
	
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> list;

	public AllGroupAdapter(ArrayList<HashMap<String, Object>> list, Context c) {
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// With a null or empty list nothing is bound, and the incoming convertView, which may be
		// null, is returned as is.
		if (list!=null && list.size()>0) {
		
			Holder holder;
			
			if (convertView != null && convertView.getTag() != null) {
				holder = (Holder) ((HashMap<String, Object>) convertView.getTag()).get("holder");
			} else {
				
						convertView = mInflater.inflate(R.layout.all_group_item, null);
				holder = new Holder(convertView);
				HashMap<String, Object> tag = new HashMap<String, Object>();
				tag.put("holder", holder);
				tag.put("pld", "");
				convertView.setTag(tag);
			}
			// The "gimage" value is cast to String and passed to SuperApp.GetUserHead, whose
			// result is used as the drawable resource id shown.
			holder.group_head.setImageResource(SuperApp.GetUserHead((String) list.get(position).get("gimage")));
			holder.group_name.setText((String) list.get(position).get("gnick"));
		}
			
			return convertView;	
	}
	
	/**
	 * Holds the row's two child views so that rebinding a reused row skips the view lookups.
	 */
	class Holder {
		
		View baseView;
		
		ImageView group_head;
		TextView group_name;
		
		public Holder(View convertView) {
			
			baseView = convertView;
			
			if (group_head == null)
				group_head = (ImageView) baseView.findViewById(R.id.group_head);
			
			if (group_name == null)
				group_name = (TextView) baseView.findViewById(R.id.group_name);
			
		}
	}
}
