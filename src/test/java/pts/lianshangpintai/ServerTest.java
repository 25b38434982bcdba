/*
 * Base for Robolectric tests that need the stub ShopServer. startServer runs before each test
 * class, starts the shared server once per JVM and points the http proxy properties at its port so
 * the app's requests reach it. post and logIn go through the app's own request, parse and save
 * code. waitFor pumps the main looper so handler messages sent from request threads get delivered
 * while a test waits.
 */
package pts.lianshangpintai;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pts.lianshangpintai.control.GetDateFromHttp;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.LoginBean;
import stubs.ShopServer;

/**
 * Tests against the stubs' server: it is started once, and the proxy settings send every http
 * request of the app to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	protected static ShopServer server;

	@BeforeClass
	public static void startServer() {
		// Static and checked for null, so later test classes in the same JVM reuse the running
		// server; port 0 lets the system pick a free one.
		if (server == null)
			server = ShopServer.start(0);
		// Set for every class, not only at start, so each class begins pointed at the server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** Posts the form (after the app key) to the server as the app does. */
	protected static String post(String url, String form) {
		// form is appended straight after the app key, so it must start with &, as in "&id=101".
		return new GetDateFromHttp(RuntimeEnvironment.getApplication()).obtainDataForPost(url, "appkey=" + Interfaces.appKey + form);
	}

	/** Logs the member in through the server and saves token and name, as the login screen does. */
	protected static String logIn() {
		LoginBean login = ParseData.parseLogin(post(Interfaces.URL_LOGIN, "&name=test&password=123456"));
		SaveInfoService saveInfoService = new SaveInfoService(RuntimeEnvironment.getApplication());
		// Saved under the same keys as the login screen, so code that checks for a login sees this
		// member.
		saveInfoService.saveData("token", login.getToken());
		saveInfoService.saveData("name", login.getName());
		return login.getToken();
	}

	/** Waits until no thread is left in a Looper's loop: the request threads have ended theirs. */
	protected static void assertNoLooperLeft() throws Exception {
		// Scans every live thread's stack for a Looper frame whose method ends in loop, and passes
		// only once no thread has one.
		waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(trace -> Arrays.stream(trace)
				.anyMatch(frame -> frame.getClassName().equals("android.os.Looper") && frame.getMethodName().endsWith("loop"))));
	}

	/** Runs the main looper until the condition holds, for 10 s at most. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each round idles the main looper, delivering posted messages, then sleeps 20 ms; after
		// 10 s the assert fails the test.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
