/*
 * Picker dialog listing two bind options, I9P first and then others, each stored as {type number
 * as text, label}. Tapping a row hands that row's array to the OnDataSelectListener and closes the
 * dialog. The adapter and the click handler both read the textList field, so setTextList changes
 * both what is shown and what is returned.
 */
package com.melbeno.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melbeno.R;

import java.util.ArrayList;
import java.util.List;

public class BindTerminalTypePopMenu extends AlertDialog
{
	public static int TYPE_OTHERS = 0;
	public static int TYPE_I9P = 1;
	
	private Context context;
	private final OnDataSelectListener mCallBack;
	private List<String[]> textList = new ArrayList<String[]>();
	private final ListView listView;
	
	public BindTerminalTypePopMenu(Context context,OnDataSelectListener callBack)
	{
		super(context);
		this.context = context;
		Resources rs = context.getResources();
		// The type is stored as text, so listeners read "1" or "0" from selected[0] and the label
		// from selected[1].
		textList.add(new String[]{""+TYPE_I9P, rs.getString(R.string.choose_bind_terminal_i9p)});
		textList.add(new String[]{""+TYPE_OTHERS, rs.getString(R.string.choose_bind_terminal_others)});
		mCallBack = callBack;
		
		View view = (View)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bindterminaltype_popmenu_view, null);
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
	
	public void setTextList(List<String[]> textList){
		this.textList = textList;
		((ItemAdapter)listView.getAdapter()).notifyDataSetChanged();
	}
	
	private class ItemAdapter extends BaseAdapter{
		
		public int getCount(){
			// A null list shows as empty instead of failing.
			return textList == null ? 0 : textList.size();
		}
		/**
		 * Returns the position, not the entry; callers that need the data go through textList.
		 */
		public Object getItem(int index){
			return index;
		}
		public long getItemId(int index){
			return index;
		}
		
		public View getView(int index, View convertView, ViewGroup parent)
		{
			LinearLayout textView;
			// Reuses a recycled row when the ListView offers one, inflating a new row only
			// otherwise.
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
