/*
 * Second step of first-time terminal binding: collects either a terminal account and password or a
 * single IMEI, depending on bindType, and posts a firstBindTerminal request. The bindType field
 * starts from the launching intent and is then switched by a text watcher on the account field, so
 * the submit handler reads its current value rather than the launch value. bind() sends the
 * request asynchronously. On success it stores the returned token in the application and the local
 * user row and opens MainTabActivity; on error code 100021 it hands terminal details back to
 * FirstBindStep1Activity as the result.
 */
package com.melbeno.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.constant.StringConstant;
import com.melbeno.db.User;
import com.melbeno.db.UserDB;
import com.melbeno.main.MainTabActivity;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.widget.BindTerminalTypePopMenu;

import java.util.Map;

import org.json.JSONObject;

public class FirstBindStep2Activity extends BindPassBaseActivity {

    private LinearLayout terminalAccountLL;
    private EditText terminalAccountET;
    private LinearLayout terminalPasswdLL;
    private EditText terminalPasswdET;
    private LinearLayout terminalImeiLL;
    private EditText terminalImeiET;
    private Button submitB;

    /**
     * Binding mode read at submit time; only TYPE_I9P selects the IMEI request, and any other
     * value sends account and password.
     */
    private int bindType = BindTerminalTypePopMenu.TYPE_OTHERS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_bind_step2);
        // Publishes this instance through a static field on the application; onDestroy clears it
        // only if it still points here, so a newer instance's entry is kept.
        ABDApplication.firstBindStep2Activity = this;

        bindType = getIntent().getIntExtra("bindType", BindTerminalTypePopMenu.TYPE_OTHERS);

        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.mainlayout);
        mainLayout.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch-down on the background hides the soft keyboard; returning false leaves
                // the event unconsumed so normal touch handling continues.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });
        TextView tv = (TextView) findViewById(R.id.headtitle);
        tv.setText(R.string.title_first_bind_step2);
        tv.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);

        ImageView ib =(ImageView) findViewById(R.id.headback);
        ib.setVisibility(View.VISIBLE);
        ib.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FirstBindStep2Activity.this.onBackPressed();
            }
        });

        {
            terminalAccountLL = (LinearLayout) findViewById(R.id.terminalaccountLL);
            terminalAccountET = (EditText) findViewById(R.id.terminalaccount);
            terminalPasswdLL = (LinearLayout) findViewById(R.id.terminalpasswdLL);
            terminalPasswdET = (EditText) findViewById(R.id.terminalpasswd);
            terminalImeiLL   = (LinearLayout) findViewById(R.id.terminalimeiLL);
            terminalImeiET   = (EditText) findViewById(R.id.terminalimei);
            // Only the launch value decides the layout: in I9P mode the account and password rows
            // are hidden and the IMEI row shown. A later switch to I9P by the text watcher leaves
            // the rows as they are.
            if (bindType == BindTerminalTypePopMenu.TYPE_I9P) {
                terminalAccountLL.setVisibility(View.GONE);
                terminalPasswdLL.setVisibility(View.GONE);
                terminalImeiLL.setVisibility(View.VISIBLE);
            }
        }

// 监听文本框内容变化
        terminalAccountET.addTextChangedListener(new EditChangedListener());


        // Places the cursor after any text already in the account field so typing appends to it.
        CharSequence text = terminalAccountET.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable)text;
            Selection.setSelection(spanText, text.length());
        }

        submitB = (Button)findViewById(R.id.submit);
        submitB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("afterText-bindType", bindType + "");
                if (bindType == BindTerminalTypePopMenu.TYPE_I9P) {
                    // If the IMEI row is hidden, bindType became I9P through the watcher, so the
                    // account text itself is sent as the IMEI. For example, a 15-character entry
                    // typed in the account field is posted under "imei" with no password.
                    String terminalImei = (terminalImeiLL.getVisibility() == View.VISIBLE ? terminalImeiET : terminalAccountET).getText().toString().trim();
                    if (terminalImei.length() < 1) {
                        showShortToast(R.string.toast_need_terminal_imei);
                    } else {
                        // Starts from the map the application builds for this activity, then adds
                        // the service name "firstBindTerminal" and the IMEI.
                        Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(FirstBindStep2Activity.this);
                        paramsMap.put("s", "firstBindTerminal");
                        paramsMap.put("imei", terminalImei);
                        bind(paramsMap);
                    }
                } else {
                    String terminalAccount = terminalAccountET.getText().toString().trim();
                    if (terminalAccount.length() < 1) {
                        showShortToast(R.string.toast_need_terminal_account);
                    } else {
                        String terminalPasswd = terminalPasswdET.getText().toString();
                        if (terminalPasswd.length() < 1) {
                            showShortToast(R.string.toast_need_terminal_passwd);
                        } else {

                            Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(FirstBindStep2Activity.this);
                            paramsMap.put("s", "firstBindTerminal");
                            paramsMap.put("loginName", terminalAccount);
                            paramsMap.put("loginPasswd", terminalPasswd);
                            bind(paramsMap);
                        }
                    }
                }
            }

        });
    }
    /**
     * Watches the account field and switches bindType on its length after every edit, overriding
     * the value taken from the intent.
     */
    class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = terminalAccountET.getText().toString();
            // Length 15 or more selects TYPE_I9P and tells the user no password is needed; shorter
            // text restores the normal hint and TYPE_OTHERS, so deleting one character from a
            // 15-character entry switches back.
            if (str.length() >= 15) {
                bindType = BindTerminalTypePopMenu.TYPE_I9P;
                terminalPasswdET.setHint("15位注册账号不需要输入密码！");
            } else if (str.length() < 15) {
                terminalPasswdET.setHint(R.string.hint_terminal_passwd);
                bindType = BindTerminalTypePopMenu.TYPE_OTHERS;
            }
            Log.i("afterTextChanged--", str);

        }
    }

    /**
     * Posts the prepared parameters and handles the JSON reply in the callback: null means the
     * request failed, a success reply completes the binding, and any other reply is shown as an
     * error message from its code.
     */
    private void bind(Map<String, String> paramsMap) {
        {
            GKHttp.AsyncCallBack<JSONObject> acb = new GKHttp.AsyncCallBack<JSONObject>() {
                public void onHttpReturn(JSONObject result) {
                    if (result == null) {
                        showShortToast(R.string.toast_http_fail2);
                    } else if (HttpReturnJsonUtil.isSuccess(result)) {
                        showShortToast(R.string.toast_bind_success);
                        String token = null;
                        // A missing token leaves token null but does not stop the flow; the
                        // user-row update and navigation below still run.
                        try {
                            ABDApplication ABDApplication = (ABDApplication) getApplication();
                            token = result.getString("token");
                            ABDApplication.setToken(token);
                        } catch (Exception e) {

                        }
                        try {
                            UserDB userDB = new UserDB(FirstBindStep2Activity.this);
                            User user = userDB.select();
                            // Only an existing stored user is updated, keeping its id and code and
                            // setting the new token and status 1; with no stored user nothing is
                            // written.
                            if (user != null) {
                                userDB.update(user.getId(), user.getCode(), token, 1, null);
                            }
                        } catch (Exception e) {
                        }
                        // Passes the whole reply JSON as "menuinfo" to the main tab screen, then
                        // reports RESULT_OK to the caller and closes this step.
                        Intent i = new Intent();
                        i.setClass(FirstBindStep2Activity.this, MainTabActivity.class);
                        // 传送菜单 JSON 数据
                        i.putExtra("menuinfo", result.toString());
                        startActivity(i);
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        int errorCode = HttpReturnJsonUtil.getErrorCode(result);
                        showShortToast(StringConstant.getErrorMsg(errorCode));
                        // For error code 100021 the reply's terminalId, admin and showName are
                        // returned to the caller with FirstBindStep1Activity's refresh result
                        // code. If any of those keys is missing, getString throws before
                        // setResult, but finish still runs.
                        if (errorCode == 100021) {
                            try {
                                Intent data = new Intent();
                                data.putExtra("terminalId", result.getString("terminalId"));
                                data.putExtra("admin", result.getString("admin"));
                                data.putExtra("showName", result.getString("showName"));
                                setResult(FirstBindStep1Activity.RESULT_CODE_REFRESH_BIND_REQUEST_INFO, data);

                            } catch (Exception e) { }
                            finish();
                        }
                    }
                }
            };
            // The request runs asynchronously, so the submit handler returns at once and every
            // outcome arrives in acb.
            new GKHttp(this).requestReJSONObjectAsync("https://server.example/app/main/main.app", false, 1, paramsMap, acb);
        }
    }

    @Override
    protected void onDestroy() {
        if (ABDApplication.firstBindStep2Activity == this) {
            ABDApplication.firstBindStep2Activity = null;
        }
        super.onDestroy();
    }
}
