/*
 * Lets the user pick one of four contextual models, numbered 1, 2, 3 and 5, and shows a summary
 * for the picked model. The summary includes its name, which features it turns on or off, and a
 * star power rating. selectedModel is the shared state: the row click handlers set it,
 * changeModelInfo renders from it and the submit button passes it to the abstract submit. Each
 * model's features come from a flag string in modelString indexed by model minus one. type decides
 * which flags appear in the summary.
 */
package com.melbeno.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbeno.R;
import com.melbeno.constant.StringConstant;

public abstract class ContextualModelUsedSetDialog extends PopDialog {
	protected Activity context;
	// 1, 2, 3 or 5
	private int selectedModel;
	/**
	 * Indexed by selectedModel - 1, so it needs at least five entries. Model 5 reads entry 4, and
	 * entry 3 is never read here. Each entry needs at least six characters, because
	 * changeModelInfo reads them by position.
	 */
	private String[] modelString;
	/**
	 * 2 or 3 gives a shorter summary in changeModelInfo; any other value lists all six features.
	 */
	private int type;
	
	private LinearLayout model1;
	private ImageView ck1;
	private LinearLayout model2;
	private ImageView ck2;
	private LinearLayout model3;
	private ImageView ck3;
	private LinearLayout model5;
	private ImageView ck5;
	private TextView modelName;
	private TextView modelDetail;
	private TextView modelPower;

	public ContextualModelUsedSetDialog(Activity context,int model,String[] modelString,int type) {
		this.context = context;
		this.selectedModel = model;
		this.modelString = modelString;
		this.type = type;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.contextualmodelusedsetview, null);
		this.setView(view);
		
		model1 = (LinearLayout)view.findViewById(R.id.model1);
		ck1 = (ImageView)view.findViewById(R.id.ck1);
		model2 = (LinearLayout)view.findViewById(R.id.model2);
		ck2 = (ImageView)view.findViewById(R.id.ck2);
		model3 = (LinearLayout)view.findViewById(R.id.model3);
		ck3 = (ImageView)view.findViewById(R.id.ck3);
		model5 = (LinearLayout)view.findViewById(R.id.model5);
		ck5 = (ImageView)view.findViewById(R.id.ck5);
		
		// Each row handler shows its own check, hides the other three, records its model and
		// redraws the summary.
		model1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ck1.setVisibility(View.VISIBLE);
				ck2.setVisibility(View.INVISIBLE);
				ck3.setVisibility(View.INVISIBLE);
				ck5.setVisibility(View.INVISIBLE);
				selectedModel = 1;
				changeModelInfo();
			}
		});
		
		model2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ck2.setVisibility(View.VISIBLE);
				ck1.setVisibility(View.INVISIBLE);
				ck3.setVisibility(View.INVISIBLE);
				ck5.setVisibility(View.INVISIBLE);
				selectedModel = 2;
				changeModelInfo();
			}
		});
		
		model3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ck3.setVisibility(View.VISIBLE);
				ck1.setVisibility(View.INVISIBLE);
				ck2.setVisibility(View.INVISIBLE);
				ck5.setVisibility(View.INVISIBLE);
				selectedModel = 3;
				changeModelInfo();
			}
		});
		
		model5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ck5.setVisibility(View.VISIBLE);
				ck1.setVisibility(View.INVISIBLE);
				ck2.setVisibility(View.INVISIBLE);
				ck3.setVisibility(View.INVISIBLE);
				selectedModel = 5;
				changeModelInfo();
			}
		});
		
		// Any starting model other than 2, 3 or 5 is normalised to 1, so modelString is never
		// indexed outside 0, 1, 2 or 4.
		if(selectedModel == 2) {
			ck2.setVisibility(View.VISIBLE);
		} else if(selectedModel == 3) {
			ck3.setVisibility(View.VISIBLE);
		} else if(selectedModel == 5) {
			ck5.setVisibility(View.VISIBLE);
		} else {
			this.selectedModel = 1;
			ck1.setVisibility(View.VISIBLE);
		}
		
		// These text views must be assigned before changeModelInfo runs, which is why the
		// constructor calls it last.
		modelName = (TextView)view.findViewById(R.id.modelName);
		modelDetail = (TextView)view.findViewById(R.id.modelDetail);
		modelPower = (TextView)view.findViewById(R.id.modelPower);
		
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Reports the current model; the dialog stays open, so closing it is up to the
				// subclass.
				submit(selectedModel);
			}
		});
		
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		// Back dismisses the dialog, and the volume keys step the music stream by one with the
		// system UI. Every event returns false, so none is consumed.
		view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode 
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                	dismiss();
                } else if(KeyEvent.KEYCODE_VOLUME_DOWN == keyCode
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
	            	AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	            	int currentVolume = mAudioManager.getStreamVolume (AudioManager.STREAM_MUSIC);  
	            	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currentVolume - 1, AudioManager.FLAG_SHOW_UI);
	            } else if(KeyEvent.KEYCODE_VOLUME_UP == keyCode
	                    && event.getAction() == KeyEvent.ACTION_DOWN) {
	            	AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	            	int currentVolume = mAudioManager.getStreamVolume (AudioManager.STREAM_MUSIC);  
	            	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currentVolume+1, AudioManager.FLAG_SHOW_UI);
	            }
                return false;
            }
        }); 
		
		changeModelInfo();
	}
	
	/**
	 * Reads flag characters by position. Position 0 is '0' for communication on; position 1 is '1'
	 * for reject; position 2 is '1' or '2' for GPS; position 3 is '1' for monitor; position 4 is
	 * '1' for ring; position 5 is '1' for shake. Any other character means off. For example,
	 * "001011" with type 1 gives communication, GPS, ring and shake on, monitor and reject off,
	 * and four stars.
	 */
	private void changeModelInfo() {
		Resources rs = this.context.getResources();
		String ms = modelString[selectedModel - 1];
		StringBuilder detailSb = new StringBuilder();
		boolean communicationOpen = false;
		boolean gpsOpen = false;
		String modelSplit = rs.getString(R.string.comma);
		// Type 2 lists communication, GPS, ring and shake. Type 3 leaves GPS out, so gpsOpen stays
		// false and the rating tops out at three stars.
		if(type == 2 || type == 3) {
			if("0".equals(ms.substring(0,1))) {
				detailSb.append(rs.getString(R.string.contextual_model_communication_open)).append(modelSplit);
				communicationOpen = true;
			} else {
				detailSb.append(rs.getString(R.string.contextual_model_communication_close)).append(modelSplit);
			}
			
			if(type == 2) {
				if("1".equals(ms.substring(2,3)) || "2".equals(ms.substring(2,3))) {
					detailSb.append(rs.getString(R.string.contextual_model_gps_open)).append(modelSplit);
					gpsOpen = true;
				} else {
					detailSb.append(rs.getString(R.string.contextual_model_gps_close)).append(modelSplit);
				}
			}
			
			// Only the last item has no trailing comma, so the separator never ends the text.
			if("1".equals(ms.substring(4,5))) {
				detailSb.append(rs.getString(R.string.contextual_model_ring_open)).append(modelSplit);
			} else {
				detailSb.append(rs.getString(R.string.contextual_model_ring_close)).append(modelSplit);
			}
			
			if("1".equals(ms.substring(5,6))) {
				detailSb.append(rs.getString(R.string.contextual_model_shake_open));
			} else {
				detailSb.append(rs.getString(R.string.contextual_model_shake_close));
			}
		} else {
			// The full list appends in the order communication, GPS, ring, shake, monitor, reject,
			// which differs from the character order.
			if("0".equals(ms.substring(0,1))) {
				detailSb.append(rs.getString(R.string.contextual_model_communication_open)).append(modelSplit);
				communicationOpen = true;
			} else {
				detailSb.append(rs.getString(R.string.contextual_model_communication_close)).append(modelSplit);
			}
			
			if("1".equals(ms.substring(2,3)) || "2".equals(ms.substring(2,3))) {
				detailSb.append(rs.getString(R.string.contextual_model_gps_open)).append(modelSplit);
				gpsOpen = true;
			} else {
				detailSb.append(rs.getString(R.string.contextual_model_gps_close)).append(modelSplit);
			}
			
			if("1".equals(ms.substring(4,5))) {
				detailSb.append(rs.getString(R.string.contextual_model_ring_open)).append(modelSplit);
			} else {
				detailSb.append(rs.getString(R.string.contextual_model_ring_close)).append(modelSplit);
			}
			
			if("1".equals(ms.substring(5,6))) {
				detailSb.append(rs.getString(R.string.contextual_model_shake_open)).append(modelSplit);
			} else {
				detailSb.append(rs.getString(R.string.contextual_model_shake_close)).append(modelSplit);
			}
			
			if("1".equals(ms.substring(3,4))) {
				detailSb.append(rs.getString(R.string.contextual_model_monitor_open)).append(modelSplit);
			} else {
				detailSb.append(rs.getString(R.string.contextual_model_monitor_close)).append(modelSplit);
			}
			
			if("1".equals(ms.substring(1,2))) {
				detailSb.append(rs.getString(R.string.contextual_model_reject_open));
			} else {
				detailSb.append(rs.getString(R.string.contextual_model_reject_close));
			}
		}
		// The model name comes from StringConstant by model number, followed by a fixed suffix
		// string.
		modelName.setText(rs.getString(StringConstant.getModelNameResource(selectedModel)) 
		                 + rs.getString(R.string.contextual_model_used_set_txt_1));
		modelDetail.setText(detailSb.toString());
		
		// Communication off always gives one star whatever GPS says. Communication on gives three
		// stars, or four with GPS on.
		if(communicationOpen) {
			if(gpsOpen) {
				modelPower.setText("****");
			} else {
				modelPower.setText("***");
			}
		} else {
			modelPower.setText("*");
		}
	}

	/**
	 * Passes the activity to PopDialog.show.
	 */
	public void show() {
		super.show(context);
	}

	public abstract void submit(int selectedModel);
}
