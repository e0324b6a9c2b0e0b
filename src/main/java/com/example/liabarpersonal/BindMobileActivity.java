/*
 * Lets the user bind a mobile number by requesting an SMS code and typing it back. Tapping the
 * code button checks the number, makes a six-digit code on the device, posts it with the number to
 * the SMS endpoint, and starts a countdown thread. That thread sends ISCOUNT and ISSTOP messages
 * to mHandler, which updates the button on the UI thread. The next button goes on only when the
 * typed code equals codeStr and the number equals the one a send succeeded for. bindMobile then
 * posts to the bind endpoint and acts on the reply's flag.
 */
package com.example.liabarpersonal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * 绑定手机--修改手机
 */
public class BindMobileActivity extends Activity {
	
	/**
	 * Cached Resources used for every string, color and drawable lookup here.
	 */
	private Resources re = null;
	/**
	 * Progress dialog for the bind request, cancelled in both callbacks; it stays null until
	 * bindMobile first runs.
	 */
	private CustomProgressDialog dialog = null;
	
	private Button search_back_btn;
	private Button search_code_btn;
	private Button search_next_btn = null;
	private EditText search_username_et,search_code_et = null;
	/**
	 * Scratch value overwritten by each validation method with the field it just read.
	 */
	private String verificationStr = "";
	/**
	 * Latest generated code; it stays empty until the first request and is replaced on each new
	 * request, so only the newest code matches.
	 */
	private String codeStr = "";
	
	private Handler mHandler = null;
	/**
	 * Message codes for mHandler: ISCOUNT refreshes the countdown label and ISSTOP ends the
	 * countdown.
	 */
	private final int ISCOUNT = 0,ISSTOP = 1;
	/**
	 * Number of code requests made; zero makes VerificationMsgcode report that no code was
	 * requested before it looks at the input.
	 */
	private int msgCount = 0;
	/**
	 * Seconds left in the countdown. The countdown thread decrements it and the UI thread resets
	 * it to 60 on ISSTOP, hence volatile.
	 */
	private volatile int msgTimeCount = 60;
	/**
	 * Keeps the countdown loop alive; it is set true before the thread starts and cleared only by
	 * ISSTOP.
	 */
	private volatile boolean isMsg = false;
	/**
	 * Number for which the last SMS send succeeded; while it is empty the next button always
	 * rejects.
	 */
	private String mobile = "";
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_mobile);
		re = getResources();
		search_back_btn = (Button) findViewById(R.id.search_back_btn);
		search_code_btn = (Button) findViewById(R.id.search_code_btn);
		search_next_btn = (Button) findViewById(R.id.search_next_btn);
		search_username_et = (EditText) findViewById(R.id.search_username_et);
		search_code_et = (EditText) findViewById(R.id.search_code_et);
		// 返回按钮
		search_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				BindMobileActivity.this.finish();
				BindMobileActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
		//验证码
		search_code_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (VerificationUsername()) {
					// The button text doubles as state: only the initial or resend label allows a
					// request. During the countdown the label is a number plus a suffix, so taps
					// are ignored and no second thread starts.
					if (search_code_btn.getText().toString().equals(re.getString(R.string.register_msg_title)) || search_code_btn.getText().toString().equals(re.getString(R.string.register_re_msg))) {
						// Set before MsgTime so the thread's loop condition is already true on its
						// first check.
						isMsg = true ;
						RandomVerificationCode();
						MsgTime();
					}
				}

			}
		});
		// 下一步
		search_next_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (VerificationUsername() && VerificationMsgcode()) {
					// Compared against the number the code went to, so editing the field after
					// requesting a code only gives a toast.
					if(mobile.equals(search_username_et.getText().toString())){
						bindMobile();
					}else{
						Tools.showToast(BindMobileActivity.this, re.getString(R.string.register_update_mobile_ts));	
					}
				}
			}
		});
		//验证码倒计时
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case ISCOUNT:
					// For example, the first tick shows 59 followed by the suffix string.
					search_code_btn.setText(msgTimeCount+re.getString(R.string.register_re_time));
					break;

				case ISSTOP:
					// Clearing isMsg ends the thread's loop at its next check; restoring the
					// resend label lets the click listener accept a new request.
					isMsg = false;
					msgTimeCount = 60;
					search_code_btn.setBackgroundResource(R.drawable.msg_code_bg);
					search_code_btn.setText(re.getString(R.string.register_re_msg));
					search_code_btn.setTextColor(re.getColor(R.color.white));
					break;

				default:
					break;
				}
			}
			 
		 };
	}

	/** 验证用户名 **/
	public boolean VerificationUsername() {
		// Accepts the field only when Tools.isEmpty returns nonzero, which this code treats as
		// non-empty, and Tools.isMobile accepts it; otherwise it shows a toast and returns false.
		boolean isMobile = false;
		verificationStr = search_username_et.getText().toString();
		if (Tools.isEmpty(verificationStr) != 0 && Tools.isMobile(verificationStr)) {
					isMobile = true;
		} else {
			Tools.showToast(this, re.getString(R.string.share_mobile_ts));
		}
		return isMobile;
	}
	
	/**验证短信验证码**/
	public boolean VerificationMsgcode() {
		boolean isCode = false;
		verificationStr = search_code_et.getText().toString();
		// Checks run in order (no request yet, empty input, mismatch), and the first failing check
		// decides the toast.
		if(msgCount == 0 ){
			Tools.showToast(this, re.getString(R.string.register_msg_code_ts1));
		}else if (Tools.isEmpty(verificationStr) == 0) {
			Tools.showToast(this, re.getString(R.string.register_msg_code_ts2));
		} else if (!verificationStr.equals(codeStr)) {
			Tools.showToast(this, re.getString(R.string.register_msg_code_ts3));
		} else {
			isCode = true;
		}
		return isCode;
	}
	/** 绑定手机 **/
	public void bindMobile() {
		// With no network it returns before any dialog is shown.
		if(!Tools.isNetwork(BindMobileActivity.this)){
			return;
		}
		dialog = Tools.cereateProgressDialog(BindMobileActivity.this, re.getString(R.string.bind_mobile_request_ts), 0);
		dialog.show();
		JSONObject bindMobileJson = new JSONObject();
		try {
			// The "imei" key is filled with the current global username.
			bindMobileJson.put("imei", RalrabexApplication.gAppContext.username);
			bindMobileJson.put("mobile", search_username_et.getText().toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		HttpRequestHandlerPost post = new HttpRequestHandlerPost();
		post.post(Tools.getURL2(bindMobileJson, "dev/bindDev.do"), new ResponseResultHandler<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (dialog != null) {
					dialog.cancel();
				}
				try {
					JSONObject jresut = new JSONObject(t);
					// getString throws if flag, mobile or isReg is absent, so any missing key ends
					// in the catch with the generic failure toast.
					String resultCord = jresut.getString("flag");
					String resultMobile = jresut.getString("mobile");
					String isReg = jresut.getString("isReg");
					// Flag "0" with isReg "1" means switching to a registered account. It closes
					// MainActivity through its static instance, overwrites the global login
					// fields, saves them with updateUserData, then starts a fresh MainActivity.
					if (resultCord.equals("0") && isReg.equals("1")) {
							MainActivity.instance.finish();
							RalrabexApplication.gAppContext.userId = jresut.getString("userId");
							RalrabexApplication.gAppContext.username = search_username_et.getText().toString();
							RalrabexApplication.gAppContext.loginType = "0";
							RalrabexApplication.gAppContext.loginMode = "0";
							updateUserData();
							Intent intent = new Intent(BindMobileActivity.this, MainActivity.class);
							BindMobileActivity.this.finish();
							startActivity(intent);
							if (getParent() != null) {
								getParent().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
							} else {
								overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
							}
							Tools.showToast(BindMobileActivity.this, re.getString(R.string.bind_mobile_success_ts1));
					} else if (resultCord.equals("0")) { 
						RalrabexApplication.gAppContext.isBound = 1;
						BindMobileActivity.this.finish();
						Tools.showToast(BindMobileActivity.this, re.getString(R.string.bind_mobile_success_ts2));
					} else if (resultCord.equals("1") && resultMobile.equals(search_username_et.getText().toString())) {
						Tools.showToast(BindMobileActivity.this, re.getString(R.string.bind_mobile_failure_ts5));
					}else if (resultCord.equals("1")) {
						Tools.showToast(BindMobileActivity.this, re.getString(R.string.bind_mobile_failure_ts4));
					} else if (resultCord.equals("2")) {
						Tools.showToast(BindMobileActivity.this, re.getString(R.string.bind_mobile_failure_ts2));
					} else {
						Tools.showToast(BindMobileActivity.this, re.getString(R.string.bind_mobile_failure_ts1));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Tools.showToast(BindMobileActivity.this, re.getString(R.string.bind_mobile_failure_ts1));
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				if (dialog != null) {
					dialog.cancel();
				}
				Tools.showToast(BindMobileActivity.this, re.getString(R.string.bind_mobile_failure_ts1));
			}
		});

	}

	// 修改本地的用户信息
		public void updateUserData(){
			// Has no WHERE clause, so every row of user_info gets the global values. Each value
			// passes through escapeSql, for example O'Neil becomes O''Neil inside the quotes.
			String sql = "update user_info set userId='"+escapeSql(RalrabexApplication.gAppContext.userId)+"',username='"+escapeSql(RalrabexApplication.gAppContext.username)+"',loginType='"+escapeSql(RalrabexApplication.gAppContext.loginType)+"'";
			RalrabexApplication.gAppContext.getmDBHelper().execSql(sql);
		}

		// 转义SQL字符串中的单引号
		private static String escapeSql(String value) {
			// Null stays null, and the concatenation above then writes the text "null".
			return value == null ? null : value.replace("'", "''");
		}
			
		/**获取验证码**/
		public void RandomVerificationCode() {
			// nextInt(900000) gives 0..899999, and adding 100000 gives 100000..999999, always six
			// digits.
			codeStr = (new SecureRandom().nextInt(900000) + 100000)+"";
			// Counted before the send, whatever its outcome.
			msgCount++;
			sendMsg();
		}
		/**发送短信验证码**/
		public void sendMsg(){
			// With no network nothing is posted and mobile keeps its previous value.
			if(!Tools.isNetwork(BindMobileActivity.this)){
				return;
			}
			JSONObject bindMobileJson = new JSONObject();
			try {
				bindMobileJson.put("mobile", search_username_et.getText().toString());
				// The generated code is sent in the "content" field.
				bindMobileJson.put("content", codeStr);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(bindMobileJson, "user_sms.do"), new ResponseResultHandler<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// Records the number from the field at the moment the send succeeds; the next
					// button later compares against it.
					mobile = search_username_et.getText().toString();
					Tools.showToast(BindMobileActivity.this, re.getString(R.string.register_sendMsg_success_ts));
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					// ISSTOP ends the countdown so the user can request again at once.
					mHandler.sendEmptyMessage(ISSTOP);
					Tools.showToast(BindMobileActivity.this, re.getString(R.string.request_error_title));
				}
			});

		}
		
		
		public void MsgTime() {
			// Greys the button; the handler rewrites its text on each tick.
			search_code_btn.setBackgroundResource(R.drawable.yanzheng_hui);
			search_code_btn.setTextColor(re.getColor(R.color.msg_code_color));
			new Thread() {
				@Override
				public void run() {
					// Each pass decrements once and then sleeps one second. Counting 59, 58 … 0,
					// the pass that reaches 0 sends ISCOUNT and ISSTOP, and the loop exits after
					// the handler clears isMsg.
					while (isMsg) {
						msgTimeCount--;
						if(msgTimeCount != 60){
							mHandler.sendEmptyMessage(ISCOUNT);
						}
						if(msgTimeCount == 0){
							mHandler.sendEmptyMessage(ISSTOP);
						}
						try {
							sleep(1 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}.start();

		}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same slide animation as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
		return super.onKeyUp(keyCode, event);
	}

}
