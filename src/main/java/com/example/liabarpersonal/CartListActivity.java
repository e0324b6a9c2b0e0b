/*
 * Shows a paged, pull-to-refresh list of devices loaded from a server, with keyword search, a
 * status filter, a detail page and device sharing. RequestCartList builds its request from
 * refreshType, nowSize, status and the search text, and its success callback passes the results
 * array to SetListViewAdapter, which replaces or appends rows in items and redraws the adapter.
 * RequestDevList fills devStrs and devIds through SaveDev, with an "all" entry first. Each row's
 * click handlers record updateRow so updateList can later write a new name into it. A loginType of
 * "1" switches to a different endpoint without paging and blocks sharing.
 */
package com.example.liabarpersonal;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
 * 设备列表
 * 
 */
public class CartListActivity extends BaseActivity
{

	/**
	 * Cached in onCreate and used for every string and color lookup, including those in response
	 * callbacks.
	 */
	private Resources re = null;
	/**
	 * One reference shared by all requests; each callback cancels whichever dialog the field holds
	 * when the response arrives.
	 */
	private CustomProgressDialog dialog = null;
	private PopMenuActivity popMenu = null;
	/**
	 * These row views are reassigned by getView on every bind, so outside getView they refer to
	 * the row bound most recently.
	 */
	private Button cart_share_btn = null;
	private AsyncImageView cart_item_iv = null;
	private LinearLayout car_carId_linear = null;
	private TextView cart_carModel_tv = null;
	private EditText cart_key_et = null;
	private LinearLayout dev_linear, car_linear, car_model_linear, car_brand_linear, car_sim_linear;
	private TextView cart_imei_tv, cart_status_tv, cart_name_tv, cart_carId_tv, cart_brand_tv, cart_sim_tv;
	private LinearLayout cart_detail_linear;
	private Button cart_search_btn, car_detail_btn, cart_status_btn;
	private XListView cartList = null;
	/**
	 * Backing rows for the adapter: a refresh or search clears them, a load-more appends, and
	 * getView reads them by position.
	 */
	private List<JSONObject> items = new ArrayList<JSONObject>();
	/**
	 * Scratch reference used by getView for the row it is binding.
	 */
	private JSONObject json = null;
	private CartListAdapter adapter = null;
	/**
	 * Parallel arrays filled by SaveDev, null until a non-empty list arrives; index 0 holds the
	 * "all" label with id "-1" and the devices follow from index 1.
	 */
	public String[] devStrs = null, devIds = null; // -1代表总设备
	/**
	 * Forces the progress dialog on the next RequestCartList and is cleared as soon as that dialog
	 * is shown.
	 */
	private boolean isSearch = false; // 是否搜索
	/**
	 * When true, RequestDevList shows a progress dialog and gives up if there is no network;
	 * SaveDev resets it to false.
	 */
	public boolean isDialog = false; // 是否显示加载
	public boolean isPop = false;
	/**
	 * refreshType is -1 for the first load, 0 for refresh or search and 1 for load-more; nowSize
	 * is the offset sent to the server.
	 */
	private int refreshType = -1, nowSize = 0; // 0代表刷新，1代表加载更多
	/**
	 * Sent as the status filter in loginType "0" requests; -1 is the default value.
	 */
	public int status = -1; // 设备状态查询条件
	public static CartListActivity instance = null;
	/**
	 * Row whose detail page was opened last, set by the row click handlers and read by updateList.
	 */
	private JSONObject updateRow = null;
	public String updateDevName = ""; // 要修改的设备名称

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart_list);

		re = this.getResources();

		popMenu = new PopMenuActivity();

		cartList = (XListView) findViewById(R.id.cartList);
		adapter = new CartListAdapter(this);
		cart_search_btn = (Button) findViewById(R.id.cart_search_btn);
		cart_key_et = (EditText) findViewById(R.id.cart_key_et);
		// Pull-to-refresh and load-more both end in RequestCartList, with refreshType telling
		// SetListViewAdapter whether to replace or append.
		cartList.setPullLoadEnable(true);
		cartList.setAdapter(adapter);

		cartList.setXListViewListener(new XListView.IXListViewListener()
		{

			@Override
			public void onRefresh()
			{
				// Resetting the offset to 0 asks for the first page, and refreshType 0 makes
				// SetListViewAdapter clear the old rows first.
				refreshType = 0;
				nowSize = 0;
				RequestCartList();
			}

			@Override
			public void onLoadMore()
			{

				// The loginType "1" request sends no offset, so once rows are shown there is no
				// further page and only the footer is stopped.
				if (RalrabexApplication.gAppContext.loginType.equals("1") && items.size() > 0)
				{
					cartList.stopLoadMore();
				} else
				{
					refreshType = 1;
					// The offset is the row count so far: with 20 rows loaded the request asks
					// from 20 and the new rows are appended after them.
					nowSize = items.size();
					RequestCartList();
				}
			}
		});

		// Row taps are handled by the listeners that getView attaches to each row's detail area
		// and buttons.
		cartList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3)
			{

			}
		});

		cart_key_et.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// The keyboard search action does the same as the search button: a first-page
				// request with the progress dialog.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					// 开始搜索
					isSearch = true;
					refreshType = 0;
					nowSize = 0;
					RequestCartList();
					return true;
				}
				return false;
			}
		});

		// 设备状态筛选
		cart_status_btn = (Button) findViewById(R.id.cart_status_btn);
		cart_status_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				popMenu.popMenu(cart_status_btn, CartListActivity.this, 0);
			}
		});

		cart_search_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				isSearch = true;
				refreshType = 0;
				nowSize = 0;
				RequestCartList();
			}
		});

		// First load runs with refreshType -1, so it shows the dialog; the device list request
		// starts at the same time and uses the same dialog field.
		RequestCartList();
		RequestDevList();

		instance = this;
	}

	/**
	 * 请求设备列表数据
	 * 
	 */
	public void RequestCartList()
	{
		// Offline, only a running pull indicator is stopped; the first load (-1) sends nothing and
		// shows no message.
		if (!Tools.isNetwork(this))
		{
			if (refreshType == 0)
			{
				cartList.stopRefresh();
			} else if (refreshType == 1)
			{
				cartList.stopLoadMore();
			}
		} else
		{
			// The dialog appears only for the first load or a search, because pull gestures
			// already show the list's own indicator.
			if (refreshType == -1 || isSearch)
			{
				dialog = Tools.cereateProgressDialog(CartListActivity.this, re.getString(R.string.cart_request_title), 1);
				dialog.show();
				isSearch = false;
			}

			JSONObject cartJson = new JSONObject();
			String requestUrl = null;
			try
			{
				// loginType "0" sends user, offset, status filter and search word; any other value
				// sends the stored userId as devId to a different URL with no paging or filter.
				if (RalrabexApplication.gAppContext.loginType.equals("0"))
				{
					cartJson.put("userId", RalrabexApplication.gAppContext.userId);
					cartJson.put("nowSize", nowSize);// 已经加载过的数据条数
					cartJson.put("status", status);
					cartJson.put("searchWord", cart_key_et.getText().toString());
					requestUrl = Tools.getURL(cartJson, "devManage_newList.do");
				} else
				{
					cartJson.put("devId", RalrabexApplication.gAppContext.userId);
					requestUrl = Tools.getURL2(cartJson, "dev/list.do");
				}

			} catch (JSONException e1)
			{
				e1.printStackTrace();
			}

			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(requestUrl, new ResponseResultHandler<String>()
			{

				@Override
				public void onSuccess(String t)
				{
					super.onSuccess(t);
					if (dialog != null)
					{
						dialog.cancel();
					}
					try
					{
						JSONObject resultJson = new JSONObject(t);
						// A missing "flag" or "results" key throws and lands in the catch below,
						// which behaves like a failure flag.
						if (resultJson.getString("flag").equals("0"))
						{
							SetListViewAdapter(resultJson.getJSONArray("results"));
						} else
						{
							// A non-zero flag leaves the rows unchanged but must still end the
							// refresh or load-more indicator and show the request error.
							if (refreshType == 0)
							{
								cartList.stopRefresh();
							} else if (refreshType == 1)
							{
								cartList.stopLoadMore();
							}
							Tools.showToast(CartListActivity.this, re.getString(R.string.request_error_title));
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
						// An unreadable reply is handled like a non-zero flag.
						if (refreshType == 0)
						{
							cartList.stopRefresh();
						} else if (refreshType == 1)
						{
							cartList.stopLoadMore();
						}
						Tools.showToast(CartListActivity.this, re.getString(R.string.request_error_title));
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg)
				{
					super.onFailure(t, strMsg);
					if (dialog != null)
					{
						dialog.cancel();
					}

					if (refreshType == 0)
					{
						cartList.stopRefresh();
					} else if (refreshType == 1)
					{
						cartList.stopLoadMore();
					}
					Tools.showToast(CartListActivity.this, re.getString(R.string.request_error_title));
				}
			});
		}
	}

	/**
	 * 设置ListView
	 * 
	 * @param jsonArray
	 */
	public void SetListViewAdapter(JSONArray jsonArray)
	{
		// Only refresh (0) clears before appending; the first load (-1) appends to the empty list
		// and stops no indicator, since none was started.
		if (refreshType == 0)
		{
			cartList.stopRefresh();
			items.clear();
		} else if (refreshType == 1)
		{
			cartList.stopLoadMore();
		}

		for (int i = 0; i < jsonArray.length(); i++)
		{
			try
			{
				// Elements that cannot be read as objects are skipped, so items can grow by fewer
				// rows than the array holds.
				items.add(items.size(), jsonArray.getJSONObject(i));
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		adapter.notifyDataSetChanged();
		// Only a refresh jumps back to the top; a load-more keeps the scroll position so the
		// appended rows follow the old ones.
		if (refreshType == 0)
		{
			cartList.requestFocusFromTouch();
			cartList.setSelection(0);
		}
	}

	/**
	 * 查询设备列表
	 * 
	 */
	public void RequestDevList()
	{
		// loginType "1" sends no request at all, so devStrs and devIds stay as they were, null if
		// never filled.
		if (!RalrabexApplication.gAppContext.loginType.equals("1"))
		{
			// Without isDialog the request is sent without a network check and without a dialog.
			if (isDialog)
			{
				if (!Tools.isNetwork(this))
				{
					return;
				}
				dialog = Tools.cereateProgressDialog(this, re.getString(R.string.cart_request_list_title), 1);
				dialog.show();
			}

			JSONObject devJson = new JSONObject();
			try
			{
				devJson.put("mobile", RalrabexApplication.gAppContext.username);
			} catch (JSONException e1)
			{
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(devJson, "devManage_uList.do"), new ResponseResultHandler<String>()
			{
				@Override
				public void onSuccess(String t)
				{
					super.onSuccess(t);
					if (dialog != null)
					{
						dialog.cancel();
					}
					try
					{
						JSONObject resultJson = new JSONObject(t);
						// A non-zero flag is ignored without a message, keeping the previous
						// device arrays.
						if (resultJson.getString("flag").equals("0"))
						{
							// 保存设备列表选择
							SaveDev(resultJson.getJSONArray("results"));
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg)
				{
					super.onFailure(t, strMsg);
					if (dialog != null)
					{
						dialog.cancel();
					}
				}
			});
		}
	}

	/**
	 * 添加共享
	 * 
	 * @param mPopupWindow
	 */
	public void AddShare(String shareDevId, String shareMobile, final PopupWindow mPopupWindow)
	{
		// Offline, the share is dropped without any message and the popup stays open.
		if (!Tools.isNetwork(CartListActivity.this))
		{
			return;
		}
		dialog = Tools.cereateProgressDialog(CartListActivity.this, re.getString(R.string.cart_share_title), 0);
		dialog.show();

		JSONObject shareJson = new JSONObject();
		try
		{
			shareJson.put("devId", shareDevId);
			shareJson.put("mobile", shareMobile);
			// mobile is the number to share with and mobile2 is the logged-in user's name.
			shareJson.put("mobile2", RalrabexApplication.gAppContext.username);
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		HttpRequestHandlerPost post = new HttpRequestHandlerPost();
		post.post(Tools.getURL(shareJson, "devManage_addShare.do"), new ResponseResultHandler<String>()
		{
			@Override
			public void onSuccess(String t)
			{
				super.onSuccess(t);
				if (dialog != null)
				{
					dialog.cancel();
				}

				try
				{
					JSONObject result = new JSONObject(t);
					String resultCord = result.getString("flag");

					// Flag "0" and "2" close the popup after their message; "1" shows its message
					// and keeps the popup open; any other flag only closes the progress dialog.
					if (resultCord.equals("0"))
					{
						Tools.showToast(CartListActivity.this, re.getString(R.string.cart_share_success_title));
						if (mPopupWindow != null)
						{
							mPopupWindow.dismiss();
						}
					} else if (resultCord.equals("1"))
					{
						Tools.showToast(CartListActivity.this, re.getString(R.string.cart_register_title));
					} else if (resultCord.equals("2"))
					{
						Tools.showToast(CartListActivity.this, re.getString(R.string.cart_share_repeat_title));
						if (mPopupWindow != null)
						{
							mPopupWindow.dismiss();
						}
					}

				} catch (JSONException e)
				{
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg)
			{
				super.onFailure(t, strMsg);
				if (dialog != null)
				{
					dialog.cancel();
				}
				Tools.showToast(CartListActivity.this, re.getString(R.string.cart_share_failure_title));
			}
		});
	}

	/**
	 * 保存设备数据
	 * 
	 * @param jsonArray
	 */
	public void SaveDev(JSONArray jsonArray)
	{
		// Cleared before the result check so later RequestDevList calls run without a dialog even
		// when the list came back empty.
		isDialog = false;
		if (jsonArray != null && jsonArray.length() > 0)
		{

			// One extra slot for the "all" entry: with 3 devices both arrays have length 4, index
			// 0 is "all"/"-1" and the devices sit at 1 to 3.
			devStrs = new String[jsonArray.length() + 1];
			devIds = new String[jsonArray.length() + 1];

			devStrs[0] = re.getString(R.string.dev_all_title);
			devIds[0] = "-1";

			for (int i = 0; i < jsonArray.length(); i++)
			{
				try
				{
					// An element missing "name" or "devId" leaves null in that slot while the rest
					// are still filled.
					devStrs[i + 1] = jsonArray.getJSONObject(i).getString("name");
					devIds[i + 1] = jsonArray.getJSONObject(i).getString("devId");
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			return;
		}
		// Reached for a null or empty array; the toast is shown and the arrays keep their previous
		// contents.
		Tools.showToast(CartListActivity.this, re.getString(R.string.dev_null_title));
	}

	/**
	 * 修改名称后更新列表
	 */
	public void updateList()
	{
		// updateRow is the row whose detail page was last opened, and null means none. The new
		// name is written into the cached row so the list shows it without a new request; a row
		// that a reload has replaced meanwhile is no longer in the list.
		if (updateRow == null)
		{
			return;
		}
		if (!items.contains(updateRow))
		{
			return;
		}

		try
		{
			// The name is changed in the same object the adapter reads, so the redraw shows it at
			// once.
			updateRow.put("devName", updateDevName);
			adapter.notifyDataSetChanged();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads the activity's items list directly; it holds no copy of the rows.
	 */
	class CartListAdapter extends BaseAdapter
	{
		private Context mContext;
		private LayoutInflater inflater;

		public CartListAdapter(Context context)
		{
			mContext = context;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			// The row id is simply its position in items.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Recycled views are reused, but every child view is looked up again on each bind.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.cart_list_item, null);
			}

			dev_linear = (LinearLayout) convertView.findViewById(R.id.dev_linear);
			car_linear = (LinearLayout) convertView.findViewById(R.id.car_linear);
			car_model_linear = (LinearLayout) convertView.findViewById(R.id.car_model_linear);
			car_brand_linear = (LinearLayout) convertView.findViewById(R.id.car_brand_linear);
			car_sim_linear = (LinearLayout) convertView.findViewById(R.id.car_sim_linear);
			car_carId_linear = (LinearLayout) convertView.findViewById(R.id.car_carId_linear);
			cart_imei_tv = (TextView) convertView.findViewById(R.id.cart_imei_tv);
			cart_sim_tv = (TextView) convertView.findViewById(R.id.cart_sim_tv);
			cart_status_tv = (TextView) convertView.findViewById(R.id.cart_status_tv);
			cart_name_tv = (TextView) convertView.findViewById(R.id.cart_name_tv);
			cart_carId_tv = (TextView) convertView.findViewById(R.id.cart_carId_tv);
			cart_brand_tv = (TextView) convertView.findViewById(R.id.cart_brand_tv);
			cart_carModel_tv = (TextView) convertView.findViewById(R.id.cart_carModel_tv);
			cart_item_iv = (AsyncImageView) convertView.findViewById(R.id.cart_item_iv);
			// The placeholder image id is set on each bind before the row's picture url is given.
			cart_item_iv.picId = R.drawable.card;
			cart_detail_linear = (LinearLayout) convertView.findViewById(R.id.cart_detail_linear);
			car_detail_btn = (Button) convertView.findViewById(R.id.car_detail_btn);
			cart_share_btn = (Button) convertView.findViewById(R.id.cart_share_btn);

			try
			{
				// Any missing key jumps to the catch, so later fields and listeners keep what this
				// recycled view showed for its previous row.
				json = items.get(position);
				cart_item_iv.setUrl(json.getString("pic"));
				cart_imei_tv.setText(json.getString("imei"));
				cart_sim_tv.setText(json.getString("sim"));
				cart_name_tv.setText(json.getString("devName"));
				cart_brand_tv.setText(json.getString("brand"));

				// type：车牌号
				// carModel:车型
				if (json.getString("type").length() > 0)
				{
					cart_carId_tv.setText(json.getString("type"));
				} else
				{
					cart_carId_tv.setText(re.getString(R.string.not_fille_title));
				}

				if (json.getString("carModel").length() > 0)
				{
					cart_carModel_tv.setText(json.getString("carModel"));
				} else
				{
					cart_carModel_tv.setText(re.getString(R.string.not_fille_title));
				}

				// 0:未激活，1:正常，2：失效
				if (json.getString("conStatue").equals("0")) // 没有关联
				{
					cart_status_tv.setText(re.getString(R.string.goods_item_car_null));
					cart_status_tv.setTextColor(re.getColor(R.color.dev_status_sx_color));
				} else if (json.getString("status").equals("0")) // 未激活
				{
					cart_status_tv.setText(re.getString(R.string.dev_status_wjh_title));
					cart_status_tv.setTextColor(re.getColor(R.color.dev_status_wjh_color));
				} else if (json.getString("status").equals("1")) // 正常
				{
					cart_status_tv.setText(re.getString(R.string.dev_status_zc_title));
					cart_status_tv.setTextColor(re.getColor(R.color.dev_status_zc_color));
				} else if (json.getString("status").equals("2")) // 失效
				{
					cart_status_tv.setText(re.getString(R.string.dev_status_sx_title));
					cart_status_tv.setTextColor(re.getColor(R.color.dev_status_sx_color));
				}

				// 0：未关联、1:关联
				if (json.getString("conStatue").equals("0")) // 没有关联
				{
					dev_linear.setVisibility(View.GONE);
					car_linear.setVisibility(View.VISIBLE);
					cart_share_btn.setVisibility(View.GONE);
					car_carId_linear.setVisibility(View.VISIBLE);
					car_brand_linear.setVisibility(View.VISIBLE);
					car_model_linear.setVisibility(View.VISIBLE);
					car_sim_linear.setVisibility(View.GONE);
				} else if (json.getString("conStatue").equals("1")) // 关联
				{
					dev_linear.setVisibility(View.VISIBLE);
					car_linear.setVisibility(View.GONE);
					cart_share_btn.setVisibility(View.VISIBLE);
					car_carId_linear.setVisibility(View.GONE);
					car_brand_linear.setVisibility(View.GONE);
					car_model_linear.setVisibility(View.GONE);
					car_sim_linear.setVisibility(View.VISIBLE);
				} else
				{
					dev_linear.setVisibility(View.VISIBLE);
					car_linear.setVisibility(View.VISIBLE);
					cart_share_btn.setVisibility(View.VISIBLE);
					car_carId_linear.setVisibility(View.GONE);
					car_sim_linear.setVisibility(View.GONE);
					car_model_linear.setVisibility(View.GONE);
					car_brand_linear.setVisibility(View.VISIBLE);
				}

				// Listeners are rebuilt on each bind and capture position, so a click reads
				// whatever row is at that position in items at click time.
				cart_detail_linear.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{
						if (!Tools.isNetwork(CartListActivity.this))
						{
							return;
						}
						// updateRow is pointed at the clicked row before the extras are read, so
						// it is set even if one of the keys is missing; the activity is then
						// started with the extras read so far.
						updateRow = null;
						Intent intent = new Intent(CartListActivity.this, CartDetailActivity.class);
						try
						{
							updateRow = items.get(position);
							intent.putExtra("devId", items.get(position).getString("devId"));
							intent.putExtra("carId", items.get(position).getString("carId"));
							intent.putExtra("ccDevId", items.get(position).getString("ccDevId"));
							intent.putExtra("conStatue", items.get(position).getString("conStatue"));
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						startActivity(intent);
						// When this activity is embedded in a parent activity, the slide animation
						// is applied through the parent.
						if (getParent() != null)
						{
							getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
						} else
						{
							CartListActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
						}
					}
				});

				// Same navigation as tapping the row's detail area.
				car_detail_btn.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{
						if (!Tools.isNetwork(CartListActivity.this))
						{
							return;
						}

						updateRow = null;
						Intent intent = new Intent(CartListActivity.this, CartDetailActivity.class);
						try
						{
							updateRow = items.get(position);
							intent.putExtra("devId", items.get(position).getString("devId"));
							intent.putExtra("carId", items.get(position).getString("carId"));
							intent.putExtra("ccDevId", items.get(position).getString("ccDevId"));
							intent.putExtra("conStatue", items.get(position).getString("conStatue"));
						} catch (JSONException e)
						{
							e.printStackTrace();
						}

						startActivity(intent);
						if (getParent() != null)
						{
							getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
						} else
						{
							CartListActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
						}
					}
				});

				cart_share_btn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{

						// loginType "1" users get the bind-mobile dialog instead of the share
						// menu.
						if (RalrabexApplication.gAppContext.loginType.equals("1"))
						{
							Tools.showBindMobileDialog(CartListActivity.instance);
							return;
						}

						try
						{
							// The row's devId is passed to the share menu; a row without "devId"
							// opens no menu.
							popMenu.popShareMenu(view, CartListActivity.this, items.get(position).getString("devId"), 0);
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				});

			} catch (JSONException e)
			{
				e.printStackTrace();
			}

			return convertView;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Asks MainActivity to run its update check on every resume while that activity exists.
		if (MainActivity.instance != null)
		{
			MainActivity.instance.isUpdateSys();
		}

	}

}
