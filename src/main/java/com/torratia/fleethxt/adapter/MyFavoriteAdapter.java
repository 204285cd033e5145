/*
 * Binds favorite entries, each a map, to rows with a rounded avatar, a name, content text and a
 * time. Each avatar is loaded from a local file path through the ImageLoader passed in, using
 * display options built once in the constructor. The content goes through
 * SuperApp.getExpressionString with a fixed pattern before it is shown. Rows are recycled, with
 * their Holder kept in the view's tag map.
 */
package com.torratia.fleethxt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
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
import com.torratia.fleethxt.util.SuperApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyFavoriteAdapter extends BaseAdapter {

	Context context = null;

	private LayoutInflater mInflater;

	private ArrayList<HashMap<String, Object>> list;
	
	private ImageLoadingListener animateFirstListener;

	private ImageLoader imageLoader;
	
	DisplayImageOptions options;

	public MyFavoriteAdapter(ArrayList<HashMap<String, Object>> list, Context context, ImageLoadingListener animateFirstListener, ImageLoader imageLoader) {
		this.context = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
		this.animateFirstListener = animateFirstListener;
		this.imageLoader = imageLoader;
		// A stub or failed load shows default_head80, and an empty URI shows chat_nosdcard_bg.
		// Images are not cached in memory or on disk, are decoded as RGB_565, are subsampled by an
		// integer factor and get corners of radius 2.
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
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// When the list is empty nothing is inflated or bound, and convertView comes back as it
		// was passed in.
		if (list != null && list.size() > 0) {

			// Views without a tag are inflated fresh; otherwise the Holder stored under "holder"
			// is reused.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(R.layout.my_favorite_item,
						null);
				holder = new Holder(convertView);
				Map<String, Object> holderMap = new HashMap<String, Object>();
				holderMap.put("holder", holder);
				holderMap.put("pld", "");
				convertView.setTag(holderMap);
			} else {
				Map<String, Object> holderMap = (Map<String, Object>) convertView
						.getTag();
				holder = (Holder) holderMap.get("holder");
			}

			// 设置头像
			imageLoader.displayImage("file://"+list.get(position).get("image").toString(), holder.fav_head,options,animateFirstListener);
			
			// "mark" and "time" are cast to String, so they must be Strings or null; "image" and
			// "favcontent" must be non-null because toString is called on them.
			holder.fav_name.setText((String) list.get(position).get("mark"));
			
			String str = list.get(position).get("favcontent").toString();
			// The pattern matches "s0" followed by exactly two digits, such as "s012". It is
			// passed along with the text, and the returned SpannableString becomes the content.
			String zhengze = "s0[0-9]{2}";
			SpannableString spannableString = SuperApp.getExpressionString(context, str, zhengze);
			holder.fav_content.setText(spannableString);
			
			holder.fav_time.setText((String) list.get(position).get("time"));

		}
		return convertView;
	}

	/**
	 * The fields start null, so every check passes and each child view is looked up once per
	 * inflated row.
	 */
	class Holder {
		View baseView;
		ImageView fav_head;
		
		TextView fav_name;
		TextView fav_content;
		TextView fav_time;

		public Holder(View baseView) {
			this.baseView = baseView;
			if (fav_head == null) {
				fav_head = ((ImageView) baseView.findViewById(R.id.fav_head));
			}
			if (fav_name == null) {
				fav_name = ((TextView) baseView.findViewById(R.id.fav_name));
			}
			if (fav_content == null) {
				fav_content = ((TextView) baseView.findViewById(R.id.fav_content));
			}
			if (fav_time == null) {
				fav_time = ((TextView) baseView.findViewById(R.id.fav_time));
			}
		}
	}
	
}
