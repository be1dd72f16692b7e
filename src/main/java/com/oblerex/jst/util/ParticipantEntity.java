package com.oblerex.jst.util;

/**
 * Plain data for one row of the participant list. ParticipantAdapter reads the fields directly.
 */
public class ParticipantEntity {
	/**
	 * Icon indexes 0 to 16. Because this is a non-static inner class, an instance needs an
	 * enclosing ParticipantEntity.
	 */
	public class ImageIndexConst{
		public final int icon_moderator = 0;
		public final int icon_comoderator = 1;
		public final int icon_participant = 2;
		public final int icon_audio_enable = 3;
		public final int icon_video_enable = 4;
		public final int icon_hand = 5;
		public final int icon_speaker = 6;
		public final int icon_attention_disable = 7;
		public final int icon_attention_enable = 8;
		public final int icon_presenter = 9;
		public final int icon_video_remote_disable = 10;
		public final int icon_audio_remote_disable = 11;
		public final int icon_video_local_disable = 12;
		public final int icon_auido_local_disable = 13;
		public final int icon_telephone = 14;
		public final int icon_boss = 15;
		/**
		 * Used for columns that should show no icon.
		 */
		public final int icon_blank = 16;
	}
	
	//Icon indexes (see ImageIndexConst) shown for this element
	public int image_col_1;
	/**
	 * Unset columns stay 0, which is icon_moderator, not icon_blank.
	 */
	public int image_col_2;
	public int image_col_3;
	public int image_col_4;
	public int image_col_5;
	public int image_col_6;

	//Name is displayed in the participant list
	public String name = "test";	
	
	//Specifies which menu actions on current element are allowed.
	public boolean is_show_invite_speaking_menu = false;
	/**
	 * All menu flags start false, so no action is offered until the caller sets one.
	 */
	public boolean is_show_kick_out_menu = false;
	public boolean is_show_enable_speaking_menu = false;
	public boolean is_show_revoke_speaking_menu = false;
	public boolean is_show_set_as_moderator_menu = false;
	public boolean is_show_set_as_comoderator_menu = false;
	public boolean is_show_take_moderator_menu = false;
	public boolean is_show_set_as_presenter_menu = false;
	public boolean is_show_take_presenter_menu = false;
	public boolean is_show_invite_presenter_menu = false;
	public boolean is_show_screen_control_menu = false;
	public boolean is_show_lock_speaker_menu = false;
	public boolean is_show_unlock_speaker_menu = false;
	public boolean is_show_set_as_monitor_menu = false;
	public boolean is_show_set_comoderator_to_participant_menu = false;
	public boolean is_show_set_as_participant_menu = false;
	public boolean is_show_set_as_recorder_menu = false;
	public boolean is_show_set_banner_menu = false;
	public boolean is_show_private_chat_menu = false;
	
	public int type;
	
//  element is speaker
	public boolean is_speaker;
//  element is presenter
	public boolean is_presenter;
//  element is requesting for presenter 
	public boolean is_request_presenter;
//  element is restricted to speak
	public boolean is_locked;
//  element has an audio device
	public boolean has_audio_device;
//  element is using video device
	public boolean has_video_device;
//  element's audio is on	
	public boolean is_local_audio_enabled;
//  element's video is on	
	public boolean is_local_video_enabled;
//  element's audio is received
	public boolean is_remote_audio_enabled;
//  element's video is received
	public boolean is_remote_video_enabled;
//  element is monitored by me
	public boolean is_monitored;
//  element is a monitor of someone 
	public boolean is_monitor;
//  element is requesting for controlling desktop 
	public boolean is_request_screen_control;
	public boolean is_screener;
//  element is controlling a desktop
	public boolean is_screen_controller;
//  element is asking for speaking
	public boolean hand_up_speaking;
// audio is running
	public boolean audio_is_running;
// video is running
	public boolean video_is_running;
	
	// identifies the element
	public int id;
}
