package com.melbeno.main;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melbeno.R;
import com.melbeno.login.CommonLoginActivityTest;
import com.melbeno.stub.WatchServer;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TerminalPhonebook2ActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		server = CommonLoginActivityTest.loggedIn("13900000003", "secret3", "10011003");
	}

	/** Opens the phonebook as Menu3Activity does and waits for the watch's list. */
	private TerminalPhonebook2Activity open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TerminalPhonebook2Activity.class);
		i.putExtra("softVersion", "I9（P）");
		TerminalPhonebook2Activity book = Robolectric.buildActivity(TerminalPhonebook2Activity.class, i).setup().get();
		waitFor(() -> book.findViewById(R.id.showlayout).getVisibility() == View.VISIBLE);
		return book;
	}

	private static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	@Test
	public void anAddedContactWithRingAndIconAndAnSosNumberComeBackInOrder() {
		TerminalPhonebook2Activity book = open();
		LinearLayout list = book.findViewById(R.id.telbookview);
		assertEquals(2, list.getChildCount());
		((EditText) book.findViewById(R.id.sos1)).setText("13911112222");

		book.findViewById(R.id.addTelBook).performClick();
		View item = list.getChildAt(2);
		((EditText) item.findViewById(R.id.name)).setText("奶奶");
		((EditText) item.findViewById(R.id.phone)).setText("13955556666");
		item.findViewById(R.id.ring).performClick();
		Dialog rings = ShadowDialog.getLatestDialog();
		ListView ringList = rings.findViewById(R.id.listbox_listview);
		ringList.performItemClick(null, 3, 3);
		item.findViewById(R.id.icon).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.headpic5).performClick();
		assertEquals("铃声3", text(item, R.id.ring));
		book.findViewById(R.id.submit).performClick();
		waitFor(() -> book.getString(R.string.toast_sync_success).equals(toastText()));

		Map<String, String> sent = server.requests("updatePhonebook").get(0);
		assertEquals("爸爸,,奶奶", sent.get("userName"));
		assertEquals("1,2,", sent.get("telId"));
		assertEquals("13911112222", sent.get("sos1"));
		TerminalPhonebook2Activity again = open();
		LinearLayout list2 = again.findViewById(R.id.telbookview);
		assertEquals(3, list2.getChildCount());
		assertEquals("爸爸", text(list2.getChildAt(0), R.id.name));
		View back = list2.getChildAt(2);
		assertEquals("奶奶", text(back, R.id.name));
		assertEquals("13955556666", text(back, R.id.phone));
		assertEquals("铃声3", text(back, R.id.ring));
		assertEquals(R.drawable.telbook_type2_5,
				shadowOf(((ImageView) back.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		assertEquals("13911112222", ((EditText) again.findViewById(R.id.sos1)).getText().toString());
	}
}
