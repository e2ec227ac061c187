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
import android.provider.MediaStore;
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
	private FirstBindStep1Activity step1;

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

	/** Logs in a parent without a name, who step 1 sends to this screen first. */
	private FirstBindParentInfoActivity open() {
		CommonLoginActivity login = CommonLoginActivityTest.logIn("13900000002", "secret2");
		Intent toStep1 = waitFor(() -> shadowOf(login).getNextStartedActivity());
		step1 = Robolectric.buildActivity(FirstBindStep1Activity.class, toStep1).setup().get();
		Intent first = shadowOf(step1).getNextStartedActivity();
		return Robolectric.buildActivity(FirstBindParentInfoActivity.class, first).setup().get();
	}

	/** Writes a red picture where the gallery or the camera would. */
	private static void writeRed(File photo) throws Exception {
		photo.getParentFile().mkdirs();
		Bitmap red = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			red.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
	}

	/** Chooses "拍照" or "本地相册" from the picture menu and gives the intent it starts. */
	private static Intent choose(FirstBindParentInfoActivity info, int item) {
		info.findViewById(R.id.upload).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(item).performClick();
		return shadowOf(info).getNextStartedActivity();
	}

	/** Crops as the phone's crop screen answers, and waits for the uploaded picture on the screen. */
	private static void cropAndWaitForUpload(FirstBindParentInfoActivity info) {
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(crop.getData().getPath()), 70, 70, true);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		ImageView headPic = info.findViewById(R.id.headpic);
		waitFor(() -> showsRed(headPic));
	}

	@Test
	public void theNameAndAnUploadedPictureAreStoredAndReadBack() throws Exception {
		FirstBindParentInfoActivity info = open();
		assertEquals(info.getString(R.string.title_parent_info_first),
				((TextView) info.findViewById(R.id.headtitle)).getText().toString());

		// pick a photo from the gallery, then crop it, as the phone's own screens answer
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/red.jpg");
		writeRed(photo);
		Intent gallery = choose(info, R.id.local);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		cropAndWaitForUpload(info);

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

	@Test
	public void aPictureTakenWithTheCameraIsUploadedAndShown() throws Exception {
		FirstBindParentInfoActivity info = open();
		Intent camera = choose(info, R.id.photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("file", output.getScheme());
		writeRed(new File(output.getPath()));
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		cropAndWaitForUpload(info);
		assertEquals(1, server.calls("uploadParentHeadPic"));
	}
}
