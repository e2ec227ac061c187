package com.melbeno.chat;

import static com.melbeno.TestSupport.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.melbeno.R;
import com.melbeno.login.CommonLoginActivity;
import com.melbeno.login.CommonLoginActivityTest;
import com.melbeno.stub.WatchServer;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatActivityTest.Recorder.class)
public class ChatActivityTest {

	/** The phone's recorder: writes the sound it records into its output file. */
	@Implements(MediaRecorder.class)
	public static class Recorder extends ShadowMediaRecorder {
		static final byte[] SOUND = "#!AMR\n recorded sound".getBytes(UTF_8);

		@Implementation
		@Override
		protected void start() {
			super.start();
			try {
				Files.write(Paths.get(getOutputPath()), SOUND);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private WatchServer server;
	private JSONObject menuInfo;
	private final List<ActivityController<ChatActivity>> opened = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = WatchServer.start();
		server.addAccount("13900000001", "secret1");
		server.bind("13900000001", "10011001");
		CommonLoginActivity login = CommonLoginActivityTest.logIn("13900000001", "secret1");
		menuInfo = new JSONObject(waitFor(() -> shadowOf(login).getNextStartedActivity()).getStringExtra("menuinfo"));
	}

	@After
	public void tearDown() {
		for (ActivityController<ChatActivity> c : opened) {
			c.pause().stop().destroy();
		}
	}

	/** Opens the "msg" tab's chat with the extras MainTabActivity gives it, and waits for its first page. */
	private ChatActivity openChat() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("terminalId", menuInfo.getString("utterminalidck"))
				.putExtra("showName", menuInfo.getString("utshowname")).putExtra("ptp", 0)
				.putExtra("phone", menuInfo.getString("pid")).putExtra("customIcon", menuInfo.getString("parentCustomIcon"));
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, i).setup();
		opened.add(c);
		ChatActivity chat = c.get();
		waitFor(() -> chat.findViewById(R.id.chatlayout).getVisibility() == View.VISIBLE);
		return chat;
	}

	private static ListView list(ChatActivity chat) {
		return chat.findViewById(R.id.xListView);
	}

	/** The number of message rows (the list's header and footer left out). */
	private static int rows(ChatActivity chat) {
		return list(chat).getAdapter().getCount() - 2;
	}

	/** Message row i from the top, as the list shows it. */
	private static View row(ChatActivity chat, int i) {
		ListView list = list(chat);
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Whether the row shows a message as sent and acknowledged: no failure mark, no spinner. */
	private static boolean sent(View row) {
		return row.findViewById(R.id.statusFail).getVisibility() == View.INVISIBLE
				&& row.findViewById(R.id.statusSending).getVisibility() == View.GONE;
	}

	private static ChatActivity sendText(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chatContent)).setText(text);
		chat.findViewById(R.id.chatSend).performClick();
		return chat;
	}

	@Test
	public void openingTheChatShowsTheNewestPageFromTheStandIn() throws Exception {
		ChatActivity chat = openChat();

		assertEquals(10, rows(chat));
		assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.contentImage).getVisibility());
		assertEquals("10\"", text(row(chat, 6), R.id.voiceLength));
		assertEquals(View.VISIBLE, row(chat, 6).findViewById(R.id.monitorTxt).getVisibility());
		assertEquals("9\"", text(row(chat, 9), R.id.voiceLength));
		assertEquals("0", server.requests("getMsgs").get(0).get("id"));
		assertEquals("0", server.requests("getMsgs").get(0).get("ptp"));
	}

	@Test
	public void sendingATextAddsItToTheListAndToTheStandInWithItsId() throws Exception {
		ChatActivity chat = sendText(openChat(), "放学早点回家");
		waitFor(() -> rows(chat) == 11 && sent(row(chat, 10)));

		View mine = row(chat, 10);
		assertEquals("放学早点回家", text(mine, R.id.content));
		assertEquals(19, text(mine, R.id.time).length());
		assertEquals("放学早点回家", server.requests("sendTxt").get(0).get("msg"));
		View stored = row(openChat(), 9);
		assertEquals("放学早点回家", text(stored, R.id.content));
		assertNull(stored.findViewById(R.id.name));
	}

	@Test
	public void aRecordedVoiceIsUploadedAndShownWithItsLength() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ChatActivity chat = openChat();
		chat.findViewById(R.id.voice).performClick();
		View start = waitFor(() -> popupView(R.id.start));
		start.performClick();
		Thread.sleep(1100);
		start.performClick();
		waitFor(() -> rows(chat) == 11 && sent(row(chat, 10)));

		assertEquals("1\"", text(row(chat, 10), R.id.voiceLength));
		Map<String, String> upload = server.requests("sendVoice").get(0);
		assertEquals("1", upload.get("voiceLen"));
		assertEquals("1", upload.get("voiceType"));
		View stored = row(openChat(), 9);
		assertEquals("1\"", text(stored, R.id.voiceLength));
		stored.findViewById(R.id.chatLayout).performClick();
		File cache = new File(Environment.getExternalStorageDirectory(), "/ibaby/vc/1001");
		File downloaded = waitFor(() -> cache.listFiles((d, n) -> n.endsWith(".amr")) == null ? null
				: cache.listFiles((d, n) -> n.endsWith(".amr"))[0]);
		waitFor(() -> downloaded.length() == Recorder.SOUND.length);
		assertArrayEquals(Recorder.SOUND, Files.readAllBytes(downloaded.toPath()));
	}

	/** The view with this id in a popup window the app has shown, or null. */
	private static View popupView(int id) {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View v = windows.getRootView(name).findViewById(id);
			if (v != null && v.isShown()) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void pullingDownLoadsTheOlderPageAbove() throws Exception {
		ChatActivity chat = openChat();
		ListView list = list(chat);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		for (int y = 200; y <= 600; y += 200) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 300, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 300, 600, 0));
		waitFor(() -> rows(chat) == 12);

		assertEquals("-3", server.requests("getMsgs").get(1).get("id"));
		assertEquals("3\"", text(row(chat, 0), R.id.voiceLength));
		assertEquals("5\"", text(row(chat, 1), R.id.voiceLength));
		assertEquals(View.VISIBLE, row(chat, 2).findViewById(R.id.contentImage).getVisibility());
		assertEquals(View.INVISIBLE, chat.findViewById(R.id.xlistview_header_content).getVisibility());
	}

	@Test
	public void deletingOnesOwnMessageRemovesItFromBoth() throws Exception {
		ChatActivity chat = sendText(openChat(), "明天见");
		waitFor(() -> rows(chat) == 11 && sent(row(chat, 10)));
		row(chat, 10).findViewById(R.id.chatLayout).performLongClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		ListView items = menu.findViewById(R.id.listbox_listview);
		assertEquals("删除", ((TextView) items.getAdapter().getView(1, null, items).findViewById(R.id.bj)).getText());
		items.performItemClick(null, 1, 1);
		waitFor(() -> rows(chat) == 10);

		assertEquals(1, server.calls("deleteMsg"));
		assertEquals("9\"", text(row(chat, 9), R.id.voiceLength));
		ChatActivity again = openChat();
		assertEquals(10, rows(again));
		assertEquals("9\"", text(row(again, 9), R.id.voiceLength));
	}

	@Test
	public void aType1PushWhileTheChatIsOpenFetchesTheNewMessageIntoTheList() throws Exception {
		server.addAccount("13900000002", "secret2");
		server.bind("13900000002", "10011001");
		ChatActivity chat = openChat();
		// the other parent's phone logs in and sends a message; the server pushes its id
		String token = post("s=login&loginName=13900000002&loginPwd=secret2").getString("token");
		int id = post("s=sendTxt&ptp=0&serialNo=1&token=" + token + "&msg=" + URLEncoder.encode("我到学校门口了", "UTF-8"))
				.getInt("id");
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.melbeno")
				.putExtra(JPushInterface.EXTRA_MESSAGE, "J1,1001," + id + ",小明的手表");
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		waitFor(() -> rows(chat) == 11);

		View other = row(chat, 10);
		assertEquals("我到学校门口了", text(other, R.id.content));
		assertEquals("13900000002", text(other, R.id.name));
		assertEquals("12", server.requests("getMsgs").get(1).get("id"));
	}

	/** A call to the stand-in as another phone's app makes it. */
	private static JSONObject post(String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/app/chat/chat.app").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(UTF_8));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8));
	}
}
