/*
 * Tests the community page opened from the side menu. Bottom buttons fill the map with markers of
 * one kind, nearest first. A tapped marker opens a detail panel that can dial and close. Tapping
 * the name opens a web page whose back button walks its history before finishing. Every test
 * starts with open, which sets a last-known GPS fix, logs in and waits for the map to centre on
 * that fix; map, markers and text read the page's views.
 */
package com.example.liabarpersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.ralrabex.common.util.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import stubhost.Host;

public class CommunityTest extends AppTestBase {
	private MainActivity main;
	private TaggingActivity page;

	/** Logs in with a fix in Shenzhen, opens the community page from the side menu and waits until the map centres on the fix. */
	private void open() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.5405);
		fix.setLongitude(114.0558);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		main = login(USER, USER_PWD);
		main.findViewById(R.id.left_menu_linear3).performClick();
		page = (TaggingActivity) main.getLocalActivityManager().getCurrentActivity();
		// The test polls for up to 2 s and fails if the map never centres on the fix's latitude.
		assertTrue(Host.waitFor(() -> map().getMapStatus().target.latitude == 22.5405, 2000));
	}

	private BaiduMap map() {
		return ((MapView) page.findViewById(R.id.taggingMapview)).getMap();
	}

	private List<Marker> markers() {
		List<Marker> list = new ArrayList<>();
		// Every overlay is cast to Marker, so any other overlay type on this map would throw
		// ClassCastException.
		for (Overlay o : map().getOverlays()) list.add((Marker) o);
		return list;
	}

	/** Taps a bottom button and waits until the map shows markers at these latitudes, nearest first. */
	private boolean shows(int button, Double... lats) {
		main.findViewById(button).performClick();
		return Host.waitFor(() -> {
			List<Double> got = new ArrayList<>();
			for (Marker m : markers()) got.add(m.getPosition().latitude);
			// The comparison is ordered, so the right points in the wrong order keep waiting and
			// end as false after 5 s.
			return got.equals(Arrays.asList(lats));
		}, 5000);
	}

	private String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void eachButtonShowsThePointsOfItsKindNearTheMapCentre() {
		open();
		assertTrue(markers().isEmpty());
		// With the centre at the fix, btn3 lists the point at the fix first. Each later button
		// replaces the previous kind's markers, because the exact list must match.
		assertTrue(shows(R.id.shequ_btn3, 22.5405, 22.5472));
		assertTrue(shows(R.id.shequ_btn2, 22.5449, 22.5327));
		assertTrue(shows(R.id.shequ_btn1, 22.5383, 22.5561));
		assertTrue(shows(R.id.shequ_btn4, 22.5362, 22.5518));
		// Moving the centre without a click changes only the search origin of the next tap.
		map().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(23.1291, 113.2644)));// far from every point
		// Passing no latitudes waits for an empty map, which the empty-search toast then explains.
		assertTrue(shows(R.id.shequ_btn4));
		assertTrue(toastShown(str(R.string.tagging_search_null_ts)));
		assertTrue(markers().isEmpty());
		// With AppServer stopped the request fails, and that must give the request-error toast
		// rather than the empty-result one.
		server.stop();
		main.findViewById(R.id.shequ_btn3).performClick();
		assertTrue(toastShown(str(R.string.request_error_title)));
	}

	@Test
	public void aTappedPointShowsItsDetailsDialsAndCloses() {
		open();
		map().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(22.5472, 114.0681)));
		// Centred on the second point, the same button reverses its order, so markers().get(0) is
		// the point at 22.5472.
		assertTrue(shows(R.id.shequ_btn3, 22.5472, 22.5405));
		View panel = page.findViewById(R.id.taggin_detail_linear);
		assertEquals(View.GONE, panel.getVisibility());
		map().performMarkerClick(markers().get(0));
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("爱玛电动车销售中心", text(R.id.tg_name_tv));
		assertEquals("地址：深圳市福田区深南大道100号", text(R.id.tg_address_tv));
		assertEquals("电话：0755-26000002", text(R.id.tg_phone_tv));
		float[] d = new float[1];// from the user's fix, not from the map's centre (the point itself)
		Location.distanceBetween(22.5405, 114.0558, 22.5472, 114.0681, d);
		// The expected text truncates the metre distance with an int cast, so the screen must drop
		// the fraction the same way.
		assertEquals(str(R.string.tagging_result_range_title) + (int) d[0] + "米", text(R.id.tg_distance_tv));
		page.findViewById(R.id.tg_phone_btn).performClick();
		// Host records started intents instead of running them, so the dial intent can be
		// inspected here.
		Intent dial = Host.nextStarted(2000);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0755-26000002", dial.getDataString());
		page.findViewById(R.id.taggin_close_btn).performClick();
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void theBusinessPageLoadsItsHomeAndBackWalksTheHistoryFirst() throws Exception {
		open();
		assertTrue(shows(R.id.shequ_btn3, 22.5405, 22.5472));
		map().performMarkerClick(markers().get(0));
		page.findViewById(R.id.tg_name_tv).performClick();
		BusiDetailActivity busi = next(BusiDetailActivity.class);
		WebView web = busi.findViewById(R.id.busi_detail_webView);
		ShadowWebView sw = shadowOf(web);
		String url = sw.getLastLoadedUrl();
		// The expected URL is built by Tools.getURL itself, so only the parameters and the action
		// name are checked, not the URL format.
		assertEquals(Tools.getURL(new JSONObject().put("mobile", "13600000001"), "act_home.do"), url);
		// The progress bar is the web view's first child. Below 100 it shows the progress; at 100
		// it is hidden.
		ProgressBar bar = (ProgressBar) web.getChildAt(0);
		sw.getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());
		sw.getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());
		// The shadow keeps no history of its own: record the pages as the engine would.
		sw.pushEntryToHistory(url);
		String more = "http://www.sample-service.example/app/more.html";
		// A link passed to the WebViewClient is loaded in the same view, which getLastLoadedUrl
		// confirms.
		sw.getWebViewClient().shouldOverrideUrlLoading(web, more);
		assertEquals(more, sw.getLastLoadedUrl());
		sw.pushEntryToHistory(more);
		busi.findViewById(R.id.busi_back_btn).performClick();
		// With two history entries, the first back press calls goBack and keeps the activity. The
		// second press, with nothing earlier in history, finishes it.
		assertEquals(1, sw.getGoBackInvocations());
		assertFalse(busi.isFinishing());
		busi.findViewById(R.id.busi_back_btn).performClick();
		assertTrue(busi.isFinishing());
	}
}
