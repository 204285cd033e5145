/*
 * Feeds an alphabetically grouped list view from a list of SubscribeListModel rows, each shown as
 * a head image, a title and an optional letter header. For each row, getView asks
 * getSectionForPosition for the row's section, which is the char code of the first character of
 * its sort letters. It then asks getPositionForSection for the first row with that leading
 * character and shows the header only on that row. updateListView swaps the backing list and
 * refreshes the view.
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
import com.torratia.fleethxt.model.SubscribeListModel;
import com.torratia.fleethxt.util.SuperApp;

import java.util.HashMap;
import java.util.List;

public class SubscribeListAdapter extends BaseAdapter implements SectionIndexer  {

	private List<SubscribeListModel> list = null;
	private Context mContext;


	public SubscribeListAdapter(Context mContext,List<SubscribeListModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * Keeps the passed list itself, so later changes to it show up after the next refresh.
	 */
	public void updateListView(List<SubscribeListModel> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.list.size();
	}
	
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getPosition(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final SubscribeListModel mContent = list.get(position);
		
		    if(list!=null)
			{
				Holder holder;
				if(list.size()>0){
				 // A recycled row carries a map with the holder under "holder"; a fresh row is
				 // inflated and given that map, so the view lookups run once per inflated row.
				 if(convertView!=null&&convertView.getTag()!=null) {
						HashMap<String, Object> m = (HashMap<String, Object>) convertView.getTag();
						holder = (Holder) m.get("holder");
						} else {
							convertView = LayoutInflater.from(this.mContext).inflate(R.layout.sc_ps_list_item, null);
							holder = new Holder(convertView);
							HashMap<String, Object> m = new HashMap<String, Object>();
							m.put("holder", holder);
							m.put("pld", "");
							convertView.setTag(m);
						}
				 
				int section = getSectionForPosition(position);
				
				// Example: sort letters A, A, B give section 65 for rows 0 and 1, and
				// getPositionForSection(65) returns 0, so only row 0 shows "A"; row 2 is the first
				// B and shows "B".
				if(position == getPositionForSection(section)){
					holder.tvLetter.setVisibility(View.VISIBLE);
					holder.tvLetter.setText(mContent.getSortLetters());
					
				}else{
					holder.tvLetter.setVisibility(View.GONE);
				}
				
				holder.friend_head
						.setImageResource(SuperApp.GetUserHead(list.get(position).getImg())); 
				holder.tvTitle.setText(list.get(position).getMk());
			}
		}
		return convertView;
	}
	

	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * Scans from the top and returns the first index whose sort letters, upper-cased, start with
	 * the given char code, or -1 when no row matches or the list is empty.
	 */
	public int getPositionForSection(int section) {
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
	
	/**
	 * Keeps the row's image, letter and title views so a recycled row skips the findViewById
	 * lookups.
	 */
	class Holder {
		View baseView;
	    ImageView  friend_head;
		TextView tvLetter;
		TextView tvTitle;
		public Holder(View baseView) {
			this.baseView = baseView;
			if(friend_head==null)
				friend_head= (ImageView)baseView.findViewById(R.id.friend_head);
			if(tvLetter==null)
				tvLetter=(TextView)baseView.findViewById(R.id.catalog);
			if(tvTitle==null)
				tvTitle=(TextView)baseView.findViewById(R.id.title);
			
		}
	}

}
