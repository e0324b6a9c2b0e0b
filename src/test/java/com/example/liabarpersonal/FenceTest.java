/*
 * Tests the fences tab: the expandable list of fences and their devices, the map overlays drawn
 * from them, and adding, editing, deleting and assigning devices to fences. open logs in, switches
 * to EnclosureActivity and opens its bottom menu. The helpers then find list rows by their text,
 * read map overlays by type, and fill and submit the pop-up form. After each change the tests wait
 * for the list to reload and compare the server's record through fence(), which reads
 * server.state() while holding server's monitor.
 */
package com.example.liabarpersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import stubhost.Host;

public class FenceTest extends AppTestBase {
	private EnclosureActivity enc;

	/** Logs in, opens the fences tab (waiting for fences and devices if loaded) and its bottom menu. */
	private void open(String mobile, String pwd, boolean loaded) {
		MainActivity main = login(mobile, pwd);
		main.findViewById(R.id.jiankong_btn3).performClick();
		enc = (EnclosureActivity) main.getLocalActivityManager().getCurrentActivity();
		// && binds tighter than ||, so with loaded false the condition holds at once and nothing
		// is awaited.
		assertTrue(Host.waitFor(() -> !loaded || enc.groups.size() > 0 && enc.items.size() > 0, 5000));
		enc.findViewById(R.id.enc_menu_btn).performClick();
	}

	/** The row of a list (laid out anew) that shows the text, or null. */
	private static View row(ViewGroup list, String text) {
		// The list is measured and laid out at a fixed 480x2400 before its children are counted.
		// Rows that fall beyond that height are never searched.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2400);
		for (int i = 0; i < list.getChildCount(); i++) {
			// A row matches if any TextView inside it, at any depth, shows exactly the text. The
			// first matching row wins.
			if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		}
		return null;
	}

	private View row(String text) {
		return row(enc.encExListview, text);
	}

	private static List<String> texts(View v) {
		List<String> l = new ArrayList<String>();
		if (v instanceof TextView) l.add(((TextView) v).getText().toString());
		// The walk is depth-first, so texts come in view order. A ViewGroup is never a TextView,
		// so each view adds at most its own text.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) l.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return l;
	}

	private <T extends Overlay> List<T> overlays(Class<T> cls) {
		List<T> l = new ArrayList<T>();
		// Overlays keep the map's drawing order, which the tests index into by position within
		// each type.
		for (Overlay o : enc.mBaiduMap.getOverlays()) if (cls.isInstance(o)) l.add(cls.cast(o));
		return l;
	}

	private static void assertAt(LatLng p, double lat, double lng) {
		// The two differences are summed, so 1e-6 degrees bounds both together.
		assertTrue(Math.abs(p.latitude - lat) + Math.abs(p.longitude - lng) < 1e-6);
	}

	/** The server's fence as "name latlng alarmType status devIds", or null. */
	private String fence(String id) throws Exception {
		synchronized (server) {
			JSONArray fs = server.state().getJSONArray("fences");
			for (int i = 0; i < fs.length(); i++) {
				JSONObject f = fs.getJSONObject(i);
				String r = "";
				// Fields are joined with single spaces, and the leading one is dropped on return.
				// For example, a new fence reads "学校 800|22.52|114.03 2, 1 []", where arrays come
				// back as JSON text.
				for (String k : new String[] {"name", "latlng", "alarmType", "status", "devIds"}) r += " " + f.get(k);
				if (f.getString("fenceId").equals(id)) return r.substring(1);
			}
			// null means no fence has that id, as after a delete.
			return null;
		}
	}

	private View pop() {
		// The test fails here unless the pop-up is showing, before its content view is used.
		assertTrue(enc.popMenu.mPopWindow.isShowing());
		return enc.popMenu.mPopWindow.getContentView();
	}

	/** The arrive, leave and status ticks as they were ("101"); sets them to set unless null. */
	private static String ticks(View f, String set) {
		String s = "";
		int[] ids = {R.id.encArriveCb, R.id.encLeaveCb, R.id.encStatusCb};
		for (int i = 0; i < 3; i++) {
			CheckBox b = (CheckBox) f.findViewById(ids[i]);
			s += b.isChecked() ? 1 : 0;
			// The old tick is recorded before the new one is set, so the return value shows the
			// form as it opened. For example, set "010" ticks only leave.
			if (set != null) b.setChecked(set.charAt(i) == '1');
		}
		return s;
	}

	private View edit(String name) {
		row(name).findViewById(R.id.encEditBtn).performClick();
		return pop();
	}

	/** Saves 公司 (radius 600), waits for the reload and checks the server. */
	private void saveF1(View form, String alarm) throws Exception {
		save(form, "公司", "600");
		toast(R.string.enclosure_update_success_title);
		// The toast alone does not show the list has reloaded, so this waits for the first group's
		// alarmType.
		assertTrue(Host.waitFor(() -> enc.groups.get(0).optString("alarmType").equals(alarm), 5000));
		// Only the name and radius were typed. The centre and the devices 1001 and 1006 must stay
		// as stored, with status 0 since every call unticks status.
		assertEquals("公司 600|22.543100|114.057900 " + alarm + " 0 [\"1001\",\"1006\"]", fence("f1"));
	}

	private int icon(String dev) {
		// This reads the drawable resource the row icon was created from; online and offline
		// devices get different icons.
		return Shadows.shadowOf(row(dev).findViewById(R.id.encIv).getBackground()).getCreatedFromResId();
	}

	private static void toast(int id) {
		assertTrue(toastShown(str(id)));
	}

	private static void save(View form, String name, String radius) {
		((EditText) form.findViewById(R.id.encNameEt)).setText(name);
		((EditText) form.findViewById(R.id.encBjEt)).setText(radius);
		form.findViewById(R.id.enc_save_btn).performClick();
	}

	private static void confirmDelete(String name) {
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The expected message is the delete prompt, a space, the name in brackets and a
		// full-width question mark.
		assertEquals(str(R.string.enclosure_del_ts) + " [" + name + "]？", Shadows.shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void theMenuListsFencesAndTheMapDrawsThem() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.55);
		here.setLongitude(114.06);
		Shadows.shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(here.getProvider(), here);
		synchronized (server) {
			// The sixth device is set online before the screen loads, which the icon checks below
			// rely on.
			server.state().getJSONArray("devices").getJSONObject(5).put("onLine", "1");
		}
		open(USER, USER_PWD, true);
		assertEquals(R.drawable.dev_menu_icon, icon("王的电动车"));
		assertEquals(R.drawable.dev_menu_icon_lx, icon("小牛"));
		// The first fence is started and the second stopped, and each shows its status word in its
		// own colour.
		TextView started = (TextView) row("公司").findViewById(R.id.encStatusTv), stopped = (TextView) row("家").findViewById(R.id.encStatusTv);
		assertEquals("(" + str(R.string.enclosure_status_start) + ")", started.getText().toString());
		assertEquals("(" + str(R.string.enclosure_status_stop) + ")", stopped.getText().toString());
		assertEquals(enc.getResources().getColor(R.color.dev_status_zc_color), started.getCurrentTextColor());
		assertEquals(enc.getResources().getColor(R.color.real_not_line_color), stopped.getCurrentTextColor());

		List<Circle> circles = overlays(Circle.class);
		// Circles follow fence order, so index 1 is 家, whose centre the map moves to when its row
		// is tapped below.
		assertEquals(300, circles.get(1).getRadius());
		assertAt(circles.get(1).getCenter(), 22.5364, 114.0498);
		// The map starts on the first fence's centre.
		assertAt(enc.mBaiduMap.getMapStatus().target, 22.5431, 114.0579);
		List<LatLng> line = overlays(Polyline.class).get(1).getPoints();
		List<Marker> markers = overlays(Marker.class);
		Marker bike = markers.get(1);
		LatLng b = bike.getPosition();
		// The second line joins the first fence's centre to the bike marker, and the marker after
		// the bike sits at the last-known fix.
		assertAt(line.get(0), 22.5431, 114.0579);
		assertAt(line.get(1), b.latitude, b.longitude);
		assertAt(markers.get(2).getPosition(), 22.55, 114.06);

		row("家").performClick();
		assertAt(enc.mBaiduMap.getMapStatus().target, 22.5364, 114.0498);
		row("小牛").performClick();
		// Tapping a device row centres the map on that device's marker.
		assertAt(enc.mBaiduMap.getMapStatus().target, b.latitude, b.longitude);

		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, "莲花路30号");
		// The address is set on the latest GeoCoder before the tap. The name and plate appear at
		// once, but the address appears only after the lookup, hence the wait.
		Shadows.shadowOf(GeoCoder.lastGeocoder()).setFromLocation(List.of(a));
		enc.mBaiduMap.performMarkerClick(bike);
		List<String> info = List.of(str(R.string.dev_name_title) + "小牛", str(R.string.cart_detail_chepai) + ":粤B56789");
		assertTrue(texts(enc.mBaiduMap.getShownInfoWindow().getView()).containsAll(info));
		String where = str(R.string.current_position_title) + a.getAddressLine(0);
		assertTrue(Host.waitFor(() -> texts(enc.mBaiduMap.getShownInfoWindow().getView()).contains(where), 5000));
	}

	@Test
	public void withoutFencesTheMenuShowsTheEmptyNotice() {
		open("13787654321", "654321", false);
		// This account has no fences, so the notice replaces the list while the two device items
		// still load.
		assertTrue(Host.waitFor(() -> enc.findViewById(R.id.backToastTv).isShown() && !enc.encExListview.isShown() && enc.items.size() == 2, 5000));
	}

	@Test
	public void addingAFencePlacesAMarkerAndSavesTheForm() throws Exception {
		open(USER, USER_PWD, true);
		enc.findViewById(R.id.encAddBtn).performClick();
		// Adding places a draggable marker at the map centre. It is moved, then tapped to open the
		// form, which uses that moved position.
		Marker m = enc.targetMarker;
		assertTrue(m.isDraggable());
		assertAt(m.getPosition(), 22.5431, 114.0579);
		m.setPosition(new LatLng(22.52, 114.03));
		enc.mBaiduMap.performMarkerClick(m);
		View form = pop();
		// Each case gives inputs and the suffix of the expected message: a blank name, a
		// nine-character name, an empty radius, a leading-zero radius, and radii 9 and 2001. Both
		// of those last two give radius_ts3, while 800 passes.
		String[][] bad = {{" ", "100", "name_ts1"}, {"一二三四五六七八九", "100", "name_ts2"}, {"学校", "", "radius_ts1"},
				{"学校", "0100", "radius_ts2"}, {"学校", "9", "radius_ts3"}, {"学校", "2001", "radius_ts3"}};
		for (String[] c : bad) {
			save(form, c[0], c[1]);
			// The message is looked up by name; for example, suffix name_ts1 gives
			// R.string.enclosure_add_name_ts1.
			assertTrue(c[2], toastShown(str(enc.getResources().getIdentifier("enclosure_add_" + c[2], "string", enc.getPackageName()))));
		}
		ticks(form, "101");
		save(form, "学校", "800");
		toast(R.string.enclosure_add_success_title);
		assertTrue(Host.waitFor(() -> row("学校") != null, 5000));
		// Ticks 101 (arrive and status) are stored as alarmType "2," and status 1. The centre is
		// the dragged position, and the new fence has no devices.
		assertEquals("学校 800|22.52|114.03 2, 1 []", fence(enc.groups.get(2).getString("fenceId")));
		assertFalse(enc.popMenu.mPopWindow.isShowing());
		assertEquals(800, overlays(Circle.class).get(2).getRadius());
	}

	@Test
	public void editKeepsTheCentreAndDeleteAsksFirst() throws Exception {
		open(USER, USER_PWD, true);
		View form = edit("公司");
		assertEquals("500", ((EditText) form.findViewById(R.id.encBjEt)).getText().toString());
		// The first fence opens with radius 500 and all three ticked. Ticking only leave then
		// saves alarmType "1,".
		assertEquals("111", ticks(form, "010"));
		saveF1(form, "1,");
		assertTrue(texts(row("公司")).contains("(" + str(R.string.enclosure_status_stop) + ")"));
		assertEquals(600, overlays(Circle.class).get(0).getRadius());
		form = edit("公司");
		// Each save reopens with the ticks just saved: none stores "", and arrive plus leave
		// stores "1,2".
		assertEquals("010", ticks(form, "000"));
		saveF1(form, "");
		form = edit("公司");
		assertEquals("000", ticks(form, "110"));
		saveF1(form, "1,2");

		form = edit("家");
		// Passing null reads the ticks without changing them.
		assertEquals("100", ticks(form, null));
		form.findViewById(R.id.enc_del_btn).performClick();
		confirmDelete("家");
		toast(R.string.enclosure_del_success_title);
		assertTrue(Host.waitFor(() -> row("家") == null, 5000));
		assertNull(fence("f2"));
		// Deleting 家 removes its circle, leaving only the first fence's.
		assertEquals(1, overlays(Circle.class).size());
	}

	@Test
	public void devicesAreAddedToAndRemovedFromAFence() throws Exception {
		open(USER, USER_PWD, true);
		row("公司").findViewById(R.id.encAddBtn).performClick();
		View menu = pop();
		ViewGroup list = (ViewGroup) menu.findViewById(R.id.encAddList);
		// A device already in this fence is listed with its box disabled, and 李的电动车 is not offered
		// at all.
		assertFalse(row(list, "王的电动车").findViewById(R.id.devMenuCb).isEnabled());
		assertNull(row(list, "李的电动车"));
		// Confirming with nothing chosen only asks for a choice.
		menu.findViewById(R.id.enc_confirm_btn).performClick();
		toast(R.string.enclosure_choice_card_ts);
		row(list, "王的电动车").performClick();
		row(list, "送货车").performClick();
		menu.findViewById(R.id.enc_confirm_btn).performClick();
		toast(R.string.enclosure_bind_success_title);
		assertTrue(Host.waitFor(() -> row("送货车") != null, 5000));
		// Added devices are appended to the fence's list on the server.
		assertTrue(fence("f1").endsWith("[\"1001\",\"1006\",\"1002\"]"));

		row("王的电动车").findViewById(R.id.encDelBtn).performClick();
		toast(R.string.enclosure_remove_success_title);
		// Removing a device keeps both fence groups.
		assertTrue(Host.waitFor(() -> row("王的电动车") == null && enc.groups.size() == 2, 5000));
		assertTrue(fence("f1").endsWith("[\"1006\",\"1002\"]"));

		Host.waitFor(() -> false, 1000); // the list reload after the removal lands first
		synchronized (server) {
			JSONArray all = server.state().getJSONArray("fences").getJSONObject(1).getJSONArray("devIds");
			// Every id from 1001 to 1012 is added to the second fence, so after refresh it holds
			// all twelve devices.
			for (int i = 1001; i <= 1012; i++) all.put(String.valueOf(i));
		}
		enc.findViewById(R.id.enc_refresh_btn).performClick();
		assertTrue(Host.waitFor(() -> enc.viewAdapter.getChildrenCount(1) == 12, 5000));
		row("家").findViewById(R.id.encAddBtn).performClick();
		pop().findViewById(R.id.enc_confirm_btn).performClick();
		// With nothing left to add, confirming gives the bind-card toast instead of the
		// choose-card one.
		toast(R.string.enclosure_bind_card_ts);
	}

	@Test
	public void refusalsShowTheirMessagesAndKeepTheForm() throws Exception {
		open(USER, USER_PWD, true);
		synchronized (server) {
			// The second fence is removed on the server only. The screen still lists 家, so each
			// action on it is refused.
			server.state().getJSONArray("fences").remove(1);
		}
		View form = edit("家");
		save(form, "家", "300");
		toast(R.string.enclosure_handle_failure_title);
		form.findViewById(R.id.enc_del_btn).performClick();
		confirmDelete("家");
		toast(R.string.enclosure_del_failure_title);
		// After the refusals the same form stays open.
		assertTrue(pop() == form);
		form.findViewById(R.id.enc_cancel_btn).performClick();
		row("家").findViewById(R.id.encAddBtn).performClick();
		row((ViewGroup) pop().findViewById(R.id.encAddList), "送货车").performClick();
		pop().findViewById(R.id.enc_confirm_btn).performClick();
		toast(R.string.enclosure_handleDev_failure_title);
	}

	@Test
	public void aDeviceLoginGetsTheBindMobileDialog() {
		open("860000000000001", "123456", false);
		// A device login gets a dialog asking to bind a mobile, and confirming it opens
		// BindMobileActivity.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.bind_mobile_toast_title), Shadows.shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		next(BindMobileActivity.class);
		enc.findViewById(R.id.encAddBtn).performClick();
		// Afterwards the add button shows a new dialog and places no target marker.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != d);
		assertNull(enc.targetMarker);
	}
}
