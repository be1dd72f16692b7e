package com.oblerex.jst.util;

/**
 * One chat message: its text, when, who sent it, and whether it came from another participant
 * (shown on the left) or from this user (on the right).
 */
public class ChatEntity {
	public String text;
	public String time;
	public boolean bLeft;
	public String sender;

	public ChatEntity(String text, String time, boolean bLeft, String sender) {
		this.text = text;
		this.time = time;
		this.bLeft = bLeft;
		this.sender = sender;
	}
}
