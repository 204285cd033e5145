/*
 * Shows PSCListModel entries as rows with an avatar and a title, plus a letter header above the
 * first entry of each sort-letter group. getView asks getSectionForPosition for the row's first
 * sort character and shows the header only when getPositionForSection maps that character back to
 * the same row. Entries sharing a letter must sit next to each other, or the header appears only
 * on the first of them; updateListView swaps in a new list and redraws.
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
import com.torratia.fleethxt.model.PSCListModel;
import com.torratia.fleethxt.util.SuperApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublicServiceListAdapter extends BaseAdapter implements SectionIndexer{
	
	private List<PSCListModel> list = null;
	private Context mContext;
	
	public PublicServiceListAdapter(Context mContext, List<PSCListModel> list) {
		this.mContext = mContext;
		this.list = list;
	}
	
	 /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     * @param list
     */
    public void updateListView(List<PSCListModel> list){
    	// The new list replaces the old reference; notifyDataSetChanged then makes the ListView
    	// call getCount and getView again against it.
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

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		PSCListModel mContent = list.get(position);
		if (list != null && list.size() > 0) {
			// A recycled view is reused only if it carries a tag; that tag is a map with the
			// ViewHolder under "holder" and an empty string under "pld".
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.sc_ps_list_item, null); 
				viewHolder = new ViewHolder(convertView);
				Map<String, Object> holder = new HashMap<String,Object>(); 
				holder.put("holder", viewHolder);
				holder.put("pld", ""); 
				convertView.setTag(holder);
			} else {
				Map<String,Object> m=(Map<String, Object>) convertView.getTag();
				viewHolder = (ViewHolder) m.get("holder");
			}

			// 根据position获取分类的首字母的Char ascii值
			int section = getSectionForPosition(position);
			// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
			if (position == getPositionForSection(section)) {
				// Example: with sort letters A, A, B the sections are 65, 65, 66; rows 0 and 2 are
				// first in their section and show the letter, row 1 hides it.
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(mContent.getSortLetters());
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}

			viewHolder.friend_head.setImageResource(SuperApp.GetUserHead(list.get(position).getImg()));
			viewHolder.tvTitle.setText(this.list.get(position).getMk());
		}

		return convertView;

	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the first character's code as it is, so "B" gives 66; the sort string must not
		// be empty.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Scans from the top, comparing upper-cased first characters, and returns the first match
		// or -1 if no entry has that letter; every call costs a pass over the list.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1 ;
	}

	public Object[] getSections() {
		return null;
	}
	
	class ViewHolder {
		
		ImageView friend_head;
		TextView tvLetter;
		TextView tvTitle;
		
		View baseView;
		
		public ViewHolder(View baseView) {
			
			this.baseView = baseView;
			
			if (friend_head  == null) {
				
				friend_head = (ImageView) baseView.findViewById(R.id.friend_head );
			}
			if (tvLetter  == null) {

				tvLetter = (TextView) baseView.findViewById(R.id.catalog);
			}
			if (tvTitle  == null) {
				tvTitle = (TextView) baseView.findViewById(R.id.title);
			}
		}
	}

}
