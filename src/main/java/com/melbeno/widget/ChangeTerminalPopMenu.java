/*
 * Dialog for switching between terminals: each row shows elements 3 and 2 of its String[] joined,
 * and a check mark on the row whose element 1 equals selectedTerminalId. A tap returns the row's
 * array to the OnDataSelectListener and dismisses the dialog.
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

public class ChangeTerminalPopMenu extends AlertDialog
{
	private Context context;
	private final OnDataSelectListener mCallBack;
	private List<String[]> textList;
	private final ListView listView;
	/**
	 * Id of the terminal to mark; compared against element 1 of each row, and a null value marks
	 * no row.
	 */
	private String selectedTerminalId;
	
	public ChangeTerminalPopMenu(Context context,OnDataSelectListener callBack,List<String[]> textList,String selectedTerminalId)
	{
		super(context);
		this.context = context;
		this.textList = textList;
		this.selectedTerminalId = selectedTerminalId;
		mCallBack = callBack;
		
		View view = (View)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.changeterminal_popmenu_view, null);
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
			return textList == null ? 0 : textList.size();
		}
		public Object getItem(int index){
			return index;
		}
		public long getItemId(int index){
			return index;
		}
		
		public View getView(int index, View convertView, ViewGroup parent)
		{
			LinearLayout textView;
			if(convertView==null){
				textView =(LinearLayout)LayoutInflater.from(context).inflate(R.layout.listbox_single_item, null);
			}else{
				textView =(LinearLayout)convertView;
				// A recycled row may still show the mark from an earlier row, so it is hidden
				// first; a newly inflated row keeps the layout's own visibility for ck.
				textView.findViewById(R.id.ck).setVisibility(View.INVISIBLE);
			}
			
			// Rows need at least four elements; with ss[3] = "A" and ss[2] = "01" the row reads
			// "A01".
			String[] ss = textList.get(index);
			((TextView) textView.findViewById(R.id.txt)).setText(ss[3]+ss[2]);
			
			// Equality is tested on the stored text, so selectedTerminalId must use the same form
			// as element 1.
			if(ss[1].equals(selectedTerminalId)){
				textView.findViewById(R.id.ck).setVisibility(View.VISIBLE);
			}
			return textView;
		}
	}
	
	public interface OnDataSelectListener{
		public void onDataSelect(String[] selected);
	}
}
