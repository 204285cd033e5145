/*
 * Lists BlackList entries in contact_list_item rows grouped under letter headers, and implements
 * SectionIndexer so that positions and sections map through the first char of each entry's sort
 * letters. updateListView swaps in a new list and triggers a redraw. While binding, a row shows
 * its letter header only if it is the first row of its section, which a scan over the list finds.
 */
package com.torratia.fleethxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.model.BlackList;
import com.torratia.fleethxt.util.SuperApp;

import java.util.HashMap;
import java.util.List;

public class BlackListAdapter extends BaseAdapter implements SectionIndexer{
	private List<BlackList> list = null;
	private Context mContext;

	public BlackListAdapter(Context mContext, List<BlackList> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void updateListView(List<BlackList> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public int getPosition(int position){
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		BlackList mContent = list.get(position);
		Holder holder;
		if (list != null && list.size() > 0) {
			
			if (view != null && view.getTag() != null) {
				holder = (Holder) ((HashMap<String, Object>) view.getTag()).get("holder");
			} else {
				
						view = LayoutInflater.from(mContext).inflate(R.layout.contact_list_item, null);
				holder = new Holder(view);
				HashMap<String, Object> tag = new HashMap<String, Object>();
				tag.put("holder", holder);
				tag.put("pld", "");
				view.setTag(tag);
			}
			
		// Example: with sort letters "A", "B", "B" at positions 0 to 2, row 2 gives section 66 and
		// getPositionForSection(66) returns 1, so row 2 hides its header while row 1 shows "B".
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(mContent.getSortLetters());
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}

		
		holder.friend_head.setImageResource(SuperApp.GetUserHead(list.get(position).getImage()));
		holder.tvTitle.setText(this.list.get(position).getFmark());
		}
		return view;
	}
	class Holder {
		
		View baseView;
		
		TextView tvLetter;
		ImageView friend_head;
		TextView tvTitle;

		public Holder(View convertView) {
			
			baseView = convertView;
			
			if (friend_head == null)
				friend_head = (ImageView) baseView.findViewById(R.id.friend_head);
			
			if (tvLetter == null)
				tvLetter = (TextView) baseView.findViewById(R.id.catalog);
			
			if (tvTitle == null)
				tvTitle = (TextView) baseView.findViewById(R.id.title);
			
		}
	}
	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ASCII值
	 */
	public int getSectionForPosition(int position) {
		// Returns the raw first char as an int with no case change; an empty sort string throws.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ASCII值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Compares the upper-cased first char with the section and returns the first match, or -1
		// when nothing matches, so each header check in getView scans from the start of the list.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}
	@Override
	public Object[] getSections() {
		return null;
	}
}
