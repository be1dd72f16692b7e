package com.lordeno.eshore.goldeyes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lordeno.eshore.goldeyes.model.MeetingFeelModel;
import com.oblerex.jst.R;

import java.util.List;

/**
 * Rows of the trial meetings list: title and host; the activity joins on a row tap.
 */
public class MeetingFeelAdapter extends BaseAdapter {
	private Context context;
	private List<MeetingFeelModel> list;
	private ListView listView;
	private int page = 1;

	public MeetingFeelAdapter(Context context, List<MeetingFeelModel> list, ListView listView) {
		this.context = context;
		this.list = list;
		this.listView = listView;
	}

	public void setmyTimesList(List<MeetingFeelModel> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_goldeyes_feel_list_item, listView, false);
		}
		MeetingFeelModel model = list.get(position);
		((TextView) convertView.findViewById(R.id.activity_goldeyes_feel_list_item_title_tv))
				.setText(model.title);
		((TextView) convertView.findViewById(R.id.activity_goldeyes_feel_list_item_name_tv))
				.setText(model.hostAccount);
		return convertView;
	}

	/** Clears the caller's list in place. */
	public void clean() {
		if (list != null) {
			list.clear();
		}
	}

	public int nextPage() {
		return ++page;
	}

	public void resetPage() {
		page = 1;
	}
}
