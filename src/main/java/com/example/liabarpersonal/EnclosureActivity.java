/*
 * Shows saved fences on a map as circles, each linked by red lines to markers for its bound
 * devices, plus a slide-up bottom panel that lists the fences with their devices. Fence data comes
 * from a fence_list.do post into encJsonList, which EnclosureList turns into list groups and
 * LoadOverlay turns into map overlays. Add, update, delete and device-binding posts each end by
 * sending REQUEST to mHandler, which reloads the fences without a progress dialog. Tapping a
 * device marker shows an info window, and a reverse geocode then fills in its address through a
 * REFRESH message. A location client keeps positionLatLng current for the position marker, and the
 * static instance is handed to popMenu and dialogs.
 */
package com.example.liabarpersonal;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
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
import com.ralrabex.common.view.ExpandableAdapter;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak", "NewApi" })
public class EnclosureActivity extends BaseActivity implements OnGetGeoCoderResultListener, BDLocationListener{

	public MapView enclosureMapview;					//地图
	public BaiduMap mBaiduMap;							//地图管理类
	private TextView real_map_devName_tv;				//车辆名称
	private TextView real_map_carNum_tv;				//车牌号
	private TextView real_map_status_tv;				//状态
	private TextView real_map_vel_tv;					//行驶速度
	private TextView real_map_reportTime_tv;			//定位时间
	private TextView real_map_position_tv;				//当前位置
	private TextView devNameTv;
	private TextView devStatusTv;
	private ImageView devMenuIv;
	private TextView backToastTv;						//无围栏显示
	private Button generalBtn;							//普通地图
	private Button zoomInBtn;							//放大地图
	private Button zoomOutBtn;							//缩小地图
	private ImageView trafficIv;
	private Button enc_refresh_btn;						//围栏刷新按钮
	private Button enc_position_btn;					//返回当前位置按钮
	private Button encAddBtn;							//添加围栏按钮
	private Button enc_menu_btn;						//弹出菜单
	private LinearLayout enc_menu_linear;				//底部弹出菜单
	
	public PopMenuActivity popMenu = null;
	private CustomProgressDialog dialog = null;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private GeoCoder mSearch = null;
	private SDKReceiver mReceiver;	
	
	private JSONArray encJsonList = null;				//围栏JSON
	private JSONArray devJsonList = null;				//设备JSON
	private JSONArray drawDevList = null;				//画线设备JSON
	private JSONObject drawJson = null;					//多点在画线时用到的JSON
	public String resultsJsonArray = null;				//监控传递设备信息
	// Holds the device marker most recently added in LoadOverlay.
	private Marker mMarker;
	// Fence JSON being read in the current LoadOverlay loop step.
	private JSONObject markerJson = null;
	private JSONObject encJson = null;
	private JSONObject json = null;
	// Kept index-aligned with devListJson: LoadOverlay appends a marker here and its device JSON
	// there in the same step, and both lists are cleared together.
	private List<Marker> markerList = new ArrayList<Marker>();
	// Device JSON for each entry of markerList at the same index; the marker click handler looks
	// up a device's details by that shared index.
	public ArrayList<JSONObject> devListJson = new ArrayList<JSONObject>();
	// Device list behind EncDevAdapter; SaveDev and PopAddDevMenu add "isCheck" and "isEnable"
	// flags to each entry, and SetControlDevStr reads them back.
	public ArrayList<JSONObject> items = new ArrayList<JSONObject>();
	public EncDevAdapter adapter = null;
	// One fence JSON per expandable-list group; childs holds the matching device list at the same
	// index.
	public List<JSONObject> groups = new ArrayList<JSONObject>();
	// Device list of the fence chosen in PopAddDevMenu, used to disable devices already bound to
	// it.
	private List<JSONObject> encDevList = new ArrayList<JSONObject>();
	private List<List<JSONObject>> childs = new ArrayList<List<JSONObject>>();
	private LayoutInflater inflater = null;
	
	public ExpandableListView encExListview = null;
	public ExpandableAdapter viewAdapter = null;
	
	private InfoWindow mInfoWindow;
	private LinearLayout trafficLinear = null;
	private View layout = null;

	// Created in onCreate, so handleMessage runs on the main thread; callbacks post here to redraw
	// the info window or reload fences.
	private Handler mHandler = null;
	// Last reverse-geocoded address, or an error string; written by onGetReverseGeoCodeResult and
	// read when REFRESH is handled.
	private String address = "";
	
	private final int REFRESH = 0;
	private final int REQUEST = 1;
	// Height of one panel row in pixels, from 50dp.
	private int menuItemHeight = 0;
	// Height the bottom panel opens to: two rows when there are no fences, five when there are.
	private int moveHeight = 0;
	// True while a device info window is open; it gates the REFRESH redraw and is cleared when the
	// window is tapped.
	private boolean isShow = false;
	// True while the bottom panel is collapsed, so the next ControlBottomMenu call opens it.
	private boolean isDevMenu = true;
	public boolean isPop = false;
	// Set after the first successful fence load; until then, opening the panel retries the load.
	private boolean isSuccess = false;
	
	private Display encDisplay = null;
	// Set at the end of onCreate and cleared in onDestroy; popMenu and the bind-mobile dialog
	// receive it as their activity.
	public static EnclosureActivity instance = null;
	public Resources re = null;

	// The three marker icons are recycled in onDestroy.
	private BitmapDescriptor bdCart = BitmapDescriptorFactory
			.fromResource(R.drawable.marker);
	private BitmapDescriptor bdAddEnc = BitmapDescriptorFactory
			.fromResource(R.drawable.add_weilan);
	private BitmapDescriptor postionIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.mylocation);
	
	private InfoWindow.OnInfoWindowClickListener listener = null;	
	// Position of the last tapped device marker, reused to rebuild its info window on REFRESH.
	private LatLng ll = null;
	// The target fields track the single draggable add-fence marker, which is placed at the map
	// centre.
	public MapStatus targetMapStatus = null;
	public Marker targetMarker = null;
	public LatLng targetLatLng = null;
	private OverlayOptions targerOoA = null;
	// Scratch list reused for each two-point line, from a fence centre to one device.
	private List<LatLng> listLinePts = new ArrayList<LatLng>();
	private OverlayOptions ooPolygon = null;
	// Parts of a fence's "latlng" string split on "|": radius, latitude, longitude.
	private String[] latlngStr = null;
	private CheckBox devMenuCb = null;
	
	// Comma-joined ids of the checked devices, rebuilt by SetControlDevStr and sent by
	// BindingOrDelete.
	public String devId = "";
	// The public fence fields are request parameters read by addEnc, DeleteEnc and
	// BindingOrDelete.
	public String fenceId = "";
	public String encName = "";
	public String status = "";
	public String alarmType = "";
	public String latlng = "";
	// Number of enabled devices counted by SetControlDevStr.
	public int devCount = 0;
	// Traffic state that the next tap applies; starts true, so the first tap turns traffic on.
	private boolean isTraffic = true;
	private MapStatusUpdate zoomMsu = null;
	private float maxZoomLevel = 0;
	private float minZoomLevel = 0;
	private LocationClient locClient = null;
	private LocationClientOption option = null;
	// Latest location fix; stays null until onReceiveLocation first runs.
	private LatLng positionLatLng = null;
	private OverlayOptions positionOoA = null;
	private Marker positionMarker = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enclosure);
		
		re = getResources();
		popMenu = new PopMenuActivity();
		adapter = new EncDevAdapter(this);
		encDisplay = getWindowManager().getDefaultDisplay();
		encExListview = (ExpandableListView) findViewById(R.id.encExListview);
		enc_menu_linear = (LinearLayout) findViewById(R.id.enc_menu_linear);
		trafficLinear = (LinearLayout) findViewById(R.id.trafficLinear);
		generalBtn = (Button) findViewById(R.id.generalBtn);
		zoomInBtn = (Button) findViewById(R.id.zoomInBtn);
		zoomOutBtn = (Button) findViewById(R.id.zoomOutBtn);
		enc_refresh_btn = (Button) findViewById(R.id.enc_refresh_btn);
		enc_position_btn = (Button) findViewById(R.id.enc_position_btn);
		trafficIv = (ImageView) findViewById(R.id.trafficIv);
		enc_menu_btn = (Button) findViewById(R.id.enc_menu_btn);
		encAddBtn = (Button) findViewById(R.id.encAddBtn);
		backToastTv = (TextView) findViewById(R.id.backToastTv);
		
		enclosureMapview = (MapView) findViewById(R.id.enclosureMapview);
		//map
		mBaiduMap = enclosureMapview.getMap();
		//地图放大级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
		// The map opens at zoom level 15 before any fence recentres it.
		mBaiduMap.setMapStatus(msu);
	    //地图最大放大级别
		maxZoomLevel = mBaiduMap.getMaxZoomLevel();
		//地图最小放大级别
		minZoomLevel = mBaiduMap.getMinZoomLevel();
		
		// The panel starts at two rows' height, matching the empty-fence case in EnclosureList.
		menuItemHeight = Tools.dip2px(this, 50);
		moveHeight = menuItemHeight*2;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The info-window layout is inflated once and reused; the real_map_* fields point into it,
		// and BitmapDescriptorFactory.fromView renders it to a bitmap, so the text must be set
		// before each InfoWindow is built.
		layout = inflater.inflate(R.layout.map_pop_cart_detail, null);
		real_map_devName_tv = (TextView) layout.findViewById(R.id.real_map_devName_tv);
		real_map_carNum_tv = (TextView) layout.findViewById(R.id.real_map_carNum_tv);
		real_map_status_tv = (TextView) layout.findViewById(R.id.real_map_status_tv);
		real_map_vel_tv = (TextView) layout.findViewById(R.id.real_map_vel_tv);
		real_map_reportTime_tv = (TextView) layout.findViewById(R.id.real_map_reportTime_tv);
		real_map_position_tv = (TextView) layout.findViewById(R.id.real_map_position_tv);
		
		// EnclosureList refills these same groups and childs lists and then calls
		// notifyDataSetChanged.
		viewAdapter = new ExpandableAdapter(this, groups, childs);
		encExListview.setGroupIndicator(null);
		encExListview.setAdapter(viewAdapter);
		
		//实时路况
		trafficLinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Applies the stored state first, then swaps the icon and flips the flag for the
				// next tap.
				mBaiduMap.setTrafficEnabled(isTraffic);
				if(isTraffic){
					trafficIv.setBackgroundResource(R.drawable.traffic_gl);
				}else{
					trafficIv.setBackgroundResource(R.drawable.traffic);
				}
				isTraffic = !isTraffic;
			}
		});
		//普通与卫星地图切换
		generalBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles between normal and satellite; the button background changes to the type
				// the next tap selects.
				if (mBaiduMap.getMapType() == BaiduMap.MAP_TYPE_NORMAL) {
					generalBtn.setBackgroundResource(R.drawable.general_bg);
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				}else{
					generalBtn.setBackgroundResource(R.drawable.satellite_bg);
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				}
			}
		});
		//放大地图
		zoomInBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Zooms in only below the map's maximum level; at the limit a toast is shown
				// instead.
				if(mBaiduMap.getMapStatus().zoom<maxZoomLevel){
					zoomMsu = MapStatusUpdateFactory.zoomIn();
					mBaiduMap.setMapStatus(zoomMsu);
				}else{
					Tools.showToast(EnclosureActivity.this, re.getString(R.string.map_big_title));
				}
			}
		});
		//缩小地图
		zoomOutBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mBaiduMap.getMapStatus().zoom>minZoomLevel){
					zoomMsu = MapStatusUpdateFactory.zoomOut();
					mBaiduMap.setMapStatus(zoomMsu);
				}else{
					Tools.showToast(EnclosureActivity.this, re.getString(R.string.map_small_title));
				}
			}
		});
		//刷新围栏
		enc_refresh_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For login type "1", the bind-mobile dialog replaces the refresh; otherwise
				// fences and devices are both reloaded.
				if (RalrabexApplication.gAppContext.loginType.equals("1")) {
					Tools.showBindMobileDialog(instance);
				} else {
					// 获取围栏信息
					RequestEnclosureData(true);
					RequestDevList();
				}
			}
		});
		
		//返回当前位置
		enc_position_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing until the first location fix arrives.
				if(positionLatLng!=null){
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(positionLatLng));
				}
			}
		});
		
		//添加围栏
		encAddBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(RalrabexApplication.gAppContext.loginType.equals("1")){
					Tools.showBindMobileDialog(instance);
				}else{
					// Only one add-fence marker exists at a time; the previous one is removed
					// before a new one is placed.
					if(targetMarker!=null){
						targetMarker.remove();
					}
					// The new marker goes at the current map centre, and dragging it lets the user
					// choose the spot.
					targetMapStatus = mBaiduMap.getMapStatus();
					targetLatLng = targetMapStatus.target;
					//构建MarkerOption，用于在地图上添加Marker  
					targerOoA = new MarkerOptions()
						.position(targetLatLng).icon(bdAddEnc).zIndex(12).draggable(true);
					//在地图上添加Marker，并显示  
					targetMarker = (Marker) (mBaiduMap.addOverlay(targerOoA));
					targetMarker.setDraggable(true);
				}
			}
		});
		
		// Setting a listener makes the panel clickable, so taps on it are consumed by the panel
		// rather than passed to views behind it.
		enc_menu_linear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {}
		});
		//点击弹出底部弹框
		enc_menu_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				ControlBottomMenu();
			}
		});
		
		//地图点击事件
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
	        /**
	         * 地图单击事件回调函数
	         * @param point 点击的地理坐标
	         */
	        public void onMapClick(LatLng point) {}
	        /**
	         * 地图内 Poi 单击事件回调函数
	         * @param poi 点击的 poi 信息
	         */
	        public boolean onMapPoiClick(MapPoi poi) {
	            return false;
	        }
	    });
		
		//MarkerOption点击事件回调接口
    	mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				// The add-fence marker opens the fence popup with type 0 and group 0, and taps on
				// the position marker are ignored.
				if(marker == targetMarker){
					popMenu.popEncMenu(enc_menu_btn, EnclosureActivity.instance, 0, 0);
				}else if(marker == positionMarker){					
				}else{
					layout.setBackgroundResource(R.drawable.tip);
					isShow = true;

					// markerList and devListJson grow in lockstep, so a marker's index picks its
					// device; for example, the third marker added gives index 2 and
					// devListJson.get(2).
					SetCartPositionDetail(devListJson.get(markerList.indexOf(marker)));
					//更新位置信息显示
					listener = new InfoWindow.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick() {
							isShow = false;
							mBaiduMap.hideInfoWindow();

						}
					};
					ll = marker.getPosition();
					// The reverse geocode runs asynchronously; its result reaches
					// onGetReverseGeoCodeResult, which posts REFRESH to redraw this window with
					// the address.
					mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));			
					// 显示InfoWindow
					mInfoWindow = new InfoWindow(
							BitmapDescriptorFactory.fromView(layout), ll, -50,
							listener);
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
					mBaiduMap.showInfoWindow(mInfoWindow);	
				}
				// Returning true marks every marker click as handled.
				return true;
			}
		});
    	
		//放入需要在主线程中运行的方法
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case REFRESH:
						// Redraws only while the window is still open; tapping it sets isShow to
						// false first.
						if (isShow) {
							mBaiduMap.hideInfoWindow();
							real_map_position_tv.setText(re.getString(R.string.current_position_title)+ address);
							// 显示InfoWindow
							mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(layout), ll, -50, listener);
							mBaiduMap.showInfoWindow(mInfoWindow);								
						}
						break;
					case REQUEST:
						// Reloads after a change without a progress dialog.
						RequestEnclosureData(false);
						break;
				}
			}
		};

		//监听器
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
		// mSearch is ready before any marker can be tapped, since clicks arrive only after
		// onCreate returns.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		//移除缩放控件
		View scale = null;
		// Looks for the map view's built-in ZoomControls child so it can be hidden, because the
		// zoom buttons above replace it.
		for (int i = 0; i < enclosureMapview.getChildCount(); i++) {  
            if (enclosureMapview.getChildAt(i) instanceof ZoomControls) {  
                scale = enclosureMapview.getChildAt(i);  
                break;  
            }
        }
		RequestLocation();
		scale.setVisibility(View.GONE); 
		// Set last; the listeners above use instance only when they fire, which is after onCreate
		// has returned.
		instance = this;
	}
	/**
	 * 获取围栏信息
	 */
	public void RequestEnclosureData(boolean isDialog){
		// Login type "1" gets the bind-mobile dialog, and no request is sent.
		if (RalrabexApplication.gAppContext.loginType.equals("1")) {
			Tools.showBindMobileDialog(instance);
		} else {
			// Nothing further happens when Tools.isNetwork returns false.
			if (Tools.isNetwork(EnclosureActivity.this)) {
				// Only user-triggered loads show a dialog; the REQUEST reload passes false.
				if(isDialog){
					dialog = Tools.cereateProgressDialog(
							EnclosureActivity.this,
							re.getString(R.string.enclosure_request_title),
							1);
					dialog.show();									
				}
				JSONObject encParamJson = new JSONObject();
				try {
					encParamJson.put("userId",RalrabexApplication.gAppContext.userId);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				HttpRequestHandlerPost post = new HttpRequestHandlerPost();
				post.post(Tools.getURL(encParamJson, "fence_list.do"),
						new ResponseResultHandler<String>() {

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								// The null check covers a first load made without a dialog, before
								// any dialog exists.
								if(dialog!=null){
									dialog.cancel();	
								}
								try {
									JSONObject resultJson = new JSONObject(t);
									// Only flag "0" updates the data; any other flag leaves the
									// list, the map and isSuccess unchanged.
									if (resultJson.getString("flag").equals("0")) {
										encJsonList = resultJson.getJSONArray("results");
										// Both steps read encJsonList: the panel is rebuilt first,
										// then the map overlays.
										EnclosureList();
										LoadOverlay();
										isSuccess = true;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable t, String strMsg) {
								super.onFailure(t, strMsg);
								if(dialog!=null){
									dialog.cancel();	
								}
								Tools.showToast(EnclosureActivity.this, re.getString(R.string.request_error_title));
							}
						});
			}
		}
	}
	/**
	 * 显示围栏列表
	 */
	public void EnclosureList(){
		//分组
		groups.clear();
		//子
		childs.clear();
		// Each fence becomes a group, and its devList becomes that group's children; a fence
		// without a devList throws before groups.add, so it is skipped entirely and groups stay
		// aligned with childs.
		for (int i = 0; i < encJsonList.length(); i++) {
			try {
				encJson = encJsonList.getJSONObject(i);
				devJsonList = encJson.getJSONArray("devList");
				groups.add(encJson);
				List<JSONObject> childList = new ArrayList<JSONObject>();
				for(int k=0;k<devJsonList.length();k++){
					childList.add(devJsonList.getJSONObject(k));
				}
				childs.add(childList);				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		//展开expandableListview所有group
		for(int j=0;j<groups.size();j++){
			encExListview.expandGroup(j);
		}
		// Picks the open-panel height: two rows for the empty-fence message, five rows for the
		// list.
		if(groups.size()==0){
			moveHeight = menuItemHeight*2;
			backToastTv.setVisibility(View.VISIBLE);
			encExListview.setVisibility(View.GONE);
		}else{
			moveHeight = menuItemHeight*5;
			backToastTv.setVisibility(View.GONE);
			encExListview.setVisibility(View.VISIBLE);			
		}
		// Animates only when the panel is open, so it resizes over 300 ms to fit the new content;
		// a collapsed panel simply uses moveHeight the next time it opens.
		if(!isDevMenu){
			// 通过ValueAnimator.ofInt(int...values)构造ValueAnimator，此处传入开始和结束的高度  
			ValueAnimator animation = ValueAnimator.ofInt(enc_menu_linear.getHeight(), moveHeight);  
			//设置动画执行的时长  
			animation.setDuration(300);  
			//给ValueAnimatpr添加动画监听器，在动画执行的过程中，会不断的回调该监听器  
			animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {  
			    @Override  
			    public void onAnimationUpdate(ValueAnimator animation) {  
			        //将动画的值设置为菜单的高度  
			        enc_menu_linear.setLayoutParams(new LinearLayout.LayoutParams(enc_menu_linear.getWidth(), Integer.parseInt(animation.getAnimatedValue().toString())));  
			    }  
			});  
			animation.start();
		}
		viewAdapter.notifyDataSetChanged();		
	}
	public void LoadOverlay(){
		// clear removes every overlay, including the position and add-fence markers, which is why
		// CurrentPosition runs at the end.
		clearOverlay();
		// Both lists are cleared together to keep their indices aligned.
		markerList.clear();
		devListJson.clear();
		for(int i=0;i<encJsonList.length();i++){
			try {
				markerJson = encJsonList.getJSONObject(i);
				// "latlng" has the form radius|lat|lng; for example "500|39.9|116.4" draws a
				// circle of radius 500 centred on (39.9, 116.4).
				latlngStr = markerJson.get("latlng").toString().split("\\|");
				LatLng mLatLng = new LatLng(Double.parseDouble(latlngStr[1]), 
						Double.parseDouble(latlngStr[2]));

				// Drawing order by zIndex is circle 8, line and position marker 9, device marker
				// 10, add-fence marker 12.
				OverlayOptions ooCircle = new CircleOptions().fillColor(0xAA00FFFF)
						.center(mLatLng).stroke(new Stroke(3, 0xAA0000FF))
						.zIndex(8).radius(Integer.parseInt(latlngStr[0]));
				mBaiduMap.addOverlay(ooCircle);

				//所有点坐标
				drawDevList = markerJson.getJSONArray("devList");
				for(int j=0;j<drawDevList.length();j++){
					drawJson = drawDevList.getJSONObject(j);
					LatLng lineLatLng = new LatLng(Double.parseDouble(drawJson.getString("lat")), 
							Double.parseDouble(drawJson.getString("lng")));
					//画线
					listLinePts.clear();
					listLinePts.add(mLatLng);
					listLinePts.add(lineLatLng);
					ooPolygon = new PolylineOptions().width(4)
							.color(0xAAFF0000).points(listLinePts)
							.zIndex(9);
					mBaiduMap.addOverlay(ooPolygon);
					
					//加载marker点
					ooPolygon = new MarkerOptions().position(lineLatLng).icon(bdCart).zIndex(10).draggable(true);
					mMarker = (Marker) (mBaiduMap.addOverlay(ooPolygon));
					mMarker.setDraggable(false);
					// Appends at the end; the matching devListJson add on the next line keeps both
					// indices equal.
					markerList.add(markerList.size(), mMarker);	
					devListJson.add(devListJson.size(), drawJson);	
					
				}
				// Centres the map on the first fence.
				if(i==0){
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mLatLng));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Re-adds the position marker that clear removed.
		CurrentPosition();
	}
	
	/**
	 * 添加围栏
	 */
	public void addEnc(final int type,final PopupWindow mPopWindow){
		if(Tools.isNetwork(EnclosureActivity.this)){
			dialog = Tools.cereateProgressDialog(EnclosureActivity.this, re.getString(R.string.enclosure_handle_title), 1);
			dialog.show();
			JSONObject addParamJson = new JSONObject();
			try {
				addParamJson.put("userId", RalrabexApplication.gAppContext.userId);
				// fenceId is sent only for an update.
				if(type==1){
					addParamJson.put("fenceId", fenceId);
				}
				addParamJson.put("type", 1);
				addParamJson.put("name", encName);
				addParamJson.put("latlng", latlng);
				addParamJson.put("alarmType", alarmType);
				addParamJson.put("status", status);
				// "op" carries the same 0 or 1 that selects the success toast below.
				addParamJson.put("op", type);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(addParamJson, "fence_add.do"), new ResponseResultHandler<String>(){

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// dialog was created a few lines above, before the post was sent.
					dialog.cancel();
					try {
						JSONObject resultJson = new JSONObject(t);
						if(resultJson.getString("flag").equals("0")){
							if(type==0){
								//保存成功！
								Tools.showToast(EnclosureActivity.this, re.getString(R.string.enclosure_add_success_title));
							}else{
								//更新成功！
								Tools.showToast(EnclosureActivity.this, re.getString(R.string.enclosure_update_success_title));
							}
							if(mPopWindow!=null){
								mPopWindow.dismiss();						
							}
							// On success, the popup is closed and the fences are reloaded through
							// the handler.
							mHandler.sendEmptyMessage(REQUEST);
						}else{
							//操作失败！
							Tools.showToast(EnclosureActivity.this, re.getString(R.string.enclosure_handle_failure_title));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					dialog.cancel();
					Tools.showToast(EnclosureActivity.this, re.getString(R.string.enclosure_handle_failure_title));
				}
			});
		}
	}
	
	/**
	 * 删除围栏
	 */
	public void DeleteEnc(final PopupWindow mPopWindow){
		// Deletes the fence in fenceId and then reloads the fences on success.
		if(Tools.isNetwork(EnclosureActivity.this)){
			dialog = Tools.cereateProgressDialog(EnclosureActivity.this, re.getString(R.string.enclosure_del_title), 1);
			dialog.show();
			
			JSONObject delParamJson = new JSONObject();
			try {
				delParamJson.put("userId", RalrabexApplication.gAppContext.userId);
				delParamJson.put("fenceId", fenceId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(delParamJson, "fence_del.do"), new ResponseResultHandler<String>(){

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					dialog.cancel();
					try {
						JSONObject resultJson = new JSONObject(t);
						if(resultJson.getString("flag").equals("0")){
							Tools.showToast(EnclosureActivity.this, re.getString(R.string.enclosure_del_success_title));
							if(mPopWindow!=null){
								mPopWindow.dismiss();						
							}
							mHandler.sendEmptyMessage(REQUEST);
						}else{
							//操作失败！
							Tools.showToast(EnclosureActivity.this, re.getString(R.string.enclosure_del_failure_title));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					dialog.cancel();
					Tools.showToast(EnclosureActivity.this, re.getString(R.string.enclosure_del_failure_title));
				}
			});
		}
	}
	/**
	 * 绑定和删除围栏设备
	 */
	public void BindingOrDelete(final int groupPosition, final int childPosition, final String type){
		if(Tools.isNetwork(EnclosureActivity.this)){
			dialog = Tools.cereateProgressDialog(EnclosureActivity.this, re.getString(R.string.enclosure_dev_title), 1);
			dialog.show();
			
			JSONObject devParamJson = new JSONObject();
			try {
				devParamJson.put("fenceId", fenceId);
				// devId may hold several comma-joined ids built by SetControlDevStr.
				devParamJson.put("devId", devId);
				devParamJson.put("op", type);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(devParamJson, "fence_boundDev.do"), new ResponseResultHandler<String>(){
				
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					dialog.cancel();
					try {
						JSONObject resultJson = new JSONObject(t);
						if(resultJson.getString("flag").equals("0")){
							if(type.equals("del")){
								Tools.showToast(EnclosureActivity.this, re.getString(R.string.enclosure_remove_success_title));
								// Removes the child locally so the list updates right away, before
								// the REQUEST reload replaces it.
								childs.get(groupPosition).remove(childPosition);
								viewAdapter.notifyDataSetChanged();
							}else{
								Tools.showToast(EnclosureActivity.this, re.getString(R.string.enclosure_bind_success_title));
							}
							mHandler.sendEmptyMessage(REQUEST);
						}else{
							//操作失败！
							Tools.showToast(EnclosureActivity.this, re.getString(R.string.enclosure_handleDev_failure_title));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					dialog.cancel();
					Tools.showToast(EnclosureActivity.this, re.getString(R.string.enclosure_handleDev_failure_title));
				}
			});
		}
	}
	public void SetControlDevStr(){
		// Rebuilds devId from enabled and checked items and counts enabled ones in devCount; for
		// example, A enabled and checked, B disabled, and C enabled and checked give "A,C" and a
		// count of 2.
		devId = "";
		devCount = 0;
		JSONObject paraJson = null;
		for(int k=0;k<items.size();k++){
			paraJson = items.get(k);
			try {
				// An entry missing a flag throws and is skipped; the loop goes on to the next
				// entry.
				if(paraJson.getBoolean("isEnable")){
					devCount +=1;
					if(paraJson.getBoolean("isCheck")){
						if(devId.length() == 0){
							devId = paraJson.getString("devId");
						}else{
							devId += "," + paraJson.getString("devId");
						}
					}					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/*
	 * 显示圆点详细信息
	 */
	public void SetCartPositionDetail(JSONObject detailJson){
		try {
			real_map_devName_tv.setText(re.getString(R.string.dev_name_title)+ detailJson.getString("devName"));
			real_map_carNum_tv.setText(re.getString(R.string.cart_detail_chepai) + ":"+ detailJson.getString("carNum"));
			real_map_status_tv.setText(re.getString(R.string.dev_status_title)+ detailJson.getString("status"));
			real_map_vel_tv.setText(re.getString(R.string.dev_current_speed_title)+ detailJson.getString("vel")+ " km/h");
			// reportTime is read as milliseconds since the epoch and shown through sdf as
			// yyyy-MM-dd HH:mm:ss.
			if (detailJson.getString("reportTime") != null) {
				real_map_reportTime_tv.setText(re.getString(R.string.dev_gps_time_title)+ sdf.format(new Date(Long.parseLong(detailJson.getString("reportTime")))));
			}
			// The position line starts with only its label; the address is appended when REFRESH
			// is handled.
			real_map_position_tv.setText(re.getString(R.string.dev_position_title));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//显示/隐藏底部菜单
	public void ControlBottomMenu(){
		// On opening, loads devices if none are held, except for login type "1".
		if(items.size()==0 && isDevMenu && !RalrabexApplication.gAppContext.loginType.equals("1")){
			RequestDevList();
		}
		// On opening, retries the fence load until one has succeeded.
		if(!isSuccess && isDevMenu && !RalrabexApplication.gAppContext.loginType.equals("1")){
			RequestEnclosureData(true);
		}
		// Opening animates from the current height to moveHeight over 300 ms, closing animates
		// down to 0, and isDevMenu is flipped each time.
		if (isDevMenu) {
			// 通过ValueAnimator.ofInt(int...values)构造ValueAnimator，此处传入开始和结束的高度  
			ValueAnimator animation = ValueAnimator.ofInt(enc_menu_linear.getHeight(), moveHeight);  
			//设置动画执行的时长  
			animation.setDuration(300);  
			//给ValueAnimatpr添加动画监听器，在动画执行的过程中，会不断的回调该监听器  
			animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {  
			    @Override  
			    public void onAnimationUpdate(ValueAnimator animation) {  
			        //将动画的值设置为菜单的高度  
			        enc_menu_linear.setLayoutParams(new LinearLayout.LayoutParams(enc_menu_linear.getWidth(), Integer.parseInt(animation.getAnimatedValue().toString())));  
			    }  
			});  
			animation.start();
			isDevMenu = false;
		}else{
			ValueAnimator animation = ValueAnimator.ofInt(enc_menu_linear.getHeight(), 0);  
			//设置动画执行的时长  
			animation.setDuration(300);  
			//给ValueAnimatpr添加动画监听器，在动画执行的过程中，会不断的回调该监听器  
			animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {  
			    @Override  
			    public void onAnimationUpdate(ValueAnimator animation) {  
			        //将动画的值设置为菜单的高度  
			        enc_menu_linear.setLayoutParams(new LinearLayout.LayoutParams(enc_menu_linear.getWidth(), Integer.parseInt(animation.getAnimatedValue().toString())));  
			    }  
			});  
			animation.start();
			isDevMenu = true;
		}
	}
	/**
	 * 清除所有Overlay
	 */
	public void clearOverlay() {
		// Guards against clearing before the map has been obtained.
		if(mBaiduMap != null){
			mBaiduMap.clear();
		}
	}
	/**
	 * 地理编码查询结果回调函数
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A missing result or address falls back to an error string, so the window still
		// refreshes.
		if (result == null || result.getAddress() == null) {
			address = re.getString(R.string.position_gps_error_title);
		} else {
			address = result.getAddress();
		}
		// 发送消息到mHandler
		mHandler.sendEmptyMessage(REFRESH);
	}
	/**
	 * 车辆列表
	 */
	public void RequestDevList() {
		// Login type "1" loads nothing.
		if (!RalrabexApplication.gAppContext.loginType.equals("1")) {
			// Reuses the device list held by MonitorRealActivity when it has items and a results
			// string; if it has items but no string, nothing is loaded, and otherwise
			// devManage_uLists.do is posted with the username as "mobile".
			if (MonitorRealActivity.instance != null
					&& MonitorRealActivity.instance.items.size() != 0) {
				if (MonitorRealActivity.instance != null && MonitorRealActivity.instance.resultsJsonArray != null) {
					JSONArray resultJsonArray;
					try {
						resultJsonArray = new JSONArray(MonitorRealActivity.instance.resultsJsonArray);
						SaveDev(resultJsonArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else{
				JSONObject devJson = new JSONObject();
				try {
					devJson.put("mobile", RalrabexApplication.gAppContext.username);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				HttpRequestHandlerPost post = new HttpRequestHandlerPost();
				post.post(Tools.getURL(devJson, "devManage_uLists.do"), new ResponseResultHandler<String>(){

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject resultJson = new JSONObject(t);
							if(resultJson.getString("flag").equals("0")){
								SaveDev(resultJson.getJSONArray("results"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(Throwable t, String strMsg) {
						// A failure leaves items unchanged, with no message shown.
						super.onFailure(t, strMsg);
					}
				});
			}
		}

	}
	
	public void SaveDev(JSONArray jsonArray){
		// A null array leaves items untouched; otherwise items is replaced by the entries whose
		// "type" is "0", each unchecked and enabled.
		if (jsonArray != null) {
			items.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json;
				try {
					json = jsonArray.getJSONObject(i);
					if (json.getString("type").equals("0")) {
						json.put("isCheck", false);
						json.put("isEnable", true);
						items.add(items.size(), json);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	public void PopAddDevMenu(int groupPosition){
		// Resets every item to unchecked and enabled, then disables any item already bound to this
		// fence; for example, a fence holding devId "7" disables item "7".
		encDevList = childs.get(groupPosition);
		JSONObject comparisonJson = null;
		// The try wraps the whole loop, so one bad entry stops marking the rest.
		try {
			for(int m=0;m<items.size();m++){
				comparisonJson = items.get(m);
				items.get(m).put("isCheck", false);
				items.get(m).put("isEnable", true);
				for(int n=0;n<encDevList.size();n++){
					if(comparisonJson.getString("devId").equals(encDevList.get(n).getString("devId"))){
						items.get(m).put("isEnable", false);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
		popMenu.popAddDevMenu(enc_menu_btn, EnclosureActivity.instance);		
	}
	public void PopEditEnc(int groupPosition, int type){
		// Opens the fence popup for the given group, with type passed through.
		popMenu.popEncMenu(enc_menu_btn, EnclosureActivity.instance, type, groupPosition);
	}
	public void RequestLocation(){
		locClient = new LocationClient(getApplicationContext());
		locClient.registerLocationListener(this);
		// Requests GPS, bd09ll coordinates and addresses, with a fix every 2 minutes (120000 ms);
		// onReceiveLocation receives each fix.
		option = new LocationClientOption();
		//打开GPS
		option.setOpenGps(true);
		//设置坐标类型
		option.setCoorType("bd09ll");
		//设置地址信息，仅设置为“all”时有地址信息
		option.setAddrType("all");
		//设置发起定位请求的间隔时间
		option.setScanSpan(1000*60*2);
		locClient.setLocOption(option);
		locClient.start();
		locClient.requestLocation();
	}
	/**
	 * 定位SDK监听函数
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		// Null fixes are ignored, so positionLatLng keeps the last good value.
		if(location!=null){
			positionLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			CurrentPosition();
		}
	}
	public void CurrentPosition(){
		if(positionLatLng!=null){
			// Recentres on the device only when no fences are loaded, since otherwise LoadOverlay
			// centres on the first fence.
			if(groups.size()==0){
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(positionLatLng));
			}
			// Keeps a single position marker by removing the old one before adding the new one.
			if(positionMarker!=null){
				positionMarker.remove();
			}
			positionOoA = new MarkerOptions().position(positionLatLng)
					.icon(postionIcon).zIndex(9).draggable(true);
			positionMarker = (Marker) (mBaiduMap.addOverlay(positionOoA));
		}
	}
	@Override
	protected void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		// 将地图移动到屏幕左侧
		enclosureMapview.setX(-encDisplay.getWidth());
		enclosureMapview.onPause();
		if(locClient!=null && locClient.isStarted()){
			locClient.stop();
		}
		super.onPause();
		// Collapses the bottom panel if it is open, so it starts closed on return.
		if(!isDevMenu){
			ControlBottomMenu();
		}
	}

	@Override
	protected void onResume() {
		// 将地图移回原位
		if (enclosureMapview.getX() == (-encDisplay.getWidth())) {
			enclosureMapview.setX(0);
		}
		//更新车辆数据
		if(MainActivity.instance.isRefresh[2]){
			MainActivity.instance.isRefresh[2] = false;
			RequestEnclosureData(true);
			RequestDevList();
		}
		// Restarts the location updates that onPause stopped.
		if(locClient!=null && !locClient.isStarted()){
			locClient.start();
		}
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		enclosureMapview.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cleared first so later callbacks see no live instance.
		instance = null;
		// MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
		enclosureMapview.onDestroy();
		mSearch.destroy();
		if(locClient!=null && locClient.isStarted()){
			locClient.stop();
		}
		super.onDestroy();
		// Icons are recycled after the map view is destroyed.
		bdCart.recycle();
		bdAddEnc.recycle();
		postionIcon.recycle();
		unregisterReceiver(mReceiver);
	}
	/**
	 * 接收地图SDK广播，网络出错时提示
	 */
	public class SDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			if (s.equals("permission check error")) {
			
			} else if (s.equals("network error")) {
				Tools.showToast(EnclosureActivity.this, re.getString(R.string.network_error_title));
			}
		}
	}
	// Rows mirror the items list: each row shows a device's name, online icon and status, and
	// toggles that device's "isCheck" flag.
	class EncDevAdapter extends BaseAdapter{

		private Context mContext;
		private LayoutInflater inflater;
		
		public EncDevAdapter(Context context){
			mContext = context;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows; the row view fields are looked up again on every call.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.dev_menu_item, null);
			}
			devMenuIv = (ImageView)convertView.findViewById(R.id.devMenuIv);
			devMenuCb = (CheckBox)convertView.findViewById(R.id.devMenuCb);
			devNameTv = (TextView) convertView.findViewById(R.id.devNameTv);
			devStatusTv = (TextView) convertView.findViewById(R.id.devStatusTv);
			
			try {
				json = items.get(position);
				// Devices already in the fence use a different checkbox drawable and are disabled.
				if (json.getBoolean("isEnable")) {
					devMenuCb.setButtonDrawable(R.drawable.dev_menu_cb_bg);
				}else{
					devMenuCb.setButtonDrawable(R.drawable.ckbox_enable);
				}
				devMenuCb.setEnabled(json.getBoolean("isEnable"));
				devMenuCb.setChecked(json.getBoolean("isCheck"));
				
				devNameTv.setText(json.getString("name"));
				// onLine "0" selects one icon; any other value selects the alternate icon.
				if(json.getString("onLine").equals("0")){
					devMenuIv.setBackgroundResource(R.drawable.dev_menu_icon);
				}else{
					devMenuIv.setBackgroundResource(R.drawable.dev_menu_icon_lx);
				}
				
				// Status "0", "1" and "2" each map to their own label and colour.
				if(json.getString("status").equals("0")){
					devStatusTv.setText("("+ re.getString(R.string.dev_status_wjh_title) +")");
					devStatusTv.setTextColor(re.getColor(R.color.dev_status_wjh_color));
				}else if(json.getString("status").equals("1")){
					devStatusTv.setText("("+ re.getString(R.string.dev_status_zc_title) +")");
					devStatusTv.setTextColor(re.getColor(R.color.dev_status_zc_color));
				}else if(json.getString("status").equals("2")){
					devStatusTv.setText("("+ re.getString(R.string.dev_status_sx_title) +")");
					devStatusTv.setTextColor(re.getColor(R.color.dev_status_sx_color));
				}
				
				// A row tap toggles "isCheck" only for enabled devices, then redraws the list.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							if(items.get(position).getBoolean("isEnable")){
								items.get(position).put("isCheck", !items.get(position).getBoolean("isCheck"));
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				// The checkbox is disabled for devices that are not enabled, so this toggle fires
				// only for enabled ones.
				devMenuCb.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							items.get(position).put("isCheck", !items.get(position).getBoolean("isCheck"));
							adapter.notifyDataSetChanged();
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
}
