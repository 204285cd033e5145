/*
 * Shows the current user's saved favorites in a list and reloads them from MyFavoriteDao each time
 * the screen resumes, showing a placeholder text when there are none. A tap copies the row's id,
 * content, mark, image and time into a Bundle and opens MyFavoriteDetailActivity. A long press
 * stores the row id in favid and offers a delete choice; confirming it removes that row and
 * reloads the list. SuperApp.MYMCN is read from preferences in onCreate, before fillList uses it
 * in onResume.
 */
package com.torratia.fleethxt.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.adapter.MyFavoriteAdapter;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.sql.MyFavoriteDao;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的收藏
 *
 */
public class MyFavoriteActivity extends BaseChatActivity implements OnClickListener, IMessage, IFileMessage {
	private Button title_left_btns;
	private TextView title_name;
	private ListView myfavorite_list;
	private MyFavoriteAdapter adapt;
	/**
	 * Rows returned by MyFavoriteDao. List positions index straight into it, so it must be
	 * replaced together with the adapter, as fillList does.
	 */
	private ArrayList<HashMap<String, Object>> MyFavListData;
	private TextView no_fav_txt;
	/**
	 * Id of the row last long-pressed. The delete confirmation reads it later, so it must be set
	 * before the choice dialog opens.
	 */
	String favid="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_favorite_list);

		title_left_btns = (Button) findViewById(R.id.title_left_btns);
		title_left_btns.setVisibility(View.VISIBLE);
		title_left_btns.setOnClickListener(this);
		
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.my_fav));
		
		myfavorite_list = (ListView) findViewById(R.id.myfavorite_list);
		no_fav_txt = (TextView) findViewById(R.id.no_fav_txt);
		
		myfavorite_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each row map must hold non-null values under these five keys, since toString is
				// called on each one. The local favid here is separate from the field that
				// deletion uses.
				String favcontent=MyFavListData.get(position).get("favcontent").toString();
				String favid=MyFavListData.get(position).get("id").toString();
				String mark=MyFavListData.get(position).get("mark").toString();
				String image=MyFavListData.get(position).get("image").toString();
				String time=MyFavListData.get(position).get("time").toString();

				Intent intent=new Intent();
				intent.setClass(MyFavoriteActivity.this, MyFavoriteDetailActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("favid", favid);
				bundle.putString("favcontent", favcontent);
				bundle.putString("mark", mark);
				bundle.putString("image", image);
				bundle.putString("time", time);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		myfavorite_list.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored in the field rather than a local because the confirm listener runs later,
				// after this method has returned.
				favid=MyFavListData.get(position).get("id").toString();
				String[] choices = { getString(R.string.choice_delete) };
				AlertDialog dialog = new AlertDialog.Builder(MyFavoriteActivity.this).setItems(choices,deleteonSelect).create();
				dialog.show();
				// Returning true consumes the long press, so the item click does not also open the
				// detail screen.
				return true;
			}
		});
		
		// Read here, before onResume runs, so that fillList queries with the stored value; a
		// missing entry yields the empty string.
		SuperApp.MYMCN=getSharedPreferences("myinfo", Context.MODE_PRIVATE)
				.getString("mcn", "");
		
		// 把该activity添加到Application中的List里
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up edits or deletions made in the detail screen once it
		// finishes.
		fillList();
		
		SuperFileClient.GetInstance().InitFile(this);
	}
	
	/**
	 * 填充收藏列表
	 */
	private void fillList(){
		// Queries by SuperApp.MYMCN. For example, zero rows makes no_fav_txt VISIBLE, while any
		// rows hide it.
		MyFavListData=MyFavoriteDao.GetMyFavListData(this, SuperApp.MYMCN);
		if(MyFavListData.size()>0){
			no_fav_txt.setVisibility(View.GONE);
		}else{
			no_fav_txt.setVisibility(View.VISIBLE);
		}
		// A fresh adapter over the new list keeps the positions used by the click listeners in
		// step with what is shown.
		adapt=new MyFavoriteAdapter(MyFavListData, this, animateFirstListener, imageLoader);
		myfavorite_list.setAdapter(adapt);
		adapt.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btns:
			finish();
			break;
		}
	}
	
	
	/**
	 * 长按列表项后的选择监听事件
	 */
	DialogInterface.OnClickListener deleteonSelect = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Index 0 is the only entry in choices, which is the delete option.
			switch (which) {
			case 0:
				new AlertDialog.Builder(MyFavoriteActivity.this)
				.setTitle(getString(R.string.delete_current_msg))
				.setMessage(getString(R.string.sure_delete_msg))
				.setPositiveButton(getString(R.string.sure_text),
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
				int whichButton) {//确定

				// Deletes by the favid captured at long-press time, then refills the list so the
				// removed row disappears.
				MyFavoriteDao.DeleteFav(MyFavoriteActivity.this,favid);
				fillList();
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
