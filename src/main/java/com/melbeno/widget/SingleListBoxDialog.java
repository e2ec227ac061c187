/*
 * Single-choice list dialog over String arrays, showing element 1 of each row. Tapping a row
 * passes its whole array to the OnDataSelectListener and dismisses the dialog. setTextList swaps
 * the backing list and refreshes the adapter, so one dialog can be reused with new rows.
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

public class SingleListBoxDialog extends AlertDialog {
	private final OnDataSelectListener mCallBack;
	private final ListView listView;
	private Context context;
	private List<String[]> textList;

	public SingleListBoxDialog(Context context, OnDataSelectListener callBack, List<String[]> textList) {
		super(context);
		this.context = context;
		this.textList = textList;
		this.mCallBack = callBack;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.listbox_listview, null);
		// Zero spacing lets the inflated list layout fill the dialog edge to edge.
		setView(view, 0, 0, 0, 0);
		listView = (ListView) view.findViewById(R.id.listbox_listview);
		ItemAdapter itemAdapter = new ItemAdapter();
		listView.setAdapter(itemAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the current textList, so after setTextList a position refers to the new
				// list.
				mCallBack.onDataSelect(SingleListBoxDialog.this.textList.get(position));
				SingleListBoxDialog.this.dismiss();
			}
		});
	}

	/**
	 * The adapter reads rows through this field, so replacing it and notifying the adapter is
	 * enough to rebuild the list.
	 */
	public void setTextList(List<String[]> textList) {
		this.textList = textList;
		((ItemAdapter)listView.getAdapter()).notifyDataSetChanged();
	}

	public interface OnDataSelectListener {
		void onDataSelect(String[] data);
	}
	
	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list shows as an empty list rather than failing.
			return textList == null ? 0 : textList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row; the click handler reads the row from textList
			// itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LinearLayout itemView = null;
			if (convertView == null) {
				// Recycled rows keep their old text until the setText below rebinds them.
				itemView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.listbox_single_item, null);
			} else {
				itemView = (LinearLayout) convertView;
			}

			TextView textView = (TextView)itemView.findViewById(R.id.txt);
			// Only element 1 is shown, but the listener still receives the whole array.
			textView.setText((textList.get(position))[1]);

			return itemView;
		}
	}
		
}
