/*
 * Fills list rows for meeting members with an index letter, a one-character avatar, the name and
 * the number, plus buttons that call or text the member. getView inflates or recycles a row and
 * keeps a ViewHodler and a HodlerListener on it as tags. It then rebuilds nameList from the whole
 * list through sortArray and fills the row from the model at that position. A click acts on
 * whichever position the row's listener last received.
 */
package com.lordeno.eshore.goldeyes.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblerex.jst.R;
import com.lordeno.eshore.goldeyes.model.MeetingMemberModel;
import com.lordeno.eshore.goldeyes.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class MeetingMemberAdapter extends BaseAdapter {
	/**
	 * Kept by reference and read at call time by getCount, getView, sortArray and the click
	 * handler.
	 */
	private List<MeetingMemberModel> list;
	private Context context;
	/** Tag key under which the row's click listener is stored */
	private int resId = -65535;
	/**
	 * getView draws an index from Tools.getRandom on each bind, so a row's colour can change when
	 * it is redrawn.
	 */
	private int drawableBg[] = {R.drawable.corners_blue, R.drawable.corners_yellow,
			    R.drawable.corners_green, R.drawable.corners_orange,R.drawable.corners_purple,};
	
	/**
	 * Header letter for each position, parallel to list and rebuilt by sortArray on each getView.
	 */
	List<String> nameList = new ArrayList<String>();
	public MeetingMemberAdapter(Context context, List<MeetingMemberModel> list) {
		this.context = context;
		this.list = list;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler holder = null;
		HodlerListener hodlerListener = null;
		MeetingMemberModel model = list.get(position);
		// A new row gets its holder and listener stored as tags, and the listener is set once on
		// both buttons; a recycled row takes both back from its tags.
		if (convertView == null) {
			holder = new ViewHodler();
			hodlerListener = new HodlerListener();
			convertView = View.inflate(context,
					R.layout.acticity_goldeyes_meeting_detail_member_item,
					null);
			holder.contactKey = (TextView) convertView
					.findViewById(R.id.acticity_goldeyes_meeting_detail_member_item_key);
			holder.contactHead = (TextView) convertView
					.findViewById(R.id.acticity_goldeyes_meeting_detail_member_item_contact_head);
			holder.contactName = (TextView) convertView
					.findViewById(R.id.acticity_goldeyes_meeting_detail_member_item_contact_name);
			holder.contactNum = (TextView) convertView
					.findViewById(R.id.acticity_goldeyes_meeting_detail_member_item_contact_num);
			holder.ContactPhone = convertView
					.findViewById(R.id.acticity_goldeyes_meeting_detail_member_item_contact_phone);
			holder.ContactMsg = convertView
					.findViewById(R.id.acticity_goldeyes_meeting_detail_member_item_contact_msg);
			convertView.setTag(holder);
			convertView.setTag(resId, hodlerListener);

			holder.ContactPhone.setOnClickListener(hodlerListener);
			holder.ContactMsg.setOnClickListener(hodlerListener);
		} else {
			holder = (ViewHodler) convertView.getTag();
			hodlerListener = (HodlerListener) convertView.getTag(resId);
		}
		// Needed on every bind, because a recycled row's listener still holds the position of the
		// member it showed before.
		hodlerListener.setPosition(position);
		sortArray(position, holder, model);
		
		// Both branches set visibility because a recycled row keeps the state of its previous
		// member.
		if(nameList.size()>0){
			if(nameList.get(position)!=null){
				holder.contactKey.setText(nameList.get(position));
				holder.contactKey.setVisibility(View.VISIBLE);
			}
			else
			holder.contactKey.setVisibility(View.GONE);
			
		}
		
		if(!Tools.isEmpty(model.parentName)){
			// Shows the last character of the name, e.g. "Ana" gives "a"; an empty name clears the
			// text.
			holder.contactHead.setText(model.parentName.charAt(model.parentName.length()-1)+"");
		}
			
		else
			holder.contactHead.setText("");
		holder.contactHead.setBackgroundResource(drawableBg[Tools.getRandom(0, drawableBg.length)]);
		holder.contactName.setText(model.parentName);
		holder.contactNum.setText(model.accNbr);
		return convertView;
	}

	class ViewHodler {

		public TextView contactKey, contactHead, contactName, contactNum;
		public View ContactPhone, ContactMsg;
	}
	
	/** Builds the index letters: first letter of a group, null for the following members of it */
	private void sortArray(int position,ViewHodler holder,MeetingMemberModel model){
		String name="";
		// Worked case: first letters A, B, B, C give [A, B, null, C], so only the first member of
		// each letter shows the header.
		nameList.clear();
		if(list.get(0).nameLetter!=null){
			name=list.get(0).nameLetter.substring(0, 1);
			nameList.add(name);
		}
		else
			nameList.add(null);
			
		for(int i=1; i<list.size();i++){
			
			// A null nameLetter adds null without changing name, so B, null, B gives [B, null,
			// null].
			if(list.get(i).nameLetter!=null){
				String nName = list.get(i).nameLetter.substring(0, 1);
				
				 if(nName!=null )
				{
					 if(nName.equals(name))
					        nameList.add(null);
					 else {
						    nameList.add(nName);
						  name = nName;
						  }
				}
				else
				{
					 nameList.add(null);
				}
			}
			else
				nameList.add(null);

		}
	}
	class HodlerListener implements View.OnClickListener {

		private int position;

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// One listener serves both buttons, so the clicked view's id selects the action.
			if(v.getId() == R.id.acticity_goldeyes_meeting_detail_member_item_contact_phone){
				phoneCall(list.get(position).accNbr);
			} else if(v.getId() == R.id.acticity_goldeyes_meeting_detail_member_item_contact_msg){
				sendSMS("",list.get(position).accNbr);
			}
		}

		private void sendSMS(String smsBody,String num) {       
	        String phoneNum = "smsto:"+num;
	        Uri smsToUri = Uri.parse(phoneNum);      
	        // An smsto: URI with ACTION_SENDTO opens a messaging app addressed to num; sms_body
	        // pre-fills the text, which is empty here.
	        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,smsToUri); 
	        intent.putExtra("sms_body", smsBody);     
	        context.startActivity(intent);   
	    } 
		
		private void phoneCall(String num){
			String phoneNum = "tel:"+num;
			Uri smsToUri = Uri.parse(phoneNum);      
			// ACTION_CALL starts the call without showing the dialer, which Android permits only
			// with the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL,smsToUri); 
			context.startActivity(intent);  
		}
	}
}
