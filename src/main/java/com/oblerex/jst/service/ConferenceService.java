/*
 * Android service that keeps one ConferenceMediator for its whole lifetime and forwards conference
 * calls to it. StartSession turns the session and server-lookup data into a single JSON string,
 * attaches the current handler, initializes the mediator and only then starts the conference. A
 * static instance reference is set when the service is started or bound and cleared on destroy, so
 * other code can reach the running service without binding.
 */
package com.oblerex.jst.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.oblerex.jst.data.OPRResult;
import com.oblerex.jst.data.SessionProperty;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

@SuppressLint("UseValueOf")
public class ConferenceService extends Service{
	
	private ConferenceMediator m_confMediator;
	private IBinder m_binder;
	
	private Handler m_handler;
	
	public ConferenceService()
	{
		m_handler = null;
		m_confMediator = new ConferenceMediator();
		m_binder = new LocalBinder();
	}
	
	/**
	 * Read by isStart and getServiceInstance, so it is non-null only between onStartCommand or
	 * onBind and onDestroy.
	 */
	private static ConferenceService mInstance = null ;
    
    public static boolean isStart()
    {
        if(mInstance == null)
        {
            return false;
        }      
        return true;
    }
    
    public static ConferenceService getServiceInstance()
    {
		return mInstance ;
    }
    
	/**
	 * Returned by onBind so that bound clients in the same process can call the service directly.
	 */
	public class LocalBinder extends Binder
	{
		public ConferenceService getService() {
			return ConferenceService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mInstance = this;
		// START_STICKY asks the system to recreate the service after it is killed, and mInstance
		// is set again when onStartCommand runs.
		return Service.START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Leaves any running conference before the static reference is dropped.
		m_confMediator.ExitConference();
		mInstance = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		mInstance = this;
		return m_binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		m_binder = null;
		// Returning false means onRebind is not called when clients bind again.
		return false;
	}

	/**
	 * StartSession attaches the handler again, so the handler set last is the one the mediator
	 * uses for the conference.
	 */
	public void SetHandler(Handler handler)
	{
		m_handler = handler;
		if (m_confMediator != null)
		{
			m_confMediator.AttachHandler(m_handler);
		}
	}
	
	/**
	 * Each Integer.parseInt here throws NumberFormatException on a non-numeric field, which aborts
	 * the call before the mediator is touched.
	 */
	public void StartSession(SessionProperty session, OPRResult opr)
	{
		JSONObject obj = new JSONObject();
		obj.put("session_id", session.room.SessionID);
		// StartMode 0 makes the user author whatever IsModerator holds, and any other mode uses
		// IsModerator as parsed.
		if (Integer.parseInt(session.room.StartMode) == 0)
		{
			obj.put("is_author", 1);
		}
		else
		{
			obj.put("is_author", Integer.parseInt(session.IsModerator));
		}
		obj.put("author_name", session.room.HostID);
		// The two parts are joined with a double bar, e.g. GuestID 12 and name Ann give 12||Ann.
		obj.put("user_name", session.GuestID + "||" + session.GuestDisplayName);
		obj.put("password", session.GuestPassword);
		obj.put("main_stream_ip", opr.mgwip);
		obj.put("stream_ip", opr.myStream);
		obj.put("remote_port", Integer.parseInt(session.Port));
		obj.put("local_ip", "");
		obj.put("local_port", 0);
		obj.put("dof_mode", 0);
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
		// When the server reply has no gateway parameters, one is built as AcuManager*HostStream|,
		// e.g. am1 and hs1 give am1*hs1|.
		if (!opr.gwparam.isEmpty())
		{
			obj.put("reserved_param",  opr.gwparam);
		}
		else
		{
			obj.put("reserved_param", session.AcuManager + "*" + session.HostStream + "|");
		}
		obj.put("use_multicast", 0);
		obj.put("use_lan_tcp", 0);
		obj.put("retry_times", 3);
		obj.put("rotation_source", 0);
		obj.put("rotatioin_mode", Integer.parseInt(session.room.ConfQuality));
		obj.put("video_max_size", Integer.parseInt(session.room.QualityPower));
		obj.put("video_max_bps", Integer.parseInt(session.room.MaxSpeed));
		obj.put("device_type", 5);
		obj.put("last_user_id", 0);
		obj.put("last_unique", 0);
		obj.put("view_id", 6);
		obj.put("max_video_ability", 4);
		obj.put("use_udp", 0);
		obj.put("use_tcp", 1);
		
		String json_str = JSONValue.toJSONString(obj);
		if (m_confMediator != null)
		{
			m_confMediator.AttachHandler(m_handler);
			// StartConference runs only if initialization reports success, and a failure is not
			// reported to the caller.
			if(m_confMediator.InitializeConference())
			{
				m_confMediator.StartConference(json_str);
			}
		}
	}
	
	public void ExitConference()
	{
		if (m_confMediator != null)
		{
			m_confMediator.ExitConference();
		}
	}
	
	public void SendVideo(byte[] buf, int buf_len, int width, int height, int color_space)
	{
		if (m_confMediator != null)
		{
			m_confMediator.SendVideo(buf, buf_len, width, height, color_space);
		}
	}
	
	public int GetVideoCount()
	{
		if (m_confMediator != null)
		{
			return m_confMediator.GetVideoCount();
		}
		else
		{
			return 0;
		}
	}
	
	public VideoData GetVideoData(int index)
	{
		if (m_confMediator != null)
		{
			return m_confMediator.GetVideoData(index);
		}
		else
		{
			return null;
		}
	}
	
	public boolean SendCommand(int cmd_id, String json_str)
	{
		if (m_confMediator != null)
		{
			return m_confMediator.SendCommand(cmd_id, json_str);
		}
		else
		{
			return false;
		}
	}
	
	public int GetMyId()
	{
		if (m_confMediator != null)
		{
			return m_confMediator.GetMyId();
		}		
		else
		{
			return 0;
		}
	}
}
