/*
 * Lets the user view and edit a terminal's settings, which are loaded from and saved to a server.
 * onCreate binds the views, wires the listeners and hides or shows the optional rows by the
 * "systemsettingtype" extra, then calls getSystemSetting. That request fills the screen through
 * initView, which stores each on/off state as an Integer tag of 0 or 1 on its switch image. The
 * rows' alarms, picked weekdays and ring ids also live in view tags. setSystemSetting later reads
 * all these tags back and posts them in one request, so every tag must be set before it runs.
 */
package com.melbeno.main;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.app.WaitDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.widget.ClockSettingSetDialog;
import com.melbeno.widget.SingleListBoxDialog;
import com.melbeno.widget.SingleListBoxDialog.OnDataSelectListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 终端系统设置
 */
public class TerminalSystemSettingActivity extends WaitDialogActivity {

    // 视图数据结构说明
    // [0]: 整体布局LinearLayout   [1]: 闹钟图标ImageView   [2]: 时间TextView
    // [3]: 星期TextView     [4]: 开关按钮ImageView

    private LinearLayout waitingLL, showLayout;
    private TextView refreshTV;
    private ProgressBar waitingPB;


    /**
     * Each switch keeps its state as an Integer tag, 1 for on and 0 for off. initView sets the tag
     * and initSwitchListener flips it; both must stay in step with the set_open or set_close
     * image.
     */
    private ImageView fireWall1OpenSwitch, fireWall2OpenSwitch, fireWall4OpenSwitch, lostRobNoticeOpenSwitch, noManGetCallOpenSwitch, lowPowerNoticeFamilyOpenSwitch, turnOffNeedPwdOpenSwitch, tAdd;
    private ImageView studyForbiddenSendMsgOpenSwitch, powerOffSendMsgOpenSwitch;
    private Button submitB;
    /**
     * One array per alarm row, in the order of the alarm entries in the clock setting string. Row
     * index i is written as the leading index of entry i on save, so the order must not change.
     */
    private List<Object[]> clockViewsList = new ArrayList<Object[]>();
    private TextView autoOffScreenTxt;
    private ImageView autoOffScreenImg;
    /**
     * Raw seconds value sent as autoOffScreen, kept apart from the shown label, which has the
     * seconds suffix added.
     */
    private String autoOffScreenValue;
    private LinearLayout soakingNoticeLL, dropNoticeFamilyLL;
    private ImageView soakingNoticeOpenSwitch, dropNoticeFamilyOpenSwitch;
    /**
     * WEEK_DAY_TXT is indexed like Calendar.DAY_OF_WEEK minus one, so Sunday is 0.
     * clockSettingPart1 keeps the server's alarm entries as loaded, so rows the user never showed
     * can be sent back unchanged.
     */
    private String[] WEEK_DAY_TXT, clockSettingPart1;
    /**
     * Weekday bit for each WEEK_DAY_TXT index: Sunday is 64 and Monday to Saturday are 1 to 32, so
     * a set of days is the OR of these bits.
     */
    private int[] WEEK_DAY_VALUE;
    private

    LinearLayout studyForbiddenSendMsgLL, powerOffSendMsgLL, fireWall4LL;

    /**
     * Picks which optional rows are shown and which extra fields are sent: 2, 3 and 4 have their
     * own sets, and any other value, including the default 1, hides all five optional rows.
     */
    private int systemSettingType;
    /**
     * Text after the "~@~@~@" separator of the loaded clock setting, appended unchanged on save;
     * it stays empty if the server sent no separator.
     */
    private String clockSettingPart2 = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the views are bound because it decides the row visibility set further down.
        systemSettingType = getIntent().getIntExtra("systemsettingtype", 1);
        setContentView(R.layout.terminalsystemsetting);
        WEEK_DAY_TXT = new String[]{getResources().getString(R.string.weekday_ab_sun), getResources().getString(R.string.weekday_ab_mon), getResources().getString(R.string.weekday_ab_tue), getResources().getString(R.string.weekday_ab_wed), getResources().getString(R.string.weekday_ab_thu), getResources().getString(R.string.weekday_ab_fri), getResources().getString(R.string.weekday_ab_sat)};
        // Same order as WEEK_DAY_TXT, so WEEK_DAY_VALUE[k] is the bit for the label
        // WEEK_DAY_TXT[k].
        WEEK_DAY_VALUE = new int[]{64, 1, 2, 4, 8, 16, 32};
        // Hides the soft keyboard when a touch starts anywhere in the scroll area.
        findViewById(R.id.scrolllayout).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Returning false leaves the event unconsumed, so the scroll view still scrolls
                // and its children still get clicks.
                return false;
            }
        });

        // 顶部标题部分
        TextView headtitle = (TextView) findViewById(R.id.headtitle);
        headtitle.setText(R.string.title_system_set);
        headtitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        ImageView headback = (ImageView) findViewById(R.id.headback);
        headback.setVisibility(View.VISIBLE);
        headback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        // 等待部分视图
        waitingLL = (LinearLayout) findViewById(R.id.waitingLayout);
        showLayout = (LinearLayout) findViewById(R.id.showlayout);
        refreshTV = (TextView) findViewById(R.id.waitingFailText);
        waitingPB = (ProgressBar) findViewById(R.id.statusWaiting);
        refreshTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getSystemSetting();
            }
        });

        // 防火墙1
        fireWall1OpenSwitch = (ImageView) findViewById(R.id.fireWall1OpenSwitch);
        initSwitchListener(fireWall1OpenSwitch);

        // 防火墙2
        fireWall2OpenSwitch = (ImageView) findViewById(R.id.fireWall2OpenSwitch);
        initSwitchListener(fireWall2OpenSwitch);

        // 防火墙4
        fireWall4LL = (LinearLayout) findViewById(R.id.fireWall4LL);
        fireWall4OpenSwitch = (ImageView) findViewById(R.id.fireWall4OpenSwitch);
        initSwitchListener(fireWall4OpenSwitch);

        // 丢失/被盗提醒
        lostRobNoticeOpenSwitch = (ImageView) findViewById(R.id.lostRobNoticeOpenSwitch);
        initSwitchListener(lostRobNoticeOpenSwitch);

        // 无人接听设置
        noManGetCallOpenSwitch = (ImageView) findViewById(R.id.noManGetCallOpenSwitch);
        initSwitchListener(noManGetCallOpenSwitch);

        // 低电量通知家长
        lowPowerNoticeFamilyOpenSwitch = (ImageView) findViewById(R.id.lowPowerNoticeFamilyOpenSwitch);
        initSwitchListener(lowPowerNoticeFamilyOpenSwitch);

        // 关机需要密码
        turnOffNeedPwdOpenSwitch = (ImageView) findViewById(R.id.turnOffNeedPwdOpenSwitch);
        initSwitchListener(turnOffNeedPwdOpenSwitch);

        // 学习禁用时向家长发送信息
        studyForbiddenSendMsgLL = (LinearLayout) findViewById(R.id.studyForbiddenSendMsgLL);
        studyForbiddenSendMsgOpenSwitch = (ImageView) findViewById(R.id.studyForbiddenSendMsgOpenSwitch);
        initSwitchListener(studyForbiddenSendMsgOpenSwitch);

        // 关机时向家长发送信息
        powerOffSendMsgLL = (LinearLayout) findViewById(R.id.powerOffSendMsgLL);
        powerOffSendMsgOpenSwitch = (ImageView) findViewById(R.id.powerOffSendMsgOpenSwitch);
        initSwitchListener(powerOffSendMsgOpenSwitch);

        // 闹钟部分
        tAdd = (ImageView) findViewById(R.id.tAdd);
        clockViewsList.add(new Object[]{findViewById(R.id.clockLL1), findViewById(R.id.clockIcon1), findViewById(R.id.clockTime1), findViewById(R.id.weekDayTxt1), findViewById(R.id.clockOC1)});
        clockViewsList.add(new Object[]{findViewById(R.id.clockLL2), findViewById(R.id.clockIcon2), findViewById(R.id.clockTime2), findViewById(R.id.weekDayTxt2), findViewById(R.id.clockOC2)});
        clockViewsList.add(new Object[]{findViewById(R.id.clockLL3), findViewById(R.id.clockIcon3), findViewById(R.id.clockTime3), findViewById(R.id.weekDayTxt3), findViewById(R.id.clockOC3)});
        // Today's index into the weekday arrays; on a Sunday DAY_OF_WEEK is 1, giving 0 and the
        // bit 64.
        int weekDayIndex = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        final int l = clockViewsList.size();
        for (int i = 0; i < l; i++) {
            Object[] ob = clockViewsList.get(i);
            final ImageView clockIcon = (ImageView) ob[1];

            final TextView clockTime = (TextView) ob[2];
            final TextView weekDayTxt = (TextView) ob[3];
            final ImageView clockOC = (ImageView) ob[4];
            // Ring id 0 until initView or the dialog sets another; the dialog reads this tag, so
            // it must be an Integer.
            clockIcon.setTag(0);
            OnClickListener clockListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog opens with the row's current time text, weekday bit mask and ring
                    // id, so a second edit starts from the first one's result.
                    new ClockSettingSetDialog(TerminalSystemSettingActivity.this, clockTime.getText().toString(), (Integer) weekDayTxt.getTag(), (Integer) clockIcon.getTag()) {
                        @Override
                        public void submit(String clockTimeValue, int weekDay, int ringId) {
                            // A mask of 0 means no day was ticked; the dialog stays open so the
                            // user can pick one.
                            if (weekDay == 0) {
                                showShortToast(R.string.toast_need_choose_weekday);
                            } else {
                                dismiss();
                                clockIcon.setTag(ringId);
                                clockTime.setText(clockTimeValue);
                                weekDayTxt.setTag(weekDay);
                                // For example, a mask of 65 (64 | 1) shows WEEK_DAY_TXT[0] and
                                // WEEK_DAY_TXT[1] joined by a space.
                                weekDayTxt.setText(getWeekDayShowText(weekDay));
                            }
                        }
                    }.show();
                }
            };
            // Defaults for a row with no server data: 00:00, today's single weekday bit, and
            // switched on (tag 1 below).
            clockTime.setText("00:00");
            clockTime.setOnClickListener(clockListener);
            weekDayTxt.setTag(WEEK_DAY_VALUE[weekDayIndex]);
            weekDayTxt.setText(WEEK_DAY_TXT[weekDayIndex]);
            weekDayTxt.setOnClickListener(clockListener);
            clockOC.setTag(1);
            clockOC.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the whole row between on and off: the tag, the switch image, the
                    // alarm icon and greyed text colours change together.
                    if ((Integer) clockOC.getTag() == 1) {
                        clockOC.setImageResource(R.drawable.set_close);
                        clockOC.setTag(0);
                        weekDayTxt.setTextColor(0xffdddddd);
                        clockIcon.setImageResource(R.drawable.clock_close);
                        clockTime.setTextColor(0xffdddddd);
                    } else {
                        clockOC.setImageResource(R.drawable.set_open);
                        clockOC.setTag(1);
                        weekDayTxt.setTextColor(0xff636363);
                        clockIcon.setImageResource(R.drawable.clock_open);
                        clockTime.setTextColor(0xff000000);
                    }
                }
            });
        }
        tAdd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reveals the first hidden alarm row, so rows always open in list order.
                boolean open = false;
                final int l = clockViewsList.size();
                for (int i = 0; i < l; i++) {
                    Object[] ob = clockViewsList.get(i);
                    LinearLayout clockLL = (LinearLayout) ob[0];
                    if (clockLL.getVisibility() == View.GONE) {
                        open = true;
                        clockLL.setVisibility(View.VISIBLE);
                        break;
                    }
                }
                if (!open) {
                    // No hidden row is left; the toast names the maximum, which is the row count,
                    // 3.
                    showShortToast(getResources().getString(R.string.toast_clock_set_max, clockViewsList.size()));
                }
            }
        });

        // 自动息屏时间
        autoOffScreenTxt = (TextView) findViewById(R.id.autoOffScreenTxt);
        autoOffScreenImg = (ImageView) findViewById(R.id.autoOffScreenImg);
        // Each entry is {value sent to the server, label shown}, for example {"10", "10" plus the
        // seconds string}.
        final List<String[]> autoOffScreenValues = new ArrayList<String[]>();
        autoOffScreenValues.add(new String[]{"5", "5" + getResources().getString(R.string.second)});
        autoOffScreenValues.add(new String[]{"10", "10" + getResources().getString(R.string.second)});
        autoOffScreenValues.add(new String[]{"15", "15" + getResources().getString(R.string.second)});
        autoOffScreenValues.add(new String[]{"20", "20" + getResources().getString(R.string.second)});
        autoOffScreenValues.add(new String[]{"25", "25" + getResources().getString(R.string.second)});
        autoOffScreenValues.add(new String[]{"30", "30" + getResources().getString(R.string.second)});
        OnClickListener autoOffScreenListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                new SingleListBoxDialog(TerminalSystemSettingActivity.this, new OnDataSelectListener() {
                    @Override
                    public void onDataSelect(String[] data) {
                        // The label is shown and the raw value kept; setSystemSetting sends
                        // autoOffScreenValue, not the text.
                        autoOffScreenTxt.setText(data[1]);
                        autoOffScreenValue = data[0];
                    }
                }, autoOffScreenValues).show();
            }
        };
        autoOffScreenTxt.setOnClickListener(autoOffScreenListener);
        autoOffScreenImg.setOnClickListener(autoOffScreenListener);


        // 浸水提醒
        soakingNoticeLL = (LinearLayout) findViewById(R.id.soakingNoticeLL);
        soakingNoticeOpenSwitch = (ImageView) findViewById(R.id.soakingNoticeOpenSwitch);
        initSwitchListener(soakingNoticeOpenSwitch);

        // 摔落提醒家长
        dropNoticeFamilyLL = (LinearLayout) findViewById(R.id.dropNoticeFamilyLL);
        dropNoticeFamilyOpenSwitch = (ImageView) findViewById(R.id.dropNoticeFamilyOpenSwitch);
        initSwitchListener(dropNoticeFamilyOpenSwitch);

        // Type 2 shows fire wall 4, soaking and drop; 3 shows all five optional rows; 4 shows fire
        // wall 4, study and power off; any other type hides them all. setSystemSetting sends the
        // matching extra fields per type.
        if (systemSettingType == 2) {
            fireWall4LL.setVisibility(View.VISIBLE);
            soakingNoticeLL.setVisibility(View.VISIBLE);
            dropNoticeFamilyLL.setVisibility(View.VISIBLE);
            studyForbiddenSendMsgLL.setVisibility(View.GONE);
            powerOffSendMsgLL.setVisibility(View.GONE);
        } else if (systemSettingType == 3) {
            fireWall4LL.setVisibility(View.VISIBLE);
            soakingNoticeLL.setVisibility(View.VISIBLE);
            dropNoticeFamilyLL.setVisibility(View.VISIBLE);
            studyForbiddenSendMsgLL.setVisibility(View.VISIBLE);
            powerOffSendMsgLL.setVisibility(View.VISIBLE);
        } else if (systemSettingType == 4) {
            fireWall4LL.setVisibility(View.VISIBLE);
            soakingNoticeLL.setVisibility(View.GONE);
            dropNoticeFamilyLL.setVisibility(View.GONE);
            studyForbiddenSendMsgLL.setVisibility(View.VISIBLE);
            powerOffSendMsgLL.setVisibility(View.VISIBLE);
        } else {
            fireWall4LL.setVisibility(View.GONE);
            soakingNoticeLL.setVisibility(View.GONE);
            dropNoticeFamilyLL.setVisibility(View.GONE);
            studyForbiddenSendMsgLL.setVisibility(View.GONE);
            powerOffSendMsgLL.setVisibility(View.GONE);
        }
        submitB = (Button) findViewById(R.id.submit);
        submitB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setSystemSetting();
            }
        });

        // The first load runs last, once every view it fills and every listener is in place.
        getSystemSetting();
    }

    /**
     * Flips the switch between tag 1 with set_open and tag 0 with set_close. The tag must already
     * hold an Integer, which initView supplies; an unset tag would fail on the cast.
     */
    private void initSwitchListener(final ImageView imageView) {
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if ((Integer) imageView.getTag() == 1) {
                    imageView.setTag(0);
                    imageView.setImageResource(R.drawable.set_close);
                } else {
                    imageView.setTag(1);
                    imageView.setImageResource(R.drawable.set_open);
                }
            }
        });
    }

    /**
     * Shows the waiting view, asks the server for the settings, and then either shows the filled
     * form or the tappable retry text.
     */
    private void getSystemSetting() {
        waitingLL.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);
        refreshTV.setVisibility(View.GONE);
        waitingPB.setVisibility(View.VISIBLE);
        // The application's token map carries the shared request fields; "s" picks the server
        // action.
        Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(TerminalSystemSettingActivity.this);
        paramsMap.put("s", "getSystemSetting");
        new GKHttp(TerminalSystemSettingActivity.this).requestReJSONObjectAsync("https://app-server.example/app/api/api.app", false, 0, paramsMap, new GKHttp.AsyncCallBack<JSONObject>() {

            @Override
            public void onHttpReturn(JSONObject result) {
                // No result at all, such as a failed connection: the spinner stops and the retry
                // text appears, while the form stays hidden.
                if (result == null) {
                    showShortToast(R.string.toast_http_fail2);
                    waitingPB.setVisibility(View.GONE);
                    refreshTV.setVisibility(View.VISIBLE);
                } else if (HttpReturnJsonUtil.isSuccess(result)) {
                    // The waiting view is hidden before parsing; if parsing fails the catch below
                    // brings it back with the retry text.
                    waitingLL.setVisibility(View.GONE);
                    try {
                        initView(result);
                        showLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        // A missing or mistyped key makes initView throw; the form is left hidden
                        // so the user cannot edit a half-filled form and save it.
                        showShortToast(R.string.toast_http_fail2);
                        waitingLL.setVisibility(View.VISIBLE);
                        waitingPB.setVisibility(View.GONE);
                        refreshTV.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The server answered with an error code; getErrorMsg maps that code to the
                    // message shown.
                    showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
                    waitingPB.setVisibility(View.GONE);
                    refreshTV.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Copies one server result into the views and tags. Every key below is read with getInt or
     * getString and throws JSONException if absent, so all of them must be present even for types
     * whose rows are hidden.
     */
    private void initView(JSONObject result) throws JSONException {
        int comunicationFireWall = result.getInt("comunicationFireWall");
        String lostRobNotice = result.getString("lostRobNotice"), noManGetCallSet = result.getString("noManGetCallSet"), lowPowerNoticeFamily = result.getString("lowPowerNoticeFamily"), turnOffNeedPwd = result.getString("turnOffNeedPwd"), clockSetting = result.getString("clockSetting"), autoOffScreen = result.getString("autoOffScreen");
        String dropNoticeFamily = result.getString("dropNoticeFamily"), soakingNotice = result.getString("soakingNotice");

        String studyForbiddenSendMsg = result.getString("studyForbiddenSendMsg"), powerOffSendMsg = result.getString("powerOffSendMsg");
        // comunicationFireWall is a bit mask: 1, 2 and 4 drive the three fire wall switches. For
        // example, 5 turns on switches 1 and 4 and turns off switch 2.
        if ((comunicationFireWall & 1) == 1) {
            fireWall1OpenSwitch.setTag(1);
            fireWall1OpenSwitch.setImageResource(R.drawable.set_open);
        } else {
            fireWall1OpenSwitch.setTag(0);
            fireWall1OpenSwitch.setImageResource(R.drawable.set_close);
        }

        if ((comunicationFireWall & 2) == 2) {
            fireWall2OpenSwitch.setTag(1);
            fireWall2OpenSwitch.setImageResource(R.drawable.set_open);
        } else {
            fireWall2OpenSwitch.setTag(0);
            fireWall2OpenSwitch.setImageResource(R.drawable.set_close);
        }

        if ((comunicationFireWall & 4) == 4) {
            fireWall4OpenSwitch.setTag(1);
            fireWall4OpenSwitch.setImageResource(R.drawable.set_open);
        } else {
            fireWall4OpenSwitch.setTag(0);
            fireWall4OpenSwitch.setImageResource(R.drawable.set_close);
        }

        // Only the exact string "1" counts as on; any other value, or a missing value, gives off.
        if ("1".equals(lostRobNotice)) {
            lostRobNoticeOpenSwitch.setTag(1);
            lostRobNoticeOpenSwitch.setImageResource(R.drawable.set_open);
        } else {
            lostRobNoticeOpenSwitch.setTag(0);
            lostRobNoticeOpenSwitch.setImageResource(R.drawable.set_close);
        }

        if ("1".equals(noManGetCallSet)) {
            noManGetCallOpenSwitch.setTag(1);
            noManGetCallOpenSwitch.setImageResource(R.drawable.set_open);
        } else {
            noManGetCallOpenSwitch.setTag(0);
            noManGetCallOpenSwitch.setImageResource(R.drawable.set_close);
        }

        if ("1".equals(lowPowerNoticeFamily)) {
            lowPowerNoticeFamilyOpenSwitch.setTag(1);
            lowPowerNoticeFamilyOpenSwitch.setImageResource(R.drawable.set_open);
        } else {
            lowPowerNoticeFamilyOpenSwitch.setTag(0);
            lowPowerNoticeFamilyOpenSwitch.setImageResource(R.drawable.set_close);
        }

        if ("1".equals(turnOffNeedPwd)) {
            turnOffNeedPwdOpenSwitch.setTag(1);
            turnOffNeedPwdOpenSwitch.setImageResource(R.drawable.set_open);
        } else {
            turnOffNeedPwdOpenSwitch.setTag(0);
            turnOffNeedPwdOpenSwitch.setImageResource(R.drawable.set_close);
        }

        if ("1".equals(studyForbiddenSendMsg)) {
            studyForbiddenSendMsgOpenSwitch.setTag(1);
            studyForbiddenSendMsgOpenSwitch.setImageResource(R.drawable.set_open);
        } else {
            studyForbiddenSendMsgOpenSwitch.setTag(0);
            studyForbiddenSendMsgOpenSwitch.setImageResource(R.drawable.set_close);
        }

        if ("1".equals(powerOffSendMsg)) {
            powerOffSendMsgOpenSwitch.setTag(1);
            powerOffSendMsgOpenSwitch.setImageResource(R.drawable.set_open);
        } else {
            powerOffSendMsgOpenSwitch.setTag(0);
            powerOffSendMsgOpenSwitch.setImageResource(R.drawable.set_close);
        }

        // The clock setting is "entries~@~@~@tail". The tail is kept for saving, and the entries
        // are split on "$%$%$%"; split takes a regex, so the "$" signs are escaped here.
        String[] clockSettingParts = clockSetting.split("~@~@~@");
        if (clockSettingParts.length > 1) {
            clockSettingPart2 = clockSettingParts[1];
        }
        clockSettingPart1 = clockSettingParts[0].split("\\$%\\$%\\$%");
        try {
            final int cspLength = clockSettingPart1.length;
            int l = clockViewsList.size();
            // Stops at whichever is shorter, the rows or the entries; extra entries beyond three
            // stay only in clockSettingPart1.
            for (int i = 0; i < l && i < cspLength; i++) {
                // Each entry is "index,open,time,weekday,ring", for example "0,1,07:30,129,2":
                // open, 07:30, weekday 129, ring 2. Field 0 is not read, since the row comes from
                // the position i.
                String[] cspValues = clockSettingPart1[i].split(",");
                int isOpen = Integer.valueOf(cspValues[1]);
                String clockTimeValue = cspValues[2];
                int weekDayValue = Integer.valueOf(cspValues[3]);
                int ringId = Integer.valueOf(cspValues[4]);
                // Weekday fields carry 128 on top of the day mask; the first entry with 128 or
                // less ends the loop, and it and all later rows keep their defaults.
                if (weekDayValue <= 128) {
                    break;
                }
                Object[] ob = clockViewsList.get(i);
                LinearLayout clockLL = (LinearLayout) ob[0];
                ImageView clockIcon = (ImageView) ob[1];
                TextView clockTime = (TextView) ob[2];
                TextView weekDayTxt = (TextView) ob[3];
                ImageView clockOC = (ImageView) ob[4];
                clockLL.setVisibility(View.VISIBLE);
                // With the sample entry, the ring tag becomes 2 and the row shows as open.
                clockIcon.setTag(ringId);
                if (isOpen == 1) {
                    clockOC.setImageResource(R.drawable.set_open);
                    clockOC.setTag(1);
                    weekDayTxt.setTextColor(0xff636363);
                    clockIcon.setImageResource(R.drawable.clock_open);
                    clockTime.setTextColor(0xff000000);
                } else {
                    clockOC.setImageResource(R.drawable.set_close);
                    clockOC.setTag(0);
                    weekDayTxt.setTextColor(0xffdddddd);
                    clockIcon.setImageResource(R.drawable.clock_close);
                    clockTime.setTextColor(0xffdddddd);
                }
                clockTime.setText(clockTimeValue);
                // The 128 offset is removed, so 129 becomes the mask 1, shown as WEEK_DAY_TXT[1];
                // setSystemSetting adds 128 back.
                weekDayTxt.setTag(weekDayValue - 128);
                weekDayTxt.setText(getWeekDayShowText(weekDayValue - 128));
            }
        } catch (Exception e) {
        } // 保持界面显示不受闹钟拆分错误影响

        // The text is built by adding the seconds string to the raw value, the same way the picker
        // labels are built.
        autoOffScreenValue = autoOffScreen;
        autoOffScreenTxt.setText(autoOffScreen + getResources().getString(R.string.second));

        // 浸水提醒
        if ("1".equals(soakingNotice)) {
            soakingNoticeOpenSwitch.setTag(1);
            soakingNoticeOpenSwitch.setImageResource(R.drawable.set_open);
        } else {
            soakingNoticeOpenSwitch.setTag(0);
            soakingNoticeOpenSwitch.setImageResource(R.drawable.set_close);
        }

        // 摔落提醒家长
        if ("1".equals(dropNoticeFamily)) {
            dropNoticeFamilyOpenSwitch.setTag(1);
            dropNoticeFamilyOpenSwitch.setImageResource(R.drawable.set_open);
        } else {
            dropNoticeFamilyOpenSwitch.setTag(0);
            dropNoticeFamilyOpenSwitch.setImageResource(R.drawable.set_close);
        }
    }

    /**
     * Turns a weekday bit mask into space-separated labels, starting with Sunday (64) and then
     * Monday to Saturday (1 to 32). Bits above 64, or none at all, give no text; for example 0
     * gives an empty string and 96 (64 | 32) gives WEEK_DAY_TXT[0] then WEEK_DAY_TXT[6].
     */
    private String getWeekDayShowText(int weekDays) {
        String showText = "";
        if ((weekDays & 64) == 64) {
            showText = WEEK_DAY_TXT[0];
        }
        if ((weekDays & 1) == 1) {
            // A space goes in only after an earlier label, so the text never starts with one.
            if (showText.length() > 0) {
                showText = showText + " ";
            }
            showText = showText + WEEK_DAY_TXT[1];
        }
        if ((weekDays & 2) == 2) {
            if (showText.length() > 0) {
                showText = showText + " ";
            }
            showText = showText + WEEK_DAY_TXT[2];
        }
        if ((weekDays & 4) == 4) {
            if (showText.length() > 0) {
                showText = showText + " ";
            }
            showText = showText + WEEK_DAY_TXT[3];
        }
        if ((weekDays & 8) == 8) {
            if (showText.length() > 0) {
                showText = showText + " ";
            }
            showText = showText + WEEK_DAY_TXT[4];
        }
        if ((weekDays & 16) == 16) {
            if (showText.length() > 0) {
                showText = showText + " ";
            }
            showText = showText + WEEK_DAY_TXT[5];
        }
        if ((weekDays & 32) == 32) {
            if (showText.length() > 0) {
                showText = showText + " ";
            }
            showText = showText + WEEK_DAY_TXT[6];
        }
        return showText;
    }

    /**
     * Rebuilds every server field from the view tags and posts them. It reads
     * clockSettingPart1.length, so initView must have run first, and every switch tag must hold an
     * Integer.
     */
    private void setSystemSetting() {
        Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(TerminalSystemSettingActivity.this);
        paramsMap.put("s", "setSystemSetting");

        // Rebuilds the mask initView split up, for example switches 1 and 4 on give 1 + 4 = 5. Bit
        // 4 is added whatever the type, even when its row is hidden.
        int comunicationFireWall = 0;
        if (1 == (Integer) fireWall1OpenSwitch.getTag()) {
            comunicationFireWall += 1;
        }
        if (1 == (Integer) fireWall2OpenSwitch.getTag()) {
            comunicationFireWall += 2;
        }
        if (1 == (Integer) fireWall4OpenSwitch.getTag()) {
            comunicationFireWall += 4;
        }

        paramsMap.put("comunicationFireWall", "" + comunicationFireWall);
        // The tag is 0 or 1, so toString gives "0" or "1", the form initView checks for.
        paramsMap.put("lostRobNotice", lostRobNoticeOpenSwitch.getTag().toString());
        paramsMap.put("noManGetCallSet", noManGetCallOpenSwitch.getTag().toString());
        paramsMap.put("lowPowerNoticeFamily", lowPowerNoticeFamilyOpenSwitch.getTag().toString());
        paramsMap.put("turnOffNeedPwd", turnOffNeedPwdOpenSwitch.getTag().toString());

        // Writes entries in the same format initView parses, joined by "$%$%$%", with the leading
        // index equal to the entry position.
        String clockSetting = "";
        int j = 0;
        final int cspLength = clockSettingPart1.length;
        final int l = clockViewsList.size();
        for (; j < l; j++) {
            Object[] ob = clockViewsList.get(j);
            LinearLayout clockLL = (LinearLayout) ob[0];
            // The separator goes before every entry except the first, so n entries get n - 1
            // separators.
            if (clockSetting.length() > 0) {
                clockSetting += "$%$%$%";
            }
            // A shown row is written from its tags, with 128 added to the weekday mask. A mask of
            // 1 goes out as 129, so initView will not stop at it.
            if (clockLL.getVisibility() == View.VISIBLE) {
                ImageView clockIcon = (ImageView) ob[1];
                TextView clockTime = (TextView) ob[2];
                TextView weekDayTxt = (TextView) ob[3];
                ImageView clockOC = (ImageView) ob[4];
                clockSetting += j + "," + clockOC.getTag().toString() + "," + clockTime.getText().toString() + "," + ((Integer) weekDayTxt.getTag() + 128) + "," + clockIcon.getTag().toString();
            } else {
                // A hidden row keeps the server's entry for that slot if one was loaded; otherwise
                // a default entry that is off, at 00:00, with weekday field 1 is written.
                if (j < cspLength) {
                    clockSetting += clockSettingPart1[j];
                } else {
                    clockSetting += j + ",0,00:00,1,0";
                }
            }
        }
        // Carries j on from the row loop and fills slots 3 and 4 the same way, so five entries are
        // always sent: loaded ones are kept, and missing ones get the default.
        for (; j < 5; j++) { // 闹钟项不够5个则补充
            if (clockSetting.length() > 0) {
                clockSetting += "$%$%$%";
            }
            if (j < cspLength) {
                clockSetting += clockSettingPart1[j];
            } else {
                clockSetting += j + ",0,00:00,1,0";
            }
        }
        // The saved tail, possibly empty, is added after the separator so that part goes back
        // unchanged.
        clockSetting += "~@~@~@" + clockSettingPart2;
        paramsMap.put("clockSetting", clockSetting);
        paramsMap.put("autoOffScreen", "" + autoOffScreenValue);
        // Sends only the fields whose rows the type shows, the same split as the visibility block
        // in onCreate; other types send none of these four fields.
        if (systemSettingType == 2) {
            paramsMap.put("dropNoticeFamily", dropNoticeFamilyOpenSwitch.getTag().toString());
            paramsMap.put("soakingNotice", soakingNoticeOpenSwitch.getTag().toString());
        } else if (systemSettingType == 3) {
            paramsMap.put("dropNoticeFamily", dropNoticeFamilyOpenSwitch.getTag().toString());
            paramsMap.put("soakingNotice", soakingNoticeOpenSwitch.getTag().toString());
            paramsMap.put("studyForbiddenSendMsg", studyForbiddenSendMsgOpenSwitch.getTag().toString());
            paramsMap.put("powerOffSendMsg", powerOffSendMsgOpenSwitch.getTag().toString());
        } else if (systemSettingType == 4) {
            paramsMap.put("studyForbiddenSendMsg", studyForbiddenSendMsgOpenSwitch.getTag().toString());
            paramsMap.put("powerOffSendMsg", powerOffSendMsgOpenSwitch.getTag().toString());
        }
        // The response only leads to a toast; the screen is not reloaded, so the views keep what
        // the user set.
        new GKHttp(TerminalSystemSettingActivity.this).requestReJSONObjectAsync("https://app-server.example/app/api/api.app", false, 1, paramsMap, new GKHttp.AsyncCallBack<JSONObject>() {

            @Override
            public void onHttpReturn(JSONObject result) {
                // Same three outcomes as loading: no result, success, or a server error code
                // mapped to its message.
                if (result == null) {
                    showShortToast(R.string.toast_http_fail2);
                } else if (HttpReturnJsonUtil.isSuccess(result)) {
                    showShortToast(R.string.toast_sync_success);
                } else {
                    showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
                }
            }
        });
    }
}
