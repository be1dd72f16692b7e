/*
 * Holds one video frame together with the sender's id and name, its index, size and colour space,
 * and whether the sender is the active speaker. Set copies the byte array, so later changes to the
 * caller's buffer do not reach it, while GetVideoData returns the stored array itself.
 */
package com.oblerex.jst.service;

public class VideoData {

	private int m_user_id; 
	private int m_width;
	private int m_height;
	private int m_len;
	private int m_color_space;
	private int m_index;
	private byte[] m_video_data_bytes;
	private boolean m_is_active_speaker;
	
	private String m_user_name;
	
	public VideoData()
	{
		m_user_id = 0;
		
		m_width = 0;
		m_height = 0;
		m_len = 0;
		m_color_space = 0;
		m_index = 0; 
		
		m_video_data_bytes = null;
		
		m_is_active_speaker = false;
		
		m_user_name = "";
	}
	
	/**
	 * The byte count is stored apart from the array length, and the user name is not set here: a
	 * new object keeps its empty name until SetUserName.
	 */
	public void Set(int index, int user_id, byte[] videoBytes, int len, int width, int height, int color_space, boolean is_active_speaker)
	{
		m_index = index;
		m_user_id = user_id;
		m_video_data_bytes = videoBytes.clone(); 
		m_len = len;
		m_width = width;
		m_height = height;
		m_color_space = color_space;
		m_is_active_speaker = is_active_speaker;
	}
	
	public int GetIndex()
	{
		return m_index;
	}
	
	public int GetWidth()
	{
		return m_width;
	}
	
	public int GetHeight()
	{
		return m_height;
	}
	
	public int GetColorSpace()
	{
		return m_color_space;
	}
	
	public byte[] GetVideoData()
	{
		return m_video_data_bytes;
	}
	
	public int GetVideoDataLen()
	{
		return m_len;
	}
	
	public int GetUserId()
	{
		return m_user_id;
	}
	
	public void SetUserId(int id)
	{
		m_user_id = id;
	}
	
	public boolean IsActiveSpeaker()
	{
		return m_is_active_speaker;
	}
	
	public void SetUserName(String name)
	{
		m_user_name = name;
	}
	
	public String GetName()
	{
		return m_user_name;
	}
}
