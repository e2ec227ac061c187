/*
 * Screen that loads a continuous-positioning switch from a server and lets the user flip it.
 * onCreate wires the header, the retry text and the toggle button, then starts
 * initPositionSettingValue, which shows the loading view, requests "getSystemSetting" and on
 * success stores "positionOpen" in settingValue and reveals the content. initValue paints the
 * button from settingValue, where "0" means off. savePositionSetting sends the opposite value with
 * "syncPositionSet" and copies it into settingValue only after the server reports success, so a
 * failed save leaves the button as it was.
 */
package com.melbeno.position;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.app.WaitLeftDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.util.HttpReturnJsonUtil;

import java.util.Map;

import org.json.JSONObject;

public class PositionSettingActivity extends WaitLeftDialogActivity {

    /**
     * Holds the server's string value; only a successful load or save replaces it.
     */
    private String settingValue = "0";   //连续定位开关的当前值
    private LinearLayout waitingLL;//等待加载
    private LinearLayout showLayout;//展示的布局
    private TextView refreshTV; //刷新的文本
    private ImageView positionSetting;
    private Button btOpenPosition;
    private ProgressBar waitingPB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.position_setting);

        TextView headtitle = (TextView) findViewById(R.id.headtitle);
        headtitle.setText(R.string.title_position_setting);
        headtitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        ImageView headback = (ImageView) findViewById(R.id.headback);
        headback.setVisibility(View.VISIBLE);
        headback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        waitingLL = (LinearLayout) findViewById(R.id.waitingLayout);
        showLayout = (LinearLayout) findViewById(R.id.showlayout);
        refreshTV = (TextView) findViewById(R.id.waitingFailText);
        waitingPB = (ProgressBar) findViewById(R.id.statusWaiting);
        // Retries the load; this text is only made visible after a null or error reply.
        refreshTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initPositionSettingValue();
            }
        });
        btOpenPosition = (Button) findViewById(R.id.bt_open_position);
        btOpenPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePositionSetting();
            }
        });
        initPositionSettingValue();
        positionSetting = (ImageView) findViewById(R.id.position_setting);
        positionSetting.setImageDrawable(getResources().getDrawable(R.drawable.position_setting));
    }

    private void initValue(){
        // Example: "0" gives the open label on wearsubmitbutton_o, while "1" or any other value
        // gives the close label on tipbutton_o.
        if(settingValue.equals("0")){
            btOpenPosition.setText(R.string.open_continuous_positioning);
            btOpenPosition.setBackgroundResource(R.drawable.wearsubmitbutton_o);
        }else {
            btOpenPosition.setText(R.string.close_continuous_positioning);
            btOpenPosition.setBackgroundResource(R.drawable.tipbutton_o);
        }
    }

    private void initPositionSettingValue() {
        // Resets to the loading state on every call, so each retry starts from the same view
        // state.
        waitingLL.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);
        refreshTV.setVisibility(View.GONE);
        waitingPB.setVisibility(View.VISIBLE);
        // Each request gets a fresh token map from the application; the "s" entry selects the
        // server operation.
        Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(this);
        paramsMap.put("s", "getSystemSetting");
        GKHttp gkHttp = new GKHttp(this);
        gkHttp.requestReJSONObjectAsync("https://service.example/app/jy/jy.app",false, 0, paramsMap, new GKHttp.AsyncCallBack<JSONObject>() {
            @Override
            public void onHttpReturn(JSONObject rJson) {
                Log.i("定位结果值。。。",""+rJson);
                // A null reply means the request failed: the spinner is swapped for the retry text
                // while waitingLL stays visible.
                if (rJson == null) {
                    showShortToast(R.string.toast_http_fail2);
                    waitingPB.setVisibility(View.GONE);
                    refreshTV.setVisibility(View.VISIBLE);
                } else if (HttpReturnJsonUtil.isSuccess(rJson)) {
                    // showLayout is revealed only after the value is read and the button is
                    // painted.
                    waitingLL.setVisibility(View.GONE);
                    try {
                        settingValue = rJson.getString("positionOpen");
                        Log.i("settingValue-----",settingValue);
                        initValue();
                        showLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                } else {
                    // The server error code is turned into a message, and the view is left in the
                    // same retry state as a null reply.
                    showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(rJson)));
                    waitingPB.setVisibility(View.GONE);
                    refreshTV.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void savePositionSetting(){
        // Example: "0" becomes "1", and "1" or any other value becomes "0". The value is final so
        // the callback can still read it after this method returns.
        final String newValue = settingValue.equals("0") ? "1" : "0";//未开启时开启，开启时关闭；保存成功才更新当前值
        Log.i("settingValue----- ",newValue);
        Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(this);
        paramsMap.put("s", "syncPositionSet");
        paramsMap.put("positionSet", newValue);
        GKHttp gkHttp = new GKHttp(this);
        // Unlike loading, saving shows no waiting view, and the button stays clickable while the
        // request runs.
        gkHttp.requestReJSONObjectAsync("https://service.example/app/jy/jy.app",false, 1, paramsMap, new GKHttp.AsyncCallBack<JSONObject>() {
            @Override
            public void onHttpReturn(JSONObject rJson) {
                if (rJson == null) {
                    showShortToast(R.string.toast_http_fail2);
                } else if (HttpReturnJsonUtil.isSuccess(rJson)) {
                    // Updated only here, so the button keeps matching the value the server last
                    // accepted.
                    settingValue = newValue;
                    showShortToast(R.string.set_success);
                    initValue();
                } else {
                    showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(rJson)));
                }
            }
        });
    }
}
