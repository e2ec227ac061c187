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

/**
 * Picker dialog showing the second element of each String[] in the given list as a row; tapping a
 * row passes that whole array to the OnDataSelectListener and then dismisses the dialog.
 */
public class ChangeAppFreeUsePopMenu extends AlertDialog
{
	private Context context;
	private final OnDataSelectListener mCallBack;
	private List<String[]> textList;
	private final ListView listView;
	
	public ChangeAppFreeUsePopMenu(Context context,OnDataSelectListener callBack,List<String[]> textList)
	{
		super(context);
		this.context = context;
		// The caller's list is kept by reference, so each element needs at least two entries, with
		// the label at index 1.
		this.textList = textList;
		mCallBack = callBack;
		
		View view = (View)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listbox_listview, null);
		setView(view,0,0,0,0);
		
		listView = (ListView) view.findViewById(R.id.listbox_listview);
		listView.setAdapter(new ItemAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> listView, View itemView,
					int index, long arg3)
			{
				mCallBack.onDataSelect(textList.get(index));
				dismiss();
			}
		});
		
	}
	
	/**
	 * Replaces the list the adapter draws from and asks the ListView to redraw its rows.
	 */
	public void setTextList(List<String[]> textList){
		this.textList = textList;
		((ItemAdapter)listView.getAdapter()).notifyDataSetChanged();
	}
	
	private class ItemAdapter extends BaseAdapter{
		
		public int getCount(){
			// With a null list the menu shows no rows.
			return textList == null ? 0 : textList.size();
		}
		public Object getItem(int index){
			// Yields the position, not the row's data.
			return index;
		}
		public long getItemId(int index){
			return index;
		}
		
		public View getView(int index, View convertView, ViewGroup parent)
		{
			LinearLayout textView;
			// Inflates a row only when no recycled view is handed in.
			if(convertView==null){
				textView =(LinearLayout)LayoutInflater.from(context).inflate(R.layout.listbox_single_item, null);
			}else{
				textView =(LinearLayout)convertView;
			}
			
			String[] ss = textList.get(index);
			((TextView) textView.findViewById(R.id.txt)).setText(ss[1]);
			return textView;
		}
	}
	
	public interface OnDataSelectListener{
		public void onDataSelect(String[] selected);
	}
	
}
