/*
 * Session record of string fields tied to a RoomProperty; apart from AutoAccept, each field is
 * null until InitSession runs.
 */
package com.oblerex.jst.data;

public class SessionProperty {
	public RoomProperty room;
	public String HostDisplayName;
	public String HostCompany;
	public String GuestID;
	public String GuestAccount;
	public String GuestCompany;
	public String GuestDisplayName;
	public String GuestPassword;
	public String AcuManager;
	public String Port;
	public String HostStream;
	public String GuestStream;
	public String IsModerator;
	public String IsStandalone;
	public String HasContent;
	public String BasePath;
	public String HDMode;
	public String AutoAccept = "0";

	/**
	 * Resets the strings to defaults, for example Port "7350" and IsStandalone "1"; the room
	 * reference is left unchanged.
	 */
	public void InitSession() {
		HostDisplayName = "";
		HostCompany = "";
		GuestID = "";
		GuestAccount = "";
		GuestCompany = "";
		GuestDisplayName = "";
		GuestPassword = "";
		AcuManager = "";
		Port = "7350";
		HostStream = "";
		GuestStream = "";
		IsModerator = "0";
		IsStandalone = "1";
		HasContent = "0";
		BasePath = "";
		HDMode = "0";
		AutoAccept = "0";
	}
}
