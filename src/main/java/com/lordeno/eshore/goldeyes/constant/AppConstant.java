/*
 * Holds app-wide values as static fields: SharedPreferences file names and key strings,
 * user-facing network error texts, integer codes for results and messages, and mutable global
 * state such as location, session and screen size. Result codes fall in the ranges 200–209, 280,
 * 301–306 and 400–406, plus 413, and no two are equal, so one switch can tell them apart. The
 * server fields REQUEST_IP, REQUEST_URL, amServer, ip and port start with defaults that
 * initServerInterFace replaces, so any read before that call sees the defaults.
 */
package com.lordeno.eshore.goldeyes.constant;

import android.app.Application;
import android.graphics.Bitmap;

import java.util.List;

public class AppConstant {

	/**
	 * Non-final, so any code can reassign them; their values differ from JOIN_MEETING_SUCCESS_CODE
	 * (30).
	 */
	public static int DETAIL_CODE = 10;
	public static int MEETING_CODE = 20;
	/** 用户点击加入会议成功(code,30) */
	public static final int JOIN_MEETING_SUCCESS_CODE = 30;

	/**
	 * Location is kept as strings, null until some other code assigns them.
	 */
	public static String LATITUDE;

	public static String LONGITUDE;

	/**
	 * Null until assigned, so a read before that gets null.
	 */
	public static Application application = null;

	/** 日志状态 */
	public static boolean LOG_FILE = false;
	/** 日志开关 */
	public static boolean LOGGINGENABLED = true;

	public static boolean CONNECT_OPEN = false;
	/**网络是否是代理*/
	public static boolean ISPROXY = false;
	/**
	 * 是否有新版本
	 */
	public static boolean ISNEWVERSION =  false;
	public static final String VERSIONTEXT = "";
	/**
	 * 更新地址
	 */
	public static final String NEWDOWNLOADADDRESS = "";
	/**
	 * 更新内容
	 */
	public static final String NEWVERSION_CONTENT = "";

	public static boolean ENFORCE;


	/** SharedPreference 配置文件目录 */
	public static final String PREFS_FILE = "goldeyes.prefs";
	/**用户配置文件名*/
	public static final String PREFS_FILE_USER_INFO = "userinfo.prefs";
	/**方位配置文件名*/
	public static final String PREFS_FILE_LOCATION_INFO = "location.prefs";

	/** 连接 */
	public static final String CONNECT = "connect";
	/** 请求连接超时 */
	public static final String NETWORD_TIMEOUT = "网络连接超时";
	/** 服务器连接错误 */
	public static final String CONNECT_EMPTY = "无法连接网络";
	/** 服务器返回数据错误 */
	public static final String DATA_ERROR = "无法连接网络";
	/** 服务器返回数据解析错误 */
	public static final String PARSE_ERROR = "请重试";

	/***************************************************************************
	 * SP状态参数
	***/
	public static final String IS_LOGIN = "is_login";

	public static final String QUALITY = "quality";
	/** parent name */
	public static final String PARENT_NAME = "parent_name";
	/** acc_nbr */
	public static final String ACC_NBR = "acc_nbr";
	/** 会议ID */
	public static final String MEETING_ID = "meeting_id";
	/** notification intent */
	public static final String NOTIFICATION_INTENT = "notification_intent";
	/** company */
	public static final String COMPANY = "company";
	/** mail */
	public static final String MAIL = "mail";

	public static final String USER = "user";

	public static final String PASS = "pass";

	public static final String USER_ID = "user_id";

	public static final String TOKEN_ID = "token_id";

	public static final String APP_ID = "app_id";
	/** 无须上传 */
	public static final byte NOUPLOADED = 1;

	/**
	 * UPLOADED 0, NOUPLOADED 1 and DELETED 2 are distinct byte states, so one byte field holds
	 * exactly one of them.
	 */
	public static final byte UPLOADED = 0;

	public static final int MEETING_MEMBER_LIST_CONTACT = 105;
	/** 删除会议 */
	public static final byte DELETED = 2;

	/**
	 * 1024 * 1024 = 1,048,576, folded to a constant at compile time.
	 */
	public static final int PIXELS = 1024 * 1024;

	public static final String IS_ADMIN = "is_admin";

	public static final String IS_JOIN = "is_join";

	public static final String IS_SAVE = "is_save";

	public static final String IS_BEGIN = "is_begin";

	public static final String SIGN_NAME = "sign_name";

	public static final String PARENT_ADDRESS = "parent_address";
	/** 登录成功 */
	public static final int LOGIN_SUCCESS = 200;
	/** 会议中心加载成功 */
	public static final int MEETING_CENTER_SUCCESS = 201;
	/** 加入会议成功 */
	public static final int JOIN_MEETING_SUCCESS = 202;
	/** 评价成功 */
	public static final int MEETING_FEEL_SUCCESS = 203;
	/** 加入成功 */
	public static final int ADD_JOIN_SUCCESS = 204;
	/** 加载参会人列表 */
	public static final int MEETING_MEMBER_LIST = 205;
	/** 历史会议列表 */
	public static final int MEETING_HISTORY_LIST = 206;
	/** 版本检测 */
	public static final int CHECK_VERSION = 207;
	/** 修改密码 */
	public static final int CHANGE_PASS = 208;
	/** 获取验证码 */
	public static final int GET_CODE_SUCCESS = 209;
	/** 官网登录 */
	public static final int WEPI_LOGIN_SUCCESS = 280;
	/**混合号码接受邀请*/
	public static final int ACCEPT_INVITE = 413;
	/** 重置密码 */
	public static final int RETSET_PASS = 301;
	/** 退出登录 */
	public static final int LOGIN_OUT_SUCCESS = 302;
	/** 轮询 */
	public static final int POLL_SUCCESS = 303;
	/** 删除会议后，如果当前会议则发送 */
	public static final int DELETE_SUCCESS_CURRENT = 304;
	/** 删除会议成功后 */
	public static final int DELETE_SUCCESS_AFTER = 305;
	/** 验证码比较成功 */
	public static final int COMPARE_CODE_SUCCESS = 306;

	/** 联系人加载成功 */
	public static final int CONTACT_SUCCESS = 400;
	/** 联系人保存数据库 */
	public static final int CONTACT_SAVE_DATA_SQLITE = 401;
	/** 加载联系人 */
	public static final int CONTACT_LOAD_DATA_SQLITE = 402;
	/** 邀请 */
	public static final int CONTACT_INVITE = 403;
	/** 会议计划 */
	public static final int CONTACT_MEETING_PLAN = 404;
	/** 刷新 */
	public static final int CONTACT_REFRESH = 405;
	/** 联系人状态 */
	public static final int CONTACT_USER_STATE = 406;

	/**
	 * Session values, null until set elsewhere and shared as mutable globals.
	 */
	public static String SESSION_ID;

	public static String FUNCTION_ID;

	/**
	 * Null until assigned, so readers must check it before use.
	 */
	public static List<Bitmap> fileList;

	public static boolean IS_CHANGE = false;

	public static boolean IS_PLAN = false;
	/**
	 * 云视讯用于区分是否是单视讯入口
	 */
	public static final String  WEI_PAI_FLAG = "weipaiflag";
	/**是否是研究院*/
	public static boolean isYanJiuYuan = false;
	/** 服务器IP及 端口 */
	public static String REQUEST_IP = "http://203.0.113.10:8080";

	/** 服务器URL */
	public static String REQUEST_URL = AppConstant.REQUEST_IP
			+ "/jst-mobile/";

	/**
	 * Defaults for the meeting server host and port, which initServerInterFace overwrites.
	 */
	public static String amServer = "203.0.113.11";
	
	public static String ip = "";
	public static int  port = 9123;
	
	/** 是否单视讯跳转 */
	public static final String SINGLE_VIDEO = "single_video";

	/** 是否单视讯跳转 */
	public static final String SINGLE_VIDEO_FLAG = "single_video_flag";

	public static final String UNIQUEID = "";
	
	
	/** 屏幕高度和宽度 */
	public static int SCREENHEIGHT;
	
	/**
	 * Both are 0 until assigned.
	 */
	public static int SCREENWIDTH;
	
	/**
	 * 初始化服务器地址切换
	 */
	public static void initServerInterFace(){
		// Selects one of six presets; with the fixed value 3, case 3 assigns the fields before the
		// system-property overrides below.
		int serverInterFace = 3;
		
		// There is no default branch, so a value outside 1–6 keeps the current field values.
		switch (serverInterFace) {
		case 1:
			 REQUEST_IP = "http://203.0.113.10:8080";
			 // REQUEST_URL is rebuilt in each case because it is a string concatenated when
			 // assigned and does not follow later changes to REQUEST_IP.
			 REQUEST_URL = AppConstant.REQUEST_IP
					+ "/jst-mobile/";
			 amServer = "203.0.113.11";
			 port = 9123;
			 ip = "203.0.113.10";
			break;
		case 2:
			 REQUEST_IP = "http://10.19.155.110:80";
			 REQUEST_URL = AppConstant.REQUEST_IP
					+ "/jst-mobile/";
			 amServer = "10.19.155.110";
			 port = 9123;
			 ip = "10.19.155.110";
			break;
		// Unlike cases 1, 2, 4 and 5 (port 9123), this preset uses port 7350 and a host name for
		// amServer; case 6 uses one port for both the HTTP address and port.
		case 3:
			REQUEST_IP = "http://203.0.113.12";
			REQUEST_URL = AppConstant.REQUEST_IP
					+ "/jst-mobile/";
			amServer = "meeting.example";
			port = 7350;
			ip = "203.0.113.12";
		 break;
		case 4:
			 REQUEST_IP = "http://172.28.0.63:8080";
			 REQUEST_URL = AppConstant.REQUEST_IP
					+ "/jst-mobile/";
			 amServer = "172.28.0.63";
			 port = 9123;
			 ip = "172.28.0.63";
			 break;
		case 5:
			REQUEST_IP = "http://192.168.95.2:8080";
			 REQUEST_URL = AppConstant.REQUEST_IP
					+ "/jst-mobile/";
			 amServer = "192.168.95.2";
			 port = 9123;
			 ip = "192.168.95.2";
			 break;
			 
		case 6:
			REQUEST_IP = "http://203.0.113.13:7349";
			 REQUEST_URL = AppConstant.REQUEST_IP
					+ "/jst-mobile/";
			 amServer = "203.0.113.13";
			 port = 7349;
			 ip = "203.0.113.13";
			 break;
		}
		// A server given at start (system properties jst.requestIp, jst.amServer, jst.ip and
		// jst.port) replaces the one chosen above.
		REQUEST_IP = System.getProperty("jst.requestIp", REQUEST_IP);
		// Rebuilt after the override so the URL follows the chosen address: a property value V
		// gives V + "/jst-mobile/".
		REQUEST_URL = REQUEST_IP + "/jst-mobile/";
		// System.getProperty returns the second argument when the property is not set, so each
		// field then keeps its preset.
		amServer = System.getProperty("jst.amServer", amServer);
		ip = System.getProperty("jst.ip", ip);
		// Integer.getInteger falls back to the preset port both when jst.port is unset and when it
		// is not a valid integer.
		port = Integer.getInteger("jst.port", port);
	}

}
