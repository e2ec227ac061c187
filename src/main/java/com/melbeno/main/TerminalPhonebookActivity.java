/*
 * Lets the user view and edit a terminal's phonebook: four fixed SOS numbers plus a list of
 * contact rows, each with a name, number, ring and icon. getPhonebook fetches the data and hands
 * it to initPage, which sorts the contacts and builds one row for each through addTelBookView.
 * updatePhonebook reads the rows back, validates them and posts them as comma-joined parallel
 * lists. Each row lives both in telBookObjectList and as a view in telbookLayout, and both are
 * changed together. A custom icon goes from pick or photo through crop to upload across
 * onActivityResult, startPhotoZoom and uploadIcon, which share photoName and customIconIV.
 */
package com.melbeno.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.app.WaitDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.util.ImageUtil;
import com.melbeno.util.StringUtil;
import com.melbeno.util.TelBookIconUtilBase;
import com.melbeno.util.TelBookRingUtilBase;
import com.melbeno.widget.MediaPlayerRingEx;
import com.melbeno.widget.RingSelectPopMenu;
import com.melbeno.widget.TelphoneIconPopMenuBase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TerminalPhonebookActivity extends WaitDialogActivity{
	private LinearLayout showlayout;
	private ScrollView scrolllayout;
	private EditText sos1ET,sos2ET,sos3ET,sos4ET;
	private Button tsubmitB;
	private LayoutInflater layoutInflater;
	private LinearLayout telbookLayout;
	
	private TelBookIconUtilBase telBookIconUtil; // 头像工具
	private TelBookRingUtilBase telBookRingUtil; // 铃声工具
	
	private LinearLayout waitingLL;
	private ProgressBar waitingPB;
	private TextView refreshTV;

	/**
	 * Set from the server response and used both to load custom icons and to name the folder that
	 * uploaded icons are copied into.
	 */
	private String terminalId;
	/**
	 * Maximum number of rows; it stays 0 until a load succeeds, so the add button refuses every
	 * row before then.
	 */
	private int telBookLimit;
	/**
	 * Count of leading rows that cannot be deleted and that are sent even when empty.
	 */
	private int telBookKeep;
	/**
	 * One player is shared by every ring menu, so onPause and onDestroy can stop and release it in
	 * one place.
	 */
	private MediaPlayerRingEx mediaPlayerEx=new MediaPlayerRingEx(this);
	/**
	 * Each element is {telId String, name EditText, number EditText, ring TextView tagged with an
	 * Integer ring id, icon ImageView tagged "type-info"}, in the same order as the rows in
	 * telbookLayout.
	 */
	private List<Object[]> telBookObjectList=new ArrayList<Object[]>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terminalphonebook);
		layoutInflater=LayoutInflater.from(this);
		showlayout=(LinearLayout)findViewById(R.id.showlayout);
		scrolllayout=(ScrollView)findViewById(R.id.scrolllayout);
		scrolllayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				// Hides the keyboard when a touch starts; returning false leaves the event to the
				// ScrollView so it still scrolls.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(touchedView.getWindowToken(), 0);
				}
				return false;
			}
		});
		
		TextView headtitle=(TextView) findViewById(R.id.headtitle);
		headtitle.setText(R.string.title_terminal_phonebook);
		headtitle.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		ImageView headback=(ImageView)findViewById(R.id.headback);
		headback.setVisibility(View.VISIBLE);
		headback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		waitingLL=(LinearLayout)findViewById(R.id.waitingLayout);
		refreshTV=(TextView) findViewById(R.id.waitingFailText);
		waitingPB=(ProgressBar)findViewById(R.id.statusWaiting);
		// The failure text doubles as a retry button that runs the whole load again.
		refreshTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getPhonebook();
			}
		});
			
		tsubmitB=(Button)findViewById(R.id.submit);
		telbookLayout=(LinearLayout)findViewById(R.id.telbookview);
		
		sos1ET=(EditText)findViewById(R.id.sos1);
		sos2ET=(EditText)findViewById(R.id.sos2);
		sos3ET=(EditText)findViewById(R.id.sos3);
		sos4ET=(EditText)findViewById(R.id.sos4);

		findViewById(R.id.addTelBook).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The limit counts every row, including empty ones not yet filled in.
				if(telBookObjectList.size()>=telBookLimit){
					showShortToast(getResources().getString(R.string.toast_max_telbook_limit, telBookLimit+""));
					return;
				}
				try {
					// A null JSON object makes a blank, deletable row whose ring and icon come
					// from the default ids of the current utils.
					addTelBookView(null,true, null);
				} catch (Exception e) {
				}
				// Posting defers the scroll until after the new row has been laid out, so the
				// scroll reaches the true bottom.
				new Handler().post(new Runnable(){
					 @Override
					 public void run() {
						 scrolllayout.fullScroll(ScrollView.FOCUS_DOWN);
					 }
				});
			}
		});
		tsubmitB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				updatePhonebook(v);
			}
		});
		getPhonebook();
	}

	private void getPhonebook(){
		// Shows the spinner and hides the page and the retry text while the request runs; each
		// outcome below then leaves either the page or the retry text visible.
		waitingLL.setVisibility(View.VISIBLE);
		showlayout.setVisibility(View.GONE);
		refreshTV.setVisibility(View.GONE);
		waitingPB.setVisibility(View.VISIBLE);
		Map<String, String> paramsMap = ((ABDApplication)getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "getPhonebook");
		new GKHttp(this).requestReJSONObjectAsync("https://appserver.example/app/jy/jy.app",false,0, paramsMap, new GKHttp.AsyncCallBack<JSONObject>() {
			@Override
			public void onHttpReturn(JSONObject result) {
				if(result==null){
					showShortToast(R.string.toast_http_fail2);
					waitingPB.setVisibility(View.GONE);
					refreshTV.setVisibility(View.VISIBLE);
				}else if(HttpReturnJsonUtil.isSuccess(result)){
					waitingLL.setVisibility(View.GONE);
					try {
						initPage(result);
						showlayout.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						// Any rows added before initPage failed are discarded, so a retry does not
						// add them a second time.
						telBookObjectList.clear();
						telbookLayout.removeAllViews();
						showShortToast(R.string.toast_http_fail2);
						waitingLL.setVisibility(View.VISIBLE);
						waitingPB.setVisibility(View.GONE);
						refreshTV.setVisibility(View.VISIBLE);
					}
				}else{
					showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
					waitingPB.setVisibility(View.GONE);
					refreshTV.setVisibility(View.VISIBLE);
				}
			}
		});	
	}
	
	/**
	 * Builds one request from the four SOS fields and all rows. Validation returns early with a
	 * toast and focus on the bad field, so nothing is sent until every extra row is either
	 * complete or fully blank.
	 */
	private void updatePhonebook(View v){
		Map<String, String> paramsMap = ((ABDApplication)getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "updatePhonebook");
		paramsMap.put("sos1", sos1ET.getText().toString().trim());
		paramsMap.put("sos2", sos2ET.getText().toString().trim());
		paramsMap.put("sos3", sos3ET.getText().toString().trim());
		paramsMap.put("sos4", sos4ET.getText().toString().trim());

		String telIdP="";
		String telNumberP="";
		String userNameP="";
		String ringIdP="";
		String iconIdP="";
		String customIconP="";

		Object[] telBookObject;
		// 校验
		int tcount = telBookObjectList.size();
		for (int i = 0; i < tcount; i++) {
			telBookObject = telBookObjectList.get(i);
			String userName = ((EditText) telBookObject[1]).getText().toString().trim();
			// The cleaned name is written back into the field, so the user sees exactly what is
			// sent.
			userName=StringUtil.replaceSpecialString(userName);
			((EditText) telBookObject[1]).setText(userName);
			String telNumber = ((EditText) telBookObject[2]).getText().toString().trim();
			
			// Only rows at index telBookKeep or higher are checked; rows below it are always sent
			// as they are, even when empty.
			if(i>telBookKeep-1){ //前telBookKeep个是固定的，不是新增的
				//如果新增却全是空，可以不管
				if("".equals(userName+telNumber)){
					continue;
				}
				
				// 校验必填字段
				if("".equals(userName)){
					showShortToast(R.string.toast_need_telbook_name);
					((EditText) telBookObject[1]).requestFocus();
					return;
				}
				if("".equals(telNumber)){
					showShortToast(R.string.toast_need_telbook_number);
					((EditText) telBookObject[2]).requestFocus();
					return;
				}
			}
			
			// The separator goes before every entry except the first, so n rows give n entries in
			// each list.
			if(i!=0){//除第一个元素外，前面添加","
				telIdP=telIdP+",";
				telNumberP=telNumberP+",";
				userNameP=userNameP+",";
				ringIdP=ringIdP+",";
				iconIdP=iconIdP+",";
				customIconP=customIconP+",";
			}
			
			// New rows have an empty telId, so they send an empty entry in that position.
			telIdP=telIdP+telBookObject[0];
			telNumberP=telNumberP+telNumber;
			userNameP=userNameP+userName;
			// The ring id is read from the tag set in addTelBookView or by the ring menu.
			ringIdP=ringIdP+((TextView)telBookObject[3]).getTag();
			
			String[] iconInfoArray=((String)((ImageView)telBookObject[4]).getTag()).split("-");
			// Each row adds an entry to both icon lists, left empty in the list it does not use.
			// For example, a row tagged with system icon 3 followed by one tagged with custom file
			// a.jpg gives iconId "3," and customIcon ",a.jpg".
			if(TelphoneIconPopMenuBase.ICON_TYPE_CUSTOM == Integer.valueOf(iconInfoArray[0])){
				customIconP+=iconInfoArray[1];
			}else{
				iconIdP+=iconInfoArray[1];
			}
		}

		paramsMap.put("telId", telIdP);
		paramsMap.put("telNumber", telNumberP);
		paramsMap.put("userName", userNameP);
		paramsMap.put("ringId", ringIdP);
		paramsMap.put("iconId", iconIdP);
		paramsMap.put("customIcon", customIconP);
		
		// The keyboard is hidden through the submit button's window token before the request
		// starts.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		
		new GKHttp(this).requestReJSONObjectAsync("https://appserver.example/app/jy/jy.app",false,1, paramsMap, new GKHttp.AsyncCallBack<JSONObject>() {
			@Override
			public void onHttpReturn(JSONObject result) {
				if(result==null){
					showShortToast(R.string.toast_http_fail2);
				}else if(HttpReturnJsonUtil.isSuccess(result)){
					showShortToast(R.string.toast_sync_success);
				}else{
					showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
				}
			}
		});		
	}
    /**
     * 初始化页面数据
     * @param result
     * @throws JSONException 
     */
    private void initPage(JSONObject result) throws JSONException{
    	// 初始化联系人
         JSONArray telBooksJa=result.getJSONArray("telBooks");
         // The array is copied into a List so that Collections.sort can order it.
         List<JSONObject> telBookList=new ArrayList<JSONObject>();
         int i=0,l=telBooksJa.length();
         for(;i<l;i++){
        	 telBookList.add(telBooksJa.getJSONObject(i));
         }
         // 终端配置
         terminalId=result.getString("terminalId");
         // Both limits are read before any row is built, because the loop below decides
         // deletability from telBookKeep.
         telBookLimit=result.getInt("telBookLimit");
         telBookKeep=result.getInt("telBookKeep");
         // 固定联系人信息
         sos1ET.setText(result.getString("sos1"));
         sos2ET.setText(result.getString("sos2"));
         sos3ET.setText(result.getString("sos3"));
         sos4ET.setText(result.getString("sos4"));
         // 初始化工具
         telBookIconUtil =TelBookIconUtilBase.getInstance(result.getInt("telBookIconType"));
         // These utils must be set before addTelBookView runs, since rows take their ring names,
         // icon resources and defaults from them.
         telBookRingUtil =TelBookRingUtilBase.getInstance(result.getInt("telBookRingType"));
         // 添加联系人布局
         if(telBookList.size()>0){
        	 // Sorted by numeric telId in ascending order, so the first two rows are always the
        	 // lowest ids.
        	 Collections.sort(telBookList,new TelBookComparator());
             for(i=0,l=telBookList.size();i<l;i++){
            	 JSONObject telBookJo=telBookList.get(i);
                 // Rows 0 and 1 always get a hint and no delete button, whatever telBookKeep is;
                 // other rows below telBookKeep are kept without a hint, and the rest can be
                 // deleted.
                 if(i==0){// 第一个联系人不可删除
                	 addTelBookView(telBookJo,false,getResources().getString(R.string.hint_terminal_phonebook_g1_name));
                 }else if(i==1){// 第二个联系人不可删除
                	 addTelBookView(telBookJo, false, getResources().getString(R.string.hint_terminal_phonebook_g2_name));
                 }else if(i<telBookKeep){
                	 addTelBookView(telBookJo,false, null);
                 }else{
                	 addTelBookView(telBookJo,true, null);
                 }
             }
         }
    }
    /**
     * Inflates one row, fills it from telBookJo or from defaults, wires its icon, ring and delete
     * controls, and appends it to both the list and the layout. Throws JSONException on a missing
     * key before anything is added.
     */
    private void addTelBookView(JSONObject telBookJo,boolean canDel, String hintName) throws JSONException{
         final Object[] telBookObject = new Object[5];
    	 String telId,userName,telNumber,customIcon;
         int ringId,iconId;
         if(telBookJo==null){
        	 telId="";
        	 userName="";
        	 telNumber="";
        	 ringId=telBookRingUtil.getDefaultRingId();
        	 iconId=telBookIconUtil.getDefaultIconId();
        	 customIcon="";
         }else{
        	 telId=telBookJo.getString("telId");
        	 userName=telBookJo.getString("userName");
        	 telNumber=telBookJo.getString("telNumber");
        	 ringId=telBookJo.getInt("ringId");
        	 iconId=telBookJo.getInt("iconId");
        	 customIcon=telBookJo.getString("customIcon");
         }
         telBookObject[0]= telId;
         
         View layout=layoutInflater.inflate(R.layout.terminalphonebook_item, null);
         EditText et= (EditText) layout.findViewById(R.id.name);
         et.setText(userName);
         telBookObject[1]=et;
         et= (EditText) layout.findViewById(R.id.phone);
         et.setText(telNumber);
         telBookObject[2]=et;
         String icon;
			int iconType;
         // A non-empty customIcon takes priority over iconId, and the choice is stored in the tag
         // as "type-info", for example "system type-7".
         if(customIcon==null || customIcon.length()<1){
        	 icon=iconId+"";
        	 iconType= TelphoneIconPopMenuBase.ICON_TYPE_SYSTEM;
         }else{
        	 icon=customIcon;
        	 iconType= TelphoneIconPopMenuBase.ICON_TYPE_CUSTOM;
         }
         final ImageView iconIV=(ImageView) layout.findViewById(R.id.icon);
         telBookObject[4]=iconIV;
         iconIV.setTag(iconType+"-"+icon);
         setIconImage(iconIV, iconType, icon);
         // The popup reports a system icon at once; for a photo or local pick it only records
         // which ImageView the later upload should update.
         iconIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				telBookIconUtil.createIconPopMenu(TerminalPhonebookActivity.this, new TelphoneIconPopMenuBase.IconSelectedListener() {
					@Override
					public void onSystemIconSelected(String iconId) {
						iconIV.setTag(TelphoneIconPopMenuBase.ICON_TYPE_SYSTEM+"-"+iconId);
						setIconImage(iconIV, TelphoneIconPopMenuBase.ICON_TYPE_SYSTEM, iconId);
					}
					@Override
					public void onPhoto(String photoName) {
						// Stored on the activity because the photo's file name is needed later in
						// onActivityResult to find the picture.
						TerminalPhonebookActivity.this.photoName=photoName;
						customIconIV=iconIV;
					}
					@Override
					public void onLocal() {
						customIconIV=iconIV;
					}
				}).show();
			}
		});
         
         final TextView ringTV = (TextView) layout.findViewById(R.id.ring);
         telBookObject[3]=ringTV;
         ringTV.setTag(ringId);
         ringTV.setText(telBookRingUtil.getRingName(this, ringId));
         // A new menu is built on each tap from the current ring list and shares the activity's
         // player.
         ringTV.setOnClickListener(new View.OnClickListener() {  
         	@Override
             public void onClick(View v) {  
         		RingSelectPopMenu ringSelectPopMenu=new RingSelectPopMenu(TerminalPhonebookActivity.this, new RingSelectPopMenu.OnDataSelectListener() {
					@Override
					public void onDataSelect(Object[] data) {
						// data[0] is the ring id and data[1] its display name, matching what
						// updatePhonebook and the initial setup read.
						ringTV.setTag((Integer)data[0]);
						ringTV.setText((String)data[1]);
					}
				},telBookRingUtil.getRingList(TerminalPhonebookActivity.this),mediaPlayerEx);
         		ringSelectPopMenu.show();
         	}
         });  
         final View itemView=layout;
         // Only deletable rows get a listener; removing the array from the list by identity keeps
         // the list and the layout in step.
         if(canDel){ //可以删除的才能删除
             layout.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
     			@Override
     			public void onClick(View v) {
     				telBookObjectList.remove(telBookObject);
     				telbookLayout.removeView(itemView);
     			}
     		});	
         }else{
        	 if(hintName!=null){
        		 ((EditText) layout.findViewById(R.id.name)).setHint(hintName);
        	 }
         	// 不能删除的隐藏删除按钮，但保留占位以保持界面一致
        	 layout.findViewById(R.id.delete).setVisibility(View.INVISIBLE);
         }
         // Added last, so a JSON error earlier leaves neither the list nor the layout changed.
         telBookObjectList.add(telBookObject);
         telbookLayout.addView(layout); 
    }
    /**
     * Custom icons are loaded through ImageUtil by terminal id and file name; system icons map
     * their numeric id to a drawable through the icon util.
     */
    private void setIconImage(ImageView iconIV,int iconType,String iconInfo){
   	 if(TelphoneIconPopMenuBase.ICON_TYPE_CUSTOM == iconType){//自定义图标
      	 ImageUtil.setTelBookIcon(iconIV, Integer.valueOf(terminalId), iconInfo,this,true);
        }else{//系统图标
       	 iconIV.setImageResource(telBookIconUtil.getIconRes(Integer.valueOf(iconInfo)));
        }
    }
    
    /**
     * Set by the icon popup before a camera shot and read when request 4 returns.
     */
    private String photoName=null; 
    /**
     * The row waiting for the next uploaded icon; only the most recent pick is tracked.
     */
    private ImageView customIconIV; 

    /**
     * Request 3 (local pick) and 4 (camera) both go on to cropping, which returns as request 5,
     * and that result is uploaded. Results other than RESULT_OK are ignored.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 从本地选择图片
		if (requestCode == 3 && resultCode == RESULT_OK) {
			startPhotoZoom(ImageUtil.getPhotoZoomSuitableBitmap(ImageUtil.getImagePathFromLocal(
					TerminalPhonebookActivity.this, data.getData())));
		} else if (requestCode == 4 && resultCode == RESULT_OK) {// 拍照
			// The camera picture is looked for as photoName inside the local folder on external
			// storage.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String projectPath = Environment.getExternalStorageDirectory() + "/ibaby/local";
				File dir = new File(projectPath);
				// The marker file is created only when the folder is first made.
				if (!dir.exists()) {
					dir.mkdirs();
					ImageUtil.makeNomediaFile(dir);
				}
				startPhotoZoom(ImageUtil.getPhotoZoomSuitableBitmap(projectPath + "/" + photoName));
			} else {
				showShortToast(R.string.toast_no_mcard);
			}
		} else if (requestCode == 5 && resultCode == RESULT_OK) { // 裁剪结果
			// 保存裁剪后的图片并上传
			Bitmap photo;
			// Without extras, the crop result is read from the returned URI; otherwise the bitmap
			// is taken from the "data" extra.
			if(data.getExtras()==null){
				try {
					photo = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
				} catch (Exception e) {
					photo=null;
				}
			}else{
				photo = data.getExtras().getParcelable("data");
			}
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String projectPath = Environment.getExternalStorageDirectory() + "/ibaby/local";
				File dir = new File(projectPath);
				if (!dir.exists()) {
					dir.mkdirs();
					ImageUtil.makeNomediaFile(dir);
				}
				try {
					// The timestamp name gives each save a new file instead of overwriting an
					// earlier one.
					File photoFile = new File(projectPath, System.currentTimeMillis() + ".jpg");
					FileOutputStream fos = new FileOutputStream(photoFile);
					photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
					// Upload starts only after the JPEG is fully written and closed.
					uploadIcon(photoFile);
				} catch (Exception e) {
				}
			} else {
				showShortToast(R.string.toast_no_mcard);
			}
		}
	}
    
    /**
     * Posts the file as the "pic" part with the token in the query string. On success it switches
     * customIconIV to a custom icon named by the server's fileName and copies the file under that
     * name into the folder for this terminal.
     */
    private void uploadIcon(final File file){
    	Map<String, String> paramsMap = new HashMap<String, String>();
		String url="https://appserver.example/app/jy/jy.app?s=uploadTelBookIcon&token="+((ABDApplication)getApplication()).getToken_2(this);
		new GKHttp(this).requestFileReJSONObjectAsync(url,1, paramsMap, "pic", file, this, new GKHttp.AsyncCallBack<JSONObject>() {
			@Override
			public void onHttpReturn(JSONObject result) {
				// On failure or an error code the row keeps its old icon and tag.
				if(result==null || !HttpReturnJsonUtil.isSuccess(result)){
					return;
				}
				try {
					String fileName=result.getString("fileName");
					// The tag uses the same "type-info" format as updatePhonebook, so the next
					// submit sends this fileName in customIcon.
					customIconIV.setTag(TelphoneIconPopMenuBase.ICON_TYPE_CUSTOM+"-"+fileName);
					customIconIV.setImageBitmap(ImageUtil
							.getTelBookIconBitmap(file, getResources().getDisplayMetrics().densityDpi));
					ImageUtil.copyPicTo(file, "/ibaby/tbip/"+terminalId, fileName);
				} catch (Exception e) {
				}
				
			}
		});
    }
    
    /**
     * Writes the bitmap to a new JPEG and asks the system crop activity for a square result, which
     * comes back as request 5. A null bitmap does nothing.
     */
    private void startPhotoZoom(Bitmap p) {
        // 裁剪照片
		if (p != null) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String projectPath = Environment.getExternalStorageDirectory() + "/ibaby/local";
				File dir = new File(projectPath);
				if (!dir.exists()) {
					dir.mkdirs();
					ImageUtil.makeNomediaFile(dir);
				}
				try {
					File photoFile = new File(projectPath, System.currentTimeMillis() + ".jpg");
					FileOutputStream fos = new FileOutputStream(photoFile);
					p.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(Uri.fromFile(photoFile), "image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					// Together with the 1:1 aspect ratio, this asks for a 100 by 100 result
					// returned in the intent's extras.
					intent.putExtra("outputX", 100);
					intent.putExtra("outputY", 100);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, 5);
				} catch (Exception e) {
				}
			} else {
				showShortToast(R.string.toast_no_mcard);
			}
		}
	}
	
    private class TelBookComparator implements Comparator<JSONObject>{
		public int compare(JSONObject jo1, JSONObject jo2) {
			// Stays 0 when either telId is missing or not a number, so such pairs count as equal.
			int result=0;
			try {
				int telId1=jo1.getInt("telId");
				int telId2=jo2.getInt("telId");
				if(telId1<telId2){
					result=-1;
				}else if(telId1==telId2){
					result=0;
				}else{
					result=1;
				}
			} catch (Exception e1) {
			} 
			return result;
		}
    }
    
    @Override
    protected void onPause() {
    	// Stops any ring preview when the screen leaves the foreground.
    	mediaPlayerEx.stop();
    	super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	// Frees the player once the activity ends.
    	mediaPlayerEx.release();
    	super.onDestroy();
    }
}
