/*
 * Builds a full-screen popup that lists the non-blank class names, then a "no class" entry and an
 * edit button, and passes the user's choice to the abstract onClassSelected or onEdit. The
 * constructor runs initView, which creates pop, so show and dismiss can be called on any
 * constructed instance. Names fill up to sixteen text slots in rows of four. Rows and slots are
 * revealed as getTextView hands them out. Each choice reports to the subclass first and then
 * closes the popup.
 */
package com.melbeno.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melbeno.R;
import com.melbeno.main.TerminalCourseActivity;

public abstract class ClassNamePopMenu {
	/**
	 * Created in initView; show and dismiss both use it.
	 */
	protected PopupWindow pop;
	protected Activity activity;

	public ClassNamePopMenu(Activity activity, String[] classNameSet) {
		this.activity = activity;
		initView(classNameSet);
	}

	public void initView(String[] classNameSet) {
		final View view = activity.getLayoutInflater().inflate(R.layout.classname_popmenu_view, null);
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pop.setOutsideTouchable(false);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		pop.setBackgroundDrawable(new BitmapDrawable());
		// Focusable so the window receives key events such as Back while it is open.
		pop.setFocusable(true);
		// A tap on the outer full-screen area closes the popup without reporting any choice.
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		// An empty listener makes the inner panel consume its own taps, so taps inside it do not
		// reach the outer view's dismiss listener.
		view.findViewById(R.id.popdialog).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});

		// j counts filled slots while i walks the input, so blank names leave no gap. The
		// background still uses the input position: ["A", " ", "B"] puts A in slot 0 with
		// background [0] and B in slot 1 with background [2].
		int j = 0;
		int l = classNameSet.length;
		for (int i = 0; i < l; i++) {
			final String className = classNameSet[i].trim();
			if (className.length() > 0) {
				TextView tv = getTextView(j, view);
				tv.setText(className);
				tv.setBackgroundResource(TerminalCourseActivity.CLASS_NAME_BACKGROUNDRESOURCE[i]);
				tv.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						onClassSelected(className);
						dismiss();
					}
				});
				
				j++;
			}
		}
		
		// The "no class" entry takes the slot right after the last name (slot 3 for three names)
		// and reports an empty string.
		TextView noneTV = getTextView(j, view);
		noneTV.setText(R.string.course_no_class);
		noneTV.setBackgroundResource(R.drawable.classname0_draw);
		noneTV.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onClassSelected("");
				dismiss();
			}
		});
		
		view.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onEdit();
				dismiss();
			}
		});
	}
	
	/**
	 * Shows row (index / 4) + 1 when index starts a group of four, then returns slot
	 * className(index + 1) made visible. For example, index 4 reveals row 2 and returns
	 * className5. Index 0 and anything above 15 both map to className1. A row is revealed only
	 * when its first index is requested, so callers must ask for indexes in order from 0.
	 */
	private TextView getTextView(int index, View view) {
		if((index % 4) == 0){
			int k = index / 4;
			if(k == 0) {
				view.findViewById(R.id.classNameLL1).setVisibility(View.VISIBLE);
			} else if(k == 1){
				view.findViewById(R.id.classNameLL2).setVisibility(View.VISIBLE);
			} else if(k == 2){
				view.findViewById(R.id.classNameLL3).setVisibility(View.VISIBLE);
			} else if(k == 3){
				view.findViewById(R.id.classNameLL4).setVisibility(View.VISIBLE);
			}
		}
		TextView tv;
		if(index == 1) {
			tv = (TextView) view.findViewById(R.id.className2);
		} else if(index == 2) {
			tv = (TextView) view.findViewById(R.id.className3);
		} else if(index == 3) {
			tv = (TextView) view.findViewById(R.id.className4);
		} else if(index == 4) {
			tv = (TextView) view.findViewById(R.id.className5);
		} else if(index == 5) {
			tv = (TextView) view.findViewById(R.id.className6);
		} else if(index == 6) {
			tv = (TextView) view.findViewById(R.id.className7);
		} else if(index == 7) {
			tv = (TextView) view.findViewById(R.id.className8);
		} else if(index == 8) {
			tv = (TextView) view.findViewById(R.id.className9);
		} else if(index == 9) {
			tv = (TextView) view.findViewById(R.id.className10);
		} else if(index == 10) {
			tv = (TextView) view.findViewById(R.id.className11);
		} else if(index == 11) {
			tv = (TextView) view.findViewById(R.id.className12);
		} else if(index == 12) {
			tv = (TextView) view.findViewById(R.id.className13);
		} else if(index == 13) {
			tv = (TextView) view.findViewById(R.id.className14);
		} else if(index == 14) {
			tv = (TextView) view.findViewById(R.id.className15);
		} else if(index == 15) {
			tv = (TextView) view.findViewById(R.id.className16);
		}else {
			tv = (TextView) view.findViewById(R.id.className1);
		}
		tv.setVisibility(View.VISIBLE);
		return tv;
	}

	public void show() {
		pop.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	public abstract void onClassSelected(String className);

	public abstract void onEdit();

	public void dismiss() {
		pop.dismiss();
	}
}
