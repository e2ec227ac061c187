/*
 * Shows a grid of image buttons for one terminal: some open another screen, and others send a
 * remote request to the server after a confirmation dialog. onCreate reads terminalId and isgps
 * from the starting Intent and binds each image. It gives each image a touch listener that shows a
 * pressed drawable on ACTION_DOWN, then on ACTION_UP restores the normal drawable and acts. Dialog
 * buttons call huafeiSearch or act with a fixed action word. Both build their parameters from the
 * application's token map and report the result in a short toast from an async callback.
 */
package com.melbeno.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.app.WaitLeftDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.position.PositionSettingActivity;
import com.melbeno.position.TrackReplayActivity;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.widget.TDAlertDialog;

import java.util.Map;

import org.json.JSONObject;

/**
 * Screen of terminal feature buttons; showShortToast used in the callbacks comes from the
 * WaitLeftDialogActivity superclass chain, not from this class.
 */
public class TerminalMoreFunctionActivity extends WaitLeftDialogActivity {
    /**
     * Image buttons, one per feature, bound in onCreate from the matching R.id.fun_* ids; each
     * field is read only inside its own touch listener to swap its drawable.
     */
    private ImageView fun_pstx_iv;
    private ImageView fun_pdjc_iv;
    private ImageView fun_hfcx_iv;
    private ImageView fun_nzsz_iv;
    private ImageView fun_dzwl_iv;
    private ImageView fun_zdxp_iv;
    private ImageView fun_sbwifisz_iv;

    private ImageView fun_mryt_iv;
    private ImageView fun_dwsz_iv;
    private ImageView fun_jrbs_iv;
    private ImageView fun_lswz_iv;
    private ImageView fun_ycgj_iv;

    private ImageView fun_xm_iv;
    private ImageView fun_jz1jt_iv;
    private ImageView fun_jz2jt_iv;
    private ImageView fun_fx_iv;
    private ImageView fun_fhcc_iv;

    /**
     * Taken from the "terminalId" Intent extra and null if the caller omitted it; forwarded as-is
     * to TrackReplayActivity, TerminalStepActivity and TerminalWatchWIFISettingActivity.
     */
    private String terminalId;
    private String TAG = "MoreFunctionActivity";

    /**
     * The initial 1 matches the getIntExtra default in onCreate, so a missing "isgps" extra still
     * leaves 1; only TrackReplayActivity receives this value.
     */
    private int isgps = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, otherwise every lookup
        // returns null and the later setOnTouchListener calls throw.
        setContentView(R.layout.terminal_more_function);

        // Header title from the shared layout, set to the function title string.
        TextView headtitle = (TextView) findViewById(R.id.headtitle);
        headtitle.setText(R.string.title_function);
        // The two Gravity flags are OR-ed so the title is both vertically centred and left
        // aligned.
        headtitle.setGravity(Gravity.CENTER_VERTICAL
                | Gravity.LEFT);
        ImageView headback = (ImageView) findViewById(R.id.headback);
        headback.setVisibility(View.VISIBLE);
        // The back arrow runs the same path as the system back key, so any onBackPressed handling
        // in the superclass applies to both.
        headback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Read once here; later changes to the Intent are not seen by the listeners, which use
        // this field.
        isgps = getIntent().getIntExtra("isgps", 1);

        // Each id must exist in terminal_more_function; a missing id gives null here and a
        // NullPointerException when its listener is attached below.
        fun_pstx_iv = (ImageView) findViewById(R.id.fun_pstx);
        fun_pdjc_iv = (ImageView) findViewById(R.id.fun_pdjc);
        fun_hfcx_iv = (ImageView) findViewById(R.id.fun_hfcx);
        fun_nzsz_iv = (ImageView) findViewById(R.id.fun_nzsz);
        fun_zdxp_iv = (ImageView) findViewById(R.id.fun_zdxp);
        fun_sbwifisz_iv = (ImageView) findViewById(R.id.fun_sbwifisz);

        fun_mryt_iv = (ImageView) findViewById(R.id.fun_mryt);
        fun_dwsz_iv = (ImageView) findViewById(R.id.fun_dwsz);
        fun_jrbs_iv = (ImageView) findViewById(R.id.fun_jrbs);
        fun_dzwl_iv = (ImageView) findViewById(R.id.fun_dzwl);
        fun_lswz_iv = (ImageView) findViewById(R.id.fun_lswz);

        fun_xm_iv = (ImageView) findViewById(R.id.fun_xm);
        fun_jz1jt_iv = (ImageView) findViewById(R.id.fun_jz1jt);
        fun_jz2jt_iv = (ImageView) findViewById(R.id.fun_jz2jt);
        fun_ycgj_iv = (ImageView) findViewById(R.id.fun_ycgj);
        fun_fx_iv = (ImageView) findViewById(R.id.fun_fx);
        fun_fhcc_iv = (ImageView) findViewById(R.id.fun_fhcc);

        // Read before any listener can fire; the listeners read the field at touch time, not at
        // registration.
        terminalId = getIntent().getStringExtra("terminalId");

        // Every listener below follows this pattern. Returning true consumes ACTION_DOWN, so this
        // view receives the rest of the gesture, including ACTION_UP. The action runs on every
        // ACTION_UP, even when the finger lifts outside the image, because no bounds check is
        // made. Moves and any other action fall to default and leave the current drawable as it
        // is.
        fun_mryt_iv.setOnTouchListener(new ImageView.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下图片
                        fun_mryt_iv.setImageResource(R.drawable.more_fun_mryt_down);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 松开图片
                        fun_mryt_iv.setImageResource(R.drawable.more_fun_mryt);
                        // Explicit intent with no extras, so TerminalDailyPushActivity gets
                        // neither terminalId nor isgps.
                        Intent i = new Intent();
                        i.setClass(TerminalMoreFunctionActivity.this, TerminalDailyPushActivity.class);
                        startActivity(i);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Opens PositionSettingActivity without extras; that screen does not receive this screen's
        // terminalId.
        fun_dwsz_iv.setOnTouchListener(new ImageView.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下图片
                        fun_dwsz_iv.setImageResource(R.drawable.more_fun_dwsz_down);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 松开图片
                        fun_dwsz_iv.setImageResource(R.drawable.more_fun_dwsz);
                        Intent i = new Intent();
                        i.setClass(TerminalMoreFunctionActivity.this, PositionSettingActivity.class);
                        startActivity(i);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Opens TrackRailPWebViewActivity with a fixed page address and a query string built by
        // getToken.
        fun_dzwl_iv.setOnTouchListener(new ImageView.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下图片
                        fun_dzwl_iv.setImageResource(R.drawable.more_fun_dzwl_down);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 松开图片
                        fun_dzwl_iv.setImageResource(R.drawable.more_fun_dzwl);
                        Intent i = new Intent();
                        i.setClass(TerminalMoreFunctionActivity.this, TrackRailPWebViewActivity.class);
                        i.putExtra("url", "https://weixin.server.example/fencing/trackRail_P.jsp");
                        // getToken runs on each release, so every launch carries a fresh random
                        // ttt value and the current token.
                        i.putExtra("post", getToken());
                        startActivity(i);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Opens TrackReplayActivity and is the only launch that passes isgps; terminalId goes with
        // it.
        fun_lswz_iv.setOnTouchListener(new ImageView.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下图片
                        fun_lswz_iv.setImageResource(R.drawable.more_fun_lswz_down);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 松开图片
                        fun_lswz_iv.setImageResource(R.drawable.more_fun_lswz);
                        Intent i = new Intent();
                        i.setClass(TerminalMoreFunctionActivity.this, TrackReplayActivity.class);
                        // isgps keeps the value read in onCreate, 1 when the starting Intent had
                        // no extra.
                        i.putExtra("isgps", isgps);
                        i.putExtra("terminalId", terminalId);
                        startActivity(i);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Opens TerminalStepActivity with only terminalId.
        fun_jrbs_iv.setOnTouchListener(new ImageView.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下图片
                        fun_jrbs_iv.setImageResource(R.drawable.more_fun_jrbs_down);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 松开图片
                        fun_jrbs_iv.setImageResource(R.drawable.more_fun_jrbs);
                        Intent i = new Intent();
                        i.setClass(TerminalMoreFunctionActivity.this, TerminalStepActivity.class);
                        i.putExtra("terminalId", terminalId);
                        startActivity(i);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Opens TerminalWatchWIFISettingActivity with only terminalId.
        fun_sbwifisz_iv.setOnTouchListener(new ImageView.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下图片
                        fun_sbwifisz_iv.setImageResource(R.drawable.more_fun_sbwifisz_down);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 松开图片
                        fun_sbwifisz_iv.setImageResource(R.drawable.more_fun_sbwifisz);
                        Intent i = new Intent();
                        i.setClass(TerminalMoreFunctionActivity.this, TerminalWatchWIFISettingActivity.class);
                        i.putExtra("terminalId", terminalId);
                        startActivity(i);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Opens TerminalOpenWearDetectionActivity with no extras.
        fun_pdjc_iv.setOnTouchListener(new ImageView.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下图片
                        fun_pdjc_iv.setImageResource(R.drawable.more_fun_pdjc_down);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 松开图片
                        fun_pdjc_iv.setImageResource(R.drawable.more_fun_pdjc);
                        Intent i = new Intent();
                        i.setClass(TerminalMoreFunctionActivity.this, TerminalOpenWearDetectionActivity.class);
                        startActivity(i);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Opens TerminalSoakingTipActivity with no extras.
        fun_pstx_iv.setOnTouchListener(new ImageView.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下图片
                        fun_pstx_iv.setImageResource(R.drawable.more_fun_pstx_down);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 松开图片
                        fun_pstx_iv.setImageResource(R.drawable.more_fun_pstx);
                        Intent i = new Intent();
                        i.setClass(TerminalMoreFunctionActivity.this, TerminalSoakingTipActivity.class);
                        startActivity(i);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Opens TerminalAutomaticScreenActivity with no extras.
        fun_zdxp_iv.setOnTouchListener(new ImageView.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下图片
                        fun_zdxp_iv.setImageResource(R.drawable.more_fun_zdxp_down);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 松开图片
                        fun_zdxp_iv.setImageResource(R.drawable.more_fun_zdxp);
                        Intent i = new Intent();
                        i.setClass(TerminalMoreFunctionActivity.this, TerminalAutomaticScreenActivity.class);
                        startActivity(i);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Opens TerminalClockSettingActivity with no extras.
        fun_nzsz_iv.setOnTouchListener(new ImageView.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下图片
                        fun_nzsz_iv.setImageResource(R.drawable.more_fun_nzsz_down);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 松开图片
                        fun_nzsz_iv.setImageResource(R.drawable.more_fun_nzsz);
                        Intent i = new Intent();
                        i.setClass(TerminalMoreFunctionActivity.this, TerminalClockSettingActivity.class);
                        startActivity(i);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Instead of navigating, shows a confirmation dialog, and only its submit button calls
        // huafeiSearch.
        fun_hfcx_iv.setOnTouchListener(new ImageView.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下图片
                        fun_hfcx_iv.setImageResource(R.drawable.more_fun_hfcx_down);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 松开图片
                        fun_hfcx_iv.setImageResource(R.drawable.more_fun_hfcx);

                        // Declared final so the anonymous submit listener can capture it and
                        // dismiss it.
                        final TDAlertDialog dlg = new TDAlertDialog(TerminalMoreFunctionActivity.this, getResources()
                                .getString(R.string.alert_msg_huafei));

                        dlg.setSubmitListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The request is started first and runs asynchronously, so the
                                // dialog closes at once and the result arrives later as a toast.
                                huafeiSearch();
                                dlg.dismiss();
                            }
                        });

                        dlg.show();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Confirms with the alert_msg_sleep text, then sends the remote action "sleep" through
        // act.
        fun_xm_iv.setOnTouchListener(new ImageView.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下图片
                        fun_xm_iv.setImageResource(R.drawable.more_fun_xm_down);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 松开图片
                        fun_xm_iv.setImageResource(R.drawable.more_fun_xm);

                        final TDAlertDialog dlg = new TDAlertDialog(TerminalMoreFunctionActivity.this, getResources()
                                .getString(R.string.alert_msg_sleep));

                        dlg.setSubmitListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                act("sleep");
                                dlg.dismiss();
                            }
                        });

                        dlg.show();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        fun_xm_iv.setOnTouchListener(new ImageView.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下图片
                        fun_xm_iv.setImageResource(R.drawable.more_fun_xm_down);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 松开图片
                        fun_xm_iv.setImageResource(R.drawable.more_fun_xm);

                        final TDAlertDialog dlg = new TDAlertDialog(TerminalMoreFunctionActivity.this, getResources()
                                .getString(R.string.alert_msg_sleep));

                        dlg.setSubmitListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                act("sleep");
                                dlg.dismiss();
                            }
                        });

                        dlg.show();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Confirms with alert_msg_callback1, then sends the remote action "callback1".
        fun_jz1jt_iv.setOnTouchListener(new ImageView.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下图片
                        fun_jz1jt_iv.setImageResource(R.drawable.more_fun_jz1jt_down);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 松开图片
                        fun_jz1jt_iv.setImageResource(R.drawable.more_fun_jz1jt);

                        final TDAlertDialog dlg = new TDAlertDialog(TerminalMoreFunctionActivity.this, getResources()
                                .getString(R.string.alert_msg_callback1));

                        dlg.setSubmitListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                act("callback1");
                                dlg.dismiss();
                            }
                        });

                        dlg.show();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Confirms with alert_msg_callback2, then sends the remote action "callback2".
        fun_jz2jt_iv.setOnTouchListener(new ImageView.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下图片
                        fun_jz2jt_iv.setImageResource(R.drawable.more_fun_jz2jt_down);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 松开图片
                        fun_jz2jt_iv.setImageResource(R.drawable.more_fun_jz2jt);

                        final TDAlertDialog dlg = new TDAlertDialog(TerminalMoreFunctionActivity.this, getResources()
                                .getString(R.string.alert_msg_callback2));

                        dlg.setSubmitListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                act("callback2");
                                dlg.dismiss();
                            }
                        });

                        dlg.show();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        fun_jz2jt_iv.setOnTouchListener(new ImageView.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下图片
                        fun_jz2jt_iv.setImageResource(R.drawable.more_fun_jz2jt_down);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 松开图片
                        fun_jz2jt_iv.setImageResource(R.drawable.more_fun_jz2jt);

                        final TDAlertDialog dlg = new TDAlertDialog(TerminalMoreFunctionActivity.this, getResources()
                                .getString(R.string.alert_msg_callback2));

                        dlg.setSubmitListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                act("callback2");
                                dlg.dismiss();
                            }
                        });

                        dlg.show();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Confirms with alert_msg_poweroff, then sends the remote action "poweroff".
        fun_ycgj_iv.setOnTouchListener(new ImageView.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下图片
                        fun_ycgj_iv.setImageResource(R.drawable.more_fun_ycgj_down);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 松开图片
                        fun_ycgj_iv.setImageResource(R.drawable.more_fun_ycgj);

                        final TDAlertDialog dlg = new TDAlertDialog(TerminalMoreFunctionActivity.this, getResources()
                                .getString(R.string.alert_msg_poweroff));

                        dlg.setSubmitListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                act("poweroff");
                                dlg.dismiss();
                            }
                        });

                        dlg.show();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Confirms with alert_msg_wakeup, then sends the remote action "wakeup".
        fun_fx_iv.setOnTouchListener(new ImageView.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下图片
                        fun_fx_iv.setImageResource(R.drawable.more_fun_fx_down);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 松开图片
                        fun_fx_iv.setImageResource(R.drawable.more_fun_fx);

                        final TDAlertDialog dlg = new TDAlertDialog(TerminalMoreFunctionActivity.this, getResources()
                                .getString(R.string.alert_msg_wakeup));

                        dlg.setSubmitListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                act("wakeup");
                                dlg.dismiss();
                            }
                        });

                        dlg.show();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Confirms with alert_msg_reset, then sends the remote action "reset"; like the other
        // remote actions it runs only after submit.
        fun_fhcc_iv.setOnTouchListener(new ImageView.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下图片
                        fun_fhcc_iv.setImageResource(R.drawable.more_fun_fhcc_down);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 松开图片
                        fun_fhcc_iv.setImageResource(R.drawable.more_fun_fhcc);

                        // Each press builds a new dialog, so every release asks again; nothing
                        // remembers an earlier confirmation.
                        final TDAlertDialog dlg = new TDAlertDialog(TerminalMoreFunctionActivity.this, getResources()
                                .getString(R.string.alert_msg_reset));

                        dlg.setSubmitListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                act("reset");
                                dlg.dismiss();
                            }
                        });

                        dlg.show();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Sends the huafeiSearch service request and reports the outcome as a toast; called only from
     * the hfcx dialog's submit button.
     */
    private void huafeiSearch() {
        // Base parameters come from the application's token map; s selects the server operation,
        // and put overwrites any s already in the map.
        Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(TerminalMoreFunctionActivity.this);
        paramsMap.put("s", "huafeiSearch");

        // The call returns at once; onHttpReturn later receives the parsed JSON reply or null.
        new GKHttp(TerminalMoreFunctionActivity.this).requestReJSONObjectAsync("https://weixin.server.example/app/jy/jy.app", false, 1, paramsMap, new GKHttp.AsyncCallBack<JSONObject>() {
            public void onHttpReturn(JSONObject result) {
                // A null result is treated as a failed request and shows toast_http_fail2 without
                // inspecting anything else.
                if (result == null) {
                    showShortToast(R.string.toast_http_fail2);
                } else {
                    // HttpReturnJsonUtil decides success from the reply body, so a reply that
                    // arrives but reports failure still reaches the else branch.
                    if (HttpReturnJsonUtil.isSuccess(result)) {
                        showShortToast(R.string.toast_huafei_success);
                    } else {
                        // The server's error code is turned into a message by
                        // StringConstant.getErrorMsg, so the toast shows text chosen for that
                        // code.
                        showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
                    }
                }
            }
        });
    }

    /**
     * Sends one remote command for the terminal. For example, act("poweroff") sends s=doRemote and
     * act=poweroff with the token parameters. Success and failure are shown with the same three
     * toasts as huafeiSearch, except that success uses toast_remote_control_act_success.
     */
    private void act(String act) {
        Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(TerminalMoreFunctionActivity.this);
        // The operation is fixed as doRemote; which command runs depends only on the act value
        // below.
        paramsMap.put("s", "doRemote");
        // The callers pass only sleep, callback1, callback2, poweroff, wakeup and reset; no check
        // is made here.
        paramsMap.put("act", act);

        // Same endpoint, flags and callback shape as huafeiSearch, so a change to the request or
        // reply handling there likely needs the same change here.
        new GKHttp(TerminalMoreFunctionActivity.this).requestReJSONObjectAsync("https://weixin.server.example/app/jy/jy.app", false, 1, paramsMap, new GKHttp.AsyncCallBack<JSONObject>() {
            public void onHttpReturn(JSONObject result) {
                // A null result means no usable reply, so the generic failure toast is shown.
                if (result == null) {
                    showShortToast(R.string.toast_http_fail2);
                } else {
                    if (HttpReturnJsonUtil.isSuccess(result)) {
                        showShortToast(R.string.toast_remote_control_act_success);
                    } else {
                        // A failed reply shows the message StringConstant maps to the returned
                        // error code.
                        showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
                    }
                }
            }
        });
    }

    /**
     * Builds a query string of from, token and ttt. For example, a token of abc and a random value
     * of 0.42 give from=jy&token=abc&ttt=0.42. Math.random returns a value in [0, 1), so ttt
     * differs on almost every call. The token is concatenated without URL encoding, so a token
     * containing & or = would change the parameters.
     */
    private String getToken() {
        return "from=jy" + "&token=" + ((ABDApplication) getApplication()).getToken_2(TerminalMoreFunctionActivity.this) + "&ttt=" + Math.random();
    }

}
