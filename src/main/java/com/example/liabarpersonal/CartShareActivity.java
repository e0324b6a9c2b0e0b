/*
 * Shows the people a vehicle is shared with as a list that can be pulled down to reload and pulled
 * up to load more, and lets the user end a share. RequestShareCartList posts the logged-in user's
 * mobile, a paging offset (nowSize), devId and the search text to "devManage_userList.do", and
 * SetListViewAdapter either replaces or appends rows in items depending on refreshType. Deleting a
 * row asks for confirmation, then posts that row's mobile and devId to "devManage_delShare.do" and
 * drops the row on success. When loginType is "1", requests are replaced by the bind-mobile
 * dialog.
 */
package com.example.liabarpersonal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrabex.common.base.BaseActivity;
import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.common.view.XListView;
import com.ralrabex.common.widgets.AsyncImageView;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享窗口Activity
 */
public class CartShareActivity extends BaseActivity {
	/**
	 * Set only as the last step of onCreate and cleared in onDestroy. The bind-mobile dialogs in this
	 * class are given this reference rather than `this`.
	 */
	public static CartShareActivity instance = null;
	private Resources re=null;  //多语言资源
	private CustomProgressDialog dialog=null;
	private PopMenuActivity popMenu=null;
	private LinearLayout share_delete_linear=null;
	private AsyncImageView share_item_iv=null;
	private TextView share_imei_tv,share_devName_tv,share_name_tv,share_mobile_tv=null;
	private Button share_search_btn,share_dev_btn=null;
	/**
	 * Public, and sent unchanged as the devId parameter of every list request.
	 */
	public String devId="-1";
	private EditText share_key_et=null;
	private XListView shareList=null;
	private List<JSONObject> items = new ArrayList<JSONObject>();
	/**
	 * Holds the row most recently bound in getView.
	 */
	private JSONObject json=null;
	private ShareAdapter adapter=null;
	/**
	 * When true, the next list request shows the progress dialog; RequestShareCartList resets it
	 * once the dialog is shown.
	 */
	private boolean isSearch=false;
	/**
	 * -1 before any pull, 0 to replace the list, 1 to append to it; also picks which XListView
	 * indicator to stop.
	 */
	private int refreshType=-1;
	/**
	 * Paging offset sent to the server: 0 for a fresh list, the current row count for load more
	 * (20 rows loaded gives nowSize 20).
	 */
	private int nowSize=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart_share);
		re=this.getResources();
		popMenu=new PopMenuActivity();
		shareList=(XListView)this.findViewById(R.id.shareList);  //设置可上拉刷新和下拉刷新的ListView 
		adapter=new ShareAdapter(this);
		share_search_btn=(Button)this.findViewById(R.id.share_search_btn);
		share_dev_btn=(Button)this.findViewById(R.id.share_dev_btn);
		share_key_et=(EditText)this.findViewById(R.id.share_key_et);
		shareList.setPullLoadEnable(true);
		shareList.setAdapter(adapter);
		shareList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// With loginType "1" the pull only stops the spinner, so no request is made.
				if(RalrabexApplication.gAppContext.loginType.equals("1")){
					shareList.stopRefresh();
				} else {
					refreshType = 0;
					 nowSize = 0;
					 RequestShareCartList();
				}
			}
			@Override
			public void onLoadMore() {
				if(RalrabexApplication.gAppContext.loginType.equals("1")){
					shareList.stopLoadMore();
				} else {
					refreshType = 1;
					nowSize = items.size();
					RequestShareCartList();
				}
			}
		});
		share_key_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a search; other actions return false
				// and are left to the default handling.
				if(actionId==EditorInfo.IME_ACTION_SEARCH) {
					isSearch=true;
					refreshType = 0;
					nowSize = 0;
					RequestShareCartList();
					return true;
				}
				return false;
			}
		});
		share_dev_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(RalrabexApplication.gAppContext.loginType.equals("1")){
					Tools.showBindMobileDialog(CartShareActivity.instance);
				} else {
					popMenu.popMenu(share_dev_btn, CartShareActivity.this,4); 
				}
			}
		});
		share_search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(RalrabexApplication.gAppContext.loginType.equals("1")){
					Tools.showBindMobileDialog(CartShareActivity.instance);
				} else {
					isSearch=true;
					refreshType = 0;
					nowSize = 0;
					RequestShareCartList();
				}
			}
		});
		// Set last, so the listeners above see a null instance until onCreate has finished.
		instance=this;
	}
	
	/**
	 * 获取分享车辆列表
	 */
	public void RequestShareCartList() {
		if(RalrabexApplication.gAppContext.loginType.equals("1")){
			Tools.showBindMobileDialog(CartShareActivity.instance);
		} else {
			// Offline, the pending indicator is stopped and nothing is shown to the user.
			if (!Tools.isNetwork(this)) {
				if(refreshType == 0) {
					shareList.stopRefresh();
				} else if(refreshType ==1) {
					shareList.stopLoadMore();
				}
				return;
			}
			// The dialog appears only for the first load or a search, not for pull gestures.
			if(refreshType==-1||isSearch) {  //显示请稍候...对话框
				dialog = Tools.cereateProgressDialog(CartShareActivity.this,re.getString(R.string.share_request_title), 1);
				dialog.show();
				isSearch=false;
			}
			JSONObject shareJson = new JSONObject();
			try {  
				shareJson.put("mobile",RalrabexApplication.gAppContext.username);  //设置请求参数
				shareJson.put("nowSize", nowSize);  
				shareJson.put("devId", devId);  
				// The search text is read on every request, so load more keeps the current filter.
				shareJson.put("searchWord", share_key_et.getText().toString());  
			} catch (JSONException e1) {  
				e1.printStackTrace();  
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(shareJson,"devManage_userList.do"), new ResponseResultHandler<String>(){
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// dialog is null until the first load or search has created one.
					if(dialog != null) {
						dialog.cancel();
					}
		    		try {
						JSONObject resultJson=new JSONObject(t);
						// Only flag "0" updates the list. Any other flag or an unreadable reply
						// stops the list's indicator and shows the request error.
						if(resultJson.getString("flag").equals("0")) { //服务器返回成功
							SetListViewAdapter(resultJson.getJSONArray("results")); 
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(refreshType == 0) {
						shareList.stopRefresh();
					} else if(refreshType ==1) {
						shareList.stopLoadMore();
					}
					Tools.showToast(CartShareActivity.this, re.getString(R.string.request_error_title));
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {  //服务器返回错误
					super.onFailure(t, strMsg);
					if(dialog != null) {
						dialog.cancel();
					}
					if(refreshType == 0) {
						shareList.stopRefresh();
					} else if(refreshType ==1) {
						shareList.stopLoadMore();
					}
					Tools.showToast(CartShareActivity.this, re.getString(R.string.request_error_title));
				}
			});
		}
	}
	
	/**
	 * 设置ListView数据
	 * @param jsonArray 需要显示的数据
	 */
	public void SetListViewAdapter(JSONArray jsonArray) {
		// refreshType 0 clears before adding; 1 appends; -1 appends and leaves both indicators
		// alone.
		if(refreshType == 0) {
			shareList.stopRefresh();
			items.clear();
		} else if(refreshType ==1) {
			shareList.stopLoadMore();
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				// Rows go to the end, and a row that fails to parse is skipped: 3 rows plus an
				// array of 2 with one bad entry gives 4.
				items.add(items.size(), jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();
		// After a replace, the list scrolls back to the first row.
		if(refreshType == 0) {
			shareList.requestFocusFromTouch();
			shareList.setSelection(0);
		}
	}
	
	/**
	 * Asks for confirmation without allowing back-dismissal; confirming passes the same row object
	 * on to CancelShare.
	 */
	private void showShareDialog(final JSONObject row){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(re.getString(R.string.dialog_title));
    	builder.setCancelable(false);
    	builder.setMessage(re.getString(R.string.share_not_title));  
    	builder.setPositiveButton(re.getString(R.string.dialog_confirm_title),  
        		new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss(); 
                CancelShare(row);
            }
	    });
		builder.setNegativeButton(re.getString(R.string.dialog_cancel_title),  
            new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }  
        });
    	Dialog noticeDialog = builder.create();
    	noticeDialog.show();
    }
	
	/**
	 * 取消令其他用户拥有此车辆的使用权限
	 */
	@SuppressLint("NewApi") 
	public void CancelShare(final JSONObject row) {
		// Offline, the request is dropped without any message.
		if (Tools.isNetwork(this)) {
			JSONObject shareJson = new JSONObject();
			try {  
				// Uses the row's own mobile and devId, not the logged-in user's; if a key is
				// missing the error is printed and the request goes out without it.
				shareJson.put("mobile",row.getString("mobile"));  
				shareJson.put("devId", row.getString("devId"));  
			} catch (JSONException e1) {  
				e1.printStackTrace();  
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(shareJson,"devManage_delShare.do"), new ResponseResultHandler<String>(){
			
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						JSONObject json = new JSONObject(t);
						if(json.getString("flag").equals("0")) {
							// The row is removed locally only after the server reports flag "0".
							// A row that a reload has replaced meanwhile is no longer there.
							items.remove(row);
							adapter.notifyDataSetChanged();
							Tools.showToast(CartShareActivity.this, re.getString(R.string.share_cancel_title));
							return;
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Tools.showToast(CartShareActivity.this, re.getString(R.string.share_failure_title));
				}
				
				@Override
				public void onFailure(Throwable t, String strMsg) {  //服务器返回错误
					super.onFailure(t, strMsg);
					Tools.showToast(CartShareActivity.this, re.getString(R.string.share_failure_title));
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// isRefresh[2] is a flag kept in MainActivity; it is cleared once the reload has been
		// started.
		if(MainActivity.instance.isRefresh[2]) {  //判断是否需要刷新此列表
			isSearch=true;
			// Clearing first removes stale rows before the reply arrives.
			items.clear();
			adapter.notifyDataSetChanged();
			nowSize=0;
			RequestShareCartList();
			MainActivity.instance.isRefresh[2]=false;
		}
	}

	@Override
	protected void onDestroy() {
		// Clears instance only if it still points here, so a newer activity keeps its reference.
		if(instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	/**
	 * ListView适配器
	 */
	class ShareAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context mContext;

		public ShareAdapter(Context context) {
			mContext = context;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public Object getItem(int position) {
			// Rows are read straight from items instead of through getItem.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when one is passed in.
			if(convertView==null) {
		        convertView = inflater.inflate(R.layout.cart_share_item, null);
			}
			// The row views are looked up again on every bind and stored in activity fields, so
			// those fields hold the most recently bound row.
			share_imei_tv=(TextView)convertView.findViewById(R.id.share_imei_tv);
			share_devName_tv=(TextView)convertView.findViewById(R.id.share_devName_tv);
			share_name_tv=(TextView)convertView.findViewById(R.id.share_name_tv);
			share_mobile_tv=(TextView)convertView.findViewById(R.id.share_mobile_tv);
			share_item_iv=(AsyncImageView)convertView.findViewById(R.id.share_item_iv);
			share_item_iv.picId=R.drawable.card;
			share_delete_linear=(LinearLayout)convertView.findViewById(R.id.share_delete_linear);
			try {
				json=items.get(position);
				// A missing key stops binding at that field; fields after it keep whatever the
				// recycled view held.
				share_item_iv.setUrl(json.getString("pic"));
				share_imei_tv.setText(json.getString("imei"));
				share_devName_tv.setText(json.getString("devName"));
				share_name_tv.setText(json.getString("userName"));
				share_mobile_tv.setText(json.getString("mobile"));
				// The listener is set again on each bind and reads items at click time for this
				// position.
				share_delete_linear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) { //点击item删除
						showShareDialog(items.get(position));
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
