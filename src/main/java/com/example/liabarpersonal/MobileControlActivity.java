/*
 * Remote-control screen that sends one of eight numbered commands for the selected device to the
 * cmd_sent.do endpoint. For a login of type "1" the user id serves as the device id and the device
 * picker is hidden. Otherwise the device list for the logged-in mobile number is fetched, and
 * names and ids are kept in the public parallel arrays devStrs and devIds, alongside the public
 * devId. Each button maps to a fixed ioOrdinal from 0 to 7 with its own success toast. The live
 * instance is published in a static field.
 */
package com.example.liabarpersonal;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileControlActivity extends Activity implements
		OnClickListener {
	/**
	 * Assigned at the end of onCreate; nothing in this class clears it.
	 */
	public static MobileControlActivity instance = null;
	private CustomProgressDialog dialog = null;
	private Resources re = null;
	private Button mobile_back_btn, control_dev_btn, detail_power_kai_btn,
			detail_power_guan_btn, detail_alarm_kai_btn, detail_alarm_guan_btn,
			detail_suo_kai_btn, detail_suo_guan_btn, detail_dang_gao_btn;
	private LinearLayout control_dev_linear = null;
	private Button detail_dang_di_btn = null;
	/**
	 * An empty value means no device is chosen, and ControlRequest then refuses to send.
	 */
	public String devId = "";
	/**
	 * Only the first device-list request shows a progress dialog; later ones run silently.
	 */
	private boolean isFirst = true;

	/**
	 * Parallel arrays: devStrs[i] is the display name of the device whose id is devIds[i].
	 */
	public String[] devStrs = null;
	public String[] devIds = null;

	private PopMenuActivity popMenu = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView installs the layout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_control);
		re = getResources();

		popMenu = new PopMenuActivity();

		control_dev_linear = (LinearLayout) findViewById(R.id.control_dev_linear);

		mobile_back_btn = (Button) findViewById(R.id.mobile_back_btn);
		control_dev_btn = (Button) findViewById(R.id.control_dev_btn);
		detail_power_kai_btn = (Button) findViewById(R.id.detail_power_kai_btn);
		detail_power_guan_btn = (Button) findViewById(R.id.detail_power_guan_btn);
		detail_alarm_kai_btn = (Button) findViewById(R.id.detail_alarm_kai_btn);
		detail_alarm_guan_btn = (Button) findViewById(R.id.detail_alarm_guan_btn);
		detail_suo_kai_btn = (Button) findViewById(R.id.detail_suo_kai_btn);
		detail_suo_guan_btn = (Button) findViewById(R.id.detail_suo_guan_btn);
		detail_dang_gao_btn = (Button) findViewById(R.id.detail_dang_gao_btn);
		detail_dang_di_btn = (Button) findViewById(R.id.detail_dang_di_btn);

		mobile_back_btn.setOnClickListener(this);
		control_dev_btn.setOnClickListener(this);
		detail_power_kai_btn.setOnClickListener(this);
		detail_power_guan_btn.setOnClickListener(this);
		detail_alarm_kai_btn.setOnClickListener(this);
		detail_alarm_guan_btn.setOnClickListener(this);
		detail_suo_kai_btn.setOnClickListener(this);
		detail_suo_guan_btn.setOnClickListener(this);
		detail_dang_gao_btn.setOnClickListener(this);
		detail_dang_di_btn.setOnClickListener(this);

		// Type "1" is set by LoginActivity for a 15-character login name.
		if (RalrabexApplication.gAppContext.loginType.equals("1")) {
			control_dev_linear.setVisibility(View.GONE);
			devId = RalrabexApplication.gAppContext.userId;
		} else {
			RequestDevList();
		}

		instance = this;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mobile_back_btn:
			ExitActivity();
			break;
		case R.id.control_dev_btn:
			popMenu.popMenu(control_dev_btn, this, 5);
			break;
		// Only the ordinal is sent to the server; the string is the toast shown when the command
		// succeeds.
		case R.id.detail_power_kai_btn:
			ControlRequest(0, re.getString(R.string.mobile_power_kai));
			break;
		case R.id.detail_power_guan_btn:
			ControlRequest(1, re.getString(R.string.mobile_power_guan));
			break;
		case R.id.detail_alarm_kai_btn:
			ControlRequest(2, re.getString(R.string.mobile_alarm_kai));
			break;
		case R.id.detail_alarm_guan_btn:
			ControlRequest(3, re.getString(R.string.mobile_alarm_guan));
			break;
		case R.id.detail_suo_kai_btn:
			ControlRequest(4, re.getString(R.string.mobile_add_kai));
			break;
		case R.id.detail_suo_guan_btn:
			ControlRequest(5, re.getString(R.string.mobile_add_guan));
			break;
		case R.id.detail_dang_gao_btn:
			ControlRequest(6, re.getString(R.string.mobile_suo_kai));
			break;
		case R.id.detail_dang_di_btn:
			ControlRequest(7, re.getString(R.string.mobile_suo_guan));
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing when there is no network, and shows a prompt without sending when devId is
	 * empty. Otherwise it posts devId and ioOrdinal. A flag of "0" shows toastStr, and any other
	 * flag shows the failure message. An unparsable reply is only logged, with no toast.
	 */
	public void ControlRequest(final int type, final String toastStr) {
		if (Tools.isNetwork(this)) {
			if (devId.length() == 0) {
				Tools.showToast(this,
						re.getString(R.string.mobile_choice_title) + " !");
				return;
			}
			dialog = Tools.cereateProgressDialog(this,
					re.getString(R.string.mobile_request_title), 1);
			dialog.show();

			JSONObject controlJson = new JSONObject();
			try {
				controlJson.put("devId", devId);
				controlJson.put("ioOrdinal", type);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(controlJson, "cmd_sent.do"),
					new ResponseResultHandler<String>() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							dialog.cancel();
							JSONObject controlJson = null;

							try {
								controlJson = new JSONObject(t);
								if (controlJson.getString("flag").equals("0")) {
									Tools.showToast(MobileControlActivity.this,
											toastStr);
								} else {
									Tools.showToast(
											MobileControlActivity.this,
											re.getString(R.string.mobile_handle_failure_title));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							Tools.showToast(
									MobileControlActivity.this,
									re.getString(R.string.mobile_handle_failure_title));
							dialog.cancel();
						}
					});
		}
	}

	/**
	 * Posts the logged-in mobile number and hands the "results" array to SaveDev. A non-zero flag
	 * or an unreadable reply leaves the device arrays as they were, with no message.
	 */
	public void RequestDevList() {
		if (Tools.isNetwork(this)) {
			if (isFirst) {
				dialog = Tools.cereateProgressDialog(this,
						re.getString(R.string.cart_request_list_title), 1);
				dialog.show();
				isFirst = false;
			}

			JSONObject devJson = new JSONObject();
			try {
				devJson.put("mobile", RalrabexApplication.gAppContext.username);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(devJson, "devManage_uList.do"),
					new ResponseResultHandler<String>() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							if (dialog != null) {
								dialog.cancel();
							}
							JSONObject devJson = null;
							try {
								devJson = new JSONObject(t);
								if (devJson.getString("flag").equals("0")) {
									SaveDev(devJson.getJSONArray("results"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							if (dialog != null) {
								dialog.cancel();
							}
						}
					});
		}
	}

	/**
	 * An empty or null array shows a toast and keeps any earlier arrays. Otherwise both arrays are
	 * sized to the list, so three devices give two arrays of length 3. An entry missing name or
	 * devId is logged, and its unassigned slot stays null.
	 */
	public void SaveDev(JSONArray jsonArray) {
		if (jsonArray == null || jsonArray.length() <= 0) {
			Tools.showToast(this, re.getString(R.string.dev_null_title));
			return;
		}
		devStrs = new String[jsonArray.length()];
		devIds = new String[jsonArray.length()];
		for (int j = 0; j < jsonArray.length(); j++) {
			try {
				devStrs[j] = jsonArray.getJSONObject(j).getString("name");
				devIds[j] = jsonArray.getJSONObject(j).getString("devId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each time this screen returns to the foreground, MainActivity's isUpdateSys is called
		// when a MainActivity instance exists.
		if (MainActivity.instance != null) {
			MainActivity.instance.isUpdateSys();
		}
	}

	public void ExitActivity() {
		finish();
		// Leaves with the slide-left pair of animations.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key leaves the same way as the on-screen back button.
			ExitActivity();
		}
		return false;
	}
}
