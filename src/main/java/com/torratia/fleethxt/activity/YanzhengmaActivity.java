/*
 * Shows an image code generated by the BPUtil singleton and checks typed input against it. Tapping
 * the image replaces it with a new bitmap, and the button shows a toast saying whether the trimmed
 * entry equals BPUtil's current code.
 */
package com.torratia.fleethxt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.util.BPUtil;

public class YanzhengmaActivity extends Activity{
	private ImageView imageview;
	private EditText et;
	private Button btn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yanzhengma);
		
		imageview = (ImageView)findViewById(R.id.imageview);
		et = (EditText) findViewById(R.id.et);
		btn = (Button)findViewById(R.id.yanzheng);
		
		// The first image is generated when the screen opens, so a code exists before any check.
		imageview.setImageBitmap(BPUtil.getinstance().createBitmap());
		
		
		imageview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageview.setImageBitmap(BPUtil.getinstance().createBitmap());
			}
		});
		
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String code = et.getText().toString().trim();
				// The comparison is exact and case-sensitive, and only the input is trimmed.
				if(code.equals(BPUtil.getinstance().getCode())){
					Toast.makeText(YanzhengmaActivity.this, getString(R.string.validation_success), 2000).show();
				}else{
					Toast.makeText(YanzhengmaActivity.this, getString(R.string.input_validation_error), 2000).show();
				}
			}
		});
		
		
	}

}
