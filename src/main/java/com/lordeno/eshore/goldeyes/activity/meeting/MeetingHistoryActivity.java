/*
 * Shows the signed-in user's past meetings in a pull-to-refresh list that loads 20 rows per
 * request. The pull-down and load-more listeners set loadType and call getData. getData builds the
 * request from the stored token, the user id and the adapter's page, and picks the reply message
 * code from loadType. The handler's footer case refreshes the list, while the dropdown case
 * appends to meetingTotalList, the list the adapter was built over. Every reply hides the loading
 * tips.
 */
package com.lordeno.eshore.goldeyes.activity.meeting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.oblerex.jst.R;
import com.lordeno.eshore.goldeyes.adapter.MeetingHistoryAdapter;
import com.lordeno.eshore.goldeyes.constant.AppConstant;
import com.lordeno.eshore.goldeyes.model.MeetingCenterModel;
import com.lordeno.eshore.goldeyes.model.MeetingCenterResult;
import com.lordeno.eshore.goldeyes.net.ParRequest;
import com.lordeno.eshore.goldeyes.net.TaskEngineInvoke;
import com.lordeno.eshore.goldeyes.util.BaseSharedPreferences;
import com.lordeno.eshore.goldeyes.view.DropdownRefreshListView;
import com.lordeno.eshore.goldeyes.view.TipsLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeetingHistoryActivity extends Activity implements View.OnClickListener {

	private ImageButton backBtn;
	private MeetingHistoryAdapter adapter;
	private DropdownRefreshListView historyListview;
	private List<MeetingCenterModel> meetingList = new ArrayList<MeetingCenterModel>();
	private BaseSharedPreferences preference;
	private TipsLoadingView loadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goldeyes_meeting_history);
		initView();
	}

	private void initView() {
		// preference is set first because getData reads the token and user id from it.
		preference = BaseSharedPreferences
				.getInstance(MeetingHistoryActivity.this);
		backBtn = (ImageButton) findViewById(R.id.activity_goldeyes_meeting_history_back_btn);
		backBtn.setOnClickListener(this);
		historyListview = (DropdownRefreshListView) findViewById(R.id.activity_goldeyes_meeting_history_list_lv);
		loadView = (TipsLoadingView) findViewById(R.id.tips);
		adapter = new MeetingHistoryAdapter(MeetingHistoryActivity.this,
				meetingTotalList);
		historyListview.setAdapter(adapter);
		historyListview.setonRefreshListener(new DropdownRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// loadType must be set before getData runs, since getData reads it to choose the
				// reply code. Page 0 resets the adapter's page.
				loadType = FOOTER_REFRESH;
				getData(0);
			}
		});
		historyListview.setOnLazyLoadListener(new DropdownRefreshListView.OnLazyLoadListener() {
			@Override
			public void onLoadMore() {
				// LOAD_DEF is 1, not LOAD_PAGE_ONE, so the page is kept and the request asks for
				// the slice after the pages already advanced.
				loadType = DROPDOWN_REFRESH;
				getData(LOAD_DEF);
			}
		});
		// The first page loads when the screen opens.
		getData(LOAD_PAGE_ONE);
	}

	/**
	 * loadType selects the reply code; it starts as a page-one load. With any other value the
	 * request is built but never sent.
	 */
	private void getData(int page) {
		// The loading tips are hidden again only in the handler, in both reply cases.
		loadView.showTips(true, 2000);
		ParRequest request = new ParRequest();
		request.setSendUrl(AppConstant.REQUEST_URL + "meeting/");
		request.setToken_id(preference.getTokenId());
		request.setMethod("getHisMeetingList.action");
		if (page == LOAD_PAGE_ONE) {
			// The reset happens before getPage is read for startNum, so a refresh requests from
			// the reset page value.
			adapter.resetPage();
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userAccountId", preference.getUserId());
		// startNum is the adapter's page counter and getNum is fixed at 20, and both are sent as
		// strings.
		map.put("startNum", String.valueOf(adapter.getPage()));
		map.put("getNum", String.valueOf(20));
		request.setBody(map);
		if (loadType == FOOTER_REFRESH) {
			TaskEngineInvoke.invoke(MSG_LOAD_MINERING_FOOTER_LIST, request,
					MeetingCenterResult.class, handler);
		} else if (loadType == DROPDOWN_REFRESH) {
			TaskEngineInvoke.invoke(MSG_LOAD_MINERING_DROPDOWN_LIST, request,
					MeetingCenterResult.class, handler);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_goldeyes_meeting_history_back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * The no-argument Handler runs these cases on the looper of the thread that constructs the
	 * activity, so views can be updated here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_LOAD_MINERING_FOOTER_LIST:
				Log.i("111", "foot");
				loadView.hideTips();
				MeetingCenterResult resultMeet = (MeetingCenterResult) msg.obj;
				if (resultMeet != null) {
					int code = resultMeet.errorCode;
					// 判断是否是异常
					if (code == 0) {
						// meetingList is overwritten by each reply, so it holds only the latest
						// page, while meetingTotalList is only appended to in this class.
						meetingList = resultMeet.data;
						// The page counter advances on every errorCode 0 reply with a list, even an
						// empty one.
						if (meetingList != null) {
							adapter.nextPage();
							if (meetingList.size() == 0) {
								Toast.makeText(MeetingHistoryActivity.this,
										"没有更多的信息了", Toast.LENGTH_SHORT).show();
								historyListview.loadEnd();
							} else {
								// On the refresh path, the adapter is cleaned before the new rows
								// are appended and handed back to it as its list.
								adapter.clean();
								meetingTotalList.addAll(meetingList);
								adapter.setmyTimesList(meetingTotalList);
								adapter.notifyDataSetChanged();
								historyListview.loadSuccess();
							}
						} else {
							Toast.makeText(MeetingHistoryActivity.this,
									"没有更多的信息了", Toast.LENGTH_SHORT).show();
							historyListview.loadEnd();
						}
					} else {
						// A nonzero errorCode shows the server's message and changes neither list.
						Toast.makeText(MeetingHistoryActivity.this,
								resultMeet.errorMsg, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(MeetingHistoryActivity.this, "数据异常，请稍候再试",
							Toast.LENGTH_SHORT).show();
				}
				// These run for every reply, whether or not rows came back.
				historyListview.onRefreshComplete();
				historyListview.reset();
				break;
			case MSG_LOAD_MINERING_DROPDOWN_LIST:
				Log.i("111", "drop:");
				loadView.hideTips();
				MeetingCenterResult resultMeet2 = (MeetingCenterResult) msg.obj;
				if (resultMeet2 != null) {
					int code = resultMeet2.errorCode;
					// 判断是否是异常
					if (code == 0) {
						meetingList = resultMeet2.data;
						if (meetingList != null) {
							Log.i("drop:", "meetingList:" + meetingList.size());
							// The page advances only when data is non-null, as in the footer case.
							adapter.nextPage();
							if (meetingList.size() == 0) {
								Toast.makeText(MeetingHistoryActivity.this,
										"没有更多的信息了", Toast.LENGTH_SHORT).show();
								historyListview.loadEnd();
							} else {
								// Load-more appends without cleaning, so rows from earlier pages
								// stay above the new ones.
								meetingTotalList.addAll(meetingList);
								adapter.setmyTimesList(meetingTotalList);
								adapter.notifyDataSetChanged();
								historyListview.loadSuccess();
							}
						} else {
							Toast.makeText(MeetingHistoryActivity.this,
									"没有更多的信息了", Toast.LENGTH_SHORT).show();
							historyListview.loadEnd();

						}

					} else {
						Toast.makeText(MeetingHistoryActivity.this,
								resultMeet2.errorMsg, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(MeetingHistoryActivity.this, "数据异常，请稍候再试",
							Toast.LENGTH_SHORT).show();
				}
				// Unlike the refresh case, this case does not call onRefreshComplete or reset on
				// the list view.
				break;
			}
			super.handleMessage(msg);
		}
	};
	public static final int DROPDOWN_REFRESH = 0x4b0;
	public static final int FOOTER_REFRESH = 0x44c;
	/**
	 * The two message codes are distinct, so handleMessage can route each request's reply to its
	 * own case.
	 */
	public static final int MSG_LOAD_MINERING_FOOTER_LIST = 0x7d1;
	public static final int MSG_LOAD_MINERING_DROPDOWN_LIST = 0x7d2;
	/**
	 * loadType starts as FOOTER_REFRESH, so the initial page-one load in initView is sent under
	 * the refresh code.
	 */
	private int loadType = FOOTER_REFRESH;
	private static final int LOAD_DEF = 1;
	private static final int LOAD_PAGE_ONE = 0;
	List<MeetingCenterModel> meetingTotalList = new ArrayList<MeetingCenterModel>();

}
