/*
 * Dialog listing ring tones. Each row shows a title and a listen button that previews the sound
 * through a shared MediaPlayerRingEx. Rows are Object arrays: index 1 holds the display String and
 * index 2 the Integer sound resource. Tapping a row hands its whole array to the
 * OnDataSelectListener and closes the dialog. Stopping the dialog stops any preview still playing.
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

public class RingSelectPopMenu extends AlertDialog {
	private final OnDataSelectListener mCallBack;
	private final ListView listView;
	private Context context;
	private List<Object[]> textList;
	private MediaPlayerRingEx mediaPlayerEx;
	
	public RingSelectPopMenu(Context context, OnDataSelectListener callBack, List<Object[]> textList,
			                 MediaPlayerRingEx mediaPlayerEx) {
		super(context);

		this.context = context;
		this.textList = textList;
		this.mediaPlayerEx = mediaPlayerEx;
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
				// Passes the whole row array, so the listener gets both the label and the sound
				// resource.
				mCallBack.onDataSelect(RingSelectPopMenu.this.textList.get(position));

				RingSelectPopMenu.this.dismiss();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();

		// onStop runs when the dialog is dismissed, including right after a selection, so a
		// preview does not outlive the menu.
		mediaPlayerEx.stop(); // 停止播放
	}

	public interface OnDataSelectListener {
		void onDataSelect(Object[] data);
	}
	
	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return textList == null ? 0 : textList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the row; only getView and the click handler read
			// textList.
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
				// Rows are recycled, so the text and click handler below are rebound on every
				// call, not only when a row is inflated.
				itemView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.listbox_ringview, null);
			} else {
				itemView = (LinearLayout) convertView;
			}

			TextView textView = (TextView)itemView.findViewById(R.id.bj);
			textView.setText((String)(textList.get(position)[1]));

			final RingImageView listenIV = (RingImageView)itemView.findViewById(R.id.listen);
			// Every row gets the same player, so all previews go through one player object.
			listenIV.setMediaPlayerEx(mediaPlayerEx); // 接口控制播放状态显示
			listenIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured per bind, so a recycled row plays the sound of the row
					// it was last bound to.
					listenIV.play((Integer)textList.get(position)[2]);
				}
			});

			return itemView;
		}
	}
		
}
