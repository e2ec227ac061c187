/*
 * Shows the class names passed in through the launching intent's "classNameSet" string array as
 * editable fields, two per row, and hands the edited array back to the caller. onCreate stores
 * each EditText in classNameETArray at the same index as its name, so save can compare field and
 * name position by position. save writes trimmed edits into classNameSet and sets a result only if
 * some name changed. Touching the scroll area hides the soft keyboard.
 */
package com.melbeno.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbeno.R;
import com.melbeno.app.WaitLeftDialogActivity;

public class TerminalCourseEditActivity extends WaitLeftDialogActivity {

	private LinearLayout itemviewLL;
	private Button submitB;

	private String[] classNameSet;

	private EditText[] classNameETArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terminalcourseedit);

		// Returning false lets the touch still reach scrolling and the child views; the keyboard
		// is only dismissed on touch-down.
		findViewById(R.id.scrolllayout).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
						return false;
					}
				});

		TextView headtitle = ((TextView) findViewById(R.id.headtitle));
		headtitle.setText(R.string.title_course_set_edit);
		headtitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		ImageView headback = (ImageView) findViewById(R.id.headback);
		headback.setVisibility(View.VISIBLE);
		headback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		itemviewLL = (LinearLayout) findViewById(R.id.itemview);

		submitB = (Button) findViewById(R.id.submit);
		submitB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		LayoutInflater layoutInflater = LayoutInflater.from(this);

		// The launching intent must supply this extra, since its length sizes the field array and
		// the row loop.
		classNameSet = getIntent().getStringArrayExtra("classNameSet");
		
		int length = classNameSet.length;

		classNameETArray = new EditText[length];
		
		String classShowName = getResources().getString(R.string.course_class);

		// two classes per row
		int l = (length + 1) / 2;
		// Rows round up: 5 names give (5 + 1) / 2 = 3 rows, the last holding only index 4.
		for (int i = 0; i < l; i++) {
			
			LinearLayout itemLL = (LinearLayout) layoutInflater.inflate(R.layout.terminalcourseedit_item, null);
			// Labels are 1-based and padded to two digits: index 0 shows "01", index 9 shows "10".
			int index01 = i * 2;
			int index02 = i * 2 + 1;
			((TextView) itemLL.findViewById(R.id.tip1)).setText(classShowName + (index01 < 9 ? "0" + (index01 + 1) : (index01 + 1)) + "：");
			EditText class1ET = (EditText) itemLL.findViewById(R.id.class1);
			classNameETArray[index01] = class1ET;
			class1ET.setText(classNameSet[index01]);
			// With an odd count, INVISIBLE rather than GONE keeps the empty slot's space, so the
			// lone field stays in its column.
			if (index02 < length) {
				((TextView) itemLL.findViewById(R.id.tip2)).setText(classShowName + (index02 < 9 ? "0" + (index02 + 1) : (index02 + 1)) + "：");
				EditText class2ET = (EditText) itemLL.findViewById(R.id.class2);
				classNameETArray[index02] = class2ET;
				class2ET.setText(classNameSet[index02]);
			} else {
				((TextView) itemLL.findViewById(R.id.tip2)).setVisibility(View.INVISIBLE);
				((TextView) itemLL.findViewById(R.id.class2)).setVisibility(View.INVISIBLE);
			}
			
			itemviewLL.addView(itemLL);
		}
	}
	
	private void save() {
		
		String value;
		boolean changed = false;
		int l = classNameETArray.length;
		for (int i = 0; i < l; i ++) {
			value = classNameETArray[i].getText().toString().trim();
			// Both sides are trimmed, so a stored " A" and a typed "A" count as equal and the
			// stored value keeps its spaces.
			if (!classNameSet[i].trim().equals(value)) {
				changed = true;
				classNameSet[i] = value;
			}
		}
		
		// Without a change no result is set, so the caller receives the default canceled result.
		if (changed) {
			Intent data = new Intent();
			data.putExtra("classNameSet", classNameSet);
			setResult(TerminalCourseActivity.RESULT_CODE_CLASS_NAME_SET_CHANGE, data);
		}
		
		finish();
		
	}
	
}
