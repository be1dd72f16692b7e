/*
 * Version record with a number, name, update address, remarks and a flag. The flag is a nullable
 * Integer, so unboxing it without a null check can throw.
 */
package com.lordeno.eshore.goldeyes.model;

import java.io.Serializable;

public class Version implements Serializable {
	public static final long serialVersionUID = 1L;
	
	/**
	 * 解释：当前会议版本
	 */
	public String versionNo;
	/**
	 * 解释：标签
	 */
	public Integer flag;
	/**
	 * 解释：版本名称
	 */
	public String versionName;
	/**
	 * 解释：更新地址
	 */
	public String updateUrl;
	/**
	 * 解释：版本备注
	 */
	public String versionRem;

}
