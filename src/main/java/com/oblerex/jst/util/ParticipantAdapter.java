/*
 * Binds a list of participants to list rows, each row showing five icons and a name. The adapter
 * keeps the caller's list by reference and reads it on every call, so the row count and contents
 * follow that list. Icons are chosen by adding each entity's index to a base drawable id, which
 * relies on the drawables having consecutive resource ids.
 */
package com.oblerex.jst.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerex.jst.R;

import java.util.List;

public class ParticipantAdapter extends BaseAdapter{
	// Resource id of the first icon drawable; image_col_* values are offsets from it
	private static final int ICON_BASE_RES_ID = R.drawable.list01;

	private LayoutInflater mInflater;
	private List<ParticipantEntity> mList;

	public ParticipantAdapter(Context context, List<ParticipantEntity> list) {
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; every icon and the name are set again below, so no
		// stale values remain.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.main_participant_list_item0, null);
		}
		
		ParticipantEntity entity = mList.get(position);
		
		ImageView iv1 = (ImageView)convertView.findViewById(R.id.pl_iv1);
		// For example, image_col_1 = 2 (icon_participant) shows resource list03.
		iv1.setImageResource(ICON_BASE_RES_ID + entity.image_col_1);
		
		ImageView iv2 = (ImageView)convertView.findViewById(R.id.pl_iv2);
		iv2.setImageResource(ICON_BASE_RES_ID + entity.image_col_2);
		
		ImageView iv3 = (ImageView)convertView.findViewById(R.id.pl_iv3);
		iv3.setImageResource(ICON_BASE_RES_ID + entity.image_col_3);
		
		ImageView iv4 = (ImageView)convertView.findViewById(R.id.pl_iv4);
		iv4.setImageResource(ICON_BASE_RES_ID + entity.image_col_4);
		
		ImageView iv5 = (ImageView)convertView.findViewById(R.id.pl_iv5);
		iv5.setImageResource(ICON_BASE_RES_ID + entity.image_col_5);
		
		TextView name = (TextView)convertView.findViewById(R.id.pl_name);
		name.setText(entity.name);
		
		return convertView;
	}

}
