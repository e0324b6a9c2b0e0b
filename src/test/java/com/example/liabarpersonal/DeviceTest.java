/*
 * Tests device binding and unbinding on the bind screen, QR scanning into the login and bind
 * fields, and the remote-control screen's commands. Each test logs in, opens a screen from the
 * main screen's side menu and acts through its views. It then checks the toasts and AppServer's
 * records: owner walks the devices array of server.state(), and server.commands lists the commands
 * a device received. scan drives CaptureActivity with synthetic camera frames and hands its result
 * back to the caller by hand.
 */
package com.example.liabarpersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import stubhost.Host;

public class DeviceTest extends AppTestBase {

	private BindDevActivity openBindDev() {
		MainActivity main = login(USER, USER_PWD);
		main.findViewById(R.id.left_menu_linear4).performClick();
		final BindDevActivity bind = (BindDevActivity) main.getLocalActivityManager().getCurrentActivity();
		// The list fills after the screen opens, so this waits for a known row before any test
		// counts rows.
		assertTrue(Host.waitFor(() -> rows(bind).contains("家用车"), 5000));
		return bind;
	}

	/** The device names in the bind screen's list, as its adapter shows them. */
	private static List<String> rows(BindDevActivity bind) {
		ListView list = (ListView) bind.findViewById(R.id.devList);
		String[] names = new String[list.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++) {
			// Each row is built by the adapter outside the ListView, so rows below the visible
			// area are read too.
			names[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.devNameTv)).getText().toString();
		}
		return Arrays.asList(names);
	}

	private static void bind(BindDevActivity bind, String imei, int toast) {
		((EditText) bind.findViewById(R.id.bind_dev_et)).setText(imei);
		bind.findViewById(R.id.bind_dev_btn).performClick();
		// The IMEI is the assertion message, so a failed step names its input.
		assertTrue(imei, toastShown(toast));
	}

	private static boolean toastShown(int id) {
		return toastShown(str(id));
	}

	private String owner(String devId) throws Exception {
		// This holds server's monitor while walking state(), so the walk cannot interleave with
		// code that also synchronizes on server.
		synchronized (server) {
			JSONObject s = server.state();
			for (int i = 0; i < s.getJSONArray("devices").length(); i++) {
				JSONObject d = s.getJSONArray("devices").getJSONObject(i);
				if (d.getString("devId").equals(devId)) return d.getString("owner");
			}
			// null means no device has that devId. That differs from "", which the unbind test
			// expects for a device left without an owner.
			return null;
		}
	}

	/** Presses the scan button, shows the camera a frame with a QR code of text (null: presses cancel), hands the result back. */
	private static void scan(Activity caller, int button, String text) throws Exception {
		caller.findViewById(button).performClick();
		Intent started = Host.nextStarted(1000);
		CaptureActivity capture = (CaptureActivity) Host.start(started);
		if (text == null) {
			capture.findViewById(R.id.btn_cancel_scan).performClick();
		} else {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
			// The fake holder has no real surface, so surfaceCreated is called by hand on each
			// callback. The camera field is read only after that.
			for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
			Camera camera = ReflectionHelpers.getField(capture, "camera");
			Camera.Size size = camera.getParameters().getPreviewSize();
			// The frame is a 4:2:0 YUV frame: width*height luminance bytes plus half as many
			// chroma bytes. For example, 640x480 gives 307200 + 153600 = 460800 bytes.
			byte[] frame = new byte[size.width * size.height * 3 / 2];
			// A flat grey frame holds no code, so after the first callback the capture screen must
			// still be open.
			Arrays.fill(frame, (byte) 128);
			shadowOf(camera).invokePreviewCallback(frame);
			assertFalse(capture.isFinishing());
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
			// Only the luminance plane is overwritten. Index i maps to column i % width and row i
			// / width, with dark modules set to 0 and light ones to 255. For width 640, i = 1300
			// is column 20 of row 2.
			for (int i = 0; i < size.width * size.height; i++) frame[i] = qr.get(i % size.width, i / size.width) ? 0 : (byte) 255;
			shadowOf(camera).invokePreviewCallback(frame);
		}
		assertTrue(capture.isFinishing());
		// The finished capture's result code and intent are passed to the caller's result handling
		// explicitly, as if the system had returned them.
		shadowOf(caller).receiveResult(started, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	@Test
	public void bindANewDeviceThenUnbindIt() throws Exception {
		BindDevActivity bind = openBindDev();
		// Twelve rows exist before the bind, so the new device becomes adapter position 12, which
		// the unbind step below uses.
		assertEquals(12, rows(bind).size());
		bind(bind, "860000000000101", R.string.bind_dev_success_title);
		assertTrue(rows(bind).contains("未绑定二号"));
		assertEquals("u1", owner("1102"));
		// A successful bind also empties the IMEI field.
		assertEquals("", ((EditText) bind.findViewById(R.id.bind_dev_et)).getText().toString());

		ListView list = (ListView) bind.findViewById(R.id.devList);
		list.getAdapter().getView(12, null, list).findViewById(R.id.unBindDevIv).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt is the unbind text followed by the device name in single quotes and " ?".
		assertEquals(str(R.string.bind_unBind_dialog_ts) + "'未绑定二号' ?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(toastShown(R.string.bind_unBind_success_ts));
		assertFalse(rows(bind).contains("未绑定二号"));
		// Unbinding keeps the device record and only empties its owner.
		assertEquals("", owner("1102"));
	}

	@Test
	public void wrongLengthBoundAgainTakenAndUnknownImeisAreRefused() throws Exception {
		BindDevActivity bind = openBindDev();
		((EditText) bind.findViewById(R.id.bind_dev_et)).setText("86000000000010");
		bind.findViewById(R.id.bind_dev_btn).performClick();
		assertTrue(toastShown(R.string.bind_dev_input_ts));
		// These three IMEIs cover a device already bound to this account, one bound elsewhere and
		// an unknown one. Each has its own toast.
		bind(bind, "860000000000011", R.string.bind_dev_reBind_title);
		bind(bind, "860000000000021", R.string.bind_mobile_failure_ts2);
		bind(bind, "860000000000999", R.string.bind_dev_devNull_title);
		// None of the refusals changes the list or device 1201's owner.
		assertEquals(12, rows(bind).size());
		assertEquals("u2", owner("1201"));
	}

	@Test
	public void aScannedCodeFillsTheImeiAndTheLoginNameAndCancelChangesNothing() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		EditText name = (EditText) login.findViewById(R.id.login_username_et);
		name.setText(USER);
		// Cancel leaves the typed name unchanged; only a decoded code replaces it.
		scan(login, R.id.login_saoma_btn, null);
		assertEquals(USER, name.getText().toString());
		scan(login, R.id.login_saoma_btn, "860000000000003");
		assertEquals("860000000000003", name.getText().toString());

		BindDevActivity bind = openBindDev();
		scan(bind, R.id.bind_saoma_btn, "860000000000102");
		EditText imei = (EditText) bind.findViewById(R.id.bind_dev_et);
		assertEquals("860000000000102", imei.getText().toString());
		scan(bind, R.id.bind_saoma_btn, null);
		assertEquals("860000000000102", imei.getText().toString());
	}

	private static MobileControlActivity openControl(String mobile, String pwd) {
		MainActivity main = login(mobile, pwd);
		main.findViewById(R.id.left_menu_linear6).performClick();
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.sys_intelligent_btn).performClick();
		return next(MobileControlActivity.class);
	}

	@Test
	public void eachButtonSendsItsCommandToTheChosenDevice() {
		final MobileControlActivity control = openControl(USER, USER_PWD);
		control.findViewById(R.id.detail_power_kai_btn).performClick();
		assertTrue(toastShown(str(R.string.mobile_choice_title) + " !"));
		// Before a device is chosen, a command button only asks for a choice. The device menu is
		// opened only once devStrs has loaded.
		assertTrue(Host.waitFor(() -> control.devStrs != null, 5000));
		control.findViewById(R.id.control_dev_btn).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.aListView);
		// Position 1 of the popup list chooses the second device, whose name then labels the
		// button.
		menu.performItemClick(menu, 1, 1);
		assertEquals("送货车", ((TextView) control.findViewById(R.id.control_dev_btn)).getText().toString());
		int[] buttons = {R.id.detail_power_kai_btn, R.id.detail_power_guan_btn, R.id.detail_alarm_kai_btn, R.id.detail_alarm_guan_btn,
				R.id.detail_suo_kai_btn, R.id.detail_suo_guan_btn, R.id.detail_dang_gao_btn, R.id.detail_dang_di_btn};
		int[] toasts = {R.string.mobile_power_kai, R.string.mobile_power_guan, R.string.mobile_alarm_kai, R.string.mobile_alarm_guan,
				R.string.mobile_add_kai, R.string.mobile_add_guan, R.string.mobile_suo_kai, R.string.mobile_suo_guan};
		// Button i is paired with toast i, so the two arrays must stay in the same order.
		for (int i = 0; i < 8; i++) {
			control.findViewById(buttons[i]).performClick();
			assertTrue(toastShown(toasts[i]));
		}
		// Device 1002 records one command per click, 0 to 7, in button order.
		assertEquals(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7"), server.commands("1002"));
	}

	@Test
	public void aDeviceLoginCommandsItsOwnDevice() {
		MobileControlActivity control = openControl("860000000000003", "123456");
		// With an IMEI login the device chooser is hidden, and commands go straight to that
		// device, 1003.
		assertEquals(View.GONE, control.findViewById(R.id.control_dev_linear).getVisibility());
		control.findViewById(R.id.detail_alarm_kai_btn).performClick();
		assertTrue(toastShown(R.string.mobile_alarm_kai));
		assertEquals(Arrays.asList("2"), server.commands("1003"));
	}
}
