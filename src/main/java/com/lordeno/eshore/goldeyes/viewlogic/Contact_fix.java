/*
 * Drives a contacts screen inside a layout owned by a MainActivity. It fills a two-level list of
 * contact groups from a static cache in MainActivity or from a network request, then shows the
 * selected group's members, a group picker in a sliding drawer, a letter index and a name search.
 * Data arrives through the shared Handler, whose message codes select network success, local
 * database save, local database load or login completion. Views are wired only when onCreate or a
 * handler message reaches initView. contactTotal is not a copy but the current group's own list,
 * so search and group switching change it in place, with contactTotalBackUp holding the group's
 * members while the search layout is shown.
 */
package com.lordeno.eshore.goldeyes.viewlogic;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.oblerex.jst.LoginListActivity;
import com.oblerex.jst.R;
import com.oblerex.jst.data.GrobalParams;
import com.oblerex.jst.task.LoginTask;
import com.oblerex.jst.util.LoginEncryption;
import com.lordeno.eshore.goldeyes.MainActivity;
import com.lordeno.eshore.goldeyes.activity.ContactInfoActivity;
import com.lordeno.eshore.goldeyes.constant.AppConstant;
import com.lordeno.eshore.goldeyes.model.ContactModel;
import com.lordeno.eshore.goldeyes.model.ContactResult;
import com.lordeno.eshore.goldeyes.net.ParRequest;
import com.lordeno.eshore.goldeyes.net.TaskEngineInvoke;
import com.lordeno.eshore.goldeyes.util.BaseSharedPreferences;
import com.lordeno.eshore.goldeyes.util.SQLiteDB;
import com.lordeno.eshore.goldeyes.util.Tools;
import com.lordeno.eshore.goldeyes.widget.LetterTable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One instance serves as the click, letter-table, text-change and drawer listener, so all of these
 * events for the screen land in this class.
 */
public class Contact_fix implements
		android.view.View.OnClickListener, LetterTable.LetterTableOnClick,
		TextWatcher, SlidingDrawer.OnDrawerOpenListener, SlidingDrawer.OnDrawerCloseListener
	{
	private ContactListAdapter adapter;
	private ContactGroupAdapter groupAdapter;
	private RelativeLayout contactSearchLayout;
	private RelativeLayout contactBodyLayout;
	
	/**
	 * One inner list per group, whether fetched or cached; contactIndex selects which one is
	 * shown.
	 */
	private List<List<ContactModel>> contactGroupTotal = new ArrayList<List<ContactModel>>();
	/**
	 * Flat list of the members of every group, rebuilt in initView; the search scans this rather
	 * than contactTotal, because contactTotal is emptied while searching.
	 */
	private List<ContactModel> contactAll = new ArrayList<ContactModel>();
	/**
	 * contactTotal starts as null and is later pointed at an element of contactGroupTotal, so
	 * clearing or filling it alters that group's list itself; only contactTotalBackUp is allocated
	 * here.
	 */
	private List<ContactModel> contactTotal, contactTotalBackUp = new ArrayList<ContactModel>();
	private int contactIndex = 0;

	private EditText contactSearchET;
	private ContactListAdapter searchAdapter;

	private ListView contactListGroup;
	private SlidingDrawer contactSliding;
	
	private View layout;
	private Context context;
	
	private ProgressDialog mDialog;
	private boolean isInitFinish = false;
	private boolean isNextDay = true;
	private SQLiteDB sqLiteDB;
	private BaseSharedPreferences spf;
	/**
	 * Day of month from 1 to 31, compared with the stored day to detect a new day.
	 */
	private int day;
	private TextView refresh_contact_data;
	
	
	private LoginTask m_login;
	private boolean bLoginOK=false;
	
	public Contact_fix(View layout, Context context) {
		this.layout = layout;
		this.context = context;
		spf = new BaseSharedPreferences(context);
		refresh_contact_data = (TextView) layout.findViewById(R.id.refresh_contact_data);
		refresh_contact_data.setOnClickListener(this);
		sqLiteDB = ((MainActivity) context).sqLiteDB;
		mDialog = new ProgressDialog(context);
		mDialog.setCancelable(false);

		// The pattern dd yields only the day of month, for example 15 on the 15th.
		day = Integer.parseInt(new SimpleDateFormat("dd")
				.format(System.currentTimeMillis()));

		// 记录当天日期，判断是否已跨天
		if (day == spf.getDay()) {
			spf.setIsNextDay(false);
		} else {
			// A stored day of 0 never matches, since day is 1 to 31, so after a failed load resets
			// it the next construction again reports a new day.
			spf.setDay(day);
			spf.setIsNextDay(true);
		}
		isNextDay = spf.getIsNextDay();
		
		// The test login button is hidden here, though initView still attaches its click listener.
		layout.findViewById(R.id.test_login).setVisibility(View.GONE);
	}

	public void onCreate() {	
		// The guard makes repeated onCreate calls do nothing once loading has started, so groups
		// are not appended to contactGroupTotal twice.
		if (!isInitFinish) {
			isInitFinish = true;
			// 已有缓存的通信录数据
			if (MainActivity.contacts.size() != 0) {
				// addAll copies the group references, so contactGroupTotal shares its inner lists
				// with the static cache.
				contactGroupTotal.addAll(MainActivity.contacts);
				contactTotal = contactGroupTotal.get(contactIndex);
				// Must run after contactTotal is assigned and before initView, so letterMap is
				// ready when the letter table is touched.
				sortContactTotal();
				initView();
			} else {
				// 联网获取数据
				loadData();
			}
		}

	}

	private void initView() {
		// Both member adapters read contactTotal, so it must be non-null before this runs.
		contactList = (ListView) layout.findViewById(R.id.contact_list);
		adapter = new ContactListAdapter();
		
		contactList.setAdapter(adapter);
		contactListGroup = (ListView) layout
				.findViewById(R.id.contact_group_list);
		groupAdapter = new ContactGroupAdapter();
		contactListGroup.setAdapter(groupAdapter);

		contactBodyLayout = (RelativeLayout) layout
				.findViewById(R.id.contact_body_layout);
		contactSearchLayout = (RelativeLayout) layout
				.findViewById(R.id.contact_search_layout);

		contactSearchET = (EditText) layout
				.findViewById(R.id.contact_search_et);
		// A second adapter over the same contactTotal; the search list and the main list show
		// whatever contactTotal holds at the time.
		searchAdapter = new ContactListAdapter();
		ListView contactSearchList = (ListView) layout
				.findViewById(R.id.contact_search_list);
		contactSearchList.setAdapter(searchAdapter);

		myLetterTable = (LetterTable) layout.findViewById(R.id.myLetterTable);
		myLetterTable.setView((TextView) layout.findViewById(R.id.myLetter),
				layout.findViewById(R.id.myBgBlack));
		myLetterTable.setInterFace(this);

		contactSliding = (SlidingDrawer) layout
				.findViewById(R.id.contact_sliding);
		layout.findViewById(R.id.contact_search).setOnClickListener(this);
		layout.findViewById(R.id.contact_cancle).setOnClickListener(this);
		contactSearchET.addTextChangedListener(this);
		
		layout.findViewById(R.id.test_login).setOnClickListener(this);
		// The drawer is opened before the listeners at the end are set, so the handle background
		// is set by hand here.
		contactSliding.open();
		
		layout.findViewById(R.id.contact_group_handle).setBackgroundResource(
				R.drawable.jst_sliding_close);

		// Cleared first, so a second initView call does not duplicate entries in the search
		// source.
		contactAll.clear();
		for (int i = 0; i < contactGroupTotal.size(); i++) {
			contactAll.addAll(contactGroupTotal.get(i));
		}
		contactSliding.setOnDrawerOpenListener(this);
		contactSliding.setOnDrawerCloseListener(this);

	}

	private void loadData() {
		showDialog("正在联网获取数据，请稍候...");
		Log.e("test","---------------------通信录开始联网拿数据----------------");
		// 设置请求参数
		ParRequest request = new ParRequest();
		// The request carries the saved token and the company as a body field; TaskEngineInvoke
		// delivers the reply to handler under CONTACT_SUCCESS, where the dialog shown above is
		// dismissed.
		request.setMethod("address/getAddressList.action");// 方法接口
		request.setRequestTip(true);
		request.setToken_id(spf.getTokenId());// 获得 Login保存的 token_id
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("company", spf.getCompany());
		request.setBody(map);
		TaskEngineInvoke.invoke(AppConstant.CONTACT_SUCCESS, request, ContactResult.class, handler);
	}

	/**
	 * 显示dialog
	 * 
	 * @param msg
	 */
	public void showDialog(String msg) {
		// Skips when already showing, so a later call does not replace the text of an open dialog.
		if ((mDialog != null) && (!mDialog.isShowing())) {
			mDialog.setMessage(msg);
			mDialog.show();
		}
	}

	/**
	 * 隐藏dialog
	 */
	public void dismissDialog() {
		if ((mDialog != null) && (mDialog.isShowing())) {
			mDialog.dismiss();
		}
	}

	/**
	 * Background work in this class reaches the UI only by sending messages here.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// LoginTask is handed this handler in DoLogin, and what 0 is treated as its completion
			// signal.
			if(msg.what == 0){
				//登陆
				LoginComplete();
				return true;
			}else
			// 网络拿到数据
			if (msg.what == AppConstant.CONTACT_SUCCESS) {
				// A null obj takes the failure path below: a toast, the day reset to 0 and the
				// refresh button shown.
				String result = (String) msg.obj;
				Log.w("test", "通信录 result " + result);
				if (result != null) {
					// 解析
					ContactResult contactResult = new ContactResult(result);
					contactResult.parseJson();
					// 保存起来
					MainActivity.contacts.addAll(contactResult.contactGroupTotal);
					//这个List其实就是完整的数据了
					// 展示View
					contactGroupTotal.addAll(contactResult.contactGroupTotal);					
					// An empty parse result is handled like a null response, so the user can retry
					// through refresh_contact_data.
					if (contactGroupTotal.size() == 0) {
						Tools.showToast(context, "获取通信录数据失败");
						// 把day 恢复 认为是 0
						spf.setDay(0);
						dismissDialog();
						refresh_contact_data.setVisibility(View.VISIBLE);
					} else {						
						// Clearing the parser's outer list leaves the groups in place, because
						// both addAll calls above already copied its group references.
						contactResult.contactGroupTotal.clear();
						contactTotal = contactGroupTotal.get(contactIndex);
						sortContactTotal();
						Log.w("test", "上面的步骤说明已经成功联网拿到通信录的数据了  组大小："+contactGroupTotal.size());
						dismissDialog();
						initView();
					}
				} else {
					Tools.showToast(context, "获取通信录数据失败");
					// 把day 恢复 认为是 0
					spf.setDay(0);
					dismissDialog();
					refresh_contact_data.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == AppConstant.CONTACT_SAVE_DATA_SQLITE) {// 网上拿到数据后，保存到本地详细的联系人信息列表 ,这个还是要保存起来方便搜索呀
				Log.w("test", "通信录的数据已经成功保存到本地了  而且按联系人的字母排好序存放了  组大小为："+contactGroupTotal.size());
				if (contactGroupTotal.size() > 0) {
					// The day is marked loaded and the database filled only when groups exist;
					// otherwise the day reset forces a new-day state at the next construction.
					spf.setIsNextDay(false);
					spf.setIsSqliteSize(true);
				} else {
					// 把day 恢复 认为是 0
					spf.setDay(0);
				}
				dismissDialog();
				// 展示数据
				initView();
			} else if (msg.what == AppConstant.CONTACT_LOAD_DATA_SQLITE) {// 从本地数据库拿到数据
				dismissDialog();
				Log.w("test", "成功从本地数据库拿到通信录数据  组大小为： "+contactGroupTotal.size());
				// An empty database falls back to the network, whose reply returns through
				// CONTACT_SUCCESS.
				if (contactGroupTotal.size() == 0) {
					// 联网数据
					loadData();
				} else {
					contactTotal = contactGroupTotal.get(contactIndex);
					sortContactTotal();
					initView();
				}
			}
			return true;
		}
	});

	/*******************************变量参数初始化*******************************************/
	public LetterTable myLetterTable;
	private ListView contactList;
	/**
	 * Maps a letter key (A is 1, B is 2) to the row in contactTotal where that letter's run
	 * starts; sortContactTotal fills it and the letter table callback reads it.
	 */
	private HashMap<Integer, Integer> letterMap = new HashMap<Integer, Integer>();
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_contact_data:
			// The retry button is hidden before refetching and reappears only if the fetch fails
			// again.
			refresh_contact_data.setVisibility(View.GONE);
			loadData();
			break;
		case R.id.contact_search:
			// Search and cancel both toggle, so the current visibility of contactBodyLayout
			// decides which way the layouts switch.
			searchLayoutChange();
			break;
		case R.id.contact_cancle:
			searchLayoutChange();
			break;
		case R.id.test_login:
			Tools.showToast(context, "登录");
			CheckLoginInfo();
			// DoLogin runs whatever CheckLoginInfo returned.
			DoLogin();
			break;
		}
	}

	
	public boolean CheckLoginInfo()
	{
		SharedPreferences config = context.getSharedPreferences("jst", Context.MODE_PRIVATE);

		//导入默认设置
		config.edit().putString("company", "examplecorp").commit();
		config.edit().putString("user", "demo_user").commit();
		config.edit().putString("password", "ENCRYPTED_PASSWORD_PLACEHOLDER").commit();
		
		GrobalParams params = GrobalParams.GetInstance();
		//每次更新server信息
		params.Server = config.getString("server", "meeting.conference.example");
		// This assignment replaces whatever the preference held, so Server is always this fixed
		// host and its emptiness check below does not fail.
		params.Server = "meeting.conference.example";
		params.Company = config.getString("company", "");
		params.User = config.getString("user", "");
		String password = config.getString("password", "");
		params.bStartAfterCreate = config.getBoolean("startaftercreate", true);
		params.bLowIn3G = config.getBoolean("lowin3g", true);
		params.DisplayName = config.getString("displayname", "");
		params.JoinServer = config.getString("joinserver", params.Server);
		params.JoinCode = config.getString("joincode", "");
		params.bUDP = config.getBoolean("udp", true);
		params.bTCP = config.getBoolean("tcp", true);
		params.fAGCGain = config.getFloat("fAGCGain", 0);			
		params.fDefAGCGain = config.getFloat("fDefAGCGain", 0);
		params.fAECRatio = config.getFloat("fAECRatio", 0);
		params.nDelay = config.getInt("nDelay", 0);
		
		// An empty server, company, user or password makes the result false; only a non-empty
		// password is decrypted into params.Password.
		boolean rc = true;
		
		if(params.Server.isEmpty())
			rc = false;
		if(params.Company.isEmpty())
			rc = false;
		if(params.User.isEmpty())
			rc = false;
		if(password.isEmpty())
			rc = false;
		else
			params.Password = LoginEncryption.LoginDecrypt(password);
		return rc;
	}	

	
	public void DoLogin()
	{
		m_login = new LoginTask();
		m_login.SetHandler(handler);
		m_login.SetContext(context);
		
		GrobalParams params = GrobalParams.GetInstance();
		// The password is kept decrypted in GrobalParams and is encrypted again here before being
		// passed to the task.
		String encpass = LoginEncryption.LoginEncrypt(params.Password);
		m_login.execute(params.Server, params.Company, params.User, encpass);
	}

	public void LoginComplete()
	{
		// m_login is set only in DoLogin, so this must follow a DoLogin call.
		bLoginOK = m_login.GetResult();		
		if(bLoginOK)
		{
			GrobalParams params = GrobalParams.GetInstance();
			// The user id and admin flag are copied onto the singleton before the next activity
			// starts.
			params.UserID = m_login.m_sUserID;
			params.bLogined = true;
			params.bAdmin = m_login.m_bAdmin;

		    // go to the new activity 显示 会议列表界面
		    context.startActivity(new Intent(context, LoginListActivity.class));
		}
		else
		{
			Tools.showToast(context, "登录失败");
		}
		
	}
	
	
	private void saveDataToSqlite() {
		// Only the message changes; showing and dismissing the dialog happen elsewhere.
		if (mDialog != null)
			mDialog.setMessage("由于部门较多，保存数据耗时，请稍候...");
		// Each contact of each group is written one at a time off the UI thread, then
		// CONTACT_SAVE_DATA_SQLITE tells the handler to dismiss the dialog and build the views.
		new Thread() {
			public void run() {
				for (int i = 0; i < contactGroupTotal.size(); i++) {
					for (int j = 0; j < contactGroupTotal.get(i).size(); j++) {
						sqLiteDB.saveListItem(contactGroupTotal.get(i).get(j));
					}
				}
				handler.sendEmptyMessage(AppConstant.CONTACT_SAVE_DATA_SQLITE);
			};
		}.start();
	}

	private void loadDataFromSqlite() {
		showDialog("正在从本地数据库获取通信录数据");
		new Thread() {
			public void run() {
				Log.w("test", "--------异步从本地数据库拿通信录数据");
				List<List<ContactModel>> temp = sqLiteDB.queryListItem();
				// Groups are appended from the worker thread, and the handler reads them after
				// CONTACT_LOAD_DATA_SQLITE arrives; temp is cleared only after addAll has copied
				// its references.
				contactGroupTotal.addAll(temp);
				temp.clear();
				handler.sendEmptyMessage(AppConstant.CONTACT_LOAD_DATA_SQLITE);
			}
		}.start();
	}

	private void searchLayoutChange() {
		// Entering search moves the current group's members into contactTotalBackUp and empties
		// contactTotal, so the search list starts blank; setText("") also fires onTextChanged with
		// empty text.
		if (contactBodyLayout.getVisibility() == View.VISIBLE) {
			contactSearchLayout.setVisibility(View.VISIBLE);
			contactBodyLayout.setVisibility(View.GONE);		
			contactTotalBackUp.addAll(contactTotal);
			contactTotal.clear();
			contactSearchET.setText("");			
		} else {
			// Leaving search restores the group list from the backup and empties the backup, so
			// the next search starts from an empty backup instead of appending to old entries.
			contactTotal.clear();
			contactTotal.addAll(contactTotalBackUp);
			contactTotalBackUp.clear();
			adapter.notifyDataSetChanged();
			contactSearchLayout.setVisibility(View.GONE);
			contactBodyLayout.setVisibility(View.VISIBLE);
			//隐藏软键盘
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contactSearchET.getWindowToken(),0);
		}

	}

	public void onResume() {

	}

	public void onDestroy() {		
		// This is the same database object MainActivity holds, so its handle is closed as well.
		if (sqLiteDB!= null) {
			sqLiteDB.close();
		}
	}

	/**************************adapter*******************************/
	class ContactListAdapter extends BaseAdapter {
		private ContactModel contactModel;
		/**
		 * Key for the second tag slot, which holds the listener; View.setTag(int, Object) rejects
		 * keys whose top byte is below 2, and -65535 is 0xFFFF0001, with top byte 0xFF.
		 */
		private int resId = -65535;

		@Override
		public int getCount() {
			// The outer field is read at call time, so pointing contactTotal at another group and
			// notifying the adapter is enough to switch contents.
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
		public View getView(final int position, View view, ViewGroup parent) {
			// Kept in a field because sortArray reads the row being bound from it.
			contactModel = contactTotal.get(position);
			ViewHodler holder = null;
			HodlerListener hodlerListener = null;
			if (view == null) {
				holder = new ViewHodler();
				hodlerListener = new HodlerListener();
				view = View.inflate(context, R.layout.jst_contact_group_main_item2,
						null);
				holder.contactKey = (TextView) view
						.findViewById(R.id.contact_key);
				holder.contactItem = (RelativeLayout) view
						.findViewById(R.id.contact_item);
				holder.contactHead = (TextView) view
						.findViewById(R.id.contact_head);
				holder.contactName = (TextView) view
						.findViewById(R.id.contact_name);
				holder.contactNum = (TextView) view
						.findViewById(R.id.contact_num);
				holder.contactInvite = view.findViewById(R.id.contact_invite);
				view.setTag(holder);
				view.setTag(resId, hodlerListener);
				//邀请逻辑
				holder.contactInvite.setOnClickListener(hodlerListener);
				holder.contactItem.setOnClickListener(hodlerListener);
			} else {
				holder = (ViewHodler) view.getTag();
				hodlerListener = (HodlerListener) view.getTag(resId);
			}
			// A recycled row keeps its listener, so the position is refreshed on every bind for
			// clicks to reach the current row.
			hodlerListener.setPosition(position);
			sortArray(position, holder);
			logic(holder, contactModel);
			return view;
		}

		private void sortArray(int position, ViewHodler holder) {
			// 排序标签
			holder.contactKey.setVisibility(View.VISIBLE);
			// From row 2 on, the header hides when the previous row has the same letter; for
			// letters A, A, B, headers show on rows 0 and 2.
			if (position - 1 > 0) {
				if (contactTotal.get(position - 1).letter
						.equals(contactModel.letter)) {
					holder.contactKey.setVisibility(View.GONE);
				} else {
					holder.contactKey.setVisibility(View.VISIBLE);
				}
			}
			if (position == 0) {// 第一个 就打开
				holder.contactKey.setVisibility(View.VISIBLE);
			}

			// 解决当前就两个成员 且相等只显示一个
			if (contactTotal.size() > 1) {
				// Row 1 is handled here because the check above starts at row 2.
				if (position == 1
						&& (contactTotal.get(position - 1).letter
								.equals(contactModel.letter))) {
					holder.contactKey.setVisibility(View.GONE);
				}
			}

		}

		private void logic(ViewHodler holder, ContactModel contactModel) {
			holder.contactKey.setText(contactModel.letter);
			// The head badge shows the last character of the name; an empty name makes charAt(-1)
			// throw.
			holder.contactHead.setText(contactModel.name.charAt(
					contactModel.name.length() - 1) + "");
			holder.contactHead.setBackgroundResource(contactModel.bgId);
			holder.contactName.setText(contactModel.name);
			holder.contactNum.setText(contactModel.phoneNum);
		}

		class ViewHodler {
			public TextView contactKey;
			public RelativeLayout contactItem;
			public TextView contactHead;
			public TextView contactName;
			public TextView contactNum;
			public View contactInvite;

		}

		class HodlerListener implements android.view.View.OnClickListener {
			private int position;

			public void setPosition(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// The only other view given this listener is the invite view, which just shows the
				// row position in a toast.
				if (v.getId() == R.id.contact_item) {
					Intent intent = new Intent(context,
							ContactInfoActivity.class);
					// The extra is the model at this position in contactTotal at click time, so it
					// follows whatever the current group or search holds.
					intent.putExtra("contact_model", (Serializable) contactTotal.get(position));
					context.startActivity(intent);
				} else {
					Tools.showToast(context, position+"");
				}
			}
		}
	}

	class ContactGroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contactGroupTotal.size();
		}

		@Override
		public Object getItem(int postion) {
			return null;
		}

		@Override
		public long getItemId(int postion) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				view = View.inflate(context, R.layout.jst_contact_group_main_item, null);
			}
			// 显示组名
			if (contactGroupTotal.get(position).size() != 0) {
				((TextView) view.findViewById(R.id.contact_group_name))
						.setText(contactGroupTotal.get(position).get(0).groupName);
				((TextView) view.findViewById(R.id.contact_group_size))
						.setText("(" + contactGroupTotal.get(position).size() + "人)");
			}
			// The selected group is highlighted by comparing with contactIndex at bind time, which
			// is why a click calls notifyDataSetChanged on this adapter.
			if (position == contactIndex) {
				view.findViewById(R.id.contact_layout_bg).setBackgroundColor(
						context.getResources().getColor(R.color.lightblue));
			} else {
				view.findViewById(R.id.contact_layout_bg).setBackgroundColor(
						0x4D4D4D);
			}
			// A new listener is attached on every bind, so it captures this row's position.
			view.findViewById(R.id.contact_group_choose).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!contactSliding.isOpened()) {
								contactSliding.open();
								layout.findViewById(R.id.contact_group_handle)
										.setBackgroundResource(
												R.drawable.jst_sliding_close);
							}
							contactIndex = position;
							groupAdapter.notifyDataSetChanged();
							// contactTotal now aliases the chosen group's list, and letterMap is
							// rebuilt before the member list redraws.
							contactTotal = contactGroupTotal.get(position);
							sortContactTotal();
							adapter.notifyDataSetChanged();
						}
					});
			return view;
		}

	}

	/**
	 * Reorders nothing; it records, for each letter, the first row of a run of contacts with that
	 * letter, assuming equal letters are adjacent. Letters A, A, B, D give key 1 to row 0, key 2
	 * to row 2 and key 4 to row 3. Runs are compared by the full letter string, keys by its
	 * upper-cased first character, and a letter whose run appears twice keeps the later start.
	 */
	public void sortContactTotal() {
		letterMap.clear();
		// 遍历每个联系人，让相同的字母对应起来
		for (int i = 0; i < contactTotal.size(); i++) {
			char letter = contactTotal.get(i).letter.toUpperCase().charAt(0);
			if (i == 0) {
				// Row 0 opens the first run, which the next-row check below never records.
				letterMap.put(letter - 'A' + 1, i);
			}
			// 最后一个值
			if ((i + 1 < contactTotal.size())
					&& (!contactTotal.get(i + 1).letter
							.equals(contactTotal.get(i).letter))) {
				letter = contactTotal.get(i + 1).letter.toUpperCase()
						.charAt(0);
				letterMap.put(letter - 'A' + 1, i + 1);
			}
		}
	}

	@Override
	public void onClick(int i) {
		// Letter index i looks up key i, so 'A' (key 1) is reached from index 1. Indexes 0 and 1
		// both look up 'A'. A letter absent from letterMap leaves the list where it is.
		if (i == 0) {
			i = 1;
		}
		if (letterMap.get(i) != null) {
			contactList.setSelection(letterMap.get(i));
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Matches are written into contactTotal, which during search is the emptied group list
		// that searchAdapter shows.
		if (s.toString().length() != 0) {
			contactTotal.clear();
			String key = s.toString().charAt(0)+"";
			key = key.toUpperCase();
			// 没有到A_Z 就模糊搜索
			for (ContactModel model : contactAll) {
				// The name test runs only when the first character, upper-cased, is not a letter A
				// to Z, and it keeps contacts whose name contains the whole typed text.
				if (!key.matches("[A-Z]")) {// 名字搜索
					if (!key.matches("a-z")) {
						if (model.name.contains(s.toString())) {
							contactTotal.add(model);
						}
					}
				}
			}
			
			
			searchAdapter.notifyDataSetChanged();
		} else {
			// Empty text leaves the search list empty instead of showing everyone.
			contactTotal.clear();
			searchAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onDrawerClosed() {
		// The handle image follows the drawer state: the open icon when closed, the close icon
		// when open.
		layout.findViewById(R.id.contact_group_handle).setBackgroundResource(
				R.drawable.jst_sliding_open);
	}

	@Override
	public void onDrawerOpened() {
		layout.findViewById(R.id.contact_group_handle).setBackgroundResource(
				R.drawable.jst_sliding_close);
	}

}
