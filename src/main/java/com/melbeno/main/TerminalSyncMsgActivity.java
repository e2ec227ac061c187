/*
 * Fetches the watch's function-sync messages once when the screen is created and lists them in
 * msgLayout, one inflated row per message, or a single centred notice when there are none. getMsg
 * sends the request, and its callback passes a successful reply to initPage. initPage reads the
 * acts array and appends one row per entry with an icon by type, the name, the hour and minute,
 * and the message text. Rows are only appended here, never cleared.
 */
package com.melbeno.main;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 功能描述：同步功能消息
 */
public class TerminalSyncMsgActivity extends WaitLeftDialogActivity  {

    // 功能列表
    private LinearLayout msgLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terminalsyncmsg);
        TextView headtitle = (TextView) findViewById(R.id.headtitle);
        headtitle.setText(R.string.title_syncmsg_center);
        headtitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        ImageView headback = (ImageView) findViewById(R.id.headback);
        headback.setVisibility(View.VISIBLE);
        headback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 消息列表
        msgLayout = (LinearLayout) findViewById(R.id.msgLayout);
        // Called once per creation; a failed request leaves the list empty, and only a toast is
        // shown.
        getMsg();
    }

    /**
     * 获取通知消息
     */
    private void getMsg() {
        Map<String, String> paramsMap = ((ABDApplication) getApplication())
                .getJsonTokenMap(TerminalSyncMsgActivity.this);
        paramsMap.put("s", "terminalsyncmsg");
        new GKHttp(TerminalSyncMsgActivity.this).requestReJSONObjectAsync("https://api.example/app/service.app", false, 1, paramsMap, new GKHttp.AsyncCallBack<JSONObject>() {
            @Override
            public void onHttpReturn(JSONObject jo) {
                // Null means the request failed. A non-success reply shows the text mapped from
                // its error code. Any exception from initPage, such as a missing field or a short
                // time string, is swallowed, and any rows added before it stay.
                if (jo == null) {
                    showShortToast(R.string.toast_http_fail2);
                } else {
                    if (HttpReturnJsonUtil.isSuccess(jo)) {
                        // 初始化功能列表
                        try {
                            initPage(jo);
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
     * 初始化功能消息列表
     *
     * @param jo
     * @throws JSONException
     */
    private void initPage(JSONObject jo) throws JSONException {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        JSONObject act;
        // A missing acts array throws JSONException to getMsg's catch, and nothing is added to the
        // list.
        JSONArray acts = jo.getJSONArray("acts");
        int count = acts.length();
        // With zero entries, one centred text with 30 pixels of padding above and below takes the
        // place of the rows.
        if (count == 0) {
            // 没有通知消息
            TextView tv = new TextView(this);
            tv.setText(R.string.syncmsg_center_no_syncmsg);
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(20);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            tv.setPadding(0, 30, 0, 30);
            msgLayout.addView(tv);
        } else {
            // 有通知消息
            for (int i = 0; i < count; i++) {
                // Each entry gets its own row, inflated without a parent. Its time cell shows
                // characters 11 to 15 of actTime, which is the HH:mm part when the string has the
                // form yyyy-MM-dd HH:mm:ss. A shorter string throws and stops the loop.
                act = acts.getJSONObject(i);
                LinearLayout itemView = (LinearLayout) layoutInflater.inflate(R.layout.terminalsyncmsg_item, null);
                String actType = act.getString("actType");
                // actType values 1 to 18 each select the matching synctype icon; any other value
                // leaves the icon that the row layout defines.
                if ("1".equals(actType)) {
                    ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(R.drawable.synctype1);
                } else if ("2".equals(actType)) {
                    ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(R.drawable.synctype2);
                } else if ("3".equals(actType)) {
                    ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(R.drawable.synctype3);
                } else if ("4".equals(actType)) {
                    ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(R.drawable.synctype4);
                } else if ("5".equals(actType)) {
                    ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(R.drawable.synctype5);
                } else if ("6".equals(actType)) {
                    ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(R.drawable.synctype6);
                } else if ("7".equals(actType)) {
                    ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(R.drawable.synctype7);
                } else if ("8".equals(actType)) {
                    ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(R.drawable.synctype8);
                } else if ("9".equals(actType)) {
                    ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(R.drawable.synctype9);
                } else if ("10".equals(actType)) {
                    ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(R.drawable.synctype10);
                } else if ("11".equals(actType)) {
                    ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(R.drawable.synctype11);
                } else if ("12".equals(actType)) {
                    ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(R.drawable.synctype12);
                } else if ("13".equals(actType)) {
                    ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(R.drawable.synctype13);
                } else if ("14".equals(actType)) {
                    ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(R.drawable.synctype14);
                } else if ("15".equals(actType)) {
                    ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(R.drawable.synctype15);

                } else if ("16".equals(actType)) {
                    ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(R.drawable.synctype16);
                } else if ("17".equals(actType)) {
                    ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(R.drawable.synctype17);
                } else if ("18".equals(actType)) {
                    ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(R.drawable.synctype18);
                }

                ((TextView) itemView.findViewById(R.id.title)).setText(act.getString("actName"));
                ((TextView) itemView.findViewById(R.id.time)).setText(act.getString("actTime").substring(11, 16));
                // Only the first 【 and the first 】 are located. When 】 sits 16 positions after 【,
                // which leaves 15 characters between them, the bracketed part and anything before
                // it are replaced by 【宝贝】 and the rest of the text is kept. With neither bracket
                // present, both indexes are -1, the difference is 0, and the message is shown
                // unchanged.
                String actMsg = act.getString("actMsg");
                int index1 = actMsg.indexOf("【");
                int index2 = actMsg.indexOf("】");
                // 括号内为16位编号时，替换为【宝贝】
                if (index2 - index1 == 16) {
                    String msg = actMsg.substring(index2 + 1, actMsg.length());
                    ((TextView) itemView.findViewById(R.id.info)).setText("【宝贝】" + msg);
                } else {
                    ((TextView) itemView.findViewById(R.id.info)).setText(act.getString("actMsg"));
                }
                Log.i("actMsg====", actMsg);
                Log.i("actMsg====", index1 + "  " + index2);
                // Rows are appended in the order the server lists them.
                msgLayout.addView(itemView);
            }
        }
    }

}
