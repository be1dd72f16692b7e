/*
 * Serializable description of one meeting, filled field by field by ContactInviteResult and also
 * listed in MeetingCenterResult. Most values are strings. conferenceType is an int here, unlike
 * the string field of the same name in AddJoin and MeetingFeelModel. memberCount is a nullable
 * Integer.
 */
package com.lordeno.eshore.goldeyes.model;

import java.io.Serializable;

/**
 * 会议中心数据填充model
 */
public class MeetingCenterModel implements Serializable {
	private static final long serialVersionUID = 1L;

	// 会议主键
	public String conferenceId;
	// 会议码
	public String sessionId;
	// 备注名称
	public String description;
	// 正常/禁用
	public String active;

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
	// 集合类型 0无集合/ 1加入集合/ 2主持集合
	public int conferenceType;
	public String monitor;
	// 会议开始的时间
	public String startTime;
	public String createTime;
	public String codePic;
	/**
	 * userAccountIds, fromType, inviteCode and memberCount are not filled by
	 * ContactInviteResult.parseJson and stay null on the models it builds.
	 */
	public String[] userAccountIds;
	
	//扫一扫来的
	public String fromType;
	
	
	//用于判断是否为锁定会议
	public String inviteCode;
	
	/**
	 * Unboxing a null memberCount into an int throws NullPointerException.
	 */
	public Integer memberCount;

	public String createUserName;
	
	
	//码率	0：不启用；1：启用
	public String vbrmode;
//	音速	0-4最低到最高
	public String avmode;
	
	
}
