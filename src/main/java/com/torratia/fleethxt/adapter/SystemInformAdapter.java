/*
 * Shows system notices, one row per map in the list, with a time, a greeting with a name, and a
 * balance line built from string resources and the map's values. Each row's clickable layout is
 * tagged with a map whose "type" is "super_iv". The shared click listener checks that type and
 * forwards the view as an E_Event to the single listener set through addEListener.
 */
package com.torratia.fleethxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.util.E_Event;
import com.torratia.fleethxt.util.E_Listener;

import java.util.ArrayList;
import java.util.HashMap;

public class SystemInformAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> list;
	
	Context context=null;
	public SystemInformAdapter(ArrayList<HashMap<String, Object>> list,Context context)
    {
   	
		this.context=context;
   	this.list=list;
    	mInflater=LayoutInflater.from(context);
    }

	   
	   /**
	    * One listener instance serves every row; it reads the tag map set in getView, so any view
	    * it is attached to must carry a map with a "type" entry.
	    */
	   View.OnClickListener ocl=new View.OnClickListener(){
	       public void onClick(View view){
	    	   String type=((HashMap<String, Object>)view.getTag()).get("type").toString();
	    	   if(type.equals("super_iv"))
	    	   {
	    		   notifyDemoEvent(new E_Event("type", view));
	    	   }
	       }
	   };
	 
	   E_Listener dl;
	    /**
	     * Holds only one listener; a later call replaces the earlier one, and until one is set
	     * notifyDemoEvent drops the click.
	     */
	    public void addEListener(E_Listener dls)
	    {
	   	dl=dls;
	    }
	    public void notifyDemoEvent(E_Event event)
	    {
	   	if(dl!=null)
	   		dl.demoEvent(event);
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
				 // A new row is inflated on every call and convertView is not reused, so the
				 // holder set as tag is not read back here.
				 convertView = mInflater.inflate(R.layout.system_inform_item, null);   
				 holder = new Holder(convertView);
			  
				convertView.setTag(holder);
				// Keys extension1, extension2, extension6, extension7 and extension8 must be
				// present in the row map, since toString is called on each value; extension3 is
				// cast and concatenated instead.
				holder.sitime.setText(list.get(position).get("extension1").toString());
				holder.siname.setText(context.getString(R.string.dear)+(String) list.get(position).get("extension3")+"：");
				holder.siyue.setText(context.getString(R.string.your_account_remain)+list.get(position).get("extension2").toString()+context.getString(R.string.yuan_pelase_top_up)+context.getString(R.string.rema_text)+list.get(position).get("extension6").toString()+context.getString(R.string.tiao_fenge)+context.getString(R.string.rema_img)+list.get(position).get("extension7").toString()+context.getString(R.string.tiao_fenge)+context.getString(R.string.rema_voice)+list.get(position).get("extension8").toString()+context.getString(R.string.tiao_fenge));
				 HashMap<String, Object> m = new HashMap<String, Object>();
				 m.put("type", "super_iv");
				 m.put("cz", "czvalue");
				 holder.item_ly.setTag(m);
				 holder.item_ly.setOnClickListener(ocl);
			}
		}
		return convertView;
	}
	
	
	class Holder {
		View baseView;
		TextView sitime;
		TextView siname;
		LinearLayout item_ly;
		
		TextView siyue;
		
		public Holder(View baseView) {
			this.baseView = baseView;
			if(item_ly==null)
				item_ly = (LinearLayout)baseView.findViewById(R.id.item_ly);
			if(sitime==null)
				sitime= (TextView)baseView.findViewById(R.id.sitime);
			if(siname==null)
				siname =(TextView)baseView.findViewById(R.id.siname);
			if(siyue==null)
				siyue =(TextView)baseView.findViewById(R.id.siyue);
		
		}
	}
	 
}
