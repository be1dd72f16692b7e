/*
 * Holds process-wide settings in one lazily created instance: server and login strings, join data,
 * transport flags and four audio tuning values. AudioCommon reads those tuning fields when
 * recording starts and writes them when audio stops.
 */
package com.oblerex.jst.data;

import java.util.ArrayList;
import java.util.List;

public class GrobalParams {
	public String Server = "";
	public String Company = "";
	public String User = "";
	public String Password = "";
	public String UserID = "";
	public String JoinServer = "";
	public String JoinCode = "";
	public String DisplayName ="";
	public boolean bStartAfterCreate = true;
	public boolean bLowIn3G = true;
	public boolean bLogined = false;
	public boolean bNeedReload = false;
	public boolean bAdmin = false;
	public boolean bUDP = true;
	public boolean bTCP = true;
	public int ProtocolType = -1;
	
	/**
	 * Audio tuning values, zero until AudioCommon saves a profile into them.
	 */
	public float fAGCGain = 0.0f;
	public float fDefAGCGain = 0.0f;
	public int nDelay = 0;
	public float fAECRatio = 0.0f;
	public String JoinRequest = "";
	public List<RoomProperty> JoinRooms = new ArrayList<RoomProperty>();
	
	private static GrobalParams instance = null;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static GrobalParams GetInstance()
	{
		if(instance == null){
			
			instance = new GrobalParams();
		}
		return instance;
	}

}
