/*
 * Shows service points around the map centre. A location client started in onCreate reports
 * positions to onReceiveLocation, which stores the latest fix and centres the map on the first
 * one. searchButtonProcess posts a type and the current map centre to tagging_list.do, and on flag
 * "0" LoadOverlay redraws one marker per result entry. Tapping a marker looks up its entry by
 * index, and ShowDetail fills the detail panel. The panel's buttons then act on that entry through
 * showJson.
 */
package com.example.liabarpersonal;

import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.ralrabex.common.base.BaseActivity;
import com.ralrabex.common.util.Tools;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区界面
 */
public class TaggingActivity extends BaseActivity implements BDLocationListener {
	/**
	 * Static handle to the live activity, set at the end of onCreate and cleared in onDestroy.
	 */
	public static TaggingActivity instance = null;

	private MapView taggingMapview = null;
	private BaiduMap mBaiduMap = null;

	private LinearLayout taggin_detail_linear = null;
	private TextView tg_name_tv = null;
	private TextView tg_address_tv = null;
	private TextView tg_distance_tv = null;
	private TextView tg_phone_tv = null;
	private Button tg_phone_btn = null;
	private Button taggin_close_btn = null;

	private LocationClient locClient = null;
	/**
	 * Latest fix from the location client. It is null until the first fix arrives, and until then
	 * ShowDetail shows the range error text instead of a distance.
	 */
	private BDLocation mLocation = null;
	/**
	 * True until the first fix moves the map; later fixes only update mLocation.
	 */
	private boolean isFirst = true;

	private JSONArray taggingJsonList = null;
	/**
	 * Entry of the last tapped marker; the phone and name listeners read from it, so they depend
	 * on a marker having been tapped first.
	 */
	private JSONObject showJson = null;
	/**
	 * Parallel to taggingJsonList: marker i was built from entry i, and LoadOverlay rebuilds both
	 * together.
	 */
	private List<Marker> markerList = new ArrayList<Marker>();
	/**
	 * One icon descriptor shared by every marker.
	 */
	private BitmapDescriptor bdBusi = BitmapDescriptorFactory.fromResource(R.drawable.busi_map_bz);

	private Resources re = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tagging);

		re = getResources();

		taggingMapview = (MapView) findViewById(R.id.taggingMapview);
		taggin_detail_linear = (LinearLayout) findViewById(R.id.taggin_detail_linear);
		tg_name_tv = (TextView) findViewById(R.id.tg_name_tv);
		tg_address_tv = (TextView) findViewById(R.id.tg_address_tv);
		tg_distance_tv = (TextView) findViewById(R.id.tg_distance_tv);
		tg_phone_tv = (TextView) findViewById(R.id.tg_phone_tv);
		tg_phone_btn = (Button) findViewById(R.id.tg_phone_btn);
		taggin_close_btn = (Button) findViewById(R.id.taggin_close_btn);

		mBaiduMap = taggingMapview.getMap();

		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				try {
					// markerList keeps the order of taggingJsonList.
					showJson = taggingJsonList.getJSONObject(markerList.indexOf(marker));
					ShowDetail(showJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Returns true so the map treats the tap as handled.
				return true;
			}
		});
		//拨打电话
		tg_phone_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.dial(TaggingActivity.this, showJson.optString("phone"));
			}
		});
		//商家详情
		tg_name_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TaggingActivity.this, BusiDetailActivity.class);
				intent.putExtra("mobile", showJson.optString("mobile"));
				startActivity(intent);
			}
		});
		//关闭详情
		taggin_close_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				taggin_detail_linear.setVisibility(View.GONE);
			}
		});

		locClient = new LocationClient(getApplicationContext());
		locClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Fixes arrive as bd09ll latitude and longitude.
		option.setCoorType("bd09ll");
		locClient.setLocOption(option);
		locClient.start();

		instance = this;
	}

	// 按类型搜索周边：0 销售，1 维修，2 充电，3 配件
	public void searchButtonProcess(int type) {
		JSONObject taggingJson = new JSONObject();
		try {
			taggingJson.put("type", type);
			// The search centres on where the map is looking, not on the device fix; the two match
			// only until the user pans.
			taggingJson.put("lat", mBaiduMap.getMapStatus().target.latitude);
			taggingJson.put("lng", mBaiduMap.getMapStatus().target.longitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpRequestHandlerPost post = new HttpRequestHandlerPost();
		post.post(Tools.getURL(taggingJson, "tagging_list.do"), new ResponseResultHandler<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject resultJson = new JSONObject(t);
					// Only flag "0" replaces the results; any other flag leaves the previous
					// markers in place with no message.
					if (resultJson.getString("flag").equals("0")) {
						taggingJsonList = resultJson.getJSONArray("results");
						LoadOverlay();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				Tools.showToast(TaggingActivity.this, re.getString(R.string.request_error_title));
			}
		});
	}

	//绘制周边标注
	public void LoadOverlay() throws JSONException {
		// clear removes every overlay, and markerList is emptied with it so indices stay aligned
		// with the new array.
		mBaiduMap.clear();
		markerList.clear();

		// An empty result shows tagging_search_null_ts, and the loop below adds nothing, leaving
		// the map blank.
		if (taggingJsonList.length() == 0) {
			Tools.showToast(this, re.getString(R.string.tagging_search_null_ts));
		}
		for (int i = 0; i < taggingJsonList.length(); i++) {
			JSONObject json = taggingJsonList.getJSONObject(i);
			LatLng mLatLng = new LatLng(json.getDouble("lat"), json.getDouble("lng"));
			// The overlay built from MarkerOptions is cast to Marker and stored at the same index
			// as its entry.
			markerList.add((Marker) mBaiduMap.addOverlay(new MarkerOptions().position(mLatLng).icon(bdBusi).zIndex(9)));
		}
	}

	//显示标注详情
	public void ShowDetail(JSONObject json) throws JSONException {
		tg_name_tv.setText(json.getString("name"));
		tg_address_tv.setText(re.getString(R.string.tagging_result_address_title) + json.getString("address"));
		tg_phone_tv.setText(re.getString(R.string.tagging_result_phone_title) + json.getString("phone"));

		if (mLocation != null) {
			float[] distance = new float[1];
			// distanceBetween writes metres into distance[0]; 1234.7, for example, is shown as
			// 1234 because the int cast truncates.
			Location.distanceBetween(mLocation.getLatitude(), mLocation.getLongitude(), json.getDouble("lat"), json.getDouble("lng"), distance);
			tg_distance_tv.setText(re.getString(R.string.tagging_result_range_title) + (int) distance[0] + "米");
		} else {
			tg_distance_tv.setText(re.getString(R.string.tagging_result_range_error_ts));
		}

		taggin_detail_linear.setVisibility(View.VISIBLE);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			mLocation = location;

			//首次定位时移动地图到当前位置
			if (isFirst) {
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
				isFirst = false;
			}
		}
	}

	@Override
	protected void onDestroy() {
		instance = null;
		// The location client is stopped before the map view is destroyed.
		locClient.stop();
		taggingMapview.onDestroy();
		super.onDestroy();
	}
}
