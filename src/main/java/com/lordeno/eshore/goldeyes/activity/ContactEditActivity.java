/*
 * Lets the user pick contacts, which are loaded in groups from a local SQLite database on a
 * background thread, and passes the picked set on to MeetingPlanActivity. After loading, the
 * handler marks every group unchecked, makes group contactIndex (0 at start) the current list,
 * indexes its first letters and only then builds the views, so no adapter runs before data exists.
 * Three adapters share the activity's state: the contact list shows contactTotal, the group list
 * shows contactGroupTotal with check marks from groupMap, and the gallery shows contactChoose.
 * Each click handler flips a contact's isCheck, adds it to or removes it from contactChoose, and
 * refreshes the affected adapters and the confirm button's count.
 */
package com.lordeno.eshore.goldeyes.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.oblerex.jst.R;
import com.lordeno.eshore.goldeyes.constant.AppConstant;
import com.lordeno.eshore.goldeyes.model.ContactModel;
import com.lordeno.eshore.goldeyes.util.SQLiteDB;
import com.lordeno.eshore.goldeyes.util.Tools;
import com.lordeno.eshore.goldeyes.widget.LetterTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactEditActivity extends Activity implements LetterTable.LetterTableOnClick, View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView contactList;
	// 通信录列表adapter
	private ContactListAdapter adapter;
	/**
	 * Horizontal strip of the chosen contacts; tapping one unchooses it through onItemClick.
	 */
	private Gallery editGallery;
	private GalleryAdapter galleryAdapter;
	private ListView contactListGroup;
	private ContactGroupAdapter groupAdapter;
	private LetterTable myLetterTable;
	private SlidingDrawer contactSliding;

	/**
	 * Confirm button whose label carries the number of chosen contacts and is rewritten after
	 * every change to contactChoose.
	 */
	private TextView edit_sure;
	private SQLiteDB sqLiteDB;

	private ProgressDialog mDialog;
	// 记录部分组是否被选中
	private Map<Integer, Boolean> groupMap = new HashMap<Integer, Boolean>();
	// 保存通信录分组大数组
	private List<List<ContactModel>> contactGroupTotal = new ArrayList<List<ContactModel>>();
	// 保存被选中的联系人
	private List<ContactModel> contactChoose = new ArrayList<ContactModel>();

	// 保存当前操作的分组索引
	private int contactIndex = 0;

	// 保存当前需要操作的单个分组数组
	private List<ContactModel> contactTotal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jst_contact_edit_main);
		mDialog = new ProgressDialog(this);
		sqLiteDB = new SQLiteDB(this);
		// Views are not built here; initView runs only after the background load posts its
		// message.
		loadDataFromSqlite();
	}

	/**
	 * Keys are group indexes 0 to n-1; the group adapter unboxes groupMap.get(position), so every
	 * group needs an entry before the group list is shown.
	 */
	private void initGroupMap() {
		for (int i = 0; i < contactGroupTotal.size(); i++) {
			groupMap.put(i, false);
		}
	}

	/**
	 * Created on the UI thread, so handleMessage runs there; this is where the loader thread hands
	 * control back.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == AppConstant.CONTACT_LOAD_DATA_SQLITE) {
				dismissDialog();
				initGroupMap();
				// With contactIndex at 0 this needs at least one group, because get(0) on an empty
				// list throws.
				contactTotal = (contactGroupTotal.get(contactIndex));
				sortContactTotal();
				initView();
			}
		};
	};

	private void loadDataFromSqlite() {
		showDialog("正在从本地数据库获取通信录数据");
		new Thread() {
			@Override
			public void run() {
				Log.e("test", "--------异步从本地数据库拿通信录数据");
				// The query runs off the UI thread, and the UI reads contactGroupTotal only after
				// the message below arrives.
				List<List<ContactModel>> temp = sqLiteDB.queryListItem();
				contactGroupTotal.addAll(temp);
				// addAll has already copied the inner list references, so clearing the returned
				// outer list leaves contactGroupTotal intact.
				temp.clear();
				handler.sendEmptyMessage(AppConstant.CONTACT_LOAD_DATA_SQLITE);
			};
		}.start();
	}

	/**
	 * Shows only when not already showing, so a second call during loading keeps the first
	 * message.
	 */
	public void showDialog(String msg) {
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.setMessage(msg);
			mDialog.show();
		}
	}

	public void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private void initView() {
		contactList = (ListView) findViewById(R.id.contact_list);
		adapter = new ContactListAdapter();
		contactList.setAdapter(adapter);

		contactListGroup = (ListView) findViewById(R.id.contact_group_list);
		groupAdapter = new ContactGroupAdapter();
		contactListGroup.setAdapter(groupAdapter);

		edit_sure = (TextView) findViewById(R.id.edit_sure);
		editGallery = (Gallery) findViewById(R.id.edit_gallery);
		galleryAdapter = new GalleryAdapter();
		editGallery.setAdapter(galleryAdapter);

		// The letter table gets the overlay letter view and the dark background to show while
		// touched, and reports touches back to onClick(int).
		myLetterTable=(LetterTable)findViewById(R.id.myLetterTable);
		myLetterTable.setView((TextView)findViewById(R.id.myLetter),findViewById(R.id.myBgBlack));
		myLetterTable.setInterFace(this);
		contactSliding = (SlidingDrawer) findViewById(R.id.contact_sliding);
		findViewById(R.id.contact_back).setOnClickListener(this);
		editGallery.setOnItemClickListener(this);

		edit_sure.setText("确定(" + contactChoose.size() + ")");
		edit_sure.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sqLiteDB.close();
	}

	/**
	 * Maps a letter number (A=1 up to Z=26) to the list position where that letter first appears
	 * in contactTotal.
	 */
	private HashMap<Integer, Integer> letterMap = new HashMap<Integer, Integer>();

	// 记录每个首字母（A=1）在当前分组中第一次出现的位置
	public void sortContactTotal() {
		letterMap.clear();
		// Assumes contactTotal is ordered by letter and records position 0 plus each position
		// whose letter differs from the row before. Example: letters A, A, B, D give {1:0, 2:2,
		// 4:3}, since 'B' is 66 and 66 - 64 = 2.
		for (int i = 0; i < contactTotal.size(); i++) {
			char letter = contactTotal.get(i).letter.toUpperCase().charAt(0);
			if (i == 0) {
				letterMap.put(letter - 64, i);
			}
			if (i + 1 < contactTotal.size()) {
				// The comparison uses the raw letter strings, while the key uses the uppercased
				// first character.
				if (!contactTotal.get(i + 1).letter.equals(contactTotal
						.get(i).letter)) {
					letter = contactTotal.get(i + 1).letter.toUpperCase()
							.charAt(0);
					letterMap.put(letter - 64, i + 1);
				}
			}
		}
	}

	class ContactListAdapter extends BaseAdapter {

		/**
		 * Key under which each row's listener is stored next to its holder tag.
		 */
		int resId = -0xFFFF;

		@Override
		public int getCount() {
			return contactTotal.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Set at the start of each getView and read by sortArray and logic, so it always holds the
		 * row currently being bound.
		 */
		private ContactModel contactModel;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			contactModel = contactTotal.get(position);
			
			ViewHodler holder;
			HodlerListener hodlerListener;
			if (convertView == null) {
				holder = new ViewHodler();
				hodlerListener=new HodlerListener();
				convertView = View.inflate(ContactEditActivity.this,R.layout.jst_contact_group_main_item2,null);
				holder.contact_item=(RelativeLayout) convertView.findViewById(R.id.contact_item);
				holder.contact_check=convertView.findViewById(R.id.contact_check);
				holder.contactKey = (TextView) convertView.findViewById(R.id.contact_key);
				holder.contactHead = (TextView) convertView.findViewById(R.id.contact_head);
				holder.contactName = (TextView) convertView.findViewById(R.id.contact_name);
				holder.contactNum = (TextView) convertView.findViewById(R.id.contact_num);
				holder.ContactPhone = convertView.findViewById(R.id.contact_phone);
				holder.ContactMsg = convertView.findViewById(R.id.contact_msg);
				
				convertView.setTag(holder);
				// Holder and listener stay with the row view, so a recycled row only needs its
				// position updated.
				convertView.setTag(resId, hodlerListener);
				holder.contact_item.setOnClickListener(hodlerListener);
			} else {
				holder = (ViewHodler) convertView.getTag();
				hodlerListener = (HodlerListener)convertView.getTag(resId);
			}
			// A recycled row's listener now acts on this row's position.
			hodlerListener.setPosition(position);
			holder.contact_check.setVisibility(View.VISIBLE);
			sortArray(position, holder);
			logic(holder,contactModel);
			return convertView;
		}
		
		/**
		 * Shows the letter header only on the first row of each letter run. Row 0 always shows it,
		 * row 1 is compared with row 0 in its own check, and rows from 2 on are compared with the
		 * row above. Example: letters A, A, B give header, none, header.
		 */
		private void sortArray(int position,ViewHodler holder) {
			holder.contactKey.setVisibility(View.VISIBLE);
			if (position-1>0) {
				if(contactTotal.get(position-1).letter.equals(contactModel.letter))
				{
					holder.contactKey.setVisibility(View.GONE);
				}else{
					holder.contactKey.setVisibility(View.VISIBLE);
				}
			}
			if (position == 0) {
				holder.contactKey.setVisibility(View.VISIBLE);
			}
			if(contactTotal.size()>1){
				if (position == 1)// 如果这个byte首字母，跟他相邻的首字母相同
				{
					if (contactTotal.get(position-1).letter.equals(contactModel.letter)) {
						holder.contactKey.setVisibility(View.GONE);
					}
				}
			}
		}

		private void logic(ViewHodler holder,ContactModel contactModel) {
			holder.contactKey.setText(contactModel.letter);

			// The round head badge shows the last character of the name; an empty name would throw
			// here.
			holder.contactHead.setText(contactModel.name.charAt(contactModel.name.length()-1)+"");
			holder.contactHead.setBackgroundResource(contactModel.bgId);
			holder.contactName.setText(contactModel.name);

			holder.contactNum.setText(contactModel.phoneNum);
			if (contactModel.isCheck) {
				holder.contact_check.setBackgroundResource(R.drawable.jst_check_true);
			} else {
				holder.contact_check.setBackgroundResource(R.drawable.jst_check_false);
			}
		}

		class ViewHodler {
			public View contact_check;
			public TextView contactKey;
			public TextView contactHead;
			public TextView contactName;
			public TextView contactNum;
			public View ContactPhone;
			public View ContactMsg;
			public RelativeLayout contact_item;
		}

		class HodlerListener implements View.OnClickListener {

			private int position;

			public void setPosition(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// Unchecking one contact also clears the current group's check, since that group
				// is no longer fully chosen; checking a contact does not set the group's check.
				if (contactTotal.get(position).isCheck) {
					contactTotal.get(position).isCheck = false;
					groupMap.put(contactIndex, false);
					groupAdapter.notifyDataSetChanged();
					contactChoose.remove(contactTotal.get(position));
				} else {
					contactTotal.get(position).isCheck = true;
					contactChoose.add(contactTotal.get(position));
				}
				gallerMove();
				edit_sure.setText("确定(" + contactChoose.size() + ")");
				adapter.notifyDataSetChanged();
				galleryAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Checks every unchecked contact of the current group and appends it; contacts already checked
	 * are skipped, so this loop adds no duplicates to contactChoose.
	 */
	private void addToEditGroup() {
		for (int i = 0; i < contactTotal.size(); i++) {
			if (!contactTotal.get(i).isCheck) {
				contactTotal.get(i).isCheck = true;
				contactChoose.add(contactTotal.get(i));
			}

		}
		gallerMove();
		galleryAdapter.notifyDataSetChanged();
		edit_sure.setText("确定(" + contactChoose.size() + ")");
	}

	/**
	 * Unchecks and removes every checked contact of the current group, leaving choices from other
	 * groups in contactChoose.
	 */
	private void removeToEditGroup() {
		for (int i = 0; i < contactTotal.size(); i++) {
			if (contactTotal.get(i).isCheck) {
				contactTotal.get(i).isCheck = false;
				contactChoose.remove(contactTotal.get(i));
			}
		}
		gallerMove();
		galleryAdapter.notifyDataSetChanged();
		edit_sure.setText("确定(" + contactChoose.size() + ")");
	}

	/**
	 * Scrolls the gallery toward the newest choices: with 5 chosen it selects index 2, with
	 * exactly 3 it selects index 1, and with fewer it leaves the selection alone.
	 */
	private void gallerMove() {
		if (contactChoose.size() > 3) {
			editGallery.setSelection(contactChoose.size() - 3);
		} else if (contactChoose.size() == 3) {
			editGallery.setSelection(1);
		}
	}

	class ContactGroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contactGroupTotal.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ContactEditActivity.this,
						R.layout.jst_contact_group_main_item, null);
			}
			// An empty group keeps whatever name the recycled view already had.
			if (contactGroupTotal.get(position).size() != 0) {
				((TextView) convertView.findViewById(R.id.contact_group_name))
						.setText(contactGroupTotal.get(position).get(0).groupName);
			}

			convertView.findViewById(R.id.contact_check).setVisibility(
					View.VISIBLE);
			// A fresh listener is attached on each bind so that it carries this row's position and
			// view.
			convertView.findViewById(R.id.contact_group_choose)
					.setOnClickListener(new GroupItemClick(position, convertView));

			if (groupMap.get(position)) {
				convertView.findViewById(R.id.contact_check).setBackgroundResource(
						R.drawable.jst_check_true);
			} else {
				convertView.findViewById(R.id.contact_check).setBackgroundResource(
						R.drawable.jst_check_false);
			}
			return convertView;
		}

		/**
		 * 分组中的每个view内部选择框点击事件
		 *
		 */
		class GroupItemClick implements View.OnClickListener {
			private int position;
			private View view;

			public GroupItemClick(int position, View view) {
				this.position = position;
				this.view = view;
			}

			@Override
			public void onClick(View arg0) {
				// The drawer is opened and contactTotal switched before toggling, so the add or
				// remove below acts on the clicked group's contacts.
				if (!contactSliding.isOpened()) {
					contactSliding.open();
				}
				contactIndex = position;
				contactTotal = contactGroupTotal.get(position);
				sortContactTotal();
				adapter.notifyDataSetChanged();

				if (groupMap.get(position)) {
					groupMap.put(position, false);
					removeToEditGroup();
				} else {
					groupMap.put(position, true);
					addToEditGroup();
				}
				groupAdapter.notifyDataSetChanged();
			}

		}
	}

	class GalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contactChoose.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ContactEditActivity.this,
						R.layout.jst_contact_edit_main_item, null);
			}
			((TextView) convertView.findViewById(R.id.contact_edit_choose))
					.setText(contactChoose.get(position).name);
			return convertView;
		}

	}

	@Override
	public void onClick(int index) {
		//index从1开始(A=1)，与letterMap的key一致；0也当作A
		if(index==0){
			index=1;
		}
		// A letter with no contact in the current group has no key, so the tap is ignored.
		if(letterMap.get(index)!=null){
			contactList.setSelection(letterMap.get(index));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_back:
			finish();
			break;
		case R.id.edit_sure:
			// An empty choice shows a toast and stays on this screen.
			if(contactChoose.size()==0){
				Tools.showToast(this, "当前未选中任何联系人");
			}else{
				Intent intent = new Intent(this,MeetingPlanActivity.class);
				ContactModel model = new ContactModel();
				// The chosen list travels inside a fresh ContactModel under the contact_model
				// extra.
				model.contactChoose=contactChoose;
				intent.putExtra("contact_model", model);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 点击编辑框中的信息， 去除选择状态，删除选择框内容
		contactChoose.get(position).isCheck = false;
		adapter.notifyDataSetChanged();
		// Clears the check of the group the contact came from, using its groupIndex rather than
		// contactIndex.
		groupMap.put(contactChoose.get(position).groupIndex, false);
		groupAdapter.notifyDataSetChanged();
		// Removal goes last because the steps above read the contact through position.
		contactChoose.remove(contactChoose.get(position));
		galleryAdapter.notifyDataSetChanged();
		edit_sure.setText("确定(" + contactChoose.size() + ")");

	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Any new intent delivered to this activity closes it.
		finish();
	}
}
