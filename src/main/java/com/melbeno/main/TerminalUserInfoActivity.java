/*
 * Shows a child's profile (head picture, nickname, gender, phone number, school name) loaded from
 * the server. When the "isAdmin" extra is exactly "1", it shows editable fields and picture
 * pickers; otherwise it shows read-only text. onCreate binds the views and calls
 * queryTerminalUserInfo, whose success fills both the selected* and new* fields through
 * initTerminalUserInfoView. A custom picture goes camera or gallery, then onActivityResult
 * (request 4 or 3), then startPhotoZoom's crop (request 5), then uploadHeadPic, which stores the
 * server's file name as the selected picture. Submit calls updateTerminalUserInfo; on success the
 * selected values become the new* values that finish() hands back to the caller.
 */
package com.melbeno.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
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
import com.melbeno.GKHttp.AsyncCallBack;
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

/**
 * 孩子信息
 */
public class TerminalUserInfoActivity extends WaitLeftDialogActivity{
    /**
     * waitingLL and showLayout are swapped by queryTerminalUserInfo: the waiting layout is shown
     * during the request and the content layout only after the data is filled in.
     */
    private LinearLayout waitingLL, showLayout;
    private TextView refreshTV;
    private ProgressBar waitingPB;

	private ImageView headPic;
	/**
	 * These text views are the read-only versions of the fields and are shown only outside admin
	 * mode; sbxhTV shows the "softVersion" extra.
	 */
	private TextView bbncTV, hzncTV, hzxbTV, sjhmTV, xxchTV, sjhmNoteTV, sbxhTV;
	private EditText hzncET, sjhmET, xxchET;//管理员模式下的输入框标志
	/**
	 * The four headPic layouts each pick one built-in picture; hzxbLL holds the male and female
	 * choices used in admin mode.
	 */
	private LinearLayout headPic1LL, headPic2LL, headPic3LL, headPic4LL, hzxbLL;
	private ImageMenu imageMenu;
	private Button uploadHeadPic;
    private Button submitB;
	private ImageView iconMaleIV, iconFemaleIV;
    private LinearLayout xxchLL;
    /**
     * Read from the "type" extra, default 1; the value 2 hides the school name row and makes that
     * field optional on submit.
     */
    private int type = 1;
    /**
     * Read from the "sv" extra; a value starting with "I9-B" hides the school name row and makes
     * it optional, the same as type 2.
     */
    private String sv;
	
	/**
	 * Holds either a built-in picture constant or the custom type, and decides whether the picture
	 * is sent as "icon" or "customIcon".
	 */
	private int selectedHeadPicType;//当前选中的头像，保存成功后赋给newHeadPicType
    private String selectedHeadPic;//当前选中的头像，保存成功后赋给newHeadPic
	/**
	 * "1" means male and "2" means female; the server value replaces this default once loading
	 * succeeds.
	 */
	private String selectedGender = "1";
    /**
     * The new* fields are what finish() returns to the caller. They are set from the server on
     * load, and from the selected and submitted values only after a successful save in admin mode.
     */
    private int newHeadPicType;
    private String newHeadPic;
    private String newNickName;
    private String newPhoneNo;
    /**
     * Becomes true only after a successful load; until then finish() sets no result.
     */
    private boolean hasInit = false;
    /**
     * Copies of the nickname and phone number as they were sent, so the save callback records what
     * the server received rather than what the fields hold when the reply arrives.
     */
    private String lastHttpNickName, lastHttpPhoneNo;
    
    /**
     * Timestamp file name given to the camera for its output; onActivityResult request 4 rebuilds
     * the file path from it.
     */
    private String photoName;
    
    /**
     * Only the exact string "1" turns on admin mode; any other value, or none, gives the read-only
     * screen.
     */
    private String isAdmin="0";//是否是管理员

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.terminal_user_info);
        
        LinearLayout mainlayout = (LinearLayout)findViewById(R.id.mainlayout);

        // A press anywhere on the main layout hides the soft keyboard; returning false leaves the
        // touch unconsumed so normal handling continues.
        mainlayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });
        //初始化标题部分
        TextView headtitle = (TextView) findViewById(R.id.headtitle);
        headtitle.setText("孩子信息");
        headtitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        ImageView headback = (ImageView) findViewById(R.id.headback);
        headback.setVisibility(View.VISIBLE);
        headback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        //I9P版本使用另一返回按钮图标
        String softVersion = getIntent().getStringExtra("softVersion");
        if(softVersion.equals(StringConstant.softversion_I9P)){
            headback.setImageResource(R.drawable.buttonreturn_o_2);
            headback.setPadding(15, 8, 20, 8);
        }
        
        waitingLL = (LinearLayout)findViewById(R.id.waitingLayout);
        showLayout = (LinearLayout)findViewById(R.id.showLayout);
        refreshTV = (TextView)findViewById(R.id.waitingFailText);
        waitingPB = (ProgressBar)findViewById(R.id.statusWaiting);

        // The failure text doubles as a retry button that runs the same query again.
        refreshTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                queryTerminalUserInfo();
            }
        });
                
        headPic = (ImageView)findViewById(R.id.headpic);
        bbncTV = (TextView)findViewById(R.id.bbnctxt);
        TextView tip1TV = (TextView)findViewById(R.id.tip1);
        LinearLayout headPicSelectLL = (LinearLayout)findViewById(R.id.headpicSelect);
        headPic1LL = (LinearLayout)findViewById(R.id.headpic1);
        headPic2LL = (LinearLayout)findViewById(R.id.headpic2);
        headPic3LL = (LinearLayout)findViewById(R.id.headpic3);
        headPic4LL = (LinearLayout)findViewById(R.id.headpic4);
        uploadHeadPic = (Button)findViewById(R.id.upload);
        sbxhTV = (TextView) findViewById(R.id.sbxhTV);
        sbxhTV.setText(getIntent().getStringExtra("softVersion"));
        hzncTV = (TextView) findViewById(R.id.hzncTV);
        hzncET = (EditText) findViewById(R.id.hzncET);
        hzxbTV = (TextView) findViewById(R.id.hzxbTV);
        hzxbLL = (LinearLayout) findViewById(R.id.hzxbLL);
        iconMaleIV = (ImageView) findViewById(R.id.iconMale);
        iconFemaleIV = (ImageView) findViewById(R.id.iconFemale);
        sjhmTV = (TextView) findViewById(R.id.sjhmTV);
        sjhmET = (EditText) findViewById(R.id.sjhmET);
        sjhmNoteTV = (TextView) findViewById(R.id.sjhmNoteTV);
        xxchLL = (LinearLayout) findViewById(R.id.xxchLL);
        xxchTV = (TextView) findViewById(R.id.xxchTV);
        xxchET = (EditText) findViewById(R.id.xxchET);
        // Defaults to 1 when the caller passes no "type" extra.
        type = getIntent().getIntExtra("type", 1);
        isAdmin=getIntent().getStringExtra("isAdmin");
        sv=getIntent().getStringExtra("sv");
 

        
        // Picture and gender click handlers are attached only in admin mode; in read-only mode
        // those views are hidden further down.
        if ("1".equals(isAdmin)) {//管理员模式
            
        //选择自定义图片
        uploadHeadPic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu is built on first tap and reused afterwards, so its two listeners are
                // attached only once.
                if (imageMenu == null) {
                    imageMenu = new ImageMenu(TerminalUserInfoActivity.this);
                    imageMenu.setPhotoListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //拍摄一张照片
                            imageMenu.dismiss();
                            // The camera writes into a folder on external storage, so capture is
                            // offered only when that storage is mounted.
                            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                                //设置文件保存路径
                                String projectPath = Environment.getExternalStorageDirectory() + "/ibaby/local";
                                File dir = new File(projectPath);
                                // The folder and its no-media marker are created together, only
                                // when the folder does not yet exist.
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                    //复制一个不让媒体扫描的文件，排除在图库之外
                                    ImageUtil.makeNomediaFile(dir);
                                }
                                //命名为时间戳 
                                photoName = System.currentTimeMillis() + ".jpg";
                                Intent it =new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
                                // EXTRA_OUTPUT makes the camera write the full image to this file
                                // instead of returning it; request code 4 is matched in
                                // onActivityResult.
                                it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(projectPath, photoName)));  
                                startActivityForResult(it, 4);  
                            }else{
                                showShortToast(R.string.toast_no_mcard);
                            }
                        }
                    });
                    imageMenu.setLocalListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imageMenu.dismiss();
                            // Request code 3 asks any app able to supply an image; the reply
                            // carries a content URI.
                            Intent intent = new Intent();
                            /* 开启Pictures画面Type设定为image */
                            intent.setType("image/*");
                            /* 使用Intent.ACTION_GET_CONTENT这个Action */
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            /* 取得相片后返回本画面 */
                            startActivityForResult(intent, 3);
                        }
                    });
                }
                // The menu is anchored on the main layout.
                imageMenu.show(findViewById(R.id.mainlayout));
            }


        });
        
     // 系统头像
        headPic1LL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // Each built-in choice updates the preview at once and records the system type
                // with a fixed file name; nothing is sent until submit.
                headPic.setImageResource(R.drawable.headpic1);
                selectedHeadPicType = StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM;
                selectedHeadPic = "baby_boy.png";
            }
        });
        headPic2LL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                headPic.setImageResource(R.drawable.headpic2);
                selectedHeadPicType = StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM;
                selectedHeadPic = "baby_boy1.png";
            }
        });
        headPic3LL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                headPic.setImageResource(R.drawable.headpic3);
                selectedHeadPicType = StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM;
                selectedHeadPic = "baby_girl.png";
            }
        });
        headPic4LL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                headPic.setImageResource(R.drawable.headpic4);
                selectedHeadPicType = StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM;
                selectedHeadPic = "baby_girl1.png";
            }
        });
        findViewById(R.id.genderMale).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // Gender codes match those read in initTerminalUserInfoView, where anything other
                // than "2" shows as male.
                selectedGender = "1";
                iconMaleIV.setVisibility(View.VISIBLE);
                iconFemaleIV.setVisibility(View.INVISIBLE);
            }
        });
        findViewById(R.id.genderFemale).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                selectedGender = "2";
                iconMaleIV.setVisibility(View.INVISIBLE);
                iconFemaleIV.setVisibility(View.VISIBLE);
            }
        });
        }
        // This runs before the "I9-B" check, so when both apply the phone note ends up empty
        // rather than the type 2 text.
        if (type == 2) {
            // 学校昵称
            xxchLL.setVisibility(View.GONE);
            // 手机号码说明
            sjhmNoteTV.setText(getResources().getString(R.string.terminal_user_info_tip2_txt3_note2));
        }
        if (sv.startsWith("I9-B")) {
            // 学校昵称
            xxchLL.setVisibility(View.GONE);
            // 手机号码说明
            sjhmNoteTV.setText("");
        }
        // Admin mode swaps each read-only text view for its edit control and shows the picture
        // choices and submit row; the other branch does the reverse.
        if ("1".equals(isAdmin)) {//管理员模式
            
            tip1TV.setVisibility(View.VISIBLE);
            headPicSelectLL.setVisibility(View.VISIBLE);
            uploadHeadPic.setVisibility(View.VISIBLE);

                        hzncTV.setVisibility(View.GONE);
                        hzxbTV.setVisibility(View.GONE);
                        sjhmTV.setVisibility(View.GONE);
                        xxchTV.setVisibility(View.GONE);

                        hzncET.setVisibility(View.VISIBLE);
                        hzxbLL.setVisibility(View.VISIBLE);
                        sjhmET.setVisibility(View.VISIBLE);
                        xxchET.setVisibility(View.VISIBLE);

                        findViewById(R.id.submitLL).setVisibility(View.VISIBLE);
        }else{
            
            tip1TV.setVisibility(View.GONE);
            headPicSelectLL.setVisibility(View.GONE);
            uploadHeadPic.setVisibility(View.GONE);

                        hzncTV.setVisibility(View.VISIBLE);
                        hzxbTV.setVisibility(View.VISIBLE);
                        sjhmTV.setVisibility(View.VISIBLE);
                        xxchTV.setVisibility(View.VISIBLE);

                        hzncET.setVisibility(View.GONE);
                        hzxbLL.setVisibility(View.GONE);
                        sjhmET.setVisibility(View.GONE);
                        xxchET.setVisibility(View.GONE);

                        findViewById(R.id.submitLL).setVisibility(View.GONE);
            
        }
        //服务器保存
        submitB = (Button)findViewById(R.id.submit);
        // The submit row is visible only in admin mode, so this handler is reached only from
        // there.
        submitB.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                updateTerminalUserInfo();
            }
        });
        // The load starts last because its callback writes into views that are bound above.
        queryTerminalUserInfo();
    }
    
    /**
     * Shows the spinner, then requests "userInfo" with the application's token parameters. A null
     * result means the request failed and any other non-success result carries an error code; both
     * cases swap the spinner for the retry text.
     */
    private void queryTerminalUserInfo() {
        waitingLL.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);
        refreshTV.setVisibility(View.GONE);
        waitingPB.setVisibility(View.VISIBLE);
        // Starts from the application's token map; the "s" value selects the server action.
        Map<String, String> paramsMap = ((ABDApplication)getApplication()).getJsonTokenMap(this);
        paramsMap.put("s", "userInfo");
        new GKHttp(this).requestReJSONObjectAsync(
                "https://server.example/app/jy/jy.app", false,
                0, paramsMap,
                new AsyncCallBack<JSONObject>() {
                    @Override
                    public void onHttpReturn(JSONObject result) {
                        if (result == null) {
                            showShortToast(R.string.toast_http_fail2);
                            waitingPB.setVisibility(View.GONE);
                            refreshTV.setVisibility(View.VISIBLE);

                    } else if (HttpReturnJsonUtil.isSuccess(result)) {
                        // The waiting layout is hidden first, and the content layout appears only
                        // once the view has been filled without an exception.
                        waitingLL.setVisibility(View.GONE);
                        try {
                            initTerminalUserInfoView(result);
                            showLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {

                        }
                    } else {
                        showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
                        waitingPB.setVisibility(View.GONE);
                        refreshTV.setVisibility(View.VISIBLE);
                    }
                }
            });
    }
    
    /**
     * Reads six string keys; getString throws JSONException if any is missing, which aborts the
     * fill. A non-empty customIcon takes priority over icon: for example customIcon "" with icon
     * "baby_girl.png" gives the system type with that name. Both selected and new fields are set,
     * so submitting with no picture change resends the same picture and finish returns the loaded
     * values.
     */
    private void initTerminalUserInfoView(JSONObject result) throws JSONException {
        String nickName = result.getString("nickName");
        String icon = result.getString("icon");
        String customIcon = result.getString("customIcon");
        String gender = result.getString("gender");
        String mobile = result.getString("mobile");
        String publicName = result.getString("publicName");
        if (customIcon != null && customIcon.length() > 0) {
            newHeadPicType = StringConstant.TERMINAL_HEAD_PIC_TYPE_CUSTOM;
            selectedHeadPicType = StringConstant.TERMINAL_HEAD_PIC_TYPE_CUSTOM;
            newHeadPic = customIcon;
            selectedHeadPic = customIcon;
        } else {
            newHeadPicType = StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM;
            selectedHeadPicType = StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM;
            newHeadPic = icon;
            selectedHeadPic = icon;
        }
        newNickName = nickName;
        newPhoneNo = mobile;
        // From here on finish() returns the loaded values even if the user never saves.
        hasInit = true;
        selectedGender = gender;
        ImageUtil.setTerminalHeadPic(headPic, selectedHeadPic, selectedHeadPicType, this, true, null);
        bbncTV.setText(nickName);
        // Admin mode fills the edit controls and gender marks; otherwise gender is turned into the
        // localized male or female label.
        if ("1".equals(isAdmin)) {//管理员模式
        hzncET.setText(nickName);
        // Any gender other than "2", including an empty string, shows as male.
        if ("2".equals(gender)) {
            iconMaleIV.setVisibility(View.INVISIBLE);
            iconFemaleIV.setVisibility(View.VISIBLE);
        } else {
            iconMaleIV.setVisibility(View.VISIBLE);
            iconFemaleIV.setVisibility(View.INVISIBLE);
        }
        sjhmET.setText(mobile);
        xxchET.setText(publicName);
        }else{
            hzncTV.setText(nickName);
            String s;
            if ("2".equals(gender)) {
                s = getResources().getString(R.string.female);
            } else {
                s = getResources().getString(R.string.male);
            }
           
            hzxbTV.setText(s);
            sjhmTV.setText(mobile);
            xxchTV.setText(publicName);
        }
    }

	/**
	 * In admin mode, validates the fields and adds them to the request, stopping with a toast at
	 * the first empty required field; outside admin mode only the token, "s" and isAdmin are sent.
	 * The request is asynchronous, and the result is handled in the callback.
	 */
	private void updateTerminalUserInfo() {
		Map<String, String> paramsMap = ((ABDApplication)getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "updateUserInfo");
		if ("1".equals(isAdmin)) {//管理员模式
            String hznc = hzncET.getText().toString().trim();
			// The cleaned nickname is written back into the field so the user sees exactly what
			// will be sent, and it is checked for emptiness after cleaning.
			hznc = StringUtil.replaceSpecialString(hznc);
            hzncET.setText(hznc);
            if (hznc.length() < 1) {
    			showShortToast(R.string.toast_need_terminal_user_info_tip2_txt1);
    			return;
    		}

    		// The phone number is only trimmed and checked for being non-empty; no format check
    		// happens here.
    		String sjhm = sjhmET.getText().toString().trim();
    		if (sjhm.length() < 1) {
    			showShortToast(R.string.toast_need_terminal_user_info_tip2_txt3);
    			return;
    		}

    		String xxch = xxchET.getText().toString().trim();
			xxch = StringUtil.replaceSpecialString(xxch);
            xxchET.setText(xxch);
            // School name is required only when its row is visible, under the same type and "I9-B"
            // conditions used in onCreate.
            if (type != 2 && !sv.startsWith("I9-B")) {
                if (xxch.length() < 1) {
                    showShortToast(R.string.toast_need_terminal_user_info_tip2_txt4);
                    return;
                }
            }

    		// Only one of the two picture keys is sent, chosen by the selected type.
    		if (selectedHeadPicType == StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM) {
    			paramsMap.put("icon", selectedHeadPic);
    		} else {
    			paramsMap.put("customIcon", selectedHeadPic);
    		}
    		paramsMap.put("gender", selectedGender);
    		paramsMap.put("userName", hznc);
    		paramsMap.put("mobile", sjhm);
    		paramsMap.put("publicName", xxch);
    		
    		// Saved for the callback, which copies them into the new* fields only if the save
    		// succeeds.
    		lastHttpNickName = hznc;
    		lastHttpPhoneNo = sjhm;
          
        }
        // isAdmin is sent in every request, admin or not.
        paramsMap.put("isAdmin", isAdmin);
		new GKHttp(this).requestReJSONObjectAsync("https://server.example/app/jy/jy.app",
				false, 1, paramsMap, new AsyncCallBack<JSONObject>() {
					@Override
					public void onHttpReturn(JSONObject result) {
						if (result == null) {
				            showShortToast(R.string.toast_http_fail2);
				        } else if (HttpReturnJsonUtil.isSuccess(result)) {
				            showShortToast(R.string.toast_save_success);
                            // Only the picture, nickname and phone number are passed back; gender
                            // and school name are saved on the server but not returned to the
                            // caller.
                            if ("1".equals(isAdmin)) {//管理员模式
                                newHeadPicType = selectedHeadPicType;
    				            newHeadPic = selectedHeadPic;
    				            newNickName = lastHttpNickName;
    				            newPhoneNo = lastHttpPhoneNo;
                            }
				            // Closing here goes through the overridden finish(), which returns the
				            // updated new* values.
				            finish();
				        } else {
				            // On failure the screen stays open with its edits, so the user can
				            // correct them and submit again.
				            showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
				        }
					}
				});
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 3 (gallery) turns the returned URI into a file path, loads a bitmap sized for
        // cropping, and hands it to startPhotoZoom.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            //从相册中取
            startPhotoZoom(ImageUtil.getPhotoZoomSuitableBitmap(ImageUtil.getImagePathFromLocal(this, data.getData())));
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
        	//拍照的情况
        	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        		//设置文件保存路径
        		String projectPath = Environment.getExternalStorageDirectory() + "/ibaby/local";
        		File dir = new File(projectPath);
        		if (!dir.exists()) {
					dir.mkdirs();
					//复制一个不让媒体扫描的文件，排除在图库之外
					ImageUtil.makeNomediaFile(dir);
				}
        		startPhotoZoom(ImageUtil.getPhotoZoomSuitableBitmap(projectPath+ "/"+photoName));
    		}else{
    			showShortToast(R.string.toast_no_mcard);
    		}
		} else if (requestCode == 5 && resultCode == RESULT_OK) {
            Bitmap bitmap = null;
            if (data.getExtras() == null) {
                try {
					bitmap = MediaStore.Images.Media.getBitmap(
							this.getContentResolver(), data.getData());
				} catch (Exception e) {
					
				}
            }else{
            	bitmap = data.getExtras().getParcelable("data");
            }
            
            // The cropped bitmap is saved as a new timestamped JPEG at quality 100 and that file
            // is uploaded.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        		//设置文件保存路径
        		String projectPath = Environment.getExternalStorageDirectory() + "/ibaby/local";
        		File dir = new File(projectPath);
				if (!dir.exists()) {
					dir.mkdirs();
					//复制一个不让媒体扫描的文件，排除在图库之外
					ImageUtil.makeNomediaFile(dir);
				}
				try {
					File tempFile = new File(projectPath,System.currentTimeMillis()+".jpg");
					FileOutputStream baos = new FileOutputStream(tempFile);
					bitmap.compress(CompressFormat.JPEG, 100, baos);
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
     * Posts the file as the multipart field "pic"; the token goes in the query string and the
     * parameter map stays empty. On success the server's "fileName" becomes the selected custom
     * picture, the preview is decoded from the local file for the screen density, and a copy is
     * kept under that name. Only selected* change here, so leaving without submitting returns the
     * old picture to the caller.
     */
    private void uploadHeadPic(final File file) {
    	Map<String, String> paramsMap = new HashMap<String, String>();
    	final String url = "https://server.example/app/jy/jy.app?s=uploadTerminalHeadPic&token="+((ABDApplication)this.getApplication()).getToken_2(this);
    	new GKHttp(this).requestFileReJSONObjectAsync(url, 1, paramsMap, "pic", file, this, new AsyncCallBack<JSONObject>() {

            @Override
            public void onHttpReturn(JSONObject result) {
            	// A failed or null result leaves the previous selection and preview unchanged,
            	// with no message.
            	if(result!=null && HttpReturnJsonUtil.isSuccess(result)){
            		try {
            			selectedHeadPicType = StringConstant.TERMINAL_HEAD_PIC_TYPE_CUSTOM;
						selectedHeadPic = result.getString("fileName");
						headPic.setImageBitmap(ImageUtil.getTerminalHeadPicBitmap(file, TerminalUserInfoActivity.this.getResources().getDisplayMetrics().densityDpi));
						//同时也保存到本地
						ImageUtil.copyPicTo(file,"/ibaby/thp",selectedHeadPic);
					} catch (Exception e) {
						
					}
            	}
            }
        });
	}

	/**
     * 裁剪图片方法实现
     * @param bitmap
     */
    private void startPhotoZoom(Bitmap bitmap) {
    	// A null bitmap (load failure) ends the flow silently.
    	if(bitmap==null){
    		return;
    	}
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    		//设置文件保存路径
    		String projectPath = Environment.getExternalStorageDirectory() + "/ibaby/local";
    		File dir = new File(projectPath);
			if (!dir.exists()) {
				dir.mkdirs();
				//复制一个不让媒体扫描的文件，排除在图库之外
				ImageUtil.makeNomediaFile(dir);
			}
			// The bitmap is written to a temporary file because the crop intent takes a file URI.
			// The 1:1 aspect and 70 by 70 output give a square picture, and "return-data" asks for
			// the bitmap in the reply extras read under request 5.
			try {
				File tempFile = new File(projectPath,System.currentTimeMillis()+".jpg");
				FileOutputStream baos = new FileOutputStream(tempFile);
				bitmap.compress(CompressFormat.JPEG, 100, baos);
				baos.close();
		        
		        Intent intent = new Intent("com.android.camera.action.CROP");
		        intent.setDataAndType(Uri.fromFile(tempFile), "image/*");
		        // crop为true是设置在开启的intent中设置显示的view可以剪裁  
		        intent.putExtra("crop", "true");
		        // aspectX aspectY 是宽高的比例  
		        intent.putExtra("aspectX", 1);
		        intent.putExtra("aspectY", 1);
		        // outputX outputY 是剪裁图片的宽高
		        intent.putExtra("outputX", 70);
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
    public void finish() {
        // Without a successful load no result is set, so the caller gets the default cancelled
        // result. Backing out after unsaved edits still returns the last loaded or saved values,
        // because only a successful save changes the new* fields.
        if (hasInit) {
            Intent data = new Intent();
            data.putExtra("headPic", newHeadPic);
            data.putExtra("headPicType", newHeadPicType);
            data.putExtra("nickName", newNickName);
            data.putExtra("phoneNo", newPhoneNo);
            setResult(MenuActivity.RESULT_CODE_REFRESH_USER_INFO, data);
        }
        super.finish();
    }
}
