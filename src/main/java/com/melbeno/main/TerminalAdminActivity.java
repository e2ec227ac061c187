/*
 * Manages the users of one terminal, whose id arrives in the launching intent's "terminalId"
 * extra. getTerminalBindInfo loads the data while a waiting panel is shown. initPage rebuilds two
 * lists from the reply: bound users, each with unbind and set-admin buttons, and pending bind
 * requests, each with allow and reject buttons. Every button opens a confirmation dialog before
 * its request is sent. Unbind, allow and reject feed their success reply back into initPage, so
 * those replies must carry both arrays. After the first successful load the activity publishes
 * itself in ABDApplication.terminalAdminActivity, so addBindRequest can append incoming requests;
 * onDestroy withdraws it.
 */
package com.melbeno.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.app.WaitLeftDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.widget.TDAlertDialog;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TerminalAdminActivity extends WaitLeftDialogActivity {

	 /**
	  * Replaced in onCreate by the intent extra. addBindRequest calls equals on this field, so the
	  * launching intent must supply "terminalId".
	  */
	 private String terminalId = "";

	 /**
	  * Hidden while loading and shown only after initPage has filled both lists.
	  */
	 private ScrollView scrollLayout; 

	 /**
	  * The waiting panel holds a progress bar and a retry text. Only one of the two is visible at
	  * a time.
	  */
	 private LinearLayout waitingLL;
	 private TextView refreshTV;
	 private ProgressBar waitingPB;

	 /**
	  * btLayout holds bound-user rows and brLayout holds pending-request rows. brLayout's child
	  * count doubles as the pending-request count in addBindRequest.
	  */
	 private LinearLayout btLayout, brLayout;

	 @Override
	public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.terminaladmin);

		  terminalId = this.getIntent().getStringExtra("terminalId");

		  scrollLayout = (ScrollView)findViewById(R.id.scrolllayout);

		  TextView headtitle = (TextView) findViewById(R.id.headtitle);
		  headtitle.setText(R.string.title_terminal_admin);
		  headtitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		  ImageView headback = (ImageView)findViewById(R.id.headback);
		  headback.setVisibility(View.VISIBLE);
		  headback.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				    TerminalAdminActivity.this.onBackPressed();
			   }
		  });

		  waitingLL = (LinearLayout)findViewById(R.id.waitingLayout);
		  refreshTV = (TextView) findViewById(R.id.waitingFailText);
		  waitingPB = (ProgressBar) findViewById(R.id.statusWaiting);

		  // Tapping the retry text repeats the whole load, including switching back to the waiting
		  // state.
		  refreshTV.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
			    	getTerminalBindInfo();
			   }
		  });

		  btLayout = (LinearLayout)findViewById(R.id.btLayout);
		  brLayout = (LinearLayout)findViewById(R.id.brLayout);
		  getTerminalBindInfo();
	 }

	 /**
	  * Puts the screen into the waiting state and then requests "showTerminalBindInfo". On a null
	  * result or an error code, the spinner is swapped for the retry text and the waiting panel
	  * stays up. On success the panel is hidden before the lists are built.
	  */
	 private void getTerminalBindInfo() { 
		 waitingLL.setVisibility(View.VISIBLE);
		 scrollLayout.setVisibility(View.GONE);
		 refreshTV.setVisibility(View.GONE);
		 waitingPB.setVisibility(View.VISIBLE);
		 Map<String, String> paramsMap = ((ABDApplication)getApplication()).
		   getJsonTokenMap(TerminalAdminActivity.this);
		 paramsMap.put("s", "showTerminalBindInfo");
		 new GKHttp(TerminalAdminActivity.this).requestReJSONObjectAsync("https://server.example/app/service.app",
				false, 0, paramsMap, new GKHttp.AsyncCallBack<JSONObject>() {
					@Override
					public void onHttpReturn(JSONObject result) {
						if (result == null) {
				    		TerminalAdminActivity.this.showShortToast(R.string.toast_http_fail2);
				    		TerminalAdminActivity.this.waitingPB.setVisibility(View.GONE);
							TerminalAdminActivity.this.refreshTV.setVisibility(View.VISIBLE);
						}
				    	else if (HttpReturnJsonUtil.isSuccess(result)) {
				    		waitingLL.setVisibility(View.GONE);
				    		try {
				    			initPage(result);
				    			// Registration happens only after initPage succeeds, so
				    			// addBindRequest can only run once brLayout already holds the
				    			// loaded requests.
				    			ABDApplication.terminalAdminActivity = TerminalAdminActivity.this;
				    			scrollLayout.setVisibility(View.VISIBLE);
					    	} catch (Exception e) {
					    	}
					    } else {
					    	TerminalAdminActivity.this.showShortToast(
						    	StringConstant.getErrorMsg(
						    			HttpReturnJsonUtil.getErrorCode(result)));
						    TerminalAdminActivity.this.waitingPB.setVisibility(View.GONE);
						    TerminalAdminActivity.this.refreshTV.setVisibility(View.VISIBLE);
						}
					}
		 });
	 }

	 /**
	  * Unbinds the user row with this id. A successful reply shows a toast and is rebuilt by
	  * initPage, so the reply is expected to list the remaining users and requests.
	  */
	 private void deleteTerminalBind(String userTerminalId) { 
		 Map<String, String> paramsMap = ((ABDApplication)getApplication()).
		 		getJsonTokenMap(TerminalAdminActivity.this);
		 paramsMap.put("s", "deleteTerminalBindInfo");
		 paramsMap.put("userTerminalId", userTerminalId);
		 new GKHttp(TerminalAdminActivity.this).requestReJSONObjectAsync("https://server.example/app/service.app",
				 false, 1, paramsMap, new GKHttp.AsyncCallBack<JSONObject>() {
				 @Override
				public void onHttpReturn(JSONObject result) {
			    	if (result == null) {
			    		TerminalAdminActivity.this.showShortToast(R.string.toast_http_fail2);
			    	} else if (HttpReturnJsonUtil.isSuccess(result)) {
			    		TerminalAdminActivity.this.showShortToast(R.string.toast_terminal_user_unbind_success);
						try {
			    			initPage(result);
				    	} catch (Exception e) {
				    	}
					} else {
						TerminalAdminActivity.this.showShortToast(
							StringConstant.getErrorMsg(
							HttpReturnJsonUtil.getErrorCode(result)));
					}
				}
		 });
	 }

	 /**
	  * Makes the given bound user the terminal's admin. On success the screen does not refresh. It
	  * sets RESULT_CODE_VERIFY_LOGIN and finishes, which replaces any refresh result initPage or
	  * addBindRequest set earlier.
	  */
	 private void setTerminalAdmin(String userTerminalId) { 
		 Map<String, String> paramsMap = ((ABDApplication)getApplication()).
		 		getJsonTokenMap(TerminalAdminActivity.this);
		 paramsMap.put("s", "setTerminalAdmin");
		 paramsMap.put("userTerminalId", userTerminalId);
		 new GKHttp(TerminalAdminActivity.this).requestReJSONObjectAsync("https://server.example/app/service.app",
			false, 1, paramsMap, new GKHttp.AsyncCallBack<JSONObject>() {
			@Override
			public void onHttpReturn(JSONObject result) {
			    if (result == null)
			    	TerminalAdminActivity.this.showShortToast(R.string.toast_http_fail2);
			    else if (HttpReturnJsonUtil.isSuccess(result)) {
			    	TerminalAdminActivity.this.showShortToast(R.string.toast_terminal_user_setadmin_success);
			    	TerminalAdminActivity.this.setResult(MenuActivity.RESULT_CODE_VERIFY_LOGIN);
			    	TerminalAdminActivity.this.finish();
			    } else {
			    	TerminalAdminActivity.this.showShortToast(
			    		StringConstant.getErrorMsg(
			    		HttpReturnJsonUtil.getErrorCode(result)));
				}
			}
		 });
	 }

	 /**
	  * Accepts a pending bind request by its request id. As with unbind, the success reply is
	  * rebuilt by initPage, so the accepted user should move from the request list into the user
	  * list.
	  */
	 private void allowTerminalBind(String bindRequestId) { 
	 	 Map<String, String> paramsMap = ((ABDApplication)getApplication()).
		 		getJsonTokenMap(TerminalAdminActivity.this);
		 paramsMap.put("s", "allowTerminalBindRequest");
		 paramsMap.put("bindRequestId", bindRequestId);
		 new GKHttp(TerminalAdminActivity.this).requestReJSONObjectAsync("https://server.example/app/service.app",
			 false, 1, paramsMap, new GKHttp.AsyncCallBack<JSONObject>() {
			 @Override
			public void onHttpReturn(JSONObject result) {
			    if (result == null)
			    	TerminalAdminActivity.this.showShortToast(R.string.toast_http_fail2);
			    else if (HttpReturnJsonUtil.isSuccess(result)) {
			    	TerminalAdminActivity.this.showShortToast(R.string.toast_terminal_user_allow_success);
			    	try {
			    		initPage(result);
				    } catch (Exception e) {
				    }
			    } else {
				    TerminalAdminActivity.this.showShortToast(
				    	StringConstant.getErrorMsg(
				    	HttpReturnJsonUtil.getErrorCode(result)));
				}
			}
		 });
	 }

	 /**
	  * Declines a pending bind request. The success reply rebuilds both lists through initPage.
	  */
	 private void rejectTerminalBind(String bindRequestId) { 
	  Map<String, String> paramsMap = ((ABDApplication)getApplication()).
		 		getJsonTokenMap(TerminalAdminActivity.this);
	  paramsMap.put("s", "rejectTerminalBindRequest");
	  paramsMap.put("bindRequestId", bindRequestId);
	  new GKHttp(TerminalAdminActivity.this).requestReJSONObjectAsync("https://server.example/app/service.app",
								 false, 1, paramsMap, new GKHttp.AsyncCallBack<JSONObject>() {
			@Override
			public void onHttpReturn(JSONObject result) {
			    if (result == null)
			    	TerminalAdminActivity.this.showShortToast(R.string.toast_http_fail2);
			    else if (HttpReturnJsonUtil.isSuccess(result)) {
			    	TerminalAdminActivity.this.showShortToast(R.string.toast_terminal_user_reject_success);
			    	try {
			    		initPage(result);
				    } catch (Exception e) {
				    }
			    } else {
			    	TerminalAdminActivity.this.showShortToast(
			    		StringConstant.getErrorMsg(
			    		HttpReturnJsonUtil.getErrorCode(result)));
			    }
			}
	 });
	 }

	 /**
	  * Rebuilds both lists from a reply holding the "terminalUser" and "terminalBindRequestUser"
	  * arrays. Both arrays are read before any view changes, so a reply missing either key throws
	  * JSONException and the old rows stay. It is synchronized with addBindRequest, so the two
	  * never edit brLayout at the same time on this instance.
	  */
	 private synchronized void initPage(JSONObject result) throws JSONException {
		 JSONArray terminalUserJa = result.getJSONArray("terminalUser"); 
		 JSONArray terminalBindRequestUserJa = result.getJSONArray("terminalBindRequestUser");
	  
		 Intent data = new Intent();
		 data.putExtra("count", terminalBindRequestUserJa.length());
		 // The caller receives the pending-request count; for example, a reply with three requests
		 // returns count 3. It is set on every rebuild, so the last successful load or action
		 // decides the value.
		 setResult(MenuActivity.RESULT_CODE_REFRESH_TERMINAL_ADMIN, data);

		 LayoutInflater layoutInflater = LayoutInflater.from(this);

		 // Clearing both containers first keeps repeated calls from duplicating rows.
		 btLayout.removeAllViews();
		 brLayout.removeAllViews();

		 /*终端用户*/
		 for (int i = 0, l = terminalUserJa.length(); i < l; i++) {
			  JSONObject terminalUserJo = terminalUserJa.getJSONObject(i);
			  String userPhone = terminalUserJo.getString("userPhone");
			  // Declared final so each row's button listeners capture that row's own id. A tap on
			  // one row never acts on another row.
			  final String id = terminalUserJo.getString("id");

			  LinearLayout itemView = (LinearLayout)layoutInflater.inflate(R.layout.terminaladmin_user_item, null);
			  ((TextView)itemView.findViewById(R.id.txt1)).setText(userPhone);

			  ((Button)itemView.findViewById(R.id.unbind)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						/*确认窗口*/
						final TDAlertDialog dlg = new TDAlertDialog(TerminalAdminActivity.this,
						getResources().getString(R.string.alert_msg_user_unbind));
						dlg.setSubmitListener(new View.OnClickListener() {
						   @Override
						   public void onClick(View v) {
						    	deleteTerminalBind(id);
						    	dlg.dismiss();
						   }
						});
						dlg.show();
					}
			});

			((Button)itemView.findViewById(R.id.setadmin)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 
					/*确认窗口*/
					final TDAlertDialog dlg = new TDAlertDialog(TerminalAdminActivity.this,
					getResources().getString(R.string.alert_msg_user_setadmin));
					dlg.setSubmitListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setTerminalAdmin(id);
							dlg.dismiss();
						}
					});
					dlg.show();
				}
			});

			// Rows are appended in array order, so the server's ordering is the display order.
			btLayout.addView(itemView);
		}

		 /*终端绑定申请*/
		 for (int i = 0, l = terminalBindRequestUserJa.length(); i < l; i++) {
			  JSONObject terminalBindRequestUserJo = terminalBindRequestUserJa.getJSONObject(i);
			  String userPhone = terminalBindRequestUserJo.getString("userPhone");
			  final String id = terminalBindRequestUserJo.getString("id");

			  // Request rows use a separate layout, and their buttons act on the request's id
			  // rather than a user-terminal id.
			  LinearLayout itemView = (LinearLayout)layoutInflater.inflate(R.layout.terminaladmin_bind_request_user_item, null);
			  ((TextView)itemView.findViewById(R.id.txt1)).setText(userPhone);

			  ((Button)itemView.findViewById(R.id.allow)).setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View v) {
						 /*确认窗口*/
						 final TDAlertDialog dlg = new TDAlertDialog(TerminalAdminActivity.this,
								getResources().getString(R.string.alert_msg_user_allow));
						 dlg.setSubmitListener(new View.OnClickListener() {
						   @Override
						   public void onClick(View v) {
						    	allowTerminalBind(id);
						    	dlg.dismiss();
						   }
						 });
						 dlg.show();
				  }
			 });

			 ((Button)itemView.findViewById(R.id.reject)).setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View v) {
						/*确认窗口*/
						final TDAlertDialog dlg = new TDAlertDialog(TerminalAdminActivity.this,
								getResources().getString(R.string.alert_msg_user_reject));
						dlg.setSubmitListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								rejectTerminalBind(id);
								dlg.dismiss();
						   }
						});
						dlg.show();
				  }
			 });

			 brLayout.addView(itemView);
		 }
	 }

	 /**
	  * Appends one pending-request row pushed from outside the screen. Calls for any other
	  * terminal id are ignored. There is no check for duplicates, so delivering the same request
	  * twice shows two rows until the next initPage.
	  */
	 public synchronized void addBindRequest(String terminalId, final String id, final String requestUserPhone) {
		  if (TerminalAdminActivity.this.terminalId.equals(terminalId)) {
		  
			   Intent data = new Intent();
			   // The new row is added only after this line, so one is added to the current child
			   // count. For example, two existing rows give count 3.
			   data.putExtra("count", brLayout.getChildCount() + 1);
			   setResult(MenuActivity.RESULT_CODE_REFRESH_TERMINAL_ADMIN, data);

			   LayoutInflater layoutInflater = LayoutInflater.from(this);
			   LinearLayout itemView = (LinearLayout)layoutInflater.inflate(R.layout.terminaladmin_bind_request_user_item, null);
			   ((TextView)itemView.findViewById(R.id.txt1)).setText(requestUserPhone);
			   ((Button)itemView.findViewById(R.id.allow)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 /*确认窗口*/
						 final TDAlertDialog dlg = new TDAlertDialog(TerminalAdminActivity.this,
								 getResources().getString(R.string.alert_msg_user_allow));
						 dlg.setSubmitListener(new View.OnClickListener() {
						   @Override
						   public void onClick(View v) {
						    	 allowTerminalBind(id);
						    	 dlg.dismiss();
						   }
						 });
						 dlg.show();
					}
			   });

			 ((Button)itemView.findViewById(R.id.reject)).setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View v) {
						/*确认窗口*/
						final TDAlertDialog dlg = new TDAlertDialog(TerminalAdminActivity.this,
								TerminalAdminActivity.this.getResources().getString(R.string.alert_msg_user_reject));
						dlg.setSubmitListener(new View.OnClickListener() {
						   @Override
						   public void onClick(View v) {
						    	rejectTerminalBind(id);
						    	dlg.dismiss();
						   }
						});
						dlg.show();
				  }
			 });

			 brLayout.addView(itemView);
		  }
	 }

	 @Override
	protected void onDestroy() {
		  // The static reference is cleared only if it still points to this instance. That way,
		  // destroying an older screen cannot unregister a newer one.
		  if (ABDApplication.terminalAdminActivity == this)
		   ABDApplication.terminalAdminActivity = null;
		  super.onDestroy();
	 }
}
