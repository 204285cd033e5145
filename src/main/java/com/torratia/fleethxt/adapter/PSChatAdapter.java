/*
 * Feeds a chat list view from PSCChatModel rows, choosing for each row between a left bubble, a
 * right bubble and a news card by the row's extension5 value. getView reads the row's fields,
 * inflates the matching layout, loads avatars and message images through the shared ImageLoader,
 * and sets which child views show according to message type and send state. Each clickable child
 * carries a HashMap tag describing its message, and the click and long-press listeners forward the
 * view to the single registered E_Listener, which reads that tag. Once the list holds 30 or more
 * rows, getCount reports the limit given to the constructor or setCount instead of the real size.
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
import com.torratia.fleethxt.model.PSCChatModel;
import com.torratia.fleethxt.util.E_Event;
import com.torratia.fleethxt.util.E_Listener;
import com.torratia.fleethxt.util.SuperApp;
import com.torratia.fleethxt.util.TimeUitl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PSChatAdapter extends BaseAdapter {

	Context context = null;
    private List<PSCChatModel> list;
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    private ImageLoadingListener animateFirstListener;
    DisplayImageOptions options;//图片设置器
    DisplayImageOptions op;
    String myhead = "";
    String fhead = "";
    /**
     * Row limit used by getCount, and only while the list holds at least 30 items.
     */
    int count = 0;
	/**
	 * The list is kept by reference, so items added through addItem or by the caller show up only
	 * after the usual notifyDataSetChanged on this adapter.
	 */
	public PSChatAdapter(List<PSCChatModel> list,Context context,String myhead,String fhead,ImageLoadingListener animateFirstListener,ImageLoader imageLoader,int lineSize){
	    this.context = context;
	    this.list = list;
	    this.myhead = myhead;
	    this.fhead = fhead;
	    this.animateFirstListener = animateFirstListener;
	    this.imageLoader = imageLoader;
	    this.mInflater = LayoutInflater.from(context);
	    this.count = lineSize;
	    //初始化图片设置器
	    options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.chat_nosdcard_bg) // uri为空时的默认显示
		.showImageOnFail(R.drawable.card_photofail)  // 加载图片出现问题时的默认显示
		.cacheInMemory(false)                      // 是否缓存在内存
		.cacheOnDisc(false)                        // 是否缓存在SDCard
		.bitmapConfig(Bitmap.Config.RGB_565)       // 设置位图解码选项
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 设置图片显示方式
		.displayer(new RoundedBitmapDisplayer(2))   // 圆角显示
		.build();
	    
		// Avatar options: default_head is shown while loading, for an empty path and on failure,
		// whereas options, used for message and news images, sets no loading stub.
		op = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_head)                       // 加载中的默认显示
		.showImageForEmptyUri(R.drawable.default_head) // uri为空时的默认显示
		.showImageOnFail(R.drawable.default_head)  // 加载图片出现问题时的默认显示
		.cacheInMemory(false)                      // 是否缓存在内存
		.cacheOnDisc(false)                        // 是否缓存在SDCard
		.bitmapConfig(Bitmap.Config.RGB_565)       // 设置位图解码选项
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 设置图片显示方式
		.displayer(new RoundedBitmapDisplayer(2))   // 圆角显示
		.build();
    }
	
    
	/**
	 * One listener slot; addEListener replaces any earlier listener rather than adding a second
	 * one.
	 */
	E_Listener dl;
	public void addEListener(E_Listener dl){
		this.dl=dl;
	}
	
	/**
	 * Does nothing while no listener is registered, so clicks made before addEListener are
	 * dropped.
	 */
	public void notifyDemoEvent(E_Event d){
		if(dl!=null){this.dl.demoEvent(d);}
	}
	
	public void setCount(int count)
	{
		this.count = count;
	}
	
	public void addItem(PSCChatModel listItem){
		list.add(listItem);
	}
	
	/**
	 * Example: with count 20, a 45-item list reports 20 rows and a 29-item list reports 29,
	 * ignoring count; with count 40 and 35 items it reports 40, and getView returns null for
	 * positions 35 to 39.
	 */
	public int getCount() {
		int a = 0;
		if(list.size()>=30)
		{
			a=count;
		}else{
			a=list.size();
		}
		return a;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

    /**
     * Shared by every row; the receiver tells the sources apart by the tag map's "type":
     * "super_iv" for message content, "super_ivs" for the send-state icon and "super_newslink" for
     * news cards.
     */
    View.OnClickListener ocl = new View.OnClickListener() {
		public void onClick(View v) {
			notifyDemoEvent(new E_Event("type",v));     // 点击按钮事件通知
		}
	};

	// 消息整体内容长按
	View.OnLongClickListener listLongPress=new View.OnLongClickListener() {
		// Returning false leaves the long press unconsumed, so normal click handling can still
		// follow.
		public boolean onLongClick(View v) {
			notifyDemoEvent(new E_Event("type", v));
			return false;
		}
	};
	
	// 消息图片长按
	View.OnLongClickListener fileLongPress=new View.OnLongClickListener() {
		@SuppressWarnings("unchecked")
		public boolean onLongClick(View v) {
			// Expects the m1 map set in getView; the toString calls need fcid, fccontent and
			// chatstatu present, and m1 always puts all three.
			Map<String, Object> tm = (Map<String, Object>) v.getTag();
			Map<String, Object> mfilel = new HashMap<String, Object>();
			mfilel.put("type", "super_iv");
			mfilel.put("fcid", tm.get("fcid").toString()); // 本地Id值
			mfilel.put("fccontent", tm.get("fccontent").toString());//内容
			mfilel.put("chatstatu", tm.get("chatstatu").toString());// 收发标识
			// The listener sees "4" here instead of the row's "1" or "2", so a long press on an
			// image or voice item carries a different msgtype from a click on the same item.
			mfilel.put("msgtype","4");//消息类型
			// Swaps the tag for this reduced map while the event is sent, then puts the original
			// map back for later clicks.
			v.setTag(mfilel);
			
			notifyDemoEvent(new E_Event("type", v));
			v.setTag(tm);
			// The long press is consumed, so lifting the finger does not also open or play it.
			return true;
		}
	};
	
	/**
	 * A new layout and holder are built on every call and convertView is not reused, so nothing
	 * from an earlier row carries over into this one.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Object o = null;
		Holder holder=null;
		HolderNew holdernew=null;
		
		String isComMsg="";
		String vtxt="";
		String issend="";
		String bodyStr="";
		String msgTypeStr = "";
		String tm="";
		String newstitle = "";
		String newslink = "";
		boolean isleft = false;
		// Positions at or past the list size, reachable when count exceeds the list size, fall
		// through and return null.
		if(list != null && position < list.size())
		{
			isComMsg = list.get(position).getExtension5();
			vtxt = list.get(position).getExtension11();
			issend = list.get(position).getExtension9();
			bodyStr = list.get(position).getExtension4(); // 消息体
			msgTypeStr = list.get(position).getExtension7(); // 消息类型
			tm = list.get(position).getExtension3();// 消息时间
			newstitle = list.get(position).getExtension13();
			newslink = list.get(position).getExtension10();
			
	        // "0" gives the left layout with the fhead avatar, "1" the right layout with the
	        // myhead avatar, and any other value the news card; isleft is true for both the left
	        // and news cases.
	        if (isComMsg.equals("0")) {  
	        	convertView = mInflater.inflate(R.layout.pscchat_item_msg_text_left, null);  
	        	holder= new Holder(convertView);
	        	convertView.setTag(holder); 
	        	imageLoader.displayImage("file://"+fhead,  holder.iv_userhead, op, animateFirstListener);
	        	o=holder;
	        	isleft = true;
	        }else if(isComMsg.equals("1"))
	        {  
	        	convertView = mInflater.inflate(R.layout.pscchat_item_msg_text_right, null); 
	        	holder= new Holder(convertView);
	        	convertView.setTag(holder);
	        	
	        	isleft = false;
	        	imageLoader.displayImage("file://"+myhead,  holder.iv_userhead, op, animateFirstListener);
	        	o=holder;
	        }else {
	        	isleft = true;
	        	convertView=mInflater.inflate(R.layout.news_item_msg_text, null);
	        	holdernew=new HolderNew(convertView);
	        	convertView.setTag(holdernew);
	        	o= holdernew;
	        }
			
			// m1 is attached to the text, the image block or the voice button, so the listener
			// receives the same fields whichever of them is clicked.
			if(isComMsg.equals("0")||isComMsg.equals("1"))
			{
		        Map<String, Object> m1 = new HashMap<String, Object>();
		        m1.put("type", "super_iv");
		        m1.put("fcid", list.get(position).getId());
		        m1.put("fccontent", bodyStr);					//聊天内容
		        m1.put("chatstatu", isComMsg);				//收发标识
		        m1.put("playtime", vtxt);					//如果为语音,语音播放时间
		        m1.put("msgtype", msgTypeStr);				//消息类型
		        m1.put("isleft", isleft ? "yes" : "no");
		        m1.put("newslink", newslink);
		        ((Holder)o).tv_chatcontent.setTag(m1); 
		        ((Holder)o).tv_chatcontent.setOnClickListener(ocl);
		        
		        ((Holder)o).tv_sendtime.setText("\t"+TimeUitl.TimeDesc(tm)+"\t");
		        // An extension8 of "0" hides the time label; any other value shows it.
		        if (list.get(position).getExtension8().equals("0"))
		        {
		        	((Holder)o).tv_sendtime.setVisibility(View.GONE);
				}else {
					((Holder)o).tv_sendtime.setVisibility(View.VISIBLE);
				}
		        if(msgTypeStr.equals("0"))
		        {
	                // The pattern matches "s0" followed by two digits, such as "s012", and is
	                // passed with the body to SuperApp.getExpressionString to build the displayed
	                // text.
	                String zhengze = "s0[0-9]{2}";
			       	SpannableString spannableString = SuperApp.getExpressionString(context, bodyStr,zhengze );
			       	((Holder)o).tv_chatcontent.setText(spannableString);
			       	((Holder)o).tv_chatcontent.setVisibility(View.VISIBLE);
			       	((Holder)o).tv_chatimg_ly.setVisibility(View.GONE);
			       	((Holder)o).tv_voice.setVisibility(View.GONE);
		        }else if (msgTypeStr.equals("1")) 
		        {
	        		// For type "1" the body holds a local image path, loaded with the
	        		// message-image options.
	        		imageLoader.displayImage("file://"+bodyStr, ((Holder)o).tv_chatimg, options, animateFirstListener);
	        		((Holder)o).tv_chatcontent.setVisibility(View.GONE);
			       	((Holder)o).tv_chatimg_ly.setVisibility(View.VISIBLE);
			       	((Holder)o).tv_voice.setVisibility(View.GONE);
			 
			        ((Holder)o).tv_chatimg_ly.setTag(m1); 
			        ((Holder)o).tv_chatimg_ly.setOnClickListener(ocl);
			        ((Holder)o).tv_chatimg_ly.setOnLongClickListener(fileLongPress);
			        
				}else if(msgTypeStr.equals("2"))
				{
			       	System.out.println("vtxt==============="+vtxt);
			       	((Holder)o).tv_voicetime.setText(vtxt+"'");
			       	((Holder)o).tv_chatcontent.setVisibility(View.GONE);
			       	((Holder)o).tv_chatimg_ly.setVisibility(View.GONE);
			       	((Holder)o).tv_voice.setVisibility(View.VISIBLE);
			       	((Holder)o).tv_voicetime.setVisibility(View.VISIBLE);
					
			       	((Holder)o).tv_voice.setTag(m1); 
			       	((Holder)o).tv_voice.setOnClickListener(ocl);
			       	((Holder)o).tv_voice.setOnLongClickListener(fileLongPress);
				}
		        // "n" shows the send-state icon, "w" shows the progress bar, and any other value
		        // hides both.
		        if(issend.equals("n"))
		        {
		        	((Holder)o).sendyn_img.setVisibility(View.VISIBLE);
		        	((Holder)o).sendyn_pb.setVisibility(View.GONE);
		        }else if(issend.equals("w"))
		        {
		        	((Holder)o).sendyn_img.setVisibility(View.GONE);
		        	((Holder)o).sendyn_pb.setVisibility(View.VISIBLE);
		        }else{
		        	((Holder)o).sendyn_img.setVisibility(View.GONE);
		        	((Holder)o).sendyn_pb.setVisibility(View.GONE);
		        	}
		        
		        // Tag for the send-state icon, which is visible only when issend is "n"; it
		        // carries that state, the body and the message type for the listener.
		        Map<String, Object> m2 = new HashMap<String, Object>();
		        m2.put("type", "super_ivs");
		        m2.put("fccontent", bodyStr);					//聊天内容
		        m2.put("fcid", list.get(position).getId());	//聊天ID
		        m2.put("sendyn", issend);
		        m2.put("playtime", vtxt);					//如果为语音,语音播放时间
		        m2.put("msgtype", msgTypeStr);				//消息类型
		        
		        ((Holder)o).sendyn_img.setTag(m2);
		        ((Holder)o).sendyn_img.setOnClickListener(ocl);
			}
			else
			{
				((HolderNew)o).news_time_tv.setText(tm);
		        // For news rows the body holds a local image path and extension13 holds the title.
		        imageLoader.displayImage("file://"+bodyStr, ((HolderNew)o).news_img_iv, options, animateFirstListener);
		        ((HolderNew)o).news_title_tv.setText(newstitle);
				
                // The news card tag adds the link and title, so the listener can act on the card
                // without going back to the model.
                Map<String, Object> m3 = new HashMap<String, Object>();
                m3.put("type", "super_newslink");						//tag命令
                m3.put("fcid", list.get(position).getId());	//聊天ID
                m3.put("fccontent", bodyStr);					//聊天内容
                m3.put("chatstatu", isComMsg);					//收发标识
                m3.put("isleft", isleft ? "yes" : "no");						//是否为消息接收
                m3.put("msgtype", msgTypeStr);					//消息类型
                m3.put("newslink", newslink);					//新闻链接
                m3.put("newstitle", newstitle);					//新闻标题
                ((HolderNew)o).news_detail_ly.setTag(m3); 
                ((HolderNew)o).news_detail_ly.setOnClickListener(ocl);
			}
		}else {
			convertView = null;
		}
		return convertView;
	}

	/**
	 * Looks up each child view once for a bubble layout; getView then reads these fields instead
	 * of calling findViewById again.
	 */
	class Holder {
		View baseView;
		
		TextView tv_sendtime;			//消息发送时间
		LinearLayout tv_chatcontent_ly;	//消息布局
		TextView tv_chatcontent;		//消息内容
		LinearLayout tv_chatimg_ly;
		ImageView tv_chatimg;			//消息图片
		ImageButton tv_voice;		//语音播放区域
		ImageView iv_userhead;			//用户头像
		TextView tv_voicetime;			//语音时间
		ImageView sendyn_img;
		ProgressBar sendyn_pb;
		
		public Holder(View view) {
			baseView=view;
			if(tv_sendtime==null)
				tv_sendtime=(TextView)baseView.findViewById(R.id.tv_sendtime);
			
			if(tv_chatcontent_ly==null) 
				tv_chatcontent_ly=(LinearLayout)baseView.findViewById(R.id.tv_chatcontent_ly); 
			
			if(tv_chatcontent==null)
				tv_chatcontent=(TextView)baseView.findViewById(R.id.tv_chatcontent);
			
			if (tv_chatimg_ly == null) 
				tv_chatimg_ly=(LinearLayout)baseView.findViewById(R.id.tv_chatimg_ly);
			
			if(tv_chatimg==null)
				tv_chatimg=(ImageView)baseView.findViewById(R.id.tv_chatimg);
			
			if(tv_voice==null)
				tv_voice=(ImageButton)baseView.findViewById(R.id.tv_voice);
			 
			if(iv_userhead==null)
				iv_userhead=(ImageView)baseView.findViewById(R.id.iv_userhead);
			
			if(tv_voicetime==null)
				tv_voicetime=(TextView)baseView.findViewById(R.id.tv_voicetime);
			
			if (sendyn_img==null)
				sendyn_img=(ImageView)baseView.findViewById(R.id.sendyn_img);
			if (sendyn_pb==null)
				sendyn_pb=(ProgressBar)baseView.findViewById(R.id.sendyn_pb);
		}
	}
	
	/**
	 * Holds the four child views of the news card layout used for rows whose extension5 is neither
	 * "0" nor "1".
	 */
	class HolderNew{
		View baseView;
		LinearLayout news_detail_ly;
		TextView news_time_tv;
		ImageView news_img_iv;
		TextView news_title_tv;
		public HolderNew(View view) {
			baseView=view;
			if (news_detail_ly==null) {
				news_detail_ly=(LinearLayout)baseView.findViewById(R.id.news_detail_ly);
			}
			if (news_time_tv==null) {
				news_time_tv=(TextView)baseView.findViewById(R.id.news_time_tv);
			}
			if (news_img_iv==null) {
				news_img_iv=(ImageView)baseView.findViewById(R.id.news_img_iv);
			}
			if (news_title_tv==null) {
				news_title_tv=(TextView)baseView.findViewById(R.id.news_title_tv);
			}
		}
	}
	
}
