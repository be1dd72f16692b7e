/*
 * Serializable polling response wrapper with a string error code, a message and PollingModel
 * entries.
 */
package com.lordeno.eshore.goldeyes.model;

import java.io.Serializable;
import java.util.List;

/**
 * 轮询结果接口数据填充model
 */
public class PollingResult implements Serializable {
	private static final long serialVersionUID = 1L;
	public String errorCode;
	public String errorMsg;
	public List<PollingModel> data;
}
