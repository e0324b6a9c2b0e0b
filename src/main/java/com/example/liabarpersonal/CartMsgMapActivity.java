/*
 * Shows one alarm on a map. The caller passes the alarm row as a JSON string in the "json" extra.
 * The activity drops a marker at its lat/lng, centres the map there, and pins an info bubble with
 * device name, alarm type, value and time. The MapView's pause, resume and destroy are forwarded
 * from the activity lifecycle, and the back button and the Back key both leave through
 * ExitActivity.
 */
package com.example.liabarpersonal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报警位置地图界面
 */
@SuppressLint("SimpleDateFormat")
public class CartMsgMapActivity extends Activity {
	/**
	 * Formats alarmTime for the bubble; a millisecond timestamp becomes a "yyyy-MM-dd HH:mm:ss"
	 * string in the device's default time zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Button msgmap_back_btn = null;
	private MapView msgMapView = null;
	private BaiduMap mBaiduMap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart_msg_map);
		msgmap_back_btn = (Button) findViewById(R.id.msgmap_back_btn);
		msgMapView = (MapView) findViewById(R.id.msgMapView);
		mBaiduMap = msgMapView.getMap();

		msgmap_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ExitActivity();
			}
		});

		try {
			// 报警行数据
			JSONObject json = new JSONObject(getIntent().getStringExtra("json"));
			// lat and lng arrive as strings and are parsed to doubles here; if a key is missing,
			// getString throws JSONException, which is caught below, and the map is left without a
			// marker.
			LatLng ll = new LatLng(Double.parseDouble(json.getString("lat")), Double.parseDouble(json.getString("lng")));
			mBaiduMap.addOverlay(new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromResource(R.drawable.cart_icon)).zIndex(9));
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));

			// 泡泡：设备、报警类型、报警值、报警时间
			View layout = getLayoutInflater().inflate(R.layout.map_pop_cart_msg, null);
			layout.setBackgroundResource(R.drawable.tip);
			((TextView) layout.findViewById(R.id.msg_devName_tv)).setText(getString(R.string.dev_name_title) + json.getString("devName"));
			((TextView) layout.findViewById(R.id.msg_alarmType_tv)).setText(getString(R.string.msg_item_alarm_type) + json.getString("alarmType"));
			((TextView) layout.findViewById(R.id.msg_alarmValue_tv)).setText(getString(R.string.msg_item_alarm_value) + json.getString("alarmValue"));
			((TextView) layout.findViewById(R.id.msg_alarmTime_tv)).setText(getString(R.string.msg_item_alarm_time) + sdf.format(new Date(Long.parseLong(json.getString("alarmTime")))));
			// The inflated layout is rendered to a bitmap and placed at the marker point, shifted
			// by -50 on the y axis, with no click listener.
			mBaiduMap.showInfoWindow(new InfoWindow(BitmapDescriptorFactory.fromView(layout), ll, -50, null));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		msgMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		msgMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		msgMapView.onDestroy();
		super.onDestroy();
	}

	public void ExitActivity() {
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitActivity();
		}
		return false;
	}
}
