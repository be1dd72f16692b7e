/*
 * Parses the JSON text of an address book query into one list of ContactModel per group, in the
 * order the groups arrive. Each list is sorted by the first letter of its contacts' nameLetter.
 * The constructor stores the text and creates the empty outer list, and parseJson does the work. A
 * second parseJson call appends every group again.
 */
package com.lordeno.eshore.goldeyes.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通讯录查询
 */
public class ContactResult {
	public String errorCode;
	public String errorMsg;
	public String jsonStr;
	public List<List<ContactModel>> contactGroupTotal;

	public ContactResult(String jsonStr) {
		this.jsonStr = jsonStr;
		contactGroupTotal = new ArrayList<List<ContactModel>>();
	}

	public void parseJson() {
		// Null input is logged and leaves contactGroupTotal empty.
		if(jsonStr==null){
			Log.e("test","联系人json为空");
			return;
		}

		try {
			JSONObject parent = new JSONObject(jsonStr);

			errorCode = parent.getString("errorCode");
			errorMsg = parent.getString("errorMsg");

			JSONObject data = parent.getJSONObject("data");

			JSONArray parent_group = data.getJSONArray("groups");

			for (int i = 0; i < parent_group.length(); i++) {
				JSONObject parentObject = parent_group.getJSONObject(i);
				List<ContactModel> temp = new ArrayList<ContactModel>();
				JSONArray childGroup = parentObject.getJSONArray("elements");
				String groupName = parentObject.getString("groupName");
				String groupId = parentObject.getString("groupId");
				String groupNum = parentObject.getString("groupNum");

				for (int j = 0; j < childGroup.length(); j++) {

					JSONObject object = childGroup.getJSONObject(j);
					ContactModel model = new ContactModel();
					// groupIndex equals i, which is also this group's index in contactGroupTotal,
					// because each finished group adds exactly one list.
					model.groupIndex = i;
					model.groupName = groupName;
					model.groupNum = groupNum;
					model.groupId = groupId;

					model.name = object.getString("parentName");
					model.nameLetter = object.getString("nameLetter");
					model.phoneNum = object.getString("accNbr");
					model.mail = object.getString("mail");
					model.userAccountId = object.getString("userAccountId");

					// Only the first character is kept, so an empty nameLetter throws
					// StringIndexOutOfBoundsException, and the catch below then ends parsing
					// early.
					model.letter = model.nameLetter.charAt(0) + "";

					model.isCheck = false;

					temp.add(model);
				}

				sortContactLetter(temp);
				// A list is added only after all of its contacts parse, so a failure leaves just
				// the groups completed before it.
				contactGroupTotal.add(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("test", "************** json 通讯录解析报错  **************");
		}
	}

	// 根据拼音首字母排序
	private void sortContactLetter(List<ContactModel> contactTotal) {
		// The sort is stable and case-sensitive. For example, letters W, a, A, W sort to A, W, W,
		// a, and the two W contacts keep their server order.
		Collections.sort(contactTotal, new Comparator<ContactModel>() {

			@Override
			public int compare(ContactModel c1, ContactModel c2) {
				return c1.letter.compareTo(c2.letter);
			}
		});
	}

}
