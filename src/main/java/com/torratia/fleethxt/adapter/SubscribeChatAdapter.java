/*
 * Binds a list of subscription chat messages to chat bubble rows and passes taps and long presses
 * on the message text to one registered E_Listener. getView chooses a left layout for received and
 * a right layout for sent messages from getExtension5, fills avatar, time and text, and tags the
 * text view with a map that the listeners pass on inside an E_Event. The list is held by reference
 * and addItem does not refresh the view, so callers must call notifyDataSetChanged after adding.
 */
package com.torratia.fleethxt.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.model.SubscribeChatModel;
import com.torratia.fleethxt.util.E_Event;
import com.torratia.fleethxt.util.E_Listener;
import com.torratia.fleethxt.util.SuperApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 进入单聊界面的adapter类,加载ListView显示聊天信息
 */
public class SubscribeChatAdapter extends BaseAdapter {

	/**
	 * 上下文对象
	 */
	Context context = null;
	
	/**
	 * 自己的头像标志
	 */
	String myhead="";
	
	/**
	 * 好友的头像标志
	 */
	String fhead="";
	
	/**
	 * Single listener slot: addEListener overwrites any earlier one, and while it is null
	 * notifyDemoEvent drops every event.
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
	
	/**
	 * Shared by every row; the event holds only the tapped view, so the receiver reads that row's
	 * data from the view's tag map.
	 */
	OnClickListener ocl = new OnClickListener() {
		public void onClick(View v) {
			notifyDemoEvent(new E_Event("type", v));
		}
	};
	
	/**
	 * 文本弹出列表项的事件集合
	 */
	OnLongClickListener listLongPress = new OnLongClickListener() {
		
		 // The tag must be a map with a "type" key, or this throws. Returning true once the event
		 // is sent consumes the long press, so the click listener does not fire when the finger lifts.
		 public boolean onLongClick(View v){
			Map<String,Object> m = (Map<String, Object>) v.getTag();
			String type = m.get("type").toString();
			if(type.equals("super_iv")){
				notifyDemoEvent(new E_Event("type", v));
				return true;
			}
			return false;
		 }
		
	};
	/**
	 * 语音弹出列表项的事件集合
	 */
	OnLongClickListener voiceLongPress = new OnLongClickListener() {
		
		 public boolean onLongClick(View v){
			Map<String,Object> m = (Map<String, Object>) v.getTag();
			String type = m.get("type").toString();
			if(type.equals("super_iv")){
				notifyDemoEvent(new E_Event("type", v));
			}
			return false;
		 }
		
	};
	
	/**
	 * 聊天记录数据集合
	 */
	private List<SubscribeChatModel> list;
	
	
	private ImageLoadingListener animateFirstListener = null;
	private ImageLoader imageLoader=null;
	
	/**
	 * 加载Layout资源
	 */
	private LayoutInflater mInflater;
	
    DisplayImageOptions options;//显示图片的配置 
	
	/**
	 * The list is stored by reference, so later changes to it show on the next redraw. The options
	 * give a stub while loading, distinct drawables for an empty URI and a failed load, no
	 * caching, and rounded corners of radius 10.
	 */
	public SubscribeChatAdapter(List<SubscribeChatModel> list, Context context,String myhead,String fhead,ImageLoadingListener taf,ImageLoader iml) {
		this.context = context;
		this.list = list;
		this.myhead=myhead;
		this.fhead=fhead;
		this.animateFirstListener=taf;
		this.imageLoader=iml;
		mInflater = LayoutInflater.from(context);
		
		options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.default_simg)
        .showImageForEmptyUri(R.drawable.chat_nosdcard_bg)
        .showImageOnFail(R.drawable.card_photofail)
        .cacheInMemory(false)
        .cacheOnDisc(false)//设置下载的图片是否缓存在SD卡中
        .displayer(new RoundedBitmapDisplayer(10))//设置成圆角图片
        .build();
		
	}
	
	/**
	 * Appends to the shared list without calling notifyDataSetChanged, so the ListView shows the
	 * row only after the caller does.
	 */
	public void addItem(final SubscribeChatModel listItem)
    {
        list.add(listItem);
    }
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Ids are plain positions, so they shift when an item is inserted earlier in the list.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every call inflates a new view, since the row may need the other side's layout, rather than
	 * reusing convertView, and tags it with a new Holder.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		String isComMsg = list.get(position).getExtension5();//0 从别人那接收到的消息 1 自己发出去的消息
		
		if (list != null && list.size() > 0) {
			// Only exactly "0" counts as received; any other value takes the right-hand layout.
			// The flag must not be null.
			if(isComMsg.equals("0")){  //从别人那接收到的消息
				convertView = mInflater.inflate(
					R.layout.chatfriend_item_msg_text_left, null);
			}else{  //自己发出去的消息
				convertView = mInflater.inflate(
						R.layout.chatfriend_item_msg_text_right, null);
			}
			Holder holder = new Holder(convertView);
			convertView.setTag(holder);
			final String bodyStr = list.get(position).getExtension4();//消息内容
			final String bodyType = list.get(position).getExtension2();
			
			if(isComMsg.equals("0")){
				// SuperApp.GetUserHead turns a head marker into a drawable resource id: the
				// friend's for received rows, the user's own for sent rows.
				holder.iv_userhead.setImageResource(SuperApp.GetUserHead(fhead));
			}else{
				holder.iv_userhead.setImageResource(SuperApp.GetUserHead(myhead));
			}
			
			//设置长按文本事件
			holder.tv_chatcontent.setOnLongClickListener(listLongPress);
			
			//设置时间
			String tm=list.get(position).getExtension3();
			
			// The extension3 value is shown as stored, with no conversion, padded with a tab on
			// each side.
			holder.tv_sendtime.setText("\t"+tm+"\t");
			
			

			// An extension8 value of "0" hides the time row and any other value shows it; both
			// branches set visibility so a row never inherits an old state.
			if(list.get(position).getExtension8().equals("0")){
				holder.tv_sendtime.setVisibility(View.GONE);
			}else{
				holder.tv_sendtime.setVisibility(View.VISIBLE);
			}
			
			
			//文字类型
			
			String zhengze = "s0[0-9]{2}";  
			// The pattern matches "s0" plus exactly two digits, such as "s045", and goes with the
			// body to SuperApp.getExpressionString, whose result is the text shown.
			SpannableString spannableString = SuperApp.getExpressionString(context, bodyStr,zhengze);
			holder.tv_chatcontent.setText(spannableString);
			
			// Only text bubbles are made here, so the image block and voice button of the shared
			// layout are hidden on every row.
			holder.tv_chatcontent.setVisibility(View.VISIBLE);
			holder.tv_chatimg_ly.setVisibility(View.GONE);
			holder.tv_voice.setVisibility(View.GONE);
			
			//添加长按点击弹出选项菜单 
			Map<String,Object> m1 = new HashMap<String,Object>();
			// A "type" of "super_iv" lets listLongPress send the event and consume the press;
			// "sclink" and "sccontent" give the receiver the row's extension10 value and message
			// body.
			m1.put("type", "super_iv");
			m1.put("sclink", list.get(position).getExtension10());
			m1.put("sccontent", bodyStr);
			holder.tv_chatcontent.setTag(m1);
			holder.tv_chatcontent.setOnClickListener(ocl);
		}
		
		return convertView;
	}
	
	/**
	 * Looks up each widget of the chat row once by id; an id missing from the inflated layout
	 * leaves its field null.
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

		public Holder(View baseView) {
			this.baseView = baseView;
			if (tv_sendtime == null) {
				tv_sendtime = (TextView) baseView.findViewById(R.id.tv_sendtime);
			}
			if (tv_chatcontent_ly == null) {

				tv_chatcontent_ly = (LinearLayout) baseView.findViewById(R.id.tv_chatcontent_ly);
			}
			if (tv_chatcontent == null) {
				tv_chatcontent = (TextView) baseView.findViewById(R.id.tv_chatcontent);
			}
			if (tv_chatimg_ly == null) {
				tv_chatimg_ly = (LinearLayout) baseView.findViewById(R.id.tv_chatimg_ly);
			}
			if (tv_chatimg == null) {
				tv_chatimg = (ImageView) baseView.findViewById(R.id.tv_chatimg);
			}
			if (tv_voice == null) {
				tv_voice = (ImageButton) baseView.findViewById(R.id.tv_voice);
			}
			if (iv_userhead == null) {
				iv_userhead = (ImageView) baseView.findViewById(R.id.iv_userhead);
			}
			if (tv_voicetime == null) {
				tv_voicetime = (TextView) baseView.findViewById(R.id.tv_voicetime);
			}
			if (sendyn_img == null) {
				sendyn_img = (ImageView) baseView.findViewById(R.id.sendyn_img);
			}
			if (sendyn_pb == null) {
				sendyn_pb = (ProgressBar) baseView.findViewById(R.id.sendyn_pb);
			}
		}
	}
}
