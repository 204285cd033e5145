/*
 * Backs a contact list of SortModel entries grouped by the first letter of their sort string,
 * implementing SectionIndexer so each group gets a letter header. getView shows the header only on
 * the row whose position equals getPositionForSection of its own section, then loads the avatar
 * from a local file and shows the mark text. Rows are reused through a tag map holding the holder,
 * and updateListView swaps in a new list and refreshes.
 */
package com.torratia.fleethxt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import java.util.HashMap;
import java.util.List;

public class FriendListAdapter extends BaseAdapter implements SectionIndexer {
	private List<SortModel> list = null;
	private Context mContext;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	DisplayImageOptions options;

	public FriendListAdapter(Context mContext, List<SortModel> list,
			ImageLoadingListener animateFirstListener, ImageLoader imageLoader) {
		this.mContext = mContext;
		this.list = list;
		this.animateFirstListener = animateFirstListener;
		this.imageLoader = imageLoader;
		// Avatars show default_head80 while loading and on failure, with no caching and a corner
		// radius of 2.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head80)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.chat_nosdcard_bg)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_head80)
				// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(false)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(false)
				// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new RoundedBitmapDisplayer(2))
				.build();
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public int getPosition(int position){
		return position;
	}
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		Holder holder;
		SortModel mContent = list.get(position);
		if (list != null && list.size() > 0) {
			// A recycled row carries a map tag whose "holder" entry is reused, so the child
			// lookups run once per inflated row.
			if (view != null && view.getTag() != null) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> hm = (HashMap<String, Object>) view
						.getTag();
				holder = (Holder) hm.get("holder");
			} else {

				view = LayoutInflater.from(mContext).inflate(
						R.layout.contact_list_item, null);
				holder = new Holder(view);
				// The tag is a map rather than the holder itself; "pld" is stored as an empty
				// string.
				HashMap<String, Object> m = new HashMap<String, Object>();
				m.put("holder", holder);
				m.put("pld", "");
				view.setTag(m);
			}
			// 根据position获取首字母的Char ascii值
			int section = getSectionForPosition(position);
			// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
			if (position == getPositionForSection(section)) {
				holder.tvLetter.setVisibility(View.VISIBLE);
				holder.tvLetter.setText(mContent.getSortLetters());
			} else {
				holder.tvLetter.setVisibility(View.GONE);
			}
			String head = list.get(position).getImage();
			imageLoader.displayImage("file://" + head, holder.friend_head,
					options, animateFirstListener);
			holder.tvTitle.setText(this.list.get(position).getFmark());
		}
		return view;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section is the character code of the first sort letter, e.g. 'A' gives 65; an empty
		// sort string throws.
		return list.get(position).getSortLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Linear scan for the first row whose upper-cased initial equals the section code,
		// returning -1 when none matches; getView calls it for each row drawn.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section objects are supplied; only the position and section mapping is used.
		return null;
	}

	/**
	 * Holds the avatar, letter header and title views, found once per inflated row.
	 */
	class Holder {

		View baseView;
		ImageView friend_head;
		TextView tvLetter;
		TextView tvTitle;

		public Holder(View convertView) {
			baseView = convertView;
			if (friend_head == null) {
				friend_head = (ImageView) convertView
						.findViewById(R.id.friend_head);
			}
			if (tvLetter == null) {
				tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			}
			if (tvTitle == null) {
				tvTitle = (TextView) convertView.findViewById(R.id.title);
			}
		}
	}

}
