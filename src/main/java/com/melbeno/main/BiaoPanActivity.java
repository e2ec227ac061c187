/*
 * Lists face pictures from the server in two-column rows, marks the one matching terminalFacePic
 * and lets the user pick one to send back. getBiaopan fetches the list and passes a successful
 * reply to initPage, which builds the rows and records each cell's check mark and image view.
 * Clicking a cell updates selectedBiaoPan, and the submit button sends it through downBiaopan.
 * onDestroy cancels any image loads still running.
 */
package com.melbeno.main;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.GKHttp.AsyncCallBack;
import com.melbeno.R;
import com.melbeno.app.WaitDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.widget.BiaoPanUrlImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表盘下载页面
 */
public class BiaoPanActivity extends WaitDialogActivity {

	private LinearLayout biaoPanView;
	/**
	 * 只有view被点击时，才选中
	 */
	private List<ImageView> ckList = new ArrayList<ImageView>();
	/**
	 * 用于取消下载
	 */
	private List<BiaoPanUrlImageView> picList = new ArrayList<BiaoPanUrlImageView>();

	/**
	 * 选中的表盘，存了一个url
	 */
	private String selectedBiaoPan = null;

	private Button submitB;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.biaopan);

		// 标题栏
		TextView headtitle = (TextView) findViewById(R.id.headtitle);
		headtitle.setText(R.string.title_biaopan);
		headtitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		ImageView headback = (ImageView) findViewById(R.id.headback);
		headback.setVisibility(View.VISIBLE);
		headback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// 表盘View
		biaoPanView = (LinearLayout) findViewById(R.id.biaopanview);

		submitB = (Button) findViewById(R.id.submit);
		submitB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent until a face is chosen, either preselected in initPage or
				// clicked.
				if (selectedBiaoPan == null) {
					showShortToast(R.string.toast_need_choose_biaopan);
					return;
				}
				downBiaopan(selectedBiaoPan);
			}
		});

		getBiaopan();
	}

	/**
	 * 获取所有表盘
	 */
	private void getBiaopan() {
		// Only a successful reply builds the page; a null reply, an error code or a parse failure
		// leaves the list empty with no message.
		Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "getBiaopan");
		GKHttp gkhttp = new GKHttp(this);
		gkhttp.requestReJSONObjectAsync("https://app.server.example/app/jy/jy.app", false, 0, paramsMap,
		new AsyncCallBack<JSONObject>() {
			@Override
			public void onHttpReturn(JSONObject result) {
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
	 * 加载页面，生成每个表盘，存储每个表盘点击对应的url，对应的ck
	 * 
	 * @throws JSONException
	 */
	private void initPage(JSONObject result) throws JSONException {
		// Both keys are read before any view is added, so a missing key throws while the list is
		// still untouched.
		String terminalFacePic = result.getString("terminalFacePic");
		JSONArray facePics = result.getJSONArray("facePics");

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		LinearLayout biaopanItem = null;
		int l = facePics.length();
		for (int i = 0; i < l; i++) {
			final String facePic = facePics.getString(i);
			LinearLayout itemLL;
			BiaoPanUrlImageView picIV;
			final ImageView ckIV;
			// Even indexes inflate a new row and fill its first cell; odd indexes fill the second
			// cell of that same row. Example: 3 faces give rows [0, 1] and [2, empty].
			if (i % 2 == 0) {
				biaopanItem = (LinearLayout) layoutInflater.inflate(R.layout.biaopan_item, null);
				biaoPanView.addView(biaopanItem);
				itemLL = (LinearLayout) biaopanItem.findViewById(R.id.item1);
				picIV = (BiaoPanUrlImageView) biaopanItem.findViewById(R.id.pic1);
				ckIV = (ImageView) biaopanItem.findViewById(R.id.ck1);
			} else {
				itemLL = (LinearLayout) biaopanItem.findViewById(R.id.item2);
				picIV = (BiaoPanUrlImageView) biaopanItem.findViewById(R.id.pic2);
				ckIV = (ImageView) biaopanItem.findViewById(R.id.ck2);
			}
			// Both lists grow in the order of facePics; ckList serves clearCk and picList serves
			// cancelPicDownload.
			ckList.add(ckIV);
			picList.add(picIV);
			itemLL.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clearCk();
					selectedBiaoPan = facePic;
					ckIV.setVisibility(View.VISIBLE);
				}
			});
			picIV.initPicFile(this, facePic);

			// Preselects the face the terminal reports; every cell whose URL matches gets its
			// check shown.
			if (facePic.equals(terminalFacePic)) {
				selectedBiaoPan = terminalFacePic;
				ckIV.setVisibility(View.VISIBLE);
			}
		}

		// 最后一个View的第二项需要隐藏
		if (biaopanItem != null && l % 2 == 1) {
			biaopanItem.findViewById(R.id.item2).setVisibility(View.INVISIBLE);
		}
	}

	private void clearCk() {
		for (ImageView item : ckList) {
			item.setVisibility(View.INVISIBLE);
		}
	}

	private void cancelPicDownload() {
		for (BiaoPanUrlImageView item : picList) {
			item.cancelLoadPic();
		}
	}

	@Override
	protected void onDestroy() {
		// Image loads are cancelled before the activity is torn down.
		cancelPicDownload();
		super.onDestroy();
	}

	/**
	 * Sends the chosen picture URL; success shows a toast and closes the page, while any failure
	 * shows a toast and leaves it open.
	 */
	private void downBiaopan(String biaoPan) {
		Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "downBiaopan");
		paramsMap.put("facePic", biaoPan);
		GKHttp gkhttp = new GKHttp(this);
		gkhttp.requestReJSONObjectAsync("https://app.server.example/app/jy/jy.app", false, 1, paramsMap,
		new AsyncCallBack<JSONObject>() {
			@Override
			public void onHttpReturn(JSONObject result) {
				if (result == null) {
					showShortToast(R.string.toast_http_fail2);
				} else if (HttpReturnJsonUtil.isSuccess(result)) {
					showShortToast(R.string.toast_download_biaopan_success);
					finish();
				} else {
					showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
				}
			}
		});
	}
}
