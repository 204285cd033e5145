/*
 * Lists friend requests as rows with an avatar, name, status text, an ignore button and an accept
 * button. Each request is a map with the keys nfimage, nfmark, nfstatu and nfmcn. The "nfstatu"
 * value picks the status wording and decides whether accept is enabled. On each bind, both buttons
 * get a fresh tag map describing the request and share one click listener. That listener wraps the
 * tapped view in an E_Event and hands it to the E_Listener set through addEListener, which can
 * read the request from the view's tag.
 */
package com.torratia.fleethxt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.util.E_Event;
import com.torratia.fleethxt.util.E_Listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewFriendAdapter extends BaseAdapter{

	Context context = null;

	private LayoutInflater mInflater;

	private ArrayList<HashMap<String, Object>> list;
	
	private ImageLoadingListener animateFirstListener;

	private ImageLoader imageLoader;
	
	DisplayImageOptions options;
	
    E_Listener dl;
	
	public NewFriendAdapter(ArrayList<HashMap<String, Object>> list, Context context, ImageLoadingListener animateFirstListener, ImageLoader imageLoader) {
		this.context = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
		this.animateFirstListener = animateFirstListener;
		this.imageLoader = imageLoader;
		// Avatars show default_head80 as stub and on failure, and chat_nosdcard_bg for an empty
		// URI. They are not cached, are decoded as RGB_565, are subsampled by an integer factor
		// and have corners of radius 2.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_head80)
		.showImageForEmptyUri(R.drawable.chat_nosdcard_bg)
		.showImageOnFail(R.drawable.default_head80)
		.cacheInMemory(false)
		.cacheOnDisc(false)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.displayer(new RoundedBitmapDisplayer(2))
				.build();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// When the list is empty nothing is bound, and convertView comes back unchanged.
		if (list != null && list.size() > 0) {
			// Unlike the other adapters, this one stores the Holder itself as the tag.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(R.layout.new_friend_item,
						null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// 设置头像
			imageLoader.displayImage("file://"+list.get(position).get("nfimage").toString(), holder.nf_head,options,animateFirstListener);
			
			// Every row needs non-null "nfimage", "nfmark", "nfstatu" and "nfmcn" values, since
			// toString is called on each of them.
			holder.nf_name.setText(list.get(position).get("nfmark").toString());
			// "0" shows the request text with accept enabled, and "1" shows the already-added text
			// with accept disabled. Any other value changes neither, so a recycled row keeps its
			// previous text and enabled state.
			if(list.get(position).get("nfstatu").toString().equals("0")){
				holder.receive_text.setText(context.getString(R.string.request_af));
				holder.receive_friend.setText(context.getString(R.string.accept));
				holder.receive_friend.setEnabled(true);
			}else if(list.get(position).get("nfstatu").toString().equals("1")){
				holder.receive_text.setText(context.getString(R.string.alerdy_add_friend));
				holder.receive_friend.setText(context.getString(R.string.alerdy_accept));
				holder.receive_friend.setEnabled(false);
			}
			
			// The tags are rebuilt on every bind, so a recycled button always carries the current
			// row's data. Ignore is tagged "super_ig" with nfmcn, nfmark and nfstatu, and accept
			// is tagged "super_re" with nfmcn, nfmark and nfimage.
			Map<String, Object> holderMap = new HashMap<String, Object>();
			holderMap.put("type", "super_ig");
			holderMap.put("nfmcn", list.get(position).get("nfmcn").toString());
			holderMap.put("nfmark", list.get(position).get("nfmark").toString());
			holderMap.put("nfstatu", list.get(position).get("nfstatu").toString());
			holder.ignore_friend.setTag(holderMap);
			holder.ignore_friend.setOnClickListener(ocl);
			
			Map<String, Object> holderMap2 = new HashMap<String, Object>();
			holderMap2.put("type", "super_re");
			holderMap2.put("nfmcn", list.get(position).get("nfmcn").toString());
			holderMap2.put("nfmark", list.get(position).get("nfmark").toString());
			holderMap2.put("nfimage", list.get(position).get("nfimage").toString());
			holder.receive_friend.setTag(holderMap2);
			holder.receive_friend.setOnClickListener(ocl);
			
		}
		return convertView;
	}

	/**
	 * One listener serves both buttons on every row. The event carries the clicked view, and the
	 * receiver tells the buttons apart by the "type" entry in its tag.
	 */
	View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			notifyDemoEvent(new E_Event("type", v));
		}
	};
	
	/**
	 * The fields start null, so every check passes and each child view is looked up once per
	 * inflated row.
	 */
	class Holder {
		View baseView;
		ImageView nf_head;
		TextView nf_name;
		TextView receive_text;
		TextView ignore_friend;
		TextView receive_friend;
		public Holder(View baseView) {
			this.baseView = baseView;
			if (nf_head == null) {
				nf_head = ((ImageView) baseView.findViewById(R.id.nf_head));
			}
			if (nf_name == null) {
				nf_name = ((TextView) baseView.findViewById(R.id.nf_name));
			}
			if (receive_text == null) {
				receive_text = ((TextView) baseView.findViewById(R.id.receive_text));
			}
			if (ignore_friend == null) {
				ignore_friend = ((TextView) baseView.findViewById(R.id.ignore_friend));
			}
			if (receive_friend == null) {
				receive_friend = ((TextView) baseView.findViewById(R.id.receive_friend));
			}
		}
	}

}
