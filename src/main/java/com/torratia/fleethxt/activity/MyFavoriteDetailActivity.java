/*
 * Shows one saved favorite passed in through the Intent extras and lets the user edit its text,
 * copy it or delete it. onCreate fills the name, time, avatar and content from the Bundle. The
 * content is rendered through expString into both a read-only TextView and a hidden EditText. The
 * title buttons switch between viewing and editing: entering edit mode swaps the two content
 * views, and completing checks a 600 limit before EditFav writes the new text to the myfavorite
 * table. A long press on the content offers copy or delete, and deleting finishes the screen.
 */
package com.torratia.fleethxt.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.sql.MyFavoriteDao;
import com.torratia.fleethxt.sql.SQLiteDatabaseDao;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;

/**
 * 我的收藏详细内容
 */
public class MyFavoriteDetailActivity extends BaseChatActivity implements OnClickListener, IMessage, IFileMessage {
	private Button title_left_btns;
	private TextView title_name;
	private Button title_right_btn;
	private ImageView mfd_head;
	private TextView mfd_name;
	private TextView mfd_content_tv;
	/**
	 * Load options for the avatar: no memory or disc caching, RGB_565 decoding, and fixed
	 * drawables for loading, for an empty URI and for failure.
	 */
	DisplayImageOptions options;
	private EditText mfd_content_et;
	private TextView mfd_time;

	/**
	 * These mirror the five Bundle keys written by the list screen; favid is the key used for both
	 * update and delete.
	 */
	String favid="";
	String favcontent="";
	String mark="";
	String image="";
	String time="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_favorite_detail);

		options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.default_head80)          //加载开始默认的图片
        .showImageForEmptyUri(R.drawable.chat_nosdcard_bg) //url爲空會显示该图片 
        .showImageOnFail(R.drawable.default_head80)        //加载失败显示的图片
        .cacheInMemory(false)                              //不缓存到内存
        .cacheOnDisc(false)                                //不缓存到磁盘
        .bitmapConfig(Bitmap.Config.RGB_565)               //图片的解码类型
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)      //设置图片以如何的编码方式显示
        .build();
		
		// The extras must be present, with keys matching those written by MyFavoriteActivity's
		// item click.
		Bundle bundle=getIntent().getExtras();
		favid=bundle.getString("favid");
		favcontent=bundle.getString("favcontent");
		mark=bundle.getString("mark");
		image=bundle.getString("image");
		time=bundle.getString("time");

		SuperApp.MYMCN=getSharedPreferences("myinfo", Context.MODE_PRIVATE)
				.getString("mcn", "");

		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_name = (TextView) findViewById(R.id.title_name);
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		mfd_head=(ImageView) findViewById(R.id.mfd_head);
		mfd_name=(TextView) findViewById(R.id.mfd_name);
		mfd_content_tv =(TextView) findViewById(R.id.mfd_content_tv);
		mfd_content_et =(EditText) findViewById(R.id.mfd_content_et);
		mfd_time=(TextView) findViewById(R.id.mfd_time);

		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setTextColor(getResources().getColor(R.color.goldc));
    	title_right_btn.setVisibility(View.VISIBLE);
    	mfd_content_tv.setVisibility(View.VISIBLE);
    	// The screen starts in view mode, with the TextView shown and the EditText hidden; onClick
    	// swaps them.
    	mfd_content_et.setVisibility(View.GONE);
    	

		title_name.setText(getString(R.string.detail));
    	title_right_btn.setText(getString(R.string.edit));
    	mfd_name.setText(mark);
    	mfd_content_tv.setText(expString(favcontent));
    	mfd_content_et.setText(expString(favcontent));
    	mfd_time.setText(time);
		imageLoader.displayImage("file://"+image, mfd_head, options, animateFirstListener);

		title_left_btns.setOnClickListener(this);
		title_right_btn.setOnClickListener(this);
		
		mfd_content_tv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String[] choices = { getString(R.string.choice_copy), getString(R.string.delete) };
				AlertDialog dialog = new AlertDialog.Builder(MyFavoriteDetailActivity.this).setItems(choices,onSelect).create();
				dialog.show();
				return false;
			}
		});
		
		// 把该activity添加到Application中的List里
		MyApplication.getInstance().addActivity(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btns:
			// The left button's text marks the mode. Empty means viewing, so the press closes the
			// screen. "." means editing, so the press returns to view mode without saving the
			// EditText contents.
			if(title_left_btns.getText().toString().equals("")){
				finish();
			}else if(title_left_btns.getText().toString().equals(".")){
				title_left_btns.setText("");
		    	title_right_btn.setText(getString(R.string.edit));
		    	mfd_content_tv.setVisibility(View.VISIBLE);
		    	mfd_content_et.setVisibility(View.GONE);
			}
			break;
		case R.id.title_right_btn:
			// The right button's label decides the action: edit enters edit mode and sets the left
			// marker to ".", and complete tries to save.
			if(title_right_btn.getText().toString().equals(getString(R.string.edit))){
				title_left_btns.setText(".");
		    	title_right_btn.setText(getString(R.string.complete_text));
		    	mfd_content_tv.setVisibility(View.GONE);
		    	mfd_content_et.setVisibility(View.VISIBLE);
			}else if(title_right_btn.getText().toString().equals(getString(R.string.complete_text))){
				// If SuperApp.GetConLen reports more than 600, a toast appears and edit mode stays
				// on, so nothing is saved until the text is shortened.
				if(SuperApp.GetConLen(mfd_content_et.getText().toString())>600){
					SuperApp.SingleToast(this, getString(R.string.str_count_three_limit), Toast.LENGTH_SHORT);
				}else{
					title_left_btns.setText("");
			    	title_right_btn.setText(getString(R.string.edit));
			    	mfd_content_tv.setVisibility(View.VISIBLE);
			    	mfd_content_et.setVisibility(View.GONE);
					// The views are already back in view mode before saving. Failures are only
					// printed, and the mode switch above is not undone.
					try {
						EditFav();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
	}

	
	DialogInterface.OnClickListener onSelect = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Index 0 is copy and 1 is delete, matching the order of choices built in the
			// long-press listener.
			switch (which) {
			case 0:
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// toString copies the displayed text as a plain string, so the spans from
				// expString are not carried over.
				cmb.setText(mfd_content_tv.getText().toString());
				SuperApp.SingleToast(MyFavoriteDetailActivity.this, getString(R.string.copy_msg_success), Toast.LENGTH_SHORT);
				break;

			case 1:
				new AlertDialog.Builder(MyFavoriteDetailActivity.this)
				.setTitle(getString(R.string.delete_current_msg))
				.setMessage(getString(R.string.sure_delete_msg))
				.setPositiveButton(getString(R.string.sure_text),
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
				int whichButton) {//确定

				MyFavoriteDao.DeleteFav(MyFavoriteDetailActivity.this,favid);
				// Finishing after the delete returns to the previous screen, since this row no
				// longer exists.
				finish();
				}
				}
				)
				.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
				int whichButton) {//取消
				
				}
				}
				).show();
				break;
			}
		}
	};
	
	/**
	 * 修改收藏
	 */
	private void EditFav() {
		// The TextView is refreshed first, so view mode shows the new text with expressions
		// rendered.
		mfd_content_tv.setText(expString(mfd_content_et.getText().toString()));
		ContentValues values = new ContentValues();
		values.put("favcontent", mfd_content_et.getText().toString());
		String whereClause = "favid=?";
		// Only the favcontent column is written, for rows whose favid column equals this favid.
		SQLiteDatabaseDao.getInstance(this).UpdateValue("myfavorite", values, whereClause, new String[] { favid });
		
		SuperApp.SingleToast(this, getString(R.string.update_success), Toast.LENGTH_SHORT);
	}
	
    private SpannableString expString(String txt){
		// Matches "s0" followed by exactly two digits, e.g. s012 or s099; this pattern is passed
		// to SuperApp.getExpressionString.
		String zhengze = "s0[0-9]{2}";// 正则表达式，用来判断消息内是否有表情
		SpannableString spannableString = SuperApp.getExpressionString(this, txt, zhengze);
		return spannableString;
	}
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including when the user returns from another screen.
        SuperFileClient.GetInstance().InitFile(this);
    }

    /**
     * The IMessage and IFileMessage callbacks below do nothing on this screen.
     */
    @Override
    public void Receive(String message) {
    }

    @Override
    public void Error(Exception e) {

    }

    @Override
    public void Connect() {

    }

    @Override
    public void DisConnect() {

    }

    @Override
    public void FileReceive(String message) {
    }

    @Override
    public void FileError(Exception e) {

    }

    @Override
    public void FileConnect() {

    }

    @Override
    public void FileDisConnect() {

    }
}
