/*
 * Shows a popup that tracks a connection attempt with a progress bar, a growing text log of status
 * lines and a cancel button. The constructor looks up those three controls in the content view it
 * is given, so that view must contain them. Callers use BeginQuery and EndQuery to show or hide
 * the progress bar and the Add methods to append lines. SetErrorMsg switches the popup to a final
 * error state.
 */
package com.oblerex.jst;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ConnectDlg extends PopupWindow {
	private View m_content;
	private ProgressBar m_progressCtrl;
	private TextView m_StatusCtrl;
	private Button m_CancelCtrl;
	
	public boolean isConnecting = true;
	
	public ConnectDlg(View content) {
		super(content);
		
		m_content = content;

		setTouchable(true);
		setOutsideTouchable(false);
		
		m_progressCtrl = (ProgressBar)m_content.findViewById(R.id.progressStartDlg);
		m_StatusCtrl = (TextView)m_content.findViewById(R.id.textStartDlgStatus);
		m_CancelCtrl = (Button)m_content.findViewById(R.id.btnStartDlgcancel);
	}
	
	public void BeginQuery() {
		m_progressCtrl.setVisibility(View.VISIBLE);
	}
	
	public void EndQuery() {
		m_progressCtrl.setVisibility(View.INVISIBLE);
	}
	
	public String GetStatus() {
		return m_StatusCtrl.getText().toString();
	}
	
	/**
	 * Appends after a newline, so a log that starts empty gets a leading blank line. For example,
	 * "" followed by "A" gives "\nA". The colour applies to the whole text, not just the new line.
	 */
	public void AddStatus(String line) {
		String msg=m_StatusCtrl.getText().toString();
		msg+="\n";
		msg+=line;
		m_StatusCtrl.setTextColor(Color.WHITE);
		m_StatusCtrl.setText(msg);		
		// Scrolls by the view's own height to bring the newest lines into view.
		m_StatusCtrl.scrollTo(0, m_StatusCtrl.getHeight());
	}

	public void AddStatusEx(String line, int TextColor) {
		String msg=m_StatusCtrl.getText().toString();
		msg+="\n";
		msg+=line;
		m_StatusCtrl.setTextColor(TextColor);
		m_StatusCtrl.setText(msg);		
		m_StatusCtrl.scrollTo(0, m_StatusCtrl.getHeight());
	}

	public void ClearStatus() {
		m_StatusCtrl.setText("");
	}
	
	/**
	 * Replaces the whole log in red, relabels the cancel button to "close" and removes the
	 * progress bar from layout.
	 */
	public void SetErrorMsg(String msg) {
		m_StatusCtrl.setTextColor(Color.RED);
		m_StatusCtrl.setText(msg);
		m_CancelCtrl.setText(m_content.getContext().getString(R.string.close));
		m_progressCtrl.setVisibility(View.GONE);
	}
	
}
