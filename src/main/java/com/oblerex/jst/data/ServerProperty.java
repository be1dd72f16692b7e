/*
 * String-only server entry defaulting to type "am" and zero timings.
 */
package com.oblerex.jst.data;

public class ServerProperty {

	public String iisip = "";
	public String gwip = "";
	public String type = "am";
	public String waittime = "0";
	public String delaytime = "0";
	public String priority = "0";
	
}
