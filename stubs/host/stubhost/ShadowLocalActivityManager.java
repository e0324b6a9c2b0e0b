// Host part (Robolectric): its ActivityThread cannot start an embedded activity, so a tab's activity is
// built here with Robolectric's controller, kept by id, and paused, resumed and destroyed with its group.
package stubhost;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	private final Map<String, ActivityController<? extends Activity>> activities = new LinkedHashMap<>();
	private final Map<String, Intent> intents = new LinkedHashMap<>();
	private final Set<String> resumed = new HashSet<>();
	private String currentId;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> controller = activities.get(id);
		if (controller != null && !intents.get(id).filterEquals(intent)) {
			resumed.remove(id);
			destroy(controller);
			controller = null;
		}
		if (controller == null) {
			try {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				controller = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			activities.put(id, controller);
			intents.put(id, intent);
			resumed.add(id);
		}
		if (currentId != null && !currentId.equals(id) && resumed.remove(currentId)) {
			activities.get(currentId).pause();
		}
		currentId = id;
		dispatchResume();
		return controller.get().getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> controller = activities.get(id);
		return controller == null ? null : controller.get();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : getActivity(currentId);
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected void removeAllActivities() {
		for (ActivityController<? extends Activity> controller : activities.values()) {
			destroy(controller);
		}
		activities.clear();
		intents.clear();
		resumed.clear();
		currentId = null;
	}

	/**
	 * Ignores the Bundle; the platform version restores saved tab state from it.
	 */
	@Implementation
	protected void dispatchCreate(Bundle state) {
	}

	/**
	 * Always null here, so no tab's state is saved; the platform version returns a Bundle of the
	 * embedded activities' states when any has one.
	 */
	@Implementation
	protected Bundle saveInstanceState() {
		return null;
	}

	@Implementation
	protected void dispatchResume() {
		if (getCurrentActivity() != null && resumed.add(currentId)) {
			activities.get(currentId).resume();
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (resumed.remove(currentId)) {
			activities.get(currentId).pause();
		}
	}

	/**
	 * Empty here, so tab activities are never stopped; the platform version stops each embedded
	 * activity.
	 */
	@Implementation
	protected void dispatchStop() {
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		removeAllActivities();
	}

	private void destroy(ActivityController<? extends Activity> controller) {
		if (!controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}
}
