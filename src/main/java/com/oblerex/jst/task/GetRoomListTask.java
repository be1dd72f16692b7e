/*
 * Background task that fetches the list of conference rooms from the server and parses the XML
 * reply into RoomProperty objects. On first use it asks the server for a protocol type, over HTTP
 * and then over HTTPS, and caches the answer in the shared GrobalParams instance with 0 as the
 * fallback. That value decides whether the room request goes over HTTPS. The context and the
 * handler must be set before execute, because DoGet reads strings from the context and
 * onPostExecute posts to the handler. When the message arrives, callers read GetResult, GetError
 * and m_Rooms.
 */
package com.oblerex.jst.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.oblerex.jst.R;
import com.oblerex.jst.data.GrobalParams;
import com.oblerex.jst.data.RoomProperty;
import com.oblerex.jst.util.PasswordEncryption;
import com.oblerex.jst.util.Tools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GetRoomListTask extends AsyncTask<String, Integer, Long>{
	private boolean m_bResult = false;
	private Handler m_handler = null;
	private Context m_context = null;
	private GrobalParams m_Params = null;
	private String m_sError;
	/**
	 * Public and filled on the worker thread, so read it only after the completion message; each
	 * run clears and refills it.
	 */
	public List<RoomProperty> m_Rooms = new ArrayList<RoomProperty>();
	
    @Override
    protected Long doInBackground(String... params) {
    	// Needs at least two arguments: the server host and the query string for the room request.
    	String server = params[0];
    	String reqparams = params[1];
    	m_Params = GrobalParams.GetInstance();
    	// -1 means the type has not been probed yet; once it is set, later tasks reuse the stored
    	// value and skip the probe.
    	if (m_Params.ProtocolType == -1)
    	{
    		m_Params.ProtocolType = GetProtocol(server, false);
    		if (m_Params.ProtocolType == -1)
    		{
    			m_Params.ProtocolType = GetProtocol(server, true);
    		}
    		// Both probes failed, so plain HTTP is assumed and -1 is never left stored.
    		if (m_Params.ProtocolType == -1)
    		{
    			m_Params.ProtocolType = 0;
    		}
    	}
    	m_Rooms.clear();
    	// DoGet also sets m_bResult itself, and assigning its return value here keeps the two the
    	// same.
    	m_bResult = DoGet(server, reqparams);
        return 0L;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(Long result) {
    	// what = 1 is sent whether or not the request succeeded, so the receiver must check
    	// GetResult and GetError.
    	Message msg = m_handler.obtainMessage();
		msg.what = 1;
		m_handler.sendMessage(msg); 
    }
    
    public void SetHandler(Handler h)
    {
    	this.m_handler = h;
    }

    public void SetContext(Context c)
    {
    	this.m_context = c;
    }
    
    public boolean GetResult()
    {
    	return m_bResult;
    }
    
    public String GetError()
    {
    	return m_sError;
    }

    // Asks the server for its protocol type; -1 if the server is empty or unreachable, 0 if the reply has no usable code
    private int GetProtocol(String server, boolean https)
    {
    	int ret = -1;
    	if(!server.isEmpty())
    	{
    		String url = "http://";
    		if (https) url = "https://";
    		url += server;
    		url += "/oblerex-idm/v7/ci/default.asp";
    		String params_str = "functionid=get_protocol_type";
    		// A null stream leaves -1, so the caller can try the other scheme.
    		InputStream result = Tools.sendGetRequest2(url, params_str);
    		if (result != null)
        	{
        		DocumentBuilderFactory domfac=DocumentBuilderFactory.newInstance();
                DocumentBuilder dombuilder=null;
                try {
                   dombuilder=domfac.newDocumentBuilder();
                   Document doc=dombuilder.parse(result);
                   Element root=doc.getDocumentElement(); 
                   // Only the first RetCode child that parses as an integer is returned; a
                   // non-numeric one is skipped and the search goes on.
                   for(Node node=root.getFirstChild(); node != null; node=node.getNextSibling())
                   {
                  	 if (node.getNodeName().compareToIgnoreCase("RetCode") == 0)
                  	 {
                  		String textContent = node.getTextContent();
                  		try
            			{
            				return Integer.parseInt(textContent);
            			}
            			catch(NumberFormatException e)
            			{
            				e.printStackTrace();
            			}		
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
                // Reached when the server replied but no RetCode parsed, including after an XML
                // error, so the server counts as reachable with type 0.
                ret = 0;
    		}
    	}
    	return ret;
    }
    
    public boolean DoGet(String server, String reqparams)
    {
		String url = "http://";
		// Only protocol type 3 selects HTTPS, and every other value, including the fallback 0,
		// uses HTTP.
		if (m_Params.ProtocolType == 3)
			url = "https://";
		url += server;
		url += "/oblerex-idm/v7/ci/default.asp";
		boolean bOK = false;
		
		// This is the default error for a failed request or parse; it is replaced below when the
		// reply gives a more exact reason.
		m_sError = this.m_context.getString(R.string.connect_failed);
		this.m_bResult = false;
		InputStream result = Tools.sendGetRequest2(url, reqparams);
		// With no reply the result stays false and the connect-failed message is kept.
		if (result == null)
		{
			m_bResult = this.m_bResult;
		}
		else
		{
			DocumentBuilderFactory domfac=DocumentBuilderFactory.newInstance();
            DocumentBuilder dombuilder=null;
            try {
               dombuilder=domfac.newDocumentBuilder();
               Document doc=dombuilder.parse(result);
               Element root=doc.getDocumentElement(); 
               NodeList sub_records = null;
               for(Node node=root.getFirstChild(); node != null; node=node.getNextSibling())
               {
              	 if (node.getNodeName().compareToIgnoreCase("RetCode") == 0)
              	 {
              		 String textContent = node.getTextContent();
              		 // Any RetCode other than the text 1 ends the parse at once with a parameter
              		 // error, and m_bResult stays false.
              		 if (textContent.compareToIgnoreCase("1") != 0)
              		 {
              			this.m_sError = this.m_context.getString(R.string.wrong_params);
              			return false;
              		 }
              		 else
              		 {
              			bOK = true;
              			// This clears rooms already read, so a Records element placed before
              			// RetCode is dropped and only records after it are kept.
              			m_Rooms.clear();
              		 }
              	 }
              	 else if (node.getNodeName().compareToIgnoreCase("Records") == 0)
              	 {
              		sub_records = node.getChildNodes();
              		for(int loop = 0; loop < sub_records.getLength(); loop++)
              		{
              			// Children that are not Record, such as whitespace text nodes, are
              			// skipped.
              			if (sub_records.item(loop).getNodeName().compareToIgnoreCase("Record") ==0)
              			{
              				NodeList subs = sub_records.item(loop).getChildNodes();
              				RoomProperty room = new RoomProperty();
              				// Each Record becomes one room. Fields with no matching child keep the
              				// values InitRoom gave them, and child names not listed below are
              				// ignored.
              				room.InitRoom();
              				for (int i = 0; i < subs.getLength(); i++)
              				{
              					if (subs.item(i).getNodeName().compareToIgnoreCase("Title") == 0)
                 				{
              						room.Title = subs.item(i).getTextContent();
              					}
                 				else if (subs.item(i).getNodeName().compareToIgnoreCase("ModuleName") == 0)
                 				{
                 					room.SessionID = subs.item(i).getTextContent();
                 				}
                 				else if (subs.item(i).getNodeName().compareToIgnoreCase("ModuleType") == 0)
                 				{
                 					room.SessionType = subs.item(i).getTextContent();
                 				}
                 				else if (subs.item(i).getNodeName().compareToIgnoreCase("Description") == 0)
                 				{
                 					room.Description = subs.item(i).getTextContent();
                 				}
                 				else if (subs.item(i).getNodeName().compareToIgnoreCase("CreatedDate") == 0)
                 				{
                 					room.CreatedDate = subs.item(i).getTextContent();
                 				}
                 				else if (subs.item(i).getNodeName().compareToIgnoreCase("UserID") == 0)
                 				{
                 					room.HostID = subs.item(i).getTextContent();
                 				}
                 				else if (subs.item(i).getNodeName().compareToIgnoreCase("UserName") == 0)
                 				{
                 					room.HostAccount = subs.item(i).getTextContent();
                 				}
                 				else if (subs.item(i).getNodeName().compareToIgnoreCase("Email") == 0)
                 				{
                 					room.Email = subs.item(i).getTextContent();
                 				}
                 				else if (subs.item(i).getNodeName().compareToIgnoreCase("MaxUser") == 0)
                 				{
                 					room.MaxParticipant = subs.item(i).getTextContent();
                 				}
                 				else if (subs.item(i).getNodeName().compareToIgnoreCase("MaxSpeaker") == 0)
                 				{
                 					room.MaxSpeaker = subs.item(i).getTextContent();
                 				}
                 				else if (subs.item(i).getNodeName().compareToIgnoreCase("MaxSpeed") == 0)
                 				{
                 					room.MaxSpeed = subs.item(i).getTextContent();
                 				}
                 				else if (subs.item(i).getNodeName().compareToIgnoreCase("VBRMode") == 0)
                 				{
                 					room.VBRMode = subs.item(i).getTextContent();
                 				}
                 				else if (subs.item(i).getNodeName().compareToIgnoreCase("ConfMode") == 0)
                 				{
                 					room.ConfMode = subs.item(i).getTextContent();
                 				}
                 				else if (subs.item(i).getNodeName().compareToIgnoreCase("ClearTOC") == 0)
                 				{
                 					room.ClearToc = subs.item(i).getTextContent();
                 				}
                 				else if (subs.item(i).getNodeName().compareToIgnoreCase("AVMode") == 0)
                 				{
                 					room.AVMode = subs.item(i).getTextContent();
                 				}
                 				else if (subs.item(i).getNodeName().compareToIgnoreCase("StartMode") == 0)
                 				{
                 					room.StartMode = subs.item(i).getTextContent();
                 				}
                 				else if (subs.item(i).getNodeName().compareToIgnoreCase("CallOut") == 0)
                 				{
                 					room.CallOut = subs.item(i).getTextContent();
                 				}
                 				else if (subs.item(i).getNodeName().compareToIgnoreCase("CallYou") == 0)
                 				{
                 					room.CallYou = subs.item(i).getTextContent();
                 				}
                 				else if (subs.item(i).getNodeName().compareToIgnoreCase("CallMe") == 0)
                 				{
                 					room.CallMe = subs.item(i).getTextContent();
                 				}
                 				else if (subs.item(i).getNodeName().compareToIgnoreCase("Active") == 0)
                 				{
                 					room.Active = subs.item(i).getTextContent();
                 				}
                 				else if (subs.item(i).getNodeName().compareToIgnoreCase("Authorization") == 0)
                 				{
                 					String value = subs.item(i).getTextContent();
                 					// The meaning of the text depends on the Type attribute, and
                 					// without one the room's AuthType is not changed here.
                 					if (subs.item(i).hasAttributes())
                 					{
                 						for (int ii = 0; ii < subs.item(i).getAttributes().getLength(); ii++)
                 						{
                 							Node nd = subs.item(i).getAttributes().item(ii);
                 							
                 							if (nd.getNodeName().compareToIgnoreCase("Type") == 0 )
                 							{
                 								String type = nd.getNodeValue();
                 								if (type.compareToIgnoreCase("accesscode") == 0)
                 								{
                 									// An empty access code marks an open room, type 0;
                 									// otherwise the type is 1 and the code is stored
                 									// after PasswordDecrypt.
                 									if (value.isEmpty())
                 									{
                 										room.AuthType = "0";
                 									}
                 									else
                 									{
                 										room.AuthType = "1";
                 										room.AccessCode = PasswordEncryption.PasswordDecrypt(value);
                 									}
                 								}
                 								else if (type.compareToIgnoreCase("domain") == 0)
                 								{
                 									// The all-users value marks a public room, type 0.
                 									// Any other value is a bar-separated list, e.g. A|B
                 									// adds A and B to Groups with type 2.
                 									if (value.compareToIgnoreCase("aclpubliccontent|Access by all users") == 0)
                 									{
                 										room.AuthType = "0";
                 									}
                 									else
                 									{
                 										room.AuthType = "2";
                 										String[] companys = value.split("\\|");
        												for (int j = 0; j < companys.length; j++)
                 										{
                 											room.Groups.add(companys[j]);
                 										}
                 									}
                 								}
                 								else if (type.compareToIgnoreCase("courseuseronly") == 0)
                 								{
                 									// Course-users-only rooms get type 3, and any
                 									// unknown type falls back to 0.
                 									room.AuthType = "3";
                 								}
                 								else
                 								{
                 									room.AuthType = "0";
                 								}
                 							}
                 						}
                 					}
                 				}
              				}
            				// The room is added even if none of its fields were present.
            				m_Rooms.add(room);
              			}
              		}
              	 }
               	}
               // An empty list counts as failure with a no-room error, even after RetCode 1.
               if (m_Rooms.size() == 0)
               {
            	   m_sError = this.m_context.getString(R.string.error_no_room);
            	   return false;
               }
               // If rooms were found but there was no RetCode element, bOK is still false, so the
               // result is false with the connect-failed message.
               this.m_bResult = bOK;
            } catch (ParserConfigurationException e) {
               // Parse and read errors are only printed: m_bResult stays false and the
               // connect-failed message stands.
               e.printStackTrace();
            } catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return m_bResult;
	}
}
