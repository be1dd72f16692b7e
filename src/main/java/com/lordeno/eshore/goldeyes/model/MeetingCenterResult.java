/*
 * Serializable response wrapper for the meeting list, with an integer error code, a message and
 * MeetingCenterModel entries.
 */
package com.lordeno.eshore.goldeyes.model;

import java.io.Serializable;
import java.util.List;

/**
 * 会议中心数据填充model
 */
public class MeetingCenterResult implements Serializable {
	private static final long serialVersionUID = 1L;
	public int errorCode;
	public String errorMsg;
	public List<MeetingCenterModel> data;
}
