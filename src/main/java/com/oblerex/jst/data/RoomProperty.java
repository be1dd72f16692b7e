/*
 * Mutable room record whose fields are all strings, plus a list of group names. Apart from Groups,
 * every field is null until InitRoom fills it with default values.
 */
package com.oblerex.jst.data;

import java.util.ArrayList;
import java.util.List;

public class RoomProperty {
	public String HostID;
	public String HostAccount;
	public String SessionID;
	public String SessionType;
	public String CreatedDate;
	public String Title;
	public String Description;
	public String Email;
	public String QualityPower;
	public String AllowRecording;
	public String Active;
	public String ConfMode;
	public String AuthType;
	public String AccessCode;
	public String MaxParticipant;
	public String MaxSpeaker;
	public String MaxSpeed;
	public String ConfQuality;
	public String StartMode;
	public String AVMode;
	public String VBRMode;
	public String Monitor;
	public String CallOut;
	public String CallYou;
	public String CallMe;
	public String ClearToc;
	public List<String> Groups = new ArrayList<String>();
	
	/**
	 * Resets each field to its default, such as empty IDs, a fixed session type string,
	 * MaxParticipant "2" and MaxSpeed "128". Groups is cleared in place rather than replaced, so
	 * other references to that list stay valid.
	 */
	public void InitRoom() {

		SessionID = "";
		SessionType = "acuconference-av";
		HostID = "";
		HostAccount = "";
		CreatedDate = "";
		Title = "";
		Description = "";
		Email = "";
		QualityPower = "0";
		ClearToc = "1";
		AllowRecording = "0";
		Active = "0";
		ConfMode = "0";
		AuthType = "0";
		AccessCode = "";
		MaxParticipant = "2";
		MaxSpeaker = "2";
		MaxSpeed = "128";
		StartMode = "1";
		ConfQuality = "0";
		AVMode = "0";
		VBRMode = "2";
		Monitor = "0";
		CallOut = "0";
		CallYou = "0";
		CallMe = "0";
		Groups.clear();
	}
}
