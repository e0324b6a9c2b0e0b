/*
 * Robolectric tests for the track playback screen. They log in, let the live tab finish loading,
 * switch to playback, choose a device and a time window through picker dialogs, search, and then
 * check the map overlays and the seek bar against the server's stored track. The track window is
 * always read back from the start and end buttons, and stored points are filtered by reportTime,
 * so the expected points match exactly what the screen queried. Map state is reduced to "lat,lng"
 * strings taken from marker icons and polyline points. Every read of the shared server state
 * happens inside synchronized(server).
 */
package com.example.liabarpersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.location.Address;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import stubhost.Host;

public class PlaybackTest extends AppTestBase {
	/**
	 * The format the time buttons show and parse. Times set through pick() have seconds zeroed, so
	 * they always format ending in ":00".
	 */
	private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * These three fields are only set by open(), so every test must call it before any helper that
	 * uses them.
	 */
	private MainActivity main;
	private MonitorBackActivity back;
	private BaiduMap map;

	/** Logs in, opens the playback tab and its query panel. */
	private void open() {
		main = login(USER, USER_PWD);
		MonitorRealActivity real = (MonitorRealActivity) main.getLocalActivityManager().getCurrentActivity();
		// Waits up to five seconds for the first tab's list to hold 14 items before switching
		// tabs, and asserts that it got there.
		assertTrue(Host.waitFor(() -> real.items.size() == 14, 5000));
		main.findViewById(R.id.jiankong_btn2).performClick();
		back = (MonitorBackActivity) main.getLocalActivityManager().getCurrentActivity();
		// The map the markers() and lines() helpers inspect.
		map = back.backMapview.getMap();
		click(R.id.position_menu_btn);
	}

	private void click(int id) {
		back.findViewById(id).performClick();
		// The condition is never true, so this always idles the full 400 ms, giving background
		// work and posted UI updates time to land before the next step.
		Host.waitFor(() -> false, 400);
	}

	private Button btn(int id) {
		return (Button) back.findViewById(id);
	}

	private RadioButton row(int i) {
		// getChildAt counts only laid-out children, so row i must be on screen.
		return (RadioButton) ((ListView) back.findViewById(R.id.backDevList)).getChildAt(i).findViewById(R.id.devMenuRb);
	}

	private static Calendar cal(Button b, int field, int add) throws Exception {
		Calendar c = Calendar.getInstance();
		// Example: a button showing 10:35:42 with cal(b, MINUTE, -10) gives 10:25:00, because
		// seconds are cleared before the amount is added.
		c.setTime(SDF.parse(b.getText().toString()));
		c.set(Calendar.SECOND, 0);
		c.add(field, add);
		return c;
	}

	/** Opens the time picker of a button, checks it shows the button's time, picks c and confirms. */
	private static void pick(Button b, Calendar c) throws Exception {
		// Adding zero seconds only parses the button and clears its seconds; this is the time the
		// pickers must start at.
		Calendar now = cal(b, Calendar.SECOND, 0);
		b.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		int[] ids = {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min};
		int[] f = {Calendar.YEAR, Calendar.MONTH, Calendar.DATE, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
		for (int i = 0; i < 5; i++) {
			NumberPicker p = (NumberPicker) d.findViewById(ids[i]);
			// The month picker is 1-based while Calendar.MONTH is 0-based, so March is MONTH 2 and
			// picker value 3.
			int off = i == 1 ? 1 : 0;
			assertEquals(now.get(f[i]) + off, p.getValue());
			p.setValue(c.get(f[i]) + off);
		}
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog may close asynchronously; afterwards the button must show c exactly.
		Host.waitFor(() -> !d.isShowing(), 1000);
		assertEquals(SDF.format(c.getTime()), b.getText().toString());
	}

	/** The stored track points of a device in the window of the buttons, as "lat,lng". */
	private List<String> track(String devId) throws Exception {
		long from = SDF.parse(btn(R.id.startTimeBtn).getText().toString()).getTime();
		long to = SDF.parse(btn(R.id.endTimeBtn).getText().toString()).getTime();
		List<String> pts = new ArrayList<String>();
		synchronized (server) {
			JSONArray t = server.state().getJSONObject("tracks").getJSONArray(devId);
			for (int i = 0; i < t.length(); i++) {
				JSONObject p = t.getJSONObject(i);
				long rt = Long.parseLong(p.getString("reportTime"));
				// Both window ends are inclusive, and reportTime is compared in epoch
				// milliseconds.
				if (rt >= from && rt <= to) {
					// Parsing through Double makes the text match how s() prints LatLng doubles;
					// for example, a stored "22.50" becomes "22.5".
					pts.add(Double.parseDouble(p.getString("lat")) + "," + Double.parseDouble(p.getString("lng")));
				}
			}
		}
		return pts;
	}

	private static String s(LatLng l) {
		return l.latitude + "," + l.longitude;
	}

	/** The markers with the icon, as "lat,lng". */
	private List<String> markers(int icon) {
		List<String> r = new ArrayList<String>();
		for (Overlay o : map.getOverlays()) {
			// Cart, start bubble and end bubble are told apart only by their drawable resource id.
			if (o instanceof Marker && ((Marker) o).getIcon().getResId() == icon) r.add(s(((Marker) o).getPosition()));
		}
		return r;
	}

	/**
	 * One list of "lat,lng" per polyline, in the map's overlay order.
	 */
	private List<List<String>> lines() {
		List<List<String>> r = new ArrayList<List<String>>();
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Polyline) {
				List<String> l = new ArrayList<String>();
				for (LatLng p : ((Polyline) o).getPoints()) l.add(s(p));
				r.add(l);
			}
		}
		return r;
	}

	private SeekBar bar() {
		return (SeekBar) back.findViewById(R.id.playSeekBar);
	}

	/** Drags the seek bar thumb to a point and lets go. */
	private void drag(int to) {
		// setProgress alone does not fire the start or stop tracking callbacks, so the test calls
		// them on the listener that the shadow recorded, around the progress change.
		SeekBar.OnSeekBarChangeListener l = Shadows.shadowOf(bar()).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar());
		Host.waitFor(() -> false, 700);
		bar().setProgress(to);
		l.onStopTrackingTouch(bar());
		Host.waitFor(() -> false, 100);
	}

	/** Picks the second device and a window from 110 to 10 minutes before now: three points. */
	private List<String> shortSearch() throws Exception {
		row(1).performClick();
		// The end moves 10 minutes earlier than the button's time. The same Calendar is then moved
		// 100 minutes further back for the start, which is safe because pick() has already
		// formatted it.
		Calendar end = cal(btn(R.id.endTimeBtn), Calendar.MINUTE, -10);
		pick(btn(R.id.endTimeBtn), end);
		end.add(Calendar.MINUTE, -100);
		pick(btn(R.id.startTimeBtn), end);
		click(R.id.position_search_btn);
		// Callers expect exactly three stored points in this window.
		return track("1002");
	}

	@Test
	public void deviceAndWindowAreChosenAndBadWindowsQueryNothing() throws Exception {
		open();
		Button start = btn(R.id.startTimeBtn), end = btn(R.id.endTimeBtn);
		long e = SDF.parse(end.getText().toString()).getTime();
		// The default window spans exactly 24 hours (86,400,000 ms) and ends within a minute of
		// the test clock.
		assertEquals(86400000L, e - SDF.parse(start.getText().toString()).getTime());
		assertTrue(Math.abs(System.currentTimeMillis() - e) < 60000);
		assertTrue(row(0).isChecked());
		assertFalse(row(1).isChecked());
		row(1).performClick();
		assertTrue(Host.waitFor(() -> row(1).isChecked() && !row(0).isChecked(), 2000));

		// An end one hour before the start must be refused with the first message.
		pick(end, cal(start, Calendar.HOUR, -1));
		click(R.id.position_search_btn);
		assertTrue(toastShown(str(R.string.playback_time_ts1)));
		// A start 25 hours before the end exceeds the 24-hour limit and gets the second message.
		pick(start, cal(end, Calendar.HOUR, -25));
		click(R.id.position_search_btn);
		assertTrue(toastShown(str(R.string.playback_time_ts2)));
		// Nothing has been loaded yet, so pressing play only reports that there is no data.
		click(R.id.playBtn);
		assertTrue(toastShown(str(R.string.palyback_obtain_data_title)));
	}

	@Test
	public void searchPlaysTheTrackToTheEnd() throws Exception {
		open();
		List<String> pts = shortSearch();
		assertEquals(3, pts.size());
		// One cart marker appears once the search has drawn the track.
		assertTrue(Host.waitFor(() -> markers(R.drawable.marker_cart).size() == 1, 3000));
		// The menu is reopened and searched again, and play is pressed, with no settling pauses
		// between the clicks.
		back.findViewById(R.id.position_menu_btn).performClick();
		back.findViewById(R.id.position_search_btn).performClick();
		back.findViewById(R.id.playBtn).performClick();
		assertTrue(toastShown(str(R.string.playback_play_title)));
		assertEquals(pts.subList(0, 1), markers(R.drawable.bubble_start));
		assertTrue(bar().isEnabled());
		// The bar's maximum equals the point count, which is three here.
		assertEquals(3, bar().getMax());
		Host.waitFor(() -> false, 600);
		int at = bar().getProgress();
		Host.waitFor(() -> false, 1000);
		// The progress stays put for a full second, so the track is not advancing at this point.
		assertEquals(at, bar().getProgress());
		// Progress counts points reached, 1-based: at 2, the cart sits on the second point.
		assertEquals(pts.subList(at - 1, at), markers(R.drawable.marker_cart));
		click(R.id.playBtn);

		assertTrue(Host.waitFor(() -> markers(R.drawable.bubble_end).size() == 1, 4000));
		assertEquals(pts.subList(2, 3), markers(R.drawable.bubble_end));
		assertEquals(0, markers(R.drawable.marker_cart).size());
		// Each step adds a two-point polyline, so three points give [p0,p1] and [p1,p2].
		assertEquals(List.of(pts.subList(0, 2), pts.subList(1, 3)), lines());
		assertEquals(3, bar().getProgress());
		// Pressing play at the end reports that playback has finished.
		click(R.id.playBtn);
		assertTrue(toastShown(str(R.string.playback_finish_title)));

		click(R.id.position_menu_btn);
		// The end moves three hours later, then the start one hour before the new end. The window
		// therefore lies two to three hours after the old end, where no points are stored, so the
		// map is cleared and the bar disabled.
		pick(btn(R.id.endTimeBtn), cal(btn(R.id.endTimeBtn), Calendar.HOUR, 3));
		pick(btn(R.id.startTimeBtn), cal(btn(R.id.endTimeBtn), Calendar.HOUR, -1));
		click(R.id.position_search_btn);
		assertTrue(toastShown(str(R.string.playback_null_data_title)));
		assertTrue(map.getOverlays().isEmpty());
		assertFalse(bar().isEnabled());
	}

	@Test
	public void seekingBackRestartsAndForwardDrawsUpToThePoint() throws Exception {
		open();
		click(R.id.position_search_btn);
		// The default window of the first device; its track must hold at least 41 points for the
		// slices below.
		List<String> pts = track("1001");
		assertTrue(Host.waitFor(() -> lines().size() >= 1, 3000));
		drag(40);
		int n = lines().size();
		// After a forward seek, the newest polyline covers points 0 to 39 and the cart sits on
		// point 39.
		assertEquals(pts.subList(0, 40), lines().get(n - 1));
		assertEquals(pts.subList(39, 40), markers(R.drawable.marker_cart));
		assertTrue(bar().isEnabled());
		click(R.id.playBtn);
		assertTrue(Host.waitFor(() -> lines().size() == n + 1, 3000));
		// Playing on from 40 adds exactly one segment, from point 39 to point 40.
		assertEquals(pts.subList(39, 41), lines().get(n));
		drag(20);
		// Seeking back rebuilds the map: only one polyline of the first 20 points remains.
		assertEquals(List.of(pts.subList(0, 20)), lines());
		assertEquals(pts.subList(19, 20), markers(R.drawable.marker_cart));

		drag(0);
		// At zero no line is drawn; the cart and the start bubble both sit on the first point.
		assertTrue(lines().isEmpty());
		assertEquals(pts.subList(0, 1), markers(R.drawable.marker_cart));
		assertEquals(pts.get(0), markers(R.drawable.bubble_start).get(0));
		assertEquals(0, bar().getProgress());
		click(R.id.playBtn);
		assertTrue(Host.waitFor(() -> lines().size() == 1, 3000));
		// Playback restarts from the first segment.
		assertEquals(pts.subList(0, 2), lines().get(0));
	}

	@Test
	public void closingTheScreenEndsThePlayback() {
		open();
		Set<Thread> before = threads(MonitorBackActivity.class);
		click(R.id.position_search_btn);
		assertTrue(Host.waitFor(() -> lines().size() >= 1, 3000));
		Set<Thread> play = threads(MonitorBackActivity.class);
		// The only thread added by the search is taken to be the player.
		play.removeAll(before);
		assertEquals(1, play.size());
		// Destroying the hosted activities must stop the player thread within two seconds.
		main.getLocalActivityManager().dispatchDestroy(true);
		assertTrue(Host.waitFor(() -> !play.iterator().next().isAlive(), 2000));
	}

	@Test
	public void tappingTheCartShowsItsPointAndThenItsAddress() throws Exception {
		open();
		shortSearch();
		assertTrue(Host.waitFor(() -> markers(R.drawable.marker_cart).size() == 1, 3000));
		assertTrue(Host.waitFor(() -> map.getShownInfoWindow() != null, 3000));
		click(R.id.playBtn);
		// Clicking the shown info window hides it.
		map.getShownInfoWindow().performClick();
		assertNull(map.getShownInfoWindow());

		Marker cart = null;
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Marker && ((Marker) o).getIcon().getResId() == R.drawable.marker_cart) cart = (Marker) o;
		}
		JSONObject p = null;
		synchronized (server) {
			JSONArray t = server.state().getJSONObject("tracks").getJSONArray("1002");
			for (int i = 0; i < t.length(); i++) {
				// The matching stored point is found by comparing its formatted position with the
				// cart's; the last match wins.
				if (s(cart.getPosition()).equals(Double.parseDouble(t.getJSONObject(i).getString("lat")) + ","
						+ Double.parseDouble(t.getJSONObject(i).getString("lng")))) p = t.getJSONObject(i);
			}
		}
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, "深圳市福田区福华路6号");
		// The next reverse geocode returns one address line.
		Shadows.shadowOf(GeoCoder.lastGeocoder()).setFromLocation(List.of(a));
		map.performMarkerClick(cart);
		InfoWindow w = map.getShownInfoWindow();
		String vel = str(R.string.dev_current_speed_title) + p.getString("vel") + " km/h";
		String time = str(R.string.dev_gps_time_title) + SDF.format(new java.util.Date(Long.parseLong(p.getString("reportTime"))));
		assertEquals(str(R.string.dev_name_title) + "送货车", text(w, R.id.real_map_devName_tv));
		assertEquals(vel, text(w, R.id.real_map_vel_tv));
		assertEquals(time, text(w, R.id.real_map_reportTime_tv));
		// Name, speed and time appear at once, but the position shows only its label until the
		// geocode answers.
		assertEquals(str(R.string.dev_position_title), text(w, R.id.real_map_position_tv));
		// Once the address arrives, the position line is its label followed by the address, and
		// the report time is kept.
		assertTrue(Host.waitFor(() -> "当前位置：深圳市福田区福华路6号".equals(text(map.getShownInfoWindow(), R.id.real_map_position_tv)), 3000));
		assertEquals(time, text(map.getShownInfoWindow(), R.id.real_map_reportTime_tv));
		// An empty geocode result makes the position line show the GPS error text instead.
		Shadows.shadowOf(GeoCoder.lastGeocoder()).setFromLocation(List.of());
		map.performMarkerClick(cart);
		String none = str(R.string.current_position_title) + str(R.string.position_gps_error_title);
		assertTrue(Host.waitFor(() -> none.equals(text(map.getShownInfoWindow(), R.id.real_map_position_tv)), 3000));
	}

	private static String text(InfoWindow w, int id) {
		return ((TextView) w.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void aRefreshedListReachesTheLiveMap() throws Exception {
		open();
		synchronized (server) {
			JSONArray devs = server.state().getJSONArray("devices");
			// Renames the first device directly in server state, so only a reload can show the new
			// name.
			devs.getJSONObject(0).put("devName", "改名车");
		}
		click(R.id.back_refresh_btn);
		// Refreshing the playback device list fetches the new name.
		assertTrue(Host.waitFor(() -> Host.visibleTexts(main).contains("改名车"), 5000));
		main.findViewById(R.id.jiankong_btn1).performClick();
		// Opening the live tab's menu must show the renamed device without another server change.
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.real_menu_btn).performClick();
		assertTrue(Host.waitFor(() -> Host.visibleTexts(main).contains("改名车"), 3000));
	}
}
