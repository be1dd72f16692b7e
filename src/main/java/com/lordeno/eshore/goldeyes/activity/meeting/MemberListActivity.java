/*
 * Shows the members of the meeting passed in the "model" intent extra. On creation it shows the
 * loading tips and requests getMeetingMemberList for that conferenceId. The handler hides the tips
 * and, on errorCode 0 with a non-null list, sorts the members by nameLetter and binds them to a
 * MeetingMemberAdapter. The addOtherContact view opens ContactEditNewTreeActivity with the current
 * member names and meeting details. Any other click, such as the back button, closes the screen.
 */
package com.lordeno.eshore.goldeyes.activity.meeting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.oblerex.jst.R;
import com.lordeno.eshore.goldeyes.activity.ContactEditNewTreeActivity;
import com.lordeno.eshore.goldeyes.adapter.MeetingMemberAdapter;
import com.lordeno.eshore.goldeyes.constant.AppConstant;
import com.lordeno.eshore.goldeyes.model.MeetingCenterModel;
import com.lordeno.eshore.goldeyes.model.MeetingJoinMemberResult;
import com.lordeno.eshore.goldeyes.model.MeetingMemberModel;
import com.lordeno.eshore.goldeyes.net.ParRequest;
import com.lordeno.eshore.goldeyes.net.TaskEngineInvoke;
import com.lordeno.eshore.goldeyes.util.BaseSharedPreferences;
import com.lordeno.eshore.goldeyes.view.TipsLoadingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MemberListActivity extends Activity implements View.OnClickListener {
    private BaseSharedPreferences preference;
    private ImageButton backBtn;
    private TipsLoadingView loadView;
    private ListView memberLv;
    /**
     * Read from the "model" extra in initView. It must be present, because getMemberData and
     * onClick dereference it without a null check.
     */
    private MeetingCenterModel meetingModel;
    private MeetingMemberAdapter adapter;
    /**
     * Starts empty and is replaced by the server list. It can become null when the reply has no
     * data, and onClick guards against that.
     */
    private List<MeetingMemberModel> memberList = new ArrayList<MeetingMemberModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goldeyes_member_list);
        initView();
    }

    /**
     * <p>
     * 描述: 初始化控件
     * </p>
     */
    private void initView() {
        preference = BaseSharedPreferences.getInstance(this);
        meetingModel = (MeetingCenterModel) getIntent().getSerializableExtra("model");
        backBtn = (ImageButton) findViewById(R.id.activity_goldeyes_meeting_member_back_btn);
        backBtn.setOnClickListener(this);
        findViewById(R.id.addOtherContact).setOnClickListener(this);
        memberLv = (ListView) findViewById(R.id.activity_meeting_member_lv);
        loadView = (TipsLoadingView) findViewById(R.id.tips);
        // The request is sent at the end of initView, so the loadView and memberLv it uses are
        // already found.
        getMemberData();

    }

    private void getMemberData() {
        loadView.showTips(true, 60000L);
        ParRequest request = new ParRequest();
        request.setSendUrl(AppConstant.REQUEST_URL + "meeting/");
        request.setMethod("getMeetingMemberList.action");
        request.setToken_id(preference.getTokenId());
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The server is queried by conferenceId only. A model without one still sends a request
        // with that value.
        map.put("conferenceId", meetingModel.conferenceId);
        request.setBody(map);
        TaskEngineInvoke.invoke(AppConstant.MEETING_MEMBER_LIST, request,
                MeetingJoinMemberResult.class, handler);
    }

    /**
     * Bound to the thread that creates the activity, so the list view and toasts are updated on
     * that thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AppConstant.MEETING_MEMBER_LIST: // 获取会议人员
                    // The tips are hidden before any check, so they disappear on every reply,
                    // whatever its outcome.
                    loadView.hideTips();
                    MeetingJoinMemberResult result = (MeetingJoinMemberResult) msg.obj;
                    if (result != null) {
                        int errcode = result.errorCode;
                        if (errcode == 0) {
                            // This replaces the field even when data is null. That is why the
                            // addOtherContact click tests for both null and empty.
                            memberList = result.data;
                            if (memberList != null) {
                                sortContactLetter(memberList);
                                adapter = new MeetingMemberAdapter(MemberListActivity.this,
                                        memberList);
                                // A new adapter is made on each reply, wrapping the sorted list
                                // itself.
                                memberLv.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(MemberListActivity.this, "未查询到相关会议人员列表",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MemberListActivity.this, result.errorMsg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MemberListActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addOtherContact) {
            // Without members there is nothing to pass on. This return also keeps the substring
            // below from running on an empty string.
            if (memberList == null || memberList.size() == 0) {
                return;
            }
            String nameStr = "";
            // Joins parentName values with "-" and then cuts off the final dash. For example,
            // members "A" and "B" give "A-B-", which becomes "A-B". A null parentName is appended
            // as the text "null".
            for (int i = 0; i < memberList.size(); i++) {
                nameStr += memberList.get(i).parentName + "-";
            }
            nameStr = nameStr.substring(0, nameStr.length() - 1);
            Intent intent = new Intent(MemberListActivity.this,
                    ContactEditNewTreeActivity.class);
            intent.putExtra("isFromMemberList", true);
            intent.putExtra("isChooseContactName", nameStr);
            intent.putExtra("conferenceId", meetingModel.conferenceId);
            intent.putExtra("tokenId", preference.getTokenId());
            // Appending "" turns conferenceType into a String extra, whatever its declared type.
            intent.putExtra("conferenceType", meetingModel.conferenceType + "");
            intent.putExtra("meetingTitle", meetingModel.title);
            intent.putExtra("startTime", meetingModel.startTime);
            startActivity(intent);
        } else {
            // Every view other than addOtherContact closes the screen, including the back button.
            finish();
        }

    }

    /**
     * <p>
     * 描述: 按姓名首字母排序
     * </p>
     * 
     * @param contactTotal
     */
    private void sortContactLetter(List<MeetingMemberModel> contactTotal) {
        // Sorts in place by comparing nameLetter strings, so the adapter sees the sorted order.
        // Every member needs a non-null nameLetter, or compareTo throws.
        Collections.sort(contactTotal, new Comparator<MeetingMemberModel>() {
            public int compare(MeetingMemberModel lhs, MeetingMemberModel rhs) {
                return lhs.nameLetter.compareTo(rhs.nameLetter);
            }
        });

    }

}
