/*
 * Edits the switch settings of one contextual profile for a terminal. It reads a type, a profile
 * number and a packed digit string from the launching Intent, shows the switches to match, and
 * returns a rebuilt string to the caller. Each switch keeps its on/off state as an Integer tag on
 * its ImageView. onCreate therefore wires the listeners, which set those tags, before it applies
 * the incoming string. initTipsAndControl runs last, so its fixed states for profiles 1, 2 and 3
 * replace what the string said. save reads only the tags, never the visible text.
 */
package com.melbeno.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbeno.R;
import com.melbeno.app.WaitLeftDialogActivity;
import com.melbeno.constant.StringConstant;

/**
 * 终端情景模式设置 情景模式设置
 *
 */
public class TerminalContextualModelModelActivity extends WaitLeftDialogActivity {

	
	/**
	 * Device category from the extra "type", default 1. Type 1 shows every row with its own tips,
	 * while types 2 and 3 hide the reject and monitor rows and may lock switches per profile.
	 */
	private int type;
	/**
	 * Profile number from the extra "model", default 1. Profiles 1, 2 and 3 get fixed switch
	 * states when type is 2 or 3, and profile 5 is the one whose submit button reads confirm.
	 */
	private int model;
	
	private Button submit;
	
	private TextView 
		communicationOCTxt, //通话
		ringOCTxt, //响铃
		shakeOCTxt, //振动
		rejectOCTxt, //拒绝陌生来电
		monitorOCTxt, //陪聊模式
		gpsOCTxt; //GPS定位频率
	/**
	 * Switch images whose tag holds the state as Integer 0 or 1. For every switch except
	 * communication, 1 means open; communicationOC uses the inverse, where tag 0 means open.
	 */
	private ImageView
		communicationOC, //通话
		ringOC, //响铃
		shakeOC, //振动
		rejectOC, //拒绝陌生来电
		monitorOC, //陪聊模式
		gpsOC; //GPS定位频率
	private TextView 
		communicationTip, //通话
		ringTip, //响铃
		shakeTip, //振动
		rejectTip, //拒绝陌生来电
		monitorTip, //陪聊模式
		gpsTip; //GPS定位频率
	/**
	 * Rows that hold the reject, monitor and GPS switches; with type 1 they are shown only while
	 * communication is open.
	 */
	private LinearLayout
		rejectLL,
		monitorLL,
		gpsLL;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.terminalcontextualmodel_model);

		TextView headtitle = (TextView) findViewById(R.id.headtitle);
		headtitle.setText(R.string.title_contextual_model);
		headtitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		
		ImageView headback = (ImageView) findViewById(R.id.headback);
		headback.setVisibility(View.VISIBLE);
		headback.setOnClickListener(new OnClickListener() {
			public void onClick(View _v) {
				onBackPressed();
			}
		});

		type = getIntent().getIntExtra("type", 1);
		model = getIntent().getIntExtra("model", 1);
		((TextView) findViewById(R.id.modelName)).setText(StringConstant.getModelNameResource(model));

		communicationOCTxt = (TextView) findViewById(R.id.communicationOCTxt);
		communicationOC = (ImageView) findViewById(R.id.communicationOC);
		communicationTip = (TextView) findViewById(R.id.communicationTip);
		ringOCTxt = (TextView) findViewById(R.id.ringOCTxt);
		ringOC = (ImageView) findViewById(R.id.ringOC);
		ringTip = (TextView) findViewById(R.id.ringTip);
		shakeOCTxt = (TextView) findViewById(R.id.shakeOCTxt);
		shakeOC = (ImageView) findViewById(R.id.shakeOC);
		shakeTip = (TextView) findViewById(R.id.shakeTip);
		rejectLL = (LinearLayout) findViewById(R.id.rejectLL);
		rejectOCTxt = (TextView) findViewById(R.id.rejectOCTxt);
		rejectOC = (ImageView) findViewById(R.id.rejectOC);
		rejectTip = (TextView) findViewById(R.id.rejectTip);
		monitorLL = (LinearLayout) findViewById(R.id.monitorLL);
		monitorOCTxt = (TextView) findViewById(R.id.monitorOCTxt);
		monitorOC = (ImageView) findViewById(R.id.monitorOC);
		monitorTip = (TextView) findViewById(R.id.monitorTip);
		gpsLL = (LinearLayout) findViewById(R.id.gpsLL);
		gpsOCTxt = (TextView) findViewById(R.id.gpsOCTxt);
		gpsOC = (ImageView) findViewById(R.id.gpsOC);
		gpsTip = (TextView) findViewById(R.id.gpsTip);
		
		// Communication starts closed at tag 1. A tap flips the tag, text and image together, and
		// for type 1 also shows or hides the three dependent rows.
		communicationOC.setTag(1);
		communicationOC.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if((Integer) communicationOC.getTag() == 1) {
					communicationOC.setTag(0);
					communicationOCTxt.setText(R.string.contextual_model_model_open);
					communicationOC.setImageResource(R.drawable.set_open);
					if(type == 1) {
						rejectLL.setVisibility(View.VISIBLE);
						monitorLL.setVisibility(View.VISIBLE);
						gpsLL.setVisibility(View.VISIBLE);
					}
				} else {
					communicationOC.setTag(1);
					communicationOCTxt.setText(R.string.contextual_model_model_close);
					communicationOC.setImageResource(R.drawable.set_close);
					if(type == 1) {
						rejectLL.setVisibility(View.GONE);
						monitorLL.setVisibility(View.GONE);
						gpsLL.setVisibility(View.GONE);
					}
				}
			}
		});
		// The other five switches start closed at tag 0 and toggle, with 1 meaning open.
		initSwitchListener(ringOC, ringOCTxt);
		initSwitchListener(shakeOC, shakeOCTxt);
		initSwitchListener(rejectOC, rejectOCTxt);
		initSwitchListener(monitorOC, monitorOCTxt);
		initSwitchListener(gpsOC, gpsOCTxt);
		// Matches the closed starting state of communication; the incoming string may reopen these
		// rows below.
		if(type == 1) {
			rejectLL.setVisibility(View.GONE);
			monitorLL.setVisibility(View.GONE);
			gpsLL.setVisibility(View.GONE);
		}
		
		submit = (Button) findViewById(R.id.submit);
		// Both the confirm and the close label lead to the same save call.
		submit.setOnClickListener(new OnClickListener() {
			public void onClick(View _v) {
				save();
			}
		});
		if(model == 5) { //个性模式时，显示确认按钮
			submit.setText(R.string.confirm);
		} else { //其他模式显示关闭按钮
			submit.setText(R.string.close);
		}
		
		// Packed settings with one digit per position: 0 communication (0 = open), 1 reject, 2
		// GPS, 3 monitor, 4 ring, 5 shake. The string must be non-null with at least six
		// characters, or substring throws. Only open states are applied, because the listeners
		// above already closed every switch. Example: "00201100" opens communication, GPS, ring
		// and shake.
		String ms = getIntent().getStringExtra("value");
		if("0".equals(ms.substring(0,1))) {
			communicationOC.setTag(0);
			communicationOCTxt.setText(R.string.contextual_model_model_open);
			communicationOC.setImageResource(R.drawable.set_open);
			if(type == 1) {
				rejectLL.setVisibility(View.VISIBLE);
				monitorLL.setVisibility(View.VISIBLE);
				gpsLL.setVisibility(View.VISIBLE);
			}
		}
		if("1".equals(ms.substring(4,5))) {
			ringOC.setTag(1);
			ringOCTxt.setText(R.string.contextual_model_model_open);
			ringOC.setImageResource(R.drawable.set_open);
		}
		if("1".equals(ms.substring(5,6))) {
			shakeOC.setTag(1);
			shakeOCTxt.setText(R.string.contextual_model_model_open);
			shakeOC.setImageResource(R.drawable.set_open);
		}
		if("1".equals(ms.substring(1,2))) {
			rejectOC.setTag(1);
			rejectOCTxt.setText(R.string.contextual_model_model_open);
			rejectOC.setImageResource(R.drawable.set_open);
		}
		if("1".equals(ms.substring(3,4))) {
			monitorOC.setTag(1);
			monitorOCTxt.setText(R.string.contextual_model_model_open);
			monitorOC.setImageResource(R.drawable.set_open);
		}
		// Either GPS digit maps to the single open state, and save writes it back as 2.
		if("1".equals(ms.substring(2,3)) || "2".equals(ms.substring(2,3))) { //详细gps数据包含1、2
			gpsOC.setTag(1);
			gpsOCTxt.setText(R.string.contextual_model_model_open);
			gpsOC.setImageResource(R.drawable.set_open);
		}
		
		// For type 2 or 3 with profiles 1 to 3, this replaces the parsed states and hides the
		// switches, so the user cannot change them.
		initTipsAndControl();
	}
	
	/*
	 * 初始化开关监听
	 */
	private void initSwitchListener(final ImageView imageView, final TextView textView) {
		// Resets the switch to closed before wiring it; the tag must exist before any click
		// because the listener casts it to Integer.
		imageView.setTag(0);
		imageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if((Integer) imageView.getTag() == 1) {
					imageView.setTag(0);
					textView.setText(R.string.contextual_model_model_close);
					imageView.setImageResource(R.drawable.set_close);
				} else {
					imageView.setTag(1);
					textView.setText(R.string.contextual_model_model_open);
					imageView.setImageResource(R.drawable.set_open);
				}
			}
		});
	}
	
	/*
	 * 根据不同的type及model初始化提示语+控制
	 */
	private void initTipsAndControl() {
		if(type == 2 || type == 3) { //隐藏拒绝陌生来电、陪聊模式
			rejectLL.setVisibility(View.GONE);
			monitorLL.setVisibility(View.GONE);
			rejectTip.setText("");
			monitorTip.setText("");
			// Profile 1 fixes everything off: communication gets tag 1 (closed under its inverted
			// encoding), and ring, shake and GPS get 0. Each image is GONE, so only the fixed text
			// remains.
			if(model == 1) {
				communicationTip.setText(R.string.contextual_model_model_communication_type2_close_tip);
				communicationOC.setTag(1);
				communicationOCTxt.setText(R.string.contextual_model_model_close);
				communicationOC.setVisibility(View.GONE);
				ringTip.setText(R.string.contextual_model_model_ring_type2_close_tip);
				ringOC.setTag(0);
				ringOCTxt.setText(R.string.contextual_model_model_close);
				ringOC.setVisibility(View.GONE);
				shakeTip.setText(R.string.contextual_model_model_shake_type2_close_tip);
				shakeOC.setTag(0);
				shakeOCTxt.setText(R.string.contextual_model_model_close);
				shakeOC.setVisibility(View.GONE);
				// For type 3 the GPS row is removed, but gpsOC keeps whatever tag the incoming
				// string gave it, and save still writes that tag.
				if(type == 3) { //不显示GPS定位频率
					gpsLL.setVisibility(View.GONE);
					gpsTip.setText("");
				} else {
					gpsTip.setText(R.string.contextual_model_model_gps_type2_close_tip);
					gpsOC.setTag(0);
					gpsOCTxt.setText(R.string.contextual_model_model_close);
					gpsOC.setVisibility(View.GONE);
				}
			} else if(model == 2) {
				communicationTip.setText(R.string.contextual_model_model_communication_type2_open_tip);
				communicationOC.setTag(0);
				communicationOCTxt.setText(R.string.contextual_model_model_open);
				communicationOC.setVisibility(View.GONE);
				ringTip.setText(R.string.contextual_model_model_ring_type2_close_tip);
				ringOC.setTag(0);
				ringOCTxt.setText(R.string.contextual_model_model_close);
				ringOC.setVisibility(View.GONE);
				shakeTip.setText(R.string.contextual_model_model_shake_type2_open_tip);
				shakeOC.setTag(1);
				shakeOCTxt.setText(R.string.contextual_model_model_open);
				shakeOC.setVisibility(View.GONE);
				if(type == 3) { //不显示GPS定位频率
					gpsLL.setVisibility(View.GONE);
					gpsTip.setText("");
				} else {
					gpsTip.setText(R.string.contextual_model_model_gps_type2_close_tip);
					gpsOC.setTag(0);
					gpsOCTxt.setText(R.string.contextual_model_model_close);
					gpsOC.setVisibility(View.GONE);
				}
			} else if(model == 3) {
				communicationTip.setText(R.string.contextual_model_model_communication_type2_open_tip);
				communicationOC.setTag(0);
				communicationOCTxt.setText(R.string.contextual_model_model_open);
				communicationOC.setVisibility(View.GONE);
				ringTip.setText(R.string.contextual_model_model_ring_type2_open_tip);
				ringOC.setTag(1);
				ringOCTxt.setText(R.string.contextual_model_model_open);
				ringOC.setVisibility(View.GONE);
				shakeTip.setText(R.string.contextual_model_model_shake_type2_open_tip);
				shakeOC.setTag(1);
				shakeOCTxt.setText(R.string.contextual_model_model_open);
				shakeOC.setVisibility(View.GONE);
				if(type == 3) { //不显示GPS定位频率
					gpsLL.setVisibility(View.GONE);
					gpsTip.setText("");
				} else {
					gpsTip.setText(R.string.contextual_model_model_gps_type2_open_tip);
					gpsOC.setTag(1);
					gpsOCTxt.setText(R.string.contextual_model_model_open);
					gpsOC.setVisibility(View.GONE);
				}
			} else if(model == 5) { //个性模式：响铃、振动开关保持可调
				communicationTip.setText(R.string.contextual_model_model_communication_type2_open_tip);
				communicationOC.setTag(0);
				communicationOCTxt.setText(R.string.contextual_model_model_open);
				// INVISIBLE rather than GONE keeps the switch's space in the row while
				// communication stays locked open at tag 0.
				communicationOC.setVisibility(View.INVISIBLE);
				ringTip.setText(R.string.contextual_model_model_ring_type2_open_tip);
				shakeTip.setText(R.string.contextual_model_model_shake_type2_open_tip);
				if(type == 3) { //不显示GPS定位频率
					gpsLL.setVisibility(View.GONE);
					gpsTip.setText("");
				} else {
					gpsTip.setText(R.string.contextual_model_model_gps_type2_open_tip);
				}
			}  else { //其他模式不显示提示语
				// The switches are not hidden here, so their states from the incoming string stay
				// editable.
				communicationTip.setText("");
				ringTip.setText("");
				shakeTip.setText("");
				if(type == 3) { //不显示GPS定位频率
					gpsLL.setVisibility(View.GONE);
					gpsTip.setText("");
				} else {
					gpsTip.setText("");
				}
			}
		} else {
			// Any type other than 2 or 3 lands here: every row gets its general tip and no switch
			// is locked.
			communicationTip.setText(R.string.contextual_model_model_communication_type1_tip);
			ringTip.setText(R.string.contextual_model_model_ring_type1_tip);
			shakeTip.setText(R.string.contextual_model_model_shake_type1_tip);
			rejectTip.setText(R.string.contextual_model_model_reject_type1_tip);
			monitorTip.setText(R.string.contextual_model_model_monitor_type1_tip);
			gpsTip.setText(R.string.contextual_model_model_gps_type1_tip);
		}
	}
	
	/*
	 * 保存
	 */
	private void save() {
		// Rebuilds the eight-character string in the positions the onCreate parse reads. GPS tag 1
		// becomes 2, 0 stays 0, and the last two positions are always 00. Example: communication
		// open, GPS and ring on and the rest off gives "00201000".
		String value = communicationOC.getTag().toString() //通话
				+ rejectOC.getTag().toString() //拒绝陌生来电
				+ ((Integer) gpsOC.getTag()) * 2 //GPS定位频率0、2
				+ monitorOC.getTag().toString() //陪聊模式
				+ ringOC.getTag().toString() //响铃
				+ shakeOC.getTag().toString() //振动
				+ "00";
		Intent data = new Intent();
		data.putExtra("value", value);
		data.putExtra("model", model);
		// Hands back the string with the profile number under the result code defined by
		// TerminalContextualModelActivity, then closes.
		setResult(TerminalContextualModelActivity.RESULT_CODE_MODEL_SET, data);
		finish();
	}
	
}
