/*
 * Holds the settings of one meeting returned when joining it. Every field is a string, so values
 * such as conferenceType, vbrmode, avmode or accountType must be parsed before any numeric check.
 * AddJoinResult and JoinMeetingResult both carry it as their data.
 */
package com.lordeno.eshore.goldeyes.model;

/**
 * 加入会议
 */
public class AddJoin {
	//会议id
	public String sessionId;
	// 备注名称
	public String description;
	// 集合类型 0无集合/1加入集合/2主持集合
	public String conferenceType;
	// 正常/禁用
	public String active;
	public String monitor;
	public String hostAccount;
	public String confQuality;
	public String hostId;
	public String qualityPower;
	public String createdDate;
	public String allowRecording;
	public String sessionType;
	public String title;
	public String email;
	public String startMode;
	public String maxParticipant;
	public String maxSpeaker;
	public String maxSpeed;
	public String clearToc;
	public String confMode;
	public String authType;
	public String accessCode;
	public String callOut;
	public String callYou;
	public String callMe;
	public String startTime;
	public String createTime;
	public String codePic;
//	码率	0：不启用；1：启用
	public String vbrmode;
	
//	音速	0-4最低到最高
	public String avmode;

	// 账号类型 "0"：未登录的账号，不能入会
	public String accountType;
	
}
