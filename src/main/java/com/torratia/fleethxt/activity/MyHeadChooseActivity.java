/*
 * Lets the user pick a new profile picture from the camera or the gallery, crop it to a square,
 * preview it and upload it over the image socket. The "choosehead" extra picks the first step in
 * onCreate. Each activity result is then routed by request code: 1 (camera) and 2 (gallery) both
 * lead into the crop with code 3, whose bitmap is saved to headUrl and shUrl. The confirm button
 * runs HeadImage, which packs the file into a packet and sends it. The server's reply arrives
 * through FileReceive and goes to the handler, which on success stores shUrl under "image" in the
 * "myinfo" preferences and closes the screen.
 */
package com.torratia.fleethxt.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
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
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.socket.SuperImgClient;
import com.torratia.fleethxt.trferpro.ProduceAgreeUtil;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;

import java.io.File;
import java.io.FileInputStream;

public class MyHeadChooseActivity extends BaseChatActivity implements
		View.OnClickListener, IMessage, IFileMessage {
	private Button title_left_btns;
	private TextView title_name;
	private Button title_right_btn;
	private ImageView myhead_iv;
	private TextView choose_photo;
	private Button sure_btn;
	/**
	 * Set from the "choosehead" extra: "take" opens the camera, "album" opens the gallery, and any
	 * other value starts neither.
	 */
	String chooseheadStr = "";
	private File mPhotoFile;
	/**
	 * Target file handed to the camera in TakePicture and read back when request code 1 returns.
	 */
	private String mPhotoPath;
	private Uri photoUri;
	private Bitmap bitmap;
	private ProgressBar progressBar_head;
	String imgBase = "";
	boolean networkState;
	/**
	 * headUrl holds the saved cropped image and is later overwritten by HeadImage with a
	 * compressed copy; shUrl keeps the cropped path, and that is the path UploadSucc stores.
	 */
	String headUrl = "", shUrl = "";
	/**
	 * Preview loader settings: no memory or disk cache, so each display decodes the file again,
	 * and RGB_565 with in-sample scaling to lower memory use.
	 */
	DisplayImageOptions options;
	private String[] data;
	private RelativeLayout bottom_rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保持屏幕常亮
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 无标题布局
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.image_detail_default_bg)
		.showImageForEmptyUri(R.drawable.chat_nosdcard_bg) 
		.showImageOnFail(R.drawable.card_photofail) 
		.cacheInMemory(false)
		.cacheOnDisc(false) 
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
		
		// The picker starts before setContentView, but its result only comes back after this
		// method returns, so the views found below exist by the time doPhoto uses myhead_iv.
		chooseheadStr = this.getIntent().getExtras().getString("choosehead");
		if (chooseheadStr.equals("take")) {
			TakePicture();
		} else if (chooseheadStr.equals("album")) {
			PickPhoto();
		}

		setContentView(R.layout.my_head_choose);
		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);

		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.head));

		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.GONE);
		title_right_btn.setText(getString(R.string.take_photo_title));
		title_right_btn.setOnClickListener(this);

		myhead_iv = (ImageView) findViewById(R.id.myhead_iv);
		
		bottom_rl = (RelativeLayout) findViewById(R.id.bottom_rl);
		// Alpha 160 out of 255 leaves the bottom bar about 63% opaque.
		bottom_rl.getBackground().setAlpha(160);//0~255透明度值

		choose_photo = (TextView) findViewById(R.id.choose_photo);

		sure_btn = (Button) findViewById(R.id.sure_btn);
		sure_btn.setText(getString(R.string.sure_text));

		progressBar_head = (ProgressBar) findViewById(R.id.progressBar_head);
		progressBar_head.setVisibility(View.GONE);

		choose_photo.setOnClickListener(this);
		sure_btn.setOnClickListener(this);

		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the front, including after the camera, gallery and crop screens,
		// passing this activity to the shared socket clients.
		SuperClient.GetInstance().Init(this);
		SuperFileClient.GetInstance().InitFile(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btns:
			finish();
			break;
		case R.id.title_right_btn:
			TakePicture();
			break;
		case R.id.choose_photo:
			PickPhoto();
			break;
		case R.id.sure_btn:
			// Two checks guard the upload: no connection at all, or a network type that
			// IsNetWorkTypes rejects. Either one shows a toast and stops before HeadImage.
			networkState = SuperApp.detect(this);
			if (networkState == false) {
				SuperApp.SingleToast(this,
						getString(R.string.please_check_network_con),
						Toast.LENGTH_SHORT);
				return;
			}

			boolean iSp = SuperApp.IsNetWorkTypes(this);
			if (iSp == false) {
				SuperApp.SingleToast(this,
						getString(R.string.fleet_not_request),
						Toast.LENGTH_SHORT);
				return;
			}
			
			HeadImage();
			break;
		}
	}

	/**
	 * 拍照获取图片
	 */
	private void TakePicture() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Each call gets a new name from GetPhotoFileName. The empty file is created first and
			// its URI is passed as EXTRA_OUTPUT so the camera writes the photo there.
			mPhotoPath = "mnt/sdcard/DCIM/Camera/"
					+ AsynImageUtil.GetPhotoFileName();
			mPhotoFile = new File(mPhotoPath);
			if (!mPhotoFile.exists()) {
				mPhotoFile.createNewFile();
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
			startActivityForResult(intent, 1);
			
		} catch (Exception ex) {
			
		}
	}

	/**
	 * 从相册得到图片
	 */
	private void PickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, whether from the camera, the gallery or the crop,
		// closes this screen, so cancelling at any step returns to the caller.
		if (resultCode == RESULT_OK) {
			doPhoto(requestCode, data);
		} else {
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 选择图片后，获取图片的路径
	 * 
	 * @param requestCode
	 * @param data
	 */
	@SuppressWarnings("deprecation")
	private void doPhoto(int requestCode, Intent data) {
		try {
			// Camera (1) and gallery (2) only start the crop; an image is kept only after the crop
			// comes back with code 3.
			if (requestCode == 1) // 相机
			{
				File temp = new File(mPhotoPath);
				StartPhotoZoom(Uri.fromFile(temp));
			}

			if (requestCode == 2) // 从相册中选择
			{
				if (data == null) {
					SuperApp.SingleToast(this,
							getString(R.string.choice_image_error),
							Toast.LENGTH_SHORT);
					return;
				}

				photoUri = data.getData();
				if (photoUri == null) {
					SuperApp.SingleToast(this,
							getString(R.string.choice_image_error),
							Toast.LENGTH_SHORT);
					return;
				}

				StartPhotoZoom(photoUri);
			}

			if (requestCode == 3) {
				// Reads the cropped bitmap from the "data" extra, which the crop returns because
				// StartPhotoZoom sets return-data. The bitmap is compressed with a setting of 80,
				// saved under MYMCN and shown in the preview.
				Bundle extras = data.getExtras();
				if (extras != null) {

					bitmap = extras.getParcelable("data");
					
					bitmap = AsynImageUtil.CompressImage3(bitmap, 80);
					headUrl = AsynImageUtil.SaveMyHeadFile(
							MyHeadChooseActivity.this, SuperApp.MYMCN, bitmap);
					shUrl = headUrl;

					 imageLoader.displayImage("file://" + headUrl,
					 myhead_iv, options, animateFirstListener);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 图片剪切
	 * 
	 * @param uri
	 */
	private void StartPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪切
		intent.putExtra("crop", "true");
		// aspectX,aspectY是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// Square crop with aspect 1:1. If the handset info string contains any of the three
		// substrings checked, the output is 850 by 850; otherwise it is 300 by 300.
		String pType = SuperApp.GetHandSetInfo();
		if (pType.contains("sam") || pType.contains("三") || pType.contains("san")) {
			intent.putExtra("outputX", 850);
			intent.putExtra("outputY", 850);
		} else{
			 intent.putExtra("outputX", 300);
	        intent.putExtra("outputY", 300);
		}
		// outputX outputY 是剪裁图片的宽高
		
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 头像上传
	 */
	private void HeadImage() {
		try {
			progressBar_head.setVisibility(View.VISIBLE);

			// Passes this activity to the image socket client before the send below.
			SuperImgClient.GetInstance().InitImg(this);

			// 压缩图片
			bitmap = AsynImageUtil.CompressImage2(headUrl);
			headUrl = AsynImageUtil.SaveBitmapFile(MyHeadChooseActivity.this,
					SuperApp.MYMCN, bitmap);
			//转换成字节
			FileInputStream inptStream = new FileInputStream(headUrl);
		  	// The buffer length comes from available() on the freshly opened stream.
		  	int imgLen = inptStream.available();
			byte[] imgByte = new byte[imgLen];
			while ((inptStream.read(imgByte, 0, imgLen)) != -1) {
			}
			inptStream.close();
			// 获取网络类型
			byte netType;
			// The network type byte is 0x02 when IsNetWorkTypes returns false and 0x01 otherwise.
			boolean iSp = SuperApp.IsNetWorkTypes(this);
			if (iSp == false) {
				netType = 0x02;
			} else {
				netType = 0x01;
			}
			String uid = SuperApp.GetMcnRules(SuperApp.MYMCN);
			// Builds the packet from command byte 0x31, the network type, the uid formatted from
			// MYMCN by GetMcnRules, the length and the bytes. SendFile then sends
			// ProduceAgreeUtil.OutAllData, so the packet must be built before the send.
			ProduceAgreeUtil.BurnSendHeadMsg((byte) 0x31, netType, uid,
					imgByte.length, imgByte);
			// Refreshes SuperApp.MYYUE from the "yue" entry in "myinfo", defaulting to 0.
			SuperApp.MYYUE = MyHeadChooseActivity.this.getSharedPreferences(
					"myinfo", Context.MODE_PRIVATE).getInt("yue", 0);

			boolean isSend = SuperImgClient.GetInstance().SendFile(
					ProduceAgreeUtil.OutAllData);
			// A false send hides the spinner and shows a failure toast but keeps the screen open;
			// otherwise the spinner stays until FileReceive reports.
			if (isSend == false) {
				progressBar_head.setVisibility(View.GONE);
				SuperApp.SingleToast(this, getString(R.string.upload_fail),
						Toast.LENGTH_SHORT);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			progressBar_head.setVisibility(View.GONE);
			SuperApp.SingleToast(this, getString(R.string.upload_fail),
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void Connect() {

	}

	@Override
	public void Receive(String xml) {
	}

	@Override
	public void Error(Exception ex) {

	}

	@Override
	public void DisConnect() {

	}

	@Override
	public void FileConnect() {

	}

	@Override
	public void FileReceive(final String xml) {
		// Only the exact reply "succhead" counts as success (what 1); any other text is a failure
		// (what 2). The message goes through handler, so the views are changed on the thread that
		// built it.
		Message m = new Message();
		if (xml.equals("succhead")) {
			m.what = 1;
		} else {
			m.what = 2;
		}
		handler.sendMessage(m);
	}

	/**
	 * 头像上传成功
	 */
	private void UploadSucc(){
		System.out.println("shUrl==========="+shUrl);
		// Stores shUrl, the cropped file path, under "image" in "myinfo", which is the key
		// MyInfoActivity reads for its avatar.
		final SharedPreferences sp = this.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		sp.edit().putString("image", shUrl).commit();
		SuperApp.SingleToast(this, getString(R.string.upload_success),
				Toast.LENGTH_SHORT);
		finish();
	}
	/**
	 * Created as a field, so it is bound to the thread that constructs the activity. What 1 hides
	 * the spinner and finishes through UploadSucc, and what 2 shows a failure and closes. What 9
	 * hides the spinner, calls UpdateYueValue and shows the code_yue_isu message without closing.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				    progressBar_head.setVisibility(View.GONE);
					UploadSucc();
					
			}
			if(msg.what==2){
				progressBar_head.setVisibility(View.GONE);
				SuperApp.SingleToast(MyHeadChooseActivity.this,
						getString(R.string.upload_fail), Toast.LENGTH_SHORT);
				finish();
			}
			if (msg.what == 9) {
				progressBar_head.setVisibility(View.GONE);
				SuperApp.UpdateYueValue(MyHeadChooseActivity.this);
				SuperApp.SingleToast(MyHeadChooseActivity.this, getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
			}
		}
	};
	
	@Override
	public void FileError(Exception ex) {
		
	}

	@Override
	public void FileDisConnect() {
		
	}
}
