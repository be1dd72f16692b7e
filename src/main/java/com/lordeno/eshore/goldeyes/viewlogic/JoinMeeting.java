/*
 * Runs the join-meeting part of a screen on a view supplied by an Activity, handling a QR scan
 * button, a join button and a test link. A join click reads the invite code, shows a progress
 * dialog and sends a lookup request, handing over the handler field and the JOIN_MEETING_SUCCESS
 * code that the handler switches on. The handler closes the dialog, checks the reply's error code
 * and account type, copies the meeting data into a MeetingCenterModel and starts the conference.
 * The dialog is built in the constructor, so showDialog and dismissDialog always find it non-null.
 */
package com.lordeno.eshore.goldeyes.viewlogic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblerex.jst.R;
import com.lordeno.eshore.goldeyes.activity.meeting.MeetingFeelActivity;
import com.lordeno.eshore.goldeyes.constant.AppConstant;
import com.lordeno.eshore.goldeyes.model.AddJoin;
import com.lordeno.eshore.goldeyes.model.JoinMeetingResult;
import com.lordeno.eshore.goldeyes.model.MeetingCenterModel;
import com.lordeno.eshore.goldeyes.net.ParRequest;
import com.lordeno.eshore.goldeyes.net.TaskEngineInvoke;
import com.lordeno.eshore.goldeyes.scan.CaptureActivity;
import com.lordeno.eshore.goldeyes.util.StartToMeeting;
import com.lordeno.eshore.goldeyes.util.Tools;

import java.util.HashMap;

public class JoinMeeting implements View.OnClickListener{

	private View view;
	private View setView;
	private ScrollView scrollLayout;
	private ProgressDialog mDialog;
	private Activity context;
	private ImageButton codeBtn;
	private Button joinBtn;
	private EditText idEt;
	/**
	 * Set on each join click before joinMeeting runs, because joinMeeting reads the code from here
	 * rather than from the field.
	 */
	private String idStr;
	
	//测试和活动的接口
	private TextView testTv;
	
	private Handler myHandler;
	
	/**
	 * The view must contain all four ids used in initView, or findViewById returns null and the
	 * setOnClickListener calls throw.
	 */
	public JoinMeeting(View view, Activity context) {
		this.view = view;
		this.context = context;
		mDialog = new ProgressDialog(this.context);
		onCreate();
		
		initView();
	}
	
	public void onCreate() {
		
	}
	
	private void initView() {
		scrollLayout = (ScrollView) view.findViewById(R.id.activity_goldeyes_join_scroll_layout);
		codeBtn = (ImageButton) view.findViewById(R.id.activity_goldeyes_join_code_btn);
		codeBtn.setOnClickListener(this);
		joinBtn = (Button) view.findViewById(R.id.activity_goldeyes_join_join_btn);
		joinBtn.setOnClickListener(this);
		idEt = (EditText) view.findViewById(R.id.activity_goldeyes_join_id_et);
		
		testTv = (TextView) view.findViewById(R.id.activity_goldeyes_join_test_tv);
		testTv.setOnClickListener(this);
	    
	}
	
	/**
	 * Copies field by field because StartConference takes a MeetingCenterModel; a field added to
	 * the meeting data needs a matching line here or it is dropped.
	 */
	private MeetingCenterModel initMCTM(AddJoin addJoin) {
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

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.activity_goldeyes_join_code_btn:
			Intent codeIntent = new Intent(context , CaptureActivity.class);
			codeIntent.putExtra("tag", "main");
			context.startActivity(codeIntent);
			break;
		case R.id.activity_goldeyes_join_join_btn:
			idStr = idEt.getText().toString();
			// An empty code only shows a toast, so no dialog opens and no request is sent.
			if(Tools.isEmpty(idStr)) {
				Toast.makeText(context, "会议ID不能为空", Toast.LENGTH_SHORT).show();
			} else {
				joinMeeting();
			}
			break;
		
		//以下是测试和活动的接口
		case R.id.activity_goldeyes_join_test_tv:
			Intent intent = new Intent(context,MeetingFeelActivity.class);
			context.startActivity(intent);
			break;
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this object, so it
	 * must be built on the UI thread for the toasts and activity start.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case AppConstant.JOIN_MEETING_SUCCESS:
					// Closed before any check, so the dialog goes away on every outcome with this
					// code; messages with other what values leave it showing.
					dismissDialog();
					JoinMeetingResult result = (JoinMeetingResult)(msg.obj);
					if(result != null) {
						// errorCode must be a numeric string: "0" goes on to the data checks,
						// while "12", for example, shows errorMsg.
						int errcode = Integer.valueOf(result.errorCode);
						if(errcode == 0) {
							if(result.data == null) {
								Tools.showToast(context, "未有该邀请码");
								return;
							} else  if(result.data.accountType.equals("0")) {
								Tools.showToast(context, "登陆成功后才能入会");
								return;
							} else {
								//初始化数据
								MeetingCenterModel mctm = initMCTM(result.data);
								//加入会议，跳转到会议页面
								StartToMeeting.StartConference(context, mctm, context,true);
							}
						} else {
							Toast.makeText(context, result.errorMsg, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
					}
				break;
			}
		}
	};
	
	private void joinMeeting() {
		showDialog("正在查询有效会议室，请稍候...");
		ParRequest request = new ParRequest();
		// The base address is REQUEST_URL followed by "meeting/", and the action name is set
		// separately.
		request.setSendUrl(new StringBuilder().append(AppConstant.REQUEST_URL).append("meeting/").toString());
		request.setMethod("getMeetingByInviteCode.action");
		request.setToken_id("");
		HashMap<String,Object> map = new HashMap<String, Object>();
		map.put("inviteCode", idStr);
		request.setBody(map);
		TaskEngineInvoke.invoke(AppConstant.JOIN_MEETING_SUCCESS, request, JoinMeetingResult.class, handler);
	}
	
	public void showDialog(String msg) {
		// Skipped while already showing, so a second join click neither re-shows it nor replaces
		// its message.
		if(null != mDialog && !mDialog.isShowing()) {
			mDialog.setMessage(msg);
			mDialog.show();
		}
    }

    public void dismissDialog() {
    	if(null != mDialog && mDialog.isShowing()) {
    			mDialog.dismiss();
		}
    }
    
    /**
     * Public hook for the owning Activity to call on resume.
     */
    public void onResume() {
    	Toast.makeText(context, "加入会议", Toast.LENGTH_SHORT).show();
    }

}
