/*
 * Shows the live positions of a user's devices on a Baidu map and keeps them updated. onCreate
 * wires the controls, starts the phone's location client, requests the device list and starts a
 * loop that posts a REQUEST message to mHandler every 8 seconds. Each request sends the ids in
 * devIds to devLocate_real.do, keeps the results in realJsonList and redraws them through
 * LoadOverlay. LoadOverlay keeps markerList index-aligned with realJsonList so that a tapped
 * marker can find its record for the popup. Reverse-geocode results arrive in
 * onGetReverseGeoCodeResult and post REFRESH to rebuild the popup. The collapsible bottom menu
 * lists devices from devManage_uLists.do in items, and the search button turns their isCheck flags
 * into devIds.
 */
package com.example.liabarpersonal;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ralrabex.common.base.BaseActivity;
import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static instance field acts both as a handle for other screens and as the stop signal for the
 * thread started by RealRefresh.
 */
@SuppressLint({"SimpleDateFormat", "HandlerLeak", "NewApi"}) 
public class MonitorRealActivity extends BaseActivity implements OnGetGeoCoderResultListener, BDLocationListener {

	private MapStatusUpdate zoomMsu;		//缩放级别
	// Both limits are read from the map in onCreate. The zoom buttons stop at them and show a
	// toast instead of zooming further.
	private float maxZoomLevel = 0.0f;
	private float minZoomLevel = 0.0f;
	
	// Shared by both network requests. Each success or failure callback cancels whichever dialog
	// is currently stored here.
	private CustomProgressDialog dialog = null;
	
	private BaiduMap mBaiduMap = null;
	public MapView realMapView = null;
	// The popup on screen. It is built from a bitmap snapshot of layout, so any text change needs
	// a new InfoWindow.
	private InfoWindow mInfoWindow = null;
	
	private LayoutInflater inflater = null;
	// Popup view inflated by refreshInfoWindow. The real_map_* text views below point into the
	// most recently inflated copy.
	private View layout = null;
	private TextView real_map_devName_tv = null;
	private TextView real_map_carNum_tv = null;
	private TextView real_map_status_tv = null;
	private TextView real_map_vel_tv = null;
	private TextView real_map_reportTime_tv = null;
	private TextView real_map_position_tv = null;
	
	private Button real_menu_btn = null;
	private Button real_refresh_btn = null;
	private Button real_search_btn = null;
	private CheckBox real_all_cb = null;
	private CheckBox real_position_cb = null;
	
	private LinearLayout real_menu_linear = null;
	private ListView realDevList = null;
	private MonitorDevAdapter adapter = null;	
	
	private RelativeLayout real_all_relative = null;
	private TextView backToastTv = null;
	
	private LinearLayout trafficLinear = null;
	private ImageView trafficIv = null;
	private Button generalBtn = null;
	private Button zoomInBtn = null;
	private Button zoomOutBtn = null;
	
	// Scratch fields for the adapter's getView. After each bind they hold the last row that was
	// bound.
	private JSONObject json = null;
	private TextView devNameTv = null;
	private TextView devStatusTv = null;
	private ImageView devMenuIv = null;
	private CheckBox devMenuCb = null;
	
	private GeoCoder mSearch = null;
	// Position of the marker whose popup is open. Reverse geocoding and the REFRESH rebuild both
	// use it.
	private LatLng ll = null;
	
	// Registered in onCreate and unregistered in onDestroy.
	private SDKReceiver mReceiver = null;			//监听SDK广播服务
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 

	// Message codes handled by mHandler: REFRESH rebuilds the popup, REQUEST polls positions and
	// REFRESHDEV reloads the device list.
	private final int REFRESH = 0;
	private final int REQUEST = 1;
	private final int REFRESHDEV = 2;
	
	private Handler mHandler = null;

	// Comma-separated device ids sent with each position request. The search button builds it, and
	// loginType "1" sets it to userId. The refresh loop polls only while it is non-empty, and the
	// starting "-1" counts as non-empty.
	private String devIds = "-1";
	// Last "results" array from devLocate_real.do. Entry i belongs to markerList entry i.
	private JSONArray realJsonList = null;
	// Device list as a JSON string. MonitorBackActivity reads it, and this screen rebuilds items
	// from it when items is empty.
	public String resultsJsonArray = null;
	private JSONObject markerJson = null;
	private JSONObject showJson = null;
	// Rows of the device menu. SaveDev adds an isCheck flag to each entry, and the search button
	// reads those flags.
	public ArrayList<JSONObject> items = new ArrayList<JSONObject>();
	
	// 50 dp converted to pixels, the height of one menu row.
	private int menuItemHeight = 0;
	// Target height of the expanded menu. SaveDev resets it from the number of items.
	private int moveHeight = 0;
	
	// isShow is true while a device popup is open. isDevMenu is true while the menu is collapsed,
	// so the next ControlBottomMenu call expands it.
	private boolean isShow = false;
	private boolean isDevMenu = true;
	// isLocation recentres the map on the first marker at the next draw. isFirst zooms to 17 once.
	private boolean isLocation = true;
	private boolean isFirst = true;
	// isDialog makes the next RequestRealData show a progress dialog. isDevDialog does the same
	// for the first device-list request.
	private boolean isDialog = false;
	private boolean isDevDialog = true;
	// Cleared after a failed network check, so later timer requests skip the check and post
	// anyway. A search sets isDialog, which makes the check run again.
	private boolean isNetwork = true;
	
    // False while the activity is paused. It gates the polling loop, the drawing after a response,
    // and clearOverlay.
    public boolean isRefresh = true;
    
    // Set at the end of onCreate and cleared in onDestroy. The refresh thread exits once this no
    // longer refers to its own activity.
    public static MonitorRealActivity instance = null;

    // Its width is the distance the map is shifted off screen in onPause.
    private Display realDisplay = null;
    
    private Resources re = null;		//语言          
    // Address line of the popup. It starts as a title string and is replaced by each
    // reverse-geocode result.
    private String address = "";
    
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitor_real);
		
		re = getResources();		
		realDisplay = getWindowManager().getDefaultDisplay();
		
		address = re.getString(R.string.dev_position_title);
		
		real_menu_linear = (LinearLayout) findViewById(R.id.real_menu_linear);
		real_all_relative = (RelativeLayout) findViewById(R.id.real_all_relative);
		real_all_cb = (CheckBox) findViewById(R.id.real_all_cb);
		real_position_cb = (CheckBox) findViewById(R.id.real_position_cb);
		realDevList = (ListView) findViewById(R.id.realDevList);
		real_menu_btn = (Button) findViewById(R.id.real_menu_btn);
		real_refresh_btn = (Button) findViewById(R.id.real_refresh_btn);
		real_search_btn = (Button) findViewById(R.id.real_search_btn);
		
		trafficLinear = (LinearLayout) findViewById(R.id.trafficLinear);
		generalBtn = (Button) findViewById(R.id.generalBtn);
		zoomInBtn = (Button) findViewById(R.id.zoomInBtn);
		zoomOutBtn = (Button) findViewById(R.id.zoomOutBtn);
		trafficIv = (ImageView) findViewById(R.id.trafficIv);
		
		backToastTv = (TextView) findViewById(R.id.backToastTv);
		realMapView =  (MapView) findViewById(R.id.realMapView);
		
		mBaiduMap = realMapView.getMap();
		
		//设置缩放级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(4.0f);
		// A wide initial view until the first positions arrive. LoadOverlay then zooms to 17 once.
		mBaiduMap.setMapStatus(msu);
		
		//获取地图最大级别
		maxZoomLevel = mBaiduMap.getMaxZoomLevel();
		//获取地图最小级别
		minZoomLevel = mBaiduMap.getMinZoomLevel();
		
		menuItemHeight = Tools.dip2px(this, 50);
		// Example: at a density of 3, menuItemHeight is 150 px and moveHeight is 480 px. SaveDev
		// recomputes it once the list is known.
		moveHeight = (int)(menuItemHeight * 3.2);				//无设备时LinearLayout移动的高度
		
		adapter = new MonitorDevAdapter(this);
		realDevList.setAdapter(adapter);
		
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		
		/*************************** 控制底边按钮及筛选控件监听 **************************/
		//路况
		trafficLinear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isTraffic starts true, so the first tap turns traffic on and shows the
				// highlighted icon. Flipping the flag afterwards makes the next tap turn it off.
				mBaiduMap.setTrafficEnabled(isTraffic);
				
				if (isTraffic) {
					trafficIv.setBackgroundResource(R.drawable.traffic_gl);
				} else {
					trafficIv.setBackgroundResource(R.drawable.traffic);
				}
				
				isTraffic = !isTraffic;
			}
		});
		//卫星
		generalBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches between normal and satellite maps. The button background shows the mode
				// a tap will switch to.
				if (mBaiduMap.getMapType() == BaiduMap.MAP_TYPE_NORMAL) {
					generalBtn.setBackgroundResource(R.drawable.general_bg);
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				} else {
					generalBtn.setBackgroundResource(R.drawable.satellite_bg);
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				}
			}
		});
		//放大
		zoomInBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBaiduMap.getMapStatus().zoom < maxZoomLevel) {
					zoomMsu = MapStatusUpdateFactory.zoomIn();
					mBaiduMap.setMapStatus(zoomMsu);
				} else {
					Tools.showToast(MonitorRealActivity.this, re.getString(R.string.map_big_title));
				}
			}
		});
		//缩小
		zoomOutBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBaiduMap.getMapStatus().zoom > minZoomLevel) {
					zoomMsu = MapStatusUpdateFactory.zoomOut();
					mBaiduMap.setMapStatus(zoomMsu);
				} else {
					Tools.showToast(MonitorRealActivity.this, re.getString(R.string.map_small_title));
				}
			}
		});
		//位置(绘制gps点与当前位置的连线)
		real_position_cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Redraws the overlays at once, so the lines between devices and the phone appear
				// or disappear immediately.
				if (isChecked) {
					real_position_cb.setTextColor(re.getColor(R.color.tabhost_btn_gl_color));
				} else {
					real_position_cb.setTextColor(re.getColor(R.color.real_not_line_color));
				}
				LoadOverlay();
			}
		});
		//刷新
		real_refresh_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestDevList(true);
			}
		});
		//全选
		real_all_cb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Applies the box's new state to every item.
				IsSelectAll(real_all_cb.isChecked());
			}
		});
		//阻止冒泡
		real_menu_linear.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		//展开/折叠
		real_menu_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ControlBottomMenu();
			}
		});
		//搜索
		real_search_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//判断devId是否问空,true-没有设备
				if (RalrabexApplication.gAppContext.loginType.equals("0")) {
					if (items.size() == 0) {
						devIds = "-1";
						Tools.showToast(MonitorRealActivity.this, re.getString(R.string.dev_null_title));	
						return;
					} else {
						devIds = "";
					}
					
					// Example: rows with ids 5 (checked), 7 (unchecked) and 9 (checked) give
					// "5,9". If nothing is checked, devIds stays "" and the "choose at least one"
					// toast appears.
					for (int k = 0; k < items.size(); k++) {
						JSONObject paraJson = items.get(k);
						try {
							if (paraJson.getBoolean("isCheck")) {
								if (devIds.length() == 0 || devIds.equals("-1")) {
									devIds = paraJson.getString("devId");
								} else {
									devIds = devIds + "," + paraJson.getString("devId");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				//数组为空,提示至少选择一辆
				if (devIds.length() == 0) {
					Tools.showToast(MonitorRealActivity.this, re.getString(R.string.real_choice_card_title));  
				} else {
					// Old overlays and marker bookkeeping are dropped before the new request.
					// isLocation recentres the map on the first result, and isDialog shows the
					// progress dialog.
					clearOverlay();
					
					markerList.clear();
					mapMarker.clear();
					mapLatLng.clear();
					
					isLocation = true;
					isDialog = true;
					
					RequestRealData();  
				}
				
				// ControlBottomMenu toggles, so the menu flips state whenever devIds is non-empty,
				// including the "-1" case.
				if (devIds.length() > 0) {
					ControlBottomMenu();
				}
			}
		});
		
		// Map and POI taps do nothing. Returning false leaves POI taps unhandled.
		mBaiduMap.setOnMapClickListener(new OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}
			@Override
			public void onMapClick(LatLng point) {
				
			}
		});

		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			 
			@Override
			public boolean onMarkerClick(Marker marker) {
				// posMarker is the phone's own position, so tapping it never opens a device popup.
				if (marker != posMarker) {
					if (isShow) {
						isShow = false;
						mBaiduMap.hideInfoWindow();
					}
					
					isShow = true;
					
					try {
						// The marker's index in markerList selects its record in realJsonList.
						// This relies on LoadOverlay keeping the two lists aligned.
						showJson = realJsonList.getJSONObject(markerList.indexOf(marker));
						refreshInfoWindow(showJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Tapping the popup closes it and clears isShow, which stops the REFRESH
					// rebuilds.
					listener = new InfoWindow.OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							isShow = false;
							mBaiduMap.hideInfoWindow();
						}
					};
			          
			        ll = marker.getPosition();
			        // Reverse geocoding is asynchronous. The popup first shows the current address
			        // string, and the result later triggers a REFRESH rebuild.
			        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));

					mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(layout), ll, -50, listener);
					// Centres the map on the tapped marker before showing its popup.
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
					mBaiduMap.showInfoWindow(mInfoWindow);
				}
				// Returning true consumes the marker click.
				return true;
			}
		});
		
		// Created on the main thread in onCreate. The polling thread and the geocoder callback
		// post here so that all map and view work runs on the main thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case REFRESH : 
						// Rebuilds only while a popup is open: it hides the old window, reinflates
						// from showJson, sets the latest address and shows a new window at ll.
						if (isShow) {
							mBaiduMap.hideInfoWindow();
							
							refreshInfoWindow(showJson);
							
							real_map_position_tv.setText(address);
							mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(layout), ll, -50, listener);
							mBaiduMap.showInfoWindow(mInfoWindow);
						}
						break;
					case REQUEST : 
						RequestRealData();
						break;
					case REFRESHDEV : 
						RequestDevList(false);
						break;
					default :
						break;
				}
			}
		};
		
		IntentFilter iFilter = new IntentFilter();
		// These action strings are matched in SDKReceiver.onReceive.
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
		
		mSearch = GeoCoder.newInstance();
		// Both geocode callbacks are delivered to this activity.
		mSearch.setOnGetGeoCodeResultListener(this);
		
		View scale = null;
		// Finds the MapView's built-in ZoomControls child and hides it. zoomInBtn and zoomOutBtn
		// take its place.
		for (int i = 0; i < realMapView.getChildCount(); i++) {
			//判断是否为ZoomControls
			if (realMapView.getChildAt(i) instanceof ZoomControls) {
				scale = realMapView.getChildAt(i);
				break;
			}
		}
		scale.setVisibility(View.GONE);
		
		// loginType "1" polls its own userId and hides the refresh button. Other logins show the
		// empty-device text, with a transparent drawable, until a list loads.
		if (RalrabexApplication.gAppContext.loginType.equals("1")) {
			devIds = RalrabexApplication.gAppContext.userId;
			real_refresh_btn.setVisibility(View.GONE);
		} else {
	        backToastTv.setText(re.getString(R.string.dev_null_title));
			setButtonDrawable(backToastTv, R.color.transparent);
		}
		
		// Starts the phone location, then the device list, and finally the polling loop.
		RequestLocation();
		RequestDevList(true);
		// 刷新线程在instance不是本实例时退出，所以先赋值再启动
		instance = this;
		RealRefresh();
	}

	
	/*****************************************  自定义百度地图 ***************************************************/
	private Marker mMarker = null;
	// Marker for the phone's own location. The marker click handler skips it.
	private Marker posMarker = null;
	// Index-aligned with realJsonList. LoadOverlay inserts a null entry for a record it could not
	// turn into a marker.
	private List<Marker> markerList = new ArrayList<Marker>();
	
	// Shared icon for all device markers, recycled in onDestroy.
	private BitmapDescriptor bdCart = BitmapDescriptorFactory.fromResource(R.drawable.cart_icon);
	
	private InfoWindow.OnInfoWindowClickListener listener = null;			//泡泡点击事件
	private LatLng gpsLatLng = null;
	
	private Map<String, Marker> mapMarker = new HashMap<String, Marker>();
	private Map<String, LatLng> mapLatLng = new HashMap<String, LatLng>();
	// Two-point list reused for each device-to-phone line.
	private List<LatLng> listLinePts = new ArrayList<LatLng>();
	
	// devId of the device whose popup is open. LoadOverlay uses it to find that device's fresh
	// record.
	private String popDevId = "";
	
	// Counts polling rounds while a popup is open and cycles through 1 to 10, then back to 0.
	// LoadOverlay reverse-geocodes only when it reads 0, so the address is not looked up every 8
	// seconds.
	private int posRefreshCount = 0;
	private int devRefreshCount = 0;
	// Matching-pair count computed by ComparisonDev.
	private int comparisonCount = 0;

	// The traffic state that the next tap on trafficLinear applies.
	private boolean isTraffic = true;							//实时路况
    
    //生成泡泡视图并填充设备信息
	@SuppressLint("NewApi")
	public void refreshInfoWindow(JSONObject detailJson) {
		if (detailJson != null) {
			layout = inflater.inflate(R.layout.map_pop_cart_detail, null);
	        layout.setBackgroundResource(R.drawable.tip);
	        
	        real_map_devName_tv = (TextView) layout.findViewById(R.id.real_map_devName_tv);
		    real_map_carNum_tv = (TextView) layout.findViewById(R.id.real_map_carNum_tv);
	        real_map_status_tv = (TextView) layout.findViewById(R.id.real_map_status_tv);
	        real_map_vel_tv = (TextView) layout.findViewById(R.id.real_map_vel_tv);
	        real_map_reportTime_tv = (TextView) layout.findViewById(R.id.real_map_reportTime_tv);
	        real_map_position_tv = (TextView) layout.findViewById(R.id.real_map_position_tv);
	        
			try {
				popDevId = detailJson.getString("devId");
				
				real_map_devName_tv.setText(re.getString(R.string.dev_name_title) + detailJson.getString("devName"));
		        real_map_carNum_tv.setText(re.getString(R.string.dev_cartNumber_title) + detailJson.getString("carNum"));
		        real_map_status_tv.setText(re.getString(R.string.dev_status_title) + detailJson.getString("status"));
		        real_map_vel_tv.setText(re.getString(R.string.dev_current_speed_title) + detailJson.getString("vel") + " km/h");
		        
		        if (detailJson.getString("reportTime") != null) {
		        	// reportTime is treated as milliseconds since the epoch and formatted with sdf
		        	// in the device's time zone. Example: "60000" becomes one minute past the
		        	// epoch.
		        	real_map_reportTime_tv.setText(re.getString(R.string.dev_gps_time_title) + sdf.format(new Date(Long.parseLong(detailJson.getString("reportTime")))));
		        }
		        
		        real_map_position_tv.setText(address);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
	}
	
	//定时刷新gps
	public void RealRefresh() {
		
		// Runs until instance stops referring to this activity. Each 8-second round posts REQUEST
		// to the main thread only while isRefresh is true and devIds is non-empty, and the thread
		// itself never touches views. An interrupted sleep is only printed, and the loop carries
		// on.
		new Thread() {
			public void run() {
				while (MonitorRealActivity.instance == MonitorRealActivity.this) {
					try {
						if (devRefreshCount < 30) {				//30 * 8000*ms = 240000
							devRefreshCount++;
						} else {
							devRefreshCount = 0;
						}
						
						if (isRefresh && !devIds.equals("")) {
							mHandler.sendEmptyMessage(REQUEST);
								
							// Advances the counter while a popup is open. Once it reaches 10, or
							// whenever no popup is open, it is reset to 0.
							if (isShow && posRefreshCount < 10) {		//10 * 8000*ms = 80000
								posRefreshCount++;
							} else if (!isShow || posRefreshCount >= 10) {
								posRefreshCount = 0;
							}
						}
				
						sleep(8000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	//请求实时位置数据
	public void RequestRealData() {
		//没有网络(只有一次请求)
		if (isNetwork || isDialog) {
			// This check runs while isNetwork is still true or for a user-started search. A
			// failure also clears isDialog, so a search attempted without a network shows no
			// dialog.
			if (!Tools.isNetwork(this)) {
				isNetwork = false;
				isDialog = false;
				return;
			}
		}
		
		// The progress dialog is shown only for a user-started search. isDialog is cleared so the
		// 8 s background requests run without it; isSearch keeps it for this request's error toast.
		final boolean isSearch = isDialog;
		if (isDialog) {
			dialog = Tools.cereateProgressDialog(this, re.getString(R.string.palyback_request_gps_title), 1);  
			dialog.show();
			
			isDialog = false;
		}
		
		JSONObject realJsonParam = new JSONObject();
		try {
			realJsonParam.put("userId", RalrabexApplication.gAppContext.userId);
			// The server receives the user id and the comma-separated device ids, or "-1".
			realJsonParam.put("devIds", devIds);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		HttpRequestHandlerPost post = new HttpRequestHandlerPost();
		post.post(Tools.getURL(realJsonParam, "devLocate_real.do"), new ResponseResultHandler<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				
				if (dialog != null) {
					dialog.cancel();
				}
				
				try {
					JSONObject resultJson = new JSONObject(t);
					
					// Only flag "0" is accepted. Any other flag, or unparsable JSON, leaves
					// realJsonList and the map as they were.
					if (resultJson.getString("flag").equals("0")) {
						realJsonList = resultJson.getJSONArray("results");
						
						// Skips drawing while paused or after onDestroy, because the response can
						// arrive late.
						if (MonitorRealActivity.instance != null && isRefresh) {
							LoadOverlay();
						}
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
				
				if (isSearch) {
					Tools.showToast(MonitorRealActivity.this, re.getString(R.string.request_error_title));
				}
			}
		});
	}
	
	//加载实时位置指示点
	public void LoadOverlay() {
		// Redraws every marker from realJsonList: the phone marker first, then one marker per
		// device, plus optional lines to the phone. It also refreshes the open popup and, for
		// loginType "1", the status text.
		if (realJsonList != null) {
			
			//清除所有覆盖物
			if (realJsonList.length() > 0 && isRefresh) {
				// An empty result does not clear the map, so the old overlays stay visible.
				clearOverlay();
			}
			
			if (isFirst) {
				//设置地图缩放级别
				MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17.0f);
				mBaiduMap.setMapStatus(msu);
				
				isFirst = false;
			}
			// Rebuilt from scratch so that index i matches realJsonList entry i, which the marker
			// click handler relies on.
			markerList.clear();
			
			// Drawn only after the location client has delivered a fix.
			if (mLocation != null) {
				positionLatLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
				OverlayOptions positionOoA = new MarkerOptions().position(positionLatLng).icon(postionIcon).zIndex(9).draggable(true);
				posMarker = (Marker) mBaiduMap.addOverlay(positionOoA);
			}
			
			//添加marker
			for (int i = 0; i < realJsonList.length(); i++) {
				
				try {
					markerJson = realJsonList.getJSONObject(i);
					
					LatLng mLatLng = new LatLng(Double.parseDouble(markerJson.getString("lat")), Double.parseDouble(markerJson.getString("lng")));
					OverlayOptions mOoA = new MarkerOptions().position(mLatLng).icon(bdCart).zIndex(9).draggable(true);
					
					mMarker = (Marker) mBaiduMap.addOverlay(mOoA);
					
					// Inserting at index i works because each earlier iteration added exactly one
					// entry, either a marker or the null placeholder.
					markerList.add(i, mMarker);
					
					// Each device gets a red line to the phone's position when the position box is
					// checked and a fix exists.
					if (mLocation != null && real_position_cb.isChecked()) {
						listLinePts.clear();
						listLinePts.add(mLatLng);  
						listLinePts.add(positionLatLng); 
						
						ooPolygonLine.points(listLinePts);
						mBaiduMap.addOverlay(ooPolygonLine);
					}
	
					// Updates the open popup with this device's new record and position. The
					// rebuild is posted as REFRESH.
					if (isShow && mInfoWindow != null) {
						if (popDevId.equals(markerJson.getString("devId"))) {
							ll = mLatLng;
							
							// Only rounds in which posRefreshCount is 0 look the address up again.
							// Other rounds keep the previous address.
							if (posRefreshCount == 0) {
								mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
							}
							
				            refreshInfoWindow(markerJson);
				            showJson = markerJson;
				            
				            mHandler.sendEmptyMessage(REFRESH);
						}
					}
					
					//移动地图到添加的第一个覆盖物
					if (i == 0 && isLocation) {
						// isLocation is cleared so that later polls do not pull the map back. Only
						// the first draw and each search recentre it.
						mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mLatLng));
						isLocation = false;
					}
					
					// The single-device login shows the device name and status in backToastTv.
					// This code reads the key "isOnLine", while the menu rows read "onLine".
					if (RalrabexApplication.gAppContext.loginType.equals("1")) {
						if (markerJson.getString("isOnLine").equals("0")) {
							backToastTv.setText(markerJson.getString("devName") + "(" + re.getString(R.string.card_status_zx) + ")");
							setButtonDrawable(backToastTv, R.drawable.dev_menu_icon);
						} else {
							backToastTv.setText(markerJson.getString("devName") + "(" + re.getString(R.string.card_status_lx) + ")");
							setButtonDrawable(backToastTv, R.drawable.dev_menu_icon_lx);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A record skipped before its marker keeps its place, so markerList stays in step
					// with realJsonList.
					if (markerList.size() == i) {
						markerList.add(i, null);
					}
				}
			}
		}
	}
	
	/***********************************************   控制底边菜单   ***********************************************/	
	//控制底边菜单
	@SuppressLint("NewApi")
	public void ControlBottomMenu() {
		
		// isDevMenu true means the menu is about to expand. With no items it fetches the list
		// without a dialog, and with items it scrolls the list back to the top.
		if ((items.size() == 0) && isDevMenu) { 
			RequestDevList(false);
		} else if ((items.size() > 0) && isDevMenu) {
			realDevList.requestFocusFromTouch();
			realDevList.setSelection(0);
		}
		
		//当返回时,设备列表为空
		if (items.size() == 0 && resultsJsonArray != null) {
			try {
				SaveDev(new JSONArray(resultsJsonArray));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	
		if (isDevMenu) {
			// Animates the menu height from its current value to moveHeight over 300 ms, replacing
			// its layout params on every frame.
			ValueAnimator animation = ValueAnimator.ofInt(real_menu_linear.getHeight(), moveHeight);  
			animation.setDuration(300);
			animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {  
			    @Override  
			    public void onAnimationUpdate(ValueAnimator animation) {
			    	real_menu_linear.setLayoutParams(new LinearLayout.LayoutParams(real_menu_linear.getWidth(), Integer.parseInt(animation.getAnimatedValue().toString())));
			    }  
			});  
			animation.start();

			isDevMenu = false;
		} else {
			// Collapses the menu to height 0 with the same 300 ms animation.
			ValueAnimator animation = ValueAnimator.ofInt(real_menu_linear.getHeight(), 0);  
			animation.setDuration(300);
			animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {  
			    @Override  
			    public void onAnimationUpdate(ValueAnimator animation) {  
			    	real_menu_linear.setLayoutParams(new LinearLayout.LayoutParams(real_menu_linear.getWidth(), Integer.parseInt(animation.getAnimatedValue().toString())));
			    }  
			});  
			animation.start();
			
			isDevMenu = true;
		}
	}
	
	//清除所有覆盖物
	public void clearOverlay() {
		// Removes every overlay, including posMarker and the lines, but only while the activity is
		// active.
		if (isRefresh && mBaiduMap != null) {
			mBaiduMap.clear();
		}
	}
	
	/********************************************   动态显示地址   ***********************************************/
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}
	
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		
		if (result != null && result.getAddress() != null) {
			address = re.getString(R.string.current_position_title) + result.getAddress();
		} else {
			address = re.getString(R.string.position_gps_error_title);
		}

		mHandler.sendEmptyMessage(REFRESH);
	}
	
	
	/****************************************   请求设备列表   ****************************************/
	//请求设备列表数据
	public void RequestDevList(final boolean isDialog) {
		if (!RalrabexApplication.gAppContext.loginType.equals("1")) {			//判断是否为车主模式
			// For a background call, when MonitorBackActivity already holds devices, its cached
			// list is copied in only if items is empty, and no request is made. Otherwise the list
			// is fetched, provided a network is available.
			if (MonitorBackActivity.instance != null && (MonitorBackActivity.instance.items.size() != 0) && !isDialog) {
				if (MonitorBackActivity.instance != null && (MonitorBackActivity.instance.resultsJsonArray != null) && items.size() == 0) {
					try {
						JSONArray resultJsonArray = new JSONArray(MonitorBackActivity.instance.resultsJsonArray);
						SaveDev(resultJsonArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				if (Tools.isNetwork(this)) {
					// The first fetch shows a dialog even when it is not user-started.
					if (isDevDialog || isDialog) {
						dialog = Tools.cereateProgressDialog(MonitorRealActivity.this , re.getString(R.string.real_request_card_title), 1);
						dialog.show();
						
						isDevDialog = false;
					}
					
					JSONObject devJson = new JSONObject();
					try {
						// The list is requested by the login username sent as "mobile".
						devJson.put("mobile", RalrabexApplication.gAppContext.username);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					HttpRequestHandlerPost post = new HttpRequestHandlerPost();
					post.post(Tools.getURL(devJson, "devManage_uLists.do"), new ResponseResultHandler<String>() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							
							if (dialog != null) {
								dialog.cancel();
							}		
							
							try {
								JSONObject resultJson = new JSONObject(t);
								
								if (resultJson.getString("flag").equals("0")) {
									
									// Cached before the length check, so an empty list is stored
									// too and reported with a toast.
									resultsJsonArray = resultJson.getJSONArray("results").toString();
									if (resultJson.getJSONArray("results") != null) {
										if (resultJson.getJSONArray("results").length() == 0) {
											Tools.showToast(MonitorRealActivity.this, re.getString(R.string.dev_null_title));
										} else {
											ComparisonDev(resultJson.getJSONArray("results"));
										}
									}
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

							if (isDialog) {
								Tools.showToast(MonitorRealActivity.this, re.getString(R.string.request_error_title));
							}
						}
					});
				}
			} 
		}
	}
	
	//比较设备是否相同
	public void ComparisonDev(JSONArray comparisonJsonArray) {
		try {
			comparisonCount = 0;
			
			//四个相等,设备不用重新赋值
			if (items.size() == comparisonJsonArray.length()) {
				for (int i = 0; i < items.size(); i++) {
					for (int j = 0; j < comparisonJsonArray.length(); j++) {
						if (items.get(i).getString("devId").equals(comparisonJsonArray.getJSONObject(j).getString("devId")) 
								&& items.get(i).getString("onLine").equals(comparisonJsonArray.getJSONObject(j).getString("onLine")) 
									&& items.get(i).getString("name").equals(comparisonJsonArray.getJSONObject(j).getString("name")) 
										&& items.get(i).getString("status").equals(comparisonJsonArray.getJSONObject(j).getString("status"))) {
							comparisonCount++;
						}
					}
				}
				
				if ((comparisonCount != items.size())) {
					RefreshDevList(comparisonJsonArray);
				}
			} else {
				RefreshDevList(comparisonJsonArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//保存并刷新设备数据
	public void RefreshDevList(JSONArray refreshJsonArray) {
		try {
			SaveDev(refreshJsonArray);
			
			if (MonitorBackActivity.instance != null) {
				MonitorBackActivity.instance.SaveDev(new JSONArray(resultsJsonArray));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// Replaces items with the given entries, marking each one checked. The flag is written into
	// the JSONObjects taken from the array. A null array changes nothing.
	public void SaveDev(JSONArray jsonArray) {
		if (jsonArray != null) {
			items.clear();
			
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject json = jsonArray.getJSONObject(i);
					json.put("isCheck", true);
					items.add(items.size(), json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			adapter.notifyDataSetChanged();
			
			realDevList.requestFocusFromTouch();
			realDevList.setSelection(0);
			
			// Sizes the expanded menu by row count. No rows gives 3.2 row heights. One or two rows
			// give rows + 3.2 with a list of that many rows. Three or more rows give 6.2 row
			// heights with the list capped at 3 rows. Example at 150 px per row: 2 rows give a 780
			// px menu with a 300 px list.
			if (items.size() == 0) {
				moveHeight = (int)(menuItemHeight * 3.2);
				backToastTv.setVisibility(View.VISIBLE);
				realDevList.setVisibility(View.GONE);
				real_all_cb.setChecked(false);
				real_all_relative.setVisibility(View.GONE);
			} else {
				if (items.size() >= 3) {
					moveHeight = (int)(menuItemHeight * 6.2);
					LayoutParams listLayoutParams = realDevList.getLayoutParams();
					listLayoutParams.height = menuItemHeight * 3;
					realDevList.setLayoutParams(listLayoutParams); 
				} else {
					moveHeight = (int)(menuItemHeight * (items.size() + 3.2));
					LayoutParams listLayoutParams = realDevList.getLayoutParams();
					listLayoutParams.height = menuItemHeight * items.size();
					realDevList.setLayoutParams(listLayoutParams); 
				}
					
				backToastTv.setVisibility(View.GONE);
				realDevList.setVisibility(View.VISIBLE);
				real_all_cb.setChecked(true);
				real_all_relative.setVisibility(View.VISIBLE);
			}
			
			// If the menu is open, it animates straight to the new height.
			if (!isDevMenu) {
				ValueAnimator animation = ValueAnimator.ofInt(real_menu_linear.getHeight(), moveHeight);  
				animation.setDuration(300);
				animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {  
				    @Override  
				    public void onAnimationUpdate(ValueAnimator animation) {
				    	real_menu_linear.setLayoutParams(new LinearLayout.LayoutParams(real_menu_linear.getWidth(), Integer.parseInt(animation.getAnimatedValue().toString())));
				    }  
				});  
				animation.start();
			}
		}
	}
	
	//根据单个设备Id获取gps位置点
	public LatLng ReturnDevGps(String gpsDevId) {
		
		try {
			if (realJsonList != null && realJsonList.length() != 0) {
				gpsLatLng = null;
				
				for (int k = 0; k < realJsonList.length(); k++) {
					if (gpsDevId.equals(realJsonList.getJSONObject(k).getString("devId"))) {
						gpsLatLng = new LatLng(Double.parseDouble(realJsonList.getJSONObject(k).getString("lat")),
								Double.parseDouble(realJsonList.getJSONObject(k).getString("lng")));
						break;
					}
				}
				return gpsLatLng;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/*****************************************   设备列表按钮点击事件   ****************************************/
	public void IsSelectAll(boolean isChecked) {
		if (items == null || items.size() <= 0) {
			return;
		}

		for (int i = 0; i < items.size(); i++) {
			try {
				items.get(i).put("isCheck", isChecked);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		adapter.notifyDataSetChanged();
	}

	//选择卡设备列表
	class MonitorDevAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context mContext;

		public MonitorDevAdapter (Context context){
			this.mContext = context;
			this.inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int menuPosition, View convertView, ViewGroup parent) {
			// Recycled views are reused, so the row's listeners are reassigned on every bind with
			// the current position.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.dev_menu_item, null);
			}
			
			devMenuIv = (ImageView) convertView.findViewById(R.id.devMenuIv);
			devMenuCb = (CheckBox) convertView.findViewById(R.id.devMenuCb);
			devNameTv = (TextView) convertView.findViewById(R.id.devNameTv);
			devStatusTv = (TextView) convertView.findViewById(R.id.devStatusTv);
			
			try {
				json = items.get(menuPosition);
				
				devMenuCb.setChecked(json.getBoolean("isCheck"));
				
				// onLine "0" gets the first icon and status text, and any other value gets the
				// second.
				if (json.getString("onLine").equals("0")) {
					devMenuIv.setBackgroundResource(R.drawable.dev_menu_icon);
					devStatusTv.setText("(" + re.getString(R.string.card_status_zx) + ")");
				} else {
					devMenuIv.setBackgroundResource(R.drawable.dev_menu_icon_lx);
					devStatusTv.setText("(" + re.getString(R.string.card_status_lx) + ")");
				}
				
				// Type "0" shows the bare name, and other types add the attention suffix.
				if (json.getString("type").equals("0")) {
					devNameTv.setText(json.getString("name"));
				} else {
					devNameTv.setText(json.getString("name") + "[" + re.getString(R.string.card_attention_title) + "]");
				}
				
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Centres the map on the device's last polled position. Nothing
							// happens if the device is not in the latest results.
							LatLng gLatLng = ReturnDevGps(items.get(menuPosition).getString("devId"));
							if (gLatLng != null) {
								mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(gLatLng));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				
				devMenuCb.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The stored flag is flipped, rather than read back from the checkbox,
							// and the select-all box is then brought into line with it.
							items.get(menuPosition).put("isCheck", !items.get(menuPosition).getBoolean("isCheck"));
							adapter.notifyDataSetChanged();
							
							IsAllSelect();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
	//判断是否全选
	public void IsAllSelect() {
		for (int i = 0; i < items.size(); i++) {
			try {
				if (items.get(i).getBoolean("isCheck") == false) {
					real_all_cb.setChecked(false);
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		real_all_cb.setChecked(true);
	}
	
	/****************************************   定位接口   *******************************************/
	private LocationClient locClient = null;
	private LocationClientOption option = null;
	private BDLocation mLocation = null;
	
	private LatLng positionLatLng = null;		//当前定位的移动设备
	// Five-pixel semi-transparent red line, reused for every device-to-phone line.
	private PolylineOptions ooPolygonLine = new PolylineOptions().width(5).color(0xAAFF0000);
	private BitmapDescriptor postionIcon = BitmapDescriptorFactory.fromResource(R.drawable.mylocation);
	
	// Fixes are requested in bd09ll, the coordinates the Baidu map uses, so phone and device
	// points line up. Each fix arrives in onReceiveLocation.
	public void RequestLocation() {
		locClient = new LocationClient(getApplicationContext());
		locClient.registerLocationListener(this);
		
		option = new LocationClientOption();
		option.setOpenGps(true); 
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		// 120000 ms, so a new fix, and a redraw, comes about every two minutes.
		option.setScanSpan(1000 * 120);
		
		locClient.setLocOption(option);
		locClient.start();
		locClient.requestLocation();
	}
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		// Keeps the newest fix and redraws only once position data exists.
		if (location != null) {
			mLocation = location;
			
			if (realJsonList != null) {
				LoadOverlay();
			}
		}
	}
	
	public void setButtonDrawable(TextView tView, int drawableId) {
		Drawable drawable = getResources().getDrawable(drawableId);
		// setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
		// first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tView.setCompoundDrawables(drawable, null, null, null);
	}
	
	/****************************************   模块生命周期   ****************************************/
	protected void onPause() {
		// Stops polling and drawing, shifts the map one screen width to the left and stops
		// location updates. It also collapses the menu if it is open.
		isRefresh = false;
		realMapView.setX(-realDisplay.getWidth());
		realMapView.onPause();
		
		if (locClient != null && locClient.isStarted()) {
			locClient.stop();
		}
		
		super.onPause();
		
		//设备菜单是否关闭
		if (!isDevMenu) {
			ControlBottomMenu();
		}
	}
	
	protected void onResume() {
		isRefresh = true;
		// The map is moved back only if it still has the offset applied in onPause.
		if (realMapView.getX() == -realDisplay.getWidth()) {
			realMapView.setX(0);
		}
		
		if (locClient != null && (!locClient.isStarted())) {
			locClient.start();
		}
		
		realMapView.onResume();
		
		super.onResume();
		
	}	
	
	@Override
	protected void onDestroy() {
		// Clearing instance first lets the refresh thread exit at its next wake-up. The map,
		// geocoder, location client, marker icon and receiver are then released.
		instance = null;
		realMapView.onDestroy();	
		mSearch.destroy();
		
		if (locClient != null && locClient.isStarted()) {
			locClient.stop();
		}
		
		super.onDestroy();
		bdCart.recycle();
		
		unregisterReceiver(mReceiver);
	}
	
	//监听SDK授权及网络错误广播
	public class SDKReceiver extends BroadcastReceiver {
		/**
		 * A network error shows a toast, and a permission error is accepted without any action.
		 */
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			
			if (s.equals("permission check error")) {
				
			} else if (s.equals("network error")) {
				Tools.showToast(MonitorRealActivity.this, re.getString(R.string.network_error_title));
			}
		}
	}
}
