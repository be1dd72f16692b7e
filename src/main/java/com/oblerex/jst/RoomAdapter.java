/*
 * Adapts a list of rooms to list rows and decides each row's status icon and title colour from the
 * room's Active and StartMode flags. Those choices also depend on the login and admin modes set by
 * the caller. Each row's operation button opens a popup menu whose copy-link item builds a link
 * from the server and room fields and puts it on the clipboard. The list passed to the constructor
 * is read directly on every call, so the caller's list is what gets shown.
 */
package com.oblerex.jst;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.oblerex.jst.data.GrobalParams;
import com.oblerex.jst.data.RoomProperty;

import java.util.List;

public class RoomAdapter extends BaseAdapter {
	private Context context;
	private final List<RoomProperty> m_Rooms;
	/**
	 * When false, the operation button is hidden and hosted rooms always get the greyed look,
	 * whatever the admin flag.
	 */
	private boolean bLogin=true;
	private boolean bAdmin=false;
	private Handler m_handler=null;

	/**
	 * Bundles a row's child views; getView fills a new holder for each row.
	 */
	public static class ItemHolder {
		public LinearLayout itemLayout;
		public ImageView itemIcon;
		public TextView itemTitle;
		public TextView itemDescription;
		public ImageButton itemOperation;
	}
	
	public RoomAdapter(Context c, List<RoomProperty> rooms) {
		context=c;
		m_Rooms=rooms;
	}
	
	public void SetHandler(Handler h) {
		m_handler=h;
	}
	
	public void setLoginMode(boolean blogin) {
		bLogin=blogin;
	}
	
	public void setAdminMode(boolean badmin) {
		bAdmin=badmin;
	}

	@Override
	public int getCount() {
		return m_Rooms.size();
	}

	@Override
	public Object getItem(int position) {
		return m_Rooms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and a new holder.
		final View view=LayoutInflater.from(context).inflate(R.layout.list_item, null);
		ItemHolder rh=new ItemHolder();
		rh.itemLayout=(LinearLayout)view.findViewById(R.id.layoutItem);
		rh.itemIcon=(ImageView)view.findViewById(R.id.imageItemStatus);
		rh.itemTitle=(TextView)view.findViewById(R.id.textItemTitle);
		rh.itemDescription=(TextView)view.findViewById(R.id.textItemDescription);
		rh.itemOperation=(ImageButton)view.findViewById(R.id.imageItemOperation);
		
		// Alternates translucent backgrounds (alpha 0x20): grey for even positions, white for odd
		// ones.
		if(position%2==0)
			rh.itemLayout.setBackgroundColor(0x20808080);
        else
        	rh.itemLayout.setBackgroundColor(0x20ffffff);

		final GrobalParams params=GrobalParams.GetInstance();
		
		final RoomProperty room=m_Rooms.get(position);
		
		// A null entry yields a blank row with no tag, text or menu listener.
		if(room != null) {
			view.setTag(position);
			rh.itemDescription.setTextColor(0xff808080);
			// An active room shows status_0 whatever the modes. An inactive room that only the
			// host can start is greyed with status_1 unless the adapter is in login mode for an
			// admin, who sees status_2 like an ordinary room.
			if(room.Active.compareToIgnoreCase("1")==0) {
				//開始點名
				rh.itemIcon.setImageResource(R.drawable.status_0);
			} else if(room.StartMode.compareToIgnoreCase("1")==0) {
				// For example, Active "0", StartMode "1", login mode and non-admin gives a grey
				// title and status_1, matching the activity's refusal to let non-admins start such
				// rooms.
				if(bLogin) {
					//登入之前
					if(bAdmin) {
						rh.itemIcon.setImageResource(R.drawable.status_2);
					} else {
						//主持人可以立即開始
						rh.itemTitle.setTextColor(0xff808080);
						rh.itemIcon.setImageResource(R.drawable.status_1);
					}
				} else {
					//會議列表
					rh.itemTitle.setTextColor(0xff808080);
					rh.itemIcon.setImageResource(R.drawable.status_1);
				}
			} else {
				rh.itemIcon.setImageResource(R.drawable.status_2);
			}
			
			rh.itemTitle.setText(room.Title);
			rh.itemDescription.setText(room.Description);
			
			// Outside login mode the button is removed from layout, though its listener is still
			// set.
			if(bLogin==false) {
				rh.itemOperation.setVisibility(View.GONE);
			}
			
			// Final copies of params and room let the menu callback build the link after getView
			// has returned.
			rh.itemOperation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PopupMenu popup=new PopupMenu(context, v);
					popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							// The link is built from the server, HostID, SessionID and
							// SessionType; any other menu item is still reported as handled.
							if(item.getItemId()==R.id.popupmenu_copylink) {
								String link="http://";
								link+=params.Server;
								link+="/oblerex-idm/v4/opr/confclient.asp?";
								link+="author=";
								link+=room.HostID;
								link+="&modulename=";
								link+=room.SessionID;
								link+="&cat=";
								link+=room.SessionType;
								
								// Replaces the clipboard's primary clip with the link and confirms
								// with a long toast.
								ClipboardManager clipboard=(ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
								ClipData clip=ClipData.newPlainText("simple text", link);
								clipboard.setPrimaryClip(clip);
								
								Toast.makeText(context, context.getString(R.string.link_ok), Toast.LENGTH_LONG).show();
							}
							
							return true;
						}
					});
					popup.show();
				}
			});
			
		}
		
		return view;
	}
}
