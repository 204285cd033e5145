/*
 * Feeds a grid of group members from a list of string-keyed maps. Each cell shows an avatar loaded
 * from the local path under "image" and the text under "mark". getView inflates group_info_item
 * only when no recycled view is passed in. It keeps the two child views in a GridHolder tag so
 * that recycled cells skip the lookups.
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

import java.util.ArrayList;
import java.util.HashMap;

public class GroupInfoAdapter extends BaseAdapter {
		private Context context;
		/**
		 * Held by reference; getCount reads its current size on every call.
		 */
		private ArrayList<HashMap<String, Object>> list;
		private LayoutInflater mInflater;
		private ImageLoadingListener animateFirstListener;
		private ImageLoader imageLoader; 
		DisplayImageOptions options;
		public GroupInfoAdapter(ArrayList<HashMap<String, Object>> list,Context ctx,ImageLoadingListener animateFirstListener,ImageLoader imageLoader) {
			this.list = list;
			this.context = ctx;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.animateFirstListener=animateFirstListener;
			this.imageLoader=imageLoader; 
			
			// default_head80 stands in while loading and on failure, and chat_nosdcard_bg for an
			// empty uri. Nothing is cached, and corners use radius 2.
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

		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int index) {
			return list.get(index);
		}
			
		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View view, ViewGroup aroup) {
			GridHolder holder;
			if (view == null) {
				view = mInflater.inflate(R.layout.group_info_item, null);
				holder = new GridHolder();
				holder.appImage = (ImageView) view.findViewById(R.id.mem_head);
				holder.appName = (TextView) view.findViewById(R.id.mem_name);
				view.setTag(holder);
			} else {
				holder = (GridHolder) view.getTag();
			}
			// The image and name are set on every bind, because a recycled cell still shows the
			// previous member. "mark" must be a String or null, or the cast throws
			// ClassCastException.
			imageLoader.displayImage("file://"+list.get(position).get("image"), holder.appImage, options, this.animateFirstListener);
			holder.appName.setText((String) list.get(position).get("mark"));
			return view;
		}
		
		private class GridHolder {
			ImageView appImage;
			TextView appName;
		}
	}
