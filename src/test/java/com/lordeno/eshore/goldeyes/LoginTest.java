package com.lordeno.eshore.goldeyes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lordeno.eshore.goldeyes.util.BaseSharedPreferences;
import com.oblerex.jst.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

	@Test
	public void loginShowsMeetingCenterWithTheAccountsMeetings() {
		MainActivity main = login("13800000001", "123456");

		assertEquals("会议中心", ((RadioButton) main.findViewById(R.id.join_meeting)).getText().toString());
		assertEquals("通讯录", ((RadioButton) main.findViewById(R.id.login_meeting)).getText().toString());
		BaseSharedPreferences prefs = BaseSharedPreferences.getInstance(main);
		assertEquals("1001", prefs.getUserId());
		assertTrue(prefs.getIsLogin());

		ListView list = main.findViewById(R.id.activity_goldeyes_meeting_list_lv);
		// Header row + today's two meetings of 13800000001 (the friend circle's one among them).
		waitFor("the current meetings", () -> list.getAdapter().getCount() >= 3);
		assertEquals(View.VISIBLE, list.getVisibility());
	}
}
