/*
 * Lists the chongzhi records stored for the current user, read through ChongzhiRecordDao. When
 * there are none, it shows an empty-state text. Each resume registers this activity as the
 * file-socket listener and rebuilds the list; the file callbacks themselves do nothing. The back
 * button finishes the screen.
 */
package com.torratia.fleethxt.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.adapter.ChongzhiRecordAdapter;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.sql.ChongzhiRecordDao;
import com.torratia.fleethxt.util.SuperApp;

import java.util.ArrayList;
import java.util.HashMap;

public class ChongzhiRecordActivity extends BaseActivity implements View.OnClickListener, IFileMessage{
	private Button title_left_btns;//左边按钮
	private TextView title_name;//标题
	private ListView chongzhi_record_list;
	private ChongzhiRecordAdapter adapt;
	private TextView no_cr_txt;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chongzhi_record);
		title_left_btns=(Button) findViewById(R.id.title_left_btns);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		title_name= (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.chongzhi_record_title));
        
        chongzhi_record_list=(ListView)findViewById(R.id.chongzhi_record_list);
        no_cr_txt=(TextView)findViewById(R.id.no_cr_txt);
        // The own id is loaded in onCreate, before onResume calls fillList, which uses it as the
        // query key.
        SharedPreferences sharedata=getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		SuperApp.MYMCN =  sharedata.getString("mcn", "");
	}
	//填充数据列表
	private void fillList(){
		ArrayList<HashMap<String,Object>> ChongzhiListData = ChongzhiRecordDao.GetChongzhiListData(this,SuperApp.MYMCN);
		// The empty-state text is shown only when no rows are returned; the adapter is set either
		// way, so an empty list just shows no rows.
		if(ChongzhiListData.size()>0){
			no_cr_txt.setVisibility(View.GONE);
		}else{
			no_cr_txt.setVisibility(View.VISIBLE);
		}
		// A new adapter is built on every call, so each resume shows a fresh database read.
		adapt=new ChongzhiRecordAdapter(ChongzhiListData,this);
		chongzhi_record_list.setAdapter(adapt);
		adapt.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btns:
			finish();
			break;
		default:
			break;
		}		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-registered on every resume, so file-socket callbacks reach this screen while it is in
		// front.
		SuperFileClient.GetInstance().InitFile(this);
		fillList();
	}
	@Override
	public void FileConnect() {
		
	}
	@Override
	public void FileReceive(String xml) {
		
	}
	@Override
	public void FileError(Exception ex) {
		
	}
	@Override
	public void FileDisConnect() {
		
	}
}
