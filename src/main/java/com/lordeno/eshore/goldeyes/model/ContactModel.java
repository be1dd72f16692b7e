/*
 * Serializable address book entry holding a contact's identity, group membership and selection
 * state. Both constructors pick a random avatar background from five drawables, so two instances
 * built from the same data can differ in bgId. Fields marked @JsonIgnore are skipped by Jackson.
 */
package com.lordeno.eshore.goldeyes.model;

import com.oblerex.jst.R;
import com.lordeno.eshore.goldeyes.util.Tools;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class ContactModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String letter;
	public String phoneNum;
	public int groupIndex;
	public int bgId;
	@JsonIgnore
	public List<ContactModel> contactChoose;

	public String groupId;
	public String groupName;
	public String userAccountId;
	public String mail;
	public String nameLetter;
	public String signName = "";
	public String parentAddress = "";
	public String weixin = "";
	public String qq = "";
	public String groupNum = "";
	public boolean isUserOnline = false;
	public boolean isPcORMobile = false; // 电脑or手机 false:pc
	@JsonIgnore
	private int[] drawableBg = { R.drawable.corners_blue,
			R.drawable.corners_yellow, R.drawable.corners_green,
			R.drawable.corners_orange, R.drawable.corners_purple };

	public boolean isCheck = false;

	public int groupLevel = 0;
	public int groupPosition = 0; // 所属当前组的位置

	public ContactModel() {
		getBgId();
	}

	/**
	 * Sets the four basic fields directly; all others keep their declared defaults.
	 */
	public ContactModel(String name, String letter, String phoneNum,
			int groupIndex) {
		super();
		this.name = name;
		this.letter = letter;
		this.phoneNum = phoneNum;
		this.groupIndex = groupIndex;
		getBgId();
	}

	// 随机选取头像背景
	private void getBgId() {
		// The index comes from Tools.getRandom with bounds 0 and the array length. It must stay
		// below five, or the lookup throws ArrayIndexOutOfBoundsException.
		bgId = drawableBg[Tools.getRandom(0, drawableBg.length)];

	}

}
