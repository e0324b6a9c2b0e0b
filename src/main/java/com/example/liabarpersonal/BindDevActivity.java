/*
 * Lists the devices bound to the logged-in user, binds a new device from a 15-character code typed
 * in or filled by a scan, and unbinds a device after the user confirms. RequestDevList runs when
 * the screen opens. Its success sets isSuccess, which switches the bind button from retrying the
 * fetch to binding. All three requests share one progress dialog field and change items, the list
 * behind the inner adapter, then notify the adapter: the fetch replaces the list, a bind appends
 * one row, and an unbind removes a row by position.
 */
package com.example.liabarpersonal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindDevActivity extends Activity{
	private ListView devList = null;
	private Button bind_saoma_btn;
	private Button modify_back_btn = null;
	private Button bind_dev_btn;
	private EditText bind_dev_et = null;
	private Resources re = null;
	/**
	 * One progress dialog shared by every request; starting a new request overwrites it, so a
	 * callback cancels whichever dialog was created last.
	 */
	private CustomProgressDialog dialog = null;
	/**
	 * Rows shown by the adapter; each is a JSON object read for "name" (row text, dialog message)
	 * and "devId" (unbind request).
	 */
	private List<JSONObject> items = new ArrayList<JSONObject>();
	private DevListAdapter adapter = null;
	/**
	 * Becomes true only after a list fetch returns flag "0" and is never set back to false.
	 */
	private boolean isSuccess = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_dev);
		re = this.getResources();
		devList = (ListView)findViewById(R.id.devList);
		bind_saoma_btn = (Button)findViewById(R.id.bind_saoma_btn);
		modify_back_btn = (Button)findViewById(R.id.modify_back_btn);
		bind_dev_btn = (Button)findViewById(R.id.bind_dev_btn);
		bind_dev_et = (EditText)findViewById(R.id.bind_dev_et);
		
		adapter = new DevListAdapter(BindDevActivity.this);
		devList.setAdapter(adapter);
		
		bind_saoma_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Request code 0; onActivityResult does not check the code and takes any
				// successful result as the scanned value.
				Intent openCameraIntent = new Intent(BindDevActivity.this, CaptureActivity.class);  
	               startActivityForResult(openCameraIntent, 0);  
				// When this activity is hosted inside a parent activity, the transition has to be
				// applied to the parent to take effect.
				if (getParent() != null) {  
					getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out); 
				}else{
					BindDevActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);  
				}  
			}
		});
		
		modify_back_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ExitActivity();
			}
		});
		
		bind_dev_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Until the device list has loaded, the button retries the fetch instead of
				// binding. Once loaded, input of exactly 15 characters binds and any other length,
				// e.g. 14, only shows a hint.
				if (isSuccess) {
					if (bind_dev_et.getText().toString().length() != 15) {
						Tools.showToast(BindDevActivity.this, re.getString(R.string.bind_dev_input_ts));
					}else if (bind_dev_et.getText().toString().length() == 15) {
						bindDev();
					}
				}else{
					RequestDevList();
				}
				
				
			}
		});
		
		// First fetch of the bound devices as the screen opens.
		RequestDevList();
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        // A cancelled scan leaves the input untouched; on success the "result" extra replaces
        // whatever was typed.
        if (resultCode == RESULT_OK) {  
            Bundle bundle = data.getExtras();  
            String scanResult = bundle.getString("result");  
            bind_dev_et.setText(scanResult);
        }  
    }  
	
	/************************* 绑定设备 ***************************/
	public void bindDev(){
		// Without a network connection the method returns silently, with no dialog and no message.
		if (Tools.isNetwork(this)) {
			dialog = Tools.cereateProgressDialog(this, re.getString(R.string.bind_dev_request_ts), 1);
			dialog.show();
			JSONObject bindJson = new JSONObject();
			try {
				// The bind request identifies the user by username under the "mobile" key, plus
				// the code from the input field.
				bindJson.put("mobile", RalrabexApplication.gAppContext.username);
				bindJson.put("imei", bind_dev_et.getText().toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost(); 
			post.post(Tools.getURL2(bindJson, "dev/bindDev.do"), new ResponseResultHandler<String>(){
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (dialog != null) {
						dialog.cancel();
					}
					try {
						JSONObject resultJson = new JSONObject(t);
						String resultCord = resultJson.getString("flag");
						// Each flag value has its own toast; any value other than "0" to "3" falls
						// to the generic failure message.
						if (resultCord.equals("0")) {
							//绑定成功
							bind_dev_et.setText("");
							// The new row is built from the response's devId and name and appended
							// locally, so the whole list is not fetched again.
							JSONObject bindJson = new JSONObject();
							bindJson.put("devId", resultJson.getString("devId"));
							bindJson.put("name", resultJson.getString("name"));
							items.add(bindJson);
							adapter.notifyDataSetChanged();
							Tools.showToast(BindDevActivity.this, re.getString(R.string.bind_dev_success_title));
						}else if (resultCord.equals("1")) {
							//重复绑定
							Tools.showToast(BindDevActivity.this, re.getString(R.string.bind_dev_reBind_title));
						}else if (resultCord.equals("2")) {
							//绑定失败
							Tools.showToast(BindDevActivity.this, re.getString(R.string.bind_mobile_failure_ts2));
						}else if (resultCord.equals("3")){
							//设备号为空
							Tools.showToast(BindDevActivity.this, re.getString(R.string.bind_dev_devNull_title));
						}else{
							//绑定失败
							Tools.showToast(BindDevActivity.this, re.getString(R.string.bind_dev_failure_title));
						}
						
					} catch (JSONException e) {
						// A malformed response or missing key is only logged; the dialog is
						// already cancelled, so the user sees no message.
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if (dialog != null) {
						dialog.cancel();
					}
					Tools.showToast(BindDevActivity.this, re.getString(R.string.bind_mobile_failure_ts1));
				}
			});
		}
	}
	
	/********************** 解绑设备 **********************/
	public void unBindDev(final int position){
		if (Tools.isNetwork(this)) {
			dialog = Tools.cereateProgressDialog(this, re.getString(R.string.bind_unBind_request_ts), 1);
			dialog.show();
			JSONObject unBindJson = new JSONObject();
			try {
				// Unlike bind and list, which send the username as "mobile", unbind identifies the
				// user by userId.
				unBindJson.put("userId", RalrabexApplication.gAppContext.userId);
				unBindJson.put("devId", items.get(position).getString("devId"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost(); 
			post.post(Tools.getURL2(unBindJson, "dev/unBindDev.do"), new ResponseResultHandler<String>(){
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (dialog != null) {
						dialog.cancel();
					}
					try {
						JSONObject resultJson = new JSONObject(t);
						if (resultJson.getString("flag").equals("0")) {
							//解绑成功
							items.remove(position);
							adapter.notifyDataSetChanged();
							Tools.showToast(BindDevActivity.this, re.getString(R.string.bind_unBind_success_ts));
						}else{
							//解绑失败
							Tools.showToast(BindDevActivity.this, re.getString(R.string.bind_unBind_failure_ts));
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
					//解绑失败
					Tools.showToast(BindDevActivity.this, re.getString(R.string.bind_unBind_failure_ts));
				}
			});
		}
	}
	
	/******************** 获取设备列表 *******************/
	public void RequestDevList(){
		if (Tools.isNetwork(this)) {
			dialog = Tools.cereateProgressDialog(this, re.getString(R.string.cart_request_list_title), 1);
			dialog.show();
			JSONObject devJson = new JSONObject();
			try {
				devJson.put("mobile", RalrabexApplication.gAppContext.username);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost(); 
			// Built with getURL rather than getURL2, the helper the bind and unbind paths use.
			post.post(Tools.getURL(devJson, "devManage_uList.do"), new ResponseResultHandler<String>(){
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (dialog != null) {
						dialog.cancel();
					}
					try {
						JSONObject resultJson = new JSONObject(t);
						if (resultJson.getString("flag").equals("0")) {
							//请求数据成功
							isSuccess = true;
							// Only flag "0" marks the list as loaded; the "results" array then
							// replaces the current rows.
							SetListViewAdapter(resultJson.getJSONArray("results"));
						}else{
							//请求设备列表失败
							Tools.showToast(BindDevActivity.this, re.getString(R.string.request_error_title));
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
					//请求设备列表失败
					Tools.showToast(BindDevActivity.this, re.getString(R.string.request_error_title));
				}
			});
		}
	}
	
	public void SetListViewAdapter(JSONArray jsonArray){
		// Clearing first makes each successful fetch a full replacement. An element that is not a
		// JSON object is logged and skipped, so the list can be shorter than the array.
		items.clear();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				items.add(items.size(), jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Non-cancelable, so only the confirm or cancel button closes it; the message ends with the
	 * row's name in quotes followed by a question mark.
	 */
	public void showUnBindDialog(final int position){
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(re.getString(R.string.dialog_title));
			builder.setCancelable(false);
			builder.setMessage(re.getString(R.string.bind_unBind_dialog_ts)+"'"+items.get(position).getString("name")+"' ?");
			builder.setPositiveButton(re.getString(R.string.dialog_confirm_title),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					//解绑设备
					unBindDev(position);
				}
			});
			
			builder.setNegativeButton(re.getString(R.string.dialog_cancel_title), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			Dialog noticeDialog = builder.create();
			noticeDialog.show();	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/************** 退出当前界面 ****************/
	public void ExitActivity(){
		// The slide-left animation is set right after finish so it applies to this screen's
		// closing transition.
		this.finish();
		this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing the back key leaves through ExitActivity; the method returns false for every
		// key.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ExitActivity();
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Reads the outer items list directly, so any change to items must be followed by
	 * notifyDataSetChanged for the rows to update.
	 */
	class DevListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;
		public DevListAdapter(Context context) {
			super();
			this.mContext = context;
			inflater = (LayoutInflater) mContext
			                              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}
		public int getCount() {
			return items.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change when an earlier row is removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused, and the layout is inflated only when none is
			// supplied.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.bind_dev_item, null);
			}
			ImageView unBindDevIv = (ImageView) convertView.findViewById(R.id.unBindDevIv);
			TextView devNameTv = (TextView) convertView.findViewById(R.id.devNameTv);
			
			try {
				devNameTv.setText(items.get(position).getString("name"));
				// The listener is set again on every call, so a recycled row's button opens the
				// dialog for its current position, not the position it was first built for.
				unBindDevIv.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						showUnBindDialog(position);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
	}
}
