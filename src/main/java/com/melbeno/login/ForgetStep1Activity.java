/*
 * Collects a phone number and passes it on to ForgetStep3Activity, then closes itself once that
 * activity reports success. onCreate sets a header with a back button, pre-fills the field from an
 * optional "phone" intent extra, and wires the submit button. Submit trims and checks the input,
 * then starts the next activity for a result with request code 1. onActivityResult waits for that
 * same code with RESULT_OK before it passes RESULT_OK back to its own caller.
 */
package com.melbeno.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbeno.R;
import com.melbeno.app.WaitLeftDialogActivity;

public class ForgetStep1Activity extends WaitLeftDialogActivity {

    private EditText phoneET;
    private Button submitB;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_step1);

        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.mainlayout);
        mainLayout.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The keyboard is hidden only on ACTION_DOWN, so it is dismissed once per tap.
                // Returning false leaves the touch unconsumed for other handlers.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });

        TextView tv = (TextView) findViewById(R.id.headtitle);
        tv.setText(R.string.title_forget_passwd);
        tv.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);

        ImageView ib =(ImageView) findViewById(R.id.headback);
        ib.setVisibility(View.VISIBLE);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetStep1Activity.this.onBackPressed();
            }
        });

        {
            phoneET = (EditText) findViewById(R.id.phone);
            String phone = getIntent().getStringExtra("phone");
            if (phone != null) {
                phoneET.setText(phone);

                // This moves the cursor to the end of the pre-filled number so that typing adds to
                // it. The cast is guarded because Selection works only on Spannable text.
                CharSequence text = phoneET.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable)text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        }
        {
            submitB = (Button)findViewById(R.id.submit);
            submitB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimming makes input made only of spaces count as empty. For example, "  "
                    // becomes length 0 and shows the toast.
                    String phone = phoneET.getText().toString().trim();
                    if (phone.length() < 1) {
                        showShortToast(R.string.toast_need_user_name);
                    } else {
                        Intent i = new Intent();
                        i.setClass(ForgetStep1Activity.this, ForgetStep3Activity.class);
                        i.putExtra("phone", phone);
                        // Request code 1 must match the check in onActivityResult.
                        startActivityForResult(i, 1);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a cancel, keeps this screen open so the user can try again.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    } 
}
