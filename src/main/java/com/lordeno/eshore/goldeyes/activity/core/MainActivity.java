/*
 * Runs a video-conference meeting screen: camera preview frames go to the conference mediator held
 * in ConferenceSession, and remote video is drawn by a GL renderer that polls for frames on the GL
 * thread. Outgoing actions are JSON strings sent through SendCommand; incoming events arrive as
 * Messages on mServiceHandler, which updates roles, chat, participant list, layout and dialogs,
 * sharing this state with BaseMeeting. The activity lifecycle sets the order: onCreate builds
 * views and the renderer, onPostCreate attaches the mediator handler and starts polling, onPause
 * and onResume release and reopen the camera and audio and mute and restore the volume, and
 * leaving runs through finishDefine, which closes the screen three seconds later. The main view
 * slides sideways to uncover a participant panel on the left and a chat panel beside it.
 */
package com.lordeno.eshore.goldeyes.activity.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblerex.jst.R;
import com.oblerex.jst.data.GrobalParams;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import com.oblerex.jst.service.ConfVideoEncoder;
import com.oblerex.jst.service.VideoData;
import com.oblerex.jst.util.BaseView;
import com.oblerex.jst.util.ChatAdapter;
import com.oblerex.jst.util.ChatEntity;
import com.oblerex.jst.util.ConfConstValueDefine.AcuVideoSessionColorSpace;
import com.oblerex.jst.util.ConfConstValueDefine.ChannelConnectionStatus;
import com.oblerex.jst.util.ConfConstValueDefine.ChannleType;
import com.oblerex.jst.util.ConfConstValueDefine.ConfMode;
import com.oblerex.jst.util.ConfConstValueDefine.ExitReasonCode;
import com.oblerex.jst.util.ConfConstValueDefine.NetworkConnType;
import com.oblerex.jst.util.ConfConstValueDefine.ViewLayoutID;
import com.oblerex.jst.util.ConfConstValueDefine.commd_id;
import com.oblerex.jst.util.ConfMessageConst;
import com.oblerex.jst.util.ConferenceSession;
import com.oblerex.jst.util.GL10Renderer;
import com.oblerex.jst.util.GL20Renderer;
import com.oblerex.jst.util.GLRenderer;
import com.oblerex.jst.util.ParticipantAdapter;
import com.oblerex.jst.util.ParticipantEntity;
import com.lordeno.eshore.goldeyes.constant.AppConstant;
import com.lordeno.eshore.goldeyes.model.ContactInviteResult;
import com.lordeno.eshore.goldeyes.model.ContactResult;
import com.lordeno.eshore.goldeyes.model.MeetingCenterModel;
import com.lordeno.eshore.goldeyes.net.ParRequest;
import com.lordeno.eshore.goldeyes.net.TaskEngineInvoke;
import com.lordeno.eshore.goldeyes.util.BaseSharedPreferences;
import com.lordeno.eshore.goldeyes.util.DebugLog;
import com.lordeno.eshore.goldeyes.util.StartToMeeting;
import com.lordeno.eshore.goldeyes.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity implements SurfaceTextureListener, PreviewCallback, SensorEventListener {
	/**
	 * Helper built in onCreate with this activity; layout changes, presenter flags, the
	 * participant list, mode changes and each remote frame update pass through it.
	 */
	private BaseMeeting baseMeeting;
	
	/**
	 * Set to this near the end of onCreate, so GetInstance returns null to any caller that runs
	 * before onCreate reaches that point.
	 */
	private static MainActivity instance = null;
	
	
	
	/**
	 * Maps colour-space codes YV12 and NV21 to their image formats. Every other code gets the
	 * fixed fallback value.
	 */
	private int ColorSpaceCovert(int acuColorSpace) {
		switch(acuColorSpace) {
		case AcuVideoSessionColorSpace.AcuVideoSessionColorSpace_YV12:
			return ImageFormat.YV12;
		case AcuVideoSessionColorSpace.AcuVideoSessionColorSpace_NV21:
			return ImageFormat.NV21;
		default:
			break;
		}
		
		return 808596553;
	}
	
	
	//保存音频参数
	public void SaveAudioParam()
	{
	    // Copies the four audio tuning values of the GrobalParams singleton into the private "jst"
	    // preferences; commit writes synchronously, so the values are stored by the time this
	    // method returns.
	    SharedPreferences config = this.getSharedPreferences("jst", MODE_PRIVATE);
	    SharedPreferences.Editor editor = config.edit();
	    
	    GrobalParams params = GrobalParams.GetInstance();
	    
	    editor.putFloat("fAGCGain", params.fAGCGain);
	    editor.putFloat("fDefAGCGain", params.fDefAGCGain);
	    editor.putFloat("fAECRatio", params.fAECRatio);
	    editor.putInt("nDelay", params.nDelay);
	    editor.commit();
	}

	/**
	 * Static flags that other code can read: isHome is true while the screen is paused,
	 * isONMeeting is true from onCreate until onDestroy, and isEndWays is set from the
	 * accelerometer in onSensorChanged.
	 */
	public static boolean isHome = false;
	public static boolean isONMeeting = false;//用来表示是否在会议中
	public static boolean isEndWays = false;
	public static MainActivity GetInstance() {
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The debug audio file is opened before any view is built, on every creation of this
		// screen.
		initFile();
		isONMeeting = true;
		setContentView(R.layout.main_activity);
		isHome = false;
		baseMeeting = new BaseMeeting(this);
		// Keeps the display on for the whole meeting without a wake lock.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//获取默认的音量
		mAudioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE); 
		// This volume is what onResume and onDestroy restore if the screen is never paused;
		// onPause overwrites it with the volume in force at that moment.
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
		Log.e("test", "onCreate 默认音量 "+currentVolume);
		
		//初始化重力传感器
		sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE); 
		// The accelerometer is only looked up here; the listener is registered in onResume and
		// removed in onPause.
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		// mStausBarHeight is a fixed pixel allowance taken off the screen height. Example on
		// 1080x1920: mScreenHeight is 1882 and mLeftMaxWidth is 1080 / 3 = 360.
		mScreenHeight = dm.heightPixels - mStausBarHeight;
		mLeftMaxWidth = mScreenWidth / 3;
		// The right padding equals the left panel width, so each side panel covers one third of
		// the screen width.
		mRightMaxPadding = mLeftMaxWidth;
		
		isfirstLayout = (RelativeLayout) findViewById(R.id.activity_goldeyes_meeting_help_layout);
		sureBtn = (Button)findViewById(R.id.activity_goldeyes_meeting_help_sure_btn);
		nextBtn = (Button)findViewById(R.id.activity_goldeyes_meeting_help_next_btn);
		boolean is_first = BaseSharedPreferences.getInstance(this).getIsFirstMeet();
		cnDialogLY = (RelativeLayout) findViewById(R.id.common_dialog_layout_finish);
		jst_hint_layout = (RelativeLayout)findViewById(R.id.jst_hint_layout);
		
		// BaseMeeting gets both the hint layout and the first-use help layout so it can show or
		// hide them itself.
		baseMeeting.setJSTHintLayout(jst_hint_layout, isfirstLayout);
		Log.e("main", "is_first:"+is_first);
		// A stored true hides the help layout; the two buttons below decide what is stored for the
		// next meeting.
		if(is_first){
			isfirstLayout.setVisibility(View.GONE);
		}else{
			isfirstLayout.setVisibility(View.VISIBLE);
		}
		
		// Stores false, so the help layout appears again at the next meeting.
		sureBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				isfirstLayout.setVisibility(View.GONE);
			BaseSharedPreferences.getInstance(MainActivity.this).setIsFirstMeet(false);
			}
		});
		// Stores true, so later meetings start with the help layout hidden.
		nextBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				isfirstLayout.setVisibility(View.GONE);
				BaseSharedPreferences.getInstance(MainActivity.this).setIsFirstMeet(true);
			}
		});

		mLeftView = findViewById(R.id.participant_layout);
		RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams)mLeftView.getLayoutParams();
		// The participant panel is pinned to the left edge with a width of one third of the
		// screen.
		leftParams.width = mLeftMaxWidth;
		leftParams.leftMargin = 0;
		mLeftView.setLayoutParams(leftParams);
		
		mMainView = findViewById(R.id.view_layout);
		
		mRightView = findViewById(R.id.chat_layout);
		RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams)mRightView.getLayoutParams();
		// The chat panel starts where the participant panel ends. With a 1080 px screen it is 1080
		// - 360 - 360 = 360 px wide at x = 360, so it lies behind the main view until the main
		// view slides right by 720 px.
		rightParams.width = mScreenWidth - mLeftMaxWidth - mRightMaxPadding;
		rightParams.leftMargin = mLeftMaxWidth;
		mRightView.setLayoutParams(rightParams);
		
		// Touches on the main view go only to the gesture detector; OnGesture turns taps into
		// button bar toggles and flings into BaseMeeting calls.
		mGestureDetector = new GestureDetector(this, OnGesture);
		mMainView.setOnTouchListener(OnTouch);
		
		mPreviewLayout = findViewById(R.id.preview_layout);
		mPreview = (TextureView)findViewById(R.id.main_preview_surface);
		LinearLayout.LayoutParams previewParams = (LinearLayout.LayoutParams) mPreview.getLayoutParams();
		// The local preview is one third of the usable height with a 4:3 aspect. Example: 1882 / 3
		// = 627 px high and 627 * 4 / 3 = 836 px wide.
		previewParams.height = mScreenHeight / 3;
		previewParams.width = previewParams.height * 4 / 3;
		mPreview.setLayoutParams(previewParams);
		
		mGLView = (GLSurfaceView)findViewById(R.id.gl_surface);
		mGLView.setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR);
		// On GLES 2 devices the EGL context is kept across pauses and the GLES 2 renderer is used;
		// otherwise the GLES 1 renderer is used with the default context.
		if(HasGLES20()) {
			mGLView.setEGLContextClientVersion(2);
			mGLView.setPreserveEGLContextOnPause(true);
			mRenderer = new GL20Renderer();
		} else {
			mRenderer = new GL10Renderer();
		}
		
		mGLView.setRenderer(mRenderer);
		// Frames are drawn only on request; mRenderRunnable asks for a render every 20 ms, about
		// 50 per second.
		mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		
		mRenderer.setContext(mGLView.getContext());
		
		// Starts the render loop, which re-posts itself until onDestroy removes it.
		mRenderHandler.postDelayed(mRenderRunnable, 20);
		
		
		findViewById(R.id.collapse_button).setOnClickListener(OnHalfBtnsClick);
		mExtendButton = (Button)findViewById(R.id.extend_button);
		mExtendButton.setOnClickListener(OnHalfBtnsClick);
		
		
		mChatListView = (ListView)findViewById(R.id.main_chat_list);
		// The adapter reads mChatEntities directly; UpdateChat appends to that list and then
		// notifies the adapter.
		mChatAdapter = new ChatAdapter(this, mChatEntities);
		mChatListView.setAdapter(mChatAdapter);
		
		mChatInput = (EditText)findViewById(R.id.input_text);
		findViewById(R.id.send_button).setOnClickListener(OnSendBtnClick);
		
		mPinCB = (CheckBox)findViewById(R.id.main_preview_button1);
		mPinCB.setOnClickListener(OnPreviewBtnsClick);
		mAudioCB = (CheckBox)findViewById(R.id.main_preview_button2);
		mAudioCB.setOnClickListener(OnPreviewBtnsClick);
		mVideoCB = (CheckBox)findViewById(R.id.main_preview_button3);
		mVideoCB.setOnClickListener(OnPreviewBtnsClick);
		mSwitchCamCB = (CheckBox)findViewById(R.id.main_preview_button4);
		mSwitchCamCB.setOnClickListener(OnPreviewBtnsClick);
		
		// Each preview checkbox is a square one quarter of the preview height: 627 / 4 = 156 px in
		// the example above.
		int cbsize = previewParams.height / 4 ;
		LinearLayout.LayoutParams pinParams = (LinearLayout.LayoutParams)mPinCB.getLayoutParams();
		pinParams.width = cbsize;
		pinParams.height = cbsize;
		mPinCB.setLayoutParams(pinParams);
		LinearLayout.LayoutParams audioParams = (LinearLayout.LayoutParams)mAudioCB.getLayoutParams();
		audioParams.width = cbsize;
		audioParams.height = cbsize;
		mAudioCB.setLayoutParams(audioParams);
		LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams)mVideoCB.getLayoutParams();
		videoParams.width = cbsize;
		videoParams.height = cbsize;
		mVideoCB.setLayoutParams(videoParams);
		LinearLayout.LayoutParams switchCamParams = (LinearLayout.LayoutParams)mSwitchCamCB.getLayoutParams();
		switchCamParams.width = cbsize;
		switchCamParams.height = cbsize;
		mSwitchCamCB.setLayoutParams(switchCamParams);
		
		mButtonBar = findViewById(R.id.ButtonBar);
		mLayoutBB = findViewById(R.id.main_buttonbar_button1);
		mLayoutBB.setOnClickListener(OnButtonBarButtonClick);
		mSpeakerCB = (CheckBox)findViewById(R.id.main_buttonbar_button2);
		mSpeakerCB.setOnClickListener(OnButtonBarButtonClick);
		mPresentBB = findViewById(R.id.main_buttonbar_button3);
		mPresentBB.setOnClickListener(OnButtonBarButtonClick);
		findViewById(R.id.main_buttonbar_button4).setOnClickListener(OnButtonBarButtonClick);
		findViewById(R.id.main_buttonbar_button5).setOnClickListener(OnButtonBarButtonClick);
		findViewById(R.id.main_buttonbar_button6).setOnClickListener(OnButtonBarButtonClick);
		
		mPopView = getLayoutInflater().inflate(R.layout.main_popup, null);
		// The layout popup is built once and reused; the layout button shows it centred, and each
		// of its buttons dismisses it first.
		mPopWin =new PopupWindow(mPopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_rounded_popup));
		mPopWin.setOutsideTouchable(false);
		
		mPopButton2 = (Button)mPopView.findViewById(R.id.main_popup_button2);
		mPopButton2.setOnClickListener(OnPopupBtnsClick);
		mPopButton4 = (Button)mPopView.findViewById(R.id.main_popup_button4);
		mPopButton4.setOnClickListener(OnPopupBtnsClick);
		mPopButton5 = (Button)mPopView.findViewById(R.id.main_popup_button5);
		mPopButton5.setOnClickListener(OnPopupBtnsClick);
		mPopButton6 = (Button)mPopView.findViewById(R.id.main_popup_button6);
		mPopButton6.setOnClickListener(OnPopupBtnsClick);
		mPopButton8 = (Button)mPopView.findViewById(R.id.main_popup_button8);
		mPopButton8.setOnClickListener(OnPopupBtnsClick);
		
		mParticipantListView = (ListView)findViewById(R.id.list_participant);
		// Single choice mode lets onContextItemSelected fall back to the checked row when no row
		// was pressed for the menu.
		mParticipantListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		mParticipantListView.setOnItemClickListener(OnParticipantClick);
		mParticipantListView.setOnItemLongClickListener(OnParticipantLongClick);
		// The adapter holds mParticipantList itself, so event_user_list_changed replaces the list
		// contents in place rather than creating a new list.
		mParticipantAdp = new ParticipantAdapter(this, mParticipantList);
		mParticipantListView.setAdapter(mParticipantAdp);
		mParticipantListView.setItemsCanFocus(true);

		((TextView)findViewById(R.id.meetting_size)).setText("会议总人数："
				+ mParticipantList.size());
		
		// The audio, video and chat state buttons appear as on-screen notices and act as shortcuts
		// when tapped; OnStateBtnsClick handles them.
		mAudioState = (Button)findViewById(R.id.audio_state);
		mAudioState.setOnClickListener(OnStateBtnsClick);
		mVideoState = (Button)findViewById(R.id.video_state);
		mVideoState.setOnClickListener(OnStateBtnsClick);
		mNewChatState = (Button)findViewById(R.id.chat_state);
		mNewChatState.setOnClickListener(OnStateBtnsClick);
		mNetState = (ImageView)findViewById(R.id.net_state);
		
		//会议模式下拉菜单
		m_conf_mode_spinner = (Spinner) this.findViewById(R.id.conference_mode);
		// The order of the mode entries must match positions 0 to 3 used by the listener below and
		// by UpdateConfModeOption.
		m_conf_mode_adapter = ArrayAdapter.createFromResource(this, R.array.array_confmode, android.R.layout.simple_spinner_item);
		m_conf_mode_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_conf_mode_spinner.setAdapter(m_conf_mode_adapter);
		//显示当前会议模式
		UpdateConfModeOption(ConferenceSession.m_confMediator.GetConfMode());
		//默认隐藏, 成为主持人时才显示该下拉菜单
		m_conf_mode_spinner.setVisibility(View.INVISIBLE);
		
		// The encoder is created once with the mediator; OpenCamera initialises and starts it at
		// each camera open and ExitConference stops it.
		mVideoEncoder = new ConfVideoEncoder(ConferenceSession.m_confMediator);
		
		m_conf_mode_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject json = new JSONObject();
				
				if(position == 0) {
					json.put("mode", ConfMode.CONFMODE_HOST_CONTROL);
				} else if (position == 1) {
					json.put("mode", ConfMode.CONFMODE_INTERACTIVE);
				} else if (position == 2) {
					json.put("mode", ConfMode.CONFMODE_BIG_CONFERENCE);
				} else if (position == 3) {
					json.put("mode", ConfMode.CONFMODE_VIDEO_CONF);
				}
				// The spinner also reports its first layout and the selection set from the
				// meeting's mode: only another mode than the meeting's is sent.
				if (Integer.valueOf(ConferenceSession.m_confMediator.GetConfMode()).equals(json.get("mode")))
					return;
				
				SendCommand(commd_id.cmd_change_conf_mode, JSONValue.toJSONString(json));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		//视频质量下拉菜单
		m_video_quality_spinner = (Spinner) this.findViewById(R.id.video_quality);
		Log.e("test", "*********************会议质量  w: "+ConferenceSession.m_confMediator.GetConfVideoWidth()+" h: "+ConferenceSession.m_confMediator.GetConfVideoHeight());
		ConferenceSession.m_confMediator.GetConfVideoWidth();
		//显示当前会议视频质量
		LoadVideoQuality();
		updateVideoQualitySpinner(ConferenceSession.m_confMediator.GetConfVideoWidth(), ConferenceSession.m_confMediator.GetConfVideoHeight());
		// Hidden from the start; no code here makes it visible again.
		m_video_quality_spinner.setVisibility(View.GONE);
		m_video_quality_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject json = new JSONObject();
				
				if(m_video_quality_adapter.getItem(position) == "1920x1080") {
					json.put("video_width", 1920);
					json.put("video_height", 1080);
				}else if(m_video_quality_adapter.getItem(position) == "1280x720"){
					json.put("video_width", 1280);
					json.put("video_height", 720);
				} else if (m_video_quality_adapter.getItem(position) == "960x720") {
					json.put("video_width", 960);
					json.put("video_height", 720);
				} else if(m_video_quality_adapter.getItem(position) == "800x600"){
					json.put("video_width", 800);
					json.put("video_height", 600);
				} else if(m_video_quality_adapter.getItem(position) == "640x480"){
					json.put("video_width", 640);
					json.put("video_height", 480);
				}
				
				// Only a moderator's selection is sent; for others the spinner change stays local.
				if(ConferenceSession.m_confMediator.IsModerator()) {
					SendCommand(commd_id.cmd_change_room_video_size, JSONValue.toJSONString(json));
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// From here GetInstance returns this activity.
		instance = this;
		
		// Check that the device supports camera(s)
		Context context = getApplicationContext();
		PackageManager packageManager = context.getPackageManager();
		// The device capabilities are reported once at creation: has_audio follows the microphone
		// feature, has_video_1 is 1 when a back or front camera exists, and has_video_2 is sent as
		// 0.
		if(packageManager != null)
		{
			boolean hasCamera = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
			if(!hasCamera)
			{
				// Check if the device has a front camera
				hasCamera = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
			}
			
			// With a camera but no front camera, the preview uses camera 0.
			if(hasCamera && !packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))
			{
				mCamId = 0;
			}
	
			boolean hasAudioCapture = packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
	
			JSONObject json = new JSONObject();
			json.put("has_audio", hasAudioCapture ? 1 : 0);
			json.put("has_video_1", hasCamera ? 1 : 0);
			json.put("has_video_2", 0);
			SendCommand(commd_id.cmd_update_device_info, JSONValue.toJSONString(json));
		}
		
		CameraInfo info = new CameraInfo();
		// The last front-facing index found wins and is kept in the static CAMERA_FACING_FRONT for
		// SwitchCamera. Example: back camera 0 and front camera 1 give mCamId 1, so the preview
		// starts on the front camera.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {//查找前置摄像头
			Camera.getCameraInfo(i, info);
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
				mCamId = i;
				CAMERA_FACING_FRONT = i;
			} 
		}
	
		// Each press toggles the slide: scollWindowView starts true, so the first press slides the
		// main view out to uncover the panels and the next slides it back. Returning true consumes
		// the touch.
		findViewById(R.id.jst_meeting_smooth).setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					scrollMainView(scollWindowView);
					scollWindowView = !scollWindowView;
				}
				return true;
			}
		});
		
	
	
	// Runs last, after the layout button, renderer and GL view it receives all exist.
	baseMeeting.onCreate(mLayoutBB,mRenderer,mGLView);
	
	
	}
	/**
	 * Selecting a position fires the spinner listener, which sends nothing when the chosen mode
	 * equals the meeting's mode, so this sync does not echo a command. An unknown mode selects
	 * position 1, the interactive mode.
	 */
	private void UpdateConfModeOption(int conf_mode) {
		switch (conf_mode) {
		case ConfMode.CONFMODE_HOST_CONTROL:
			m_conf_mode_spinner.setSelection(0);
			break;
		case ConfMode.CONFMODE_INTERACTIVE:
			m_conf_mode_spinner.setSelection(1);
			break;
		case ConfMode.CONFMODE_BIG_CONFERENCE:
			m_conf_mode_spinner.setSelection(2);
			break;
		case ConfMode.CONFMODE_VIDEO_CONF:
			m_conf_mode_spinner.setSelection(3);
			break;
		default:
			m_conf_mode_spinner.setSelection(1);
			break;
		}
	}
	
	/**
	 * Each list holds one size cap and every smaller size, largest first; LoadVideoQuality picks
	 * one list from the meeting's quality level.
	 */
	private static final String[] m_v1080p = {
		"1920x1080",
		"1280x720",
		"960x720",
		"800x600",
		"640x480",
	};
	private static final String[] m_v720p = {
		"1280x720",
		"960x720",
		"800x600",
		"640x480",
	};
	private static final String[] m_v960x720 = {
		"960x720",
		"800x600",
		"640x480",
	};
	private static final String[] m_v800x600 = {
		"800x600",
		"640x480",
	};
	private static final String[] m_v640x480 = {
		"640x480",
	};

	/**
	 * Level 0 offers only 640x480, 1 caps at 800x600, 2 at 960x720 and 3 at 1280x720; any other
	 * value, negative ones included, offers the full list up to 1920x1080.
	 */
	private void LoadVideoQuality() {
		int conf_video_quality = ConferenceSession.m_confMediator.GetVideoQuality();
		if(conf_video_quality == 0) {
			m_video_quality_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, m_v640x480);
		} else if(conf_video_quality == 1) {
			m_video_quality_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, m_v800x600);
		} else if(conf_video_quality == 2) {
			m_video_quality_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, m_v960x720);
		} else if(conf_video_quality == 3) {
			m_video_quality_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, m_v720p);
		} else {
			m_video_quality_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, m_v1080p);
		}
		m_video_quality_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_video_quality_spinner.setAdapter(m_video_quality_adapter);
	}
	
	/**
	 * The selection changes only when the size is one of the five known sizes and is present in
	 * the loaded list. Example: quality level 1 loads 800x600 and 640x480, so an event for
	 * 1280x720 gets position -1 and leaves the selection as it was.
	 */
	private void updateVideoQualitySpinner(int video_width, int video_height) {
		if(video_width == 1920 && video_height == 1080) {
			int pos = m_video_quality_adapter.getPosition("1920x1080");
			if(pos >= 0) {
				m_video_quality_spinner.setSelection(pos);
			}
		}else if(video_width == 1280 && video_height == 720) {
			int pos = m_video_quality_adapter.getPosition("1280x720");
			if(pos >= 0) {
				m_video_quality_spinner.setSelection(pos);
			}
		}else if (video_width == 960 && video_height == 720) {
			int pos = m_video_quality_adapter.getPosition("960x720");
			if(pos >= 0) {
				m_video_quality_spinner.setSelection(pos);
			}
		} else if (video_width == 800 && video_height == 600) {
			int pos = m_video_quality_adapter.getPosition("800x600");
			if(pos >= 0) {
				m_video_quality_spinner.setSelection(pos);
			}
		} else if(video_width == 640 && video_height == 480) {
			int pos = m_video_quality_adapter.getPosition("640x480");
			if(pos >= 0) {
				m_video_quality_spinner.setSelection(pos);
			}
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// The handler is attached here, after onCreate has built every view the handler touches;
		// with no mediator no events are received.
		if(ConferenceSession.m_confMediator != null) {
			ConferenceSession.m_confMediator.AttachHandler(mServiceHandler);
			StartReqVideoTimer();
		}
		Log.w("test", "------   onPostCreate   ----");
		// Setting the listener here lets onSurfaceTextureAvailable open the camera once the
		// texture is ready.
		mPreview.setSurfaceTextureListener(this);
		//send a message delay 5 seconds after to hide  the top buttons
		mHideHandler.sendEmptyMessageDelayed(HIDE_VIEW, 5000);
		//start polling for remote video frames
		mReqVideoHandler.sendEmptyMessageDelayed(MainActivity.LOOP_GET_VIDEO, 2000);
		
		Log.e("test", "入会前的音量为  "+StartToMeeting.currentVolume);
		//设置刚进入会议室的音量为正常的音量
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, StartToMeeting.currentVolume, 0);
	}
	@Override
	protected void onPause() {
		isHome = true;
		// Stops the remote video polling; onResume starts it again when no poll is pending.
		if(mReqVideoHandler.hasMessages(LOOP_GET_VIDEO)){
			mReqVideoHandler.removeMessages(LOOP_GET_VIDEO);
		}
		Log.e("test", "---------------------onPause----------------------------");
		//设置暂停之后的音量为0
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		
		MobclickAgent.onPause(MainActivity.this);
		sensorManager.unregisterListener(this);

		// The camera is released and the audio stopped on every pause; onResume reopens the camera
		// and restarts the audio.
		ReleaseCamera();
		ConferenceSession.m_confMediator.StopAudio();
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		isHome = false;
		Log.e("test", "---------------------onResume----------------------------");
		
		MobclickAgent.onResume(MainActivity.this);
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		// An immediate poll restarts the polling chain that onPause cut.
		if(!mReqVideoHandler.hasMessages(LOOP_GET_VIDEO)){
			mReqVideoHandler.sendEmptyMessage(MainActivity.LOOP_GET_VIDEO);
		}
		//恢复刚进入会议的默认音量
		Log.e("test", "onResume 默认音量 "+currentVolume);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
		
		// isOpenCamera only turns true when the first poll message runs, so on the very first
		// start the camera is opened by onSurfaceTextureAvailable rather than here.
		if(isOpenCamera){
			OpenCamera(mCamId);
			if(mCamera != null) {
				try {
					mCamera.setPreviewTexture(mPreview.getSurfaceTexture());
					mCamera.startPreview();
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("test", "----------------摄像头设置预览回调报错-------------------");
				}
			}
			
		}
		// Audio restarts on each resume, mirroring StopAudio in onPause.
		ConferenceSession.m_confMediator.StartAudio();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared first so other code sees the meeting as over while the rest of the teardown
		// runs.
		isONMeeting = false;
		Log.w("test", "-----------onDestroy----------------");
		//退出会议时，恢复默认音量
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
		// Exit(true) skips every dialog and leaves the conference; BaseMeeting cleanup, the debug
		// file and the render loop follow.
		Exit(true);
		baseMeeting.onDestroy();
		releaseFile();
		mRenderHandler.removeCallbacks(mRenderRunnable);
	}
	

	@Override
	public void onBackPressed() {
		// Back does not finish directly; Exit(false) shows a confirmation or host-transfer dialog
		// first.
		Exit(false);
	}
	

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// OpenCamera leaves mCamera null when the camera cannot be opened, which the branch below
		// reports.
		OpenCamera(mCamId);
		try {
			// Without a camera the device info is sent again with has_video_1 set to 0, so the
			// meeting knows there is no local video.
			if(mCamera == null)
			{
				boolean mic_is_ok = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
				JSONObject json = new JSONObject();
				json.put("has_audio", mic_is_ok ? 1 : 0);
				json.put("has_video_1", 0);
				json.put("has_video_2", 0);
				SendCommand(commd_id.cmd_update_device_info, JSONValue.toJSONString(json));
			}
			else
			{
				mCamera.setPreviewTexture(surface);
				mCamera.startPreview();
				Log.w("test", "onSurfaceTextureAvailable");
			}
		} catch (IOException ioe) {
			Log.w("test", "onSurfaceTextureAvailable   发生异常");
			System.out.println("onSurfaceTextureAvailable   发生异常");
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}
	

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		StopReqVideoTimer();
		ReleaseCamera();
		// Returning true lets the TextureView release the SurfaceTexture itself once the camera is
		// released.
		return true;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if(data == null || data.length <= 0)
		{
			return;
		}
		
		mFrameData = data;
		
		// The video checkbox is inverted: checked means video is off (it sends enable 0), so
		// frames are forwarded only while it is unchecked.
		// The buffer goes back onto the camera's queue once it is sent, or at once when it isn't.
		// Without this, the three buffers from OpenCamera run out and no more frames arrive.
		if(!mVideoCB.isChecked())
		{
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					// The NV21 colour space matches mPreFormat.
					SendVideo(mFrameData, mPreviewBufferSize, mPreWidth, mPreHeight, AcuVideoSessionColorSpace.AcuVideoSessionColorSpace_NV21);
					camera.addCallbackBuffer(data);
				}
			});
		}
		else
			camera.addCallbackBuffer(data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only an intent whose "single_video" extra equals "single_video_flag" starts the meeting
		// lookup; others just reach the superclass.
		if("single_video_flag".equals(intent.getStringExtra("single_video"))){
			meetingId = intent.getStringExtra("meeting_id");
			acceptSingleUser();
		}
		super.onNewIntent(intent);
	};
	
	/**
	 * Animates the main view in steps: params are the start position code, the end position code
	 * and the distance in pixels. The step count is the distance divided by SCROLL_SPEED, rounded
	 * up. Example: 720 px gives 9 steps of 80 px over about 90 ms; 360 px gives 4 steps plus 1 for
	 * the 40 px left over, and moveMainView clamps the last step.
	 */
	class AsynMove extends AsyncTask<Integer, Integer, Void>{
		@Override
		protected Void doInBackground(Integer... params) {
			int range = params[2];
			int times = range / SCROLL_SPEED;	
			times += (range % SCROLL_SPEED) > 0 ? 1 : 0;
			
			for(int i = 0; i < times; i++)
			{
				// publishProgress hands each step to onProgressUpdate on the UI thread, where the
				// layout can be changed.
				publishProgress(new Integer[]{params[0], params[1]});
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {}
			}
			return null;
		}
    	
		@Override
		protected void onProgressUpdate(Integer... values){
			moveMainView(values[0], values[1]);
		}
    }
	
	
	/**
	 * Pixel allowance subtracted from the display height in onCreate.
	 */
	public int mStausBarHeight = 24 + 14;
	/**
	 * Return values of isFastMobileNetwork.
	 */
	public static final int NETWORK_TYPE_NONE = 0;
	public static final int NETWORK_TYPE_FAST_MOBILE = 1;
	public static final int NETWORK_TYPE_SLOW_MOBILE = 2;
	

	private static final int FRAME_COUNT = 15;
	/**
	 * Message codes: HIDE_VIEW for mHideHandler, LOOP_GET_VIDEO for mReqVideoHandler.
	 */
	private static final int HIDE_VIEW = 0x88;
	private static final int LOOP_GET_VIDEO = 0x89;
	private RelativeLayout isfirstLayout;
	private RelativeLayout jst_hint_layout;
    private Button sureBtn;
    private Button nextBtn;
	private View mLayoutBB;
	private View mPresentBB;
	private View mLeftView;
	private View mMainView;
	private View mRightView;
	private View mPreviewLayout;
	private TextureView mPreview;
	private CheckBox mSpeakerCB;
	private View mButtonBar;
	public int mScreenWidth;
	public int mScreenHeight;
	private int mLeftMaxWidth;
	private int mRightMaxPadding;
	/**
	 * True while the chat panel is part of the slide; it picks the open position in scrollMainView
	 * and the upper clamp in moveMainView(int).
	 */
	private boolean mRightViewShown = true;
	private GestureDetector mGestureDetector;
	private List<ChatEntity> mChatEntities = new ArrayList<ChatEntity>();
	private ChatAdapter mChatAdapter;
	private ListView mChatListView;
	private EditText mChatInput;
	private PopupWindow mPopWin;
	private View mPopView;
	private Button mPopButton2;
	private Button mPopButton4;
	private Button mPopButton5;
	private Button mPopButton6;
	private Button mPopButton8;
	private AlertDialog exitDialog = null;
	private ParticipantAdapter mParticipantAdp;
	private ListView mParticipantListView;
	private Button mVideoState;
	private Button mAudioState;
	private Button mExtendButton;
	private Button mNewChatState;
	private ImageView mNetState;
	private int currentVolume;
	private RelativeLayout cnDialogLY;
	private SensorManager sensorManager;
	private Sensor sensor;
	
	private GLSurfaceView mGLView;
	private GLRenderer mRenderer;
	private Camera mCamera;
	/**
	 * Camera index used by OpenCamera; it starts at 0 and is moved to a front camera in onCreate
	 * when one exists.
	 */
	private int mCamId;
	/**
	 * Index of the last front-facing camera found in onCreate, or 0 if none; SwitchCamera toggles
	 * between it and 0.
	 */
	static private int CAMERA_FACING_FRONT = 0;
	private final int mPreFormat = ImageFormat.NV21;
	private int mPreWidth;
	private int mPreHeight;
    private int mPreviewBufferSize = 0;
    private byte[] mFrameData = null;
	private CheckBox mPinCB;
	private CheckBox mAudioCB;
	private CheckBox mVideoCB;
	private CheckBox mSwitchCamCB;
	/**
	 * The layout the renderer shows; set by SwitchViews and by the follow-presenter event, and
	 * read by the layout button to style the popup.
	 */
	protected BaseView.VIEWS mCurView = BaseView.VIEWS.VIEW_1V;
	/**
	 * Pixels moved per animation step, shared by AsynMove for the step count and by moveMainView
	 * for the step size.
	 */
	private final int SCROLL_SPEED = 80;
	/**
	 * Row of the participant last clicked or long-pressed; -1 means none, and
	 * onContextItemSelected then uses the checked row.
	 */
	private int mParticipantLongSel = -1;
	/**
	 * Message code that makes myHandler hide the finishing layout and finish the activity.
	 */
	private final int FINISH_DELAY = 1001;
	
	private Spinner m_conf_mode_spinner = null;
	private ArrayAdapter<CharSequence> m_conf_mode_adapter  = null;
	private Spinner m_video_quality_spinner = null;
	ArrayAdapter<String> m_video_quality_adapter = null;
	/**
	 * Permission flags: layoutIsPermit follows presenter changes, speakIsPermit blocks a second
	 * speak request until SpeakerChanged answers, and prestentIsPermit follows the presenter
	 * button status event.
	 */
	private boolean layoutIsPermit = true;
	private boolean speakIsPermit = true;
	private boolean prestentIsPermit = true;
	private List<ParticipantEntity> mParticipantList = new ArrayList<ParticipantEntity>();
	private AudioManager mAudioManager;
	/**
	 * Direction of the next slide from the smooth button: true slides the main view out, false
	 * brings it back.
	 */
	private boolean scollWindowView = true;
	
	
	private ConfVideoEncoder mVideoEncoder = null;
	/**
	 * Turns off receiving room video when the room width is over 800. Example: a 960x720 room
	 * sends enable 0; an 800x600 room sends nothing.
	 */
	private Handler controlHighQuelityHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			//判断是否大于800的宽度，然后向服务端发送指令，控制高清发送状态
			Log.e("test", "*********************会议质量  w: "+ConferenceSession.m_confMediator.GetConfVideoWidth()+" h: "+ConferenceSession.m_confMediator.GetConfVideoHeight());
			
			if(ConferenceSession.m_confMediator.GetConfVideoWidth() > 800){
				JSONObject json = new JSONObject();
				json.put("enable", 0);
				String strJson = JSONValue.toJSONString(json);
				SendCommand(commd_id.cmd_enable_receive_room_video, strJson);
			}
		}
	};
	
	/**
	 * Remote video polling. Each message marks the camera as openable, then queues work on the GL
	 * thread because the renderer must be used from that thread.
	 */
	private Handler mReqVideoHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			isOpenCamera = true;
			if(mRenderer != null) {
				mGLView.queueEvent(new Runnable() {
					@Override
					public void run() {
						int videocount = GetVideoCount();
						if(videocount != 0) {
							if(baseMeeting != null) {
								baseMeeting.updateOneFrame(mRenderer, videocount);
							}
							// The next poll is posted back to this main-thread handler 60 ms
							// later, about 16 polls per second. A count of zero posts nothing, so
							// polling then waits until onResume sends a new message.
							mReqVideoHandler.sendEmptyMessageDelayed(LOOP_GET_VIDEO, 60);
						} else {
							Log.w("test", "***************videocount******************** " + videocount);
						}
					}
				});
			}
			return true;
		}
	});
	
	private boolean isOpenCamera = false;
	private int count = 0;
	private long startTime = 0;
	
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void OpenCamera(int camId) {
		// Releasing first ensures at most one camera is held, since OpenCamera is called on
		// resume, on surface arrival and on each switch.
		ReleaseCamera();
		
		mCamera = getCameraInstance(camId);
		if(mCamera != null) {
			Camera.Parameters params = mCamera.getParameters();
			
			// Sets mPreWidth and mPreHeight, which the next line applies; the camera's supported
			// sizes are not consulted.
			SelectPreviewSize(params);
			
			params.setPreviewSize(mPreWidth, mPreHeight);
			params.setPreviewFormat(mPreFormat);
			
			mCamera.setParameters(params);
			
			// Parameters are read back so the buffer size uses the size and format the camera
			// actually accepted.
			params = mCamera.getParameters();
			
			LogCameraInfo(params);
		
			// Bytes per frame are width times height times bits per pixel over 8. Example: 320 x
			// 240 in NV21 at 12 bits gives 76800 * 1.5 = 115200 bytes.
			mPreviewBufferSize = (int)(params.getPreviewSize().width * params.getPreviewSize().height * (ImageFormat.getBitsPerPixel(params.getPreviewFormat()) / 8.0));
			mCamera.addCallbackBuffer(new byte[mPreviewBufferSize]);
			mCamera.addCallbackBuffer(new byte[mPreviewBufferSize]);
			mCamera.addCallbackBuffer(new byte[mPreviewBufferSize]);
			// With this callback the camera only fills buffers from its queue, which
			// onPreviewFrame hands back after each frame.
			mCamera.setPreviewCallbackWithBuffer(this);
			
			if(ConferenceSession.m_confMediator != null)
			{
				ConferenceSession.m_confMediator.SetVideoParam(128, 15, 2);
			}
			
			// The encoder is re-initialised and restarted with the preview size at every open,
			// including each camera switch.
			mVideoEncoder.Init(mVideoEncoder.new VideoParam(15, 128000, 2, mPreWidth, mPreHeight));
			mVideoEncoder.Start();
		}
	}
	
	
	/**
	 * Returns null when the camera cannot be opened, after logging and telling the user with a
	 * toast.
	 */
	public Camera getCameraInstance(int camId) {
		Camera c = null;
		try {
			c = Camera.open(camId); 
		}catch (Exception e){
			e.printStackTrace();
			Log.e("test", "--------------------摄像头不被访问---------------");
			Tools.showToast(MainActivity.this, "请先打开摄像头！");
		}
		return c; 
	}
	
		
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private boolean SwitchCamera(){
		boolean ret = false;
		
		// Only with a camera open does the index toggle: 0 goes to the front index and anything
		// else goes to 0. Example: back 0 and front 1 alternate 0, 1, 0. Without a camera open,
		// the same index is opened again.
		if(mCamera != null) {
			if(mCamId == 0) {
				mCamId = CAMERA_FACING_FRONT;
			} else {
				mCamId = 0;	//back camera
			}
			OpenCamera(mCamId);
		} else {
			OpenCamera(mCamId);
		}
		
		if(mCamera != null) {
			try {
				mCamera.setPreviewTexture(mPreview.getSurfaceTexture());
			} catch (IOException ioe) {
			}
			// startPreview runs even when setPreviewTexture failed, since that exception is
			// ignored.
			mCamera.startPreview();
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Teardown order: stop the preview, detach the texture, clear the frame callback, then
	 * release; mCamera becomes null so later calls see no camera.
	 */
	private void ReleaseCamera() {
		if(mCamera != null) {
			mCamera.stopPreview();
			try {
				mCamera.setPreviewTexture(null);
			} catch (IOException ioe) {
			}
			mCamera.setPreviewCallbackWithBuffer(null);
			mCamera.release();
			mCamera = null;
		}
	}
	private Handler mRenderHandler = new Handler();
	
	/**
	 * Asks the GL view to draw, then schedules itself 20 ms later; onDestroy removes it.
	 */
	private Runnable mRenderRunnable = new Runnable() {
        @Override
		public void run() {
			mGLView.requestRender();
			mRenderHandler.postDelayed(mRenderRunnable, 20);
		}
	};
	
	/**
	 * Position codes are 0 for closed, 1 for the participant panel open and 2 for both panels
	 * open; begin*10+end names the move and each step moves SCROLL_SPEED pixels with a clamp at
	 * the target. Example: 0 to 1 is case 1 and stops at mLeftMaxWidth; 2 to 1 is case 21 and
	 * stops there from above. Any other pair, such as 11, changes nothing.
	 */
	private void moveMainView(int begin, int end) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMainView.getLayoutParams();
		
		int step = begin*10+end;
		switch(step) {
		case 1:
			// AsynMove counts the steps by the same SCROLL_SPEED.
			params.leftMargin += SCROLL_SPEED;
			if (params.leftMargin > mLeftMaxWidth) {
				params.leftMargin = mLeftMaxWidth;
			}
			break;
		case 2:
		case 12:
			params.leftMargin += SCROLL_SPEED;
			if (params.leftMargin > mScreenWidth - mRightMaxPadding) {
				params.leftMargin = mScreenWidth - mRightMaxPadding;
			}
			break;
		case 10:
		case 20:
			params.leftMargin -= SCROLL_SPEED;
			if (params.leftMargin < 0) {
				params.leftMargin = 0;
			}
			break;
		case 21:
			params.leftMargin -= SCROLL_SPEED;
			if (params.leftMargin < mLeftMaxWidth) {
				params.leftMargin = mLeftMaxWidth;
			}
			break;
		default:
			return;
		}
		
		// A negative right margin equal to the left margin keeps the main view full width while it
		// is shifted right.
		params.rightMargin = -params.leftMargin;
		mMainView.setLayoutParams(params);
	}
	

	/**
	 * Moves the main view by a pixel delta, clamped between 0 and the current open position, which
	 * depends on whether the chat panel is part of the slide.
	 */
	private void moveMainView(int dx) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMainView.getLayoutParams();
		
		params.leftMargin += dx;
		
		int i = mRightViewShown ? (mScreenWidth - mRightMaxPadding) : mLeftMaxWidth;
		
		if (params.leftMargin > i) {
			params.leftMargin = i;
		}
		if (params.leftMargin < 0) {
			params.leftMargin = 0;
		}
		params.rightMargin = -params.leftMargin;
		
		
		
		mMainView.setLayoutParams(params);
	}
	
	
	/**
	 * The work is posted to the main looper so it runs after the click has finished. A checked
	 * audio or video box means off, so enable is sent as 0.
	 */
	private OnClickListener OnPreviewBtnsClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					switch(id) {
					case R.id.main_preview_button1: {
						// Unchecking the pin box shows the button bar again; checking it only
						// keeps the preview visible when the bar hides.
						if(!mPinCB.isChecked())
						{
							mButtonBar.setVisibility(View.VISIBLE);
						}
					}break;
						
					case R.id.main_preview_button2: {
						JSONObject json = new JSONObject();
						json.put("enable", mAudioCB.isChecked() ? 0 : 1);
						json.put("is_send_status", true);
						SendCommand(commd_id.cmd_enable_local_audio, JSONValue.toJSONString(json));
					}break;
					
					case R.id.main_preview_button3: {
						JSONObject json = new JSONObject();
						json.put("video_channel", 0);
						json.put("enable", mVideoCB.isChecked() ? 0 : 1);
						json.put("is_send_status", true);
						SendCommand(commd_id.cmd_enable_local_video, JSONValue.toJSONString(json));
					}break;
					
					case R.id.main_preview_button4: {
						SwitchCamera();
					}break;
					
					default:
					break;
					}
				}
			});
		}
	};
	
	
	/**
	 * Every popup button is reset to the normal background and then the one for the given view is
	 * marked. VIEW_1V and any view not listed mark button 5.
	 */
	private void SetPopButtonStyle(BaseView.VIEWS view) {
		mPopButton2.setBackgroundResource(R.drawable.main_pop_button);
		mPopButton4.setBackgroundResource(R.drawable.main_pop_button);
		mPopButton5.setBackgroundResource(R.drawable.main_pop_button);
		mPopButton6.setBackgroundResource(R.drawable.main_pop_button);
		mPopButton8.setBackgroundResource(R.drawable.main_pop_button);
		
		switch (view) {
		case VIEW_1V_S:
			mPopButton2.setBackgroundResource(R.drawable.main_pop_button_checked);
			break;
		case VIEW_2V:
			mPopButton4.setBackgroundResource(R.drawable.main_pop_button_checked);
			break;
		case VIEW_2V_S:
			mPopButton8.setBackgroundResource(R.drawable.main_pop_button_checked);
			break;
		case VIEW_4V:
			mPopButton6.setBackgroundResource(R.drawable.main_pop_button_checked);
			break;
		default:
			mPopButton5.setBackgroundResource(R.drawable.main_pop_button_checked);
			break;
		}
	}
	
	/**
	 * Nothing happens when the view is unchanged; otherwise the switch is queued on the GL thread,
	 * where the renderer must run.
	 */
	private void SwitchViews(BaseView.VIEWS view) {
		if(mCurView != view) {
			mCurView = view;
			if(mRenderer != null) {
				mGLView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mRenderer.SwitchViews(mCurView);
					}
				});
			}
		}
	}
	
	/**
	 * Local layouts map to the view ids sent with command 19. These agree with the inbound
	 * mapping in event_follow_presenter_layout, so a layout sent from here reads back as the same
	 * view.
	 */
	private OnClickListener OnPopupBtnsClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopWin.dismiss();
			BaseView.VIEWS view = BaseView.VIEWS.VIEW_1V;
			int ser_view = ViewLayoutID.e_1VideoView;
			switch (v.getId()) {
			case R.id.main_popup_button2:
				view = BaseView.VIEWS.VIEW_1V_S;
				ser_view = ViewLayoutID.e_1s_View;
				break;
			case R.id.main_popup_button4:
				view = BaseView.VIEWS.VIEW_2V;
				ser_view = ViewLayoutID.e_2VideoView;
				break;
			case R.id.main_popup_button8:
				view = BaseView.VIEWS.VIEW_2V_S;
				ser_view = ViewLayoutID.e_2s_View;
				break;
			case R.id.main_popup_button6:
				view = BaseView.VIEWS.VIEW_4V;
				ser_view = ViewLayoutID.e_4VideoView;
				break;
			default:
				view = BaseView.VIEWS.VIEW_1V;
				ser_view = ViewLayoutID.e_1VideoView;
				break;
			}
			
			// BaseMeeting may replace the chosen layout, and the local view follows its answer,
			// but the id sent to the others is the one for the pressed button.
			baseMeeting.layoutChange(view, mLayoutBB, mPopView);
			view = baseMeeting.getCurrentView();
			SwitchViews(view);
			
			final int viewId = ser_view;
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					JSONObject json = new JSONObject();
					json.put("view_id", viewId);
					SendCommand(commd_id.cmd_set_sync_view, JSONValue.toJSONString(json));
				}
			});
		}
	};
	
	
	/**
	 * Tapping an audio or video notice turns that stream back on and unchecks its box; tapping the
	 * chat notice slides the main view fully open.
	 */
	private OnClickListener OnStateBtnsClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.audio_state: {
				mAudioState.setVisibility(View.INVISIBLE);
				mAudioCB.setChecked(false);
				JSONObject json = new JSONObject();
				json.put("enable", 1);
				json.put("is_send_status", true);
				SendCommand(commd_id.cmd_enable_local_audio, JSONValue.toJSONString(json));
			}break;
			
			case R.id.video_state: {
				mVideoState.setVisibility(View.INVISIBLE);
				mVideoCB.setChecked(false);
				JSONObject json = new JSONObject();
				json.put("video_channel",0);
				json.put("enable", 1);
				json.put("is_send_status", true);
				SendCommand(commd_id.cmd_enable_local_video, JSONValue.toJSONString(json));
			}break;
			
			case R.id.chat_state: {
				mNewChatState.setVisibility(View.INVISIBLE);
				// Slides from closed (0) to both panels open (2) over the full open distance.
				new AsynMove().execute(0, 2, mScreenWidth - mRightMaxPadding);
			}break;
			default:
			break;
			}
		}
	};
	

	/**
	 * Runs the action after the click returns, on the main looper.
	 */
	private OnClickListener OnButtonBarButtonClick = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					switch(v.getId()) {
					case R.id.main_buttonbar_button1: {
						// The popup highlights the style BaseMeeting derives from the current
						// view, not necessarily the current view itself.
						SetPopButtonStyle(baseMeeting.getPopStyleView(mCurView));
						mPopWin.showAtLocation(v, Gravity.CENTER, 0, 0);
					}break;
						
					case R.id.main_buttonbar_button2: {
						// A request blocks further taps until SpeakerChanged sets speakIsPermit
						// again. A checked box asks to speak and an unchecked one gives up
						// speaking.
						if(speakIsPermit){
							speakIsPermit = false;
							mSpeakerCB.setBackgroundResource(R.drawable.i_speak_g);
							if(mSpeakerCB.isChecked()){
								Tools.showToast(MainActivity.this, "正在发出请求要求发言");
								SendCommand(commd_id.cmd_request_become_speaker, "");
							}else{
								Tools.showToast(MainActivity.this, "放弃要求发言");
								SendCommand(commd_id.cmd_give_up_speaking, "");
							}
						}else{
							Tools.showToast(MainActivity.this, "当前模式下没有权限进行发言！");
						}
					}break;
					case R.id.main_buttonbar_button3: {
						if(prestentIsPermit){
							new AlertDialog.Builder(MainActivity.this)
							.setTitle("温馨提示").setMessage("是否确定申请主讲？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int arg1) {
									
									EnablePresentButton(false);
									
									Tools.showToast(MainActivity.this, "正在发出请求要求成为主讲");
									// Sent only after the user confirms the dialog; Cancel sends
									// nothing.
									SendCommand(commd_id.cmd_ask_become_presenter, "");
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
						}else{
							Tools.showToast(MainActivity.this, "当前模式下没有权限进行主讲要求！");
						}
					}break;
						
					// Buttons 4 and 5 are registered in onCreate but do nothing.
					case R.id.main_buttonbar_button4: {} break;
					
					case R.id.main_buttonbar_button5: {} break;
					
					case R.id.main_buttonbar_button6: {
						// The exit button goes through the same confirmation as the back key.
						Exit(false);
					}break;
					
					default:
					break;
					}
				}
			});
		}
	};
	
	
	/**
	 * Extend and collapse move between positions 1 and 2 and update mRightViewShown, which then
	 * steers later slides and clamps.
	 */
	private OnClickListener OnHalfBtnsClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.extend_button:{
				scrollHalfMainView(true);
				mRightViewShown = true;
				mExtendButton.setVisibility(View.INVISIBLE);
			} break;
			case R.id.collapse_button:
				mExtendButton.setVisibility(View.VISIBLE);
				scrollHalfMainView(false);
				mRightViewShown = false;
				break;
			default:
			break;
			}
		}
	};
	
	/**
	 * Sliding out picks the target from mRightViewShown, clears the new chat notice and makes the
	 * chat input focusable; sliding back reverses the move, makes the input unfocusable and hides
	 * the keyboard.
	 */
	private void scrollMainView(boolean scrollout){
		if(scrollout){
			findViewById(R.id.jst_meeting_smooth).setBackgroundResource(R.drawable.jst_meeting_smooth2);
			// The target is position 2 at mScreenWidth - mRightMaxPadding when the chat panel is
			// in the slide, else position 1 at mLeftMaxWidth.
			new AsynMove().execute(0, mRightViewShown ? 2 : 1, mRightViewShown ? (mScreenWidth - mRightMaxPadding) : mLeftMaxWidth);
			SetNewChatState(false);
			mChatInput.setFocusableInTouchMode(true);
			mChatInput.setFocusable(true);
		}else{
			findViewById(R.id.jst_meeting_smooth).setBackgroundResource(R.drawable.jst_meeting_smooth);
			new AsynMove().execute(mRightViewShown ? 2 : 1, 0, mRightViewShown ? (mScreenWidth - mRightMaxPadding) : mLeftMaxWidth);
			mChatInput.setFocusableInTouchMode(false);
			mChatInput.setFocusable(false);
			 ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mChatInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	 /**
	  * Both directions use a distance of mScreenWidth - mLeftMaxWidth, larger than the real gap
	  * between positions 1 and 2; the clamps in moveMainView absorb the extra steps.
	  */
	 private void scrollHalfMainView(boolean scrollout){
		 if(scrollout){
			new AsynMove().execute(1, 2,mScreenWidth - mLeftMaxWidth);
		 }else{
			new AsynMove().execute(2, 1,mScreenWidth - mLeftMaxWidth);
		 }
	 }
	
	 private OnClickListener OnSendBtnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String chat = mChatInput.getText().toString();
			SendChat(chat);
		}
	};
	
	
	private OnTouchListener OnTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(final View v, MotionEvent evt) {
			// All touches on the main view go through the gesture detector, and its result decides
			// whether the touch is consumed.
			return mGestureDetector.onTouchEvent(evt);
		}
	};
	
	/**
	 * Only single taps and flings act; scrolls and presses are consumed without effect.
	 */
	OnGestureListener OnGesture = new OnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			ShowHideButtonBar();
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {}

		@Override
		public void onLongPress(MotionEvent e) {}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,	float dx, float dy) {
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown lets the detector go on to report the tap or fling of the
			// same touch.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
			baseMeeting.onTouchLogic(e1, e2, vX, vY);
			return true;
		}
	};
	
	
	/**
	 * Hiding cancels any pending auto-hide; showing brings back the bar and preview and schedules
	 * a hide 5 s later. The preview stays while the pin box is checked.
	 */
	void ShowHideButtonBar() {
		int vis = mButtonBar.getVisibility();
		if(vis == View.VISIBLE) {
			if (mHideHandler.hasMessages(HIDE_VIEW)) {
				mHideHandler.removeMessages(HIDE_VIEW);
			}
			mButtonBar.setVisibility(View.GONE);
			if(!mPinCB.isChecked())
			{
				mPreviewLayout.setVisibility(View.GONE);
			}
		} else {
			mButtonBar.setVisibility(View.VISIBLE);
			mPreviewLayout.setVisibility(View.VISIBLE);
			mHideHandler.sendEmptyMessageDelayed(HIDE_VIEW, 5000);
		}
	}
	
	
	/**
	 * Delayed auto-hide of the button bar, and of the preview unless it is pinned.
	 */
	Handler mHideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HIDE_VIEW) {
				mButtonBar.setVisibility(View.GONE);
				if(!mPinCB.isChecked())
				{
					mPreviewLayout.setVisibility(View.GONE);
				}
			}
		}
	};
	
	
	/**
	 * Readable names for image formats, used only in camera logging; unlisted formats give
	 * "Unknown".
	 */
	public static String Format2String(int format) {
		String ret = "Unknown";
		switch(format) {
		case ImageFormat.YV12:
			ret = "YV12";
			break;
		case ImageFormat.NV16:
			ret = "NV16";
			break;
		case ImageFormat.NV21:
			ret = "NV21";
			break;
		case ImageFormat.YUY2:
			ret = "YUY2";
			break;
		case ImageFormat.RGB_565:
			ret = "RGB565";
			break;
		case ImageFormat.JPEG:
			ret = "JPEG";
			break;
		default:
			break;
		}
		return ret;
	}
	

	/**
	 * Wi-Fi and LTE count as fast, any other mobile type as slow, and no connection or any other
	 * network type as none.
	 */
	public static int isFastMobileNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) {
			return NETWORK_TYPE_NONE;
		} else {
			String type = networkInfo.getTypeName();
			if (type.equalsIgnoreCase("WIFI")) {
				return NETWORK_TYPE_FAST_MOBILE;
			} else if (type.equalsIgnoreCase("MOBILE")) {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				switch (telephonyManager.getNetworkType()) {
				case TelephonyManager.NETWORK_TYPE_LTE:
					return NETWORK_TYPE_FAST_MOBILE;
				default:
					return NETWORK_TYPE_SLOW_MOBILE;
				}
			}
		}
		return NETWORK_TYPE_NONE;
	}
	

	/**
	 * The preview size is fixed at 320x240; the parameters passed in are not read.
	 */
	private void SelectPreviewSize(Camera.Parameters parameters) {
		mPreWidth = 320;
		mPreHeight = 240;
	}
	

	/**
	 * Logs the current and supported picture and preview sizes and formats.
	 */
	public static void LogCameraInfo(Camera.Parameters parameters) {
		int picf = parameters.getPictureFormat();
		int pref = parameters.getPreviewFormat();
		Log.w("current pic format", "format = " + Format2String(picf));
		Log.w("current pre format", "format = " + Format2String(pref));
		
		Camera.Size size = parameters.getPictureSize();
		Log.w("current pic size", size.width + "x" + size.height);
		size = parameters.getPreviewSize();
		Log.w("current pre size", size.width + "x" + size.height);
		
		List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
		List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
		List<Integer> pictureFormats = parameters.getSupportedPictureFormats();
		List<Integer> previewFormats = parameters.getSupportedPreviewFormats();
		parameters.getSupportedPreviewFpsRange();
		
		for(int i=0; i<pictureSizes.size(); i++) {
			size = pictureSizes.get(i);
			Log.w("picture size", size.width + "x" + size.height);
		}
		
		for(int i=0; i<previewSizes.size(); i++) {
			size = previewSizes.get(i);
			Log.w("Preview Size", size.width + "x" + size.height);
		}
		
		for(int i=0; i<pictureFormats.size(); i++) {
			picf = pictureFormats.get(i);
			Log.w("pictureFormats", "format(" + i + "):" + Format2String(picf));
		}
		
		for(int i=0; i<previewFormats.size(); i++) {
			pref = previewFormats.get(i);
			Log.w("previewformates", "format(" + i + "):" + Format2String(pref));
		}
		
	}

		
	private boolean HasGLES20() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means GLES 2.0
        // or newer.
        return info.reqGlEsVersion >= 0x20000;
    }
	
	
	private void StartReqVideoTimer() {
	}
	

	private void StopReqVideoTimer() {
	}

	
	private int partMCount = 0;
	private long partStartTime = 0;
	
	/**
	 * Receives conference events. JSON payloads come as a string under "value" in the message
	 * data, and a malformed payload is only logged; simpler events use arg1 and arg2. Every
	 * message is reported as handled.
	 */
	private Handler mServiceHandler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			case ConfMessageConst.event_channel_connn: {	//channel connection status
				try {
					JSONParser parser = new JSONParser();
					Bundle bundle = msg.getData();
					Object obj = parser.parse(bundle.getString("value"));
					JSONObject jsObj = (JSONObject)obj;
					String server = jsObj.get("server").toString();
					int server_port = Integer.parseInt(jsObj.get("server_port").toString());
					int conn_type = Integer.parseInt(jsObj.get("connection_type").toString());
					if(conn_type == NetworkConnType.CONNECTION_TCP) {
						Log.w("network", "connect type : TCP");
					} else if(conn_type == NetworkConnType.CONNECTION_UDP) {
						Log.w("network", "connect type : UDP");
					}
					// Only a disconnection of the control channel acts; other channels and states
					// are only logged.
					int channel_type = Integer.parseInt(jsObj.get("channel_type").toString());
					if(channel_type == ChannleType.CHANNEL_UNKNOWN) {
						Log.w("network", "connect type : UNKNOWN");
					}
					int conn_status = Integer.parseInt(jsObj.get("channel_conn_status").toString());
					//连接断开时提示重连
					if(conn_status == ChannelConnectionStatus.conn_disconnection && channel_type == ChannleType.CHANNEL_CONTROL) {
						// When the control channel is disconnected, result 100 is set for the
						// caller and the reconnect dialog is shown.
						setResult(100);
						// The dialog offers reconnecting or leaving; both paths close this screen
						// through finishDefine.
						autoConnectDialog();
					}
				} catch (ParseException e) {
					Log.w("event_channel_connn", "parse error");
				}
			}break;
			
			case ConfMessageConst.event_exit_conference: {
				try {
					JSONParser parser = new JSONParser();
					Bundle bundle = msg.getData();
				
					Object obj = parser.parse(bundle.getString("value"));
					JSONObject jsObj = (JSONObject)obj;
					int exit_reason = Integer.parseInt(jsObj.get("exit_reason").toString());
					String reason_description = jsObj.get("reason_description").toString();
					
					// When kicked out, the conference is left before the dialog appears. Every
					// other reason gets one fixed message, and the reason value is not shown.
					if(exit_reason == ExitReasonCode.EXIT_REASON_KICKOUT_BY_MODERATOR) {
						ExitConference();
						ShowKickOutDlg();
					} else {
						ShowExitDlg2(exit_reason);
					}
				} catch (ParseException e) {
					Log.w("event_exit_conference", "parse error");
				}
			}break;
			
			case ConfMessageConst.event_user_list_changed: {
				@SuppressWarnings("unchecked")
				ArrayList<ParticipantEntity> plist = (ArrayList<ParticipantEntity>)msg.obj;
				Log.e("test", "======================================================");
				// The list contents are replaced in place, so the adapter and BaseMeeting keep
				// sharing this list object.
				mParticipantList.clear();
				mParticipantList.addAll(plist);
				baseMeeting.setParticipantList(mParticipantList);
				// Setting the same adapter again redraws the list with the new contents.
				mParticipantListView.setAdapter(mParticipantAdp);
				((TextView)findViewById(R.id.meetting_size)).setText("会议总人数："
						+ mParticipantList.size());
			}break;
			
			case ConfMessageConst.event_conference_mode_changed: {	
				Log.w("test", "--------event_conference_mode_changed---------");
				int conf_mode = msg.arg1;
				if(m_conf_mode_spinner != null) {
					// The spinner is updated first; its listener sends nothing because the
					// selected mode now matches the meeting's mode.
					UpdateConfModeOption(conf_mode);
				}
				baseMeeting.setCurrentMode(conf_mode, mRenderer, mGLView);
			}break;
			
			case ConfMessageConst.event_moderator_role_changed: {	//moderator status changed
				int userId = msg.arg1;
				int is_moderator = msg.arg2;
				// Only a change to this user's own role matters: gaining moderator shows the mode
				// spinner, losing it hides both spinners.
				if(userId == ConferenceSession.m_confMediator.GetMyId()) {
					if(is_moderator > 0) {
						m_conf_mode_spinner.setVisibility(View.VISIBLE);
					} else {
						m_conf_mode_spinner.setVisibility(View.INVISIBLE);
						m_video_quality_spinner.setVisibility(View.INVISIBLE);
					}
				}
			}break;
			
			case ConfMessageConst.event_presenter_role_changed: {
				try {
					JSONParser parser = new JSONParser();
					Bundle bundle = msg.getData();
					Object obj = parser.parse(bundle.getString("value"));
					JSONObject jsObj = (JSONObject) obj;
					int user_id = Integer.parseInt(jsObj.get("user_id").toString());
					int status = Integer.parseInt(jsObj.get("status").toString());
					PresenterChanged(user_id, status);
					baseMeeting.setMLayoutBBState(mLayoutBB);
				} catch (ParseException e) {
					Log.w("event_presenter_role_changed", "parse error");
				}
			}break;
			
			case ConfMessageConst.event_speaker_role_changed: {
				try {
					JSONParser parser = new JSONParser();
					Bundle bundle = msg.getData();
					Object obj = parser.parse(bundle.getString("value"));
					JSONObject jsObj = (JSONObject) obj;
					int user_id = Integer.parseInt(jsObj.get("user_id").toString());
					int status = Integer.parseInt(jsObj.get("status").toString());
					SpeakerChanged(user_id, status);
				} catch (ParseException e) {
					Log.w("event_speaker_role_changed", "parse error");
				}
			}break;
			
			case ConfMessageConst.event_be_invited_presenter:
				ShowInvitePresenterDlg();
				break;
			
			case ConfMessageConst.event_be_invited_speaker:
				ShowInviteSpeakerDlg();
				break;
			
			case ConfMessageConst.event_local_audio_status_changed:
			case ConfMessageConst.event_remote_user_audio_status_changed: {	//audio on/off
				int is_send_status = msg.arg2;
				// arg2 of 1 or more means the stream is on, which hides the notice button; 0 or
				// less shows it.
				boolean is_on = (is_send_status >= 1) ? true : false;
				SetAudioState(is_on);
			}break;
			
			case ConfMessageConst.event_local_video_status_changed:
			case ConfMessageConst.event_remote_user_video_status_changed: {	//video on/off
				// Without an open camera video status events are ignored, so the video notice does
				// not change.
				if(mCamera == null)
					break;
				
				int is_send_status = msg.arg2;
				boolean is_on = (is_send_status >= 1) ? true : false;
				SetVideoState(is_on);
			}break;
			
			case ConfMessageConst.event_user_chat_message: {
				try {
					JSONParser parser = new JSONParser();
					Bundle bundle = msg.getData();
					Object obj = parser.parse(bundle.getString("value"));
					JSONObject jsObj = (JSONObject)obj;
					int sender_id = Integer.parseInt(jsObj.get("sender_id").toString());
					int receive_id = Integer.parseInt(jsObj.get("receive_id").toString());
					String chat = jsObj.get("message").toString();
					// The sender id is turned into a display name by the mediator for the chat
					// bubble.
					ReceiveChat(chat, GetUserNameById(sender_id));
				} catch (ParseException e) {
					Log.w("test", "event_user_chat_message   parse error");
					Log.w("event_user_chat_message", "event_user_chat_message parse error");
				}
			}break;
			
			case ConfMessageConst.event_custom_command_notification: {
				try {
					JSONParser parser = new JSONParser();
					Bundle bundle = msg.getData();
					JSONObject object = (JSONObject) parser.parse(bundle.getString("value"));
				} catch (ParseException e) {
					Log.w("event_custom_command_notification", "parse error");
				}
			}break;
			
			case ConfMessageConst.event_follow_presenter_layout: {	//from lecturer
				try {
					JSONParser parser = new JSONParser();
					Bundle bundle = msg.getData();
				
					Object obj = parser.parse(bundle.getString("value"));
					JSONObject jsObj = (JSONObject)obj;
					int view_id = Integer.parseInt(jsObj.get("view_id").toString());
					BaseView.VIEWS view = BaseView.VIEWS.VIEW_UNKNOWN;
					
					// Several server layouts fold into the four local views: the 2s, 3S and 4s
					// layouts show as VIEW_2V_S, the 9 and 16 video layouts as VIEW_4V, and
					// unknown ids as VIEW_1V.
					switch (view_id) {
					case ViewLayoutID.e_1s_View:
						view = BaseView.VIEWS.VIEW_1V_S;
						break;
					case ViewLayoutID.e_4s_View:
					case ViewLayoutID.e_2s_View:
					case ViewLayoutID.e_3S_View:
						view = BaseView.VIEWS.VIEW_2V_S;
						break;
					case ViewLayoutID.e_0s_View:
					case ViewLayoutID.e_1VideoView:
						view = BaseView.VIEWS.VIEW_1V;
						break;
					case ViewLayoutID.e_2VideoView:
						view = BaseView.VIEWS.VIEW_2V;
						break;
					case ViewLayoutID.e_4VideoView:
					case ViewLayoutID.e_9VideoView:
					case ViewLayoutID.e_16VideoView:
						view = BaseView.VIEWS.VIEW_4V;
						break;
					default:
						view = BaseView.VIEWS.VIEW_1V;
						break;
					}
					
					baseMeeting.layoutChange(view, mLayoutBB, mPopView);
					view = baseMeeting.getCurrentView();
					// mCurView is set directly rather than through SwitchViews, so the renderer
					// switch is queued even when the view is unchanged.
					mCurView = view;
					
					if(mRenderer != null) {
						mGLView.queueEvent(new Runnable() {
							@Override
				            public void run() {
				            	mRenderer.SwitchViews(mCurView);
				            }
				        });
					}
					
				} catch (ParseException e) {
					Log.w("test", "event_follow_presenter_layout parse error");
					Log.w("event_follow_presenter_layout", "parse error");
				}
			}break;
			
			case ConfMessageConst.event_room_video_size_changed: {	//conference video quality changed
				if(m_video_quality_spinner != null) {
					updateVideoQualitySpinner(msg.arg1, msg.arg2);
				}
			}break;
			
			case ConfMessageConst.event_update_bandwidth_measure: {	//network state
				int status = msg.arg1;
				SetNetState(status);
			}break;
			
			case ConfMessageConst.event_update_presenter_button_status: {	//presenter request permission
				// arg1 equal to 1 enables the presenter button; any other value greys it out.
				boolean enable = msg.arg1 == 1;
				UpdatePresentButton(enable);
			}break;
			
			default:
			break;
			}
			
			return true;
		}
	});
	
	/**
	 * Any message starts the reconnect with no meeting data; autoConnectDialog posts it 1.5 s
	 * after the user accepts.
	 */
	Handler autoHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			StartToMeeting.mSession.autoConnected(false, null);
		};
	};
	
	
	
	/**
	 * Participant listView click listener
	 */
	private OnItemClickListener OnParticipantClick = new OnItemClickListener() {
		// A plain click also opens the participant menu: the row is recorded, a menu for that
		// participant is installed, and a long click on the list opens it.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ParticipantEntity entity = mParticipantList.get(position);
			mParticipantLongSel = position;
			SetContextMenu(entity);
			// The long click on the list view shows the context menu built by the listener just
			// installed.
			mParticipantListView.performLongClick();	//重新执行长按动作
		}
	};
	
	
	private OnItemLongClickListener OnParticipantLongClick = new OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			ParticipantEntity entity = mParticipantList.get(position);
			mParticipantLongSel = position;
			SetContextMenu(entity);
			mParticipantListView.performLongClick();	//重新执行长按动作
			return true;
		}
	};
	
	
	/**
	 * The menu entries come from the mediator for this participant, so they differ with the user's
	 * role.
	 */
	private void SetContextMenu(final ParticipantEntity entity) {
		OnCreateContextMenuListener OnParticipantCreateContextMenu = new OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("");
				// The options are a JSON array of objects; menu_comm_id becomes the item id, which
				// onContextItemSelected treats as a command id, and menu_res_id picks the label.
				String json_str = ConferenceSession.m_confMediator.GetMenuOption(entity.id);
				if(!json_str.isEmpty()){
					JSONParser parser = new JSONParser();
					try {
						Object jsnObj = parser.parse(json_str);
						if(jsnObj != null) {
							JSONArray menuItems = (JSONArray)jsnObj;
							for(Object obj : menuItems) {
								JSONObject item = (JSONObject)obj;
								int itemId = Integer.parseInt(item.get("menu_comm_id").toString());
								int resId =  Integer.parseInt(item.get("menu_res_id").toString());
								String label = getMenuLabelById(resId);
								// Entries whose label id is outside 0 to 13 get an empty label and
								// are left out of the menu.
								if(!label.isEmpty()) {
									menu.add(Menu.NONE, itemId, Menu.NONE, label);
								}
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
			
			private String getMenuLabelById(int itemId) {
				String label = "";
				switch(itemId) {
				case 0:
					label = getString(R.string.menu_item_invite_to_speak);
					break;
				case 1:
					label = getString(R.string.menu_item_set_as_secretary);
					break;
				case 2:
					label = getString(R.string.menu_item_set_as_host);
					break;
				case 3:
					label = getString(R.string.menu_item_set_as_boss);
					break;
				case 4:
					label = getString(R.string.menu_item_set_co_host);
					break;
				case 5:
					label = getString(R.string.menu_item_take_presenter_control);
					break;
				case 6:
					label = getString(R.string.menu_item_set_as_presenter);
					break;
				case 7:
					label = getString(R.string.menu_item_invite_to_presenter);
					break;
				case 8:
					label = getString(R.string.menu_item_set_as_participant);
					break;
				case 9:
					label = getString(R.string.menu_item_grant_speaking);
					break;
				case 10:
					label = getString(R.string.menu_item_revoke_speaker);
					// Building the revoke speaker label also calls BaseMeeting, so the call
					// happens whenever that entry is offered, whether or not it is chosen.
					baseMeeting.isOnclckSevokeSpeaker();
					break;
				case 11:
					label = getString(R.string.menu_item_kick_out);
					break;
				case 12:
					label = getString(R.string.menu_item_lock);
					break;
				case 13:
					label = getString(R.string.menu_item_unlock);
					break;
				default:
					break;
				}
				return label;
			}
		};
		
		mParticipantListView.setOnCreateContextMenuListener(OnParticipantCreateContextMenu);
	}
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The row pressed for this menu takes priority; the checked row is used when none was.
		int cur_sel = mParticipantLongSel;
		if(cur_sel == -1) {
			cur_sel = this.mParticipantListView.getCheckedItemPosition();
		}
		
		if(cur_sel != -1) {
			ParticipantEntity entity = mParticipantList.get(cur_sel); 
			
			// A null entry or id 0 ends handling and returns false without sending anything.
			if(entity == null || entity.id == 0){
				return false;
			}
			
			JSONObject json = new JSONObject();
			// Every command below carries the same body, the chosen participant's user_id. Item
			// ids that match none of the cases send nothing.
			json.put("user_id", entity.id);
			
			//菜单项ID即为要发送的命令ID
			switch (item.getItemId()) {
			case commd_id.cmd_set_moderator:
				SendCommand(commd_id.cmd_set_moderator, JSONValue.toJSONString(json));
				break;
			case commd_id.cmd_set_comoderator:
				SendCommand(commd_id.cmd_set_comoderator, JSONValue.toJSONString(json));
				break;
			case commd_id.cmd_set_presenter:
				SendCommand(commd_id.cmd_set_presenter, JSONValue.toJSONString(json));
				break;
			case commd_id.cmd_set_speaker:
				SendCommand(commd_id.cmd_set_speaker, JSONValue.toJSONString(json));
				break;
			case commd_id.cmd_set_participant:
				SendCommand(commd_id.cmd_set_participant, JSONValue.toJSONString(json));
				break;
			case commd_id.cmd_set_monitor:
				SendCommand(commd_id.cmd_set_monitor, JSONValue.toJSONString(json));
				break;
			case commd_id.cmd_ask_become_presenter:
				SendCommand(commd_id.cmd_ask_become_presenter, JSONValue.toJSONString(json));
				break;
				
			case commd_id.cmd_invite_presenter:
				SendCommand(commd_id.cmd_invite_presenter, JSONValue.toJSONString(json));
				break;
				
			case commd_id.cmd_invite_speaker:
				SendCommand(commd_id.cmd_invite_speaker, JSONValue.toJSONString(json));
				break;
				
			case commd_id.cmd_kick_out_user:
				SendCommand(commd_id.cmd_kick_out_user, JSONValue.toJSONString(json));
				break;
			case commd_id.cmd_lock_user:
				SendCommand(commd_id.cmd_lock_user, JSONValue.toJSONString(json));
				break;
				
			case commd_id.cmd_revoke_speaking:
				SendCommand(commd_id.cmd_revoke_speaking, JSONValue.toJSONString(json));
				break;
			case commd_id.cmd_unlock_user:
				SendCommand(commd_id.cmd_unlock_user, JSONValue.toJSONString(json));
				break;
			
			default:
				break;
			}
		} 
		
		// The superclass handles the item as well after any command is sent.
		return super.onContextItemSelected(item);
	}
	
	/**
	 * -----------chat
	 */
	private void UpdateChat(String chat, boolean bLeft, String sender) {
		// The pattern "kk" gives hours 01 to 24, so just after midnight reads 24:05:00 rather than
		// 00:05:00.
		SimpleDateFormat fmt = new SimpleDateFormat("kk:mm:ss", Locale.getDefault());
		String time = fmt.format(new Date());
		mChatEntities.add(new ChatEntity(chat, time, bLeft, sender));
		mChatAdapter.notifyDataSetChanged();
		// Scrolls the chat list to the newest entry.
		mChatListView.setSelection(mChatEntities.size() - 1);
	}
	
	
	/**
	 * Posted to the main looper so the keyboard change runs after the current event; a forced show
	 * is used when showing.
	 */
	private void ShowSoftInput(boolean bShow) {
		final boolean bShown = bShow;
		Handler handler = new Handler();
		Runnable showInputTask = new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if(bShown) {
					imm.showSoftInput(mChatInput, InputMethodManager.SHOW_FORCED);
				} else{
					imm.hideSoftInputFromWindow(mChatInput.getWindowToken(), 0);
				}
			}
		};
		handler.post(showInputTask);
	}
	
	
	/**
	 * Empty text is ignored. Otherwise the input is cleared, the keyboard hidden and the message
	 * shown locally on the right side before it is sent.
	 */
	private void SendChat(String chat) {
		if(!chat.isEmpty()) {
			mChatInput.setText("");
			ShowSoftInput(false);
			UpdateChat(chat, false, null);
			
			final String s_chat = chat;
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					JSONObject json = new JSONObject();
					json.put("receiver_id", 0);
					json.put("text", s_chat);
					// receiver_id 0 addresses the message to the room. length counts Java chars,
					// which are UTF-16 code units, so "你好" has length 2.
					json.put("length", s_chat.length());
					SendCommand(commd_id.cmd_chat_message, JSONValue.toJSONString(json));
				}
			});
		}
	}
	
	
	/**
	 * Received chat is shown on the left with the sender's name, and the new chat notice may
	 * appear.
	 */
	private void ReceiveChat(String chat, String sender) {
		if(!chat.isEmpty()) {
			UpdateChat(chat, true,sender);
			SetNewChatState(true);
		}
	}
	
	/**
	 * presentation room
	 */
	private void EnablePresentButton(boolean bEnable) {
	}
	
	
	
	/**
	 * Stores the permission used by the presenter button and greys the button out when it is not
	 * allowed.
	 */
	private void UpdatePresentButton(boolean bEnable){
		prestentIsPermit = bEnable;
		if(bEnable){
			mPresentBB.setBackgroundResource(R.drawable.main_bb_button3);
		}else{
			mPresentBB.setBackgroundResource(R.drawable.i_present_g);
		}
	}
	
	/**
	 * For this user, status 1 means becoming presenter, which allows layout changes; any other
	 * status removes them. When another user changes and this user is not presenter, layout
	 * control is removed here too.
	 */
	private void PresenterChanged(int UserId, int status) {
		if(UserId == GetMyId()) {
			if(status == 1) {
				mLayoutBB.setBackgroundResource(R.drawable.main_bb_button1);
				layoutIsPermit = true;
				EnablePresentButton(false);
				baseMeeting.setIsPresenter(true);
			} else {
				layoutIsPermit = false;
				baseMeeting.setIsPresenter(false);
				mLayoutBB.setBackgroundResource(R.drawable.i_layout_g);
				EnablePresentButton(true);
			}
		} else if(!IsPresenter()) {
			layoutIsPermit = false;
			baseMeeting.setIsPresenter(false);
			mLayoutBB.setBackgroundResource(R.drawable.i_layout_g);
			EnablePresentButton(true);
		}
	}
	
	
	/**
	 * Only this user's own change acts: the audio and video boxes are enabled only while speaking,
	 * the speaker box follows the status, and speaking may be requested again. Losing the speaker
	 * role also disables the presenter button.
	 */
	private void SpeakerChanged(int UserId, int status) {
		boolean bMe = UserId == GetMyId() ? true : false;
		if(bMe) {
			boolean bSpeaker = status == 1 ? true : false;
			mAudioCB.setEnabled(bSpeaker);
			mVideoCB.setEnabled(bSpeaker);
			mSpeakerCB.setChecked(bSpeaker);
			mSpeakerCB.setEnabled(true);
			mSpeakerCB.setBackgroundResource(R.drawable.main_bb_button2);
			speakIsPermit = true;
			if(!bSpeaker){
				UpdatePresentButton(false);
			}
		}
	}
	
	
	/**
	 * Shows a plain disconnection notice whose OK button only closes it.
	 */
	private void ShowDisconnectDlg() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.app_name)
		.setMessage(R.string.main_disconnect_dlg_msg)
		.setPositiveButton(R.string.ok, null).show();
	}
	
	/**
	 * OK closes the meeting screen through finishDefine; the conference was already left before
	 * this dialog appeared.
	 */
	private void ShowKickOutDlg() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.app_name)
		.setMessage(R.string.main_kickout_dlg_msg)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finishDefine();
			}
		}).show();
	}
	
	
	private void ShowInviteSpeakerDlg() {
		// With auto-accept on, agreement is sent at once and no dialog is shown.
		if(!ConferenceSession.m_confMediator.IsAutoAcceptInviting()){
			DialogInterface.OnClickListener OnClick = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Refusing sends nothing.
					if(DialogInterface.BUTTON_POSITIVE == which) {
						SendCommand(commd_id.cmd_agree_speaker, "");
					}
					dialog.dismiss();
				}
			};
			
			new AlertDialog.Builder(this)
			.setTitle(R.string.app_name)
			.setMessage(R.string.main_invite_speaker_dlg_msg)
			.setPositiveButton(R.string.accept, OnClick)
			.setNegativeButton(R.string.refuse, OnClick)
			.show();	
		}else{
			SendCommand(commd_id.cmd_agree_speaker, "");
		}
	}
	
	private void ShowInvitePresenterDlg() {
		// Same flow as the speaker invite, sending the presenter agreement only on accept.
		if(!ConferenceSession.m_confMediator.IsAutoAcceptInviting()){
			DialogInterface.OnClickListener OnClick = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(DialogInterface.BUTTON_POSITIVE == which) {
						SendCommand(commd_id.cmd_agree_presenter, "");
					}
					dialog.dismiss();
				}
			};
			
			new AlertDialog.Builder(this)
			.setTitle(R.string.app_name)
			.setMessage(R.string.main_invite_presenter_dlg_msg)
			.setPositiveButton(R.string.accept, OnClick)
			.setNegativeButton(R.string.refuse, OnClick)
			.show();
		}else{
			SendCommand(commd_id.cmd_agree_presenter, "");
		}
	}
	
	
	private void ShowExitDlg2(int reason) {
		DialogInterface.OnClickListener OnClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finishDefine();
			}
		};
		
		new AlertDialog.Builder(this)
		.setTitle(R.string.app_name)
		.setMessage(R.string.main_exit_conference_reason0)
		.setNeutralButton(R.string.ok, OnClick)
		.show();
	}
	

	/**
	 * OK closes the meeting screen; Cancel only closes the dialog.
	 */
	private void ShowExitDlg() {
		DialogInterface.OnClickListener OnClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch(which) {
				case DialogInterface.BUTTON_NEGATIVE: {
				}break;
					
				case DialogInterface.BUTTON_POSITIVE: {
					finishDefine();
				}break;
					
				default:
				break;
				}
			}
		};
		
		new AlertDialog.Builder(this)
		.setTitle(R.string.app_name)
		.setMessage(R.string.main_exit_dlg_msg)
		.setNegativeButton(R.string.cancel, OnClick)
		.setPositiveButton(R.string.ok, OnClick)
		.show();
	}
	
	
	/**
	 * The dialog buttons are handled as follows. Yes (positive) hands the moderator role to the first
	 * participant in the list. No (neutral) ends the meeting. Cancel (negative) stays. Both
	 * leaving paths finish through finishDefine.
	 */
	private void ShowTransHostExitDlg() {
		DialogInterface.OnClickListener OnClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch(which) {
				case DialogInterface.BUTTON_NEGATIVE: {
				}break;
					
				case DialogInterface.BUTTON_NEUTRAL: {
					SendCommand(commd_id.cmd_terminate_conference, "");
					finishDefine();
				}break;
				
				case DialogInterface.BUTTON_POSITIVE: {
					// Moderator goes to the first entry of mParticipantList, whichever participant
					// the server listed first.
					ParticipantEntity entity = mParticipantList.get(0);
					TransModerator(entity.id);
					finishDefine();
				}break;
				
				default:
				break;
				}
			}
		};
		new AlertDialog.Builder(this)
		.setTitle(R.string.app_name)
		.setMessage(R.string.main_transfer_host_dlg_msg)
		.setNegativeButton(R.string.cancel, OnClick)
		.setNeutralButton(R.string.no, OnClick)
		.setPositiveButton(R.string.yes, OnClick)
		.show();
	}
	
	
	/**
	 * A forced exit closes the screen and leaves the conference without asking; otherwise a dialog
	 * asks first.
	 */
	private void Exit(boolean bForce) {
		if(bForce){
			Log.w("test", "--------------------正常退出-----------------------");
			finishDefine();
			ExitConference();
		} else {
			// A moderator with at least one other participant gets the host transfer dialog;
			// anyone else gets the plain exit dialog.
			if((mParticipantAdp.getCount() > 1) && IsModerator()) {
				ShowTransHostExitDlg();
			} else {
				ShowExitDlg();
			}
		}
	}
	
	/**
	 * Shows the finishing layout and finishes the activity 3 s later through FINISH_DELAY on
	 * myHandler.
	 */
	public void finishDefine(){
		cnDialogLY.setVisibility(View.VISIBLE);

		//三秒后关闭会议页面
		 myHandler.sendEmptyMessageDelayed(FINISH_DELAY, 3000);
	}
	
	private void autoConnectDialog(){
		new AlertDialog.Builder(this)
		.setTitle("温馨提示").setMessage("与服务器断开连接,是否断开重连")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				finishDefine();
				// The reconnect starts 1.5 s after the finishing layout appears, before the 3 s
				// finish closes this screen.
				autoHandler.sendEmptyMessageDelayed(128, 1500);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				finishDefine();
			}
		}).show();
	}
	
	
	/**
	 * Visible notice means the stream is off; it is hidden while the stream is on.
	 */
	private void SetAudioState(boolean bEnable) {
		if(bEnable){
			mAudioState.setVisibility(View.INVISIBLE);
		}else{
			mAudioState.setVisibility(View.VISIBLE);
		}
	}
	
	
	private void SetVideoState(boolean bEnable) {
		if(bEnable){
			mVideoState.setVisibility(View.INVISIBLE);
		}else{
			mVideoState.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * The new chat notice is shown only while the main view is at or left of the participant panel
	 * edge, that is while the chat panel is covered. Clearing always hides it.
	 */
	private void SetNewChatState(boolean bEnable) {
		if(bEnable){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMainView.getLayoutParams();
			if(params.leftMargin <= mLeftMaxWidth){
				mNewChatState.setVisibility(View.VISIBLE);
			}
		}else{
			mNewChatState.setVisibility(View.INVISIBLE);
		}
	}
	
	
	/**
	 * Level 1 and 2 get their own signal icons; 0 and every other value show the lowest icon.
	 */
	private void SetNetState(int state) {
		switch(state) {
		case 1:
			mNetState.setImageResource(R.drawable.signal1);
			break;
		case 2:
			mNetState.setImageResource(R.drawable.signal2);
			break;
		default:
			mNetState.setImageResource(R.drawable.signal0);
			break;
		}
	}
	
	
	/**
	 * Nothing happens without a mediator; otherwise audio stops before the conference is left and
	 * the encoder is stopped afterwards.
	 */
	public void ExitConference() {
		if(ConferenceSession.m_confMediator != null) {
			ConferenceSession.m_confMediator.StopAudio();
			ConferenceSession.m_confMediator.ExitConference();
			mVideoEncoder.Stop();
		}
	}
	
	
	/**
	 * The wrappers below forward to the mediator and return a fallback without one: 0 for counts
	 * and ids, null for data and names, false for commands and roles.
	 */
	public void SendVideo(byte[] buf, int buf_len, int width, int height, int color_space) {
		if(ConferenceSession.m_confMediator != null) {
			ConferenceSession.m_confMediator.SendVideo(buf, buf_len, width, height, color_space); 
		}
	}
	
	
	public int GetVideoCount() {
		return ConferenceSession.m_confMediator != null ? ConferenceSession.m_confMediator.GetVideoCount() : 0;
	}
	
	
	public VideoData GetVideoData(int index) {
		return ConferenceSession.m_confMediator != null ? ConferenceSession.m_confMediator.GetVideoData(index) : null;
	}
	
	
	public boolean SendCommand(int cmd_id, String json_str) {
		return ConferenceSession.m_confMediator != null ? 
				ConferenceSession.m_confMediator.SendCommand(cmd_id, json_str) : false;
	}
	
	
	public int GetMyId() {
		return ConferenceSession.m_confMediator != null ? ConferenceSession.m_confMediator.GetMyId() : 0;
	}
	
	public String GetUserNameById(int id) {
		return ConferenceSession.m_confMediator != null ? ConferenceSession.m_confMediator.GetUserNameById(id) : null;
	}
	
	
	public boolean IsModerator() {
		return ConferenceSession.m_confMediator != null ? ConferenceSession.m_confMediator.IsModerator() : false;
	}
	
	
	public boolean IsPresenter() {
		return ConferenceSession.m_confMediator != null ? ConferenceSession.m_confMediator.IsPresenter() : false;
	}
	
	
	/**
	 * The command is posted to the main looper, so it is sent after the current dialog callback
	 * returns.
	 */
	public void TransModerator(int id) {
		final int ID = id;
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				json.put("user_id", ID);
				SendCommand(commd_id.cmd_set_moderator, JSONValue.toJSONString(json));
			}
		});
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}


	/**
	 * Last accelerometer readings truncated to whole numbers, plus the counter that thins out
	 * sensor events.
	 */
	int x = 0;
	int y = 0;
	int z = 0;
	int frameCount = 0;


	@Override
	public void onSensorChanged(SensorEvent e) {
		// Only one event in 71 is processed: the counter climbs through 0 to 69 while returning
		// early, and the event that finds it at 70 is processed and resets it.
		if(frameCount <70){
			frameCount ++;
			return;
		}else{
			frameCount = 0;
		}
		// Axis values are truncated toward zero, so readings between -1 and 1 count as 0; each
		// branch sets isEndWays from the pad flag of the other MainActivity class, the second
		// branch choosing the opposite value.
		x = (int)e.values[0];  
        y = (int)e.values[1];  
        z = (int)e.values[2];  
        //手机横屏的检测
        if(x == 0 && y ==0){
        	isEndWays = com.lordeno.eshore.goldeyes.MainActivity.isPad ? true:false;//判断横竖屏进行设置
        }else if(Math.abs(x) >= 0 && Math.abs(x)< 3  && y != 0){
        	isEndWays = com.lordeno.eshore.goldeyes.MainActivity.isPad ? false:true;
        }else if(Math.abs(y)>=0 && Math.abs(y)< 7 && x !=0){
        	isEndWays = com.lordeno.eshore.goldeyes.MainActivity.isPad ? true:false;
        }
	}
	
	

	
	
	//=================来自智能终端的接入========================
	
	String meetingId="";
	/**
	 * Requests the meeting information for meetingId with the stored token; the result comes back
	 * to myHandler under ACCEPT_INVITE.
	 */
	private void acceptSingleUser(){
		
		ParRequest request = new ParRequest();
		request.setMethod("meeting/getMeetingInfo.action");
		request.setRequestTip(true);
		request.setToken_id(BaseSharedPreferences.getInstance(this).getTokenId());
		HashMap<String,Object> map = new HashMap<String, Object>();
		map.put("conferenceId", meetingId);
		request.setBody(map);
		TaskEngineInvoke.invoke(AppConstant.ACCEPT_INVITE, request, ContactResult.class, myHandler);
	}

		/**
		 * Handles three codes: 136 reconnects with the accepted meeting, ACCEPT_INVITE shows the
		 * invitation from the server reply, and FINISH_DELAY closes the screen.
		 */
		private Handler myHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 136:
					if(centerModel!= null){
						// Nothing happens when centerModel is null, for example if no invitation
						// was accepted.
						StartToMeeting.mSession.autoConnected(true, centerModel);
					}
					break;
				case AppConstant.ACCEPT_INVITE:
				
					String strResult = (String) msg.obj;
					inviteDialog(strResult);
					Log.e("test","接收单点视频的返回结果："+strResult);
					
						break;
					case FINISH_DELAY:
						cnDialogLY.setVisibility(View.GONE);
						finish();
						break;
				default:
					break;
				}
			}
		};
	
	/**
	 * A reply without data shows its error message; otherwise the user is asked whether to accept
	 * the video invitation from the named creator.
	 */
	private void inviteDialog(String strResult){
		
		final ContactInviteResult result = new ContactInviteResult(strResult);
		result.parseJson();
		
		if(result.data==null){
			Tools.showToast(this, result.errorMsg);
		}else{
			new AlertDialog.Builder(this)
			.setTitle("温馨提示").setMessage("当前"+result.centerModel.createUserName+"向你发出视频邀请，是否接受")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
					finishDefine();
					centerModel = null;
					// centerModel is assigned right after the delayed message is queued, so it is
					// set when the message is handled 1.5 s later on this same thread.
					myHandler.sendEmptyMessageDelayed(136, 1500);
					centerModel = result.centerModel;
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
				}
			}).show();
			
		
				
		}
	}
	private MeetingCenterModel centerModel = null;
	////////获取音频的打点流程
	
	public static RandomAccessFile audio_get = null;
	/**
	 * Opens a debug file on external storage for reading and writing at each creation; on failure
	 * the error is logged and audio_get stays null.
	 */
	private void initFile() {
		try {
			audio_get = null;
			File file2 = new File("/sdcard/audio_get.txt");
			audio_get = new RandomAccessFile(file2, "rw");
		} catch (Exception e) {
			DebugLog.v("test", e.toString());
		}
	}

	/**
	 * Closes the debug file if it was opened; a close error is ignored.
	 */
	private void releaseFile() {
		if (audio_get != null) {
			try {
				audio_get.close();
			} catch (Exception e) {
			}
		}
	}
	 /**
	  * Writes the first dataLength bytes of data at the file's current position; write errors are
	  * ignored.
	  */
	 public static void dataWriteToFile(RandomAccessFile raf, byte[] data,
			    int dataLength) {
			    try {
			        raf.write(data, 0, dataLength);
			    } catch (Exception e) {
			    }
			}
}
