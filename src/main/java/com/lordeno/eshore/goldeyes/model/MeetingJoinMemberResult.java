/*
 * Response wrapper listing a meeting's participants as MeetingMemberModel entries, with an integer
 * error code.
 */
package com.lordeno.eshore.goldeyes.model;

import java.util.List;

/**
 * 获取会议参会成员
 */
public class MeetingJoinMemberResult {

	public int errorCode;
	public String errorMsg;
	public List<MeetingMemberModel> data;

}
