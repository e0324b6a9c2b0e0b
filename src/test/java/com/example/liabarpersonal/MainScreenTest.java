/*
 * Tests the main screen's shell: the side menu, the bottom tabs, swipe gestures, and what happens
 * after login. That covers a stored account logging in again, push alarms, version checks,
 * settings and logout. The helpers go through real view clicks and touch events, read the tab from
 * the local activity manager, read stored columns from user_info and read accounts from the test
 * server's JSON. Tests that start from a stored account seed the database and run the splash
 * screen. Other tests log in through the base class.
 */
package com.example.liabarpersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubhost.Host;

public class MainScreenTest extends AppTestBase {

	private static Activity tab(MainActivity main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	private static String title(MainActivity main) {
		return ((TextView) main.findViewById(R.id.top_title_tv)).getText().toString();
	}

	/**
	 * Clicks, then returns whichever tab activity is current afterwards.
	 */
	private static Activity click(MainActivity main, int id) {
		main.findViewById(id).performClick();
		return tab(main);
	}

	/** Opens the side menu and picks an entry, as a user does. */
	private static Activity menu(MainActivity main, int id) {
		main.findViewById(R.id.top_menu_btn).performClick();
		// The entry must be hidden before the click and hidden again after picking, which shows
		// that picking closes the menu.
		assertTrue(main.findViewById(id).isShown());
		main.findViewById(id).performClick();
		assertFalse(main.findViewById(id).isShown());
		return tab(main);
	}

	/** Drags a finger across the middle of the screen from one x to another. */
	private static void swipe(MainActivity main, float fromX, float toX) {
		View root = main.getWindow().getDecorView();
		float y = root.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The midpoint move gives the gesture a step between the down and the up events, 20 ms
		// apart. The up event lands at the same point as the last move.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, toX, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
	}

	private static int background(View view) {
		// Reports which drawable resource the view's background was created from, so the dot and
		// no-dot states can be compared by id.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static String stored(String column) {
		Cursor c = app().getmDBHelper().querySql("select * from user_info");
		// Unlike the helper in the login test, this one assumes a row exists, and an empty table
		// makes getString fail.
		c.moveToFirst();
		String value = c.getString(c.getColumnIndex(column));
		c.close();
		return value;
	}

	/**
	 * Returns null when no account has that mobile, and an empty string when the key is missing.
	 */
	private String accountField(String mobile, String key) throws Exception {
		synchronized (server) {
			JSONArray accounts = server.state().getJSONArray("accounts");
			for (int i = 0; i < accounts.length(); i++) {
				if (accounts.getJSONObject(i).getString("mobile").equals(mobile)) {
					return accounts.getJSONObject(i).optString(key);
				}
			}
		}
		return null;
	}

	private static void clickDialog(int which) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		Host.waitFor(() -> true, 0);
	}

	private static MainActivity storedAccountStart(String pwd, int isBound) {
		// Seeds one account marked logged in, with the given password and bound flag, so the
		// splash screen goes straight to the main screen without typing.
		app().getmDBHelper().getWritableDatabase().execSQL("insert into user_info(userId,username,password,loginType,imgUrl,isLogin,isSavePass,imei,isBound)"
				+ " values('u1',?,?,'0','','0','0','',?)", new Object[] { USER, pwd, isBound });
		Robolectric.setupActivity(LoadActivity.class);
		return next(MainActivity.class);
	}

	@Test
	public void sideMenuAndBottomButtonsOpenEachPageAndTab() {
		MainActivity main = login(USER, USER_PWD);
		assertTrue(tab(main) instanceof MonitorRealActivity);
		// The first group's bottom buttons swap tabs while the side menu stays closed.
		assertTrue(click(main, R.id.jiankong_btn2) instanceof MonitorBackActivity);
		assertTrue(click(main, R.id.jiankong_btn3) instanceof EnclosureActivity);

		assertTrue(menu(main, R.id.left_menu_linear2) instanceof CartListActivity);
		assertEquals(str(R.string.main_guanli_title), title(main));
		assertTrue(click(main, R.id.guanli_btn2) instanceof CartAttentionActivity);
		assertTrue(click(main, R.id.guanli_btn3) instanceof CartShareActivity);
		assertTrue(click(main, R.id.guanli_btn4) instanceof CartMsgActivity);
		// Picking the group's menu entry again keeps the tab already shown instead of returning to
		// the group's first tab.
		Activity shown = tab(main);
		assertSame(shown, menu(main, R.id.left_menu_linear2));

		assertTrue(menu(main, R.id.left_menu_linear3) instanceof TaggingActivity);
		assertEquals(str(R.string.main_shequ_title), title(main));
		assertTrue(menu(main, R.id.left_menu_linear4) instanceof BindDevActivity);
		assertEquals(str(R.string.bind_dev_title), title(main));
		// The bind page hides the bottom bar.
		assertEquals(View.GONE, main.findViewById(R.id.bottomLinear).getVisibility());
		assertTrue(menu(main, R.id.left_menu_linear6) instanceof SysSetActivity);
		assertEquals(str(R.string.action_settings), title(main));
		assertTrue(menu(main, R.id.left_menu_linear1) instanceof MonitorRealActivity);
		assertEquals(str(R.string.main_jiankong_title), title(main));
	}

	@Test
	public void swipesOpenTheSideMenuFromTheMapsEdgeOrAnywhereOnTheListAndCloseIt() {
		MainActivity main = login(USER, USER_PWD);
		View entry = main.findViewById(R.id.left_menu_linear1);
		float width = main.getWindow().getDecorView().getWidth();
		// On the map, a swipe that starts mid-screen must not open the menu, but one from the left
		// edge at x=5 does. A right-to-left swipe closes it.
		swipe(main, width / 2, width - 10);
		assertFalse(entry.isShown());
		swipe(main, 5, width / 2);
		assertTrue(entry.isShown());
		swipe(main, width - 10, 10);
		assertFalse(entry.isShown());

		assertTrue(menu(main, R.id.left_menu_linear2) instanceof CartListActivity);
		// On the list page, a 1-pixel move is not a swipe. A swipe from mid-screen does open the
		// menu there.
		swipe(main, width / 2, width / 2 + 1);
		assertFalse(entry.isShown());
		swipe(main, width / 2, width - 10);
		assertTrue(entry.isShown());
		main.findViewById(R.id.left_menu_linear6).performClick();
		assertTrue(tab(main) instanceof SysSetActivity);
		assertFalse(entry.isShown());
	}

	@Test
	public void aStoredAccountOpensTheMainScreenAndItsReloginRefreshesHeadAndBindState() throws Exception {
		// Uploads a photo first so that the server account has an imgUrl for the login to copy.
		HttpURLConnection upload = (HttpURLConnection) new URL("http://www.app-server.example/app/user_photo.do").openConnection();
		upload.setDoOutput(true);
		upload.getOutputStream().write(("mobile=" + USER + "&photos=face").getBytes("ISO-8859-1"));
		assertEquals(200, upload.getResponseCode());
		MainActivity main = storedAccountStart(USER_PWD, 0);
		// A loginMode of "1" marks a start from the stored account. The login that follows must
		// store the server's bound flag and photo address, and it must load the head image.
		assertEquals("1", app().loginMode);
		assertTrue(Host.waitFor(() -> app().isBound == 1, 5000));
		assertEquals("1", stored("isBound"));
		assertEquals(accountField(USER, "imgUrl"), stored("imgUrl"));
		ImageView head = (ImageView) main.findViewById(R.id.main_head_iv);
		assertTrue(Host.waitFor(() -> head.getDrawable() instanceof BitmapDrawable, 5000));
	}

	@Test
	public void passwordChangedElsewhereLogsTheAccountOut() {
		// The stored password differs from the server's, so the login that follows must show an
		// offline notice. Its negative button logs out and opens the login screen.
		storedAccountStart("oldpass", 1);
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		assertEquals("下线通知", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("1", stored("isLogin"));
		next(LoginActivity.class);
	}

	@Test
	public void aFailedReloginIsTriedAgainOnlyLater() throws Exception {
		// Every login request now gets a 500 response. A second try within 2 s would make the
		// counter greater than 1.
		AtomicInteger logins = serverAnswers(500, "", "user/login.do");
		storedAccountStart(USER_PWD, 1);
		Host.waitFor(() -> false, 2000);
		assertEquals(1, logins.get());
	}

	@Test
	public void pushRegistersAndAnAlarmPutsTheDotsOn() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Clearing the alias first means the following assertion can pass only if logging in sets
		// it to the account's mobile.
		JPushInterface.setAliasAndTags(context, "", null, (code, alias, tags) -> { });
		MainActivity main = login(USER, USER_PWD);
		assertEquals(USER, JPushInterface.getAlias());
		assertTrue(Host.waitFor(() -> main.isPushNotices, 5000));
		assertEquals("1", accountField(USER, "push"));

		// A push message of type "0" counts as an alarm. It sets the refresh flag, starts
		// vibration, and puts dot images on the menu button and on the menu entry for the second
		// group.
		JPushInterface.sendMessage(context, "{\"type\":\"0\"}");
		Host.waitFor(() -> main.isRefreshAlarmMsg, 2000);
		assertTrue(main.isRefreshAlarmMsg);
		assertTrue(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertEquals(R.drawable.menu_ganggang_dot, background(main.findViewById(R.id.top_menu_btn)));
		ImageView alarmEntry = (ImageView) main.findViewById(R.id.left_menu_iv2);
		assertEquals(R.drawable.side_nav_2_dot, shadowOf(alarmEntry.getDrawable()).getCreatedFromResId());

		// Opening the message tab clears the dot. While that tab is shown, a new alarm leaves both
		// the flag and the button unchanged.
		menu(main, R.id.left_menu_linear2);
		click(main, R.id.guanli_btn4);
		assertEquals(R.drawable.menu_ganggang, background(main.findViewById(R.id.top_menu_btn)));
		main.isRefreshAlarmMsg = false;
		JPushInterface.sendMessage(context, "{\"type\":\"0\"}");
		Host.waitFor(() -> false, 300);
		assertFalse(main.isRefreshAlarmMsg);
		assertEquals(R.drawable.menu_ganggang, background(main.findViewById(R.id.top_menu_btn)));
	}

	@Test
	public void aNewerVersionIsOfferedAndMarkedInSettings() {
		// The server now offers version 2, which the app must treat as newer.
		server.setLatestVersion(2, "2.0", "http://www.sample-service.example/app/download.do");
		MainActivity main = login(USER, USER_PWD);
		assertTrue(Host.waitFor(() -> main.isUpdate, 5000));
		// Accepting the offer opens the download address in a viewer instead of downloading inside
		// the app.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Intent view = Host.nextStarted(1000);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.sample-service.example/app/download.do", view.getDataString());
		Activity settings = menu(main, R.id.left_menu_linear6);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.new_iv).getVisibility());
		int shown = ShadowAlertDialog.getShownDialogs().size();
		// Asking again after the offer was handled must not show a second dialog within 1.5 s.
		main.isUpdateSys();
		Host.waitFor(() -> false, 1500);
		assertEquals(shown, ShadowAlertDialog.getShownDialogs().size());
	}

	@Test
	public void noNewerVersionShowsNothing() {
		MainActivity main = login(USER, USER_PWD);
		Host.waitFor(() -> false, 1500);
		assertFalse(main.isUpdate);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void settingsEntriesOpenTheirScreensAndExitLogsOut() {
		MainActivity main = login(USER, USER_PWD);
		Activity settings = menu(main, R.id.left_menu_linear6);
		settings.findViewById(R.id.sys_personal_btn).performClick();
		next(PersonalActivity.class);
		settings.findViewById(R.id.sys_bindDev_btn).performClick();
		next(BindDevActivity.class);
		settings.findViewById(R.id.sys_editPass_btn).performClick();
		next(ModifyPassActivity.class);
		settings.findViewById(R.id.sys_intelligent_btn).performClick();
		next(MobileControlActivity.class);
		settings.findViewById(R.id.sys_about_linear).performClick();
		AboutActivity about = next(AboutActivity.class);
		assertEquals(str(R.string.app_name) + " V1.0", ((TextView) about.findViewById(R.id.about_name_tv)).getText().toString());
		about.findViewById(R.id.about_back_btn).performClick();
		assertTrue(about.isFinishing());

		settings.findViewById(R.id.sys_exit_btn).performClick();
		// Confirming exit stores isLogin "1", stops push and opens the login screen.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1", stored("isLogin"));
		assertTrue(JPushInterface.isPushStopped(settings));
		next(LoginActivity.class);
	}

	@Test
	public void deviceLoginIsAskedToBindAMobileOrToLogOut() {
		JPushInterface.setAliasAndTags(RuntimeEnvironment.getApplication(), "", null, (code, alias, tags) -> { });
		MainActivity main = login("860000000000001", "123456");
		// A login with a device number sets no push alias.
		assertEquals("", JPushInterface.getAlias());
		Activity settings = menu(main, R.id.left_menu_linear6);
		settings.findViewById(R.id.sys_personal_btn).performClick();
		// For this device the dialog's positive button leads to binding a mobile.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		next(BindMobileActivity.class);

		MainActivity bound = login("860000000000003", "123456");
		settings = menu(bound, R.id.left_menu_linear6);
		settings.findViewById(R.id.sys_personal_btn).performClick();
		// For the second device number, the same button logs out instead.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1", stored("isLogin"));
		next(LoginActivity.class);
		assertNotNull(bound);
	}
}
