/*
 * Shows a hard-coded list of contacts sorted by index letter. A letter sidebar jumps the list to
 * the first row of a letter, a search mode filters by name, and per-row buttons dial the row's
 * number or open an SMS to it. Both list adapters render the same contactTotal list. Search mode
 * moves the full list into contactTotalBackUp, refills contactTotal with matches and restores it
 * on exit. letterMap is built once after sorting and holds row indices into the full sorted list.
 */
package com.lordeno.eshore.goldeyes.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerex.jst.R;
import com.lordeno.eshore.goldeyes.model.ContactModel;
import com.lordeno.eshore.goldeyes.widget.LetterTable;
import com.lordeno.eshore.goldeyes.widget.LetterTable.LetterTableOnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 主页联系人选项
 */
public class ContactActivity extends Activity implements LetterTableOnClick,OnClickListener,TextWatcher{

	private LetterTable myLetterTable;
	private ListView contactList;
	/**
	 * adapter feeds the main list and searchAdapter the search list; both read contactTotal, so
	 * each shows whatever that list holds when notified.
	 */
	private ContactListAdapter adapter;
	private ContactListAdapter searchAdapter;

	private RelativeLayout contactBodyLayout;
	private RelativeLayout contactSearchLayout;
	private EditText contactSearchET;
	
	/**
	 * Rows currently displayed: the full sorted list normally, only the matches while search mode
	 * is open.
	 */
	private List<ContactModel> contactTotal = new ArrayList<ContactModel>();
	/**
	 * Holds the full list while search mode is open and is empty otherwise; searches always filter
	 * from here.
	 */
	private List<ContactModel> contactTotalBackUp = new ArrayList<ContactModel>();
	/**
	 * Key is the letter's alphabet position ('A' is 65, minus 64 gives 1, up to 26 for Z); value
	 * is that letter's first row index in the sorted list.
	 */
	private HashMap<Integer,Integer> letterMap = new HashMap<Integer, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jst_contact_main);
		// Data is loaded and sorted before the adapters are attached, so the first layout already
		// sees the sorted list.
		initData();
		initView();
	}

	private void initView() {
		contactList = (ListView) findViewById(R.id.contact_list);
		adapter = new ContactListAdapter();
		contactList.setAdapter(adapter);
		
		searchAdapter = new ContactListAdapter();
		ListView searchList = (ListView) findViewById(R.id.contact_search_list);
		searchList.setAdapter(searchAdapter);
		
		myLetterTable = (LetterTable) findViewById(R.id.myLetterTable);
		myLetterTable.setView((TextView) findViewById(R.id.myLetter), findViewById(R.id.myBgBlack));
		// Letter taps come back through onClick(int) below.
		myLetterTable.setInterFace(this);
		
		contactBodyLayout = (RelativeLayout) findViewById(R.id.contact_body_layout);
		contactSearchLayout = (RelativeLayout) findViewById(R.id.contact_search_layout);
		contactSearchET = (EditText) findViewById(R.id.contact_search_et);
		findViewById(R.id.contact_back).setOnClickListener(this);
		findViewById(R.id.contact_search).setOnClickListener(this);
		findViewById(R.id.contact_cancle).setOnClickListener(this);
		
		// Each edit of the search box re-runs the filter in onTextChanged.
		contactSearchET.addTextChangedListener(this);
	}

	/**
	 * Each entry gives its index letter explicitly; nothing here derives the letter from the name.
	 */
	private void initData() {
		contactTotal.add(new ContactModel("海贼王", "H", "13000000000", 0));
		contactTotal.add(new ContactModel("妖精的尾巴", "Y", "13000000000", 0));
		contactTotal.add(new ContactModel("灌篮高手", "G", "13000000000", 0));
		contactTotal.add(new ContactModel("黑子的篮球", "H", "13000000000", 0));
		contactTotal.add(new ContactModel("犬夜叉", "Q", "13000000000", 0));
		contactTotal.add(new ContactModel("飚速宅男", "B", "13000000000", 0));
		contactTotal.add(new ContactModel("棋魂", "Q", "13000000000", 0));
		contactTotal.add(new ContactModel("光速跑者", "G", "13000000000", 0));
		contactTotal.add(new ContactModel("棒球大联盟", "B", "13000000000", 0));
		contactTotal.add(new ContactModel("火影忍者", "H", "13000000000", 0));
		contactTotal.add(new ContactModel("死神", "S", "13000000000", 0));
		contactTotal.add(new ContactModel("教师杀手", "J", "13000000000", 0));
		contactTotal.add(new ContactModel("恶魔奶爸", "E", "13000000000", 0));
		contactTotal.add(new ContactModel("七龙珠", "Q", "13000000000", 0));
		contactTotal.add(new ContactModel("浪客剑心", "L", "13000000000", 0));
		contactTotal.add(new ContactModel("九龙珠", "J", "13000000000", 0));
		contactTotal.add(new ContactModel("中华小当家", "Z", "13000000000", 0));
		contactTotal.add(new ContactModel("面包王", "M", "13000000000", 0));
		contactTotal.add(new ContactModel("超值游戏", "C", "13000000000", 0));

		// Sorting must come first, because sortContactTotal records the first row of each letter
		// by scanning for changes between neighbours.
		sortContactLetter();
		sortContactTotal();
	}

	/**
	 * Collections.sort is stable, so contacts with the same letter keep their insertion order; for
	 * example the three H entries stay 海贼王, 黑子的篮球, 火影忍者.
	 */
	private void sortContactLetter() {
		Collections.sort(contactTotal, new Comparator<ContactModel>() {
			@Override
			public int compare(ContactModel c1, ContactModel c2) {
				return c1.letter.compareTo(c2.letter);
			}
		});
	}

	/**
	 * Stores the row where each new letter starts. For the sorted data the order is
	 * B,B,C,E,G,G,H..., so B maps 2 to row 0, C maps 3 to row 2 and H maps 8 to row 6. Letters
	 * with no contacts get no key, and an empty list leaves the map empty.
	 */
	public void sortContactTotal(){
		for (int i = 0; i < contactTotal.size(); i++) {
			char init = contactTotal.get(i).letter.charAt(0);
			if(i == 0){
				letterMap.put((int)init-64, i);
			}
			// The last row has no neighbour to compare with, so the look-ahead is skipped to stay
			// in bounds.
			if(i+1>=contactTotal.size()){
				continue;
			}
			ContactModel nextItem = contactTotal.get(i+1);
			if(!nextItem.letter.equals(contactTotal.get(i).letter)){
				init = contactTotal.get(i+1).letter.charAt(0);
				letterMap.put((int)init-64, i+1);
			}
		}
	}

	@Override
	public void onClick(int position) {
		// Position 0 is folded onto key 1 (A). A letter absent from letterMap returns null, and
		// the list does not move.
		if(position ==0){
			position = 1;
		}
		if(letterMap.get(position)!=null){
			contactList.setSelection(letterMap.get(position));
		}
	}
	
	@Override
	public void onClick(View arg) {
		switch (arg.getId()) {
		case R.id.contact_back:
			finish();
			break;
		case R.id.contact_search:
			// The search and cancel buttons both toggle, so which mode is entered depends only on
			// the current visibility.
			searchLayoutChange();
			break;
		case R.id.contact_cancle:
			searchLayoutChange();
			break;
		default:
			break;
		}
		
	}
	
	private void searchLayoutChange(){
		if(contactBodyLayout.getVisibility()==View.VISIBLE){
			contactSearchLayout.setVisibility(View.VISIBLE);
			contactBodyLayout.setVisibility(View.GONE);
			// addAll appends, which is why the exit path clears the backup; otherwise the second
			// search would see every contact twice.
			contactTotalBackUp.addAll(contactTotal);
			contactTotal.clear();
			// Clearing the text fires onTextChanged with empty input, which clears contactTotal
			// again and refreshes the search list.
			contactSearchET.setText("");
		}else{
			contactTotal.clear();
			contactTotal.addAll(contactTotalBackUp);
			// Cleared after restoring so that the next entry into search mode starts from exactly
			// one copy.
			contactTotalBackUp.clear();
			// Only the main adapter is refreshed here; the search list is about to be hidden.
			adapter.notifyDataSetChanged();
			
			contactSearchLayout.setVisibility(View.GONE);
			contactBodyLayout.setVisibility(View.VISIBLE);
			// Hides the keyboard the search box may have opened, using its window token.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(contactSearchET.getWindowToken(),0); 
		}
	}

	/**
	 * Rows map directly to contactTotal positions; getItem and getItemId are never meaningful here
	 * (null and 0).
	 */
	class ContactListAdapter extends BaseAdapter{

		/**
		 * The row being bound, set at the start of getView; sortArray compares the previous row
		 * against it, so it must be assigned first.
		 */
		private ContactModel contactModel;
		/**
		 * Key for the second view tag. As an int it is 0xFFFF0001, whose top byte 0xFF passes
		 * View.setTag(int, Object), which rejects keys whose top byte is below 2.
		 */
		private int resId = -0x0000FFFF;
		@Override
		public int getCount() {
			return contactTotal.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			contactModel = contactTotal.get(position);
			ViewHodler holder;
			HodlerListener hodlerListener;
			if(convertView==null){
				holder = new ViewHodler();
				hodlerListener = new HodlerListener();
				convertView = View.inflate(ContactActivity.this, R.layout.jst_contact_main_item, null);
				holder.contactKey = (TextView) convertView.findViewById(R.id.contact_key);
				holder.contactHead = (TextView) convertView.findViewById(R.id.contact_head);
				holder.contactName = (TextView) convertView.findViewById(R.id.contact_name);
				holder.contactNum = (TextView) convertView.findViewById(R.id.contact_num);
				holder.ContactPhone = convertView.findViewById(R.id.contact_phone);
				holder.ContactMsg = convertView.findViewById(R.id.contact_msg);
					
				convertView.setTag(holder);
				convertView.setTag(resId, hodlerListener);
				holder.ContactPhone.setOnClickListener(hodlerListener);
				holder.ContactMsg.setOnClickListener(hodlerListener);
			}else{
				holder = (ViewHodler) convertView.getTag();
				hodlerListener = (HodlerListener) convertView.getTag(resId);
			}
			// The recycled listener gets the new position on every bind, so taps act on the row
			// now shown, not the one the view was created for.
			hodlerListener.setPosition(position);
			sortArray(position, holder);
			logic(holder,contactModel);
			return convertView;
		}

		/**
		 * Shows the letter header only on the first row of each letter. Row 0 always shows it, and
		 * rows from 2 up compare with the previous row. Row 1 is handled separately below, hidden
		 * only when row 0 has the same letter. With the sorted data, row 1 (B after B) hides it
		 * and row 2 (C after B) shows it.
		 */
		private void sortArray(int position, ViewHodler holder) {
			holder.contactKey.setVisibility(View.VISIBLE);
			if(position-1>0){
				if(contactTotal.get(position-1).letter.equals(contactModel.letter)){
					holder.contactKey.setVisibility(View.GONE);
				}else{
					holder.contactKey.setVisibility(View.VISIBLE);
				}
			}
			if(position==0){
				holder.contactKey.setVisibility(View.VISIBLE);
			}
			if(contactTotal.size()>1 && position == 1 && contactTotal.get(0).letter.equals(contactModel.letter)){
				holder.contactKey.setVisibility(View.GONE);
			}
		}

		private void logic(ViewHodler holder, ContactModel contactModel){
			holder.contactKey.setText(contactModel.letter);
			// The head shows the name's last character, so names must be non-empty or charAt(-1)
			// throws.
			holder.contactHead.setText(contactModel.name.charAt(contactModel.name.length()-1)+"");
			holder.contactHead.setBackgroundResource(contactModel.bgId);
			holder.contactName.setText(contactModel.name);
			holder.contactNum.setText(contactModel.phoneNum);
		}
		
		class ViewHodler{
			public TextView contactKey;
			public TextView contactHead;
			public TextView contactName;
			public TextView contactNum;
			public View ContactPhone;
			public View ContactMsg;
		}
		
		/**
		 * Resolves the number from contactTotal at tap time, so in search mode the position
		 * indexes the match list.
		 */
		class HodlerListener implements OnClickListener{
			private int position;
			
			public void setPosition(int position) {
				this.position = position;
			}
			@Override
			public void onClick(View arg) {
				if(arg.getId() == R.id.contact_phone){
					phoneCall(contactTotal.get(position).phoneNum);
				}else if(arg.getId() == R.id.contact_msg){
					sendSMS("", contactTotal.get(position).phoneNum);
				}
			}
			private void sendSMS(String smsBody, String num){
				String phoneNum = "smsto:" + num;
				Uri smsToUri = Uri.parse(phoneNum);
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				// A "smsto:" URI with ACTION_SENDTO opens a messaging app addressed to the number,
				// with an empty body.
				intent.putExtra("sms_body", smsBody);
				startActivity(intent);
			}
			private void phoneCall(String num){
				String phoneNum = "tel:" + num;
				Uri smsToUri = Uri.parse(phoneNum);
				// ACTION_CALL dials immediately and needs the CALL_PHONE permission; without it
				// startActivity throws a SecurityException.
				Intent intent = new Intent(Intent.ACTION_CALL, smsToUri);
				startActivity(intent);
			}
		}
	}
	
	@Override
	public void afterTextChanged(Editable arg0) {
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
		
	}
	
	@Override
	public void onTextChanged(CharSequence search, int arg1, int arg2, int arg3) {
		// Empty input clears the results instead of showing every contact.
		if(search.toString().length()!=0){
			contactTotal.clear();
			// Only the first character decides the Latin check; the whole typed text is used for
			// the name match. Typing "龙" matches 七龙珠 and 九龙珠.
			String searchKey = search.toString().charAt(0)+"";
			searchKey = searchKey.toUpperCase();
			// Only names are searched; input starting with a Latin letter matches nothing
			for (ContactModel item : contactTotalBackUp) {
				if(!searchKey.matches("[A-Z]") && !searchKey.matches("a-z")){
					if(item.name.contains(search.toString())){
						contactTotal.add(item);
					}
				}
			}
			searchAdapter.notifyDataSetChanged();
		}else{
			contactTotal.clear();
			searchAdapter.notifyDataSetChanged();
		}
	}
}
