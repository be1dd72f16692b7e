/*
 * Groups fixed integer codes for a conferencing client into nested classes, one for each kind of
 * value: login results, exit reasons, view layouts, channel states and kinds, command ids, user
 * roles, video quality levels, conference modes, pixel layouts and network connection types. No
 * class here has methods or state. Every member is a public static final int with a literal value,
 * so the compiler copies each one into any class that reads it. Changing a value therefore takes
 * effect only in classes that are recompiled afterwards.
 */
package com.oblerex.jst.util;

/**
 * The outer class only groups the nested classes. The nested classes are not declared static, but
 * Java allows static final ints with constant initializers inside them. Members are read as
 * ConfConstValueDefine.LoginErrorCode.eFAILED_GRANT, with no instance of either class created.
 */
public class ConfConstValueDefine {
    //在线登录错误返回码
    public class LoginErrorCode {
        /**
         * Codes run without gaps from 0 to 21 and then jump to 63 for the unknown case, so a range
         * check such as code <= 21 does not cover every defined value. The comments mark both 0
         * and 1 as successful logins, so a test against 0 alone would treat the change-to-join
         * result as a failure.
         */
        public static final int eLOGON_SUCCESSED            = 0;                //登陆成功
        public static final int eLOGON_CHANGE2JOIN          = 1;                //登陆成功，转为加入会议
        public static final int eFAILED_VERSION_SMALL       = 2;                //版本号过低
        public static final int eFAILED_VERSION_LARGE       = 3;                //产品版本号与Server版本号不匹配，不允许登录
        public static final int eFAILED_CREATE_SESSION      = 4;                //请求MAS创建会话出错
        public static final int eFAILED_WAIT_FINISH         = 5;                //请求MAS出错后，等待预处理完毕
        public static final int eFAILED_FIND_SESSION        = 6;                //查找会话ID出错
        public static final int eFAILED_CHECK_PASSWORD      = 7;                //登陆密码错误
        public static final int eFAILED_SESSION_STOPING     = 8;                //登录操作时，正处于会话销毁过程
        public static final int eFAILED_SESSION_STOPING_AS  = 9;                //The conference creator had exited the conference>
        public static final int eAILED_SESSION_STARTING     = 10;               //The conference creater was being login>
        public static final int eFAILED_WAIT_FINISH_AS      = 11;               //创建会话出错后，等待预处理完毕
        public static final int eFAILED_CREATE_SESSION_AS   = 12;               //登录时创建会话出错
        public static final int eFAILED_SIP_START_SESSION   = 13;               //当内部生成COnferenceID出错时,报错
        public static final int eFAILED_GRANT               = 14;               //Confernce is forbidden to Login>
        public static final int eFAILED_EX_PARAMTER         = 15;               //扩展参数错误
        public static final int eFAILED_CONNECTION_MAS      = 16;               //MAS连接失败
        public static final int eFAILED_AUTH_FAILED         = 17;               //认证失败
        public static final int eFAILED_MAX_SESSION         = 18;               //当前会议达到最大并发用户时,登陆失败
        /**
         * Codes 19 to 21 use an eACU_ prefix instead of eFAILED_ but continue the same sequence. A
         * new code should take the next free value after 21 and stay below 63 so it cannot collide
         * with an existing one.
         */
        public static final int eACU_FAILED_NO_GATEWAY      = 19;           //网关尚未连接
        public static final int eACU_FAILED_DNS_SRC         = 20;           //数字1：连接不是目的网关
        public static final int eACU_FAILED_DNS_DEST        = 21;           //数字2：连接为目的网关
        /**
         * This value sits apart from the run 0 to 21; values 22 to 62 are unused in this class.
         */
        public static final int eLOGON_UNKNOWN_FAILED       = 63;               //登陆失败，错误码未知
    }
    
    
    /**
     * Exit reasons run without gaps from 0 to 12, and 0 is the only one whose comment describes a
     * normal exit. This numbering is separate from LoginErrorCode: the value 4 means a closed
     * session here but a session-creation error there, so the two kinds of code must not share one
     * variable.
     */
    public class ExitReasonCode { //退出会议的原因
        public static final int EXIT_REASON_NORMAL                      = 0;    //正常退出
        public static final int EXIT_REASON_CONNECT_SERVER_FAILED       = 1;    //登录时连接服务器失败
        public static final int EXIT_REASON_DISCONNECTED                = 2;    //网络中断强制退出
        public static final int EXIT_REASON_KICKOUT_BY_MODERATOR        = 3;    //被主持人踢出
        public static final int EXIT_REASON_SESSION_CLOSED              = 4;    //会议已关闭
        public static final int EXIT_DISCONNECTED_BETWEEN_GATEWAYS      = 5;    //如果处于会议中，检测到跨网关则直接弹出提示框并退出
        public static final int EXIT_REASON_START_CONFERENCE_FAILED     = 6;    //（创建会议失败=返回失败）如果处于创建过程中时返回错误码则返回
        public static final int EXIT_REASON_JOIN_CONFERENCE_FAILED      = 7;    //（JOIN会议失败=返回失败）如果处于Join会议过程中时返回错误码则返回
        public static final int EXIT_REASON_SESSION_ALREADY_STARTED     = 8;    //会议已经开始，创建过程直(MCU返回: 当前已经存在会议SessionID和AdapterName相关的会议时返回)
        public static final int EXIT_REASON_SESSION_NOT_EXIST           = 9;    //会议不存在(MCU返回：JOIN已经不存在会议)
        public static final int EXIT_REASON_CONFERENCE_IS_FULL          = 10;   //与会人数达到上限
        public static final int EXIT_REASON_NO_LICENSE                  = 11;   //没有License
        public static final int EXIT_REASON_VERSION_MISMATCH            = 12;   //SDK与JAR包版本不匹配
    }

    
    /**
     * Layout ids start at 1, not 0, so a zero-initialized int matches no layout; the numbering has
     * no gaps up to 15. The digit inside a name is not its value: e_4VideoView is 8 and
     * e_16VideoView is 10, so a value cannot be computed from a tile count.
     */
    public class ViewLayoutID {
        public static final int e_NormalView                            = 1;
        public static final int e_1s_View                               = 2;
        public static final int e_4s_View                               = 3;
        public static final int e_0s_View                               = 4;
        public static final int e_2s_View                               = 5;
        public static final int e_1VideoView                            = 6;
        public static final int e_2VideoView                            = 7;
        public static final int e_4VideoView                            = 8;
        public static final int e_9VideoView                            = 9;
        public static final int e_16VideoView                           = 10;
        public static final int e_25VideoView                           = 11;
        public static final int e_1Plus_N_View                          = 12;
        public static final int e_1Plus_5_View                          = 13;
        public static final int e_3S_View                               = 14;
        public static final int e_FullScreenView                        = 15;
    }

    
    //通道属性
    public class ChannelConnectionStatus {
        /**
         * conn_ok is 0, so an int status field that has never been assigned reads as connected,
         * not as failed or pending.
         */
        public static final int conn_ok                                 = 0;
        public static final int conn_failure                            = 1;
        public static final int conn_disconnection                      = 2;
        public static final int conn_is_connecting                      = 3;
    }
    
    
    /**
     * CHANNEL_UNKNOWN is 0, so an unassigned int holds the unknown kind rather than a real
     * channel.
     */
    public class ChannleType {
        public static final int CHANNEL_UNKNOWN                         = 0;
        public static final int CHANNEL_CONTROL                         = 1;
        public static final int CHANNEL_AUDIO                           = 2;
        public static final int CHANNEL_VIDEO                           = 3;
        public static final int CHANNEL_SCREEN                          = 4;
    }
    
    
    /**
     * Command ids run without gaps or repeats from 0 to 75. They all stay below
     * ConfMessageConst.event_base_index (1000), so a command id never equals an event id. Paired
     * actions are not always neighbours: cmd_lock_user is 59 and cmd_unlock_user is 75.
     */
    public class commd_id {
        public static final int cmd_terminate_conference                 = 0;            //班主任终止会议
        public static final int cmd_set_moderator                        = 1;            //班主任: 授予添加主持人的权限
        public static final int cmd_set_comoderator                      = 2;
        public static final int cmd_set_presenter                        = 3;            //班主任: 授予添加演示者的权限
        public static final int cmd_set_speaker                          = 4;            //班主任: 授予添加演讲者的权限
        public static final int cmd_set_participant                      = 5;            //班主任: 设为普通参与者
        public static final int cmd_set_monitor                          = 6;            //班主任: 授予监听权限
        public static final int cmd_set_monitor_user                     = 7;            //设置监听用户
        public static final int cmd_recorder                             = 8;
        public static final int cmd_ask_become_presenter                 = 9;            //用户: 提出申请成为演示者
        public static final int cmd_invite_presenter                     = 10;
        public static final int cmd_agree_presenter                      = 11;
        public static final int cmd_request_become_speaker               = 12;           //用户请求成为演讲者
        public static final int cmd_invite_speaker                       = 13;           //主持人邀请成为演讲者
        public static final int cmd_agree_speaker                        = 14;           //演讲者接受邀请
        public static final int cmd_give_up_speaking                     = 15;           //演讲者放弃演讲
        public static final int cmd_give_up_presenting                   = 16;
        public static final int cmd_kick_out_user                        = 17;           //主/协持踢掉用户
        public static final int cmd_synchronize_with_presenter           = 18;           //主持人：通知用户（与演示者）同步
        public static final int cmd_set_sync_view                        = 19;           //主持人：同步演示者View
        public static final int cmd_get_sync_view                        = 20;
        public static final int cmd_change_conf_mode                     = 21;           //班主任: 改变会议的模式
        public static final int cmd_start_screen_share                   = 22;
        public static final int cmd_stop_screen_share                    = 23;
        public static final int cmd_grant_screen_control                 = 24;
        public static final int cmd_request_screen_ccontrol              = 25;
        public static final int cmd_ask_user_launch_screen_share         = 26;
        public static final int cmd_start_second_video                   = 27;           //一起看开始播放第二视频
        public static final int cmd_live_second_video                    = 28;           //直播同步课件
        public static final int cmd_change_second_video_property         = 29;           //一起看调整第二视频窗口的位置尺寸
        public static final int cmd_pause_second_video                   = 30;           //一起看暂停播放第二视频
        public static final int cmd_enable_second_video                  = 31;           //一起看设置第二视频窗口是否能显示
        public static final int cmd_enable_second_audio                  = 32;           //屏蔽/打开第二视频中的音频
        public static final int cmd_play_second_video                    = 33;           //（一起看）播放第二视频
        public static final int cmd_seek_second_video                    = 34;           //一起看：调整第二视频的播放位置
        public static final int cmd_change_secone_video_vol             = 35;           //一起看：设置第二音频的声音大小
        public static final int cmd_chat_message                         = 36;           //通用：聊天消息
        public static final int cmd_update_device_info                   = 37;           //更新用户的摄像头
        public static final int cmd_start_video_device                   = 38;           //启动指定设备
        public static final int cmd_enable_local_audio                   = 39;           //是否启用本地音频
        public static final int cmd_send_local_audio_status              = 40;           //发送本地音视频的状态
        public static final int cmd_enable_local_video                   = 41;           //开启或者屏蔽本地视频
        public static final int cmd_enable_remote_user_audio             = 42;           //是否允许接收远端的音频
        public static final int cmd_enable_remote_user_video             = 43;           //是否允许接收远端视频
        public static final int cmd_enable_receivei_remote_audio         = 44;           //当收到远程用户进入消息时，是否收它的音频
        public static final int cmd_enable_receive_remote_video          = 45;           //当收到远程用户进入消息时，是否收他的视屏
        public static final int cmd_enable_receive_room_audio            = 46;           //接收包房的音频
        public static final int cmd_enable_receive_room_video            = 47;           //接收包房的视频
        public static final int cmd_enale_room_audio                     = 48;           //允许包房采集声音
        public static final int cmd_enable_room_video                    = 49;           //允许包房采集视频
        public static final int cmd_send_custom_message                  = 50;           //发送自定义消息
        public static final int cmd_refresh_polling                      = 51;           //通知刷新数据
        public static final int cmd_transfer_file                        = 52;           //转发文件
        public static final int cmd_update_file_transfer_progress        = 53;           //更新文件传送进度
        public static final int cmd_cancel_file_transfer                 = 54;           //取消文件传送
        public static final int cmd_device_running_status                = 55;           //更新设备运行状态
        /**
         * Distinct from cmd_screen_mouse_event (61), and the two values are not interchangeable
         * even though both comments describe mouse events.
         */
        public static final int cmd_send_mouse_event                     = 56;           //转发鼠标事件
        public static final int cmd_exclusive_speaking                   = 57;           //允许，独占谈话
        public static final int cmd_update_presenter_tab_index           = 58;           //更新presenter的当前项
        public static final int cmd_lock_user                            = 59;           //锁定用户视图
        public static final int cmd_screen_keyboard_event                = 60;           //键盘事件
        public static final int cmd_screen_mouse_event                   = 61;           //鼠标事件
        public static final int cmd_mute_second_audio                    = 62;           //屏蔽第二音频
        public static final int cmd_change_room_video_size               = 63;           //更换房间是视屏大小
        public static final int cmd_start_app_share                      = 64;           //启动程序共享
        public static final int cmd_stop_app_share                       = 65;           //停止程序共享
        public static final int cmd_close_app_share                      = 66;           //关闭程序共享
        public static final int cmd_set_user_banner_name                 = 67;           //设置用户的Banner名字
        public static final int cmd_enable_banner                        = 68;           //启用Banner
        public static final int cmd_launch_app_share_full_screen         = 69;           //打开全屏共享
        public static final int cmd_open_video_channel_ex                = 70;           //打开视频通道（观看者）
        public static final int cmd_close_video_channel_ex               = 71;           //关闭视频通道（观看者数据）
        public static final int cmd_live_monitor                         = 72;           //直播观察用户
        public static final int cmd_revoke_inviting_to_speak             = 73;           //撤回语音邀请
        public static final int cmd_revoke_speaking                      = 74;
        /**
         * Highest command id; a command appended after it would take 76.
         */
        public static final int cmd_unlock_user                          = 75;
    }
    

    
    /**
     * Roles start at 1, so 0 is not a defined role and a default int field holds no valid role
     * until it is assigned.
     */
    public class UserType {
        public static final int PT_MODERATOR        = 1;        //主持人类型
        public static final int PT_COMODERATOR      = 2;        //协持人类型
        public static final int PT_PARTICIPANT      = 3;        //普通用户类型
    }
    
    
    /**
     * Levels rise with resolution from 0 (QQVGA) to 4 (1080p), so a test such as quality >=
     * eHighDefinition selects exactly 720p and 1080p.
     */
    public class VideoQuality {
        public static final int eLower              = 0;        //更低质量(QQVGA)
        public static final int eStandard           = 1;        //标准质量(VGA)
        public static final int eBetter             = 2;        //更好质量(HVGA)
        public static final int eHighDefinition     = 3;        //高清质量(720p)
        public static final int e1080p              = 4;        //高清质量(1080p)
    }
    
    
    
    
    
    /**
     * The defined modes are 0, 1, 3 and 4, and 2 is unused. A mode has to be matched against these
     * four constants, not against a 0 to 4 range.
     */
    public class ConfMode {
        public static final int CONFMODE_HOST_CONTROL               = 0;        //模式用于主播课
        public static final int CONFMODE_INTERACTIVE                = 1;        //模式用于互动课
        public static final int CONFMODE_BIG_CONFERENCE             = 3;        //模式用于大型会议
        public static final int CONFMODE_VIDEO_CONF                 = 4;        //模式用于视频会议
    }
    
    
    //Video与IF端交互 界面功能参数
    public class AcuVideoSessionColorSpace {
        /**
         * NONE is 0, so an unset int means no format. Values 1 to 6 are packed RGB orderings, and
         * 7 to 10 are the planar or semi-planar YUV layouts I420, YV12, NV12 and NV21, so the two
         * groups split at 6 and 7.
         */
        public static final int AcuVideoSessionColorSpace_NONE      = 0;
        public static final int AcuVideoSessionColorSpace_RGB       = 1;
        public static final int AcuVideoSessionColorSpace_BGR       = 2;
        public static final int AcuVideoSessionColorSpace_ARGB      = 3;
        public static final int AcuVideoSessionColorSpace_RGBA      = 4;
        public static final int AcuVideoSessionColorSpace_ABGR      = 5;
        public static final int AcuVideoSessionColorSpace_BGRA      = 6;
        public static final int AcuVideoSessionColorSpace_I420      = 7;
        public static final int AcuVideoSessionColorSpace_YV12      = 8;
        public static final int AcuVideoSessionColorSpace_NV12      = 9;
        public static final int AcuVideoSessionColorSpace_NV21      = 10;
    }

    
    /**
     * Connection kinds 0 to 9 have no gaps, and CONNECTION_TYPE_COUNT equals their number. It can
     * size an array indexed by kind, or bound a loop for (int t = 0; t < CONNECTION_TYPE_COUNT;
     * t++) that visits 0 through 9. It is not itself a connection kind, and adding a kind means
     * raising it.
     */
    public class NetworkConnType {
        public static final int CONNECTION_UDP                      = 0;        // UDP 接入
        public static final int CONNECTION_TCP                      = 1;        // TCP 接入
        public static final int CONNECTION_HTTP                     = 2;        // HTTP 接入
        public static final int CONNECTION_HTTPS                    = 3;        // TCP+SSL 接入(建议不用)
        /**
         * Values 4 to 7 repeat the transports of 0 to 3 in the same order behind SOCKS v5, so
         * numerically the SOCKS kind minus 4 is the direct kind: CONNECTION_SOCKS_TCP 5 minus 4 is
         * CONNECTION_TCP 1.
         */
        public static final int CONNECTION_SOCKS_UDP                = 4;        // SOCKS v5 + UDP 接入 +自动测试模式
        public static final int CONNECTION_SOCKS_TCP                = 5;        // SOCKS v5 + TCP 接入 +自动测试模式
        public static final int CONNECTION_SOCKS_HTTP               = 6;        // SOCKS v5 + HTTP接入 +自动测试模式
        public static final int CONNECTION_SOCKS_HTTPS              = 7;        // SOCKS v5 + HTTPS接入 +自动测试模式
        /**
         * The two HTTP proxy kinds line up the same way with an offset of 6: 8 maps to
         * CONNECTION_HTTP 2 and 9 maps to CONNECTION_HTTPS 3.
         */
        public static final int CONNECTION_PROXY_HTTP               = 8;        // HTTP Proxy + HTTP接入 +自动测试模式
        public static final int CONNECTION_PROXY_HTTPS              = 9;        // HTTP Proxy + HTTPS接入 +自动测试模式
        public static final int CONNECTION_TYPE_COUNT               = 10;
    }

}
