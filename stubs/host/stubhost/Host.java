// Host part (Robolectric): what a device's launcher and activity manager do for the app under
// Robolectric, which records a started activity's Intent but does not start it: starting the launcher
// activity, starting each recorded Intent (and pausing those activities after a test), waiting for
// replies from the server stand-in (they arrive on other threads) while running the main looper, and
// reading the texts that a screen shows.
package stubhost;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

public final class Host {
	private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

	private Host() {
	}

	/** The device's media: every sound, such as the default notification sound, can be played. */
	public static void setUpDevice() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Runs the main looper until the condition holds; false after the timeout. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Waits for the app to start an activity and returns its Intent, or null after the timeout. */
	public static Intent nextStarted(long timeoutMs) {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null, timeoutMs);
		return next[0];
	}

	/** Starts the activity that an Intent names, as the activity manager would. */
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			started.add(controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Pauses the activities that start() made, as leaving the app does, so that none keeps polling after a test. */
	public static void leaveAll() {
		for (ActivityController<? extends Activity> controller : started) {
			controller.pause();
		}
		started.clear();
	}

	/** The texts of the views that a screen shows, in layout order. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (text.length() > 0) {
				texts.add(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
