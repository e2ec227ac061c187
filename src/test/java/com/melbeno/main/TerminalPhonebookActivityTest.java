package com.melbeno.main;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melbeno.R;
import com.melbeno.login.CommonLoginActivityTest;
import com.melbeno.stub.WatchServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TerminalPhonebookActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = CommonLoginActivityTest.loggedIn("13900000001", "secret1", "10011001");
	}

	/** Opens the phonebook as MenuActivity does and waits for the watch's list. */
	private TerminalPhonebookActivity open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TerminalPhonebookActivity.class);
		i.putExtra("softVersion", "I9");
		TerminalPhonebookActivity book = Robolectric.buildActivity(TerminalPhonebookActivity.class, i).setup().get();
		waitFor(() -> book.findViewById(R.id.showlayout).getVisibility() == View.VISIBLE);
		return book;
	}

	private static ImageView firstIcon(Activity book) {
		return (ImageView) ((ViewGroup) book.findViewById(R.id.telbookview)).getChildAt(0)
				.findViewById(R.id.icon);
	}

	private static Bitmap red(int side) {
		Bitmap b = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		return b;
	}

	/** What the shown picture was decoded from (the default icon is a resource). */
	private static String shownFrom(ImageView iv) {
		return shadowOf(((BitmapDrawable) iv.getDrawable()).getBitmap()).getDescription();
	}

	@Test
	public void aGalleryIconIsUploadedAndShownFromTheServersCopy() throws Exception {
		TerminalPhonebookActivity book = open();
		firstIcon(book).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.local).performClick();
		IntentForResult gallery = shadowOf(book).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		File picked = new File(book.getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			red(400).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(book).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		IntentForResult crop = shadowOf(book).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(book).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", red(100)));
		waitFor(() -> ((String) firstIcon(book).getTag()).startsWith("2-"));
		String fileName = ((String) firstIcon(book).getTag()).substring(2);
		book.findViewById(R.id.submit).performClick();
		waitFor(() -> book.getString(R.string.toast_sync_success).equals(toastText()));
		assertEquals(fileName + ",", server.requests("updatePhonebook").get(0).get("customIcon"));

		Path cache = new File(Environment.getExternalStorageDirectory(), "ibaby/tbip").toPath();
		try (Stream<Path> files = Files.walk(cache)) {
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		TerminalPhonebookActivity again = open();
		ImageView icon = firstIcon(again);
		File copy = new File(cache.toFile(), "1001/" + fileName);
		waitFor(() -> shownFrom(icon).equals("Bitmap for file:" + copy.getPath()));
		assertEquals("2-" + fileName, icon.getTag());
		assertTrue(copy.length() > 0);
	}
}
