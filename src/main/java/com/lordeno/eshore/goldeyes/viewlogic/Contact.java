/*
 * Drives a contacts screen. On creation it uses a stored day-of-month to choose between fetching
 * the directory from the network and reading it from local SQLite. Both paths end on a worker
 * thread or task that posts to the shared `handler`. The handler fills `contactGroupTotal` (a list
 * of groups, each a list of contacts) and saves fetched data to SQLite. It then builds the
 * department rows for the current level with `sortDetailGroup` and wires the views in `initView`.
 * Tapping a leaf department points `contactTotal` at that group and rebuilds `letterMap` for the
 * letter index, while the search box filters a backup copy of `contactTotal`. A login path loads
 * stored settings into `GrobalParams`, runs `LoginTask`, and is answered by message 0 on the same
 * handler.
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
 * Acts as the click listener for its buttons, the callback for letter-table taps and the watcher
 * for the search box, so one instance owns all of the screen's state.
 */
public class Contact implements View.OnClickListener,LetterTable.LetterTableOnClick,TextWatcher {
	private View layout;
	private Context context;
	private BaseSharedPreferences spf;
	private EditText contactSearchET;
	/**
	 * Groups in the order they were received. The first contact of each group carries a
	 * hyphen-separated `groupName` path that `sortDetailGroup`, `getStartEnd` and
	 * `getGroupLocation` split by level.
	 */
	private List<List<ContactModel>> contactGroupTotal = new ArrayList<List<ContactModel>>();
	private List<String> contactGroupList = new ArrayList<String>();
	/**
	 * Points at one inner list of `contactGroupTotal` rather than a copy, so clearing or refilling
	 * it changes that group in place; both list adapters read their rows from it.
	 */
	private List<ContactModel> contactTotal;
	/**
	 * Holds the entries of `contactTotal` while the search layout is open; `onTextChanged` filters
	 * from here and `searchLayoutChange` restores from here on exit.
	 */
	private List<ContactModel> contactTotalBackUp = new ArrayList<ContactModel>();
	private ListView contactList;
	private ListView contactListGroup;
	private ContactListAdapter searchAdapter;
	private ContactListAdapter adapter;
	private ContactGroupAdapter groupAdapter;
	private RelativeLayout contactSearchLayout;
	private RelativeLayout contactBodyLayout;
	public LetterTable myLetterTable;
	private SlidingDrawer contactSliding;
	private int contactIndex = 0;	//记录通信录主页面显示的哪一个list

	/**  一系列的标记持久化变量  */
	private boolean isInitFinish = false;	//是不是已经进行第一次初始化了
	/**
	 * Overwritten in the constructor from preferences, so the `true` default never reaches
	 * `onCreate`.
	 */
	private boolean isNextDay = true;		//是不是跨天了  是不是需要联网执行
		
	private TextView refresh_contact_data;
	private SQLiteDB sqLiteDB;
	private ProgressDialog mDialog;
	/**
	 * Day of the month in the range 1..31, from the "dd" format.
	 */
	private int day;
	private boolean bLoginOK = false;
	private LoginTask m_login;
	

	/**
	 * The Callback form binds to the looper of the thread that builds `Contact`. The worker
	 * threads below post here, so list and view updates run on that thread. Message 0 comes from
	 * the login task, `CONTACT_SUCCESS` carries the JSON string from `TaskEngineInvoke`, and the
	 * two SQLite codes come from the save and load threads.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 0)
			{
				LoginComplete();
			}
			else if(msg.what == AppConstant.CONTACT_SUCCESS){	
				String  result = (String) msg.obj;		 
				Log.w("test", "通信录 result " + result);
				if(result != null){//获取通信录数据
					ContactResult contactResult = new ContactResult(result);
					contactResult.parseJson();
					
					// The parsed groups are also appended to the static `MainActivity.contacts` so
					// other screens can reach them.
					MainActivity.contacts.addAll(contactResult.contactGroupTotal);

					// Appends rather than replaces, so the groups add to whatever the list already
					// holds.
					contactGroupTotal.addAll(contactResult.contactGroupTotal);
					if(contactGroupTotal.size() == 0){
						Tools.showToast(context, "获取通信录数据失败");
						// Resetting the stored day to 0 means the next constructor sees a
						// different day and marks the next start as a new day.
						spf.setDay(0);	//防止下次登录不执行联网获得数据
						dismissDialog();
						refresh_contact_data.setVisibility(View.VISIBLE);
					}else{						
						// Only the parser's outer list is cleared; the inner group lists are now
						// referenced from `contactGroupTotal` and stay intact.
						contactResult.contactGroupTotal.clear();
						contactTotal = contactGroupTotal.get(contactIndex);
						sortContactTotal();
						Log.w("test", "上面的步骤说明已经成功联网拿到通信录的数据了  "+"组大小：" + contactGroupTotal.size());
						// The table is prepared before `saveDataToSqlite` starts inserting rows on
						// its thread.
						sqLiteDB.newTable();
						
						//添加联系人
						//插入联系人sql
						spf.setIsSqliteSize(false);
						saveDataToSqlite();
						if(contactGroupTotal.size() == 0){//防止出异常后下次登录不执行联网获得数据
							spf.setDay(0);
						}
					}					
				}else{
					Tools.showToast(context, "获取通信录数据失败");
					spf.setDay(0);	//防止下次登录不执行联网获得数据
					dismissDialog();
					refresh_contact_data.setVisibility(View.VISIBLE);
				}
			}else if(msg.what == AppConstant.CONTACT_SAVE_DATA_SQLITE){//保存数据到数据库
				Log.w("test", "通信录的数据已经成功保存到本地了   组大小为："+contactGroupTotal.size());
				if(contactGroupTotal.size() > 0)
				{
					// Only after a save that holds data is the day marked as done and the store
					// marked as filled.
					spf.setIsNextDay(false);
					spf.setIsSqliteSize(true);	//有数据  数据库就不为空了
				}else{
					spf.setDay(0);	//防止下次登录不执行联网获得数据
				}
				dismissDialog();	//在保存数据结束后隐藏进度条
				// Starts the department rows at level 0 across the whole group range.
				sortDetailGroup(0,contactGroupTotal.size(),0);
				initView();
			}else if(msg.what == AppConstant.CONTACT_LOAD_DATA_SQLITE){//从数据库拿数据
				dismissDialog();
				Log.w("test", "成功从本地数据库拿到通信录数据  组大小为： "+contactGroupTotal.size());
				// An empty local store falls back to a network fetch, which comes back through
				// `CONTACT_SUCCESS`.
				if(contactGroupTotal.size() == 0)
				{
					loadData();
				}else{
					contactTotal = contactGroupTotal.get(contactIndex);
					sortContactTotal();
					sortDetailGroup(0,contactGroupTotal.size(),0);
					initView();
				}
			}
			return true;	
		}
	});
	
	/** 按条件查询的变量  */
	private int groupLevel = 0;//默认从第0层开始
	/** 当前这一层在contactGroupTotal中的范围, 由sortDetailGroup记下 */
	private int groupStart = 0, groupEnd = 0;
	/**
	 * Maps each row of `contactGroupList` to true when at least one group in range has a deeper
	 * segment under that name, or repeats the name. True rows descend a level when tapped; false
	 * rows open the group's contacts.
	 */
	private HashMap<Integer,Boolean> flagMap = new HashMap<Integer,Boolean>();//每一行是否子部门的标志
	
	/**  字母对应的列表位置  */
	private HashMap<Integer,Integer> letterMap = new HashMap<Integer,Integer>();
		
	
	/**
	 * `context` must be the `MainActivity`, because the shared `sqLiteDB` is taken from it by
	 * cast. For example, a stored day of 14 and a current day of 15 stores 15 and marks a new day;
	 * a stored 15 marks the same day. Only the day of the month is compared.
	 */
	public Contact(View layout,Context context) {
		this.layout = layout;
		this.context = context;
		
		spf = new BaseSharedPreferences(context);
		refresh_contact_data = (TextView) layout.findViewById(R.id.refresh_contact_data);
		refresh_contact_data.setOnClickListener(this);

		sqLiteDB = ((MainActivity)context).sqLiteDB;
		mDialog = new ProgressDialog(context);
		// Not cancellable, so the dialog stays up until the handler dismisses it after the load or
		// save ends.
		mDialog.setCancelable(false);//设置进度条不可取消  防止被点出去
		//判断今天是否跨天了 如果跨天 则需要进行数据获取 并且保存数据  如果没跨天 则从数据库获取数据
		final SimpleDateFormat sdf = new SimpleDateFormat("dd");     
		day = Integer.parseInt(sdf.format(System.currentTimeMillis()));
		if(day == spf.getDay()){
			spf.setIsNextDay(false);
		}else{
			spf.setDay(day);
			spf.setIsNextDay(true);
		}
		isNextDay = spf.getIsNextDay();
		
		//Temp for test
		layout.findViewById(R.id.test_login).setVisibility(View.GONE);
	}
		
	/**
	 * Runs its body once per instance. On a new day it reads SQLite if the last save completed and
	 * otherwise fetches. On the same day it always reads SQLite, and an empty result then falls
	 * back to fetching in the handler.
	 */
	public void onCreate(){
		//保证一次登录中该init只执行一次而且 是必须执行的
		if(!isInitFinish)
		{
			isInitFinish = true;
			
			if(isNextDay)
			{
				//跨天  数据库为空时才联网
				boolean isSqliteSize = BaseSharedPreferences.getInstance(context).getIsSqliteSize();
				if(isSqliteSize)
				{
					loadDataFromSqlite();	//从数据库加载数据
				}else{
					loadData();
				}
			}else{
				//不跨天   就是不用联网  直接从数据库获取数据
				loadDataFromSqlite();
			}
		}
	}
	
	/**
	 * Called only from the handler once data is loaded, because the adapters read `contactTotal`
	 * as soon as they are attached.
	 */
	private void initView() {
		//初始化通信录列表
		contactList = (ListView) layout.findViewById(R.id.contact_list);
		adapter = new ContactListAdapter(); 
		contactList.setAdapter(adapter);
		//初始化分组通信录列表
		contactListGroup = (ListView) layout.findViewById(R.id.contact_group_list);
		groupAdapter = new ContactGroupAdapter();
		contactListGroup.setAdapter(groupAdapter);
		//初始化搜索通信录列表
		contactBodyLayout = (RelativeLayout) layout.findViewById(R.id.contact_body_layout);
		contactSearchLayout = (RelativeLayout) layout.findViewById(R.id.contact_search_layout);
		contactSearchET = (EditText) layout.findViewById(R.id.contact_search_et);
		// Built on the same `contactTotal` as `adapter`; which list shows depends on which layout
		// `searchLayoutChange` has made visible.
		searchAdapter = new ContactListAdapter();
		((ListView)layout.findViewById(R.id.contact_search_list)).setAdapter(searchAdapter);
		
		myLetterTable = (LetterTable) layout.findViewById(R.id.myLetterTable);
		myLetterTable.setView((TextView) layout.findViewById(R.id.myLetter),
				layout.findViewById(R.id.myBgBlack));
		myLetterTable.setInterFace(this);
		
		contactSliding = (SlidingDrawer) layout.findViewById(R.id.contact_sliding);
		
		layout.findViewById(R.id.contact_search).setOnClickListener(this);
		layout.findViewById(R.id.contact_cancle).setOnClickListener(this);
		contactSearchET.addTextChangedListener(this);
		
		layout.findViewById(R.id.test_login).setOnClickListener(this);
	}
	
	/**
	 * Sends the stored token and company to the address-list action; the response comes back to
	 * `handler` as `CONTACT_SUCCESS`.
	 */
	private void loadData() {
		showDialog("正在联网获取数据，请稍候...");
		Log.e("test", "---------------------通信录开始联网拿数据----------------");
		ParRequest request = new ParRequest();
		request.setMethod("address/getAddressList.action");
		request.setRequestTip(true);
		request.setToken_id(spf.getTokenId());
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("company", spf.getCompany());
		request.setBody(map);	
		TaskEngineInvoke.invoke(AppConstant.CONTACT_SUCCESS, request, ContactResult.class, handler);
	}
	
	/**
	 * Shows the dialog only if it is not already up, so a second call does not change the message
	 * on screen.
	 */
	public void showDialog(String msg){
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.setMessage(msg);
			mDialog.show();
		}
	}
	
	public void dismissDialog(){
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_contact_data:
			// Hidden again here; the failure branches in the handler make it visible after a
			// failed fetch.
			refresh_contact_data.setVisibility(View.GONE);
			loadData();
			break;
		case R.id.contact_search:
			searchLayoutChange();
			break;
		case R.id.contact_cancle:
			searchLayoutChange();
			break;
		//Temp for Test
		case R.id.test_login:	//此处测试用例登陆
		{
			Tools.showToast(context, "登录");
			CheckLoginInfo();
			DoLogin();
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Writes fixed company, user and password values into the "jst" preferences, then copies those
	 * preferences into the `GrobalParams` singleton. It returns false when server, company, user
	 * or password is empty. The stored password is decrypted into params only when it is
	 * non-empty.
	 */
	public boolean CheckLoginInfo()
	{
	    final String LOGIN_INFO = "jst";
		final SharedPreferences config = context.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
		
		//~~~~~~~~~~~temp for test
		config.edit().putString("company", "demo-company").commit();
		config.edit().putString("user", "demo-user").commit();
		config.edit().putString("password", "YOUR_ENCRYPTED_PASSWORD").commit();	
				
		GrobalParams params = GrobalParams.GetInstance(); 
		
		params.Server = config.getString("server", "meeting.example");
		
		params.Server = "meeting.example";
		
		params.Company = config.getString("company", "");
		params.User = config.getString("user", "");
		String sPass = config.getString("password", "");
		
		params.bStartAfterCreate = config.getBoolean("startaftercreate", true);
		params.bLowIn3G = config.getBoolean("lowin3g", true);
		
		params.DisplayName = config.getString("displayname", "");
		
		// The join server falls back to the server value chosen just above.
		params.JoinServer = config.getString("joinserver", params.Server);
		params.JoinCode = config.getString("joincode", "");
		
		params.bUDP = config.getBoolean("udp", true);
		params.bTCP = config.getBoolean("tcp", true);
		
		params.fAGCGain = config.getFloat("fAGCGain", (float) 0.0);
		params.fDefAGCGain = config.getFloat("fDefAGCGain", (float) 0.0);
		params.fAECRatio = config.getFloat("fAECRatio", (float) 0.0);
		params.nDelay = config.getInt("nDelay", 0);
		
		boolean bLogin = true;
		
		if (params.Server.isEmpty())
			bLogin = false;
		if (params.Company.isEmpty())
			bLogin = false;
		if (params.User.isEmpty())
			bLogin = false;
		
		if (sPass.isEmpty())
			bLogin = false;
		else
			params.Password = LoginEncryption.LoginDecrypt(sPass);
		
		return bLogin;
	}
	
	//登入
	public void DoLogin()
	{
		m_login = new LoginTask();
		m_login.SetHandler(handler);
		m_login.SetContext(context);

		GrobalParams params = GrobalParams.GetInstance();
		
		String encpass = LoginEncryption.LoginEncrypt(params.Password);
			
		//登录结果通过 handler 回调 LoginComplete()
		m_login.execute(params.Server, params.Company, params.User, encpass);
		
	}
	
	/**
	 * Reads `m_login`, so it may only run after `DoLogin` has created the task. On success it
	 * stores the user id and admin flag globally before opening the login list screen.
	 */
	public void LoginComplete()
	{
		bLoginOK = m_login.GetResult();
		if(bLoginOK)
		{
			// 登录成功
			GrobalParams params = GrobalParams.GetInstance();
			params.UserID = m_login.m_sUserID;
			params.bLogined = true;
			params.bAdmin = m_login.m_bAdmin;
			
			Intent dialog = new Intent(context, LoginListActivity.class);
			context.startActivity(dialog);
		}
		else
		{
			// 登录失败
			Tools.showToast(context, "登录失败");
		}
	}
	
	/**
	 * 界面分组逻辑  
	 * @param start
	 * @param end
	 * @param level
	 */
	public void sortDetailGroup(int start,int end,int level){
		// Rebuilds the rows from scratch and records the range so `getStartEnd` later searches
		// only this level. Example at level 0 with groups "Sales-East", "Sales-West" and "HR":
		// rows become ["Sales", "HR"], `tmp` holds [0, 0], and `flagMap` becomes {0: true, 1:
		// false}.
		contactGroupList.clear();
		flagMap.clear();
		groupStart = start;
		groupEnd = end;
		List<Integer> tmp = new ArrayList<Integer>();//记录的是  父部门 应该控制的那些位置
		// Empty groups are skipped because there is no first contact whose `groupName` could be
		// read.
		for(int i=start;i<end;i++){
			if(contactGroupTotal.get(i).size() != 0){	//防止数组越界异常
				String name = contactGroupTotal.get(i).get(0).groupName;
				
				name = getlevelName(name,level);
				// Only the first segment below the current level becomes a row; its index goes
				// into `tmp` to mark that it has sub-departments.
				if(name.contains("-")){
					String [] nameArray = name.split("-");
					if(contactGroupList.contains(nameArray[0])){
						int index = contactGroupList.indexOf(nameArray[0]);
						tmp.add(index);
					}else{
						contactGroupList.add(nameArray[0]);
						int index = contactGroupList.indexOf(nameArray[0]);
						tmp.add(index);
					}
				}else{
					if(contactGroupList.contains(name)){
						int index = contactGroupList.indexOf(name);
						tmp.add(index);
					}else{
						contactGroupList.add(name);
					}
				}
			}
		}
		// Every row index gets an entry, so the unboxing in `ContactGroupAdapter` finds a value
		// for each position.
		for(int i=0;i<contactGroupList.size();i++){
			if(tmp.contains(i)){
				flagMap.put(i, true);
			}else{
				flagMap.put(i, false);
			}
		}
		
		if(groupAdapter != null){
			groupAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Strips `level` leading segments: "A-B-C" at level 1 gives "B-C". With no hyphen, `indexOf`
	 * returns -1, the substring starts at 0, and the name is returned unchanged.
	 */
	private String getlevelName(String nameStr,int level) {
		String str = nameStr;
		for(int i=0;i<level;i++){
			str = str.substring(str.indexOf("-")+1, str.length());
		}
		return str;
	}
	
	//根据组名 获取该组在contactGroupTotal的位置
	private int getGroupLocation(String nameStr,int start,int end) {
		// Returns the first group in [start, end) whose name at the current level equals
		// `nameStr`, or 0 when none does.
		for(int i=start;i<end;i++){
			if(contactGroupTotal.get(i).size() != 0){	//防止数组越界异常
				String name = contactGroupTotal.get(i).get(0).groupName;
				if(getlevelName(name,groupLevel).equals(nameStr)){//精确匹配 避免组名互为前缀的情况
					return i;
				}
			}
		}
		return 0;
	}
	
	//根据 nameStr 得到它子对象在contactGroupTotal中的起始位置
	private int[] getStartEnd(String nameStr){
		// Finds the run of groups in the current range whose name at this level is `nameStr` or
		// starts with `nameStr` plus "-". Example in range [0,4) with "HR", "Sales-East",
		// "Sales-West", "IT" and `nameStr` "Sales": the first match is at 1 and the first miss
		// after it is at 3, giving [1, 3].
		int [] indexArray = new int [2];
		int count = 0;
		boolean flag = true;
		for(int i=groupStart;i<groupEnd;i++)	//只在当前这一层的范围里找, 不落到别的上级部门下的同名部门
		{
			if(contactGroupTotal.get(i).size() != 0)
			{
				//按本级部门名精确匹配，不把名字里含有它的其他部门算进来
				String name = getlevelName(contactGroupTotal.get(i).get(0).groupName,groupLevel);
				boolean match = name.equals(nameStr) || name.startsWith(nameStr + "-");
				if(match && flag)
				{
					flag = false;
					indexArray[count++] = i;
				}
				if(!match && !flag)
				{
					indexArray[count++] = i;
					break;
				}
			}
		}
		// When the matching run reaches the end of the range, no miss is found and the end becomes
		// `groupEnd`. With no match at all, both entries stay 0.
		if(count == 1){	//这些组排在当前范围的最后
			indexArray[1] = groupEnd;
		}
		Log.e("test", "start "+indexArray[0]+" end "+indexArray[1]);
		return indexArray;
	}
	
	private void saveDataToSqlite(){
		if(null != mDialog){
			mDialog.setMessage("由于部门较多，保存数据耗时，请稍候...");
		}
		// Inserts one row per contact off the UI thread, then reports `CONTACT_SAVE_DATA_SQLITE`
		// so the handler can finish on the UI thread.
		new Thread(){
			public void run() {
				for(int i=0;i<contactGroupTotal.size();i++){
					for(int j=0;j<contactGroupTotal.get(i).size();j++){
						sqLiteDB.saveListItem(contactGroupTotal.get(i).get(j));
					}
				}
				handler.sendEmptyMessage(AppConstant.CONTACT_SAVE_DATA_SQLITE);
			};
		}.start();
	}
	
	private void loadDataFromSqlite(){
		showDialog("正在从本地数据库获取通信录数据");
		// Reads every group on a worker thread. `temp.clear()` empties only the returned outer
		// list, because `addAll` has already copied the inner-list references.
		new Thread(){
			@Override
			public void run() {
				Log.w("test", "--------异步从本地数据库拿通信录数据");
				List<List<ContactModel>> temp = sqLiteDB.queryListItem();
				contactGroupTotal.addAll(temp);
				temp.clear();
				handler.sendEmptyMessage(AppConstant.CONTACT_LOAD_DATA_SQLITE);
			};
		}.start();
	}
	
	/**
	 * Entering search moves the current group's contacts into the backup and empties
	 * `contactTotal`, so the search list starts blank. Leaving restores them and hides the
	 * keyboard. The two branches must alternate, or the backup would hold stale entries.
	 */
	private void searchLayoutChange(){
		if(contactBodyLayout.getVisibility() == View.VISIBLE){
			contactSearchLayout.setVisibility(View.VISIBLE);
			contactBodyLayout.setVisibility(View.GONE);
			contactTotalBackUp.addAll(contactTotal);	//备份数据
			contactTotal.clear();
			contactSearchET.setText("");
		}else{
			contactTotal.clear();
			contactTotal.addAll(contactTotalBackUp);
			contactTotalBackUp.clear();
			adapter.notifyDataSetChanged();
			
			contactSearchLayout.setVisibility(View.GONE);
			contactBodyLayout.setVisibility(View.VISIBLE);
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(contactSearchET.getWindowToken(), 0);  
		}
	}
	
	public void onResume() {
	}
	
	/**
	 * Closes the database handle taken from `MainActivity` in the constructor.
	 */
	public void onDestroy(){
		if(sqLiteDB != null){
			sqLiteDB.close();
		}
	}
	
	class ContactListAdapter extends BaseAdapter{
		
		/**
		 * Used as the key for `setTag(int, Object)`, so each recycled row keeps its listener next
		 * to its holder.
		 */
		private int resId = 0xFFFF0001;//用作 tag 的固定 key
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
		public View getView(final int position, View view, ViewGroup parent) {
			// Stored in a field so `sortArray` and `logic` see the contact for this position.
			contactModel = contactTotal.get(position);
			ViewHodler holder;
			HodlerListener hodlerListener;
			
			if(view == null){
				holder = new ViewHodler();
				hodlerListener = new HodlerListener();
				
				view = View.inflate(context, R.layout.jst_contact_group_main_item2, null);
				holder.contactKey = (TextView) view.findViewById(R.id.contact_key);
				holder.contactItem = (RelativeLayout) view.findViewById(R.id.contact_item);
				holder.contactHead = (TextView) view.findViewById(R.id.contact_head);
				holder.contactName = (TextView) view.findViewById(R.id.contact_name);
				holder.contactNum = (TextView) view.findViewById(R.id.contact_num);
				holder.contactInvite = view.findViewById(R.id.contact_invite);
				
				view.setTag(holder);
				view.setTag(resId, hodlerListener);
				holder.contactInvite.setOnClickListener(hodlerListener);
				holder.contactItem.setOnClickListener(hodlerListener);
			}else{
				holder = (ViewHodler) view.getTag();
				hodlerListener = (HodlerListener) view.getTag(resId);
			}
			// Recycled rows are reused for other positions, so the listener's position is reset on
			// every bind.
			hodlerListener.setPosition(position);
			//排序数组
			sortArray(position,holder);
			//逻辑处理
			logic(holder,contactModel);
			
			return view;
		}

		private void sortArray(int position,ViewHodler holder) {
			holder.contactKey.setVisibility(View.VISIBLE);
			// Hides the letter header when the previous contact has the same letter. This test
			// covers positions from 2 up; position 1 is handled by the block below. For letters A,
			// A, B the headers show at 0 and 2 only.
			if((position - 1)> 0){
				if(contactTotal.get(position - 1).letter.equals(contactModel.letter)){
					holder.contactKey.setVisibility(View.GONE);
				}
				else{
					holder.contactKey.setVisibility(View.VISIBLE);
				}
			}
			if(position == 0){
				holder.contactKey.setVisibility(View.VISIBLE);
			}			
			//第二项与第一项字母相同时隐藏字母标题
			if(contactTotal.size() > 1){
				if(position == 1){
					if(contactTotal.get(position - 1).letter.equals(contactModel.letter)){
						holder.contactKey.setVisibility(View.GONE);
					}
				}
			}
		}

		private void logic(ViewHodler holder, ContactModel contactModel) {
			holder.contactKey.setText(contactModel.letter);
			// The round head shows the last character of the name, so `name` must be non-empty or
			// `charAt` throws.
			holder.contactHead.setText(contactModel.name.charAt(contactModel.name.length() - 1)+"");
			holder.contactHead.setBackgroundResource(contactModel.bgId);
			holder.contactName.setText(contactModel.name);
			holder.contactNum.setText(contactModel.phoneNum);
		}

		class HodlerListener implements View.OnClickListener{

			private int position;
			
			public void setPosition(int position){
				this.position = position;
			}
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.contact_item:
					Intent intent = new Intent(context, ContactInfoActivity.class);
					// Reads from `contactTotal` at click time, so the row opens whatever contact
					// now sits at that position.
					intent.putExtra("contact_model", (Serializable)contactTotal.get(position));
					context.startActivity(intent);
					break;
				default:
					// Any other click, which here means the invite view, only shows the row
					// position.
					Tools.showToast(context, position+"");
					break;
				}
			}
		}

		class ViewHodler{
			public TextView contactKey;
			public RelativeLayout contactItem;
			public TextView contactHead;
			public TextView contactName;
			public TextView contactNum;
			public View contactInvite;
		}
	}
	
	class ContactGroupAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return contactGroupList.size();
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
			if(view == null){
				view = View.inflate(context, R.layout.jst_contact_group_main_item, null);
			}
			
			((TextView)view.findViewById(R.id.contact_group_name)).setText(contactGroupList.get(position));
			// A fresh listener is set on every bind so it captures this row's position.
			view.findViewById(R.id.contact_group_choose).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// True rows descend one level within the run from `getStartEnd`, incrementing
					// `groupLevel` before the call. False rows open the drawer and show that
					// group's contacts.
					if(flagMap.get(position)){
						int [] indexArray = getStartEnd(contactGroupList.get(position));
						sortDetailGroup(indexArray[0],indexArray[1],++groupLevel);
					}else{
						if(!contactSliding.isOpened()){
							contactSliding.open();
						}
						int [] indexArray = getStartEnd(contactGroupList.get(position));
						contactIndex = getGroupLocation(contactGroupList.get(position),indexArray[0],indexArray[1]);
						contactTotal = contactGroupTotal.get(contactIndex);
						sortContactTotal();
						adapter.notifyDataSetChanged();
					}
				}
			});
			return view;
		}
	}
	
	//记录每个首字母在列表中的起始位置
	public void sortContactTotal(){
		// Maps each first letter to the index where its run starts, so `contactTotal` must already
		// be grouped by letter. The key is the uppercase letter minus 64, so 'A' maps to 1 and 'Z'
		// to 26. For letters A, A, B the map is {1: 0, 2: 2}.
		letterMap.clear();	
		for(int i=0;i<contactTotal.size();i++)
		{
			char letter = contactTotal.get(i).letter.toUpperCase().charAt(0);
			if(i == 0)
			{
				letterMap.put(letter - 64, i);
			}
			if((i + 1) < contactTotal.size())
			{
				if(!contactTotal.get(i + 1).letter.equals(contactTotal.get(i).letter))
				{
					letter = contactTotal.get(i + 1).letter.toUpperCase().charAt(0);
					letterMap.put(letter - 64, i + 1);
				}
			}
		}
	}

	@Override
	public void onClick(int index) {
		// Index 0 is treated as 1, so indexes 0 and 1 both look up key 1 ('A'), and index 3 looks
		// up key 3 ('C').
		if(index == 0){
			index = 1;
		}
		// Letters with no contacts have no entry, and the tap is ignored; it always scrolls the
		// main list.
		if(letterMap.get(index) != null){
			contactList.setSelection(letterMap.get(index));
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only the first typed character is checked. When it upper-cases to a letter A-Z, nothing
		// is added; otherwise every backup contact whose name contains the whole text is kept.
		// Empty text leaves the search list empty.
		if(s.toString().length() != 0){
			contactTotal.clear();
			
			String key = s.toString().charAt(0)+"";
			key = key.toUpperCase();
			for (ContactModel model : contactTotalBackUp) {
				if(!key.matches("[A-Z]")){//非英文搜索
					if(!key.matches("a-z")){
						if(model.name.contains(s.toString())){
							contactTotal.add(model);
						}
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
