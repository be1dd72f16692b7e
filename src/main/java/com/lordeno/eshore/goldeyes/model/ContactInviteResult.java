/*
 * Wraps the raw JSON text of a start-meeting response. Once parseJson is called, it fills
 * errorCode, errorMsg, the raw data object and a MeetingCenterModel copied field by field from
 * that object. The constructor only stores the text, so every other field stays null until
 * parseJson runs. Errors are logged, never thrown, so callers learn of a failure only through
 * fields that are still null.
 */
package com.lordeno.eshore.goldeyes.model;

import android.util.Log;

import org.json.JSONObject;

/**
 * 立即召开会议
 */
public class ContactInviteResult {
	public String errorCode;
	public String errorMsg;
	public String jsonStr;
	public MeetingCenterModel centerModel;
	public JSONObject data;

	public ContactInviteResult(String jsonStr) {
		this.jsonStr = jsonStr;
	}

	public void parseJson() {

		// A null input is logged and leaves every parsed field null.
		if(jsonStr==null){
			Log.e("test","联系人json为空");
			return;
		}

		try {
			JSONObject parent = new JSONObject(jsonStr);

			errorCode = parent.getString("errorCode");
			errorMsg = parent.getString("errorMsg");
			
			// A missing or JSON-null data key leaves data and centerModel null. errorCode and
			// errorMsg are read first, and if either is missing an exception is thrown before this
			// check.
			if(!parent.isNull("data")){
				data = parent.getJSONObject("data");
				// centerModel is assigned before its fields are read, so if any required key below
				// is absent, the catch leaves a partly filled model in place.
				centerModel = new MeetingCenterModel();
				centerModel.conferenceId = data.getString("conferenceId");
				centerModel.sessionId = data.getString("sessionId");
				centerModel.conferenceId = data.getString("conferenceId");
				centerModel.startTime = data.getString("startTime");
				centerModel.createTime = data.getString("createTime");
				centerModel.codePic = data.getString("codePic");
				centerModel.sessionType = data.getString("sessionType");
				centerModel.hostId = data.getString("hostId");
				centerModel.hostAccount  = data.getString("hostAccount");
				centerModel.createdDate  = data.getString("createdDate");
				centerModel.title  = data.getString("title");
				centerModel.description  = data.getString("description");
				centerModel.email  = data.getString("email");
				centerModel.maxParticipant  = data.getString("maxParticipant");
				centerModel.maxSpeaker  = data.getString("maxSpeaker");
				centerModel.maxSpeed  = data.getString("maxSpeed");
				centerModel.startMode  = data.getString("startMode");
				centerModel.confQuality  = data.getString("confQuality");
				centerModel.qualityPower  = data.getString("qualityPower");
				centerModel.monitor  = data.getString("monitor");
				centerModel.clearToc  = data.getString("clearToc");
				centerModel.allowRecording  = data.getString("allowRecording");
				centerModel.active  = data.getString("active");
				centerModel.confMode  = data.getString("confMode");
				centerModel.authType  = data.getString("authType");
				centerModel.accessCode  = data.getString("accessCode");
				centerModel.callOut  = data.getString("callOut");
				centerModel.callYou  = data.getString("callYou");
				centerModel.callMe  = data.getString("callMe");
				
				// createUserName is the only optional key here; every other getString throws when
				// its key is missing.
				if(data.has("createUserName")){		
					centerModel.createUserName = data.getString("createUserName"); 
				}
				
//				码率	0：不启用；1：启用
				centerModel.vbrmode = data.getString("vbrmode");
				
//				音速	0-4最低到最高
				centerModel.avmode = data.getString("avmode");
			}
		} catch (Exception e) {
			// Catching Exception also swallows runtime failures, so parseJson returns normally
			// whatever the input.
			e.printStackTrace();
			Log.e("test", "************** json 召集会议的立即起会解析报错  **************");
		}
	}
}
