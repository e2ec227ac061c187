/*
 * Shows a screen holding only the empty layout, with all other behavior inherited from
 * WaitDialogActivity.
 */
package com.melbeno.main;

import android.os.Bundle;

import com.melbeno.R;
import com.melbeno.app.WaitDialogActivity;

/**
 * 空页面
 */
public class EmptyActivity extends WaitDialogActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.empty);
	}
}
