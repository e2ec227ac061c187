/*
 * Image view that shows a cached or downloaded picture for a terminal and, once shown, opens it
 * full screen on the next showPicFile call. setPicFileName stores the identifiers, resets
 * hasShowFile and calls showPicFile. That call either loads the file from the local cache or
 * starts one async download, with gettingFile blocking a second request. onHttpReturn decodes the
 * result or falls back to the failure image.
 */
package com.melbeno.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.app.WaitDialogActivity;
import com.melbeno.main.ImageShowActivity;
import com.melbeno.util.ImageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PicUrlImageView extends ImageView implements GKHttp.AsyncCallBack<File>{
	private String terminalId;
	private String picId;
	private String picFileName;
	private boolean gettingFile=false;
	/**
	 * True only after a decode succeeds; it decides whether showPicFile loads the picture or
	 * launches ImageShowActivity.
	 */
	private boolean hasShowFile=false;

	public PicUrlImageView(Context context) {
		this(context, null);
	}
	
	public PicUrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImageResource(R.drawable.picloadfail);
	}

	public void setPicFileName(String terminalId, String picId,String picFileName){
		this.terminalId=terminalId;
		this.picId=picId;
		this.picFileName=picFileName;
		hasShowFile=false;
		showPicFile();
	}
	
	public void onHttpReturn(File result) {
		Log.i("file  进来了result-------",result+"");
		gettingFile=false;
		if(result==null)
			setImageResource(R.drawable.picloadfail);
		else {
			try {
				// Decoding is scaled to the screen density; any exception shows the failure image
				// and leaves hasShowFile false.
				setImageBitmap(ImageUtil.getPicBitmap(result, getContext().getResources().getDisplayMetrics().densityDpi));
				hasShowFile=true;
			}
			catch(Exception e) {
				setImageResource(R.drawable.picloadfail);
			}
		}
	}
	
	public void showPicFile() {
		if(picFileName!=null){
			if(hasShowFile){
				Intent intent = new Intent();
				intent.putExtra("picId", picId);
				intent.putExtra("terminalId", terminalId);
				intent.putExtra("picFileName", picFileName);
				intent.setClass(getContext(),ImageShowActivity.class);
				getContext().startActivity(intent);
			}
			else{
				Log.i("file  进来了-------",picFileName+"");
				File file = ImageUtil.getCache("/ibaby/pic/"+terminalId, picFileName);
				if (file == null){//本地没有，从远程下载
					if(gettingFile==false){
						gettingFile=true;
						this.setImageResource(R.drawable.picloading);
						Map<String, String> params=new HashMap<String, String>();
						params.put("s","getFileStream");
						params.put("id",picId);
						// The hosting context must be a WaitDialogActivity because of this cast;
						// the download is saved to the same folder and name that getCache reads.
						new GKHttp((WaitDialogActivity)getContext()).requestReFileAsync("https://app-server.example/app/jy/jy.app",0,params,"/ibaby/pic/"+terminalId,picFileName,null,getContext(), this);
					}
				}
				else{
					// A cache hit goes through the same decode path as a finished download.
					onHttpReturn(file);
				}
			}
		}
	}
}
