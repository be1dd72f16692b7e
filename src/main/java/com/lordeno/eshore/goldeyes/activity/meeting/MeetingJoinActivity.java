/*
 * Lets the user join a meeting by typing an invite code, or open the QR scanner (CaptureActivity
 * with tag "meeting") or the MeetingFeelActivity screen instead. A join tap stores the code in
 * idStr, shows the shared progress dialog and sends a getMeetingByInviteCode request through
 * TaskEngineInvoke with this activity's handler. The handler closes the dialog and, on errorCode 0
 * with data, copies the AddJoin reply into a MeetingCenterModel through initMCTM and hands it to
 * StartToMeeting.StartConference. The handler also accepts JOIN_MEETING_SUCCESS_CODE messages, and
 * is passed to Tools.createDidlog when the window regains focus while the shared
 * AppConstant.DETAIL_CODE is 200.
 */
package com.lordeno.eshore.goldeyes.activity.meeting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.oblerex.jst.R;
import com.lordeno.eshore.goldeyes.constant.AppConstant;
import com.lordeno.eshore.goldeyes.model.AddJoin;
import com.lordeno.eshore.goldeyes.model.AddJoinResult;
import com.lordeno.eshore.goldeyes.model.MeetingCenterModel;
import com.lordeno.eshore.goldeyes.net.ParRequest;
import com.lordeno.eshore.goldeyes.net.TaskEngineInvoke;
import com.lordeno.eshore.goldeyes.scan.CaptureActivity;
import com.lordeno.eshore.goldeyes.util.BaseSharedPreferences;
import com.lordeno.eshore.goldeyes.util.StartToMeeting;
import com.lordeno.eshore.goldeyes.util.Tools;

import java.util.HashMap;

public class MeetingJoinActivity extends Activity implements View.OnClickListener {
    private ImageButton backBtn;

    private ImageButton codeBtn;

    private Button joinBtn;
    private EditText idEt;
    private TextView testTv;

    /**
     * Single progress dialog, created in initView and non-null after it. Both showDialog
     * overloads, dismissDialog and Tools.createDidlog all use this same instance.
     */
    private ProgressDialog mDialog;
    /**
     * Holds the code typed by the user. It is set in onClick just before joinMeet, which takes no
     * argument and reads it from here.
     */
    private String idStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goldeyes_meeting_join);
        initView();
    }

    /**
     * <p>
     * 描述: 初始化控件
     * </p>
     */
    private void initView() {
        backBtn = (ImageButton) findViewById(R.id.activity_goldeyes_meeting_join_back_btn);
        backBtn.setOnClickListener(this);

        codeBtn = (ImageButton) findViewById(R.id.activity_goldeyes_meeting_join_code_btn);
        codeBtn.setOnClickListener(this);

        joinBtn = (Button) findViewById(R.id.activity_goldeyes_meeting_join_join_btn);
        joinBtn.setOnClickListener(this);

        idEt = (EditText) findViewById(R.id.activity_goldeyes_meeting_join_id_et);


        testTv = (TextView) findViewById(R.id.activity_goldeyes_meeting_join_test_tv);
        testTv.setOnClickListener(this);
        mDialog = new ProgressDialog(this);
        // Default wait message. The showDialog(String) overload overwrites it for good, so a later
        // showDialog() shows whatever text was set last.
        mDialog.setMessage("正在查询有效会议室，请稍候...");
        // Cancelable lets the user close the dialog with back. The request keeps going, and the
        // handler's dismissDialog then does nothing because of its isShowing check.
        mDialog.setCancelable(true);
    }

    /**
     * 打开等待框
     */
    public void showDialog() {
        // The isShowing check keeps repeated join taps from calling show() on a dialog that is
        // already visible.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void showDialog(String msg) {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.setMessage(msg);
            mDialog.setCancelable(true);
            mDialog.show();
        }
    }

    /**
     * 关闭等待框
     */
    public void dismissDialog() {
        // Safe to call when the dialog was never shown or was cancelled by the user. Both handler
        // cases call it before checking their result.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_goldeyes_meeting_join_back_btn:
                finish();
                break;
            case R.id.activity_goldeyes_meeting_join_code_btn:
                Intent codeIntent = new Intent(MeetingJoinActivity.this, CaptureActivity.class);
                codeIntent.putExtra("tag", "meeting");
                startActivity(codeIntent);
                break;
            case R.id.activity_goldeyes_meeting_join_join_btn:

                // Only text that Tools.isEmpty rejects stops here with a toast. Any other value,
                // taken as typed, becomes the invite code.
                idStr = idEt.getText().toString();

                if (Tools.isEmpty(idStr)) {
                    Toast.makeText(this, "会议ID不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    joinMeet();
                }
                break;
            case R.id.activity_goldeyes_meeting_join_test_tv:
                // This case has no break. It continues into default, which only breaks, so nothing
                // else runs.
                Intent intent = new Intent(MeetingJoinActivity.this,MeetingFeelActivity.class);
                startActivity(intent);
            default:
                break;
        }
    }

    /**
     * Function:通过邀请码连接会议
     */
    private void joinMeet() {
        // The dialog opens before the request is queued, and is closed by the handler when the
        // ADD_JOIN_SUCCESS reply arrives.
        showDialog();
        ParRequest request = new ParRequest();
        // The endpoint is REQUEST_URL plus "meeting/", with the action name as the method. The
        // token comes from shared preferences, and the body carries a single key, inviteCode.
        request.setSendUrl(AppConstant.REQUEST_URL + "meeting/");
        request.setMethod("getMeetingByInviteCode.action");
        request.setToken_id(BaseSharedPreferences.getInstance(this).getTokenId());
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("inviteCode", idStr);
        request.setBody(map);
        // The reply is parsed as AddJoinResult and delivered to handler with what =
        // ADD_JOIN_SUCCESS. That value must match the first case of the handler's switch.
        TaskEngineInvoke.invoke(AppConstant.ADD_JOIN_SUCCESS, request,
                AddJoinResult.class, handler);
    }

    /**
     * Built with the no-argument Handler constructor while the activity is being created, so it is
     * bound to that thread's Looper. handleMessage therefore runs where it may touch views and
     * dialogs.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AppConstant.ADD_JOIN_SUCCESS:
                    dismissDialog();
                    AddJoinResult result = (AddJoinResult) msg.obj;
                    // Three outcomes. A null result gives a generic toast. A non-zero errorCode
                    // shows the server's errorMsg. Code 0 with null data shows a "no such invite
                    // code" toast.
                    if (result != null) {
                        int code = result.errorCode;
                        if (code == 0) {
                            if (result.data != null) {
                                AddJoin add = result.data;
                                String accessCode = add.accessCode;
                                MeetingCenterModel model = initMCTM(add);
                                StartToMeeting.StartConference(MeetingJoinActivity.this,
                                        model, MeetingJoinActivity.this, true);
                            } else {
                                Tools.showToast(MeetingJoinActivity.this, "未有该邀请码");
                            }
                        } else {
                            Toast.makeText(MeetingJoinActivity.this, result.errorMsg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MeetingJoinActivity.this, "数据异常，请稍候再试",
                                Toast.LENGTH_SHORT).show();
                    }

                    break;
                // Same flow as ADD_JOIN_SUCCESS, except that null data with code 0 shows the
                // server's errorMsg instead of a fixed text. This class never sends this request
                // itself.
                case AppConstant.JOIN_MEETING_SUCCESS_CODE:
                    dismissDialog();
                    AddJoinResult addResult = (AddJoinResult) msg.obj;
                    if (addResult != null) {
                        int codeInt = addResult.errorCode;
                        if (codeInt == 0) {
                            AddJoin addjoin = addResult.data;
                            if (addjoin != null) {
                                MeetingCenterModel mctm = initMCTM(addjoin);
                                StartToMeeting.StartConference(MeetingJoinActivity.this,
                                        mctm, MeetingJoinActivity.this, true);
                            } else {
                                Toast.makeText(MeetingJoinActivity.this, addResult.errorMsg,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MeetingJoinActivity.this, addResult.errorMsg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MeetingJoinActivity.this, "数据异常，请稍候再试",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * <p>
     * 描述:封装MeetingCenterModel
     * </p>
     *
     * @param addJoin
     * @return
     */
    private MeetingCenterModel initMCTM(AddJoin addJoin) {
        // Copies only the listed fields one by one. Any other field of MeetingCenterModel keeps
        // its default value. The argument must be non-null; both callers check data first.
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
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // hasFocus is true each time the window regains focus, for example after returning from
        // another screen.
        if (hasFocus == true) {
            // DETAIL_CODE is a shared static value. Setting it to 10 right after creating the
            // dialog means one 200 leads to one Tools.createDidlog call, not one per focus change.
            if (AppConstant.DETAIL_CODE == 200) {
                Tools.createDidlog(MeetingJoinActivity.this, handler, mDialog);
                AppConstant.DETAIL_CODE = 10;
            }
        }
    }
}
