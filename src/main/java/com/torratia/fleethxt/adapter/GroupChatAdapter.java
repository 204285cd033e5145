/*
 * Binds a list of group chat messages, each a string-keyed map, to ListView rows. getView picks a
 * left or right bubble layout from the chatstatu value and loads avatars and pictures from local
 * files through the shared ImageLoader. It then shows text, picture or voice content according to
 * msgtype. Each tappable view gets a tag map that describes the message. Every forwarded tap or
 * long press is passed as an E_Event, carrying that view, to the single listener set by
 * addEListener. Once the list reaches 30 items, getCount caps the rows at count, and setCount
 * changes that cap.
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
import com.torratia.fleethxt.util.E_Event;
import com.torratia.fleethxt.util.E_Listener;
import com.torratia.fleethxt.util.SuperApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupChatAdapter extends BaseAdapter{
		
	  /**
	   * Used when building expression spans for text messages.
	   */
	  Context context = null;
	  /**
	   * Row cap that getCount uses only when the list holds 30 or more items; it starts as the
	   * constructor's ns argument.
	   */
	  int count=0;
	  /**
	   * The caller's list is kept by reference, so items the caller adds or removes show up the
	   * next time the list asks for its rows.
	   */
	  private ArrayList<HashMap<String, Object>> list;
	  private LayoutInflater mInflater;
	private ImageLoadingListener animateFirstListener;
	/**
	 * options draws chat pictures and op draws avatars.
	 */
	DisplayImageOptions options,op;
	private ImageLoader imageLoader; 
	/**
	 * Local file path of the current user's avatar, shown on right-hand rows.
	 */
	String myhead="";
	  public GroupChatAdapter(ArrayList<HashMap<String, Object>> list,Context ctx,ImageLoadingListener animateFirstListener,ImageLoader imageLoader,int ns,String mhead) {
		    context = ctx;
		    this.list = list;
		    mInflater=LayoutInflater.from(ctx);	
		    this.animateFirstListener=animateFirstListener;
		    this.imageLoader=imageLoader; 
		    mInflater=LayoutInflater.from(context);
		    this.count=ns;
		    this.myhead=mhead;
			// Picture options: default_simg while loading, chat_nosdcard_bg for an empty uri,
			// card_photofail on failure. Nothing is cached, so each display reads the file again.
			// RGB_565 uses 2 bytes per pixel instead of 4, IN_SAMPLE_INT shrinks large files by an
			// integer sample factor while decoding, and corners are rounded with radius 10.
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_simg)              
			.showImageForEmptyUri(R.drawable.chat_nosdcard_bg)  
			.showImageOnFail(R.drawable.card_photofail)              
			.cacheInMemory(false)                         
			.cacheOnDisc(false)                           
			.bitmapConfig(Bitmap.Config.RGB_565) 
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.displayer(new RoundedBitmapDisplayer(10)) 
			.build();
			// Avatar options: default_head stands in while loading, for an empty uri and on
			// failure, with a smaller corner radius of 2 and no caching.
			op = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_head)                       
			.showImageForEmptyUri(R.drawable.default_head)                   
			.showImageOnFail(R.drawable.default_head)                      
			.cacheInMemory(false)                   
			.cacheOnDisc(false)
			.bitmapConfig(Bitmap.Config.RGB_565) 
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.displayer(new RoundedBitmapDisplayer(2)) 
			.build();	    
		  }

	  /**
	   * Only one listener is held; a later addEListener call replaces the earlier one.
	   */
	  E_Listener dl;
		public void addEListener( E_Listener dls ) {
			dl = dls;
		}
		/**
		 * With no listener set, the event is silently dropped.
		 */
		public void notifyDemoEvent(E_Event event) {
			if( dl != null ){
				dl.demoEvent(event);
			}
		}
		// from 30 items on, only the first "count" rows are shown
		@Override
		public int getCount() {
			return list.size()>=30?count:list.size();
		}
		/**
		 * The new cap is read on the next getCount call; with 45 items and a count of 20 the list
		 * shows 20 rows, while with 29 items it shows all 29 whatever the count.
		 */
		public void setCount(int c){
			this.count=c;
		}
		@Override
		public Object getItem(int index) {
			return list.get(index);
		}
		@Override
		public long getItemId(int index) {
			// The row id is just the position.
			return index;
		}

		/**
		 * Looks up every child view of a freshly inflated row once. Both the left and right
		 * layouts must contain all these ids, or the matching field stays null.
		 */
		class Holder{
			View baseView;
			TextView tv_sendtime;
			LinearLayout tv_chatcontent_ly;
			TextView tv_chatcontent;
			LinearLayout tv_chatimg_ly;
			ImageView tv_chatimg;
			ImageButton tv_voice;
			ImageView iv_userhead;
			TextView tv_username,tv_voicetime;
			ImageView sendyn_img;
			ProgressBar sendyn_pb;
			public Holder(View baseView) {
				this.baseView = baseView;
					if (this.tv_sendtime == null) {
						this.tv_sendtime = (TextView) baseView.findViewById(R.id.tv_sendtime);
					}
				    if (this.tv_chatcontent_ly == null) {
				      this.tv_chatcontent_ly = (LinearLayout) baseView.findViewById(R.id.tv_chatcontent_ly);
				    }
				    if (this.tv_chatcontent == null) {
				      this.tv_chatcontent = (TextView) baseView.findViewById(R.id.tv_chatcontent);
				    }
				    if (this.tv_chatimg_ly == null) {
				      this.tv_chatimg_ly = (LinearLayout) baseView.findViewById(R.id.tv_chatimg_ly);
				    }
					if (this.tv_chatimg == null) {
						this.tv_chatimg = (ImageView) baseView.findViewById(R.id.tv_chatimg);
					}
					if (this.tv_voice == null) {
						this.tv_voice = (ImageButton) baseView.findViewById(R.id.tv_voice);
					}
				    if (this.iv_userhead == null) {
				      this.iv_userhead = (ImageView) baseView.findViewById(R.id.iv_userhead);
				    }
				    if (this.tv_username == null) {
				      this.tv_username = (TextView) baseView.findViewById(R.id.tv_username);
				    }
				    if (this.tv_voicetime == null) {
				      this.tv_voicetime = (TextView) baseView.findViewById(R.id.tv_voicetime);
				    }
					if (this.sendyn_img == null) {
						this.sendyn_img = (ImageView) baseView.findViewById(R.id.sendyn_img);
					}
					if (this.sendyn_pb == null) {
						this.sendyn_pb = (ProgressBar) baseView.findViewById(R.id.sendyn_pb);
					}
			}
		}		
		/**
		 * Shared by the picture, voice, resend icon and avatar views. The event carries the view
		 * itself, so the listener can tell the cases apart by the type entry of its tag map.
		 */
		View.OnClickListener ocl=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyDemoEvent(new E_Event("type", v));
			}
		};
		/**
		 * Returning false leaves the long press unconsumed.
		 */
		View.OnLongClickListener listLongPress= new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				notifyDemoEvent(new E_Event("type", v));
				return false;
			}
		};
		/**
		 * The tag must hold non-null fcid, fccontent, chatstatu, fromname and fromid. It is
		 * swapped for a copy marked msgtype "4" that lacks isleft and playtime while the event is
		 * sent, then the original map is put back for later taps.
		 */
		View.OnLongClickListener fileLongPress= new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				HashMap<String, Object> mm=(HashMap<String, Object>) v.getTag();
	            Map<String, Object> mfilel=new HashMap<String,Object>();
	            mfilel.put("type", "super_iv");
	            mfilel.put("fcid",mm.get("fcid").toString());
	            mfilel.put("fccontent",mm.get("fccontent").toString());
	            mfilel.put("chatstatu",mm.get("chatstatu").toString());
	            mfilel.put("fromname",mm.get("fromname").toString());
	            mfilel.put("fromid",mm.get("fromid").toString());
	            mfilel.put("msgtype","4");
	            v.setTag(mfilel);
				notifyDemoEvent(new E_Event("type", v));
				v.setTag(mm);
				// Returning true consumes the long press, so ocl does not also fire a click on
				// release.
				return true;
			}
		};
		/**
		 * Inflates a new row on every call rather than reusing the passed view, so the holder, the
		 * tags and the listeners are rebuilt each time. A chatstatu of "0" picks the left layout
		 * and "1" picks the right one.
		 */
		@Override
		public View getView(int position, View view, ViewGroup aroup) {
			View localView = view;
			// Positions at or past the list size return the passed view unchanged.
			if ((this.list != null) && (position < this.list.size())) {
				if ("0".equals((String) this.list.get(position).get("chatstatu"))) {
					localView = this.mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
				} else if ("1".equals((String) this.list.get(position).get("chatstatu"))) {
					localView = this.mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
				}					
					Holder holder = new Holder(localView);
						localView.setTag(holder);
						// Each of these keys must be present, since toString on a missing value
						// throws NullPointerException.
						String msgTypeStr=this.list.get(position).get("msgtype").toString();
						String idStr=this.list.get(position).get("id").toString();
						String bodyStr=this.list.get(position).get("body").toString();
						String fmStr=this.list.get(position).get("fromname").toString();
						String vtxt=this.list.get(position).get("sendyn").toString();
						String fromidStr=this.list.get(position).get("fromid").toString();
						String playtime=this.list.get(position).get("playtime").toString();
						// Becomes "yes" only for left-hand rows (chatstatu "0") and is copied into
						// the text tag as isleft.
						String isLeft="no";
						if ("0".equals((String) this.list.get(position).get("chatstatu"))) {
							 this.imageLoader.displayImage("file://"+this.list.get(position).get("uimage"), holder.iv_userhead, this.op, this.animateFirstListener);
							  isLeft="yes";
						 }else{
							 this.imageLoader.displayImage("file://"+this.myhead, holder.iv_userhead, this.op, this.animateFirstListener);  
						 }
						// This tag map is shared by the text view and, for pictures and voice, by
						// the picture layout and the voice button. fcid holds the message id and
						// fccontent holds the body.
						Map<String, Object> m1=new HashMap<String,Object>();
				            m1.put("type", "super_iv");
				            m1.put("fcid",idStr);
				            m1.put("fccontent",bodyStr);
				            m1.put("chatstatu",this.list.get(position).get("chatstatu").toString());
				            m1.put("fromname",fmStr);
				            m1.put("fromid",fromidStr);
				            m1.put("msgtype",msgTypeStr);
				            m1.put("isleft",isLeft);
				            m1.put("playtime",playtime);
				            holder.tv_chatcontent.setTag(m1);
				            
				            
						holder.tv_chatcontent.setOnLongClickListener(listLongPress);
						// For msgtype "0", SuperApp.getExpressionString builds spans for
						// substrings that match s0 followed by two digits, such as "s012". A
						// msgtype other than "0", "1" or "2" runs none of the visibility calls and
						// keeps the layout's defaults.
						if(msgTypeStr.equals("0")){
							String zhengze = "s0[0-9]{2}";
							SpannableString spannableString=SuperApp.getExpressionString(this.context, bodyStr,zhengze);
							holder.tv_chatcontent.setText(spannableString);
							holder.tv_chatcontent.setVisibility(View.VISIBLE);
							holder.tv_chatimg_ly.setVisibility(View.GONE);
							holder.tv_voice.setVisibility(View.GONE);
						}else if(msgTypeStr.equals("1")){
							// For a picture message, the body is the local image file path.
							this.imageLoader.displayImage("file://"+bodyStr,  holder.tv_chatimg, options, this.animateFirstListener);
							holder.tv_chatcontent.setVisibility(View.GONE);
							holder.tv_chatimg_ly.setVisibility(View.VISIBLE);
							holder.tv_voice.setVisibility(View.GONE);	
							holder.tv_chatimg_ly.setTag(m1);
							holder.tv_chatimg_ly.setOnClickListener(ocl);
							holder.tv_chatimg_ly.setOnLongClickListener(fileLongPress);
						}else if(msgTypeStr.equals("2")){
							// A playtime of "5" is shown as 5'.
							holder.tv_voicetime.setText(playtime+"'");
							holder.tv_chatcontent.setVisibility(View.GONE);
							holder.tv_chatimg_ly.setVisibility(View.GONE);
							holder.tv_voice.setVisibility(View.VISIBLE);	
					        holder.tv_voice.setTag(m1);
							holder.tv_voice.setOnClickListener(ocl);
							holder.tv_voice.setOnLongClickListener(fileLongPress);
						}
						// The time is padded with tabs. It is cast to String, so a value of
						// another type throws ClassCastException.
						holder.tv_sendtime.setText("\t"+(String) this.list.get(position).get("time")+"\t");

						
						holder.tv_username.setText(fmStr);
						// sendyn "n" shows the resend icon, "w" shows the progress spinner, and
						// any other value hides both.
						if(vtxt.equals("n")){
							holder.sendyn_img.setVisibility(View.VISIBLE);
							holder.sendyn_pb.setVisibility(View.GONE);
						}else if(vtxt.equals("w")){
							holder.sendyn_img.setVisibility(View.GONE);
							holder.sendyn_pb.setVisibility(View.VISIBLE);
						}else{
							holder.sendyn_img.setVisibility(View.GONE);
							holder.sendyn_pb.setVisibility(View.GONE);
						}	
						// Only "1" shows the time header; every other value hides it.
						String ishowt=this.list.get(position).get("isshowtime").toString();
						if(ishowt.equals("1")){
							holder.tv_sendtime.setVisibility(View.VISIBLE);
						}else{
							holder.tv_sendtime.setVisibility(View.GONE);	
						}	
							// The resend icon's tag is typed super_ivs and also carries the send
							// state and playtime.
							Map<String, Object> m2=new HashMap<String,Object>();
							m2.put("type", "super_ivs");
							m2.put("fccontent",bodyStr);
				            m2.put("fcid",idStr);
				            m2.put("msgtype",msgTypeStr);
				            m2.put("sendyn",vtxt);
				            m2.put("playtime",playtime);
				            holder.sendyn_img.setTag(m2);
				            holder.sendyn_img.setOnClickListener(ocl);
				            
							// The avatar's tag puts the sender's fromid under fcid, not the
							// message id.
							Map<String, Object> m3=new HashMap<String,Object>();
							m3.put("type", "super_gfinfo");
				            m3.put("fcid",fromidStr);
				            m3.put("msgtype",msgTypeStr);
				            holder.iv_userhead.setTag(m3);
				            holder.iv_userhead.setOnClickListener(ocl);
				    }
			return localView;
		}

}
