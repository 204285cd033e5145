/*
 * Shows the contact list screen. Friends read from FriendListDao are sorted with PinyinComparator
 * and shown in a MyListView, with a header of entry rows that open other screens and a footer for
 * the contact count. onCreateView inflates the layout, registers UIReceiver and calls initViews;
 * initViews must run before onResume, because fillList and filterData use the views it finds. Each
 * onResume rebuilds the adapter from the database, and each keystroke in the filter box re-reads
 * the database and narrows the list by remark name or its pinyin. The scroll position is kept in
 * listState: it is saved in onPause and restored after each refill.
 */
package com.torratia.fleethxt.activity.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torratia.fleethxt.R;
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
import com.torratia.fleethxt.sql.FriendListDao;
import com.torratia.fleethxt.util.CharacterParser;
import com.torratia.fleethxt.util.PinyinComparator;
import com.torratia.fleethxt.util.SuperApp;
import com.torratia.fleethxt.view.ClearEditText;
import com.torratia.fleethxt.view.MyListView;
import com.torratia.fleethxt.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通讯录Fragment
 */
public class FriendListFragment extends Fragment implements View.OnClickListener {
	private ClearEditText mClearEditText;
	private TextView contact_count;
	private LinearLayout new_friend;
	private LinearLayout gongzhonghao;
	private LinearLayout haixintong_xiaobian_ly;
	private LinearLayout dingyue;
	private LinearLayout phone_msg_ly;
	private LinearLayout all_group;

	/**
	 * Root view inflated in onCreateView; initViews looks up every child view from it, so it must
	 * be assigned first.
	 */
	View fview;
	private Button add_friend_btn;

	private TextView title_name;
	private ImageView new_friend_statu;

	/**
	 * Registered with the host activity in onCreateView and unregistered in onDestroy; its only
	 * effect is showing the new-friend marker.
	 */
	private UIReceiver uIReceiver;

	/**
	 * 汉字转换成拼音的类
	 */

	private CharacterParser characterParser;
	/**
	 * Last list read from FriendListDao; fillList and filterData both reload it from the database
	 * rather than reuse a cached copy.
	 */
	private List<SortModel> SourceDateList;

	private MyListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private FriendListAdapter adapter;
	private TextView no_friend_txt;
	/**
	 * First captured in initViews before any adapter exists, then replaced in onPause and restored
	 * in fillList, so a rebuilt list keeps its scroll position.
	 */
	private Parcelable listState;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	// 存储好友的个数
	private int FriendsCountStr = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		fview = inflater.inflate(R.layout.contact_list, container, false);
		// Stores the user's own number from the "myinfo" preferences in the SuperApp field, or an
		// empty string when none is saved.
		SuperApp.MYMCN=getActivity().getSharedPreferences("myinfo", Context.MODE_PRIVATE).getString("mcn", "");
		uIReceiver = new UIReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Only this action reaches UIReceiver; registration is against the activity, so it must be
		// undone in onDestroy.
		intentFilter.addAction("android.intent.action.newhFriend");
		getActivity().registerReceiver(uIReceiver, intentFilter);

		// Runs before the head download and before onResume, since fillList needs sortListView,
		// sideBar and contact_count set here.
		initViews();
		// 和FriendListActivity一样，下载好友上传的头像
		ImageDownLoad.GetInstance().DownFriendHead(getActivity(), FriendListDao.GetFriendListData(getActivity()));
		return fview;
	}
  
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The marker is hidden only when "firstnf" equals "1"; otherwise it keeps whatever state
		// UIReceiver or initViews left.
		SharedPreferences sh = getActivity().getSharedPreferences("firstactivity", Context.MODE_PRIVATE);
		String firstnf = sh.getString("firstnf", "");
		if (firstnf.equals("1")) {
			new_friend_statu.setVisibility(View.GONE);
		}
		// Refilling on each resume picks up friends added or changed while another screen was in
		// front.
		fillList();
	}

	/**
	 * 填充联系人列表
	 */
	public void fillList() {
		// Each call builds a new adapter over a freshly read and sorted list, so any filter typed
		// earlier is dropped.
		SourceDateList = FriendListDao.GetFriendListData(getActivity());
		int fLen = SourceDateList.size();

		pinyinComparator = new PinyinComparator();
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new FriendListAdapter(getActivity(), SourceDateList, null, ImageLoader.getInstance());
		sortListView.setAdapter(adapter);
		// Restoring after setAdapter puts the list back where onPause left it.
		sortListView.onRestoreInstanceState(listState);
		// With friends, the count reads e.g. "12" followed by the contact_count string and the
		// side bar shows; with none, the empty text replaces both.
		if (fLen != 0) {
			no_friend_txt.setVisibility(View.GONE);
			sideBar.setVisibility(View.VISIBLE);
			contact_count.setText(new StringBuilder(String.valueOf(fLen))
					.append(getString(R.string.contact_count)).toString());
			contact_count.setVisibility(View.VISIBLE);

		} else {
			no_friend_txt.setVisibility(View.VISIBLE);
			sideBar.setVisibility(View.GONE);
			contact_count.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		add_friend_btn = (Button) fview.findViewById(R.id.add_friend_btn);
		add_friend_btn.setOnClickListener(this);
		title_name = (TextView) fview.findViewById(R.id.title_name);
		title_name.setText(getString(R.string.contact_text));
		no_friend_txt = (TextView) fview.findViewById(R.id.no_friend_txt);
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) fview.findViewById(R.id.sidrbar);
		dialog = (TextView) fview.findViewById(R.id.dialog);
		// The side bar shows the touched letter in this dialog view.
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(final String s) {
				// Asks the adapter for the first row in the letter's section; -1 means no friend
				// falls under it, so the list stays put.
				final int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					// List positions count the header view, so e.g. adapter row 5 is list position
					// 6.
					sortListView.setSelection(position + sortListView.getHeaderViewsCount());
				}
			}
		});

		sortListView = (MyListView) fview.findViewById(R.id.country_lvcountry);
		View headView = getActivity().getLayoutInflater().inflate(
				R.layout.contact_list_headview, null);
		// The header becomes list position 0, which the item click handler and the side bar offset
		// by one.
		sortListView.addHeaderView(headView);
		// An initial state taken before any adapter is set gives the first fillList something to
		// restore.
		listState = sortListView.onSaveInstanceState();
		new_friend = (LinearLayout) fview.findViewById(R.id.new_friend);
		all_group = (LinearLayout) fview.findViewById(R.id.all_group);
		dingyue = (LinearLayout) fview.findViewById(R.id.dingyue);
		gongzhonghao = (LinearLayout) fview.findViewById(R.id.gongzhonghao);
		haixintong_xiaobian_ly = (LinearLayout) fview.findViewById(R.id.haixintong_xiaobian_ly);
		new_friend_statu = (ImageView) fview.findViewById(R.id.new_friend_statu);
		new_friend_statu.setVisibility(View.GONE);
		phone_msg_ly = (LinearLayout) fview.findViewById(R.id.phone_msg_ly);
		// 短信入口只在IsNetWorkTypes为false时显示
		phone_msg_ly.setVisibility(SuperApp.IsNetWorkTypes(getActivity()) ? View.GONE : View.VISIBLE);
		phone_msg_ly.setOnClickListener(this);

		new_friend.setOnClickListener(this);
		all_group.setOnClickListener(this);
		dingyue.setOnClickListener(this);
		gongzhonghao.setOnClickListener(this);
		haixintong_xiaobian_ly.setOnClickListener(this);

		View footView = getActivity().getLayoutInflater().inflate(
				R.layout.contact_list_footview, null, false);
		// 显示多少个联系人
		sortListView.addFooterView(footView);
		contact_count = (TextView) fview.findViewById(R.id.contact_count);
		contact_count.setOnClickListener(this);

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {
				// Position 0 is the header, so position - 1 is the adapter index; e.g. with 3
				// friends, positions 1 to 3 open a friend, while 0 and 4 (the footer) are ignored.
				if (position < 1 || position > adapter.getCount()) return;
				final String fid = ((SortModel) adapter.getItem(position - 1))
						.getUid();
				final String fmark = ((SortModel) adapter
						.getItem(position - 1)).getFmark();
				final String fhead = ((SortModel) adapter
						.getItem(position - 1)).getImage();
				// Opens FriendInfoActivity with the clicked friend's uid, remark name and image,
				// plus "fstatu" set to "0".
				final Intent intent = new Intent();
				intent.setClass(getActivity(), FriendInfoActivity.class);
				final Bundle bundle = new Bundle();
				bundle.putString("friendid", fid);
				bundle.putString("friendmark", fmark);
				bundle.putString("friendhead", fhead);
				bundle.putString("fstatu", "0");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		mClearEditText = (ClearEditText) fview.findViewById(R.id.filter_edit); // 第一次获取焦点关闭软键盘
		mClearEditText.clearFocus();
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
				// Every change re-filters, and each filter pass reads the database again.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(final CharSequence s,
					final int start, final int count, final int after) {

			}

			@Override
			public void afterTextChanged(final Editable s) {
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		// Saved here so the next onResume, through fillList, can restore it.
		listState = sortListView.onSaveInstanceState();
	}

	@Override
	public void onClick(final View v) {

		// Flags "fsc" and "fps" in "funsc" gate two of the rows; only the value "1" opens the
		// list, and any other value, or none, shows a toast made of the service name plus
		// service_is_close.
		final SharedPreferences sp = getActivity().getSharedPreferences("funsc", Context.MODE_PRIVATE);
		switch (v.getId()) {
		case R.id.add_friend_btn:
			final Intent intent = new Intent(getActivity(), FriendAddActivity.class);
			startActivity(intent);

			break;
		case R.id.new_friend:
			// Hides the marker and broadcasts an action that differs from the one UIReceiver
			// listens for, so this fragment does not re-show its own marker.
			new_friend_statu.setVisibility(View.GONE);
			final Intent data = new Intent();
			data.setAction("android.intent.action.newhFriendh");
			getActivity().sendBroadcast(data);// 发送广播
			final Intent intent1 = new Intent(getActivity(),
					NewFriendActivity.class);

			startActivity(intent1);

			break;
		case R.id.all_group:
			final Intent intent2 = new Intent(getActivity(), GroupAllActivity.class);

			startActivity(intent2);
			break;

		case R.id.dingyue:
			if (sp.getString("fsc", "").equals("1")) {
				final Intent intent4 = new Intent(getActivity(), PSCListActivity.class);
				// The two rows differ only in the flag checked and this extra: "1" here, "2"
				// below.
				intent4.putExtra("psctype", "1");
				startActivity(intent4);
			} else {
				SuperApp.SingleToast(

				getActivity(),
						new StringBuilder(
								String.valueOf(getString(R.string.sc)))
								.append(getString(R.string.service_is_close))
								.toString(), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.gongzhonghao:
			if (sp.getString("fps", "").equals("1")) {
				final Intent intent5 = new Intent(getActivity(), PSCListActivity.class);
				intent5.putExtra("psctype", "2");
				startActivity(intent5);
			} else {
				SuperApp.SingleToast(

				getActivity(),
						new StringBuilder(
								String.valueOf(getString(R.string.ps)))
								.append(getString(R.string.service_is_close))
								.toString(), Toast.LENGTH_SHORT);
			}

			break;
		case R.id.haixintong_xiaobian_ly:

			// Opens a chat directly, with fixed id and head values instead of a friend picked from
			// the list; the remark shown comes from the haixintong_xiaobian string.
			final Intent intentHx = new Intent(getActivity(), FriendChatActivity.class);
			final Bundle bundle1 = new Bundle();
			bundle1.putString("friendid", "LfU2vkfCBZo=");
			bundle1.putString("friendmark", getString(R.string.haixintong_xiaobian));
			bundle1.putString("friendhead", "h68");
			intentHx.putExtras(bundle1);
			startActivity(intentHx);
			break;
		case R.id.phone_msg_ly:
			// 绑定了手机号才能进入短信
			if (getActivity().getSharedPreferences("myinfo", Context.MODE_PRIVATE).getString("phone", "").length() > 0) {
				startActivity(new Intent(getActivity(), PhoneMsgListActivity.class));
			} else {
				// Any non-empty stored phone counts as bound; an empty or missing one shows this
				// toast.
				SuperApp.SingleToast(getActivity(), getString(R.string.please_binding_phone), Toast.LENGTH_SHORT);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 根据输入的文字过滤联系人并刷新列表
	 * 
	 * @param filterStr
	 */
	private void filterData(final String filterStr) {
		// Empty text shows every friend; otherwise a friend matches if the remark contains the
		// text in any case, or if its CharacterParser pinyin starts with it; e.g. "zh" matches a
		// remark whose pinyin starts with "ZH".
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		SourceDateList = FriendListDao.GetFriendListData(getActivity());
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (final SortModel sortModel : SourceDateList) {
				final String name = sortModel.getFmark();
				if (name.toUpperCase().indexOf(filterStr.toString()
						.toUpperCase()) != -1
						|| characterParser.getSelling(name).toUpperCase()
								.startsWith(filterStr.toString().toUpperCase())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		pinyinComparator = new PinyinComparator();
		Collections.sort(filterDateList, pinyinComparator);
		// The adapter is updated in place with the sorted matches and then set again on the list.
		adapter.updateListView(filterDateList);
		adapter.notifyDataSetChanged();
		sortListView.setAdapter(adapter);
		// The count follows the filtered size, e.g. "2" plus contact_count for two matches; its
		// visibility stays as fillList set it.
		contact_count.setText(new StringBuilder(String.valueOf(filterDateList
				.size())).append(getString(R.string.contact_count)).toString());

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreateView.
		getActivity().unregisterReceiver(uIReceiver);

	}

	/**
	 * Inner class so it can reach the marker view; it shows the marker on every matching
	 * broadcast, and onResume may hide it again.
	 */
	class UIReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			new_friend_statu.setVisibility(View.VISIBLE);

		}
	}

}
