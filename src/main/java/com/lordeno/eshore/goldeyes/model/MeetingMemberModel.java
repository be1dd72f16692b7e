package com.lordeno.eshore.goldeyes.model;

/**
 * Field names match the keys ContactResult reads for each contact.
 */
public class MeetingMemberModel {

	// 成员主键
	public String userAccountId;
	// 成员名字
	public String parentName;
	// 签名
	public String signName;
	// 手机号码
	public String accNbr;
	// 位置
	public String parentAddress;
	// 登录邮箱
	public String mail;

	public String nameLetter;

}
