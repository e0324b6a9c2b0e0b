/*
 * Robolectric tests for the owner's vehicle list, the vehicle detail screen and the share popup,
 * plus static helpers that ShareTest reuses. Rows are read by asking the adapter for a fresh view
 * and flattening the text of its visible TextViews, so checks compare plain strings. Touch
 * gestures are dispatched as synthetic MotionEvents. Server state is read and changed through
 * device() inside synchronized(server).
 */
package com.example.liabarpersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubhost.Host;

public class VehicleTest extends AppTestBase {

	/** Clicks a menu entry or bottom button of the main screen; the list that the shown tab has. */
	static ListView tab(MainActivity main, int button, int list) {
		main.findViewById(button).performClick();
		return (ListView) main.getLocalActivityManager().getCurrentActivity().findViewById(list);
	}

	static ListView myVehicles(MainActivity main) {
		// Opens the vehicle list and waits for its first page of 10 rows.
		ListView list = tab(main, R.id.left_menu_linear2, R.id.cartList);
		assertTrue(rowsAre(list, 10, "王的电动车"));
		return list;
	}

	/** The texts that a view shows, each followed by a space. */
	static String texts(View v) {
		// An invisible or gone view hides its whole subtree from the text.
		if (v.getVisibility() != View.VISIBLE) return "";
		// Buttons are TextViews, so their labels count too, as in "详情 分享".
		String s = v instanceof TextView ? ((TextView) v).getText() + " " : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	static String text(Activity a, int... ids) {
		String s = "";
		for (int id : ids) s += texts(a.findViewById(id));
		// Only the trailing space from the last text is dropped.
		return s.trim();
	}

	static View row(ListView list, int i) {
		// Position 0 is the list header, so data row i is adapter position i + 1. The view is
		// inflated fresh and never attached to the list.
		return list.getAdapter().getView(i + 1, null, list);
	}

	/** Each row as the list draws it. */
	static List<String> rows(ListView list) {
		List<String> r = new ArrayList<>();
		// The count minus 2 leaves out the header and the footer.
		for (int i = 0; i < list.getAdapter().getCount() - 2; i++) r.add(texts(row(list, i)).trim());
		return r;
	}

	static boolean rowsAre(ListView list, int n, String first) {
		// When n is 0 the first-row check is skipped. The wait lasts at most five seconds.
		return Host.waitFor(() -> rows(list).size() == n && (n == 0 || rows(list).get(0).startsWith(first)), 5000);
	}

	/** Drags the list down from its top in steps (the list takes over a drag that began on the footer) and lets go. */
	static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		int[][] moves = {{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}};
		// All events share one down time and move at x 20 from y 5 to y 400.
		for (int[] m : moves) list.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 20, m[1], 0));
	}

	static PopupWindow popup() {
		// The newest popup window the application has shown.
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Picks an entry of the filter popup that a button opens. */
	static void pick(View button, int index) {
		button.performClick();
		((ListView) popup().getContentView().findViewById(R.id.aListView)).performItemClick(null, index, index);
	}

	static void type(View v, int id, String text) {
		((EditText) v.findViewById(id)).setText(text);
	}

	static String dialogMessage() {
		// The message of the most recently created dialog.
		return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** A device the server holds (call it synchronized on the server). */
	JSONObject device(String devId) throws Exception {
		JSONObject d = null;
		// Loops until the id matches; an unknown id runs past the array end, and getJSONObject
		// then throws.
		for (int i = 0; d == null || !d.getString("devId").equals(devId); i++) d = server.state().getJSONArray("devices").getJSONObject(i);
		return d;
	}

	@Test
	public void listPagesReloadsFiltersAndSearches() throws Exception {
		ListView list = myVehicles(login(USER, USER_PWD));
		Activity cart = (Activity) list.getContext();
		List<String> r = rows(list);
		// Rows join the name, status and the labelled fields shown for each kind, followed by the
		// button labels.
		assertEquals("王的电动车 正常 IMEI： 860000000000001 品牌： 雅迪 详情 分享", r.get(0));
		assertEquals("送货车 正常 IMEI： 860000000000011 SIM卡号： 14500000002 详情 分享", r.get(1));
		assertEquals("家用车 未激活 IMEI： 860000000000003 品牌： 新日 详情 分享", r.get(2));
		assertEquals("摩托一号 未关联车辆 车牌号： 粤B24680 品牌： 五羊 车型： WY150 详情", r.get(3));
		assertTrue(r.get(4).startsWith("快递二号 已失效"));
		assertEquals("三轮车 未关联车辆 车牌号： 未填写 品牌： 宗申 车型： 未填写 详情", r.get(8));
		assertEquals(R.drawable.card, Shadows.shadowOf(((ImageView) row(list, 0).findViewById(R.id.cart_item_iv)).getDrawable()).getCreatedFromResId());

		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(Host.waitFor(() -> rows(list).size() == 12, 5000));
		synchronized (server) {
			// Renames device 1001 in server state; the pull-down reload must show the new name on
			// the first page.
			device("1001").put("devName", "王的新车");
		}
		pullDown(list);
		assertTrue(rowsAre(list, 10, "王的新车"));

		// A slow drag up to the end of the list, let go there: the footer loads the next page.
		long t = SystemClock.uptimeMillis();
		// Fourteen events, 200 ms and 200 px apart, move from y 280 up to y -2320.
		for (int y = 0; y <= 2600; y += 200) list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 20, 280 - y, 0));
		// The release comes 9 seconds after the start.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 9000, MotionEvent.ACTION_UP, 20, -2320, 0));
		// The footer must be the last visible item, and its load brings the list to 12 rows.
		assertTrue(list.getLastVisiblePosition() == list.getCount() - 1 && Host.waitFor(() -> rows(list).size() == 12, 5000));
		assertTrue(rows(list).get(11).startsWith("新车 未激活"));

		// Status index 1 is shown on the button, and the search returns three rows.
		pick(cart.findViewById(R.id.cart_status_btn), 1);
		assertEquals("未激活", text(cart, R.id.cart_status_btn));
		cart.findViewById(R.id.cart_search_btn).performClick();
		assertTrue(rowsAre(list, 3, "家用车 未激活"));
		assertTrue(rows(list).get(2).startsWith("新车 未激活"));
		EditText key = (EditText) cart.findViewById(R.id.cart_key_et);
		key.setText("老爸");
		// The keyword search keeps the status filter, leaving one row.
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(rowsAre(list, 1, "老爸的车 未激活"));
	}

	@Test
	public void deviceLoginListsItsOwnDeviceOnlyAndIsAskedToBindBeforeSharing() {
		ListView list = tab(login("860000000000001", USER_PWD), R.id.left_menu_linear2, R.id.cartList);
		assertTrue(rowsAre(list, 1, "王的电动车 正常 IMEI： 860000000000001"));
		// Loading more adds nothing for a device login.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		Host.waitFor(() -> false, 500);
		assertEquals(1, rows(list).size());
		list.getChildAt(1).findViewById(R.id.cart_share_btn).performClick();
		assertEquals(str(R.string.bind_mobile_toast_title), dialogMessage());
	}

	static CartDetailActivity openDetail(ListView list, int i) {
		row(list, i).findViewById(R.id.car_detail_btn).performClick();
		CartDetailActivity d = next(CartDetailActivity.class);
		// The detail has loaded once the IMEI or car type text is non-empty.
		assertTrue(Host.waitFor(() -> text(d, R.id.detail_imei_tv, R.id.detail_carType_tv).length() > 0, 5000));
		return d;
	}

	static boolean on(Activity a, int id) {
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void detailShowsTheDeviceChecksEditsAndSaves() throws Exception {
		ListView list = myVehicles(login(USER, USER_PWD));
		CartDetailActivity d = openDetail(list, 0);
		assertTrue(shown(d, R.id.detail_param_btn) && shown(d, R.id.detail_car_btn) && shown(d, R.id.basic_scroll) && !shown(d, R.id.basic_car_linear));
		assertEquals("王的电动车 14500000001", text(d, R.id.detail_devName_et, R.id.detail_sim_tv));
		d.findViewById(R.id.detail_param_btn).performClick();
		assertTrue(shown(d, R.id.param_scroll) && !shown(d, R.id.basic_scroll));
		assertEquals("120 80 10", text(d, R.id.detail_vel_et, R.id.detail_temp_et, R.id.detail_shake_et));
		assertTrue(on(d, R.id.detail_power_sBtn) && !on(d, R.id.detail_oilEle_sBtn));
		d.findViewById(R.id.detail_car_btn).performClick();
		assertEquals("粤B12345 雅迪 标准配置", text(d, R.id.detail_carNum_tv, R.id.detail_carType_tv, R.id.detail_config_tv));

		String n15 = "一二三四五六七八九十一二三四五";
		// Each entry holds name, speed, temperature and shake, separated by commas. split with -1
		// keeps trailing empty fields, so "名,60,10," gives an empty shake.
		String[] in = {",60,10,64", n15 + "六,60,10,64", "名,,10,64", "名,09,10,64", "名,9,10,64", "名,60,,64", "名,60,05,64", "名,60,9,64", "名,60,10,",
				"名,60,10,05", "名,60,10,4", "名,60,10,65", n15 + ",60,10,64"};
		// msg[i] is the toast expected for in[i]: for example, "09" fails speed with ts2 and "9"
		// with ts3, "4" and "65" both fail shake with ts3, and a 15-character name passes while 16
		// characters fail.
		int[] msg = {R.string.detail_cart_name_ts1, R.string.detail_cart_name_ts2, R.string.detail_cart_speed_ts1, R.string.detail_cart_speed_ts2,
				R.string.detail_cart_speed_ts3, R.string.detail_cart_temp_ts1, R.string.detail_cart_temp_ts2, R.string.detail_cart_temp_ts3,
				R.string.detail_cart_shake_ts1, R.string.detail_cart_shake_ts2, R.string.detail_cart_shake_ts3, R.string.detail_cart_shake_ts3,
				R.string.cart_detail_save_success_title};
		int[] ids = {R.id.detail_devName_et, R.id.detail_vel_et, R.id.detail_temp_et, R.id.detail_shake_et};
		// Flips both switches before saving, so the server must end with isOilEle 1 and isPower 0.
		d.findViewById(R.id.detail_oilEle_sBtn).performClick();
		d.findViewById(R.id.detail_power_sBtn).performClick();
		for (int i = 0; i < in.length; i++) {
			// Clearing the toasts ensures each check sees only this save's toast.
			ShadowToast.reset();
			for (int k = 0; k < 4; k++) type(d.getWindow().getDecorView(), ids[k], in[i].split(",", -1)[k]);
			d.findViewById(R.id.detail_save_btn).performClick();
			assertTrue(in[i], toastShown(str(msg[i])));
		}
		// A successful save closes the detail screen and updates the list row.
		assertTrue(d.isFinishing());
		assertTrue(rows(list).get(0).startsWith(n15 + " 正常"));
		synchronized (server) {
			JSONObject v = device("1001").getJSONObject("vars");
			assertEquals(n15 + " 1 0 60 10 64", device("1001").getString("devName") + " " + v.getString("isOilEle") + " " + v.getString("isPower")
					+ " " + v.getString("vel") + " " + v.getString("temp") + " " + v.getString("shake"));
		}
		// Reopening the detail shows the saved name, speed and switch states.
		d = openDetail(list, 0);
		assertEquals(n15 + " 60", text(d, R.id.detail_devName_et, R.id.detail_vel_et));
		assertTrue(!on(d, R.id.detail_power_sBtn) && on(d, R.id.detail_oilEle_sBtn));
		pullDown(list);
		assertTrue(rowsAre(list, 10, n15 + " 正常"));
	}

	@Test
	public void detailTabsFollowTheVehicleKind() throws Exception {
		ListView list = myVehicles(login(USER, USER_PWD));
		// Row 3 opens directly on the car tab, without save or basic buttons.
		CartDetailActivity d = openDetail(list, 3);
		assertTrue(shown(d, R.id.car_scroll) && !shown(d, R.id.basic_scroll) && !shown(d, R.id.detail_save_btn) && !shown(d, R.id.detail_basic_btn));
		assertEquals("五羊", text(d, R.id.detail_carType_tv));
		d = openDetail(list, 1);
		// Row 1 shows the car fields inside the basic tab and has no car tab button.
		assertTrue(shown(d, R.id.basic_car_linear) && !shown(d, R.id.detail_car_btn));
		assertEquals("粤B23456", text(d, R.id.detail_carnum_et));
		type(d.getWindow().getDecorView(), R.id.detail_carnum_et, "粤B00001");
		d.findViewById(R.id.detail_save_btn).performClick();
		assertTrue(toastShown(str(R.string.cart_detail_save_success_title)));
		synchronized (server) {
			// Saving writes the new car number into device 1002's car object.
			assertEquals("粤B00001", device("1002").getJSONObject("car").getString("carNum"));
		}
	}

	@Test
	public void shareFormRefusesBadMobilesAndShowsTheServersAnswers() throws Exception {
		MainActivity main = login(USER, USER_PWD);
		ListView list = myVehicles(main);
		int[] msg = {R.string.share_mobile_ts, R.string.share_card_ts, R.string.cart_register_title, R.string.cart_share_success_title, R.string.cart_share_repeat_title};
		// In order: a ten-digit number, the owner's own number, an unknown number, the second
		// account, and the second account again.
		String[] mobiles = {"1391234567", USER, "13600000009", "13787654321", "13787654321"};
		list.getChildAt(1).findViewById(R.id.cart_share_btn).performClick();
		assertEquals(str(R.string.share_title), texts(popup().getContentView().findViewById(R.id.shareTitleTv)).trim());
		for (int i = 0; i < 5; i++) {
			// A successful share closes the popup, so it is reopened for the repeat attempt.
			if (i == 4) list.getChildAt(1).findViewById(R.id.cart_share_btn).performClick();
			assertTrue(popup().isShowing());
			type(popup().getContentView(), R.id.share_mobile_et, mobiles[i]);
			popup().getContentView().findViewById(R.id.share_confirm_btn).performClick();
			assertTrue(mobiles[i], toastShown(str(msg[i])));
		}
		// The repeated share leaves the popup closed.
		assertFalse(popup().isShowing());

		ListView shares = tab(main, R.id.guanli_btn3, R.id.shareList);
		// The new share appears in the owner's shares tab.
		assertTrue(Host.waitFor(() -> rows(shares).contains("王的电动车 860000000000001 小李 13787654321 取消分享"), 5000));
		MainActivity other = login("13787654321", "654321");
		other.findViewById(R.id.left_menu_linear2).performClick();
		ListView followed = tab(other, R.id.guanli_btn2, R.id.attentionList);
		// The second account then sees the shared device in its followed list.
		assertTrue(Host.waitFor(() -> rows(followed).toString().contains("王的电动车"), 5000));
	}
}
