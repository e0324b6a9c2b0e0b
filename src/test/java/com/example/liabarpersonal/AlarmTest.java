/*
 * Checks the alarm list screen reached from MainActivity: paging, filters, pull-to-refresh,
 * marking an alarm known, the map view of an alarm, and reloads triggered by push messages. Rows
 * are read back through the adapter as text and compared with alarms in the test server's state,
 * which the helpers edit and read under the server's lock. Loading happens off the main thread, so
 * checks poll with Host.waitFor.
 */
package com.example.liabarpersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import cn.jpush.android.api.JPushInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import stubhost.Host;

public class AlarmTest extends AppTestBase {

	/** Opens the vehicle pages from the side menu and the alarm tab at the bottom. */
	private static CartMsgActivity openAlarms(MainActivity main) {
		main.findViewById(R.id.left_menu_linear2).performClick();
		main.findViewById(R.id.guanli_btn4).performClick();
		return (CartMsgActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	private static ListView list(CartMsgActivity msg) {
		return (ListView) msg.findViewById(R.id.cartMsgList);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Each row as the list draws it: "device kind value time". */
	private static List<String> rows(ListView list) {
		List<String> r = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			r.add(text(v, R.id.msg_devName_tv) + " " + text(v, R.id.msg_alarmType_tv) + " " + text(v, R.id.msg_alarmValue_tv) + " " + text(v, R.id.msg_alarmTime_tv));
		}
		return r;
	}

	/**
	 * Waits up to 5 s for both the row count and the first row, since a reload may show the old
	 * rows first.
	 */
	private static boolean rowsAre(ListView list, int n, String first) {
		return Host.waitFor(() -> rows(list).size() == n && rows(list).get(0).equals(first), 5000);
	}

	private static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	/** Drags the list down from its top and lets go. */
	private static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Pairs of action and y. x stays at 20 and all events share one time, giving a 395 px drag
		// down from y 5.
		int[][] moves = {{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}};
		for (int[] m : moves) list.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 20, m[1], 0));
	}

	/** Picks an entry of the filter popup that a button opened. */
	private static void pick(View button, int index) {
		button.performClick();
		// The entries live in the most recently shown popup window; the click picks the row at the
		// given index.
		ListView menu = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.aListView);
		menu.performItemClick(null, index, index);
	}

	private void addAlarm(String id, String devId, String kind, long ms) throws Exception {
		synchronized (server) {
			// Every added alarm has status "0" and the same value and position; only the id,
			// device, kind and time vary.
			server.state().getJSONArray("alarms").put(new JSONObject().put("alarmId", id).put("devId", devId).put("alarmType", kind)
					.put("alarmValue", "60km/h").put("alarmTime", String.valueOf(ms)).put("status", "0").put("lat", "22.5").put("lng", "114.1"));
		}
	}

	private String alarm(String id, String key) throws Exception {
		synchronized (server) {
			JSONObject a = null;
			// Scans until the id matches; an unknown id runs past the end, where getJSONObject
			// throws JSONException.
			for (int i = 0; a == null || !a.getString("alarmId").equals(id); i++) a = server.state().getJSONArray("alarms").getJSONObject(i);
			return a.getString(key);
		}
	}

	/**
	 * The row expected first on the first page.
	 */
	private static final String NEWEST = "老爸的车 温度报警 78℃ " + time(1717340400000L);

	@Test
	public void listReloadsPagesAndFilters() throws Exception {
		CartMsgActivity msg = openAlarms(login(USER, USER_PWD));
		ListView list = list(msg);
		assertTrue(rowsAre(list, 10, NEWEST));
		// Clicking the footer loads the next page, giving 14 rows in total with the oldest last.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(rowsAre(list, 14, NEWEST));
		assertEquals("王的电动车 断电报警 主电源断开 " + time(1717200000000L), rows(list).get(13));

		pick(msg.findViewById(R.id.msg_dev_btn), 1);
		// Device entry 1 and type entry 4 narrow the search to a single alarm.
		pick(msg.findViewById(R.id.msg_type_btn), 4);
		assertEquals("王的电动车", ((TextView) msg.findViewById(R.id.msg_dev_btn)).getText().toString());
		msg.findViewById(R.id.msg_search_btn).performClick();
		assertTrue(rowsAre(list, 1, "王的电动车 超速报警 62km/h " + time(1717308000000L)));

		addAlarm("n1", "1001", "超速报警", 1717400000000L);
		addAlarm("n2", "1005", "超速报警", 1717400000000L);
		// The pull keeps the filters, so only the added alarm that matches them appears, above the
		// earlier match.
		pullDown(list);
		assertTrue(rowsAre(list, 2, "王的电动车 超速报警 60km/h " + time(1717400000000L)));
	}

	@Test
	public void aRefusedLoadMoreStopsTheFooterAndSaysSo() throws Exception {
		ListView list = list(openAlarms(login(USER, USER_PWD)));
		assertTrue(rowsAre(list, 10, NEWEST));
		// Makes the server refuse the next request with flag "1".
		serverAnswers(200, "{\"flag\":\"1\"}", "");
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(toastShown(str(R.string.request_error_title)));
		// A refused page must still stop the footer spinner.
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
	}

	@Test
	public void knownHidesTheButtonAndTheAlarmIsHandledOnReload() throws Exception {
		CartMsgActivity msg = openAlarms(login(USER, USER_PWD));
		ListView list = list(msg);
		assertTrue(rowsAre(list, 10, NEWEST));
		// Child 0 is the list header, so child 1 is the newest alarm, a14.
		View know = list.getChildAt(1).findViewById(R.id.msg_know_btn);
		assertEquals(View.VISIBLE, know.getVisibility());
		know.performClick();
		assertTrue(Host.waitFor(() -> know.getVisibility() == View.GONE, 5000));
		// The server now holds a14 with status "1".
		assertEquals("1", alarm("a14", "status"));
		msg.findViewById(R.id.msg_search_btn).performClick();
		// After reloading, the handled row stays without its button while the next row still shows
		// it.
		assertTrue(Host.waitFor(() -> list.getAdapter().getView(1, null, list).findViewById(R.id.msg_know_btn).getVisibility() == View.GONE, 5000));
		assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.msg_know_btn).getVisibility());
	}

	@Test
	public void mapShowsTheAlarmWhereItHappened() throws Exception {
		CartMsgActivity msg = openAlarms(login(USER, USER_PWD));
		ListView list = list(msg);
		assertTrue(rowsAre(list, 10, NEWEST));
		list.getChildAt(1).findViewById(R.id.msg_map_btn).performClick();
		CartMsgMapActivity map = next(CartMsgMapActivity.class);
		BaiduMap bm = ((com.baidu.mapapi.map.MapView) map.findViewById(R.id.msgMapView)).getMap();
		List<Overlay> overlays = bm.getOverlays();
		assertEquals(1, overlays.size());
		Marker m = (Marker) overlays.get(0);
		// The marker sits at the alarm's stored lat and lng.
		assertEquals(Double.parseDouble(alarm("a14", "lat")), m.getPosition().latitude, 1e-9);
		assertEquals(Double.parseDouble(alarm("a14", "lng")), m.getPosition().longitude, 1e-9);
		View pop = bm.getShownInfoWindow().getView();
		assertEquals(str(R.string.dev_name_title) + "老爸的车", text(pop, R.id.msg_devName_tv));
		assertEquals(str(R.string.msg_item_alarm_type) + "温度报警", text(pop, R.id.msg_alarmType_tv));
		assertEquals(str(R.string.msg_item_alarm_value) + "78℃", text(pop, R.id.msg_alarmValue_tv));
		assertEquals(str(R.string.msg_item_alarm_time) + time(1717340400000L), text(pop, R.id.msg_alarmTime_tv));
		map.findViewById(R.id.msgmap_back_btn).performClick();
		assertTrue(map.isFinishing());
	}

	@Test
	public void pushReloadsTheShownListAndDeviceLoginsAreAskedToBind() throws Exception {
		MainActivity main = login(USER, USER_PWD);
		ListView list = list(openAlarms(main));
		assertTrue(rowsAre(list, 10, NEWEST));
		addAlarm("n1", "1008", "超速报警", 1717400000000L);
		// A custom push message reloads the shown list, which again holds one page with the new
		// alarm on top.
		JPushInterface.sendMessage(main, "{\"type\":\"0\"}");
		assertTrue(rowsAre(list, 10, "上班车 超速报警 60km/h " + time(1717400000000L)));

		MainActivity dev = login("860000000000001", USER_PWD);
		dev.findViewById(R.id.left_menu_linear2).performClick();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// For a device login, opening the alarm tab brings up a new dialog asking to bind a
		// mobile.
		dev.findViewById(R.id.guanli_btn4).performClick();
		CartMsgActivity msg = (CartMsgActivity) dev.getLocalActivityManager().getCurrentActivity();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(before, ask);
		assertEquals(str(R.string.bind_mobile_toast_title), Shadows.shadowOf(ask).getMessage().toString());
		// Only waits 300 ms, giving any load time to finish before checking that the list stayed
		// empty.
		Host.waitFor(() -> false, 300);
		assertEquals(0, rows(list(msg)).size());
	}

	@Test
	public void pushOnAnotherTabMarksAlarmsAndTheTabReloadsFromTheNewest() throws Exception {
		MainActivity main = login(USER, USER_PWD);
		ListView list = list(openAlarms(main));
		assertTrue(rowsAre(list, 10, NEWEST));
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(rowsAre(list, 14, NEWEST));
		// Switching to the first tab moves away from the list before the push arrives.
		main.findViewById(R.id.guanli_btn1).performClick();
		addAlarm("n1", "1008", "超速报警", 1717400000000L);
		JPushInterface.sendMessage(main, "{\"type\":\"0\"}");
		Button tab = (Button) main.findViewById(R.id.guanli_btn4);
		// The alarm tab's top drawable becomes the dot image that flags new alarms.
		assertTrue(Host.waitFor(() -> Shadows.shadowOf(tab.getCompoundDrawables()[1]).getCreatedFromResId() == R.drawable.bottom_gaojing_dot, 2000));
		main.findViewById(R.id.guanli_btn4).performClick();
		// Returning reloads only the first page, so there are 10 rows instead of 14, with the
		// newest on top.
		assertTrue(rowsAre(list, 10, "上班车 超速报警 60km/h " + time(1717400000000L)));
	}
}
