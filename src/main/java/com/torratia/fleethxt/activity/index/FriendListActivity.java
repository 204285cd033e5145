/*
 * Shows the contact screen: friends are read from the local FriendListDao store, sorted with
 * PinyinComparator and bound to a list that has one header row of shortcut entries and a footer
 * holding the contact count. onCreate registers a broadcast receiver and builds the views, and
 * onResume then loads the list. The side bar jumps to a letter, and the search box re-filters the
 * list on each keystroke. A socket Receive callback posts to a Handler that reloads the list. The
 * "android.intent.action.newhFriend" broadcast shows the new-friend marker, which is hidden again
 * on tap or by a stored flag.
 */
package com.torratia.fleethxt.activity.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.activity.BaseChatActivity;
import com.torratia.fleethxt.activity.FriendAddActivity;
import com.torratia.fleethxt.activity.FriendChatActivity;
import com.torratia.fleethxt.activity.FriendInfoActivity;
import com.torratia.fleethxt.activity.GroupAllActivity;
import com.torratia.fleethxt.activity.NewFriendActivity;
import com.torratia.fleethxt.activity.PSCListActivity;
import com.torratia.fleethxt.activity.phmsg.PhoneMsgListActivity;
import com.torratia.fleethxt.adapter.FriendListAdapter;
import com.torratia.fleethxt.img.ImageDownLoad;
import com.torratia.fleethxt.model.SortModel;
import com.torratia.fleethxt.socket.IFileMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.speech.FileOperate;
import com.torratia.fleethxt.sql.FriendListDao;
import com.torratia.fleethxt.util.CharacterParser;
import com.torratia.fleethxt.util.MyApplication;
import com.torratia.fleethxt.util.PinyinComparator;
import com.torratia.fleethxt.util.SuperApp;
import com.torratia.fleethxt.view.ClearEditText;
import com.torratia.fleethxt.view.MyListView;
import com.torratia.fleethxt.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FriendListActivity extends BaseChatActivity implements View.OnClickListener,
        IMessage, IFileMessage {
    private TextView title_name;
    private SideBar sideBar;
    private ImageView new_friend_statu;

    private TextView dialog;
    private MyListView sortListView;
    private ClearEditText mClearEditText;
    private FriendListAdapter adapter;
    private CharacterParser characterParser;
    private TextView contact_count;
    /**
     * Rows currently loaded from FriendListDao; both fillList and filterData replace it with a
     * fresh read, so it never holds edits made on this screen.
     */
    private List<SortModel> SourceDateList;
    private int FriendsCountStr = 0;
    private PinyinComparator pinyinComparator;
    private Button add_friend_btn;
    private TextView no_friend_txt;
    private LinearLayout new_friend, dingyue, gongzhonghao, haixintong_xiaobian_ly,
            phone_msg_ly, all_group;
    /**
     * Scroll state of the list, first taken in initViews before any adapter is set and refreshed
     * in onPause, then applied by fillList so a resume returns to the same scroll position.
     */
    private Parcelable listState;
    private UIReceiver uIReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contact_list);
        // Caches the user's stored "mcn" value in SuperApp.MYMCN, or "" when none has been saved.
        SuperApp.MYMCN = getSharedPreferences("myinfo", Context.MODE_PRIVATE).getString("mcn", "");
        uIReceiver = new UIReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.newhFriend");
        // Paired with unregisterReceiver in onDestroy; the receiver lives as long as the activity.
        registerReceiver(uIReceiver, intentFilter);
        initViews();
        MyApplication.getInstance().addActivity(this);
        // This first read is used only to start head image downloads; onResume reloads and sorts
        // the list before anything is shown.
        SourceDateList = FriendListDao.GetFriendListData(FriendListActivity.this);
        ImageDownLoad.GetInstance().DownFriendHead(this, SourceDateList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences fs = getSharedPreferences("firstactivity", Context.MODE_PRIVATE);
        // The marker is hidden once the "firstnf" preference holds "1"; any other value, or a
        // missing key, leaves it as it is.
        if (fs.getString("firstnf", "").equals("1")) {
            new_friend_statu.setVisibility(View.GONE);
        }
        // Runs on every resume, so friends added or removed on other screens show up when the user
        // comes back.
        fillList();
        // Hands this activity to the shared SuperClient instance; Receive below belongs to the
        // IMessage interface this activity implements.
        SuperClient.GetInstance().Init(this);
    }

    /**
     * 加载好友数据
     */
    @SuppressWarnings("unchecked")
    public void fillList() {
        // Always rereads from the DAO and builds a new adapter, so the sideBar listener and the
        // item click handler use the adapter created here.
        SourceDateList = FriendListDao.GetFriendListData(this);
        int friendCount = SourceDateList.size();
        pinyinComparator = new PinyinComparator();
        Collections.sort(SourceDateList, pinyinComparator);
        adapter = new FriendListAdapter(this, SourceDateList, animateFirstListener, imageLoader);
        sortListView.setAdapter(adapter);
        // Reapplies the scroll position saved in initViews or onPause after the new adapter has
        // reset the list.
        sortListView.onRestoreInstanceState(listState);
        if (friendCount != 0) {
            no_friend_txt.setVisibility(View.GONE);
            sideBar.setVisibility(View.VISIBLE);
            // The count is the number followed by the contact_count string, so 3 friends give "3"
            // plus that suffix.
            contact_count.setText(friendCount + getString(R.string.contact_count));
            contact_count.setVisibility(View.VISIBLE);
        } else {
            no_friend_txt.setVisibility(View.VISIBLE);
            contact_count.setVisibility(View.GONE);
        }
    }

    /**
     * Created on the activity's thread, so fillList runs on the UI thread even when Receive is
     * called from elsewhere; what 1 reloads and stores "firstfriendlist" = 1, and what 2 shows a
     * failure toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                fillList();
                SharedPreferences setinfo = getSharedPreferences("firstactivity",
                        Context.MODE_PRIVATE);
                setinfo.edit().putInt("firstfriendlist", 1).commit();
            }
            if (msg.what == 2) {
                SuperApp.SingleToast(FriendListActivity.this,
                        getString(R.string.request_fails), Toast.LENGTH_SHORT);
            }
        }
    };

    private void initViews() {
        add_friend_btn = (Button) findViewById(R.id.add_friend_btn);
        add_friend_btn.setOnClickListener(this);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(getString(R.string.contact_text));
        no_friend_txt = (TextView) findViewById(R.id.no_friend_txt);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter returns an index into its own data; adding the header count (one
                // header) turns it into a list position, and a result of -1 leaves the selection
                // unchanged.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position + sortListView.getHeaderViewsCount());
                }
            }
        });

        sortListView = (MyListView) findViewById(R.id.country_lvcountry);
        View headView = getLayoutInflater().inflate(R.layout.contact_list_headview, null);
        // Because of this header, list positions are one ahead of adapter indexes, which is why
        // the item click handler subtracts 1.
        sortListView.addHeaderView(headView);

        // 保存状态
        listState = sortListView.onSaveInstanceState();
        new_friend = (LinearLayout) findViewById(R.id.new_friend);
        all_group = (LinearLayout) findViewById(R.id.all_group);
        dingyue = (LinearLayout) findViewById(R.id.dingyue);
        gongzhonghao = (LinearLayout) findViewById(R.id.gongzhonghao);
        haixintong_xiaobian_ly = (LinearLayout) findViewById(R.id.haixintong_xiaobian_ly);
        phone_msg_ly = (LinearLayout) findViewById(R.id.phone_msg_ly);
        new_friend_statu = (ImageView) findViewById(R.id.new_friend_statu);
        new_friend_statu.setVisibility(View.GONE);
        // The phone message entry is shown only when IsNetWorkTypes reports false, and hidden
        // otherwise.
        boolean isNetWork = SuperApp.IsNetWorkTypes(this);
        if (!isNetWork) {
            phone_msg_ly.setVisibility(View.VISIBLE);
        } else {
            phone_msg_ly.setVisibility(View.GONE);
        }
        new_friend.setOnClickListener(this);
        all_group.setOnClickListener(this);
        dingyue.setOnClickListener(this);
        gongzhonghao.setOnClickListener(this);
        haixintong_xiaobian_ly.setOnClickListener(this);
        phone_msg_ly.setOnClickListener(this);
        View footView = getLayoutInflater().inflate(R.layout.contact_list_footview, null, false);
        sortListView.addFooterView(footView);
        contact_count = (TextView) findViewById(R.id.contact_count);
        contact_count.setOnClickListener(this);

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the first friend row gives position 1, which maps to adapter item 0;
                // "fstatu" is always sent as "0" from this screen.
                String fid = ((SortModel) adapter.getItem(position - 1)).getUid();
                String fmark = ((SortModel) adapter.getItem(position - 1)).getFmark();
                String fhead = ((SortModel) adapter.getItem(position - 1)).getImage();
                Intent intent = new Intent();
                intent.setClass(FriendListActivity.this, FriendInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("friendid", fid);
                bundle.putString("friendmark", fmark);
                bundle.putString("friendhead", fhead);
                bundle.putString("fstatu", "0");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        // Clearing focus keeps the search box from taking input when the screen opens; each text
        // change then reruns filterData with the full current text.
        mClearEditText.clearFocus();
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved here and restored by the fillList call in the next onResume.
        listState = sortListView.onSaveInstanceState();
    }

    @Override
    public void onClick(View v) {
        // The "funsc" preferences decide whether the subscription and public account entries may
        // open.
        SharedPreferences sp = getSharedPreferences("funsc", Context.MODE_PRIVATE);
        switch (v.getId()) {
            case R.id.add_friend_btn:
                Intent intent = new Intent(this, FriendAddActivity.class);
                startActivity(intent);
                break;
            case R.id.new_friend:
                new_friend_statu.setVisibility(View.GONE);
                Intent data = new Intent();
                // This action differs from the "newhFriend" action the receiver filters on, so
                // sending it does not show the marker again.
                data.setAction("android.intent.action.newhFriendh");
                this.sendBroadcast(data);
                Intent intent1 = new Intent(this, NewFriendActivity.class);
                startActivity(intent1);
                break;
            case R.id.all_group:
                Intent intent2 = new Intent(this, GroupAllActivity.class);
                startActivity(intent2);
                break;
            case R.id.dingyue:
                // Opens PSCListActivity with psctype "1" only when "fsc" is "1"; otherwise a toast
                // joins the sc and service_is_close strings.
                if (sp.getString("fsc", "").equals("1")) {
                    Intent intent3 = new Intent(this, PSCListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("psctype", "1");
                    intent3.putExtras(bundle);
                    startActivity(intent3);
                } else {
                    SuperApp.SingleToast(this, getString(R.string.sc) + getString(R.string.service_is_close), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.gongzhonghao:
                // Same gate as above, using the "fps" key and psctype "2".
                if (sp.getString("fps", "").equals("1")) {
                    Intent intent4 = new Intent(this, PSCListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("psctype", "2");
                    intent4.putExtras(bundle);
                    startActivity(intent4);
                } else {
                    SuperApp.SingleToast(this, getString(R.string.ps) + getString(R.string.service_is_close), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.haixintong_xiaobian_ly:
                // Opens a chat directly, with a fixed friend id, the haixintong_xiaobian label and
                // a head image path under FileOperate.SD_FOUR_PATH.
                Intent intent5 = new Intent(this, FriendChatActivity.class);
                Bundle b = new Bundle();
                b.putString("friendid", "LfU2vkfCBZo=");
                b.putString("friendmark", getString(R.string.haixintong_xiaobian));
                b.putString("friendhead", FileOperate.SD_FOUR_PATH + "h68");
                intent5.putExtras(b);
                startActivity(intent5);
                break;
            case R.id.phone_msg_ly:
                String myphone = getSharedPreferences("myinfo", Context.MODE_PRIVATE).getString("phone", "");
                // The phone message list opens only when a non-empty phone is stored under
                // "myinfo"; otherwise the user is asked to bind one.
                if (myphone.length() > 0) {
                    Intent intent6 = new Intent(this, PhoneMsgListActivity.class);
                    startActivity(intent6);
                } else {
                    SuperApp.SingleToast(this, getString(R.string.please_binding_phone), Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 好友列表过滤-根据输入字符匹配
     */
    @SuppressWarnings("unchecked")
    private void filterData(String filterStr) {
        // The full list is read again from the DAO on each call, so clearing the filter always
        // restores every friend.
        List<SortModel> filterDateList = new ArrayList<SortModel>();//过滤后的数据列表
        SourceDateList = FriendListDao.GetFriendListData(this);//原始数据集
        if (TextUtils.isEmpty(filterStr)) {
            // An empty or null filter shows the whole list, with no matching applied.
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            //模糊查询
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getFmark();
                // A friend matches when the filter appears anywhere in fmark, ignoring case, or
                // when getSelling(fmark) starts with it; for example "zh" matches a mark
                // containing "Zh" or one whose getSelling result begins with "ZH".
                if (name.toUpperCase().indexOf(
                        filterStr.toString().toUpperCase()) != -1
                        || characterParser.getSelling(name).toUpperCase()
                        .startsWith(filterStr.toString().toUpperCase())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        pinyinComparator = new PinyinComparator();
        Collections.sort(filterDateList, pinyinComparator);
        adapter = new FriendListAdapter(this, filterDateList, animateFirstListener, imageLoader);
        adapter.updateListView(filterDateList);
        adapter.notifyDataSetChanged();
        sortListView.setAdapter(adapter);
        // The count shows the number of matches, so a filter matching 2 of 10 friends shows "2"
        // with the suffix.
        contact_count.setText(filterDateList.size() + getString(R.string.contact_count));
    }

    @Override
    public void Connect() {
    }

    @Override
    public void Receive(String xml) {
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    @Override
    public void Error(Exception ex) {
    }

    @Override
    public void DisConnect() {
    }

    class UIReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast that matches the filter shows the new-friend marker; the intent's
            // extras are not read.
            new_friend_statu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate; doing this only once per onCreate keeps
        // the two calls paired.
        unregisterReceiver(uIReceiver);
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
