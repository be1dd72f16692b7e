/*
 * Drives the contacts screen inside an already inflated layout. It gets contact groups from
 * MainActivity.contacts or from a network request, builds a department tree from each group's
 * dash-separated groupName, and lets the user drill into departments, open a group's members in a
 * letter-indexed list, search all contacts, check online status and start a one-to-one video call.
 * Network, login and worker-thread results all come back as Messages to handler, which dispatches
 * on msg.what. contactTotal is the one list that both list adapters read: navigation, opening a
 * group and search all swap or refill it, and letterMap must be rebuilt by sortContactTotal after
 * each change. onCreate must run before any click, because initView wires the views that the later
 * methods use.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerex.jst.LoginListActivity;
import com.oblerex.jst.R;
import com.oblerex.jst.data.GrobalParams;
import com.oblerex.jst.task.LoginTask;
import com.oblerex.jst.util.LoginEncryption;
import com.lordeno.eshore.goldeyes.MainActivity;
import com.lordeno.eshore.goldeyes.activity.ContactEditNewTreeActivity;
import com.lordeno.eshore.goldeyes.activity.ContactInfoActivity;
import com.lordeno.eshore.goldeyes.constant.AppConstant;
import com.lordeno.eshore.goldeyes.model.ContactGroup;
import com.lordeno.eshore.goldeyes.model.ContactInviteResult;
import com.lordeno.eshore.goldeyes.model.ContactModel;
import com.lordeno.eshore.goldeyes.model.ContactResult;
import com.lordeno.eshore.goldeyes.net.ParRequest;
import com.lordeno.eshore.goldeyes.net.TaskEngineInvoke;
import com.lordeno.eshore.goldeyes.util.BaseSharedPreferences;
import com.lordeno.eshore.goldeyes.util.SQLiteDB;
import com.lordeno.eshore.goldeyes.util.StartToMeeting;
import com.lordeno.eshore.goldeyes.util.Tools;
import com.lordeno.eshore.goldeyes.widget.LetterTable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Not a View itself: it wraps the given layout and serves as the click, touch, text-change and
 * letter-table listener for the views inside it.
 */
public class Contact_fix_tree implements View.OnClickListener, LetterTable.LetterTableOnClick,
		TextWatcher, View.OnTouchListener {
	private Context context;
	private View layout;
	private RelativeLayout contact_detail_layout;
	private ListView contactList, contactListGroup;
	private RelativeLayout contactBodyLayout, contactSearchLayout;
	private EditText contactSearchET;
	private ProgressDialog mDialog;
	private List<ContactModel> contactTotal;
	private ContactListAdapter adapter, searchAdapter;
	public LetterTable myLetterTable;
	private SQLiteDB sqLiteDB;
	private BaseSharedPreferences spf;
	/**
	 * One inner list per contact group. An index into this list is the "position" that
	 * ContactGroup entries, groupPosition and groupPositionList refer to.
	 */
	private List<List<ContactModel>> contactGroupTotal = new ArrayList<List<ContactModel>>();
	/**
	 * Every contact of every group in one list, sorted by letter in initView. onTextChanged
	 * searches it.
	 */
	private List<ContactModel> contactAll = new ArrayList<ContactModel>();
	/**
	 * Keeps the contents of contactTotal while the search panel is open. searchLayoutChange copies
	 * them back and empties it when search closes.
	 */
	private List<ContactModel> contactTotalBackUp = new ArrayList<ContactModel>();
	/**
	 * Index in contactGroupTotal of the group whose members are shown. It starts at 0, so onCreate
	 * first shows the first group.
	 */
	private int contactIndex = 0;
	private boolean isInitFinish = false;// 界面的初始化是否完成
	private ContactGroupAdapter groupAdapter;
	private TextView refresh_contact_data;
	private int day;
	private Button jointv;
	private boolean isNextDay = true;
	/**
	 * A path "A-B-C" adds three entries here, at levels 0, 1 and 2. Entries with the same path
	 * from different groups are kept apart here and merged only in getDetailContact.
	 */
	private List<ContactGroup> contactGroups = new ArrayList<ContactGroup>();// 包含所有的父子部门
	private List<ContactGroup> contactGroupDetail = new ArrayList<ContactGroup>();// 本级呈现的子部门
	private int groupLevel = 0;// 这样就可以知道当前是几级部门了
	/**
	 * Group index of the current department's own members, opened by tapping the parent-name
	 * header. -1 means the department has none.
	 */
	private int groupPosition = -1;
	private int groupIndex = -1;// 表示当前选中的部门，用于背景和对勾的显示隐藏
	/**
	 * Stack of groupPosition values, one per level entered. initView pushes -1 for the top level,
	 * openGroupContactNext pushes and the back button pops.
	 */
	private List<Integer> groupPositionList = new ArrayList<Integer>();// 用于部门回退缓存一下对应下表
	private TextView pareNameTV;
	/**
	 * Dash-joined path of the current department, "" at the top. getDetailContact lists groups
	 * whose parentName equals it.
	 */
	private String parentName = "";
	/**
	 * Set to false by openDetailContact and back to true when CONTACT_REFRESH is handled, so taps
	 * on a group in between are ignored.
	 */
	private boolean threadControl = true;
	/**
	 * contactTotal is pointed here on back, on drilling into a department with children and after
	 * a network load, which detaches it from the group list it showed before.
	 */
	private List<ContactModel> tempContact = new ArrayList<ContactModel>();
	private String userState = "";// 用户在线状态保存
	private boolean bLoginOK = false;

	public Contact_fix_tree(View layout, Context context){
		this.layout = layout;
		this.context = context;

		spf = new BaseSharedPreferences(context);
		refresh_contact_data = (TextView) layout.findViewById(R.id.refresh_contact_data);
		refresh_contact_data.setOnClickListener(this);
		jointv = (Button)layout.findViewById(R.id.activity_goldeyes_contact_add_tv);
		jointv.setOnClickListener(this);
		// The cast means context must be a MainActivity, whose database object this class shares
		// and closes in onDestroy.
		sqLiteDB = ((MainActivity)context).sqLiteDB;
		mDialog = new ProgressDialog(context);
		mDialog.setCancelable(false);

		// Only the day of the month is stored and compared. If the stored day is 14 and today is
		// 15, day 15 is saved and isNextDay becomes true; the same day number in another month
		// counts as the same day.
		SimpleDateFormat formatter = new SimpleDateFormat("dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		day = Integer.parseInt(formatter.format(curDate));
		if (day == spf.getDay()) {
			spf.setIsNextDay(false);
		} else {
			spf.setDay(day);
			spf.setIsNextDay(true);
		}
		isNextDay = spf.getIsNextDay();	
		// Hides test_login. initView still gives it a click listener, so it only works if
		// something shows it again.
		layout.findViewById(R.id.test_login).setVisibility(View.GONE);

	}

	/**
	 * The isInitFinish guard means groups are loaded and views built only once per instance, while
	 * loadUserState runs on every call.
	 */
	public void onCreate() {
		if (!isInitFinish) {
			isInitFinish = true;
			// With cached groups the views are built at once. Otherwise loadData fetches them, and
			// the CONTACT_SUCCESS branch of handler calls initView later.
			if (MainActivity.contacts.size() != 0) {// 一次性拿完数据
				contactGroupTotal.addAll(MainActivity.contacts);
				contactTotal = contactGroupTotal.get(contactIndex);
				// sortContactTotal only builds letterMap from contactTotal in its current order;
				// it does not reorder the list.
				sortContactTotal();// 一定要在给适配器之前进行排序处理
				initView();
			} else {
				loadData();//加载通信录数据
			}
		}
		// 获取用户在线状态
		loadUserState();
	}

	/**
	 * Builds both list adapters, wires the listeners, fills contactAll, then builds the department
	 * tree and shows its top level. It runs from onCreate and from several handler branches.
	 */
	private void initView() {
		contactList = (ListView) layout.findViewById(R.id.contact_list);
		adapter = new ContactListAdapter();
		contactList.setAdapter(adapter);
		contactListGroup = (ListView) layout.findViewById(R.id.contact_group_list);
		groupAdapter = new ContactGroupAdapter();
		contactListGroup.setAdapter(groupAdapter);

		contactBodyLayout = (RelativeLayout) layout.findViewById(R.id.contact_body_layout);
		contactSearchLayout = (RelativeLayout) layout.findViewById(R.id.contact_search_layout);
		contactSearchET = (EditText) layout.findViewById(R.id.contact_search_et);
		// The search list uses a second ContactListAdapter over the same contactTotal field.
		// Search works by refilling that field, not by giving the adapter other data.
		searchAdapter = new ContactListAdapter();
		ListView contactSearchList = (ListView) layout.findViewById(R.id.contact_search_list);
		contactSearchList.setAdapter(searchAdapter);
		myLetterTable = (LetterTable) layout.findViewById(R.id.myLetterTable);
		// Letter-table taps come back through onClick(int), which scrolls contactList using
		// letterMap.
		myLetterTable.setView((TextView) layout.findViewById(R.id.myLetter), layout.findViewById(R.id.myBgBlack));
		myLetterTable.setInterFace(this);
		contact_detail_layout = (RelativeLayout) layout.findViewById(R.id.contact_sliding);
		layout.findViewById(R.id.contact_group_handle).setOnClickListener(this);
		layout.findViewById(R.id.contact_open).setOnTouchListener(this);
		layout.findViewById(R.id.contact_search).setOnClickListener(this);
		layout.findViewById(R.id.contact_cancle).setOnClickListener(this);
		contactSearchET.addTextChangedListener(this);
		layout.findViewById(R.id.test_login).setOnClickListener(this);
		layout.findViewById(R.id.contact_group_handle).setBackgroundResource(R.drawable.jst_sliding_close);

		// contactAll is cleared first so that a repeated call does not add every contact twice.
		contactAll.clear();
		for (int i = 0; i < contactGroupTotal.size(); i++) {
			contactAll.addAll(contactGroupTotal.get(i));
		}
		sortContactLetter(contactAll);//给搜索数据使用的

		// The -1 here is the top-level entry of the stack. Back pops down to it and never below,
		// because back stops at level 0.
		groupPositionList.add(-1);

		layout.findViewById(R.id.back_layout).setOnClickListener(this);
		pareNameTV = (TextView) layout.findViewById(R.id.parent_name);
		pareNameTV.setOnClickListener(this);
		// initDetailGroup must run before getDetailContact, since the latter only filters the
		// entries in contactGroups.
		initDetailGroup();
		getDetailContact();
	}

	/**
	 * 获取用户在线状态方法
	 */
	private void loadUserState() {
		// Asks for the online list of the company account. The reply arrives as CONTACT_USER_STATE
		// and is read by initUserState, which does nothing until groups are loaded.
		showDialog("正在获取用户在线状态");
		Log.e("test","---------------------正在获取用户在线状态----------------");
		ParRequest parRequest = new ParRequest();
		parRequest.setSendUrl(AppConstant.REQUEST_URL);
		parRequest.setMethod("address/getOnlineInfoList.action");
		parRequest.setRequestTip(true);
		parRequest.setToken_id(spf.getTokenId());

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("companyAccountId", spf.getCompany());
		parRequest.setBody(map);

		TaskEngineInvoke.invoke(AppConstant.CONTACT_USER_STATE, parRequest,	ContactResult.class, handler);
	}

	private void sortContactLetter(List<ContactModel> contactTotal) {
		// Collections.sort is stable and sorts in place. Letters are compared in upper case, so
		// "a" and "A" fall in one run, each keeping its earlier order.
		Collections.sort(contactTotal, new Comparator<ContactModel>() {

			@Override
			public int compare(ContactModel c1, ContactModel c2) {
				return c1.letter.toUpperCase().compareTo(c2.letter.toUpperCase());// 按字母排序
			}
		});
	}

	/**
	 * For each non-empty group, the first member's groupName is split on "-", and each segment
	 * becomes a ContactGroup at level j with the earlier segments as its parentName. For
	 * "Sales-East" in group 3 it adds {Sales, level 0, parent "", has children, position -1} and
	 * {East, level 1, parent "Sales", no children, position 3, childSize = that group's size}.
	 */
	private void initDetailGroup() {
		Log.e("test","----------------start------------------");
		for (int i = 0; i < contactGroupTotal.size(); i++) {// 外层循环为组循环
			// Empty groups are skipped because the name path is read from the group's first
			// member.
			if(contactGroupTotal.get(i).size() != 0){
				String[] nameArray = contactGroupTotal.get(i).get(0).groupName.split("-");// 都是同父同子所以拿第一个就可以
				for (int j = 0; j < nameArray.length; j++) {// 内层循环循环的是部门等级
					ContactGroup group = new ContactGroup();
					group.name = nameArray[j];
					group.parentName = getParentName(nameArray, j);
					group.level = j;
					// groupSize keeps every level's head count. The group adapter reads it by
					// level, so groupNum needs at least as many dash-separated parts as groupName.
					group.groupSize = contactGroupTotal.get(i).get(0).groupNum.split("-");//部门总人数 以-分割

					if (j == nameArray.length - 1) {// 找到最后一个部门
						group.position = i;
						group.isHasChild = false;// 最后一个一定是没有子部门的
						group.childSize = contactGroupTotal.get(i).size();
					} else {
						group.position = -1;
						group.isHasChild = true;
					}
					
					contactGroups.add(group);// 所有的副本组都添加到联系人组集合中 
				}

			}
		}
		Log.e("test","----------------end------------------");
	}

	/**
	 * Joins nameArray[0] through nameArray[end - 1] with "-". For ["A","B","C"] and end 2 it
	 * returns "A-B"; for end 0 the loop does not run and "" is returned.
	 */
	private String getParentName(String[] nameArray, int end) {
		String parentName = "";
		for (int i = 0; i < end; i++) {
			parentName = parentName + nameArray[i] + "-";
		}

		// Removes the trailing dash that the loop adds after the last segment.
		if (!parentName.equals(""))
			parentName = parentName.substring(0, parentName.length() - 1);
		return parentName;
	}

	/**
	 * Rebuilds contactGroupDetail, the rows of the group list, from contactGroups entries at
	 * groupLevel under parentName, merging entries with the same name that follow one another.
	 */
	private void getDetailContact() {
		contactGroupDetail.clear();
		List<ContactGroup> tmp = new ArrayList<ContactGroup>();

		for (int i = 0; i < contactGroups.size(); i++) {
			ContactGroup group = contactGroups.get(i);

			if (group.level == groupLevel && group.parentName.equals(parentName)) {
				tmp.add(group);
			}
		}

		// Each entry is compared only with the one just before it, so only adjacent entries with
		// the same name are merged. Non-adjacent ones stay separate rows.
		String firstCompareName = "*****";// 没有重复情况下， 必须排除没有的情况
		for (int i = 0; i < tmp.size(); i++) {
			if (!tmp.get(i).name.equals(firstCompareName)) {
				contactGroupDetail.add(tmp.get(i));
			} else if (!tmp.get(i).isHasChild && tmp.get(i).position != -1) {// 这种是同名部门且有数据的
				for (int j = 0; j < contactGroupDetail.size(); j++) {
					if (contactGroupDetail.get(j).name.equals(tmp.get(i).name)) {
						contactGroupDetail.get(j).position = tmp.get(i).position;
						contactGroupDetail.get(j).isHasChild = true;
						break;
					}
				}
			} else if (tmp.get(i).isHasChild) {// 自己的成员排在子部门之前：保留的那一项也有子部门
				contactGroupDetail.get(contactGroupDetail.size() - 1).isHasChild = true;
			}
			firstCompareName = tmp.get(i).name;
		}
		
		tmp.clear();
		if (groupAdapter != null)
			groupAdapter.notifyDataSetChanged();
	}

	/**
	 * Requests the whole address list for the company. The reply arrives as CONTACT_SUCCESS, is
	 * parsed there and then starts initView.
	 */
	private void loadData() {
		showDialog("正在联网获取数据，请稍候...");
		Log.e("test","---------------------通信录开始联网拿数据----------------");
		ParRequest parRequest = new ParRequest();
		parRequest.setSendUrl(AppConstant.REQUEST_URL);
		parRequest.setMethod("address/getAddressList.action");
		parRequest.setRequestTip(true);
		parRequest.setToken_id(spf.getTokenId());

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("company", spf.getCompany());
		parRequest.setBody(map);

		TaskEngineInvoke.invoke(AppConstant.CONTACT_SUCCESS, parRequest,
				ContactResult.class, handler);
	}

	/**
	 * The message is only set when the dialog is hidden, so while it shows, a later call keeps the
	 * first message.
	 */
	public void showDialog(String msg) {
		if (mDialog != null)
			if (!mDialog.isShowing()) {
				mDialog.setMessage(msg);
				mDialog.show();
			}
	}

	public void dismissDialog() {
		if (mDialog != null)
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_group_handle:
			contactClose();
			break;
		// Swaps the refresh button back for the add button and fetches again. The failure branches
		// of handler do the reverse swap.
		case R.id.refresh_contact_data:
			jointv.setVisibility(View.VISIBLE);//add button show
			refresh_contact_data.setVisibility(View.GONE);
			loadData();
			break;
		case R.id.contact_search:
			searchLayoutChange();
			break;
		// Back clears the highlight, closes the member panel and detaches contactTotal, even at
		// level 0 where nothing else changes.
		case R.id.back_layout:
			groupIndex = -1;
			contactClose();
			contactTotal = tempContact;

			if (groupLevel != 0) {
				groupLevel--;
				groupPositionList.remove(groupPositionList.size() - 1);// 把最后一个删除
				// After the pop, the stack top is the parent level's groupPosition, so the header
				// again opens the parent's own members.
				groupPosition = groupPositionList.get(groupPositionList.size() - 1);
				// Drops the last path segment: "Sales-East" becomes "Sales", and "Sales" becomes
				// "".
				if (parentName.contains("-"))
					parentName = parentName.substring(0, parentName.lastIndexOf("-"));
				else
					parentName = "";
				pareNameTV.setText(parentName);
				getDetailContact();

				if (groupLevel == 0) {
					layout.findViewById(R.id.back_group_level).setVisibility(View.GONE);
				}
			}
			break;
		case R.id.parent_name:
			// -1 means the current department has no members of its own, so the panel stays closed
			// and the check mark is hidden.
			if (groupPosition == -1) {
				Tools.showToast(context, "该部门没有数据");
				contactClose();
				layout.findViewById(R.id.contact_choose_flag2).setVisibility(View.GONE);
				return;
			}

			openDetailPartContact();
			((TextView) layout.findViewById(R.id.contact_child_size)).setText("总人数：" + contactTotal.size() + "人");
			break;
		case R.id.contact_cancle:
			searchLayoutChange();
			break;
		// Fills GrobalParams from the "jst" preferences, then starts LoginTask. Its result comes
		// back to handler as message 0 and is read in LoginComplete.
		case R.id.test_login:
			Tools.showToast(context, "登录");
			CheckLoginInfo();
			DoLogin();//登陆逻辑方法
			break;
		case R.id.activity_goldeyes_contact_add_tv:
			context.startActivity(new Intent(context,ContactEditNewTreeActivity.class));
			break;
		default:
			break;
		}
		
	}

	private void contactOpen() {
		// The panel only opens when contactTotal has rows, so an empty or detached list never
		// slides it open.
		if (contactTotal.size() != 0) {
			layout.findViewById(R.id.contact_open).setVisibility(View.GONE);
			contact_detail_layout.setVisibility(View.VISIBLE);
		}

	}

	private void contactClose() {
		layout.findViewById(R.id.contact_open).setVisibility(View.VISIBLE);
		contact_detail_layout.setVisibility(View.GONE);
	}

	/**
	 * Shows the members of groupPosition, the current department's own group, and clears the row
	 * highlight. Callers must make sure groupPosition is not -1, since it is used as a list index.
	 */
	private void openDetailPartContact() {
		layout.findViewById(R.id.contact_choose_flag2).setVisibility(View.VISIBLE);
		layout.findViewById(R.id.back_group_level).setBackgroundColor(0xfff8f8f8);

		groupIndex = -1;
		contactIndex = groupPosition;
		contactTotal = contactGroupTotal.get(contactIndex);
		sortContactTotal();
		adapter.notifyDataSetChanged();
		groupAdapter.notifyDataSetChanged();

		contactOpen();
	}

	/**
	 * Writes company, user and password entries into the "jst" preferences, then reads the server
	 * and call settings into the GrobalParams singleton. Server is always set to the fixed host
	 * whatever is stored. The result is false when server, company, user or password is empty, and
	 * the password is decrypted into prm.Password only when present.
	 */
	public boolean CheckLoginInfo()
	{
		SharedPreferences config = context.getSharedPreferences("jst",
				Context.MODE_PRIVATE);
		config.edit().putString("company", "demo_company").commit();
		config.edit().putString("user", "demo_user").commit();
		config.edit().putString("password" ,"PASSWORD_PLACEHOLDER").commit();

		GrobalParams prm=GrobalParams.GetInstance();
		prm.Server=config.getString("server", "meeting.example");
		prm.Server="meeting.example";
		prm.Company=config.getString("company", "");
		prm.User=config.getString("user", "");
		String password=config.getString("password", "");
		prm.bStartAfterCreate=config.getBoolean("startaftercreate", true);
		prm.bLowIn3G=config.getBoolean("lowin3g", true);
		prm.DisplayName=config.getString("displayname", "");
		prm.JoinServer=config.getString("joinserver", prm.Server);
		prm.JoinCode=config.getString("joincode", "");
		prm.bUDP=config.getBoolean("udp", true);
		prm.bTCP=config.getBoolean("tcp", true);
		prm.fAGCGain=config.getFloat("fAGCGain", 0);
		prm.fDefAGCGain=config.getFloat("fDefAGCGain", 0);
		prm.fAECRatio=config.getFloat("fAECRatio", 0);
		prm.nDelay=config.getInt("nDelay", 0);

		boolean rc=true;
		if (prm.Server.isEmpty()) rc=false;
		if (prm.Company.isEmpty()) rc=false;
		if (prm.User.isEmpty()) rc=false;
		if (password.isEmpty()) rc=false;
		else {
			prm.Password = LoginEncryption.LoginDecrypt(password);
		}
		return rc;
	}
	
	//登录逻辑
	private LoginTask m_login;
	/**
	 * Relies on CheckLoginInfo having set prm.Password. It is encrypted again here before it is
	 * passed to the task with server, company and user.
	 */
	public void DoLogin()
	{
		m_login = new LoginTask();
		m_login.SetHandler(handler);
		m_login.SetContext(context);
		
		GrobalParams prm=GrobalParams.GetInstance();
		String encpass= LoginEncryption.LoginEncrypt(prm.Password);
		m_login.execute(prm.Server,prm.Company,prm.User,encpass);
	}
	

	/**
	 * On success the user ID and admin flag from the task go into GrobalParams before
	 * LoginListActivity opens; on failure only a toast is shown.
	 */
	public void LoginComplete()
	{
		bLoginOK = m_login.GetResult();
		if (bLoginOK) {
			GrobalParams prm = GrobalParams.GetInstance();

			prm.UserID = m_login.m_sUserID;
			prm.bLogined = true;
			prm.bAdmin = m_login.m_bAdmin;
			context.startActivity(new Intent(context,LoginListActivity.class));
		} else {
			Tools.showToast(context, "登录失败");
		}
	}
	
	/**
	 * Created with no Looper argument, so it is bound to the looper of the thread that builds this
	 * object. The worker threads below post here so that views are touched on that thread.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// what 0 is handled as the end of the login started by DoLogin, which passed this
			// handler to LoginTask.
			if (msg.what == 0) {
				LoginComplete();
			} else if (msg.what == AppConstant.CONTACT_INVITE) {//接收到联网发出的视频返回数据
				dismissDialog();
				String strResult = (String) msg.obj;
				Log.e("test", "发出单点视频的返回结果：" + strResult);
				ContactInviteResult contactInviteResult = new ContactInviteResult(strResult);
				contactInviteResult.parseJson();
				// No data in the invite reply means the call was refused, and the server's
				// errorMsg is shown instead of starting the meeting.
				if (contactInviteResult.data == null) {
					Tools.showToast(context, contactInviteResult.errorMsg);
				} else {//开始视频回话
					StartToMeeting.StartConference(
							context,
							contactInviteResult.centerModel,
							(MainActivity) context);
				}
			} else if (msg.what == AppConstant.CONTACT_USER_STATE) {
				dismissDialog();
				String strResultState = (String) msg.obj;
				initUserState(strResultState);
			} else if (msg.what == AppConstant.CONTACT_SUCCESS) {
				String strResult = (String) msg.obj;
				Log.w("test", "通信录 result " + strResult);
				if (strResult != null) {
					ContactResult result = new ContactResult(strResult);
					result.parseJson();// 解析
					// Groups are appended to MainActivity.contacts as well, so a later onCreate
					// finds them there and skips this request.
					MainActivity.contacts.addAll(result.contactGroupTotal);//同步一份到MainActivity 避免每次重新进来这个页面始终获取两遍数据
					contactGroupTotal.addAll(result.contactGroupTotal);

					if (contactGroupTotal.size() != 0) {
						// addAll copied only references, so clearing the result's own list leaves
						// MainActivity.contacts and contactGroupTotal intact.
						result.contactGroupTotal.clear();// 没有改变原始数据所以可以直接进行清空

						// No group is shown yet; contactTotal is detached until the user picks a
						// department.
						contactTotal = tempContact;// 初始化联系人集合
						Log.w("test","上面的步骤说明已经成功联网拿到通信录的数据了  组大小："
										+ contactGroupTotal.size());
						dismissDialog();

						initView();
						loadUserState();// 获取用户在线状态
					} else {// 联网失败
						Tools.showToast(context, "获取通信录数据失败");
						// Resetting the stored day to 0 makes the next constructor run count as a
						// new day.
						spf.setDay(0);
						dismissDialog();
						refresh_contact_data.setVisibility(View.VISIBLE);
						jointv.setVisibility(View.GONE);
					}
				} else {// 联网失败
					Tools.showToast(context, "获取通信录数据失败");
					spf.setDay(0);
					dismissDialog();
					refresh_contact_data.setVisibility(View.VISIBLE);
					jointv.setVisibility(View.GONE);
				}

			} else if (msg.what == AppConstant.CONTACT_SAVE_DATA_SQLITE) {
				Log.w("test",	"通信录的数据已经成功保存到本地了  而且按联系人的字母排好序存放了  组大小为："	+ contactGroupTotal.size());
				if (contactGroupTotal.size() > 0){
					spf.setIsNextDay(false);
					spf.setIsSqliteSize(true);
				}
				else
					spf.setDay(0);
				dismissDialog();
				initView();
			} else if (msg.what == AppConstant.CONTACT_LOAD_DATA_SQLITE) {
				dismissDialog();
				Log.w("test",	"成功从本地数据库拿到通信录数据  组大小为： "
						+ contactGroupTotal.size());
				if (contactGroupTotal.size() == 0)
					loadData();
				else {
					contactTotal = contactGroupTotal.get(contactIndex);
					sortContactTotal();
					initView();
				}
			} else if (msg.what == AppConstant.CONTACT_REFRESH) {
				adapter.notifyDataSetChanged();
				groupAdapter.notifyDataSetChanged();

				contactOpen();
				threadControl = true;
				((TextView) layout.findViewById(R.id.contact_child_size)).setText("总人数："
								+ contactTotal.size() + "人");
			}

			return true;
		}
	});
	
	/**
	 * Does nothing before groups exist. Both onCreate and the CONTACT_SUCCESS branch call
	 * loadUserState again after the groups are in place, so the status is attached then.
	 */
	private void initUserState(String strResultState) {
		Log.w("test", "用户在线 result " + strResultState);
		if (contactGroupTotal == null
				|| contactGroupTotal.size() == 0)
			return;
		if (strResultState != null) {
			// Rebuilt on each reply as one string of "type:userAccountId-" entries, which the loop
			// below searches per contact.
			userState = "";// 每次都会改变请清空
			try {
				JSONObject object = new JSONObject(strResultState);
				JSONArray array = object.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					userState += jsonObject.getString("type") + ":"
							+ jsonObject.getString("userAccountId") + "-";
				}

				Log.e("test", "userState " + userState);

				for (int i = 0; i < contactGroupTotal.size(); i++) {
					if (contactGroupTotal.get(i).size() > 0) {
						for (int j = 0; j < contactGroupTotal.get(i).size(); j++) {

							// userState holds one entry per online user: a type character, ":", the
							// userAccountId, then "-". For "1:u42-2:u7-" and id "u7", ":u7-" is at
							// 7, and the character at 6 is "2"; "7" finds nothing. Type "1" means
							// not PC; any other type means PC. Users with no entry are marked
							// offline.
							String key = ":" + contactGroupTotal.get(i).get(j).userAccountId + "-";
							if (userState.contains(key)) {
								int index = userState.indexOf(key);
								String type = userState.substring(index - 1, index);
								contactGroupTotal.get(i).get(j).isUserOnline = true;
								contactGroupTotal.get(i).get(j).isPcORMobile = type.equals("1") ? false : true;
							} else
								contactGroupTotal.get(i).get(j).isUserOnline = false;
						}

					}
				}

				// Only the main list is notified. The search list shows the same ContactModel
				// objects and picks up the new flags when it redraws.
				adapter.notifyDataSetChanged();

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("test", "解析用户状态报错");
			}
		} else {// 联网失败
			Tools.showToast(context, "获取用户状态失败");
		}

	}

	/**
	 * A worker thread writes each contact of each group through sqLiteDB, then posts
	 * CONTACT_SAVE_DATA_SQLITE so that the dialog and the views are updated on the handler's
	 * thread.
	 */
	private void saveDataToSqlite() {
		if (mDialog != null)
			mDialog.setMessage("由于部门较多，保存数据耗时，请稍候...");
		new Thread() {
			public void run() {
				for (int i = 0; i < contactGroupTotal.size(); i++) {
					for (int j = 0; j < contactGroupTotal.get(i).size(); j++) {
						sqLiteDB.saveListItem(contactGroupTotal.get(i).get(j));
					}
				}
				handler.sendEmptyMessage(AppConstant.CONTACT_SAVE_DATA_SQLITE);
			}
		}.start();

	}

	private void loadDataFromSqlite() {
		showDialog("正在从本地数据库获取通信录数据");
		new Thread() {
			public void run() {

				Log.w("test",	"--------异步从本地数据库拿通信录数据");
				// The query result is appended to contactGroupTotal, not swapped in, so any groups
				// already there stay ahead of it.
				List<List<ContactModel>> temp = sqLiteDB.queryListItem();// 抽取数据到此处
				contactGroupTotal.addAll(temp);
				temp.clear();
				handler.sendEmptyMessage(AppConstant.CONTACT_LOAD_DATA_SQLITE);
			}
		}.start();

	}

	private void searchLayoutChange() {
		if (contactBodyLayout.getVisibility() == View.VISIBLE) {
			contactSearchLayout.setVisibility(View.VISIBLE);
			contactBodyLayout.setVisibility(View.GONE);

			// The main list and the search list both read contactTotal. Entering search copies its
			// contents into the backup and gives search a list of its own, because contactTotal can
			// be a group list inside contactGroupTotal (shared with MainActivity.contacts). Leaving
			// search copies them back.
			contactTotalBackUp.addAll(contactTotal);
			contactTotal = new ArrayList<ContactModel>();
			// Emptying the field fires onTextChanged with empty text, which clears the new search
			// list before anything is typed.
			contactSearchET.setText("");
		} else {
			// contactTotal here is the search list; refilling it from the backup shows the same
			// contacts in the same order, so letterMap indices stay valid for it.
			contactTotal.clear();
			contactTotal.addAll(contactTotalBackUp);
			contactTotalBackUp.clear();
			adapter.notifyDataSetChanged();

			contactSearchLayout.setVisibility(View.GONE);
			contactBodyLayout.setVisibility(View.VISIBLE);

			// Hides the soft keyboard that the search field may have opened.
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(contactSearchET.getWindowToken(), 0);
		}

	}

	/**
	 * Both instances read the outer contactTotal, so each list shows whatever contactTotal holds
	 * when it redraws.
	 */
	class ContactListAdapter extends BaseAdapter {
		private ContactModel contactModel;
		/**
		 * Key of the second view tag. setTag(int, Object) rejects keys whose top byte is below 2,
		 * and this constant's top byte is 0xff.
		 */
		private int resId = 0xffff0001;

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

		class ViewHodler {
			public TextView contactKey, contactHead, contactName, contactNum,userStateText;
			public RelativeLayout contactItem;
			public View contactInvite;
			public View userState;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHodler viewHolder = null;
			HodlerListener hodlerListener = null;
			// Rows are reused: the holder and click listener stay in the view's tags, and the
			// listener's position is updated on every bind so a tap acts on the row that is shown
			// now.
			if (convertView == null) {
				viewHolder = new ViewHodler();
				hodlerListener = new HodlerListener();
				convertView = View
						.inflate(context, R.layout.jst_contact_group_main_item2, null);
				viewHolder.contactKey = (TextView) convertView.findViewById(R.id.contact_key);
				viewHolder.contactItem = (RelativeLayout) convertView.findViewById(R.id.contact_item);
				viewHolder.contactHead = (TextView) convertView.findViewById(R.id.contact_head);
				viewHolder.contactName = (TextView) convertView.findViewById(R.id.contact_name);
				viewHolder.contactNum = (TextView) convertView.findViewById(R.id.contact_num);
				viewHolder.contactInvite = convertView.findViewById(R.id.contact_invite);
				viewHolder.userState = convertView.findViewById(R.id.user_state);
				viewHolder.userStateText = (TextView) convertView
						.findViewById(R.id.user_state_text);
				convertView.setTag(viewHolder);
				convertView.setTag(resId, hodlerListener);

				viewHolder.contactInvite.setOnClickListener(hodlerListener);
				viewHolder.contactItem.setOnClickListener(hodlerListener);
			} else {
				viewHolder = (ViewHodler) convertView.getTag();
				hodlerListener = (HodlerListener) convertView.getTag(resId);
			}

			hodlerListener.setPosition(position);

			// 展现
			if (contactTotal == null || contactTotal.size() == 0)
				return convertView;
			else
				contactModel = contactTotal.get(position);
			sortArray(position, viewHolder);

			logic(viewHolder, contactModel);
			return convertView;
		}

		/**
		 * 排序
		 */
		private void sortArray(int position, ViewHodler viewHolder) {
			viewHolder.contactKey.setVisibility(View.VISIBLE);
			if (position - 1 > 0) {
				if (contactTotal.get(position - 1).letter.equals(contactModel.letter)) {
					viewHolder.contactKey.setVisibility(View.GONE);
				} else {
					viewHolder.contactKey.setVisibility(View.VISIBLE);
				}
			}
			if (position == 0) {
				viewHolder.contactKey.setVisibility(View.VISIBLE);
			}
			if (contactTotal.size() > 1 && position == 1 && contactTotal.get(position - 1).letter.equals(contactModel.letter)) {
				viewHolder.contactKey.setVisibility(View.GONE);
			}
		}

		private void logic(ViewHodler viewHolder, ContactModel contactModel) {
			viewHolder.contactKey.setText(contactModel.letter);// 显示字母
			// The round head shows the last character of the name on the contact's background
			// drawable.
			viewHolder.contactHead.setText(contactModel.name.charAt(contactModel.name.length() - 1) + "");// 名字头像取最后一个字符
			viewHolder.contactHead.setBackgroundResource(contactModel.bgId);
			viewHolder.contactName.setText(contactModel.name);
			viewHolder.contactNum.setText(contactModel.phoneNum);
			viewHolder.userStateText.setText(contactModel.isUserOnline ? "(在线)":"(离线)");
			viewHolder.userStateText.setTextColor(contactModel.isUserOnline ? 0xff7ccd7c : 0xff636363);
			viewHolder.contactInvite.setVisibility(contactModel.isUserOnline ? View.VISIBLE : View.INVISIBLE);//这里不要设置成gone 不然控件会全部靠拢 无法对齐
			// Online contacts get a PC or phone icon from isPcORMobile; offline ones get the
			// offline icon whatever that flag holds.
			if(contactModel.isUserOnline){
				if(contactModel.isPcORMobile)
					viewHolder.userState.setBackgroundResource(R.drawable.pc_img_online);
				else
					viewHolder.userState.setBackgroundResource(R.drawable.jst_phone_img_online);
			}
			else
				viewHolder.userState.setBackgroundResource(R.drawable.jst_un_online);
		}

		class HodlerListener implements View.OnClickListener {
			private int position;

			public void setPosition(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// A tap on the row opens ContactInfoActivity with the model as a Serializable
				// extra. A tap on the invite view starts a video invite, unless the contact is the
				// signed-in user.
				if (v.getId() == R.id.contact_item) {
					Intent intent = new Intent(context,ContactInfoActivity.class);//跳转联系人信息界面
					intent.putExtra("contact_model", (Serializable) contactTotal.get(position));
					context.startActivity(intent);
				} 
				else if (contactTotal.get(position).userAccountId.equals(spf.getUserId()))//单点视频的逻辑
					Tools.showToast(context, "不能对自己发起单点视频！");
				else
					inviteSingleUser(contactTotal.get(position).userAccountId);
			}

		}
	}

	/**
	 * 当前用户只能邀请一个对象
	 */
	private void inviteSingleUser(String userAccountId) {
		// Only the account id is filled in, because the request body needs nothing else. The reply
		// arrives as CONTACT_INVITE and starts the meeting there.
		List<ContactModel> contactChoose = new ArrayList<ContactModel>();
		ContactModel contact = new ContactModel();
		contact.userAccountId = userAccountId;// 只需要id 就可以了
		contactChoose.add(contact);
		showDialog("正在联网获取数据，请稍候...");

		ParRequest parRequest = new ParRequest();
		parRequest.setMethod("meeting/addVideo.action");
		parRequest.setRequestTip(true);
		parRequest.setToken_id(spf.getTokenId());

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("createUserId", spf.getUserId());
		map.put("createUserName", spf.getSignName());
		map.put("userInfo", contactChoose);
		parRequest.setBody(map);

		TaskEngineInvoke.invoke(AppConstant.CONTACT_INVITE, parRequest,
				ContactResult.class, handler);
	}

	/**
	 * Builds letterMap from a list already sorted by letter. The key is the uppercase first
	 * character minus 64, so 'A' (65) becomes 1 and 'B' becomes 2. The value is the index where
	 * that letter's run starts. For letters A,A,B,C the map is {1:0, 2:2, 3:3}. Index 0 is
	 * recorded directly; each step, the first one too, looks ahead to i + 1 and records it when its
	 * letter differs.
	 */
	public void sortContactTotal() {// 思路 遇到不同的key就记录 最后使用的时候 查找map 显示手指的字母到list 对应的下标

		// Cleared first so that letters of the previous group leave no stale indices.
		letterMap.clear();// 清空一次
		for (int i = 0; i < contactTotal.size(); i++) {// 找到每个key相同字符串的开始下标
			char key = (contactTotal.get(i).letter.toUpperCase()).charAt(0);
			if (i == 0) {
				letterMap.put(key - 64, i);// 记录下A第一次在什么位置
			}
			if (i + 1 < contactTotal.size()) {
				// Runs are split by the exact letter string, but the key uses the upper-case first
				// character. If two runs next to each other differ only in case, both use one key
				// and the later start wins.
				if (!contactTotal.get(i + 1).letter.equals(contactTotal.get(i).letter)) {

					key = (contactTotal.get(i + 1).letter.toUpperCase())
							.charAt(0);
					letterMap.put(key - 64, i + 1);
				}
			}
		}
	}

	/**
	 * Letter number (A = 1) to the first row of that letter in contactTotal. It is filled by
	 * sortContactTotal and read when the letter table is tapped.
	 */
	private HashMap<Integer, Integer> letterMap = new HashMap<Integer, Integer>();

	@Override
	public void onClick(int position) {// index 传过来的从1 开始的(A=1)，与letterMap的key一致，0 也当作 A
		if (position == 0)
			position = 1;
		// Letters with no contacts have no key, so the tap leaves the list where it is.
		if (letterMap.get(position) != null)
			contactList.setSelection(letterMap.get(position));
	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}

	/**
	 * Filters contactAll into contactTotal, which is the search list while the search panel is
	 * open. The first character picks the mode: a letter matches the start of nameLetter ignoring
	 * case, a digit matches anywhere in phoneNum, anything else matches anywhere in name. For
	 * "138", every contact whose number contains "138" is listed.
	 */
	@Override
	public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

		if (!(s.toString().length() == 0)) {
			contactTotal.clear();
			String key = s.toString().charAt(0) + "";
			key = key.toUpperCase();
			for (ContactModel tmp : contactAll) {// 在内存中查询所有联系人
				if (key.matches("[A-Z]") || key.matches("a-z")) {
					if (tmp.nameLetter.toUpperCase().startsWith(s.toString().toUpperCase()))
						contactTotal.add(tmp);
				} else if(key.matches("[0-9]")){
					if(tmp.phoneNum.contains(s.toString()))
							contactTotal.add(tmp);
				}else {
					if (tmp.name.contains(s.toString()))
						contactTotal.add(tmp);
				}
			}

			searchAdapter.notifyDataSetChanged();
		} else {
			contactTotal.clear();
			searchAdapter.notifyDataSetChanged();
		}

	}

	public void onResume() {
	}

	/**
	 * Closes the database object taken from MainActivity in the constructor.
	 */
	public void onDestroy() {
		if (sqLiteDB != null)
			sqLiteDB.close();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Returning true takes the whole gesture, and only ACTION_DOWN opens the member panel.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			contactOpen();

		return true;
	}

	/**
	 * Shows contactGroupDetail, the departments of the current level, marking the row at
	 * groupIndex as selected.
	 */
	class ContactGroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contactGroupDetail.size();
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
		public View getView(final int position, View convertView,
				ViewGroup arg2) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.jst_contact_group_main_item, null);
			}

			TextView name = (TextView) convertView.findViewById(R.id.contact_group_name);
			name.setText(contactGroupDetail.get(position).name);
			
			// A department with children shows the head count for its level from groupSize; a leaf
			// shows its group's member count. With groupNum "40-12", a level 1 row shows "(12人)".
			if (contactGroupDetail.get(position).isHasChild) {// 有子部门的
				convertView.findViewById(R.id.contact_group_next).setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.contact_group_size)).setText("("	+ contactGroupDetail.get(position).groupSize[contactGroupDetail.get(position).level] + "人)");
			} else {
				convertView.findViewById(R.id.contact_group_next).setVisibility(View.GONE);
				((TextView) convertView.findViewById(R.id.contact_group_size)).setText("("	+ contactGroupDetail.get(position).childSize+ "人)");
			}

			if (position == groupIndex) {
				convertView.findViewById(R.id.contact_choose_flag).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.contact_group_choose).setBackgroundColor(0xfff8f8f8);
			} else {
				convertView.findViewById(R.id.contact_choose_flag).setVisibility(View.GONE);
				convertView.findViewById(R.id.contact_group_choose).setBackgroundColor(context.getResources().getColor(R.color.white));
			}

			// A new listener on every bind keeps the row position it was bound for.
			convertView.findViewById(R.id.contact_group_choose).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (contactGroupDetail.get(position).isHasChild) {
								contactTotal = tempContact;
								openGroupContactNext(position);
							} else {
								openDetailContact(position);
							}
						}
					});

			return convertView;
		}

		/**
		 * Taps are ignored while an earlier open is still waiting for its CONTACT_REFRESH message.
		 */
		private void openDetailContact(final int position) {
			if (!threadControl)
				return;
			layout.findViewById(R.id.contact_choose_flag2).setVisibility(View.GONE);
			layout.findViewById(R.id.back_group_level).setBackgroundColor(context.getResources().getColor(R.color.white));

			threadControl = false;
			// groupIndex marks this row for highlighting on the next redraw of the group list.
			groupIndex = position;
			// Here on the UI thread, where the lists read contactTotal and letterMap.
			contactIndex = contactGroupDetail.get(position).position;
			contactTotal = contactGroupTotal.get(contactIndex);

			// letterMap must be rebuilt for the new list before the refresh, or letter taps would
			// scroll by the previous group's indices.
			sortContactTotal();
			handler.sendEmptyMessage(AppConstant.CONTACT_REFRESH);

		}

		/**
		 * Goes down one level into the tapped department. If the merged row has members of its
		 * own, they open at once. Its group index is pushed, its name is appended to parentName
		 * and the rows are rebuilt. From parentName "Sales" at level 1, tapping "East" gives
		 * "Sales-East" at level 2.
		 */
		private void openGroupContactNext(final int position) {
			contactClose();
			groupLevel++;
			groupIndex = -1;
			if (contactGroupDetail.get(position).position != -1) {
				groupPosition = contactGroupDetail.get(position).position;
				openDetailPartContact();
				((TextView) layout.findViewById(R.id.contact_child_size)).setText("总人数："
								+ contactTotal.size() + "人");

			} else {
				groupPosition = -1;
				layout.findViewById(R.id.contact_choose_flag2).setVisibility(View.GONE);
			}
			// Pushed even when it is -1, so that back pops exactly one entry per level.
			groupPositionList.add(groupPosition);
			if (parentName.equals(""))
				parentName = contactGroupDetail.get(position).name;
			else
				parentName += "-" + contactGroupDetail.get(position).name;
			pareNameTV.setText(parentName);
			
			// Runs after groupLevel and parentName have changed, since it filters by both.
			getDetailContact();

			layout.findViewById(R.id.back_group_level).setVisibility(View.VISIBLE);
		}

	}
}
