/*
 * Shows ringtones as a single-choice list. Tapping a row or its radio button makes that ringtone
 * the choice, saves its index under "sysbelltemp" in the private "myinfo" preferences and plays
 * it. The chosen index lives in defaultShow, and the states map keeps a checked flag for each
 * position. getView rebinds each row from both of these, and each click rewrites them and calls
 * notifyDataSetChanged so that visible rows redraw.
 */
package com.torratia.fleethxt.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.util.E_Event;
import com.torratia.fleethxt.util.E_Listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MsgNoticeAdapter extends BaseAdapter{
	Context context;
	
	ArrayList<Ringtone> list;
	
	/**
	 * Index of the row that getView always shows checked. It starts from the constructor's shows
	 * argument and changes on every tap.
	 */
	private int defaultShow = 0;
	
	SharedPreferences spMyinfo;
	
    E_Listener dl;
	
	public MsgNoticeAdapter(Context context, ArrayList<Ringtone> list, int shows) {
		super();
		this.context = context;
		this.list = list;
		defaultShow = shows;
		spMyinfo = context.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
	}

	/**
	 * Only one listener is kept; a later call replaces the earlier one.
	 */
	public void addEListener(E_Listener dls){
		this.dl = dls;
	}
	
	/**
	 * The event is dropped when no listener has been attached.
	 */
	public void notifyDemoEvent(E_Event event){
		if(dl != null){
			dl.demoEvent(event);
		}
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
		Holder holder = null;
		// A fresh row stores its Holder in a tag map under "holder", and a recycled row reads it
		// back from there.
		if (convertView == null || convertView.getTag() == null) {
			convertView = View.inflate(context, R.layout.msg_notice_item, null);
			holder = new Holder(convertView);
			Map<String, Object> holderMap = new HashMap<String, Object>();
			holderMap.put("holder", holder);
			holderMap.put("pld", "");
			convertView.setTag(holderMap);
		} else {
			Map<String, Object> holderMap1 = (Map<String, Object>) convertView
					.getTag();
			holder = (Holder) holderMap1.get("holder");
		}
		final RadioButton radio  = holder.choice_iv;
		final Ringtone r = list.get(position);
		holder.sb_tv.setText(r.getTitle(context));
		// Row clicks and radio clicks run the same steps: save the index, clear every flag, set
		// this row's flag, redraw, then play. Example: with defaultShow 1, tapping row 3 saves 3,
		// and the redraw unchecks row 1 and checks row 3.
		holder.sb_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				defaultShow = position;
				spMyinfo.edit().putInt("sysbelltemp", defaultShow).commit();
				for(String key : states.keySet()){
					states.put(key, false);
				}
				states.put(String.valueOf(position), radio.isChecked());
				notifyDataSetChanged();
				r.play();
			}
		});
		holder.choice_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				defaultShow = position;
				spMyinfo.edit().putInt("sysbelltemp", defaultShow).commit();
				for(String key : states.keySet()){
					states.put(key, false);
				}
				states.put(String.valueOf(position), radio.isChecked());
				notifyDataSetChanged();
				r.play();
			}
		});
		
		// A position with no entry is recorded as false, so the map only gains keys for rows that
		// have been drawn.
		boolean res = false;
		if(states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) ==false){
			res = false;
			states.put(String.valueOf(position), false);
		}else {
			res = true;
		}
		
		// The saved index wins over the flag, so a tapped row shows checked even if
		// radio.isChecked() was false when tapped.
		if(defaultShow == position){
			res = true;
		}
		
		holder.choice_iv.setChecked(res);
		return convertView;
	}
	class Holder{
    	View baseView;
    	RelativeLayout sb_rl;
    	TextView sb_tv;
    	RadioButton choice_iv;
    	public Holder(View baseView) {
            this.baseView = baseView;
            if (sb_rl == null) {
            	sb_rl = ((RelativeLayout) baseView.findViewById(R.id.sb_rl));
            }
            if (sb_tv == null) {
            	sb_tv = ((TextView) baseView.findViewById(R.id.sb_tv));
            }
            if (choice_iv == null) {
            	choice_iv = ((RadioButton) baseView.findViewById(R.id.choice_iv));
            }
        }
    }
	
	HashMap<String,Boolean> states = new HashMap<String,Boolean>(); 

}
