/*
 * Opens a full-screen WebView on the "url" intent extra, after setting a token cookie for that
 * URL, and loads it with GET or, when a "post" extra is present, a POST of that body. A wait
 * dialog is shown while the first page loads and hidden at full progress or after 15 seconds,
 * whichever comes first. The shared loaded flag stops later page loads from showing the dialog
 * again. Page scripts reach the activity through the "lg" bridge to show or hide the dialog, clear
 * history, close the screen or set a refresh result, and Back steps through the WebView history
 * before leaving.
 */
package com.melbeno.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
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

import org.apache.http.util.EncodingUtils;

@SuppressLint("SetJavaScriptEnabled")
public class LoginWebViewActivity extends WaitLeftDialogActivity{
	private WebView webview;
	private boolean loaded=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webview=new WebView(this);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override  
            public void onProgressChanged(WebView view, int newProgress) {
				// Once loaded is set, progress events are ignored, so in-page navigation never
				// brings the dialog back.
				if(!loaded){
					if(newProgress==100){
						hideWaitDialog(1);
						loaded=true;
					}else{
						showWaitDialog(1);
					}
					super.onProgressChanged(view, newProgress);                                                                                                                                                                                                                                            
				}
			}
		});
		webview.setWebViewClient(new WebViewClient(){
			// Returning true keeps every link inside this WebView; URLs containing "tel:" are not
			// loaded at all.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.indexOf("tel:")<0)
					view.loadUrl(url);
				return true;
			}
		});
		String murl=getIntent().getStringExtra("url");
		String post=getIntent().getStringExtra("post");
		webview.clearCache(true);
		setCookie(murl);
		if(post==null){
			webview.loadUrl(murl);
		}else{
			// A literal plus would be read as a space in form encoding, so it is escaped to %2B
			// before the body is sent as UTF-8 bytes.
			post=post.replaceAll("\\+", "%2B");
			webview.postUrl(murl, EncodingUtils.getBytes(post,"utf-8"));
		}
		webview.addJavascriptInterface(this, "lg");
		
		setContentView(webview);
		
		// If the page has not reached 100 percent within 15 seconds, the dialog is closed anyway
		// on the UI thread.
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{Thread.sleep(15000);}catch(Exception ex){}
				if(!loaded){
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							try{hideWaitDialog(1);}catch(Exception ex){}
							loaded=true;
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Bridge methods are called off the main thread, so dialog and WebView work is posted to the
	 * UI thread.
	 */
	@JavascriptInterface
	public void showHD(){
		runOnUiThread(new Runnable(){
			public void run(){
				try{
					showWaitDialog(1); 
				}catch(Exception ex){}
			}
		});
	}
	
	@JavascriptInterface
	public void hideHD(){
		runOnUiThread(new Runnable(){
			public void run(){
				try{
					hideWaitDialog(1); 
				}catch(Exception ex){}
			}
		});
	}
	
	@JavascriptInterface
	public void clearH(){
		runOnUiThread(new Runnable(){
			public void run(){
				try{
					webview.clearHistory();
				}catch(Exception ex){}
			}
		});
	}
	
	@JavascriptInterface
	public void exitH(){
		runOnUiThread(new Runnable(){
			public void run(){
				try{
					finish();
				}catch(Exception ex){}
			}
		});
	}
	
	@JavascriptInterface
	public void refreshM2(){
		setResult(Menu2Activity.RESULT_CODE_REFRESH_MENU_TIPS);
	}
	
	private void setCookie(String murl) {
		// With no token, no cookie is set and the page loads without one.
		String token=((ABDApplication)getApplication()).getToken_2(this);
		if(token!=null){
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager=CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.setCookie(murl,"token="+token);
			CookieSyncManager.getInstance().sync();
		}
	}

	public boolean onKeyDown(int keyCode,KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
        	webview.goBack(); 
            return true;
        }
        return super.onKeyDown(keyCode, event); 
    } 
}
