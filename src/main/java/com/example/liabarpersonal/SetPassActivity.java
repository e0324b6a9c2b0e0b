/*
 * Runs the second step of password recovery. It takes a new password twice and posts it to
 * user_rePwd.do with the mobile number that SearchPassActivity left in
 * RalrabexApplication.gAppContext.username. Submit runs VerificationPassword, then
 * VerificationConfirmPassword, and calls ResetPass only when both pass. Each check shows its own
 * toast and stops the chain, so at most one message appears per tap. Flag "0" from the server
 * closes the screen; flag "1", an unparsable reply or a network failure keep the user here with a
 * failure toast.
 */
package com.example.liabarpersonal;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码(设置密码)
 *
 */
public class SetPassActivity extends Activity {
	private Resources re = null;// 资源文件对象
	private CustomProgressDialog dialog = null;// 加载框
	private Button set_submit_btn = null;
	private Button set_back_btn;// 返回按钮
	private EditText set_pass_et;
	private EditText set_confirmpass_et = null;
	/**
	 * Scratch value overwritten by each check with the field it is validating.
	 */
	private String verificationStr = "";// 验证临时变量
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_pass);
		re = getResources();
		set_back_btn = (Button) findViewById(R.id.set_back_btn);
		set_submit_btn = (Button) findViewById(R.id.set_submit_btn);
		set_pass_et = (EditText) findViewById(R.id.set_pass_et);
		set_confirmpass_et = (EditText) findViewById(R.id.set_confirmpass_et);
		
		// 返回按钮监听
		set_back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(
						R.anim.slide_left_in,
						R.anim.slide_left_out);
			}
		});

		// 点击提交按钮
		set_submit_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The length rule on the first field is checked before the match, so a short
				// password is reported as a length error, not a mismatch.
				if (VerificationPassword()) {
					if (VerificationConfirmPassword()) {
						ResetPass();
					}
				}
			}
		});
	}

	/**
	 * 重置密码
	 */
	public void ResetPass() {
		// Without a network nothing is sent and no toast appears.
		if (Tools.isNetwork(this)) {
			dialog = Tools.cereateProgressDialog(SetPassActivity.this,
					re.getString(R.string.setPass_request_ts), 1);
			dialog.show();
			JSONObject registerJson = new JSONObject();
			try {
				// Set by SearchPassActivity just before it started this screen.
				registerJson.put("mobile", RalrabexApplication.gAppContext.username);
				registerJson.put("pwd", set_pass_et.getText().toString());
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(registerJson,
					"user_rePwd.do"), new ResponseResultHandler<String>() {
						@Override
						public void onSuccess(String retStr) {
							super.onSuccess(retStr);
							// dialog is assigned just before the post in the same call, so it is
							// non-null in both callbacks.
							dialog.cancel();
							try {
								JSONObject jsonall = new JSONObject(retStr);
								String resultCord = jsonall.getString("flag");
								// Here flag "0" means success: a toast, then the screen closes
								// with the back animation. A flag other than "0" or "1" only
								// closes the dialog.
								if (resultCord.equals("0")) {
									Tools.showToast(
											SetPassActivity.this,
											re.getString(R.string.setPass_success_ts));
									finish();
									overridePendingTransition(
											R.anim.slide_left_in,
											R.anim.slide_left_out);
								} else if (resultCord.equals("1")) {
									Tools.showToast(
											SetPassActivity.this,
											re.getString(R.string.setPass_failure_ts));
								}
							} catch (JSONException e) {
								// A reply that is not JSON or has no flag is treated as a failed
								// reset.
								Tools.showToast(
										SetPassActivity.this,
										re.getString(R.string.setPass_failure_ts));
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							dialog.cancel();
							Tools.showToast(SetPassActivity.this,
									re.getString(R.string.setPass_failure_ts));
						}
					});
		}
	}

	/**
	 * 验证当前输入的密码是否符合规则
	 * 
	 * @return true:密码没有问题，false:密码输入有问题
	 */
	public boolean VerificationPassword() {
		verificationStr = set_pass_et.getText().toString();
		boolean isUpdate = false;
		// Length 6 to 20 inclusive: five characters fail, six and twenty pass.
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
		verificationStr = set_confirmpass_et.getText().toString();
		boolean isUpdate = false;
		if (Tools.isEmpty(verificationStr) != 0) {
			// Exact, case-sensitive comparison with the current text of the first password field.
			if (verificationStr.equals(set_pass_et.getText().toString())) {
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
	 * 处理监听按钮回退
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key closes the screen with the left-slide animation and still passes the event
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
		}
		return super.onKeyUp(keyCode, event);
	}
	
}
