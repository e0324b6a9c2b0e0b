/*
 * Tests the path from the splash screen to the login screen and then to the main screen. Each test
 * seeds the user_info table or types credentials into the login screen, then checks the toasts,
 * the activity that starts next and the row that gets stored. The exit tests store isLogin "1"
 * after logout, and a successful login stores "0".
 */
package com.example.liabarpersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubhost.Host;

public class LoginTest extends AppTestBase {

	/**
	 * Reads the column from the first user_info row and returns null when the table is empty,
	 * which the trial-login test relies on.
	 */
	private static String stored(String column) {
		Cursor c = app().getmDBHelper().querySql("select * from user_info");
		String value = c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
		c.close();
		return value;
	}

	@Test
	public void aStartWithoutALoggedInAccountShowsTheSplashThenTheLoginScreen() {
		// Seeds two stored accounts, with the second marked "1" in isLogin the way logging out
		// leaves it. The splash screen must then lead to the login screen.
		app().getmDBHelper().getWritableDatabase().execSQL("insert into user_info(userId,username,password,loginType,imgUrl,isLogin,isSavePass,imei,isBound)"
				+ " values('u0',?,?,'0','','0','0','',1), ('u1',?,?,'0','','1','0','',1)",
				new Object[] { "13800000000", "DEMO_PASSWORD", USER, USER_PWD });
		Robolectric.setupActivity(LoadActivity.class);
		next(LoginActivity.class);
	}

	@Test
	public void badInputAndServerRefusalsShowTheirMessages() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// Both a too-short number and an 11-digit number that is not accepted must be refused on
		// the device, before any request is sent.
		typeLogin(login, "12345", USER_PWD);
		assertTrue(toastShown(str(R.string.login_mobile_imei_title)));
		typeLogin(login, "12345678901", USER_PWD);
		assertTrue(toastShown(str(R.string.login_mobile_imei_title)));
		typeLogin(login, USER, "");
		assertTrue(toastShown(str(R.string.login_pass_title)));
		typeLogin(login, USER, "wrong1");
		assertTrue(toastShown(str(R.string.login_request_ts1)));
		typeLogin(login, "13600000009", USER_PWD);
		assertTrue(toastShown(str(R.string.cart_register_title)));
		typeLogin(login, "13700000000", USER_PWD);
		assertTrue(toastShown(str(R.string.login_request_ts3)));
		// With the server stopped, only the network failure toast appears, and nothing starts
		// within 300 ms.
		server.stop();
		typeLogin(login, USER, USER_PWD);
		assertTrue(toastShown(str(R.string.login_failure_title)));
		assertNull(Host.nextStarted(300));
	}

	@Test
	public void loginOpensTheLiveMapAndSavesTheAccount() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((CheckBox) login.findViewById(R.id.savePassCb)).setChecked(false);
		typeLogin(login, USER, USER_PWD);
		MainActivity main = next(MainActivity.class);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(tab instanceof MonitorRealActivity);
		assertEquals(0, tabs.getCurrentTab());
		View menu = main.findViewById(R.id.left_menu_linear1);
		main.findViewById(R.id.top_menu_btn).performClick();
		assertTrue(menu.isShown());
		main.findViewById(R.id.top_menu_btn).performClick();
		assertFalse(menu.isShown());
		// After login, the stored row has isLogin "0" and keeps the username but holds an empty
		// password, because save-password was unticked.
		assertEquals("0", stored("isLogin"));
		assertEquals("1", stored("isSavePass"));
		assertEquals("", stored("password"));

		Robolectric.setupActivity(LoadActivity.class);// no saved password: the next start asks for it
		LoginActivity again = next(LoginActivity.class);
		assertEquals(USER, ((EditText) again.findViewById(R.id.login_username_et)).getText().toString());
		assertEquals("", ((EditText) again.findViewById(R.id.login_password_et)).getText().toString());
	}

	@Test
	public void rememberedPasswordIsOfferedNextTime() {
		// With the box ticked, the password is stored and then filled in on the next login screen.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((CheckBox) login.findViewById(R.id.savePassCb)).setChecked(true);
		typeLogin(login, USER, USER_PWD);
		next(MainActivity.class);
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		assertEquals(USER_PWD, ((EditText) again.findViewById(R.id.login_password_et)).getText().toString());
	}

	@Test
	public void trialLoginOpensTheMainScreenWithoutSavingTheAccount() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.tiyan_btn).performClick();
		next(MainActivity.class);
		assertEquals("13800000000", app().username);
		// Trial login sets the app's username to a fixed number but stores no row.
		assertNull(stored("username"));
	}
}
