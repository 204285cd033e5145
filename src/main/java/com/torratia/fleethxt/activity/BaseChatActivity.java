/*
 * Base screen for chat activities. It saves and restores two image-loader pause flags across
 * instance state, and fades in each remote image URI only the first time it loads. It also builds
 * a 90-cell expression picker dialog: CreateExpressionDialog calls CreateGridView, which fills
 * imageIds, and the click handler then reads imageIds to insert an image span into input_msgtext.
 * AddFav writes a favorite row to the local database. initMSensor gets the audio manager and
 * proximity sensor; it must run before onSensorChanged, which reads mSensor.
 */
package com.torratia.fleethxt.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.sql.SQLiteDatabaseDao;
import com.torratia.fleethxt.util.SuperApp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BaseChatActivity extends BaseActivity implements SensorEventListener{
	
	
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	protected ListView listView;
	protected File mPhotoFile;
	protected String mPhotoPath;
	protected EditText input_msgtext;//消息输入框
	protected Dialog builder;//新建立表情弹出框
	protected SensorManager mSensorManager;//传感器
	protected Sensor mSensor;
	protected AudioManager audioManager;
	/**
	 * One listener object per activity, but the set of already-shown URIs it checks is static, so
	 * it is shared by every instance in the process.
	 */
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Synchronized because loading callbacks may come from several loaders at once; nothing
		 * here ever removes entries, so the list only grows with each new URI.
		 */
		final static List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first completed load of a URI gets the 500 ms fade; a later load of the
				// same URI, in this or any other chat screen, shows without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	//表情的资源ID
	protected int[] imageIds = new int[90];
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The fallback values match the field initializers (false, true), so a bundle without
		// these keys keeps the defaults.
		pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL,
				false);
		pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING,
				true);
	}

	protected void applyScrollListener() {
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}
	/**
	 * Subclasses must assign input_msgtext before the user can pick a cell, since the click
	 * handler appends to it.
	 */
	protected void CreateExpressionDialog(){
		builder = new Dialog(this);
		GridView gridView = CreateGridView();
		builder.setContentView(gridView);
		builder.setTitle(getString(R.string.default_biaoqing));
		builder.show();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The modulo keeps the index inside the 90-entry array; with 90 cells, position is
				// already 0 to 89.
				Bitmap bitmap=BitmapFactory.decodeResource(getResources(), imageIds[position%imageIds.length]);
				ImageSpan imageSpan=new ImageSpan(BaseChatActivity.this,bitmap);
				String str = null;
				// Builds a zero-padded code of exactly four characters: position 7 gives "s007"
				// and 42 gives "s042". The span below covers characters 0 to 4, so the length must
				// stay four.
				if(position < 10){
					str="s00"+position;
				}else if(position < 100){
					str="s0"+position;
				}else{
					str="s"+position;
				}
				SpannableString spannableString=new SpannableString(str);
				// The image replaces the code only on screen; the field's text still holds the
				// code string, for example "s042".
				spannableString.setSpan(imageSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				input_msgtext.append(spannableString);
				// The dialog closes after each pick, so each opening inserts at most one
				// expression.
				builder.dismiss();
			}
		});
	}

	protected GridView CreateGridView() {
		GridView gridView = new GridView(this);
		

		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

		// Each cell's drawable is found by field name: "s00"+i for i below 10, otherwise "s0"+i.
		// If the lookup throws, the stack trace is printed, imageIds[i] keeps its earlier value (0
		// on the first build), and the cell is still added.
		for (int i = 0; i < 90; i++)
		{
			try {
				if(i<10){
					imageIds[i] = Integer.parseInt(R.drawable.class.getDeclaredField("s00"+ i).get(null).toString());
				}else if(i < 100){
					imageIds[i] = Integer.parseInt(R.drawable.class.getDeclaredField("s0"+ i).get(null).toString());
				}else{
					imageIds[i] = Integer.parseInt(R.drawable.class.getDeclaredField("s"+ i).get(null).toString());
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", imageIds[i]);
			listItems.add(listItem);
		}

		// Each map's "image" value is bound to the R.id.image view inside the cell layout.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.team_layout_single_expression_cell, new String[] { "image" },
				new int[] { R.id.image });

		gridView.setAdapter(simpleAdapter);
		// Six columns give 15 rows for the 90 cells; with 1-pixel spacing, the gray background
		// shows between cells.
		gridView.setNumColumns(6);
		gridView.setBackgroundColor(Color.rgb(214, 211, 214));
		gridView.setHorizontalSpacing(1);
		gridView.setVerticalSpacing(1);
		gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		gridView.setGravity(Gravity.CENTER);
		return gridView;
	}
	/**
	 * Inserts one row into the "myfavorite" table and then shows a success toast. The time is
	 * formatted as month-day and hour:minute, with no year or seconds. The owner column comes from
	 * SuperApp.MYMCN, so that value must already be loaded.
	 */
	protected void AddFav(String fcid,String fccontent,String mark,String fcimage){
		Date dt = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		String nowTime = sdf.format(dt);
		ContentValues cv = new ContentValues();
		cv.put("favid", fcid);
		cv.put("favcontent", fccontent);
		cv.put("mark", mark);
		cv.put("image", fcimage);
		cv.put("time", nowTime);
		cv.put("mymcn", SuperApp.MYMCN);
		SQLiteDatabaseDao.getInstance(this).InsertValue("myfavorite", null, cv);
		SuperApp.SingleToast(this, getString(R.string.fav_success), Toast.LENGTH_SHORT);
	}
	/**
	 * Only looks up the services and the sensor; registering this activity as the sensor listener
	 * happens elsewhere.
	 */
	protected void initMSensor() {
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		// For a proximity sensor, values[0] is the measured distance, which can be compared
		// against the sensor's maximum range.
		float distence = event.values[0];

        float maxRange = mSensor.getMaximumRange();
	}
	
	
}
