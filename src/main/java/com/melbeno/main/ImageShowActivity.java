/*
 * Shows one picture, from the local cache or downloaded with a percent progress display. 200 ms
 * after creation it measures the visible window and reads the picId, terminalId and picFileName
 * extras. With no file name it shows the failure image. A cached file is shown directly. Otherwise
 * one of two download requests saves the file into that terminal's cache folder. For picId "-1"
 * the file name's first 14 characters are also shown as a capture time.
 */
package com.melbeno.main;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.app.WaitDialogActivity;
import com.melbeno.util.ImageUtil;
import com.melbeno.util.SizeUtil;
import com.melbeno.widget.ZNDImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ImageShowActivity extends WaitDialogActivity implements GKHttp.ProgressListener{
	/**
	 * Bound to this activity; onDestroy sets its read-cancel flag so a running download stops when
	 * the screen closes.
	 */
	private GKHttp http = new GKHttp(this);
	private int screenWidth;
	private int screenHeight;
	private ZNDImageView imageView;
	private TextView progressTV;
	private TextView timeTV;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshow);
		imageView = (ZNDImageView)findViewById(R.id.image);
		progressTV = (TextView)findViewById(R.id.progress);
		Button cancelB=(Button)findViewById(R.id.cancel);
		cancelB.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View arg0) {
				finish();
			}
		});
		// Measurement and loading run after a 200 ms delay rather than directly in onCreate; the
		// timer thread hands the work to the UI thread because views may only be touched there.
		Timer imageTimer=new Timer();
		imageTimer.schedule(new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						Rect rect=new Rect();
						getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
						screenWidth=rect.width();
						// Height leaves out 50 dp, converted to pixels by SizeUtil; width and
						// height are the bounds passed with every bitmap shown.
						screenHeight=rect.height()-SizeUtil.dip2px(ImageShowActivity.this,50);
						
						String picId=getIntent().getStringExtra("picId");
						String terminalId=getIntent().getStringExtra("terminalId");
						String picFileName=getIntent().getStringExtra("picFileName");
						
						// Set before any branch, so the failure image stays when no file name is
						// given or until a download returns.
						imageView.setImageResource(R.drawable.picloadfail);
						
						if(picFileName==null){
							progressTV.setVisibility(View.GONE);
							imageView.setVisibility(View.VISIBLE);
						}else{
							// Cache is keyed by terminal folder plus file name; the download calls
							// save under the same pair, so the next open finds the file here.
							File filePic=ImageUtil.getCache("/ibaby/pic/"+terminalId, picFileName);
							Log.i("进来了  hahha--------",""+filePic);
							if(filePic==null){
								Log.i("进来了  hahhallll--------",""+filePic);
								progressTV.setText("0%");
								
								//picId=-1为实时定位照片
								if(!picId.equals("-1"))
									queryItemFile(terminalId,picId,picFileName);
								else
									queryItemPositionFile(terminalId,picId,picFileName);
							}else{
								imageView.setImageBitmap(ImageUtil.getPicShowBitmap(filePic,
										getResources().getDisplayMetrics().densityDpi),
										screenWidth,screenHeight);
								progressTV.setVisibility(View.GONE);
								imageView.setVisibility(View.VISIBLE);
								
								//实时定位拍照时间显示
								if(picId.equals("-1")){
									// picFileName must have at least 14 characters or substring
									// throws; "YYYYMMDDhhmmss…" becomes "YYYY-MM-DD hh:mm:ss".
									String time = picFileName.substring(0, 4) +"-"+ 
											picFileName.substring(4, 6)+"-" + picFileName.substring(6, 8) +" " 
											+ picFileName.substring(8, 10) + ":" + picFileName.substring(10,12)
											+ ":" + picFileName.substring(12,14);
									
									timeTV=(TextView)findViewById(R.id.time);
									// substring(0, length) returns the whole string unchanged.
									timeTV.setText("拍照时间："+time.substring(0, time.length()));
									timeTV.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				});
			}
		},200);
	}
	
	//查询设备对应的文件
	private void queryItemFile(final String terminalId,final String picId,final String picFileName){
		Map<String,String>paramsMap=new HashMap<String,String>();
		// Ordinary pictures are requested by picId.
		paramsMap.put("s","getFileStream");
		paramsMap.put("id",picId);
		http.requestReFileAsync("https://server.example/app/service.app", 0,
				paramsMap,"/ibaby/pic/"+terminalId,picFileName, this, this, new GKHttp.AsyncCallBack<File>(){
			public void onHttpReturn(File file){
				// A null file means the download produced nothing; in both cases the percent text
				// is hidden afterwards.
				if(file==null){
					imageView.setImageResource(R.drawable.picloadfail);
				}else{
					imageView.setImageBitmap(ImageUtil.getPicShowBitmap(file,
							getResources().getDisplayMetrics().densityDpi),
							screenWidth,screenHeight);
				}
				progressTV.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	//直接查询实时定位拍照照片
	private void queryItemPositionFile(final String terminalId,final String picId,final String picFileName){
		Map<String,String>paramsMap=new HashMap<String,String>();
		// Position photos are requested by file name, since their picId is only the "-1" marker.
		paramsMap.put("s","getPositionFileStream");
		paramsMap.put("picFileName",picFileName);
		http.requestReFileAsync("https://server.example/app/service.app", 0,
				paramsMap,"/ibaby/pic/"+terminalId,picFileName, this, this, new GKHttp.AsyncCallBack<File>(){
			public void onHttpReturn(File file){
				if(file==null){
					imageView.setImageResource(R.drawable.picloadfail);
				}else{
					imageView.setImageBitmap(ImageUtil.getPicShowBitmap(file,
							getResources().getDisplayMetrics().densityDpi),
							screenWidth,screenHeight);
				}
				progressTV.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				
				//实时定位显示拍照时间
				String time = picFileName.substring(0, 4) +"-"+ 
						picFileName.substring(4, 6)+"-" + picFileName.substring(6, 8) +" " 
						+ picFileName.substring(8, 10) + ":" + picFileName.substring(10,12)
						+ ":" + picFileName.substring(12,14);
				
				timeTV=(TextView)findViewById(R.id.time);
				timeTV.setText("拍照时间："+time);
				timeTV.setVisibility(View.VISIBLE);
			}
		});
		
	}

	/**
	 * Called by GKHttp during a download; the value is shown as-is with a percent sign.
	 */
	public void onProgress(int length) {
		progressTV.setText(length+"%");
	}
	
	public void onBackPressed(){
		// While the image view reports a change, Back calls zndBack instead of leaving; a second
		// Back then closes the screen.
		if(imageView.isChanged()){
			imageView.zndBack();
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		http.setReadFileCancel(true);
	}
}
