/*
 * Drives the settings panel: it binds the widgets of a supplied view, shows stored preferences as
 * toggle backgrounds and labels, and writes the user's changes back. The constructor only stores
 * the view and activity and opens the "jst" preferences. onResume runs initView, which binds the
 * widgets and derives the auto-login flag, and then setButtonBack(""), which repaints the three
 * toggles. Clicks flip a toggle, open a connection or quality popup, edit a server address, open
 * another screen, or quit. Quitting either sends an asynchronous logout, whose reply the handler
 * uses to wipe the stored account and restart MainActivity, or finishes the activity.
 */
package com.lordeno.eshore.goldeyes.viewlogic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.oblerex.jst.R;
import com.lordeno.eshore.goldeyes.MainActivity;
import com.lordeno.eshore.goldeyes.SplashScreen;
import com.lordeno.eshore.goldeyes.activity.set.AboutActivity;
import com.lordeno.eshore.goldeyes.activity.set.HelpActivity;
import com.lordeno.eshore.goldeyes.activity.set.UserInfoActivity;
import com.lordeno.eshore.goldeyes.constant.AppConstant;
import com.lordeno.eshore.goldeyes.model.LoginDbModel;
import com.lordeno.eshore.goldeyes.model.ResetResult;
import com.lordeno.eshore.goldeyes.net.ParRequest;
import com.lordeno.eshore.goldeyes.net.TaskEngineInvoke;
import com.lordeno.eshore.goldeyes.util.BaseSharedPreferences;
import com.lordeno.eshore.goldeyes.util.LoginMg;
import com.lordeno.eshore.goldeyes.util.SocketClient;
import com.lordeno.eshore.goldeyes.util.Tools;

import java.util.HashMap;
import java.util.List;

/**
 * 类名: Setting.java
 * 包名: com.lordeno.eshore.goldeyes.viewlogic
 * 描述: <当点击Setting按钮对设置栏目进行设置>
 */
public class Setting implements View.OnClickListener {
	public static boolean is_visiable = false;//是否显示
	/**
	 * Private "jst" preferences that hold the tcp, udp and lowin3g booleans written by the popups;
	 * they sit beside the string settings kept in preference, and the popups update both.
	 */
	private SharedPreferences config ;
	private TextView connectTv;
	private LinearLayout userLayout;
	private ImageButton beginBtn;
	private ImageButton joinBtn;
	private ImageButton saveBtn;
	private LinearLayout connetcLayout;
	private LinearLayout qualityLayout;
	private LinearLayout helpLayout;
	private LinearLayout saveLayout;
	private LinearLayout adoutLayout;
	private LinearLayout quitLayout;
	private TextView qualityTv;
	private Activity context;
	private View view;
	private BaseSharedPreferences preference;
	/**
	 * Snapshots refreshed from preference at the start of every setButtonBack call, so a toggle
	 * flips from the stored value rather than from what the button currently shows.
	 */
	private boolean is_begin;
	private boolean is_join;
	private boolean is_login;
	private boolean is_login_auto;
	private ImageView dividerImag;
	/**
	 * History store created in initView; it is read there for the auto-login flag and written when
	 * the save toggle changes and on quit.
	 */
	private LoginMg mg;
	private String connectStr;
	private String qualityStr;
	private Vibrator mVibrator;
	private ProgressDialog mDialog;
	private TextView quitTv;

	/**
	 * 功能描述:构造函数
	 * 参数:@param view 设置界面布局
	 * 参数:@param cotext上下文
	 */
	public Setting(View view,Activity context){
		this.view = view;
		this.context = context;
		// onCreate is empty, so nothing is bound here; preference and every widget stay null until
		// onResume runs initView, and click handling needs them.
		config = context.getSharedPreferences("jst", Context.MODE_PRIVATE);
		onCreate();
	}
	
	/**
	 * 功能描述: 创建界面
	 */
	public void onCreate(){
	}
	
	/**
	 * 功能描述:<初始化操作>
	 */
	private void initView(){
		
		// A new dialog is built on every resume with the logout message, which undoes any message
		// that showDialog(String) set earlier.
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("正在注销用户信息，请稍候...");
		mDialog.setCancelable(true);
		
		// 判断是否是登录用户
		preference = BaseSharedPreferences.getInstance(context);
		is_login = preference.getIsLogin();
		connectStr = preference.getConnect();
		qualityStr = preference.getQuality();
		quitTv = (TextView) view.findViewById(R.id.activity_set_quit_tv);
		//设置界面的布局
		saveLayout = (LinearLayout) view.findViewById(R.id.activity_set_save_layout);
		userLayout = (LinearLayout) view.findViewById(R.id.activity_set_user_layout);
		userLayout.setOnClickListener(this);
		//显示个人信息的部分布局
		dividerImag  = (ImageView) view.findViewById(R.id.activity_set_user_divider);
		//是否设为开机自动启动的按钮
		beginBtn = (ImageButton) view.findViewById(R.id.activity_set_begin_btn);
		beginBtn.setOnClickListener(this);
		//是否设为自动加入会议的按钮
		joinBtn = (ImageButton) view.findViewById(R.id.activity_set_join_btn);
		joinBtn.setOnClickListener(this);
		//是否设为自动登录 的按钮
		saveBtn = (ImageButton) view.findViewById(R.id.activity_set_save_btn);
		saveBtn.setOnClickListener(this);
		//设置连接方式的按钮
		connetcLayout = (LinearLayout) view.findViewById(R.id.activity_set_connect_layout);
		connetcLayout.setOnClickListener(this);
		connectTv = (TextView) view.findViewById(R.id.activity_set_connect_tv);
		//设置画面质量的按钮
		qualityLayout = (LinearLayout) view.findViewById(R.id.activity_set_quality_layout);
		qualityLayout.setOnClickListener(this);
		qualityTv = (TextView) view.findViewById(R.id.activity_set_quality_tv);
		//设置帮助布局的按钮
		helpLayout = (LinearLayout) view.findViewById(R.id.activity_set_help_layout);
		helpLayout.setOnClickListener(this);
		//设置关于布局的按钮
		adoutLayout = (LinearLayout) view.findViewById(R.id.activity_set_about_layout);
		adoutLayout.setOnClickListener(this);
		//设置退出按钮按钮
		quitLayout = (LinearLayout) view.findViewById(R.id.activity_set_quit_layout);
		quitLayout.setOnClickListener(this);
		
		// An empty or "TCP" value shows TCP and writes "TCP" back, so after the first resume the
		// stored value is never empty; any other value, such as "UDP", is shown as UDP.
		if(Tools.isEmpty(connectStr)||connectStr.equals("TCP")){
			connectTv.setText("TCP");
			preference.setConnect("TCP");
		}else{
			connectTv.setText("UDP");
		}
		
		// Same defaulting as the connection: an empty or "3G" value is stored as "3G", and any
		// other value, such as "GOOD", shows the always-high-quality label.
		if(Tools.isEmpty(qualityStr)||qualityStr.equals("3G")){
			qualityTv.setText("3G连接时降低质量");
			preference.setQuality("3G");
		}else{
			qualityTv.setText("总是高质量");
		}
		
		// Only logged-in users see the profile row, its divider and the auto-login row; only the
		// quit label changes, because the quit click branches on the meeting layout instead.
		if(is_login){
			dividerImag.setVisibility(View.VISIBLE);
			userLayout.setVisibility(View.VISIBLE);
			saveLayout.setVisibility(View.VISIBLE);
			quitTv.setText("退出当前账号");
		}else{
			dividerImag.setVisibility(View.GONE);
			userLayout.setVisibility(View.GONE);
			saveLayout.setVisibility(View.GONE);
			quitTv.setText("退出程序");
		}
		
		mg = new LoginMg(context);
		List<LoginDbModel> list =   mg.findHistoryData2(preference.getUser());
		
		// On the first run auto-login is forced on. Otherwise the first history row for the stored
		// user decides: is_login 0 turns it on and any other value, for example 1, turns it off.
		// An empty list leaves the stored flag unchanged.
		boolean is_first = preference.getIsFirst();
		   
		if(!is_first){ 	
			if(list.size()>0){  
				LoginDbModel model = list.get(0);
				if(model.is_login==0){
					preference.setIsLoginAuto(true);
				}else{
					preference.setIsLoginAuto(false);
				}
			}
		}else{
			preference.setIsLoginAuto(true);
		}
		// The two server-address rows always get listeners but are hidden unless
		// AppConstant.isYanJiuYuan is set; their labels show the current in-memory addresses.
		view.findViewById(R.id.yanjiuyuan_inteface).setOnClickListener(this);
		view.findViewById(R.id.yanjiuyuan_acu).setOnClickListener(this);
		((TextView)view.findViewById(R.id.detail_inteface)).setText(AppConstant.REQUEST_IP);
		((TextView)view.findViewById(R.id.detail_acu)).setText(AppConstant.amServer);
		
		if(!AppConstant.isYanJiuYuan){
			view.findViewById(R.id.yanjiuyuan_inteface).setVisibility(View.GONE);
			view.findViewById(R.id.yanjiuyuan_acu).setVisibility(View.GONE);
		}
		
		// Asks the input method to show the keyboard for the panel view, using SHOW_FORCED.
		InputMethodManager imm =(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * The order matters: setButtonBack reads preference and paints buttons that initView has just
	 * assigned.
	 */
	public void onResume(){
		initView();
		setButtonBack("");
	}
	
	/**
	 * Shows whatever message the dialog last received, which is the logout text unless
	 * showDialog(String) replaced it since the last resume.
	 */
	public void showDialog(){
		if(mDialog!=null&&!mDialog.isShowing()){
			mDialog.show();
		}
	}
	
	/**
	 * Does nothing while the dialog is already visible, so the new message does not replace the
	 * text of a dialog that is showing.
	 */
	public void showDialog(String msg){
		if(mDialog!=null&&!mDialog.isShowing()){
			mDialog.setMessage(msg);
			mDialog.setCancelable(true);
			mDialog.show();
		}
	}
	
	public void dismissDialog(){
		if(mDialog!=null&&mDialog.isShowing()){
			mDialog.dismiss();
		}
	}
	
	/**
	 * 功能描述:设置布局
	 * 参数:@param tag
	 */
	private void setButtonBack(String tag){
		 // onResume passes an empty tag to repaint all three toggles from storage. A named tag
		 // flips only that flag and its background; for example, with is_join false, "join" paints
		 // the selected drawable and stores true. Any other tag only refreshes the snapshots.
		 is_begin = preference.getIsBeigin();
		 is_join = preference.getIsJoin();
		 is_login_auto = preference.getIsLoginAuto();
		 
		 Log.i("set-------->loginAuto", "is_login_auto:"+is_login_auto);
		 
		 
		 if(Tools.isEmpty(tag)){  
			 if(!is_begin){
					beginBtn.setBackgroundDrawable(context.getResources()
							.getDrawable(
									R.drawable.activity_goldeyes_set_unselect_btn));
				}else{
					beginBtn.setBackgroundDrawable(context.getResources()
							.getDrawable(
									R.drawable.activity_goldeyes_set_select_btn));
				}
				if(!is_join){ 
					joinBtn.setBackgroundDrawable(context.getResources()
							.getDrawable(
									R.drawable.activity_goldeyes_set_unselect_btn));
				}else{
					joinBtn.setBackgroundDrawable(context.getResources()
							.getDrawable(
									R.drawable.activity_goldeyes_set_select_btn));
				}
				if(!is_login_auto){  
					saveBtn.setBackgroundDrawable(context.getResources()
							.getDrawable(
									R.drawable.activity_goldeyes_set_unselect_btn));
				}else{
					saveBtn.setBackgroundDrawable(context.getResources()
							.getDrawable(
									R.drawable.activity_goldeyes_set_select_btn));
				}
		 }else if(tag.equals("begin")){  
			 if(!is_begin){
				beginBtn.setBackgroundDrawable(context.getResources()
						.getDrawable(
								R.drawable.activity_goldeyes_set_select_btn));
				preference.setIsBeigin(true);
			}else{
				beginBtn.setBackgroundDrawable(context.getResources()
						.getDrawable(
								R.drawable.activity_goldeyes_set_unselect_btn));
				preference.setIsBeigin(false);
			}
		 }else if(tag.equals("join")){
			 if(!is_join){  
				joinBtn.setBackgroundDrawable(context.getResources()
						.getDrawable(
								R.drawable.activity_goldeyes_set_select_btn));
				preference.setIsJoin(true);
			}else{
				joinBtn.setBackgroundDrawable(context.getResources()
						.getDrawable(
								R.drawable.activity_goldeyes_set_unselect_btn));
				preference.setIsJoin(false);
			}
		 }else if(tag.equals("save")){
			 if(!is_login_auto){
				saveBtn.setBackgroundDrawable(context.getResources()
						.getDrawable(
								R.drawable.activity_goldeyes_set_select_btn));
				preference.setIsLoginAuto(true);
			}else{
				saveBtn.setBackgroundDrawable(context.getResources()
						.getDrawable(
								R.drawable.activity_goldeyes_set_unselect_btn));
				preference.setIsLoginAuto(false);
			}
			 // The choice goes into the history row that initView reads back (0 auto, 1 not), as
			 // logout and exit store it, and no longer counts as the first run that forces it on.
			 mg.updateISFirst(preference.getUser(), preference.getIsLoginAuto() ? 0 : 1);
			 preference.setIsFirst(false);
		 }
	}
	
	//创建popupwindow
	public void createDidlog(String tag){
		// Builds a focusable popup over the whole display height for "connect" or "quality". It
		// closes when the background image is tapped or when a radio button is chosen.
		final PopupWindow popupWindow = new PopupWindow(context);
		View view = null ;
		
		if(tag.equals("connect")){
			view = LayoutInflater.from(context).inflate(
				R.layout.activity_goldeyes_set_popup_connect, null);
			ImageView bacImag = (ImageView) view.findViewById(R.id.activity_goldeyes_set_popup_imag);
			
			//获取radioGroup
			RadioGroup connectGroup = (RadioGroup)view.findViewById(R.id.activity_goldeyes_set_popup_connect_gruop_radio);
			//获取按钮
			final RadioButton tcpRadio = (RadioButton)view.findViewById(R.id.activity_goldeyes_set_popup_connect_tcp_radio);
			final RadioButton udpRadio = (RadioButton)view.findViewById(R.id.activity_goldeyes_set_popup_connect_udp_radio);
			
			bacImag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popupWindow.dismiss();
				}
			});
			
			// The radios are preset before the listener is attached, so this setChecked does not
			// fire it and rewrite the stored settings. A stored value matching neither option
			// leaves the layout's own defaults.
			String connect = preference.getConnect();
			if(!Tools.isEmpty(connect)){//是否已经点击过
				if(connect.equals("TCP")){
					tcpRadio.setChecked(true);
					udpRadio.setChecked(false);
				}else if(connect.equals("UDP")){
					tcpRadio.setChecked(false);
					udpRadio.setChecked(true);
				}
			}
			connectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup arg0, int checkId) {
					if(checkId==tcpRadio.getId()){
						connectTv.setText("TCP");
						preference.setConnect("TCP");
						// The tcp and udp booleans are always written as opposites, next to the
						// "TCP" or "UDP" string in preference.
						config.edit().putBoolean("udp", false).commit();
						config.edit().putBoolean("tcp", true).commit();
					}else if(checkId==udpRadio.getId()){
						preference.setConnect("UDP");
						connectTv.setText("UDP");
						config.edit().putBoolean("udp", true).commit();
						config.edit().putBoolean("tcp", false).commit();
					}
					popupWindow.dismiss();
				}
			});
		}else if(tag.equals("quality")){
			view = LayoutInflater.from(context).inflate(
				R.layout.activity_goldeyes_set_popup, null);
			ImageView bacImag = (ImageView) view.findViewById(R.id.activity_goldeyes_set_popup__quality_imag);
			//获取radioGroup
			RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.activity_goldeyes_set_popup_gruop_radio);
			//获取按钮
			final RadioButton gRadio = (RadioButton)view.findViewById(R.id.activity_goldeyes_set_popup_3G_radio);
			final RadioButton goodRadio = (RadioButton)view.findViewById(R.id.activity_goldeyes_set_popup_good_radio);
			
			bacImag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popupWindow.dismiss();
				}
			});
			
			String quality = preference.getQuality();//已经点击过了
			if(!Tools.isEmpty(quality)){
				if(quality.equals("3G")){
					gRadio.setChecked(true);
					goodRadio.setChecked(false);
				}else if(quality.equals("GOOD")){
					gRadio.setChecked(false);
					goodRadio.setChecked(true);
				}
			}
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup arg0, int checkId) {
					if(checkId==gRadio.getId()){
						preference.setQuality("3G");
						qualityTv.setText("3G连接时降低质量");
						// lowin3g is true only for the 3G choice and false for GOOD.
						config.edit().putBoolean("lowin3g", true).commit();
					}else if(checkId==goodRadio.getId()){
						preference.setQuality("GOOD");
						qualityTv.setText("总是高质量");
						config.edit().putBoolean("lowin3g", false).commit();
					}
					popupWindow.dismiss();
				}
			});
			
		}
	
		// A non-null background together with outside touch and focus lets a tap outside the
		// popup, or the back key, dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(context.getWindowManager().getDefaultDisplay().getHeight());
		popupWindow.setFocusable(true);
		popupWindow.setContentView(view);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.showAtLocation(LayoutInflater.from(context).
				inflate(R.layout.jst_setting_main,null),Gravity.CENTER, 0, 0);
		
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
			}
		});
	}

	@Override
	public void onClick(View v) {//注册各个控件的点击事件
		// Each registered widget id maps to one action; toggles and popups pass a tag string that
		// selects the branch in setButtonBack or createDidlog.
		switch (v.getId()) {
			case R.id.activity_set_user_layout://查看个人信息的点击事件
				Intent userIntent = new Intent(context,UserInfoActivity.class);
				context.startActivity(userIntent);
				break;
			case R.id.activity_set_begin_btn:
				setButtonBack("begin");
				break;
			case R.id.activity_set_join_btn:
				setButtonBack("join");
				break;
			case R.id.activity_set_save_btn:
				setButtonBack("save");
				break;
			case R.id.activity_set_connect_layout:
				createDidlog("connect");
				break;
			case R.id.activity_set_quality_layout:
				createDidlog("quality");
				break;
			case R.id.activity_set_help_layout:
				Intent helpIntent = new Intent(context,HelpActivity.class);
				context.startActivity(helpIntent);
				break;
			case R.id.yanjiuyuan_inteface:
				showEditDialog(true);
				break;
			case R.id.yanjiuyuan_acu:
				showEditDialog(false);
				break;
			case R.id.activity_set_about_layout:
				Intent aboutIntent = new Intent(context,AboutActivity.class);
				context.startActivity(aboutIntent);
				break;
			case R.id.activity_set_quit_layout://点击退出后的事件
			    
				// A visible meeting center layout means a signed-in session, so a logout is sent,
				// the socket is closed and local data is cleared; otherwise the activity just
				// finishes. The logout reply arrives later through the handler.
				if(((MainActivity)context).meetingCenterLayout.getVisibility()== View.VISIBLE){
					loginOut();
					SocketClient.socketClose();
					((MainActivity)context).clearSqlite();
				}else{
					((MainActivity)context).finish();
				}
				
				Log.i("set", "is------>" + preference.getIsLoginAuto());
				
				// Runs on both branches right away, without waiting for the server: auto-login on
				// stores 0, off stores 1, the same encoding that initView reads back.
				int saveInt = 0;
				if(preference.getIsLoginAuto()){//如果是自动登录状态我们就修改数据库里的数据为0
					saveInt = 0;
				}else{
					saveInt = 1;
				}
				mg.updateISFirst(preference.getUser(), saveInt);
				break;
		}
	}
	
	/**
	 * mode true edits the interface address and false edits the server address. The text is used
	 * as typed and lands only in AppConstant's static fields and the on-screen label; this code
	 * does not persist it.
	 */
	private void showEditDialog(final boolean mode){
		final EditText et = new EditText(context); 
		if(mode){
			et.setText(AppConstant.REQUEST_IP);
		}else{
			et.setText(AppConstant.amServer);
		}
		new AlertDialog.Builder(context).setTitle("请输入").setIcon(R.drawable.icon) .setView(et). 
		  setPositiveButton("确定", new DialogInterface.OnClickListener() { 
		 
		   @Override 
		   public void onClick(DialogInterface dialog, int which) { 
		    // 按下确定键后的事件 
			   String str = et.getText().toString();
			   if(mode){
				   AppConstant.REQUEST_IP = str;
				   // The request URL is rebuilt from the new address, so an entry X becomes
				   // "X/jst-mobile/", the base that loginOut and other requests send to.
				   AppConstant.REQUEST_URL  = AppConstant.REQUEST_IP + "/jst-mobile/";//访问AM所需的URL地址
				   Log.e("test", "修改过的： "+AppConstant.REQUEST_IP+" "+AppConstant.REQUEST_URL);
				   ((TextView)view.findViewById(R.id.detail_inteface)).setText(str);
			   }else{
				   AppConstant.amServer = str;
				   Log.e("test", "修改过的： "+AppConstant.amServer);
				   ((TextView)view.findViewById(R.id.detail_acu)).setText(str);
			   }
			   dialog.dismiss();
		   } 
		  }).setNegativeButton("取消", new DialogInterface.OnClickListener() { 
		    
		   @Override 
		   public void onClick(DialogInterface dialog, int which) { 
		    // 按下取消按键之后的事件 
		    dialog.dismiss(); 
		   } 
		  }).show(); 
	}
	
	/**
	 * 功能描述:
	 *    表示退出登录-----接口调用
	 */
	private void loginOut(){
		// Shows the progress dialog and posts a logOut.action request with the stored token and an
		// empty body. TaskEngineInvoke delivers the parsed ResetResult to handler under
		// LOGIN_OUT_SUCCESS.
		showDialog(); 
		SplashScreen.intentFromWeiPai = false;
		ParRequest request = new ParRequest();
		request.setSendUrl(AppConstant.REQUEST_URL);                   
		request.setMethod("logOut.action");//退出登录
		request.setToken_id(preference.getTokenId());
		HashMap<String, Object> map =new HashMap<String, Object>();
		request.setBody(map);
		TaskEngineInvoke.invoke(AppConstant.LOGIN_OUT_SUCCESS, request, ResetResult.class, handler);
	}
	
	/*******************接口相关处理************************/
	Handler handler = new Handler(){
		// Handles only the logout reply: it always dismisses the dialog first. A null result shows
		// a generic toast. errorCode is parsed with Integer.valueOf, so a non-numeric code throws
		// NumberFormatException.
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case AppConstant.LOGIN_OUT_SUCCESS://退出登录
				dismissDialog();
				ResetResult result = (ResetResult)msg.obj;
				if(result!=null){
					int errorCode = Integer.valueOf(result.errorCode);
					
					switch (errorCode) {
					case 0://退出成功,清空用户的登录信息
						// Code 0 finishes the current main activity, starts a fresh one, then
						// blanks every stored account field and clears the login flag. Any other
						// code only shows the server's errorMsg, and the stored account stays.
						MainActivity.activity.finish();
						Intent intent = new Intent(context,MainActivity.class);
						context.startActivity(intent);
						preference.setUser("");//清空用户名
						preference.setPass("");//清空密码
						preference.setCompany("");//清空用户所在的企业
						preference.setUserId("");//清空用户id
						preference.setTokenId("");//清空tokenid
						preference.setName("");//姓名
						preference.setAccnbr("");//电话
						preference.setAddress("");//地址
						preference.setMail("");//邮箱
						preference.setSignName("");//签名
						preference.setIsLogin(false);
						
						break;
					default://退出失败
						Toast.makeText(context, result.errorMsg, Toast.LENGTH_SHORT).show();
						break;
					}
					
				}else{
					Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
				}
				
				break;
			
			}
		};
	};
}
