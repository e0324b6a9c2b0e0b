/*
 * Registers an account by mobile number in two server steps. Tapping the code button validates the
 * number and asks user_checkMobile.do whether it is free. On flag "0" it generates a six-digit
 * code, posts it with the number to user_sms.do, and starts a 60-second countdown on a background
 * thread that reports to the UI through mHandler. Tapping register re-checks every field, compares
 * the typed code with codeStr, and requires the number to match the one the code was sent to. It
 * then posts number and password to user_register.do and returns the number to the caller as
 * "result".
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * 注册界面
 */
public class RegisterActivity extends Activity {
	private Resources re = null;// 资源文件对象
	private CustomProgressDialog dialog = null;// 加载框
	private Button register_btn = null;
	private Button register_back_btn;// 返回按钮
	private Button register_code_btn;
	private EditText register_username_et = null;
	private EditText register_code_et = null;
	private EditText register_pass_et = null;
	private EditText register_confirmpass_et = null;
	/**
	 * Scratch value overwritten by each Verification method with the text it checks; nothing
	 * carries over from one check to the next.
	 */
	private String verificationStr = "";// 验证临时变量
	/**
	 * Last code made by RandomVerificationCode; VerificationMsgcode compares the typed code
	 * against it.
	 */
	private String codeStr = "";
	private Handler mHandler = null;

	/**
	 * Message "what" values for mHandler: ISCOUNT refreshes the countdown label, and ISSTOP resets
	 * the button.
	 */
	private final int ISCOUNT = 0;
	private final int ISSTOP = 1;
	/**
	 * Number of codes generated so far; while it is 0, VerificationMsgcode rejects any input with
	 * register_msg_code_ts1.
	 */
	private int msgCount = 0;
	/**
	 * Seconds left. The MsgTime thread decrements it and the UI thread reads it, hence volatile;
	 * ISSTOP puts it back to 60.
	 */
	private volatile int msgTimeCount = 60;// 验证码时间
	/**
	 * Loop condition for the MsgTime thread; set true before the countdown starts and cleared by
	 * ISSTOP, so the thread exits after its current sleep.
	 */
	private volatile boolean isMsg = false;// 发送验证码的话，清空为true，关闭验证码计时
	/**
	 * Number the last code was successfully sent to, set only in sendMsg's onSuccess; toRegister
	 * posts this value rather than the current field text.
	 */
	private String mobile = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		re = getResources();
		register_back_btn = (Button) findViewById(R.id.register_back_btn);
		register_code_btn = (Button) findViewById(R.id.register_code_btn);
		register_btn = (Button) findViewById(R.id.register_btn);
		register_username_et = (EditText) findViewById(R.id.register_username_et);
		register_code_et = (EditText) findViewById(R.id.register_code_et);
		register_pass_et = (EditText) findViewById(R.id.register_pass_et);
		register_confirmpass_et = (EditText) findViewById(R.id.register_confirmpass_et);

		// 返回按钮监听
		register_back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(
						R.anim.slide_left_in,
						R.anim.slide_left_out);
			}
		});

		// 发送验证码按钮监听
		register_code_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (VerificationUsername()) {
					// A send is started only while the button shows the initial or the resend
					// label; during the countdown it shows the remaining seconds, so taps are
					// ignored.
					if (register_code_btn.getText().toString()
							.equals(re.getString(R.string.register_msg_title))
							|| register_code_btn
									.getText()
									.toString()
									.equals(re.getString(R.string.register_re_msg))) {
						isRegister();
					}
				}
			}
		});

		// 点击注册按钮
		register_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks short-circuit, so only the first failing one shows its toast.
				if (VerificationUsername() && VerificationMsgcode()
						&& VerificationPassword()
						&& VerificationConfirmPassword()) {
					// Rejects a number edited after the code was sent; mobile stays empty until an
					// SMS send succeeds, so this also fails if no send has succeeded yet.
					if (mobile.equals(register_username_et.getText().toString())) {
						toRegister();
					} else {
						Tools.showToast(RegisterActivity.this,
								re.getString(R.string.register_update_mobile_ts));
					}
				}
			}
		});

		// Created on the UI thread, so it runs on the main looper and the countdown thread can
		// update the button through it.
		mHandler = new Handler() {
			/**
			 * 接受数据线程消息发送来的消息
			 */
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case ISCOUNT:
					// With msgTimeCount at 42, for example, the label reads "42" followed by
					// register_re_time.
					register_code_btn.setText(msgTimeCount
							+ re.getString(R.string.register_re_time));
					break;
				case ISSTOP:
					// Ends the thread's loop, restores 60 seconds and gives the button its active
					// look and the resend label, which the click listener accepts again.
					isMsg = false;
					msgTimeCount = 60;
					register_code_btn
							.setBackgroundResource(R.drawable.msg_code_bg);
					register_code_btn
							.setText(re.getString(R.string.register_re_msg));
					register_code_btn.setTextColor(re.getColor(R.color.white));
					break;
				}
			}
		};
	}

	/**
	 * 验证当前输入的用户名（手机号码）是否符合规则
	 * 
	 * @return true:用户名没有问题，false:用户名输入有问题
	 */
	public boolean VerificationUsername() {
		verificationStr = register_username_et.getText().toString();
		boolean isUpdate = false;
		// Tools.isEmpty returns an int here, and a nonzero result is taken to mean the field has
		// text; Tools.isMobile must also accept the format.
		if ((Tools.isEmpty(verificationStr) != 0) && (Tools.isMobile(verificationStr))) {
			isUpdate = true;
		} else {
			Tools.showToast(this, re.getString(R.string.share_mobile_ts));
		}
		return isUpdate;
	}

	/**
	 * 验证当前输入的验证码是否符合规则
	 * 
	 * @return true:验证码没有问题，false:验证码输入有问题
	 */
	public boolean VerificationMsgcode() {
		verificationStr = register_code_et.getText().toString();
		boolean isUpdate = false;
		if (msgCount == 0) {
			Tools.showToast(this, re.getString(R.string.register_msg_code_ts1));
		} else if ((Tools.isEmpty(verificationStr) != 0)) {
			if (verificationStr.equals(codeStr)) {
				isUpdate = true;
			} else {
				Tools.showToast(this,
						re.getString(R.string.register_msg_code_ts3));
			}
		} else {
			Tools.showToast(this, re.getString(R.string.register_msg_code_ts2));
		}
		return isUpdate;
	}

	/**
	 * 验证当前输入的密码是否符合规则
	 * 
	 * @return true:密码没有问题，false:密码输入有问题
	 */
	public boolean VerificationPassword() {
		verificationStr = register_pass_et.getText().toString();
		boolean isUpdate = false;
		// Length bounds are inclusive: 6 to 20 characters pass, while 5 or 21 show
		// register_pass_ts1.
		if ((Tools.isEmpty(verificationStr) != 0) && (verificationStr.length() >= 6)
				&& (verificationStr.length() <= 20)) {
			isUpdate = true;
		} else {
			Tools.showToast(this, re.getString(R.string.register_pass_ts1));
		}
		return isUpdate;
	}

	/**
	 * 验证当前输入的确认密码是否符合规则
	 * 
	 * @return true:密码没有问题，false:密码输入有问题
	 */
	public boolean VerificationConfirmPassword() {
		verificationStr = register_confirmpass_et.getText().toString();
		boolean isUpdate = false;
		if (Tools.isEmpty(verificationStr) != 0) {
			// Compared against the live password field, so editing the password after typing the
			// confirmation makes this fail.
			if (verificationStr.equals(register_pass_et.getText().toString())) {
				isUpdate = true;
			} else {
				Tools.showToast(this, re.getString(R.string.modify_pass_ts4));
			}
		} else {
			Tools.showToast(this, re.getString(R.string.modify_pass_ts3));
		}
		return isUpdate;
	}

	/**
	 * 随机6位验证码
	 */
	public void RandomVerificationCode() {
		// nextInt(900000) yields 0 to 899999, and adding 100000 gives 100000 to 999999, so the
		// code always has exactly six digits and no leading zero.
		codeStr = new StringBuilder().append(new SecureRandom().nextInt(900000) + 100000)
				.toString();
		// Counted before the send, so even a failed send lets VerificationMsgcode pass its
		// msgCount check.
		msgCount++;
		sendMsg();
	}

	public void sendMsg() {
		if (Tools.isNetwork(this)) {
			JSONObject registerJson = new JSONObject();
			try {
				registerJson.put("mobile", register_username_et.getText().toString());
				// The generated code itself is posted as the message content for the given number.
				registerJson.put("content", codeStr);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(registerJson,
					"user_sms.do"), new ResponseResultHandler<String>() {
						@Override
						public void onSuccess(String retStr) {
							super.onSuccess(retStr);
							// The number is read from the field when the response arrives, not
							// when the request was made.
							mobile = register_username_et.getText().toString();
							Tools.showToast(
									RegisterActivity.this,
									re.getString(R.string.register_sendMsg_success_ts));
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							// A failed send triggers ISSTOP, which ends the countdown and
							// re-enables the button at once.
							mHandler.sendEmptyMessage(ISSTOP);
							Tools.showToast(RegisterActivity.this,
									re.getString(R.string.request_error_title));
						}
					});
		}
	}

	/**
	 * 验证该手机号是否已注册，未注册才发送验证码
	 */
	public void isRegister() {
		if (Tools.isNetwork(this)) {
			// Kept in a field so the response callbacks can cancel it.
			dialog = Tools
					.cereateProgressDialog(
							RegisterActivity.this,
							re.getString(R.string.register_msg_request_ts), 1);
			dialog.show();
			JSONObject registerJson = new JSONObject();
			try {
				registerJson.put("mobile", register_username_et.getText().toString());
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(registerJson,
					"user_checkMobile.do"), new ResponseResultHandler<String>() {
						@Override
						public void onSuccess(String retStr) {
							super.onSuccess(retStr);
							if (dialog != null) {
								dialog.cancel();
							}
							try {
								JSONObject jsonall = new JSONObject(retStr);
								String resultCord = jsonall.getString("flag");
								// Flag "0" means the number is free and a code is sent; "1" shows
								// register_failure_result_ts; any other flag only closes the
								// dialog.
								if (resultCord.equals("0")) {
									// Must be true before MsgTime starts, or the thread's loop
									// exits at once.
									isMsg = true;
									RandomVerificationCode();// 生成随机验证码，倒计时
									MsgTime();
								} else if (resultCord.equals("1")) {
									Tools.showToast(
											RegisterActivity.this,
											re.getString(R.string.register_failure_result_ts));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Tools.showToast(RegisterActivity.this,
										re.getString(R.string.request_error_title));
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							if (dialog != null) {
								dialog.cancel();
							}
						}
					});
		}
	}

	/**
	 * 注册
	 */
	public void toRegister() {
		if (Tools.isNetwork(this)) {
			dialog = Tools.cereateProgressDialog(RegisterActivity.this,
					re.getString(R.string.register_request_title), 1);
			dialog.show();
			JSONObject registerJson = new JSONObject();
			try {
				// Uses the number the code went to; the click handler has already confirmed it
				// equals the field text.
				registerJson.put("mobile", mobile);
				registerJson.put("pwd", register_pass_et.getText().toString());
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(registerJson,
					"user_register.do"), new ResponseResultHandler<String>() {
						@Override
						public void onSuccess(String retStr) {
							super.onSuccess(retStr);
							dialog.cancel();
							try {
								JSONObject jsonall = new JSONObject(retStr);
								String resultCord = jsonall.getString("flag");
								if (resultCord.equals("0")) {
									Tools.showToast(
											RegisterActivity.this,
											re.getString(R.string.register_success_ts));
									// 返回登录界面，填入注册的手机号
									setResult(RESULT_OK, new Intent().putExtra("result", mobile));
									finish();
									overridePendingTransition(
											R.anim.slide_left_in,
											R.anim.slide_left_out);
								} else if (resultCord.equals("1")) {
									Tools.showToast(
											RegisterActivity.this,
											re.getString(R.string.register_failure_result_ts));
								} else {
									Tools.showToast(
											RegisterActivity.this,
											re.getString(R.string.register_failure_ts));
								}
							} catch (JSONException e) {
								Tools.showToast(
										RegisterActivity.this,
										re.getString(R.string.register_failure_ts));
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							dialog.cancel();
							Tools.showToast(RegisterActivity.this,
									re.getString(R.string.register_failure_ts));
						}
					});
		}
	}

	/**
	 * 发送验证码后时间计时
	 */
	public void MsgTime() {
		// Switches the button to the greyed look; the label keeps its text until the first tick
		// updates it.
		register_code_btn.setBackgroundResource(R.drawable.yanzheng_hui);
		register_code_btn.setTextColor(re
				.getColor(R.color.msg_code_color));
		new Thread() {
			@Override
			public void run() {
				// Each pass decrements the count and then sleeps one second. Starting at 60, the
				// first tick shows 59, and the pass that reaches 0 also sends ISSTOP, about 60
				// seconds in.
				while (isMsg) {
					msgTimeCount--;
					if (msgTimeCount != 60) {
						mHandler.sendEmptyMessage(ISCOUNT);// 空消息
					}

					if (msgTimeCount == 0) {
						mHandler.sendEmptyMessage(ISSTOP);// 空消息
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * 处理监听按钮回退
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The Back key closes with the same slide transition as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
		}
		return super.onKeyUp(keyCode, event);
	}

}
