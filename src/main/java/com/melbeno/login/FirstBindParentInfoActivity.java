/*
 * Shows and edits a parent's display name and head picture. onCreate wires the views and calls
 * queryParentInfo, which fills the page either from intent extras or from a server reply while
 * switching between the waiting, retry and content layouts. A new picture moves through
 * onActivityResult in steps: gallery (request 3) or camera (request 4), then saved to a JPEG and
 * cropped (request 5), then saved again and uploaded. The file name the server returns is kept in
 * selectedHeadPic, and updateParentInfo sends it with the edited name. The activity also registers
 * itself in a static field on ABDApplication while it is alive.
 */
package com.melbeno.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.constant.StringConstant;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.util.ImageUtil;
import com.melbeno.util.StringUtil;
import com.melbeno.widget.ImageMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 家长个人信息页面
 */
public class FirstBindParentInfoActivity extends BindPassBaseActivity {
	
	/**
	 * Read from the "type" extra in onCreate; 1 picks the first-time title and makes
	 * queryParentInfo take its data from extras instead of the server.
	 */
	private int type = 0; //0其他来源 1首次绑定引导过来
	
	//UI
	private LinearLayout waitingLL; //等待布局
	private LinearLayout showLayout;
	private TextView refreshTV; //更新失败文字
	private ProgressBar waitingPB; //等待条
	private Button uploadHeadPic; //上传头像
	private ImageView headPic; //头像 
	private TextView nameTV; //名字
	private EditText hzdwdchET; //称呼
	private Button submitB; //保存
	
	/**
	 * Starts as the icon from the query, is replaced by the upload reply's fileName, and is sent
	 * as customIcon on save; a failed upload leaves the earlier value.
	 */
	private String selectedHeadPic; //保存当前选定头像
	/**
	 * Set just before the camera is launched and read again when request 4 returns, so it must
	 * outlive that round trip.
	 */
	private String photoName; //图像名称
	
	/**
	 * Built on the first tap of the upload button and reused after that.
	 */
	private ImageMenu imageMenu;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.parent_info);
		
		// onDestroy clears this only if it still points here, so a newer instance's registration
		// is not wiped.
		ABDApplication.firstBindParentInfoActivity=this;
		
		LinearLayout mainLayout=(LinearLayout)findViewById(R.id.mainlayout);
		// Any touch-down on the main layout hides the keyboard; returning false lets the event
		// keep going to child views.
		mainLayout.setOnTouchListener(new OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            if(event.getAction()==MotionEvent.ACTION_DOWN){
	            	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    			imm.hideSoftInputFromWindow(v.getWindowToken(),0);
	            }
	            return false;
	        }
		});
		
		type=getIntent().getIntExtra("type", 0);
		
		//标题
		TextView headtitle = (TextView) findViewById(R.id.headtitle);
		if(type==1){
			headtitle.setText(R.string.title_parent_info_first);
		}else{
			headtitle.setText(R.string.title_parent_info);
		}
		headtitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		//返回
		ImageView headback = (ImageView) findViewById(R.id.headback);
		headback.setVisibility(View.VISIBLE);
		headback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		waitingLL = (LinearLayout) findViewById(R.id.waitingLayout);
		showLayout=(LinearLayout)findViewById(R.id.showLayout); //已更新是才显示
		refreshTV = (TextView) findViewById(R.id.waitingFailText);
		waitingPB = (ProgressBar) findViewById(R.id.statusWaiting);
		// The failure text doubles as a retry button; it is only shown after a failed query.
		refreshTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				queryParentInfo();
			}
		});
		
		headPic = (ImageView) findViewById(R.id.headpic);
		nameTV = (TextView) findViewById(R.id.nametxt);
		uploadHeadPic = (Button) findViewById(R.id.upload);
		hzdwdchET = (EditText) findViewById(R.id.hzdwdchET);
		uploadHeadPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
 				if(imageMenu==null){
					imageMenu=new ImageMenu(FirstBindParentInfoActivity.this);
					imageMenu.setPhotoListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							imageMenu.dismiss();
							// The camera output file goes under the external storage root at
							// /ibaby/local, so without mounted storage no photo is requested.
							if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
								String projectPath=Environment.getExternalStorageDirectory()+"/ibaby/local";
								File file=new File(projectPath);
								if(!file.exists()){
									file.mkdirs();
									ImageUtil.makeNomediaFile(file);
								}
								// Named from the current epoch milliseconds plus ".jpg", so
								// repeated shots do not overwrite each other.
								photoName=System.currentTimeMillis()+".jpg";
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(projectPath, photoName)));
								// Request codes used here: 3 gallery, 4 camera, 5 crop; each is
								// handled in onActivityResult.
								startActivityForResult(intent, 4);
							}else{
								showShortToast(R.string.toast_no_mcard);
							}
						}
					});
					imageMenu.setLocalListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							imageMenu.dismiss();
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);		
							startActivityForResult(intent, 3);
						}
					});
				}
				imageMenu.show(findViewById(R.id.mainlayout));
			}
		});
		
		submitB = (Button) findViewById(R.id.submit);
		submitB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateParentInfo();
			}
		});
		
		queryParentInfo();
	}
	
	/**
	 * 查询家长个人信息
	 */
	private void queryParentInfo(){
		// Resets to the waiting state (progress shown, retry and content hidden) before either
		// branch runs, so a retry starts clean.
		waitingLL.setVisibility(View.VISIBLE);
		showLayout.setVisibility(View.GONE);
		refreshTV.setVisibility(View.GONE);
		waitingPB.setVisibility(View.VISIBLE);
		
		if(type==1){
			//首次绑定引导过来,信息由上一页传入
			
			waitingLL.setVisibility(View.GONE);
			// No request here; the values come straight from the extras "parentName" and
			// "parentCustomIcon".
			initParentInfoView(getIntent().getStringExtra("parentName"),getIntent().getStringExtra("parentCustomIcon"));
			showLayout.setVisibility(View.VISIBLE);
		}else{
			//其他来源,需要查询
			
			Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(this);
			paramsMap.put("s", "parentInfo");
			GKHttp gkHttp = new GKHttp(this);
			String url = "https://service.example/app/jy/jy.app";
			gkHttp.requestReJSONObjectAsync(url,false, 0 ,paramsMap, new GKHttp.AsyncCallBack<JSONObject>() {	
				public void onHttpReturn(JSONObject result) {
					// A null result is taken as a failed request: the progress bar is swapped for
					// the retry text.
					if (result == null) {
						showShortToast(R.string.toast_http_fail2);
						waitingPB.setVisibility(View.GONE);
						refreshTV.setVisibility(View.VISIBLE);
					} else if(HttpReturnJsonUtil.isSuccess(result)) {
						waitingLL.setVisibility(View.GONE);
						// A missing "name" or "customIcon" key makes getString throw, which is
						// caught here before showLayout is made visible.
						try {
							String name=result.getString("name");
							String customIcon=result.getString("customIcon");
							initParentInfoView(name,customIcon);
							showLayout.setVisibility(View.VISIBLE); 
						} catch (Exception e) {
						}
					}else{
						showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
						waitingPB.setVisibility(View.GONE);
						refreshTV.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
	
	/**
	 * 将现存人信息显示至页面
	 */
	private void initParentInfoView(String name,String customIcon){
		selectedHeadPic=customIcon;
		nameTV.setText(name);
		// The picture is only loaded for a non-empty icon name; otherwise headPic keeps what the
		// layout gives it.
		if(customIcon!=null&&customIcon.length()>0){
			ImageUtil.setParentHeadPic(headPic,customIcon,this,true);
		}
		// The editable field starts with the same name that nameTV shows.
		hzdwdchET.setText(name);
	}
	
	/**
	 * 更新家长身份信息（称呼和头像）
	 */
	private void updateParentInfo(){
		Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "updateParentInfo");
		String hzdwdch=hzdwdchET.getText().toString().trim();
		// The filtered text is written back so the field shows exactly what will be sent; if
		// filtering leaves nothing, only the toast appears and no request is made.
		hzdwdch=StringUtil.replaceSpecialString(hzdwdch); //特殊字符过滤
		hzdwdchET.setText(hzdwdch); //替换内容
		if(hzdwdch.length()<1){
			showShortToast(R.string.toast_need_terminal_user_info_tip2_txt5);
		}else{
			// Sends whatever selectedHeadPic holds now: the queried icon, or the latest uploaded
			// fileName.
			paramsMap.put("customIcon", selectedHeadPic);
			paramsMap.put("name", hzdwdch);
			
			GKHttp gkHttp = new GKHttp(this);
			String url = "https://service.example/app/jy/jy.app";
			gkHttp.requestReJSONObjectAsync(url,false, 1 ,paramsMap, new GKHttp.AsyncCallBack<JSONObject>() {	
				public void onHttpReturn(JSONObject result) {
					if (result == null) {		
						showShortToast(R.string.toast_http_fail2);
					} else if(HttpReturnJsonUtil.isSuccess(result)) {
						showShortToast(R.string.toast_save_success);
						// The page closes only on success; on failure it stays open with the
						// user's input.
						finish();
					}else{
						showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 3 && resultCode == RESULT_OK) { //本地相册
			// The gallery Uri is turned into a file path, loaded as a bitmap through
			// getPhotoZoomSuitableBitmap, and passed on to cropping.
			Bitmap bm=ImageUtil.getPhotoZoomSuitableBitmap(ImageUtil.getImagePathFromLocal(this, data.getData()));
			startPhotoZoom(bm);
		} else if (requestCode == 4 && resultCode == RESULT_OK) { //拍照
			if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
				String projectPath=Environment.getExternalStorageDirectory()+"/ibaby/local";
				File file=new File(projectPath);
				if(!file.exists()){
					file.mkdirs();
					ImageUtil.makeNomediaFile(file);
				}
				// Reads the file the camera wrote to projectPath/photoName, using the name stored
				// when the camera was launched.
				Bitmap bm=ImageUtil.getPhotoZoomSuitableBitmap(projectPath+"/"+this.photoName);
				startPhotoZoom(bm);
			}else{
				showShortToast(R.string.toast_no_mcard);
			}
		} else if (requestCode == 5 && resultCode == RESULT_OK) { //裁剪
			Bitmap cropedBitmap = null;
			// The crop result may carry the bitmap in the "data" extra or only a Uri; both cases
			// are handled.
			if (data.getExtras() == null) {
				try {
					cropedBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
				} catch (Exception e) {
				}
			} else {
				cropedBitmap = (Bitmap) data.getExtras().getParcelable("data");
			}

			/* 文件存到磁盘上（缓存在本地） */
			if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
				String projectPath=Environment.getExternalStorageDirectory()+"/ibaby/local";
				File file=new File(projectPath);
				if(!file.exists()){
					file.mkdirs();
					ImageUtil.makeNomediaFile(file);
				}
				try {
					// Saved at JPEG quality 100 under a new timestamp name, then uploaded. If no
					// bitmap was obtained, compress throws, the catch below takes it, and nothing
					// is uploaded.
					File tempFile = new File(projectPath,System.currentTimeMillis() + ".jpg");	
					FileOutputStream baos = new FileOutputStream(tempFile);//文件流
					cropedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					baos.close();
					uploadHeadPic(tempFile);
				} catch (Exception e) {
				} 
			}else{
				showShortToast(R.string.toast_no_mcard);
			}
		}
	}

	/**
	 * 上传头像
	 * @param photoFile
	 */
	private void uploadHeadPic(final File photoFile){
		// The body map stays empty: the action and token travel in the query string, and the file
		// goes in the field "pic".
		Map<String, String> paramsMap=new HashMap<String, String>();
		String url="https://service.example/app/jy/jy.app"
				+"?s=uploadParentHeadPic"
				+"&token="+((ABDApplication) this.getApplication()).getToken_2(this);
		GKHttp gkHttp=new GKHttp(this);
		gkHttp.requestFileReJSONObjectAsync(url,1,paramsMap,"pic",photoFile, this, new GKHttp.AsyncCallBack<JSONObject>() {
			public void onHttpReturn(JSONObject result) {
				// Only on success is the server's fileName stored and the preview redrawn from the
				// local file at the screen's densityDpi; any failure leaves selectedHeadPic
				// unchanged.
				if(result!=null&&HttpReturnJsonUtil.isSuccess(result)){
					try {
						selectedHeadPic = result.getString("fileName");
						headPic.setImageBitmap(ImageUtil.getTerminalHeadPicBitmap(photoFile,
								FirstBindParentInfoActivity.this.getResources().getDisplayMetrics().densityDpi));
						// The copy in /ibaby/php is named by the server's fileName, not by the
						// local timestamp name.
						ImageUtil.copyPicTo(photoFile,"/ibaby/php",selectedHeadPic); //复制一份到/ibaby/php
					} catch (Exception e) {
					}
				}
			}
		});
	}
	
	/**
	 * 裁剪图片
	 * @param bitmap 原始图片
	 */
	private void startPhotoZoom(Bitmap bitmap) {
		// A bitmap that could not be loaded ends the flow here without a message.
		if(bitmap==null){
			return;
		}
		
		/* 文件存到磁盘上（缓存在本地） */
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			String projectPath=Environment.getExternalStorageDirectory()+"/ibaby/local";
			File file=new File(projectPath);
			if(!file.exists()){
				file.mkdirs();
				ImageUtil.makeNomediaFile(file);
			}
			try {
				// The bitmap is written to a file first because the crop activity is given a file
				// Uri, not the bitmap itself.
				File tempFile = new File(projectPath,System.currentTimeMillis() + ".jpg");	
				FileOutputStream baos = new FileOutputStream(tempFile);//文件流
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.close();
				
				// A 1:1 crop box with a 70x70 output; return-data asks for the result in the
				// extras, which request 5 reads back as "data".
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(Uri.fromFile(tempFile), "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1); // 裁剪框比例
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 70); // 输出图片大小
				intent.putExtra("outputY", 70);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 5);	
			} catch (Exception e) {
			} 
		}else{
			showShortToast(R.string.toast_no_mcard);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Only clears the static field if it still points to this instance.
		if(ABDApplication.firstBindParentInfoActivity==this){
			ABDApplication.firstBindParentInfoActivity=null;
		}
		super.onDestroy();
	}
}
