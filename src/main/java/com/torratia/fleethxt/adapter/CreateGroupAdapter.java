/*
 * Shows SortModel entries as create_group_list_item rows with a round-cornered head image loaded
 * from a local file, a name, and a checkbox for picking members. Selections live in mChecked, a
 * list of booleans indexed like the data list. It starts all false and is rebuilt all false
 * whenever updateListView swaps the data, so earlier picks are lost. Each bind registers the
 * checkbox listener for its row, then sets the box from mChecked. The class also implements
 * SectionIndexer through the first char of each entry's sort letters.
 */
package com.torratia.fleethxt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.model.SortModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CreateGroupAdapter extends BaseAdapter implements SectionIndexer{
	private ImageLoadingListener animateFirstListener;
	private ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * Must stay the same size as list, since both are indexed by the same position.
	 */
	public List<Boolean> mChecked;
	private List<SortModel> list = null;
	private Context mContext;

	public CreateGroupAdapter(Context mContext, List<SortModel> list, ImageLoadingListener animateFirstListener, ImageLoader imageLoader) {
		this.mContext = mContext;
		this.list = list;
		mChecked = new ArrayList<Boolean>();
		this.animateFirstListener = animateFirstListener;
		this.imageLoader = imageLoader;
		// The stub and the failure image are both default_head80, and an empty uri shows
		// chat_nosdcard_bg. Images are cached neither in memory nor on disk, are decoded as
		// RGB_565 and are drawn with a corner radius of 2.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_head80)
				.showImageForEmptyUri(R.drawable.chat_nosdcard_bg)
				.showImageOnFail(R.drawable.default_head80) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(false)   //设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new RoundedBitmapDisplayer(2))
				.build();
		for(int i=0; i<list.size(); i++){
			mChecked.add(false);
		}
	}

	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
		mChecked = new ArrayList<Boolean>();
		for(int i=0; i<list.size(); i++){
			mChecked.add(false);
		}
	}

	
	public int getCount() {
		return this.list.size();
	}

	
	public Object getItem(int position) {
		return this.list.get(position);
	}

	
	public long getItemId(int position) {
		return position;
	}

	
	public View getView(final int position, View view, ViewGroup parent) {
		Holder holder;
		SortModel mContent = list.get(position);
		if(list!=null && list.size()>0){
			if (view != null && view.getTag() != null) {
				holder = (Holder) ((HashMap<String, Object>) view.getTag()).get("holder");
			} else {
				
						view = LayoutInflater.from(mContext).inflate(R.layout.create_group_list_item, null);
				holder = new Holder(view);
				HashMap<String, Object> tag = new HashMap<String, Object>();
				tag.put("holder", holder);
				tag.put("pld", "");
				view.setTag(tag);
			}
		
			// A new listener on each bind captures this position, so a reused checkbox records
			// clicks for the row it now shows rather than its earlier one.
			holder.member_checkbox.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					CheckBox cb = (CheckBox)v;
					mChecked.set(position, cb.isChecked());
				}
			});
			
			imageLoader.displayImage("file://"+list.get(position).getImage(), holder.member_head, options, animateFirstListener);
			// Setting the state in code does not fire the OnClickListener, so restoring the box
			// here leaves mChecked unchanged.
			holder.member_checkbox.setChecked(mChecked.get(position));
			holder.tvTitle.setText(this.list.get(position).getFmark());
		}
		
		return view;
	}
	
	class Holder {
		
		View baseView;
		
		ImageView member_head;
		TextView tvTitle;
		CheckBox member_checkbox;
		
		public Holder(View convertView) {
			
			baseView = convertView;
			
			if (member_head == null)
				member_head = (ImageView) baseView.findViewById(R.id.member_head);
			
			if (tvTitle == null)
				tvTitle = (TextView) baseView.findViewById(R.id.member_name);
			
			if (member_checkbox == null)
				member_checkbox = (CheckBox) baseView.findViewById(R.id.member_checkbox);
			
		}
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ASCII值
	 */
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ASCII值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Returns the first index whose upper-cased first sort char equals the section, or -1; for
		// example, "a", "C", "c" with section 67 yields 1.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
