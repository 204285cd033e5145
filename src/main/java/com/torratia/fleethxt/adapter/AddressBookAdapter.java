/*
 * Binds AddressBookModel entries to address_book_item rows, each showing a head image, a name and
 * a status button whose text and background depend on a type code. Rows are reused through a
 * Holder kept in a map set as the row's tag. Taps on the status button and on the info area both
 * go through one shared click listener. That listener wraps the tapped view in an E_Event and
 * passes it to the single registered E_Listener, which can tell the two apart by the "type" entry
 * in the map tag of that view.
 */
package com.torratia.fleethxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.model.AddressBookModel;
import com.torratia.fleethxt.util.E_Event;
import com.torratia.fleethxt.util.E_Listener;
import com.torratia.fleethxt.util.SuperApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 好友添加列表 Adapter
 */
public class AddressBookAdapter extends BaseAdapter {

	Context context = null;
	
	private LayoutInflater mInflater;
	private List<AddressBookModel> list;
	int count = 0;

	public AddressBookAdapter(Context c, List<AddressBookModel> list, int s) {
		context = c;
		count = s;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Only one listener is held: calling addEListener again replaces the previous one, and events
	 * are dropped while it is null.
	 */
	E_Listener demoListener;
	/**
	 * Shared by every row; the row's data travels in the clicked view's tag, not in the listener
	 * itself.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			notifyDemoEvent(new E_Event("type", v));
		}
	};

	public void addEListener(E_Listener dls) {
		demoListener = dls;
	}

	public void notifyDemoEvent(E_Event event) {
		if (demoListener != null) {
			demoListener.demoEvent(event);
		}
	}

	public void setCount(int count) {
		this.count = count;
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
		
		if (list!=null && list.size()>0) {
			Holder holder;
			
			// A reused row carries the map tag built below, so the "holder" key read here must
			// match the key written there.
			if (convertView != null && convertView.getTag() != null) {
				holder = (Holder) ((HashMap<String, Object>) convertView.getTag()).get("holder");
			} else {
				
						convertView = mInflater.inflate(R.layout.address_book_item, null);
				holder = new Holder(convertView);
				HashMap<String, Object> tag = new HashMap<String, Object>();
				tag.put("holder", holder);
				tag.put("pld", "");
				convertView.setTag(tag);
			}
				
			Map<String, Object> typeData = new HashMap<String, Object>();
			typeData.put("type", "super_iv");
			typeData.put("fmcn", list.get(position).getExtension4());
			typeData.put("fphone", list.get(position).getExtension1());
			typeData.put("ftype", list.get(position).getExtension3());
			
			holder.ab_head.setImageResource(SuperApp.GetUserHead(list.get(position).getExtension5()));
			holder.ab_name.setText(list.get(position).getExtension2());
			
			// Type "1" shows the add label and "2" the already-added label; any other value leaves
			// the text and background that this view had for the row it last showed.
			String ftype = list.get(position).getExtension3();
			if (ftype.equals("1")) {
				holder.ab_type.setText(context.getString(R.string.add));
				holder.ab_type.setBackgroundResource(R.drawable.chat_send_btn_bg2);				
			}else if (ftype.equals("2")) {
				
				holder.ab_type.setText(context.getString(R.string.add_alerdy));
				holder.ab_type.setBackgroundResource(R.drawable.chat_send_btn_bg);
			}
			
			
			// The tag map is rebuilt on every bind, so a reused button reports the values of the
			// row it now shows.
			holder.ab_type.setTag(typeData);
			holder.ab_type.setOnClickListener(onClickListener);
			
			Map<String, Object> infoData = new HashMap<String, Object>();
			infoData.put("type", "super_ivs");
			infoData.put("fphone", list.get(position).getExtension1());
			infoData.put("fmcn", list.get(position).getExtension4());
			infoData.put("ftype", list.get(position).getExtension3());
			holder.friend_info_rl.setTag(infoData);
			holder.friend_info_rl.setOnClickListener(onClickListener);
		}
		return convertView;
	}
	
	class Holder {
		
		View baseView;
		
		ImageView ab_head;
		RelativeLayout friend_info_rl;
		TextView ab_name;
		TextView ab_type;
		
		public Holder(View convertView) {
			
			baseView = convertView;
			
			if (ab_head == null)
				ab_head = (ImageView) baseView.findViewById(R.id.ab_head);
			
			if (friend_info_rl == null)
				friend_info_rl = (RelativeLayout) baseView.findViewById(R.id.friend_info_rl);
			
			if (ab_name == null)
				ab_name = (TextView) baseView.findViewById(R.id.ab_name);
			
			if (ab_type == null)
				ab_type = (TextView) baseView.findViewById(R.id.ab_type);
		}
	}

	/**
	 * 根据分类的首字母的Char ASCII值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Scans from the start and returns the first index whose sort key, upper-cased, begins
		// with the given char code, or -1 if none does; for keys "adam", "Bob", "bill" and section
		// 66 ('B') it returns 1. An empty key throws on charAt(0).
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getExtension6();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}
}
