/*
 * Builds a conference request from a set of chosen contacts, either to start it at once or to
 * schedule it within the next seven days. onCreate copies the contacts passed in the intent into
 * contactChoose and fills the date and time fields from the current clock. The date and time
 * pickers then overwrite both the shown text and the compact date/time strings. Start or plan
 * clicks go through loadData, which sends a meeting/addMeeting.action request through
 * TaskEngineInvoke. The handler gets the reply under the same message code, closes the progress
 * dialog and either opens the conference or moves to another screen.
 */
package com.lordeno.eshore.goldeyes.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.oblerex.jst.R;
import com.lordeno.eshore.goldeyes.MainActivity;
import com.lordeno.eshore.goldeyes.constant.AppConstant;
import com.lordeno.eshore.goldeyes.model.ContactInviteResult;
import com.lordeno.eshore.goldeyes.model.ContactModel;
import com.lordeno.eshore.goldeyes.model.ContactResult;
import com.lordeno.eshore.goldeyes.net.ParRequest;
import com.lordeno.eshore.goldeyes.net.TaskEngineInvoke;
import com.lordeno.eshore.goldeyes.util.BaseSharedPreferences;
import com.lordeno.eshore.goldeyes.util.StartToMeeting;
import com.lordeno.eshore.goldeyes.util.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MeetingPlanActivity extends Activity implements View.OnClickListener{
	private TextView meeting_date_et,meeting_time_et,meeting_mode_et,meeting_sure;
	private EditText meeting_title_et;
	private LinearLayout bottom_layout;
	private Animation ani;
	private ContactModel local;
	private BaseSharedPreferences spf;
	private List<ContactModel> contactChoose = new ArrayList<ContactModel>();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * date holds yyyyMMdd and time holds HHmm; with "00" appended they form the 14-digit
	 * yyyyMMddHHmmss start time.
	 */
	private String date = "",time = "";
	private ProgressDialog mDialog;
	/**
	 * Taken from the intent extra; after a successful plan it decides which screen opens next.
	 */
	private boolean is_history_go_to = false;
	/**
	 * msg.what is the msg_flag that loadData passed to TaskEngineInvoke, and msg.obj is the raw
	 * reply string parsed with ContactInviteResult.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == AppConstant.CONTACT_INVITE) {
				dismissDialog();
				String strResult = (String) msg.obj;
				Log.w("test", "召集会议的返回结果："+strResult);
				ContactInviteResult cir = new ContactInviteResult(strResult);
				cir.parseJson();
				// A null data field counts as failure and its errorMsg is shown; the user stays on
				// this screen and may retry.
				if (cir.data == null) {
					Tools.showToast(MeetingPlanActivity.this, cir.errorMsg);
				} else {
					StartToMeeting.StartConference(MeetingPlanActivity.this,cir.centerModel , MeetingPlanActivity.this);
				}
			}else if(msg.what == AppConstant.CONTACT_MEETING_PLAN){
				dismissDialog();
				String strResult = (String) msg.obj;
				Log.e("test", "召集会议的会议安排返回结果："+strResult);
				ContactInviteResult cir = new ContactInviteResult(strResult);
				cir.parseJson();
				if (cir.data == null) {
					Tools.showToast(MeetingPlanActivity.this, cir.errorMsg);
				} else {
					// On success this screen closes, AppConstant.IS_PLAN is set, and a re-edited
					// history meeting returns to MainActivity while a normal plan returns to the
					// contact tree editor.
					finish();
					AppConstant.IS_PLAN = true;
					if(is_history_go_to){
						startActivity(new Intent(MeetingPlanActivity.this, MainActivity.class));
					}else{
						startActivity(new Intent(MeetingPlanActivity.this, ContactEditNewTreeActivity.class));
					}
					Tools.showToast(MeetingPlanActivity.this, "已经成功建一个欲安排的会议");
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jst_meeting_plan_main);
		spf = new BaseSharedPreferences(this);
		mDialog = new ProgressDialog(this);
		List<ContactModel> tempChoose = new ArrayList<ContactModel>();
		// The re-edit path fills in the title but does not add the local user, so local stays
		// null. The normal path adds a ContactModel built from the stored account.
		if(getIntent().getBooleanExtra("is_history_go_to", false)){//重编辑
			is_history_go_to = true;
			// The intent must carry a ContactModel under "contact_model" whose contactChoose list
			// is non-null, or this line throws.
			tempChoose = ((ContactModel)this.getIntent().getSerializableExtra("contact_model")).contactChoose; //存储已选择的人
			String meetingTitile = getIntent().getStringExtra("meeting_title"); //本次会议标题(编辑)
			EditText tempEdit = (EditText)findViewById(R.id.meeting_title_et);
			tempEdit.setText(meetingTitile);
			Log.w("test", "从历史会议中拿到的通信录数据大小-> "+tempChoose.size());
			initContactChoose(tempChoose);
		}else{//常规
			is_history_go_to = false;
			tempChoose = ((ContactModel)this.getIntent().getSerializableExtra("contact_model")).contactChoose; //存储已选择的人
			// The caller's account id, phone number and mail come from shared preferences, so the
			// request includes the caller among the attendees.
			local = new ContactModel();
			local.userAccountId = spf.getUserId();
			local.phoneNum = spf.getAccnbr();
			local.mail = spf.getMail();
			tempChoose.add(local);			
			initContactChoose(tempChoose);
			Log.w("test", "从召集会议中拿到的通信录数据大小-> "+contactChoose.size());
		}
		ani = AnimationUtils.loadAnimation(this, R.anim.translate);
		meeting_title_et = (EditText) findViewById(R.id.meeting_title_et);
		meeting_date_et = (TextView)findViewById(R.id.meeting_date_et);
		meeting_time_et = (TextView)findViewById(R.id.meeting_time_et);
		meeting_mode_et = (TextView)findViewById(R.id.meeting_mode_et);
		meeting_sure = (TextView)findViewById(R.id.meeting_sure);
		bottom_layout = (LinearLayout)findViewById(R.id.bottom_layout);
		findViewById(R.id.meeting_back).setOnClickListener(this);
		findViewById(R.id.start_confi).setOnClickListener(this);
		findViewById(R.id.meeting_plan).setOnClickListener(this);
		meeting_sure.setOnClickListener(this);
		meeting_date_et.setOnClickListener(this);
		meeting_mode_et.setOnClickListener(this);
		meeting_time_et.setOnClickListener(this);
		// The defaults come from the clock, so planning without opening either picker uses the
		// current date and minute.
		meeting_date_et.setText(sdf.format(System.currentTimeMillis()));
		meeting_time_et.setText(new SimpleDateFormat("HH时 mm分").format(System.currentTimeMillis()));
		date = new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis());
		time = new SimpleDateFormat("HHmm").format(System.currentTimeMillis());
		// The panel becomes visible as soon as the slide starts, so it is shown while it animates
		// in; the other two callbacks do nothing.
		ani.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				bottom_layout.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});
	}
	/**
	 * 复制已选联系人的账号、电话和邮箱到contactChoose
	 */
	private void initContactChoose(List<ContactModel> tempChoose){
		// Appends rather than replaces, and copies only these three fields into new objects, so
		// contactChoose holds copies, not the caller's instances; an empty list adds nothing.
		for(int i = 0;i<tempChoose.size();i++){
			ContactModel tempLocal = new ContactModel();
			tempLocal.userAccountId = tempChoose.get(i).userAccountId;
			tempLocal.phoneNum = tempChoose.get(i).phoneNum;
			tempLocal.mail = tempChoose.get(i).mail;
			contactChoose.add(tempLocal);
		}
	}
	/**
	 * meetingMode is "1" for an immediate conference and "2" for a plan, as passed from onClick. A
	 * request already in flight, shown by the open dialog, blocks a second submit. An empty title
	 * is rejected, but the title is not trimmed, so spaces pass.
	 */
	private void loadData(String meetingMode,int msg_flag) {
		if(mDialog != null && mDialog.isShowing()){
			Tools.showToast(this, "不可多次操作");
			return;
		}
		String meetTitle = meeting_title_et.getText().toString();
		if(meetTitle.equals("")){
			Tools.showToast(this, "请输入会议标题");
			return;
		}
		showDialog("正在联网获取数据，请稍候...");
		ParRequest m = new ParRequest();
		m.setMethod("meeting/addMeeting.action");
		m.setRequestTip(true);
		m.setToken_id(spf.getTokenId());
		HashMap<String, Object> securityKey = new HashMap<String, Object>();
		securityKey.put("conferenceType", meetingMode);
		securityKey.put("conferenceTitle", meetTitle);
		// Start and end times are sent only when msg_flag is 404; otherwise the body has no time
		// fields.
		if(msg_flag == 404){
			securityKey.put("startTime", date+time+"00");
			securityKey.put("endTime", "20991024000000");
		}
		securityKey.put("createUserId", spf.getUserId());
		securityKey.put("createUserName", spf.getName());
		securityKey.put("userInfo", contactChoose);// 已选择的人
		m.setBody(securityKey);
		Log.e("test", m.toString());
		// The reply comes back later through handler with what set to msg_flag.
		TaskEngineInvoke.invoke(msg_flag, m, ContactResult.class, handler);
	}

	/**
	 * This String overload only shows the progress dialog; the int overload used in onClick is
	 * Activity's managed-dialog call that reaches onCreateDialog.
	 */
	public void showDialog(String msg) {
		if (mDialog == null)
			return;
		if (!mDialog.isShowing()) {
			mDialog.setMessage(msg);
			mDialog.show();
		}
	}

	public void dismissDialog() {
		if (mDialog == null)
			return;
		if (mDialog.isShowing())
			mDialog.dismiss();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		contactChoose.remove(local);
	}

	@Override
	public void onClick(View v) {
		// meeting_sure toggles the bottom panel. When the panel is hidden, the title, date and
		// mode text must be non-empty before it slides in and the keyboard hides; when it is
		// shown, it hides again and the button background is restored.
		switch(v.getId()){
		case R.id.meeting_back:
			finish();
			break;
		case R.id.meeting_sure:
			if(bottom_layout.getVisibility() == View.GONE){
				if(meeting_title_et.getText().toString().length() == 0 || meeting_date_et.getText().toString().length() == 0 || meeting_mode_et.getText().toString().length() == 0){
					Tools.showToast(MeetingPlanActivity.this, "请输入对应的信息");
				}else{
					meeting_sure.setBackgroundResource(R.drawable.jst_check2_pre);
					bottom_layout.startAnimation(ani);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow (getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//自动隐藏键盘
				}
			}else{
				bottom_layout.setVisibility(View.GONE);
				meeting_sure.setBackgroundResource(R.drawable.jst_check2);
			}
			break;
		case R.id.meeting_date_et:
			// Managed dialogs are built once by onCreateDialog and then reused, so the picker
			// starts from the time of its first opening.
			showDialog(1);
			break;
		case R.id.meeting_time_et:
			showDialog(2);
			break;
		case R.id.start_confi:
			loadData("1", AppConstant.CONTACT_INVITE);
			break;
		case R.id.meeting_plan:
			// All three values are 14-digit yyyyMMddHHmmss strings, so comparing them as numbers
			// follows time order. Because seconds are always 00, choosing the current minute fails
			// unless the clock reads exactly second 00.
			String startTime = date+time+"00";
			String curtime = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());
			String dayAfter = getDate(curtime,7);
			if((Long.parseLong(startTime) - Long.parseLong(curtime)) < 0){
				Tools.showToast(MeetingPlanActivity.this, "会议时间不能低于当前时间");
				return;
			}else if((Long.parseLong(startTime) - Long.parseLong(dayAfter)) > 0){
				Tools.showToast(MeetingPlanActivity.this, "会议时间不能超过未来7天");
				return;
			}
			loadData("2", AppConstant.CONTACT_MEETING_PLAN);
			break;
		}
	}
	
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {  
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			// monthOfYear starts at zero, hence the +1. Month index 0 and day 5 show "-1-5" but
			// are stored as "01" and "05".
			String timeTV = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			date = getFormat(year)+getFormat((monthOfYear + 1))+getFormat(dayOfMonth);
			meeting_date_et.setText(timeTV);
		}
	};
	TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker arg0, int hourOfDay, int minute) {
			// 9:05 gives time "0905" and shows "9时 5分".
			time = getFormat(hourOfDay)+getFormat(minute);
			meeting_time_et.setText(hourOfDay+"时 "+minute+"分");
		}
	};
	/**
	 * Adds i days by shifting DAY_OF_YEAR; the Calendar is lenient, so day 362 plus 7 rolls into
	 * the next year. It returns "" if the input does not parse as yyyyMMddHHmmss.
	 */
	public static String getDate(String date,int i){
		String s ="";
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			Date d = format.parse(date);
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			cal.set(Calendar.DAY_OF_YEAR,cal.get(Calendar. DAY_OF_YEAR)+i);
			Date d2 = cal.getTime();
			s = format.format(d2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	@Override  
	protected Dialog onCreateDialog(int id) {  
		Dialog dialog = null; 
		if(id==1){//日期的dialog
			// The month is parsed one-based from "MM" and reduced by one because DatePickerDialog
			// takes a zero-based month.
			int month_temp = Integer.parseInt(new SimpleDateFormat("MM").format(System.currentTimeMillis()));
			int year_temp = Integer.parseInt(new SimpleDateFormat("yyyy").format(System.currentTimeMillis()));
			int day_temp = Integer.parseInt(new SimpleDateFormat("dd").format(System.currentTimeMillis()));
			dialog = new DatePickerDialog(MeetingPlanActivity.this, onDateSetListener, year_temp, month_temp - 1, day_temp);
		}else if(id==2){//时间的dialog
			int hour_temp = Integer.parseInt(new SimpleDateFormat("HH").format(System.currentTimeMillis()));
			int min_temp = Integer.parseInt(new SimpleDateFormat("mm").format(System.currentTimeMillis()));
			// The final true puts the time picker in 24-hour mode, matching the HH field.
			dialog = new TimePickerDialog(MeetingPlanActivity.this, onTimeSetListener, hour_temp, min_temp, true);
		}else{
			dialog = super.onCreateDialog(id);  
		}
		return dialog;
	}  
	/**
	 * Pads single digits to two characters, e.g. 7 becomes "07", so the date and time strings keep
	 * fixed widths for the numeric comparisons in onClick.
	 */
	private String getFormat(int formatDate){
		if(formatDate < 10){
			return "0"+formatDate;
		}else{
			return formatDate+"";
		}
	}
}
