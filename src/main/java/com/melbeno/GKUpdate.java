/*
 * Checks a server-supplied version record against the installed package's versionCode. When the
 * server's code is higher, it asks the user to update, and accepting queues the download with the
 * system DownloadManager into the external download folder. showVersionUpdate stores the file name
 * in a field that downFile reads later, so a download can only start after a record has been
 * parsed. Any missing key or other exception during parsing ends silently with no dialog.
 */
package com.melbeno;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class GKUpdate {

	/**
	 * Resolved once when the class loads, and used both as the save folder and as the boundary
	 * that downFile checks file names against.
	 */
	public static String UPDATE_DIR = Environment.getExternalStorageDirectory() + "/download";
	private DownloadManager downloadManager;
	private Activity context;
	private String fileName;

	public GKUpdate(Activity context) {
		this.context = context;
	}

	public void showVersionUpdate(JSONObject result, boolean isCheckUpdate) {
		if (result != null) {
			try {
				// Every key read here is required: a missing one throws, the catch below swallows
				// it, and no dialog appears.
				final int version = result.getInt("VersionCode");
				String versionName = result.getString("VersionName");
				fileName = result.getString("FileName");
				String size = result.getString("size");
				final String url = result.getString("Url");
				final int localVersion = getVersionCode();
				// Only a strictly higher code prompts, so server 12 against local 12 shows
				// nothing. If the package lookup fails, the local code is 0 and any positive
				// server code prompts.
				if (version > localVersion) {
					AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.version_update_dlg_title)
							.setMessage(Html.fromHtml(context.getResources().getString(R.string.version_update_dlg_msg, versionName, size)))
							.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									downFile(url);
								}
							}).setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							}).create();
					// Not cancelable, so the dialog closes only through one of its two buttons.
					dialog.setCancelable(false);
					dialog.show();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Looks up the fixed package name rather than the context's own package, and returns 0 if that
	 * package is not found.
	 */
	public int getVersionCode() {
		int verCode = 0;
		try {
			String pkName = "com.melbeno";
			verCode = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verCode;
	}

	/**
	 * Returns an empty string if the fixed package name is not found.
	 */
	public String getVersionName() {
		String verName = "";
		try {
			String pkName = "com.melbeno";
			verName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verName;
	}

	/**
	 * Both paths are canonicalised, so ".." segments resolve before comparing. The trailing
	 * separator stops a sibling such as "/download2/a" from matching the base "/download". If
	 * canonicalisation fails, the file counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void downFile(String url) {
		// Skips the download for a null name or one that resolves outside UPDATE_DIR; for example,
		// "../a.apk" lands in the parent folder and is refused.
		if (fileName == null || !isInsideDir(new File(UPDATE_DIR), new File(UPDATE_DIR, fileName))) {
			return;
		}
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// 设置在什么网络情况下进行下载
		request.setAllowedOverRoaming(false);
		// 下载时在通知栏显示
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		request.setTitle(context.getResources().getString(R.string.app_name));
		request.setDescription("下载中...");
		request.setVisibleInDownloadsUi(true);
		// sdcard的目录下的download文件夹
		File saveFile = new File(UPDATE_DIR, fileName);
		// 设置保存路径
		request.setDestinationUri(Uri.fromFile(saveFile));
		// Kept in a field, but it is only used here to enqueue; the returned download id is not
		// stored.
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// 将下载请求加入下载队列
		downloadManager.enqueue(request);
	}
}
