/*
 * Shows a watch's step data on one screen: the latest reported count with its update time, the
 * movement target, and a step distribution that switches between a nine-slot whole-day table and a
 * seven-day chart. onCreate builds today's date strings and the two-hour slot boundaries, then
 * fires initLatestStep and initStepsDistribution. onResume fires initMovingTarget. The two buttons
 * reset tableValues, set flag and the query window, and call initStepsDistribution, whose callback
 * hands the Steps array to showStepsDistribution. flag and tableValues are shared between the
 * click handlers and that callback, so a handler sets both before it requests.
 */
package com.melbeno.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.app.WaitLeftDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.util.DateUtil;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.widget.StepTablesView;
import com.melbeno.widget.stepChartView;

import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述：运动步数详情
 */
public class TerminalStepActivity extends WaitLeftDialogActivity {

    // 全天步数
    private Button BtWholeDayStep;
    // 最近 7 天步数
    private Button BtLast7DaysSteps;

    //运动目标 step
    private TextView tvTargetStep;
    //最新步数
    private TextView tvLatestStep;
    //最新步数更新时间
    private TextView tvUpdateTime;

    private ImageView IvdetectionState;

    // 时间轴
    private String[] wholeDaytimes = {"06:00", "08:00", "10:00", "12:00", "14:00", "16:00", "18:00", "20:00", "22:00"};
    /**
     * Date form of each wholeDaytimes entry on today's date, filled in onCreate; each consecutive
     * pair bounds one whole-day bucket, and an entry that fails to parse stays null.
     */
    private Date[] wholeDaytimesDate = new Date[9];

    /**
     * Replaced by the latestStep text from initLatestStep's response before it is shown.
     */
    private String LatestStepValue = "0";


    private LinearLayout ll_no_steps;
    // 数据表格
    private StepTablesView stepTablesView;
    /**
     * Slot values handed to the table or the chart: nine zeros for the whole-day table, replaced
     * by seven zeros when the seven-day view is chosen. showStepsDistribution fills the array in
     * place, so each button gives it a fresh zeroed array first, and old totals are not added
     * onto.
     */
    private int[] tableValues = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    //图表
    private stepChartView stepChartView;
    // 标记标志位，判断使用哪个view
    private String flag = "1";
    private LinearLayout tables_ll;
    private LinearLayout chart_ll;
    private TextView tvTodayStep;

    // 查询用的起始时间
    private String beginTime;
    /**
     * beginTime and endTime form the query window: the whole-day view uses 06:00:00 to 22:00:00 of
     * today, and the seven-day view starts at 06:00:00 of selectedSevenDate instead.
     */
    private String endTime;
    private String selectedTodayDate;
    private String selectedSevenDate;
    /**
     * Day labels from DateUtil; each is joined to year with a dash and compared with a record's
     * time string to find that day's chart slot.
     */
    private String[] sevenDay;
    private String year;

    private String terminalId;

    private String stepValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.step_counter);
        TextView headtitle = (TextView) findViewById(R.id.headtitle);
        headtitle.setText(R.string.step_counter);
        headtitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        ImageView headback = (ImageView) findViewById(R.id.headback);
        headback.setVisibility(View.VISIBLE);
        headback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Button headexist = (Button) findViewById(R.id.headexist);
        headexist.setVisibility(View.VISIBLE);
        headexist.setBackgroundDrawable(getResources().getDrawable(R.drawable.model_set_o));
        headexist.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(TerminalStepActivity.this, TerminalMovingTargetActivity.class);
                startActivity(i);
            }
        });
        terminalId = getIntent().getStringExtra("terminalId");
        BtWholeDayStep = (Button) findViewById(R.id.whole_day_step);
        BtLast7DaysSteps = (Button) findViewById(R.id.last_7_days_steps);

        // 全天步数
        BtWholeDayStep.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BtWholeDayStep.setBackgroundResource(R.drawable.step_selected_border_draw);
                BtLast7DaysSteps.setBackgroundResource(R.drawable.step_border_draw);
                BtWholeDayStep.setTextColor(Color.parseColor("#FFFFFF"));
                BtLast7DaysSteps.setTextColor(Color.parseColor("#5f9af6"));
                // Whole-day mode: flag 1 makes showStepsDistribution fill the table, and the new
                // nine-zero array keeps earlier totals out of the sums.
                beginTime = selectedTodayDate + " 06:00:00";
                endTime = selectedTodayDate + " 22:00:00";
                flag = "1";
                int[] whole = {0, 0, 0, 0, 0, 0, 0, 0, 0};
                tableValues = whole;
                initStepsDistribution();
            }
        });

        //最近 7 天步数
        BtLast7DaysSteps.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BtWholeDayStep.setBackgroundResource(R.drawable.step_border_draw2);
                BtLast7DaysSteps.setBackgroundResource(R.drawable.step_selected_border_draw2);
                BtWholeDayStep.setTextColor(Color.parseColor("#5f9af6"));
                BtLast7DaysSteps.setTextColor(Color.parseColor("#FFFFFF"));
                // Seven-day mode: the window runs from selectedSevenDate to the end of today, flag
                // 2 selects the chart path, and seven slots match the chart.
                beginTime = selectedSevenDate + " 06:00:00";
                endTime = selectedTodayDate + " 22:00:00";
                flag = "2";
                int[] sevenDays = {0, 0, 0, 0, 0, 0, 0};
                tableValues = sevenDays;
                initStepsDistribution();
            }
        });

        tables_ll = (LinearLayout) findViewById(R.id.tables_ll);
        chart_ll = (LinearLayout) findViewById(R.id.chart_ll);
        tvTodayStep = (TextView) findViewById(R.id.tv_today_step);
        ll_no_steps = (LinearLayout) findViewById(R.id.ll_no_steps);

        // 数据表格
        stepTablesView = (StepTablesView) findViewById(R.id.stepTablesView);
        // 统计图表
        stepChartView = (com.melbeno.widget.stepChartView) findViewById(R.id.stepChartView);
        // 获取今天的日期
        selectedTodayDate = DateUtil.formatDateToStr(new Date());
        selectedSevenDate = DateUtil.getSevenDay();

        tvTargetStep = (TextView) findViewById(R.id.tv_target_step);
        tvLatestStep = (TextView) findViewById(R.id.tv_latest_step);
        tvUpdateTime = (TextView) findViewById(R.id.tv_update_time);


        // The latest-step request uses no range, so it is sent before the window is set; both
        // requests return asynchronously.
        initLatestStep();
        beginTime = selectedTodayDate + " 06:00:00";
        endTime = selectedTodayDate + " 22:00:00";
        // Builds the nine slot boundaries on today's date, for example today plus 08:00:00. These
        // must be set before a distribution response is bucketed. A parse failure is ignored and
        // leaves that entry null.
        for (int i = 0; i < wholeDaytimes.length; i++) {
            try {
                String time = selectedTodayDate + " " + wholeDaytimes[i] + ":00";
                Log.i("time2222222----", time);
                wholeDaytimesDate[i] = DateUtil.getTimestampByStr(time);
                Log.i("wholeDaytimesDate----", wholeDaytimesDate[i] + "");
            } catch (Exception e) {

            }
        }
        initStepsDistribution();
        // Shows the all-zero table at once, before the asynchronous response arrives.
        stepTablesView.setValues(tableValues);

        try {
            // sevenDay and year are read only in the flag 2 path, and only a button click sets
            // flag to 2, so setting them here after the first request is enough.
            sevenDay = DateUtil.getTimeFormatText2();
            for (int i = 0; i < sevenDay.length; i++) {
                Log.i("sevenDay----", sevenDay[i]);
            }
        } catch (Exception e) {

        }

        year = DateUtil.formatDateToStrYear();

    }

    /**
     * 显示步数分布数据
     *
     * @param ja
     */
    private void showStepsDistribution(JSONArray ja) {
        try {
            Log.i("Steps---------------", ja + "");
            // An empty array shows the no-record message and hides both the table and the chart;
            // otherwise flag picks which view is shown and filled.
            if (ja.length() > 0) {
                ll_no_steps.setVisibility(View.GONE);
                if (flag.equals("1")) {
                    chart_ll.setVisibility(View.GONE);
                    tables_ll.setVisibility(View.VISIBLE);

                    Log.i("Steps---", ja.length() + "");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        String Steps = jo.getString("step");
                        String strTime = jo.getString("time");
                        // The record time must parse in the same DateUtil format as the
                        // boundaries, and the step text must be an integer; otherwise the outer
                        // catch ends the update before setValues and gives no message.
                        Date dates = DateUtil.getTimestampByStr(strTime);
                        int temp = 0;
                        // Walks the eight half-open intervals between consecutive boundaries, and
                        // temp always equals a. A record at 09:30 falls in interval 1, from 08:00
                        // to 10:00, and adds its steps to tableValues[1]. Records before 06:00, or
                        // at or after 22:00, match no interval, and slot 8 of the nine stays 0.
                        for (int a = 0; a < wholeDaytimesDate.length - 1; a++) {

                            Date futureDate = wholeDaytimesDate[a];
                            Date futureDate2 = wholeDaytimesDate[a + 1];
                            if ((futureDate.getTime() <= dates.getTime()) && (futureDate2.getTime() > dates.getTime())) {
                                tableValues[temp] += Integer.parseInt(Steps);
                                Log.i("tableValues---- " + temp, "" + tableValues[temp]);
                            }

                            Log.i("wholeDaytimesDate22----", wholeDaytimesDate[a] + "");
                            temp++;
                        }
                    }
                    stepTablesView.setValues(tableValues);
                } else {
                    tables_ll.setVisibility(View.GONE);
                    chart_ll.setVisibility(View.VISIBLE);
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        String Steps = jo.getString("step");
                        String strTime = jo.getString("time");
                        // A record is stored, not added, in slot a when year, a dash and
                        // sevenDay[a] together equal its time string exactly. Records that match
                        // no label are dropped, and their slots stay 0.
                        for (int a = 0; a < sevenDay.length; a++) {
                            String showDate = year + "-" + sevenDay[a];
                            if (showDate.equals(strTime)) {
                                tableValues[a] = Integer.parseInt(Steps);
                            }
                        }
                    }
                    for (int i = 0; i < tableValues.length; i++) {
                        Log.i("Steps222----", tableValues[i] + "");
                    }
                    stepChartView.setValues(tableValues);
                }
            } else {
                tvTodayStep.setText(R.string.today_unrecorded_information);
                tvTodayStep.setTextColor(Color.parseColor("#a9a9a9"));
                tvTodayStep.setTextSize(18);
                ll_no_steps.setVisibility(View.VISIBLE);
                tables_ll.setVisibility(View.GONE);
                chart_ll.setVisibility(View.GONE);
            }

        } catch (Exception e) {

        }

    }


    /**
     * 获取步数数据
     */
    private void initStepsDistribution() {
        // Starts from the app's token map and adds the action name, the current window and flag as
        // type, all taken from fields the caller set just before.
        Map<String, String> paramsMap = ((ABDApplication) getApplication())
                .getJsonTokenMap(TerminalStepActivity.this);
        paramsMap.put("s", "initStepsDistribution");
        paramsMap.put("beginTime", beginTime);
        paramsMap.put("endTime", endTime);
        paramsMap.put("type", flag);
        Log.i("beginTime---endTime", beginTime + "----" + endTime);
        new GKHttp(TerminalStepActivity.this)
                .requestReJSONObjectAsync("https://api.example/app/service.app",
                        false,
                        1,
                        paramsMap, new GKHttp.AsyncCallBack<JSONObject>() {
                            @Override
                            public void onHttpReturn(JSONObject jo) {
                                // A null result shows the generic failure toast, and a non-success
                                // reply shows the text for its error code. Only a successful reply
                                // reaches showStepsDistribution, and a reply with no Steps array
                                // is silently ignored.
                                if (jo == null) {
                                    showShortToast(R.string.toast_http_fail2);
                                } else {
                                    if (HttpReturnJsonUtil.isSuccess(jo)) {

                                        try {
                                            JSONArray ja = jo.getJSONArray("Steps");

                                            showStepsDistribution(ja);
                                            Log.i("LatestStep--ja", ja + "");
                                        } catch (Exception e) {

                                        }
                                    } else {
                                        showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(jo)));
                                    }
                                }
                            }
                        });
    }

    /**
     * 查询最新手表的最新步数和时间
     */
    private void initLatestStep() {
        // Requests the most recent step count and its update time for the latest-step row.
        Map<String, String> paramsMap = ((ABDApplication) getApplication())
                .getJsonTokenMap(TerminalStepActivity.this);
        paramsMap.put("s", "initLatestStep");
        new GKHttp(TerminalStepActivity.this)
                .requestReJSONObjectAsync("https://api.example/app/service.app",
                        false,
                        0,
                        paramsMap, new GKHttp.AsyncCallBack<JSONObject>() {
                            @Override
                            public void onHttpReturn(JSONObject jo) {
                                if (jo == null) {
                                    showShortToast(R.string.toast_http_fail2);
                                } else {
                                    if (HttpReturnJsonUtil.isSuccess(jo)) {

                                        try {
                                            LatestStepValue = jo.getString("latestStep");
                                            String UpdateTime = jo.getString("latestUpdateTime");
                                            tvLatestStep.setText(LatestStepValue);
                                            // The raw update time is reformatted by DateUtil and
                                            // inserted into the update_time string resource.
                                            String timeStr = DateUtil.getTimeFormatText(UpdateTime);
                                            tvUpdateTime.setText(getResources().getString(R.string.update_time, timeStr));
                                            Log.i("LatestStep--LatestStep", LatestStepValue);
                                            Log.i("LatestStep--UpdateTime", UpdateTime);
                                        } catch (Exception e) {

                                        }
                                    } else {
                                        showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(jo)));
                                    }
                                }
                            }
                        });
    }

    /**
     * 获取运动目标
     */
    private void initMovingTarget() {
        // Fetches the movement target and writes it into the target_step string; a reply without
        // stepValue leaves the old text in place.
        Map<String, String> paramsMap = ((ABDApplication) getApplication())
                .getJsonTokenMap(TerminalStepActivity.this);
        paramsMap.put("s", "initMovingTarget");
        new GKHttp(TerminalStepActivity.this)
                .requestReJSONObjectAsync("https://api.example/app/service.app",
                        false,
                        0,
                        paramsMap, new GKHttp.AsyncCallBack<JSONObject>() {
                            @Override
                            public void onHttpReturn(JSONObject jo) {
                                if (jo == null) {
                                    showShortToast(R.string.toast_http_fail2);
                                } else {
                                    if (HttpReturnJsonUtil.isSuccess(jo)) {

                                        try {
                                            stepValue = jo.getString("stepValue");
                                            tvTargetStep.setText(getResources().getString(R.string.target_step, stepValue));
                                            Log.i("stepValue----", stepValue);
                                        } catch (Exception e) {

                                        }
                                    } else {
                                        showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(jo)));
                                    }
                                }
                            }
                        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the target is fetched
        // again on return from the screen that headexist opens.
        initMovingTarget();
    }
}
