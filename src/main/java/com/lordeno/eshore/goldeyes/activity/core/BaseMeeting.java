/*
 * Picks and applies the on-screen video layout for a conference view. It tracks the meeting mode
 * and the local user's roles, chooses an arrangement of video views, limits which remote streams
 * are accepted, and pushes the arrangement to the GL renderer and, in most modes, to the server.
 * Callers pass in views through onCreate and setJSTHintLayout, then report the mode through
 * setCurrentMode and the participants through setParticipantList; both only post a delayed Handler
 * message, and the handler later runs controlLayout. For each frame, updateOneFrame pulls every
 * stream from the session mediator, and renderScene maps it to a renderer slot using
 * currentViewCount and the slide offsets.
 */
package com.lordeno.eshore.goldeyes.activity.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.drawable.AnimationDrawable;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.oblerex.jst.R;
import com.oblerex.jst.data.GrobalParams;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import com.oblerex.jst.service.VideoData;
import com.oblerex.jst.util.BaseView;
import com.oblerex.jst.util.BaseView.VIEWS;
import com.oblerex.jst.util.ConfConstValueDefine.AcuVideoSessionColorSpace;
import com.oblerex.jst.util.ConfConstValueDefine.ViewLayoutID;
import com.oblerex.jst.util.ConfConstValueDefine.commd_id;
import com.oblerex.jst.util.ConferenceSession;
import com.oblerex.jst.util.GLRenderer;
import com.oblerex.jst.util.ParticipantEntity;
import com.lordeno.eshore.goldeyes.MainActivity;
import com.lordeno.eshore.goldeyes.util.BaseSharedPreferences;

import java.util.List;

public class BaseMeeting implements View.OnClickListener {
	/**
	 * Mode codes compared against the value given to setCurrentMode; a value matching none of them
	 * makes controlLayout and layoutChange do nothing.
	 */
	private final static int MEETING_TEACHING = 0;// 教学授课模式
	private final static int MEETING_GROUP = 1;// 小组讨论
	private final static int MEETING_BIN = 3;// 大型会议
	private final static int MEETING_VIDEO = 4;// 视频授课

	/**
	 * Static finals are computed once when the class is initialized, so later changes to winWidth
	 * or winHeight are not seen; for example, a width of 1080 gives 180 pixels.
	 */
	private final static int FLING_GAB = MainActivity.winWidth / 6;// 大于此值触发快速滑动事件
	private final static int FLING_GAB_VERTICAL = MainActivity.winHeight / 3;// 大于此值触发快速滑动事件

	/**
	 * The button whose visibility message 17 keeps updating; it is set in onCreate, which must run
	 * before that message first fires.
	 */
	private View mBaseLayoutBB;

	private ProgressDialog mDialog;
	private Context mContext;

	public BaseMeeting(Context context) {
		mContext = context;
		mDialog = new ProgressDialog(context);
		// With cancel disabled, the back key cannot close the dialog; only dismissDialog or
		// message 85 closes it.
		mDialog.setCancelable(false);

		sharePreference = BaseSharedPreferences.getInstance(mContext);
	}

	private RelativeLayout jst_hint_layout;
	private RelativeLayout isfirstLayout;
	BaseSharedPreferences sharePreference;
	private View image_hint;

	/**
	 * The two buttons inside the hint layout report to this object's onClick; isfist is the layout
	 * whose visibility decides in layoutChangeScene whether a hint may appear.
	 */
	public void setJSTHintLayout(RelativeLayout layout, RelativeLayout isfist) {
		jst_hint_layout = layout;
		image_hint = jst_hint_layout.findViewById(R.id.image_hint);
		isfirstLayout = isfist;
		layout.findViewById(R.id.cancle_hint).setOnClickListener(this);
		layout.findViewById(R.id.next_no_hint).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Cancel only hides the hint, while next_no_hint also stores a flag for the current
		// orientation, so layoutChangeScene no longer shows that orientation's hint.
		if (view.getId() == R.id.cancle_hint) {
			jst_hint_layout.setVisibility(View.GONE);
		} else if (view.getId() == R.id.next_no_hint) {
			if (isHorOrVer) {
				sharePreference.setIsHorHint(true);
			} else {
				sharePreference.setIsVerHint(true);
			}
			jst_hint_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * True after a horizontal multi-view layout and false after a vertical slide layout; it
	 * chooses which hint flag onClick stores.
	 */
	private boolean isHorOrVer = true;
	private int currentMode = MEETING_TEACHING;
	private BaseView.VIEWS currentView = VIEWS.VIEW_1V;// 判断布局模式
	/**
	 * Encoding used by layoutChange: 1, 2 and 4 are view counts, -1 and -2 are the slide layouts,
	 * and -3 is unknown; values above 2 mean horizontal paging and -2 means vertical paging.
	 */
	private int currentViewCount = 1;// 状态布局[1 2 4 1s 2s 3]

	private GLRenderer mRenderer;
	private GLSurfaceView mGLView; // Use to refresh UI
	private List<ParticipantEntity> participantlist;
	private boolean isPresenter = true;
	private boolean isMainMeeting = false;// 是否当前账号是大会议室的主持人
	private int videoTrueCount = 0;

	public VIEWS getCurrentView() {
		return currentView;
	}

	/**
	 * Both role flags are reset before the scan, so a user who is not in the list, or a null or
	 * empty list, leaves both false. Only the first entry whose name equals DisplayName is
	 * checked: image_col_2 of 9 sets isPresenter and image_col_1 of 16 sets isMainMeeting.
	 */
	public void setParticipantList(List<ParticipantEntity> plist) {
		participantlist = plist;

		Log.e("baseMeeting", "  当前会议参与者 ："
				+ GrobalParams.GetInstance().DisplayName);
		isPresenter = false;
		isMainMeeting = false;
		if (participantlist != null && participantlist.size() > 0) {
			for (int i = 0; i < participantlist.size(); i++) {
				if (GrobalParams.GetInstance().DisplayName
						.equals(participantlist.get(i).name)) {
					if (participantlist.get(i).image_col_2 == 9) {
						isPresenter = true;
					}
					if (participantlist.get(i).image_col_1 == 16) {
						isMainMeeting = true;
					}
					break;
				}
			}
		}
		// 通知刷新用户状态
		if (!myHandler.hasMessages(88)) {
			// The hasMessages check merges bursts: several list updates within 1.5 s produce one
			// controlLayout run, and that run reads the latest list.
			myHandler.sendEmptyMessageDelayed(88, 1500);// 延迟改变
		}
	}

	/**
	 * A Handler built without a Looper uses the looper of the constructing thread, so this object
	 * must be created on a thread that has one, normally the UI thread.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Re-posts itself every 1000 ms with no stop condition. In a big meeting only the
			// presenter sees the button; in every other mode it is always visible.
			case 17:
				if (currentMode == MEETING_BIN) {
					if (isPresenter) {
						mBaseLayoutBB.setVisibility(View.VISIBLE);
					} else {
						mBaseLayoutBB.setVisibility(View.GONE);
					}
				} else {
					mBaseLayoutBB.setVisibility(View.VISIBLE);
				}
				myHandler.sendEmptyMessageDelayed(17, 1000);
				break;
			case 85:
				dismissDialog();
				break;
			case 86: // 抢回主讲人操作
				Log.e("baseMeeting", "抢回主讲人操作   延迟得到真正 主讲人的权限 "+ isPresenter);
				// isPresenter is read when the delayed message runs, not when it is posted, so a
				// role change that arrives within the delay is taken into account.
				if (isPresenter) {
					controlLayout();
				}
				break;
			case 87: // 场景变化
				Log.e("baseMeeting", "切换场景的操作   延迟得到真正的操作  此时主讲人的权限 "+ isPresenter);
				if (isPresenter) {
					controlLayout();
				}
				break;
			case 88: // 参与者列表有状态改变
				Log.e("baseMeeting", "用户列表中有状态改变  此时主讲人的权限 "+ isPresenter);
				// In big meetings every participant recomputes the layout. In the other modes only
				// the presenter does, because that path also sends the sync view id to the server.
				if (isPresenter||currentMode==MEETING_BIN) {
					controlLayout();
				}
				break;
			}
		}
	};

	// 给布局逻辑进行控制的总方法
	private void controlLayout() {
		// Each branch sets currentViewCount before calling the per-mode method, because that
		// method branches on the count rather than on its argument.
		switch (currentMode) {
		// 教学授课
		case MEETING_TEACHING:
			// The presenter's own speaking flag is ignored. For example, with A (image_col_2 9,
			// speaking) and B (speaking), B counts and two views are chosen; with only A speaking,
			// one view is chosen.
			boolean hasSpeaker = false;
			if (participantlist != null && participantlist.size() > 0) {
				for (int i = 0; i < participantlist.size(); i++) {
					// Only a speaker who is not the presenter switches to two views, and the
					// server layout id follows.
					if ((participantlist.get(i).image_col_2 != 9)
							&& participantlist.get(i).is_speaker) {
						hasSpeaker = true;
						break;
					}
				}
			}
			// Both branches below overwrite this initial value.
			int ser_teachidviewid = ViewLayoutID.e_1VideoView;
			Log.e("baseMeeting", "教学授课是否有发言者 ======= " + hasSpeaker);
			if (hasSpeaker) {
				currentViewCount = 2;
				currentView = VIEWS.VIEW_2V;
				ser_teachidviewid = ViewLayoutID.e_2VideoView;
			} else {
				currentViewCount = 1;
				currentView = VIEWS.VIEW_1V;
				ser_teachidviewid = ViewLayoutID.e_1VideoView;
			}
			// Order matters: first local state and stream filters, then the local renderer, then
			// the server view id.
			layoutChangeTeaching(currentView);
			changeLocalLayout(currentView);
			changeOtherLayout(ser_teachidviewid);
			break;
		// 小组讨论
		case MEETING_GROUP:
			currentViewCount = 2;
			currentView = VIEWS.VIEW_2V;
			layoutChangeGroup(currentView);

			changeLocalLayout(currentView);
			// 用画中画
			changeOtherLayout(ViewLayoutID.e_2VideoView);
			break;
		// 大会议
		case MEETING_BIN:
			// The check mirrors the teaching case but skips entries whose image_col_1 is 16. A
			// user with isMainMeeting always gets two views, whether or not anyone is speaking.
			hasSpeaker = false;
			if (participantlist != null && participantlist.size() > 0) {
				for (int i = 0; i < participantlist.size(); i++) {
					if ((participantlist.get(i).image_col_1 != 16)
							&& participantlist.get(i).is_speaker) {
						hasSpeaker = true;
						break;
					}
				}
			}
			if (isMainMeeting) {
				currentViewCount = 2;
				currentView = VIEWS.VIEW_2V;
			} else {
				if (hasSpeaker) {
					currentViewCount = 2;
					currentView = VIEWS.VIEW_2V;
				} else {
					currentViewCount = 1;
					currentView = VIEWS.VIEW_1V;
				}
			}
			Log.e("baseMeeting", "大型会议当前是否为主会场 " + isMainMeeting
					+ " 是否存在主会场和发言者不同一个人的发言者 " + hasSpeaker);
			// Big meetings switch only the local renderer; no view id is sent to the server.
			layoutChangeBig(currentView);
			changeLocalLayout(currentView);
			break;
		// 视频授课
		case MEETING_VIDEO:
			currentViewCount = 2;
			currentView = VIEWS.VIEW_2V;
			layoutChangeVideo(currentView);
			changeLocalLayout(currentView);
			changeOtherLayout(ViewLayoutID.e_2VideoView);
			break;
		}
	}

	/**
	 * The count is set first because the per-mode methods read it. A VIEWS value not listed here
	 * keeps the previous count.
	 */
	public void layoutChange(VIEWS cv, View mLayoutBB, View mPopView) {
		switch (cv) {
		case VIEW_UNKNOWN:
			currentViewCount = -3;
			break;
		case VIEW_1V:
			currentViewCount = 1;
			break;
		case VIEW_2V:
			currentViewCount = 2;
			break;
		case VIEW_4V:
			currentViewCount = 4;
			break;
		case VIEW_1V_S:
			currentViewCount = -1;
			break;
		case VIEW_2V_S:
			currentViewCount = -2;
			break;
		}

		switch (currentMode) {
		case MEETING_TEACHING:
			layoutChangeTeaching(cv);
			break;
		case MEETING_GROUP:
			layoutChangeGroup(cv);
			break;
		case MEETING_BIN:
			layoutChangeBig(cv);
			break;
		case MEETING_VIDEO:
			layoutChangeVideo(cv);
			break;
		}
	}

	// 通用布局改变，并在首次时显示横/竖滑动提示
	private void layoutChangeScene(VIEWS cv, String meetingMode) {
		// Unlike the per-mode methods, this version treats both -1 and -2 as slide layouts and
		// accepts streams 0, 1 and 2 there.
		Log.e("baseMeeting", "-----布局改变  == meetingMode: " + meetingMode
				+ "  当前视频帧数  " + currentViewCount);
		viewSmoothCount = 0;// 场景变化初位置为0
		viewSmoothCountVertical = 0;// 场景变化初位置为0
		isSlide = false;// 场景变化默认为不是纵向
		// Only two views are drawn, but accepted streams are narrowed to 0 and 1; renderScene then
		// uses viewSmoothCount to pick which pair is shown.
		if (currentViewCount > 2) {// 三画面
			currentView = VIEWS.VIEW_2V;
			banAcceptVideo(0, 1);
			isHorOrVer = true;
		} else if (currentViewCount != -2 && currentViewCount != -1) {
			currentView = cv;
			ConferenceSession.m_confMediator.FilterUserVideo(0, true);
			ConferenceSession.m_confMediator.FilterUserVideo(1, true);
		} else {
			currentView = VIEWS.VIEW_1V_S;
			isSlide = true;// 场景变化为纵向
			ConferenceSession.m_confMediator.FilterUserVideo(0, true);
			ConferenceSession.m_confMediator.FilterUserVideo(1, true);
			ConferenceSession.m_confMediator.FilterUserVideo(2, true);
			isHorOrVer = false;
		}

		// Big meetings cap the layout at two views even when more were requested.
		if (currentMode == MEETING_BIN && currentViewCount > 2) {
			currentView = VIEWS.VIEW_2V;
			currentViewCount = 2;
			banAcceptVideo(0, 1);
		}

		// A hint appears only while isfirstLayout is hidden and the stored flag for that
		// orientation is unset. The cast works because the background was just set to an animation
		// resource.
		if (currentViewCount > 2 && isfirstLayout.getVisibility() == View.GONE) {
			if (!sharePreference.getIsHorHint()) {
				jst_hint_layout.setVisibility(View.VISIBLE);
				jst_hint_layout.findViewById(R.id.layout_wenzi)
						.setBackgroundResource(R.drawable.jst_hor_wenzi);
				image_hint.setBackgroundResource(R.anim.jst_hor_ani);
				((AnimationDrawable) image_hint.getBackground()).start();
			}
		} else if (currentViewCount == -2
				&& isfirstLayout.getVisibility() == View.GONE
				&& !sharePreference.getIsVerHint()) {
			jst_hint_layout.setVisibility(View.VISIBLE);
			jst_hint_layout.findViewById(R.id.layout_wenzi)
					.setBackgroundResource(R.drawable.jst_ver_wenzi);
			image_hint.setBackgroundResource(R.anim.jst_ver_ani);
			((AnimationDrawable) image_hint.getBackground()).start();
		}
	}

	/**
	 * In the vertical slide branch, streams 0 and 2 are accepted and stream 1 is rejected. Both
	 * offsets go back to 0, so paging starts over after every layout change.
	 */
	private void layoutChangeTeaching(VIEWS cv) {
		Log.e("baseMeeting", "-----布局改变  == 教学授课");
		viewSmoothCount = 0;// 场景变化初位置为0
		viewSmoothCountVertical = 0;// 场景变化初位置为0
		isSlide = false;// 场景变化默认为不是纵向
		if (currentViewCount > 2) {// 三画面
			currentView = VIEWS.VIEW_2V;
			banAcceptVideo(0, 1);
			isHorOrVer = true;
		} else if (currentViewCount == -2) {// 两画面竖滑
			currentView = VIEWS.VIEW_1V_S;
			isSlide = true;// 场景变化为纵向
			ConferenceSession.m_confMediator.FilterUserVideo(0, true);
			ConferenceSession.m_confMediator.FilterUserVideo(1, false);
			ConferenceSession.m_confMediator.FilterUserVideo(2, true);
			isHorOrVer = false;

		} else {
			currentView = cv;
			ConferenceSession.m_confMediator.FilterUserVideo(0, true);
			ConferenceSession.m_confMediator.FilterUserVideo(1, true);
		}
	}

	// 视频授课
	private void layoutChangeVideo(VIEWS cv) {
		Log.e("baseMeeting", "-----布局改变  == 视频会议");
		viewSmoothCount = 0;// 场景变化初位置为0
		viewSmoothCountVertical = 0;// 场景变化初位置为0
		isSlide = false;// 场景变化默认为不是纵向
		if (currentViewCount > 2) {// 三画面
			currentView = VIEWS.VIEW_2V;
			banAcceptVideo(0, 1);
			isHorOrVer = true;
		} else if (currentViewCount == -2) {// 两画面竖滑
			currentView = VIEWS.VIEW_1V_S;
			isSlide = true;// 场景变化为纵向
			ConferenceSession.m_confMediator.FilterUserVideo(0, true);
			ConferenceSession.m_confMediator.FilterUserVideo(1, false);
			ConferenceSession.m_confMediator.FilterUserVideo(2, true);
			isHorOrVer = false;

		} else {
			currentView = cv;
			ConferenceSession.m_confMediator.FilterUserVideo(0, true);
			ConferenceSession.m_confMediator.FilterUserVideo(1, true);
		}
	}

	// 小组讨论
	private void layoutChangeGroup(VIEWS cv) {
		Log.e("baseMeeting", "-----布局改变  == 小组讨论");
		viewSmoothCount = 0;// 场景变化初位置为0
		viewSmoothCountVertical = 0;// 场景变化初位置为0
		isSlide = false;// 场景变化默认为不是纵向
		if (currentViewCount > 2) {// 三画面
			currentView = VIEWS.VIEW_2V;
			banAcceptVideo(0, 1);
			isHorOrVer = true;
		} else if (currentViewCount == -2) {// 两画面竖滑
			currentView = VIEWS.VIEW_1V_S;
			isSlide = true;// 场景变化为纵向
			ConferenceSession.m_confMediator.FilterUserVideo(0, true);
			ConferenceSession.m_confMediator.FilterUserVideo(1, false);
			ConferenceSession.m_confMediator.FilterUserVideo(2, true);
			isHorOrVer = false;

		} else {
			currentView = cv;
			ConferenceSession.m_confMediator.FilterUserVideo(0, true);
			ConferenceSession.m_confMediator.FilterUserVideo(1, true);
		}

		if (currentMode == MEETING_BIN) {// 大会议 主会场
			if (currentViewCount > 2) {// 三画面
				currentView = VIEWS.VIEW_2V;
				currentViewCount = 2;
				banAcceptVideo(0, 1);
			}
		}
	}

	// 大型会议
	private void layoutChangeBig(VIEWS cv) {
		Log.e("baseMeeting", "-----布局改变  ==  大型会议");
		viewSmoothCount = 0;// 场景变化初位置为0
		viewSmoothCountVertical = 0;// 场景变化初位置为0
		isSlide = false;// 场景变化默认为不是纵向
		if (currentViewCount > 2) {// 三画面
			currentView = VIEWS.VIEW_2V;
			banAcceptVideo(0, 1);
			isHorOrVer = true;
		} else if (currentViewCount == -2) {// 两画面竖滑
			currentView = VIEWS.VIEW_1V_S;
			isSlide = true;// 场景变化为纵向
			ConferenceSession.m_confMediator.FilterUserVideo(0, true);
			ConferenceSession.m_confMediator.FilterUserVideo(1, false);
			ConferenceSession.m_confMediator.FilterUserVideo(2, true);
			isHorOrVer = false;

		} else {
			currentView = cv;
			ConferenceSession.m_confMediator.FilterUserVideo(0, true);
			ConferenceSession.m_confMediator.FilterUserVideo(1, true);
		}

	}

	/**
	 * 修改了云端音视频分布的那种显示布局
	 * 
	 * @param ser_view
	 */
	private void changeOtherLayout(final int ser_view) {
		// Posting to a new Handler on the calling thread's looper delays the send until the
		// current message finishes. The payload has the form {"view_id": n}, and the result of
		// SendCommand is not checked.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				json.put("view_id", ser_view);
				SendCommand(commd_id.cmd_set_sync_view, JSONValue.toJSONString(json));
			}
		});
	}

	/**
	 * 改变自己 音视频显示布局的 那四个
	 * 
	 * @param mCurView
	 */
	private void changeLocalLayout(final VIEWS mCurView) {
		// queueEvent runs the switch on the GL thread, where the renderer's state is used. Nothing
		// happens until onCreate has supplied a renderer.
		if (mRenderer != null) {
			mGLView.queueEvent(new Runnable() {
				@Override
				public void run() {
					mRenderer.SwitchViews(mCurView);
				}
			});
		}
	}

	public void onDestroy() {
	}

	public void onTouchLogic(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Deltas are truncated to whole pixels; positive values mean the finger moved right or
		// down.
		int flingGab = (int) (e2.getX() - e1.getX());
		int flingGab_vertical = (int) (e2.getY() - e1.getY());

		touchChangeScene(flingGab, flingGab_vertical);
	}

	private void touchChangeScene(int flingGab, int flingGab_vertical) {
	}

	/*
	 * 只接收编号为 videoX1、videoX2 的视频，过滤其余视频
	 */
	private void banAcceptVideo(int videoX1, int videoX2) {
		Log.e("baseMeeting", videoX1 + "       " + videoX2);
		// Always sets filters for the four slots 0 to 3. For example, banAcceptVideo(0, 1) accepts
		// 0 and 1 and rejects 2 and 3.
		for (int i = 0; i < 4; i++) {
			if (i == videoX1 || i == videoX2) {
				ConferenceSession.m_confMediator.FilterUserVideo(i, true);
			} else {
				ConferenceSession.m_confMediator.FilterUserVideo(i, false);
			}
		}
	}

	/*
	 * 渲染各路视频，并统计有名称的视频数
	 */
	public void updateOneFrame(GLRenderer mRenderer, int videocount) {
		// Streams that the mediator returns as null, including all of them when there is no
		// mediator, are neither rendered nor counted; only named streams add to the count.
		int vtCount = 0;// 过滤 多出来的id
		for (int i = 0; i < videocount; i++) {
			VideoData video = GetVideoData(i);
			if (video != null) {
				renderScene(video, mRenderer, i);
				if (!video.GetName().equals("")) {
					vtCount++;
				}
			}
		}
		videoTrueCount = vtCount;
	}

	/**
	 * Every layout method resets both offsets to 0; renderScene reads them to shift which streams
	 * land in the visible slots.
	 */
	private int viewSmoothCount = 0;// 滑动时布局转换的画面偏移修正值
	private int viewSmoothCountVertical = 0;// 滑动时布局转换的画面偏移修正值

	private boolean isSlide = false;// 横向false 纵向为true

	private void renderScene(VideoData video, GLRenderer mRenderer, int sort) {
		// For example, with viewSmoothCount 1, indexes 1 and 2 are drawn into slots 0 and 1, and
		// every other index is skipped.
		if (currentViewCount > 2) {
			if (video.GetIndex() >= viewSmoothCount
					&& video.GetIndex() <= (viewSmoothCount + 1)) {
				renderFrame(mRenderer, video,
						video.GetIndex() - viewSmoothCount);
			}
		} else if (currentViewCount == -2) {
			// The stream with user id 0 is drawn one slot lower, and only when its list position
			// is at least 2; for example, position 2 goes to slot 1. It is also kept in
			// slideVideo. Any other stream fills slot 0 only if its index equals
			// viewSmoothCountVertical.
			if (video.GetUserId() == 0) {
				if (sort - 1 > 0) {
					slideVideo = video;
					renderFrame(mRenderer, video, sort - 1);
				}
			} else {
				if (video.GetIndex() == viewSmoothCountVertical) {
					renderFrame(mRenderer, video, 0);
				}
			}
		} else {
			// In ordinary layouts the list position is used directly as the renderer slot.
			renderFrame(mRenderer, video, sort);
		}
	}

	VideoData slideVideo = null;

	private void renderFrame(GLRenderer mRenderer, VideoData video, int sort) {
		// The colour space is converted to an Android ImageFormat code before the frame is passed
		// on.
		mRenderer.UpdateOneFrame(sort, video.GetWidth(), video.GetHeight(),
				ColorSpaceCovert(video.GetColorSpace()), video.GetVideoData(),
				video.GetName(), video.IsActiveSpeaker());
	}

	public void isOnclckSevokeSpeaker() {
	}

	public void setIsPresenter(boolean isPresenter) {
	}

	public void setCurrentMode(int currentMode, GLRenderer mRenderer,
			GLSurfaceView mGLView) {
		// Only the mode is stored; layout work is left to the delayed message 87, so it runs with
		// whatever roles exist at that time.
		this.currentMode = currentMode;

		switch (currentMode) {
		case MEETING_TEACHING:
			Log.e("baseMeeting", "---------------------当前教学授课--------------------");
			break;
		case MEETING_GROUP:
			Log.e("baseMeeting", "------------------------当前小组讨论--------------------");
			break;
		case MEETING_BIN:
			Log.e("baseMeeting", "--------------------------当前大型会议--------------------");
			break;
		case MEETING_VIDEO:
			Log.e("baseMeeting", "------------------------当前视频会议--------------------");
			break;
		}
		// Coalesced in the same way as message 88: repeated mode changes within 1.5 s cause a
		// single layout pass.
		if (!myHandler.hasMessages(87)) {
			myHandler.sendEmptyMessageDelayed(87, 1500);// 延迟改变
		}
	}

	public void setMLayoutBBState(View mLayoutBB) {
		mLayoutBB.setBackgroundResource(R.drawable.main_bb_button1);
	}

	public void onCreate(final View mLayoutBB, GLRenderer mRenderer,
			GLSurfaceView mGLView) {
		mBaseLayoutBB = mLayoutBB;
		this.mRenderer = mRenderer;
		this.mGLView = mGLView;
		// The button starts hidden, and the first message 17 shows it 1.5 s later according to
		// mode and role.
		mLayoutBB.setVisibility(View.GONE);
		myHandler.sendEmptyMessageDelayed(17, 1500);
	}

	public BaseView.VIEWS getPopStyleView(BaseView.VIEWS currentView) {
		// Only counts 4 and -2 change the result; for any other count the argument is returned
		// unchanged.
		if (currentViewCount == 4) {
			currentView = VIEWS.VIEW_4V;
		} else if (currentViewCount == -2) {
			currentView = VIEWS.VIEW_2V_S;
		}
		return currentView;
	}

	public boolean SendCommand(int cmd_id, String json_str) {
		// Returns false without sending when no mediator exists.
		return ((ConferenceSession.m_confMediator != null) ? ConferenceSession.m_confMediator
				.SendCommand(cmd_id, json_str) : false);
	}

	public VideoData GetVideoData(int index)
	{
		return ((ConferenceSession.m_confMediator != null) ? 
				ConferenceSession.m_confMediator.GetVideoData(index) : null);
	}

	private int ColorSpaceCovert(int acuColorSpace) {
		int result = 0;

		// Unknown colour space codes fall through to the default constant.
		switch (acuColorSpace) {
		case AcuVideoSessionColorSpace.AcuVideoSessionColorSpace_NV21:
			result = ImageFormat.NV21;
			break;
		case AcuVideoSessionColorSpace.AcuVideoSessionColorSpace_YV12:
			result = ImageFormat.YV12;
			break;
		default:
			result = 808596553;
			break; // I420
		}

		return result;
	}

	public void showDialog(String msg) {
		if (mDialog != null) {
			// If the dialog is already showing, the new message is not applied.
			if (!mDialog.isShowing()) {
				mDialog.setMessage(msg);
				mDialog.show();
			}
		}
	}

	public void dismissDialog() {
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	}
}
