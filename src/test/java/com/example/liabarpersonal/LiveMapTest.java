/*
 * Exercises the live-map tab, logging in through the base class and then reading what the map, the
 * device list and the test server hold. Map state is read by filtering the map's overlays by
 * class, and list state by building rows from the list adapter. Server device records are read
 * under a lock on the server object, and one test also writes to them that way. Most tests first
 * call open, which waits until markers are drawn, because the positions arrive in the background
 * after login. After each test, leave ends any live map still running.
 */
package com.example.liabarpersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubhost.Host;

public class LiveMapTest extends AppTestBase {

	/** A live map left open keeps polling for whoever logs in next. */
	@After
	public void leave() {
		Host.leaveAll();
	}

	/**
	 * Takes the tab shown after login and waits up to 5 s until at least one marker is drawn and
	 * the device list is filled. When loginType is "1" the list is not required, so markers alone
	 * are enough. If this does not happen in time, the assertion fails the test here rather than
	 * later.
	 */
	private static MonitorRealActivity open(MainActivity main) {
		MonitorRealActivity real = (MonitorRealActivity) main.getLocalActivityManager().getCurrentActivity();
		assertTrue(Host.waitFor(() -> markers(real).size() > 0 && (real.items.size() > 0 || app().loginType.equals("1")), 5000));
		return real;
	}

	private static BaiduMap map(MonitorRealActivity real) {
		return real.realMapView.getMap();
	}

	/**
	 * Keeps the order the map returns its overlays in, and the tests rely on that order when they
	 * use markers(real).get(0) and index lines against markers.
	 */
	private static <T> List<T> overlays(MonitorRealActivity real, Class<T> type) {
		List<T> l = new ArrayList<>();
		for (Overlay o : map(real).getOverlays()) {
			if (type.isInstance(o)) l.add(type.cast(o));
		}
		return l;
	}

	private static List<Marker> markers(MonitorRealActivity real) {
		return overlays(real, Marker.class);
	}

	/**
	 * Matches on the six-decimal string from pos, so a marker is found only if its rounded
	 * position equals the string exactly. Returns the first match, or null if no marker is there.
	 */
	private static Marker marker(MonitorRealActivity real, String at) {
		for (Marker m : markers(real)) {
			if (pos(m.getPosition()).equals(at)) return m;
		}
		return null;
	}

	/**
	 * Builds a new row from the adapter with no recycled view, so every call reflects the
	 * adapter's current state. Clicks on the returned row reach whatever listeners the adapter
	 * sets on it.
	 */
	private static View row(MonitorRealActivity real, int i) {
		ListView list = (ListView) real.findViewById(R.id.realDevList);
		return list.getAdapter().getView(i, null, list);
	}

	private static boolean ticked(MonitorRealActivity real, int i) {
		return ((CheckBox) row(real, i).findViewById(R.id.devMenuCb)).isChecked();
	}

	/**
	 * A click toggles the box, so two calls in a row restore the previous state.
	 */
	private static void tick(MonitorRealActivity real, int i) {
		row(real, i).findViewById(R.id.devMenuCb).performClick();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the server's own JSONObject rather than a copy, so a put on it changes what the
	 * server will answer next. It returns null when no device has that devId.
	 */
	private JSONObject dev(String devId) {
		synchronized (server) {
			JSONArray a = server.state().optJSONArray("devices");
			for (int i = 0; i < a.length(); i++) {
				if (a.optJSONObject(i).optString("devId").equals(devId)) return a.optJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * Joins the raw lat and lng strings from the server. The result equals a pos string only when
	 * the server stores both values with six decimals.
	 */
	private String devPos(String devId) {
		synchronized (server) {
			return dev(devId).optString("lat") + "," + dev(devId).optString("lng");
		}
	}

	/**
	 * Locale.US keeps a dot as the decimal separator. For example, latitude 22.5 and longitude
	 * 114.1 give "22.500000,114.100000".
	 */
	private static String pos(LatLng p) {
		return String.format(Locale.US, "%.6f,%.6f", p.latitude, p.longitude);
	}

	/**
	 * HOME is where device 1003 is drawn, as the marker-tap test shows, and it is also where list
	 * row 2 points. MOTO is where the device in row 13 is drawn.
	 */
	private static final String HOME = "22.536400,114.049800", MOTO = "22.549900,114.124400";

	@Test
	public void theListTicksDevicesAndSearchDrawsTheTickedOnes() {
		MonitorRealActivity real = open(login(USER, USER_PWD));
		// The test account owns 14 devices, and the list starts with all of them ticked and drawn.
		assertEquals(14, markers(real).size());
		real.findViewById(R.id.real_menu_btn).performClick();
		CheckBox all = (CheckBox) real.findViewById(R.id.real_all_cb);
		assertEquals("送货车", text(row(real, 1), R.id.devNameTv));
		assertEquals("(在线)", text(row(real, 1), R.id.devStatusTv));
		assertEquals("(离线)", text(row(real, 2), R.id.devStatusTv));
		assertEquals("李的电动车[关注]", text(row(real, 12), R.id.devNameTv));
		for (int i = 0; i < 14; i++) assertTrue(ticked(real, i));
		assertTrue(all.isChecked());

		// Unticking any single row must clear the tick-all box, and ticking the row again must set
		// it back.
		tick(real, 3);
		assertFalse(ticked(real, 3) || all.isChecked());
		tick(real, 3);
		assertTrue(all.isChecked());
		all.performClick();
		for (int i = 0; i < 14; i++) assertFalse(ticked(real, i));
		// A search with nothing ticked must only show the hint toast.
		real.findViewById(R.id.real_search_btn).performClick();
		assertTrue(toastShown(str(R.string.real_choice_card_title)));
		all.performClick();
		for (int i = 0; i < 14; i++) assertTrue(ticked(real, i));
		all.performClick();

		tick(real, 2);
		tick(real, 13);
		real.findViewById(R.id.real_search_btn).performClick();
		// Only rows 2 and 13 are ticked now, so the search must redraw exactly two markers, in
		// list order. The map is centred on the first of them.
		assertTrue(Host.waitFor(() -> markers(real).size() == 2, 5000));
		assertEquals(HOME, pos(markers(real).get(0).getPosition()));
		assertEquals(MOTO, pos(markers(real).get(1).getPosition()));
		assertEquals(HOME, pos(map(real).getMapStatus().target));
	}

	@Test
	public void positionsRefreshEvery8sWhileShownAndStopWhenPaused() {
		MainActivity main = login(USER, USER_PWD);
		MonitorRealActivity real = open(main);
		// Marker 0 belongs to device 1001, and it starts where the server has that device.
		String first = pos(markers(real).get(0).getPosition());
		assertEquals(devPos("1001"), first);
		long t = System.currentTimeMillis();
		// The marker must move within 10 s, but not before 3 s have passed, which shows the update
		// comes from a timed poll and not from opening the map. After the move, it again matches
		// the server.
		assertTrue(Host.waitFor(() -> !first.equals(pos(markers(real).get(0).getPosition())), 10000));
		assertTrue(System.currentTimeMillis() - t > 3000);
		assertEquals(devPos("1001"), pos(markers(real).get(0).getPosition()));

		// Switching to the second bottom tab takes the live map out of view.
		main.findViewById(R.id.jiankong_btn2).performClick();
		String paused = devPos("1001");
		// The condition never holds, so this call only lets 9 s pass, which is longer than one 8 s
		// period. If the server's position for 1001 is unchanged afterwards, the test takes that
		// as proof that no refresh ran.
		Host.waitFor(() -> false, 9000);
		assertEquals(paused, devPos("1001"));
	}

	@Test
	public void aTappedMarkerShowsTheDeviceWithItsAddressAndARowCentresTheMap() {
		MonitorRealActivity real = open(login(USER, USER_PWD));
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, "深圳市南山区南新路1号");
		// Makes the most recent geocoder answer a reverse lookup with this one address.
		shadowOf(GeoCoder.lastGeocoder()).setFromLocation(Arrays.asList(a));
		assertTrue(map(real).performMarkerClick(marker(real, HOME)));
		View w = map(real).getShownInfoWindow().getView();
		assertEquals("设备名称：家用车", text(w, R.id.real_map_devName_tv));
		assertEquals("车牌号：粤B34567", text(w, R.id.real_map_carNum_tv));
		assertEquals("状态：0", text(w, R.id.real_map_status_tv));
		assertEquals("速度：0 km/h", text(w, R.id.real_map_vel_tv));
		// The expected time is the server's millisecond reportTime, formatted in the default time
		// zone.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(dev("1003").optString("reportTime"))));
		assertEquals("定位时间：" + time, text(w, R.id.real_map_reportTime_tv));
		// The address line is filled in only after the lookup returns, so the test polls for it
		// instead of reading it once.
		assertTrue(Host.waitFor(() -> text(map(real).getShownInfoWindow().getView(), R.id.real_map_position_tv)
				.equals("当前位置：深圳市南山区南新路1号"), 5000));

		// An empty lookup result must show the GPS error text in place of an address.
		shadowOf(GeoCoder.lastGeocoder()).setFromLocation(Collections.<Address>emptyList());
		map(real).performMarkerClick(marker(real, MOTO));
		assertTrue(Host.waitFor(() -> text(map(real).getShownInfoWindow().getView(), R.id.real_map_position_tv)
				.equals(str(R.string.position_gps_error_title)), 5000));
		assertEquals("设备名称：李的摩托", text(map(real).getShownInfoWindow().getView(), R.id.real_map_devName_tv));
		assertEquals(MOTO, pos(map(real).getMapStatus().target));
		// A tap on the info window closes it.
		map(real).getShownInfoWindow().performClick();
		assertNull(map(real).getShownInfoWindow());

		real.findViewById(R.id.real_menu_btn).performClick();
		// Tapping a list row centres the map on that row's device, here the HOME one.
		row(real, 2).performClick();
		assertEquals(HOME, pos(map(real).getMapStatus().target));
	}

	@Test
	public void aLiveMapClosedAndOpenedAgainEndsTheOldRefresh() {
		MainActivity main = login(USER, USER_PWD);
		open(main);
		// The helper threads from the base class captures the threads tied to the first live map
		// before it is destroyed.
		Set<Thread> old = threads(MonitorRealActivity.class);
		main.getLocalActivityManager().dispatchDestroy(true);
		open(login(USER, USER_PWD));
		// Once a second live map is open, every old thread must end within 12 s, which is enough
		// time for a poll cycle to notice.
		assertTrue(Host.waitFor(() -> old.stream().noneMatch(Thread::isAlive), 12000));
	}

	@Test
	public void theTickedPositionBoxDrawsALineFromTheOwnPositionToEachDevice() {
		// The last known GPS fix becomes the user's own position and is drawn as one more marker.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.5);
		fix.setLongitude(114.1);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		MonitorRealActivity real = open(login(USER, USER_PWD));
		assertTrue(Host.waitFor(() -> marker(real, "22.500000,114.100000") != null, 5000));
		// The user's own position adds one marker to the 14 device markers, and no lines are drawn
		// until the box is ticked.
		assertEquals(15, markers(real).size());
		assertEquals(0, overlays(real, Polyline.class).size());
		CheckBox box = (CheckBox) real.findViewById(R.id.real_position_cb);
		box.performClick();
		List<Polyline> lines = overlays(real, Polyline.class);
		assertEquals(14, lines.size());
		for (int i = 0; i < 14; i++) {
			// Marker 0 is the own-position marker, so line i starts at device marker i+1 and ends
			// at the fix at 22.5,114.1.
			assertEquals(pos(markers(real).get(i + 1).getPosition()), pos(lines.get(i).getPoints().get(0)));
			assertEquals("22.500000,114.100000", pos(lines.get(i).getPoints().get(1)));
		}
		// Unticking the box removes only the lines, so all 15 markers stay.
		box.performClick();
		assertEquals(0, overlays(real, Polyline.class).size());
		assertEquals(15, markers(real).size());
	}

	@Test
	public void mapControlsAndRefreshWork() throws Exception {
		MonitorRealActivity real = open(login(USER, USER_PWD));
		real.findViewById(R.id.trafficLinear).performClick();
		assertTrue(map(real).isTrafficEnabled());
		real.findViewById(R.id.trafficLinear).performClick();
		assertFalse(map(real).isTrafficEnabled());
		real.findViewById(R.id.generalBtn).performClick();
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map(real).getMapType());
		real.findViewById(R.id.generalBtn).performClick();
		assertEquals(BaiduMap.MAP_TYPE_NORMAL, map(real).getMapType());

		// The map opens at zoom 17, and two zoom-ins reach 19. A third zoom-in is refused with a
		// toast, so 19 is the upper limit. Sixteen zoom-outs go from 19 to 3, and one more is
		// refused, so 3 is the lower limit.
		assertEquals(17f, map(real).getMapStatus().zoom, 0);
		for (int i = 0; i < 2; i++) real.findViewById(R.id.zoomInBtn).performClick();
		assertEquals(19f, map(real).getMapStatus().zoom, 0);
		real.findViewById(R.id.zoomInBtn).performClick();
		assertTrue(toastShown(str(R.string.map_big_title)));
		for (int i = 0; i < 16; i++) real.findViewById(R.id.zoomOutBtn).performClick();
		assertEquals(3f, map(real).getMapStatus().zoom, 0);
		real.findViewById(R.id.zoomOutBtn).performClick();
		assertTrue(toastShown(str(R.string.map_small_title)));

		synchronized (server) {
			// Renaming device 1002 on the server, under the same lock the server uses, means only
			// a fresh list request can show the new name.
			dev("1002").put("devName", "货车改名");
		}
		real.findViewById(R.id.real_menu_btn).performClick();
		real.findViewById(R.id.real_refresh_btn).performClick();
		// Row 1 holds device 1002, and the refresh button reloads the list, so the row picks up
		// the new name.
		assertTrue(Host.waitFor(() -> text(row(real, 1), R.id.devNameTv).equals("货车改名"), 5000));
	}

	@Test
	public void aDeviceLoginShowsOnlyItsOwnDevice() {
		// For a login with a device number, the map shows that one device, the title bar shows its
		// name and status, and the refresh button is hidden.
		MonitorRealActivity real = open(login("860000000000003", "123456"));
		assertEquals(1, markers(real).size());
		assertEquals(HOME, pos(markers(real).get(0).getPosition()));
		assertEquals("家用车(离线)", ((TextView) real.findViewById(R.id.backToastTv)).getText().toString());
		assertEquals(View.GONE, real.findViewById(R.id.real_refresh_btn).getVisibility());
	}

	@Test
	public void anAccountWithoutDevicesIsToldSo() throws Exception {
		// Adds an account that owns no devices.
		synchronized (server) {
			server.state().getJSONArray("accounts").put(new JSONObject("{userId:'u9',mobile:'13911113333',pwd:'123456',"
					+ "name:'',realName:'',email:'',address:'',imgUrl:'-1',isBound:'1'}"));
		}
		MainActivity main = login("13911113333", "123456");
		assertTrue(toastShown(str(R.string.dev_null_title)));
		// open is not used here, because it waits for markers that never come.
		MonitorRealActivity real = (MonitorRealActivity) main.getLocalActivityManager().getCurrentActivity();
		real.findViewById(R.id.real_menu_btn).performClick();
		assertEquals(View.VISIBLE, real.findViewById(R.id.backToastTv).getVisibility());
		// Clearing the toast record first means the next assertion can pass only on a toast shown
		// by the search.
		ShadowToast.reset();
		real.findViewById(R.id.real_search_btn).performClick();
		assertTrue(toastShown(str(R.string.dev_null_title)));
		assertEquals(0, markers(real).size());
	}
}
