/*
 * Image view that shows a placeholder, then the picture named by picUrl, taken from the local
 * cache under /ibaby/bp or downloaded there asynchronously; both paths end in onHttpReturn, which
 * draws the bitmap or a failure image.
 */
package com.melbeno.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.app.ActivityAlert;
import com.melbeno.util.ImageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BiaoPanUrlImageView extends ImageView implements GKHttp.AsyncCallBack<File> 
{

	private GKHttp http;
	
	public BiaoPanUrlImageView(Context context){
		this(context, null);
	}
	public BiaoPanUrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImageResource(R.drawable.picloading);
	}
	
	public void initPicFile(ActivityAlert context,String picUrl){
		// picUrl is both the cache file name and the download URL suffix, so later calls find the
		// file the download saved.
		File file = ImageUtil.getCache("/ibaby/bp", picUrl);
		if(file==null){
			Map<String, String> paramsMap = new HashMap<String, String>();
			http = new GKHttp(context);
			http.requestReFileAsync("http://img.watchvendor.example/facepic/" + picUrl, 0, paramsMap,
					"/ibaby/bp", picUrl, null, getContext(), this);
		}else{
			onHttpReturn(file);
		}
	}
	
	public void cancelLoadPic(){
		// Only has effect after initPicFile started a download; a cache hit leaves http null.
		if(http!=null){
			http.setReadFileCancel(true);
		}
	}
	
	@Override
	public void onHttpReturn(File result) 
	{
		if(result==null){
			setImageResource(R.drawable.picloadfail);
		}else{
			setImageBitmap(ImageUtil.getBiaoPanPicBitmap(result));
		}
	}

}
