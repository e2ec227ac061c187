/*
 * Shows a web page in a full-screen WebView, loaded by GET or POST from the url and post intent
 * extras, with a token cookie set first. A wait dialog stays up until the first load reports full
 * progress or a background thread gives up after 15 seconds. The shared loaded flag stops further
 * dialog changes from progress events once either has happened. Page scripts call back through two
 * bridges: lg for dialog, history, finish and result control, and WIFI to receive the SSIDs
 * gathered from the Wi-Fi scan results during onCreate.
 */
package com.melbeno.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melbeno.ABDApplication;
import com.melbeno.app.WaitLeftDialogActivity;

import java.util.List;

import org.apache.http.util.EncodingUtils;

@SuppressLint("SetJavaScriptEnabled")
public class TrackRailPWebViewActivity extends WaitLeftDialogActivity {
    private WebView webview;
    /**
     * Set once the first load finishes or times out; after that, progress events no longer touch
     * the dialog.
     */
    private boolean loaded = false;
    List<ScanResult> wifiList;
    private WifiManager wifiManager;
    /**
     * SSIDs from the scan results, each followed by a % sign; for example, networks A and B give
     * A%B%. JSHook.showAndroid passes this string to the page.
     */
    StringBuffer wifiListk = new StringBuffer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webview = new WebView(this);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only the first load drives the dialog: later navigations also reach 100, but
                // they are ignored once loaded is true.
                if (loaded == false) {
                    if (newProgress == 100) {
                        hideWaitDialog(1);
                        loaded = true;
                    } else {
                        showWaitDialog(1);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links stay inside this WebView. URLs containing tel: are dropped rather than
                // opened, because true is returned in both cases.
                if (url.indexOf("tel:") < 0)
                    view.loadUrl(url);
                return true;
            }
        });
        String url = getIntent().getStringExtra("url");
        String post = getIntent().getStringExtra("post");

        webview.clearCache(true);
        // The cookie is set before loading so that the first request already carries the token.
        setCookie(url);
        if (post == null) {
            webview.loadUrl(url);
        } else {
            // Literal plus signs are sent as %2B so the server does not read them as form-encoded
            // spaces; for example, a=1+2 is sent as a=1%2B2.
            webview.postUrl(url, EncodingUtils.getBytes(post.replaceAll("\\+", "%2B"), "utf-8"));
        }
        // The page reaches showHD, hideHD, clearH, exitH and refreshM2 through lg, and JSHook
        // through WIFI.
        webview.addJavascriptInterface(TrackRailPWebViewActivity.this, "lg");
        webview.addJavascriptInterface(new JSHook(), "WIFI");
        setContentView(webview);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fallback so the wait dialog cannot stay up indefinitely if progress never
                    // reaches 100.
                    Thread.sleep(15 * 1000);
                } catch (Exception e) {
                }
                if (loaded == false) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                hideWaitDialog(1);
                            } catch (Exception e) {
                            }
                            loaded = true;
                        }
                    });
                }

            }

        }).start();

        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        // Reads the results of the last scan without starting a new one, so the list may be empty
        // or stale.
        wifiList = wifiManager.getScanResults();

        if (wifiList != null) {

            for (int i = 0; i < wifiList.size(); i++) {
                ScanResult scanResult = wifiList.get(i);
                Log.i("scanResult-------", scanResult.SSID + "---" + scanResult.BSSID);
                wifiListk.append(scanResult.SSID + "%");
            }
        }
        Log.i("WIFI:----------", wifiListk.toString());
    }

    @JavascriptInterface
    public void showHD() {
        // Bridge calls arrive off the UI thread, so the dialog work is posted to it, and any
        // exception is ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    TrackRailPWebViewActivity.this.showWaitDialog(1);
                } catch (Exception e) {
                }
            }
        });
    }

    @JavascriptInterface
    public void hideHD() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    TrackRailPWebViewActivity.this.hideWaitDialog(1);
                } catch (Exception e) {
                }
            }
        });
    }

    @JavascriptInterface
    public void clearH() {
        // Clearing history makes the back key leave the activity instead of returning to earlier
        // pages.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    webview.clearHistory();
                } catch (Exception e) {
                }
            }
        });
    }

    @JavascriptInterface
    public void exitH() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    finish();
                } catch (Exception e) {
                }
            }
        });
    }

    @JavascriptInterface
    public void refreshM2() {
        // Only sets the result code; the calling activity acts on it after this one finishes.
        setResult(Menu2Activity.RESULT_CODE_REFRESH_MENU_TIPS);
    }

    private void setCookie(String url) {
        String token = ((ABDApplication) getApplication()).getToken_2(this);
        // With no token, no cookie is written and the page loads without one.
        if (token != null) {
            // createInstance must run before CookieSyncManager.getInstance is used for sync below.
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url, "token=" + token);
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; only when there is none does the default handling
        // run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class JSHook {
        /**
         * 不能省略 JavascriptInterface 注解
         */
        @JavascriptInterface
        public void showAndroid() {
            runOnUiThread(new Runnable() {
                public void run() {
                    // 转义 SSID 中的反斜杠和单引号，避免破坏 JS 字符串
                    String escaped = wifiListk.toString().replace("\\", "\\\\").replace("'", "\\'");
                    // Calls the page's show function with the %-separated SSID list as one string
                    // argument.
                    webview.loadUrl("javascript:show('" + escaped + "')");

                }
            });
        }

    }
}
