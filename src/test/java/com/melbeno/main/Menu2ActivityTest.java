package com.melbeno.main;

import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.melbeno.R;
import com.melbeno.db.NoticeMsgSetDB;
import com.melbeno.login.CommonLoginActivity;
import com.melbeno.login.CommonLoginActivityTest;
import com.melbeno.stub.WatchServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class Menu2ActivityTest {

	private WatchServer server;
	private String menuInfo;

	@Before
	public void setUp() {
		server = WatchServer.start();
		server.addAccount("13900000001", "secret1");
		server.bind("13900000001", "10011002");
		CommonLoginActivity login = CommonLoginActivityTest.logIn("13900000001", "secret1");
		menuInfo = waitFor(() -> shadowOf(login).getNextStartedActivity()).getStringExtra("menuinfo");
	}

	/** The home tab as MainTabActivity starts it for a maintype-2 watch, once the stand-in's tips have arrived. */
	static Menu2Activity openHome(String menuInfo) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Menu2Activity.class);
		i.putExtra("menuinfo", menuInfo);
		i.putExtra("listener", new Tab());
		Menu2Activity home = Robolectric.buildActivity(Menu2Activity.class, i).setup().get();
		waitFor(() -> text(home, R.id.statustxt).length() > 0);
		return home;
	}

	/** The tab shell's listener, as MainTabActivity passes it. */
	static class Tab implements MainTabActivity.MainTabListener {
		public void verifyLogin() {
		}

		public void changeSelect() {
		}

		public void newMsgNotice(String terminalId) {
		}

		public void newPtpMsgNotice(String terminalId) {
		}

		public void parentCustomIconChange(String newParentCustomIcon) {
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The popups showing over the activity whose title reads this. */
	private static List<View> popups(Activity a, String title) {
		List<View> shown = new ArrayList<>();
		ShadowWindowManagerImpl wm = Shadow.extract(a.getWindowManager());
		for (View v : wm.getViews()) {
			TextView t = v.findViewById(R.id.title);
			if (v.isAttachedToWindow() && t != null && title.equals(t.getText().toString())) {
				shown.add(v);
			}
		}
		return shown;
	}

	/** Records what the page view is asked to post: Robolectric's WebView loads nothing. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		String postedUrl;
		String postedData;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			postedUrl = url;
			postedData = new String(data, StandardCharsets.UTF_8);
		}
	}

	@Test
	public void theHomeShowsTheWatchsStatusAndTheUnsetAppsBadge() {
		Menu2Activity home = openHome(menuInfo);

		assertEquals("在线", text(home, R.id.statustxt));
		assertEquals("（电量55%）", text(home, R.id.dqzttxt));
		assertEquals("守护模式", text(home, R.id.modeltxt));
		assertEquals("应用控制：已管控2个", text(home, R.id.mp_index1txt));
		BadgeView badge = (BadgeView) ((ViewGroup) home.findViewById(R.id.mp_index1).getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void aTileOpensItsPageWithTheTokenPosted() {
		Menu2Activity home = openHome(menuInfo);
		home.findViewById(R.id.mp_index1).performClick();
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginWebViewActivity.class.getName(), page.getComponent().getClassName());

		LoginWebViewActivity web = Robolectric.buildActivity(LoginWebViewActivity.class, page).setup().get();
		View view = ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		PostingWebView shadow = Shadow.extract(view);
		String token = server.tokenOf("13900000001");
		assertEquals("https://service.example/appInfos/appControl.jsp", shadow.postedUrl);
		assertTrue(shadow.postedData, shadow.postedData.startsWith("from=jy&token=" + token + "&ttt="));
		assertEquals("token=" + token, CookieManager.getInstance().getCookie("https://service.example/appInfos/appControl.jsp"));
	}

	@Test
	public void aNoticeTickedDontRemindIsNotShownAgain() {
		Menu2Activity home = openHome(menuInfo);
		View quick = waitFor(() -> popups(home, "快速连接").isEmpty() ? null : popups(home, "快速连接").get(0));
		View flow = popups(home, "流量提醒").get(0);
		quick.findViewById(R.id.ckLL).performClick();
		quick.findViewById(R.id.closeB).performClick();
		flow.findViewById(R.id.closeB).performClick();
		assertNotNull(new NoticeMsgSetDB(home).select("1002", NoticeMsgSetDB.TYPE_QUICKSYNC));

		Menu2Activity again = openHome(menuInfo);
		waitFor(() -> !popups(again, "流量提醒").isEmpty());
		assertEquals(0, popups(again, "快速连接").size());
	}
}
