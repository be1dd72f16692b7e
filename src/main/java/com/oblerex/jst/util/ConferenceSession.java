/*
 * Drives joining or starting a conference from an Android activity. It makes sure a display name
 * exists, shows a connection dialog, and runs a start-session request and then an OPR lookup as
 * background tasks. Finally it hands a JSON configuration to a shared conference mediator.
 * Progress comes back as messages on one Handler, whose callback routes each message code to the
 * next step, so the chain is Start, DoStart, StartComplete, DoOPR, OPRComplete, StartSession, then
 * connection events. Each connection dialog is kept in a list under an index that travels with its
 * tasks, so late results can tell whether the user cancelled that attempt.
 */
package com.oblerex.jst.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerex.jst.ConnectDlg;
import com.oblerex.jst.R;
import com.oblerex.jst.data.GrobalParams;
import com.oblerex.jst.data.OPRResult;
import com.oblerex.jst.data.SessionProperty;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import com.oblerex.jst.service.ConferenceMediator;
import com.oblerex.jst.task.OPRTask;
import com.oblerex.jst.task.StartSessionTask;
import com.oblerex.jst.util.ConfConstValueDefine.ChannelConnectionStatus;
import com.oblerex.jst.util.ConfConstValueDefine.ChannleType;
import com.oblerex.jst.util.ConfConstValueDefine.LoginErrorCode;
import com.oblerex.jst.util.ConfConstValueDefine.NetworkConnType;
import com.lordeno.eshore.goldeyes.activity.core.MainActivity;
import com.lordeno.eshore.goldeyes.model.MeetingCenterModel;
import com.lordeno.eshore.goldeyes.util.StartToMeeting;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Start must run first, because the other methods read m_parent and m_session, which stay null
 * until then.
 */
public class ConferenceSession {
	
	public final static int CONF_SESSION_START = 1;
	/**
	 * Static, so every ConferenceSession shares one mediator; StartSession attaches this
	 * instance's handler to it.
	 */
	public static ConferenceMediator m_confMediator = new ConferenceMediator();
	
	private SessionProperty m_session = null;
	private ConnectDlg mConnDlg = null;
	private Activity m_parent = null;
	private View m_content = null;
	private StartSessionTask m_startSession = null;
	private OPRTask m_opr = null;
	/**
	 * True means join an existing conference and false means start one; DoStart uses it to choose
	 * the request fields.
	 */
	private boolean m_bJoin = true;
	private GrobalParams m_Params = null;
	private String m_DisplayName;
	/**
	 * Connection dialogs indexed by attempt: the dialog from the n-th DoStart call sits at index
	 * n, and that same index is handed to its cancel listener and its tasks.
	 */
	private List<ConnectDlg> list = new ArrayList<ConnectDlg>();
	/**
	 * Index the next DoStart call will use; it equals list.size() before each add, because both
	 * start at zero and grow by one per call.
	 */
	private int modelPosition;
	private int screenHeight;
	private int screenWidth;
	public ConferenceSession(){
		m_Params = GrobalParams.GetInstance();
	}
	/**
	 * Needs m_parent set. OK closes the dialog only for a non-empty name, then saves it and
	 * continues the start; Cancel closes it without starting anything.
	 */
	public void GetDisplayName() {
		final Dialog dialog = new Dialog(m_parent);
		dialog.setContentView(R.layout.dlg_displayname);
		dialog.setTitle(m_parent.getString(R.string.displayname_title));
		final TextView error = (TextView)dialog.findViewById(R.id.textDisplayNameDlgError);
		final EditText name = (EditText)dialog.findViewById(R.id.editDisplayNameDlg);
		Button ok = (Button)dialog.findViewById(R.id.btnDisplayNameDlgok);
		Button cancel = (Button)dialog.findViewById(R.id.btnDisplayNameDlgcancel);
		error.setText("");
		error.setVisibility( View.VISIBLE );
		ok.setVisibility( View.VISIBLE );
		cancel.setVisibility( View.VISIBLE );
		ok.setOnClickListener(new OnClickListener() { 
            public void onClick(View v) {  
            	m_DisplayName = name.getText().toString(); 
            	if( !m_DisplayName.isEmpty() ) {
            		dialog.dismiss();
            		InputMethodManager imm = (InputMethodManager) m_parent.getSystemService(Service.INPUT_METHOD_SERVICE);
            		// Toggles the soft keyboard's visibility after the dialog closes.
            		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED, 0);
            		SaveDisplayName();
            		DoStart();
            	} else {
            		error.setText( m_parent.getString(R.string.validate_name));
            	}
            }  });
		cancel.setOnClickListener(new OnClickListener() { 
            public void onClick(View v) {  
            	dialog.dismiss();
            }  });
		dialog.show();
	}
	/**
	 * Stores the name in memory, in the private "jst" preferences under "displayname", and on the
	 * current session; m_session must already be set, so this only works after Start.
	 */
	public void SaveDisplayName() {
		m_Params.DisplayName = m_DisplayName;
		SharedPreferences config = m_parent.getSharedPreferences("jst", Activity.MODE_PRIVATE);
		Editor edit = config.edit();
		edit.putString("displayname",m_Params.DisplayName);
		// commit writes synchronously, so the name is stored before DoStart sends the request.
		edit.commit();
		m_session.GuestDisplayName = m_Params.DisplayName;
	}
	/**
	 * An empty stored name routes through the name dialog, which calls DoStart itself; otherwise
	 * the start begins at once.
	 */
	public void Start( Activity parent,SessionProperty session, boolean bJoin ) {
		m_parent = parent;
		m_session = session;
		m_bJoin = bJoin;
		if( m_Params.DisplayName.isEmpty() ) GetDisplayName();
		else DoStart();
	}
	/**
	 * Opens a full-screen connection dialog and sends the start or join request; the outcome
	 * arrives later as message 6 on the handler.
	 */
	public void DoStart() {
		
		Log.e("test", "------------DoStart---------------");
				
		m_content = m_parent.getLayoutInflater().inflate(R.layout.dlg_connect, null);
		mConnDlg = new ConnectDlg( m_content );
		View cancelButton = m_content.findViewById(R.id.btnStartDlgcancel);
		
		// The listener captures modelPosition before the increment below, so the listener, the
		// list entry and the task share one index. On the first call all three get 0 and
		// modelPosition becomes 1.
		cancelButton.setOnClickListener(new PopuWinClickListener(modelPosition));
		
		list.add(mConnDlg);
		Display display = m_parent.getWindowManager().getDefaultDisplay(); 
		screenHeight = display.getHeight(); 
		screenWidth = display.getWidth();
		mConnDlg.showAtLocation(m_content, Gravity.CENTER, 0, 0);
		// Stretches the popup to the display size measured just above.
		mConnDlg.update(0, 0,screenWidth,screenHeight);
		m_startSession = new StartSessionTask();
		m_startSession.SetHandler(handler);
		m_startSession.SetContext(m_parent);
		m_startSession.SetModelFlagPosition(modelPosition++);
		m_startSession.session = m_session;
		m_startSession.bJoin = m_bJoin;
		Hashtable<String, String> params = new Hashtable<String, String>();
		if( m_bJoin ) {
			params.put( "functionid", "join_conf" ); 
			params.put( "hostid", m_session.room.HostID );
			params.put( "modulename", m_session.room.SessionID);
			params.put( "moduletype", m_session.room.SessionType );
			// AuthType "1" sends the room access code. "2" sends credentials, taken from the guest
			// fields unless the user is logged in. Any other value sends neither. Values are
			// URL-encoded, and passwords pass through LoginEncryption first.
			if( m_session.room.AuthType.compareToIgnoreCase( "1" )  == 0 ) { 
				params.put( "accesscode", URLEncoder.encode(m_session.room.AccessCode));
				Log.e("test", "accesscode set");
			}
			else if( m_session.room.AuthType.compareToIgnoreCase( "2" ) == 0 ) {
				if( !m_Params.bLogined ) {
					params.put( "clientgroup", m_session.GuestCompany );
					params.put( "clientuser", m_session.GuestAccount );
					params.put( "clientpassword", URLEncoder.encode(LoginEncryption.LoginEncrypt(m_session.GuestPassword)) );
				} else {
					params.put( "clientgroup", m_Params.Company );
					params.put( "clientuser", m_Params.User );
					params.put( "clientpassword", URLEncoder.encode(LoginEncryption.LoginEncrypt(m_Params.Password)) );
				}
			}
		} else {
			// Starting rather than joining also sends the user ID; only AuthType "1" adds a code,
			// and no credentials are sent.
			params.put( "functionid", "start_conf_jst" ); 
			params.put( "hostid", m_session.room.HostID );
			params.put( "userid", m_Params.UserID);
			params.put( "modulename", m_session.room.SessionID);
			params.put( "moduletype", m_session.room.SessionType);
			if( m_session.room.AuthType.compareToIgnoreCase( "1" )  == 0 )
				params.put( "accesscode", URLEncoder.encode(m_session.room.AccessCode));
		}
		String req_str = Tools.paramsToString(params);
		// Logged-in users go to Server and guests to JoinServer; DoOPR makes the same choice.
		if(m_Params.bLogined)
			m_startSession.execute(new String[]{ m_Params.Server, req_str  });
		else 
			m_startSession.execute(new String[]{ m_Params.JoinServer, req_str  });
	}
	/**
	 * Reached from message 6 with the attempt index in arg1. Success moves on to the OPR step;
	 * failure puts the task's error text in the current dialog.
	 */
	public void StartComplete( int modelFlagPositon ) {
		if( m_startSession.GetResult() ) {
			DoOPR(modelFlagPositon);
		} else {
			mConnDlg.SetErrorMsg( m_startSession.GetError() );
		}
	}
	/**
	 * Runs the OPR task against the same server choice, host and session; the task reports back
	 * through messages 40, 41 and 42.
	 */
	public void DoOPR(int modelFlagPositon) {
		mConnDlg.AddStatus( m_parent.getString(R.string.prepare_opr));
		m_opr = new OPRTask();
		m_opr.SetHandler(handler);
		m_opr.SetContext(m_parent);
		m_opr.SetModelFlagPosition(modelFlagPositon);
		if( m_Params.bLogined ) {
			m_opr.execute(new String[]{ m_Params.Server, m_session.room.HostID, m_session.room.SessionID });
		}
		else {
			m_opr.execute(new String[]{ m_Params.JoinServer, m_session.room.HostID, m_session.room.SessionID });
		}
	}
	
	/**
	 * On success it continues only if this attempt's dialog is still showing or still marked
	 * connecting. The cancel listener clears both, so a cancelled attempt stops here. Status and
	 * error texts go to mConnDlg, the newest dialog, which is not necessarily the list entry for
	 * this index.
	 */
	public void OPRComplete(int modelFlagPositon) {
		Log.e("test", "--------------modelFlagPositon "+modelFlagPositon+" "+list.get(modelFlagPositon).isConnecting);
		if( m_opr.GetResult() ) {
			mConnDlg.AddStatus( m_parent.getString(R.string.connect_server_opr));
			if(list.get(modelFlagPositon).isShowing() || list.get(modelFlagPositon).isConnecting){
				StartSession( m_session, m_opr.m_result );
			}else {
				Log.e("test", "--------------中途有人断开了操作--------------");
			}
		} else {
			mConnDlg.SetErrorMsg( m_opr.GetError() );
		}
	}
	/**
	 * Protocol 1 shows as TCP and any other value as UDP. For example, protocol 1 and port 5000
	 * give connect_control1, then the OPR gateway address, then ":5000 TCP", then
	 * connect_control2.
	 */
	public void Connecting( int protocol, int port ) {
		String type = "UDP";
		if( protocol == 1 ) type = "TCP";
		String msg = m_parent.getString(R.string.connect_control1);
		msg += m_opr.m_result.mgwip;
		msg += ":";
		msg += Integer.toString( port );
		msg += " ";
		msg += type;
		msg += m_parent.getString(R.string.connect_control2);
		mConnDlg.AddStatus(msg);
	}
	
	/**
	 * Only 0 counts as failure; any other result shows "Succeed.".
	 */
	public void ConnectingStatus( int result ) {
		String msg = "Succeed.";
		if( result == 0 ) msg = "Failed.";
		mConnDlg.AddStatus(msg);
	}
	
	public void ConnectFailed( ) {
		mConnDlg.SetErrorMsg(m_parent.getString(R.string.connect_failed1));
	}
	/**
	 * Closes the dialog and opens MainActivity; its result returns to the parent's
	 * onActivityResult with request code CONF_SESSION_START.
	 */
	public void ConnectSucceed( ) {
		mConnDlg.dismiss();
		
		Intent intent = new Intent( m_parent, MainActivity.class );
		m_parent.startActivityForResult(intent, CONF_SESSION_START);
	}
	
	public void autoConnected(boolean isChangeMeeting,MeetingCenterModel mctm){
		StartToMeeting.autoConnect(m_parent, isChangeMeeting, mctm);
	}
	
	/**
	 * Builds the conference configuration as JSON from the session, the room settings and the OPR
	 * result, then initializes and starts the mediator. Room fields go through Integer.parseInt,
	 * so a non-numeric value throws NumberFormatException out of this method.
	 */
	public void StartSession( SessionProperty session, OPRResult opr ) {
		//Register event listener
		m_confMediator.AttachHandler(handler);

		m_confMediator.SetAutoAcceptInvitation(session.AutoAccept.equalsIgnoreCase("1"));
	
		JSONObject obj = new JSONObject();
		obj.put("session_id", session.room.SessionID);
		// StartMode 0 makes this user the author; any other mode lets IsModerator decide.
		if (Integer.parseInt(session.room.StartMode)==0)
			obj.put("is_author", 1);
		else
			obj.put("is_author", Integer.parseInt(session.IsModerator));
		obj.put("author_name", session.room.HostID);
		// For example, GuestID "7" and display name "Guest" give "7||Guest".
		obj.put("user_name", session.GuestID+"||"+session.GuestDisplayName);
		obj.put("password", session.GuestPassword);

		obj.put("main_stream_ip", opr.mgwip);
		// An empty stream address falls back to the gateway address, and this writes into the OPR
		// result object itself.
		if(opr.myStream.isEmpty()) opr.myStream = opr.mgwip;
		
		Log.e("opr_test_ip",opr.mgwip);
		obj.put("stream_ip", opr.myStream);
		obj.put("remote_port", Integer.parseInt(session.Port));
		obj.put("local_ip", "");
		obj.put("local_port", 0);
		obj.put("dof_mode", 1);
		obj.put("conf_mode", Integer.parseInt(session.room.ConfMode));
		obj.put("vbr_mode", Integer.parseInt(session.room.VBRMode));
		obj.put("hide_self", 0);
		obj.put("record_mode", Integer.parseInt(session.room.AllowRecording));
		obj.put("max_user", Integer.parseInt(session.room.MaxParticipant));
		obj.put("max_speaker", Integer.parseInt(session.room.MaxSpeaker));
		obj.put("max_speed", Integer.parseInt(session.room.MaxSpeed));
		obj.put("main_stream_web_svr", opr.mas.iisip);
		obj.put("main_stream_gateway_addr", opr.mas.gwip);
		
		obj.put("am_ip", session.AcuManager);
		// The gateway parameter from OPR is used when non-empty; otherwise it is built as
		// AcuManager + "*" + HostStream + "|", so "am" and "hs" give "am*hs|".
		if(!opr.gwparam.isEmpty())
			obj.put("reserved_param",opr.gwparam);
		else
			obj.put("reserved_param", session.AcuManager+"*"+session.HostStream+"|");
		
		obj.put("use_multicast", 0);
		obj.put("use_lan_tcp", 0);
		obj.put("retry_times", 3);
		obj.put("rotation_source", 0);
		obj.put("rotatioin_mode", Integer.parseInt(session.room.ConfQuality));
		obj.put("video_max_size", Integer.parseInt(session.room.QualityPower));
		// video_max_bps reuses the room's MaxSpeed, the same value sent as max_speed.
		obj.put("video_max_bps", Integer.parseInt(session.room.MaxSpeed));
		obj.put("device_type", 5);
		obj.put("last_user_id", 0);
		obj.put("last_unique", 0);
		obj.put("view_id", 6);
		obj.put("max_video_ability", 4);	      //最大能力等级为4
		
		// UDP follows the global bUDP flag, while TCP is always enabled.
		if( GrobalParams.GetInstance().bUDP )
			obj.put("use_udp", 1);
		else
			obj.put("use_udp", 0);
		obj.put("use_tcp", 1);
		
		String json_str = JSONValue.toJSONString(obj);
		// A failure to initialize or to start posts message 62, which shows connect_failed1
		// through ConnectFailed.
		if( m_confMediator != null && m_confMediator.InitializeConference() ) {
			m_confMediator.setCompanyVideoQuality(session.room.QualityPower);
			m_confMediator.setRoomVideoQuality(session.room.ConfQuality);
			if( !m_confMediator.StartConference( json_str ) ) {
				Message msg = handler.obtainMessage();
				msg.what = 62;
				handler.sendMessage(msg);
			}
		} else {
			handler.sendEmptyMessage(62);
		}

	}

	/**
	 * A Handler built without a Looper binds to the thread that constructs this object, so every
	 * callback runs there. Each message returns true as handled, including unknown codes.
	 */
	private Handler handler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
				if (msg.what == 6) {
					StartComplete(msg.arg1);
				} else if (msg.what == 40) {
					OPRComplete(msg.arg1);
				} else if (msg.what == 41) {
					mConnDlg.AddStatus( m_parent.getString(R.string.perform_opr));
				} else if (msg.what == 42) {
					mConnDlg.AddStatus( m_parent.getString(R.string.found_server_opr));
				} else if( msg.what == 60 ) {
					Connecting(msg.arg1,msg.arg2);
				} else if( msg.what == 61 ) {
					ConnectingStatus(msg.arg1);
				} else if( msg.what == 62 ) {
					ConnectFailed();
				} else if( msg.what == 63 ) {
					ConnectSucceed();
				}else if( msg.what == 64 ) {
					// arg1 holds a LoginErrorCode, and each listed code replaces the dialog
					// content with its own error text through SetErrorMsg.
					int error_code = msg.arg1;
					String conn_msg;
					switch(error_code){
						case LoginErrorCode.eFAILED_VERSION_SMALL:
							conn_msg =  m_parent.getString(R.string.login_err_old_version);
							mConnDlg.SetErrorMsg( conn_msg );
							break;
						case LoginErrorCode.eFAILED_VERSION_LARGE:
							conn_msg =  m_parent.getString(R.string.login_err_higher_version);
							mConnDlg.SetErrorMsg( conn_msg );
							break;
						case LoginErrorCode.eFAILED_CREATE_SESSION:
							conn_msg =  m_parent.getString(R.string.login_err_create_session);
							mConnDlg.SetErrorMsg( conn_msg );
							break;
						case LoginErrorCode.eFAILED_WAIT_FINISH:
							conn_msg =  m_parent.getString(R.string.login_err_timeout);
							mConnDlg.SetErrorMsg( conn_msg );
							break;
						case LoginErrorCode.eFAILED_FIND_SESSION:
							conn_msg =  m_parent.getString(R.string.login_err_find_session);
							mConnDlg.SetErrorMsg( conn_msg );
							break;
						case LoginErrorCode.eFAILED_CHECK_PASSWORD:
							conn_msg =  m_parent.getString(R.string.login_err_check_password);
							mConnDlg.SetErrorMsg( conn_msg );
							break;
						case LoginErrorCode.eFAILED_SESSION_STOPING:
							conn_msg =  m_parent.getString(R.string.login_err_session_stopping);
							mConnDlg.SetErrorMsg( conn_msg );
							break;
						case LoginErrorCode.eFAILED_SESSION_STOPING_AS:
							conn_msg =  m_parent.getString(R.string.login_err_AS_stopping);
							mConnDlg.SetErrorMsg( conn_msg );
							break;
						case LoginErrorCode.eAILED_SESSION_STARTING:
							conn_msg =  m_parent.getString(R.string.login_err_session_starting);
							mConnDlg.SetErrorMsg( conn_msg );
							break;
						case LoginErrorCode.eFAILED_WAIT_FINISH_AS:
							conn_msg =  m_parent.getString(R.string.login_err_AS_timeout);
							mConnDlg.SetErrorMsg( conn_msg );
							break;
						case LoginErrorCode.eFAILED_CREATE_SESSION_AS:
							conn_msg =  m_parent.getString(R.string.login_err_AS_session_creation);
							// This code is added as a red status line instead of replacing the
							// dialog with an error; codes outside 2 to 21 show nothing.
							mConnDlg.AddStatusEx(conn_msg, Color.RED);
							break;
						case LoginErrorCode.eFAILED_SIP_START_SESSION:
							conn_msg =  m_parent.getString(R.string.login_err_SIP_start);
							mConnDlg.SetErrorMsg( conn_msg );
							break;
						case LoginErrorCode.eFAILED_GRANT:
							conn_msg =  m_parent.getString(R.string.login_err_authorization);
							mConnDlg.SetErrorMsg( conn_msg );
							break;
						case LoginErrorCode.eFAILED_EX_PARAMTER:
							conn_msg =  m_parent.getString(R.string.login_err_extension_param);
							mConnDlg.SetErrorMsg( conn_msg );
							break;
						case LoginErrorCode.eFAILED_CONNECTION_MAS:
							conn_msg =  m_parent.getString(R.string.login_err_MAS_connection);
							mConnDlg.SetErrorMsg( conn_msg );
							break;
						case LoginErrorCode.eFAILED_AUTH_FAILED:
							conn_msg =  m_parent.getString(R.string.login_err_user_authentication);
							mConnDlg.SetErrorMsg( conn_msg );
							break;
						case LoginErrorCode.eFAILED_MAX_SESSION:
							conn_msg =  m_parent.getString(R.string.login_err_beyond_max_session);
							mConnDlg.SetErrorMsg( conn_msg );
							break;
						case LoginErrorCode.eACU_FAILED_NO_GATEWAY:
							conn_msg =  m_parent.getString(R.string.login_err_no_gateway);
							mConnDlg.SetErrorMsg( conn_msg );
							break;
						case LoginErrorCode.eACU_FAILED_DNS_SRC:
							conn_msg =  m_parent.getString(R.string.login_err_DNS_src);
							mConnDlg.SetErrorMsg( conn_msg );
							break;
						case LoginErrorCode.eACU_FAILED_DNS_DEST:
							conn_msg =  m_parent.getString(R.string.login_err_DNS_dest);
							mConnDlg.SetErrorMsg( conn_msg );
							break;
					}
					
				} else if( msg.what == ConfMessageConst.event_channel_connn ){
					// Only a ParseException is caught and logged; a missing key or a non-numeric
					// field throws out of the handler.
					try{
						JSONParser parser = new JSONParser();
						String strSvr;
						int port;
						int channel_type;
						int conn_type;
						String str_conn_type;
						int conn_status;
						Bundle bundle = msg.getData();
						Object obj = parser.parse(bundle.getString("value"));
						JSONObject jsObj = (JSONObject) obj;
						strSvr = jsObj.get("server").toString();
						port = Integer.parseInt(jsObj.get("server_port").toString());
						channel_type = Integer.parseInt(jsObj.get("channel_type").toString());
						conn_type = Integer.parseInt(jsObj.get("connection_type").toString());
						// Only CONNECTION_TCP prints TCP; any other connection type is shown as
						// UDP.
						if( NetworkConnType.CONNECTION_TCP == conn_type ){
							str_conn_type = "TCP";
						}
						else{
							str_conn_type = "UDP";
						}
						conn_status = Integer.parseInt(jsObj.get("channel_conn_status").toString());
						String conn_msg;
						// Only the control channel is reported: connecting adds a status line and
						// a failure shows the failure text. Other combinations are ignored.
						if( ChannleType.CHANNEL_CONTROL == channel_type && conn_status == ChannelConnectionStatus.conn_is_connecting ){
							conn_msg =  m_parent.getString(R.string.connect_control1);
							conn_msg += " ";
							conn_msg += strSvr;
							conn_msg += " :";
							conn_msg += Integer.toString(port);
							conn_msg += " ";
							conn_msg += str_conn_type;
							conn_msg += m_parent.getString(R.string.connect_control2);
							mConnDlg.AddStatus(conn_msg);
						}else{
							if( ChannleType.CHANNEL_CONTROL == channel_type && conn_status == ChannelConnectionStatus.conn_failure ){
								conn_msg = m_parent.getString(R.string.connect_failed1);
								mConnDlg.SetErrorMsg(conn_msg);
							}
						}
					}catch(ParseException pe){
						Log.e("event_channel_connn","parse error");
					}
					
				}
			return true;
		}
	});
	
	
	
	/**
	 * Cancel handler for one connection dialog, bound to that attempt's list index.
	 */
	class PopuWinClickListener implements OnClickListener{
		private int modelFlagPositon;
		
		public PopuWinClickListener(int modelFlagPositon){
			this.modelFlagPositon=modelFlagPositon;
		}
		
		@Override
		public void onClick(View arg0) {
			
			// Dismissing and clearing isConnecting together makes OPRComplete skip StartSession
			// for this attempt when its OPR result arrives later.
			list.get(modelFlagPositon).dismiss();
			list.get(modelFlagPositon).isConnecting = false;
		}
		
	}
	
}
