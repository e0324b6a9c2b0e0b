/*
 * Replays a device's recorded track on a map over a chosen time window of at most one day. A
 * device list is loaded into a slide-out menu, either copied from MonitorRealActivity's cached
 * list or fetched from the server. The search button checks the window and posts it to the history
 * endpoint. LoadOverlay then starts a background thread that every 500 ms takes the next point,
 * moves the car marker and sends mHandler messages to draw a segment, pan, refresh the popup and
 * advance the seek bar. Both threads share index, the flags, upLatLng, drawLatLng and markerJson,
 * and dragging the seek bar rebuilds the track through ResetLoadOverlay.
 */
package com.example.liabarpersonal;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ZoomControls;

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
import com.ralrabex.time.JudgeDate;
import com.ralrabex.time.ScreenInfo;
import com.ralrabex.time.WheelMain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for track playback; only the flag fields are volatile, although the playback thread also
 * writes index, markerJson and the LatLng fields.
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak", "NewApi" })
public class MonitorBackActivity extends BaseActivity implements OnGetGeoCoderResultListener{
	// Shared by the device-list and history requests; each response cancels whichever dialog is
	// stored here at that moment.
	private CustomProgressDialog dialog = null;
	// One pattern is used for the time buttons, the request parameters, the report time in the
	// popup and the parsing in VerificationTime.
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public MapView backMapview = null;
	private BaiduMap mBaiduMap = null;
	private GeoCoder mSearch = null;
	private Marker mMarker = null;
	private InfoWindow mInfoWindow = null;
	// Set at the end of onCreate and cleared in onDestroy; VerificationTime uses it as the toast
	// context.
	public static MonitorBackActivity instance = null;
	private SDKReceiver mReceiver = null;
	// "-1" means no device is chosen, and the search button sends no request while it holds that
	// value.
	private String devId = "-1";
	// History points from the last successful request; null until one arrives, which playBtn
	// reports with a toast.
	private JSONArray realJsonList = null;
	// Point whose details the popup shows; the playback thread and ResetLoadOverlay both overwrite
	// it.
	private JSONObject markerJson = null;
	// Rows behind the adapter; SaveDev adds an "isCheck" flag to each object so that exactly one
	// row is checked.
	public ArrayList<JSONObject> items = new ArrayList<JSONObject>();
	private JSONObject json = null;
	private LinearLayout back_menu_linear,progressLinear;
	private RelativeLayout bottom_menu_relative = null;
	private Button back_refresh_btn,position_menu_btn,position_search_btn,startTimeBtn,endTimeBtn,playBtn,zoomInBtn,generalBtn,zoomOutBtn;
	private TextView devNameTv,devStatusTv,backToastTv;
	private ListView backDevList = null;
	private View layout = null;
	private LayoutInflater inflater = null;
	private TextView real_map_carNum_tv,real_map_status_tv,real_map_vel_tv,real_map_reportTime_tv,real_map_position_tv,real_map_devName_tv;
	private SeekBar playSeekBar = null;
	private LinearLayout trafficLinear = null;
	private Handler mHandler = null;
	private String address = "";
	private WheelMain wheelMain;
	// Message codes for mHandler; dayMillisecond is 86,400,000, the longest window
	// VerificationTime accepts.
	private final int REFRESH = 0,UPDATEBG = 1,ENABLE = 2,UPDATEPLAY = 3,UPDATESEEKBAR = 4,UPDATEMAPSTATUS = 5,SEARCHLOCATION = 6,DRAWLINE = 7,dayMillisecond = 1000*60*60*24;
	// isDraw keeps the playback thread looping, isPlay decides whether it advances and isShow
	// makes the popup follow the car. isDevMenu is true while the menu is closed, and isFirst
	// limits the zoom to 15 to the first playback.
	private volatile boolean isShow = false,isDevMenu = true,isPlay = false,isFirst = true,isStop = true,isDraw = false;
	// menuItemHeight is one menu row in pixels, and moveHeight is the height the menu animates to
	// when it opens.
	private int menuItemHeight = 0,moveHeight = 0;
	private Display realDisplay = null;
	private Resources re = null;
	private RadioButton devMenuRb = null;
	// Index of the checked row in items; every click handler first unchecks this row and then
	// checks the new one.
	private int rbPosition = 0;
	private ImageView devMenuIv = null,trafficIv;
	
	// Marker icons; all three are recycled in onDestroy.
	private BitmapDescriptor bdCart = BitmapDescriptorFactory.fromResource(R.drawable.marker_cart),
			startBg = BitmapDescriptorFactory.fromResource(R.drawable.bubble_start),
			endBg = BitmapDescriptorFactory.fromResource(R.drawable.bubble_end);
	
	private InfoWindow.OnInfoWindowClickListener listener = null;
	// ll is where the popup is anchored, and upLatLng is the previous drawn point, so the next
	// segment starts there.
	private LatLng ll = null,upLatLng;
	private boolean hasTime = true;
	// Scratch list that the playback thread or ResetLoadOverlay fills; the DRAWLINE message reads
	// it when it is handled.
	private List<LatLng> listLinePts = new ArrayList<LatLng>();
	private LatLng rLatLng = null,drawLatLng;
	// A single options object serves every segment; its points are replaced just before each
	// addOverlay call.
	private PolylineOptions ooPolygon = new PolylineOptions().width(5).color(Color.argb(0xAA, 0xFF, 0x00, 0x00));
	private OverlayOptions mOoA = null;
	// index is both the number of points drawn and the position of the next point to draw;
	// drawCount is the point count chosen on the seek bar.
	private int index = 0,drawCount = 0;
	
	private PositionDevAdapter adapter = null;
	private boolean isTraffic = true;
	private MapStatusUpdate zoomMsu = null;
	private float maxZoomLevel = 0,minZoomLevel = 0;
	private int comparisonCount = 0;
	// Raw device list string from the last successful list request, kept so that SaveDev can
	// rebuild items later.
	public String resultsJsonArray = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitor_playback);
		
		re = getResources();
		realDisplay = getWindowManager().getDefaultDisplay();
		
		address = re.getString(R.string.map_position_gps_title);
		back_menu_linear = (LinearLayout)findViewById(R.id.back_menu_linear);
		bottom_menu_relative = (RelativeLayout)findViewById(R.id.bottom_menu_relative);
		progressLinear = (LinearLayout)findViewById(R.id.progressLinear);
		backDevList = (ListView)findViewById(R.id.backDevList);
		playSeekBar = (SeekBar)findViewById(R.id.playSeekBar);
		back_refresh_btn = (Button)findViewById(R.id.back_refresh_btn);
		position_menu_btn = (Button)findViewById(R.id.position_menu_btn);
		position_search_btn = (Button)findViewById(R.id.position_search_btn);
		startTimeBtn = (Button)findViewById(R.id.startTimeBtn);
		endTimeBtn = (Button)findViewById(R.id.endTimeBtn);
		playBtn = (Button)findViewById(R.id.playBtn);
		backToastTv = (TextView)findViewById(R.id.backToastTv);
		trafficLinear = (LinearLayout)findViewById(R.id.trafficLinear);
		generalBtn = (Button)findViewById(R.id.generalBtn);
		zoomInBtn = (Button)findViewById(R.id.zoomInBtn);
		zoomOutBtn  = (Button)findViewById(R.id.zoomOutBtn);
		trafficIv = (ImageView)findViewById(R.id.trafficIv);
		
		backMapview = (MapView)findViewById(R.id.backMapview);
		mBaiduMap = backMapview.getMap();
		// The map starts at zoom 4 and zooms to 15 only when the first playback loads.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(4.0f);
		mBaiduMap.setMapStatus(msu);
		maxZoomLevel = mBaiduMap.getMaxZoomLevel();
		minZoomLevel = mBaiduMap.getMinZoomLevel();
		
		// The default window runs from 24 hours ago to now. Its length equals dayMillisecond, so
		// VerificationTime accepts it unchanged, because only longer spans are refused.
		Calendar cal = Calendar.getInstance(); 
		cal.setTime(new Date());
		cal.add(Calendar.DATE, -1);
		startTimeBtn.setText(sdf.format(cal.getTime()));
		endTimeBtn.setText(sdf.format(new Date()));
		
		// Stays disabled until LoadOverlay has points to play.
		playSeekBar.setEnabled(false);
		
		menuItemHeight = Tools.dip2px(MonitorBackActivity.this, 50);
		// 5.6 rows: if the conversion gives 100 for 50, the open menu is 560 pixels tall.
		moveHeight = (int)(menuItemHeight*5.6);
		
		adapter = new PositionDevAdapter(MonitorBackActivity.this);
		backDevList.setAdapter(adapter);
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		// isTraffic holds the state the next click applies; it starts true, so the first click
		// turns traffic on and swaps the icon.
		trafficLinear.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mBaiduMap.setTrafficEnabled(isTraffic);
				if(isTraffic){
					trafficIv.setBackgroundResource(R.drawable.traffic_gl);
				}else{
					trafficIv.setBackgroundResource(R.drawable.traffic);
				}
				isTraffic = !isTraffic;
			}
		});
		
		
		// Switches between the normal and satellite map types, deciding from the map's current
		// type.
		generalBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mBaiduMap.getMapType()==BaiduMap.MAP_TYPE_NORMAL){
					generalBtn.setBackgroundResource(R.drawable.general_bg);
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				}else{
					generalBtn.setBackgroundResource(R.drawable.satellite_bg);
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				}
			}
		});
		
		zoomInBtn.setOnClickListener(new OnClickListener(){//放大按钮点击事件

			@Override
			public void onClick(View v) {
				// Compared against the limits read in onCreate; at the limit a toast appears
				// instead of the zoom.
				if(mBaiduMap.getMapStatus().zoom<maxZoomLevel){
					zoomMsu = MapStatusUpdateFactory.zoomIn();
					mBaiduMap.setMapStatus(zoomMsu);
				}else{
					Tools.showToast(MonitorBackActivity.this, re.getString(R.string.map_big_title));
				}
			}
		});
		
		zoomOutBtn.setOnClickListener(new OnClickListener(){//缩小按钮点击事件

			@Override
			public void onClick(View v) {
				if(mBaiduMap.getMapStatus().zoom>minZoomLevel){
					zoomMsu = MapStatusUpdateFactory.zoomOut();
					mBaiduMap.setMapStatus(zoomMsu);
				}else{
					Tools.showToast(MonitorBackActivity.this, re.getString(R.string.map_small_title));
				}
			}
			
		});
		
		back_refresh_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				RequestDevList(true);
			}
			
		});
		
		// The empty listener makes the panel clickable, so taps on it are consumed rather than
		// passed to the map beneath.
		progressLinear.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
			}
		});
		
		// Touching the bar pauses playback. Releasing it rebuilds the track up to the new
		// position, and playback resumes only when play is pressed again.
		playSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isPlay = false;
				playBtn.setBackgroundResource(R.drawable.play);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				ResetLoadOverlay();
			}
			
		});
		
		playBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Play only toggles isPlay, and only when there is data, the bar is enabled and
				// index has not reached the last point. The running thread picks up the change.
				if(realJsonList==null){
					Tools.showToast(MonitorBackActivity.this, re.getString(R.string.palyback_obtain_data_title));
				}else{
					if(realJsonList.length()==0){
						Tools.showToast(MonitorBackActivity.this, re.getString(R.string.playback_null_data_title));
					}else{
						if(playSeekBar.isEnabled()){
							if(realJsonList.length()==index){
								Tools.showToast(MonitorBackActivity.this, re.getString(R.string.playback_finish_title));
							}else{
								if(isPlay){
									playBtn.setBackgroundResource(R.drawable.play);
									isPlay = false;
								}else{
									playBtn.setBackgroundResource(R.drawable.stop);
									isPlay = true;
								}
							}
						}
					}
				}
			}
		});
		
		
		// Consumes taps on the menu panel so they do not fall through to the map.
		back_menu_linear.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
			}
			
		});
		
		position_menu_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				ControlBottomMenu();
			}
		});
		
		position_search_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// For any loginType other than "1" the device comes from the checked row; for "1",
				// devId was set from userId in onCreate.
				if(!RalrabexApplication.gAppContext.loginType.equals("1")){
					if(items.size() == 0){
						devId = "-1";
						Tools.showToast(MonitorBackActivity.this, re.getString(R.string.dev_null_title));
					}else{
						try {
							devId = items.get(rbPosition).getString("devId");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
					
					// While a playback is running it only warns and toggles the menu, and no new
					// request is sent.
					if(!isStop||isPlay){
						Tools.showToast(MonitorBackActivity.this, re.getString(R.string.playback_play_title));
						ControlBottomMenu();
					}else{
						// With devId still "-1" nothing happens here and the menu stays open.
						if(!devId.equals("-1")){
							if(VerificationTime(startTimeBtn.getText().toString(),endTimeBtn.getText().toString())){
								ControlBottomMenu();
								isPlay = false;
								// Clearing isDraw lets an earlier playback thread leave its loop
								// before LoadOverlay starts a new one.
								isDraw = false;
								playBtn.setBackgroundResource(R.drawable.play);
								playSeekBar.setProgress(0);
								playSeekBar.setEnabled(false);
								clearOverlay();
								RequestBackPlayData();
							}
						}
					}
				
			}
		});
		
		startTimeBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				popTimeMenu(startTimeBtn);
			}
			
		});
		
		endTimeBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				popTimeMenu(endTimeBtn);
			}
			
		});
		
		mBaiduMap.setOnMapClickListener(new OnMapClickListener(){

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng position) {
				
			}
			
		});
		
		
		// Tapping the popup hides it and clears isShow, so playback stops sending REFRESH and
		// geocode messages.
		listener = new InfoWindow.OnInfoWindowClickListener(){

			@Override
			public void onInfoWindowClick() {
				isShow = false;
				mBaiduMap.hideInfoWindow();
			}
	    };
			
	    
	    mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener(){

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Builds the popup from markerJson and starts a reverse geocode of the marker's
				// position. The result later arrives as a REFRESH with the address; returning true
				// marks the click as handled.
				isShow = true;
				SetCartPositionDetail();
				ll = marker.getPosition();
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
				mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(layout), ll, -50, listener);
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
				mBaiduMap.showInfoWindow(mInfoWindow);
				return true;
			}
	    });
		
		// Created on the main thread in onCreate, so every message below runs there; the playback
		// thread hands its UI work to this handler.
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				switch(msg.what){
					// The popup image is taken from layout when the InfoWindow is created, so
					// showing new text means rebuilding the view and replacing the window.
					case REFRESH:
						if(isShow){
							SetCartPositionDetail();
							try{
								if(mBaiduMap!=null){
									mBaiduMap.hideInfoWindow();
								}
								real_map_position_tv.setText(re.getString(R.string.current_position_title)+address);
								mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(layout), ll, -50, listener);
								mBaiduMap.showInfoWindow(mInfoWindow);
							}catch (ConcurrentModificationException e) {
								e.printStackTrace();
							}
						}
						break;
					case UPDATEBG:
						playBtn.setBackgroundResource(R.drawable.stop);
						break;
					case ENABLE:
						playSeekBar.setEnabled(true);
						break;
					case UPDATEPLAY:
						playBtn.setBackgroundResource(R.drawable.play);
						break;
					case UPDATESEEKBAR:
						// The count drawn comes with the message: index has moved on by then.
						playSeekBar.setProgress(msg.arg1);
						break;
					case UPDATEMAPSTATUS:
						// drawLatLng is read when the message is handled, so the map pans to
						// whatever point is latest by then.
						mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(drawLatLng));
						break;
					case SEARCHLOCATION:
						mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(drawLatLng));
						break;
					case DRAWLINE:
						// listLinePts is also read when handled, holding the two points the thread
						// put there last.
						ooPolygon.points(listLinePts);
						mBaiduMap.addOverlay(ooPolygon);
						break;
				}
			}
		};
		
		
        // Only "network error" shows a toast; the other action is received and ignored.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mReceiver = new SDKReceiver();
        registerReceiver(mReceiver, iFilter);		
		
		mSearch = GeoCoder.newInstance();
		// Reverse-geocode results come back to onGetReverseGeoCodeResult in this activity.
		mSearch.setOnGetGeoCodeResultListener(this);
		
		// Finds the map view's built-in ZoomControls so it can be hidden; the zoomInBtn and
		// zoomOutBtn buttons take its place.
		View scale = null;
		for (int i = 0; i < backMapview.getChildCount(); i++) {
			if (backMapview.getChildAt(i) instanceof ZoomControls) {
				scale = backMapview.getChildAt(i);
				break;
			}
		}
		
		// For loginType "1" the device is the user's own id, the device list and its hint are
		// hidden and the menu opens to 3.6 rows.
		if(RalrabexApplication.gAppContext.loginType.equals("1")){
			devId = RalrabexApplication.gAppContext.userId;
			backDevList.setVisibility(View.GONE);
			backToastTv.setVisibility(View.GONE);
			bottom_menu_relative.setVisibility(View.GONE);
			moveHeight = (int)(menuItemHeight*3.6);
		}
		scale.setVisibility(View.GONE);
		// Loaded without a dialog, so failures stay silent.
		RequestDevList(false);
		
		instance = MonitorBackActivity.this;
	}
	
	public void RequestBackPlayData(){
		// Without a network nothing is sent and no message is shown.
		if(Tools.isNetwork(MonitorBackActivity.this)){
			dialog = Tools.cereateProgressDialog(this, re.getString(R.string.palyback_request_gps_title), 1);
			dialog.show();
			JSONObject backJsonParam = new JSONObject();
			try {
				backJsonParam.put("devId", devId);
				backJsonParam.put("startTime", startTimeBtn.getText().toString());
				backJsonParam.put("endTime", endTimeBtn.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			// Posts devId, startTime and endTime; each returned point needs lat and lng, plus
			// devName, carNum, vel, status and reportTime for the popup.
			post.post(Tools.getURL(backJsonParam, "devLocate_his.do"), new ResponseResultHandler<String>(){

				@Override
				public void onSuccess(String response){
					super.onSuccess(response);
					if(dialog!=null){
						dialog.cancel();
					}
					JSONObject resultJson = null;
					try {
						resultJson = new JSONObject(response);
						// Any flag other than "0" only closes the dialog, leaving the previous
						// points in realJsonList.
						if(resultJson.getString("flag").equals("0")){
							realJsonList = resultJson.getJSONArray("results");
							LoadOverlay();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable throwable, String strMsg) {
					super.onFailure(throwable, strMsg);
					if(dialog!=null){
						dialog.cancel();
					}
					Tools.showToast(MonitorBackActivity.this, re.getString(R.string.request_error_title));
				}
			});
		}
	}
	
	public void SetCartPositionDetail(){
		// With markerJson null nothing is rebuilt, and layout keeps its previous view.
		if(markerJson!=null){
			// A fresh view is inflated on every call, and the field references are rebound to it
			// so REFRESH can append the address.
			layout = inflater.inflate(R.layout.map_pop_cart_detail, null);
			layout.setBackgroundResource(R.drawable.tip);
			
			real_map_devName_tv = (TextView)layout.findViewById(R.id.real_map_devName_tv);
			real_map_carNum_tv = (TextView)layout.findViewById(R.id.real_map_carNum_tv);
			real_map_status_tv = (TextView)layout.findViewById(R.id.real_map_status_tv);
			real_map_vel_tv =  (TextView)layout.findViewById(R.id.real_map_vel_tv);
			real_map_reportTime_tv = (TextView)layout.findViewById(R.id.real_map_reportTime_tv);
			real_map_position_tv = (TextView)layout.findViewById(R.id.real_map_position_tv);
			
			try {
				real_map_devName_tv.setText(re.getString(R.string.dev_name_title)+markerJson.getString("devName"));
				real_map_carNum_tv.setText(re.getString(R.string.dev_cartNumber_title)+markerJson.getString("carNum"));
				real_map_vel_tv.setText(re.getString(R.string.dev_current_speed_title)+markerJson.getString("vel")+" km/h");
				real_map_status_tv.setText(re.getString(R.string.dev_status_title)+markerJson.getString("status"));
				// reportTime is epoch milliseconds held as a string; for example "60000" formats
				// as one minute after the epoch in local time.
				if(markerJson.getString("reportTime")!=null){
					real_map_reportTime_tv.setText(re.getString(R.string.dev_gps_time_title)+sdf.format(new Date(Long.parseLong(markerJson.getString("reportTime")))));
				}
				// Only the title is shown here; REFRESH appends the geocoded address.
				real_map_position_tv.setText(re.getString(R.string.dev_position_title));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void LoadOverlay(){
		// Clears all overlays, so the old marker reference is dropped and a new marker is made for
		// the first point.
		clearOverlay();
		upLatLng = null;
		mMarker = null;
		index = 0;
		isDraw = true;
		playSeekBar.setProgress(0);
		if(realJsonList.length()==0){
			Tools.showToast(MonitorBackActivity.this, re.getString(R.string.playback_null_data_title));
			playSeekBar.setEnabled(false);
		}else{
			isPlay = true;
			playSeekBar.setEnabled(true);
			// Progress counts the points drawn: with 120 points the bar ends at 120 after point
			// 119 is drawn.
			playSeekBar.setMax(realJsonList.length());
			if(isFirst){
				MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
				mBaiduMap.setMapStatus(msu);
				isFirst = false;
			}
			new Thread(){
				public void run(){
					// The loop runs until isDraw is cleared; it advances only while isPlay is set
					// and points remain.
					while(isDraw){
						if(isPlay&&(index<realJsonList.length())){
							try{
								sleep(500);
								// Paused or dragged during the sleep: no point is drawn and index is
								// left to the seek bar.
								if(!isPlay){
									continue;
								}
								markerJson = realJsonList.getJSONObject(index);
								drawLatLng = new LatLng(markerJson.getDouble("lat"),markerJson.getDouble("lng"));
								// No segment is drawn for the first point, because upLatLng was
								// reset to null above.
								if(upLatLng!=null){
									listLinePts.clear();
									listLinePts.add(upLatLng);
									listLinePts.add(drawLatLng);
									mHandler.sendEmptyMessage(DRAWLINE);
								}
								if(mMarker==null){
									mOoA = new MarkerOptions().position(drawLatLng).icon(bdCart).zIndex(9).draggable(true);
							        mMarker = (Marker)(mBaiduMap.addOverlay(mOoA));
								}else{
									mMarker.setPosition(drawLatLng);
								}
								upLatLng = drawLatLng;
								ll = drawLatLng;
								// Pans on every third point and on the last one; with 10 points
								// that is 0, 3, 6 and 9.
								if(index%3==0||index==(realJsonList.length()-1)){
									mHandler.sendEmptyMessage(UPDATEMAPSTATUS);
								}
								// While the popup is open, the address is refreshed every tenth
								// point and the popup text on every point.
								if(isShow){
									if(index%10==0){
										mHandler.sendEmptyMessage(SEARCHLOCATION);
									}
								}
								if(isShow){
									mHandler.sendEmptyMessage(REFRESH);
								}
								
								// The first point switches the button to stop, opens the popup and
								// drops the start bubble.
								if(index==0){
									mHandler.sendEmptyMessage(UPDATEBG);
									isShow = true;
									DrawStartEnd(0, drawLatLng);
								}else if(index==(realJsonList.length()-1)){
									isStop = true;
									isPlay = false;
									DrawStartEnd(1, drawLatLng);
									mHandler.sendEmptyMessage(UPDATEPLAY);
									if(mMarker!=null){
										mMarker.remove();
									}
								}
								mHandler.obtainMessage(UPDATESEEKBAR, index+1, 0).sendToTarget();
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}catch (Exception e) {
								e.printStackTrace();
							}
							// Also runs after a caught exception, so a bad point is skipped
							// instead of retried.
							index++;
						}
					}
				};
			}.start();
		}
	}
	
	public void ResetLoadOverlay(){
		// Dragging back before the drawn position clears everything and restarts from the first
		// point with a new start bubble. A forward drag keeps the existing segments.
		if(playSeekBar.getProgress()<index){//getProgress():当前进度，index:已画进度
			clearOverlay();
			upLatLng = null;
			mMarker = null;
			index = 0;
			try {
				markerJson = realJsonList.getJSONObject(0);
				LatLng zLatLng = new LatLng(Double.parseDouble(markerJson.getString("lat")),Double.parseDouble(markerJson.getString("lng")));
				DrawStartEnd(0, zLatLng);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// A drag to 0 puts the marker on the first point and pans there without drawing any line.
		if((realJsonList.length()>0)&&(playSeekBar.getProgress()==0)){//重置进度条为0
			try {
				markerJson = realJsonList.getJSONObject(0);
				LatLng zLatLng = new LatLng(Double.parseDouble(markerJson.getString("lat")),Double.parseDouble(markerJson.getString("lng")));
				ll = zLatLng;
				
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(zLatLng));
				DrawStartEnd(0, zLatLng);
				
				if(mMarker==null){
					mOoA = new MarkerOptions().position(zLatLng).icon(bdCart).zIndex(9).draggable(true);
			        mMarker = (Marker)(mBaiduMap.addOverlay(mOoA));
				}else{
					mMarker.setPosition(zLatLng);
				}
				
				if(isShow){
					mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(zLatLng));
					mHandler.sendEmptyMessage(REFRESH);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		// From here index takes the chosen count. For example, with 60 drawn and the bar dropped
		// at 40, points 0 to 39 are redrawn as one polyline and point 40 is drawn next.
		drawCount = playSeekBar.getProgress();
		playSeekBar.setProgress(drawCount);//getProgress()：当前的进度
		// The bar stays disabled until the ENABLE message sent below is handled; both branches
		// send it.
		if(index!=drawCount){
			playSeekBar.setEnabled(false);
		}
		
		listLinePts.clear();
		index = drawCount;
		if(drawCount!=0){
			for(int i = 0;i<drawCount;i++){
				try {
					markerJson = realJsonList.getJSONObject(i);
					// Coordinates are read as strings and parsed here, while the playback thread
					// uses getDouble.
					rLatLng = new LatLng(Double.parseDouble(markerJson.getString("lat")),Double.parseDouble(markerJson.getString("lng")));
					listLinePts.add(rLatLng);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			ooPolygon.points(listLinePts);
			mBaiduMap.addOverlay(ooPolygon);
			listLinePts.clear();
			// upLatLng is set to the last redrawn point, so the next segment the thread draws
			// joins onto the polyline.
			ll = upLatLng = rLatLng;
			
			if(mMarker==null){
				mOoA = new MarkerOptions().position(rLatLng).icon(bdCart).zIndex(9).draggable(true);
		        mMarker = (Marker)(mBaiduMap.addOverlay(mOoA));
			}else{
				mMarker.setPosition(rLatLng);
			}
			
			if(isShow){
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(rLatLng));
				mHandler.sendEmptyMessage(REFRESH);
			}
			mHandler.sendEmptyMessage(ENABLE);
			isStop = true;
			// Dropping the bar at the maximum counts as a finished playback: end bubble, marker
			// removed, button reset.
			if(index==realJsonList.length()){
				isStop = true;
				isPlay = false;
				mHandler.sendEmptyMessage(UPDATEPLAY);
				DrawStartEnd(1, rLatLng);
				if(mMarker!=null){
					mMarker.remove();
				}
			}
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(rLatLng));
		}else{
			mHandler.sendEmptyMessage(ENABLE);
			isStop = true;
		}
	}
	
	public void ControlBottomMenu(){
		// An empty list triggers a quiet reload while the menu is closed. The cached string then
		// rebuilds items if the reload has not filled them yet.
		if((items.size()==0)&&isDevMenu){
			RequestDevList(false);
		}
		if((items.size()==0)&&(resultsJsonArray!=null)){
			try {
				SaveDev(new JSONArray(resultsJsonArray));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// isDevMenu true means closed, so this branch opens the menu to moveHeight.
		if(isDevMenu){
			// Height animates from its current value over 300 ms by replacing the layout params on
			// each frame.
			ValueAnimator animation = ValueAnimator.ofInt(back_menu_linear.getHeight(),moveHeight);
			animation.setDuration(300);
			animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { 
				@Override 
				public void onAnimationUpdate(ValueAnimator animation) { 
					back_menu_linear.setLayoutParams(new LinearLayout.LayoutParams(back_menu_linear.getWidth(),Integer.parseInt(animation.getAnimatedValue().toString()))); 
				} 
			});
			animation.start();
			isDevMenu = false;
		}else{
			ValueAnimator animation = ValueAnimator.ofInt(back_menu_linear.getHeight(),0);
			animation.setDuration(300);
			animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { 
				@Override 
				public void onAnimationUpdate(ValueAnimator animation) { 
					back_menu_linear.setLayoutParams(new LinearLayout.LayoutParams(back_menu_linear.getWidth(),Integer.parseInt(animation.getAnimatedValue().toString()))); 
				} 
			});
			animation.start();
			isDevMenu = true;
		}
	}
	
	@Override
	protected void onPause() {
		// Shifts the map view left by the display width before pausing; onResume moves it back
		// only from that exact offset.
		backMapview.setX(-realDisplay.getWidth());
		backMapview.onPause();
		super.onPause();
		// Leaving the screen pauses playback, and an open menu is closed.
		if(isPlay){
			isPlay = false;
			playBtn.setBackgroundResource(R.drawable.play);
		}
		if(!isDevMenu){
			ControlBottomMenu();
		}
	}
	
	@Override
	protected void onResume() {
		if(backMapview.getX()==(-realDisplay.getWidth())){
			backMapview.setX(0);
		}
		backMapview.onResume();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		instance = null;
		// Ends the playback thread.
		isDraw = false;
		backMapview.onDestroy();
		mSearch.destroy();
		super.onDestroy();
		// Icons are recycled after the map is destroyed, and the receiver registered in onCreate
		// is released last.
		bdCart.recycle();
		startBg.recycle();
		endBg.recycle();
		unregisterReceiver(mReceiver);
	}
	
	public class SDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			if (s.equals("permission check error")) {
			} else if (s.equals("network error")) {
				Tools.showToast(MonitorBackActivity.this, re.getString(R.string.network_error_title));
			}
		}
	}
	
	// Removes every overlay, including the bubbles, lines and car marker, so callers drop mMarker
	// afterward.
	public void clearOverlay(){
		if(mBaiduMap!=null){
			mBaiduMap.clear();
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A missing result or address falls back to a fixed error text; REFRESH redraws only while
		// isShow is set.
		if ((result == null) || (result.getAddress() == null)) {
			address = re.getString(R.string.position_gps_error_title);
		} else {
			address = result.getAddress();
		}
		mHandler.sendEmptyMessage(REFRESH);
	}
	
	public void RequestDevList(boolean isDialog) {
		// For loginType "1" no list is loaded.
		if (!RalrabexApplication.gAppContext.loginType.equals("1")) {
			// A quiet call reuses the other screen's list when it has rows, filling items only
			// when they are empty, and no request is made. A refresh click always goes to the
			// server.
			if ((MonitorRealActivity.instance != null)&&(MonitorRealActivity.instance.items.size() != 0)&&(!isDialog)) {
				if((MonitorRealActivity.instance != null)&&(MonitorRealActivity.instance.resultsJsonArray != null)){
					if (items.size() == 0) {
						try {
							JSONArray resultJsonArray = new JSONArray(
									MonitorRealActivity.instance.resultsJsonArray);
							SaveDev(resultJsonArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				JSONObject devJson = new JSONObject();
				if(isDialog){
					dialog = Tools.cereateProgressDialog(MonitorBackActivity.this,
							re.getString(R.string.real_request_card_title), 1);
					dialog.show();
				}
				try {
					devJson.put("mobile", RalrabexApplication.gAppContext.username);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				HttpRequestHandlerPost post = new HttpRequestHandlerPost();
				post.post(Tools.getURL(devJson, "devManage_uLists.do"),new ResponseResultHandler<String>(){

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						if(dialog!=null){
							dialog.cancel();
						}
						JSONObject resultJson = null;
						try {
							resultJson = new JSONObject(response);
							// The raw list is cached before comparing, so the menu can rebuild
							// from it later even if it shows nothing now.
							if(resultJson.getString("flag").equals("0")){
								resultsJsonArray = resultJson.getJSONArray("results").toString();
								if(resultJson.getJSONArray("results").length()==0){
									Tools.showToast(MonitorBackActivity.this, re.getString(R.string.dev_null_title));
								}else{
									ComparisonDev(resultJson.getJSONArray("results"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(Throwable throwable, String strMsg) {
						super.onFailure(throwable, strMsg);
						if(dialog!=null){
							dialog.cancel();
						}
						// Failures are reported only for the refresh button, not for quiet loads.
						if(isDialog){
							Tools.showToast(MonitorBackActivity.this, re.getString(R.string.request_error_title));
						}
					}
				});
			}
		}
	}
	
	// Refreshes only when something changed. With equal lengths it counts every pair of rows
	// matching on devId, onLine, name and status. For example, three unchanged rows give 3 and no
	// refresh, while one changed status gives 2 and a refresh.
	public void ComparisonDev(JSONArray comparisonJsonArray){
		try {
			comparisonCount = 0;
			if(items.size()==comparisonJsonArray.length()){
				 for(int i = 0;i<items.size();i++){
					for(int j = 0;j<comparisonJsonArray.length();j++){
						if(items.get(i).getString("devId").equals(comparisonJsonArray.getJSONObject(j).getString("devId"))){
							if(items.get(i).getString("onLine").equals(comparisonJsonArray.getJSONObject(j).getString("onLine"))){
								if(items.get(i).getString("name").equals(comparisonJsonArray.getJSONObject(j).getString("name"))){
									if(items.get(i).getString("status").equals(comparisonJsonArray.getJSONObject(j).getString("status"))){
										comparisonCount++;
									}
								}
							}
						}
					}
				}
				if(comparisonCount!=items.size()){
					RefreshDevList(comparisonJsonArray);
				}
			}else{
				RefreshDevList(comparisonJsonArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// Both screens are refreshed; the other one gets its own JSONArray parsed from the cached
	// string, so they do not share row objects.
	public void RefreshDevList(JSONArray refreshJsonArray){
		SaveDev(refreshJsonArray);
		if(MonitorRealActivity.instance!=null){
			try {
				MonitorRealActivity.instance.SaveDev(new JSONArray(resultsJsonArray));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void SaveDev(JSONArray jsonArray) {// 列表数据的保存
		// A null array leaves the list and the menu untouched.
		if (jsonArray != null) {
			items.clear();
			rbPosition = 0;
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject json = jsonArray.getJSONObject(i);
	
					// The first row starts checked and rbPosition is reset to match; the flag is
					// written into the objects from the given array.
					if (i == 0) {
						json.put("isCheck", true);
					} else {
						json.put("isCheck", false);
					}
					items.add(i, json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			adapter.notifyDataSetChanged();
			backDevList.requestFocusFromTouch();
			backDevList.setSelection(0);
			// Menu heights: an empty list opens 5.6 rows with the hint, one row opens 5.6 and two
			// open 6.6. Three or more cap the list at 3 rows and the menu at 7.6.
			if (items.size() == 0) {
				moveHeight = (int)(menuItemHeight*5.6);
				backToastTv.setVisibility(View.VISIBLE);
				backDevList.setVisibility(View.GONE);
			} else {
				if (items.size() >= 3) {
					moveHeight = (int)(menuItemHeight*7.6);
					ViewGroup.LayoutParams listLayoutParams = backDevList.getLayoutParams();
					listLayoutParams.height = menuItemHeight*3;
					backDevList.setLayoutParams(listLayoutParams);
				} else {
					moveHeight = (int) (menuItemHeight * (items.size() + 4.6));
					ViewGroup.LayoutParams listLayoutParams = backDevList.getLayoutParams();
					listLayoutParams.height = menuItemHeight * items.size();
					backDevList.setLayoutParams(listLayoutParams);
				}
				backToastTv.setVisibility(View.GONE);
				backDevList.setVisibility(View.VISIBLE);
			}
			// If the menu is open, it animates to the new height at once.
			if(!isDevMenu){
				ValueAnimator animation = ValueAnimator.ofInt(back_menu_linear.getHeight(),moveHeight);
				animation.setDuration(300);
				animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { 
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						back_menu_linear.setLayoutParams(new LinearLayout.LayoutParams(back_menu_linear.getWidth(),Integer.parseInt(animation.getAnimatedValue().toString()))); 
					} 
				});
				animation.start();
			}
		}
	}

	// Binds items to menu rows; getItem returns null, so rows are always read from items by
	// position.
	class PositionDevAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;

		public PositionDevAdapter(Context context) {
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
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				view = inflater.inflate(R.layout.dev_back_menu_item, null);
			}
			devMenuIv = (ImageView) view.findViewById(R.id.devMenuIv);
			devMenuRb = (RadioButton) view.findViewById(R.id.devMenuRb);
			devNameTv = (TextView) view.findViewById(R.id.devNameTv);
			devStatusTv = (TextView) view.findViewById(R.id.devStatusTv);

			try {
				json = items.get(position);
				devMenuRb.setChecked(json.getBoolean("isCheck"));
				// An onLine value of "0" picks one icon and status label; any other value picks
				// the other pair.
				if(json.getString("onLine").equals("0")){
					devMenuIv.setBackgroundResource(R.drawable.dev_menu_icon);
					devStatusTv.setText("("+re.getString(R.string.card_status_zx)+")");
				}else{
					devMenuIv.setBackgroundResource(R.drawable.dev_menu_icon_lx);
					devStatusTv.setText("("+re.getString(R.string.card_status_lx)+")");
				}
				// A type of "0" shows the bare name; any other value appends the bracketed tag.
				if(json.getString("type").equals("0")){
					devNameTv.setText(json.getString("name"));
				}else{
					devNameTv.setText(json.getString("name")+"["+re.getString(R.string.card_attention_title)+"]");
				}
				// Tapping the row or its radio button moves the single check from rbPosition to
				// this row and redraws the list.
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							items.get(rbPosition).put("isCheck", false);
							items.get(position).put("isCheck", true);
							adapter.notifyDataSetChanged();
							rbPosition = position;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				devMenuRb.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							items.get(rbPosition).put("isCheck", false);
							items.get(position).put("isCheck", true);
							adapter.notifyDataSetChanged();
							rbPosition = position;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	// Opens a date-time wheel seeded from the button's text and writes the chosen value back to it
	// on confirm.
	public void popTimeMenu(final Button timeBtn) {
		LayoutInflater inflater = LayoutInflater.from(MonitorBackActivity.this);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(MonitorBackActivity.this);
		wheelMain = new WheelMain(timepickerview, hasTime);
		wheelMain.yearTitle = re.getString(R.string.renewal_year_title);
		wheelMain.monthTitle = re.getString(R.string.renewal_month_title);
		wheelMain.dayTitle = re.getString(R.string.renewal_day_title);
		wheelMain.hoursTitle = re.getString(R.string.renewal_hours_title);
		wheelMain.minuteTitle = re.getString(R.string.renewal_minute_title);
		wheelMain.screenheight = screenInfo.getHeight();
		String timeStr = timeBtn.getText().toString();
		Calendar calendar = Calendar.getInstance();
		// Text that fails JudgeDate.isDate leaves the calendar at the current time.
		if (JudgeDate.isDate(timeStr, "yyyy-MM-dd HH:mm")) {
			try {
				calendar.setTime(sdf.parse(timeStr));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based and is passed to the wheel unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		
		if (hasTime) {
			wheelMain.initDateTimePicker(year, month, day, hour, min);
		} else {
			wheelMain.initDateTimePicker(year, month, day);
		}
		new AlertDialog.Builder(MonitorBackActivity.this).setTitle(re.getString(R.string.playback_choice_time_title)).setView(timepickerview)
		.setPositiveButton(re.getString(R.string.dialog_confirm_title),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						timeBtn.setText(wheelMain.getTime());
					}
					
		})
		.setNegativeButton(re.getString(R.string.dialog_cancel_title),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {}
		}).show();
	}
	
	// Accepts an end strictly after the start and at most one day later. For example, 2 hours
	// passes, an end equal to the start is refused with the first toast and 25 hours with the
	// second.
	public boolean VerificationTime(String dataStr1,String dataStr2){
		boolean valid = false;
		try {
			Date date1 = sdf.parse(dataStr1);
			Date date2 = sdf.parse(dataStr2);
			long distance = date2.getTime()-date1.getTime();
			if(distance<=0){
				Tools.showToast(instance, re.getString(R.string.playback_time_ts1));
			}else{
				if(distance>dayMillisecond){
					Tools.showToast(instance, re.getString(R.string.playback_time_ts2));
				}else{
					valid = true;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
			// unparsable times are let through
			valid = true;
		}
		return valid;
	}
	
	// A type of 0 places the start bubble and any other value the end bubble; zIndex 5 keeps both
	// beneath the car marker at 9.
	public void DrawStartEnd(int type,LatLng dLatLng){
		OverlayOptions drawMark = null;
		if(type == 0){
			drawMark = new MarkerOptions().position(dLatLng).icon(startBg).zIndex(5);
		}else{
			drawMark = new MarkerOptions().position(dLatLng).icon(endBg).zIndex(5);
		}
		mBaiduMap.addOverlay(drawMark);
	}
}
