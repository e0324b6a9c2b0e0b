/*
 * Base class for the app's Robolectric tests. Before each test it starts AppServer and prepares
 * the device through Host, and after each test it stops AppServer and any replacement HTTP server.
 * Subclasses drive screens with login, typeLogin and next, which follow the activity intents Host
 * records. They check results with toastShown, which polls the latest shadow toast. serverAnswers
 * swaps AppServer for a fixed-answer HttpServer on the same port, so the app's requests keep
 * reaching the address it already uses.
 */
package com.example.liabarpersonal;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ralrabex.common.base.RalrabexApplication;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubhost.Host;
import stubserver.AppServer;

/** Starts the server stand-in for each test and drives the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	public static final String USER = "13912345678", USER_PWD = "123456";
	protected AppServer server;
	private HttpServer replacement;

	@Before
	public void startServer() {
		server = AppServer.start();
		Host.setUpDevice();
	}

	@After
	public void stopServer() {
		server.stop();
		// replacement is set only by serverAnswers. It is never cleared here, but JUnit creates a
		// fresh instance for each test method, so it cannot leak into the next test.
		if (replacement != null) {
			replacement.stop(0);
		}
	}

	/** Puts a server in the stand-in's place that answers every request with the status and body; counts the requests for one call. */
	protected AtomicInteger serverAnswers(int status, String body, String call) throws IOException {
		AtomicInteger calls = new AtomicInteger();
		// The port is read before stop so the new server binds the very address the app already
		// sends to. HttpServer.create throws IOException if that bind fails.
		int port = server.port();
		server.stop();
		replacement = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		replacement.createContext("/", ex -> {
			// Every path gets the same answer, but only paths ending in call are counted. For
			// example, call "login.do" counts a request to /a/login.do.
			if (ex.getRequestURI().getPath().endsWith(call)) {
				calls.incrementAndGet();
			}
			byte[] b = body.getBytes("UTF-8");
			// HttpServer takes -1 to mean no body and 0 to mean chunked, so an empty body must be
			// sent with -1.
			ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		replacement.start();
		return calls;
	}

	protected static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Waits until the latest toast says the text; a later call waits for a new toast. */
	protected static boolean toastShown(String text) {
		boolean shown = Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
		// Clearing the toast means the next call cannot match this one again and must wait for a
		// new toast.
		ShadowToast.reset();
		return shown;
	}

	/** Waits for the next activity the app starts, starts it and checks its class. */
	protected static <T extends Activity> T next(Class<T> cls) {
		Intent intent = Host.nextStarted(5000);
		// This throws rather than returning null when nothing starts within 5 s or a different
		// activity starts.
		if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + ", got " + intent);
		}
		return cls.cast(Host.start(intent));
	}

	/** Types the account on the login screen and presses login. */
	protected static void typeLogin(LoginActivity login, String mobile, String pwd) {
		((EditText) login.findViewById(R.id.login_username_et)).setText(mobile);
		((EditText) login.findViewById(R.id.login_password_et)).setText(pwd);
		login.findViewById(R.id.login_btn).performClick();
	}

	/** Logs in through the login screen and returns the main screen it opens. */
	protected static MainActivity login(String mobile, String pwd) {
		typeLogin(Robolectric.setupActivity(LoginActivity.class), mobile, pwd);
		return next(MainActivity.class);
	}

	/** The live threads that a class of the app started (its own Thread subclasses). */
	protected static Set<Thread> threads(Class<?> of) {
		// This keeps threads whose class is declared inside of, such as nested or anonymous Thread
		// subclasses. Plain Thread objects have no enclosing class and are always left out.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getEnclosingClass() == of)
				.collect(Collectors.toSet());
	}

	protected static RalrabexApplication app() {
		return RalrabexApplication.gAppContext;
	}
}
