/*
 * Response wrapper for manually joining a meeting, with a string error code and an AddJoin
 * payload.
 */
package com.lordeno.eshore.goldeyes.model;

/**
 * 手动加入会议接口数据填充model
 */
public class JoinMeetingResult {

	public String errorCode;
	public String errorMsg;
	public AddJoin data;
}
