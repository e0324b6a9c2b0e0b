// Stand-in for the push SDK: records stop/resume and the alias, answers setAliasAndTags with 0, and delivers a
// pushed message (sendMessage) as the broadcast the app's receiver handles; not the real library.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.EXTRA_MESSAGE";

	private static volatile boolean stopped = false;
	private static volatile String alias = null;

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	/**
	 * Always reports code 0 and keeps no tags, whereas the real SDK reports the code its server
	 * returns, nonzero on failure.
	 */
	public static void setAliasAndTags(Context context, final String newAlias, final Set<String> tags,
			final TagAliasCallback callback) {
		if (newAlias != null) {
			alias = newAlias;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.gotResult(0, newAlias, tags);
			}
		});
	}

	/** Test hook: the alias last set ("" when cleared), or null. */
	public static String getAlias() {
		return alias;
	}

	/** Test/run hook: the push server sends a message; it reaches the app only while push is not stopped. */
	public static void sendMessage(Context context, String message) {
		if (stopped) {
			return;
		}
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
