/*
 * Response wrapper for joining a meeting: an integer error code, a message and the AddJoin
 * payload.
 */
package com.lordeno.eshore.goldeyes.model;

/**
 * 加入会议
 */
public class AddJoinResult {
	public int errorCode;
	public String errorMsg;
	public AddJoin data;
	
}
