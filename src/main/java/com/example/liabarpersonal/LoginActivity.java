/*
 * Shows the login screen, fills it from the newest saved account row and posts the credentials to
 * the user/login.do endpoint. A successful reply is copied into the shared application context
 * (user id, name, password, image URL, bound flag, login mode and type). For a normal login the
 * account row in the local user_info table is then rewritten, and the screen is replaced by
 * MainActivity. VerificationData guards the normal login, while the trial button skips it and
 * sends a fixed account. A non-empty "result" returned to onActivityResult is pasted into the
 * username field.
 */
package com.example.liabarpersonal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private Resources re = null;
	private Button login_btn, login_saoma_btn, tiyan_btn, search_pass_btn;
	/**
	 * Progress dialog of the current login request; both the success and the failure callback
	 * cancel it.
	 */
	private CustomProgressDialog dialog = null;
	private CheckBox savePassCb = null;
	private EditText username, password;
	private Button savePassButton = null;
	private LinearLayout to_register_linear = null;
	/**
	 * Request body of the latest attempt; the success callback reads mobile and pwd back from it,
	 * so each new attempt overwrites what an earlier pending reply will read.
	 */
	private JSONObject loginJson = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		re = getResources();

		// All views must be looked up before SelectUserInfo runs, because it writes into both text
		// fields and the checkbox.
		login_saoma_btn = (Button) findViewById(R.id.login_saoma_btn);
		login_btn = (Button) findViewById(R.id.login_btn);
		search_pass_btn = (Button) findViewById(R.id.search_pass_btn);
		tiyan_btn = (Button) findViewById(R.id.tiyan_btn);
		savePassButton = (Button) findViewById(R.id.savePassButton);

		username = (EditText) findViewById(R.id.login_username_et);
		password = (EditText) findViewById(R.id.login_password_et);
		to_register_linear = (LinearLayout) findViewById(R.id.to_register_linear);
		savePassCb = (CheckBox) findViewById(R.id.savePassCb);

		// 查询本地保存的密码
		SelectUserInfo();

		// Opens the scanner with request code 0. When this screen is hosted inside a parent
		// activity, the slide animation is applied to the parent instead.
		login_saoma_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent openCameraIntent = new Intent(LoginActivity.this,
						CaptureActivity.class);
				startActivityForResult(openCameraIntent, 0);
				if (getParent() != null) {
					getParent().overridePendingTransition(
							R.anim.slide_right_in, R.anim.slide_right_out);
				} else {
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_right_out);
				}
			}
		});

		login_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// A normal login (type 0) is sent only after the field checks pass.
				if (VerificationData()) {
					toLogin(0);
				}
			}
		});

		tiyan_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The trial login (type 1) skips validation entirely.
				toLogin(1);
			}
		});

		to_register_linear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				// Uses the same request code 0 as the scanner, so a RESULT_OK reply from
				// registration that carries a "result" extra also lands in the username field.
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		});

		search_pass_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this,
						SearchPassActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		});

		savePassButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the neighbouring button flips the checkbox, acting like a tap on the
				// box.
				savePassCb.setChecked(!savePassCb.isChecked());
			}
		});

		// 停止绑定推送服务
		JPushInterface.stopPush(getApplicationContext());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the result code is checked, never the request code, so any child returning
		// RESULT_OK goes through here; other result codes leave the field untouched.
		switch (resultCode) {
		case Activity.RESULT_OK:
			Bundle bundle = data.getExtras();

			// 显示扫描到的内容
			String scanResult = bundle.getString("result");

			// A missing or empty "result" keeps whatever the user typed.
			if (scanResult != null && scanResult.length() > 0) {
				username.setText(scanResult);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false at the first problem and shows a toast for it, or true when every check
	 * passes. The username must be exactly 11 or 15 characters long. An 11-character name must
	 * also pass Tools.isMobile, while a 15-character one is accepted as is. The password only has
	 * to be non-empty. For example, a 10-character name fails before the password is looked at.
	 */
	public boolean VerificationData() {
		boolean result = false;

		if (username.getText().toString().length() == 11
				|| username.getText().toString().length() == 15) {
			if (username.getText().toString().length() == 11) {
				if (!Tools.isMobile(username.getText().toString())) {
					Tools.showToast(this,
							re.getString(R.string.login_mobile_imei_title));
					return result;
				}
			}
		} else {
			Tools.showToast(this, re.getString(R.string.login_mobile_imei_title));
			return result;
		}

		if (password.getText().toString().length() == 0) {
			Tools.showToast(this, re.getString(R.string.login_pass_title));
			return result;
		}

		result = true;
		return result;
	}

	/**
	 * Shows no dialog or toast at all when Tools.isNetwork reports no connection. Type 0 sends the
	 * typed mobile and password, and any other type sends the built-in trial account. The reply
	 * arrives asynchronously in the handler below.
	 */
	public void toLogin(final int type) {
		if (Tools.isNetwork(this)) {
			dialog = Tools.cereateProgressDialog(LoginActivity.this,
					re.getString(R.string.login_request_title), 1);
			dialog.show();

			loginJson = new JSONObject();
			try {
				if (type == 0) {
					loginJson.put("mobile", username.getText().toString());
					loginJson.put("pwd", password.getText().toString());
				} else {
					loginJson.put("mobile", "13800000000");
					loginJson.put("pwd", "DEMO_PASSWORD");
				}
				loginJson.put("systemCode", "2");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL2(loginJson, "user/login.do"),
					new ResponseResultHandler<String>() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							if (dialog != null) {
								dialog.cancel();
							}
							JSONObject userJson = null;
							try {
								userJson = new JSONObject(t);
								// A flag of "0" means success. Flags "1", "2" and "3" each have
								// their own message, and any other value gets the generic failure
								// toast.
								String resultCord = userJson.getString("flag");
								if (resultCord.equals("0")) {
									// 判断是账户登录还是设备登录 0是账户登录
									RalrabexApplication.gAppContext.userId = userJson
											.getString("userId");
									// The name and password come from the request that was sent,
									// not from the reply, so after a trial login they hold the
									// trial account.
									RalrabexApplication.gAppContext.username = loginJson
											.getString("mobile");
									RalrabexApplication.gAppContext.password = loginJson
											.getString("pwd");
									RalrabexApplication.gAppContext.imgUrl = userJson
											.getString("imgUrl");
									RalrabexApplication.gAppContext.isBound = Integer
											.parseInt(userJson
													.getString("isBound"));

									RalrabexApplication.gAppContext.loginMode = "0";

									// An 11-character login becomes type "0" and anything else
									// becomes "1". MobileControlActivity treats type "1" as a
									// login where the user id itself is the device id.
									if (loginJson.getString("mobile").length() == 11) {
										RalrabexApplication.gAppContext.loginType = "0";
									} else {
										RalrabexApplication.gAppContext.loginType = "1";
									}
									// Only a normal login is saved; a trial login leaves user_info
									// unchanged.
									if (type == 0) {
										SaveUserInfo();
									}
									Intent intent = new Intent(
											LoginActivity.this,
											MainActivity.class);
									// Finishing first means the login screen is not left
									// underneath MainActivity.
									finish();
									startActivity(intent);
									if (getParent() != null) {
										getParent()
												.overridePendingTransition(
														R.anim.slide_right_in,
														R.anim.slide_right_out);
									} else {
										overridePendingTransition(
												R.anim.slide_right_in,
												R.anim.slide_right_out);
									}
								} else if (resultCord.equals("1")) {
									Tools.showToast(LoginActivity.this,
											re.getString(R.string.login_request_ts1));
								} else if (resultCord.equals("2")) {
									Tools.showToast(LoginActivity.this,
											re.getString(R.string.cart_register_title));
								} else if (resultCord.equals("3")) {
									Tools.showToast(LoginActivity.this,
											re.getString(R.string.login_request_ts3));
								} else {
									Tools.showToast(LoginActivity.this,
											re.getString(R.string.login_failure_title));
								}

							} catch (JSONException e) {
								e.printStackTrace();
								Tools.showToast(LoginActivity.this,
										re.getString(R.string.login_failure_title));
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);

							// A transport failure gets the same generic toast as an unreadable
							// reply.
							if (dialog != null) {
								dialog.cancel();
							}
							Tools.showToast(LoginActivity.this,
									re.getString(R.string.login_failure_title));
						}
					});
		}
	}

	/**
	 * Marks every row isLogin='1', deletes the rows for this username, then inserts a fresh row
	 * with isLogin '0'. This leaves one row per username, and the newest row has the highest _id,
	 * which SelectUserInfo reads. Single quotes are doubled inside the literals, so a value like
	 * O'Neil is stored as written.
	 */
	public void SaveUserInfo() {
		String isSavePassStr = "1";
		// The double negative equals isChecked(). A stored flag of "0" means the password was kept
		// and "1" means it was not, and SelectUserInfo reads the same convention.
		if (!(savePassCb.isChecked() == false)) {
			isSavePassStr = "0";
		}
		RalrabexApplication.gAppContext.getmDBHelper().execSql(
				"update user_info set isLogin='1'");
		try {
			RalrabexApplication.gAppContext.getmDBHelper().execSql(
					"delete from user_info where username='"
							+ loginJson.getString("mobile").replace("'", "''") + "'");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RalrabexApplication.gAppContext.getmDBHelper()
				.execSql(
						"insert into user_info(userId,username,password,loginType,imgUrl,isLogin,isSavePass,imei,isBound) values('"
								+ escapeSqlValue(RalrabexApplication.gAppContext.userId)
								+ "','"
								+ RalrabexApplication.gAppContext.username.replace("'", "''")
								+ "','"
								+ (isSavePassStr.equals("0") ? password.getText().toString().replace("'", "''") : "")
								+ "','"
								+ RalrabexApplication.gAppContext.loginType
								+ "','"
								+ escapeSqlValue(RalrabexApplication.gAppContext.imgUrl)
								+ "','0','"
								+ isSavePassStr
								+ "','"
								+ escapeSqlValue(RalrabexApplication.gAppContext.imei)
								+ "',"
								+ RalrabexApplication.gAppContext.isBound + ")");
	}

	/**
	 * Doubles single quotes for a quoted SQL literal. A null value becomes the text null, and
	 * since the caller wraps it in quotes it is stored as the four-letter string, not SQL NULL.
	 */
	private static String escapeSqlValue(String value) {
		return value == null ? "null" : value.replace("'", "''");
	}

	/**
	 * Restores the newest saved row whose username differs from the experience user. The password
	 * is filled in only when that row's isSavePass is "0"; otherwise the field is cleared and the
	 * box is unchecked. The imei value is taken from the row, or a new Tools.randomStr value is
	 * generated when no row matches. SaveUserInfo later writes that value back into the table.
	 */
	public void SelectUserInfo() {
		Cursor cursor = RalrabexApplication.gAppContext.getmDBHelper().querySql(
				"select * from user_info where username != '"
						+ RalrabexApplication.experienceUser
						+ "' order by _id desc limit 1");
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToNext()) {
				username.setText(cursor.getString(cursor
						.getColumnIndex("username")));
				if (cursor.getString(cursor.getColumnIndex("isSavePass"))
						.equals("0")) {
					savePassCb.setChecked(true);
					password.setText(cursor.getString(cursor
							.getColumnIndex("password")));
				} else {
					savePassCb.setChecked(false);
					password.setText("");
				}
				RalrabexApplication.gAppContext.imei = cursor.getString(cursor
						.getColumnIndex("imei"));
			}
		} else {
			RalrabexApplication.gAppContext.imei = Tools.randomStr();
		}
		// The cursor is closed whether or not a row was found.
		if (cursor.isClosed() == false) {
			cursor.close();
		}
	}

	/**
	 * Back sends the user to the home screen instead of finishing, so this activity stays in its
	 * task; returning true consumes the key.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
		boolean result = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);

			result = true;
		}
		return result;
	}
}
