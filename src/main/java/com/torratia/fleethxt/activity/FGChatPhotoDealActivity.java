/*
 * Lets the user take a photo or pick one from the gallery, previews it, and returns a saved image
 * path to the chat screen that started it. onCreate reads photoType, chatType and fgid from the
 * extras and at once launches the camera (request 1) or the picker (request 2). A non-OK result
 * closes the screen. Otherwise doPhoto decodes and compresses the image, records its source path
 * in ifpath, shows a temporary copy, and flags files over 81920 bytes. The send button calls
 * PhotoDeal and returns path and serverpath with result code 4. The fields bitmap, mPhotoPath,
 * photoUri, ifpath and needsCompression carry state between these steps.
 */
package com.torratia.fleethxt.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torratia.fleethxt.R;
import com.torratia.fleethxt.img.AsynImageUtil;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;

import java.io.File;
import java.io.FileInputStream;

public class FGChatPhotoDealActivity extends BaseChatActivity implements OnClickListener,IFileMessage{

	private RelativeLayout title_rl;
	private RelativeLayout bottom_rl;
	
	private Button title_left_btns;
	private TextView title_name;
	private Button title_right_btn;
	
	private TextView choose_photo;
	private Button sure_btn;
	private ImageView sphoto_iv;
	
	private Uri photoUri;
	private Bitmap bitmap;
    
	/**
	 * Camera output path; TakePicture sets it and doPhoto reads it back for request 1.
	 */
	private String mPhotoPath;
    private File mPhotoFile;
    
    /**
     * photoType "take" or "album" picks the source; chatType "friend" or "group" picks the result
     * intent's class; fgid is passed to the save helpers.
     */
    String photoType = "";
    String chatType = "";
    String fgid = "";
    private ProgressBar progressBar_head;
    
    /**
     * Read only by getImageScale.
     */
    private static int IMAGE_MAX_WIDTH = 480;
    private static int IMAGE_MAX_HEIGHT = 960;
    
    /**
     * Set in doPhoto when the source file exceeds 81920 bytes, which makes PhotoDeal compress once
     * more before saving.
     */
    private boolean needsCompression = false;
    /**
     * Source file path, returned as serverpath; it stays empty when no image was processed.
     */
    String ifpath = "";
    
    DisplayImageOptions options;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to run before setContentView, which is why it comes ahead of
        // the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Preview options turn off memory and disk caching and decode in RGB_565 with integer
		// subsampling, which keeps large photos small in memory.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_detail_default_bg)
				.showImageForEmptyUri(R.drawable.chat_nosdcard_bg)
				.showImageOnFail(R.drawable.card_photofail).cacheInMemory(false)
				.cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		
		Bundle bundle = getIntent().getExtras();
		photoType = bundle.getString("photoType");
		chatType = bundle.getString("chatType");
		fgid = bundle.getString("fgid");
		// The camera or picker starts before the layout is set; any other photoType value starts
		// neither.
		if (photoType.equals("take")) 
			TakePicture();
		else if(photoType.equals("album")) 
			PickPhoto();
		
		setContentView(R.layout.take_photo_deal);
		
		title_rl = (RelativeLayout) findViewById(R.id.title_rl);
		
		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.image_title));


		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setText(getString(R.string.take_photo_title));
		title_right_btn.setOnClickListener(this);
		
		sphoto_iv = (ImageView)findViewById(R.id.myhead_iv);
		
		bottom_rl = (RelativeLayout) findViewById(R.id.bottom_rl);
		// An alpha of 160 out of 255 leaves the title and bottom bars partly see-through over the
		// photo.
		title_rl.getBackground().setAlpha(160);
		bottom_rl.getBackground().setAlpha(160);
		choose_photo = (TextView) findViewById(R.id.choose_photo);
		sure_btn = (Button) findViewById(R.id.sure_btn);
		sure_btn.setText(getString(R.string.send_title));
		progressBar_head = (ProgressBar)findViewById(R.id.progressBar_head);
		progressBar_head.setVisibility(View.GONE);
		choose_photo.setOnClickListener(this);
        sure_btn.setOnClickListener(this);
        if (bitmap != null)
			bitmap = null;
        MyApplication.getInstance().addActivity(this);
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	SuperFileClient.GetInstance().InitFile(this);
    }
    
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.sure_btn:
				// PhotoDeal returns an empty string when no bitmap is loaded or saving fails, and
				// that value is still sent back.
				String path = PhotoDeal();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Any chatType other than friend or group leaves the intent without a target
				// class.
				if(chatType.equals("friend")){
					intent.setClass(this, FriendChatActivity.class);
				}else if(chatType.equals("group")){
					intent.setClass(this, GroupChatActivity.class);
				}
				bundle.putString("path", path);
				bundle.putString("serverpath", ifpath);
				intent.putExtras(bundle);
				if (bitmap != null)
					bitmap = null;
				// Result code 4 is what the calling screen receives, together with path and
				// serverpath.
				setResult(4,intent);
				this.finish();
				break;
			case R.id.title_left_btns:
				finish();
				break;
			case R.id.title_right_btn:
				TakePicture();
				break;
			case R.id.choose_photo:
				PickPhoto();
				break;
		}
	}

    /* 拍照并保存文件 */
    private void TakePicture() {
        try {
        	Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The file is created first so the camera app writes the full image to it through
            // EXTRA_OUTPUT; any exception is swallowed and no camera starts.
            mPhotoPath = "mnt/sdcard/DCIM/Camera/" + AsynImageUtil.GetTakePhotoFileName();
            mPhotoFile = new File(mPhotoPath);
            if (!mPhotoFile.exists()) 
            	mPhotoFile.createNewFile();
            takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
            startActivityForResult(takePhoto, 1);
        } 
        catch (Exception e) { }
    }
	
	private void PickPhoto() {
    	Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
        openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 2 sends the result to the album branch of doPhoto.
        startActivityForResult(openAlbumIntent, 2);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Cancelling the camera or picker closes this screen instead of showing an empty preview.
		if (resultCode == RESULT_OK) 
		{
			doPhoto(requestCode,data);
		}
		else
		{
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//选择图片后，显示图片。  
    private void doPhoto(int requestCode,Intent data) 
    {
    	try
		{
	        if(requestCode == 1)   //从相机取图片
	    	{
	        	// Reads the file that TakePicture chose before it launched the camera.
	        	bitmap = AsynImageUtil.CompressImage2(mPhotoPath);
	    	}
	        else if (requestCode == 2)    //从相册取图片
	    	{ 
	            if (data == null) 
	            {  
	            	SuperApp.SingleToast(this, getString(R.string.choice_image_error), Toast.LENGTH_SHORT);
	            	return;
	            }
	            photoUri = data.getData();
	            if (photoUri == null) 
	            {  
	            	SuperApp.SingleToast(this, getString(R.string.choice_image_error), Toast.LENGTH_SHORT);
	            	return;
	            }
	            try
	            {
	            	getContentResolver();  
	        		String picturePath = getPath(photoUri);
	        		bitmap = AsynImageUtil.CompressImage2(picturePath);
	            }catch (Exception e) {
	            	e.printStackTrace();
				}
	    	}
        	// A null bitmap from either branch closes the screen.
        	if(bitmap != null)
    		{
	            try {
					// Recompresses with argument 40; if that throws, the bitmap from the first
					// step is kept.
					bitmap = AsynImageUtil.CompressImage3(bitmap,40);
				} catch (Exception e) {
					e.printStackTrace();
				}
	            if(photoType.equals("take"))
	            {
	            	ifpath = mPhotoPath;
	            }
	            else if(photoType.equals("album"))
	            {
	            	// For gallery images, the content Uri is turned into a file path so its size
	            	// can be checked below.
	            	ifpath = AsynImageUtil.UriChangeFilePath(FGChatPhotoDealActivity.this, photoUri); 
	            }
	            String temporaryPath = AsynImageUtil.SaveTempBitmapFile(FGChatPhotoDealActivity.this,fgid,bitmap);
				imageLoader.displayImage("file://"+temporaryPath, sphoto_iv, options,animateFirstListener);
				if(!ifpath.equalsIgnoreCase("")){
					// On a freshly opened file stream, available() gives the file size. Anything
					// over 1024*80 = 81920 bytes sets needsCompression.
					FileInputStream inptStream = new FileInputStream(ifpath);
					try {
						if(inptStream.available() > 1024*80)
							needsCompression = true;
					} finally {
						inptStream.close();
					}
				}
    		}
        	else
			{
				finish();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
    }

    /** 释放图片对象 */
    @Override
    protected void onDestroy() {
    	// Drops the bitmap reference and clears both imageLoader caches when the screen goes away.
    	bitmap = null;
    	System.gc();
    	imageLoader.clearMemoryCache();
    	imageLoader.clearDiscCache();
        super.onDestroy();
    }
	
	/**
	 * Returns the DATA column of the first row found for uri; managedQuery ties the cursor to this
	 * activity's lifecycle.
	 */
	public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
	
	/**
	 * Decodes in two passes: bounds only, then with inSampleSize. For example, 1920x1080 gives
	 * 1920/480 = 4, about 480x270. Square images scale by width, and be is at least 1.
	 */
	public static final Bitmap lessenUriImages(String path) 
	{
		Bitmap bitmap = null;//压缩后的bitmap  
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass only fills outWidth and outHeight; the bitmap it returns is null.
		bitmap = BitmapFactory.decodeFile(path,options);
	  	options.inJustDecodeBounds = false;
	    int w = options.outWidth;
	    int h = options.outHeight;
	    float hh = 800f;//这里设置高度为800f
	    float ww = 480f;//这里设置宽度为480f
	    //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可  
	    int be = 1;//be=1表示不缩放  
	    // Portrait example: 1080x1920 is taller than 800, so be = 1920/800 = 2 (truncated), giving
	    // about 540x960.
	    if (w >= h && w > ww) //如果宽度大的话根据宽度固定大小缩放  
	      be = (int) (options.outWidth / ww);  
	    else if (w < h && h > hh) //如果高度高的话根据高度固定大小缩放  
	      be = (int) (options.outHeight / hh);  
	    if (be <= 0)
	      be = 1;  
	    options.inSampleSize = be;//设置缩放比例  
	  	
	    bitmap = BitmapFactory.decodeFile(path,options);
	    bitmap.getWidth();
	    bitmap.getHeight();
	    System.out.println(w+" "+h);
	    return bitmap;
	}
	
	/**
	 * Doubles scale until both sides divided by it drop below 480 and 960; for 1920x1080, 1920/4 =
	 * 480 still counts, so it stops at 8 (240x135).
	 */
	private static int getImageScale(String imagePath) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imagePath, option);

        int scale = 1;

        while (option.outWidth / scale >= IMAGE_MAX_WIDTH
                || option.outHeight / scale >= IMAGE_MAX_HEIGHT) {
            scale *= 2;
        }

        return scale;
    }
	
	/**
	 * Compresses again with argument 80 only when needsCompression is set, then saves under fgid
	 * and returns that path; any error returns an empty string.
	 */
	private String PhotoDeal(){
		String rpath = "";
		try {
			if(bitmap != null)
			{
				if(needsCompression)
					bitmap = AsynImageUtil.CompressImage3(bitmap,80);
				rpath = AsynImageUtil.SaveBitmapFile(FGChatPhotoDealActivity.this,fgid,bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rpath;
	}
	/**
	 * File connection events are ignored on this screen.
	 */
	@Override
	public void FileConnect(){

	}
	
	@Override
	public void FileReceive(String xml) {

	}
	
	@Override
	public void FileError(Exception ex) {

	}

	@Override
	public void FileDisConnect(){

	}
}
