/*
 * Sets up a screen explaining position modes: its header gets a title and a back arrow that runs
 * the back action, and one of two mode texts is hidden based on an integer passed in the launching
 * intent.
 */
package com.melbeno.position;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbeno.R;
import com.melbeno.app.WaitLeftDialogActivity;

public class PositionExplainActivity extends WaitLeftDialogActivity {

    private TextView current_mode_1;
    private TextView current_mode_2;
    /**
     * Mode code read from the "isgpsI" intent extra, 0 when the extra is absent.
     */
    private int isgpsI;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.position_explain);

        TextView headtitle = (TextView) findViewById(R.id.headtitle);
        headtitle.setText(R.string.title_position_explain);
        headtitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        ImageView headback = (ImageView) findViewById(R.id.headback);
        headback.setVisibility(View.VISIBLE);
        headback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        current_mode_1 = (TextView) findViewById(R.id.current_mode_1);
        current_mode_2 = (TextView) findViewById(R.id.current_mode_2);
        isgpsI = getIntent().getIntExtra("isgpsI",0);
        // A value of 1 leaves only current_mode_1 visible and 8 leaves only current_mode_2; any
        // other value, including the default 0, shows both.
        if(isgpsI==1){
            current_mode_2.setVisibility(View.GONE);
        }else if(isgpsI==8){
            current_mode_1.setVisibility(View.GONE);
        }
    }
}
