/*
 * Same eight-icon picker as the plain variant, plus two extra actions that start another activity:
 * taking a camera photo or picking an image from the device. Each action first notifies the
 * listener and then starts the activity with its own request code, so the caller can match the
 * result in onActivityResult. Both actions close the popup.
 */
package com.melbeno.widget;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.melbeno.R;
import com.melbeno.app.WaitDialogActivity;
import com.melbeno.util.ImageUtil;

import java.io.File;
import java.util.List;

public class TelphoneIcon8PicWithPhotoPopMenu extends TelphoneIconPopMenuBase {

	public TelphoneIcon8PicWithPhotoPopMenu(WaitDialogActivity activity,
			IconSelectedListener listener, List<Object[]> initList) {
		super(activity, listener, initList);
	}

	@Override
	public void initView(List<Object[]> initList) {
		
		View view = activity.getLayoutInflater().inflate(
				R.layout.telphoneicon8picwithphoto_popmenu_view, null);
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pop.setOutsideTouchable(false);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		view.findViewById(R.id.popdialog).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						//do nothing
					}
				});
		// Entries beyond the eighth are ignored; each entry needs an Integer value at index 0 and
		// a drawable id at index 1.
		int count = initList.size() <= 8 ? initList.size() : 8;
		for (int i = 0; i < count; i++) {
			Object[] obj = initList.get(i);
			final int value = (Integer) obj[0];
			final int picRes = (Integer) obj[1];
			LinearLayout headPicLL = null;
			if (i == 0) {
				headPicLL = (LinearLayout) view.findViewById(R.id.headpic1);
			} else if (i == 1) {
				headPicLL = (LinearLayout) view.findViewById(R.id.headpic2);
			} else if (i == 2) {
				headPicLL = (LinearLayout) view.findViewById(R.id.headpic3);
			} else if (i == 3) {
				headPicLL = (LinearLayout) view.findViewById(R.id.headpic4);
			} else if (i == 4) {
				headPicLL = (LinearLayout) view.findViewById(R.id.headpic5);
			} else if (i == 5) {
				headPicLL = (LinearLayout) view.findViewById(R.id.headpic6);
			} else if (i == 6) {
				headPicLL = (LinearLayout) view.findViewById(R.id.headpic7);
			} else if (i == 7) {
				headPicLL = (LinearLayout) view.findViewById(R.id.headpic8);
			}
			if (headPicLL != null) {
				ImageView headPicIV = (ImageView) headPicLL.getChildAt(0);
				headPicLL.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						listener.onSystemIconSelected(value+"");
						dismiss();
					}
				});
				headPicIV.setImageResource(picRes);
			}
		}
		
		view.findViewById(R.id.photo).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The photo target lives on external storage, so without a mounted card the popup
				// shows a toast instead of starting the camera.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String projectPath = Environment.getExternalStorageDirectory() + "/ibaby/local";
					File imageFile = new File(projectPath);
					// The folder is created on first use, and ImageUtil.makeNomediaFile is called
					// on it.
					if (!imageFile.exists()) {
						imageFile.mkdirs();
						ImageUtil.makeNomediaFile(imageFile);
					}
					// Milliseconds since the epoch give each capture its own file name.
					String fileName = System.currentTimeMillis() + ".jpg";
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(projectPath, fileName)));
					// The listener gets the file name before the camera starts, so the caller can
					// locate the saved image when result code 4 returns.
					listener.onPhoto(fileName);
					activity.startActivityForResult(intent,
							4);
				} else {
					activity.showShortToast(R.string.toast_no_mcard);
				}
				dismiss();
			}
		});

		view.findViewById(R.id.local).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				/* 开启Pictures画面Type设定为image */
				intent.setType("image/*");
				/* 使用Intent.ACTION_GET_CONTENT这个Action */
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// The listener is notified before the image picker starts; its result returns
				// under request code 3.
				listener.onLocal();
				activity.startActivityForResult(intent,
						3);
				dismiss();
			}
		});
	}
}
