package com.melbeno.login;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbeno.R;
import com.melbeno.stub.WatchServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstBindParentInfoActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		server = WatchServer.start();
		server.addAccount("13900000002", "secret2");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Whether the image view shows a red picture (the one the test picked), not the default head. */
	private static boolean showsRed(ImageView iv) {
		Drawable d = iv.getDrawable();
		if (!(d instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
	}

	@Test
	public void theNameAndAnUploadedPictureAreStoredAndReadBack() throws Exception {
		CommonLoginActivity login = CommonLoginActivityTest.logIn("13900000002", "secret2");
		Intent toStep1 = waitFor(() -> shadowOf(login).getNextStartedActivity());
		FirstBindStep1Activity step1 = Robolectric.buildActivity(FirstBindStep1Activity.class, toStep1).setup().get();
		Intent first = shadowOf(step1).getNextStartedActivity(); // a parent without a name is asked for it
		FirstBindParentInfoActivity info = Robolectric.buildActivity(FirstBindParentInfoActivity.class, first)
				.setup().get();
		assertEquals(info.getString(R.string.title_parent_info_first),
				((TextView) info.findViewById(R.id.headtitle)).getText().toString());

		// pick a photo from the gallery, then crop it, as the phone's own screens answer
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/red.jpg");
		photo.getParentFile().mkdirs();
		Bitmap red = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			red.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		info.findViewById(R.id.upload).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.local).performClick();
		Intent gallery = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(crop.getData().getPath()), 70, 70, true);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		ImageView headPic = info.findViewById(R.id.headpic);
		waitFor(() -> showsRed(headPic));

		((EditText) info.findViewById(R.id.hzdwdchET)).setText("小明妈妈");
		info.findViewById(R.id.submit).performClick();
		waitFor(() -> info.isFinishing());
		assertEquals("保存成功", toastText());
		Map<String, String> saved = server.requests("updateParentInfo").get(0);
		assertEquals("小明妈妈", saved.get("name"));
		assertTrue(saved.get("customIcon").endsWith(".jpg"));

		// opened again from step 1, without the local copy, it reads both back from the stand-in
		new File(Environment.getExternalStorageDirectory(), "ibaby/php/" + saved.get("customIcon")).delete();
		step1.findViewById(R.id.grxx).performClick();
		Intent again = shadowOf(step1).getNextStartedActivity();
		FirstBindParentInfoActivity reopened = Robolectric.buildActivity(FirstBindParentInfoActivity.class, again)
				.setup().get();
		ImageView readPic = reopened.findViewById(R.id.headpic);
		waitFor(() -> showsRed(readPic));
		assertEquals("小明妈妈", ((TextView) reopened.findViewById(R.id.nametxt)).getText().toString());
		assertEquals("小明妈妈", ((EditText) reopened.findViewById(R.id.hzdwdchET)).getText().toString());
		assertEquals(1, server.calls("parentInfo"));
	}
}
