/*
 * Lists meetings from a trial endpoint and starts a meeting when a row is tapped. initView builds
 * the adapter over meetingTotalList, then getData sends one request whose reply reaches the
 * handler under MEETING_FEEL_SUCCESS, and that case puts the returned list straight into the
 * adapter. A tap converts the tapped MeetingFeelModel into a MeetingCenterModel field by field and
 * hands it to StartToMeeting. The handler also has footer and dropdown cases that merge
 * meetingList into meetingTotalList.
 */
package com.lordeno.eshore.goldeyes.activity.meeting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.oblerex.jst.R;
import com.lordeno.eshore.goldeyes.adapter.MeetingFeelAdapter;
import com.lordeno.eshore.goldeyes.constant.AppConstant;
import com.lordeno.eshore.goldeyes.model.MeetingCenterFeelResult;
import com.lordeno.eshore.goldeyes.model.MeetingCenterModel;
import com.lordeno.eshore.goldeyes.model.MeetingFeelModel;
import com.lordeno.eshore.goldeyes.net.ParRequest;
import com.lordeno.eshore.goldeyes.net.TaskEngineInvoke;
import com.lordeno.eshore.goldeyes.util.StartToMeeting;
import com.lordeno.eshore.goldeyes.view.DropdownRefreshListView;
import com.lordeno.eshore.goldeyes.view.TipsLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeetingFeelActivity extends Activity implements View.OnClickListener {

	private ImageButton backBtn;
	private List<MeetingFeelModel> meetingList = new ArrayList<MeetingFeelModel>();
	private MeetingFeelAdapter adapter;
	private DropdownRefreshListView feelListView;
	private TipsLoadingView loadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goldeyes_meeting_feel);
		initView();
	}

	private void initView() {
		backBtn = (ImageButton) findViewById(R.id.activity_goldeyes_meeting_feel_back_btn);
		backBtn.setOnClickListener(this);
		feelListView = (DropdownRefreshListView) findViewById(R.id.activity_goldeyes_meeting_feel_list_lv);
		loadView = (TipsLoadingView) findViewById(R.id.tips);
		// meetingTotalList is initialised at its declaration, which runs before onCreate, so the
		// adapter receives a non-null list.
		adapter = new MeetingFeelAdapter(MeetingFeelActivity.this,
				meetingTotalList, feelListView);
		feelListView.setAdapter(adapter);

		// Page 0 equals LOAD_PAGE_ONE, so the adapter's page is reset before the request is sent.
		getData(0);
		feelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The list view position is one past the meetingList index, so position 1 selects
				// the first entry. The index reads meetingList, which is the list the success
				// reply put into the adapter.
				MeetingCenterModel mctm = initMCTM(meetingList.get(position-1));
				StartToMeeting.StartConference(MeetingFeelActivity.this, mctm,MeetingFeelActivity.this,true);
			}
		});
	}

	/**
	 * Copies each meeting field one to one into a new MeetingCenterModel, the type
	 * StartToMeeting.StartConference takes. A field added to both models must also be copied here.
	 */
	private MeetingCenterModel initMCTM(MeetingFeelModel mflm) {
		MeetingCenterModel mctm = new MeetingCenterModel();
		mctm.title = mflm.title;
		mctm.sessionId = mflm.sessionId;
		mctm.sessionType = mflm.sessionType;
		mctm.description = mflm.description;
		mctm.createdDate = mflm.createdDate;
		mctm.hostId = mflm.hostId;
		mctm.hostAccount = mflm.hostAccount;
		mctm.email = mflm.email;
		mctm.maxParticipant = mflm.maxParticipant;
		mctm.maxSpeaker = mflm.maxSpeaker;
		mctm.maxSpeed = mflm.maxSpeed;
		mctm.vbrmode = mflm.vbrmode;
		mctm.confMode = mflm.confMode;
		mctm.clearToc = mflm.clearToc;
		mctm.avmode = mflm.avmode;
		mctm.startMode = mflm.startMode;
		mctm.callOut = mflm.callOut;
		mctm.callYou = mflm.callYou;
		mctm.callMe = mflm.callMe;
		mctm.active = mflm.active;
		mctm.authType = mflm.authType;
		mctm.accessCode = mflm.accessCode;
		mctm.confQuality = mflm.confQuality;
		mctm.qualityPower = mflm.qualityPower;
		
		return mctm;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_goldeyes_meeting_feel_back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * these cases run on that thread and can update views directly.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AppConstant.MEETING_FEEL_SUCCESS:
				loadView.hideTips();
				MeetingCenterFeelResult result = (MeetingCenterFeelResult) msg.obj;
				if (result != null) {
					int code = result.errorCode;
					// 判断是否是异常
					if (code == 0) {
						// A successful reply with null data leaves the previous list showing and
						// only recolours the list background.
						if (result.data != null) {
							// The returned list replaces meetingList and becomes the adapter's
							// list without being merged into meetingTotalList.
							meetingList = result.data;
							adapter.setmyTimesList(meetingList);
							adapter.notifyDataSetChanged();
						} else {
							feelListView.setBackgroundColor(getResources()
									.getColor(R.color.gray_bac));
							Toast.makeText(MeetingFeelActivity.this, "没有更多数据",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(MeetingFeelActivity.this,
								result.errorMsg, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(MeetingFeelActivity.this, "数据异常",
							Toast.LENGTH_SHORT).show();
				}
				break;

			// Both paging cases advance the adapter page before checking the size, and an empty
			// meetingList ends loading.
			case MSG_LOAD_MINERING_FOOTER_LIST:
				Log.i("111", "foot");
				adapter.nextPage();
				if (meetingList.size() == 0) {
					Toast.makeText(MeetingFeelActivity.this, "没有更多的信息了",
							Toast.LENGTH_SHORT).show();

					feelListView.loadEnd();

				} else {
					// This path cleans the adapter before appending, whereas the dropdown path
					// below appends without cleaning.
					adapter.clean();
					meetingTotalList.addAll(meetingList);
					adapter.setmyTimesList(meetingTotalList);
					adapter.notifyDataSetChanged();
					feelListView.loadSuccess();
				}

				feelListView.onRefreshComplete();
				feelListView.reset();
				break;
			case MSG_LOAD_MINERING_DROPDOWN_LIST:
				Log.i("111", "drop");
				adapter.nextPage();
				if (meetingList.size() == 0) {
					Toast.makeText(MeetingFeelActivity.this, "没有更多的信息了",
							Toast.LENGTH_SHORT).show();
					feelListView.loadEnd();
				} else {
					meetingTotalList.addAll(meetingList);
					adapter.setmyTimesList(meetingTotalList);
					adapter.notifyDataSetChanged();
					feelListView.loadSuccess();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 获取数据
	private void getData(int page) {
		loadView.showTips(true, 1000);
		ParRequest request = new ParRequest();
		if (page == LOAD_PAGE_ONE) {
			adapter.resetPage();
		}
		// The request carries an empty token and an empty body map, so it sends no user or paging
		// data.
		request.setSendUrl(AppConstant.REQUEST_URL + "meeting/");
		request.setMethod("getConferenceToTrial.action");
		request.setToken_id("");
		HashMap<String, Object> map = new HashMap<String, Object>();
		request.setBody(map);
		// The result class passed here is the one the MEETING_FEEL_SUCCESS case casts msg.obj to.
		TaskEngineInvoke.invoke(AppConstant.MEETING_FEEL_SUCCESS, request,
				MeetingCenterFeelResult.class, handler);
	}

	public static final int DROPDOWN_REFRESH = 0x4b0;
	public static final int FOOTER_REFRESH = 0x44c;
	/**
	 * The two message codes are distinct, so handleMessage can tell the footer and dropdown cases
	 * apart.
	 */
	private static final int MSG_LOAD_MINERING_FOOTER_LIST = 0x3e9;
	private static final int MSG_LOAD_MINERING_DROPDOWN_LIST = 0x3ea;
	private int loadType;
	private static final int LOAD_DEF = 1;
	private static final int LOAD_PAGE_ONE = 0;
	List<MeetingFeelModel> meetingTotalList = new ArrayList<MeetingFeelModel>();

}
