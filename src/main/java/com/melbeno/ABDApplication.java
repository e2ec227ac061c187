/*
 * Holds process-wide state for the app: static references to live screens, one lazily built
 * HttpClient that every request reuses so connections and cookies persist, and a token cached in
 * memory after its first read from the local user database. The request helpers build empty
 * parameter containers and attach that token to URLs or JSON parameter maps. A token set through
 * setToken takes precedence over the stored one until the field is cleared.
 */
package com.melbeno;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;

import com.melbeno.chat.ChatActivity;
import com.melbeno.db.User;
import com.melbeno.db.UserDB;
import com.melbeno.login.FirstBindParentInfoActivity;
import com.melbeno.login.FirstBindStep1Activity;
import com.melbeno.login.FirstBindStep2Activity;
import com.melbeno.main.MainTabActivity;
import com.melbeno.main.Menu2Activity;
import com.melbeno.main.Menu3Activity;
import com.melbeno.main.MenuActivity;
import com.melbeno.main.TerminalAdminActivity;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 应用公用对象
 */
public class ABDApplication extends Application {

	// 主界面
	public static MainTabActivity mainTabActivity = null;
	// 主菜单界面
	public static MenuActivity menuActivity = null;
	// 主菜单2界面
	public static Menu2Activity menu2Activity = null;
	// 主菜单3界面
	public static Menu3Activity menu3Activity = null;
	// 聊天室界面
	public static ChatActivity chatActivity = null;
	// 聊天室界面
	public static ChatActivity ptpChatActivity = null;
	// 终端管理界面
	public static TerminalAdminActivity terminalAdminActivity = null;
	// 首次绑定步骤一界面
	public static FirstBindStep1Activity firstBindStep1Activity = null;
	// 首次绑定步骤二界面
	public static FirstBindStep2Activity firstBindStep2Activity = null;
	// 首次绑定填写家长信息界面
	public static FirstBindParentInfoActivity firstBindParentInfoActivity = null;

	// 用户令牌
	private String token = null;

	// 保持会话
	private HttpClient httpClient = null;

	/**
	 * Two hours in milliseconds: 2 × 3600 × 1000 = 7,200,000.
	 */
	public static long loginValidTime = 2 * 3600 * 1000;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public HttpClient getHttpClient() {
		// Built once on first use and reused afterwards; if construction throws, the field stays
		// null, null is returned, and the next call tries again.
		if (httpClient == null) {
			// HttpClient对象
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			// 连接超时
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			// 读取超时
			HttpConnectionParams.setSoTimeout(params, 5000);

			try {
				// HTTPS connections use the default SSL socket factory with browser-compatible
				// hostname matching, while plain HTTP goes to port 80.
				SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
				sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https", sf, 443));

				// The thread-safe connection manager lets the background tasks started by GKHttp
				// share this one client at the same time.
				ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
				httpClient = new DefaultHttpClient(ccm, params);
			} catch (Exception e) {
			}
		}
		return httpClient;
	}

	/**
	 * 设置Dialog为显示还是消失状态
	 * 
	 * @param dialog
	 * @param isShow
	 */
	public void setDialogShowing(DialogInterface dialog, boolean isShow) {
		try {
			// Looks up the field on the direct superclass of the dialog's runtime class and writes
			// it by reflection; any failure, such as a missing field, is swallowed and the call
			// has no effect.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, isShow);
		} catch (Exception e) {
		}
	}

	/**
	 * 公共参数设置
	 * 
	 * @return
	 */
	public List<NameValuePair> getDefaultParams() {
		// Returns a new, empty, mutable list on each call; callers append their own pairs, so no
		// state is shared between requests.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		return params;
	}

	/**
	 * 返回包含令牌的参数表
	 * 
	 * @param context
	 * @return
	 */
	public Map<String, String> getJsonTokenMap(Context context) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The single entry holds whatever getToken_2 returns, which is null when no user is
		// stored.
		paramsMap.put("token", getToken_2(context));
		return paramsMap;
	}

	/**
	 * 公共参数设置
	 * 
	 * @return
	 */
	public MultipartEntity getDefaultMultipartParams() {
		// A null boundary lets the mime library generate one, and string parts default to UTF-8.
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
				Charset.forName("UTF-8"));
		return entity;
	}

	/**
	 * 在url后附加令牌参数
	 * 
	 * @param url
	 * @return
	 */
	public String getDefaultTokenUrl(String url, Context context) {
		if (url.indexOf("?") == -1) {
			return (url + "?token=" + getToken_2(context)).replaceAll("\\+", "%2B");
		} else {
			return (url + "&token=" + getToken_2(context)).replaceAll("\\+", "%2B");
		}
	}

	/**
	 * 获得令牌
	 * 
	 * @return
	 */
	public String getToken_2(Context context) {
		// The database is read only while no token is cached; if no user row exists or the read
		// throws, the token stays null and the next call reads again.
		if (token == null) {
			try {
				UserDB userDB = new UserDB(context);
				User user = userDB.select();
				if (user != null) {
					// The cached token is taken from the stored user's password field.
					token = user.getPassword();
				}
			} catch (Exception e) {
			}
		}
		return token;
	}

	/**
	 * 设置令牌
	 * 
	 * @param token
	 */
	public void setToken(String token) {
		// Replaces the cache directly; setting null makes the next getToken_2 call reload from
		// UserDB.
		this.token = token;
	}

}
