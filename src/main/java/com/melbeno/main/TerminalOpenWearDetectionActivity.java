/*
 * Shows the wear detection intro screen, with a title header whose back arrow acts like the system
 * back key and a button that opens TerminalWearDetectionActivity.
 */
package com.melbeno.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbeno.R;
import com.melbeno.app.WaitLeftDialogActivity;

public class TerminalOpenWearDetectionActivity extends WaitLeftDialogActivity {
	private Button btOpenDetection;
	private ImageView wearDetection;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, otherwise they return null
		// and the setters fail.
		setContentView(R.layout.open_wear_detection);
		TextView headTV = (TextView) findViewById(R.id.headtitle);
		headTV.setText(R.string.wear_detection);
		headTV.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		ImageView head = (ImageView) findViewById(R.id.headback);
		head.setVisibility(View.VISIBLE);
		head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Routes through onBackPressed, so the arrow closes this screen the same way the
				// hardware back key does.
				onBackPressed();
			}
		});

		btOpenDetection = (Button) findViewById(R.id.bt_open_detection);
		btOpenDetection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This activity is not finished, so backing out of the detection screen returns
				// here.
				Intent in = new Intent();
				in.setClass(TerminalOpenWearDetectionActivity.this,
						TerminalWearDetectionActivity.class);
				startActivity(in);
			}
		});

		wearDetection = (ImageView) findViewById(R.id.wear_detection);
		wearDetection
				.setImageDrawable(getResources().getDrawable(
						R.drawable.wear_detection));
	}

}
