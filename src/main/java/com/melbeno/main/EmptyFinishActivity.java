/*
 * Sets the empty layout, then finishes at once from onCreate, returning the user to the previous
 * screen.
 */
package com.melbeno.main;

import android.os.Bundle;

import com.melbeno.R;
import com.melbeno.app.WaitDialogActivity;

/**
 * 空页面，直接结束activity返回到原来的页面
 */
public class EmptyFinishActivity extends WaitDialogActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty);
		finish();
	}
}
