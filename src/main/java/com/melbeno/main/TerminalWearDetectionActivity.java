/*
 * Runs a watch-wear check: it asks the server to send a detection command ("sendT28"), then polls
 * "terminalsyncmsg" for the watch's reply and shows whether the watch is worn. The async sendT28
 * callback records success in sendT28Ok and a start time in detectionTime. A background thread
 * started by achieveDetection checks those two fields each second and calls getMsg, which waits
 * five seconds, fetches the reply synchronously and passes it to showResult through msgResult.
 * View changes made from the background thread go through runOnUiThread. Failures, empty replies
 * and a ten-minute timeout show the failure text and the retry button, whose click clears both
 * fields and starts the sequence again.
 */
package com.melbeno.main;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.app.WaitLeftDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.util.HttpReturnJsonUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手表佩戴
 */
public class TerminalWearDetectionActivity extends WaitLeftDialogActivity {

    private Button btRecapture;// 重新检测
    private TextView TvdetectionState; // 检测状态
    private ImageView IvdetectionState;// 检测状态
    private RelativeLayout wear_rl;
    private RelativeLayout being_rl;//正在检测布局
    private ImageView detection_rotat;
    private ImageView is_not_wear;
    /**
     * Set true by a successful sendT28 reply; the detection thread loops while it is false and
     * reads it together with detectionTime to decide when to fetch the result.
     */
    private boolean sendT28Ok = false;
    /**
     * Time in milliseconds when sendT28 succeeded, or -1 when no detection is pending; -1 also
     * makes getMsg discard a late reply.
     */
    private long detectionTime = -1;
    /**
     * Reply of the last successful terminalsyncmsg request, written by getMsg just before
     * showResult reads it.
     */
    private JSONObject msgResult;
    private boolean getMsgOk = false;
    private long getMsgTime = -1;
    private Thread detectionThread;
    private Thread resultThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wear_detection);
        // 头部标题
        TextView headtitle = (TextView) findViewById(R.id.headtitle);
        headtitle.setText(R.string.wear_detection);
        headtitle.setGravity(Gravity.LEFT | Gravity.CENTER);
        // 头部返回
        ImageView headback = (ImageView) findViewById(R.id.headback);
        headback.setVisibility(View.VISIBLE);
        headback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TerminalWearDetectionActivity.this.onBackPressed();
            }
        });
        // 重新检测 控件实例化
        btRecapture = (Button) findViewById(R.id.recapture);
        TvdetectionState = (TextView) findViewById(R.id.detection_state_tv);
        IvdetectionState = (ImageView) findViewById(R.id.detection_state_img);
        // Sends the first detection command as soon as the screen opens.
        achieveDetection();
        //重新检测点击事件
        btRecapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both fields means the next sendT28 reply must stamp a fresh time, and a
                // getMsg call still waiting on an earlier request drops its reply.
                sendT28Ok = false;
                detectionTime = -1;
                //重新获取检测数据
                achieveDetection();
            }
        });
        //佩戴或为佩戴 控件实例化

        wear_rl = (RelativeLayout) findViewById(R.id.wear_rl);
        being_rl = (RelativeLayout) findViewById(R.id.being_rl);
        is_not_wear = (ImageView) findViewById(R.id.is_not_wear);
        detection_rotat = (ImageView) findViewById(R.id.detection_rotat);
        // 加载动画
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the animation's rate even over each cycle.
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            detection_rotat.startAnimation(operatingAnim);
            // 开始动画
        }

    }

    //检查手表佩戴检测线程
    private void achieveDetection() {
        Log.i("线程--开始检测=========", "检测");
        // The application supplies the token parameters; "s" selects the server action.
        Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(this);
        paramsMap.put("s", "sendT28");
        new GKHttp(this).requestReJSONObjectAsync("https://service.example/app/api.app", false, 1, paramsMap,
                new GKHttp.AsyncCallBack<JSONObject>() {
                    @Override
                    public void onHttpReturn(JSONObject result) {
                        Log.i("线程--发送佩戴指令结果=========", result + "");
                        if (result == null) {
                            detection_rotat.clearAnimation();
                            TerminalWearDetectionActivity.this.showShortToast(R.string.toast_http_fail2);
                            TvdetectionState.setText(R.string.detection_failure_tip);
                            btRecapture.setVisibility(View.VISIBLE);
                            // 网络错误或其他异常
                        } else if (HttpReturnJsonUtil.isSuccess(result)) {
                            try {
                                Log.i("线程--发送佩戴指令结果------ ", result + "");
                                // Setting the stamp is what lets the detection thread move on to
                                // getMsg.
                                sendT28Ok = true;
                                detectionTime = System.currentTimeMillis();
                            } catch (Exception e) {
                            }
                        } else {
                            detection_rotat.clearAnimation();
                            TvdetectionState.setText("");
                            btRecapture.setVisibility(View.VISIBLE);
                            // The error text comes from the error code in the reply.
                            showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
                        }

                    }
                });
        Log.i("进入线程了开始。。", "detectionThread---  " + sendT28Ok);
        detectionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("进入线程了======", "detectionThread---  " + sendT28Ok);
                // Stops once sendT28Ok is true when the condition is next checked; until then it
                // wakes about once a second.
                while (!sendT28Ok) {
                    Log.i("进入线程了。。", "detectionThread---  " + sendT28Ok);
                    try {
                        // 600 * 1000 ms is ten minutes: a stamp at time t times out on the first
                        // pass after t + 600000 ms, and the reset makes the check below skip
                        // getMsg.
                        if (detectionTime != -1 && (System.currentTimeMillis() - detectionTime) > 600 * 1000) {
                            Log.i("线程--检测超时了。。", "detectionThread---  " + detectionTime);
                            sendT28Ok = false;
                            detectionTime = -1;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("线程--检测超时了---", "detectionThread---  " + detectionTime);
                                    TvdetectionState.setText(R.string.detection_failure_tip);
                                    btRecapture.setVisibility(View.VISIBLE);
                                    // 手表检测超时UI
                                }
                            });
                        }

                        // Any stamp from the callback triggers the fetch; marking sendT28Ok first
                        // lets the loop end after this pass, unless getMsg fails and clears it
                        // again.
                        if (detectionTime != -1) {
                            Log.i("线程--检测了。。", "userThread---  " + detectionTime);
                            sendT28Ok = true;
                            getMsg();
                        }
                        // Any exception in this pass, including an interrupted sleep, is swallowed
                        // and the loop carries on.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }

                    // Stops polling once the activity reports itself destroyed, so no more
                    // requests or UI posts are made for it.
                    if (isActivityDestroy()) {
                        break;
                    }
                    // Catches a stamp that the callback set while this thread was asleep, so the
                    // result is fetched before the loop condition ends the thread.
                    if (detectionTime != -1 && sendT28Ok) {
                        Log.i("线程--检测了----", "detectionThread---  " + detectionTime);
                        try {
                            sendT28Ok = true;
                            getMsg();

                        } catch (Exception e) {
                        }
                    }
                }
                Log.i("线程--结束了。。", "detectionThread---  " + detectionTime + "  " + sendT28Ok);
            }

        });

        detectionThread.start();


    }

    //查看佩戴结果

    private void getMsg() {
        try {
            Log.i("线程---佩戴检测线程终止------ ", "线程终止");
            // Called only from the detection thread, so this 5000 ms wait, which gives the watch
            // time to answer, and the blocking post below do not hold up the UI thread.
            Thread.sleep(5 * 1000);
        } catch (Exception e) {
        }
        Log.i("线程---佩戴检测结果开始------ ", "佩戴检测结果");
        Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(this);
        paramsMap.put("s", "terminalsyncmsg");
        final JSONObject result = new GKHttp(this).postReJSONObject("https://service.example/app/api.app", paramsMap);
        if (result == null || HttpReturnJsonUtil.isSuccess(result) == false) {
            // Leaves the loop running (sendT28Ok false) but with no stamp, so it idles until the
            // activity is destroyed or a new sendT28 reply arrives.
            sendT28Ok = false;
            detectionTime = -1;
            // 在后台线程中调用，界面更新需切回主线程
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TvdetectionState.setText(R.string.detection_failure_tip);
                    btRecapture.setVisibility(View.VISIBLE);
                    showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
                }
            });
        } else {
            // A retry click or a timeout during the wait resets the stamp, and then this reply is
            // ignored.
            if (detectionTime != -1) {
                try {
                    msgResult = result;
                    // A JSONException from showResult is swallowed here, leaving the spinner
                    // stopped and the text unchanged.
                    showResult();
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Turns msgResult into UI state: it stops the animation, then reads only the first entry of
     * "acts" and shows the worn or not-worn image with its message; an empty list shows the
     * failure text instead.
     */
    private void showResult() throws JSONException {
     
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                detection_rotat.clearAnimation();
               //清除布局的动画
            }
        });
        // Throws JSONException when "acts" is missing, before any text changes.
        JSONArray acts = msgResult.getJSONArray("acts");
        Log.i("线程--脱落----", msgResult + "");
        int l = acts.length();
        if (l == 0) {
            // 重新点击检测按钮。
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TvdetectionState.setText(R.string.detection_failure_tip);//手表未响应，请重新检测。
                    btRecapture.setVisibility(View.VISIBLE);
                    // 未检测到结果。
                }
            });
        } else {
            // Only the first act is read, and actType is compared as a string.
            final JSONObject act = acts.getJSONObject(0);
            final String actType = act.getString("actType");
            Log.i("线程---", "" + "10".equals(actType));
            // "10" shows the not-worn image; "13" below shows the worn image; any other type
            // leaves the layouts and text as they are.
            if ("10".equals(actType)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      
                        try {
                            being_rl.setVisibility(View.GONE);
                        wear_rl.setVisibility(View.VISIBLE);
                        String actMsg = act.getString("actMsg");
                        is_not_wear.setImageResource(R.drawable.notwear);
                        // The text starts two characters after "】": for "【A】:B" the index is 2 and
                        // substring(4) gives "B"; with no "】" the index is -1 and only the first
                        // character is dropped.
                        int index=actMsg.indexOf("】");
                        // If "】" is the last character, index + 2 passes the end and substring
                        // throws; the catch then leaves the new layout and image shown with the
                        // old text and the button unchanged.
                        actMsg=actMsg.substring(index+2,actMsg.length());
                        TvdetectionState.setText(actMsg);
                        btRecapture.setVisibility(View.GONE);
                        } catch (Exception e) {
                        }
                    }
                });

            } else if ("13".equals(actType)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       
                        try {
                            being_rl.setVisibility(View.GONE);
                        wear_rl.setVisibility(View.VISIBLE);
                        String actMsg = act.getString("actMsg");
                            is_not_wear.setImageResource(R.drawable.iswear);
                        // Same trimming as the not-worn case: the text begins two characters after
                        // "】".
                        int index=actMsg.indexOf("】");
                        actMsg=actMsg.substring(index+2,actMsg.length());
                        TvdetectionState.setText(actMsg);
                        btRecapture.setVisibility(View.GONE);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }

    }

}
