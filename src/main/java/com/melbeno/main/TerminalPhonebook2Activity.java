/*
 * Loads a terminal's phonebook from the server, shows each contact as an editable row with a name,
 * number, ring and icon, and posts the edited list back. onCreate wires the views and calls
 * getPhonebook, whose success path runs initPage; initPage sorts the contacts and builds one row
 * per contact through addTelBookView. Each row's widgets are kept as an Object[5] in
 * telBookObjectList, and updatePhonebook reads them back into comma-joined parallel strings. A
 * custom icon runs as a chain: the icon menu stores the target row in customIconIV, then
 * onActivityResult goes through startPhotoZoom and the crop result to uploadIcon, which updates
 * that row.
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
import com.melbeno.GKHttp.AsyncCallBack;
import com.melbeno.R;
import com.melbeno.app.WaitDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.util.ImageUtil;
import com.melbeno.util.StringUtil;
import com.melbeno.util.TelBookIconUtilBase;
import com.melbeno.util.TelBookRing2UtilBase;
import com.melbeno.widget.MediaPlayerRingEx;
import com.melbeno.widget.RingSelectPopMenu;
import com.melbeno.widget.RingSelectPopMenu.OnDataSelectListener;
import com.melbeno.widget.TelphoneIconPopMenuBase;
import com.melbeno.widget.TelphoneIconPopMenuBase.IconSelectedListener;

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

public class TerminalPhonebook2Activity extends WaitDialogActivity {

	private LayoutInflater layoutInflater;

	private EditText sos1ET;
	private EditText sos2ET;
	private EditText sos3ET;
	private EditText sos4ET;

	private LinearLayout showLayout;
	private LinearLayout waitingLL;
	private ScrollView scrollLayout;
	private LinearLayout telbookLayout;
	private TextView refreshTV;
	private ProgressBar waitingPB;
	private Button tsubmitB;

	private ImageView customIconIV;
	private String photoName;

	/**
	 * Each entry is {telId String, name EditText, number EditText, ring TextView tagged with an
	 * Integer ring id, icon ImageView tagged "type-value"}. Entries stay in the same order as the
	 * rows in telbookLayout, because addTelBookView appends to both and delete removes from both.
	 */
	private List<Object[]> telBookObjectList = new ArrayList<Object[]>(); // 数组元素的长度是5

	private String terminalId;
	/**
	 * Maximum number of rows, sent by the server; only the add-contact handler checks it.
	 */
	private int telBookLimit;
	/**
	 * Leading rows with an index below this value get no delete button and skip the blank-field
	 * checks in updatePhonebook.
	 */
	private int telBookKeep;// 保留联系人原始条数(-1)
	/**
	 * Both utilities are chosen in initPage from server-sent type values, and addTelBookView
	 * depends on them for defaults, ring names and icon resources.
	 */
	private TelBookIconUtilBase telBookIconUtil;
	private TelBookRing2UtilBase telBookRingUtil;

	/**
	 * One player is shared by every ring menu; onPause stops it and onDestroy releases it.
	 */
	private MediaPlayerRingEx mediaPlayerEx = new MediaPlayerRingEx(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terminalphonebook);

		layoutInflater = LayoutInflater.from(this);

		showLayout = (LinearLayout) findViewById(R.id.showlayout);

		scrollLayout = (ScrollView) findViewById(R.id.scrolllayout);
		scrollLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The keyboard is hidden on ACTION_DOWN, and returning false leaves the touch to
				// the ScrollView so scrolling still works.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
				}
				return false;
			}
		});

		TextView headtitle = (TextView) findViewById(R.id.headtitle);
		headtitle.setText(R.string.title_terminal_phonebook);
		headtitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		ImageView headback = (ImageView) findViewById(R.id.headback);
		headback.setVisibility(View.VISIBLE);
		headback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		waitingLL = (LinearLayout) findViewById(R.id.waitingLayout);
		refreshTV = (TextView) findViewById(R.id.waitingFailText);
		waitingPB = (ProgressBar) findViewById(R.id.statusWaiting);
		refreshTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry: this text only becomes visible after a failed load, and tapping it
				// repeats the whole request.
				getPhonebook();
			}
		});

		tsubmitB = (Button) findViewById(R.id.submit);

		telbookLayout = (LinearLayout) findViewById(R.id.telbookview);

		sos1ET = (EditText) findViewById(R.id.sos1);
		sos2ET = (EditText) findViewById(R.id.sos2);
		sos3ET = (EditText) findViewById(R.id.sos3);
		sos4ET = (EditText) findViewById(R.id.sos4);

		// 点击添加联系人布局
		findViewById(R.id.addTelBook).setOnClickListener(new OnClickListener() {
			// 添加一个条目
			@Override
			public void onClick(View v) {
				// Example: with telBookLimit 10 and 10 rows, the toast shows the limit and no row
				// is added.
				if (telBookObjectList.size() >= telBookLimit) {// 检查是否超过最大个数
					showShortToast(getResources().getString(R.string.toast_max_telbook_limit, "" + telBookLimit));// 调用吐司方法
				} else {
					try {
						// A null JSON object makes a blank, deletable row with the default ring
						// and icon and no hint.
						addTelBookView(null, true, null);
					} catch (Exception e) {
					}
					// Posting delays the scroll until the new row has been laid out, so fullScroll
					// reaches the real bottom.
					new Handler().post(new Runnable() { // 自动滚动至最下方
						public void run() {
							scrollLayout.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				}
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

	/**
	 * 获取终端通讯录
	 */
	private void getPhonebook() {
		// The content is hidden and the spinner shown until the callback decides between content
		// and the retry text.
		waitingLL.setVisibility(View.VISIBLE);
		showLayout.setVisibility(View.GONE);
		refreshTV.setVisibility(View.GONE);
		waitingPB.setVisibility(View.VISIBLE);

		Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(TerminalPhonebook2Activity.this);
		paramsMap.put("s", "getPhonebook");

		// 封装网络访问对象
		new GKHttp(TerminalPhonebook2Activity.this).requestReJSONObjectAsync("https://app.example/app/jy/jy.app", false, 0, paramsMap,
				new AsyncCallBack<JSONObject>() {
					@Override
					public void onHttpReturn(JSONObject result) {
						// A null result means the request itself failed, so the retry text
						// replaces the spinner.
						if (result == null) {
							showShortToast(R.string.toast_http_fail2);// 提示失败
							waitingPB.setVisibility(View.GONE);
							refreshTV.setVisibility(View.VISIBLE);
						} else {
							if (HttpReturnJsonUtil.isSuccess(result)) {// 获取返回状态
								waitingLL.setVisibility(View.GONE);
								try {
									initPage(result);
									showLayout.setVisibility(View.VISIBLE);
								} catch (Exception e) {
									// If parsing fails, the rows built so far are dropped from
									// both the list and the layout, so a retry does not append
									// onto a partial list.
									telBookObjectList.clear();
									telbookLayout.removeAllViews();
									showShortToast(R.string.toast_http_fail2);
									waitingLL.setVisibility(View.VISIBLE);
									waitingPB.setVisibility(View.GONE);
									refreshTV.setVisibility(View.VISIBLE);
								}
							} else {
								// 返回失败,错误码显示
								showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
								waitingPB.setVisibility(View.GONE);
								refreshTV.setVisibility(View.VISIBLE);
							}
						}
					}
				});
	}

	/**
	 * 更新终端通讯录
	 */
	private void updatePhonebook(View v) {
		// The fields start from the token map; "s" selects the server operation.
		Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(TerminalPhonebook2Activity.this);
		paramsMap.put("s", "updatePhonebook");
		paramsMap.put("sos1", sos1ET.getText().toString().trim());
		paramsMap.put("sos2", sos2ET.getText().toString().trim());
		paramsMap.put("sos3", sos3ET.getText().toString().trim());
		paramsMap.put("sos4", sos4ET.getText().toString().trim());

		// Six parallel strings, one comma-separated slot per sent row, so a row's values share the
		// same position in every parameter.
		String telIdP = "";
		String telNumberP = "";
		String userNameP = "";
		String ringIdP = "";
		String iconIdP = "";
		String customIconP = "";

		int l = telBookObjectList.size();
		for (int i = 0; i < l; i++) {
			Object[] obj = telBookObjectList.get(i);
			String userName = ((EditText) obj[1]).getText().toString().trim();
			// The cleaned name is written back into the field, so the user sees exactly what is
			// sent.
			userName = StringUtil.replaceSpecialString(userName);
			((EditText) obj[1]).setText(userName);
			String telNumber = ((EditText) obj[2]).getText().toString().trim();

			// Rows at index telBookKeep and above are optional. Example: with telBookKeep 3, rows
			// 3 and up are checked; a fully blank one is skipped, and a half-filled one stops the
			// whole submit with a toast and focus on the empty field.
			if (i > telBookKeep - 1) {
				if ("".equals(userName + telNumber)) {
					continue;
				}
				if ("".equals(userName)) {
					showShortToast(R.string.toast_need_telbook_name);
					((EditText) obj[1]).requestFocus();
					return;
				}
				if ("".equals(telNumber)) {
					showShortToast(R.string.toast_need_telbook_number);
					((EditText) obj[2]).requestFocus();
					return;
				}
			}

			// A comma goes before every row except index 0. Example: rows with telId "5" and ""
			// give telIdP "5,".
			if (i != 0) {
				telIdP += ",";
				telNumberP += ",";
				userNameP += ",";
				ringIdP += ",";
				iconIdP += ",";
				customIconP += ",";
			}

			telIdP += obj[0];
			telNumberP += telNumber;
			userNameP += userName;
			// The ring tag is an Integer set in addTelBookView or by the ring menu, so its decimal
			// value is appended.
			ringIdP += ((TextView) obj[3]).getTag();

			// The tag is split into type and value. A custom type adds the file name to
			// customIconP, and a system type adds the id to iconIdP; the other string gets only
			// the separator for that row, which keeps positions aligned.
			String[] iconInfoArray = ((String) ((ImageView) obj[4]).getTag()).split("-");
			if (TelphoneIconPopMenuBase.ICON_TYPE_CUSTOM == Integer.valueOf(iconInfoArray[0])) {
				customIconP += iconInfoArray[1];
			} else {
				iconIdP += iconInfoArray[1];
			}
		}

		paramsMap.put("telId", telIdP);
		paramsMap.put("telNumber", telNumberP);
		paramsMap.put("userName", userNameP);
		paramsMap.put("ringId", ringIdP);
		paramsMap.put("iconId", iconIdP);
		paramsMap.put("customIcon", customIconP);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token comes from the clicked submit button.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘

		new GKHttp(TerminalPhonebook2Activity.this).requestReJSONObjectAsync("https://app.example/app/jy/jy.app", false, 1, paramsMap,
				new AsyncCallBack<JSONObject>() {
					@Override
					public void onHttpReturn(JSONObject result) {
						// The outcome is only shown as a toast; the rows are not reloaded from the
						// server.
						if (result == null) {
							showShortToast(R.string.toast_http_fail2);// 提示失败
						} else {
							if (HttpReturnJsonUtil.isSuccess(result)) {// 获取返回状态
								showShortToast(R.string.toast_sync_success);// 返回成功是吐司提示修改成功
							} else {
								// 返回失败,错误码显示
								showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
							}
						}
					}
				});
	}

	/**
	 * 初始化页面 遍历显示联系人列表
	 */
	private void initPage(JSONObject result) throws JSONException {
		// The array is copied into a List so it can be sorted with TelBookComparator.
		JSONArray telBooksJa = result.getJSONArray("telBooks");
		List<JSONObject> telBookList = new ArrayList<JSONObject>();
		for (int i = 0, l = telBooksJa.length(); i < l; i++) {
			telBookList.add(telBooksJa.getJSONObject(i));
		}

		// A missing key throws JSONException here, which getPhonebook catches and turns into the
		// retry state. terminalId is later parsed as an int for icon paths.
		terminalId = result.getString("terminalId");
		telBookLimit = result.getInt("telBookLimit");// 获取最大联系人数量
		telBookKeep = result.getInt("telBookKeep");

		sos1ET.setText(result.getString("sos1"));
		sos2ET.setText(result.getString("sos2"));
		sos3ET.setText(result.getString("sos3"));
		sos4ET.setText(result.getString("sos4"));

		// These must be set before any addTelBookView call below.
		telBookIconUtil = TelBookIconUtilBase.getInstance(result.getInt("telBookIconType"));
		telBookRingUtil = TelBookRing2UtilBase.getInstance(result.getInt("telBookRingType"));

		if (telBookList.size() > 0) {
			Collections.sort(telBookList, new TelBookComparator());// 排序
			for (int i = 0, l = telBookList.size(); i < l; i++) {
				JSONObject telBookJo = telBookList.get(i);
				// Rows 0 and 1 always get a hint and no delete button, whatever telBookKeep is.
				// Example: with telBookKeep 4 and 6 contacts, rows 0 and 1 are hinted and fixed,
				// rows 2 and 3 are fixed, and rows 4 and 5 are deletable.
				if (i == 0) {// 第一个联系人
					this.addTelBookView(telBookJo, false, getResources().getString(R.string.hint_terminal_phonebook_g1_name));// 显示联系人界面
				} else if (i == 1) {
					this.addTelBookView(telBookJo, false, getResources().getString(R.string.hint_terminal_phonebook_g2_name));
				} else if (i < telBookKeep) {// 保留的联系人不可删除
					this.addTelBookView(telBookJo, false, null);
				} else {
					this.addTelBookView(telBookJo, true, null);
				}
			}
		}
	}

	/**
	 * 展示联系人界面
	 */
	private void addTelBookView(JSONObject telBookJo, boolean canDel, String hintName) throws JSONException {
		// The array is final so the delete listener can capture it. List.remove matches it by
		// identity, because arrays do not override equals.
		final Object[] telBookObject = new Object[5];

		String telId;
		String userName;
		String telNumber;
		int ringId;
		int iconId;
		String customIcon;

		if (telBookJo == null) {
			telId = "";
			userName = "";
			telNumber = "";
			ringId = telBookRingUtil.getDefaultRingId();
			iconId = telBookIconUtil.getDefaultIconId();
			customIcon = "";
		} else {
			telId = telBookJo.getString("telId");
			userName = telBookJo.getString("userName");
			telNumber = telBookJo.getString("telNumber");
			ringId = telBookJo.getInt("ringId");
			iconId = telBookJo.getInt("iconId");
			customIcon = telBookJo.getString("customIcon");
		}

		telBookObject[0] = telId;// 获取联系人id

		// 以下是获取并set联系人界面名字和电话的方法
		final LinearLayout itemView = (LinearLayout) layoutInflater.inflate(R.layout.terminalphonebook_item, null);

		EditText userNameET = (EditText) itemView.findViewById(R.id.name);
		userNameET.setText(userName);
		telBookObject[1] = userNameET;

		EditText telNumberET = (EditText) itemView.findViewById(R.id.phone);
		telNumberET.setText(telNumber);
		telBookObject[2] = telNumberET;

		// 以下是获取并set联系人图标
		ImageView iconIV = (ImageView) itemView.findViewById(R.id.icon);
		telBookObject[4] = iconIV;

		String icon;
		int iconType;
		// An empty customIcon means the system icon chosen by iconId is shown; otherwise the
		// custom file name is used.
		if (customIcon == null || customIcon.length() < 1) {
			icon = "" + iconId;
			iconType = TelphoneIconPopMenuBase.ICON_TYPE_SYSTEM;
		} else {
			icon = customIcon;
			iconType = TelphoneIconPopMenuBase.ICON_TYPE_CUSTOM;
		}

		// The "type-value" tag is the only record of the icon choice; updatePhonebook reads it
		// back.
		iconIV.setTag(iconType + "-" + icon);

		setIconImage(iconIV, iconType, icon);

		iconIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A system icon updates the tag and image at once. For a photo or a local pick,
				// only the row (and the photo name) is stored, and uploadIcon updates the image
				// after the picture comes back.
				telBookIconUtil.createIconPopMenu(TerminalPhonebook2Activity.this, new IconSelectedListener() {
					@Override
					public void onSystemIconSelected(String selectedIconId) {
						iconIV.setTag(TelphoneIconPopMenuBase.ICON_TYPE_SYSTEM + "-" + selectedIconId);
						setIconImage(iconIV, TelphoneIconPopMenuBase.ICON_TYPE_SYSTEM, selectedIconId);
					}

					@Override
					public void onPhoto(String photoName) {
						TerminalPhonebook2Activity.this.photoName = photoName;
						customIconIV = iconIV;
					}

					@Override
					public void onLocal() {
						customIconIV = iconIV;
					}
				}).show();
			}
		});

		// 以下是获取并set联系人铃声
		TextView ringTV = (TextView) itemView.findViewById(R.id.ring);
		telBookObject[3] = ringTV;
		// The ring id is stored as an Integer tag so updatePhonebook can read it without parsing
		// the displayed name.
		ringTV.setTag(ringId);
		ringTV.setText(telBookRingUtil.getRingName(this, ringId));
		ringTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RingSelectPopMenu menu = new RingSelectPopMenu(TerminalPhonebook2Activity.this, new OnDataSelectListener() {

					@Override
					public void onDataSelect(Object[] selectedData) {
						// selectedData holds the ring id at index 0 and its display name at index
						// 1.
						ringTV.setTag((Integer) selectedData[0]);
						ringTV.setText((String) selectedData[1]);
					}
				}, telBookRingUtil.getRingList(TerminalPhonebook2Activity.this), mediaPlayerEx);
				menu.show();
			}
		});

		// Deletable rows remove themselves from both the list and the layout, keeping the two in
		// step.
		if (canDel) {
			itemView.findViewById(R.id.delete).setOnClickListener(new OnClickListener() { // 点击删除联系人
				public void onClick(View v) {
					telBookObjectList.remove(telBookObject);
					telbookLayout.removeView(itemView);
				}
			});
		} else {
			if (hintName != null) {
				((EditText) itemView.findViewById(R.id.name)).setHint(hintName);
			}
			// INVISIBLE rather than GONE keeps the button's space, so fixed rows line up with
			// deletable ones.
			itemView.findViewById(R.id.delete).setVisibility(View.INVISIBLE);
		}

		telBookObjectList.add(telBookObject);
		telbookLayout.addView(itemView);
	}

	/**
	 * 设置联系人图标图片
	 */
	private void setIconImage(ImageView iconIV, int iconType, String iconInfo) {
		// Custom icons are loaded by file name under the terminal's id; system icons map their
		// numeric id to a drawable.
		if (TelphoneIconPopMenuBase.ICON_TYPE_CUSTOM == iconType) {
			ImageUtil.setTelBookIcon(iconIV, Integer.valueOf(terminalId), iconInfo, this, true);
		} else {
			iconIV.setImageResource(telBookIconUtil.getIconRes(Integer.valueOf(iconInfo)));
		}
	}

	/**
	 * 帮助系统进行拍照和相册上传图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 3 and 4 deliver a gallery or camera picture; code 5 is the crop started by
		// startPhotoZoom.
		if (requestCode == 3 && resultCode == RESULT_OK) { // 相册
			String path = ImageUtil.getImagePathFromLocal(this, data.getData());
			startPhotoZoom(ImageUtil.getPhotoZoomSuitableBitmap(path));

		} else if (requestCode == 4 && resultCode == RESULT_OK) {// 相机
			// The camera picture is read back from the local folder under the photoName stored by
			// the icon menu's onPhoto callback.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String projectPath = Environment.getExternalStorageDirectory() + "/ibaby/local";
				File file = new File(projectPath);
				if (!file.exists()) {
					file.mkdirs();
					ImageUtil.makeNomediaFile(file);// 创建无媒体信息文件
				}
				String path = projectPath + "/" + photoName;
				startPhotoZoom(ImageUtil.getPhotoZoomSuitableBitmap(path));
			} else {
				showShortToast(R.string.toast_no_mcard);
			}

		} else if (requestCode == 5 && resultCode == RESULT_OK) {// 裁剪结果
			Bitmap bitmap = null;
			// With return-data set, the cropped bitmap comes in the "data" extra; otherwise it is
			// read from the returned content URI.
			if (data.getExtras() == null) {
				try {
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
				} catch (Exception e) {
				}
			} else {
				bitmap = (Bitmap) data.getExtras().getParcelable("data");
			}

			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String projectPath = Environment.getExternalStorageDirectory() + "/ibaby/local";
				File file = new File(projectPath);
				if (!file.exists()) {
					file.mkdirs();
					ImageUtil.makeNomediaFile(file);
				}
				FileOutputStream fos = null;
				try {
					// A timestamped JPEG at quality 100 is written, then uploaded as the row's
					// custom icon.
					File tempFile = new File(projectPath, System.currentTimeMillis() + ".jpg");
					fos = new FileOutputStream(tempFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();

					uploadIcon(tempFile);// 上传图标请求

				} catch (Exception e) {
				}
			} else {
				showShortToast(R.string.toast_no_mcard);
			}
		}
	}

	/**
	 * 上传图标
	 */
	private void uploadIcon(final File file) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The operation and token go in the query string, so the parameter map stays empty and the
		// file is sent under the field "pic".
		String url = "https://app.example/app/jy/jy.app" + "?s=uploadTelBookIcon" + "&token=" + ((ABDApplication) getApplication()).getToken_2(this);
		// 创建异步请求
		new GKHttp(this).requestFileReJSONObjectAsync(url, 1, paramsMap, "pic", file, this, new AsyncCallBack<JSONObject>() {
			@Override
			public void onHttpReturn(JSONObject result) {
				if (result != null && HttpReturnJsonUtil.isSuccess(result)) {
					try {
						String fileName = result.getString("fileName");
						// The server's file name is later used as part of a local path, so only a
						// single plain name is accepted.
						if (!isPlainFileName(fileName)) {
							return;
						}

						// The row stored by the icon menu gets the custom tag, the new image, and
						// a copy of the file in the terminal's icon folder.
						customIconIV.setTag(TelphoneIconPopMenuBase.ICON_TYPE_CUSTOM + "-" + fileName);
						customIconIV.setImageBitmap(ImageUtil.getTelBookIconBitmap(file, getResources().getDisplayMetrics().densityDpi));

						ImageUtil.copyPicTo(file, "/ibaby/tbip/" + Integer.valueOf(terminalId), fileName);

					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Accepts only a non-empty single path element: "b.jpg" passes, while "a/b.jpg", "a\\b.jpg",
	 * "." and ".." fail, as does any name that File.getName would change.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !".".equals(name) && !"..".equals(name)
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.equals(new File(name).getName());
	}

	/**
	 * 更换图片
	 */
	private void startPhotoZoom(Bitmap bitmap) {
		// The bitmap is saved as a JPEG and handed to the system crop action, which asks for a
		// 1:1, 100×100 result returned inline; the result arrives as request code 5.
		if (bitmap != null) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String projectPath = Environment.getExternalStorageDirectory() + "/ibaby/local";
				File file = new File(projectPath);
				if (!file.exists()) {
					file.mkdirs();
					ImageUtil.makeNomediaFile(file);
				}
				FileOutputStream fos = null;
				try {
					File tempFile = new File(projectPath, System.currentTimeMillis() + ".jpg");
					fos = new FileOutputStream(tempFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();

					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(Uri.fromFile(tempFile), "image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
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

	@Override
	protected void onPause() {
		// Stops any ring preview when the screen is left.
		mediaPlayerEx.stop();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mediaPlayerEx.release();
		super.onDestroy();
	}

	private class TelBookComparator implements Comparator<JSONObject> {
		@Override
		public int compare(JSONObject ta1, JSONObject ta2) {
			int i = 0;
			try {
				int un1 = ta1.getInt("telId");
				int un2 = ta2.getInt("telId");

				if (un1 < un2) {
					i = -1;
				} else if (un1 == un2) {
					i = 0;
				} else {
					i = 1;
				}
			} catch (Exception e) {
			}
			return i;
		}
	}
}
