package com.melbeno.main;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static com.melbeno.main.TerminalAdminActivityTest.logInHome;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbeno.R;
import com.melbeno.stub.WatchServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TerminalContactActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		server = WatchServer.start();
		server.addAccount("13900000001", "secret1");
		server.bind("13900000001", "10011001");
	}

	/** The contacts as the home opens them. */
	private static TerminalContactActivity open(JSONObject menuInfo) throws JSONException {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TerminalContactActivity.class);
		i.putExtra("sv", menuInfo.getString("sv"));
		i.putExtra("softVersion", menuInfo.getString("softversion"));
		return Robolectric.buildActivity(TerminalContactActivity.class, i).setup().get();
	}

	private static String name(LinearLayout list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.name)).getText().toString();
	}

	@Test
	public void aDeletedWatchContactIsGoneOnReopening() throws Exception {
		JSONObject menuInfo = logInHome("13900000001", "secret1");
		TerminalContactActivity contacts = open(menuInfo);
		LinearLayout watches = contacts.findViewById(R.id.terminalview);
		waitFor(() -> watches.getChildCount() == 2);
		assertEquals("小红", name(watches, 0));
		watches.getChildAt(0).findViewById(R.id.delete).performClick();
		assertEquals(1, watches.getChildCount());
		contacts.findViewById(R.id.submit).performClick();
		waitFor(() -> "联系人已同步到手表".equals(toastText()));

		assertEquals("1002", server.requests("updateContacts").get(0).get("delId"));
		LinearLayout again = open(menuInfo).findViewById(R.id.terminalview);
		waitFor(() -> again.getChildCount() == 1);
		assertEquals("小刚", name(again, 0));
	}
}
