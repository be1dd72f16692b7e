/*
 * Payload holding only the time_out value, kept as a string.
 */
package com.lordeno.eshore.goldeyes.model;

public class CodeModel {
	// 超时时间
	public String time_out;
}
