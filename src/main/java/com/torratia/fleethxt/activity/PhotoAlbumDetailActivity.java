/*
 * Pages through every image of one conversation in a ViewPager, starting at the one the user
 * tapped. The intent's gftype picks the DAO that supplies both the image list and the start index,
 * and every DAO query is limited to the current account SuperApp.MYMCN. Each page loads its file
 * through the shared ImageLoader with no caching and shows a spinner while loading. If a load
 * fails, a toast names the failure reason. A counter shows the current position against the list
 * size and follows page changes; tapping an image closes the activity.
 */
package com.torratia.fleethxt.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.sql.FriendChatDao;
import com.torratia.fleethxt.sql.GroupChatDao;
import com.torratia.fleethxt.sql.PSCChatDao;
import com.torratia.fleethxt.util.SuperApp;

import java.util.List;

/**
 * 聊天图片浏览：左右滑动查看这个会话的全部图片，从点开的那张开始。
 * gftype 1 好友、2 群、3 公众号；gfid 会话id；gfcontent 点开的图片路径。
 */
public class PhotoAlbumDetailActivity extends BaseActivity {
	private ViewPager pager;
	private TextView img_current;// 当前第几张
	private List<String> imgList;// "file://"开头的图片地址
	private DisplayImageOptions options;
	// 依次对应FailReason的IO_ERROR、DECODING_ERROR、NETWORK_DENIED、OUT_OF_MEMORY、UNKNOWN
	private int[] failTexts = { R.string.image_detail_fail1, R.string.image_detail_fail2,
			R.string.image_detail_fail3, R.string.image_detail_fail4, R.string.image_detail_fail5 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photoalbum_detail);
		Bundle bundle = getIntent().getExtras();
		String gftype = bundle.getString("gftype");
		String gfid = bundle.getString("gfid");
		String gfcontent = bundle.getString("gfcontent");
		int current;
		// Any gftype other than "1" or "2" falls to the PSCChatDao branch.
		if (gftype.equals("1")) {
			imgList = FriendChatDao.GetImgMsg(this, gfid, SuperApp.MYMCN);
			current = FriendChatDao.GetImgMsgCurrent(this, gfid, SuperApp.MYMCN, gfcontent);
		} else if (gftype.equals("2")) {
			imgList = GroupChatDao.GetImgMsg(this, gfid, SuperApp.MYMCN);
			current = GroupChatDao.GetImgMsgCurrent(this, gfid, SuperApp.MYMCN, gfcontent);
		} else {
			imgList = PSCChatDao.GetImgMsg(this, gfid, SuperApp.MYMCN);
			current = PSCChatDao.GetImgMsgCurrent(this, gfid, SuperApp.MYMCN, gfcontent);
		}
		// Memory and disc caching are both off, so no decoded full-size image is kept between
		// pages; RGB_565 takes two bytes per pixel instead of four, and IN_SAMPLE_INT lets the
		// loader shrink by whole factors.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.card_photofail)
				.cacheInMemory(false)
				.cacheOnDisc(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		img_current = (TextView) findViewById(R.id.img_current);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				ShowCurrent(position);
			}
		});
		// setCurrentItem may not call onPageSelected when the index does not change (for example a
		// start index of 0), so the counter is also set directly on the next line.
		pager.setCurrentItem(current);
		ShowCurrent(pager.getCurrentItem());
	}

	private void ShowCurrent(int position) {
		// One-based position over the count: index 2 in a list of 7 shows "3/7".
		img_current.setText((position + 1) + "/" + imgList.size());
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = getLayoutInflater().inflate(R.layout.photoalbum_detail_item, container, false);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			final ProgressBar loading = (ProgressBar) view.findViewById(R.id.loading);
			// 点图片关闭
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// Loads asynchronously; the callbacks show and hide this page's own spinner, which is
			// captured as final above.
			ImageLoader.getInstance().displayImage(imgList.get(position), image, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							loading.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							loading.setVisibility(View.GONE);
							// The array is indexed by the failure type's ordinal, so its order
							// must stay the same as the declaration order of FailReason's type
							// enum.
							SuperApp.SingleToast(PhotoAlbumDetailActivity.this,
									getString(failTexts[failReason.getType().ordinal()]),
									Toast.LENGTH_SHORT);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							loading.setVisibility(View.GONE);
						}
					});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The image list is fixed after onCreate, so getCount stays the same while paging and
			// only views are added and removed.
			container.removeView((View) object);
		}
	}

}
