/*
 * Drives the account screens through their widgets against the test server and checks the toast
 * that each wrong or right input gives. Each test walks one flow in order: registering, recovering
 * the password, changing it, or binding a mobile to a device login. It then checks what the server
 * and the local user_info table hold. Helpers from AppTestBase open activities, log in and read
 * toasts.
 */
package com.example.liabarpersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubhost.Host;

public class AccountTest extends AppTestBase {
	/**
	 * DEV and DEV_PWD log in as a device; NEW is a mobile the server does not know when a test
	 * starts.
	 */
	private static final String DEV = "860000000000001", DEV_PWD = "123456", NEW = "13600000001";

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Reads the column from the first row of user_info, or returns null when the table is empty;
	 * the cursor is closed before returning.
	 */
	private static String stored(String column) {
		Cursor c = app().getmDBHelper().querySql("select * from user_info");
		String value = c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
		c.close();
		return value;
	}

	/** Types the mobile, asks for a code and waits until it is sent; returns the code the server got. */
	private String sendCode(Activity a, int mobileId, int codeBtn, String mobile) {
		type(a, mobileId, mobile);
		click(a, codeBtn);
		// The success toast is asserted first so the code is read only after the request has
		// reached the server.
		assertTrue(toastShown(str(R.string.register_sendMsg_success_ts)));
		return server.smsCode(mobile);
	}

	/**
	 * Opens the settings page through side-menu item 6 and returns the activity now shown inside
	 * MainActivity.
	 */
	private static Activity settings(MainActivity main) {
		click(main, R.id.left_menu_linear6);
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Returns a copy of the device with that devId, taken under the server's lock so no request
	 * thread edits the state mid-read. Returns null when nothing matches; with duplicates, the
	 * last match wins.
	 */
	private JSONObject device(String devId) throws Exception {
		synchronized (server) {
			JSONObject d = null;
			for (int i = 0; i < server.state().getJSONArray("devices").length(); i++) {
				JSONObject x = server.state().getJSONArray("devices").getJSONObject(i);
				if (x.getString("devId").equals(devId)) d = new JSONObject(x.toString());
			}
			return d;
		}
	}

	@Test
	public void registerChecksEachFieldAndTheNewAccountLogsIn() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.to_register_linear);
		IntentForResult open = shadowOf(login).getNextStartedActivityForResult();
		RegisterActivity reg = next(RegisterActivity.class);
		type(reg, R.id.register_username_et, USER);
		// USER already has an account, so asking for a code fails and no code is recorded.
		click(reg, R.id.register_code_btn);
		assertTrue(toastShown(str(R.string.register_failure_result_ts)));
		assertNull(server.smsCode(USER));
		click(reg, R.id.register_btn);
		assertTrue(toastShown(str(R.string.register_msg_code_ts1)));

		String code = sendCode(reg, R.id.register_username_et, R.id.register_code_btn, NEW);
		// Picks a wrong code that differs from the real one, whatever that turns out to be.
		type(reg, R.id.register_code_et, "000000".equals(code) ? "111111" : "000000");
		click(reg, R.id.register_btn);
		assertTrue(toastShown(str(R.string.register_msg_code_ts3)));
		type(reg, R.id.register_code_et, code);
		// Five characters, one short of the length the later cases accept.
		type(reg, R.id.register_pass_et, "12345");
		click(reg, R.id.register_btn);
		assertTrue(toastShown(str(R.string.register_pass_ts1)));
		type(reg, R.id.register_pass_et, "abc123");
		type(reg, R.id.register_confirmpass_et, "abc124");
		click(reg, R.id.register_btn);
		assertTrue(toastShown(str(R.string.modify_pass_ts4)));
		type(reg, R.id.register_confirmpass_et, "abc123");
		// Switching to another mobile after the code was sent is refused, even with a valid code
		// and passwords.
		type(reg, R.id.register_username_et, "13600000002");
		click(reg, R.id.register_btn);
		assertTrue(toastShown(str(R.string.register_update_mobile_ts)));
		type(reg, R.id.register_username_et, NEW);
		click(reg, R.id.register_btn);
		assertTrue(toastShown(str(R.string.register_success_ts)));
		assertTrue(reg.isFinishing());

		assertTrue(open.requestCode >= 0);// a result goes back only to a start for result
		// Hands the register result to the login screen by hand; the screen then fills in the new
		// mobile.
		shadowOf(login).receiveResult(open.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertEquals(NEW, ((EditText) login.findViewById(R.id.login_username_et)).getText().toString());
		typeLogin(login, NEW, "abc123");
		next(MainActivity.class);
		assertEquals(NEW, app().username);
	}

	@Test
	public void forgottenPasswordSetsANewOneThatAloneLogsIn() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.search_pass_btn);
		SearchPassActivity search = next(SearchPassActivity.class);
		// Ten digits, refused as a malformed number.
		type(search, R.id.search_username_et, "1391234567");
		click(search, R.id.search_code_btn);
		assertTrue(toastShown(str(R.string.share_mobile_ts)));
		type(search, R.id.search_username_et, NEW);
		click(search, R.id.search_code_btn);
		assertTrue(toastShown(str(R.string.search_pass_notRegister_ts)));

		String code = sendCode(search, R.id.search_username_et, R.id.search_code_btn, USER);
		Button btn = (Button) search.findViewById(R.id.search_code_btn);
		// The code button turns into a countdown whose text ends with register_re_time; this waits
		// up to 3 s for it.
		assertTrue(Host.waitFor(() -> btn.getText().toString().endsWith(str(R.string.register_re_time)), 3000));
		click(search, R.id.search_next_btn);
		assertTrue(toastShown(str(R.string.register_msg_code_ts2)));
		type(search, R.id.search_code_et, code);
		click(search, R.id.search_next_btn);
		SetPassActivity set = next(SetPassActivity.class);
		// Each row holds a password, its confirmation and the expected toast. Passwords of 3 and
		// 21 characters are refused, then an empty and a mismatched confirmation, then the last
		// row succeeds.
		String[][] cases = {
				{"abc", "abc", str(R.string.register_pass_ts1)},
				{"abcdefghijk0123456789", "abcdefghijk0123456789", str(R.string.register_pass_ts1)},
				{"newpw1", "", str(R.string.modify_pass_ts3)},
				{"newpw1", "newpw2", str(R.string.modify_pass_ts4)},
				{"newpw1", "newpw1", str(R.string.setPass_success_ts)}};
		for (String[] c : cases) {
			type(set, R.id.set_pass_et, c[0]);
			type(set, R.id.set_confirmpass_et, c[1]);
			click(set, R.id.set_submit_btn);
			assertTrue(c[2], toastShown(c[2]));
		}
		assertTrue(set.isFinishing());

		typeLogin(login, USER, USER_PWD);
		// The old password is refused once the new one is set.
		assertTrue(toastShown(str(R.string.login_request_ts1)));
		typeLogin(login, USER, "newpw1");
		next(MainActivity.class);
	}

	@Test
	public void changePasswordChecksTheRulesAndSavesTheNewOne() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((CheckBox) login.findViewById(R.id.savePassCb)).setChecked(true);
		typeLogin(login, USER, USER_PWD);
		next(MainActivity.class);
		click(settings(MainActivity.instance), R.id.sys_editPass_btn);
		ModifyPassActivity mod = next(ModifyPassActivity.class);
		// Columns are old, new, confirm and expected toast. The "wrong1" row passes the length and
		// match checks, so its toast is the one for a wrong old password; reusing the old password
		// as the new one is refused too.
		String[][] cases = {
				{"", "abcdef", "abcdef", str(R.string.modify_pass_ts1)},
				{USER_PWD, "abcde", "abcde", str(R.string.modify_pass_ts2)},
				{USER_PWD, "abcdef", "", str(R.string.modify_pass_ts3)},
				{USER_PWD, "abcdefghijk0123456789", "abcdefghijk0123456789", str(R.string.modify_pass_ts2)},
				{USER_PWD, "abcdef", "abcdeg", str(R.string.modify_pass_ts4)},
				{USER_PWD, USER_PWD, USER_PWD, str(R.string.modify_pass_ts5)},
				{"wrong1", "abcdef", "abcdef", str(R.string.modify_oldpass_error_title)},
				{USER_PWD, "abcdef", "abcdef", str(R.string.modify_pass_success_title)}};
		for (String[] c : cases) {
			type(mod, R.id.modify_old_pass, c[0]);
			type(mod, R.id.modify_new_pass, c[1]);
			type(mod, R.id.modify_confirm_pass, c[2]);
			click(mod, R.id.modify_btn);
			assertTrue(c[3], toastShown(c[3]));
		}
		assertTrue(mod.isFinishing());
		assertEquals("abcdef", stored("password"));
		typeLogin(Robolectric.setupActivity(LoginActivity.class), USER, "abcdef");
		next(MainActivity.class);
	}

	@Test
	public void deviceLoginChangesTheDevicePassword() throws Exception {
		login(DEV, DEV_PWD);
		click(settings(MainActivity.instance), R.id.sys_editPass_btn);
		ModifyPassActivity mod = next(ModifyPassActivity.class);
		type(mod, R.id.modify_old_pass, DEV_PWD);
		type(mod, R.id.modify_new_pass, "dev999");
		type(mod, R.id.modify_confirm_pass, "dev999");
		click(mod, R.id.modify_btn);
		assertTrue(toastShown(str(R.string.modify_pass_success_title)));
		// The device record on the server holds the new password.
		assertEquals("dev999", device("1001").getString("pwd"));
		assertEquals("", stored("password"));// not saved at login, so not kept
	}

	@Test
	public void bindingARegisteredMobileSwitchesToThatAccount() {
		login(DEV, DEV_PWD);
		click(settings(MainActivity.instance), R.id.sys_bindDev_btn);
		BindMobileActivity bind = next(BindMobileActivity.class);
		// Eleven digits but starting with 2, refused as not a mobile.
		type(bind, R.id.search_username_et, "23912345678");
		click(bind, R.id.search_next_btn);
		assertTrue(toastShown(str(R.string.share_mobile_ts)));
		type(bind, R.id.search_username_et, USER);
		click(bind, R.id.search_next_btn);
		// A valid mobile without a code is stopped before binding.
		assertTrue(toastShown(str(R.string.register_msg_code_ts1)));
		String code = sendCode(bind, R.id.search_username_et, R.id.search_code_btn, USER);
		type(bind, R.id.search_code_et, "1" + code);
		click(bind, R.id.search_next_btn);
		assertTrue(toastShown(str(R.string.register_msg_code_ts3)));
		type(bind, R.id.search_code_et, code);
		click(bind, R.id.search_next_btn);
		// Binding a mobile that already has an account switches the session to it, and
		// MainActivity reopens logged in as USER.
		next(MainActivity.class);
		assertTrue(toastShown(str(R.string.bind_mobile_success_ts1)));
		assertEquals(USER, app().username);
		assertEquals("u1", app().userId);
		assertEquals("0", app().loginType);
		assertEquals(USER, stored("username"));
		assertEquals("0", stored("loginType"));
	}

	@Test
	public void bindMobileShowsTheServerAnswersAndMarksTheDeviceBound() throws Exception {
		login(DEV, DEV_PWD);
		// Each row holds a mobile and the toast for the server's answer; NEW succeeds once, then
		// gets a different refusal when bound again.
		String[][] cases = {
				{"13787654321", str(R.string.bind_mobile_failure_ts2)},
				{NEW, str(R.string.bind_mobile_success_ts2)},
				{"13600000002", str(R.string.bind_mobile_failure_ts4)},
				{NEW, str(R.string.bind_mobile_failure_ts5)}};
		for (String[] c : cases) {
			// A fresh screen for each row, so no state carries over between attempts.
			BindMobileActivity bind = Robolectric.setupActivity(BindMobileActivity.class);
			type(bind, R.id.search_code_et, sendCode(bind, R.id.search_username_et, R.id.search_code_btn, c[0]));
			click(bind, R.id.search_next_btn);
			assertTrue(c[1], toastShown(c[1]));
		}
		// After the successful row, both the app and the server's device 1001 record the binding,
		// with u1 as owner.
		assertEquals(1, app().isBound);
		assertEquals(NEW, device("1001").getString("bindMobile"));
		assertEquals("u1", device("1001").getString("owner"));
	}
}
