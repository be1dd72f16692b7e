/*
 * Serializable version check response: an integer error code, a message and the Version payload.
 */
package com.lordeno.eshore.goldeyes.model;

import java.io.Serializable;

public class VersionResult implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * 解释：返回的错误码
	 */
	public int errorCode;
	/**
	 * 解释：错误描述
	 */
	public String errorMsg;
	/**
	 * 版本信息
	 */
	public Version data;
}
