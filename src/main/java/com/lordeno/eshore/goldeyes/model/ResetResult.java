package com.lordeno.eshore.goldeyes.model;

/**
 * 密码重置结果
 */
public class ResetResult {
	/**
	 * 010004 密码不合法， 010005 密码未修改，010000 成功 010001 服务忙，请稍候尝试
	 */
	public String errorCode;
	/**
	 * Text paired with the errorCode values listed above.
	 */
	public String errorMsg;
}
