/*
 * Meeting record with the same settings as MeetingCenterModel, but it lacks the identifier list,
 * scan source, invite code, member count and creator name. Every field, conferenceType included,
 * is a string here. Values such as vbrmode, avmode or conferenceType must therefore be parsed
 * before numeric use.
 */
package com.lordeno.eshore.goldeyes.model;

public  class MeetingFeelModel {
	
	// 会议主键
	public String conferenceId;
	// 会议码
	public String sessionId;
	// 备注名称
	public String description;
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
	// 集合类型 0无集合/1加入集合/2主持集合
	public String conferenceType;
	// 会议开始的时间
	public String startTime;
	public String createTime;
	public String codePic;
	
//	码率	0：不启用；1：启用
	public String vbrmode;
	
//	音速	0-4最低到最高
	public String avmode;
}
