/*
 * Feeds a phone-message conversation list from PhoneMsgChatModel rows, inflating a left layout
 * when extension6 is "0" and a right layout otherwise. getView fills the time, body, avatar and
 * send-state views, and tags the text and the send-state icon with small maps. Long presses on the
 * text and clicks on the icon are forwarded to the single registered E_Listener, which reads those
 * tags.
 */
package com.torratia.fleethxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.model.PhoneMsgChatModel;
import com.torratia.fleethxt.util.E_Event;
import com.torratia.fleethxt.util.E_Listener;
import com.torratia.fleethxt.util.SuperApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneMsgChatAdapter extends BaseAdapter {

	Context context = null;
    private List<PhoneMsgChatModel> list;
    private LayoutInflater mInflater;
    String myhead = "";
    String fhead = "";
	/**
	 * myhead and fhead are later passed to SuperApp.GetUserHead, whose result is used as the
	 * avatar's drawable resource id.
	 */
	public PhoneMsgChatAdapter(List<PhoneMsgChatModel> list,Context context,String myhead,String fhead){
	    this.context = context;
	    this.list = list;
	    this.myhead = myhead;
	    this.fhead = fhead;
	    mInflater = LayoutInflater.from(context);
    }
	
    
	/**
	 * One listener slot; addEListener replaces any earlier listener.
	 */
	E_Listener dl;
	public void addEListener(E_Listener dl){
		this.dl=dl;
	}
	
	/**
	 * Does nothing while no listener is registered.
	 */
	public void notifyDemoEvent(E_Event d){
		if(dl!=null){this.dl.demoEvent(d);}
	}
	
	
	public void addItem(PhoneMsgChatModel listItem){
		list.add(listItem);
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
	

    View.OnClickListener ocl = new View.OnClickListener() {
		public void onClick(View v) {
			notifyDemoEvent(new E_Event("type",v));     // 点击按钮事件通知
		}
	};

	/**
	 * Returning false leaves the long press unconsumed, so click handling on the text can still
	 * follow.
	 */
	View.OnLongClickListener listLongPress=new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			notifyDemoEvent(new E_Event("type", v));
			return false;
		}
	};
	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		String isComMsg = list.get(position).getExtension6();
		
	    if(list != null && list.size() >0) 
	    {
			
	        if (isComMsg.equals("0")) {  
	        	convertView = mInflater.inflate(R.layout.chatphone_item_msg_text_left, null);  
				
	        }else {
				convertView = mInflater.inflate(R.layout.chatphone_item_msg_text_right, null); 
			}
	        
	    	Holder holder= new Holder(convertView);
	    	convertView.setTag(holder);

			String issend = list.get(position).getExtension11();
			String bodyStr = list.get(position).getExtension7();	
			
			// Incoming rows ("0") show the fhead avatar; all other rows show myhead.
			if (isComMsg.equals("0")) {
				holder.pm_head.setImageResource(SuperApp.GetUserHead(fhead));
			}else {
				holder.pm_head.setImageResource(SuperApp.GetUserHead(myhead));
			}
			
			// The text's tag carries only the type and the uid from extension12, which the
			// listener reads on a long press.
			Map<String, Object> m1 = new HashMap<String, Object>();
			m1.put("type", "super_iv");
			m1.put("uid", list.get(position).getExtension12());
			
			holder.pm_text.setTag(m1);
			holder.pm_text.setOnLongClickListener(listLongPress);
			holder.pm_time.setText("\t"+list.get(position).getExtension8()+"\t");
			holder.pm_text.setText(bodyStr);
			
	        // "n" shows the send-state icon, "w" shows the progress bar, and any other value hides
	        // both.
	        if(issend.equals("n"))
	        {
	        	holder.sendyn_img.setVisibility(View.VISIBLE);
	        	holder.sendyn_pb.setVisibility(View.GONE);
	        }else if(issend.equals("w"))
	        {
	        	holder.sendyn_img.setVisibility(View.GONE);
	        	holder.sendyn_pb.setVisibility(View.VISIBLE);
			}else{
				holder.sendyn_img.setVisibility(View.GONE);
	        	holder.sendyn_pb.setVisibility(View.GONE);
			}
	        
	        // The icon's tag holds only the type "super_ivs", so the listener gets no message id
	        // from it.
	        Map<String, Object> m2 = new HashMap<String, Object>();
	        m2.put("type", "super_ivs");
	        holder.sendyn_img.setTag(m2);
			holder.sendyn_img.setOnClickListener(ocl);
	    }
	    return convertView;
	}
	

	class Holder {
		View baseView;
		
		TextView pm_time;
		TextView pm_text;
		ImageView pm_head;
		ImageView sendyn_img;
		ProgressBar sendyn_pb;
		
		public Holder(View view) {
			baseView=view;
			if(pm_time==null)
			pm_time=(TextView)baseView.findViewById(R.id.pm_time);
			
			if(pm_text==null) 
			pm_text=(TextView)baseView.findViewById(R.id.pm_text); 
			
			if(pm_head==null)
			pm_head=(ImageView)baseView.findViewById(R.id.pm_head);
			
			if (sendyn_img==null)
			sendyn_img=(ImageView)baseView.findViewById(R.id.sendyn_img);
			
			if (sendyn_pb==null)
			sendyn_pb=(ProgressBar)baseView.findViewById(R.id.sendyn_pb);
		}
	}
	
}
