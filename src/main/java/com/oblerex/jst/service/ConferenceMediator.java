/*
 * Bridges a native conference library, loaded under the name "conference", and an Android UI
 * Handler. Native code reports events through OnUserEvent as an integer id plus a JSON string.
 * Most recognised ids are re-posted onto the thread that created the mediator, parsed there and
 * forwarded to the attached Handler as a Message. Events that arrive before the room is entered,
 * or after entry but before a different Handler is attached, are also cached per id for
 * AttachHandler to replay. The role and name lookups share a participant table rebuilt from the
 * native user list, while AddVideoData, GetVideoCount and GetVideoData share a map of per-user
 * frames.
 */
package com.oblerex.jst.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.oblerex.jst.audio.AudioCommon;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import com.oblerex.jst.util.ConfConstValueDefine.UserType;
import com.oblerex.jst.util.ConfMessageConst;
import com.oblerex.jst.util.ParticipantEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class ConferenceMediator {
		
	static {
        // Runs once when the class is initialised, so every native method below is bound before
        // any instance exists; if the library cannot be found, class initialisation fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("conference");
    }
	
	public native boolean InitializeConference();	
	public native boolean ExitConference();
	public native boolean StartConference(String json_str);
    public native String GetUserList();
    public native void LoadVideoData();
    public native void SetInputSampleRate(int Samplerate);
    public native void SetOutputSampleRate(int Samplerate);    
    public native void ForwardLocalRawVideo(byte[] videoBytes, int len, int width, int height, int color_space);
    public native void SendVideo(byte[] videoBytes, int len, int width, int height, int color_space);   
    public native void SendEncodedVideo(byte[] videoBytes, int len, int width, int height, int color_space, boolean is_key_frame);
    public native void CommitHardwareDecodeResult(byte[] videoBytes, int len, int width, int height, int color_space, int user_id);
    public native void SendAudio(byte[] videoBytes, int len);  
    public native void FilterUserVideo(int user_id, boolean enable);
    public  native void SetVideoParam(int width, int height, int quality);
    public  native int  GetAudioData(byte[] data, int len);    
    public  native void EnableAGC(boolean enable);
    public  native void EnableAEC(boolean enable);
    /**
     * Private; it is read only through GetAudioProfile, which parses its JSON into the same four
     * values that SetAudioConfParam takes.
     */
    private native String GetAudioConfParam();
    public native void SetAudioConfParam(float agc_gain, float agc_default, int delay, float aec_ratio);
    
    public native boolean SendCommand(int command_id, String param);
    public native String GetMenuOption(int menu_id);
	
	/**
	 * Receives every frame passed to DecodeVideo, together with a reference to this mediator.
	 */
	private ConfVideoDecoder mVideoDecoder = new ConfVideoDecoder();

    /**
     * These defaults hold until event_login_info or event_room_video_size_changed overwrites them;
     * GetConfVideoWidth and GetConfVideoHeight return whichever of those wrote last.
     */
    int m_video_max_width = 640;
    int m_video_max_height = 480;
    
    /**
     * Kept as text. GetVideoQuality parses the company value as an int whenever it is non-empty,
     * while the room value is only stored and returned.
     */
    private String mCompanyVideoQuality = "";
    private String mRoomVideoQuality = "";
    
    public int GetConfVideoWidth()
    {
    	return m_video_max_width;
    }
    
    public int GetConfVideoHeight()
    {
    	return m_video_max_height;
    }
    
    public int GetVideoQuality()
    {
    	int quality = m_video_quality;
    	// The company setting overrides m_video_quality: a company value of "3" gives 3, and ""
    	// gives m_video_quality, which starts at 0. Non-numeric text makes Integer.parseInt throw
    	// NumberFormatException.
    	if (!getCompanyVideoQuality().isEmpty()) {
    		quality = Integer.parseInt(getCompanyVideoQuality());
    	} 
    	return quality;
    }
	
    /**
     * Written by event_login_info and event_conference_mode_changed, and returned by GetConfMode.
     */
    int m_conference_mode = 0;
    int m_video_quality = 0;
    
    /**
     * Target of every forwarded Message. Posted runnables read this field when they run, not when
     * they are posted. So a Handler must be attached by then, and a Handler attached in the
     * meantime receives the message.
     */
    private Handler m_handler;
    
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs the
     * mediator, and construction throws if that thread has none. Every runnable posted from
     * OnUserEvent runs on that thread, in posting order.
     */
    private Handler m_user_event_handl = new Handler();;
    /**
     * Holds one frame per key. The key is the user id, or index + 5000 for frames without a
     * positive user id. Access is guarded by the map's own monitor.
     */
    private HashMap<Integer, VideoData> m_video_data_map = new HashMap<Integer, VideoData>();
    /**
     * Participants by user id, used by IsModerator, IsPresenter, GetUserNameById and the name
     * lookup in AddVideoData. It is rebuilt together with m_participant_list on each user-list
     * event.
     */
    private SparseArray<ParticipantEntity> m_user_entyties = new SparseArray<ParticipantEntity>(100);
    /**
     * The same list instance is sent as Message.obj on every list change, so a receiver that keeps
     * it sees it cleared and refilled in place later.
     */
    private ArrayList<ParticipantEntity> m_participant_list = new ArrayList<ParticipantEntity>();
               
    /**
     * Raw JSON from event_login_info; AttachHandler parses it again to read is_room_starter and
     * view_id.
     */
    private String m_login_json_str;
    /**
     * Holds the Handler that was current when the room was entered. While m_handler is still that
     * Handler, events are cached. Once a different Handler is attached, the next event sets this
     * field to null and caching stops.
     */
    private Handler old_handler = null;
    /**
     * A SparseArray keeps one string per id, sorted by id. A second event with the same id
     * replaces the first, and replay runs in ascending id order, not in arrival order.
     */
    private SparseArray<String> m_cached_events = new SparseArray<String>();
    
    /**
     * Native event ids matched in the switch of OnUserEvent. event_enter_conference is also one of
     * the three ids that are never cached before entry.
     */
    final int event_enter_conference                    = 2;
    final int event_exit_conference                     = 3;
        
    /**
     * Set only inside the posted enter-conference runnable, so events handled before that runnable
     * runs are still treated as pre-entry and cached.
     */
    boolean m_enter_conference_room = false;
    /**
     * Tells the next AttachHandler call to send a follow-layout message, the participant list and
     * the cached events. It is set on entering the room and on event_follow_presenter_layout, and
     * AttachHandler clears it.
     */
    boolean m_WaitingBindHandle     = false;
    
    // m_myId comes from the login message
    int     m_myId = 0;
    /**
     * Last user id reported by event_active_speaker, written just after that message is sent.
     */
    int     m_active_speaker_id = 0; 
    
    /**
     * Only stored, and read back through IsAutoAcceptInviting.
     */
    boolean m_is_auto_accept_invitation = false;
    /**
     * Receives this mediator before the constructor body runs. It is started when the room is
     * entered and stopped on exit.
     */
    AudioCommon m_audio_media = new AudioCommon(this);

    /**
     * Synchronized with AttachHandler, so caching and replay never interleave. Java monitors are
     * re-entrant, which lets AttachHandler call back in here while it holds the lock. Apart from
     * event_login_info, which is parsed at once on the calling thread, each case only posts a
     * runnable, so parsing and sending happen later on m_user_event_handl's thread.
     */
    public synchronized void OnUserEvent(int id, String json_str) {
        // events are cached until a handler is attached, then replayed by AttachHandler
        if (old_handler != null && UserEventConst.event_channel_connn != id ) {
            // AttachHandler replays with the new Handler already installed. So after entry, the
            // first replayed event finds old_handler different from m_handler, clears it and is
            // dispatched without being cached again.
            if (old_handler == m_handler) {
                m_cached_events.append(id, json_str);
            } else {
                old_handler = null;
            }
        } else if (!m_enter_conference_room &&                  
                   UserEventConst.event_channel_connn != id &&
                   event_enter_conference != id &&
                   UserEventConst.event_enter_conference_failed != id 
        		  ) {
            // Caching does not skip dispatch: the switch below still handles the event. For
            // example, a user-list event that arrives before entry is both cached now and posted
            // now.
            m_cached_events.append(id, json_str);
        }

        switch(id) {
            // The payload is passed through untouched in the Bundle under "value". This id is
            // never cached on either branch above.
            case UserEventConst.event_channel_connn: {
                final String str_value = json_str;
                m_user_event_handl.post(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putString("value", str_value);
                        Message m = m_handler.obtainMessage();
                        m.setData(bundle);
                        m.what = ConfMessageConst.event_channel_connn;
                        m_handler.sendMessage(m);
                    }
                });
                break;
            }

            case UserEventConst.event_user_enter: {
                final String str_value = json_str;
                m_user_event_handl.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONParser parser = new JSONParser();
                            JSONObject jsObj = (JSONObject)parser.parse(str_value);
                            Message m = m_handler.obtainMessage();
                            // Only user_id is taken from the payload, sent as arg1; the rest of
                            // the JSON is dropped.
                            m.arg1 = Integer.parseInt(jsObj.get("user_id").toString());
                            m.what = ConfMessageConst.event_user_enter;
                            m_handler.sendMessage(m);
                        } catch (ParseException e2) {
                            Log.e("event_user_enter", "parse error");
                        }
                    }
                });                 
                break;
            }

            case UserEventConst.event_user_exit: {
                final String str_value = json_str;
                m_user_event_handl.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONParser parser = new JSONParser();
                            JSONObject jsObj = (JSONObject)parser.parse(str_value);
                            int uid = Integer.parseInt(jsObj.get("user_id").toString());
                            boolean is_update = false;
                            // Removes only the first participant with this id, and sends
                            // list-changed only if one was found. m_user_entyties keeps the entry
                            // until the next full list rebuild.
                            for (int i = 0; i < m_participant_list.size(); ++i) {
                                if (m_participant_list.get(i).id == uid) {
                                    m_participant_list.remove(i);
                                    is_update = true;
                                    break;
                                }
                            }
                            if (is_update) {
                                Message m = m_handler.obtainMessage();
                                m.what = ConfMessageConst.event_user_list_changed;
                                m.obj = m_participant_list;
                                m_handler.sendMessage(m);
                            }
                        } catch (ParseException e2) {
                            Log.e("event_user_enter", "parse error");
                        }
                    }
                });
                break;
            }

            case event_enter_conference: {
                // Captured synchronously, before the runnable below runs, so events that arrive
                // while that runnable is still queued are already cached against this Handler.
                old_handler = m_handler;
                m_user_event_handl.post(new Runnable() {
                    @Override
                    public void run() {                   
                        m_enter_conference_room = true;   
                        m_WaitingBindHandle = true;                     
                        Message m = m_handler.obtainMessage();
                        // Sent with what = 63 and no payload, before audio is configured and
                        // started.
                        m.what = 63;
                        m_handler.sendMessage(m);

                        // Both sample rates are set to 16000 on the native side before
                        // AudioCommon.Start is called.
                        SetInputSampleRate( 16000);
                        SetOutputSampleRate(16000);
                        m_audio_media.Start();
                    }
                });
                break;
            }

            case event_exit_conference: {
                final String str_value = json_str;
                m_user_event_handl.post(new Runnable() {
                    @Override
                    public void run() {
                        // Audio is stopped before the exit message goes out, and StopAudio below
                        // calls Stop on the same object again.
                        m_audio_media.Stop();
                        Bundle bundle = new Bundle();
                        bundle.putString("value", str_value);
                        Message m = m_handler.obtainMessage();
                        m.setData(bundle);
                        m.what = ConfMessageConst.event_exit_conference;
                        m_handler.sendMessage(m);
                        
                        StopAudio();
                    }
                });
                break;
            }

            case UserEventConst.event_user_list_changed: {
                m_user_event_handl.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the full list from native code rather than from the event payload.
                        // An empty string leaves both collections as they were.
                        String str_json = GetUserList();
                        if (str_json.isEmpty()) {
                                return;
                        }
                            JSONParser parser = new JSONParser();
                            try {
                            // The id table is emptied before parsing, but the list only after a
                            // successful parse. Both are then refilled together, one
                            // ParticipantEntity per array element.
                            m_user_entyties.clear();
                            JSONArray array = (JSONArray)parser.parse(str_json);
                            int array_size = array.size();
                            m_participant_list.clear();
                            for (int i = 0; i < array_size; ++i) {
                                ParticipantEntity pt = new ParticipantEntity();
                                JSONObject user = (JSONObject)array.get(i);                                        
                                // Each field is read through toString on the JSON value, so a
                                // missing key throws NullPointerException and a non-numeric number
                                // throws NumberFormatException; only ParseException is caught
                                // below.
                                pt.id                      = Integer.valueOf(user.get("user_id").toString());
                                pt.name                    = user.get("user_name").toString();                                        
                                pt.type                    = Integer.valueOf(user.get("user_type").toString());
                                pt.has_audio_device        = Boolean.parseBoolean(user.get("has_audio").toString());
                                pt.has_video_device        = Boolean.parseBoolean(user.get("has_video").toString());
                                pt.audio_is_running        = Boolean.parseBoolean(user.get("audio_running").toString());
                                pt.video_is_running        = Boolean.parseBoolean(user.get("video_running").toString());
                                pt.is_speaker              = Boolean.parseBoolean(user.get("is_speaker").toString());
                                pt.is_presenter            = Boolean.parseBoolean(user.get("is_presenter").toString());
                                pt.is_screener             = Boolean.parseBoolean(user.get("is_screener").toString());
                                pt.is_screen_controller    = Boolean.parseBoolean(user.get("is_screen_controller").toString());
                                pt.hand_up_speaking        = Boolean.parseBoolean(user.get("hand_up_speaking").toString());
                                // JSON keys and field names differ here: hand_up_presenter feeds
                                // is_request_presenter, and hand_up_screen_control feeds
                                // is_request_screen_control.
                                pt.is_request_presenter    = Boolean.parseBoolean(user.get("hand_up_presenter").toString());
                                pt.is_request_screen_control = Boolean.parseBoolean(user.get("hand_up_screen_control").toString());
                                pt.is_local_audio_enabled  = Boolean.parseBoolean(user.get("local_audio").toString());
                                pt.is_local_video_enabled  = Boolean.parseBoolean(user.get("local_video").toString());
                                pt.is_remote_audio_enabled = Boolean.parseBoolean(user.get("remote_audio").toString());
                                pt.is_remote_video_enabled = Boolean.parseBoolean(user.get("remote_video").toString());
                                pt.is_monitor              = Boolean.parseBoolean(user.get("is_monitor").toString());
                                pt.is_locked               = Boolean.parseBoolean(user.get("is_locked").toString());
                                pt.is_monitored            = Boolean.parseBoolean(user.get("is_monitored").toString());
                                pt.image_col_1             = Integer.parseInt(user.get("image_col_1").toString());
                                pt.image_col_2             = Integer.parseInt(user.get("image_col_2").toString());
                                pt.image_col_3             = Integer.parseInt(user.get("image_col_3").toString());
                                pt.image_col_4             = Integer.parseInt(user.get("image_col_4").toString());
                                pt.image_col_5             = Integer.parseInt(user.get("image_col_5").toString());
                                pt.image_col_6             = Integer.parseInt(user.get("image_col_6").toString());
                                m_participant_list.add(pt);    
                                m_user_entyties.put(pt.id, pt);                                        
                            }
                            // Sent even when the array is empty, so the receiver then gets an
                            // empty list.
                            Message m = m_handler.obtainMessage();
                            m.what = ConfMessageConst.event_user_list_changed;
                            m.obj = m_participant_list;
                            m_handler.sendMessage(m);
                        } catch (ParseException e2) {
                            Log.e("event_user_list_changed", "parse error");
                        }                          
                    }
                });                    
                break;
            }

            case UserEventConst.event_user_hand_up_changed: {
                final String str_value = json_str;
                m_user_event_handl.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONParser parser = new JSONParser();
                            JSONObject jsObj = (JSONObject)parser.parse(str_value);
                            int uid = Integer.parseInt(jsObj.get("user_id").toString());
                            // Forwarded only when the event concerns the local user, whose id
                            // comes from event_login_info. arg1 is 1 when is_handing_up is true
                            // and 0 otherwise.
                            if (uid == GetMyId()) {
                                Message m = m_handler.obtainMessage();
                                m.arg1 = Boolean.parseBoolean(jsObj.get("is_handing_up").toString()) ? 1 : 0;
                                m.what = ConfMessageConst.event_user_hand_up_changed;
                                m_handler.sendMessage(m);
                            }
                        } catch (ParseException e2) {
                            Log.e("event_user_enter", "parse error");
                        }
                    }
                });
                break;
            }

            case UserEventConst.event_update_presenter_button_status: {
                final String str_value = json_str;
                m_user_event_handl.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONParser parser = new JSONParser();
                            JSONObject jsObj = (JSONObject)parser.parse(str_value);
                            // The parsed status goes unchanged into arg1; the bandwidth case below
                            // does the same.
                            int status = Integer.parseInt(jsObj.get("status").toString());
                            Message m = m_handler.obtainMessage();
                            m.arg1 = status;
                            m.what = ConfMessageConst.event_update_presenter_button_status;
                            m_handler.sendMessage(m);
                        } catch (ParseException e2) {
                            Log.e("event_update_presenter_button_status", "parse error");
                        }
                    }
                });
                break;
            }

            case UserEventConst.event_update_bandwidth_measure: {
            	final String str_value = json_str;
                m_user_event_handl.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONParser parser = new JSONParser();
                            JSONObject jsObj = (JSONObject)parser.parse(str_value);
                            int status = Integer.parseInt(jsObj.get("status").toString());
                            Message m = m_handler.obtainMessage();
                            m.arg1 = status;
                            m.what = ConfMessageConst.event_update_bandwidth_measure;
                            m_handler.sendMessage(m);
                        } catch (ParseException e2) {
                            Log.e("event_update_bandwidth_measure", "parse error");
                        }
                    }
                });
                break;
            }

            case UserEventConst.event_speaker_role_changed: {
                final String str_value = json_str;
                m_user_event_handl.post(new Runnable() {
                    @Override
                    public void run() {
                        // The payload is forwarded unparsed, as raw JSON in the Bundle.
                        Bundle bundle = new Bundle();
                        bundle.putString("value", str_value);
                        Message m = m_handler.obtainMessage();
                        m.setData(bundle);
                        m.what = ConfMessageConst.event_speaker_role_changed;
                        m_handler.sendMessage(m);
                    }
                });
                break;
            }

            case UserEventConst.event_be_invited_presenter: {
                m_user_event_handl.post(new Runnable() {
                    @Override
                    public void run() {
                        // No payload is forwarded; the message carries only its what code.
                        Message m = m_handler.obtainMessage();
                        m.what = ConfMessageConst.event_be_invited_presenter;
                        m_handler.sendMessage(m);
                    }
                });
                break;
            }

            case UserEventConst.event_be_invited_speaker: {
                m_user_event_handl.post(new Runnable() {
                    @Override
                    public void run() {
                        Message m = m_handler.obtainMessage();
                        m.what = ConfMessageConst.event_be_invited_speaker;
                        m_handler.sendMessage(m);
                    }
                });
                break;
            }

            case UserEventConst.event_local_audio_status_changed: {
                final String str_value = json_str;
                m_user_event_handl.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONParser parser = new JSONParser();
                            JSONObject jsObj = (JSONObject)parser.parse(str_value);
                            int uid = Integer.parseInt(jsObj.get("user_id").toString());
                            // Forwarded only for the local user's id, with arg1 = that id and arg2
                            // = 1 for enable true, 0 otherwise. For example,
                            // {"user_id":7,"enable":false} with m_myId 7 gives arg1 7 and arg2 0.
                            // The three status cases that follow use the same filter and the same
                            // layout.
                            if (uid == GetMyId()) {
                                int channel_id = Integer.parseInt(jsObj.get("channel").toString());                                   
                                boolean enable = Boolean.parseBoolean(jsObj.get("enable").toString());
                                Message m = m_handler.obtainMessage();
                                m.arg1 = uid;
                                m.arg2 = enable ? 1 : 0;
                                m.what = ConfMessageConst.event_local_audio_status_changed;
                                m_handler.sendMessage(m);                                   
                            }
                        } catch (ParseException e2) {
                            Log.e("event_local_audio_status_changed", "parse error");
                        }
                    }
                });                    
                break;
            }

            case UserEventConst.event_local_video_status_changed: {
                final String str_value = json_str;
                m_user_event_handl.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONParser parser = new JSONParser();
                            JSONObject jsObj = (JSONObject)parser.parse(str_value);
                            int uid = Integer.parseInt(jsObj.get("user_id").toString());
                            if (uid == GetMyId()) {
                                int channel_id = Integer.parseInt(jsObj.get("channel").toString());                                    
                                boolean enable = Boolean.parseBoolean(jsObj.get("enable").toString());
                                Message m = m_handler.obtainMessage();
                                m.arg1 = uid;
                                m.arg2 = enable ? 1 : 0;
                                m.what = ConfMessageConst.event_local_video_status_changed;
                                m_handler.sendMessage(m);                                   
                            }
                        } catch (ParseException e2) {
                            Log.e("event_remote_user_video_status_changed", "parse error");
                        }
                    }
                });                    
                break;
            }

            case UserEventConst.event_conference_mode_changed:{
                final String str_value = json_str;
                m_user_event_handl.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONParser parser = new JSONParser();
                            JSONObject jsObj = (JSONObject)parser.parse(str_value);
                            int conf_mode = Integer.parseInt(jsObj.get("conf_mode").toString());
                            // Stored before forwarding, so GetConfMode already returns the new
                            // mode when the Handler receives the message.
                            m_conference_mode = conf_mode;
                            Message m = m_handler.obtainMessage();
                            m.arg1 = conf_mode;
                            m.what = ConfMessageConst.event_conference_mode_changed;
                            m_handler.sendMessage(m);
                        } catch (ParseException e2) {
                            Log.e("event_conference_mode_changed", "parse error");
                        }
                    }
                });
                break;
            }

            case UserEventConst.event_remote_user_audio_status_changed: {
                final String str_value = json_str;
                m_user_event_handl.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONParser parser = new JSONParser();
                            JSONObject jsObj = (JSONObject)parser.parse(str_value);
                            int uid = Integer.parseInt(jsObj.get("user_id").toString());
                            // Events for any other user id are dropped here too, even though this
                            // case concerns a remote status.
                            if (uid == GetMyId()) {
                                int channel_id = Integer.parseInt(jsObj.get("channel").toString());
                                boolean enable = Boolean.parseBoolean(jsObj.get("enable").toString());
                                Message m = m_handler.obtainMessage();
                                m.arg1 = uid;
                                m.arg2 = enable ? 1 : 0;
                                m.what = ConfMessageConst.event_remote_user_audio_status_changed;
                                m_handler.sendMessage(m);
                            }
                        } catch (ParseException e2) {
                            Log.e("event_remote_user_video_status_changed", "parse error");
                        }
                    }
                });
                break;
            }

            case UserEventConst.event_remote_user_video_status_changed: {
                final String str_value = json_str;
                m_user_event_handl.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONParser parser = new JSONParser();
                            JSONObject jsObj = (JSONObject)parser.parse(str_value);
                            int uid = Integer.parseInt(jsObj.get("user_id").toString());
                            if (uid == GetMyId()) {
                                int channel_id = Integer.parseInt(jsObj.get("channel").toString());
                                boolean enable = Boolean.parseBoolean(jsObj.get("enable").toString());
                                Message m = m_handler.obtainMessage();
                                m.arg1 = uid;
                                m.arg2 = enable ? 1 : 0;
                                m.what = ConfMessageConst.event_remote_user_video_status_changed;
                                m_handler.sendMessage(m);
                            }
                        } catch (ParseException e2) {
                            Log.e("event_remote_user_video_status_changed", "parse error");
                        }
                    }
                });
                break;
            }

            case UserEventConst.event_user_chat_message: {
                final String str_value = json_str;
                m_user_event_handl.post(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putString("value", str_value);
                        Message m = m_handler.obtainMessage();
                        m.setData(bundle);
                        m.what = ConfMessageConst.event_user_chat_message;
                        m_handler.sendMessage(m);
                    }
                });
                break;
            }

            case UserEventConst.event_presenter_role_changed: {
                final String str_value = json_str;
                m_user_event_handl.post(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putString("value", str_value);
                        Message m = m_handler.obtainMessage();
                        m.setData(bundle);
                        m.what = ConfMessageConst.event_presenter_role_changed;
                        m_handler.sendMessage(m);
                    }
                });
                break;
            }

            case UserEventConst.event_custom_command_notification: {
                final String str_value = json_str;
                m_user_event_handl.post(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putString("value", str_value);
                        Message m = m_handler.obtainMessage();
                        m.setData(bundle);
                        m.what = ConfMessageConst.event_custom_command_notification;
                        m_handler.sendMessage(m);
                    }
                });
                break;
            }

            case UserEventConst.event_active_speaker: {
                final String str_value = json_str;
                m_user_event_handl.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONParser parser = new JSONParser();
                            JSONObject jsObj = (JSONObject)parser.parse(str_value);
                            Message m = m_handler.obtainMessage();
                            m.arg1 = Integer.parseInt(jsObj.get("user_id").toString());
                            m.what = ConfMessageConst.event_active_speaker;
                            m_handler.sendMessage(m);
                            // The speaker id is recorded from arg1 after the message has been
                            // queued.
                            m_active_speaker_id = m.arg1;
                        } catch (ParseException e2) {
                            Log.e("event_user_enter", "parse error");
                        }
                    }
                });
                break;
            }

            case UserEventConst.event_moderator_role_changed: {
                final String str_value = json_str;
                m_user_event_handl.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Message m = m_handler.obtainMessage();
                            JSONParser parser = new JSONParser();
                            JSONObject jsObj = (JSONObject)parser.parse(str_value);
                            // arg1 is the user whose role changed and arg2 the status value, both
                            // parsed as ints.
                            m.arg1 = Integer.parseInt(jsObj.get("user_id").toString());
                            m.arg2 = Integer.parseInt(jsObj.get("status").toString());
                            m.what = ConfMessageConst.event_moderator_role_changed;
                            m_handler.sendMessage(m);
                        } catch (ParseException e2) {
                            Log.e("event_user_enter", "parse error");
                        }
                    }
                });
                break;
            }

            case UserEventConst.event_follow_presenter_layout: {
                // Set synchronously, so the next AttachHandler call sends another follow-layout
                // message, built from the login JSON, in addition to the one forwarded here.
                m_WaitingBindHandle = true;
                final String str_value = json_str;
                m_user_event_handl.post(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putString("value", str_value);
                        Message m = m_handler.obtainMessage();
                        m.setData(bundle);
                        m.what = ConfMessageConst.event_follow_presenter_layout;
                        m_handler.sendMessage(m);
                    }
                });
                break;
            }

            case UserEventConst.event_login_info: {
                // Handled at once on the calling thread rather than posted. m_myId and the video
                // limits are therefore visible to every runnable that runs after this call,
                // including ones posted earlier.
                m_login_json_str = json_str;
                // save this string for further use.
                try {
                    JSONParser parser = new JSONParser();
                    JSONObject jsObj = (JSONObject)parser.parse(m_login_json_str);
                    m_myId = Integer.parseInt(jsObj.get("user_id").toString());
                    // The key is spelled "coference_mode", as it appears in the login JSON.
                    m_conference_mode = Integer.parseInt(jsObj.get("coference_mode").toString());
                    m_video_max_width =  Integer.parseInt(jsObj.get("video_max_width").toString());
                    m_video_max_height = Integer.parseInt(jsObj.get("video_max_height").toString());
                } catch (ParseException e2) {
                    Log.e("event_login_info", "parse error");
                }
                break;
            }

           case UserEventConst.event_room_video_size_changed: {
               final String str_value = json_str;
                m_user_event_handl.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONParser parser = new JSONParser();
                            JSONObject jsObj = (JSONObject)parser.parse(str_value);
                                int new_width = Integer.parseInt(jsObj.get("video_width").toString());
                            int new_height= Integer.parseInt(jsObj.get("video_height").toString());
                            // Stored before forwarding, so GetConfVideoWidth and
                            // GetConfVideoHeight already report the new size. For example,
                            // {"video_width":1280,"video_height":720} gives arg1 1280 and arg2
                            // 720.
                            m_video_max_width = new_width;
                            m_video_max_height = new_height;

                            Message m = m_handler.obtainMessage();
                            m.arg1 = new_width;
                            m.arg2 = new_height;
                            m.what = ConfMessageConst.event_room_video_size_changed;
                            m_handler.sendMessage(m);
                        } catch (ParseException e2) {
                            Log.e("event_room_video_size_changed", "parse error");
                        }
                    }
                });
                break;
            }

            case UserEventConst.event_enter_conference_failed: {
               final String str_value = json_str;

                m_user_event_handl.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONParser parser = new JSONParser();
                            JSONObject jsObj = (JSONObject)parser.parse(str_value);
                                int error_code = Integer.parseInt(jsObj.get("error_code").toString());

                            Message m = m_handler.obtainMessage();
                            // Failure is sent as what = 64 with error_code in arg1. This id is
                            // never cached, even before entry.
                            m.what = 64;
                            m.arg1 = error_code;
                            m_handler.sendMessage(m);
                        } catch (ParseException e2) {
                            Log.e("event_room_video_size_changed", "parse error");
                        }
                    }
                });

            	break;
            }
            
            // Unknown ids are not dispatched, though they may already have been cached above and
            // so get replayed later.
            default:
                break;
            }
    }

    ///////////////////////////////////////////
    // public interfaces
       ///////////////////////////////////////////

    public boolean IsAutoAcceptInviting() {
        return m_is_auto_accept_invitation;
    }
   
	public void SetAutoAcceptInvitation(boolean is_auto_accept) {
        m_is_auto_accept_invitation = is_auto_accept;
    }

    /**
     * All set-up happens in the field initialisers; the Handler is supplied later through
     * AttachHandler.
     */
    public ConferenceMediator() {

    }

    public int GetConfMode() {
        return m_conference_mode;
    }

    /**
     * Stores one frame per key and replaces any earlier frame with the same key. A positive
     * user_id keeps is_active_speaker and serves as the key. Otherwise the flag is forced false
     * and the key becomes index + 5000: index 2 with user_id 0 is keyed 5002, while the VideoData
     * still holds user id 0.
     */
    public void AddVideoData(int index, int user_id, byte[] videoBytes, int len, int width, int height, int color_space, boolean is_active_speaker) {
        VideoData vd = new VideoData();
        if (user_id > 0) {
            vd.Set(index, user_id, videoBytes, len, width, height, color_space, is_active_speaker);
        }
        else {
            vd.Set(index, user_id, videoBytes, len, width, height, color_space, false);
        }
        if (user_id <= 0) {
            user_id = index + 5000;
        }

        // The name comes from the participant table; when no participant has that key, the name is
        // not set.
        synchronized(m_user_entyties) {
            ParticipantEntity pt = m_user_entyties.get(user_id, null);
            if (pt != null) {
                vd.SetUserName(pt.name);
            }
        }
        synchronized(m_video_data_map) {
            m_video_data_map.put(user_id, vd);
        }
    }

    public int GetVideoCount() {
        int count = 0;
        synchronized(m_video_data_map) {
            // The map is emptied first, so the count covers only entries added after the clear,
            // such as those added while LoadVideoData runs.
            m_video_data_map.clear();
        }
        LoadVideoData();
        count = m_video_data_map.size();
        return count;
    }

    public VideoData GetVideoData(int index) {
        VideoData out_value = null;
        synchronized(m_video_data_map) {
            // Linear search for the first value with a matching index; returns null when no frame
            // has that index. The returned object is the one held in the map, so rewriting an id
            // above 5000 to 0 also changes the stored entry.
            for (Integer key : m_video_data_map.keySet()) {                 
                VideoData value = m_video_data_map.get(key);
                if (value.GetIndex() == index) {
                    out_value = value;
                    if (out_value.GetUserId() > 5000) {
                        out_value.SetUserId(0);
                    }
                    break;
                }
            }
        }
        return out_value;
    }

    /**
     * Installs h as the target of all later messages. Only when m_WaitingBindHandle is set does it
     * also send, in this order: a follow-layout message, the current participant list, and each
     * cached event replayed through OnUserEvent. It then empties the cache.
     */
    public synchronized void AttachHandler(Handler h) {
        m_handler = h;    
        if (m_WaitingBindHandle) {
            int view_id = -1;
            m_WaitingBindHandle = false;
            try {
                JSONParser parser = new JSONParser();
                JSONObject jsObj = (JSONObject)parser.parse(m_login_json_str);
                // Room starters keep view_id -1 and get no follow-layout message. Other users use
                // view_id from the login JSON: view_id 2 sends {"view_id":2} under "value".
                boolean is_room_starter = Boolean.parseBoolean(jsObj.get("is_room_starter").toString());
                if (!is_room_starter) {
                    view_id = Integer.parseInt(jsObj.get("view_id").toString());
                }
                if (view_id >= 0) {
                    JSONObject obj = new JSONObject();
                    obj.put("view_id", view_id);
                    String json_str = JSONValue.toJSONString(obj);
                    Bundle bundle = new Bundle();
                    bundle.putString("value", json_str);
                    Message m = m_handler.obtainMessage();
                    m.setData(bundle);
                    m.what = ConfMessageConst.event_follow_presenter_layout;
                    m_handler.sendMessage(m);
                }
            } catch (ParseException e2) {
                Log.e("event_user_enter", "parse error");
            }

            // Sent only when the list is non-empty, unlike the list-changed event case.
            if (m_participant_list.size() > 0) {
                Message m = m_handler.obtainMessage();
                m.what = ConfMessageConst.event_user_list_changed;
                m.obj = m_participant_list;
                m_handler.sendMessage(m);
            }

            if (m_cached_events.size() > 0) {
                // Each replayed event goes back through OnUserEvent and is posted again as a
                // runnable. After entry, the new Handler differs from old_handler, so these events
                // are not cached a second time.
                for (int i = 0; i < m_cached_events.size(); ++i) {
                    int event_id = m_cached_events.keyAt(i);
                    String json_str = m_cached_events.get(event_id);
                    OnUserEvent(event_id, json_str);
                }
                m_cached_events.clear();
            }
        }
    }

    public int GetMyId() {
        return m_myId;
    }
    /**
     * PT_MODERATOR marks a moderator. This check and IsPresenter use the list from event 6, looked
     * up by m_myId from event 60, so both return false until those events have arrived.
     */
    public boolean IsModerator() {
        ParticipantEntity pt = m_user_entyties.get(GetMyId(), null);
        if (pt!= null && pt.type == UserType.PT_MODERATOR) {
            return true;
        }

        return false;
    }
    public boolean IsPresenter() {
        ParticipantEntity pt = m_user_entyties.get(GetMyId(), null);
        if (pt != null && pt.is_presenter == true) {
            return true;
        }

        return false;
    }
    public void StopAudio() {
        if (m_audio_media != null) {
            m_audio_media.Stop();
        }
    }
    public void StartAudio() {
        if (m_audio_media != null) {
            m_audio_media.Start();
        }
    }
    /**
     * Returns an empty string, not null, for an unknown id and before the first user-list event.
     */
    public String GetUserNameById(int id) {
        ParticipantEntity pt = m_user_entyties.get(id, null);
        if (pt != null) {
            return pt.name;
        }

        return "";
    }

    /**
     * Plain holder for the four audio values; all four start at zero.
     */
    public class AudioProfile {
        public float agc_gain = 0;
        public float agc_default = 0;
        public int delay = 0;
        public float aec_ratio;
    };

    public AudioProfile GetAudioProfile() {
        // Returns null when the native JSON fails to parse. A missing key or a non-numeric value
        // is not caught and throws instead.
        String js_str = GetAudioConfParam();
        JSONParser parser = new JSONParser();
        AudioProfile ap = null;
        try {
            JSONObject jsObj = (JSONObject)parser.parse(js_str);
            ap = new AudioProfile();
            ap.agc_gain = Float.parseFloat( jsObj.get("agc_gain").toString());
            ap.agc_default = Float.parseFloat( jsObj.get("agc_default").toString());
            ap.delay = Integer.parseInt( jsObj.get("delay").toString());
            ap.aec_ratio = Float.parseFloat(jsObj.get("aec_ratio").toString());

        } catch (ParseException e2) {
            Log.e("GetAudioProfile", "parse error");
            ap = null;
        }
        return ap;
    }

    public String getCompanyVideoQuality() {
        return mCompanyVideoQuality;
    }
    /**
     * Accepts any string, but GetVideoQuality parses a non-empty value as an int.
     */
    public void setCompanyVideoQuality(String quality) {
        mCompanyVideoQuality = quality;
    }
    public String getRoomVideoQuality() {
        return mRoomVideoQuality;
    }
    public void setRoomVideoQuality(String quality) {
        mRoomVideoQuality = quality;
    }

    public void DecodeVideo(byte[] videoBytes, int len, int width, int height, boolean is_key_frame, int color_space, int user_id) {
        if (mVideoDecoder != null) {
            // Hands the frame and this mediator to mVideoDecoder. The arguments are reordered so
            // that is_key_frame comes before color_space in the decoder call.
            mVideoDecoder.offerDecoder(videoBytes, width, height, is_key_frame, color_space, user_id, this);
        }
    }
}
