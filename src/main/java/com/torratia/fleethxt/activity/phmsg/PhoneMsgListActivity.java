/*
 * Lists the stored conversations for the current SuperApp.MYMCN and opens PhoneMsgChatActivity for
 * one of them, or for a new message from the title button. fillList rebuilds the adapter, the
 * empty-state text and the count on every resume, so changes made in the chat screen show on
 * return. A long press stores the row's phone in intentphone, and deleteonSelect reads it from
 * there. The row's name, phone, content and draft flag come from its model's extension fields and
 * go to the chat screen as extras.
 */
package com.torratia.fleethxt.activity.phmsg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.activity.BaseActivity;
import com.torratia.fleethxt.adapter.PhoneMsgListAdapter;
import com.torratia.fleethxt.model.PhoneMsgListModel;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperFileClient;
import com.torratia.fleethxt.sql.PhoneMsgListDao;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.SuperApp;
import com.torratia.fleethxt.view.MyListView;

import java.util.List;

public class PhoneMsgListActivity extends BaseActivity implements View.OnClickListener,IMessage,IFileMessage{

	private Button title_left_btns;
	private ImageButton title_right_btn;
	private TextView title_name,contact_count,no_data_tv;
	
	private MyListView pm_list;
	
	private List<PhoneMsgListModel> listPML;
	private PhoneMsgListAdapter adapt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phone_msg_list);
		
        title_left_btns=(Button) findViewById(R.id.title_left_btns);
		title_name=(TextView) findViewById(R.id.title_name);
		title_right_btn=(ImageButton) findViewById(R.id.title_right_btn);
		
		title_left_btns.setVisibility(View.VISIBLE);
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setBackgroundResource(R.drawable.pm_ed_msg_btn);

		title_left_btns.setOnClickListener(this);
        title_right_btn.setOnClickListener(this);
		title_name.setText(getString(R.string.phone_msg));
		
		no_data_tv=(TextView) findViewById(R.id.no_data_tv);
		
		pm_list=(MyListView) findViewById(R.id.pm_list);
		pm_list.setDividerHeight(0);
		// The footer row counts as a list position, so the click handlers ignore positions at or
		// past the adapter count.
		View footView= getLayoutInflater().inflate(R.layout.contact_list_footview, null, false);
		pm_list.addFooterView(footView);
		
		contact_count=(TextView) findViewById(R.id.contact_count);
		contact_count.setOnClickListener(this);	

		MyApplication.getInstance().addActivity(this);
		
		pm_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {				
				
				if (position >= adapt.getCount()) {
					return;
				}
				String name=((PhoneMsgListModel) adapt.getItem(position)).getExtension1();
				// Extension2 holds the phone. Extension1, 3 and 7 give the name, last content and
				// draft flag that the chat screen expects.
				intentphone=((PhoneMsgListModel) adapt.getItem(position)).getExtension2();
				String content=((PhoneMsgListModel) adapt.getItem(position)).getExtension3();
				String draft=((PhoneMsgListModel) adapt.getItem(position)).getExtension7();
				
                Intent mintent = new Intent();
                mintent.setClass(PhoneMsgListActivity.this,PhoneMsgChatActivity.class);
                //跳转
                Bundle bundle = new Bundle();
                bundle.putString("fname", name);
                bundle.putString("fphone", intentphone);
                bundle.putString("content", content);
                bundle.putString("draft", draft);
                mintent.putExtras(bundle);
                startActivity(mintent);
            }
        });

		pm_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {  
			@Override  
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {

				if (position >= adapt.getCount()) {
					return false;
				}
				// The phone goes into the field because the delete dialog's callback has no access
				// to the position. Returning true consumes the long press, so onItemClick does not
				// also fire.
				intentphone=((PhoneMsgListModel) adapt.getItem(position)).getExtension2();
				String name=((PhoneMsgListModel) adapt.getItem(position)).getExtension1();
				
				String[] deleteString={getString(R.string.choice_delete)};
				AlertDialog dialog = new AlertDialog.Builder(PhoneMsgListActivity.this)
				.setTitle(name)  
                .setItems(deleteString, deleteonSelect)  
                .create();  
				dialog.show();
				
				return true;                
			}  
		});  
	}	
	/**
	 * The dialog has a single item, so which 0 is the delete choice. Confirming deletes every
	 * stored row for intentphone and rebuilds the list.
	 */
	DialogInterface.OnClickListener deleteonSelect = new DialogInterface.OnClickListener() 
	{  
		public void onClick(DialogInterface dialog, int which)
		{ 
			switch(which)
			{
			case 0:
				new AlertDialog.Builder(PhoneMsgListActivity.this).setTitle(getString(R.string.delete_current_msg)).setMessage(getString(R.string.sure_delete_msg))
				.setPositiveButton(getString(R.string.sure_text),new DialogInterface.OnClickListener(){ 
					public void onClick(DialogInterface dialoginterface, int i){ 						
						PhoneMsgListDao.DeletePmListData(PhoneMsgListActivity.this,intentphone);
						fillList();						
					} 
				})
				.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener(){ 
					public void onClick(DialogInterface dialoginterface, int i){} 
				}).show();
				break;
			default:
				break;
			}
		} 
	};
	String intentphone="";
	/**
	 * Only the file client is registered here; the chat screen re-registers the message client.
	 */
	protected void onResume() {
		super.onResume();
		SuperFileClient.GetInstance().InitFile(this);
		
		fillList();		
	}
	private void fillList() {
		listPML=PhoneMsgListDao.GetPhoneMsgList(PhoneMsgListActivity.this,SuperApp.MYMCN);
		
		// With 3 rows, for example, the count reads "3" plus the suffix, and the empty-state text
		// is hidden.
		if(listPML.size()>0)
        {
        	no_data_tv.setVisibility(View.GONE);
        	contact_count.setVisibility(View.VISIBLE);
        	contact_count.setText(new StringBuilder().append(listPML.size()).append("个会话").toString());
        }
        else
        {
        	no_data_tv.setVisibility(View.VISIBLE);
        	contact_count.setVisibility(View.GONE);
        }
		
		
		adapt = new PhoneMsgListAdapter(listPML,this);		
		pm_list.setAdapter(adapt);
		adapt.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btns:
			finish();
			break;
		case R.id.title_right_btn:
			
			Intent mintent = new Intent();
			mintent.setClass(PhoneMsgListActivity.this,PhoneMsgChatActivity.class);
            //跳转
            Bundle bundle = new Bundle();
            // The chat screen treats the literal "null" as an absent value, so it opens empty with
            // the default title.
            bundle.putString("fname", "null");
            bundle.putString("fphone", "null");
            bundle.putString("content", "null");
            bundle.putString("draft", "null");
            mintent.putExtras(bundle);
            startActivity(mintent);      
		 break;		
		default:
			break;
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
	public void FileReceive(String packet) {
	}
	@Override
	public void FileError(Exception ex) {
	}
	@Override
	public void FileDisConnect() {
	}
}
