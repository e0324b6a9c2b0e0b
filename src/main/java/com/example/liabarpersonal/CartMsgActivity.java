/*
 * Shows a paged list of alarm messages fetched from the "alarm_list.do" endpoint, filtered by
 * devId and alarmType, and lets the user mark a message handled through "alarm_deal.do" or open it
 * on a map screen. Every load path sets refreshType and nowSize, then calls RequestCartMsgList. A
 * successful reply goes to SetListViewAdapter, which replaces or extends the shared items list
 * that the inner adapter reads for each row. When loginType is "1", the list gestures, filter
 * buttons and requests are all blocked. onResume reloads the list when flags on
 * MainActivity.instance ask for it.
 */
package com.example.liabarpersonal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralrabex.common.base.BaseActivity;
import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.common.view.XListView;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [消息管理]Activity
 * @ClassName: CartMsgActivity 
 */
@SuppressLint("SimpleDateFormat")
public class  CartMsgActivity extends BaseActivity{
	
	/**
	 * Static, so the listeners and RequestCartMsgList can pass it to the bind dialog; it holds one
	 * activity at a time.
	 */
	public static CartMsgActivity instance = null;

	/**  时间格式转换 */
	private SimpleDateFormat sdf = new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/** 语言国际化. */
	private Resources re=null;
	
	/** 加载遮罩 */
	private CustomProgressDialog dialog = null;
	
	/** 弹出式菜单 */
	private PopMenuActivity popMenu = null ;

	/** 地图按钮. */
	private Button msg_map_btn = null;
	
	/**  车辆名称  */
	private TextView msg_devName_tv;
	
	/**  报警类型  */
	private TextView msg_alarmType_tv;
	
	/**  报警值  */
	private TextView msg_alarmValue_tv;
	
	/**  报警时间  */
	private TextView msg_alarmTime_tv = null;
	
	/** 已知悉按钮 */
	private Button msg_know_btn;
	
	// 下拉列表
	/** listView. */
	private XListView cartMsgList = null;
	
	/** 数据源 */
	private List<JSONObject> items = new ArrayList<JSONObject>();
	
	/** 显示数据的JSON */
	private JSONObject json = null;
	

	/** 适配器. */
	private CartMsgAdapter adapter = null;
	
	/** 是否是“查询” */
	private boolean isSearch = false;
	
	/** 下拉刷新状态(-1：进入页面; 0:下拉刷新; 1:上拉刷新) */
	private int refreshType = -1;
	
	/** 当前页面开始请求的序号 */
	private int nowSize = 0;
    
    /** 设备ID */
	public String devId = "-1";
	
	/** 报警类型 */
	public int alarmType = -1;
	
	/** 查询按钮 */
	private Button msg_search_btn;
	
	/** 设备编号按钮 */
	private Button msg_dev_btn;
	
	/** 报警类型按钮 */
	private Button msg_type_btn;

	
	/**
	 * @Title: onCreate 
	 * @Description: [页面初始化]
	 * @param savedInstanceState
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.cart_msg);		
		
		re = this.getResources();

		//加载弹出式菜单
		popMenu = new PopMenuActivity();
		
		cartMsgList = (XListView)findViewById(R.id.cartMsgList);
		// The adapter has no list of its own; it reads this activity's items field directly, so
		// any change to items must be followed by notifyDataSetChanged.
		adapter = new CartMsgAdapter(this);
		msg_search_btn = (Button)findViewById(R.id.msg_search_btn);
		msg_dev_btn = (Button)findViewById(R.id.msg_dev_btn);
		msg_type_btn = (Button)findViewById(R.id.msg_type_btn);

        // Turns on the pull-up footer that fires onLoadMore.
        cartMsgList.setPullLoadEnable(true);
        
		cartMsgList.setAdapter(adapter);
				
		//下拉列表
		cartMsgList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {	
            	//判断是否是试用帐号
            	if(RalrabexApplication.gAppContext.loginType.equals("1")){
            		cartMsgList.stopRefresh();
            	}else{
            		// Offset 0 with refreshType 0 makes SetListViewAdapter clear items before
            		// adding the reply, so the first page replaces the old rows.
            		refreshType = 0;
	        		nowSize = 0;
	        		RequestCartMsgList();
            	}
            }

            @Override
            public void onLoadMore() {
            	//判断是否是试用帐号
            	if(RalrabexApplication.gAppContext.loginType.equals("1")){
            		cartMsgList.stopLoadMore();
            	}else{
	        		refreshType = 1;
	        		// The next page starts after the rows already held: with 20 rows loaded,
	        		// nowSize is 20 and the reply is appended.
	        		nowSize = items.size();
	        		RequestCartMsgList();        
            	}
            }

        });

		msg_dev_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				
				//判断是否是试用帐号
				if(RalrabexApplication.gAppContext.loginType.equals("1")){
					Tools.showBindMobileDialog(CartMsgActivity.instance);
				}else{					
					popMenu.popMenu( msg_dev_btn, CartMsgActivity.this, 3);
				}				
			}
		});

		msg_type_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				
				//判断是否是试用帐号
				if(RalrabexApplication.gAppContext.loginType.equals("1")){
					Tools.showBindMobileDialog(CartMsgActivity.instance);
				}else{					
					popMenu.popMenu(msg_type_btn, CartMsgActivity.this, 2);
				}				
			}
		});
		
		msg_search_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				
				// isSearch makes RequestCartMsgList show the blocking progress dialog; refreshType
				// 0 and offset 0 make the result replace the list with the first filtered page.
				isSearch = true;
				refreshType = 0;				
	    		nowSize = 0;
	    		RequestCartMsgList();
			}
		});

		// Listeners pass this static reference to the bind dialog. They only run after onCreate,
		// so it is set by the time they are used. onDestroy clears it.
		instance = this;
		
	}
	
	
	/**
	 * @Description 刷新报警消息列表
	 */
	public void AlarmMsgOnRefresh(){
		// Same reset as a pull-down refresh: the first page is fetched and replaces the current
		// rows.
		refreshType = 0;
		nowSize = 0;
		RequestCartMsgList();
	}
	
	/**
	 * @MethodName: RequestCartMsgList
	 * @Description: 请求消息列表
	 */
	public void RequestCartMsgList() {
		
		//判断是否是试用帐号
		if(RalrabexApplication.gAppContext.loginType.equals("1")){
			// Requests are refused here as well, so callers that bypass the gesture checks still
			// get the bind dialog.
			Tools.showBindMobileDialog(CartMsgActivity.instance);
		}else{
				
			//判断网络是否正常
			if(Tools.isNetwork(this) == false){
				
				// Offline, only the active pull indicator is stopped; no message is shown, and
				// with refreshType -1 nothing visible happens.
				if(refreshType == 0){
					cartMsgList.stopRefresh();
				}else if(refreshType == 1){
					cartMsgList.stopLoadMore();
				}			
				
				return;
			}
			
			
			//加载动画
			if(refreshType == -1 || isSearch){
				// The dialog is shown only on first entry (-1) or for a search. Pull gestures rely
				// on the list's own indicator. Clearing isSearch limits the dialog to this one
				// request.
				dialog = Tools.cereateProgressDialog(this, re.getString(R.string.cart_msg_request_title), 1);
				dialog.show();
				isSearch = false;
			}
	
			//请求参数
	        JSONObject msgJson = new JSONObject();	        
	        // A failed put is only logged; the request is still sent with whatever fields were
	        // added.
	        try {
	        	msgJson.put("userId", RalrabexApplication.gAppContext.userId);
	        	// Offset of the first row to return, as set by the caller.
	        	msgJson.put("nowSize", nowSize);
	        	msgJson.put("devId", devId);
		    	msgJson.put("alarmType", alarmType);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
	        
	        HttpRequestHandlerPost post = new HttpRequestHandlerPost();
	
			post.post(Tools.getURL(msgJson, "alarm_list.do"), new ResponseResultHandler<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					
					// dialog stays null until a request has shown one, hence the check.
					if(dialog != null) dialog.cancel();
					
					//利用JSON解析返回数据
					JSONObject resultJson = null;
					try {
						resultJson = new JSONObject(t);
						
						String flag = resultJson.getString("flag");
						
						// Rows are loaded only when flag is "0". The dialog is cancelled whatever
						// the flag is; any other flag or an unreadable reply also stops the list's
						// indicator and shows the request error.
						if(flag.equals("0")){
							
							// return skips the error handling below, which is reached only when
							// flag is not "0" or the reply cannot be parsed.
							SetListViewAdapter(resultJson.getJSONArray("results"));
							return;
						}
						
					} catch (JSONException e) {
						e.printStackTrace();	
					}				
					if(refreshType == 0){
						cartMsgList.stopRefresh();
					}else if(refreshType == 1){
						cartMsgList.stopLoadMore();
					}
		    		Tools.showToast(CartMsgActivity.this,re.getString(R.string.request_error_title));
				}
	
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					
					if(dialog != null) dialog.cancel();
					
					if(refreshType == 0){
						cartMsgList.stopRefresh();
					}else if(refreshType == 1){
						cartMsgList.stopLoadMore();
					}
		    		
					//弹出提示
		    		Tools.showToast(CartMsgActivity.this,re.getString(R.string.request_error_title));
		    		
				}
			});	
			
		} 
		
	}

	
	/**
	 * 
	 * @Description 设置消息列表数据
	 */
	public void SetListViewAdapter(JSONArray jsonArray){
    	
    	//根据刷新类型进行数据处理
    	if(refreshType == 0){
    		// Refresh: stop the indicator and drop old rows so the reply replaces them. Load-more:
    		// keep rows and append. With -1, rows are appended to items as they stand, which is
    		// why onResume clears items first.
    		cartMsgList.stopRefresh();
    		items.clear();
    	}else if(refreshType == 1){
    		cartMsgList.stopLoadMore();
    	}
    	
		// An element that is not an object is logged and skipped; the rest are still added, so a
		// reply of 3 with one bad entry adds 2 rows.
		for (int i = 0; i < jsonArray.length(); i++) {
			
			try {
				// Inserting at index size() appends to the end.
				items.add(items.size(), jsonArray.getJSONObject(i));						
			} catch (JSONException e) {
				e.printStackTrace();
			}       
    	}
		
		adapter.notifyDataSetChanged();
	
		// Only a refresh jumps back to the top; after load-more the scroll position is kept.
		if(refreshType == 0){
			cartMsgList.requestFocusFromTouch();
			cartMsgList.setSelection(0);
		}	
		
	}
	
	
    /**
     * @Method: HandleCartMsg
     * @Description: 处理报警消息
     * 
     */
    public void HandleCartMsg(final String ids, final View view) {
    	
    	// Offline, the tap does nothing and shows no message.
    	if(Tools.isNetwork(this)){
		    JSONObject msgJson = new JSONObject();			
		    	
		    try {
		    	msgJson.put("userId", RalrabexApplication.gAppContext.userId);
				// ids is the single alarmId read from the tapped row.
				msgJson.put("ids", ids);
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
					
		    HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(msgJson, "alarm_deal.do"), new ResponseResultHandler<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					
					// The tapped button is hidden and the row's entry in items is marked handled,
					// so a rebound row keeps the button hidden.
					view.setVisibility(View.GONE);
					try {
						for (JSONObject row : items) {
							// Every row whose alarmId equals ids is marked; a row without alarmId
							// throws and ends the loop early, leaving later rows unmarked.
							if (row.getString("alarmId").equals(ids)) row.put("status", "1");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
				}
	
				@Override
				public void onFailure(Throwable t, String strMsg) {
					// A failed request is ignored and the button stays visible, so the user can
					// tap again.
					super.onFailure(t, strMsg);
		    		
				}
			});
			
		}    
    }
	 	
    
    /**
     * isRefresh[3] also sets isSearch so the progress dialog shows; isRefreshAlarmMsg alone
     * reloads without the dialog unless refreshType is still -1. items is cleared first because
     * refreshType may be -1 or 1, and both append. Both flags are reset after the request is sent,
     * so each raised flag causes one reload.
     */
    @Override
	public void onResume() {
    	super.onResume();
    	
    	//接收页面刷新标记
    	if(MainActivity.instance.isRefresh[3] || MainActivity.instance.isRefreshAlarmMsg){
    		
    		if(MainActivity.instance.isRefresh[3]){
    			isSearch = true;
    		}   
		   		
    		items.clear();
    		adapter.notifyDataSetChanged();
    		nowSize = 0;
    		RequestCartMsgList();
    		
    		MainActivity.instance.isRefresh[3] = false;
    		MainActivity.instance.isRefreshAlarmMsg =false;

		}
	}

    @Override
	protected void onDestroy() {
    	// Clears the static reference only if it still points here, so destroying an older
    	// instance does not null out a newer one.
    	if(instance == this){
    		instance = null;
    	}
    	super.onDestroy();
	}

///////////////////////////////////////////////////////////////////////////////////////////	
    
    /**
     * 适配器.
     * 
     * @ClassName: CartMsgAdapter
     */
    class CartMsgAdapter  extends BaseAdapter{
    	
    	/** 上下文 */
    	private Context mContext;

		/** 服务引入 */
		private LayoutInflater inflater;
		
		/**
		 * 构造 
		 * @param context
		 */
		public CartMsgAdapter(Context context){
			
			mContext = context;
			// 获取inflater 	    
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}
			
		/* (非 Javadoc) 
		 * <p>Title: getCount</p> 
		 * @return 
		 * @see android.widget.Adapter#getCount() 
		 */
		public int getCount() {
			
			// The row count follows items, so it changes only after notifyDataSetChanged.
			return items.size();
		}

		/* (非 Javadoc) 
		 * <p>Title: getItem</p> 
		 * @param position
		 * @return 
		 * @see android.widget.Adapter#getItem(int) 
		 */
		public Object getItem(int position) {
			
			return null;
		}

		/* (非 Javadoc) 
		 * <p>Title: getItemId</p> 
		 * @param position
		 * @return 
		 * @see android.widget.Adapter#getItemId(int) 
		 */
		public long getItemId(int position) {
			
			// The id is simply the row position.
			return position; 
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			//判断视图是否存在
			if (convertView == null) {				

				// A recycled view may have shown another message, so every field, the button
				// visibility and both listeners are set again below.
				convertView = inflater.inflate(R.layout.cart_msg_item, null);

			}

	    	// 车辆名称
			msg_devName_tv = (TextView)convertView.findViewById(R.id.msg_devName_tv);
	    	// 报警类型
			msg_alarmType_tv = (TextView)convertView.findViewById(R.id.msg_alarmType_tv);
	    	// 报警值
			msg_alarmValue_tv = (TextView)convertView.findViewById(R.id.msg_alarmValue_tv);
	    	// 报警时间
	    	msg_alarmTime_tv = (TextView)convertView.findViewById(R.id.msg_alarmTime_tv);	    	
	    	// 已知悉
	    	msg_know_btn = (Button)convertView.findViewById(R.id.msg_know_btn);
            //车辆地图
            msg_map_btn = (Button)convertView.findViewById(R.id.msg_map_btn);
            
	    	// A missing key throws and stops binding the rest of this row, leaving values from a
	    	// recycled view. alarmTime is parsed as epoch milliseconds and formatted with sdf, for
	    	// example "0" prints the epoch start in the device's time zone.
	    	try {
				// json is one field shared by all rows and overwritten on each call; it is rebuilt
				// from the row's text.
				json = new JSONObject(items.get(position).toString());
				
				// 车辆名称
				msg_devName_tv.setText(json.getString("devName"));
		    	// 报警类型
				msg_alarmType_tv.setText(json.getString("alarmType"));
		    	// 报警值
				msg_alarmValue_tv.setText(json.getString("alarmValue"));
		    	// 报警时间
		    	msg_alarmTime_tv.setText(sdf.format(new Date(Long.parseLong(json.getString("alarmTime")))));
		    	// 处理状态 未处理0；处理1   
		    	if(json.getString("status").equals("1")){
		    		// Only status "1" hides the button; any other value shows it and binds a fresh
		    		// click handler.
		    		msg_know_btn.setVisibility(View.GONE);
		    	}else{
		    		msg_know_btn.setVisibility(View.VISIBLE);

		    		msg_know_btn.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							
		    				try {
								// The alarmId is read from items at click time. v is the button
								// itself, so HandleCartMsg can hide it on success.
								HandleCartMsg(items.get(position).getString("alarmId"), v);
		    				} catch (JSONException e) {
								e.printStackTrace();
							}
		    				
						}
					});
		    	}

		    	//地图
		    	msg_map_btn.setOnClickListener(new View.OnClickListener(){

					public void onClick(View arg0) {
						Intent intent = new Intent(CartMsgActivity.this,CartMsgMapActivity.class);
						// The whole row is handed to the map screen as a JSON string extra named
						// "json".
						intent.putExtra("json",items.get(position).toString());
						startActivity(intent);
						// When this activity is hosted inside a parent activity, the slide
						// transition is applied through the parent.
						if (getParent() != null) {
							getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
						} else {
							overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
						}
					}
		    		
		    	});
		    	

			} catch (JSONException e) {
				e.printStackTrace();
			}
		    			
		  	return convertView;			
		}
    	
    }


}
