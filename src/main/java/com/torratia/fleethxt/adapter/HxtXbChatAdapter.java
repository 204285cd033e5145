/*
 * Binds a one-to-one chat history of HxtXbChatModel items to ListView rows, showing text messages
 * only. Extension fields carry the row data: Extension5 picks the left or right layout, Extension4
 * is the body, Extension3 the time, Extension8 whether the time shows, and Extension10 a link
 * stored in the tap tag. Avatars are resource ids that SuperApp.GetUserHead derives from the two
 * head strings passed to the constructor. Taps and long presses on the text go as E_Event objects
 * to the single listener set by addEListener.
 */
package com.torratia.fleethxt.adapter;

import android.content.Context;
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.model.HxtXbChatModel;
import com.torratia.fleethxt.util.E_Event;
import com.torratia.fleethxt.util.E_Listener;
import com.torratia.fleethxt.util.SuperApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HxtXbChatAdapter extends BaseAdapter {
	
	  Context context = null;
	  private List<HxtXbChatModel> list;
	  private LayoutInflater mInflater;
	private ImageLoadingListener animateFirstListener;
	DisplayImageOptions options;
	private ImageLoader imageLoader; 
	/**
	 * Head strings for the current user (right-hand rows) and the other party (left-hand rows).
	 */
	String myhead="",fhead="";
	
	  public HxtXbChatAdapter(List<HxtXbChatModel> list,Context ctx,String mhead,String fhead,ImageLoadingListener animateFirstListener,ImageLoader imageLoader) {
		    context = ctx;
		    this.list = list;
		    this.myhead=mhead;
		    this.fhead=fhead;
		    this.animateFirstListener=animateFirstListener;
		    this.imageLoader=imageLoader; 
		    mInflater=LayoutInflater.from(context);
			// Pictures use stub, empty-uri and failure drawables, no caching and corner radius 10.
			// No bitmap config or scale type is set, so the library defaults apply.
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_simg)              
			.showImageForEmptyUri(R.drawable.chat_nosdcard_bg)  
			.showImageOnFail(R.drawable.card_photofail)              
			.cacheInMemory(false)                         
			.cacheOnDisc(false)                           
			.displayer(new RoundedBitmapDisplayer(10)) 
			.build();
	  }
	  
	  /**
	   * Only one listener is held; a later addEListener call replaces it.
	   */
	  E_Listener dl;
		public void addEListener( E_Listener dls ) {
			dl = dls;
		}
		public void notifyDemoEvent(E_Event event) {
			if( dl != null ){
				dl.demoEvent(event);
			}
		}
		/**
		 * Appends to the caller's own list, because the constructor keeps the reference; the new
		 * row appears the next time the list asks for its rows.
		 */
		public void addItem(HxtXbChatModel listItem){
			list.add(listItem);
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

		
		class Holder{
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
		View.OnClickListener ocl=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyDemoEvent(new E_Event("type", v));
			}
		};
		/**
		 * Consumes the press only for a super_iv tag, which is the type getView sets on the text,
		 * so the text's click listener does not also fire. Any other tag returns false.
		 */
		View.OnLongClickListener listLongPress= new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				
				HashMap<String, Object> hm=(HashMap<String, Object>) v.getTag();
				if(hm.get("type").toString().equals("super_iv")) {
				notifyDemoEvent(new E_Event("type", v));
				return true;
				}
				return false;
			}
		};
		/**
		 * Forwards super_iv presses but always returns false, so the press is never consumed and a
		 * click listener on the same view can also run.
		 */
		View.OnLongClickListener voiceLongPress= new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				
				HashMap<String, Object> hm=(HashMap<String, Object>) v.getTag();
				if(hm.get("type").toString().equals("super_iv"))
				notifyDemoEvent(new E_Event("type", v));
				return false;
			}
		};
		/**
		 * Inflates a new row on every call, so the holder and the tag are rebuilt each time.
		 */
		@Override
		public View getView(int position, View view, ViewGroup aroup) {
			View localView = view;
			String isComMsg=list.get(position).getExtension5();//0: left, otherwise right
			// With an empty list, the passed view is returned unchanged.
			if ((list != null) && (list.size()>0)) {
				if (isComMsg.equals("0")) {
					localView = mInflater.inflate(R.layout.chatfriend_item_msg_text_left, null);
				} else {
					localView = mInflater.inflate(R.layout.chatfriend_item_msg_text_right, null);
				}
					Holder holder = new Holder(localView);
					localView.setTag(holder);
					final String bodyStr=list.get(position).getExtension4();// body
		            // Left-hand rows ("0") show the other party's head and all other rows show the
		            // current user's.
		            if (isComMsg.equals("0")) {
						 holder.iv_userhead.setImageResource(SuperApp.GetUserHead(fhead));			
					 }else{
						 holder.iv_userhead.setImageResource(SuperApp.GetUserHead(myhead));
					 }

					holder.tv_chatcontent.setOnLongClickListener(listLongPress);
					String tm=list.get(position).getExtension3();
					// The raw Extension3 value is formatted by SuperApp.TimeDesc and padded with
					// tabs.
					holder.tv_sendtime.setText("\t"+SuperApp.TimeDesc(tm)+"\t");
					if(list.get(position).getExtension8().equals("0")) // "0" hides the send time
						holder.tv_sendtime.setVisibility(View.GONE);
						else
						holder.tv_sendtime.setVisibility(View.VISIBLE);
					// Substrings such as "s012" (s0 plus two digits) get spans from
					// SuperApp.getExpressionString.
					String zhengze = "s0[0-9]{2}";
					SpannableString spannableString=SuperApp.getExpressionString(context, bodyStr,zhengze);
					holder.tv_chatcontent.setText(spannableString);
					holder.tv_chatcontent.setVisibility(View.VISIBLE);
					// Picture and voice views are always hidden, since every row is treated as
					// text.
					holder.tv_chatimg_ly.setVisibility(View.GONE);
					holder.tv_voice.setVisibility(View.GONE);
							// The tap tag carries the model's link and body under pslink and
							// pscontent, and ocl forwards it on a tap.
							Map<String, Object> m1=new HashMap<String,Object>();
							m1.put("type", "super_iv");
							m1.put("pslink",list.get(position).getExtension10());// psLink 
							m1.put("pscontent",bodyStr);//psContent
				            holder.tv_chatcontent.setTag(m1);
				            holder.tv_chatcontent.setOnClickListener(ocl);
						
				        
				    }
			return localView;
		}  
}
