package com.lordeno.eshore.goldeyes.net;

import java.util.Map;

/**
 * One request to the meeting server: TaskEngineController posts
 * {"appId","method","tokenId","data":body} to sendUrl + method, or, for a tip request, to
 * AppConstant.REQUEST_URL + method and hands back the raw reply.
 */
public class ParRequest {

	private String sendUrl;

	private String method;

	private String token_id;

	private String appId = "";

	private Map<String, Object> body;

	private boolean requestTip = false;

	public String getSendUrl() {
		return sendUrl;
	}

	public void setSendUrl(String sendUrl) {
		this.sendUrl = sendUrl;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getToken_id() {
		return token_id;
	}

	public void setToken_id(String token_id) {
		this.token_id = token_id;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public Map<String, Object> getBody() {
		return body;
	}

	public void setBody(Map<String, Object> body) {
		this.body = body;
	}

	public boolean isRequestTip() {
		return requestTip;
	}

	public void setRequestTip(boolean requestTip) {
		this.requestTip = requestTip;
	}

	@Override
	public String toString() {
		return "ParRequest [sendUrl=" + sendUrl + ", method=" + method + ", tokenId=" + token_id
				+ ", appId=" + appId + ", body=" + body + ", requestTip=" + requestTip + "]";
	}
}
