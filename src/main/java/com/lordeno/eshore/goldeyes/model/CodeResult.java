/*
 * Response wrapper pairing a string error code and message with a CodeModel payload.
 */
package com.lordeno.eshore.goldeyes.model;

/**
 * 更新二维码
 */
public class CodeResult {
	public String errorCode;
	public String errorMsg;
	public CodeModel data;
}
