/*
 * Lists the rooms available to the logged-in user and starts a conference for the room the user
 * taps. onResume builds the request and calls RefreshList, which runs a GetRoomListTask in the
 * background. When the task posts message 1 to the shared handler, OnLoadComplete either rebuilds
 * the list from the task's rooms or shows its error. Tapping a room may require the host to start
 * it first or ask for an access code before StartConference passes a SessionProperty to the
 * ConferenceSession. Back asks for confirmation, then clears the saved password and closes.
 */
package com.oblerex.jst;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerex.jst.data.GrobalParams;
import com.oblerex.jst.data.RoomProperty;
import com.oblerex.jst.data.SessionProperty;
import com.oblerex.jst.task.GetRoomListTask;
import com.oblerex.jst.util.ConferenceSession;
import com.oblerex.jst.util.Tools;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class LoginListActivity extends Activity {

	private TextView m_TitleCtrl;
	private TextView m_ErrorCtrl;
	private RelativeLayout m_progressPanel;
	private ImageButton m_RefreshCtrl;
	
	private LinearLayout m_listPanel;

	private TextView m_ProgressMsgCtrl;
	
    private GrobalParams m_Params=null;
    private boolean m_bAdmin=false;

	private final Context m_context=this;
	
	/**
	 * Replaced with the task's list on each successful load, and indexed by list position in
	 * OnRoomSelected and StartConference.
	 */
	private List<RoomProperty> m_Rooms=new ArrayList<RoomProperty>();
	private GetRoomListTask m_search;
	private String m_request;
	
	private ConferenceSession mSession=new ConferenceSession();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_list);
		
		m_ErrorCtrl=(TextView)findViewById(R.id.textLoginListError);
		m_TitleCtrl=(TextView)findViewById(R.id.textLoginListTitle);
		m_ProgressMsgCtrl=(TextView)findViewById(R.id.textLoginListLabelLoading);
		m_RefreshCtrl=(ImageButton)findViewById(R.id.imageLoginListRefresh);
		
		m_progressPanel=(RelativeLayout)findViewById(R.id.layoutLoginListProgressPanel);
		m_listPanel=(LinearLayout)findViewById(R.id.layoutLoginListContentPanel);

        m_Params=GrobalParams.GetInstance();
        m_bAdmin=m_Params.bAdmin;

        // Stays hidden until the first load finishes and HideProgress shows it.
        m_RefreshCtrl.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The request and the load are redone on every resume, so returning to this screen always
	 * reloads the list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		String title=getString(R.string.whose_room_list);
    	m_TitleCtrl.setText(title);

		Hashtable<String, String> params=new Hashtable<String, String>();
		params.put("functionid", "get_content_list_jst");
		params.put("moduletype", "acuconference");
		params.put("startpos", "0");
		params.put("recordcount", "0");
		params.put("conflisttype", "1");
		params.put("userid", m_Params.UserID);	//使用UserID作為帳號
		// Built once here and reused by each later RefreshList call.
		m_request = Tools.paramsToString(params);
		
		RefreshList();
	}

	/**
	 * Both buttons share one listener; only the positive button logs out, and cancel just closes
	 * the dialog.
	 */
	@Override
	public void onBackPressed() {
		DialogInterface.OnClickListener OnClick=new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// The empty password is written to the "jst" preferences and to the global params,
				// and bLogined and bNeedReload are set before finish().
				if(which==DialogInterface.BUTTON_POSITIVE) {
					SharedPreferences config=getSharedPreferences("jst", MODE_PRIVATE);
					SharedPreferences.Editor editor=config.edit();
					editor.putString("password","");
					editor.commit();

			        GrobalParams params=GrobalParams.GetInstance();
			        params.Password="";
			        params.bLogined=false;
			        params.bNeedReload=true;
			        
					finish();
				}
			}
		};
		
		AlertDialog.Builder builder=new AlertDialog.Builder(this)
			.setTitle(R.string.app_name)
			.setMessage(R.string.login_list_logout)
			.setNegativeButton(R.string.cancel, OnClick)
			.setPositiveButton(R.string.ok, OnClick);
		
		builder.show();
	}

	/**
	 * Hiding the refresh button while loading keeps a second load from being started mid-request.
	 */
	public void ShowProgress() {
		m_progressPanel.setVisibility(View.VISIBLE);
		m_listPanel.setVisibility(View.GONE);		
		m_RefreshCtrl.setVisibility(View.INVISIBLE);
	}

	public void HideProgress() {
		m_progressPanel.setVisibility(View.GONE);
		m_listPanel.setVisibility(View.VISIBLE);
		m_RefreshCtrl.setVisibility(View.VISIBLE);
		
		String title=getString(R.string.whose_room_list);
    	m_TitleCtrl.setText(title);
	}

	/**
	 * On failure the previous list stays in place beneath the error text, shown in opaque dark red
	 * (ARGB 0xffb00000).
	 */
	public void OnLoadComplete() {
		HideProgress();
		
		if(m_search.GetResult()) {
			m_ErrorCtrl.setVisibility(View.GONE);
			m_ErrorCtrl.setText("");
			
			// Adopts the task's list, so later taps index into the rooms that are now displayed.
			m_Rooms=m_search.m_Rooms;
			
			BuildList();
		} else {
			m_ErrorCtrl.setTextColor(0xffb00000);
			m_ErrorCtrl.setVisibility(View.VISIBLE);
			m_ErrorCtrl.setText(m_search.GetError());
		}
	}
	
	/**
	 * Creates a fresh adapter over m_Rooms each time, always in login mode and with the admin flag
	 * read in onCreate.
	 */
	public void BuildList() {
    	RoomAdapter adapter=new RoomAdapter(getApplicationContext(), m_Rooms);
    	adapter.SetHandler(handler);
    	adapter.setLoginMode(true);
    	adapter.setAdminMode(m_bAdmin);

    	ListView list=(ListView)findViewById(R.id.listLoginList);
    	// Existing row views are removed before the new adapter is attached.
    	if(list.getCount()>0)
    		list.removeAllViewsInLayout();
    	list.setAdapter(adapter);
    	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			OnRoomSelected(position);
    		}
    	});
    	adapter.notifyDataSetChanged();
    }
	
	public void OnRefresh(View theButton) {
		RefreshList();
	}

	/**
	 * Each call creates a new task, because m_search is what OnLoadComplete reads its result and
	 * rooms from.
	 */
	public void RefreshList() {
		m_ProgressMsgCtrl.setText(getString(R.string.loading));

		m_search=new GetRoomListTask();
		m_search.SetHandler(handler);
		m_search.SetContext(getApplicationContext());
		m_search.execute(m_Params.Server,m_request);
		
		ShowProgress();
	}
	
	/**
	 * A message with what 1 is handled as load complete, and any other message is ignored.
	 */
	Handler handler=new android.os.Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what==1) {		//Load Complete
				OnLoadComplete();
			}
			System.out.println("");
			return true;
		}
	});

	/**
	 * Picks one of three paths. For example, StartMode "1" with Active "0" means the host must
	 * start the room, so a non-admin only sees an info dialog. AuthType "1" asks for an access
	 * code first, and any other room starts at once. The comparisons ignore case.
	 */
	public void OnRoomSelected(int position) {
		final RoomProperty room=m_Rooms.get(position);
		if(room.StartMode.compareToIgnoreCase("1")==0 && room.Active.compareToIgnoreCase("0")==0) {
    		//主持人立即開始
			if(!m_bAdmin) {
				AlertDialog.Builder builder= new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.host_start_only));
				builder.setTitle(getString(R.string.info));
				builder.setIcon(R.drawable.icon);
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			} else {
				StartConference(position);
			}
    	} else if(room.AuthType.compareToIgnoreCase("1")==0) {
    		//需要AccessCode
    		final Dialog dialog=new Dialog(LoginListActivity.this);
    		// The dialog is modal to this activity; its error label starts empty and only fills in
    		// when OK is pressed with an empty field.
    		dialog.setContentView(R.layout.dlg_accesscode);
    		dialog.setTitle(m_context.getString(R.string.accesscode_title));

    		final TextView error=(TextView)dialog.findViewById(R.id.textAccessCodeDlgError);
    	
    		final EditText acc=(EditText)dialog.findViewById(R.id.editAccessCodeDlg);
    		Button ok=(Button)dialog.findViewById(R.id.btnAccessCodeDlgok);
    		Button cancel=(Button)dialog.findViewById(R.id.btnAccessCodeDlgcancel);
    		
    		error.setText("");
    		error.setVisibility(View.VISIBLE);
    		
    		ok.setVisibility(View.VISIBLE);
    		cancel.setVisibility(View.VISIBLE);

    		ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			        // Flips the soft keyboard's shown state before the code is read.
			        InputMethodManager imm=(InputMethodManager)m_context.getSystemService(INPUT_METHOD_SERVICE);
			        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED | InputMethodManager.SHOW_IMPLICIT, 0);
			        
					String accesscode=acc.getText().toString();
					// The conference server checks the code when the room is started.
					if(!accesscode.isEmpty()) {
						// Any non-empty code is kept on the room itself and travels with it into
						// the session.
						room.AccessCode=accesscode;
						dialog.dismiss();
						
						// The listener runs later, so the room's position is looked up again in
						// the current list rather than reusing the tapped position.
						int id=m_Rooms.indexOf(room);
						StartConference(id);
					} else {
						error.setText(m_context.getString(R.string.wrong_accesscode));
					}
				}
			});
    		
    		cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
    		
    		dialog.show();
    	} else {
    		StartConference(position);
    	}
	}

	/**
	 * Copies the login identity from the global params into the session. An empty display name is
	 * first replaced by the login account and saved, so the session never gets an empty name from
	 * this path.
	 */
	public void StartConference(int id) {
		SessionProperty session=new SessionProperty();
		session.room=m_Rooms.get(id);
		GrobalParams params=GrobalParams.GetInstance();
		session.GuestCompany=params.Company;
		session.GuestAccount=params.User;
		session.GuestID=params.UserID;
		if(params.DisplayName.isEmpty()) {  //顯示名稱若為空則改為顯示登入帳號
			SaveDisplayName(params.User);
		}
		session.GuestDisplayName=params.DisplayName;
		mSession.Start(LoginListActivity.this, session, false);
	}
	
    /**
     * Updates the global display name and saves m_Params.DisplayName under "displayname" in the
     * "jst" preferences.
     */
    public void SaveDisplayName(String name) {
    	GrobalParams params=GrobalParams.GetInstance();
    	params.DisplayName=name;

		SharedPreferences config=getSharedPreferences("jst", MODE_PRIVATE);
		SharedPreferences.Editor editor=config.edit();
	
		editor.putString("displayname",m_Params.DisplayName);
		editor.commit();
    }
}
