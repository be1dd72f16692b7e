package com.lordeno.eshore.goldeyes.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeno.eshore.goldeyes.model.LoginDbModel;
import com.lordeno.eshore.goldeyes.viewlogic.LoginMeeting;
import com.oblerex.jst.R;

import java.util.List;

/**
 * Rows of the login history dropdown (t_gold): tapping an account posts SELECT_POSITION, its
 * delete mark posts DELETE_POSITION, each with the row's position in obj.
 */
public class LoginHistoryAdapter extends BaseAdapter {
	private Context context;
	private List<LoginDbModel> list;
	private Handler handler;

	public LoginHistoryAdapter(Context context, List<LoginDbModel> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
	}

	public void setmyTimesList(List<LoginDbModel> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_goldeyes_login_history_list_item, null);
		}
		TextView accountTv = (TextView) convertView
				.findViewById(R.id.activity_goldeyes_login_history_list_item_account_tv);
		LinearLayout deleteLayout = (LinearLayout) convertView
				.findViewById(R.id.activity_goldeyes_login_history_list_item_delete_layout);
		accountTv.setText(list.get(position).userName);
		accountTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.obtainMessage(LoginMeeting.SELECT_POSITION, position).sendToTarget();
			}
		});
		deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.obtainMessage(LoginMeeting.DELETE_POSITION, position).sendToTarget();
			}
		});
		return convertView;
	}
}
