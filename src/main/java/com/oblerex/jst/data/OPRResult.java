/*
 * Plain result record of server entries, session and status strings; statuses start at "0" and
 * prefix at "-".
 */
package com.oblerex.jst.data;

import java.util.ArrayList;
import java.util.List;

public class OPRResult {
    public ServerProperty am = new ServerProperty();
    public ServerProperty mas = new ServerProperty();
    public List<ServerProperty> aslist = new ArrayList<ServerProperty>();
    public String session = "";
    public String sesisonStatus = "0";
    public String amstatus = "0";
    public String prefix = "-";
    public String mgwip = "";
    public String miisip = "";
    public String gwparam = "";
    public String myStream = "";

}
