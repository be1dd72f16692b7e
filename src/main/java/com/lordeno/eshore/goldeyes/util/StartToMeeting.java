/*
 * Turns a MeetingCenterModel and the stored user settings into the conference library's session
 * objects, then starts a meeting through one shared ConferenceSession. initParams fills the
 * GrobalParams singleton from the "jst" preferences and BaseSharedPreferences, and initRoomModel
 * copies the model into the static room. A StartConference overload then builds a SessionProperty
 * for either a logged-in user or a guest. Those calls record the kind of user in isNeedUserAccount
 * and leave room filled in, so autoConnect can start again later with the same user kind and,
 * unless told to change meeting, the same room.
 */
package com.lordeno.eshore.goldeyes.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Log;

import com.oblerex.jst.data.GrobalParams;
import com.oblerex.jst.data.RoomProperty;
import com.oblerex.jst.data.SessionProperty;
import com.oblerex.jst.util.ConferenceSession;
import com.lordeno.eshore.goldeyes.constant.AppConstant;
import com.lordeno.eshore.goldeyes.model.MeetingCenterModel;

/**
 * 加载会议（主要是通过数据改成会议室数据格式，然后启动会议）
 **/
public class StartToMeeting {
    /**
     * Music-stream volume, read at the start of each entry point before the session starts.
     */
    public static int currentVolume = 0;

    /**
     * One room object reused by every start; initRoomModel overwrites its fields in place, and
     * autoConnect reuses it as it is when isChangeMeeting is false.
     */
    private static RoomProperty room = new RoomProperty();
    public static ConferenceSession mSession = new ConferenceSession();

    //标示是否以用户账号（已登录）进入会议
    public static boolean isNeedUserAccount = true;

    /**
     * 初始用户信息。
     * @param context
     * @param bLogined 登录返回，如果登录信息为true;游客为false;
     */
    private static void initParams(Context context, boolean bLogined) {
        // Settings come from two stores: the "jst" preferences hold connection and audio options,
        // and BaseSharedPreferences holds the account data saved at login.
        SharedPreferences sp = context.getSharedPreferences("jst", Context.MODE_PRIVATE);
        BaseSharedPreferences localSP = BaseSharedPreferences.getInstance(context);
        GrobalParams globalParams = GrobalParams.GetInstance();

        globalParams.Server = sp.getString("server", AppConstant.amServer);//会议服务器
        // This replaces the stored "server" value, so Server always ends as AppConstant.amServer,
        // which also becomes JoinServer's default below.
        globalParams.Server = AppConstant.amServer;//会议服务器
        globalParams.Company = localSP.getCompany();//公司
        globalParams.User = localSP.getName();//用户账号
        globalParams.bStartAfterCreate = sp.getBoolean("startaftercreate", true);
        globalParams.bLowIn3G = sp.getBoolean("lowin3g", true);
        // Logged-in users get their sign name; guests start with an empty display name, which
        // StartConference keeps but autoConnect replaces with the saved "displayname".
        if (bLogined) {
            globalParams.DisplayName = localSP.getSignName();
        } else {
            globalParams.DisplayName = "";
        }
        globalParams.JoinServer = sp.getString("joinserver", globalParams.Server);
        // Yields "" after SaveJoinConfig, because that method stores an empty join code.
        globalParams.JoinCode = sp.getString("joincode", "");
        globalParams.bUDP = sp.getBoolean("udp", false);
        globalParams.bTCP = sp.getBoolean("tcp", true);
        globalParams.fAGCGain = sp.getFloat("fAGCGain", 0.0f);
        globalParams.fDefAGCGain = sp.getFloat("fDefAGCGain", 0.0f);
        globalParams.fAECRatio = sp.getFloat("fAECRatio", 0.0f);
        globalParams.nDelay = sp.getInt("nDelay", 0);
        //由登录返回
        globalParams.UserID = localSP.getUserId();
        globalParams.bLogined = bLogined;

        // 是否为管理员
        globalParams.bAdmin = localSP.getIsAdmin();
    }

    /**
     * Copies the model field by field; ConfMode is always set to "1" and AllowRecording to "0",
     * whatever the model holds.
     */
    private static void initRoomModel(MeetingCenterModel mctm) {
        room.Title = mctm.title;
        room.SessionID = mctm.sessionId;
        room.SessionType = mctm.sessionType;
        room.Description = mctm.description;
        room.CreatedDate = mctm.createdDate;
        room.HostID = mctm.hostId;
        room.HostAccount = mctm.hostAccount;
        room.Email = mctm.email;

        room.MaxParticipant = mctm.maxParticipant;
        room.MaxSpeaker = mctm.maxSpeaker;
        room.MaxSpeed = mctm.maxSpeed;
        room.VBRMode = mctm.vbrmode;
        room.ConfMode = "1";
        room.ClearToc = mctm.clearToc;
        room.AVMode = mctm.avmode;
        room.StartMode = mctm.startMode;
        room.CallOut = mctm.callOut;
        room.CallYou = mctm.callYou;
        room.CallMe = mctm.callMe;
        room.Active = mctm.active;
        room.AuthType = mctm.authType;
        room.AccessCode = mctm.accessCode;
        room.ConfQuality = mctm.confQuality;
        room.QualityPower = mctm.qualityPower;
        room.AllowRecording = "0";

        // Debug log of the room; ConfQuality, QualityPower and AllowRecording are not included.
        String Test = "room.Title " + room.Title
                + "\n room.SessionID " + room.SessionID
                + " room.SessionType " + room.SessionType
                + "\n room.Description " + room.Description
                + "\n room.CreatedDate " + room.CreatedDate
                + "\n room.HostID " + room.HostID
                + "\n room.HostAccount " + room.HostAccount
                + "\n room.Email " + room.Email
                + "\n room.MaxParticipant " + room.MaxParticipant
                + "\n room.MaxSpeaker " + room.MaxSpeaker
                + "\n room.MaxSpeed " + room.MaxSpeed
                + "\n room.VBRMode " + room.VBRMode
                + "\n room.ConfMode " + room.ConfMode
                + "\n room.ClearToc " + room.ClearToc
                + "\n room.AVMode " + room.AVMode
                + "\n room.StartMode " + room.StartMode
                + "\n room.CallOut " + room.CallOut
                + "\n room.CallYou " + room.CallYou
                + "\n room.CallMe " + room.CallMe
                + "\n room.Active " + room.Active
                + "\n room.AuthType " + room.AuthType
                + "\n room.AccessCode " + room.AccessCode
                ;
        Log.i("test", Test);
    }

    /**
     * 进入会议
     * @param context
     * @param mctm
     * @param activity
     */
    public static void StartConference(Context context, MeetingCenterModel mctm, Activity activity) {
        AudioManager am = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Set here so that a later autoConnect rejoins with the account instead of as a guest.
        isNeedUserAccount = true;

        // Order matters: GrobalParams is read just below to fill the session's user fields, so it
        // must be refreshed first.
        initParams(context, true);//先更新用户信息(已登录)
        initRoomModel(mctm);//更新会议室对象

        SessionProperty session = new SessionProperty();
        session.room = room;//会议室信息

        //更新用户信息(已登录)
        GrobalParams globalParams = GrobalParams.GetInstance();
        session.GuestCompany = globalParams.Company;
        session.GuestAccount = globalParams.User;
        session.GuestID = globalParams.UserID;
        // A logged-in user without a sign name falls back to the account name, which is also
        // stored as "displayname" and so reused by later guest reconnects.
        if (globalParams.DisplayName.isEmpty()) {
            SaveDisplayName(context, globalParams.User);
        }
        session.GuestDisplayName = globalParams.DisplayName;

        //正式启动会议
        mSession.Start(activity, session, false);
    }

    /**
     * 游客进入会议
     * @param context
     * @param mctm
     * @param activity
     * @param bGuest
     */
    public static void StartConference(Context context, MeetingCenterModel mctm, Activity activity,
                                       boolean bGuest) {
        AudioManager am = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Makes later autoConnect calls rejoin as a guest.
        isNeedUserAccount = false;

        initParams(context, false);//更新用户信息
        initRoomModel(mctm);//更新会议室对象

        SessionProperty session = new SessionProperty();
        session.room = room;//会议室信息

        // Guest sessions carry the fixed id "guest" and empty account fields, whoever is logged in
        // locally.
        session.GuestCompany = "";
        session.GuestID = "guest";
        session.GuestAccount = "";
        session.GuestDisplayName = "";
        //正式启动会议
        mSession.Start(activity, session, true);
    }

    /**
     * Stores the current JoinServer, clears the join code and sets joinfirst; commit writes
     * synchronously before returning.
     */
    public static void SaveJoinConfig(Context context) {
        SharedPreferences sp = context.getSharedPreferences("jst",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("joinserver", GrobalParams.GetInstance().JoinServer);
        editor.putString("joincode", "");
        editor.putBoolean("joinfirst", true);
        editor.commit();
    }

    /**
     * Updates the in-memory DisplayName and persists it, so both this session and later guest
     * reconnects see it.
     */
    private static void SaveDisplayName(Context context, String username) {
        GrobalParams globalParams = GrobalParams.GetInstance();
        globalParams.DisplayName = username;
        SharedPreferences sp = context.getSharedPreferences("jst",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("displayname",username);
        editor.commit();
    }

    /**
     * Restarts a meeting without calling initParams, so it uses whatever GrobalParams holds from
     * the last StartConference; without isChangeMeeting it also reuses the previous room.
     */
    public static void autoConnect(Activity activity, boolean isChangeMeeting, MeetingCenterModel mctm) {
        AudioManager am = (AudioManager) activity.getSystemService(Context
                .AUDIO_SERVICE);
        currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

        // When this is false, mctm is not read at all.
        if(isChangeMeeting) {
            initRoomModel(mctm);//更新会议室对象
        }

        if (isNeedUserAccount) {
            SessionProperty session = new SessionProperty();
            session.room = room;//会议室信息

            //更新用户信息(已登录)
            GrobalParams globalParams = GrobalParams.GetInstance();
            session.GuestCompany = globalParams.Company;
            session.GuestAccount = globalParams.User;
            session.GuestID = globalParams.UserID;
            if (globalParams.DisplayName.isEmpty()) {
                SaveDisplayName(activity, globalParams.User);
            }
            session.GuestDisplayName = globalParams.DisplayName;

            //正式启动会议
            mSession.Start(activity, session, false);
        } else {
            // Unlike StartConference's guest path, the display name here is the saved
            // "displayname", or "" if none was saved.
            SharedPreferences sp = activity.getSharedPreferences("jst",
                    Context.MODE_PRIVATE);

            SessionProperty session = new SessionProperty();
            session.room = room;//会议室信息

            session.GuestCompany = "";
            session.GuestID = "guest";
            session.GuestAccount = "";
            session.GuestDisplayName = sp.getString("displayname", "");

            //正式启动会议
            mSession.Start(activity, session, true);
        }

    }
}
