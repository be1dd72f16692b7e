/*
 * Meeting entry from a polling response. Its times use java.sql.Date, whose toString prints only
 * the date part, and its conferenceId and conferenceType are nullable Integers.
 */
package com.lordeno.eshore.goldeyes.model;

import java.sql.Date;

public class PollingModel {

	// 会议主键
	public Integer conferenceId;

	public String conferenceTitle;

	// 主持人
	public String createUserId;

	public String createUserName;

	// 会议状态
	public String status;

	public Date startTime;

	public Date endTime;

	// 会议码
	public String sessionId;

	// 类型
	public Integer conferenceType;

}
