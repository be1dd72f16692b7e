/*
 * Runs a login form inside a host view. It binds the widgets and restores the remember-password
 * and auto-login checkboxes from BaseSharedPreferences. It offers past accounts from a local
 * history store and sends the login request. One Handler receives three kinds of message:
 * DELETE_POSITION and SELECT_POSITION, for the Handler given to LoginHistoryAdapter, and the
 * LoginResult that TaskEngineInvoke delivers under AppConstant.LOGIN_SUCCESS. When the error code
 * is zero, the handler copies the user profile into preferences, inserts or updates the history
 * row, calls MainActivity and starts PollingService. The context must be a MainActivity, since it
 * is cast to one in several places.
 */
package com.lordeno.eshore.goldeyes.viewlogic;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.oblerex.jst.R;
import com.lordeno.eshore.goldeyes.MainActivity;
import com.lordeno.eshore.goldeyes.SplashScreen;
import com.lordeno.eshore.goldeyes.activity.set.ForgetActivity;
import com.lordeno.eshore.goldeyes.adapter.LoginHistoryAdapter;
import com.lordeno.eshore.goldeyes.constant.AppConstant;
import com.lordeno.eshore.goldeyes.model.LoginDbModel;
import com.lordeno.eshore.goldeyes.model.LoginResult;
import com.lordeno.eshore.goldeyes.model.UserInfoModel;
import com.lordeno.eshore.goldeyes.net.ParRequest;
import com.lordeno.eshore.goldeyes.net.TaskEngineInvoke;
import com.lordeno.eshore.goldeyes.service.PollingService;
import com.lordeno.eshore.goldeyes.util.BaseSharedPreferences;
import com.lordeno.eshore.goldeyes.util.LoginMg;
import com.lordeno.eshore.goldeyes.util.PollingUtil;
import com.lordeno.eshore.goldeyes.util.Tools;
import com.lordeno.eshore.goldeyes.widget.ParentLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 登录页面
 * 
 */
public class LoginMeeting implements View.OnClickListener,ParentLayout.OnInTerceptInfo{
	private LinearLayout usernameLayout,loginLayout;//现实区域父层
	private LinearLayout clearLauout,historyLayout;
	private ImageView usersImag,usernameImag,passImag,clearImag;
	/**
	 * Message codes for the Handler; msg.obj carries the row index into list.
	 */
	public static final int DELETE_POSITION = 0x4e;//删除item
	public static final int SELECT_POSITION = 0x4f;// 选择item
	private EditText userEt,passwordEt,companyEt;
	private CheckBox rememberCheck,loginCheck;
	private TextView forgetTv;
	private Button loginBtn;
	private ListView listview;
	private String usernameStr,passwordStr,companyStr;
	/**
	 * Shared between the Handler and historyAdapter; it is replaced with fresh history data each
	 * time the username field gains focus.
	 */
	List<LoginDbModel> list = new ArrayList<LoginDbModel>();
	/**
	 * The history entry last selected; it is cleared when the last history row is deleted and read
	 * by the popup dismiss listener.
	 */
	private LoginDbModel model;
	private boolean is_login;
	

	private LoginHistoryAdapter historyAdapter;
	private PopupWindow popupWindow;
	private BaseSharedPreferences sharepreference;
	private ProgressDialog mDialog;
	private View view;
	private Context context;
	private LoginMg mg;


	private boolean is_save;
	private String user;
	private ParentLayout loginParentLayout;
	
	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that constructs
	 * this object.
	 */
	Handler handler  = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LoginMeeting.DELETE_POSITION:
				// The row is removed from the in-memory list first, so the adapter redraws at
				// once, and then deleted from the store by userName.
				int position = (Integer)msg.obj;
				LoginDbModel modelh =  list.get(position);
				list.remove(position);
				historyAdapter.setmyTimesList(list);
				historyAdapter.notifyDataSetChanged();
				String account = modelh.userName;
				mg.deleteHistory(account);
				// With no entries left, the dropdown is hidden and model reset, so a later dismiss
				// cannot refill the fields from a deleted account.
				if (list.size() == 0) {
					historyLayout.setVisibility(View.GONE);
					model = null;
				}
				break;
			case LoginMeeting.SELECT_POSITION:
				int selectPosition = (Integer)msg.obj;
				model = list.get(selectPosition);
				historyLayout.setVisibility(View.GONE);
				if (model != null) {
					userEt.setText(model.userName);
					int saveInt = model.is_save;
					if (model.is_login == 1) {//为1为取消自动登录
						loginCheck.setChecked(false);
					}else {
						loginCheck.setChecked(true);
					}
					Log.i("login-------->saveInt", "saveInt:"+saveInt);
					// History flags are inverted: is_save 1 means the password was not remembered,
					// so the field is emptied; 0 restores the stored password.
					if (saveInt == 1) {
						passwordEt.setText("");
						rememberCheck.setChecked(false);
						passImag.setBackground(context.getResources().getDrawable(R.drawable.activity_goldeyes_login_open_imag));
					}else{
						passwordEt.setText(model.password);
						passImag.setBackground(context.getResources().getDrawable(R.drawable.activity_goldeyes_login_close_imag));
						rememberCheck.setChecked(true);
					}
				}
				break;
			case AppConstant.LOGIN_SUCCESS:
				dismissDialog();
				LoginResult result = (LoginResult)msg.obj;
				if (result != null) {
					// errorCode is parsed as an integer; only 0 counts as success, and any other
					// code toasts errorMsg.
					int code = Integer.valueOf(result.errorCode);
					if (0 == code ) {
						// Hides the soft keyboard through the host view's window token before
						// handing over to MainActivity.
						InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
						// Stores the values captured when the login button was clicked, not the
						// current field contents.
						sharepreference.setUser(usernameStr);
						sharepreference.setPass(passwordStr);
						UserInfoModel userInfo = result.data;
						sharepreference.setUserId(userInfo.userAccountId);
						sharepreference.setTokenId(userInfo.tokenId);

						sharepreference.setName(userInfo.userName);

						sharepreference.setAccnbr(userInfo.accNbr);
						sharepreference.setAddress(userInfo.userAddress);
						sharepreference.setMail(userInfo.mail);
						sharepreference.setSignName(userInfo.signName);
						sharepreference.setIsLogin(true);
                        sharepreference.setIsAdmin(userInfo.stbAdmin);
                        sharepreference.setCompany(userInfo.companyAccount);

						// The history row count decides between insert (first login, setIsFirst
						// true) and update.
						int count = mg.findHistoryData(usernameStr);
						long current = System.currentTimeMillis();
						is_save = sharepreference.getIsSave();
						is_login = sharepreference.getIsLoginAuto();
						Log.i("count", "count:"+count+",current:"+current+",is_save:"+is_save+",is_login:"+is_login);
						// Preference booleans map to the stored ints with true as 0. For example,
						// is_save true and is_login false give saveInt 0 and loginInt 1.
						int saveInt = 0;
						int loginInt = 0;
						if(is_save)saveInt = 0;
						else saveInt = 1;
						if(is_login)loginInt = 0;
						else loginInt = 1;
						if (count == 0) {
							sharepreference.setIsFirst(true);
							mg.onInsert(usernameStr, current, saveInt, 0, passwordStr);
						}else{
							sharepreference.setIsFirst(false);
							mg.updateTime(usernameStr, current,passwordStr,saveInt,loginInt);
						}
						((MainActivity)context).loginSuccess();
						// Starts PollingService with the argument 60 and its class name as the
						// action string.
						PollingUtil.startPollingService(context, 60, 
								PollingService.class, "com.lordeno.eshore.goldeyes.service.PollingService");
					}else {
						Toast.makeText(context, result.errorMsg, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reads the saved flags and user before onCreate, because initView uses is_login and is_save
	 * to preset the checkboxes.
	 */
	public LoginMeeting(View view,Context context){
		this.view = view;
		this.context = context;
		sharepreference = BaseSharedPreferences.getInstance(context);
		is_login = sharepreference.getIsLoginAuto();
		is_save = sharepreference.getIsSave();
		user = sharepreference.getUser();
		Log.i("login--->create", "is_login:"+is_login+",user:"+user);
		// Must run before the branches below, which touch passwordEt and rely on the widgets being
		// bound.
		onCreate();

		// A pending SplashScreen.intentFromWeiPai login takes priority over auto-login and passes
		// SplashScreen.sid to MainActivity.
		if(SplashScreen.intentFromWeiPai){
			((MainActivity)context).toWePiLogin(SplashScreen.sid);
		}else if (is_login&&!Tools.isEmpty(user)) {
			Log.i("login", "AppConstant.IS_CHANGE"+AppConstant.IS_CHANGE);
			// When IS_CHANGE is set, auto-login is skipped once: the views are rebuilt and the
			// flag reset, so the next construction logs in automatically again.
			if (AppConstant.IS_CHANGE) {
				onCreate();
				AppConstant.IS_CHANGE = false;
			}else ((MainActivity)context).loginAuto();
		}else {
			// Without auto-login or a saved user, the password field starts empty.
			passwordEt.setText("");
		}
	}

	/**
	 * Each call builds a new ProgressDialog and LoginMg and rebinds every listener.
	 */
	public void onCreate() {
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("数据加载中...");
		mDialog.setCancelable(true);
		initView();
	}

	private void initView(){
		mg = new LoginMg(context);
		loginParentLayout = (ParentLayout)view.findViewById(R.id.login_parent_layout);
		loginParentLayout.setInterFace(this);
		loginLayout = (LinearLayout)view.findViewById(R.id.activity_goldeyes_login_login_layout);
		loginLayout.setOnClickListener(this);
		historyLayout = (LinearLayout)view.findViewById(R.id.activity_goldeyes_login_popup_layout);
		listview = (ListView)view.findViewById(R.id.activity_goldeyes_login_popup_lv);
		clearLauout = (LinearLayout)view.findViewById(R.id.activity_goldeyes_login_clear_layout);
		clearLauout.setOnClickListener(this);
		usernameLayout = (LinearLayout)view.findViewById(R.id.activity_goldeyes_login_users_layout);
		usernameLayout.setOnClickListener(this);
		rememberCheck = (CheckBox)view.findViewById(R.id.activity_goldeyes_login_remember_check);
		loginCheck = (CheckBox)view.findViewById(R.id.activity_goldeyes_login_check);
		usernameImag = (ImageView)view.findViewById(R.id.activity_goldeyes_login_username_imag);
		passImag = (ImageView)view.findViewById(R.id.activity_goldeyes_login_pass_imag);
		clearImag = (ImageView)view.findViewById(R.id.activity_goldeyes_login_clear_imag);
		clearImag.setOnClickListener(this);
		usersImag = (ImageView)view.findViewById(R.id.activity_goldeyes_login_users_imag);
		usersImag.setOnClickListener(this);
		companyEt = (EditText)view.findViewById(R.id.activity_goldeyes_login_company_et);
		userEt = (EditText)view.findViewById(R.id.activity_goldeyes_login_username_et);
		passwordEt = (EditText)view.findViewById(R.id.activity_goldeyes_login_password_et);
		forgetTv = (TextView)view.findViewById(R.id.activity_goldeyes_login_forget_tv);
		forgetTv.setOnClickListener(this);
		loginBtn = (Button)view.findViewById(R.id.activity_goldeyes_login_login_btn);
		loginBtn.setOnClickListener(this);
		// The checkboxes are set before their listeners are attached below, so restoring state
		// does not write back to preferences.
		if (is_login) loginCheck.setChecked(true);
		else loginCheck.setChecked(false);
		if (is_save) {
			passImag.setBackground(context.getResources().getDrawable(R.drawable.activity_goldeyes_login_close_imag));
			rememberCheck.setChecked(true);
		}else{
			passImag.setBackground(context.getResources().getDrawable(R.drawable.activity_goldeyes_login_open_imag));
			rememberCheck.setChecked(false);
		}
		
		// Toggling persists at once; the Handler reads getIsSave at login success to decide the
		// history flag.
		rememberCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					passImag.setBackground(context.getResources().getDrawable(R.drawable.activity_goldeyes_login_close_imag));
					sharepreference.setIsSave(true);
				}else{
					passImag.setBackground(context.getResources().getDrawable(R.drawable.activity_goldeyes_login_open_imag));
					sharepreference.setIsSave(false);
				}
			}
		});
		loginCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) sharepreference.setIsLoginAuto(true);
				else sharepreference.setIsLoginAuto(false);
			}
		});
		
		userEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View focusView, boolean isFocus) {
				// On focus the history list is reloaded and a new adapter is built, so deletions
				// made elsewhere show up.
				if(isFocus){
					historyLayout.setVisibility(View.VISIBLE);
					list = mg.getData();
					historyAdapter = new LoginHistoryAdapter(context, list,handler);
					historyAdapter.setmyTimesList(list);
					listview.setAdapter(historyAdapter);
					historyAdapter.notifyDataSetChanged();
				}else{
					historyLayout.setVisibility(View.GONE);
					// On focus loss the typed name is looked up, and the first match fills the
					// password only if its is_save is 0.
					String userName = userEt.getText().toString();
					List<LoginDbModel> listHis = mg.findHistoryData2(userName);
					if (listHis.size()>0) {
						if (listHis.get(0).is_save == 0) {
							passwordEt.setText(listHis.get(0).password
							.toString());
						}
					}
				}
			}
		});
	}
	
	public void onResume() {
		
		Toast.makeText(context, "登陆", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Shows history in a dropdown PopupWindow under userEt with its own ListView; it replaces the
	 * historyAdapter field, so Handler messages then refer to this list.
	 */
	public void createDidlog(List<LoginDbModel> list){
		popupWindow = new PopupWindow(context);
		View viewPop = LayoutInflater.from(context).inflate(R.layout.activity_goldeyes_login_popup, null);
		ListView listview = (ListView)viewPop.findViewById(R.id.activity_goldeyes_login_popup_lv);
		historyAdapter = new LoginHistoryAdapter(context, list,handler);
		historyAdapter.setmyTimesList(list);
		listview.setAdapter(historyAdapter);
		historyAdapter.notifyDataSetChanged();
		// A non-null background together with setOutsideTouchable lets a tap outside dismiss the
		// popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable()) ;
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(viewPop);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.showAsDropDown(userEt);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// On dismiss the fields are filled from model with the same inverted flag rules as
				// the SELECT_POSITION case.
				if (model != null) {
					userEt.setText(model.userName);
					int saveInt = model.is_save;
					int loginInt = model.is_login;
					if (loginInt == 1) {//为1为取消自动登录
						loginCheck.setChecked(false);
					}else {
						loginCheck.setChecked(true);
					}
					if (saveInt == 1) {
						passwordEt.setText("");
						rememberCheck.setChecked(false);
						passImag.setBackground(context.getResources().getDrawable(R.drawable.activity_goldeyes_login_open_imag));
					}else{
						passwordEt.setText(model.password);
						passImag.setBackground(context.getResources().getDrawable(R.drawable.activity_goldeyes_login_close_imag));
						rememberCheck.setChecked(true);
					}
				}
			}
		});
	}

	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_goldeyes_login_login_layout:
			// Tapping the form background closes the history dropdown.
			historyLayout.setVisibility(View.GONE);
			break;
		case R.id.activity_goldeyes_login_users_layout:
			userEt.setText("");
			passwordEt.setText("");
			break;
		case R.id.activity_goldeyes_login_users_imag://清楚图标点击事件
			userEt.setText("");
			passwordEt.setText("");
			break;
		case R.id.activity_goldeyes_login_clear_layout:
			passwordEt.setText("");
			break;
		case R.id.activity_goldeyes_login_clear_imag://清楚图标点击事件
			passwordEt.setText("");
			break;
		case R.id.activity_goldeyes_login_forget_tv:
			Intent intent = new Intent(context, ForgetActivity.class);
			context.startActivity(intent);
			break;
		case R.id.activity_goldeyes_login_login_btn:
			companyStr = companyEt.getText().toString();
			usernameStr = userEt.getText().toString();
			passwordStr = passwordEt.getText().toString();
			// Checks in order: empty username, length other than 11 (e.g. a 10-digit "1380013800"
			// is rejected), empty password; the company field is not validated.
			if (Tools.isEmpty(usernameStr)) {
				Tools.showToast(context, "请输入用户名");
			}else if (usernameStr.length() != 11) {
				Tools.showToast(context, "手机号码不正确，请重新输入");
			}else if (Tools.isEmpty(passwordStr)) {
				Tools.showToast(context, "请输入用户密码");
			}else {
				toLogin(usernameStr, passwordStr, companyStr);
			}
			break;
		default:
			break;
		}
	}

	
	
	/**
	 * Shows the progress dialog, then sends userAccount, passWord and company with an empty token,
	 * since no session exists yet.
	 */
	private void toLogin(String user,String pass,String company){
		showDialog("正在登录，请稍候.....");
		ParRequest request = new ParRequest();
		request.setSendUrl(AppConstant.REQUEST_URL);
		request.setMethod("login.action");
		request.setToken_id("");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userAccount", user);
		map.put("passWord", pass);
		map.put("company", company);
		request.setBody(map);
		// Both outcomes arrive in the Handler's LOGIN_SUCCESS case; success is decided there by
		// errorCode, not by the message code.
		TaskEngineInvoke.invoke(AppConstant.LOGIN_SUCCESS, request, LoginResult.class, handler);
	}


	@Override
	public void onInterceptTouchEvent() {
	
	}
	/**
	 * 开始请求，显示 ProgressDialog
	 */
	public void showDialog() {
		// Skips show when the dialog is already visible, so repeated requests do not stack
		// dialogs.
		if (mDialog != null && !mDialog.isShowing())
			mDialog.show();
	}
	/**
	 * 开始请求，显示 ProgressDialog
	 */
	public void showDialog(String msg) {
		if ((mDialog != null) && !mDialog.isShowing()) {
			// The new message replaces the one set in onCreate and stays for later calls to
			// showDialog().
			mDialog.setMessage(msg);
			mDialog.setCancelable(true);
			mDialog.show();
		}
	}
	/**
	 * 关闭 ProgressDialog
	 */
	public void dismissDialog() {
		// Called first in the LOGIN_SUCCESS case, so the dialog closes whatever the result,
		// including a null one.
		if ((mDialog != null) && mDialog.isShowing())
			mDialog.dismiss();
	}
	
	
}
