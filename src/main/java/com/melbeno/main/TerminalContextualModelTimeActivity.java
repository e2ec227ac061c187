/*
 * Edits a schedule of timed model slots for one weekday, plus a fallback model, and returns it
 * encoded to the calling screen. onCreate reads the "index", "modelString", "type" and "value"
 * extras. It rebuilds one row per '@'-separated entry in "value", and the last entry supplies the
 * fallback model shown in otherTxt2. Each row built by addItemView has a time range, which
 * isTimeRepeat checks against the other rows, and a model chosen through
 * ContextualModelUsedSetDialog. save encodes all rows plus a closing "2400-2400" entry, copies the
 * string for each selected weekday, and finishes with RESULT_CODE_TIME_SET.
 */
package com.melbeno.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbeno.R;
import com.melbeno.app.WaitLeftDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.widget.ContextualModelUsedSetDialog;
import com.melbeno.widget.time.FromToHourMinuteTimePickerDialog;

/** 情景模式--时间设置界面
 */
public class TerminalContextualModelTimeActivity extends WaitLeftDialogActivity {
    private ImageView tAdd;
    /**
     * Holds one inflated item row per time slot; both isTimeRepeat and save read the rows straight
     * from this layout's children.
     */
    private LinearLayout btLayout;
    /**
     * Its tag holds the fallback model index, which save writes into the closing "2400-2400"
     * entry.
     */
    private TextView otherTxt2;
    private String[] modelString;
    /**
     * Seven day labels whose tag is 1 when selected and 0 when not; save emits one copy of the
     * schedule per selected label.
     */
    private TextView[] weekDayTxts;
    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terminalcontextualmodel_time);
        TextView headtitle = (TextView) findViewById(R.id.headtitle);
        headtitle.setText(R.string.title_contextual_model);
        headtitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        ImageView headback = (ImageView) findViewById(R.id.headback);
        headback.setVisibility(View.VISIBLE);
        headback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Picks which weekday label is preselected at the end of setup, so it must lie in 0..6.
        int index = getIntent().getIntExtra("index",0);
        modelString = getIntent().getStringArrayExtra("modelString");
        type = getIntent().getIntExtra("type",1);

        tAdd = (ImageView) findViewById(R.id.tAdd);
        tAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = btLayout.getChildCount();
                // The add button refuses a ninth row; rows rebuilt from the "value" extra are not
                // counted against this cap.
                if (count >= 8) {
                    showShortToast(R.string.toast_contextual_model_time_add_max);
                } else {
                    try {
                        LayoutInflater inflater = LayoutInflater.from(TerminalContextualModelTimeActivity.this);
                        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.terminalcontextualmodel_time_item, null);
                        // Passing null creates a blank 00:00-00:00 row; addItemView appends it to
                        // btLayout itself.
                        addItemView(ll, null);
                    } catch (Exception e) {}
                }
            }
        });
        // Assigned after the add listener is created; this works because the listener only reads
        // btLayout when tapped.
        btLayout = (LinearLayout) findViewById(R.id.btLayout);

        otherTxt2 = (TextView) findViewById(R.id.otherTxt2);
        otherTxt2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on the current fallback model taken from the tag; submit stores
                // the chosen index back in the tag and shows its name.
                new ContextualModelUsedSetDialog(TerminalContextualModelTimeActivity.this,((Integer)otherTxt2.getTag()).intValue(),modelString,type){
                    @Override
                    public void submit(int index) {
                        dismiss();
                        otherTxt2.setTag(index);
                        otherTxt2.setText(StringConstant.getModelNameResource(index));
                    }
                }.show();
            }
        });

        weekDayTxts = new TextView[7];
        weekDayTxts[0] = (TextView) findViewById(R.id.weekDayTxt1);
        weekDayTxts[1] = (TextView) findViewById(R.id.weekDayTxt2);
        weekDayTxts[2] = (TextView) findViewById(R.id.weekDayTxt3);
        weekDayTxts[3] = (TextView) findViewById(R.id.weekDayTxt4);
        weekDayTxts[4] = (TextView) findViewById(R.id.weekDayTxt5);
        weekDayTxts[5] = (TextView) findViewById(R.id.weekDayTxt6);
        weekDayTxts[6] = (TextView) findViewById(R.id.weekDayTxt7);

        for(final TextView weekDayTxt:weekDayTxts) {
            // Every day starts unselected; the colour and the tag are always switched together so
            // the tag mirrors what the user sees.
            weekDayTxt.setTag(0);
            weekDayTxt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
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
        // Preselects the day this screen was opened for, using the same colour and tag as a manual
        // tap.
        weekDayTxts[index].setTextColor(0xFF4BBDC2);
        weekDayTxts[index].setTag(1);

        findViewById(R.id.submit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        String value = getIntent().getStringExtra("value");
        // An empty value means no rows and fallback model 3.
        if(value.length() > 0) {
            // For example "0800-1200,2,1,1@2400-2400,3,1,2" gives one row for the first entry, and
            // the last entry's second comma field, 3, becomes the fallback model.
            String[] valueArray = value.split("@");
            int l = valueArray.length;
            LayoutInflater inflater = LayoutInflater.from(TerminalContextualModelTimeActivity.this);
            for(int i=0;i<l;i++) {
                if(i == (l-1)) {
                    int model = Integer.valueOf(valueArray[i].split(",")[1]).intValue();
                    otherTxt2.setTag(model);
                    otherTxt2.setText(StringConstant.getModelNameResource(model));
                } else {
                    LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.terminalcontextualmodel_time_item, null);
                    addItemView(ll, valueArray[i]);
                }
            }
        } else {
            otherTxt2.setTag(3);
            otherTxt2.setText(StringConstant.getModelNameResource(3));
        }
    }

    /**
     * Fills one row from an encoded entry or with defaults, wires its time, model and delete taps,
     * and appends it to btLayout.
     */
    private void addItemView(final LinearLayout itemView, String timeString) {
        final TextView timeTV = (TextView) itemView.findViewById(R.id.txt1);
        final TextView modelTV = (TextView) itemView.findViewById(R.id.txt2);
        if(timeString == null) {
            // A new row gets a zero-length range, which isTimeRepeat ignores and save drops unless
            // the user edits it.
            timeTV.setText("00:00-00:00");
            modelTV.setTag(1);
            modelTV.setText(StringConstant.getModelNameResource(1));
        } else {
            String[] timeStringArray = timeString.split(",");
            String[] fromTo = timeStringArray[0].split("-");
            // Puts a colon before the last two digits of each endpoint, so "0800-1230" becomes
            // "08:00-12:30".
            timeTV.setText(fromTo[0].substring(0,fromTo[0].length()-2) + ":" + fromTo[0].substring(fromTo[0].length()-2,fromTo[0].length()) + "-" + fromTo[1].substring(0,fromTo[1].length()-2) + ":" + fromTo[1].substring(fromTo[1].length()-2,fromTo[1].length()));

            int model = Integer.valueOf(timeStringArray[1]).intValue();
            modelTV.setTag(model);
            modelTV.setText(StringConstant.getModelNameResource(model));
        }

        timeTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FromToHourMinuteTimePickerDialog dateTimePickerDialog = new FromToHourMinuteTimePickerDialog(TerminalContextualModelTimeActivity.this, new FromToHourMinuteTimePickerDialog.DateTimeChosenListener() {
                    @Override
                    public void onDateTimeChosen(int fromHour, int fromMinute, int toHour, int toMinute) {
                        // Ranges cannot wrap past midnight: 11:00-09:00 and 10:30-10:30 are both
                        // rejected.
                        if(fromHour > toHour || (fromHour == toHour && fromMinute >= toMinute)) {
                            showShortToast(R.string.toast_contextual_model_time_not_allow);
                        } else {
                            // Zero-pads each field, so 9, 5, 13, 0 becomes "09:05-13:00", the same
                            // form the rest of the code parses back.
                            String inputTxt = (fromHour < 10?("0" + fromHour):fromHour) + ":"
                                    + (fromMinute < 10?("0"+fromMinute):fromMinute) + "-"
                                    + (toHour < 10?("0"+toHour):toHour) + ":"
                                    + (toMinute < 10?("0"+toMinute):toMinute);
                            if(isTimeRepeat(itemView, inputTxt)) {
                                showShortToast(R.string.toast_contextual_model_time_repeat);
                            } else {
                                timeTV.setText(inputTxt);
                            }
                        }
                    }
                });
                // Opens the picker on the row's current times, parsed back from the label text.
                String[] fromTo = timeTV.getText().toString().split("-");
                String[] fromHm = fromTo[0].split(":");
                String[] toHm = fromTo[1].split(":");
                dateTimePickerDialog.updateDateTime(Integer.valueOf(fromHm[0]), Integer.valueOf(fromHm[1]), Integer.valueOf(toHm[0]), Integer.valueOf(toHm[1]));
                dateTimePickerDialog.show();
            }
        });
        modelTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                new ContextualModelUsedSetDialog(TerminalContextualModelTimeActivity.this,((Integer)modelTV.getTag()).intValue(),modelString,type) {
                    @Override
                    public void submit(int index) {
                        dismiss();
                        modelTV.setTag(index);
                        modelTV.setText(StringConstant.getModelNameResource(index));
                    }
                }.show();
            }
        });

        // Removing the row from btLayout on delete also takes it out of later overlap checks and
        // out of save.
        btLayout.addView(itemView);
        itemView.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                btLayout.removeView(itemView);
            }
        });
    }

    /**
     * Converts both ranges to minutes since midnight and reports whether the new range overlaps
     * any other row.
     */
    private boolean isTimeRepeat(LinearLayout itemView, String inputTxt) {
        String[] fromTo1 = inputTxt.split("-");
        String[] fromHm1 = fromTo1[0].split(":");
        String[] toHm1 = fromTo1[1].split(":");
        int fromMinutes1 = Integer.valueOf(fromHm1[0])*60+Integer.valueOf(fromHm1[1]);
        int toMinutes1 = Integer.valueOf(toHm1[0])*60+Integer.valueOf(toHm1[1]);

        // A zero-length range is never treated as overlapping.
        if(fromMinutes1 == toMinutes1) {
            return false;
        }

        int c = btLayout.getChildCount();
        for(int i=0;i<c;i++) {
            LinearLayout iv = (LinearLayout) btLayout.getChildAt(i);
            // Skips the row being edited so that its old range does not block a new one.
            if(iv != itemView) {
                TextView time2 = (TextView) iv.findViewById(R.id.txt1);
                String[] fromTo2 = time2.getText().toString().split("-");

                String[] fromHm2 = fromTo2[0].split(":");
                String[] toHm2 = fromTo2[1].split(":");
                int fromMinutes2 = Integer.valueOf(fromHm2[0])*60+Integer.valueOf(fromHm2[1]);
                int toMinutes2 = Integer.valueOf(toHm2[0])*60+Integer.valueOf(toHm2[1]);

                // Rows still at a zero-length range, such as unedited new rows, are ignored.
                if(fromMinutes2 != toMinutes2) {
                    // Ranges are half-open, so ends may touch: 08:00-10:00 against 10:00-12:00
                    // gives 600 > 600 false, while 09:00-11:00 against 10:00-12:00 gives 660 > 600
                    // and 540 < 720, an overlap.
                    if(toMinutes1 > fromMinutes2) {
                        if(fromMinutes1 < toMinutes2) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds the result string and returns it only when at least one weekday is selected.
     */
    private void save() {
        String value = "";
        int k=0;
        int c = btLayout.getChildCount();
        for(;k<c;k++) {
            LinearLayout iv = (LinearLayout) btLayout.getChildAt(k);
            TextView time = (TextView) iv.findViewById(R.id.txt1);
            String t = time.getText().toString();
            String[] fromTo = t.split("-");
            // Drops rows whose start equals their end, but k still advances, so the position
            // numbers of the rows kept can skip.
            if(!fromTo[0].equals(fromTo[1])) {
                if(value.length() > 0) {
                    value += "@";
                }
                // Each entry reads "HHMM-HHMM,model,x,position"; the x is a placeholder that is
                // replaced per weekday below.
                value += t.replaceAll(":","") + "," + iv.findViewById(R.id.txt2).getTag().toString() + ",x," + (k+1);
            }
        }
        if(value.length() > 0) {
            value += "@";
        }
        // After the loop k equals the row count, so with one row 08:00-12:00 of model 2 and
        // fallback 3, value becomes "0800-1200,2,x,1@2400-2400,3,x,2".
        value += "2400-2400," + otherTxt2.getTag().toString() + ",x," + (k+1);

        boolean hasWeekDayCheck = false;
        String indexAll = "";
        String valueAll = "";
        int l = weekDayTxts.length;
        for(int i=0;i<l;i++) {
            if((Integer)weekDayTxts[i].getTag() == 1) {
                hasWeekDayCheck = true;
                if(indexAll.length() > 0) {
                    indexAll += "@@";
                }
                indexAll += i;
                if(valueAll.length() > 0) {
                    valueAll += "@@";
                }
                // Every 'x' becomes the 1-based day number, so day index 2 yields
                // "0800-1200,2,3,1@2400-2400,3,3,2"; copies for the days are joined with "@@".
                valueAll += value.replaceAll("x",""+(i+1));

            }
        }
        // With no day selected the screen stays open and only a toast is shown.
        if(!hasWeekDayCheck) {
            showShortToast(R.string.toast_need_choose_weekday_to_copy);
        } else{
            Intent data = new Intent();
            data.putExtra("value", valueAll);
            // indexAll lists the 0-based selected days, for example "0@@2", in the same order as
            // the copies in valueAll.
            data.putExtra("index", indexAll);
            setResult(TerminalContextualModelActivity.RESULT_CODE_TIME_SET, data);
            finish();
        }
    }
}
