/*
 * Lets the user pick contacts from groups and passes the picked set to MeetingPlanActivity. Groups
 * come from the shared MainActivity.contacts list if it is filled, otherwise from a network
 * request whose reply reaches the Handler. Once a group list exists, contactTotal points at the
 * current group, sortContactTotal indexes its letter runs, initGroupMap resets the group flags and
 * initView binds three adapters. The group list, contact list and gallery all read and change the
 * same contactGroupTotal, contactChoose, groupMap and isCheck flags, so each change is followed by
 * the matching notifyDataSetChanged calls.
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
import com.lordeno.eshore.goldeyes.MainActivity;
import com.lordeno.eshore.goldeyes.constant.AppConstant;
import com.lordeno.eshore.goldeyes.model.ContactModel;
import com.lordeno.eshore.goldeyes.model.ContactResult;
import com.lordeno.eshore.goldeyes.net.ParRequest;
import com.lordeno.eshore.goldeyes.net.TaskEngineInvoke;
import com.lordeno.eshore.goldeyes.util.BaseSharedPreferences;
import com.lordeno.eshore.goldeyes.util.SQLiteDB;
import com.lordeno.eshore.goldeyes.util.Tools;
import com.lordeno.eshore.goldeyes.widget.LetterTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择联系人
 */
public class ContactEditNewActivity extends Activity implements LetterTable.LetterTableOnClick, View.OnClickListener, AdapterView.OnItemClickListener{
	/**
	 * Maps a group's index in contactGroupTotal to whether the whole group is ticked;
	 * ContactGroupAdapter unboxes these values, so every index must be filled by initGroupMap
	 * before the group list is drawn.
	 */
	private Map<Integer,Boolean> groupMap=new HashMap<Integer,Boolean>();
	//全部联系人
	private List<List<ContactModel>> contactGroupTotal=new ArrayList<List<ContactModel>>();
	//选中的联系人
	private List<ContactModel> contactChoose=new ArrayList<ContactModel>();
	/**
	 * Side letter index whose taps arrive in onClick(int) and scroll the contact list through
	 * letterMap.
	 */
	private LetterTable myLetterTable;
	//联系人列表
	private ListView contactList;
	
	private TextView edit_sure,refresh_contact_data;
	
	private Gallery editGallery;
	private ListView contactListGroup;
	private SlidingDrawer contactSliding;
	//联系人对象
	private List<ContactModel> contactTotal;
	//点击组的下标
	private int contactIndex=0;
	
	private ProgressDialog mDialog;
	private BaseSharedPreferences spf;
	private SQLiteDB sqLiteDB;
	private ContactGroupAdapter groupAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jst_contact_edit_new_main);
		spf=new BaseSharedPreferences(this);
		refresh_contact_data=(TextView)findViewById(R.id.refresh_contact_data);
		refresh_contact_data.setOnClickListener(this);
		refresh_contact_data.setVisibility(View.INVISIBLE);
		mDialog=new ProgressDialog(this);
		mDialog.setCancelable(false);
		sqLiteDB=new SQLiteDB(this);
		// The network branch builds its views later in the Handler, so the views are not ready
		// when onCreate returns in that case.
		if(MainActivity.contacts.size()!=0){
			contactGroupTotal.addAll(MainActivity.contacts);
			//默认加载第一组
			contactTotal=contactGroupTotal.get(contactIndex);
			// contactTotal must be set before initView, because ContactListAdapter.getCount reads
			// its size.
			sortContactTotal();
			initGroupMap();
			initView();
		}else{
			loadData();
		}
	}
	private void loadData(){
		// The dialog is not cancelable, so it stays until a Handler branch dismisses it.
		showDialog("正在联网获取数据，请稍候...");
		Log.e("test","---------------------通信录开始联网拿数据----------------");
		ParRequest par=new ParRequest();
		String address="address/getAddressList.action";
		par.setMethod(address);
		par.setRequestTip(true);
		// Sends the stored token and company; the JSON reply is posted to handler with what set to
		// CONTACT_SUCCESS.
		par.setToken_id(spf.getTokenId());
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("company", spf.getCompany());
		par.setBody(params);
		TaskEngineInvoke.invoke(AppConstant.CONTACT_SUCCESS, par, ContactResult.class, handler);
	}
	//将数据保存到本地数据库
	private void saveDataToSqlite(){
		new Thread(){
			@Override
			public void run() {
				for(int i=0;i<contactGroupTotal.size();i++){
					for(int j=0;j<contactGroupTotal.get(i).size();j++){
						sqLiteDB.saveListItem(contactGroupTotal.get(i).get(j));
					}
				}
				handler.sendEmptyMessage(AppConstant.CONTACT_SAVE_DATA_SQLITE);
			}
		}.start();
	}
	private void initGroupMap(){
		for(int i=0;i<contactGroupTotal.size();i++){
			groupMap.put(i, false);
		}
	}
	//读取联系人
	private void loadDataFromSqlite(){
		showDialog("正在从本地数据库获取通信录数据");
		new Thread(){
			@Override
			public void run() {
				Log.e("test","--------异步从本地数据库拿通信录数据");
				List<List<ContactModel>> temp=sqLiteDB.queryListItem();
				contactGroupTotal.addAll(temp);
				temp.clear();
				handler.sendEmptyMessage(AppConstant.CONTACT_LOAD_DATA_SQLITE);
			}
		}.start();
	}
	
	public void showDialog(String info){
		// Only sets the message if the dialog is hidden, so a second call while it shows keeps the
		// first text.
		if(mDialog!=null&&!mDialog.isShowing()){
			mDialog.setMessage(info);
			mDialog.show();
		}
	}
	public void dismissDialog(){
		if(mDialog!=null&&mDialog.isShowing()){
			mDialog.dismiss();
		}
	}
	
	private void initView() {
		contactList=(ListView)findViewById(R.id.contact_list);
		adapter=new ContactListAdapter();
		contactList.setAdapter(adapter);
		contactListGroup=(ListView)findViewById(R.id.contact_group_list);
		groupAdapter=new ContactGroupAdapter();
		contactListGroup.setAdapter(groupAdapter);
		edit_sure=(TextView)findViewById(R.id.edit_sure);
		editGallery=(Gallery)findViewById(R.id.edit_gallery);
		galleryAdapter=new GalleryAdapter();
		editGallery.setAdapter(galleryAdapter);
		myLetterTable=(LetterTable)findViewById(R.id.myLetterTable);
		myLetterTable.setView((TextView)findViewById(R.id.myLetter), findViewById(R.id.myBgBlack));
		myLetterTable.setInterFace(this);
		contactSliding=(SlidingDrawer)findViewById(R.id.contact_sliding);
		findViewById(R.id.contact_back).setOnClickListener(this);
		editGallery.setOnItemClickListener(this);
		// The count on the confirm button is refreshed by hand each time contactChoose changes.
		edit_sure.setText("确定("+contactChoose.size()+")");
		edit_sure.setOnClickListener(this);
	}

	/**
	 * Draws one row per group with its name, member count and tick; a tap anywhere on the row
	 * selects the whole group.
	 */
	class ContactGroupAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return contactGroupTotal.size();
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
		public View getView(final int position, View view, ViewGroup arg2) {
			if(view==null){
				view=View.inflate(ContactEditNewActivity.this, R.layout.jst_contact_group_main_item, null);
			}
			// An empty group keeps whatever name and count the recycled row showed before.
			if(contactGroupTotal.get(position).size()!=0){
				((TextView)view.findViewById(R.id.contact_group_name)).setText(contactGroupTotal.get(position).get(0).groupName);
				((TextView)view.findViewById(R.id.contact_group_size)).setText("("+contactGroupTotal.get(position).size()+"人)");
			}
			view.findViewById(R.id.contact_check).setVisibility(View.VISIBLE);
			// A new listener is attached on each bind, so a recycled row always acts on its
			// current position.
			view.findViewById(R.id.contact_group_choose).setOnClickListener(new GroupItemClick(position,view));
			if(groupMap.get(position)){
				view.findViewById(R.id.contact_check).setBackgroundResource(R.drawable.jst_check_true);
			}else{
				view.findViewById(R.id.contact_check).setBackgroundResource(R.drawable.jst_check_false);
			}
			return view;
		}
		class GroupItemClick implements View.OnClickListener{
			private int position;
			private View view;
			public GroupItemClick(int position,View view) {
				this.position=position;
				this.view=view;
			}
			@Override
			public void onClick(View arg0) {
				// Opens the drawer and switches the contact list to the tapped group before the
				// tick is toggled, so addToEditGroup and removeToEditGroup work on the group just
				// tapped.
				if(!contactSliding.isOpened()){
					contactSliding.open();
				}
				findViewById(R.id.contact_detail_layout).setVisibility(View.VISIBLE);
				contactIndex=position;
				//对数据进行排序
				contactTotal=contactGroupTotal.get(position);
				sortContactTotal();
				adapter.notifyDataSetChanged();
				// Ticking a group checks all of its members, and unticking it unchecks all of
				// them, including members ticked one by one earlier.
				if(groupMap.get(position)){
					groupMap.put(position, false);
					removeToEditGroup();
				}else{
					groupMap.put(position, true);
					addToEditGroup();
				}
				groupAdapter.notifyDataSetChanged();
			}
		}
	}
	private ContactListAdapter adapter;
	class ContactListAdapter extends BaseAdapter{
		class ViewHodler{
			public RelativeLayout contact_item;
			public View contact_check;
			public TextView contactKey;
			public TextView contactHead;
			public TextView contactName;
			public TextView contactNum;
			public View ContactPhone;
			public View ContactMsg;
		}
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
		/**
		 * Set at the start of each getView and then read by sortArray and logic for the same row.
		 */
		private ContactModel contactModel;
		/**
		 * Key for the listener tag; as an int it is 0xFFFF0001, whose high byte is nonzero, which
		 * keyed View.setTag requires.
		 */
		private int resId=-65535;
		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			ViewHodler holder=null;
			HodlerListener hodlerListener=null;
			contactModel=contactTotal.get(position);
			if(view==null){
				holder=new ViewHodler();
				hodlerListener=new HodlerListener();
				view=View.inflate(ContactEditNewActivity.this, R.layout.jst_contact_group_main_item2, null);
				holder.contact_item=(RelativeLayout)view.findViewById(R.id.contact_item);
				holder.contact_check=view.findViewById(R.id.contact_check);
				holder.contactKey=(TextView)view.findViewById(R.id.contact_key);
				holder.contactHead=(TextView)view.findViewById(R.id.contact_head);
				holder.contactName=(TextView)view.findViewById(R.id.contact_name);
				holder.contactNum=(TextView)view.findViewById(R.id.contact_num);
				holder.ContactPhone=view.findViewById(R.id.contact_phone);
				holder.ContactMsg=view.findViewById(R.id.contact_msg);
				view.setTag(holder);
				// The holder uses the plain tag and the click listener uses the keyed tag, so a
				// recycled view keeps both and only its position is updated.
				view.setTag(resId,hodlerListener);
				holder.contact_item.setOnClickListener(hodlerListener);
			}else{
				holder=(ViewHodler)view.getTag();
				hodlerListener=(HodlerListener)view.getTag(resId);
			}
			hodlerListener.setPosition(position);
			holder.contact_check.setVisibility(View.VISIBLE);
			sortArray(position,holder);
			logic(holder,contactModel);
			return view;
		}
		class HodlerListener implements View.OnClickListener{
			private int position;
			public void setPosition(int position){
				this.position=position;
			}
			@Override
			public void onClick(View v) {
				// Unchecking one contact also clears its group's flag, because the group is no
				// longer fully selected; checking one never sets the flag, even if it fills the
				// group.
				if(contactTotal.get(position).isCheck){
					contactTotal.get(position).isCheck=false;
					groupMap.put(contactIndex, false);
					groupAdapter.notifyDataSetChanged();
					contactChoose.remove(contactTotal.get(position));
				}else{
					contactTotal.get(position).isCheck=true;
					contactChoose.add(contactTotal.get(position));
				}
				// gallerMove runs after contactChoose changes, so the gallery scroll uses the new
				// count.
				gallerMove();
				edit_sure.setText("确定("+contactChoose.size()+")");
				adapter.notifyDataSetChanged();
				galleryAdapter.notifyDataSetChanged();
			}
		}
		/**
		 * 对item布局元素排版，相同字母只显示一次
		 * @param position
		 * @param holder
		 */
		private void sortArray(int position, ViewHodler holder) {
			// Shows the letter header only on the first row of a run. For letters A, A, B, rows 0
			// and 2 show it and row 1 hides it.
			holder.contactKey.setVisibility(View.VISIBLE);
			// Covers positions 2 and up; position 0 always shows the header and position 1 is
			// handled below.
			if((position-1)>0){
				if(contactTotal.get(position-1).letter.equals(contactModel.letter)){
					holder.contactKey.setVisibility(View.GONE);
				}else{
					holder.contactKey.setVisibility(View.VISIBLE);
				}
			}
			if(position==0){
				holder.contactKey.setVisibility(View.VISIBLE);
			}
			//防止忘记最上面的字母
			if(contactTotal.size()>1&&position==1){
				if(contactTotal.get(position-1).letter.equals(contactModel.letter)){
					holder.contactKey.setVisibility(View.GONE);
				}
			}
		}
		
		private void logic(ViewHodler holder,ContactModel contactModel) {
			holder.contactKey.setText(contactModel.letter);
			// The round head shows the last character of the name.
			holder.contactHead.setText(contactModel.name.charAt(contactModel.name.length()-1)+"");
			holder.contactHead.setBackgroundResource(contactModel.bgId);
			holder.contactName.setText(contactModel.name);
			holder.contactNum.setText(contactModel.phoneNum);
			if(contactModel.isCheck){
				holder.contact_check.setBackgroundResource(R.drawable.jst_check_true);
			}else{
				holder.contact_check.setBackgroundResource(R.drawable.jst_check_false);
			}
		}
	}
	
	/**
	 * Maps each letter to the list position where its run starts, using the upper-cased first
	 * character minus 64 so that A is 1. It assumes contacts with the same letter sit next to each
	 * other. Letters A, A, B, C give {1:0, 2:2, 3:3}; if a letter comes back in a later run, that
	 * later start replaces the earlier one.
	 */
	public void sortContactTotal(){
		letterMap.clear();
		for (int i=0;i<contactTotal.size();i++) {
			char c=contactTotal.get(i).letter.toUpperCase().charAt(0);
			if(i==0){
				letterMap.put(c-64, i);
			}
			if((i+1)<contactTotal.size()&&!contactTotal.get(i+1).letter.equals(contactTotal.get(i).letter)){
				c=contactTotal.get(i+1).letter.toUpperCase().charAt(0);
				letterMap.put(c-64, i+1);
			}
		}
	}
	private GalleryAdapter galleryAdapter;
	/**
	 * Shows the chosen contacts by name in the order they were chosen; a tap removes one through
	 * onItemClick.
	 */
	class GalleryAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return contactChoose.size();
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
		public View getView(int position, View view, ViewGroup arg2) {
			if(view==null){
				view=View.inflate(ContactEditNewActivity.this, R.layout.jst_contact_edit_main_item, null);
			}
			((TextView)view.findViewById(R.id.contact_edit_choose)).setText(contactChoose.get(position).name);
			return view;
		}
	}
	/**
	 * Adds only contacts not already checked, so contacts picked one by one are not added twice.
	 */
	private void addToEditGroup(){
		for(int i=0;i<contactTotal.size();i++){
			if(!contactTotal.get(i).isCheck){
				contactTotal.get(i).isCheck=true;
				contactChoose.add(contactTotal.get(i));
			}
		}
		gallerMove();
		galleryAdapter.notifyDataSetChanged();
		edit_sure.setText("确定("+contactChoose.size()+")");
	}
	private void removeToEditGroup(){
		for(int i=0;i<contactTotal.size();i++){
			if(contactTotal.get(i).isCheck){
				contactTotal.get(i).isCheck=false;
				// Removal depends on ContactModel equality, and each removed contact must be the
				// same object that was added.
				contactChoose.remove(contactTotal.get(i));
			}
		}
		gallerMove();
		galleryAdapter.notifyDataSetChanged();
		edit_sure.setText("确定("+contactChoose.size()+")");
	}
	
	/**
	 * Keeps the newest choices in view. With 5 chosen it selects index 2, so the last three show;
	 * with 3 it selects 1; with fewer than 3 the selection is left as it is.
	 */
	private void gallerMove(){
		if(contactChoose.size()>3){
			editGallery.setSelection(contactChoose.size()-3);
		}else if(contactChoose.size()==3){
			editGallery.setSelection(1);
		}
	}
	/**
	 * Filled by sortContactTotal for the group now shown, keyed by letter number with A as 1.
	 */
	private HashMap<Integer,Integer> letterMap=new HashMap<Integer,Integer>();
	@Override
	public void onClick(int index) {
		// Index 0 is treated as A; a letter with no contacts has no entry and the list does not
		// move.
		if(index==0){
			index=1;
		}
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
			// Confirming with nothing chosen only shows a toast and does not open the next screen.
			if(contactChoose.size()==0){
				Tools.showToast(this, "当前未选中任何联系人");
			}else{
				Intent intent=new Intent(this,MeetingPlanActivity.class);
				ContactModel model=new ContactModel();
				// The chosen list travels to MeetingPlanActivity inside a new ContactModel, under
				// the extra key contact_model.
				model.contactChoose=contactChoose;
				intent.putExtra("contact_model",model);
				startActivity(intent);
			}
			break;
		case R.id.refresh_contact_data:
			// Hides the retry button before reloading, so a second tap cannot start another
			// request while this one runs.
			refresh_contact_data.setVisibility(View.GONE);
			loadData();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		// Unchecks the contact and clears the flag of the group in its groupIndex before removing
		// it from the list, because the position is no longer valid once the entry is removed.
		contactChoose.get(position).isCheck=false;
		adapter.notifyDataSetChanged();
		groupMap.put(contactChoose.get(position).groupIndex, false);
		groupAdapter.notifyDataSetChanged();
		contactChoose.remove(contactChoose.get(position));
		galleryAdapter.notifyDataSetChanged();
		edit_sure.setText("确定("+contactChoose.size()+")");
	}
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==AppConstant.CONTACT_LOAD_DATA_SQLITE){
				dismissDialog();
				initGroupMap();
				//默认加载第一组
				contactTotal=contactGroupTotal.get(contactIndex);
				sortContactTotal();
				initView();
			}else if(msg.what==AppConstant.CONTACT_SUCCESS){
				//联网返回的数据
				String result=(String) msg.obj;
				Log.w("test","通信录 result "+result);
				if(result!=null){
					ContactResult contact=new ContactResult(result);
					contact.parseJson();
					// The parsed groups are also added to MainActivity.contacts, so a later open
					// of this screen skips the network in onCreate.
					MainActivity.contacts.addAll(contact.contactGroupTotal);
					contactGroupTotal.addAll(contact.contactGroupTotal);
					if(contactGroupTotal.size()==0){
						Tools.showToast(ContactEditNewActivity.this, "获取通信录数据失败");
						spf.setDay(0);
						dismissDialog();
						refresh_contact_data.setVisibility(View.VISIBLE);
					}else{
						// Clears only the parser's outer list; the group lists were already added
						// by reference to both destination lists, so they keep their data.
						contact.contactGroupTotal.clear();
						//默认加载第一组
						contactTotal=contactGroupTotal.get(contactIndex);
						sortContactTotal();
						Log.w("test","上面的步骤说明已经成功联网拿到通信录的数据了  组大小："+contactGroupTotal.size());
						dismissDialog();
						// Resets the flags before initView so the group adapter finds an entry for
						// every index.
						initGroupMap();
						initView();
					}
				}else{
					Tools.showToast(ContactEditNewActivity.this, "获取通信录数据失败");
					spf.setDay(0);
					dismissDialog();
					refresh_contact_data.setVisibility(View.VISIBLE);
				}
			}else if(msg.what==AppConstant.CONTACT_SAVE_DATA_SQLITE){
				Log.w("test","通信录的数据已经成功保存到本地了  而且按联系人的字母排好序存放了  组大小为："+contactGroupTotal.size());
				if(contactGroupTotal.size()>0){
					spf.setIsNextDay(false);
					spf.setIsSqliteSize(true);
				}else{
					spf.setDay(0);
				}
				dismissDialog();
				initGroupMap();
				initView();
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database helper built in onCreate.
		sqLiteDB.close();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Any new intent sent to this running activity closes it instead of reusing it.
		finish();
	}
}
