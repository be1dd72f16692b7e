/*
 * Fetches one user's conference settings from the server on a background thread and copies them
 * into a UserProperty. doInBackground takes the server and user id, reads the protocol choice from
 * the shared GrobalParams singleton and calls DoGet. DoGet sends a GET request, parses the XML
 * reply with DOM and fills m_user. When the work ends, onPostExecute sends message 2 to the
 * handler, whose owner then reads GetResult, GetError and m_user. SetHandler and SetContext must
 * be called before execute, because both onPostExecute and DoGet dereference them.
 */
package com.oblerex.jst.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.oblerex.jst.R;
import com.oblerex.jst.data.GrobalParams;
import com.oblerex.jst.data.UserProperty;
import com.oblerex.jst.util.Tools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GetUserConfConfigTask extends AsyncTask<String, Integer, Long> {
	
	/**
	 * Outcome of the last DoGet; it stays false on any network, parse or RetCode failure.
	 */
	private boolean m_bResult = false;
	/**
	 * Localized message for the latest failure; it is preset to the connect-failed text before
	 * each request, so it changes only if the server answers with a RetCode other than 1.
	 */
	private String m_sError;
	private Handler m_handler = null;
	private Context m_context = null;
	public String m_UserID;
	/**
	 * Filled in by DoGet; ClientGroup names are appended to its Groups rather than replacing them.
	 */
	public UserProperty m_user = new UserProperty();
	private GrobalParams m_Params = null;
	
	@Override
	protected Long doInBackground(String... args) {
		// Expects args[0] to be the server host and args[1] the user id; fewer arguments throw
		// ArrayIndexOutOfBoundsException on the worker thread.
		String server = args[0];
		String userid = args[1];
		
		// DoGet reads ProtocolType from this singleton, so a value stored there earlier, for
		// example by LoginTask, decides between http and https here.
		m_Params = GrobalParams.GetInstance();
		
		m_bResult = DoGet(server, userid);

		// The return value carries nothing; the outcome is kept in m_bResult.
		return (long)0;
	}

	@Override
	protected void onPreExecute() 
    {
    	
	}

	public void SetHandler(Handler h)
	{
		m_handler = h;
	}
	public void SetContext(Context c)
	{
		m_context = c;
	}
	
	@Override
    protected void onPostExecute(Long result) {

		// Runs on the UI thread after doInBackground; the message carries no data, so the receiver
		// must query GetResult and GetError on this task.
		Message msg = m_handler.obtainMessage();
		msg.what = 2;
		m_handler.sendMessage(msg);
    }
	public boolean GetResult()
	{
		return m_bResult;
	}
	public String GetError()
	{
		return m_sError;
	}
	public boolean DoGet(String server, String userid)
	{
		String url, params_str;

		m_UserID = userid;
		
		url = "http://";
		// Only ProtocolType 3 switches to https here; any other value keeps http.
		if(m_Params.ProtocolType == 3)
			url = "https://";
		url += server;
		url += "/oblerex-idm/v7/ci/default.asp";
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("functionid", "get_user_conf_config");
		params.put("userid", userid);
		params_str = Tools.paramsToString(params);

		// Set before the request so that a null response or an exception leaves this message in
		// place.
		m_sError = m_context.getString(R.string.connect_failed);
		boolean bOK = false;
		m_bResult = false;
		InputStream result = Tools.sendGetRequest2(url, params_str);
		// A null stream means the request gave no response; m_bResult was just reset to false, so
		// the caller sees failure with the connect-failed message.
		if(result == null)
			return m_bResult;

		// 创建DOM对象

		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		// keep the parser from resolving external entities in the server response
		try {
			domfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		try {
			DocumentBuilder dombuilder = domfac.newDocumentBuilder();
			Document doc;

				doc = dombuilder.parse(result);
		
				// 获取文档根元素
				Element root = doc.getDocumentElement();
				NodeList nodes1, nodes2;
				Node node;
				Node node1;
				
				// 得到该元素的所有子节点
				for(node = root.getFirstChild(); node != null; node = node.getNextSibling()){
					// Children of the root are walked in document order and matched by name
					// ignoring case; unknown elements are skipped.
					if(node.getNodeName().compareToIgnoreCase("RetCode") == 0){
						// The whole text content must equal 1, so surrounding whitespace counts as
						// failure. On success the user is reset through InitUser before any record
						// fields that come later in the document are read.
						if(node.getTextContent().compareToIgnoreCase("1") == 0)
						{
							bOK = true;
							m_user.InitUser();
						}
						else
						{
							m_sError = m_context.getString(R.string.wrong_params);
							// Returning here skips the final assignment, leaving m_bResult false.
							return false;
						}
					}
					else if(node.getNodeName().compareToIgnoreCase("Records") == 0){
						nodes1 = node.getChildNodes();
						// Every Record under Records is read, so with several records later values
						// overwrite earlier scalar fields while group names accumulate.
						for(int i = 0; i < nodes1.getLength(); i ++){
							node1 = nodes1.item(i);
							if(node1.getNodeName().compareToIgnoreCase("Record") == 0){
								nodes2 = node1.getChildNodes();
								for(int j = 0; j < nodes2.getLength(); j ++){
									// node1 is reused for the Record's children; the outer loop
									// reloads it from nodes1 on each pass, so this does not
									// disturb that iteration.
									node1 = nodes2.item(j);
									if(node1.getNodeName().compareToIgnoreCase("MaxParticipants") == 0)
									{
										m_user.MaxParticipant = node1.getTextContent();
									}
									else if(node1.getNodeName().compareToIgnoreCase("MaxSpeekers") == 0)
									{
										m_user.MaxSpeaker = node1.getTextContent();
									}
									else if(node1.getNodeName().compareToIgnoreCase("MaxBandWidth") == 0)
									{
										m_user.MaxSpeed = node1.getTextContent();
									}
									else if(node1.getNodeName().compareToIgnoreCase("VBRMode") == 0)
									{
										m_user.VBRMode = node1.getTextContent();
									}
									else if(node1.getNodeName().compareToIgnoreCase("AVMode") == 0)
									{
										m_user.AVMode = node1.getTextContent();
									}
									else if(node1.getNodeName().compareToIgnoreCase("StartMode") == 0)
									{
										m_user.StartMode = node1.getTextContent();
									}
									else if(node1.getNodeName().compareToIgnoreCase("ConfQuality") == 0)
									{
										m_user.ConfQuality = node1.getTextContent();
									}
									else if(node1.getNodeName().compareToIgnoreCase("Monitor") == 0)
									{
										m_user.Monitor = node1.getTextContent();
									}
									else if(node1.getNodeName().compareToIgnoreCase("CallOut") == 0)
									{
										m_user.CallOut = node1.getTextContent();
									}
									else if(node1.getNodeName().compareToIgnoreCase("CallYou") == 0)
									{
										m_user.CallYou = node1.getTextContent();
									}
									else if(node1.getNodeName().compareToIgnoreCase("CallMe") == 0)
									{
										m_user.CallMe = node1.getTextContent();
									}
									else if(node1.getNodeName().compareToIgnoreCase("ClientGroups") == 0)
									{
										// Example: a ClientGroups element holding two ClientGroup
										// elements with Name A and Name B appends A, then B, to
										// m_user.Groups.
										NodeList groups = node1.getChildNodes();
										for(int j1 = 0; j1 < groups.getLength(); j1 ++){
											Node group = groups.item(j1);
											if(group.getNodeName().compareToIgnoreCase("ClientGroup") == 0)
											{
												NodeList nodes3 = group.getChildNodes();
												for(int k = 0; k < nodes3.getLength(); k ++){
													Node name = nodes3.item(k);
													if(name.getNodeName().compareToIgnoreCase("Name") == 0)
													{
														m_user.Groups.add(name.getTextContent());
													}
												}
											}
										}
									}
								}
							}
						}
					}

				}
				// Reached only when no RetCode other than 1 was seen; with no RetCode element at
				// all bOK stays false, so a reply with records but no RetCode still fails.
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
}
