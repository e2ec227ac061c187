/*
 * Lets the user choose or type a Wi-Fi network name and password for the terminal given by the
 * "terminalId" intent extra, sends them to a remote service, and keeps a local copy. onCreate
 * wires the header buttons, prefills the fields from the WifiDB row for that terminal, and copies
 * the last Wi-Fi scan results into two index-aligned arrays of SSIDs and BSSIDs. showPopUp shows
 * those SSIDs in a drop-down; picking one fills the name field and stores its BSSID in mac. save
 * joins mac, password and name into one record and posts it. Only after the server reports success
 * does it insert or update the terminal's WifiDB row.
 */
package com.melbeno.main;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.app.WaitLeftDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.db.Wifi;
import com.melbeno.db.WifiDB;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.widget.TDAlertDialog;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TerminalWatchWIFISettingActivity extends WaitLeftDialogActivity {

    private final static String TAG = TerminalWatchWIFISettingActivity.class
            .getSimpleName();

    /**
     * SSIDs from the scan results; entry i is the same network as wifilistMac[i], and the popup
     * adapter is built on this array.
     */
    String[] wifiListk;

    /**
     * BSSID of the chosen network, set either from the saved WifiDB row in onCreate or from a
     * popup pick; typing a name by hand does not change it.
     */
    String mac;
    String[] wifilistMac;

    /**
     * Copies read only for the empty checks in the save click listener; save itself reads the
     * EditTexts again.
     */
    private String wifiName = "";
    private String wifiPwd = "";
    private EditText wifiName_et;
    private EditText wifiPwd_et;
    private ImageView wifiDown;
    private ImageView wifiDisplayPassword;
    private int connectType = 0;
    private String terminalId;
    /**
     * "0" means the password is masked and "1" means it is shown; the eye icon flips between the
     * two.
     */
    String displayPwd = "0";
    /**
     * Built once, on the first showPopUp call that finds networks; later calls reuse it, so its
     * list keeps the array it was built with.
     */
    private PopupWindow popupWindow = null;
    private WifiManager wifiManager;
    List<ScanResult> wifiList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_wifi_setting);
        TextView headtitle = (TextView) findViewById(R.id.headtitle);
        headtitle.setText(R.string.watch_wifi_setting);
        headtitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        ImageView headback = (ImageView) findViewById(R.id.headback);
        TextView save_tv = (TextView) findViewById(R.id.headexist);
        save_tv.setVisibility(View.VISIBLE);
        save_tv.setBackgroundResource(R.drawable.save);
        headback.setVisibility(View.VISIBLE);

        headback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Both results are only logged; the screen continues whether or not location access is
        // granted.
        boolean f1 = checkPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean f2 = checkPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
        Log.i("checkPermissionGranted=", f1 + "---" + f2);
        // The same id keys the prefill lookup below and the insert-or-update after a successful
        // save.
        terminalId = getIntent().getStringExtra("terminalId");
        save_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The name is trimmed before its empty check but the password is not, so a
                // password of only spaces passes; save sends the field text, not these trimmed
                // copies.
                wifiName = wifiName_et.getText().toString().trim();
                if (wifiName.length() < 1) {
                    showShortToast(R.string.wifi_name_hint);
                    return;
                }
                wifiPwd = wifiPwd_et.getText().toString();
                if (wifiPwd.length() < 1) {
                    showShortToast(R.string.wifi_pwd_hint);
                    return;
                }
                save();
            }
        });

        // Looking these up after the save listener is registered works because that listener only
        // reads them on a later click.
        wifiName_et = (EditText) findViewById(R.id.wifi_name_et);
        wifiPwd_et = (EditText) findViewById(R.id.wifi_pwd_et);
        wifiName_et.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopUp(wifiName_et);
            }
        });

        WifiDB wifiDB = new WifiDB(this);
        // Prefills name, password and mac from the last successful save for this terminal, if one
        // exists.
        Wifi wifi = wifiDB.select(terminalId);
        Log.i("显示了-wifi-", "显示了 " + wifi);
        if (wifi != null) {
            String wifi_name = wifi.getWifiName();
            String wifi_pwd = wifi.getWifiPwd();
            mac = wifi.getWifiMac();
            wifiName_et.setText(wifi_name);
            wifiPwd_et.setText(wifi_pwd);

        }
        wifiPwd_et.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the soft keyboard on each touch-down; returning false still lets the
                // EditText take focus and place the cursor.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //强制隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(),
                            0);
                }
                return false;
            }
        });


        wifiDown = (ImageView) findViewById(R.id.wifi_down);
        wifiDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("显示了-进来了1-", "显示了");
                showPopUp(wifiName_et);
            }
        });

        wifiDisplayPassword = (ImageView) findViewById(R.id.wifi_display_password);
        wifiDisplayPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching the input type between visible and masked password variations reveals
                // or hides the typed text without clearing it.
                if (displayPwd.equals("0")) {//显示
                    wifiDisplayPassword.setImageResource(R.drawable.wifi_not_pwd);
                    wifiPwd_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    displayPwd = "1";

                } else {//隐藏
                    wifiDisplayPassword.setImageResource(R.drawable.wifi_pwd);
                    wifiPwd_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    displayPwd = "0";
                }
            }
        });


        // getScanResults returns the results of the latest scan and does not start a new one. For
        // example, 3 results give both arrays a length of 3, with index 1 holding the same
        // network's SSID and BSSID.
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiList = wifiManager.getScanResults();
        wifiListk = new String[wifiList.size()];
        wifilistMac = new String[wifiList.size()];
        Log.i("wifiList====", "" + wifiList);
        if (!(wifiList.size() == 0)) {
            for (int i = 0; i < wifiList.size(); i++) {
                ScanResult scanResult = wifiList.get(i);
                Log.i("scanResult-------", scanResult.SSID + "---" + scanResult.BSSID + "-----");
                wifiListk[i] = scanResult.SSID;
                wifilistMac[i] = scanResult.BSSID;

            }
        }

    }


    private static final int PERMISSION_REQUEST_CODE = 0;

    private static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    private boolean mHasPermission;

    private boolean checkPermissionGranted(String permission) {
        // 检查该权限是否已经获取
        PackageManager pkgMgr = getPackageManager();
        int result = pkgMgr.checkPermission(permission, getPackageName());
        // 权限是否已经 授权 GRANTED---授权  DINIED---拒绝
        return result == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Shows or hides the network drop-down under v. If no networks were cached it re-reads the
     * scan results first, and if there are still none it shows an alert and returns without
     * building a popup.
     */
    private void showPopUp(View v) {


        if (wifiListk.length == 0) {
            wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiList = wifiManager.getScanResults();
            wifiListk = new String[wifiList.size()];
            wifilistMac = new String[wifiList.size()];
            Log.i("wifiList====", "" + wifiList);
            if (!(wifiList.size() == 0)) {
                for (int i = 0; i < wifiList.size(); i++) {
                    ScanResult scanResult = wifiList.get(i);
                    Log.i("scanResult-------", scanResult.SSID + "---" + scanResult.BSSID + "-----");
                    wifiListk[i] = scanResult.SSID;
                    wifilistMac[i] = scanResult.BSSID;

                }
            }
            if (wifiListk.length == 0) {
                final TDAlertDialog dlg = new TDAlertDialog(
                        TerminalWatchWIFISettingActivity.this, getResources().getString(R.string.alert_msg_wifi));
                dlg.setSubmitListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dlg.dismiss();

                    }
                });
                dlg.show();
                return;
            }
        }


        // Three cases: a visible popup is dismissed, so a second tap toggles it off; a missing
        // popup is built and shown; an existing hidden popup is shown again.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else if (popupWindow == null) {
            // The field's current width in pixels; the popup below is given this same width so it
            // lines up under the field.
            int width = wifiName_et.getWidth();
            // 创建一个linearlayout布局
            LinearLayout layout = new LinearLayout(this);
            //设置方向为竖直向
            layout.setOrientation(LinearLayout.VERTICAL);
            // Header title row, added to the list as a header view so it scrolls with the items.
            TextView tvHear = new TextView(this);
            //设置参数布局
            LinearLayout.LayoutParams tvHearparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tvHearparams.setMargins(dip2px(this, 10), 0, 0, 0);

            tvHear.setLayoutParams(tvHearparams);
            tvHear.setText("请选择WIFI:");

            tvHear.setTextColor(Color.parseColor("#5c9cf4"));
            tvHear.setTextSize(18);
            tvHear.setHeight(120);
            tvHear.setGravity(Gravity.CENTER);
            //向布局中增加组件
            layout.addView(tvHear);
            View lineHear = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = dip2px(this, width);
            params.height = dip2px(this, 1);
            lineHear.setBackgroundColor(Color.parseColor("#5c9cf4"));
            lineHear.setLayoutParams(params);
            layout.addView(lineHear);

            // Makes the header non-clickable; it still occupies list position 0.
            layout.setClickable(false);

            ListView listview = new ListView(this);

            //给ListView加头部
            listview.addHeaderView(layout);
            //去掉分割线
            listview.setDivider(null);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_wifi_list, R.id.txt, wifiListk);

            //给ListView添加背景框
            listview.setBackgroundResource(R.drawable.linearlayout_draw);
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // position 0 is the header view
                    if (i != 0) {
                        // Maps list position to array index: tapping position 3 selects
                        // wifiListk[2] and wifilistMac[2], keeping name and BSSID paired.
                        wifiName_et.setText(wifiListk[i - 1]);
                        mac = wifilistMac[i - 1];
                        popupWindow.dismiss();
                    }
                }
            });
            // Focusable, with a background drawable and outside touches allowed, so a tap outside
            // the popup dismisses it.
            popupWindow = new PopupWindow(listview, width, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            popupWindow.showAsDropDown(v);
        } else {
            popupWindow.showAsDropDown(v);
        }
    }

    /**
     * Converts dp to pixels using the display density; for example 10 dp at density 3.0 gives 30,
     * and the cast drops any fraction.
     */
    private int dip2px(Context context, float dipValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }


    /**
     * Posts the Wi-Fi setting for terminalId and, on success, saves it locally. The record is
     * "1,<mac>,<password>,<name>@"; for mac "aa:bb", password "pw" and name "Home" it is
     * "1,aa:bb,pw,Home@". The values are joined as they are, without escaping.
     */
    private void save() {
        // Starts from the application's token parameters; the "wifi" record and the service name
        // "s" are then added to that map.
        Map<String, String> paramsMap = ((ABDApplication) getApplication())
                .getJsonTokenMap(this);

        StringBuffer wifi = new StringBuffer();
        // 连接方式
        wifi.append("1,");
        // mac
        wifi.append(mac + ",");
        // 密码
        wifi.append(wifiPwd_et.getText() + ",");
        // SSID(名称)
        wifi.append(wifiName_et.getText() + "@");

        Log.i("WIFI--- ", wifiName_et.getText() + "--" + mac);
        paramsMap.put("wifi", wifi.toString());
        paramsMap.put("s", "syncWifiSet");

        // The request runs asynchronously, so save returns at once and the callback handles the
        // outcome later.
        new GKHttp(this).requestReJSONObjectAsync(
                "https://api.example/app/service/service.app", false,
                1, paramsMap,
                new GKHttp.AsyncCallBack<JSONObject>() {
                    @Override
                    public void onHttpReturn(JSONObject result) {
                        // A null result means the request itself failed, as opposed to the server
                        // rejecting the setting.
                        if (result == null) {
                            showShortToast(R.string.toast_http_fail2);
                        } else {
                            if (HttpReturnJsonUtil.isSuccess(result)) {

                                showShortToast(R.string.toast_remote_control_act_success);

                                // Upsert keyed by terminalId: insert when no row exists, otherwise
                                // update the existing row by its id. Field values are read again
                                // here, so edits made while the request was pending are what get
                                // stored.
                                WifiDB wifiDB = new WifiDB(TerminalWatchWIFISettingActivity.this);
                                Wifi wifi = wifiDB.select(terminalId);
                                if (wifi == null) {
                                    wifiDB.insert(terminalId, wifiName_et.getText()
                                            .toString(), "" + mac, wifiPwd_et
                                            .getText().toString());
                                    Log.i("显示了-新增-", "显示了 " + wifi);
                                } else {
                                    wifiDB.update(wifi.getId(), terminalId, wifiName_et
                                            .getText().toString(), "" + mac, wifiPwd_et
                                            .getText().toString());
                                    Log.i("显示了-修改-", "显示了 " + wifi);
                                }

                            } else {
                                // The server's error code is mapped to a user-facing message; the
                                // local row is left unchanged.
                                showShortToast(StringConstant
                                        .getErrorMsg(HttpReturnJsonUtil
                                                .getErrorCode(result)));
                            }

                        }
                    }

                });
    }


}
