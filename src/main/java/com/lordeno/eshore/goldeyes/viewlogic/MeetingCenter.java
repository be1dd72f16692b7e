/*
 * Runs a two-tab meeting list screen with a "current" tab and an "after" tab, each shown in its
 * own DropdownRefreshListView backed by its own MeetingCenterAdapter. Refresh gestures, tab clicks
 * and onResume call getData or getAfterData, which send a getMeetingList.action request through
 * TaskEngineInvoke with a message code picked by the tab's load type. The single handler receives
 * each reply and adds that page's rows to meetingTotalList or afterTotalList, the lists the
 * adapters were built with. A cancel message from a list row goes through the same handler: it
 * stores the row's model, asks for confirmation, sends cancelMeeting.action and drops the stored
 * model from its list on success. onResume reloads page one of whichever tab is active, or
 * switches to the after tab once when AppConstant.IS_PLAN is set.
 */
package com.lordeno.eshore.goldeyes.viewlogic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.oblerex.jst.R;
import com.lordeno.eshore.goldeyes.MainActivity;
import com.lordeno.eshore.goldeyes.activity.ContactEditNewTreeActivity;
import com.lordeno.eshore.goldeyes.activity.meeting.MeetingHistoryActivity;
import com.lordeno.eshore.goldeyes.activity.meeting.MeetingJoinActivity;
import com.lordeno.eshore.goldeyes.adapter.MeetingCenterAdapter;
import com.lordeno.eshore.goldeyes.constant.AppConstant;
import com.lordeno.eshore.goldeyes.model.MeetingCenterModel;
import com.lordeno.eshore.goldeyes.model.MeetingCenterResult;
import com.lordeno.eshore.goldeyes.model.ResetResult;
import com.lordeno.eshore.goldeyes.net.ParRequest;
import com.lordeno.eshore.goldeyes.net.TaskEngineInvoke;
import com.lordeno.eshore.goldeyes.util.BaseSharedPreferences;
import com.lordeno.eshore.goldeyes.view.DropdownRefreshListView;
import com.lordeno.eshore.goldeyes.view.TipsLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeetingCenter implements View.OnClickListener {
    private View view;
    private Activity context;
    private LinearLayout currentLayout;
    private TextView currentTv;
    private ImageView currentImag;
    private LinearLayout afterLayout;
    private TextView afterTv;
    private ImageView afterImag;
    private TextView addBtn;
    /**
     * Holds only the latest reply page for the current tab; each list reply replaces it with the
     * reply's data, so it can be null.
     */
    private List<MeetingCenterModel> meetingList = new ArrayList<MeetingCenterModel>();
    /**
     * Accumulates every page shown in the current tab; it is the list given to the adapter and
     * passed again through setmyTimesList after each change.
     */
    List<MeetingCenterModel> meetingTotalList = new ArrayList<MeetingCenterModel>();
    private MeetingCenterAdapter adapter;
    private DropdownRefreshListView myListview;
    /**
     * getData and getAfterData compare the page argument with the literal 0, so LOAD_PAGE_ONE
     * rewinds the adapter's page counter and any other value, such as LOAD_DEF, keeps it.
     */
    private static final int LOAD_PAGE_ONE = 0;
    private static final int LOAD_DEF = 1;
    /**
     * The two load-type values; FOOTER_REFRESH routes a reply to the page-one case and
     * DROPDOWN_REFRESH to the append case.
     */
    public static final int FOOTER_REFRESH = 1100;
    public static final int DROPDOWN_REFRESH = 1200;
    /**
     * Picks which reply message getData asks for; it starts as a page-one load, is set by the list
     * listeners and keeps its last value when a tab click or onResume calls getData.
     */
    private int loadType = FOOTER_REFRESH;
    /**
     * Shown before each request and hidden when its reply is handled.
     */
    private TipsLoadingView loadView;
    /**
     * Replaced with a new popup on each add-button click; the popup rows dismiss it after starting
     * their activity.
     */
    private PopupWindow popupWindow;
    /**
     * All message codes in this class share one handler switch with the CANCEL_BTN codes and the
     * two AppConstant.DELETE codes, so their values must all differ or the switch will not
     * compile.
     */
    public static final int MSG_LOAD_MINERING_FOOTER_LIST = 1001;//当前会议查询
    public static final int MSG_LOAD_MINERING_DROPDOWN_LIST = 1002;//当前会议查询
    public static final int MSG_LOAD_MINERING_FOOTER_LIST_AFTER = 1003;//后续会议查询
    public static final int MSG_LOAD_MINERING_DROPDOWN_LIST_AFTER = 1004;//后续会议查询

    /**
     * The view must contain every id looked up in initView, since each lookup result is used
     * without a null check; no data is loaded here, as the first request comes from onResume, a
     * tab click or a gesture.
     */
    public MeetingCenter(View view, Activity context) {
        super();
        this.view = view;
        this.context = context;
        initView();
    }

    private void initView() {
        // Assigned before any listener is set, because every request method reads the token, app
        // id and user id from it.
        preference = BaseSharedPreferences.getInstance(context);
        currentLayout = (LinearLayout) view.findViewById(R.id.activity_goldeyes_meeting_list_current_layout);
        currentLayout.setOnClickListener(this);
        currentTv = (TextView) view.findViewById(R.id.activity_goldeyes_meeting_list_current_tv);
        currentImag = (ImageView) view.findViewById(R.id.activity_goldeyes_meeting_list_current_divider);
        afterLayout = (LinearLayout) view.findViewById(R.id.activity_goldeyes_meeting_list_after_layout);
        afterLayout.setOnClickListener(this);
        afterTv = (TextView) view.findViewById(R.id.activity_goldeyes_meeting_list_after_tv);
        afterImag = (ImageView) view.findViewById(R.id.activity_goldeyes_meeting_list_after_divider);
        addBtn = (TextView) view.findViewById(R.id.activity_goldeyes_meeting_add_btn);
        addBtn.setOnClickListener(this);
        myListview = (DropdownRefreshListView) view.findViewById(R.id.activity_goldeyes_meeting_list_lv);
        afterListView = (DropdownRefreshListView) view.findViewById(R.id.activity_goldeyes_meeting_list_after_lv);
        loadView = (TipsLoadingView) view.findViewById(R.id.tips);
        // Both adapters receive the shared handler, whose CANCEL_BTN cases expect msg.obj to be a
        // MeetingCenterModel, and a tag that matches the "current"/"after" strings
        // createDeleteDialog passes to deleteDate.
        adapter = new MeetingCenterAdapter(context, meetingTotalList, "current", handler);
        myListview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        afterAdapter = new MeetingCenterAdapter(context, afterTotalList, "after", handler);
        afterListView.setAdapter(afterAdapter);
        afterAdapter.notifyDataSetChanged();
        // A pull-down refresh reloads from page one; FOOTER_REFRESH makes the reply clear and
        // rebuild the list instead of appending.
        myListview.setonRefreshListener(new DropdownRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadType = MeetingCenter.FOOTER_REFRESH;
                getData(MeetingCenter.LOAD_PAGE_ONE);
            }
        });
        // A lazy load keeps the page counter and uses DROPDOWN_REFRESH, so the reply is appended
        // after the rows already shown.
        myListview.setOnLazyLoadListener(new DropdownRefreshListView.OnLazyLoadListener() {
            @Override
            public void onLoadMore() {
                loadType = MeetingCenter.DROPDOWN_REFRESH;
                getData(MeetingCenter.LOAD_DEF);
            }
        });
        // Same pairing for the after tab, stored in afterLoadType so the two tabs never share a
        // load type.
        afterListView.setonRefreshListener(new DropdownRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                afterLoadType = MeetingCenter.FOOTER_REFRESH;
                getAfterData(MeetingCenter.LOAD_PAGE_ONE);
            }
        });
        afterListView.setOnLazyLoadListener(new DropdownRefreshListView.OnLazyLoadListener() {
            @Override
            public void onLoadMore() {
                afterLoadType = MeetingCenter.DROPDOWN_REFRESH;
                getAfterData(MeetingCenter.LOAD_DEF);
            }
        });
    }

    private BaseSharedPreferences preference;

    /**
     * Builds one page request for the current tab; the reply comes back asynchronously as a
     * message to handler, never as a return value.
     */
    private void getData(int page) {
        loadView.showTips(true, 20000);
        ParRequest request = new ParRequest();
        request.setSendUrl(AppConstant.REQUEST_URL + "meeting/");
        request.setMethod("getMeetingList.action");
        request.setToken_id(preference.getTokenId());
        request.setAppId(preference.getAppId());
        // The page counter only advances in the handler after a reply, so two lazy loads sent
        // before the first reply both send the same startNum.
        if (page == 0) {
            adapter.resetPage();
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Every body value is sent as a string, so numbers are joined with the empty string here.
        map.put("startNum", adapter.getPage() + "");
        map.put("getNum", 10 + "");
        // conferenceType "1" selects the current tab's meetings; getAfterData sends "2" for the
        // same action.
        map.put("conferenceType", "1");
        map.put("userAccountId", preference.getUserId());
        request.setBody(map);
        Log.i("loadType", "loadType:" + loadType + ",FOOTER_REFRESH:" + FOOTER_REFRESH + ",DROPDOWN_REFRESH:" + DROPDOWN_REFRESH);
        // The message code decides which handler case parses the reply, and that case casts
        // msg.obj to MeetingCenterResult, the class passed here.
        if (loadType == FOOTER_REFRESH) {
            TaskEngineInvoke.invoke(MSG_LOAD_MINERING_FOOTER_LIST, request, MeetingCenterResult.class, handler);
        } else if (loadType == DROPDOWN_REFRESH) {
            TaskEngineInvoke.invoke(MSG_LOAD_MINERING_DROPDOWN_LIST, request, MeetingCenterResult.class, handler);
        }
    }

    /**
     * After-tab mirrors of adapter, myListview, meetingList, meetingTotalList and loadType, used
     * the same way by getAfterData and the two AFTER handler cases.
     */
    private MeetingCenterAdapter afterAdapter;
    private DropdownRefreshListView afterListView;
    private List<MeetingCenterModel> afterList = new ArrayList<MeetingCenterModel>();
    List<MeetingCenterModel> afterTotalList = new ArrayList<MeetingCenterModel>();
    private int afterLoadType = FOOTER_REFRESH;

    /**
     * Same request as getData except for conferenceType "2", afterAdapter's page counter and the
     * AFTER message codes.
     */
    private void getAfterData(int page) {
        loadView.showTips(true, 20000);
        ParRequest request = new ParRequest();
        request.setSendUrl(AppConstant.REQUEST_URL + "meeting/");
        request.setMethod("getMeetingList.action");
        request.setToken_id(preference.getTokenId());
        request.setAppId(preference.getAppId());
        if (page == 0) {
            afterAdapter.resetPage();
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("startNum", afterAdapter.getPage() + "");
        map.put("getNum", 10 + "");
        map.put("conferenceType", "2");
        map.put("userAccountId", preference.getUserId());
        request.setBody(map);
        Log.i("loadType", "loadType:" + afterLoadType + ",FOOTER_REFRESH:" + FOOTER_REFRESH + ",DROPDOWN_REFRESH:" + DROPDOWN_REFRESH);
        if (afterLoadType == FOOTER_REFRESH) {
            TaskEngineInvoke.invoke(MSG_LOAD_MINERING_FOOTER_LIST_AFTER, request, MeetingCenterResult.class, handler);
        } else if (afterLoadType == DROPDOWN_REFRESH) {
            TaskEngineInvoke.invoke(MSG_LOAD_MINERING_DROPDOWN_LIST_AFTER, request, MeetingCenterResult.class, handler);
        }
    }

    /**
     * Sends one cancelMeeting.action request for a single conferenceId; only "current" routes the
     * reply to DELETE_SUCCESS_CURRENT, and any other tag goes to DELETE_SUCCESS_AFTER.
     */
    private void deleteDate(String conferenceId, String tag) {
        // Makes the tips view visible directly instead of calling showTips; the delete reply cases
        // hide it again with hideTips.
        loadView.setVisibility(View.VISIBLE);
        ParRequest request = new ParRequest();
        request.setSendUrl(AppConstant.REQUEST_URL + "meeting/");
        request.setMethod("cancelMeeting.action");
        request.setToken_id(preference.getTokenId());
        request.setAppId(preference.getAppId());
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("conferenceId", conferenceId);
        request.setBody(map);
        if (tag.equals("current")) {
            TaskEngineInvoke.invoke(AppConstant.DELETE_SUCCESS_CURRENT, request, ResetResult.class, handler);
        } else {
            TaskEngineInvoke.invoke(AppConstant.DELETE_SUCCESS_AFTER, request, ResetResult.class, handler);
        }
    }

    /**
     * Codes for a cancel tap on a list row; msg.obj must carry that row's MeetingCenterModel.
     */
    public static final int CANCEL_BTN_CURRENT = 1010;//取消会议list项中的按钮(当前)
    public static final int CANCEL_BTN_AFTER = 1011;//取消会议list项中的按钮(后续)
    /**
     * Kept from the cancel tap until the delete reply, because that reply removes whichever model
     * is stored here at that moment.
     */
    protected MeetingCenterModel modelCurrent;// 数据model
    protected MeetingCenterModel modelAfter;// 数据model
    /**
     * Created as a field initializer, so it already exists when the constructor's initView hands
     * it to the adapters; the no-argument Handler binds to the Looper of the thread that builds
     * this object.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CANCEL_BTN_CURRENT:
                    // Stored before the dialog opens so the DELETE_SUCCESS_CURRENT case can remove
                    // the same object by reference after the server confirms.
                    modelCurrent = (MeetingCenterModel) msg.obj;
                    createDeleteDialog(modelCurrent, "current");
                    break;
                case CANCEL_BTN_AFTER:
                    modelAfter = (MeetingCenterModel) msg.obj;
                    createDeleteDialog(modelAfter, "after");
                    break;
                // Reply to a page-one load of the current list; a null result, a nonzero errorCode
                // or a null data list each end in a toast, and every reply ends the refresh.
                case MSG_LOAD_MINERING_FOOTER_LIST:
                    Log.i("111", "foot");
                    // Every list reply hides the tips first, whichever branch follows.
                    loadView.hideTips();
                    MeetingCenterResult resultMeet = (MeetingCenterResult) msg.obj;
                    if (resultMeet != null) {
                        int code = resultMeet.errorCode;
                        if (code == 0) {
                            // The null check below reads the field just set, so a reply whose data
                            // is null is treated like the end of the list.
                            meetingList = resultMeet.data;
                            // The offset advances only when data came, as in the DROPDOWN case.
                            if (MeetingCenter.this.meetingList != null) {
                                adapter.nextPage();
                                // 更新数据
                                if (meetingList.size() == 0) {
                                    Toast.makeText(context, "没有更多的信息了", Toast.LENGTH_SHORT).show();
                                    myListview.loadEnd();
                                } else {
                                    // Cleaning happens only when the reply has rows, and only in
                                    // the page-one cases; the append cases add rows without it.
                                    adapter.clean();
                                    // Friend meetings from MainActivity's static state are added
                                    // only once their load has finished and the list is not empty;
                                    // they go after the server's rows for this page.
                                    if (MainActivity.friendDataLoadSuccess) {
                                        if (MainActivity.friendMeetingList.size() > 0) {
                                        	// Friend meetings are appended to the page only when
                                        	// the first one is not already listed (the same
                                        	// objects each time, so later pages skip them); this
                                        	// mutates the reply's own data list.
                                        	if(!meetingTotalList.contains(MainActivity.friendMeetingList.get(0))) {
                                        		for (int i = 0; i < MainActivity.friendMeetingList.size(); i++) {
                                        			meetingList.add(MainActivity.friendMeetingList.get(i));
                                        		}
                                        	}
                                        }
                                    }
                                    // The page's rows, friend meetings included, are appended to
                                    // the total list, which is then given back to the adapter
                                    // before it is told to redraw.
                                    meetingTotalList.addAll(meetingList);
                                    adapter.setmyTimesList(meetingTotalList);
                                    adapter.notifyDataSetChanged();
                                    myListview.loadSuccess();
                                }
                            } else {
                                // errorCode 0 with null data gets the same no-more-data handling
                                // as an empty page.
                                myListview.loadEnd();
                                Toast.makeText(context, "没有更多信息了", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A nonzero errorCode shows the server's errorMsg and leaves the list
                            // untouched.
                            Toast.makeText(context, resultMeet.errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A null reply object gets a generic retry toast.
                        Toast.makeText(context, "数据异常，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                    // 进行收尾工作
                    myListview.onRefreshComplete();// 下拉刷新完成
                    // These two calls run after every page-one reply, including the error paths,
                    // so the pull-down indicator always closes; the lazy-load cases do not call
                    // them.
                    myListview.reset();// 重置
                    break;

                // Reply to a lazy load of the current tab: it advances the page and appends
                // without cleaning, so earlier pages stay above the new rows.
                case MSG_LOAD_MINERING_DROPDOWN_LIST:
                    Log.i("111", "drop:");
                    loadView.hideTips();
                    MeetingCenterResult resultMeet2 = (MeetingCenterResult) msg.obj;
                    if (resultMeet2 != null) {
                        int code = resultMeet2.errorCode;
                        if (code == 0) {
                            meetingList = resultMeet2.data;
                            if (MeetingCenter.this.meetingList != null) {
                                Log.i("drop:", "meetingList:" + meetingList.size());
                                adapter.nextPage();
                                if (meetingList.size() == 0) {
                                    Toast.makeText(context, "没有更多的信息了", Toast.LENGTH_SHORT).show();
                                    myListview.loadEnd();
                                } else {//生成list
                                    if (MainActivity.friendDataLoadSuccess) {
                                        if (MainActivity.friendMeetingList.size() > 0) {
                                        	// On pages after the first, the friend meetings are
                                        	// normally already in meetingTotalList, so this check
                                        	// skips them.
                                        	if(!meetingTotalList.contains(MainActivity.friendMeetingList.get(0))) {
                                        		for (int i = 0; i < MainActivity.friendMeetingList.size(); i++) {
                                        			meetingList.add(MainActivity.friendMeetingList.get(i));
                                        		}
                                        	}
                                        }
                                    }
                                    meetingTotalList.addAll(meetingList);
                                    adapter.setmyTimesList(meetingTotalList);
                                    adapter.notifyDataSetChanged();
                                    myListview.loadSuccess();
                                }
                            } else {
                                myListview.loadEnd();
                                Toast.makeText(context, "没有更多信息了", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, resultMeet2.errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "数据异常，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Page-one reply for the after tab; it follows the current-tab case step for step
                // but never adds friend meetings.
                case MSG_LOAD_MINERING_FOOTER_LIST_AFTER:
                    Log.i("111", "foot");
                    loadView.hideTips();
                    MeetingCenterResult resultMeetAf = (MeetingCenterResult) msg.obj;
                    if (resultMeetAf != null) {
                        int code = resultMeetAf.errorCode;
                        if (code == 0) {
                            afterList = resultMeetAf.data;
                            if (MeetingCenter.this.afterList != null) {
                                afterAdapter.nextPage();
                                if (afterList.size() == 0) {
                                    Toast.makeText(context, "没有更多的信息了", Toast.LENGTH_SHORT).show();
                                    afterListView.loadEnd();
                                } else {//生成list
                                    // Cleans only when rows arrived, as in the current tab's
                                    // page-one case.
                                    afterAdapter.clean();
                                    afterTotalList.addAll(afterList);
                                    afterAdapter.setmyTimesList(afterTotalList);
                                    afterAdapter.notifyDataSetChanged();
                                    afterListView.loadSuccess();
                                }
                            } else {
                                afterListView.loadEnd();
                                Toast.makeText(context, "没有更多信息了", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, resultMeetAf.errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "数据异常，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                    afterListView.onRefreshComplete();// 下拉刷新完成
                    afterListView.reset();// 重置
                    break;
                // Lazy-load reply for the after tab; it appends to afterTotalList and, like the
                // current tab's append case, does not close the refresh.
                case MSG_LOAD_MINERING_DROPDOWN_LIST_AFTER:
                    Log.i("111", "drop:");
                    loadView.hideTips();
                    MeetingCenterResult resultMeetAfter2 = (MeetingCenterResult) msg.obj;
                    if (resultMeetAfter2 != null) {
                        int code = resultMeetAfter2.errorCode;
                        if (code == 0) {
                            afterList = resultMeetAfter2.data;
                            if (MeetingCenter.this.afterList != null) {
                                Log.i("drop:", "afterList:" + afterList.size());
                                afterAdapter.nextPage();
                                if (afterList.size() == 0) {
                                    Toast.makeText(context, "没有更多的信息了", Toast.LENGTH_SHORT).show();
                                    afterListView.loadEnd();
                                } else {
                                    afterTotalList.addAll(afterList);
                                    afterAdapter.setmyTimesList(afterTotalList);
                                    afterAdapter.notifyDataSetChanged();
                                    afterListView.loadSuccess();
                                }
                            } else {
                                afterListView.loadEnd();
                                Toast.makeText(context, "没有更多信息了", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, resultMeetAfter2.errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "数据异常，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Reply to a cancel in the after tab; on success the stored row is removed locally
                // and nothing is reloaded.
                case AppConstant.DELETE_SUCCESS_AFTER:
                    loadView.hideTips();
                    ResetResult resultA = (ResetResult) msg.obj;
                    if (resultA != null) {
                        // Integer.valueOf takes either an int or a numeric string; if errorCode is
                        // a string that is not a number, this throws NumberFormatException.
                        int errorCode = Integer.valueOf(resultA.errorCode);
                        if (errorCode == 0) {
                            Toast.makeText(context, "会议撤销成功", Toast.LENGTH_SHORT).show();
                            // List.remove(Object) drops the first element equal to modelAfter and
                            // does nothing if it is no longer in the list.
                            afterTotalList.remove(modelAfter);
                            afterAdapter.setmyTimesList(afterTotalList);
                            afterAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, resultA.errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Same handling for the current tab, removing modelCurrent from meetingTotalList.
                case AppConstant.DELETE_SUCCESS_CURRENT:
                    loadView.hideTips();
                    ResetResult resultC = (ResetResult) msg.obj;
                    if (resultC != null) {
                        int errorCode = Integer.valueOf(resultC.errorCode);
                        if (errorCode == 0) {
                            Toast.makeText(context, "会议撤销成功", Toast.LENGTH_SHORT).show();
                            meetingTotalList.remove(modelCurrent);
                            adapter.setmyTimesList(meetingTotalList);
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, resultC.errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * The listeners capture model and tag, so the model passed in is the one whose conferenceId is
     * sent; the negative button's listener is empty, and the dialog closes when either button is
     * tapped.
     */
    private void createDeleteDialog(final MeetingCenterModel model, final String tag) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle("是否删除该条会议记录").setPositiveButton(
                "确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        deleteDate(model.conferenceId, tag);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {// 点击“取消”按钮关闭对话框
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                }).create();
        dialog.show();
    }

    /**
     * false means the current tab is shown and true means the after tab; onResume reads it to
     * decide which list to reload.
     */
    private boolean current_mode = false;

    /**
     * Handles both the screen's own buttons and the popup rows, since createDidlog registers this
     * object as the listener for each row.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Each popup row starts one activity and then dismisses the popup, which exists by
            // then because these rows are only reachable through createDidlog.
            case R.id.activity_goldeyes_meeting_popup_join_layout://快速入会
                Intent joinIntent = new Intent(context, MeetingJoinActivity.class);
                context.startActivity(joinIntent);
                popupWindow.dismiss();
                break;

            case R.id.activity_goldeyes_meeting_popup_call_layout:
                context.startActivity(new Intent(context, ContactEditNewTreeActivity.class));
                popupWindow.dismiss();
                break;
            case R.id.activity_goldeyes_meeting_popup_history_layout:
                Intent historyIntent = new Intent(context, MeetingHistoryActivity.class);
                context.startActivity(historyIntent);
                popupWindow.dismiss();
                break;
            // The add button opens the popup of actions anchored below it.
            case R.id.activity_goldeyes_meeting_add_btn:
                createDidlog();
                break;
            // Switching to the current tab restyles both tab headers, swaps which list is visible,
            // cleans the adapter and requests page one again, so each tab switch refetches from
            // the server.
            case R.id.activity_goldeyes_meeting_list_current_layout:
                current_mode = false;
                Log.i("meetCenter", "current:" + meetingTotalList.size());
                currentTv.setTextColor(context.getResources().getColor(R.color.gold_tv));
                currentImag.setBackground(context.getResources()
                        .getDrawable(R.drawable.activity_goldeyes_meet_list_yellow_divider));
                afterTv.setTextColor(context.getResources().getColor(R.color.black));
                afterImag.setBackground(context.getResources().getDrawable(
                        R.drawable.activity_goldeyes_meet_list_gray_divider));
                myListview.setVisibility(View.VISIBLE);
                afterListView.setVisibility(View.GONE);
                adapter.clean();
                getData(MeetingCenter.LOAD_PAGE_ONE);
                break;
            // Mirror of the current-tab branch for the after tab; it sets current_mode to true so
            // onResume reloads this tab.
            case R.id.activity_goldeyes_meeting_list_after_layout:
                current_mode = true;
                Log.i("meetCenter", "after:" + afterTotalList.size());
                currentTv.setTextColor(context.getResources().getColor(R.color.black));
                currentImag.setBackground(context.getResources().getDrawable(
                        R.drawable.activity_goldeyes_meet_list_gray_divider));
                afterTv.setTextColor(context.getResources().getColor(R.color.gold_tv));
                afterImag.setBackground(context.getResources().getDrawable(
                        R.drawable.activity_goldeyes_meet_list_yellow_divider));
                myListview.setVisibility(View.GONE);
                afterListView.setVisibility(View.VISIBLE);
                afterAdapter.clean();
                getAfterData(MeetingCenter.LOAD_PAGE_ONE);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new popup on each call, with this object as the click listener for its three rows,
     * and shows it under addBtn.
     */
    public void createDidlog() {
        popupWindow = new PopupWindow(context);
        View viewPop = LayoutInflater.from(context).inflate(R.layout.activity_goldeyes_meeting_popup,
                null);
        LinearLayout joinLayout = (LinearLayout) viewPop
                .findViewById(R.id.activity_goldeyes_meeting_popup_join_layout);
        joinLayout.setOnClickListener(this);
        LinearLayout callLayout = (LinearLayout) viewPop
                .findViewById(R.id.activity_goldeyes_meeting_popup_call_layout);
        callLayout.setOnClickListener(this);
        LinearLayout historyLayout = (LinearLayout) viewPop
                .findViewById(R.id.activity_goldeyes_meeting_popup_history_layout);
        historyLayout.setOnClickListener(this);
        // A background drawable together with setFocusable and setOutsideTouchable lets a tap
        // outside the popup or the back key close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(viewPop);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.showAsDropDown(addBtn);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Meant to be called when the host screen resumes; it always issues exactly one page-one
     * request, for a single tab.
     */
    public void onResume() {
        // IS_PLAN is a static flag that is cleared here, so the forced switch to the after tab
        // happens once per setting.
        if (AppConstant.IS_PLAN) {
            AppConstant.IS_PLAN = false;
            current_mode = true;
            // Set explicitly so the reply goes to the page-one case and replaces the after list
            // instead of appending to it.
            afterLoadType = FOOTER_REFRESH;
            afterAdapter.clean();
            getAfterData(MeetingCenter.LOAD_PAGE_ONE);
            currentTv.setTextColor(context.getResources().getColor(R.color.black));
            currentImag.setBackground(context.getResources().getDrawable(
                    R.drawable.activity_goldeyes_meet_list_gray_divider));
            afterTv.setTextColor(context.getResources().getColor(R.color.gold_tv));
            afterImag.setBackground(context.getResources().getDrawable(
                    R.drawable.activity_goldeyes_meet_list_yellow_divider));
            myListview.setVisibility(View.GONE);
            afterListView.setVisibility(View.VISIBLE);
        } else {
            // Without the flag, only the tab picked by current_mode is cleaned and reloaded; the
            // hidden tab keeps its rows until it is shown again.
            if (current_mode) {
                afterAdapter.clean();
                getAfterData(MeetingCenter.LOAD_PAGE_ONE);
            } else {
                adapter.clean();
                getData(MeetingCenter.LOAD_PAGE_ONE);
            }
        }

    }
}
