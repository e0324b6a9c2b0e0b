/*
 * Tests the personal-info screen, which is reached through settings. It loads the profile from the
 * server, checks email input, saves edits back, and handles picking, cropping, rounding and
 * uploading a head photo. The open helper logs in once per test and reuses that main screen on
 * later calls. Server state is read through a copy of the account, and photo flows are driven by
 * answering the started intents with chosen results.
 */
package com.example.liabarpersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import stubhost.Host;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalTest extends AppTestBase {
	/**
	 * Null at the start of each test, because JUnit builds a new instance for every test method.
	 * After the first open it holds the logged-in main screen.
	 */
	private MainActivity main;

	/** Opens the settings page from the side menu and personal info from there; waits until it is loaded. */
	private PersonalActivity open() {
		if (main == null) {
			main = login(USER, USER_PWD);
			main.findViewById(R.id.left_menu_linear6).performClick();
		}
		// Later calls tap the personal button on the settings tab that is still shown.
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.sys_personal_btn).performClick();
		PersonalActivity p = next(PersonalActivity.class);
		// The profile loads in the background, and the mobile field showing the account's number
		// marks that loading has finished.
		assertTrue(Host.waitFor(() -> text(p, R.id.personal_mobile_tv).equals(USER), 5000));
		return p;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private JSONObject account() throws Exception {
		synchronized (server) {
			JSONObject a = null;
			// Walks the accounts until the mobile matches. If there is no match it runs past the
			// end, and getJSONObject throws.
			for (int i = 0; a == null || !a.getString("mobile").equals(USER); i++) a = server.state().getJSONArray("accounts").getJSONObject(i);
			// Parsing the text again hands back a copy, so a caller cannot change the server's
			// state.
			return new JSONObject(a.toString());
		}
	}

	private static PopupWindow popup() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static Bitmap shown(ImageView v) {
		// Assumes the view holds a BitmapDrawable, and fails with a cast error otherwise.
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	@Test
	public void loadsEditsAndSavesTheProfile() throws Exception {
		PersonalActivity p = open();
		assertEquals("wangq@example.com", text(p, R.id.personal_email_et));
		assertEquals("老王", text(p, R.id.personal_name_et));
		assertEquals("王强", text(p, R.id.personal_realName_et));
		assertEquals("深圳市南山区科技园", text(p, R.id.personal_address_et));
		type(p, R.id.personal_email_et, "wq@example.cn");
		type(p, R.id.personal_name_et, "王哥");
		type(p, R.id.personal_realName_et, "王大强");
		type(p, R.id.personal_address_et, "深圳市宝安区");
		p.findViewById(R.id.personal_save_btn).performClick();
		assertTrue(toastShown(str(R.string.personal_save_success_title)));
		// A successful save closes the page and reaches the server, and opening the page again
		// shows the saved values.
		assertTrue(p.isFinishing());
		assertEquals("王大强", account().getString("realName"));

		PersonalActivity again = open();
		assertEquals("wq@example.cn", text(again, R.id.personal_email_et));
		assertEquals("王哥", text(again, R.id.personal_name_et));
		assertEquals("王大强", text(again, R.id.personal_realName_et));
		assertEquals("深圳市宝安区", text(again, R.id.personal_address_et));
	}

	@Test
	public void emailRules() throws Exception {
		PersonalActivity p = open();
		// A value with no @ is refused and the page stays open, and a value with no dot after the
		// @ is refused too.
		type(p, R.id.personal_email_et, "wq.example.cn");
		p.findViewById(R.id.personal_save_btn).performClick();
		assertTrue(toastShown(str(R.string.personal_email_ts)));
		assertFalse(p.isFinishing());
		type(p, R.id.personal_email_et, "wq@example");
		p.findViewById(R.id.personal_save_btn).performClick();
		assertTrue(toastShown(str(R.string.personal_email_ts)));
		// A full-width at sign is accepted and stored as the ASCII @.
		type(p, R.id.personal_email_et, "wang.q＠example.cn");
		p.findViewById(R.id.personal_save_btn).performClick();
		assertTrue(toastShown(str(R.string.personal_save_success_title)));
		assertEquals("wang.q@example.cn", account().getString("email"));

		p = open();
		// An empty email is allowed and stored as an empty string.
		type(p, R.id.personal_email_et, "");
		p.findViewById(R.id.personal_save_btn).performClick();
		assertTrue(toastShown(str(R.string.personal_save_success_title)));
		assertEquals("", account().getString("email"));
	}

	/** Taps the head image and returns the large view's image. */
	private static ImageView large(PersonalActivity p) {
		p.findViewById(R.id.faceImage).performClick();
		assertTrue(popup().isShowing());
		return (ImageView) popup().getContentView().findViewById(R.id.maxFaceImg);
	}

	/** A tap on the large view closes it. */
	private static void closeLarge() {
		popup().getContentView().findViewById(R.id.maxHeadMainLinear).performClick();
		assertFalse(popup().isShowing());
	}

	@Test
	public void headPhotoIsPickedCroppedRoundedUploadedAndShownLarge() throws Exception {
		PersonalActivity p = open();
		// Before any upload, the large view shows the bundled default user image.
		assertEquals(R.drawable.user, Shadows.shadowOf(large(p).getDrawable()).getCreatedFromResId());
		closeLarge();
		p.findViewById(R.id.photoImage).performClick();
		popup().getContentView().findViewById(R.id.head_photo_btn).performClick();
		assertFalse(popup().isShowing());
		Intent camera = Host.nextStarted(1000);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// no storage card on this device: the shot has nowhere to go
		Shadows.shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
		// With no card for the shot, only the error toast shows.
		assertTrue(toastShown(str(R.string.personal_file_null_title)));
		p.findViewById(R.id.photoImage).performClick();
		popup().getContentView().findViewById(R.id.head_native_btn).performClick();
		Intent gallery = Host.nextStarted(1000);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		Shadows.shadowOf(p).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = Host.nextStarted(1000);
		// The picked image goes to a crop request for the same URI, and the crop result comes back
		// as a bitmap in the "data" extra.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		Shadows.shadowOf(p).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertTrue(toastShown(str(R.string.personal_upload_success_title)));

		Bitmap face = shown((ImageView) p.findViewById(R.id.faceImage));
		// The corner pixel is transparent while the centre stays red, which shows the 64x64 crop
		// is drawn rounded. The same image is also shown in the main screen's head view.
		assertEquals(Color.TRANSPARENT, face.getPixel(0, 0));
		assertEquals(Color.RED, face.getPixel(32, 32));
		assertTrue(face.sameAs(shown(main.main_head_iv)));
		assertEquals(account().getString("imgUrl"), app().imgUrl);
		assertTrue(face.sameAs(shown(large(p))));
		closeLarge();
		ImageView again = large(p);// now loaded from the uploaded photo's address
		assertTrue(Host.waitFor(() -> face.sameAs(shown(again)), 5000));

		// With the server stopped, the same cropped image must fail to upload and show the failure
		// toast.
		server.stop();
		Shadows.shadowOf(p).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertTrue(toastShown(str(R.string.personal_upload_failure_title)));
	}
}
