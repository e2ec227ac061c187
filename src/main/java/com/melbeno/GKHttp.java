/*
 * Sends HTTP requests through the shared client held by ABDApplication and turns the responses
 * into JSON objects, strings or downloaded files. Each async method starts a new AsyncTask that
 * shows the ActivityAlert wait dialog, runs the matching blocking method on a background thread,
 * passes the result to the callback on the UI thread and then hides the dialog. The blocking
 * methods return null when the status is not 200 or when anything throws, so callbacks must handle
 * null. File downloads and multipart uploads also append the user token to the URL, and downloads
 * report progress and can be cancelled through a flag kept on the instance.
 */
package com.melbeno;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.melbeno.app.ActivityAlert;
import com.melbeno.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GKHttp {

	/**
	 * Provides the wait dialog shown around each async call and the Activity used to reach
	 * ABDApplication and the UI thread.
	 */
	private ActivityAlert alert;

	/**
	 * 类对象(需要传递ActivityAlert对象)
	 * 
	 * @param alert
	 */
	public GKHttp(ActivityAlert alert) {
		this.alert = alert;
	}

	/**
	 * 异步处理http:Get或Post操作，将返回的JSON字符串解析后返回JSONObject
	 * 
	 * @param url
	 * @param callBack
	 */
	public void requestReJSONObjectAsync(String url, boolean isGet, int waitType,
			Map<String, String> paramsMap, AsyncCallBack<JSONObject> callBack) {
		// Each call builds a new one-shot task; the map passed to execute arrives as params[0] in
		// doInBackground.
		class RequestAsync extends AsyncTask<Map<String, String>, Integer, JSONObject> {

			@Override
			protected JSONObject doInBackground(Map<String, String>... params) {
				// isGet selects the query-string GET path or the form-encoded POST path; both
				// yield null on failure.
				return isGet ? getReJSONObject(url, params[0]) : postReJSONObject(url, params[0]);
			}

			@Override
			protected void onPreExecute() {
				alert.showWaitDialog(waitType);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				callBack.onHttpReturn(result);
				// The callback runs before the dialog is hidden, so it receives null on any
				// failure while the dialog is still visible.
				alert.hideWaitDialog(waitType);
			}
		}
		RequestAsync task = new RequestAsync();
		task.execute(paramsMap);
	}

	/**
	 * 使用url编码提交参数,返回JSONObject
	 * 
	 * @param url
	 * @param paramsMap
	 * @return
	 */
	public JSONObject postReJSONObject(String url, Map<String, String> paramsMap) {
		HttpPost httpRequest = new HttpPost(url);
		httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		// Starts from the empty default list and adds one pair for each map entry; a null map
		// sends an empty form body.
		List<NameValuePair> params = getGKApplication().getDefaultParams();
		if (paramsMap != null) {
			for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}

		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			ABDApplication app = getGKApplication();
			HttpClient httpClient = app.getHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Only status 200 is parsed; a 200 whose body is not valid JSON throws inside the try
			// and also ends in null.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				return new JSONObject(strResult);
			}
		} catch (Exception e) {
		}
		// Reached on any non-200 status or exception; aborting releases the connection back to the
		// shared manager before null is returned.
		httpRequest.abort();
		return null;
	}

	/**
	 * 使用get提交参数
	 * 
	 * @param url
	 * @param paramsMap
	 * @return
	 */
	public JSONObject getReJSONObject(String url, Map<String, String> paramsMap) {
		if (paramsMap != null) {
			for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + encodeParam(entry.getKey()) + "="
						+ encodeParam(entry.getValue());
			}
		}
		HttpGet httpRequest = new HttpGet(url);
		httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		try {
			ABDApplication app = getGKApplication();
			HttpClient httpClient = app.getHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				return new JSONObject(strResult);
			}
		} catch (Exception e) {
		}
		httpRequest.abort();
		return null;
	}

	/**
	 * 异步处理http:Post操作，返回String
	 * 
	 * @param url
	 * @param callBack
	 */
	public void requestReXMLStringAsync(String url, boolean isGet, int waitType,
			Map<String, String> paramsMap, AsyncCallBack<String> callBack) {
		class RequestAsync extends AsyncTask<Map<String, String>, Integer, String> {

			@Override
			protected String doInBackground(Map<String, String>... params) {
				// Posts the map as a URL-encoded form and returns the raw response text.
				return postReXMLString(url, params[0]);
			}

			@Override
			protected void onPreExecute() {
				alert.showWaitDialog(waitType);
			}

			@Override
			protected void onPostExecute(String result) {
				callBack.onHttpReturn(result);
				alert.hideWaitDialog(waitType);
			}
		}
		RequestAsync task = new RequestAsync();
		task.execute(paramsMap);
	}

	/**
	 * 使用url编码提交参数,返回字符串
	 * 
	 * @param url
	 * @param paramsMap
	 * @return
	 */
	public String postReXMLString(String url, Map<String, String> paramsMap) {
		HttpPost httpRequest = new HttpPost(url);
		httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		List<NameValuePair> params = getGKApplication().getDefaultParams();
		if (paramsMap != null) {
			for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}

		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			ABDApplication app = getGKApplication();
			HttpClient httpClient = app.getHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
		}
		// Any non-200 status or exception yields null.
		return null;
	}

	/**
	 * 异步处理http:Post操作，提交字符串请求体，返回String
	 * 
	 * @param url
	 * @param callBack
	 */
	public void requestReXMLStringAsync(String url, int waitType, final String req, AsyncCallBack<String> callBack) {
		class RequestAsync extends AsyncTask<String, Integer, String> {

			@Override
			protected String doInBackground(String... req) {
				// Here the single execute argument is the raw body string rather than a parameter
				// map.
				return postReXMLString(url, req[0]);
			}

			@Override
			protected void onPreExecute() {
				alert.showWaitDialog(waitType);
			}

			@Override
			protected void onPostExecute(String result) {
				callBack.onHttpReturn(result);
				alert.hideWaitDialog(waitType);
			}
		}
		RequestAsync task = new RequestAsync();
		task.execute(req);
	}

	/**
	 * 提交字符串请求体,返回字符串
	 * 
	 * @param url
	 * @param req
	 * @return
	 */
	public String postReXMLString(String url, String req) {
		HttpPost httpRequest = new HttpPost(url);
		httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

		try {
			// The string is sent as-is in UTF-8, although the header declares a form-encoded body.
			httpRequest.setEntity(new StringEntity(req, "UTF-8"));
			ABDApplication app = getGKApplication();
			HttpClient httpClient = app.getHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 异步处理http:Get操作，将返回的数据流写入到文件
	 * 
	 * @param url
	 * @param callBack
	 */
	public void requestReFileAsync(String url, int waitType, Map<String, String> paramsMap, final String storeDir,
			final String fileName, final ProgressListener listener, final Context context, AsyncCallBack<File> callBack) {
		class RequestAsync extends AsyncTask<Map<String, String>, Integer, File> {

			@Override
			protected File doInBackground(Map<String, String>... params) {
				return getReFile(url, params[0], storeDir, fileName, listener, context);
			}

			@Override
			protected void onPreExecute() {
				alert.showWaitDialog(waitType);
			}

			@Override
			protected void onPostExecute(File file) {
				callBack.onHttpReturn(file);
				alert.hideWaitDialog(waitType);
			}
		}
		RequestAsync task = new RequestAsync();
		task.execute(paramsMap);
	}

	/**
	 * Checked between chunks by getReFile; once set to true, every download on this instance stops
	 * until it is set back to false.
	 */
	private boolean readFileCancel = false;

	/**
	 * 设置读文件流是否停止
	 * 
	 * @param readFileCancel
	 */
	public void setReadFileCancel(boolean readFileCancel) {
		this.readFileCancel = readFileCancel;
	}

	/**
	 * 使用get提交参数,返回下载的文件
	 * 
	 * @param url
	 * @param paramsMap
	 * @return
	 */
	public File getReFile(String url, Map<String, String> paramsMap, final String storeDir, final String fileName,
			final ProgressListener listener, final Context context) {
		File rFile = null;
		FileOutputStream fileOutputStream = null;
		// Without mounted external storage nothing is requested and null is returned.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Joined by plain string concatenation, so storeDir needs its own leading separator.
			String storePath = Environment.getExternalStorageDirectory() + storeDir;
			// The token is appended first, so the URL always has a query and each extra parameter
			// is joined with '&'.
			url = getGKApplication().getDefaultTokenUrl(url, context);
			if (paramsMap != null) {
				for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
					url += "&" + encodeParam(entry.getKey()) + "=" + encodeParam(entry.getValue());
				}
			}
			HttpGet httpRequest = new HttpGet(url);
			httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			try {
				HttpClient httpClient = getGKApplication().getHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// 请求成功
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = httpResponse.getEntity();
					// 继续操作
					long length = entity.getContentLength();
					// A reported length of exactly 1 yields null with no file written; an unknown
					// length (-1) still downloads but skips progress updates.
					if (length == 1) {
						return null;
					}
					InputStream is = entity.getContent();
					if (is != null) {
						File f = new File(storePath);
						if (!f.exists()) {
							f.mkdirs();
							// ImageUtil.makeNomediaFile is called only when this directory is
							// newly created.
							ImageUtil.makeNomediaFile(f);
						}
						rFile = new File(storePath, fileName);
						fileOutputStream = new FileOutputStream(rFile);
						byte cur_data[] = new byte[1024];
						int count = 0;
						for (int ch; (ch = is.read(cur_data)) != -1;) {
							// Throwing here sends control to the catch block, which closes the
							// stream and deletes the partial file.
							if (readFileCancel) {
								throw new IOException("user not read!");
							}
							fileOutputStream.write(cur_data, 0, ch);
							count += ch;
							if (length > 0) {
								if (listener != null) {
									// The percentage is truncated to an int and posted whenever it
									// is a multiple of 5; for example, length 20480 after two
									// 1024-byte chunks gives 2048/20480 × 100 = 10. The same value
									// can be posted for several chunks in a row.
									final int value = (int) ((count / (float) length) * 100);
									// 每5%通知一次进度
									if (value % 5 == 0) {
										alert.getActivity().runOnUiThread(new Runnable() {

											@Override
											public void run() {
												listener.onProgress(value);
											}
										});
									}
								}
							}
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// The file is returned only after the stream has been flushed and closed.
					return rFile;
				}
			} catch (Exception e) {
				// On any failure the output is closed and the partial file is deleted, so the
				// caller never gets a truncated file.
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e2) {
					}
				}
				if (rFile != null && rFile.exists()) {
					try {
						rFile.delete();
					} catch (Exception e2) {
					}
				}
			}
			// Reached after a non-200 status or a caught exception; the request is aborted and
			// null is returned.
			httpRequest.abort();
		}
		return null;
	}

	/**
	 * 异步处理http:Post操作，上传文件并将返回的JSON字符串解析后返回JSONObject
	 * 
	 * @param url
	 * @param waitType
	 * @param paramsMap
	 * @param fileParamName
	 * @param file
	 * @param callBack
	 */
	public void requestFileReJSONObjectAsync(String url, int waitType, Map<String, String> paramsMap,
			final String fileParamName, final File file, final Context context, AsyncCallBack<JSONObject> callBack) {
		class RequestAsync extends AsyncTask<Map<String, String>, Integer, JSONObject> {

			@Override
			protected JSONObject doInBackground(Map<String, String>... params) {
				return postFileReJSONObject(url, params[0], fileParamName, file, context);
			}

			@Override
			protected void onPreExecute() {
				alert.showWaitDialog(waitType);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				callBack.onHttpReturn(result);
				alert.hideWaitDialog(waitType);
			}
		}
		RequestAsync task = new RequestAsync();
		task.execute(paramsMap);
	}

	/**
	 * 使用multipart提交参数及文件,返回JSONObject
	 * 
	 * @param url
	 * @param paramsMap
	 * @return
	 */
	public JSONObject postFileReJSONObject(String url, Map<String, String> paramsMap, String fileParamName, File file,
			Context context) {
		// The token goes on the URL because the multipart body carries only the caller's fields
		// and the file.
		String defaultTokenUrl = getGKApplication().getDefaultTokenUrl(url, context);
		HttpPost httpRequest = new HttpPost(defaultTokenUrl);
		MultipartEntity entity = getGKApplication().getDefaultMultipartParams();
		if (paramsMap != null) {
			for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
				try {
					// Each field becomes a UTF-8 text part; a field that fails to add is skipped
					// and the others are still sent.
					entity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
				} catch (Exception e) {
				}
			}
		}
		// A null or missing file is left out and the request is still sent without that part.
		if (file != null && file.exists()) {
			entity.addPart(fileParamName, new FileBody(file));
		}

		try {
			httpRequest.setEntity(entity);
			HttpClient httpClient = getGKApplication().getHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				return new JSONObject(strResult);
			}
		} catch (Exception e) {
		}
		httpRequest.abort();
		return null;
	}

	private ABDApplication getGKApplication() {
		// Casts the Activity's application object; this throws ClassCastException if the
		// application is not an ABDApplication.
		return (ABDApplication) alert.getActivity().getApplication();
	}

	/**
	 * Null passes through unchanged; other values are form-encoded in UTF-8 (a space becomes '+'),
	 * and the raw value is used if UTF-8 is unsupported.
	 */
	private static String encodeParam(String s) {
		if (s == null) {
			return null;
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * 异步处理http操作，接受输入参数，并返回输出参数。
	 */
	public static interface AsyncCallBack<T> {

		/**
		 * Invoked on the UI thread from onPostExecute, with null whenever the request failed.
		 */
		public void onHttpReturn(T result);
	}

	/**
	 * 异步获取文件进度条更新接口
	 * 
	 */
	public static interface ProgressListener {

		/**
		 * Invoked on the UI thread through runOnUiThread with whole percentages that are multiples
		 * of 5, from 0 to 100.
		 */
		public void onProgress(int progress);
	}

}
