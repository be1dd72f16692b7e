/*
 * Inflates the login-popup layout and keeps only its ListView for callers through getListView; the
 * inflated layout is never added to this LinearLayout, so the view itself shows nothing.
 */
package com.lordeno.eshore.goldeyes.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.oblerex.jst.R;

public class LoginHistoryView extends LinearLayout {


	private Context context;
	private ListView listview;
	public LoginHistoryView(Context context) {
		super(context);
		this.context=context;
		initView();
	}

	private void initView() {
		View contentView = LayoutInflater.from(context).inflate(R.layout.activity_goldeyes_login_popup, null);
		listview = (ListView) contentView.findViewById(R.id.activity_goldeyes_login_popup_lv);
	}
	public ListView getListView(){
		return listview;
	}

}
