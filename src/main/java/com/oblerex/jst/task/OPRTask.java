/*
 * Picks a reachable server for a session in the background. It fetches a server list from the
 * given host as XML, probes every listed server at once on its own thread, then asks the host for
 * gateway parameters of the server picked from the probe reports. Results collect in the public
 * m_result, while m_bResult and m_sError tell the caller whether it worked. Progress goes out as
 * messages 41, 42 and 40 on the handler given to SetHandler. Probe threads report through a second
 * handler created with the task, whose callback sets the volatile flags that doInBackground polls.
 * SetContext and SetHandler must be called before execute, since error strings and status messages
 * use them.
 */
package com.oblerex.jst.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.oblerex.jst.R;
import com.oblerex.jst.data.GrobalParams;
import com.oblerex.jst.data.OPRResult;
import com.oblerex.jst.data.RoomProperty;
import com.oblerex.jst.data.ServerProperty;
import com.oblerex.jst.util.Tools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class OPRTask extends AsyncTask<String, Integer, Long>{

	//不解析服务器返回XML中的外部实体
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			// An empty source makes every external entity expand to nothing; each of the three
			// parsers below installs this resolver before parsing.
			return new InputSource(new StringReader(""));
		}
	};

	/**
	 * Overall outcome. GetServerList and GetGWParams each reset it to false before their request,
	 * and doInBackground overwrites it at each stage, so only its value after message 40 is
	 * meaningful.
	 */
	private boolean m_bResult = false;
	private Handler m_handler = null;
	private Context m_context = null;
	private GrobalParams m_Params = null;
	/**
	 * Filled in three stages: the server list with AM and MainAS data from GetServerList, then
	 * prefix and gateway from GetGWParams, then the chosen addresses from doInBackground.
	 */
	public OPRResult m_result = new OPRResult();
	private int modelFlagPosition;
	private String m_sError;
	/**
	 * Copy of m_result.aslist taken before probing; indices into it are the probe ids sent in arg2
	 * and stored in m_serverID.
	 */
	private List<ServerProperty> servers = new ArrayList<ServerProperty>();
	/**
	 * Written by the probe handler and polled by doInBackground every 200 ms; volatile so the
	 * background thread sees the write.
	 */
	private volatile boolean m_bGotServer = false;
	/**
	 * Index into servers of the chosen server, or -1 when none was chosen.
	 */
	private volatile int m_serverID = -1;
	/**
	 * One flag per probe, set true by CheckServer on each of its exit paths; the probe handler
	 * reads them to decide when every probe has finished.
	 */
	private boolean[] bServerChecked;

	/**
	 * Expects params as host, user id and session name, in that order.
	 */
	@Override
	protected Long doInBackground(String... params) {
		String server = params[0];
		String user = params[1];
		String session = params[2];
		m_Params = GrobalParams.GetInstance();

		m_bResult = GetServerList(server, user, session);
		if( m_bResult == true ) {
			//得到OPR List成功
			ReportStatus(41);
			servers.clear();
			for(int i = 0; i < m_result.aslist.size(); i++) {
				servers.add(m_result.aslist.get(i));
			}
			
			{
				if(servers.size() == 0) {	//没有找到任何的AS
					m_sError = m_context.getString(R.string.no_server_opr);
					m_bResult = false;
				} else {
					// Allocated before any thread starts, so every probe index is valid when
					// CheckServer writes to it.
					bServerChecked = new boolean[servers.size()];
					//同时开始所有AS的测试
					for(int i = 0; i < servers.size(); i++) {
						bServerChecked[i] = false;
						// Each thread first sleeps for its server's delaytime, then probes; with
						// delaytimes 0 and 500, the second probe starts half a second after the
						// first.
						Thread th = new Thread(new ServerRunnable(servers.get(i).iisip, servers.get(i).type, 
								servers.get(i).waittime, servers.get(i).delaytime, i));
						th.start();
					}
					// Only probes that reach a Status element post message 50; probes failing
					// earlier just mark themselves checked, so if none posts, the loop ends by the
					// time limit. The limit is checked after each 200 ms sleep, so the wait ends
					// between 30.0 and 30.2 seconds.
					boolean bTimeout = false;
					long now = System.currentTimeMillis();
					//等待找到一个OK的服务器，或者全部超时
					while(m_bGotServer == false && bTimeout == false) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if(System.currentTimeMillis() - now > 30000)
							bTimeout = true;
					}
					// A timeout and a handler decision that every probe failed both end here with
					// the no-server error.
					if(bTimeout == true || m_serverID == -1) {
						m_sError = m_context.getString(R.string.no_server_opr);
						m_bResult = false;
						
					} else {
						//找到了一个OK的服务器，获取其可访问的参数
						ReportStatus(42);
						// The chosen server's gateway address, not its IP, is what the host is
						// asked about.
						m_bResult = GetGWParams(server, session, servers.get(m_serverID).gwip);
						if(m_bResult == true) {
							//根据gw ip获取到某个AS的内网ip
							m_result.miisip = "";
							// Maps the gateway IP returned by GetGWParams back to an internal IP,
							// comparing without case; the last matching server wins.
							for(int i = 0; i < servers.size(); i++) {
								if(servers.get(i).gwip.compareToIgnoreCase(m_result.mgwip) == 0) {
									m_result.miisip = servers.get(i).iisip;
								}
							}
							// With no match, falls back to MainAS when its IP is set, otherwise to
							// the AM entry, taking both its IP and its gateway.
							if(m_result.miisip.isEmpty() == true) {
								if(m_result.mas.iisip.isEmpty() == true) {
									m_result.miisip = m_result.am.iisip;
									m_result.mgwip = m_result.am.gwip;
								} else {
									m_result.miisip = m_result.mas.iisip;
									m_result.mgwip = m_result.mas.gwip;
								}
							}
						}
					}
				}
			}
		}
		// The outcome travels in m_bResult and m_sError, not in this constant.
		return 0L;
	}

	@Override
	protected void onPreExecute() {
	}

	public void SetHandler(Handler handler) {
		m_handler = handler;
	}

	public void SetModelFlagPosition(int position) {
		modelFlagPosition = position;
	}

	public void SetContext(Context context) {
		m_context = context;
	}

	@Override
	protected void onPostExecute(Long result) {
		// Runs on the UI thread after doInBackground returns, so message 40 is queued after any 41
		// or 42 sent from the background.
		ReportStatus(40);
	}
	
	/**
	 * Every status message carries the position given to SetModelFlagPosition in arg1, so the
	 * receiver can tell which entry it concerns.
	 */
	private void ReportStatus(int code) {
		Message m = m_handler.obtainMessage();
		m.what = code;
		m.arg1 = modelFlagPosition;
		m_handler.sendMessage(m);
	}
	
	public boolean GetResult() {
		return m_bResult;
	}
	
	public String GetError() {
		return m_sError;
	}
	
	/**
	 * Sends a GET with functionid opr_conf, userid and modulename, then walks the reply root's
	 * direct children. A RetCode other than 1 gives false with the login-failed text; a missing
	 * reply, a parse error or no RetCode at all gives false with the connect-failed text. RetCode
	 * should come before Records, since reading it clears aslist.
	 */
	public boolean GetServerList(String server, String user, String session) {
		String url = "http://";
		// ProtocolType 3 selects https; any other value keeps http.
		if(m_Params.ProtocolType == 3) {
			url = "https://";
		}
		url += server;
		url += "/oblerex-idm/v7/ci/default.asp";
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("functionid", "opr_conf");
		params.put("userid", user);
		params.put("modulename", session);
		
		String params_str = Tools.paramsToString(params);
		m_sError = m_context.getString(R.string.connect_failed); 
		m_bResult = false;
		InputStream stream = Tools.sendGetRequest2(url, params_str);
		Log.w("test_opr", "opr serverList " + url + " " + params_str);
		
		if( stream == null ) {
			return m_bResult;
		}
		
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		try {      
			DocumentBuilder dombuilder = domfac.newDocumentBuilder();
			dombuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);
		    Document doc = dombuilder.parse(stream);
		    Element root = doc.getDocumentElement();
		    boolean bOK = false;
		    for(Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
		    		if(node.getNodeName().compareToIgnoreCase("RetCode") == 0) {
						if(node.getTextContent().compareToIgnoreCase("1") != 0) {
							m_sError = m_context.getString(R.string.login_failed);
							return false;
						}
						bOK = true;
						m_result.aslist.clear();
					}
					else if(node.getNodeName().compareToIgnoreCase("Records") == 0) {
						// Each Record overwrites session, status, AM and MainAS, while AS entries
						// from every Record accumulate in aslist.
						NodeList nodes = node.getChildNodes();
						for(int i = 0; i < nodes.getLength(); i++) {
							if(nodes.item(i).getNodeName().compareToIgnoreCase("Record") == 0) {
								NodeList subs = nodes.item(i).getChildNodes();
								RoomProperty room = new RoomProperty();
								room.InitRoom();
								for(int j = 0; j < subs.getLength(); j++) {
									if(subs.item(j).getNodeName().compareToIgnoreCase("ModuleName") == 0) {
										m_result.session = subs.item(j).getTextContent();
									}
									else if(subs.item(j).getNodeName().compareToIgnoreCase("SessionStatus") == 0) {
										m_result.sesisonStatus = subs.item(j).getTextContent();
									}
									else if(subs.item(j).getNodeName().compareToIgnoreCase("AMStatus") == 0) {
										m_result.amstatus = subs.item(j).getTextContent();
									}
									else if(subs.item(j).getNodeName().compareToIgnoreCase("AM") == 0) {
										NodeList amnodes = subs.item(j).getChildNodes();
										for(int k = 0; k < amnodes.getLength(); k++) {
											if(amnodes.item(k).getNodeName().compareToIgnoreCase("IP") == 0) {
												m_result.am.iisip= amnodes.item(k).getTextContent();
											}
											else if(amnodes.item(k).getNodeName().compareToIgnoreCase("GatewayIP") == 0) {
												m_result.am.gwip = amnodes.item(k).getTextContent();
											}
											else if(amnodes.item(k).getNodeName().compareToIgnoreCase("AccessType") == 0) {
												m_result.am.type = amnodes.item(k).getTextContent();
											}
											else if(amnodes.item(k).getNodeName().compareToIgnoreCase("WaitTime") == 0) {
												m_result.am.waittime = amnodes.item(k).getTextContent();
											}
											else if(amnodes.item(k).getNodeName().compareToIgnoreCase("DelayTime") == 0) {
												m_result.am.delaytime = amnodes.item(k).getTextContent();
											}
										}
									}
									else if(subs.item(j).getNodeName().compareToIgnoreCase("MainAS") == 0) {
										NodeList masnodes = subs.item(j).getChildNodes();
										for(int k = 0; k < masnodes.getLength(); k++) {
											if(masnodes.item(k).getNodeName().compareToIgnoreCase("IP") == 0) {
												m_result.mas.iisip= masnodes.item(k).getTextContent();
											}
											else if(masnodes.item(k).getNodeName().compareToIgnoreCase("GatewayIP") == 0) {
												m_result.mas.gwip = masnodes.item(k).getTextContent();
											}
											else if(masnodes.item(k).getNodeName().compareToIgnoreCase("AccessType") == 0) {
												m_result.mas.type = masnodes.item(k).getTextContent();
											}
											else if(masnodes.item(k).getNodeName().compareToIgnoreCase("WaitTime") == 0) {
												m_result.mas.waittime = masnodes.item(k).getTextContent();
											}
											else if(masnodes.item(k).getNodeName().compareToIgnoreCase("DelayTime") == 0) {
												m_result.mas.delaytime = masnodes.item(k).getTextContent();
											}
										}
									}
									else if(subs.item(j).getNodeName().compareToIgnoreCase("ASs") == 0) {
										NodeList aslist = subs.item(j).getChildNodes();
										for(int l = 0; l < aslist.getLength(); l++) {
											if(aslist.item(l).getNodeName().compareToIgnoreCase("AS") == 0) {
												ServerProperty as = new ServerProperty();
												NodeList asnodes = aslist.item(l).getChildNodes();
												for(int k = 0; k < asnodes.getLength(); k++) {
													if(asnodes.item(k).getNodeName().compareToIgnoreCase("IP") == 0) {
														as.iisip = asnodes.item(k).getTextContent();
													}
													else if(asnodes.item(k).getNodeName().compareToIgnoreCase("GatewayIP") == 0) {
														as.gwip = asnodes.item(k).getTextContent();
													}
													else if(asnodes.item(k).getNodeName().compareToIgnoreCase("AccessType") == 0) {
														as.type = asnodes.item(k).getTextContent();
													}
													else if(asnodes.item(k).getNodeName().compareToIgnoreCase("WaitTime") == 0) {
														as.waittime = asnodes.item(k).getTextContent();
													}
													else if(asnodes.item(k).getNodeName().compareToIgnoreCase("DelayTime") == 0) {
														as.delaytime = asnodes.item(k).getTextContent();
													}
													else if(asnodes.item(k).getNodeName().compareToIgnoreCase("Priority") == 0) {
														as.priority = asnodes.item(k).getTextContent();
													}
												}
												m_result.aslist.add(as);
											}
										}
									}
								}
							}
						}
					}
		    }
		    if( bOK ) {
		    		// Only when amstatus is exactly "1" is the AM probed like any AS; its priority
		    		// stays unset, since that field is not copied.
		    		if( m_result.amstatus.equals("1")) {
		    			//AM上面有流，也加入测试列表
		    			ServerProperty as = new ServerProperty();
		    			as.iisip = m_result.am.iisip;
		    			as.gwip = m_result.am.gwip;
		    			as.type = m_result.am.type;
		    			as.waittime = m_result.am.waittime;
		    			as.delaytime = m_result.am.delaytime;
		    			m_result.aslist.add(as);
		    		}
		    }
	    	   m_bResult = bOK;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return m_bResult;
	}
	
	//checkserver
	public boolean CheckServer(String server, String type, String waittime, int id) {
		// Probes one server with functionid opr_conf_image and that server's waittime. Type "am",
		// in any case, uses the idm path; every other type uses the me path. It runs on a probe
		// thread and reports only through message 50 to the handler field.
		String url = "http://";
		if(m_Params.ProtocolType == 3) {
			url = "https://";
		}
		url += server;
		if(type.compareToIgnoreCase("am") == 0)
			url += "/oblerex-idm/v7/ci/default.asp";
		else
			url += "/oblerex-me/v7/ci/default.asp";
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("functionid", "opr_conf_image");
		params.put("waittime", waittime);
		
		String params_str = Tools.paramsToString(params);
		// Probes run beside each other and the gateway step: their outcome stays local.
		boolean bResult = false;
		InputStream stream = Tools.sendGetRequest2(url, params_str);
		Log.w("test_opr", "opr CheckServer " + url + " " + params_str);
		
		if( stream == null ) {
			bServerChecked[id] = true;
			return bResult;
		}
		
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		try {      
			DocumentBuilder dombuilder = domfac.newDocumentBuilder();
			dombuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);
		    Document doc = dombuilder.parse(stream);
		    Element root = doc.getDocumentElement();
		    boolean bOK = false;
		    for(Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
		    		if(node.getNodeName().compareToIgnoreCase("RetCode") == 0) {
						if(node.getTextContent().compareToIgnoreCase("1") != 0) {
							bServerChecked[id] = true;
							return false;
						}
						bOK = true;
					}
					else if(node.getNodeName().compareToIgnoreCase("Records") == 0) {
						NodeList nodes = node.getChildNodes();
						for(int i = 0; i < nodes.getLength(); i++) {
							if(nodes.item(i).getNodeName().compareToIgnoreCase("Record") == 0) {
								NodeList subs = nodes.item(i).getChildNodes();
								for(int j = 0; j < subs.getLength(); j++) {
									if(subs.item(j).getNodeName().compareToIgnoreCase("Status") == 0) {
										String status = subs.item(j).getTextContent();
										// Status is a list separated by "|": "1|0|1|1|0" has five
										// parts starting with 1 and gives arg1 = 1, while
										// "0|1|1|1|1" or "1|1" give arg1 = 0.
										String[] services = status.split("\\|");
										Message m = handler.obtainMessage();
										m.what = 50;
										m.arg1 = 0;
										m.arg2 = id;
										if(services.length == 5 && services[0].compareToIgnoreCase("1") == 0) {
											m.arg1 = 1;
										}
										// Set before sending, so the handler's completeness check
										// already counts this probe.
										bServerChecked[id] = true;
										handler.sendMessage(m);
									}
								}
							}
						}
					}
		    }
	    	   bResult = bOK;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached after parsing or after any caught exception, so the flag is set even when no
		// message was sent.
		bServerChecked[id] = true;
		return bResult;
	}
	
	/**
	 * Asks the host, with functionid choose_main_as, for the session's gateway settings given the
	 * chosen gateway address. It stores Prefix, Gateway and the MainAS GatewayIP in m_result, and
	 * handles errors the same way as GetServerList.
	 */
	public boolean GetGWParams(String server, String session, String mainas) {
		String url = "http://";
		if(m_Params.ProtocolType == 3)
			url = "https://";
		url += server;
		url += "/oblerex-idm/v7/ci/default.asp";
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("functionid", "choose_main_as");
		params.put("modulename", session);
		params.put("mainas", mainas);
		
		String params_str = Tools.paramsToString(params);
		m_sError = m_context.getString(R.string.connect_failed); 
		m_bResult = false;
		InputStream stream = Tools.sendGetRequest2(url, params_str);
		Log.w("test_opr", "opr GetGWParams " + url + " " + params_str);
		
		if( stream == null ) {
			return m_bResult;
		}
		

		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		try {      
			DocumentBuilder dombuilder = domfac.newDocumentBuilder();
			dombuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);
		    Document doc = dombuilder.parse(stream);
		    Element root = doc.getDocumentElement();
		    boolean bOK = false;
		    for(Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
		    		if(node.getNodeName().compareToIgnoreCase("RetCode") == 0) {
						if(node.getTextContent().compareToIgnoreCase("1") != 0) {
							m_sError = m_context.getString(R.string.login_failed);
							return false;
						}
						bOK = true;
					}
					else if(node.getNodeName().compareToIgnoreCase("Records") == 0) {
						NodeList nodes = node.getChildNodes();
						for(int i = 0; i < nodes.getLength(); i++) {
							if(nodes.item(i).getNodeName().compareToIgnoreCase("Record") == 0) {
								NodeList subs = nodes.item(i).getChildNodes();
								for(int j = 0; j < subs.getLength(); j++) {
									if(subs.item(j).getNodeName().compareToIgnoreCase("Prefix") == 0) {
										m_result.prefix = subs.item(j).getTextContent();
									}
									else if(subs.item(j).getNodeName().compareToIgnoreCase("Gateway") == 0) {
										m_result.gwparam = subs.item(j).getTextContent();
									}
									else if(subs.item(j).getNodeName().compareToIgnoreCase("MainAS") == 0) {
										NodeList masnodes = subs.item(j).getChildNodes();
										for(int k = 0; k < masnodes.getLength(); k++) {
											if(masnodes.item(k).getNodeName().compareToIgnoreCase("GatewayIP") == 0) {
												m_result.mgwip = masnodes.item(k).getTextContent();
											}
										}
									}
								}
							}
						}
					}
		    }
	    	   m_bResult = bOK;
	    	   // A prefix of exactly "+" makes myStream the MainAS gateway from the server list;
	    	   // otherwise myStream is the gateway this reply returned.
	    	   if( bOK ) {
	    		   //判断是否需要上gwparam
	    		   if( m_result.prefix.equals("+")) {
	    			   m_result.myStream = m_result.mas.gwip;
	    		   }
	    		   else {
	    			   m_result.myStream = m_result.mgwip;
	    		   }
	    	   }
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return m_bResult;
	}
	 /**
	  * Carries one server's probe settings to its thread; m_id is that server's index in servers
	  * and in bServerChecked.
	  */
	 private final class ServerRunnable implements Runnable {
		 private String m_server;
		 private String m_type;
		 private String m_waittime;
		 private String m_delaytime;
		 private int m_id;
		 public ServerRunnable(String server, String type, String waittime, String delaytime, int id) {
			m_id = id;
			m_server = server;
			m_type = type;
			m_waittime = waittime;
			m_delaytime = delaytime;
		 }
 		@Override
		public void run() {
 			// delaytime is read as whole milliseconds, so "250" delays this probe by 250 ms.
 			int delay = Integer.valueOf(m_delaytime);
 			long l = delay;
 			try {
				Thread.sleep(l);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			CheckServer(m_server, m_type, m_waittime, m_id);
		}
	 }
	 /**
	  * Created with the task, so it dispatches on the looper of the thread that constructed the
	  * task, not on the probe threads.
	  */
	 Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 50) {
					// A failure report ends the wait only when every flag in bServerChecked is
					// true; it then sets m_bGotServer and sets m_serverID to -1.
					if(msg.arg1 != 1) {
						boolean bComplete = true;
						for(int i = 0; i < servers.size(); i++)
							if(bServerChecked[i] == false)
								bComplete = false;
						if(bComplete == true) {
							m_bGotServer = true;
							m_serverID = -1;
						}
					}
					else {
						// A success records its index only while m_bGotServer is still false, so a
						// later success cannot replace an index recorded by an earlier one.
						if(m_bGotServer == false) {
							m_bGotServer = true;
							m_serverID = msg.arg2;
						}
					}
				}
			}
	 };
}
