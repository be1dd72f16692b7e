/*
 * Shows a letter-indexed contact list with call and message buttons on each row, plus a second
 * list with one row per contact group. Contacts are built in memory as three groups, each sorted
 * by letter. The group at contactIndex becomes contactTotal, and sortContactTotal turns it into
 * letterMap, which the LetterTable callback uses to scroll the list. ContactListAdapter reads
 * contactTotal on every bind, so sortContactTotal has to run again whenever contactTotal changes,
 * or letter taps will land on the wrong rows.
 */
package com.lordeno.eshore.goldeyes.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.oblerex.jst.R;
import com.lordeno.eshore.goldeyes.model.ContactModel;
import com.lordeno.eshore.goldeyes.widget.LetterTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ContactGroupActivity extends Activity implements
		LetterTable.LetterTableOnClick, View.OnClickListener {

	private SlidingDrawer contactSliding;
	private ListView contactList;
	private ListView contactListGroup;
	private ContactListAdapter adapter;
	private ContactListAdapter searchAdapter;
	/**
	 * The group on screen; it is the same list object held in contactGroupTotal at contactIndex,
	 * so changing one changes the other.
	 */
	private List<ContactModel> contactTotal;
	/**
	 * One list per group, each sorted by letter; ContactGroupAdapter shows one row per entry.
	 */
	private List<List<ContactModel>> contactGroupTotal = new ArrayList<List<ContactModel>>();
	private LetterTable myLetterTable;

	/**
	 * Selects which group initData puts into contactTotal.
	 */
	private int contactIndex = 0;
	// Maps letter position (A = 1) to the first list index with that letter
	private HashMap<Integer, Integer> letterMap = new HashMap<Integer, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jst_contact_group_main);

		// initData must run first: ListView.setAdapter asks the adapter for its count at once, and
		// ContactListAdapter.getCount reads contactTotal, which would still be null.
		initData();
		initView();
	}

	private void initView() {
		contactList = (ListView) findViewById(R.id.contact_list);

		adapter = new ContactListAdapter();
		contactList.setAdapter(adapter);

		contactListGroup = (ListView) findViewById(R.id.contact_group_list);

		contactListGroup.setAdapter(new ContactGroupAdapter());

		myLetterTable = (LetterTable) findViewById(R.id.myLetterTable);
		myLetterTable.setView((TextView) findViewById(R.id.myLetter),
				findViewById(R.id.myBgBlack));
		// Letter taps come back through onClick(int).
		myLetterTable.setInterFace(this);

		contactSliding = (SlidingDrawer) findViewById(R.id.contact_sliding);

		findViewById(R.id.contact_back).setOnClickListener(this);
	}

	private void initData() {
		List<ContactModel> temp = new ArrayList<ContactModel>();
		temp.add(new ContactModel("海贼王", "H", "13000000000", 0));
		temp.add(new ContactModel("妖精的尾巴", "Y", "13000000000", 0));
		temp.add(new ContactModel("灌篮高手", "G", "13000000000", 0));
		temp.add(new ContactModel("黑子的篮球", "H", "13000000000", 0));
		// Sorting puts each letter into one run, which sortContactTotal and the row headers rely
		// on.
		sortContactLetter(temp);
		contactGroupTotal.add(temp);

		List<ContactModel> temp1 = new ArrayList<ContactModel>();
		temp1.add(new ContactModel("犬夜叉", "Q", "13000000000", 1));
		temp1.add(new ContactModel("飚速宅男", "B", "13000000000", 1));
		temp1.add(new ContactModel("棋魂", "Q", "13000000000", 1));
		temp1.add(new ContactModel("光速跑者", "G", "13000000000", 1));
		temp1.add(new ContactModel("棒球大联盟", "B", "13000000000", 1));
		sortContactLetter(temp1);
		contactGroupTotal.add(temp1);

		List<ContactModel> temp2 = new ArrayList<ContactModel>();
		temp2.add(new ContactModel("火影忍者", "H", "13000000000", 2));
		temp2.add(new ContactModel("死神", "S", "13000000000", 2));
		temp2.add(new ContactModel("教师杀手", "J", "13000000000", 2));
		temp2.add(new ContactModel("恶魔奶爸", "E", "13000000000", 2));
		temp2.add(new ContactModel("七龙珠", "Q", "13000000000", 2));
		temp2.add(new ContactModel("浪客剑心", "L", "13000000000", 2));
		temp2.add(new ContactModel("九龙珠", "J", "13000000000", 2));
		temp2.add(new ContactModel("中华小当家", "Z", "13000000000", 2));
		temp2.add(new ContactModel("面包王", "M", "13000000000", 2));
		temp2.add(new ContactModel("超值游戏", "C", "13000000000", 2));
		sortContactLetter(temp2);
		contactGroupTotal.add(temp2);

		// With contactIndex 0 this is the first group, sorted to G, H, H, Y.
		contactTotal = contactGroupTotal.get(contactIndex);
		sortContactTotal();
	}

	private void sortContactLetter(List<ContactModel> contactTotal) {

		// Collections.sort is stable and only letters are compared, so contacts sharing a letter
		// keep their insertion order, as the two B entries of the second group do.
		Collections.sort(contactTotal, new Comparator<ContactModel>() {

			@Override
			public int compare(ContactModel lhs, ContactModel rhs) {

				return lhs.letter.compareTo(rhs.letter);
			}
		});

	}

	/**
	 * Records, for each run of equal letters, the index of its first row, keyed by first char
	 * minus 64 so 'A' (65) becomes 1. It depends on the list being sorted: a letter split over two
	 * runs would keep only the later start.
	 */
	public void sortContactTotal() {
		// Cleared so keys from an earlier group do not survive; with an empty contactTotal the
		// loop never runs, the map stays empty and onClick(int) never scrolls.
		letterMap.clear();
		for (int i = 0; i < contactTotal.size(); i++) {
			char letter = contactTotal.get(i).letter.charAt(0);
			if (i == 0) {
				// Row 0 always starts a run. For G, H, H, Y this maps G (71) to key 7 → 0.
				letterMap.put(letter - 64, i);
			}
			// Guards the look-ahead on the last row. Continuing G, H, H, Y: i=0 sees H and puts 8
			// → 1, i=1 sees H again and puts nothing, i=2 sees Y and puts 25 → 3, giving {7:0,
			// 8:1, 25:3}.
			if (i + 1 < contactTotal.size()) {
				if (!contactTotal.get(i + 1).letter.equals(
						contactTotal.get(i).letter)) {

					letter = contactTotal.get(i + 1).letter.charAt(0);
					letterMap.put(letter - 64, i + 1);
				}
			}
		}
	}

	@Override
	public void onClick(int index) {

		// The table index is the map key, so index 1 looks up key 1 ('A'). Index 0 is raised to 1,
		// which also shows 'A'. A letter with no contacts leaves the list where it is.
		if (index == 0) {
			index = 1;
		}
		if (letterMap.get(index) != null) {
			// Jumps the list to the first row of the tapped letter.
			contactList.setSelection(letterMap.get(index));
		}
	}

	class ContactListAdapter extends BaseAdapter {

		/**
		 * Key for a second tag slot, so each row carries its HodlerListener beside the ViewHodler
		 * in the default tag.
		 */
		private int resId = 0xFFFF0001;
		/**
		 * Contact of the row being bound; sortArray reads this field rather than a parameter, so
		 * getView must set it first.
		 */
		private ContactModel contactModel;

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			contactModel = contactTotal.get(position);
			ViewHodler viewHodler = null;
			HodlerListener hodlerListener = null;
			// Only a new row inflates the layout and attaches listeners; a recycled row gets both
			// back from its tags.
			if (convertView == null) {
				viewHodler = new ViewHodler();
				hodlerListener = new HodlerListener();

				convertView = View.inflate(ContactGroupActivity.this,
						R.layout.jst_contact_group_main_item2, null);
				viewHodler.contactKey = (TextView) convertView
						.findViewById(R.id.contact_key);
				viewHodler.contactHead = (TextView) convertView
						.findViewById(R.id.contact_head);
				viewHodler.contactName = (TextView) convertView
						.findViewById(R.id.contact_name);
				viewHodler.contactNum = (TextView) convertView
						.findViewById(R.id.contact_num);
				viewHodler.ContactPhone = convertView
						.findViewById(R.id.contact_phone);
				viewHodler.ContactMsg = convertView
						.findViewById(R.id.contact_msg);
				convertView.setTag(viewHodler);
				convertView.setTag(resId, hodlerListener);
				viewHodler.ContactPhone.setOnClickListener(hodlerListener);
				viewHodler.ContactMsg.setOnClickListener(hodlerListener);

			} else {
				viewHodler = (ViewHodler) convertView.getTag();
				hodlerListener = (HodlerListener) convertView.getTag(resId);
			}
			// A recycled row may have shown another position, so the listener is repointed on
			// every bind; otherwise the buttons would act on the old contact.
			hodlerListener.setPosition(position);
			sortArray(position, viewHodler);
			logic(viewHodler, contactModel);
			return convertView;
		}

		/**
		 * Header rule: row 0 always shows its letter; rows from 1 on show it only when the letter
		 * differs from the row above.
		 */
		private void sortArray(int position, ViewHodler viewHodler) {
			// Reset first because a recycled row may still be GONE from its earlier use.
			viewHodler.contactKey.setVisibility(View.VISIBLE);
			// True only from position 2 on; position 1 is handled below. For G, H, H, Y: row 1 (H
			// after G) stays visible, row 2 (H after H) is hidden, row 3 (Y) shows.
			if (position - 1 > 0) {
				if (contactTotal.get(position - 1).letter
						.equals(contactModel.letter)) {
					viewHodler.contactKey.setVisibility(View.GONE);
				} else {
					viewHodler.contactKey.setVisibility(View.VISIBLE);
				}
			}

			if (position == 0) {
				viewHodler.contactKey.setVisibility(View.VISIBLE);
			}
			if (contactTotal.size() > 1 && position == 1 && contactTotal.get(0).letter.equals(contactModel.letter)) {
				viewHodler.contactKey.setVisibility(View.GONE);
			}
		}

		private void logic(ViewHodler viewHodler, ContactModel contactModel) {
			viewHodler.contactKey.setText(contactModel.letter);
			// The head badge shows the name's last character; an empty name makes charAt(-1) throw
			// StringIndexOutOfBoundsException.
			viewHodler.contactHead.setText(contactModel.name.charAt(contactModel.name.length() - 1) + "");
			viewHodler.contactHead.setBackgroundResource(contactModel.bgId);
			viewHodler.contactName.setText(contactModel.name);
			viewHodler.contactNum.setText(contactModel.phoneNum);

		}

		/**
		 * One per row view and reused with it; it looks up the contact in contactTotal at click
		 * time, using the last position set.
		 */
		class HodlerListener implements View.OnClickListener {

			private int position;

			public void setPosition(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// Both buttons share this listener, so the view id picks the action.
				if (v.getId() == R.id.contact_phone) {
					phoneCall(contactTotal.get(position).phoneNum);
				} else if (v.getId() == R.id.contact_msg) {
					sendSMS("", contactTotal.get(position).phoneNum);
				}

			}

			/**
			 * Opens a messaging app on an smsto: URI with the body prefilled through the sms_body
			 * extra; onClick always passes an empty body.
			 */
			private void sendSMS(String smsBody, String num) {
				final String phoneNum = "smsto:" + num;
				Uri smsToUri = Uri.parse(phoneNum);
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				intent.putExtra("sms_body", smsBody);
				startActivity(intent);
			}

			/**
			 * ACTION_CALL dials at once without showing the dialer and needs the CALL_PHONE
			 * permission; without it startActivity throws SecurityException.
			 */
			private void phoneCall(String num) {
				final String phoneNum = "tel:" + num;
				Uri smsToUri = Uri.parse(phoneNum);
				Intent intent = new Intent(Intent.ACTION_CALL, smsToUri);

				startActivity(intent);
			}
		}

		class ViewHodler {
			public TextView contactKey;
			public TextView contactHead;
			public TextView contactName;
			public TextView contactNum;
			public View ContactPhone;
			public View ContactMsg;
		}

	}

	/**
	 * Inflates one plain row per group in contactGroupTotal; getView binds no group data, so rows
	 * show only the layout's own content.
	 */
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are returned as they are, since nothing is rebound.
			if (convertView == null) {
				convertView = View.inflate(ContactGroupActivity.this,
						R.layout.jst_contact_group_main_item, null);

			}
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered here; it closes the screen.
		switch (v.getId()) {
		case R.id.contact_back:
			finish();
			break;

		default:
			break;
		}

	}
}
