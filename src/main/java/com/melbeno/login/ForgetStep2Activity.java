/*
 * Second step of password recovery: shows which phone will receive an SMS code and, on submit,
 * asks the server to send it with type "2". A successful reply opens ForgetStep3Activity for
 * result with request code 1. When that step ends with RESULT_OK, this activity passes RESULT_OK
 * on and finishes, so the recovery screens close together.
 */
package com.melbeno.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.app.WaitLeftDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.util.HttpReturnJsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgetStep2Activity extends WaitLeftDialogActivity {

    private String phone;
    private TextView sendSmsNoticeTV;
    private Button submitB;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_step2);

        // The phone comes only from the launching intent; it fills the notice text and the
        // request, and is forwarded to step three.
        phone = getIntent().getStringExtra("phone");

        TextView tv = (TextView) findViewById(R.id.headtitle);
        tv.setText(R.string.title_forget_passwd);
        
        {
            sendSmsNoticeTV = (TextView) findViewById(R.id.sendsmsnotice);
            String message = getResources().getString(R.string.need_send_sms_notice, phone);
            sendSmsNoticeTV.setText(message);
        }
        {
            submitB = (Button)findViewById(R.id.submit);
            submitB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCode();
                }
            });
        }
    }

    private void getCode() {
        // A plain map is used here, unlike the binding flow, so only the service name, phone and
        // type are sent.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("s", "code");
        paramsMap.put("phone", phone);
        paramsMap.put("type", "2");

        GKHttp.AsyncCallBack<JSONObject> acb = new GKHttp.AsyncCallBack<JSONObject>() {
            public void onHttpReturn(JSONObject result) {
                if (result == null) {
                    showShortToast(R.string.toast_http_fail2);
                } else if (HttpReturnJsonUtil.isSuccess(result)) {
                    showShortToast(R.string.toast_code_send_success);
                    try {
                        result.getString("code");
                    } catch (Exception e) {
                    }

                    Intent i = new Intent();
                    i.setClass(ForgetStep2Activity.this, ForgetStep3Activity.class);
                    i.putExtra("phone", phone);
                    // Request code 1 is what onActivityResult checks; failure replies only show a
                    // toast and leave this screen open for another attempt.
                    startActivityForResult(i, 1);
                } else {
                    int errorCode = HttpReturnJsonUtil.getErrorCode(result);
                    showShortToast(StringConstant.getErrorMsg(errorCode));
                }
            }
        };
        new GKHttp(this).requestReJSONObjectAsync("https://server.example/app/main/main.app", false, 1, paramsMap, acb);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result, such as the user backing out of step three, leaves
        // this screen open.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
