/*
 * Builds a popup that lets the user pick one of the last seven days (today first) and, unless the
 * tool style hides it, a begin and end hour, then exposes those choices through getters for the
 * caller's submit listener. The constructor inflates the layout and collects the seven count
 * labels before initDate runs, and initDate fills the day rows and ends by calling initTrackCount.
 * initTrackCount shows per-day counts cached in TrackCountDB for the terminal and, when that cache
 * is older than five minutes, fetches fresh counts asynchronously and writes them back. The
 * selected day, the hours and the cache timestamp live in fields shared by the click, picker and
 * HTTP callbacks.
 */
package com.melbeno.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.app.ActivityAlert;
import com.melbeno.db.TrackCount;
import com.melbeno.db.TrackCountDB;
import com.melbeno.util.DateUtil;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.widget.time.MinuteTimePickerDialog;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 定位点查看弹出框
 *
 */
public class TrackTimeDialog extends PopDialog {

	protected Activity context;
	private TextView submitB;

	private TextView time1Txt;
	private TextView time2Txt;
	/**
	 * One check mark per day row, index 0 being today; onDateClick keeps only the selected one
	 * visible.
	 */
	private ImageView ckImageViews[];
	/**
	 * Count labels in the same day order as the times array built in initDate.
	 */
	private TextView countTxtViews[];
	private String selectedDate;
	private int selectedBeginTime;
	private int selectedEndTime;

	private int isGps;
	private int trackToolStyle;
	private String terminalId;
	/**
	 * Millisecond time of the last count query, taken from the cached row or a successful fetch;
	 * it stays 0 when no row exists, which forces a fetch.
	 */
	private long trackCountQueryTime = 0;
	
	public TrackTimeDialog (Activity context, String terminalId, String selectedDate, int selectedBeginTime,
			int selectedEndTime, int isGps, int trackToolStyle) {
		this.context = context;
		this.selectedDate = selectedDate;
		this.selectedBeginTime = selectedBeginTime;
		this.selectedEndTime = selectedEndTime;
		this.isGps = isGps;
		this.trackToolStyle = trackToolStyle;
		this.terminalId = terminalId;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.tracktimeview, null);
		this.setView(view);

		// Must be filled before initDate, because initDate ends in initTrackCount, which writes
		// into these labels.
		countTxtViews = new TextView[] { (TextView)view.findViewById(R.id.d1Txt), (TextView)view.findViewById(R.id.d2Txt),
										 (TextView)view.findViewById(R.id.d3Txt), (TextView)view.findViewById(R.id.d4Txt),
										 (TextView)view.findViewById(R.id.d5Txt), (TextView)view.findViewById(R.id.d6Txt),
										 (TextView)view.findViewById(R.id.d7Txt)};

		initDate(view);

		TextView cancelB = (TextView) view.findViewById(R.id.cancel);
		cancelB.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				TrackTimeDialog.this.dismiss();
			}
		});

		this.submitB = (TextView) view.findViewById(R.id.submit);

		/** add OnKeyListener **/
        view.setFocusable(true);
        // The view must be focusable in touch mode to receive the key events handled below.
        view.setFocusableInTouchMode(true);

        view.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back dismisses the popup; the volume keys step the music stream by one and show
				// the system volume UI.
				if(KeyEvent.KEYCODE_BACK == keyCode &&event.getAction() == KeyEvent.ACTION_DOWN){
					TrackTimeDialog.this.dismiss();
				} else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    AudioManager mAudioManager = (AudioManager)TrackTimeDialog.this.context.getSystemService(Context.AUDIO_SERVICE);
                    int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 1, AudioManager.FLAG_SHOW_UI);
                } else if (KeyEvent.KEYCODE_VOLUME_UP == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    AudioManager mAudioManager = (AudioManager)TrackTimeDialog.this.context.getSystemService(Context.AUDIO_SERVICE);
                    int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1, AudioManager.FLAG_SHOW_UI);
                }
				// Returning false leaves every key event unconsumed, so other handlers still see
				// it.
				return false;
			}
		});
	}

	/**
	 * times[0] is today and times[6] six days ago; the cached row holds the date of its newest day
	 * and a comma list of counts, newest first. If that date equals times[i], stored count j-i
	 * goes to label j, shifting older days down: with i=2, dbCounts[0] lands on label 2 while
	 * labels 0 and 1 stay null and show "0". Any failure here is swallowed and the labels stay as
	 * laid out.
	 */
	private void initTrackCount(final String []times) {
		final String endTime = times[0];
		String beginTime = null;
		String dbCounts[] = null;
		try {
			TrackCountDB trackCountDB = new TrackCountDB(context);
			TrackCount trackCount = trackCountDB.select(terminalId);
			if (trackCount != null) {
				trackCountQueryTime = trackCount.getTime();
				String dbDate = trackCount.getDate();
				dbCounts = trackCount.getWeekCount().split(",");
				for (int i = 0; i < 7; i ++) {
					if (dbDate.equals(times[i])) {
						beginTime = times[i];
						String counts[] = new String[7];
						for (int j = i; j < 7; j ++) {
							counts[j] = dbCounts[j-i];
						}
						showTrackCount(counts);
						break;
					}
				}
			}
		} catch (Exception e) {}
		// With no matching cached date the query starts at the oldest day, covering all seven;
		// otherwise it starts at the cached newest day so that day is refreshed.
		if (beginTime == null) {
			beginTime = times[6];
		}
		
		//5分钟同步
		final long nowTime = System.currentTimeMillis();
		// 300000 ms is five minutes.
		if (nowTime - trackCountQueryTime > 300000) {
			final String []dbCountsS = dbCounts;
			
			Map<String, String> paramsMap = ((ABDApplication)this.context.getApplication()).getJsonTokenMap(context);
			paramsMap.put("s", "trackcount");
			paramsMap.put("beginTime", beginTime+" 00:00:00");
			paramsMap.put("endTime", endTime+" 23:59:59");
			paramsMap.put("isGps", ""+isGps);
			new GKHttp((ActivityAlert) context).requestReJSONObjectAsync("https://api.example/app/jy/jy.app", false, 0,
					paramsMap, new GKHttp.AsyncCallBack<JSONObject>(){
				@Override
				public void onHttpReturn(JSONObject result) {
					if (result == null || !HttpReturnJsonUtil.isSuccess(result))
						return;
					try {
						// Entry i of trackcounts is shown on label i, that is, on the day i days
						// before today; at most seven entries are used.
						JSONArray ja = result.getJSONArray("trackcounts");
						int l = ja.length();
						if (l > 7)
							l = 7;
						if (l > 0) {
							String newCounts[] = new String[l];
							String newDbCounts = "";
							for (int i = 0; i < l; i ++) {
								String ct = ja.getJSONObject(i).getString("count");
								newCounts[i] = ct;
								if (i != 0)
									newDbCounts += ",";
								newDbCounts += ct;
							}
							showTrackCount(newCounts);
							// When fewer than seven entries return, the stored string is padded
							// with cached counts from dbCountsS index 1 onward; with l=3 it
							// appends dbCountsS[1] to dbCountsS[4], giving seven values.
							if (l < 7) {
								for (int i = 0; i < 7-l; i ++) {
									newDbCounts += ","+dbCountsS[i+1];
								}
							}
							// The saved row keeps nowTime, so a dialog opened within five minutes
							// reads the cached counts without querying.
							trackCountQueryTime = nowTime;
							//update database
							TrackCountDB trackCountDB = new TrackCountDB(context);
							TrackCount trackCount = trackCountDB.select(terminalId);
							if (trackCount == null) {
								// The row date is set to today's date, so a later dialog can align
								// the stored counts by matching it against its own times.
								trackCountDB.insert(terminalId, endTime, nowTime, newDbCounts);
							} else {
								trackCountDB.update(trackCount.getId(), endTime, nowTime, newDbCounts);
							}
						}
					} catch (Exception e) {}
				}
    		});
		}
	}

	private void showTrackCount(String[] counts) {
		int l = counts.length;
		for (int i = 0; i < l; i ++) {
			// A null entry, such as a day with no cached value, is shown as "0".
			this.countTxtViews[i].setText((counts[i]==null)?"0":counts[i]);
		}
	}

	private void initDate(LinearLayout view) {
		Resources rs = context.getResources();
		String weekday[] = {
			rs.getString(R.string.weekday_sun),
			rs.getString(R.string.weekday_mon),
			rs.getString(R.string.weekday_tue),
			rs.getString(R.string.weekday_wed),
			rs.getString(R.string.weekday_thu),
			rs.getString(R.string.weekday_fri),
			rs.getString(R.string.weekday_sat),
		};


		this.ckImageViews = new ImageView[] {
			(ImageView) view.findViewById(R.id.ck1), (ImageView) view.findViewById(R.id.ck2),
			(ImageView) view.findViewById(R.id.ck3), (ImageView) view.findViewById(R.id.ck4),
			(ImageView) view.findViewById(R.id.ck5), (ImageView) view.findViewById(R.id.ck6),
			(ImageView) view.findViewById(R.id.ck7)
		};
		final int dateTxtId[] = new int[] { R.id.date1txt, R.id.date2txt, R.id.date3txt, R.id.date4txt, R.id.date5txt,
				R.id.date6txt, R.id.date7txt };
		final int dateLayoutId[] = new int[] { R.id.date1, R.id.date2, R.id.date3, R.id.date4, R.id.date5, R.id.date6,
				R.id.date7 };
		// Holds the formatted date i days before today at index i.
		final String []times = new String[7];
		for (int i = 0; i < 7; i++) {
			final int k = i;
			Calendar c = Calendar.getInstance();
			// A lenient Calendar rolls a day-of-year at or below zero back into the previous year,
			// e.g. day 2 minus 5.
			c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) - i);
			final String checkedDate = DateUtil.formatDateToStr(c.getTime());
			times[i] = checkedDate;
			// The initial check mark goes on the row matching the date passed in; if none matches,
			// no row is marked.
			if (checkedDate.equals(selectedDate)) {
				onDateClick(k);
			}

			view.findViewById(dateLayoutId[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					onDateClick(k);
					selectedDate = checkedDate;
				}
			});
			// MONTH is zero-based, hence +1, and DAY_OF_WEEK is 1 for Sunday, hence -1 to index
			// the weekday array that starts at Sunday.
			String dateS = (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日，"
					+ weekday[c.get(Calendar.DAY_OF_WEEK) - 1];
			((TextView) view.findViewById(dateTxtId[i])).setText(dateS);
		}
		/**
		 * 时间选择
		 */
		time1Txt = (TextView) view.findViewById(R.id.time1txt);
		time2Txt = (TextView) view.findViewById(R.id.time2txt);
		view.findViewById(R.id.time1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				MinuteTimePickerDialog dateTimePickerDialog = new MinuteTimePickerDialog(context,
						new MinuteTimePickerDialog.DateTimeChosenListener() {

							@Override
							public void onDateTimeChosen(int year, int month, int day, int hour, int minute) {
								selectedBeginTime = hour;
								time1Txt.setText(selectedBeginTime + "点");
							}
						});
				// Only the hour argument carries the current selection; the listener reads nothing
				// but the hour back.
				dateTimePickerDialog.updateDateTime(1, 2, 3, Integer.valueOf(selectedBeginTime), 5);
				dateTimePickerDialog.show();
			}
		});
		view.findViewById(R.id.time2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				MinuteTimePickerDialog dateTimePickerDialog = new MinuteTimePickerDialog(context,
						new MinuteTimePickerDialog.DateTimeChosenListener() {

							@Override
							public void onDateTimeChosen(int year, int month, int day, int hour, int minute) {
								selectedEndTime = hour;
								time2Txt.setText(selectedEndTime + "点");
							}
						});
				dateTimePickerDialog.updateDateTime(1, 2, 3, Integer.valueOf(selectedEndTime), 5);
				dateTimePickerDialog.show();
			}
		});

		time1Txt.setText(selectedBeginTime + "点");
		time2Txt.setText(selectedEndTime + "点");
		
		// Styles 2 and 3 hide the hour pickers; the getters then return the hours passed to the
		// constructor.
		if (trackToolStyle == 2 || trackToolStyle == 3) {
			view.findViewById(R.id.choosetimeTxt).setVisibility(View.GONE);
			view.findViewById(R.id.choosetimeLayout).setVisibility(View.GONE);
		}
		
		// Runs last, because it needs all seven dates in times.
		initTrackCount(times);
	}

	/**
	 * Hides every check mark and then shows one, so exactly one day row is marked.
	 */
	private void onDateClick(int index) {
		for (ImageView imageView : this.ckImageViews) {
			imageView.setVisibility(View.INVISIBLE);
		}
		this.ckImageViews[index].setVisibility(View.VISIBLE);
	}

	/**
	 * The listener is expected to read the getters; submitting does not dismiss the popup by
	 * itself.
	 */
	public void setSubmitListener(View.OnClickListener listener) {
		this.submitB.setOnClickListener(listener);
	}

	public String getSelectedDate() {
		return selectedDate;
	}

	public int getSelectedBeginTime() {
		return selectedBeginTime;
	}

	public int getSelectedEndTime() {
		return selectedEndTime;
	}

	public void show() {
		// Shows the popup over the activity given at construction.
		super.show(context);
	}

}
