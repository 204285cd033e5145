/*
 * Feeds a list of phone-message conversations from PhoneMsgListModel rows into phone_msg_list_item
 * views, showing name, draft marker, last content, time and unread count. Views are recycled: when
 * a view is first inflated its Holder is stored in a HashMap tag under "holder", and later calls
 * take it back from there instead of looking up the children again.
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
import com.torratia.fleethxt.model.PhoneMsgListModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneMsgListAdapter extends BaseAdapter {

	Context context = null;
    private List<PhoneMsgListModel> list;
    private LayoutInflater mInflater;

	public PhoneMsgListAdapter(List<PhoneMsgListModel> list,Context context){
	    this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
	    if(list != null && list.size() >0) 
	    {
	    	Holder holder=null;	
	    	// A recycled view is reused only if it carries a tag; the tag map also holds "pld" set
	    	// to "".
	    	if(convertView == null || convertView.getTag() == null){
	    		convertView = mInflater.inflate(R.layout.phone_msg_list_item, null);
	    		holder = new Holder(convertView);
				Map m = new HashMap();
				m.put("holder", holder);
				m.put("pld", "");
	    		convertView.setTag(m);
	    	}
	    	else {
	    		// The cast assumes the tag is the HashMap set in the branch above.
	    		holder = (Holder) ((HashMap) convertView.getTag()).get("holder");
			}
	    	holder.pm_name.setText(list.get(position).getExtension1());
			// An extension7 of "1" marks the conversation as a draft.
			if (list.get(position).getExtension7().equals("1")){
				holder.pm_draft.setText("[草稿]");
			}else{
				// 复用的视图可能残留草稿标记
				holder.pm_draft.setText("");
			}
			holder.pm_content.setText(list.get(position).getExtension3());
			holder.pm_time.setText(list.get(position).getExtension4());
			// Every row shows the default avatar, so a recycled view never keeps another row's
			// image.
			holder.pm_head.setBackgroundResource(R.drawable.default_head);
			holder.unread_msg.setText(list.get(position).getExtension6());
	    }

	    return convertView;
	}
	
   
	class Holder {
		View baseView;
		
		ImageView pm_head;
		TextView pm_name;
		TextView pm_time;
		TextView pm_draft;
		TextView pm_content;
		TextView unread_msg;
		
		public Holder(View view) {
			baseView=view;
			if(pm_head==null)
			pm_head=(ImageView)baseView.findViewById(R.id.pm_head);
			
			if(pm_name==null) 
			pm_name=(TextView)baseView.findViewById(R.id.pm_name); 

			if(pm_time==null)
			pm_time=(TextView)baseView.findViewById(R.id.pm_time);
			
			if(pm_draft==null)
				pm_draft=(TextView)baseView.findViewById(R.id.pm_draft);
			
			if (pm_content==null)
			pm_content=(TextView)baseView.findViewById(R.id.pm_content);
			
			if (unread_msg==null)
			unread_msg=(TextView)baseView.findViewById(R.id.unread_msg);
		}
	}
}
