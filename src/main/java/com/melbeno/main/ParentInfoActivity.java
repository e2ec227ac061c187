/*
 * Shows and edits the parent's profile: it loads the name and head picture from the server, lets
 * the user shoot or pick a new picture, crops and uploads it, and saves the edited nickname.
 * onCreate wires the views and starts queryParentInfo, whose reply fills the three picture/name
 * fields and sets hasInit. A picture goes camera (request 4) or gallery (3), then startPhotoZoom
 * to the crop screen (5), then uploadHeadPic, which swaps in the server's file name.
 * updateParentInfo sends that name with the nickname, and finish hands the last saved values back
 * to the caller.
 */
package com.melbeno.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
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
import com.melbeno.app.WaitLeftDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.util.ImageUtil;
import com.melbeno.util.StringUtil;
import com.melbeno.widget.ImageMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 
 * 我的家长信息的activity
 * 
 */
public class ParentInfoActivity extends WaitLeftDialogActivity{
	private ImageView headPic;
	private TextView nameTV;
	private EditText hzdwdchET;
	private Button uploadHeadPic;
	/**
	 * Only changed by the initial load and by a successful save, so finish never returns an
	 * uploaded picture that was not saved.
	 */
	private String newHeadPic;//记录退出activity时的头像文件名
	private String newNickName;//记录退出activity时的昵称
	/**
	 * Server file name sent on save; an upload replaces it, so it can differ from newHeadPic until
	 * the save succeeds.
	 */
	private String selectedHeadPic;//选择的头像文件名
	private Button submitB;//保存按钮
	private LinearLayout waitingLL;//等待模块
	private LinearLayout showLayout;//显示模块
	private TextView refreshTV;//刷新视图
	private ProgressBar waitingPB;
	private ImageMenu imageMenu;
	 /**
	  * Set when the camera is launched and read back for request 4 to find the captured file.
	  */
	 private String photoName;
	/**
	 * Set once the server data has been parsed; before that finish sets no result.
	 */
	private boolean hasInit=false;//据此判断finish时是否要传递新参数
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parent_info);
		LinearLayout mainLayout=(LinearLayout)findViewById(R.id.mainlayout);
		// Any touch-down on the page hides the keyboard; returning false leaves the event to the
		// touched view.
		mainLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);// 强制隐藏键盘
				}
				return false;
			}
		});
		// 设置标题
		TextView headtitle = (TextView) findViewById(R.id.headtitle);
		headtitle.setText(R.string.title_parent_info);
		headtitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		ImageView headback = (ImageView) findViewById(R.id.headback);
		headback.setVisibility(View.VISIBLE);
		headback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		});
		
		waitingLL=(LinearLayout)findViewById(R.id.waitingLayout);
		showLayout=(LinearLayout)findViewById(R.id.showLayout);
		refreshTV=(TextView)findViewById(R.id.waitingFailText);
		waitingPB=(ProgressBar)findViewById(R.id.statusWaiting);
		// The failure text doubles as a retry button that reruns the whole query.
		refreshTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				queryParentInfo();
			}
		});
		
		
		headPic=(ImageView)findViewById(R.id.headpic);
		nameTV=(TextView)findViewById(R.id.nametxt);
		uploadHeadPic=(Button)findViewById(R.id.upload);
		hzdwdchET=(EditText)findViewById(R.id.hzdwdchET);
		uploadHeadPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				//打开popupmenu菜单
				if(imageMenu==null){
					imageMenu=new ImageMenu(ParentInfoActivity.this);
					imageMenu.setPhotoListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							imageMenu.dismiss();
							//判断存储卡是否可以用，可用进行存储
					        if (Environment.getExternalStorageState().equals(
					                android.os.Environment.MEDIA_MOUNTED)) {
					        	// The folder and its nomedia marker are made only when the folder
					        	// is missing, so an existing folder is left as is.
					        	String projectPath=Environment.getExternalStorageDirectory() + "/ibaby/local";
					        	File dir=new File(projectPath);
					        	if(!dir.exists()){
					        		dir.mkdirs();
					        		ImageUtil.makeNomediaFile(dir);
					        	}
					            // The timestamp name is kept in photoName because the camera
					            // result carries no path back; onActivityResult rebuilds it from
					            // this field.
					            photoName = System.currentTimeMillis()
					                    + ".jpg";
					    		Intent intent = new Intent(
					        			MediaStore.ACTION_IMAGE_CAPTURE);
					    		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
					                    .fromFile(new File(projectPath,photoName)));
					    		startActivityForResult(intent, 4);
					        } else {
					            showShortToast(R.string.toast_no_mcard);
					        }
						}
					});
					imageMenu.setLocalListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							imageMenu.dismiss();
							Intent intent=new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							// Gallery results come back as request 3 with a content Uri in the
							// Intent.
							startActivityForResult(intent, 3);
						}
					});
				}
				imageMenu.show(findViewById(R.id.mainlayout));
			}
		});
		submitB=(Button)findViewById(R.id.submit);
		submitB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				updateParentInfo();
			}
		});
		//查询家长数据
		queryParentInfo();
	}
	/**
	 * Shows the spinner and hides the content; a null reply or a server error hides the spinner
	 * and shows the retry text instead.
	 */
	private void queryParentInfo(){
		waitingLL.setVisibility(View.VISIBLE);
		showLayout.setVisibility(View.GONE);
		refreshTV.setVisibility(View.GONE);
		waitingPB.setVisibility(View.VISIBLE);
		// The token map from the application is the base of every request here; "s" picks the
		// server action.
		Map<String,String> paramsMap=((ABDApplication)getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "parentInfo");
		GKHttp gkHttp=new GKHttp(this);
		gkHttp.requestReJSONObjectAsync("https://server.example/app/jy/jy.app", false, 0, paramsMap,
				new GKHttp.AsyncCallBack<JSONObject>() {

					@Override
					public void onHttpReturn(JSONObject result) {
					
						if(result==null){
							showShortToast(R.string.toast_http_fail2);
							waitingPB.setVisibility(View.GONE);
							refreshTV.setVisibility(View.VISIBLE);
						}else{
							if(HttpReturnJsonUtil.isSuccess(result)){
								waitingLL.setVisibility(View.GONE);
								try{
									// If parsing throws, the exception is dropped and the content
									// layout stays hidden while the waiting layout is already
									// gone.
									initParentInfoView(result);
									showLayout.setVisibility(View.VISIBLE);
								}catch(Exception e){
								
								}
							}else{
								showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
								waitingPB.setVisibility(View.GONE);
								refreshTV.setVisibility(View.VISIBLE);
							}
						}
					}
					
				});
	}
	//从后台获取家长信息，初始化view
	private void initParentInfoView(JSONObject result) throws JSONException{
		String name=result.getString("name");
		String customIcon=result.getString("customIcon");
		newHeadPic=customIcon;
		newNickName=name;
		// All three start as the server's icon, so leaving without saving returns the values that
		// were loaded.
		selectedHeadPic=customIcon;
		hasInit=true;
		nameTV.setText(name);
		// An empty icon name keeps the layout's default picture.
		if(customIcon!=null&&customIcon.length()>0)
			ImageUtil.setParentHeadPic(headPic, customIcon,this,true);
		hzdwdchET.setText(name);
	}
	private void updateParentInfo(){
		Map<String,String> paramsMap=((ABDApplication)getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "updateParentInfo");
		// The name is trimmed, passed through replaceSpecialString and written back into the
		// field, so the user sees exactly what is sent; an empty result only shows a toast.
		String hzdwdch = hzdwdchET.getText().toString().trim();
    	hzdwdch=StringUtil.replaceSpecialString(hzdwdch);
    	hzdwdchET.setText(hzdwdch);
    	if(hzdwdch.length()<1){
    		showShortToast(R.string.toast_need_terminal_user_info_tip2_txt5);
    	}else{
    		//记录这次访问网络发送的昵称
    		final String lastHttpNickName=hzdwdch;
    		paramsMap.put("customIcon", selectedHeadPic);
    		paramsMap.put("name", hzdwdch);
    		GKHttp gkHttp=new GKHttp(this);
    		gkHttp.requestReJSONObjectAsync("https://server.example/app/jy/jy.app", false, 1, paramsMap,
    				new GKHttp.AsyncCallBack<JSONObject>() {

    					@Override
    					public void onHttpReturn(JSONObject result) {
    						if(result==null){
    							showShortToast(R.string.toast_http_fail2);
    						}else{
    							if(HttpReturnJsonUtil.isSuccess(result)){
    								//成功将打开activity时的头像问题件名和昵称保存起来
    								showShortToast(R.string.toast_save_success);
    								// Only on success are the shown values committed; finish then
    								// passes them to the caller.
    								newHeadPic=selectedHeadPic;
    								newNickName=lastHttpNickName;
    								finish();
    							}else{
    								showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
    							}
    						}
    					}
    					
    				});
    		
    	}
	}
	/*
	 * 获得回传的Intent数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
        // The gallery Uri is resolved to a file path and loaded as a scaled bitmap before
        // cropping.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
        	Uri uri=data.getData();
        	String path=ImageUtil.getImagePathFromLocal(this, uri);
        	startPhotoZoom(ImageUtil.getPhotoZoomSuitableBitmap(path));
        } else if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
        	//判断存储卡是否可以用，可用进行存储
            if (Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {
                String projectPath=Environment.getExternalStorageDirectory() + "/ibaby/local";
                File dir=new File(projectPath);
                if(!dir.exists()){
                	dir.mkdirs();
                	ImageUtil.makeNomediaFile(dir);
                }
            	// The captured photo is read back from the path built from photoName when the
            	// camera was started.
            	startPhotoZoom(ImageUtil.getPhotoZoomSuitableBitmap(projectPath+"/"+photoName));
            } else {
                showShortToast(R.string.toast_no_mcard);
            }
        	
        } else if(requestCode == 5 && resultCode == Activity.RESULT_OK){
        	// 取得裁剪后的图片 
            Bitmap mBitmap = null;
            // With return-data set the crop screen may put the bitmap in the "data" extra;
            // otherwise it is read from the returned Uri.
            if(data.getExtras()==null){
                   try {
                          // 将Uri图片转换为Bitmap 
                   		mBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(),data
                                       .getData());
                   } catch (Exception e) {
                		   
                    	   
                   }
            }else{
            mBitmap =(Bitmap) data.getExtras().getParcelable("data");
            }
            // If no bitmap could be read, compress throws and the catch below drops it, so nothing
            // is uploaded.
            try{
			    if(Environment.getExternalStorageState().equals(
                        android.os.Environment.MEDIA_MOUNTED)){
                    String projectPath=Environment.getExternalStorageDirectory() + "/ibaby/local";
                    File dir=new File(projectPath);
                    if(!dir.exists()){
                    	dir.mkdirs();
                    	ImageUtil.makeNomediaFile(dir);
                    }
			    	// The cropped image is written to a new timestamped JPEG, which becomes the
			    	// file to upload.
			    	File file=new File(projectPath,System.currentTimeMillis()+".jpg");
                    FileOutputStream baos=new FileOutputStream(file);
                    mBitmap.compress(Bitmap.CompressFormat.JPEG,100,baos);
                    baos.close();
			        uploadHeadPic(file);
			    }else{
			    	showShortToast(R.string.toast_no_mcard);
			    }
			}catch(Exception e){
				
			}


       }
	}
	/**
	 * Sends the file as the "pic" part with the token in the URL query and an empty parameter map;
	 * null or failed replies are ignored without a message.
	 */
	private void uploadHeadPic(final File file){
	    Map<String,String> paramsMap=new HashMap<String,String>();
	    String url="https://server.example/app/jy/jy.app?s=uploadParentHeadPic&token="+((ABDApplication)getApplication()).getToken_2(this);
		GKHttp gkHttp=new GKHttp(this);
		gkHttp.requestFileReJSONObjectAsync(url, 1, paramsMap, "pic", file, this, new GKHttp.AsyncCallBack<JSONObject>() {


			@Override
			public void onHttpReturn(JSONObject result) {
				if(result!=null){
					if(HttpReturnJsonUtil.isSuccess(result)){
						try{
							String fileName=result.getString("fileName");
							// The server's name is only selected here; it reaches newHeadPic after
							// a successful save.
							selectedHeadPic=fileName;
							headPic.setImageBitmap(ImageUtil.getTerminalHeadPicBitmap(file, getResources().getDisplayMetrics().densityDpi));
							// The local file is also copied under the server's file name into
							// /ibaby/php.
							ImageUtil.copyPicTo(file, "/ibaby/php", fileName);
						}catch(Exception e){
						
						}
					}
				}
			}
		});
	}
	/**
	 * Does nothing for a null bitmap; otherwise it writes the bitmap to a temporary JPEG and opens
	 * the crop screen on it.
	 */
	private void startPhotoZoom(Bitmap bitmap) {
        if(bitmap!=null){
        if(Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)){
            String projectPath=Environment.getExternalStorageDirectory() + "/ibaby/local";
            File dir=new File(projectPath);
            if(!dir.exists()){
            	dir.mkdirs();
            	ImageUtil.makeNomediaFile(dir);
            }
        	File tempFile=new File(projectPath,System.currentTimeMillis()+".jpg");
            try {
    			FileOutputStream baos=new FileOutputStream(tempFile);
    			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    			baos.close();
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(Uri.fromFile(tempFile), "image/*");
                intent.putExtra("crop", "true");
                // Square crop with a 70 by 70 output, returned as request 5.
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 70);
                intent.putExtra("outputY", 70);
                // return-data asks for the bitmap in the result extras, the first case handled for
                // request 5.
                intent.putExtra("return-data", true);
                startActivityForResult(intent, 5);
    		} catch (Exception e) {
    			
    		}

        }else{
        	showShortToast(R.string.toast_no_mcard);
        }
        }
 	
    }
	@Override
	public void finish() {
	
		// Both the back button and a successful save end here; without hasInit no result code or
		// extras are set.
		if(hasInit){
	    Intent data=new Intent();
	    data.putExtra("headPic", newHeadPic);
	    data.putExtra("nickName", newNickName);
	    setResult(PersonalCenterActivity.RESULT_CODE_REFRESH_PARENT_INFO, data);
		}
	    super.finish();
	}
}
