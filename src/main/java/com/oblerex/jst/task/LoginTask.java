/*
 * Logs a user in against the server on a background thread and records the user id and privilege
 * flags the server returns. doInBackground first probes the server over http and then https to
 * learn its protocol type. It stores that type in the shared GrobalParams singleton, where later
 * tasks read it, and then calls DoLogin. DoLogin sends the credentials as a GET request and walks
 * the XML reply to set m_bResult, m_sError, m_sUserID, m_bConference and m_bAdmin. onPostExecute
 * then posts message 0 to the handler, and SetHandler and SetContext must be called before
 * execute.
 */
package com.oblerex.jst.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.oblerex.jst.R;
import com.oblerex.jst.data.GrobalParams;
import com.oblerex.jst.util.Tools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LoginTask extends AsyncTask<String, Integer, Long> {
	
	/**
	 * Becomes true only when bOK is still true after the whole reply has been parsed in DoLogin.
	 */
	private boolean m_bResult = false;
	private String m_sError = "";
	private boolean m_bSSL = false;
	private Handler m_handler = null;
	private Context m_context = null;
	/**
	 * UserID text from the login reply; it stays empty if the reply has none.
	 */
	public String m_sUserID = "";
	/**
	 * Set when a Record has IsAcuConference 1; this task never resets it to false.
	 */
	public boolean m_bConference = false;
	public boolean m_bAdmin = false;
	private GrobalParams m_Params = null;

	@Override
	protected Long doInBackground(String... params) {
		// params must hold server, company, user and password in that order.
		String server = params[0];
		String company = params[1];
		String user = params[2];
		String password = params[3];
		
		m_Params = GrobalParams.GetInstance();
		
		// GetProtocol returns -1 only when no response came back, so https is tried only when
		// plain http could not connect.
		m_Params.ProtocolType = GetProtocol(server, false);
		if(m_Params.ProtocolType == -1) //try https
		{
			m_Params.ProtocolType = GetProtocol(server, true);
		}
		// If neither probe got a response, protocol type 0 is stored and DoLogin uses http.
		if(m_Params.ProtocolType == -1)
			m_Params.ProtocolType = 0; //unsecure http
		
		m_bResult = DoLogin(server, company, user, password);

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

		Message msg = m_handler.obtainMessage();
		// Runs on the UI thread; message 0 carries no payload, so the receiver must call GetResult
		// and GetError on this task.
		msg.what = 0;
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
	/**
	 * Returns -1 when the request yields no stream, the numeric text of the first RetCode child
	 * that parses as an integer, or 0 when parsing fails or no RetCode parses. Example: a reply
	 * whose RetCode is 3 returns 3, which DoLogin then treats as https.
	 */
	private int GetProtocol(String server, boolean https)
	{
		String url, params_str;
		url = "http://";
		if(https)
			url = "https://";
		url += server;
		url += "/oblerex-idm/v7/ci/default.asp";
		params_str = "functionid=get_protocol_type";
		InputStream result = Tools.sendGetRequest2(url, params_str);
		if(result == null)
			return -1;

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
				Node node;
				
				// 得到该元素的所有子节点
				for(node = root.getFirstChild(); node != null; node = node.getNextSibling()){
					if(node.getNodeName().compareToIgnoreCase("RetCode") == 0){
						String type = node.getTextContent();
						try
						{
							// A non-numeric RetCode is printed and skipped, so the loop goes on to
							// any later RetCode sibling.
							int itype = Integer.parseInt(type);
							return itype;
						}
						catch(NumberFormatException nfe)
						{
							nfe.printStackTrace();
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
		} finally {
			// Closes the stream on every path once it was obtained, including the early return
			// from inside the loop.
			try { result.close(); } catch (IOException e) { }
		}
		return 0;
	}
	
	public boolean DoLogin(String server, String company, String user, String password)
	{
		String url, params_str;
		
		url = "http://";
		// Protocol types 1 and 3 select https; 0 and any other value use http.
		if(m_Params.ProtocolType == 1 || m_Params.ProtocolType == 3)
			url = "https://";
		url += server;
		url += "/oblerex-idm/v7/ci/default.asp";
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("functionid", "login");
		params.put("usertype", "author");
		// The one-argument URLEncoder.encode uses the platform default charset; the fixed literal
		// values are added without encoding.
		params.put("groupid", URLEncoder.encode(company));
		params.put("username", URLEncoder.encode(user));
		params.put("password", URLEncoder.encode(password));
		params.put("nocourse", "1");
		params_str = Tools.paramsToString(params);
		// Preset so that a missing response or a parse exception reports a connection failure.
		m_sError = m_context.getString(R.string.connect_failed);
		boolean bOK = false;
		m_bResult = false;
		InputStream result = Tools.sendGetRequest2(url, params_str);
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
					// Each branch below writes bOK or m_sError, and siblings are handled in
					// document order, so the last matching element wins. For example, a
					// LoginErrorCode of 2 after RetCode 0 replaces the generic login failure with
					// the user-specific message.
					if(node.getNodeName().compareToIgnoreCase("RetCode") == 0){
						if(node.getTextContent().compareToIgnoreCase("1") == 0)
							bOK = true;
						else
							m_sError = m_context.getString(R.string.login_failed);
					}
					else if(node.getNodeName().compareToIgnoreCase("LoginErrorCode") == 0){
						// Codes other than 0 to 3 leave the previous message unchanged.
						if(node.getTextContent().compareToIgnoreCase("0") == 0)
							m_sError = m_context.getString(R.string.login_failed);
						else if(node.getTextContent().compareToIgnoreCase("1") == 0)
							m_sError = m_context.getString(R.string.login_failed_company);
						else if(node.getTextContent().compareToIgnoreCase("2") == 0)
							m_sError = m_context.getString(R.string.login_failed_user);
						else if(node.getTextContent().compareToIgnoreCase("3") == 0)
							m_sError = m_context.getString(R.string.login_failed_password);
					}
					else if(node.getNodeName().compareToIgnoreCase("Records") == 0){
						nodes1 = node.getChildNodes();
							for(int i = 0; i < nodes1.getLength(); i ++){
								node1 = nodes1.item(i);
								if(node1.getNodeName().compareToIgnoreCase("Record") == 0){
									nodes2 = node1.getChildNodes();
									for(int j = 0; j < nodes2.getLength(); j ++){
										node1 = nodes2.item(j);
										// A value other than 1 clears success even after RetCode 1
										// and reports missing privilege.
										if(node1.getNodeName().compareToIgnoreCase("IsAcuConference") == 0)
										{
											if(node1.getTextContent().compareToIgnoreCase("1") == 0)
												m_bConference = true;
											else
											{
												bOK = false;
												m_sError = m_context.getString(R.string.wrong_privilege);
											}
										}
										else if(node1.getNodeName().compareToIgnoreCase("IsGroupAdmin") == 0)
										{
											// Unlike m_bConference, this flag is written both
											// ways, so the last Record read decides it.
											if(node1.getTextContent().compareToIgnoreCase("1") == 0)
												m_bAdmin = true;
											else
												m_bAdmin = false;
										}
										else if(node1.getNodeName().compareToIgnoreCase("UserID") == 0)
										{
											m_sUserID = node1.getTextContent();
										}
									}
								}
							}
					}
				}
				// m_bResult was reset to false before the request, so this is the only place it
				// becomes true.
				if(bOK)
					m_bResult = bOK;

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs after the parse succeeds or fails, so the response stream is always closed once
			// it was obtained.
			try { result.close(); } catch (IOException e) { }
		}
		return m_bResult;
	}
}
