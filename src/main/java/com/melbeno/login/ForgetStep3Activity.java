/*
 * Final step of password recovery: the user requests an SMS code behind an image-code dialog, then
 * submits that code with a new password. getCode posts the image code; on success it closes the
 * dialog and starts a 60-second resend countdown on a shared Timer, and on failure it asks the
 * dialog for a new image. resetPasswd posts the reset and stores the returned token in the
 * application, the JPush alias and the local user table. It then opens either
 * FirstBindStep1Activity or MainTabActivity and finishes with RESULT_OK so ForgetStep2Activity
 * also closes.
 */
package com.melbeno.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.app.WaitLeftDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.db.User;
import com.melbeno.db.UserDB;
import com.melbeno.main.MainTabActivity;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.widget.ValidateImgDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForgetStep3Activity extends WaitLeftDialogActivity {

    private String phone;
    private EditText codeET;
    private EditText newPasswdET;
    private Button submitB;

    private TextView sendedSmsNoticeTV;
    private Button getCodeB;

    /**
     * Created on the first countdown and reused afterwards; each countdown adds its own task.
     */
    private Timer timer;
    /**
     * Resend label loaded once; the countdown appends the remaining seconds to it.
     */
    private String getCodeButtonString;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_step3);

        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.mainlayout);
        mainLayout.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the soft keyboard on any background touch-down without consuming the
                // event.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });

        phone = getIntent().getStringExtra("phone");

        TextView tv = (TextView) findViewById(R.id.headtitle);
        tv.setText(R.string.title_forget_passwd);
        tv.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);

        ImageView ib =(ImageView) findViewById(R.id.headback);
        ib.setVisibility(View.VISIBLE);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetStep3Activity.this.onBackPressed();
            }
        });
        {
            codeET = (EditText) findViewById(R.id.code);
            getCodeB = (Button) findViewById(R.id.getcode);
            getCodeButtonString = getResources().getString(R.string.resend);
            // The button first shows the initial send label; it changes to the resend label only
            // once a countdown runs.
            getCodeB.setText(R.string.sendcode);
            sendedSmsNoticeTV = (TextView) findViewById(R.id.notice);
            String message = getResources().getString(R.string.need_sended_sms_notice, phone);
            sendedSmsNoticeTV.setText(message);
        }
        {
            newPasswdET = (EditText) findViewById(R.id.newpasswd);
        }
        {
            submitB = (Button)findViewById(R.id.submit);
            submitB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String code = codeET.getText().toString().trim();
                    if (code.length() < 1) {
                        showShortToast(R.string.toast_need_code);
                    } else {
                        String newPasswd = newPasswdET.getText().toString();
                        // Checks run in order: code present, password present, then at least 4
                        // characters, so "abc" gets the too-short toast and nothing is sent. The
                        // password is not trimmed.
                        if (newPasswd.length() < 1) {
                            showShortToast(R.string.toast_need_user_new_pw);
                        } else if (newPasswd.length() < 4) {
                            showShortToast(R.string.toast_user_pw_too_short);
                        } else {
                            resetPasswd(code, newPasswd);
                        }
                    }
                }
            });
        }
        {
            getCodeB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ValidateImgDialog dlg = new ValidateImgDialog(ForgetStep3Activity.this);
                    dlg.setSubmitListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty image code is rejected locally and the dialog stays open;
                            // otherwise the dialog is passed along so the reply can close or
                            // refresh it.
                            final String imgCode = dlg.getImgCode();
                            if (imgCode.length() < 1) {
                                showShortToast(R.string.toast_need_validate_code);
                            } else {
                                getCode(imgCode, dlg);
                            }
                        }
                    });
                    dlg.show();
                }
            });
        }
    }

    /**
     * Disables the send button and runs a countdown task on the shared Timer every 1000 ms,
     * starting immediately.
     */
    private void enableGetCodeButton() {
        getCodeB.setEnabled(false);
        if (timer == null) {
            timer = new Timer();
        }
        // The task's own field holds the count: ticks show 60s, 59s down to 1s, and the 61st tick,
        // about 60 seconds after the first, restores the plain resend label, re-enables the button
        // and cancels this task only, leaving the Timer usable.
        timer.schedule(new TimerTask() {
            int time = 60;

            @Override
            public void run() {
                if (time == 0) {
                    // Timer callbacks run off the main thread, so view changes are posted with
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getCodeB.setText(getCodeButtonString);
                            getCodeB.setEnabled(true);
                        }
                    });
                    cancel();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getCodeB.setText(getCodeButtonString + "(" + time + "s)");
                        }
                    });
                    time--;
                }
            }
        }, 0, 1000);
    }

    /**
     * Uses the "code1" service, which carries the image code in addition to the phone and type
     * "2".
     */
    private void getCode(String imgCode, final ValidateImgDialog dlg) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("s", "code1");
        paramsMap.put("phone", phone);
        paramsMap.put("type", "2");
        paramsMap.put("imgCode", imgCode);

        GKHttp.AsyncCallBack<JSONObject> acb = new GKHttp.AsyncCallBack<JSONObject>() {
            public void onHttpReturn(JSONObject result) {
                if (result == null) {
                    showShortToast(R.string.toast_http_fail2);
                } else if (HttpReturnJsonUtil.isSuccess(result)) {
                    showShortToast(R.string.toast_code_send_success);
                    dlg.dismiss();
                    enableGetCodeButton();
                } else {
                    showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
                    // On failure the dialog stays open and createImg is called so the user can
                    // retry with a new image.
                    dlg.createImg();
                }
            }
        };
        new GKHttp(this).requestReJSONObjectAsync("https://server.example/app/main/main.app", false, 1, paramsMap, acb);
    }

    /**
     * Sends phone, new password and SMS code; the length checks have already run in the submit
     * handler.
     */
    private void resetPasswd(String code, String newPasswd) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("s", "resetPasswd1");
        paramsMap.put("phone", phone);
        paramsMap.put("passwd", newPasswd);
        paramsMap.put("code", code);

        GKHttp.AsyncCallBack<JSONObject> acb = new GKHttp.AsyncCallBack<JSONObject>() {
            public void onHttpReturn(JSONObject result) {
                if (result == null) {
                    showShortToast(R.string.toast_http_fail2);
                } else if (HttpReturnJsonUtil.isSuccess(result)) {
                    showShortToast(R.string.toast_reset_passwd_success);
                    
                    String token = null;
                    boolean needBind = false;
                    // All reads share one try block: if token, pid or uts is missing, the later
                    // steps in it are skipped, needBind stays false and the flow continues to
                    // MainTabActivity.
                    try {
                        ABDApplication ABDApplication = (ABDApplication) getApplication();
                        token = result.getString("token");
                        ABDApplication.setToken(token);
                        String pId = result.getString("pid");
                        JSONArray uts = result.getJSONArray("uts");
                        // An empty uts array sets needBind, routing the user to
                        // FirstBindStep1Activity instead of the main tabs.
                        if (uts.length() < 1) {
                            needBind = true;
                        }
                        // The returned pid becomes the JPush alias; tags are left null.
                        JPushInterface.setAliasAndTags(ForgetStep3Activity.this,pId,null,null);
                    } catch (Exception e) {
                    }

                    try {
                        UserDB userDB = new UserDB(ForgetStep3Activity.this);
                        User user = userDB.select();
                        String userPos = null;
                        // With no stored user, a row is inserted with a null position; otherwise
                        // the existing row is overwritten with this phone, the new token and
                        // status 1.
                        if (user == null) {
                            userDB.insert(phone, token, 1, userPos);
                        } else {
                            // The last saved position is kept only when the stored code matches
                            // this phone; for a different phone it is cleared.
                            if (!phone.equals(user.getCode())) {
                                userPos = null;
                            } else {
                                userPos = user.getLastLatLng();
                            }
                            userDB.update(user.getId(), phone, token, 1, userPos);
                        }
                    } catch (Exception e) {
                    }

                    // Both destinations receive the full reply as "menuinfo"; RESULT_OK then lets
                    // ForgetStep2Activity finish too.
                    Intent i = new Intent();
                    if (needBind) {
                        i.setClass(ForgetStep3Activity.this, FirstBindStep1Activity.class);
                        // 传送菜单 JSON 数据
                        i.putExtra("menuinfo", result.toString());
                    } else {
                        i.setClass(ForgetStep3Activity.this, MainTabActivity.class);
                        // 传送菜单 JSON 数据
                        i.putExtra("menuinfo", result.toString());
                    }
                    startActivity(i);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
                }
            }
        };
        new GKHttp(this).requestReJSONObjectAsync("https://server.example/app/main/main.app", false, 1, paramsMap, acb);
    }
}
