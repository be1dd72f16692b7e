/*
 * Numbers the events of a conferencing layer, each as an int constant built from one base value
 * plus an offset. All ids fall in a single block above 1000, clear of the command ids and status
 * codes in ConfConstValueDefine, which stay below 100. Each sum is a constant expression, so the
 * compiler stores the plain number in any class that reads it. A change to the base or to an
 * offset reaches those classes only after they are recompiled.
 */
package com.oblerex.jst.util;

public class ConfMessageConst {
    //对外发布的事件命令
    public static final int event_base_index                            = 1000;
    /**
     * Offsets start at 1, so the base 1000 is not an event id itself; this one resolves to 1001.
     * Offsets 1 through 86 are each used exactly once, giving the unbroken range 1001 to 1086.
     * Membership can be tested with id > event_base_index && id <=
     * event_update_presenter_button_status.
     */
    public static final int event_channel_connn                         = event_base_index+1;
    public static final int event_enter_conference                      = event_base_index+2;
    public static final int event_exit_conference                       = event_base_index+3;
    /**
     * event_user_enter resolves to 1004 and event_user_exit to 1005. event_user_list_changed at
     * 1006 is a separate value, so code matching 1004 or 1005 does not match it.
     */
    public static final int event_user_enter                            = event_base_index+4;
    public static final int event_user_exit                             = event_base_index+5;
    public static final int event_user_list_changed                     = event_base_index+6;
    public static final int event_user_status_changed                   = event_base_index+7;
    public static final int event_user_custom_status_changed            = event_base_index+8;
    public static final int event_attention                             = event_base_index+9;
    public static final int event_synchronize_view                      = event_base_index+10;  //同步View
    public static final int event_get_view                              = event_base_index+11;  //收到主持人的同步View数据
    public static final int event_conference_mode_changed               = event_base_index+12;  //主持人更改课程模式
    public static final int event_moderator_role_changed                = event_base_index+13;  //主持人身份变化
    public static final int event_participant_role_changed              = event_base_index+14;  //所有者身份变化
    public static final int event_presenter_role_changed                = event_base_index+15;  //演示者身份变化
    public static final int event_speaker_role_changed                  = event_base_index+16;  //演讲者身份变化
    public static final int event_monitor_role_changed                  = event_base_index+17;  //监听者身份变化
    public static final int event_been_monitored_status_changed         = event_base_index+18;  //监控状态发生变化
    public static final int event_user_has_record_power                 = event_base_index+19;  //会议记录事件
    public static final int event_user_record_status_changed            = event_base_index+20;  //用户记录状态发生变化
    public static final int event_be_invited_presenter                  = event_base_index+21;  //被邀请成为Presenter
    public static final int event_be_invited_speaker                    = event_base_index+22;  //被邀请成为speaker
    public static final int event_local_audio_status_changed            = event_base_index+23;  //本地的Audio(麦克或者扬声器)状态发生变化
    public static final int event_local_video_status_changed            = event_base_index+24;  //本地的Video状态发生变化
    public static final int event_conference_audio_status_changed       = event_base_index+25;  //当前会议的Audio状态发生变化
    public static final int event_conference_video_status_changed       = event_base_index+26;  //当前会议的Video状态发生变化
    public static final int event_remote_user_audio_status_changed      = event_base_index+27;  //远程用户的音频状态发生变化（被摇头)
    public static final int event_remote_user_video_status_changed      = event_base_index+28;  //远程用户的视频状态发生变化（被摇头)
    public static final int event_update_user_audio_volume              = event_base_index+29;  //更新远程用户的麦克风推动条
    public static final int event_update_user_kbps                      = event_base_index+30;  //更新远程用户的码率信息
    public static final int event_local_audio_test_result               = event_base_index+31;  //获取获取的本地Audio检测到的结果
    /**
     * Declared before event_user_chat_message but holds the larger offset, 33 against 32.
     * Declaration order is not numeric order, so switch cases and lookups must go by value.
     */
    public static final int event_active_speaker                        = event_base_index+33;  //激活了一个新的speaker用户
    public static final int event_user_chat_message                     = event_base_index+32;
    public static final int event_launch_screen_share                   = event_base_index+34;
    public static final int event_begin_screen_share                    = event_base_index+35;
    public static final int event_screen_share_stopped                  = event_base_index+36;  //屏幕共享被关闭
    public static final int event_custom_command_notification           = event_base_index+37;  //自定义命令通知接口
    public static final int event_launch_file_transfer                  = event_base_index+38;  //弹出文件传送窗口
    public static final int event_update_file_transfer_progress         = event_base_index+39;  //更新文件传输进度条
    public static final int event_cacel_file_transfer                   = event_base_index+40;  //文件传送被取消(自己取消或者对方取消)
    public static final int event_refresh_polling                       = event_base_index+41;  //通知进行重新刷新数据
    public static final int event_ask_user_start_screen_share           = event_base_index+42;  //教师端请求用户启用屏幕共享
    public static final int event_check_in_msg                          = event_base_index+43;  //Check_in 事件
    public static final int event_update_speaker_or_microphone_vol      = event_base_index+44;
    public static final int event_audio_dev_mute_changed                = event_base_index+45;  //音频设备静音状态变化
    public static final int event_launch_second_video                   = event_base_index+46;  //打开第二视频
    public static final int event_begin_second_video                    = event_base_index+47;  //开始第二视频
    public static final int event_update_second_video_playback_progress = event_base_index+48;  //更新第二视频进度条
    public static final int event_second_video_stopped                  = event_base_index+49;  //停止第二视频
    /**
     * event_update_second_audio_meter, declared after these two, holds offset 50 while these take
     * 51 and 52. The values still run 1050, 1051, 1052 with no gap.
     */
    public static final int event_enable_second_video                   = event_base_index+51;  //是否开启第二视频
    public static final int event_enable_second_audio                   = event_base_index+52;  //是否开启第二音频
    public static final int event_update_second_audio_meter             = event_base_index+50;  //更新第二音频的进度条
    public static final int event_pause_second_video                    = event_base_index+53;  //暂停第二视频
    public static final int event_second_video_volume_changed           = event_base_index+54;
    public static final int event_show_video                            = event_base_index+55;  //要求显示链接状态
    public static final int event_follow_presenter_layout               = event_base_index+56;  //跟随演示者布局的事件, 演示者用户更新表格布局后会收到此视图
    public static final int event_presenter_table_item_changed          = event_base_index+57;  //当前表格的index变化
    public static final int event_rotation_video                        = event_base_index+58;  //旋转本地视频
    public static final int event_lock_user_position                    = event_base_index+59;  //用户View锁定或者接锁
    public static final int event_login_info                            = event_base_index+60;  //登陆信息
    public static final int event_screen_share_remote_contrl_mouse      = event_base_index+61;  //Screen Share:远程控制鼠标事件
    public static final int event_screen_share_remote_control_keyboard  = event_base_index+62;  //Screen Share:远程控制键盘事件
    public static final int event_open_app_share_status                 = event_base_index+63;
    public static final int event_hardware_graphics_acces               = event_base_index+64;
    public static final int event_room_video_size_changed               = event_base_index+65;  //视屏分辩率发生变化
    public static final int event_update_saving_record_status           = event_base_index+66;
    public static final int event_local_video_size_changed              = event_base_index+67; //本地视频大小更改
    public static final int event_user_hand_up_changed                  = event_base_index+68; //用户举手
    public static final int event_screen_share_control_user_changed     = event_base_index+69; // screen share 控制权变化
    public static final int event_monitor_view_changed                  = event_base_index+70;
    public static final int event_enable_starting_app_share             = event_base_index+71;
    public static final int event_open_app_share_viewer                 = event_base_index+72;
    public static final int event_close_app_share_viewer                = event_base_index+73;
    public static final int event_show_app_share_viewer                 = event_base_index+74;
    public static final int event_close_app_share_response              = event_base_index+75;
    public static final int event_user_banner_name_changed              = event_base_index+76;
    /**
     * event_enable_banner, declared after this line and the next, takes offset 77. It fills the
     * slot between event_user_banner_name_changed (1076) and this id (1078).
     */
    public static final int event_resotre_user_raw_name                 = event_base_index+78;
    public static final int event_main_stream_breaked                   = event_base_index+79;
    public static final int event_enable_banner                         = event_base_index+77;
    public static final int event_launch_full_screen                    = event_base_index+80;
    public static final int event_restor_share_encode_size              = event_base_index+81;
    public static final int event_live_monitor_info                     = event_base_index+82;
    public static final int event_multicast_conn_info                   = event_base_index+83; // 组播状态
    public static final int event_co_modeartor_role_changed             = event_base_index+84; //协持人身份变化
    public static final int event_update_bandwidth_measure              = event_base_index+85; //带宽检测状态变化
    /**
     * Highest offset in use. The next event should be event_base_index+87, that is 1087, to keep
     * the range unbroken and free of repeats. Two constants with the same sum would be
     * indistinguishable to any code that compares them.
     */
    public static final int event_update_presenter_button_status        = event_base_index+86; // 刷新presenter的后退前进按钮
    // 如果有新的事件命令，务必在此处添加
}
