/*
 * Backs a chat list view with a list of FriendChatModel messages, building one row per message on
 * the left layout when it was received ("0") or the right layout otherwise. Each row shows an
 * avatar, an optional time stamp, one of text, an image or a voice clip, and a send-state marker.
 * Clicks and long presses on these parts all go through notifyDemoEvent to the single registered
 * E_Listener, which gets the touched view; that view's tag is a map describing the message. Two
 * image option sets split the loading work: options for picture messages and op for avatars.
 */
package com.torratia.fleethxt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.model.FriendChatModel;
import com.torratia.fleethxt.util.E_Event;
import com.torratia.fleethxt.util.E_Listener;
import com.torratia.fleethxt.util.SuperApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendChatAdapter extends BaseAdapter {
	Context context = null;
	private List<FriendChatModel> list;
	private LayoutInflater mInflater;
	/**
	 * Local file path of the user's own avatar, shown on sent rows; fhead is the friend's, shown
	 * on received rows.
	 */
	String myhead = "";
	String fhead = "";
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	DisplayImageOptions options;
	DisplayImageOptions op;
	/**
	 * Row count reported once the list holds 30 or more items; set from linesize and by setCount.
	 */
	int count = 0;

	public FriendChatAdapter(List<FriendChatModel> list, Context ctx,
			String myhead, String fhead,ImageLoadingListener animateFirstListener,
			ImageLoader imageLoader, int linesize) {
		this.context = ctx;
		this.list = list;
		this.myhead = myhead;
		this.fhead = fhead;
		this.animateFirstListener = animateFirstListener;
		this.imageLoader = imageLoader;
		mInflater = LayoutInflater.from(context);
		this.count = linesize;
		// Picture-message options: no memory or disc caching, RGB_565 (2 bytes per pixel) with
		// in-sample scaling, and a corner radius of 10.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_simg)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.chat_nosdcard_bg)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.card_photofail)
				// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(false)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(false)
				// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();
		// Avatar options: loading, empty-URI and failure cases all show default_head, with a
		// corner radius of 2.
		op = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_head)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_head)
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
	 * Only one listener is held; a later addEListener replaces the earlier one.
	 */
	E_Listener dl;

	public void addEListener(E_Listener dls) {
		dl = dls;
	}

	/**
	 * Events are dropped when no listener has been added.
	 */
	public void notifyDemoEvent(E_Event event) {
		if (dl != null)
			dl.demoEvent(event);
	}

	/**
	 * The list view only shows the new item after notifyDataSetChanged is called.
	 */
	public void addItem(final FriendChatModel listItem) {
		list.add(listItem);
	}

	@Override
	public int getCount() {
		// Below 30 items the real size is reported; from 30 on, count is used instead, so with 40
		// items and count 35 only positions 0 to 34 are drawn.
		return (list.size() >= 30) ? count : list.size();
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shared click handler for the image frame, the voice button and the send marker; the listener
	 * tells them apart by the view and its tag map.
	 */
	View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View ov) {
			notifyDemoEvent(new E_Event("type", ov));
		}
	};
	/**
	 * Returning false leaves the long press unconsumed, so the text view's own long-press handling
	 * can still run.
	 */
	View.OnLongClickListener listLongPress = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View ov) {
			notifyDemoEvent(new E_Event("type", ov));
			return false;
		}
	};
	View.OnLongClickListener fileLongPress = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View ov) {
			// This swaps the view's tag, set in getView, for a reduced map whose msgtype is
			// always "4" while the event is sent, then puts the original map back. Each toString()
			// throws if its key is missing or null.
			Map<String, Object> mm = (HashMap<String, Object>) ov.getTag();
			Map<String, Object> mfilel = new HashMap<String, Object>();
			mfilel.put("type", "super_iv");
			mfilel.put("fcid", mm.get("fcid").toString());
			mfilel.put("fccontent", mm.get("fccontent").toString());
			mfilel.put("chatstatu", mm.get("chatstatu").toString());
			mfilel.put("msgtype", "4");
			ov.setTag(mfilel);
			notifyDemoEvent(new E_Event("type", ov));
			ov.setTag(mm);
			// The long press is consumed, so lifting the finger does not also deliver the
			// normal click (ocl).
			return true;
		}
	};

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// This is read before the bounds check, so position must already lie within the list.
		String isComMsg = list.get(position).getChatstatu();
		// 收到的消息为0
		// 发出的消息为1
		if (list != null && position < list.size()) {
			// A fresh row is inflated on every call and the incoming convertView is discarded, so
			// a recycled row from the other side never carries over; each call also builds a new
			// holder.
			if (isComMsg.equals("0")) {
				// 接收消息
				convertView = mInflater.inflate(
						R.layout.chatfriend_item_msg_text_left, null);
			} else {
				// 发出消息
				convertView = mInflater.inflate(
						R.layout.chatfriend_item_msg_text_right, null);
			}
			Holder holder = new Holder(convertView);
			convertView.setTag(holder);
			// 语音时间
			String vtxt = list.get(position).getPlaytime();
			// 消息是否发送成功
			String issend = list.get(position).getSendyn();
			// 聊天内容
			String bodyStr = list.get(position).getBody();
			// 消息类型
			// 0=文本
			String msgTypeStr = list.get(position).getExtension2();
			// Avatars load from local file paths: the friend's for received rows, the user's for
			// sent rows.
			if (isComMsg.equals("0")) {
				imageLoader.displayImage("file://" + fhead,
						holder.iv_userhead, op, animateFirstListener);
			} else {
				imageLoader.displayImage("file://" + myhead,
						holder.iv_userhead, op, animateFirstListener);
			}
			String isLeft;
			if (isComMsg.equals("0")) {
				isLeft = "yes";
			} else {
				isLeft = "no";
			}
			// m1 describes the message for listeners (id, body, direction, voice length, type,
			// left or not); the same map is tagged on the text, image or voice view.
			Map<String, Object> m1 = new HashMap<String, Object>();
			m1.put("type", "super_iv");
			m1.put("fcid", list.get(position).getId());
			m1.put("fccontent", bodyStr);
			m1.put("chatstatu", list.get(position).getChatstatu());
			m1.put("playtime", vtxt);
			m1.put("msgtype", msgTypeStr);
			m1.put("isleft", isLeft);
			holder.tv_chatcontent.setTag(m1);
			holder.tv_chatcontent.setOnLongClickListener(listLongPress);
			String tm = list.get(position).getTime();
			// The stored time is formatted by TimeDesc and padded with a tab on each side; rows
			// whose isshowtime is "0" hide it.
			holder.tv_sendtime.setText("\t" + SuperApp.TimeDesc(tm) + "\t");
			if (list.get(position).getIsshowtime().equals("0")) {
				holder.tv_sendtime.setVisibility(View.GONE);
			} else {
				holder.tv_sendtime.setVisibility(View.VISIBLE);
			}
			// Type "0" is text: the body and a pattern matching codes such as s012 go to
			// getExpressionString, and its spannable result is shown.
			if (msgTypeStr.equals("0")) {
				String zhengze = "s0[0-9]{2}";
				SpannableString spannableString = SuperApp
						.getExpressionString(context, bodyStr, zhengze);
				holder.tv_chatcontent.setText(spannableString);
				holder.tv_chatcontent.setVisibility(View.VISIBLE);
				holder.tv_chatimg_ly.setVisibility(View.GONE);
				holder.tv_voice.setVisibility(View.GONE);
			} else if (msgTypeStr.equals("1")) {
				// 图片
				imageLoader.displayImage("file://" + bodyStr, holder.tv_chatimg,
						options, animateFirstListener);
				// Type "1" is an image whose body is a local file path; clicking the frame sends
				// an event and a long press goes through fileLongPress.
				holder.tv_chatcontent.setVisibility(View.GONE);
				holder.tv_chatimg_ly.setVisibility(View.VISIBLE);
				holder.tv_voice.setVisibility(View.GONE);
				holder.tv_chatimg_ly.setTag(m1);
				holder.tv_chatimg_ly.setOnClickListener(ocl);
				holder.tv_chatimg_ly.setOnLongClickListener(fileLongPress);
			} else if (msgTypeStr.equals("2")) {
				// 语音
				holder.tv_voicetime.setText(vtxt + "'");
				// Type "2" is voice, shown as the play time plus an apostrophe, for example "12'";
				// a type other than 0, 1 or 2 leaves the visibilities as inflated.
				holder.tv_chatcontent.setVisibility(View.GONE);
				holder.tv_chatimg_ly.setVisibility(View.GONE);
				holder.tv_voice.setVisibility(View.VISIBLE);
				holder.tv_voice.setTag(m1);
				holder.tv_voice.setOnClickListener(ocl);
				holder.tv_voice.setOnLongClickListener(fileLongPress);
			}
			// "n" shows the send marker image, "w" shows the progress bar, and any other value
			// hides both.
			if (issend.equals("n")) {
				holder.sendyn_img.setVisibility(View.VISIBLE);
				holder.sendyn_pb.setVisibility(View.GONE);
			} else if (issend.equals("w")) {
				holder.sendyn_img.setVisibility(View.GONE);
				holder.sendyn_pb.setVisibility(View.VISIBLE);
			} else {
				holder.sendyn_img.setVisibility(View.GONE);
				holder.sendyn_pb.setVisibility(View.GONE);
			}
			// m2 tags the send marker with id, body, send state, play time and type, and its type
			// "super_ivs" differs from m1's "super_iv".
			Map<String, Object> m2 = new HashMap<String, Object>();
			m2.put("type", "super_ivs");
			m2.put("fccontent", bodyStr);
			m2.put("fcid", list.get(position).getId());
			m2.put("sendyn", issend);
			m2.put("playtime", vtxt);
			m2.put("msgtype", msgTypeStr);
			holder.sendyn_img.setTag(m2);
			holder.sendyn_img.setOnClickListener(ocl);
		}
		return convertView;
	}

	/**
	 * Looks up each child by id right after inflation; both row layouts need these ids, since
	 * findViewById yields null for a missing one.
	 */
	class Holder {
		View baseView;
		TextView tv_sendtime;
		LinearLayout tv_chatcontent_ly;
		TextView tv_chatcontent;
		LinearLayout tv_chatimg_ly;
		ImageView tv_chatimg;
		ImageButton tv_voice;
		ImageView iv_userhead;
		TextView tv_voicetime;
		ImageView sendyn_img;
		ProgressBar sendyn_pb;

		public Holder(View convertView) {
			baseView = convertView;
			if (tv_sendtime == null) {
				tv_sendtime = (TextView) convertView
						.findViewById(R.id.tv_sendtime);
			}
			if (tv_chatcontent_ly == null) {
				tv_chatcontent_ly = (LinearLayout) convertView
						.findViewById(R.id.tv_chatcontent_ly);
			}
			if (tv_chatcontent == null) {
				tv_chatcontent = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
			}
			if (tv_chatimg_ly == null) {
				tv_chatimg_ly = (LinearLayout) convertView
						.findViewById(R.id.tv_chatimg_ly);
			}
			if (tv_chatimg == null) {
				tv_chatimg = (ImageView) convertView
						.findViewById(R.id.tv_chatimg);
			}
			if (tv_voice == null) {
				tv_voice = (ImageButton) convertView
						.findViewById(R.id.tv_voice);
			}
			if (iv_userhead == null) {
				iv_userhead = (ImageView) convertView
						.findViewById(R.id.iv_userhead);
			}
			if (tv_voicetime == null) {
				tv_voicetime = (TextView) convertView
						.findViewById(R.id.tv_voicetime);
			}
			if (sendyn_img == null) {
				sendyn_img = (ImageView) convertView
						.findViewById(R.id.sendyn_img);
			}
			if (sendyn_pb == null) {
				sendyn_pb = (ProgressBar) convertView
						.findViewById(R.id.sendyn_pb);
			}
		}
	}

}
