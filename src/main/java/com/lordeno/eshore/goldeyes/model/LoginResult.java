/*
 * Serializable login response wrapper whose data carries the UserInfoModel of the user who logged
 * in.
 */
package com.lordeno.eshore.goldeyes.model;

import java.io.Serializable;

/**
 * 登录结果接口数据填充model
 */
public class LoginResult implements Serializable {

	private static final long serialVersionUID = 1L;

	public String errorCode;
	public String errorMsg;
	public UserInfoModel data;

}
