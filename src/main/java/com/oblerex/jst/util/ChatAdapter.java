/*
 * Binds ChatEntity messages to list rows. getItemViewType sorts rows into two types by bLeft, so
 * the ListView only hands a recycled left row to a left message. getView inflates the matching
 * layout only when no recycled view is passed in, then sets the message, time and sender text on
 * every call.
 */
package com.oblerex.jst.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblerex.jst.R;

import java.util.List;

/**
 * The chat list: received messages in chat_item_left rows, sent ones in chat_item_right rows.
 */
public class ChatAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ChatEntity> mEntities;

	public ChatAdapter(Context context, List<ChatEntity> entities) {
		mInflater = LayoutInflater.from(context);
		mEntities = entities;
	}

	@Override
	public int getCount() {
		return mEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return mEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is a left row and 1 a right row; both values must stay below getViewTypeCount's
		// 2.
		return mEntities.get(position).bLeft ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatEntity entity = mEntities.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(entity.bLeft ? R.layout.chat_item_left
					: R.layout.chat_item_right, parent, false);
		}
		((TextView) convertView.findViewById(R.id.message)).setText(entity.text);
		((TextView) convertView.findViewById(R.id.msg_time)).setText(entity.time);
		((TextView) convertView.findViewById(R.id.msg_sender)).setText(entity.sender);
		return convertView;
	}
}
