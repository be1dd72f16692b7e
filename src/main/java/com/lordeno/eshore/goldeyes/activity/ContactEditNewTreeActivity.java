/*
 * Lets the user pick people from a company directory shown as a department tree, then either opens
 * the meeting-planning screen with them or sends them in an add-meeting request. Contacts arrive
 * as a list of department lists, contactGroupTotal, taken from the static MainActivity.contacts
 * cache or fetched from the server; the groupName of each list's first contact is a "-"-joined
 * department path. initDetailGroup turns those paths into ContactGroup nodes, and getDetailContact
 * keeps the nodes for the current level and parentName to fill the left list. The chosen
 * department's members go into contactTotal for the right list. Selection lives in each
 * ContactModel.isCheck and in contactChoose, and department check marks are recomputed from them.
 */
package com.lordeno.eshore.goldeyes.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerex.jst.R;
import com.lordeno.eshore.goldeyes.MainActivity;
import com.lordeno.eshore.goldeyes.constant.AppConstant;
import com.lordeno.eshore.goldeyes.model.ContactGroup;
import com.lordeno.eshore.goldeyes.model.ContactInviteResult;
import com.lordeno.eshore.goldeyes.model.ContactModel;
import com.lordeno.eshore.goldeyes.model.ContactResult;
import com.lordeno.eshore.goldeyes.model.MeetingJoinMemberResult;
import com.lordeno.eshore.goldeyes.model.MeetingMemberModel;
import com.lordeno.eshore.goldeyes.net.ParRequest;
import com.lordeno.eshore.goldeyes.net.TaskEngineInvoke;
import com.lordeno.eshore.goldeyes.util.BaseSharedPreferences;
import com.lordeno.eshore.goldeyes.util.SQLiteDB;
import com.lordeno.eshore.goldeyes.util.Tools;
import com.lordeno.eshore.goldeyes.widget.LetterTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own listener for letter-index taps, button clicks, gallery chip clicks,
 * touches on the open handle and search text changes.
 */
public class ContactEditNewTreeActivity extends Activity implements
		LetterTable.LetterTableOnClick, View.OnClickListener, AdapterView.OnItemClickListener,
		View.OnTouchListener, TextWatcher {
	/**
	 * The list both contact adapters draw. It is repointed at tempContact, at one department list
	 * inside contactGroupTotal, at contactGroupAll, or at a fresh search list, so adding to it or
	 * clearing it changes whichever list it points at.
	 */
	private List<ContactModel> contactTotal;
	private ContactListAdapter adapter;
	private Gallery editGallery;
	private GalleryAdapter galleryAdapter;
	private ContactGroupAdapter groupAdapter;
	private Map<Integer, Boolean> groupMap = new HashMap<Integer, Boolean>();
	private ProgressDialog mDialog;
	/**
	 * One inner list per leaf department; its index is what ContactGroup.position, contactIndex
	 * and groupPosition refer to.
	 */
	private List<List<ContactModel>> contactGroupTotal = new ArrayList<List<ContactModel>>();
	/**
	 * Chosen contacts in the order they were picked; the gallery and the confirm count read it,
	 * and membership tests use contains/remove, so they depend on ContactModel equality.
	 */
	private List<ContactModel> contactChoose = new ArrayList<ContactModel>();
	/**
	 * Index into contactGroupTotal of the leaf department last opened.
	 */
	private int contactIndex = 0;
	private RelativeLayout contact_detail_layout;
	private TextView refresh_contact_data, edit_sure;
	private TextView pareNameTV;
	private View contactChildCheck;

	private TextView contactChildSize;
	private SQLiteDB sqLiteDB;
	private ListView contactList, contactListGroup;
	private LetterTable myLetterTable;
	private RelativeLayout contactBodyLayout, contactSearchLayout;
	private EditText contactSearchET;
	private BaseSharedPreferences spf;
//	通讯录的分级列表的属性
	private List<ContactGroup> contactGroups = new ArrayList<ContactGroup>();
	/**
	 * The department rows currently shown in the group list, rebuilt by getDetailContact for each
	 * level.
	 */
	private List<ContactGroup> contactGroupDetail = new ArrayList<ContactGroup>();
	/**
	 * groupLevel is the depth of the opened path (0 at the root); groupPosition is the
	 * contactGroupTotal index of the opened department's own members, or -1 if it has none;
	 * groupIndex is the highlighted row in the group list, or -1 for none.
	 */
	private int groupLevel = 0, groupPosition = -1, groupIndex = -1;
	/**
	 * A stack of groupPosition per level. initView pushes -1 for the root, so going back can pop
	 * the top and read the entry below it.
	 */
	private List<Integer> groupPositionList = new ArrayList<Integer>();
	/**
	 * The "-"-joined path of the opened departments, "" at the root, compared with
	 * ContactGroup.parentName to pick the rows for the level.
	 */
	private String parentName = "";
	/**
	 * A reused buffer that holds every member under a department with sub-departments;
	 * partAllChoose clears it and refills it.
	 */
	private List<ContactModel> contactGroupAll = new ArrayList<ContactModel>();
	/**
	 * contactTotal is pointed here when no department's members are on screen.
	 */
	private List<ContactModel> tempContact = new ArrayList<ContactModel>();
	/**
	 * The state of the select-all check beside the headcount for contactTotal.
	 */
	private boolean isChildCheck = false;
	/**
	 * Every contact from all departments in one list, sorted by letter; the search scans it.
	 */
	private List<ContactModel> contactAll = new ArrayList<ContactModel>();
	/**
	 * Rows of contactTotal saved while the search panel is open, copied back when it closes.
	 */
	private List<ContactModel> contactTotalBackUp = new ArrayList<ContactModel>();
	/**
	 * Read from the intent. When true, start-up first fetches the meeting's members, and the
	 * confirm button sends an add-meeting request instead of opening MeetingPlanActivity.
	 */
	private boolean isFromMemberList=false;
	/**
	 * The members' parentName values joined with "-"; isFromMemberList() splits it again to
	 * pre-tick contacts with those names.
	 */
	private String chooseContactName="";
	
	/**
	 * Passed as parentPosition by back navigation so getDetailContact leaves each row's recorded
	 * parentPosition unchanged.
	 */
	private static final int CONTACT_BACK = -2;

	/**
	 * Created on the main thread, so every branch runs on it. It receives network results from
	 * TaskEngineInvoke and messages posted by the worker threads and by back navigation.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The result of loadDataFromSqlite: opens department contactIndex (0 unless changed)
			// directly instead of the empty tempContact.
			if (msg.what == AppConstant.CONTACT_LOAD_DATA_SQLITE) {
				dismissDialog();
				initGroupMap();
				contactTotal = contactGroupTotal.get(contactIndex);
				sortContactTotal();
				initView();
			} else if (msg.what == AppConstant.CONTACT_SUCCESS) {
				// The raw JSON reply; a null means the request gave nothing back.
				String result = (String) msg.obj;
				Log.w("test", "通信录 result " + result);
				if (result != null) {
					ContactResult cr = new ContactResult(result);
					cr.parseJson();
					// The parsed departments go into the static cache, so later visits take the
					// cached branch of getDataFromNetOrLocal, and into this screen's list.
					MainActivity.contacts.addAll(cr.contactGroupTotal);
					contactGroupTotal.addAll(cr.contactGroupTotal);
					// Nothing parsed: resetting the day counter in preferences and showing the
					// refresh button lets the user retry through loadData.
					if (contactGroupTotal.size() == 0) {
						Tools.showToast(ContactEditNewTreeActivity.this,
								"获取通信录数据失败");
						spf.setDay(0);
						dismissDialog();
						refresh_contact_data.setVisibility(View.VISIBLE);
						return;
					}
					// addAll copied the element references into the other two lists, so clearing
					// the parser's own list leaves them intact.
					cr.contactGroupTotal.clear();
					// The first screen shows the department tree with no member list open.
					contactTotal = tempContact;
					Log.w("test", "上面的步骤说明已经成功联网拿到通信录的数据了  "
							+ "组大小：" + contactGroupTotal.size());
					dismissDialog();
					initGroupMap();
					initView();
				} else {
					Tools.showToast(ContactEditNewTreeActivity.this,
							"获取通信录数据失败");
					spf.setDay(0);
					dismissDialog();
					refresh_contact_data.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == AppConstant.CONTACT_SAVE_DATA_SQLITE) {
				Log.w("test", "通信录的数据已经成功保存到本地了  而且按联系人的字母"
						+ "排好序存放了  " + "组大小为：" + contactGroupTotal.size());
				// The preference flags are set only when some departments were saved; otherwise
				// the day counter is reset.
				if (contactGroupTotal.size() > 0) {
					spf.setIsNextDay(false);
					spf.setIsSqliteSize(true);
				} else {
					spf.setDay(0);
				}
				
				dismissDialog();
				initGroupMap();
				initView();
			} else if (msg.what == 9877){
				int parentPosition = msg.arg1;
				Log.e("test", "定位 "+parentPosition);
				groupIndex = parentPosition;
				groupAdapter.notifyDataSetChanged();
				contactListGroup.setSelection(parentPosition);
			}else if (msg.what == AppConstant.MEETING_MEMBER_LIST_CONTACT) {
				dismissDialog();
				MeetingJoinMemberResult joinMemberResult = (MeetingJoinMemberResult) msg.obj;
				if (joinMemberResult != null) {
					int errcode = joinMemberResult.errorCode;
					if (errcode == 0) {
						List<MeetingMemberModel> members = joinMemberResult.data;
						if (members != null) {
							for (int i = 0; i < members.size(); i++) {
								// Builds the names with a trailing "-", then cuts it off:
								// parentNames "A" and "B" give "A-B-", then "A-B".
								chooseContactName = chooseContactName
										+ members.get(i).parentName + "-";
							}
							if (chooseContactName.length() > 0)
								chooseContactName = chooseContactName.substring(0,
										chooseContactName.length() - 1);
							getDataFromNetOrLocal();
						} else {
							Tools.showToast(ContactEditNewTreeActivity.this, "未查询到相关会议人员列表");
						}
					} else {
						Tools.showToast(ContactEditNewTreeActivity.this,
								joinMemberResult.errorMsg);
					}
				} else {
					Tools.showToast(ContactEditNewTreeActivity.this, "数据异常");
				}
			}
			// A second if chain, checked after the first one. It handles the replies to
			// loadData(String, int): a null data field shows the server's error message, otherwise
			// the screen closes.
			if (msg.what == AppConstant.CONTACT_INVITE) {
				dismissDialog();
				String strResult = (String) msg.obj;
				ContactInviteResult inviteResult = new ContactInviteResult(
						strResult);
				inviteResult.parseJson();
				if (inviteResult.data == null) {
					Tools.showToast(ContactEditNewTreeActivity.this,
							inviteResult.errorMsg);
				} else {
					finish();
				}
			} else if (msg.what == AppConstant.CONTACT_MEETING_PLAN) {
				dismissDialog();
				String strResult = (String) msg.obj;
				ContactInviteResult inviteResult = new ContactInviteResult(
						strResult);
				inviteResult.parseJson();
				if (inviteResult.data == null) {
					Tools.showToast(ContactEditNewTreeActivity.this,
							inviteResult.errorMsg);
				} else {
					finish();
				}
			}

		};
	};
	/**
	 * Maps a letter number (A = 1 … Z = 26) to the row in contactTotal where that letter starts;
	 * sortContactTotal builds it and onClick(int) reads it.
	 */
	private HashMap<Integer, Integer> letterMap = new HashMap<Integer, Integer>();

	/**
	 * Draws contactGroupDetail as the left-hand department list; each row has a name, a headcount,
	 * a check box and, for departments with sub-departments, a "next" arrow.
	 */
	class ContactGroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contactGroupDetail.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView when one is given and refreshes every field from contactGroupDetail
		 * on each call.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = View.inflate(ContactEditNewTreeActivity.this,
						R.layout.jst_contact_edit_main_item2, null);
			}
			((TextView) view.findViewById(R.id.contact_group_name))
					.setText(contactGroupDetail.get(position).name);
			// For a node with sub-departments the headcount is groupSize[level], the "-"-split
			// groupNum of the first contact in the leaf list that created the node, so entry j is
			// read as the size at depth j. A leaf shows the size of its own list.
			if (contactGroupDetail.get(position).isHasChild) {
				view.findViewById(R.id.contact_group_next).setVisibility(
						View.VISIBLE);
				((TextView) view.findViewById(R.id.contact_group_size))
						.setText("("
								+ contactGroupDetail.get(position).groupSize[contactGroupDetail
										.get(position).level] + "人)");
			} else {
				 view.findViewById(R.id.contact_group_next).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.contact_group_size))
						.setText("(" + contactGroupDetail.get(position).childSize + "人)");
			}
			// Each call fits fresh listeners bound to this position, so a recycled row never acts
			// on the row it showed before.
			view.findViewById(R.id.contact_next_layout).setOnClickListener(
					new GroupItemClick(position,view));
			view.findViewById(R.id.contact_check_layout).setOnClickListener(
					new GroupItemClick(position,view));
			view.findViewById(R.id.nameLayout).setOnClickListener(
					new GroupItemClick(position,view));

			// The check image follows groupChoose, which judgeGroupChooseState and the click
			// handlers keep in step with contactChoose.
			if (contactGroupDetail.get(position).groupChoose) {
				view.findViewById(R.id.contact_check).setBackgroundResource(
						R.drawable.jst_check_true);
			} else {
				view.findViewById(R.id.contact_check).setBackgroundResource(
						R.drawable.jst_check_false);
			}
			// Only the row at groupIndex gets the marker and the light-grey background; every
			// other row is reset to white, as rows are recycled.
			if (position == groupIndex) {
				view.findViewById(R.id.contact_choose_flag).setVisibility(
						View.VISIBLE);
				view.findViewById(R.id.contact_group_choose)
						.setBackgroundColor(0xfff8f8f8);
			} else {
				view.findViewById(R.id.contact_choose_flag).setVisibility(
						View.GONE);
				view.findViewById(R.id.contact_group_choose)
						.setBackgroundColor(
								getResources().getColor(R.color.white));
			}
			return view;
		}

		/**
		 * Handles the three tappable parts of a department row, told apart by view id.
		 */
		class GroupItemClick implements View.OnClickListener {
			private int position;
			private View view;

			public GroupItemClick(int position, View view) {
				this.position = position;
				this.view = view;
			}

			@Override
			public void onClick(View v) {
				// The "next" arrow goes one level down, and only for a department with
				// sub-departments.
				if (v.getId() == R.id.contact_next_layout) {
					if (contactGroupDetail.get(position).isHasChild) {
						// The member list is emptied and closed first; it is refilled below only
						// when the department also has its own members.
						contactTotal = tempContact;
						int isPartmentAllChoose = -1;
						if (contactGroupDetail.get(position).groupChoose) {
							isPartmentAllChoose = 1;
						} else if (contactGroupDetail.get(position).isPartAllChoose == 0) {
							isPartmentAllChoose = 0;
						}
						contactClose();
						groupLevel++;
						groupIndex = -1;
						// A position other than -1 is set when getDetailContact merged a
						// department's own member list into this row, so those members are shown
						// at once.
						if (contactGroupDetail.get(position).position != -1) {
							groupPosition = contactGroupDetail.get(position).position;
							contactIndex = groupPosition;
							contactTotal = contactGroupTotal.get(contactIndex);
							sortContactTotal();
							contactOpen();
							adapter.notifyDataSetChanged();
						} else {
							groupPosition = -1;
						}
						
						// The pushed value is the one back navigation restores when it pops the
						// next level.
						groupPositionList.add(groupPosition);
							// Extends the path: "Sales" at the root becomes "Sales", then opening
							// "East" gives "Sales-East".
							if (parentName.equals("")) {
								parentName = contactGroupDetail.get(position).name;
							} else {
								parentName += ("-" + contactGroupDetail.get(position).name);
							}
						pareNameTV.setText(parentName);
						// Rebuilds the rows for the new level and stores the tapped row's position
						// in each child, so back navigation can find the parent row again.
						getDetailContact(isPartmentAllChoose,position);
						findViewById(R.id.back_group_level).setVisibility(View.VISIBLE);
					}

				} else if (v.getId() == R.id.contact_check_layout) {

					// The check box toggles the whole department. For a node with sub-departments
					// partAllChoose first loads every member below it into contactTotal, so
					// add/removeToEditGroup work on all of them.
					if (contactGroupDetail.get(position).isHasChild) {
						partAllChoose();
						if (contactGroupDetail.get(position).groupChoose) {
							contactGroupDetail.get(position).groupChoose = false;	
							contactGroupDetail.get(position).isPartAllChoose = 0;
							removeToEditGroup();
							isChildCheck = false;
							contactChildCheck
									.setBackgroundResource(R.drawable.jst_check_false);
						} else {
							contactGroupDetail.get(position).groupChoose = true;		
							contactGroupDetail.get(position).isPartAllChoose = 1;
							addToEditGroup();
							isChildCheck = true;
							contactChildCheck
									.setBackgroundResource(R.drawable.jst_check_true);
							Log.e("test",
									"-----------------部门全选  当前第几级： "
											+ groupLevel);
						}
						groupAdapter.notifyDataSetChanged();
					} else {
						// A leaf department loads only its own list before toggling.
						directOpen();
						if (contactGroupDetail.get(position).groupChoose) {
							contactGroupDetail.get(position).groupChoose = false;
							removeToEditGroup();
							isChildCheck = false;
							contactChildCheck
									.setBackgroundResource(R.drawable.jst_check_false);
						} else {
							contactGroupDetail.get(position).groupChoose = true;
							addToEditGroup();
							isChildCheck = true;
							contactChildCheck
									.setBackgroundResource(R.drawable.jst_check_true);
							Log.e("test",
									"-----------------子节点 直接打开 当前第几级 "
											+ groupLevel);
						}
						groupAdapter.notifyDataSetChanged();
					}
				} else if (v.getId() == R.id.nameLayout) {
					if (contactGroupDetail.get(position).isHasChild) {
						partAllChoose();
						groupAdapter.notifyDataSetChanged();
					} else {
						directOpen();
						groupAdapter.notifyDataSetChanged();
					}
				}
			}

			/**
			 * Collects every contact whose department path equals this row's full path, or whose
			 * first groupLevel+1 segments equal it. At level 0, row "Sales" matches
			 * "Sales-East-North", since getParentName(["Sales","East","North"], 1) is "Sales".
			 */
			private void partAllChoose() {
				groupIndex = position;
				String currentParentName;
				if (parentName.equals("")) {
					currentParentName = contactGroupDetail.get(position).name;
				} else {
					currentParentName = parentName + "-"
							+ contactGroupDetail.get(position).name;
				}
				contactGroupAll.clear();
				for (int i = 0; i < contactGroupTotal.size(); i++) {
					if (contactGroupTotal.get(i).size() != 0) {
						String name = contactGroupTotal.get(i).get(0).groupName;
						if (name.equals(currentParentName)) {
							contactGroupAll.addAll(contactGroupTotal.get(i));
						} else if (name.contains("-")) {
							String[] nameArray = name.split("-");
							if (nameArray.length >= groupLevel + 1) {
								String nameNew = getParentName(nameArray,
										groupLevel + 1);
								if (nameNew.equals(currentParentName)) {
									contactGroupAll
											.addAll(contactGroupTotal.get(i));
								}
							}
						}
					}
				}
				// contactTotal now points at contactGroupAll, sorted in place by letter before the
				// letter index is built from it.
				contactTotal = contactGroupAll;
				sortContactLetter(contactTotal);
				sortContactTotal();
				adapter.notifyDataSetChanged();
				contactOpen();
			}
			
			/**
			 * Shows a leaf department's own list without reordering it; sortContactTotal only
			 * builds the letter index and the select-all state.
			 */
			private void directOpen(){
				groupIndex = position;
				contactIndex = contactGroupDetail.get(position).position;
				contactTotal = contactGroupTotal.get(contactIndex);
				sortContactTotal();
				adapter.notifyDataSetChanged();
				contactOpen();
			}
		}
	}

	/**
	 * Keeps the nodes at groupLevel whose parentName is the current path. contactGroups has one
	 * node per path segment for each leaf department, so a department with several leaves shows up
	 * several times; only entries that come one after another in tmp, in contactGroupTotal order,
	 * are merged into one row.
	 */
	private void getDetailContact(int isPartmentAllChoose,int parentPosition) {
		contactGroupDetail.clear();
		List<ContactGroup> tmp = new ArrayList<ContactGroup>();
		for (int i = 0; i < contactGroups.size(); i++) {
			ContactGroup cg = contactGroups.get(i);
			if (cg.level == groupLevel) {
				if (cg.parentName.equals(parentName)) {
					tmp.add(cg);
				}
			}
		}

		// A starting value that differs from the first node's name, so the first node is always
		// added as a new row.
		String firstCompareName = "*****";
		for (int i = 0; i < tmp.size(); i++) {
			if (!tmp.get(i).name.equals(firstCompareName)) {
				if(parentPosition!=CONTACT_BACK){//使退回时的举一反三级别部能够列表定位 其余正常点击部门时不受影响 
					tmp.get(i).parentPosition=parentPosition;
				}
				contactGroupDetail.add(tmp.get(i));
			} else {
				if (tmp.get(i).isHasChild) {
					// The department's own members came first: the kept entry, the one just added,
					// also leads to the sub-departments.
					contactGroupDetail.get(contactGroupDetail.size() - 1).isHasChild = true;
				} else {
					if (tmp.get(i).position == -1) {

					} else {
						for (int j = 0; j < contactGroupDetail.size(); j++) {
							// 有position和无position（比如“研发部-商务组”这样的组放进去的是-1值）
							// 对同一子部门的列表进行合并
							if (contactGroupDetail.get(j).name
									.equals(tmp.get(i).name)) {
								// The merged row now has both a member list (position) and
								// children (isHasChild), which is the case the "next" arrow checks
								// with position != -1.
								contactGroupDetail.get(j).position = tmp.get(i).position;
								contactGroupDetail.get(j).isHasChild = true;
								break;
							}
						}

					}
				}
			}
			firstCompareName = tmp.get(i).name;
		}
		tmp.clear();
		// New rows start with groupChoose as initDetailGroup left it, so their check marks are
		// recomputed from contactChoose.
		judgeGroupChooseState();
		
		if (groupAdapter != null) {
			groupAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A row is marked chosen only when every contact under it is in contactChoose. The size check
	 * skips the scan when fewer are chosen than the row holds. A row with no contacts passes the
	 * empty loop and is marked chosen.
	 */
	private void judgeGroupChooseState() {
		for (int i = 0; i < contactGroupDetail.size(); i++) {
			List<ContactModel> partContacts = new ArrayList<ContactModel>();
			if (contactGroupDetail.get(i).isHasChild) {
				partContacts = getPartAllContact(i);
			} else {
				// A leaf row's contacts are its own list at its position in contactGroupTotal.
				partContacts = contactGroupTotal.get(contactGroupDetail.get(i).position);
			}
			if (contactChoose.size() >= partContacts.size()) {
				boolean isAllChoose = true;
				for (int j = 0; j < partContacts.size(); j++) {
					 if (!contactChoose.contains(partContacts.get(j))) {
						 isAllChoose = false;
						 break;
					}
				}
				if (isAllChoose) {
					// 此部门全选
					contactGroupDetail.get(i).groupChoose = true;
				} else {
					// 此部门不是全选
					contactGroupDetail.get(i).groupChoose = false;
				}
			} else {
				contactGroupDetail.get(i).groupChoose = false;
			}
		}
	}

	/**
	 * Two instances exist, adapter for the main list and searchAdapter for the search list; both
	 * read the contactTotal field, so each shows whatever list it points at when drawn.
	 */
	class ContactListAdapter extends BaseAdapter {
		class ViewHodler {
			public TextView contactKey, contactHead, contactName, contactNum;
			public View contact_check, ContactPhone, ContactMsg;
			public RelativeLayout contact_item;
		}

		/**
		 * The key under which each row view keeps its HodlerListener, next to the ViewHodler kept
		 * in the plain tag.
		 */
		private int resId = -65535;

		@Override
		public int getCount() {
			return contactTotal.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Set by getView for the row being drawn and read by sortArray, so sortArray must run
		 * after it is assigned.
		 */
		private ContactModel contactModel;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler holder = null;
			HodlerListener hl = null;
			// A new row gets one holder and one listener, stored as tags; a recycled row reuses
			// both and only moves the listener to the new position.
			if (convertView == null) {
				holder = new ViewHodler();
				hl = new HodlerListener();

				convertView = View.inflate(ContactEditNewTreeActivity.this,
						R.layout.jst_contact_group_main_item2, null);
				holder.contact_item = (RelativeLayout) convertView
						.findViewById(R.id.contact_item);
				holder.contact_check = convertView
						.findViewById(R.id.contact_check);
				holder.contactKey = (TextView) convertView
						.findViewById(R.id.contact_key);
				holder.contactHead = (TextView) convertView
						.findViewById(R.id.contact_head);
				holder.contactName = (TextView) convertView
						.findViewById(R.id.contact_name);
				holder.contactNum = (TextView) convertView
						.findViewById(R.id.contact_num);
				holder.ContactPhone = convertView
						.findViewById(R.id.contact_phone);
				holder.ContactMsg = convertView.findViewById(R.id.contact_msg);
				convertView.setTag(holder);
				convertView.setTag(resId, hl);
				holder.contact_item.setOnClickListener(hl);
			} else {
				holder = (ViewHodler) convertView.getTag();
				hl = (HodlerListener) convertView.getTag(resId);
			}
			convertView.findViewById(R.id.user_state_layout).setVisibility(View.GONE);
			// Without this guard an empty list would still reach get(position).
			if (contactTotal.size() != 0) {
				contactModel = contactTotal.get(position);
				hl.setPosition(position);
				holder.contact_check.setVisibility(View.VISIBLE);
				sortArray(position, holder);
				logic(holder, contactModel);
			}
			return convertView;
		}

		/**
		 * The letter header shows only where the letter changes from the row above. Letters A, A,
		 * B give headers on rows 0 and 2. Row 0 always shows one, row 1 is checked separately, and
		 * rows from 2 up are checked by the first block.
		 */
		private void sortArray(int position, ViewHodler holder) {
		
			holder.contactKey.setVisibility(View.VISIBLE);
			if (position - 1 > 0) {
				if (contactTotal.get(position - 1).letter
						.equals(contactModel.letter)) {
					holder.contactKey.setVisibility(View.GONE);
				} else {
					holder.contactKey.setVisibility(View.VISIBLE);
				}
			}
			if (position == 0) {
				holder.contactKey.setVisibility(View.VISIBLE);
			}
			if (contactTotal.size()>1) {
				if (position == 1) {
					if (contactTotal.get(position - 1).letter
							.equals(contactModel.letter)) {
						holder.contactKey.setVisibility(View.GONE);
					}
				}	
			}
			
		}

		/**
		 * The avatar shows the last character of the name, so the name must not be empty:
		 * charAt(length - 1) throws on an empty string.
		 */
		private void logic(ViewHodler holder, ContactModel contactModel) {
			holder.contactKey.setText(contactModel.letter);
			holder.contactHead.setText(""
					+ contactModel.name.charAt(contactModel.name.length() - 1));
			holder.contactHead.setBackgroundResource(contactModel.bgId);
			holder.contactName.setText(contactModel.name);
			holder.contactNum.setText(contactModel.phoneNum);

			if (contactModel.isCheck) {
				holder.contact_check
						.setBackgroundResource(R.drawable.jst_check_true);
			} else {
				holder.contact_check
						.setBackgroundResource(R.drawable.jst_check_false);
			}
		}

		/**
		 * Toggles the contact at its row in contactTotal and keeps the department rows, the
		 * select-all check, the gallery and the count in step.
		 */
		class HodlerListener implements View.OnClickListener {
			private int position;

			public void setPosition(int position) {
				this.position = position;
			}

			public void onClick(View v) {
				// Unticking one person clears the first chosen department row that contains them,
				// since that row is no longer fully chosen.
				if (contactTotal.get(position).isCheck) {
					contactTotal.get(position).isCheck = false;
					groupMap.put(contactIndex, false);
					//同步取消部门选择  和  全选按钮
					for (int i = 0; i < contactGroupDetail.size(); i++) {
						if (contactGroupDetail.get(i).groupChoose) {
							List<ContactModel> tmp;
							if (contactGroupDetail.get(i).isHasChild) {
								tmp = getPartAllContact(i);
							}else {
								tmp = contactGroupTotal.get(contactGroupDetail.get(i).position);
							}
							if (tmp.contains(contactTotal.get(position))) {
								contactGroupDetail.get(i).groupChoose = false;
								isChildCheck = false;
								contactChildCheck.setBackgroundResource(R.drawable.jst_check_false);
								break;
							}
						}
					}
					groupAdapter.notifyDataSetChanged();
					contactChoose.remove(contactTotal.get(position));
					boolean isDirectContact = true;
					for (int i = 0; i < contactTotal.size(); i++) {
						if (!contactTotal.get(i).isCheck) {
							isDirectContact = false;
							break;
						}
					}
					if (!isDirectContact) {
						isChildCheck = false;
						contactChildCheck.setBackgroundResource(R.drawable.jst_check_false);
					}
				} else {
					// Ticking one person completes the highlighted department row when every
					// contact in contactTotal is now ticked.
					contactTotal.get(position).isCheck = true;
					contactChoose.add(contactTotal.get(position));
					boolean isAllChoose = true;
					for (int i = 0; i < contactTotal.size(); i++) {
						if (!contactTotal.get(i).isCheck) {
							isAllChoose = false;
							break;
						}
					}
					if (isAllChoose) {
						if (groupIndex!=-1) {
							contactGroupDetail.get(groupIndex).groupChoose = true;
							isChildCheck = true;
							contactChildCheck.setBackgroundResource(R.drawable.jst_check_true);
							groupAdapter.notifyDataSetChanged();
						}
					}
					boolean isDirectContact = true;
					for (int i = 0; i < contactTotal.size(); i++) {
						if (!contactTotal.get(i).isCheck) {
							isDirectContact = false;
							break;
						}
					}
					if (isDirectContact) {
						isChildCheck = true;
						contactChildCheck.setBackgroundResource(R.drawable.jst_check_true);
					}
				}
				// Only the visible list is refreshed: the main one, or the search list while its
				// panel is open.
				gallerMove();
				edit_sure.setText("确定(" + contactChoose.size() + ")");
				if (contactBodyLayout.getVisibility() == View.VISIBLE) {
					adapter.notifyDataSetChanged();
				} else {
					searchAdapter.notifyDataSetChanged();
				}
				galleryAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Shows the chosen contacts as chips; tapping one goes to onItemClick, which removes it.
	 */
	class GalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contactChoose.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = View.inflate(ContactEditNewTreeActivity.this,
						R.layout.jst_contact_edit_main_item, null);
			}
			((TextView) view.findViewById(R.id.contact_edit_choose))
					.setText(contactChoose.get(position).name);

			return view;
		}
	}

	/**
	 * initView is not called here: it runs only once contact data has arrived, from the cached
	 * branch or from the handler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jst_contact_edit_new_main);
		spf = new BaseSharedPreferences(this);
		refresh_contact_data = (TextView) findViewById(R.id.refresh_contact_data);
		refresh_contact_data.setOnClickListener(this);
		refresh_contact_data.setVisibility(View.INVISIBLE);
		findViewById(R.id.contact_back).setOnClickListener(this);
		mDialog = new ProgressDialog(this);
		mDialog.setCancelable(false);
		sqLiteDB = new SQLiteDB(this);
		// With this extra set the meeting members are fetched first, and the handler then calls
		// getDataFromNetOrLocal.
		isFromMemberList = getIntent().getBooleanExtra("isFromMemberList", false);
		if (isFromMemberList) {
			getMemberListData();
		}else{
			getDataFromNetOrLocal();
		}

	}

	/**
	 * Reuses the static cache when it holds data; otherwise fetches from the server, and the
	 * handler calls initView when the reply comes.
	 */
	private void getDataFromNetOrLocal() {
		if (MainActivity.contacts.size() != 0) {
			contactGroupTotal.addAll(MainActivity.contacts);
			// The cached models are shared with MainActivity.contacts and may keep ticks from an
			// earlier visit, so every isCheck is cleared first.
			initModelCheck();
			contactTotal = tempContact;
			initGroupMap();
			initView();
		} else {
			loadData();
		}
	}

	private void initModelCheck() {
		for (int i = 0; i < contactGroupTotal.size(); i++) {
			if (contactGroupTotal.get(i).size() != 0) {
				for (int j = 0; j < contactGroupTotal.get(i).size(); j++) {
					contactGroupTotal.get(i).get(j).isCheck = false;
				}
			}
		}
	}

	/**
	 * Makes one ContactGroup per path segment for each non-empty department list. For "Sales-East"
	 * at index i it adds "Sales" (level 0, parent "", position -1, has children) and "East" (level
	 * 1, parent "Sales", position i, childSize the list size).
	 */
	private void initDetailGroup() {
		for (int i = 0; i < contactGroupTotal.size(); i++) {
			if (contactGroupTotal.get(i).size()!=0) {
				String[] nameArray = contactGroupTotal.get(i).get(0).groupName
						.split("-");
				for (int j = 0; j < nameArray.length; j++) {
					ContactGroup cg = new ContactGroup();
					cg.name = nameArray[j];
					cg.parentName = getParentName(nameArray, j);
					cg.level = j;
					cg.groupSize = contactGroupTotal.get(i).get(0).groupNum.split("-");
					if (j == nameArray.length - 1) {
						cg.position = i;
						cg.isHasChild = false;
						cg.childSize = contactGroupTotal.get(i).size();
					} else {
						cg.position = -1;
						cg.isHasChild = true;
					}
					cg.groupChoose = false;// 是否全选
					contactGroups.add(cg);
				}
			}
			
		}
	}

	/**
	 * Joins the first end segments with "-": (["A","B","C"], 2) gives "A-B", and end 0 gives "".
	 */
	private String getParentName(String[] nameArray, int end) {
		String parentName = "";
		for (int i = 0; i < end; i++) {
			parentName = parentName + nameArray[i] + "-";
		}
		if (!parentName.equals("")) {
			parentName = parentName.substring(0, parentName.length() - 1);
		}
		return parentName;
	}

	/**
	 * Asks the server for the company's address list; the reply comes back through the handler as
	 * CONTACT_SUCCESS.
	 */
	private void loadData() {
		showDialog("正在联网获取数据，请稍候...");
		Log.e("test", "---------------------通信录开始联网拿数据----------------");
		ParRequest request = new ParRequest();
		request.setMethod("address/getAddressList.action");
		request.setRequestTip(true);
		request.setToken_id(spf.getTokenId());
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("company", spf.getCompany());
		request.setBody(map);
		TaskEngineInvoke.invoke(AppConstant.CONTACT_SUCCESS, request,
				ContactResult.class, handler);
	}

	/**
	 * Writes each contact to the local database on a background thread, then posts
	 * CONTACT_SAVE_DATA_SQLITE so the handler can set the preference flags and build the view.
	 */
	private void saveDataToSqlite() {
		new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < contactGroupTotal.size(); i++) {
					for (int j = 0; j < contactGroupTotal.get(i).size(); j++) {
						sqLiteDB.saveListItem(contactGroupTotal.get(i).get(j));
					}
				}
				handler.sendEmptyMessage(AppConstant.CONTACT_SAVE_DATA_SQLITE);
			}
		}.start();
	}

	/**
	 * Sets an entry of false for each department index.
	 */
	private void initGroupMap() {
		for (int i = 0; i < contactGroupTotal.size(); i++) {
			groupMap.put(i, false);
		}
	}

	/**
	 * Reads the grouped contacts on a worker thread and appends them to contactGroupTotal there,
	 * then posts CONTACT_LOAD_DATA_SQLITE to the handler.
	 */
	private void loadDataFromSqlite() {
		showDialog("正在从本地数据库获取通信录数据");
		new Thread() {
			@Override
			public void run() {
				Log.e("test", "--------异步从本地数据库拿通信录数据");
				List<List<ContactModel>> temp = sqLiteDB.queryListItem();
				contactGroupTotal.addAll(temp);
				temp.clear();
				handler.sendEmptyMessage(AppConstant.CONTACT_LOAD_DATA_SQLITE);
			}
		}.start();
	}

	/**
	 * When the dialog is already showing, the new message is ignored and the first one stays.
	 */
	public void showDialog(String msg) {
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.setMessage(msg);
			mDialog.show();
		}
	}

	public void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * Finds the views, creates the four adapters and builds contactAll and the department tree, so
	 * contactGroupTotal must already be filled. contactChildCheck and contactChildSize, which
	 * sortContactTotal writes to, are first found here.
	 */
	private void initView() {
		contactChildCheck = findViewById(R.id.contact_child_check);
		contactChildSize = (TextView) findViewById(R.id.contact_child_size);
		contactChildSize.setOnClickListener(this);
		contact_detail_layout = (RelativeLayout) findViewById(R.id.contact_detail_layout);
		findViewById(R.id.contact_group_handle).setOnClickListener(this);
		findViewById(R.id.contact_open).setOnTouchListener(this);

		contactList = (ListView) findViewById(R.id.contact_list);
		adapter = new ContactListAdapter();
		contactList.setAdapter(adapter);

		// A second adapter over the same contactTotal field, used by the search list.
		searchAdapter = new ContactListAdapter();
		((ListView) findViewById(R.id.contact_search_list))
				.setAdapter(searchAdapter);

		contactListGroup = (ListView) findViewById(R.id.contact_group_list);
		groupAdapter = new ContactGroupAdapter();
		contactListGroup.setAdapter(groupAdapter);

		edit_sure = (TextView) findViewById(R.id.edit_sure);

		editGallery = (Gallery) findViewById(R.id.edit_gallery);
		galleryAdapter = new GalleryAdapter();
		editGallery.setAdapter(galleryAdapter);

		myLetterTable = (LetterTable) findViewById(R.id.myLetterTable);
		myLetterTable.setView((TextView) findViewById(R.id.myLetter),
				findViewById(R.id.myBgBlack));
		myLetterTable.setInterFace(this);
		contactBodyLayout = (RelativeLayout) findViewById(R.id.contact_body_layout);
		contactSearchLayout = (RelativeLayout) findViewById(R.id.contact_search_layout);
		contactSearchET = (EditText) findViewById(R.id.contact_search_et);

		editGallery.setOnItemClickListener(this);
		edit_sure.setText("确定(" + contactChoose.size() + ")");
		edit_sure.setOnClickListener(this);
		findViewById(R.id.contact_search).setOnClickListener(this);
		findViewById(R.id.contact_cancle).setOnClickListener(this);
		contactSearchET.addTextChangedListener(this);
		
		// Cleared first so a rebuild does not duplicate contacts in the search source.
		contactAll.clear();
		for (int i = 0; i < contactGroupTotal.size(); i++) {
			contactAll.addAll(contactGroupTotal.get(i));
		}
		sortContactLetter(contactAll);
		// The root entry that back navigation reads as the root's groupPosition.
		groupPositionList.add(-1);
		findViewById(R.id.back_layout).setOnClickListener(this);
		pareNameTV = (TextView) findViewById(R.id.parent_name);
		pareNameTV.setOnClickListener(this);
		
		// Builds the tree once, then shows the root level; -1 is stored as every root row's
		// parentPosition.
		initDetailGroup();
		getDetailContact(-1,-1);
		isFromMemberList();
	}

	/**
	 * Ticks and picks every contact whose name is one of the members' names, so every contact
	 * sharing such a name is picked. gallerMove runs after each pick to keep the newest chips in
	 * view.
	 */
	private void isFromMemberList() {
		if (isFromMemberList) {
			List<String> memberNames = Arrays.asList(chooseContactName.split("-"));
			for (int i = 0; i < contactGroupTotal.size(); i++) {
				if (contactGroupTotal.get(i).size()!=0) {
					for (int j = 0; j < contactGroupTotal.get(i).size(); j++) {
						// A contact is ticked when its name is one of the members' names.
						if (memberNames.contains(contactGroupTotal.get(i).get(j).name)) {
							contactGroupTotal.get(i).get(j).isCheck = true;
							contactChoose.add(contactGroupTotal.get(i).get(j));
							gallerMove();
						}
					}
				}
			}
			galleryAdapter.notifyDataSetChanged();
			edit_sure.setText("确定(" + contactChoose.size() + ")");
		}
	}

	/**
	 * Clears the ticks on the shared models so the cached MainActivity.contacts does not carry
	 * this screen's picks into the next visit.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		contactGroups.clear();
		sqLiteDB.close();
		contactAll.clear();
		initModelCheck();
	}

	/**
	 * Despite the name it does not reorder anything. It records where each letter run starts,
	 * keyed by letter minus 64 ('A' is 65, so it maps to 1): letters A, A, C give {1:0, 3:2}. It
	 * then sets the select-all check, which an empty list leaves ticked, and the headcount.
	 */
	public void sortContactTotal() {
		letterMap.clear();
		for (int i = 0; i < contactTotal.size(); i++) {
			char letter = contactTotal.get(i).letter.toUpperCase().charAt(0);
			if (i == 0) {
				letterMap.put((letter - 64), i);
			}
			if (i + 1 < contactTotal.size()) {
				if (!contactTotal.get(i + 1).letter
						.equals(contactTotal.get(i).letter)) {
					letter = contactTotal.get(i + 1).letter.toUpperCase()
							.charAt(0);
					letterMap.put((letter - 64), i + 1);
				}
			}
		}
		boolean isAllChoose = true;
		for (int i = 0; i < contactTotal.size(); i++) {
			if (!contactTotal.get(i).isCheck) {
				isAllChoose = false;
				break;
			}
		}
		if (isAllChoose) {
			isChildCheck = true;
			contactChildCheck.setBackgroundResource(R.drawable.jst_check_true);
		} else {
			isChildCheck = false;
			contactChildCheck.setBackgroundResource(R.drawable.jst_check_false);
		}
		contactChildSize.setText("总人数：" + contactTotal.size() + "人");
	}

	/**
	 * Sorts the given list in place by letter, ignoring case; Collections.sort is stable, so
	 * people with the same letter keep their order.
	 */
	private void sortContactLetter(List<ContactModel> contactTotal) {
		Collections.sort(contactTotal, new Comparator<ContactModel>() {
			@Override
			public int compare(ContactModel c1, ContactModel c2) {
				return (c1.letter.toUpperCase().compareTo(c2.letter
						.toUpperCase()));
			}
		});
	}

	/**
	 * Uses the same path test as partAllChoose but returns a new list and leaves contactTotal
	 * alone, so it can check membership for any row.
	 */
	private List<ContactModel> getPartAllContact(int position) {
		List<ContactModel> tmp = new ArrayList<ContactModel>();
		String currentParentName;
		if (parentName.equals("")) {
			currentParentName = contactGroupDetail.get(position).name;
		} else {
			currentParentName = parentName + "-"+ contactGroupDetail.get(position).name;
		}
		tmp.clear();
		for (int i = 0; i < contactGroupTotal.size(); i++) {
			if (contactGroupTotal.get(i).size() != 0) {
				String name = contactGroupTotal.get(i).get(0).groupName;
				if (name.equals(currentParentName)) {
					tmp.addAll(contactGroupTotal.get(i));
				} else if (name.contains("-")) {
					String[] nameArray = name.split("-");
					if (nameArray.length >= (groupLevel + 1)) {
						String nameNew = getParentName(nameArray,
								groupLevel + 1);
						if (nameNew.equals(currentParentName)) {
							tmp.addAll(contactGroupTotal.get(i));
						} 
					} 
				} 
			}
		}
		return tmp;
	}

	/**
	 * The member panel opens only when there is something to show.
	 */
	private void contactOpen() {
		if (contactTotal.size() != 0) {
			findViewById(R.id.contact_open).setVisibility(View.GONE);
			contact_detail_layout.setVisibility(View.VISIBLE);
		}
	}

	private void contactClose() {
		findViewById(R.id.contact_open).setVisibility(View.VISIBLE);
		contact_detail_layout.setVisibility(View.GONE);
	}

	/**
	 * Ticks every unticked contact in contactTotal and appends it to contactChoose; contacts
	 * already ticked are skipped, so this path adds nobody twice.
	 */
	private void addToEditGroup() {
		for (int i = 0; i < contactTotal.size(); i++) {
			if (!contactTotal.get(i).isCheck) {
				contactTotal.get(i).isCheck = true;
				contactChoose.add(contactTotal.get(i));
			}
		}
		gallerMove();
		galleryAdapter.notifyDataSetChanged();
		edit_sure.setText("确定(" + contactChoose.size() + ")");
	}

	/**
	 * Unticks every ticked contact in contactTotal and removes it from contactChoose.
	 */
	private void removeToEditGroup() {
		for (int i = 0; i < contactTotal.size(); i++) {
			if (contactTotal.get(i).isCheck) {
				contactTotal.get(i).isCheck = false;
				contactChoose.remove(contactTotal.get(i));
			}
		}
		gallerMove();
		galleryAdapter.notifyDataSetChanged();
		edit_sure.setText("确定(" + contactChoose.size() + ")");
	}

	/**
	 * Keeps the newest chips in view: with 5 chosen the gallery selects index 2, with exactly 3 it
	 * selects 1, and with fewer it stays where it is.
	 */
	private void gallerMove() {
		if (contactChoose.size() > 3) {
			editGallery.setSelection(contactChoose.size() - 3);
		} else if (contactChoose.size() == 3) {
			editGallery.setSelection(1);
		}
	}

	/**
	 * Index 0 from the letter table is treated as 'A' (1); a letter with no entry in letterMap
	 * leaves the list where it is.
	 */
	@Override
	public void onClick(int index) {
		if (index == 0) {
			index = 1;
		}
		if (letterMap.get(index) != null) {
			contactList.setSelection(letterMap.get(index));
		}
	}

	/**
	 * Swaps between the main panel and the search panel, saving and restoring the rows of
	 * contactTotal around the search.
	 */
	private void searchLayoutChange() {
		if (contactBodyLayout.getVisibility() == View.VISIBLE) {
			contactSearchLayout.setVisibility(View.VISIBLE);
			contactBodyLayout.setVisibility(View.GONE);
			contactTotalBackUp.addAll(contactTotal);
			// Search results go into a list of their own: contactTotal may be a department's list
			// inside contactGroupTotal, shared with the static MainActivity.contacts. The branch
			// below copies the original rows back from contactTotalBackUp.
			contactTotal = new ArrayList<ContactModel>();
			contactSearchET.setText("");
		} else {
			// Here contactTotal is the search list; it is refilled with the saved rows, so the
			// main list shows the same members again.
			contactTotal.clear();
			contactTotal.addAll(contactTotalBackUp);
			contactTotalBackUp.clear();
			adapter.notifyDataSetChanged();
			contactSearchLayout.setVisibility(View.GONE);
			contactBodyLayout.setVisibility(View.VISIBLE);
			// Hides the soft keyboard opened for the search field.
			InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(contactSearchET.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_back:
			finish();
			break;
		case R.id.contact_group_handle:
			contactClose();
			break;
		case R.id.edit_sure:
			// The intent must carry conferenceType: "1" sends the request flagged CONTACT_INVITE,
			// and any other value sends "2" flagged CONTACT_MEETING_PLAN.
			if (isFromMemberList) {
				if (getIntent().getStringExtra("conferenceType").equals("1")) {
					loadData("1", AppConstant.CONTACT_INVITE);
				}else{
					loadData("2", AppConstant.CONTACT_MEETING_PLAN);
				}
			}else{
				if (contactChoose.size() == 0) {
					Tools.showToast(this,"当前未选中任何联系人");
				}else{
					// Otherwise the chosen list is handed to MeetingPlanActivity inside a
					// ContactModel extra, and an empty selection only shows a toast.
					Intent intent = new Intent(this,MeetingPlanActivity.class);
					ContactModel contactModel = new ContactModel();
					contactModel.contactChoose = contactChoose;
					intent.putExtra("contact_model", contactModel);
					startActivity(intent);
				}
			}
			break;
		case R.id.refresh_contact_data:
			refresh_contact_data.setVisibility(View.GONE);
			loadData();
			break;
		case R.id.contact_search:
			searchLayoutChange();
			break;
		// Goes up one level. Every row at a level shares the parentPosition stored when it was
		// entered, so the loop reads it and checks whether all rows are chosen.
		case R.id.back_layout:
			contactTotal = tempContact;
			groupIndex = -1;
			contactClose();
			boolean isChildrenAllChoose = true;
			int parentPosition = -1; 
			//取列表patrent位置
			for (int i = 0; i < contactGroupDetail.size(); i++) {
				parentPosition = contactGroupDetail.get(i).parentPosition;
				if (!contactGroupDetail.get(i).groupChoose) {
					isChildrenAllChoose = false;
					break;
				}
			}
			// When the level just left had its own member list, all of those members must be
			// ticked too before the parent counts as fully chosen.
			if (groupPosition!=-1) {
				for (int i = 0; i < contactGroupTotal.get(groupPosition).size(); i++) {
					if (!contactGroupTotal.get(groupPosition).get(i).isCheck) {
						isChildrenAllChoose = false;
						break;
					}
				}
			}
			// At the root nothing is popped and the list is left as it is.
			if (groupLevel != 0) {
				groupLevel--;
				// Pops this level and restores the parent level's groupPosition from the new top
				// of the stack.
				groupPositionList.remove(groupPositionList.size() - 1);
				groupPosition = groupPositionList.get((groupPositionList.size() - 1));
				if (parentName.contains("-")) {
					parentName = parentName.substring(0,parentName.lastIndexOf("-"));
				}else{
					parentName = "";
				}
				pareNameTV.setText(parentName);
				// CONTACT_BACK keeps the parentPosition values recorded on the way down, so the
				// parent row can be marked and highlighted at that index.
				getDetailContact(-1,CONTACT_BACK);
				if (groupLevel == 0) {
					findViewById(R.id.back_group_level).setVisibility(View.GONE);
				}
				if(isChildrenAllChoose){
					contactGroupDetail.get(parentPosition).groupChoose = true;
				}else{
					contactGroupDetail.get(parentPosition).groupChoose = false;
				}
				// The 9877 branch of the handler highlights that row and scrolls to it 150 ms
				// later.
				Message msg = new Message();
				msg.arg1 = parentPosition;
				msg.what = 9877;
				handler.sendMessageDelayed(msg, 150);
				groupAdapter.notifyDataSetChanged();
			}
			break;
		// Tapping the path opens the opened department's own members, if it has any.
		case R.id.parent_name:
			if (groupPosition == -1) {
				Tools.showToast(this, "该部门没有数据");
			} else {
				contactOpen();
				contactIndex = groupPosition;
				contactTotal = contactGroupTotal.get(contactIndex);
				sortContactTotal();
				adapter.notifyDataSetChanged();
			}
			break;
		// Toggles select-all for every contact in contactTotal and applies the same state to the
		// highlighted department row.
		case R.id.contact_child_size:
			// 全选上了
			if (isChildCheck) {
				isChildCheck = false;
				contactChildCheck.setBackgroundResource(R.drawable.jst_check_false);
				removeToEditGroup();
				adapter.notifyDataSetChanged();
				if (groupIndex!=-1) {
					contactGroupDetail.get(groupIndex).groupChoose = false;
					groupAdapter.notifyDataSetChanged();
				}
				
			} else {
				isChildCheck = true;
				contactChildCheck.setBackgroundResource(R.drawable.jst_check_true);
				addToEditGroup();
				adapter.notifyDataSetChanged();
				if (groupIndex!=-1) {
					contactGroupDetail.get(groupIndex).groupChoose = true;
					groupAdapter.notifyDataSetChanged();
				}
			}
			break;
		// Closing the search restores the main rows, then recomputes the department marks and the
		// select-all check from picks made during the search.
		case R.id.contact_cancle:
			searchLayoutChange();
			// 同步此人员选择情况在对应有父子节点中，更新对应有父子节点的状态
			judgeGroupChooseState();
			if (groupAdapter != null) {
				groupAdapter.notifyDataSetChanged();
			}
			// 同步选择状态
			boolean isDirectContact = true;
			for (int i = 0; i < contactTotal.size(); i++) {
				if (!contactTotal.get(i).isCheck) {
					isDirectContact = false;
					break;
				}
			}
			if (isDirectContact) {
				isChildCheck = true;
				contactChildCheck.setBackgroundResource(R.drawable.jst_check_true);
			}
			break;
		}
	}

	/**
	 * Tapping a chip unticks that contact, clears the first chosen department row that contains
	 * it, then removes it from contactChoose by equality.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		contactChoose.get(position).isCheck = false;
		adapter.notifyDataSetChanged();
		groupMap.put(contactChoose.get(position).groupIndex, false);
		//同步取消部门选择  和  全选按钮
		for (int i = 0; i < contactGroupDetail.size(); i++) {
			if (contactGroupDetail.get(i).groupChoose) {
				List<ContactModel> tmp;
				if (contactGroupDetail.get(i).isHasChild) {
					tmp = getPartAllContact(i);
				}else {
					tmp = contactGroupTotal.get(contactGroupDetail.get(i).position);
				}
				if (tmp.contains(contactChoose.get(position))) {
					contactGroupDetail.get(i).groupChoose = false;
					isChildCheck = false;
					contactChildCheck.setBackgroundResource(R.drawable.jst_check_false);
					break;
				}
			}
		}
		groupAdapter.notifyDataSetChanged();
		contactChoose.remove(contactChoose.get(position));
		galleryAdapter.notifyDataSetChanged();
		edit_sure.setText("确定(" + contactChoose.size() + ")");
	}

	/**
	 * Any new intent sent to this activity only closes it.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		finish();
	}

	/**
	 * ACTION_DOWN on the closed handle opens the member panel; returning true consumes the whole
	 * gesture.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			contactOpen();
		}
		return true;
	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Created in initView; the list click handler refreshes it while the search panel is visible.
	 */
	private ContactListAdapter searchAdapter;

	/**
	 * Filters contactAll into contactTotal, which is the search list while the panel is open. The
	 * first character picks the mode: a letter matches the start of nameLetter ignoring case ("zh"
	 * matches "ZH…"), a digit matches anywhere in phoneNum, and anything else matches anywhere in
	 * name. Empty input clears the results.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.toString().length() != 0) {
			contactTotal.clear();
			String key = s.toString().charAt(0) + "";
			key = key.toUpperCase();
			for (ContactModel contactModel : contactAll) {
				if (key.matches("[A-Z]") || key.matches("a-z")) {
					if (contactModel.nameLetter.toUpperCase().startsWith(s.toString().toUpperCase())) {
						contactTotal.add(contactModel);
					}
				}else if (key.matches("[0-9]")) {
					if (contactModel.phoneNum.contains(s.toString())) {
						contactTotal.add(contactModel);
					}
				}else{
					if (contactModel.name.contains(s.toString())) {
						contactTotal.add(contactModel);
					}
				}
			}
			searchAdapter.notifyDataSetChanged();
		} else {
			contactTotal.clear();
			searchAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 会议获得成员列表
	 */
	public void getMemberListData() {
		// Uses the meeting service address and the token id from the intent; the reply comes back
		// as MEETING_MEMBER_LIST_CONTACT.
		showDialog("正在获取会议成员列表");
		ParRequest request = new ParRequest();
		request.setSendUrl(AppConstant.REQUEST_URL + "meeting/");
		request.setRequestTip(false);
		request.setMethod("getMeetingMemberList.action");
		request.setToken_id(getIntent().getStringExtra("tokenId"));
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("conferenceId",
				getIntent().getStringExtra("conferenceId"));
		request.setBody(map);
		TaskEngineInvoke.invoke(AppConstant.MEETING_MEMBER_LIST_CONTACT, request,
				MeetingJoinMemberResult.class, handler);
	}
	
	/**
	 * Builds the add-meeting request from the intent's title and conference id and the user's
	 * stored id and name; the reply comes back to the handler under msg_flag.
	 */
	private void loadData(String meetingMode, int msg_flag) {
		String meetTitle = getIntent().getStringExtra(
				"meetingTitle");
		showDialog("正在添加成员，请稍候...");
		ParRequest request = new ParRequest();
		request.setMethod("meeting/addMeeting.action");
		request.setRequestTip(true);
		request.setToken_id(spf.getTokenId());
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("conferenceType", meetingMode);
		map.put("conferenceTitle", meetTitle);
		// Only when msg_flag equals 404 are start and end times added; the start time drops every
		// "-", space and ":", so "yyyy-MM-dd HH:mm:ss" becomes 14 digits.
		if (msg_flag == 404) {
			String time = getIntent().getStringExtra("startTime").replaceAll("-", "")
					.replaceAll(" ", "").replaceAll(":", "");
			Log.e("test", "time: "+time);
			map.put("startTime", time);
			map.put("endTime", "20991024000000");// 无穷大
		}
		map.put("createUserId", spf.getUserId());
		map.put("createUserName", spf.getName());
		List<ContactModel> userInfoContacts = new ArrayList<ContactModel>();
		// Each chosen person is sent as a new ContactModel that carries only userAccountId.
		for (int i = 0; i < contactChoose.size(); i++) {
			ContactModel contactModel = new ContactModel();
			contactModel.userAccountId = contactChoose.get(i).userAccountId;
			userInfoContacts.add(contactModel);	
			Log.e("test", contactModel.userAccountId);
		}
		map.put("userInfo", userInfoContacts);
		map.put("conferenceId",
				getIntent().getStringExtra("conferenceId"));
		request.setBody(map);
		Log.e("test", request.toString());
		TaskEngineInvoke.invoke(msg_flag, request,
				ContactResult.class, handler);
	}
}
