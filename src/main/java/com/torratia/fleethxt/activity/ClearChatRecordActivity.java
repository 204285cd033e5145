/*
 * Offers three ways to clear local data: the message list, all chat records, and the cache. Each
 * button opens an AlertDialog, and only its positive button changes anything, through the
 * SQLiteDatabaseDao singleton, after which a toast shows. Clearing the cache resets the
 * "dataversion" preferences to "0", deletes the files under FileOperate.SD_FIRST_PATH, and removes
 * chat rows whose extension2 is "1". It then rebuilds the folders and empties reservedthreetwo.
 * onCreate copies the stored mcn into SuperApp.MYMCN, and onResume registers this screen with
 * SuperFileClient, whose callbacks are empty here.
 */
package com.torratia.fleethxt.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.speech.FileOperate;
import com.torratia.fleethxt.sql.SQLiteDatabaseDao;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;

import java.io.File;

/**
 * Implements IFileMessage so the activity can be handed to SuperFileClient.InitFile; all four
 * callbacks do nothing.
 */
public class ClearChatRecordActivity extends BaseActivity implements OnClickListener,IFileMessage{

	private Button title_left_btns;
	private TextView title_name;
	
	private Button clear_msglist;
	private Button clear_chatcord;
	private Button clear_cache;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clear_chat_record);
		
		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.cache_record_title));
		
		clear_msglist = (Button)findViewById(R.id.clear_msglist);
		clear_chatcord = (Button)findViewById(R.id.clear_chatcord);
		clear_cache = (Button)findViewById(R.id.clear_cache);
		clear_msglist.setOnClickListener(this);
		clear_chatcord.setOnClickListener(this);
		clear_cache.setOnClickListener(this);
		// Copies the saved mcn into the static SuperApp.MYMCN, or an empty string if none was ever
		// stored, so other code reading that field sees this value.
		SharedPreferences setinfo = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		String mcn = setinfo.getString("mcn", "");
		SuperApp.MYMCN = mcn;
		
		MyApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so this screen is passed to the file client again after the user
		// returns from another one.
		SuperFileClient.GetInstance().InitFile(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.clear_msglist:
				ClearMsgList();
				break;
			case R.id.clear_chatcord:
				ClearAllChatRecord();
				break;
			case R.id.clear_cache:
				ClearCacheRecord();
				break;
			case R.id.title_left_btns:
				this.finish();
				break;
			default:
				break;
		}
	}
	
	
	//清除消息列表
	private void ClearMsgList(){
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.prompt_text))
		.setMessage(getString(R.string.cache_record_prompt_content))
		.setPositiveButton(getString(R.string.sure_text),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs only after confirmation; the table name is passed with a null where
						// clause and null arguments, so no row filter is applied.
						SQLiteDatabaseDao.getInstance(ClearChatRecordActivity.this).DeleteValue(
								"reservedthreethree", null, null);
						SuperApp.SingleToast(ClearChatRecordActivity.this,getString(R.string.alerdy_clear), Toast.LENGTH_SHORT);
					}
				})
		.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	
	//清除所有聊天记录
	private void ClearAllChatRecord(){
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.prompt_text))
		.setMessage(getString(R.string.sure_clear_chatrecord))
		.setPositiveButton(getString(R.string.sure_text),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The three tables are cleared by separate calls with no transaction
						// around them; if a later call throws, the earlier tables stay cleared.
						SQLiteDatabaseDao.getInstance(ClearChatRecordActivity.this).DeleteValue(
								"friendchat", null, null);
						SQLiteDatabaseDao.getInstance(ClearChatRecordActivity.this).DeleteValue(
								"groupchat", null, null);
						
						SQLiteDatabaseDao.getInstance(ClearChatRecordActivity.this).DeleteValue(
								"reservedthreetwo", null, null);
						
						SuperApp.SingleToast(ClearChatRecordActivity.this,getString(R.string.alerdy_clear), Toast.LENGTH_SHORT);
					}
				})
		.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	
	//清除缓存
	private void ClearCacheRecord(){
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.prompt_text))
		.setMessage(getString(R.string.sure_clear_cacherecord))
		.setPositiveButton(getString(R.string.sure_text),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Any exception here skips the remaining steps and is only printed, so the
						// "cleared" toast below still appears.
						try {
							// Version values are reset before anything is deleted, so they are "0"
							// even if a later step fails.
							ClearVersionNumber();
							
							File fileimg = new File(FileOperate.SD_FIRST_PATH);
							FileOperate.DeleteFiles(fileimg);
							// Only friendchat and groupchat rows whose extension2 column equals
							// "1" are removed; all other chat rows are kept.
							String whereClause = "extension2=?";
							SQLiteDatabaseDao.getInstance(ClearChatRecordActivity.this).DeleteValue(
									"friendchat",whereClause, new String[]{"1"});
							SQLiteDatabaseDao.getInstance(ClearChatRecordActivity.this).DeleteValue(
									"groupchat",whereClause, new String[]{"1"});

							//创建文件夹
							FileOperate.CreateMcnFile(ClearChatRecordActivity.this);
							
							// Reached only if every earlier cache step succeeded; then
							// reservedthreetwo is emptied just as the clear-all action does.
							SQLiteDatabaseDao.getInstance(ClearChatRecordActivity.this).DeleteValue(
									"reservedthreetwo", null, null);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						SuperApp.SingleToast(ClearChatRecordActivity.this,getString(R.string.alerdy_clear), Toast.LENGTH_SHORT);
					}
				})
		.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	
	//清空本地版本号记录
	private void ClearVersionNumber(){
		// Each edit() is committed separately, giving three synchronous writes that leave fdlistv,
		// myinfov and gpv all set to "0".
		SharedPreferences setinfo = getSharedPreferences("dataversion", Context.MODE_PRIVATE);
		setinfo.getString("fdlistv", "");
		setinfo.edit().putString("fdlistv", "0").commit();
		setinfo.edit().putString("myinfov", "0").commit();
		setinfo.edit().putString("gpv", "0").commit();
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
