/*
 * Requests product information from the server once, when the activity is created, and fills the
 * screen's text fields from the returned JSON. getProductInfo posts the token map with s set to
 * productinfo, and only a non-null, successful result reaches initPage. Any failure leaves the
 * fields as the layout defines them, with no message shown.
 */
package com.melbeno.main;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.GKHttp.AsyncCallBack;
import com.melbeno.R;
import com.melbeno.app.WaitDialogActivity;
import com.melbeno.util.HttpReturnJsonUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TerminalInfoActivity extends WaitDialogActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terminalinfo);
		
		TextView headtitle = ((TextView) findViewById(R.id.headtitle));
		headtitle.setText(R.string.title_terminal_info);
		headtitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		ImageView headback = (ImageView) findViewById(R.id.headback);
		headback.setVisibility(View.VISIBLE);
		headback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		getProductInfo();
		
	}
	
	private void getProductInfo(){
		
		Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "productinfo");
		new GKHttp(this).requestReJSONObjectAsync("https://service.example/app/jy/jy.app", false, 0, paramsMap, new AsyncCallBack<JSONObject>() {
            @Override
            public void onHttpReturn(JSONObject result) {
				// A null result, an unsuccessful status and a parse error are all ignored
				// silently.
				if (result != null) {
					if (HttpReturnJsonUtil.isSuccess(result)) {
						try {
							initPage(result);
						} catch (Exception e) {
							
						}
					}
				}
            }
        });
		
	}

	/**
	 * Each field is read by the key that matches its view id, and a dwlx of 1 selects the GPS text
	 * while any other integer selects the base-station text. A missing key throws partway through,
	 * so fields set before it keep their new text and later ones stay unchanged.
	 */
	private void initPage(JSONObject result) throws JSONException {
		
		((TextView) findViewById(R.id.cpxh)).setText(result.getString("cpxh"));
		((TextView) findViewById(R.id.jqch)).setText(result.getString("jqch"));
		((TextView) findViewById(R.id.jhzh)).setText(result.getString("jhzh"));
		((TextView) findViewById(R.id.zcsj)).setText(result.getString("zcsj"));
		((TextView) findViewById(R.id.dwlx)).setText(result.getInt("dwlx") == 1 ? R.string.gps_satellite_location : R.string.base_station_location);
		((TextView) findViewById(R.id.jxs)).setText(result.getString("jxs"));
		((TextView) findViewById(R.id.xzdq)).setText(result.getString("xzdq"));
		((TextView) findViewById(R.id.rjbb)).setText(result.getString("rjbb"));
		
	}
	
}
