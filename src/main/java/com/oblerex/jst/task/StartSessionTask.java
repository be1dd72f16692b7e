package com.oblerex.jst.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.oblerex.jst.R;
import com.oblerex.jst.data.GrobalParams;
import com.oblerex.jst.data.SessionProperty;
import com.oblerex.jst.util.Tools;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Starts (start_conf_jst) or joins (join_conf) a session on the conference server; the request
 * string comes ready from ConferenceSession. A reply with RetCode 1 fills the session's Port,
 * IsModerator, AcuManager and HostStream from its Record; any other RetCode gives the error
 * text for its ErrorCode. Ends with message 6, arg1 the model-flag position.
 */
public class StartSessionTask extends AsyncTask<String, Integer, Long> {

	/** Error texts by the server's ErrorCode, from 1 up. */
	private static final int[] ERRORS = { R.string.error_wrong_session,
			R.string.error_not_started, R.string.error_wrong_accesscode,
			R.string.error_wrong_host, R.string.error_wrong_user,
			R.string.error_wrong_privilege, R.string.error_disabled_session,
			R.string.error_duplicated_id, R.string.error_no_room };

	public SessionProperty session;
	public boolean bJoin = true;

	private boolean m_bResult = false;
	private String m_sError;
	private Handler m_handler = null;
	private Context m_context = null;
	private int modelFlagPosition;

	@Override
	protected Long doInBackground(String... params) {
		// Arguments: server host, request string.
		m_bResult = DoGet(params[0], params[1]);
		return 0L;
	}

	private boolean DoGet(String server, String request) {
		String url = GrobalParams.GetInstance().ProtocolType == 3 ? "https://" : "http://";
		url += server + "/oblerex-idm/v7/ci/default.asp";
		m_sError = m_context.getString(R.string.connect_failed);
		InputStream stream = Tools.sendGetRequest2(url, request);
		if (stream == null) {
			return false;
		}
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(stream);
			boolean ok = false;
			for (Node node = doc.getDocumentElement().getFirstChild(); node != null; node = node
					.getNextSibling()) {
				String name = node.getNodeName();
				if (name.equalsIgnoreCase("RetCode")) {
					ok = node.getTextContent().equals("1");
				} else if (name.equalsIgnoreCase("ErrorCode")) {
					int code = Integer.parseInt(node.getTextContent().trim());
					m_sError = m_context.getString(code >= 1 && code <= ERRORS.length
							? ERRORS[code - 1] : R.string.wrong_params);
				} else if (name.equalsIgnoreCase("Records")) {
					for (Node record = node.getFirstChild(); record != null; record = record
							.getNextSibling()) {
						if (record.getNodeName().equalsIgnoreCase("Record")) {
							ReadRecord(record);
						}
					}
				}
			}
			return ok;
		} catch (Exception e) {
			return false;
		}
	}

	private void ReadRecord(Node record) {
		for (Node field = record.getFirstChild(); field != null; field = field.getNextSibling()) {
			String name = field.getNodeName();
			String value = field.getTextContent();
			if (name.equalsIgnoreCase("Port")) {
				session.Port = value;
			} else if (name.equalsIgnoreCase("IsModerator")) {
				session.IsModerator = value;
			} else if (name.equalsIgnoreCase("AcuManager")) {
				session.AcuManager = value;
			} else if (name.equalsIgnoreCase("HostStream")) {
				session.HostStream = value;
			}
		}
	}

	@Override
	protected void onPostExecute(Long result) {
		Message m = m_handler.obtainMessage();
		m.what = 6;
		m.arg1 = modelFlagPosition;
		m_handler.sendMessage(m);
	}

	public void SetHandler(Handler handler) {
		m_handler = handler;
	}

	public void SetContext(Context context) {
		m_context = context;
	}

	public void SetModelFlagPosition(int position) {
		modelFlagPosition = position;
	}

	public boolean GetResult() {
		return m_bResult;
	}

	public String GetError() {
		return m_sError;
	}
}
