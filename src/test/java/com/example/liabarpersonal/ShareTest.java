/*
 * Robolectric tests for the followed-devices list and the my-shares list, run as the owner account
 * and as the U2 account. shareAllWithU2 writes share records straight into server state, and
 * shared() reads them back as JSON text. The list, row, dialog and popup helpers come from
 * VehicleTest through the static import. Lists show 10 rows per page, and a footer click loads the
 * next page. Share and follow cancellations are checked both on screen and in server state.
 */
package com.example.liabarpersonal;

import static com.example.liabarpersonal.VehicleTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import stubhost.Host;

public class ShareTest extends AppTestBase {
	/**
	 * The second account, which is the one devices get shared with.
	 */
	static final String U2 = "13787654321", U2_PWD = "654321";

	/** The owner shares every one of its devices (1001-1012) with the second account. */
	void shareAllWithU2() throws Exception {
		synchronized (server) {
			JSONArray sh = server.state().getJSONArray("shares");
			for (int i = 1; i <= 12; i++) {
				// Device 1002 (i == 2) is skipped, so records are added for 1001 and for 1003
				// through 1012.
				if (i != 2) sh.put(new JSONObject().put("devId", String.valueOf(1000 + i)).put("mobile", U2));
			}
		}
	}

	boolean shared(String devId, String mobile) throws Exception {
		synchronized (server) {
			// Matches only records that serialize as exactly these two keys in this order, like
			// the ones shareAllWithU2 adds.
			return server.state().getJSONArray("shares").toString().contains("{\"devId\":\"" + devId + "\",\"mobile\":\"" + mobile + "\"}");
		}
	}

	static ListView followed(MainActivity main) {
		main.findViewById(R.id.left_menu_linear2).performClick();
		// The management page opens first, and then its followed tab.
		return tab(main, R.id.guanli_btn2, R.id.attentionList);
	}

	static void confirm(int which) {
		// Presses a button (for example, DialogInterface.BUTTON_POSITIVE) on the newest dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
	}

	@Test
	public void followedListPagesFiltersSearchesAndCancels() throws Exception {
		shareAllWithU2();
		ListView list = followed(login(U2, U2_PWD));
		Activity page = (Activity) list.getContext();
		assertTrue(rowsAre(list, 10, "送货车 正常 粤B23456 860000000000011 13912345678 取消关注"));
		assertEquals(R.drawable.card, Shadows.shadowOf(((ImageView) row(list, 0).findViewById(R.id.attention_item_iv)).getDrawable()).getCreatedFromResId());
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// The footer loads the second page, bringing the list to 12 rows.
		assertTrue(Host.waitFor(() -> rows(list).size() == 12 && rows(list).get(11).startsWith("新车 未激活"), 5000));

		// Index 3 of the status popup, applied by the search button, leaves three rows.
		pick(page.findViewById(R.id.attention_status_btn), 3);
		page.findViewById(R.id.attention_search_btn).performClick();
		assertTrue(rowsAre(list, 3, "摩托一号 已失效"));
		EditText key = (EditText) page.findViewById(R.id.attention_key_et);
		key.setText("快递");
		// The keyword search keeps the status filter, narrowing the list to one row.
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(rowsAre(list, 1, "快递二号 已失效 粤B45678"));

		// Child 0 is the list header, so child 1 is the first data row.
		list.getChildAt(1).findViewById(R.id.attention_delete_linear).performClick();
		assertEquals(str(R.string.guanzhu_operation_title), dialogMessage());
		// The negative button leaves the follow in place; the next attempt confirms it.
		confirm(DialogInterface.BUTTON_NEGATIVE);
		list.getChildAt(1).findViewById(R.id.attention_delete_linear).performClick();
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertTrue(toastShown(str(R.string.guanzhu_cancel_title)));
		assertEquals(0, rows(list).size());
		// Only the cancelled device's record (1005) is removed; 1004 stays shared.
		assertTrue(!shared("1005", U2) && shared("1004", U2));
		key.setText("");
		pullDown(list);
		// A pull-down reload with an empty keyword still applies the status filter, giving two
		// rows.
		assertTrue(rowsAre(list, 2, "摩托一号"));
	}

	@Test
	public void aRefusedLoadMoreOfTheFollowedListStopsTheFooterAndSaysSo() throws Exception {
		shareAllWithU2();
		ListView list = followed(login(U2, U2_PWD));
		assertTrue(rowsAre(list, 10, "送货车"));
		// The next load-more request receives this refusing answer.
		serverAnswers(200, "{\"flag\":\"1\"}", "");
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(toastShown(str(R.string.request_error_title)));
		// The footer's spinner must be hidden after the refusal.
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
	}

	@Test
	public void mySharesFilterByDeviceSearchAndCancel() throws Exception {
		shareAllWithU2();
		MainActivity main = login(USER, USER_PWD);
		main.findViewById(R.id.left_menu_linear2).performClick();
		ListView list = tab(main, R.id.guanli_btn3, R.id.shareList);
		Activity page = (Activity) list.getContext();
		assertTrue(rowsAre(list, 10, "送货车 860000000000011 小李 13787654321 取消分享"));
		assertEquals(R.drawable.card, Shadows.shadowOf(((ImageView) row(list, 0).findViewById(R.id.share_item_iv)).getDrawable()).getCreatedFromResId());
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(Host.waitFor(() -> rows(list).size() == 12 && rows(list).get(11).startsWith("新车"), 5000));

		// Device filter index 7 sets the button label to that device's name.
		pick(page.findViewById(R.id.share_dev_btn), 7);
		assertEquals("老爸的车", text(page, R.id.share_dev_btn));
		page.findViewById(R.id.share_search_btn).performClick();
		assertTrue(rowsAre(list, 1, "老爸的车 860000000000015 小李 13787654321"));
		// Index 0 resets the device filter before the keyword search.
		pick(page.findViewById(R.id.share_dev_btn), 0);
		EditText key = (EditText) page.findViewById(R.id.share_key_et);
		key.setText("上班");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(rowsAre(list, 1, "上班车 860000000000016"));

		list.getChildAt(1).findViewById(R.id.share_delete_linear).performClick();
		assertEquals(str(R.string.share_not_title), dialogMessage());
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertTrue(toastShown(str(R.string.share_cancel_title)));
		assertEquals(0, rows(list).size());
		// Cancelling removes device 1008's share and keeps 1007's.
		assertTrue(!shared("1008", U2) && shared("1007", U2));

		ListView other = followed(login(U2, U2_PWD));
		assertTrue(rowsAre(other, 10, "送货车"));
		other.findViewById(R.id.xlistview_footer_content).performClick();
		// The second account now sees 11 rows in total, without the cancelled device.
		assertTrue(Host.waitFor(() -> rows(other).size() == 11, 5000));
		assertTrue(!rows(other).toString().contains("上班车"));
	}

	@Test
	public void deviceLoginIsAskedToBindInsteadOfEitherList() {
		// An account logged in by device IMEI instead of a mobile number.
		MainActivity main = login("860000000000001", USER_PWD);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = followed(main);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Opening the followed tab must raise a new dialog asking the user to bind a mobile
		// number.
		assertNotSame(before, ask);
		assertEquals(str(R.string.bind_mobile_toast_title), dialogMessage());
		ask.dismiss();
		ListView shares = tab(main, R.id.guanli_btn3, R.id.shareList);
		// The shares tab raises its own fresh dialog with the same message.
		assertNotSame(ask, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(str(R.string.bind_mobile_toast_title), dialogMessage());
		Host.waitFor(() -> false, 300);
		// After a pause, neither list has loaded any rows.
		assertEquals(0, rows(list).size() + rows(shares).size());
	}

	/** Back on a tab after another page: the list reloads from its first page, not from the old offset. */
	@Test
	public void tabsShownAgainAfterAnotherPageReloadFromTheFirstPage() throws Exception {
		shareAllWithU2();
		MainActivity main = login(U2, U2_PWD);
		ListView list = followed(main);
		assertTrue(rowsAre(list, 10, "送货车"));
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(Host.waitFor(() -> rows(list).size() == 12, 5000));
		// Leaves for another menu page; the same ListView instance must come back, reset to its
		// first page.
		main.findViewById(R.id.left_menu_linear4).performClick();
		assertTrue(followed(main) == list);
		assertTrue(rowsAre(list, 10, "送货车"));

		// The same check for the owner's shares tab.
		main = login(USER, USER_PWD);
		main.findViewById(R.id.left_menu_linear2).performClick();
		ListView shares = tab(main, R.id.guanli_btn3, R.id.shareList);
		assertTrue(rowsAre(shares, 10, "送货车"));
		shares.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(Host.waitFor(() -> rows(shares).size() == 12, 5000));
		main.findViewById(R.id.left_menu_linear4).performClick();
		main.findViewById(R.id.left_menu_linear2).performClick();
		assertTrue(tab(main, R.id.guanli_btn3, R.id.shareList) == shares);
		assertTrue(rowsAre(shares, 10, "送货车"));
	}
}
