// Host part (Robolectric): the start. Runs the app under Robolectric against the server stand-in:
// launches LoadActivity as the launcher does, starts each activity that the app starts, logs in on the
// login screen with -Dmobile and -Dpassword, and prints each screen it reaches with its visible texts.
// Run it with the README's start command.
package stubhost;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.example.liabarpersonal.LoadActivity;
import com.example.liabarpersonal.LoginActivity;
import com.example.liabarpersonal.MainActivity;
import com.example.liabarpersonal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void run() {
		AppServer server = AppServer.start();
		Host.setUpDevice();
		try {
			Activity screen = Robolectric.buildActivity(LoadActivity.class,
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
			print(screen);
			boolean loggedIn = false;
			Intent next;
			while ((next = Host.nextStarted(15000)) != null) {
				screen = Host.start(next);
				print(screen);
				if (screen instanceof LoginActivity && !loggedIn) {
					loggedIn = true;
					((EditText) screen.findViewById(R.id.login_username_et)).setText(System.getProperty("mobile", ""));
					((EditText) screen.findViewById(R.id.login_password_et)).setText(System.getProperty("password", ""));
					screen.findViewById(R.id.login_btn).performClick();
				} else if (screen instanceof MainActivity) {
					Host.waitFor(() -> false, 3000);
					print(screen);
					break;
				}
			}
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
			}
			System.out.println("== end");
		} finally {
			server.stop();
		}
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		for (String text : Host.visibleTexts(screen)) {
			System.out.println("   " + text);
		}
	}
}
