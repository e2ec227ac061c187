/*
 * Shows a full-screen popup grid of up to eight preset icons and reports the tapped icon's value
 * to the listener. Taps on the dim area outside the inner panel close the popup, while taps inside
 * the panel are swallowed.
 */
package com.melbeno.widget;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.melbeno.R;
import com.melbeno.app.WaitDialogActivity;

import java.util.List;

public class TelphoneIcon8PicPopMenu extends TelphoneIconPopMenuBase {

	public TelphoneIcon8PicPopMenu(WaitDialogActivity activity,
			IconSelectedListener listener,List<Object[]> initList) {
		super(activity, listener,initList);
	}

	@Override
	public void initView(List<Object[]> initList) {

		View view = activity.getLayoutInflater().inflate(
				R.layout.telphoneicon8pic_popmenu_view, null);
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
		// Consumes clicks on the panel so they do not reach the root view's dismiss handler.
		view.findViewById(R.id.popdialog).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						//do nothing
					}
				});
		// List entries beyond the eighth are ignored, and slots with no entry keep their layout
		// defaults.
		int count = initList.size() <= 8 ? initList.size() : 8;
		for (int i=0;i<count;i++) {
			// Each entry must hold an Integer value at index 0 and a drawable resource id at index
			// 1; any other type fails the cast.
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
						// The value is passed as a decimal string before the popup closes.
						listener.onSystemIconSelected(value+"");
						dismiss();
					}
				});
				headPicIV.setImageResource(picRes);
			}
		}
	}
}
