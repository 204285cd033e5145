/*
 * Binds recent-conversation entries to reusable rows showing name, last message, time, unread
 * badge and avatar, and forwards row and delete taps to one registered E_Listener. getView gets a
 * Holder back from a recycled view's tag, or builds one on inflation, then rebinds every field and
 * rebuilds the click tags for the current position. Each event carries only the tapped view; the
 * listener tells a row tap from a delete tap by the "type" entry in that view's tag map.
 */
package com.torratia.fleethxt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.model.RencentModel;
import com.torratia.fleethxt.util.E_Event;
import com.torratia.fleethxt.util.E_Listener;
import com.torratia.fleethxt.util.SuperApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最近聊天信息的ListView数据适配器类
 */
public class RencentFriendAdapter extends BaseAdapter {

	/**
	 * 上下文对象
	 */
	Context context = null;
	
	private float x,ux;
	
	private Button curDel_btn;
	
	/**
	 * One listener slot: a later addEListener replaces the earlier one, and with none set
	 * notifyDemoEvent drops the event.
	 */
	E_Listener dl;
	
	public void addEListener(E_Listener dls) {
		this.dl = dls;
	}
	
	public void notifyDemoEvent(E_Event event) {
		if (dl != null) {
			dl.demoEvent(event);
		}
	}
	
	OnClickListener ocl = new OnClickListener() {
		public void onClick(View v) {
			notifyDemoEvent(new E_Event("type", v));
		}
	};
	
	public List<RencentModel> list;

	private LayoutInflater mInflater;
	
	private ImageLoadingListener animateFirstListener = null;
	private ImageLoader imageLoader=null;
	
    DisplayImageOptions options;

	/**
	 * Avatar options use default_head80 while loading and on failure, RGB_565 so each pixel takes
	 * two bytes instead of four, in-sample scaling, no caching, and rounded corners of radius 2.
	 */
	public RencentFriendAdapter(List<RencentModel> list, Context context,ImageLoadingListener taf,ImageLoader iml) {

		this.context = context; 
		this.list = list;
		mInflater = LayoutInflater.from(context); 
		this.animateFirstListener=taf;
		this.imageLoader=iml;
		
		options = new DisplayImageOptions.Builder()
	         .showStubImage(R.drawable.default_head80)
	         .showImageForEmptyUri(R.drawable.chat_nosdcard_bg)
	         .showImageOnFail(R.drawable.default_head80)
	         .cacheInMemory(false)
	         .cacheOnDisc(false)
	         .bitmapConfig(Bitmap.Config.RGB_565)
	         .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	         .displayer(new RoundedBitmapDisplayer(2))//设置成圆角图片
	         .build();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View view = null;  

		if (list != null && list.size() > 0) {

			Holder holder;
			// Widgets are looked up only when a new row is inflated; a recycled row gives its
			// Holder back through the tag.
			if (convertView == null) {
				holder = new Holder();

				view = View.inflate(context, R.layout.recent_msg_item, null);
				
				holder.recent_rl = (RelativeLayout) view.findViewById(R.id.front);
				holder.friend_head = (ImageView) view.findViewById(R.id.friend_head);
				holder.friend_mark = (TextView) view.findViewById(R.id.friend_mark);
				holder.friend_content = (TextView) view.findViewById(R.id.friend_content);
				holder.rencent_time = (TextView) view.findViewById(R.id.rencent_time);
				holder.rencent_isShowed = (TextView) view.findViewById(R.id.rencent_isShowed);
				holder.delete_ly = (LinearLayout) view.findViewById(R.id.delete_ly);
				holder.delete_btn = (Button) view.findViewById(R.id.delete_btn);
				
				view.setTag(holder);

			} else {
				view = convertView;
				holder = (Holder) view.getTag();
			}

			holder.friend_mark.setText(list.get(position).getMark());
			
			String str = list.get(position).getContent();

			String zhengze = "s0[0-9]{2}";  
			SpannableString spannableString = SuperApp.getExpressionString(context, str,zhengze);  
			
			holder.friend_content.setText(spannableString);
			
			holder.rencent_time.setText(list.get(position).getRencenttime());

			// The literal comes first so a null count does not throw here; any value but "0", such
			// as "3", is shown as the badge text, and "0" hides the badge.
			if(!("0").equals(list.get(position).getRencent_isShowed())){
				holder.rencent_isShowed.setText(list.get(position).getRencent_isShowed());
				holder.rencent_isShowed.setVisibility(View.VISIBLE);
			}else{
				holder.rencent_isShowed.setVisibility(View.GONE);
			}
			

			final String cstu=list.get(position).getChatstatu();
			
			imageLoader.displayImage("file://"+list.get(position).getImage(), holder.friend_head, options, animateFirstListener);
			
			// Chat status "0", "1" or "2" draws the name black and any other value turquoise; the
			// status must not be null.
			if(cstu.equals("0")||cstu.equals("1")||cstu.equals("2")){
				holder.friend_mark.setTextColor(context.getResources().getColor(R.color.black));
			}else{
				holder.friend_mark.setTextColor(context.getResources().getColor(R.color.turquoise));
			}

			// Tags are rebuilt on every bind because rows are recycled; without this a reused row
			// would report the ugid, mark, status and image of the entry it showed before.
			Map<String,Object> m1 = new HashMap<String,Object>();
			m1.put("type", "super_iv");
			m1.put("ugid", list.get(position).getUgid());
			m1.put("mark", list.get(position).getMark());
			m1.put("chatstatu", list.get(position).getChatstatu());
			m1.put("image", list.get(position).getImage());
			
			holder.recent_rl.setTag(m1);
			holder.recent_rl.setOnClickListener(ocl);
			
			// Differs from the row map only in its "super_iv_delete" type. The same instance goes
			// on both delete_ly and delete_btn, so a tap on either sends the same data.
			Map<String,Object> m2 = new HashMap<String,Object>();
			m2.put("type", "super_iv_delete");
			m2.put("ugid", list.get(position).getUgid());
			m2.put("mark", list.get(position).getMark());
			m2.put("chatstatu", list.get(position).getChatstatu());
			m2.put("image", list.get(position).getImage());
			
			holder.delete_ly.setTag(m2);
			holder.delete_ly.setOnClickListener(ocl);
			
			holder.delete_btn.setTag(m2);
			holder.delete_btn.setOnClickListener(ocl);
		}
		
		return view;
	}
	
	/**
	 * Holds a row's widgets; its fields are filled in getView right after inflation, since it has
	 * no constructor of its own.
	 */
	class Holder {
		View baseView;
		RelativeLayout recent_rl;
		ImageView friend_head;
		TextView friend_mark;
		TextView friend_content;
		TextView rencent_time;
		TextView rencent_isShowed;
		LinearLayout delete_ly;
		Button delete_btn;
	}
}
