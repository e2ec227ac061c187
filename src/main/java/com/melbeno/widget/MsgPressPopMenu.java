/*
 * Shows a list dialog of string-array entries with element 1 of each row as its label, and hands
 * the whole tapped array to the callback before closing. The adapter reads textList on every call,
 * so setTextList swaps the data and refreshes the list in place.
 */
package com.melbeno.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melbeno.R;

import java.util.List;

public class MsgPressPopMenu extends AlertDialog {

	public interface OnDataSelectListener {
		void onDataSelect(String[] data);
	}

	/**
	 * Invoked on every item tap, so it must not be null.
	 */
	private final OnDataSelectListener mCallBack;
	private Context context;
	private List<String[]> textList;
	private final ListView listView;
	
	public MsgPressPopMenu(Context context, OnDataSelectListener callBack,List<String[]> list) {
		super(context);
		this.context = context;
		this.textList = list;
		mCallBack=callBack;
		View v=((LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE )).inflate(R.layout.listbox_listview, null);
		// Zero spacing on all sides, so the layout fills the dialog without the default insets.
		setView(v,0,0,0,0);
		listView = (ListView) v.findViewById(R.id.listbox_listview);
		listView.setAdapter(new MsgAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mCallBack.onDataSelect(textList.get(position));
				dismiss();
			}
		});
		
	}
	
	
	// 这个方法将作为外部接口提供给调用界面
	public void setTextList(List<String[]> list) {
		textList = list;
		((MsgAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	private class MsgAdapter extends BaseAdapter {
		/**
		 * A null textList shows an empty list instead of throwing.
		 */
		public int getCount() {
			// the size of the list adapter
			return textList == null ? 0 : textList.size();
		}

		/**
		 * Returns the position rather than the row data; the click listener reads textList
		 * directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			LinearLayout linearLayout;
			// A recycled row is reused as is, so only its text is set each time.
			if (convertView == null)
				linearLayout = (LinearLayout) LayoutInflater.from(context)
						.inflate(R.layout.listbox_msgpresspoptextview, null);
			else
				linearLayout = (LinearLayout) convertView;

			TextView textView = (TextView) linearLayout.findViewById(R.id.bj);
			String[] data = textList.get(position);

			// Each entry needs at least two elements; element 0 is not shown but reaches the
			// callback with the rest.
			textView.setText(data[1]);

			return linearLayout;
		}
	}
}
