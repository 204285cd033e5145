/*
 * Lists head images to choose from, one per map in the public list, where SuperApp.GetUserHead
 * turns each map's "image" value into a drawable resource. Rows are recycled, with the holder
 * carried in a map stored as the row's tag under "holder".
 */
package com.torratia.fleethxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.util.SuperApp;

import java.util.ArrayList;
import java.util.HashMap;

public class UpdateHeadAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	public ArrayList<HashMap<String, Object>> list;
	Context context=null;
	public UpdateHeadAdapter(ArrayList<HashMap<String, Object>> list,Context context)
    {
   	
		this.context=context;
   	this.list=list;
    	mInflater=LayoutInflater.from(context);
    }

	   
	   
	@Override
	public int getCount() {
	    return list.size();
	}

	@Override
	public Object getItem(int position)
	{
	    return list.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	  if(list!=null)
		{
			Holder holder;
			if(list.size()>0)
			{
				
				// Only views that carry a tag are reused; an untagged convertView is replaced by a
				// freshly inflated row.
				if(convertView!=null&&convertView.getTag()!=null) {
					HashMap<String, Object> m = (HashMap<String, Object>) convertView.getTag();
					holder = (Holder) m.get("holder");
					} else {
						convertView = mInflater.inflate(R.layout.update_head_item, null);
						holder = new Holder(convertView);
						HashMap<String, Object> m = new HashMap<String, Object>();
						m.put("holder", holder);
						m.put("pld", "");
						convertView.setTag(m);
					}		
		
				// The "image" entry must be present, since toString is called on it.
				String headChoice = list.get(position).get("image").toString();
				holder.my_head
						.setImageResource(SuperApp.GetUserHead(headChoice));
				
		}
		}
		return convertView;
	}
	
	/**
	 * Keeps the ImageView so a recycled row skips the lookup.
	 */
	class Holder {
		View baseView;
		ImageView my_head;
		
		public Holder(View baseView) {
			this.baseView = baseView;
			if(my_head==null)
				my_head= (ImageView)baseView.findViewById(R.id.my_head);
			
		}
	}
	
}
