/*
 * Edits one alarm: its "HH:mm" time, the weekdays it repeats on and its ring. It then hands all
 * three to the abstract submit. The dialog keeps its state in views. ringTxt's tag holds the ring
 * id, each weekday view's tag holds 0 or 1, and clockTimeTxt's text is parsed back into numbers
 * when the time picker opens. The submit button does not dismiss the dialog, so closing it after
 * submit is up to the subclass. Back, cancel and the key listener are the only paths that dismiss.
 */
package com.melbeno.widget;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbeno.R;
import com.melbeno.widget.time.HourMinuteTimePickerDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class ClockSettingSetDialog extends PopDialog {
	/**
	 * Rows of {ring id, label, raw sound resource}. The ids and labels match getRingText, and the
	 * list goes to RingSelectPopMenu together with mediaPlayerEx.
	 */
	private static List<Object[]> RING_LIST = new ArrayList<Object[]>();
	static {
		RING_LIST.add(new Object[] {0, "铃声1", R.raw.ring_06});
		RING_LIST.add(new Object[] {1, "铃声2", R.raw.ring_07});
		RING_LIST.add(new Object[] {2, "铃声3", R.raw.ring_08});
		RING_LIST.add(new Object[] {3, "铃声4", R.raw.ring_09});
		RING_LIST.add(new Object[] {4, "铃声5", R.raw.ring_10});
	}
	
	private MediaPlayerRingEx mediaPlayerEx;
	protected Activity context;
	private TextView ringTxt;
	private TextView clockTimeTxt;
	private TextView[] weekDayTxts;

	public ClockSettingSetDialog(Activity context,String clockTimeValue,int weekDay,int ringId) {
		this.context = context;
		this.mediaPlayerEx = new MediaPlayerRingEx(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.clocksettingsetview, null);
		this.setView(view);
		
		ringTxt = (TextView)view.findViewById(R.id.ringTxt);
		ringTxt.setText(getRingText(ringId));
		// The Integer tag is what submit reads back, so any code that sets this view must keep an
		// Integer tag here.
		ringTxt.setTag(ringId);
		ringTxt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				RingSelectPopMenu menu = new RingSelectPopMenu(context,
						new RingSelectPopMenu.OnDataSelectListener() {
							@Override
							public void onDataSelect(Object[] selectedData) {
								// The picked row's id goes to the tag and its label to the text,
								// keeping both in step.
								ringTxt.setTag((Integer)selectedData[0]);
								ringTxt.setText((String)selectedData[1]);
							}
						}, RING_LIST, mediaPlayerEx);
				menu.show();
			}
		});
		
		clockTimeTxt = (TextView)view.findViewById(R.id.clockTimeTxt);
		clockTimeTxt.setText(clockTimeValue);
		clockTimeTxt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				HourMinuteTimePickerDialog dateTimePickerDialog = new HourMinuteTimePickerDialog(context,
						new HourMinuteTimePickerDialog.DateTimeChosenListener() {
							public void onDateTimeChosen(int year, int month, int day, int hour, int minute) {
								// Pads each part to two digits; for example, hour 7 and minute 5
								// give "07:05".
								clockTimeTxt.setText((hour < 10 ? "0" + hour : hour) + ":"
										+ (minute < 10 ? "0" + minute : minute));
							}
						});
				// Seeds the picker from the current text, so clockTimeValue must be "H:M" with
				// numeric parts or Integer.valueOf fails. The date arguments are fixed numbers,
				// and the listener above ignores the date it gets back.
				String[] hm = clockTimeTxt.getText().toString().split(":");
				dateTimePickerDialog.updateDateTime(1, 2, 3, Integer.valueOf(hm[0]), Integer.valueOf(hm[1]));
				dateTimePickerDialog.show();
			}
		});
		
		weekDayTxts = new TextView[] { (TextView) view.findViewById(R.id.weekDayTxt1),
				(TextView) view.findViewById(R.id.weekDayTxt2), (TextView) view.findViewById(R.id.weekDayTxt3),
				(TextView) view.findViewById(R.id.weekDayTxt4), (TextView) view.findViewById(R.id.weekDayTxt5),
				(TextView) view.findViewById(R.id.weekDayTxt6), (TextView) view.findViewById(R.id.weekDayTxt7) };
		// Each weekday starts unselected with tag 0, and every tap flips both the tag and the
		// colour between the two states.
		for (final TextView weekDayTxt : weekDayTxts) {
			weekDayTxt.setTag(0);
			weekDayTxt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if((Integer)weekDayTxt.getTag() == 1) {
						weekDayTxt.setTextColor(0xFF404040);
						weekDayTxt.setTag(0);
					} else {
						weekDayTxt.setTextColor(0xFF4BBDC2);
						weekDayTxt.setTag(1);
					}
				}
			});
		}
		// Bit i of weekDay selects weekDayTxts[i]. For example, weekDay 0x05 selects the first and
		// third views.
		if((weekDay & 0x01) == 0x01) {
			weekDayTxts[0].setTextColor(0xFF4BBDC2);
			weekDayTxts[0].setTag(1);
		}
		if((weekDay & 0x02) == 0x02) {
			weekDayTxts[1].setTextColor(0xFF4BBDC2);
			weekDayTxts[1].setTag(1);
		}
		if((weekDay & 0x04) == 0x04) {
			weekDayTxts[2].setTextColor(0xFF4BBDC2);
			weekDayTxts[2].setTag(1);
		}
		if((weekDay & 0x08) == 0x08) {
			weekDayTxts[3].setTextColor(0xFF4BBDC2);
			weekDayTxts[3].setTag(1);
		}
		if((weekDay & 0x10) == 0x10) {
			weekDayTxts[4].setTextColor(0xFF4BBDC2);
			weekDayTxts[4].setTag(1);
		}
		if((weekDay & 0x20) == 0x20) {
			weekDayTxts[5].setTextColor(0xFF4BBDC2);
			weekDayTxts[5].setTag(1);
		}
		if((weekDay & 0x40) == 0x40) {
			weekDayTxts[6].setTextColor(0xFF4BBDC2);
			weekDayTxts[6].setTag(1);
		}
		
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				int weekDaySelected = 0;
				// Rebuilds the mask by adding 2^i for each selected view, so the first and third
				// give 1 + 4 = 5, matching the decoding above. The compound assignment casts
				// Math.pow's double back to int.
				for (int i = 0, l = weekDayTxts.length; i < l; i++) {
					if((Integer)weekDayTxts[i].getTag() == 1) {
						weekDaySelected += Math.pow(2, i);
					}
				}
				submit(clockTimeTxt.getText().toString(),weekDaySelected,(Integer)ringTxt.getTag());
			}
		});
		
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		// Back dismisses the dialog, and the volume keys step the music stream down or up by one
		// with the system volume UI. Returning false leaves every key event unconsumed.
		view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode 
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                	dismiss();
                } else if(KeyEvent.KEYCODE_VOLUME_DOWN == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
	            	AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	            	int currentVolume = mAudioManager.getStreamVolume (AudioManager.STREAM_MUSIC);  
	            	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currentVolume - 1, AudioManager.FLAG_SHOW_UI);
	            } else if(KeyEvent.KEYCODE_VOLUME_UP == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
	            	AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	            	int currentVolume = mAudioManager.getStreamVolume (AudioManager.STREAM_MUSIC);  
	            	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currentVolume+1, AudioManager.FLAG_SHOW_UI);
	            }
                
                return false;
            }
        }); 
	}
	
	/**
	 * Id 0 and any id outside 1..4 fall through to the first label.
	 */
	private String getRingText(int ringId) {
		String ringText = "铃声1";
		if(ringId == 1) {
			ringText = "铃声2";
		} else if(ringId == 2) {
			ringText = "铃声3";
		} else if(ringId == 3) {
			ringText = "铃声4";
		} else if(ringId == 4) {
			ringText = "铃声5";
		}
		return ringText;
	}

	/**
	 * Passes the activity to PopDialog.show.
	 */
	public void show() {
		super.show(context);
	}

	public abstract void submit(String clockTimeValue,int weekDaySelected,int ringId);
}
