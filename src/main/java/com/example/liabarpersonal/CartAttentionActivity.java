/*
 * Shows a paged, searchable list of shared devices loaded from the server with
 * devManage_shareList.do, and lets the user remove one entry with devManage_delShare.do after a
 * confirmation. Pull-to-refresh, load-more, keyword search and onResume all call
 * RequestAttentionCartList, and they steer it through the shared fields refreshType, nowSize and
 * isSearch. A successful reply goes to SetListViewAdapter, which fills items, and AttentionAdapter
 * draws its rows from items. When loginType is "1", no request is sent: either the list's
 * indicator is stopped or the bind-mobile dialog is shown.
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
 * Holds the single live screen so the click handlers can pass it to Tools.showBindMobileDialog. It
 * is set at the end of onCreate, before any handler can fire, and cleared in onDestroy.
 */
@SuppressLint("NewApi")
public class CartAttentionActivity extends BaseActivity
{
	public static CartAttentionActivity instance = null;
	
	/**
	 * Cached in onCreate and used for every string and color lookup, including inside the network
	 * callbacks.
	 */
	private Resources re = null;
	/**
	 * Shown only for a first load or a search. Both callbacks cancel it when it is non-null, so a
	 * later reply may cancel an already-closed dialog.
	 */
	private CustomProgressDialog dialog = null;
	private PopMenuActivity popMenu = null;
	private Button attention_search_btn = null;
	private Button attention_status_btn = null;
	private LinearLayout attention_delete_linear = null;	
	/**
	 * Each of these row views is reassigned on every getView call, so each holds only the most
	 * recently bound row's view.
	 */
	private AsyncImageView attention_item_iv = null;
	private TextView attention_name_tv;
	private TextView attention_mobile_tv;
	private TextView attention_imei_tv;	
	private TextView attention_carNum_tv;	
	private TextView attention_status_tv;	
	private EditText attention_key_et = null;
	private XListView attentionList = null;
	/**
	 * Backs the adapter. A refresh replaces its contents, load-more appends to it, and a confirmed
	 * cancel removes a single object from it.
	 */
	private List<JSONObject> items = new ArrayList<JSONObject>();
	/**
	 * Set to the row currently being bound in getView; nothing else reads it.
	 */
	private JSONObject json = null;	
	private AttentionAdapter adapter = null;
	/**
	 * When true, the next request shows the progress dialog, and RequestAttentionCartList then
	 * resets the flag to false.
	 */
	private boolean isSearch = false;
	
	/**
	 * -1 until the first pull or search, 0 to replace the list from the start, 1 to append. It
	 * picks which XListView indicator gets stopped and whether items is cleared.
	 */
	private int refreshType = -1;
	/**
	 * Sent to the server as the offset. For example, with 20 rows loaded, load-more sends 20 and a
	 * refresh sends 0.
	 */
	private int nowSize = 0;
	/**
	 * Sent as the status filter in every list request.
	 */
	public int status = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart_attention);
		re = this.getResources();		
		popMenu = new PopMenuActivity();
		attentionList = (XListView)findViewById(R.id.attentionList);
		
		adapter = new AttentionAdapter(this);
		attention_search_btn = (Button)findViewById(R.id.attention_search_btn);
		attention_status_btn = (Button)findViewById(R.id.attention_status_btn);
		attention_key_et = (EditText)findViewById(R.id.attention_key_et);
		attentionList.setPullLoadEnable(true);
		attentionList.setAdapter(adapter);
		attentionList.setXListViewListener(new XListView.IXListViewListener() 
		{
			@Override
			public void onRefresh() 
			{
				// A login type of "1" sends no request and only stops the pull indicator, so the
				// gesture doesn't spin forever.
				if(RalrabexApplication.gAppContext.loginType.equals("1"))
				{
					attentionList.stopRefresh();
				}
				else
				{
					refreshType = 0;
					nowSize = 0;
					RequestAttentionCartList();
				}
			}

			@Override
			public void onLoadMore() 
			{
				if(RalrabexApplication.gAppContext.loginType.equals("1"))
				{
					attentionList.stopLoadMore();
				}
				else
				{
					refreshType = 1;
					nowSize = items.size();
					RequestAttentionCartList();
				}
			}
		});
		
		attention_key_et.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) 
			{
				// Only the keyboard's search action starts a search. Returning false for other
				// actions leaves them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) 
				{
					isSearch = true;
					refreshType = 0;
					nowSize = 0;
					RequestAttentionCartList();
					return true;
				}
				return false;
			}
		});	
		
		attention_status_btn.setOnClickListener(new Button.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				if(RalrabexApplication.gAppContext.loginType.equals("1"))
				{
					Tools.showBindMobileDialog(instance);
				}
				else
				{
					// For other login types, hands the button and this screen to popMenu with mode
					// 1.
					popMenu.popMenu(attention_status_btn, CartAttentionActivity.this, 1);
				}
			}
		});
		
		attention_search_btn.setOnClickListener(new Button.OnClickListener() 
		{
		    @SuppressLint("NewApi")
			@Override
		    public void onClick(View arg0)
		    {	
		    	if(RalrabexApplication.gAppContext.loginType.equals("1"))
				{
					Tools.showBindMobileDialog(instance);
				}
		    	else
				{
					isSearch = true;
					refreshType = 0;
					nowSize = 0;
					RequestAttentionCartList();
				}
		    }
		});
		// Set last; the handlers above can only run after onCreate returns.
		instance = this;
	}
	
	public void RequestAttentionCartList()
	{	
		// The same login and network checks are repeated here because onResume calls this method
		// directly. Offline, only the indicator is stopped and no message is shown.
		if(RalrabexApplication.gAppContext.loginType.equals("1"))
		{
			Tools.showBindMobileDialog(instance);
		}
		else if(Tools.isNetwork(this) == false)
		{
			if(refreshType == 0)
			{
				attentionList.stopRefresh();
			}
			else if(refreshType == 1)
			{
				attentionList.stopLoadMore();
			}
		}
		else
		{		
			// Pull gestures have their own indicator, so the dialog is used only for the first
			// load (-1) or a search. Clearing isSearch keeps later pulls from showing it.
			if(refreshType == -1 || isSearch)
			{	
				dialog = Tools.cereateProgressDialog(this, re.getString(R.string.guanzhu_request_title), 1);
				dialog.show();	
				isSearch = false;
			}			
			JSONObject attentionJson = new JSONObject();
			try 
			{	
				attentionJson.put("mobile", RalrabexApplication.gAppContext.username);
				attentionJson.put("nowSize", nowSize);
				attentionJson.put("status", status);
				// The current text is sent on every call, so refresh and load-more keep the active
				// keyword.
				attentionJson.put("searchWord", attention_key_et.getText().toString());
			} 
			catch (JSONException e1) 
			{
				e1.printStackTrace();
			}
			
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(
					Tools.getURL(attentionJson, "devManage_shareList.do"), 
					new ResponseResultHandler<String>()
					{
						@Override
						public void onSuccess(String t) 
						{
							super.onSuccess(t);	
							// The dialog can be null when only pull requests have run so far.
							if(dialog != null)
								dialog.cancel();							
							try 
							{
								JSONObject resultJson = new JSONObject(t);
								// Only flag "0" updates the list. Any other flag or an unreadable
								// reply stops the list's indicator and shows the request error.
								if(resultJson.getString("flag").equals("0"))
								{	
									SetListViewAdapter(resultJson.getJSONArray("results"));
									return;
								}
							} 
							catch (JSONException e) 
							{
								e.printStackTrace();
							}
							// Reached when the flag is not "0" or when the reply can't be parsed.
							if(refreshType == 0)
							{
								attentionList.stopRefresh();
							}
							else if(refreshType == 1)
							{
								attentionList.stopLoadMore();
							}
							Tools.showToast(CartAttentionActivity.this, re.getString(R.string.request_error_title));
						}
						
						@Override
						public void onFailure(Throwable t, String strMsg) 
						{
							super.onFailure(t, strMsg);	
							if(dialog != null)
								dialog.cancel();
							if(refreshType == 0)
							{
								attentionList.stopRefresh();
							}
							else if(refreshType == 1)
							{
								attentionList.stopLoadMore();
							}
							Tools.showToast(CartAttentionActivity.this, re.getString(R.string.request_error_title));
						}
					});
		}
	}
	
	/**
	 * Stops the matching indicator and clears items only on a refresh, then appends every row.
	 * With refreshType -1 it neither stops an indicator nor clears, which relies on the caller
	 * having emptied items first. Entries that aren't objects are skipped.
	 */
	public void SetListViewAdapter(JSONArray jsonArray)
	{	
		if(refreshType == 0)
		{
			attentionList.stopRefresh();
			items.clear();
		}
		else if(refreshType == 1)
		{
			attentionList.stopLoadMore();
		}		
		for(int i=0; i<jsonArray.length(); i++)
		{
			try 
			{
				items.add(items.size(), jsonArray.getJSONObject(i));
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();
		if(refreshType == 0)
		{
			// After a refresh, the list jumps back to the first row.
			attentionList.requestFocusFromTouch();
			attentionList.setSelection(0);
		}
	}
	
	/**
	 * A non-cancelable confirmation. Only the positive button goes on to CancelAttention, passing
	 * both the id and the row object to remove.
	 */
	private void showNoticeDialog(final String devId, final JSONObject row)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(re.getString(R.string.dialog_title));
		builder.setCancelable(false);
		builder.setMessage(re.getString(R.string.guanzhu_operation_title));
		builder.setPositiveButton(re.getString(R.string.dialog_confirm_title), 
			new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog,int which) 
				{
					dialog.dismiss();
					CancelAttention(devId, row);
				}
			});

		builder.setNegativeButton(re.getString(R.string.dialog_cancel_title), 
			new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog,int which) 
				{
					dialog.dismiss();
				}
			});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}
	
	@SuppressLint("NewApi")
	public void CancelAttention(final String devId, final JSONObject row)
	{
		// When offline, nothing is sent and nothing is shown.
		if(Tools.isNetwork(this) == false)
		{
		}
		else
		{			
			JSONObject attentionJson = new JSONObject();
			try 
			{	
				attentionJson.put("mobile", RalrabexApplication.gAppContext.username);
				attentionJson.put("devId", devId);
			} 
			catch (JSONException e1) 
			{
				e1.printStackTrace();
			}
			
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(
					Tools.getURL(attentionJson, "devManage_delShare.do"), 
					new ResponseResultHandler<String>()
					{
						@Override
						public void onSuccess(String t) 
						{
							super.onSuccess(t);
							try 
							{
								JSONObject resultJson = new JSONObject(t);
								// Any other flag, a parse error or a failure falls through to the
								// error toast and leaves the list unchanged.
								if(resultJson.getString("flag").equals("0"))
								{	
									// Deletes the tapped row locally, instead of reloading the list.
									// A row that a reload has replaced meanwhile is no longer there.
									items.remove(row);									
									adapter.notifyDataSetChanged();
									Tools.showToast(CartAttentionActivity.this, re.getString(R.string.guanzhu_cancel_title));
									return;
								}
							} 
							catch (JSONException e) 
							{
								e.printStackTrace();
							}
							Tools.showToast(CartAttentionActivity.this, re.getString(R.string.guanzhu_error_title));
						}
						
						@Override
						public void onFailure(Throwable t, String strMsg) 
						{
							super.onFailure(t, strMsg);							
							Tools.showToast(CartAttentionActivity.this, re.getString(R.string.guanzhu_error_title));
						}
					});
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();	
		// A true isRefresh[1] forces a full reload from an empty list with the progress dialog,
		// and the flag is then reset so the next resume doesn't reload again. refreshType is not
		// changed here.
		if(MainActivity.instance.isRefresh[1] == true)
		{
			isSearch = true;
			items.clear();
			adapter.notifyDataSetChanged();
			nowSize = 0;
			RequestAttentionCartList();
			MainActivity.instance.isRefresh[1] = false;
		}
	}

	@Override
	protected void onDestroy()
	{
		// Cleared only when this screen still owns the field, so a newer instance keeps its
		// reference.
		if(instance == this)
		{
			instance = null;
		}
		super.onDestroy();
	}

	class AttentionAdapter extends BaseAdapter 
	{
		private Context mContext;
		private LayoutInflater inflater;

		public AttentionAdapter(Context context) 
		{
			mContext = context;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			// The row count follows items, so notifyDataSetChanged must follow every change to it.
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Row data is read directly from items by position instead of through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) 
		{
			// Recycled views are reused, so every field below must be rewritten for each position.
			if (view == null)
			{
				view = inflater.inflate(R.layout.cart_attention_item, null);
			}
			
			attention_imei_tv = (TextView)view.findViewById(R.id.attention_imei_tv);
			attention_carNum_tv = (TextView)view.findViewById(R.id.attention_carNum_tv);
			attention_status_tv = (TextView)view.findViewById(R.id.attention_status_tv);
			attention_name_tv = (TextView)view.findViewById(R.id.attention_name_tv);
			attention_mobile_tv = (TextView)view.findViewById(R.id.attention_mobile_tv);			
			attention_item_iv = (AsyncImageView)view.findViewById(R.id.attention_item_iv);
			// Assigned before setUrl is called below.
			attention_item_iv.picId = R.drawable.card;
			
			attention_delete_linear = (LinearLayout)view.findViewById(R.id.attention_delete_linear);
			// A fresh listener is attached on each bind and captures this call's position,
			// replacing the one left by the view's earlier row.
			attention_delete_linear.setOnClickListener(new LinearLayout.OnClickListener() 
			{
			    @Override
			    public void onClick(View arg)
			    {
			    	try 
			    	{
						// use this row's item, not the last one bound
						showNoticeDialog(items.get(position).getString("devId"), items.get(position));
					} 
			    	catch (JSONException e) 
					{
						e.printStackTrace();
					}
			    }
			});	
			
			// A missing key throws at that field. Fields set before it show this row's data, while
			// later ones keep the recycled view's old values.
			try 
			{
				json = items.get(position);				
				attention_item_iv.setUrl(json.getString("pic"));
				attention_imei_tv.setText(json.getString("imei"));
				attention_carNum_tv.setText(json.getString("carNum"));
				attention_name_tv.setText(json.getString("devName"));
				attention_mobile_tv.setText(json.getString("mobile"));
				
				// Status "0", "1" and "2" each pick a label and color. Any other value leaves the
				// status text from the view's previous row.
				if(json.getString("status").equals("0"))
				{
					attention_status_tv.setText(re.getString(R.string.dev_status_wjh_title));
					attention_status_tv.setTextColor(re.getColor(R.color.dev_status_wjh_color));
				}
				else if(json.getString("status").equals("1"))
				{
					attention_status_tv.setText(re.getString(R.string.dev_status_zc_title));
					attention_status_tv.setTextColor(re.getColor(R.color.dev_status_zc_color));
				}
				else if(json.getString("status").equals("2"))
				{
					attention_status_tv.setText(re.getString(R.string.dev_status_sx_title));
					attention_status_tv.setTextColor(re.getColor(R.color.dev_status_sx_color));
				}				
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			return view;
		}
	}	
}
