package com.oblerex.jst.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the same limit fields as RoomProperty. They are null until InitUser runs.
 */
public class UserProperty {
	
	public String MaxParticipant;		//最大参与人数
	public String MaxSpeaker;			//最大发言人数
	public String MaxSpeed;				//最大带宽
	public String ConfQuality;			//视频分辨率
	public String StartMode;			//入会显示视频
	public String AVMode;				//音视频格式
	public String VBRMode;				//CBR VBR
	public String Monitor;				//会议视频显示模式
	public String CallOut;				//呼叫外线
	public String CallYou;				//呼叫被呼
	public String CallMe;				//呼叫我（成为热线会议）
	public List<String> Groups = new ArrayList<String>();
	
	/**
	 * Sets the same defaults InitRoom gives these fields. Monitor 0 is voice activation, 1
	 * whiteboard, 2 host.
	 */
	public void InitUser()
	{
		MaxParticipant = "2";		//最大参与人数
		MaxSpeaker = "2";			//最大发言人数
		MaxSpeed = "128";			//最大带宽
		StartMode = "1";			//入会显示视频
		ConfQuality = "0";			//视频分辨率
		AVMode = "0";				//音视频格式
		VBRMode = "2";				//CBR VBR
		Monitor = "0";				//会议视频显示模式：0，语音激励；1，电子白板；2，主持人
		CallOut = "0";				//呼叫外线
		CallYou = "0";				//呼叫被呼
		CallMe = "0";				//呼叫我
		Groups.clear();
	}
	
}
