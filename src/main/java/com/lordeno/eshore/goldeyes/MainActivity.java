/*
 * Runs the app's main screen: a three-page pager driven by a bottom radio group, whose first two
 * pages switch between a logged-out state (join and login panels) and a logged-in state (meeting
 * center and contacts). Login requests, from stored credentials or from a session id handed over
 * by a new intent, go through TaskEngineInvoke and come back to myHandler. myHandler stores the
 * profile in shared preferences and calls loginSuccess, which switches the screen, starts the
 * socket and polling service and fetches the partner meeting circles. myHandler also routes
 * version-check, join-meeting, single-video invite and IP-upload replies by their message code.
 * Public static fields expose the activity, partner meetings, contact cache, tablet flag and
 * window size to the rest of the app.
 */
package com.lordeno.eshore.goldeyes;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.oblerex.jst.R;
import com.lordeno.eshore.goldeyes.constant.AppConstant;
import com.lordeno.eshore.goldeyes.model.AddJoin;
import com.lordeno.eshore.goldeyes.model.AddJoinResult;
import com.lordeno.eshore.goldeyes.model.ContactInviteResult;
import com.lordeno.eshore.goldeyes.model.ContactModel;
import com.lordeno.eshore.goldeyes.model.ContactResult;
import com.lordeno.eshore.goldeyes.model.LoginResult;
import com.lordeno.eshore.goldeyes.model.MeetingCenterModel;
import com.lordeno.eshore.goldeyes.model.UserInfoModel;
import com.lordeno.eshore.goldeyes.model.Version;
import com.lordeno.eshore.goldeyes.model.VersionResult;
import com.lordeno.eshore.goldeyes.net.ParRequest;
import com.lordeno.eshore.goldeyes.net.TaskEngineInvoke;
import com.lordeno.eshore.goldeyes.service.PollingService;
import com.lordeno.eshore.goldeyes.upgrade.UpgradeUtils;
import com.lordeno.eshore.goldeyes.util.BaseSharedPreferences;
import com.lordeno.eshore.goldeyes.util.LoginMg;
import com.lordeno.eshore.goldeyes.util.SQLiteDB;
import com.lordeno.eshore.goldeyes.util.SocketClient;
import com.lordeno.eshore.goldeyes.util.StartToMeeting;
import com.lordeno.eshore.goldeyes.util.Tools;
import com.lordeno.eshore.goldeyes.viewlogic.Contact_fix_tree;
import com.lordeno.eshore.goldeyes.viewlogic.JoinMeeting;
import com.lordeno.eshore.goldeyes.viewlogic.LoginMeeting;
import com.lordeno.eshore.goldeyes.viewlogic.MeetingCenter;
import com.lordeno.eshore.goldeyes.viewlogic.Setting;
import com.lordeno.eshore.goldeyes.widget.MyViewPager;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives bottom-menu selections and pager swipes, and keeps the two in step: a swipe checks the
 * matching radio button, and a checked button moves the pager.
 */
public class MainActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
	/**
	 * Holds the last created instance so other classes can reach it; it is assigned near the end
	 * of onCreate, so it is still unset while initView runs.
	 */
	public static Activity activity;;
	/**
	 * Filled only by resultForJosn from the partner meeting reply; other code can read it once
	 * friendDataLoadSuccess is true.
	 */
	public static List<MeetingCenterModel> friendMeetingList = new ArrayList<MeetingCenterModel>();
	public static boolean friendDataLoadSuccess = false;
	/**
	 * Contact cache emptied in onCreate through clearSqlite, so each launch starts with no cached
	 * contacts.
	 */
	public static List<List<ContactModel>> contacts = new ArrayList<List<ContactModel>>();
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first back
	 * press always shows the toast.
	 */
	private long mExitTime;
	public static boolean isPad = false;
	public static int winWidth = 0;
	public static int winHeight = 0;
	private String tag;

	public MyViewPager myViewPager;
	public Contact_fix_tree contact;
	public RelativeLayout meetingCenterLayout;
	public RelativeLayout contactLayout;
	private RelativeLayout loginLayout;
	private RelativeLayout joinLayout;

	private RadioGroup radioGroup;

	public SQLiteDB sqLiteDB;
	private JoinMeeting joinMeeting;
	private MeetingCenter meetingCenter;
	private LoginMeeting loginMeeting;
	private Setting setting;

	private ProgressDialog mDialog;

	private List<View> views = new ArrayList<View>();
	/**
	 * Index of the page the user is on (0 join or meeting center, 1 login or contacts, 2
	 * settings); onResume reads it to decide whether to refresh the meeting center.
	 */
	private int currentTag = 0;
	private Context context = null;

	BaseSharedPreferences sharePreference;
	/**
	 * Conference id taken from a single-video intent in onNewIntent and sent by acceptSingleUser.
	 */
	private String meetingId = "";

	private Camera mCamera;
	/**
	 * Set by viewLogicOnResume; the scroll listener in setInterFace acts only when it is 1.
	 */
	private int viewIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jst_frame_main);

		context = this;
		// The tablet check from Tools is overridden below for one device model string, which is
		// always treated as a phone.
		isPad = Tools.isTablet(this);
		if (android.os.Build.MODEL.equals("EBEN T9")) {
			isPad = false;
		}
		Log.e("test", "手机型号 " + android.os.Build.MODEL + "  是否pad: " + isPad);
		winWidth = getWindowManager().getDefaultDisplay().getHeight();// 以屏幕高度作为宽
		winHeight = getWindowManager().getDefaultDisplay().getWidth();// 以屏幕宽度作为高

		// The database and preferences must exist before clearSqlite and initView run, since both
		// use them.
		sqLiteDB = new SQLiteDB(this);
		sharePreference = BaseSharedPreferences.getInstance(this);
		AppConstant.initServerInterFace(); // 初始化服务地址

		clearSqlite(); // 清除通讯录缓存数据

		// initView must come before anything that touches the layouts or the pager, such as
		// onNewIntent or the handler replies.
		initView();
		StartToMeeting.isNeedUserAccount = true;
		// Opens camera id 1 and releases it at once; any failure to open is swallowed inside
		// openCamera.
		openCamera(1);
		activity = this;
		// The version reply comes back to myHandler under AppConstant.CHECK_VERSION.
		UpgradeUtils.checkNewVersion(MainActivity.this, myHandler);
		tag = (String) this.getIntent().getSerializableExtra("tag");

		// 注册友盟分析
		MobclickAgent.setDebugMode(true);
		// SDK在统计Fragment时，需要关闭Activity自带的页面统计，
		// 然后在每个页面中重新集成页面统计的代码(包括调用了 onResume 和 onPause 的Activity)。
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here; every other key goes to the default handling.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.w("main", "back");
			// Exit needs two back presses within 2000 ms: a press at 10000 ms shows the toast and
			// stores 10000, and a second press at 11500 ms gives 1500, which is not over 2000, so
			// the app logs out and finishes.
			if (System.currentTimeMillis() - mExitTime > 2000) {
				Toast.makeText(MainActivity.this, "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				sharePreference.setIsLogin(false);
				Log.i("main", "is------>" + sharePreference.getIsLoginAuto());
				// isFirstTime is 0 when auto login is on and 1 when it is off; it is written back
				// for the stored user before finish.
				int isFirstTime = 0;
				if (sharePreference.getIsLoginAuto()) {
					isFirstTime = 0;
				} else {
					isFirstTime = 1;
				}
				LoginMg mg = new LoginMg(this);
				mg.updateISFirst(sharePreference.getUser(), isFirstTime);
				finish();
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Three cases: a notification tap shows the meeting center page, a single-video intent
		// fetches that meeting's details, and any other intent starts the session-id login, but
		// only when SplashScreen flagged an entry from that source.
		if (intent.hasExtra("notification_intent")
				&& intent.getBooleanExtra("notification_intent", false)) {
			Log.e("test", "-----------------通知栏--------------------");
			// The page is changed only in the logged-in state, where the meeting center layout is
			// visible.
			if (meetingCenterLayout.getVisibility() == View.VISIBLE) {
				myViewPager.setCurrentItem(0);
			}
		} else if (intent.hasExtra("single_video")
				&& intent.getStringExtra("single_video").equals(
						"single_video_flag")) {
			// meetingId must be set before acceptSingleUser, which sends it as conferenceId.
			meetingId = intent.getStringExtra("meeting_id");

			acceptSingleUser();

		} else { // 从微派进来
			if (SplashScreen.intentFromWeiPai) {
				toWePiLogin(SplashScreen.sid);
			}
		}

		super.onNewIntent(intent);
	}

	// 显示通知
	private void showNotification() {
		// Builds the notification through public fields: a custom sound from the app's raw
		// resources, vibration added to the defaults, auto-cancel on tap, and a custom RemoteViews
		// layout.
		Notification mWakeNotication = new Notification();
		mWakeNotication.icon = R.drawable.activity_goldeyes_meeting_join_logo;
		mWakeNotication.tickerText = "有人向你发出消息通讯";
		mWakeNotication.sound = Uri.parse("android.resource://"
				+ this.getPackageName() + "/" + R.raw.noti_music);
		mWakeNotication.flags = Notification.FLAG_AUTO_CANCEL;
		mWakeNotication.defaults |= Notification.DEFAULT_VIBRATE;
		mWakeNotication.when = System.currentTimeMillis();
		mWakeNotication.bigContentView = null;
		mWakeNotication.contentView = new RemoteViews(this.getPackageName(),
				R.layout.jst_notification);
		// Tapping it brings the meeting center to front (onNewIntent, "notification_intent").
		Intent tapIntent = new Intent(this, MainActivity.class);
		tapIntent.putExtra(AppConstant.NOTIFICATION_INTENT, true);
		mWakeNotication.contentIntent = PendingIntent.getActivity(this, 0, tapIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 1 is fixed, so a new invite replaces an earlier notification that is still showing
		// instead of stacking.
		notificationManager.notify(1, mWakeNotication);
	}

	// 默认加载界面
	public void defaultView() {
		// Puts the screen in the logged-out state: login and join panels visible, meeting center
		// and contacts hidden, tabs labelled for login and joining, and swiping allowed.
		loginLayout.setVisibility(View.VISIBLE);
		contactLayout.setVisibility(View.GONE);
		joinLayout.setVisibility(View.VISIBLE);
		meetingCenterLayout.setVisibility(View.GONE);
		((RadioButton) findViewById(R.id.login_meeting)).setText("登录");
		((RadioButton) findViewById(R.id.login_meeting))
				.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
						.getDrawable(R.drawable.radio_login_check), null, null);
		((RadioButton) findViewById(R.id.join_meeting)).setText("加入会议");
		((RadioButton) findViewById(R.id.join_meeting))
				.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
						.getDrawable(R.drawable.radio_join_check), null, null);
		myViewPager.setPagingEnabled(true);
		myViewPager.setCurrentItem(1);
	}

	private void initView() {

		mDialog = new ProgressDialog(this);
		mDialog.setCancelable(false);

		// Page order is fixed here and every index in this class depends on it: 0 join or meeting
		// center, 1 login, 2 settings.
		views.add(View.inflate(this, R.layout.jst_first_tag_main, null));
		views.add(View.inflate(this, R.layout.jst_second_tag_main, null));
		views.add(View.inflate(this, R.layout.jst_setting_main, null));

		// Join and meeting center panels share page 0 and login is on page 1; contacts is looked
		// up in the activity's own layout, not in a page.
		joinLayout = (RelativeLayout) views.get(0).findViewById(
				R.id.join_layout);

		meetingCenterLayout = (RelativeLayout) views.get(0).findViewById(
				R.id.meeting_center_layout);
		loginLayout = (RelativeLayout) views.get(1).findViewById(
				R.id.login_layout);
		contactLayout = (RelativeLayout) findViewById(R.id.contact_layout);

		// Each panel helper gets its layout and this activity, so it can call back into methods
		// such as loginSuccess, showDialog or goToJoinMeeting.
		joinMeeting = new JoinMeeting(joinLayout, this);
		meetingCenter = new MeetingCenter(meetingCenterLayout, this);
		loginMeeting = new LoginMeeting(loginLayout, this);
		contact = new Contact_fix_tree(contactLayout, this);
		setting = new Setting(views.get(2), this);

		myViewPager = (MyViewPager) this.findViewById(R.id.myViewPager);
		myViewPager.setAdapter(new PageAdapter());
		myViewPager.setOnPageChangeListener(this);
		radioGroup = (RadioGroup) findViewById(R.id.bottom_menu);
		// The listener is attached before the login button is checked, so that check already
		// reaches onCheckedChanged and moves the pager to page 1.
		radioGroup.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.login_meeting)).setChecked(true);
		currentTag = 1;
	}

	// 控制viewpager左右滑动
	public void setViewPagerEnable(boolean enable) {
		myViewPager.setPagingEnabled(enable);
	}

	// 登录成功操作
	public void loginSuccess() {
		// The partner meeting request goes out first; its reply reaches myHandler under
		// GET_FRIEND_RESULT.
		getFriendCustMeetingListInterfaces();
		loginLayout.setVisibility(View.GONE);
		joinLayout.setVisibility(View.GONE);
		meetingCenterLayout.setVisibility(View.VISIBLE);
		((RadioButton) findViewById(R.id.login_meeting)).setText("通讯录");
		((RadioButton) findViewById(R.id.login_meeting))
				.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
						.getDrawable(R.drawable.radio_contact_check), null,
						null);
		((RadioButton) findViewById(R.id.join_meeting)).setText("会议中心");
		((RadioButton) findViewById(R.id.join_meeting))
				.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
						.getDrawable(R.drawable.radio_meeting_check), null,
						null);
		// Swiping is turned off in the logged-in state, so pages can only be changed from the
		// bottom menu.
		myViewPager.setPagingEnabled(false);
		myViewPager.setCurrentItem(0);
		currentTag = 0;
		// The socket channel is set up before the polling service starts; onDestroy stops and
		// closes it.
		SocketClient.init(); // 网络通道的初始化
		startService(new Intent(MainActivity.this, PollingService.class)); // 开启监听服务

		// 将ip地址传给服务器
		String userID = sharePreference.getUserId(); // 用户id
		String strImsi = Tools.getPhoneIMSI(context); // imsi码
		// The IP upload happens only on a 4G connection; on other networks nothing is sent.
		if (Tools.checkIsTel4G(context)) { // 判断是否是4g网络
			String strIP = Tools.getLocalIPAddress();
			putIPAddress(userID, strIP, strImsi);
		}
	}

	public void clearSqlite() {
		Log.w("test", "-----------------清楚通信录数据库缓存-------------------");
		contacts.clear();
		// Clearing the flag goes with emptying the in-memory contact list.
		BaseSharedPreferences.getInstance(this).setIsSqliteSize(false);
	}

	// 自动登录
	public void loginAuto() {
		showDialog("自动登录中，请稍等...");
		// Preferences are fetched again so the stored user, password and company are read fresh.
		sharePreference = BaseSharedPreferences.getInstance(this);
		toLogin(sharePreference.getUser(), sharePreference.getPass(),
				sharePreference.getCompany());
	}

	// 登录请求
	private void toLogin(String user, String pass, String company) {
		// The password goes in the request body under passWord, with an empty token because there
		// is no session yet.
		ParRequest request = new ParRequest();
		request.setSendUrl(AppConstant.REQUEST_URL);
		request.setMethod("login.action");
		request.setToken_id("");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userAccount", user);
		map.put("passWord", pass);
		map.put("company", company);
		request.setBody(map);
		// The reply comes to myHandler under AppConstant.LOGIN_SUCCESS, the same code the
		// session-id login uses, so both share one success path.
		TaskEngineInvoke.invoke(AppConstant.LOGIN_SUCCESS, request,
				LoginResult.class, myHandler);
	}

	// 微派登录
	public void toWePiLogin(String wepiSessionId) {
		showDialog("微派认证中...");
		ParRequest request = new ParRequest();
		request.setSendUrl(AppConstant.REQUEST_URL);
		// This login sends only the session id and no user or password.
		request.setMethod("wepiLogin.action");
		request.setToken_id("");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("wepiSessionId", wepiSessionId);
		request.setBody(map);
		TaskEngineInvoke.invoke(AppConstant.LOGIN_SUCCESS, request,
				LoginResult.class, myHandler);
	}

	// dialog弹出框显示信息
	public void showDialog(String msg) {
		// If the dialog is already showing, the new message is ignored: calling showDialog("A")
		// and then showDialog("B") keeps "A" on screen.
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.setMessage(msg);
			mDialog.show();
			Log.w("test", "-------------自动登录中，请稍等...-----------");
		}
	}

	// dialog消失
	public void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	// 退出登录操作
	public void exit() {
		// Same layout reset as defaultView, but it also sets currentTag to 1 so onResume will not
		// refresh the meeting center after logout.
		loginLayout.setVisibility(View.VISIBLE);
		contactLayout.setVisibility(View.GONE);
		joinLayout.setVisibility(View.VISIBLE);
		meetingCenterLayout.setVisibility(View.GONE);
		myViewPager.setCurrentItem(1);
		currentTag = 1;
		((RadioButton) findViewById(R.id.login_meeting)).setText("登录");
		((RadioButton) findViewById(R.id.login_meeting))
				.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
						.getDrawable(R.drawable.radio_login_check), null, null);
		((RadioButton) findViewById(R.id.join_meeting)).setText("加入会议");
		((RadioButton) findViewById(R.id.join_meeting))
				.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
						.getDrawable(R.drawable.radio_join_check), null, null);
		myViewPager.setPagingEnabled(true);
	}

	// 切换到第一个页面
	public void goToJoinMeeting() {
		myViewPager.setCurrentItem(0);
		currentTag = 0;
		((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
	}

	// 友盟统计
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The meeting center is refreshed only when logged in and on page 0.
		if (meetingCenterLayout.getVisibility() == View.VISIBLE
				&& currentTag == 0) {
			meetingCenter.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/*
	 * 根据底部菜单的选择切换进入的界面
	 */
	@Override
	public void onCheckedChanged(RadioGroup arg0, int viewid) {
		// Pages match buttons as join_meeting to 0, login_meeting to 1 and setting to 2; the
		// contacts panel is hidden on every page except 1.
		switch (viewid) {
		case R.id.join_meeting:
			myViewPager.setCurrentItem(0);
			contactLayout.setVisibility(View.GONE);
			if (meetingCenterLayout.getVisibility() == View.VISIBLE) {
				meetingCenter.onResume();
			}

			currentTag = 0;
			break;
		case R.id.login_meeting:
			myViewPager.setCurrentItem(1);
			// Contacts are shown and reloaded only in the logged-in state; logged out, page 1
			// shows the login panel.
			if (meetingCenterLayout.getVisibility() == View.VISIBLE) {
				contactLayout.setVisibility(View.VISIBLE);
				contact.onCreate();
			}
			currentTag = 1;
			break;
		case R.id.setting:
			contactLayout.setVisibility(View.GONE);
			myViewPager.setCurrentItem(2);
			setting.onResume();
			currentTag = 2;
			break;
		default:
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Acts only when the shared meeting code is 200, then sets it to 20, so the dialog shows
		// once for each time another class sets it back to 200.
		if (hasFocus && AppConstant.MEETING_CODE == 200) {
			Tools.createDidlog(this, myHandler, mDialog);
			AppConstant.MEETING_CODE = 20;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Checking the radio button below fires onCheckedChanged, which sets the same page again;
		// this requires the child at each index of the radio group to match the page at that
		// index.
		myViewPager.setCurrentItem(position);
		currentTag = position;
		((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
	}

	// ViewPager 页面适配器
	private class PageAdapter extends PagerAdapter {

		public PageAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A match by identity is correct because instantiateItem returns the page view itself
			// as its key.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));

		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no adapter state; the views list is rebuilt in initView.
			return null;
		}
	}

	public void onPageScrollStateChanged(int arg0) {
	}

	// 关闭网络连接并释放数据库
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The thread flag is cleared before the socket is closed.
		SocketClient.mainThread = false; // 标志线程停止运行
		SocketClient.socketClose(); // 关闭网络连接

		// The null check covers an onCreate that stopped before the database was made.
		if (sqLiteDB != null) {
			sqLiteDB.close();
		}

	}

	private void setInterFace() {
		myViewPager.setInterFace(new MyViewPager.ScrollChange() {
			@Override
			public void sChange() {
				// The letter table is hidden on a scroll only when the contacts index was the last
				// one given to viewLogicOnResume.
				if (viewIndex == 1) {
					contact.myLetterTable.powerGone();
				}
			}
		});
	}

	/**
	 * Message code for the single-video meeting reply, which myHandler gets as a raw string.
	 */
	private final int GET_INVITE_CODE = 413;

	private void inviteDialog(String strResult) {
		final ContactInviteResult result = new ContactInviteResult(strResult);
		result.parseJson();
		// A reply without data only shows the server's error text; otherwise a notification is
		// posted and the user is asked to accept, and accepting starts the conference with the
		// parsed meeting.
		if (result.data == null) {
			Tools.showToast(this, result.errorMsg);
		} else {
			showNotification(); // 显示通知
			new AlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setMessage(
							"当前" + result.centerModel.createUserName + "向你发出视频邀请，是否接受")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									StartToMeeting.StartConference(
											MainActivity.this,
											result.centerModel,
											MainActivity.this);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}

	}

	// 获取单点视频邀请的会议信息
	private void acceptSingleUser() {
		ParRequest request = new ParRequest();
		// Sent with the stored token, unlike the login calls, which send an empty one.
		request.setMethod("meeting/getMeetingInfo.action");
		request.setRequestTip(true);
		request.setToken_id(sharePreference.getTokenId());
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("conferenceId", meetingId);
		request.setBody(map);
		TaskEngineInvoke.invoke(GET_INVITE_CODE, request, ContactResult.class,
				myHandler);
	}

	private void viewLogicOnResume(int index) {
		viewIndex = index;
		// Only indices 0 to 2 are handled; any other value just sets viewIndex.
		switch (viewIndex) {
		case 0:
			joinMeeting.onResume();
			break;
		case 1:
			loginMeeting.onResume();
			break;
		case 2:
			setting.onResume();
			break;
		}
	}

	// 初始化MeetingCenterModel
	private MeetingCenterModel initMCTM(AddJoin addJoin) {
		// Copies the join reply field by field into a meeting model so StartToMeeting can start
		// the conference; fields not set here keep the model's defaults.
		MeetingCenterModel mctm = new MeetingCenterModel();
		mctm.title = addJoin.title;
		mctm.sessionId = addJoin.sessionId;
		mctm.sessionType = addJoin.sessionType;
		mctm.description = addJoin.description;
		mctm.createdDate = addJoin.createdDate;
		mctm.hostId = addJoin.hostId;
		mctm.hostAccount = addJoin.hostAccount;
		mctm.email = addJoin.email;
		mctm.maxParticipant = addJoin.maxParticipant;
		mctm.maxSpeaker = addJoin.maxSpeaker;
		mctm.maxSpeed = addJoin.maxSpeed;
		mctm.vbrmode = addJoin.vbrmode;
		mctm.confMode = addJoin.confMode;
		mctm.clearToc = addJoin.clearToc;
		mctm.avmode = addJoin.avmode;
		mctm.startMode = addJoin.startMode;
		mctm.callOut = addJoin.callOut;
		mctm.callYou = addJoin.callYou;
		mctm.callMe = addJoin.callMe;
		mctm.active = addJoin.active;
		mctm.authType = addJoin.authType;
		mctm.accessCode = addJoin.accessCode;
		mctm.confQuality = addJoin.confQuality;
		mctm.qualityPower = addJoin.qualityPower;
		return mctm;
	}

	/**
	 * Message code for the IP upload reply, which myHandler only logs.
	 */
	private final int PUT_IP_RESULT = 1101;

	// 将ip地址上传到服务器
	private void putIPAddress(String strUserId, String strPrivateIP,
			String strImsi) {

		// The request is skipped when the user id is null or empty or when the IP or IMSI is null;
		// an empty IP or IMSI is still sent.
		if (strUserId != null && !strUserId.isEmpty() && strPrivateIP != null
				&& strImsi != null) {
			ParRequest request = new ParRequest();
			request.setRequestTip(true);
			request.setSendUrl(AppConstant.REQUEST_URL);
			request.setMethod("PrivateIP/addPrivateIP.action");
			request.setToken_id("");
			HashMap<String, Object> map = new HashMap<String, Object>();

			map.put("strUserId", strUserId);
			map.put("strPrivateIP", strPrivateIP);
			map.put("strImsi", strImsi);

			request.setBody(map);
			TaskEngineInvoke.invoke(PUT_IP_RESULT, request, LoginResult.class,
					myHandler);
		}
	}

	// --获取黄金眼圈友商用数据-----------------------------------------
	private void getFriendCustMeetingListInterfaces() {
		ParRequest req = new ParRequest();
		req.setSendUrl(AppConstant.REQUEST_URL);
		req.setRequestTip(true);
		req.setAppId("");
		req.setMethod("meeting/getFriendCustMeetingList.action");
		req.setToken_id("");
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Asks for meetings by the stored company; the reply comes back as a raw string to
		// resultForJosn.
		map.put("companyId", sharePreference.getCompany());
		req.setBody(map);
		TaskEngineInvoke.invoke(GET_FRIEND_RESULT, req, LoginResult.class,
				myHandler);
	}

	private final int GET_FRIEND_RESULT = 2102;
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each case reads msg.obj as the type its request asked for: a String for the IP,
			// invite and partner replies and a result object for the others.
			switch (msg.what) {
			case PUT_IP_RESULT:
				String ipAddress = (String) msg.obj;
				Log.v("LJC", "IP地址:" + ipAddress);
				break;
			case AppConstant.CHECK_VERSION:
				VersionResult versionResult = (VersionResult) msg.obj;
				PackageInfo info;
				try {
					info = getPackageManager().getPackageInfo(
							getPackageName(), 0);
					String version = info.versionName;
					if (versionResult != null) {
						int errorCode = versionResult.errorCode;
						if (errorCode == 0) {
							Version mInfo = versionResult.data;
							if (mInfo != null) {
								// The update prompt shows only when the server's version number,
								// read as an integer, is higher than the installed versionCode: a
								// versionCode of 12 and a versionNo of "13" shows it, "12" does
								// not.
								int packageVersion = info.versionCode;
								int serVersion = Integer
										.valueOf(mInfo.versionNo);
								if (serVersion > packageVersion) {
									UpgradeUtils.createDidlog(MainActivity.this,
											mInfo, "check");
								}
							}
						} else {
							Toast.makeText(MainActivity.this,
									versionResult.errorMsg, Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(MainActivity.this, "数据异常，请稍候再试",
								Toast.LENGTH_SHORT).show();
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				break;
			case AppConstant.LOGIN_SUCCESS:
				LoginResult loginResult = (LoginResult) msg.obj;
				if (loginResult != null) {
					// errorCode 0 means success; on success the whole profile is written to
					// preferences before loginSuccess, so the logged-in panels can read it.
					int errorCode = Integer.valueOf(loginResult.errorCode);
					if (errorCode == 0) {
						sharePreference.setCompany(sharePreference.getCompany());
						UserInfoModel userInfo = loginResult.data;
						sharePreference.setUserId(userInfo.userAccountId);
						sharePreference.setTokenId(userInfo.tokenId);
						sharePreference.setName(userInfo.userName);
						sharePreference.setAccnbr(userInfo.accNbr);
						sharePreference.setAddress(userInfo.userAddress);
						sharePreference.setMail(userInfo.mail);
						sharePreference.setSignName(userInfo.signName);
						sharePreference.setIsLogin(true);
						sharePreference.setIsAdmin(userInfo.stbAdmin);
						sharePreference.setCompany(userInfo.companyAccount);

						loginSuccess();
					} else {
						Tools.showToast(MainActivity.this, loginResult.errorMsg);
					}
				} else {
					Tools.showToast(MainActivity.this, "自动登录失败！");
				}
				// The progress dialog is dismissed on every outcome, including failure and a null
				// reply.
				dismissDialog();
				break;
			case AppConstant.JOIN_MEETING_SUCCESS_CODE:
				dismissDialog();
				AddJoinResult addResult = (AddJoinResult) msg.obj;
				if (addResult != null) {
					int errorCode = addResult.errorCode;
					if (errorCode == 0) {
						AddJoin add = addResult.data;
						if (add != null) {
							// This break leaves the whole switch, so an account type of "0" shows
							// the toast and never starts the conference.
							if (add.accountType.equals("0")) {
								Tools.showToast(MainActivity.this,
										"登陆成功后才能入会");
								break;
							}
							MeetingCenterModel mctm = initMCTM(add);
							// The extra true argument selects the overload that the invite path
							// does not use.
							StartToMeeting.StartConference(MainActivity.this,
									mctm, MainActivity.this, true);
						} else {
							Toast.makeText(MainActivity.this, "数据异常，请稍候再试",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(MainActivity.this, addResult.errorMsg,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(MainActivity.this, "数据异常，请稍候再试",
							Toast.LENGTH_SHORT).show();
				}

				break;
			case GET_INVITE_CODE:
				String strResult = (String) msg.obj;
				inviteDialog(strResult);
				Log.e("test", "接收单点视频的返回结果：" + strResult);
				break;

			case GET_FRIEND_RESULT:
				String friendResult = (String) msg.obj;
				resultForJosn(friendResult);
				break;
			default:
				break;
			}
		}
	};

	// -解析黄金眼圈的友商用的数据
	private void resultForJosn(String jsonStr) {
		// A null or empty reply is ignored, and the list keeps its earlier content.
		if (jsonStr != null && !jsonStr.equals("")) {
			try {
				// 解析会议Json串
				JSONObject jsonObject = new JSONObject(jsonStr);

				String resultCode = jsonObject.getString("resultCode");
				// Only resultCode "0" is parsed; the list is cleared at that point, so a failed
				// reply leaves the previous meetings in place.
				if (resultCode != null && resultCode.equals("0")) {
					friendMeetingList.clear();

					JSONObject data = jsonObject.getJSONObject("data");
					if (data != null) {
						JSONArray custCircleListArray = data
								.getJSONArray("custCircleList");
						if (custCircleListArray != null) {

							// Every meeting of every circle goes into one flat list; the circle
							// appears only as a prefix on each title.
							for (int m = 0; m < custCircleListArray.length(); m++) {

								JSONObject oneCustCircle = custCircleListArray
										.getJSONObject(m);
								String circleName = oneCustCircle
										.getString("circleName");

								JSONArray meetingListArray = oneCustCircle
										.getJSONArray("meetingList");
								for (int n = 0; n < meetingListArray.length(); n++) {

									JSONObject onemeeting = meetingListArray
											.getJSONObject(n);

									MeetingCenterModel oneMeet = new MeetingCenterModel();

									oneMeet.conferenceId = onemeeting
											.getString("conferenceId");
									// Every partner meeting gets conferenceType -1.
									oneMeet.conferenceType = -1;
									oneMeet.fromType = onemeeting
											.getString("fromType");
									oneMeet.sessionId = onemeeting
											.getString("sessionId");
									oneMeet.startTime = onemeeting
											.getString("startTime");
									oneMeet.createTime = onemeeting
											.getString("createTime");
									oneMeet.codePic = onemeeting
											.getString("codePic");
									oneMeet.sessionType = onemeeting
											.getString("sessionType");
									oneMeet.hostId = onemeeting
											.getString("hostId");
									oneMeet.hostAccount = onemeeting
											.getString("hostAccount");
									oneMeet.userAccountIds = null;
									oneMeet.createdDate = onemeeting
											.getString("createdDate");
									// The title becomes the circle name, a dash and the meeting
									// title: circle "A" with meeting "Weekly" gives "A-Weekly".
									oneMeet.title = circleName
											+ "-"
											+ onemeeting.getString("title");
									oneMeet.description = onemeeting
											.getString("description");
									oneMeet.email = onemeeting
											.getString("email");
									oneMeet.maxParticipant = onemeeting
											.getString("maxParticipant");
									oneMeet.maxSpeaker = onemeeting
											.getString("maxSpeaker");
									oneMeet.maxSpeed = onemeeting
											.getString("maxSpeed");
									oneMeet.startMode = onemeeting
											.getString("startMode");
									oneMeet.confQuality = onemeeting
											.getString("confQuality");
									oneMeet.qualityPower = onemeeting
											.getString("qualityPower");
									oneMeet.monitor = onemeeting
											.getString("monitor");
									oneMeet.clearToc = onemeeting
											.getString("clearToc");
									oneMeet.allowRecording = onemeeting
											.getString("allowRecording");
									oneMeet.active = onemeeting
											.getString("active");
									oneMeet.confMode = onemeeting
											.getString("confMode");
									oneMeet.authType = onemeeting
											.getString("authType");
									oneMeet.accessCode = onemeeting
											.getString("accessCode");
									oneMeet.callOut = onemeeting
											.getString("callOut");
									oneMeet.callYou = onemeeting
											.getString("callYou");
									oneMeet.callMe = onemeeting
											.getString("callMe");
									// memberCount is the only field read as an int; a missing key
									// or a non-numeric value here throws a JSONException and ends
									// the parse.
									oneMeet.memberCount = onemeeting
											.getInt("memberCount");
									oneMeet.inviteCode = onemeeting
											.getString("inviteCode");
									oneMeet.createUserName = onemeeting
											.getString("createUserName");

									oneMeet.vbrmode = onemeeting
											.getString("vbrmode");
									oneMeet.avmode = onemeeting
											.getString("avmode");

									friendMeetingList.add(oneMeet);
								}

								// The flag is set after each circle, so it turns true only when at
								// least one circle is present; an empty circle list clears the
								// meetings and leaves it as it was.
								friendDataLoadSuccess = true;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/*
	 * 打开摄像头后立即释放
	 * 
	 * @param camId
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void openCamera(int camId) {
		// From API 9 the camera is chosen by id, and a RuntimeException leaves mCamera unset;
		// below that the default camera is opened without a catch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				mCamera = Camera.open(camId);
			} catch (RuntimeException e) {
			}
		} else {
			mCamera = Camera.open();
		}
		// Release follows straight after open, so the camera is never held past this call.
		ReleaseCamera();
	}

	// 释放摄像头资源
	private void ReleaseCamera() {
		if (mCamera != null) {
			// Preview is stopped and its texture and buffer callback are cleared before release;
			// mCamera is then set to null so a second call does nothing.
			mCamera.stopPreview();
			try {
				mCamera.setPreviewTexture(null);
			} catch (IOException e) {
			}
			mCamera.setPreviewCallbackWithBuffer(null);
			mCamera.release();
			mCamera = null;
		}
	}

}
