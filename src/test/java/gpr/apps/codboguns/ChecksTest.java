/*
 * Runs MainActivity in Robolectric against a local HTTP server on localhost port 8000, which
 * serves whatever paths a test puts in files. The tests check which update and new-app dialogs
 * appear, which store pages their Yes buttons open, and which check times land in the default
 * preferences. Each test fills files before start(), because the checks begin as soon as the
 * activity is set up.
 */
package gpr.apps.codboguns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts MainActivity against a server on server_url's port that serves the files put in files.
 */
@RunWith(RobolectricTestRunner.class)
public class ChecksTest {

	/**
	 * Maps a request path such as "/newapp.txt" to its body; a path not in the map is answered 404
	 * with no body.
	 */
	private final Map<String, String> files = new HashMap<String, String>();
	/**
	 * Counts every request. It is volatile because the handler runs on the server's thread while
	 * the test reads it on its own thread.
	 */
	private volatile int requests;
	private HttpServer server;

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", 8000), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				requests++;
				String file = files.get(exchange.getRequestURI().getPath());
				byte[] body = file == null ? new byte[0] : file.getBytes("UTF-8");
				// A length of -1 means no body. A 404 makes the URL stream throw, so
				// CheckUpdate.fetch returns null.
				exchange.sendResponseHeaders(file == null ? 404 : 200, body.length == 0 ? -1 : body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		// The checks' background work runs inline; their results reach the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		// Stopping frees port 8000, so the next test's create can bind it again.
		server.stop(0);
	}

	private MainActivity activity;

	private List<Dialog> start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The dialogs are listed in the order shown; the first test relies on the update dialog
		// coming first.
		return ShadowDialog.getShownDialogs();
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private String clickYes(Dialog dialog) {
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog delivers the positive-button click through the main looper, so idling runs it
		// before the started Intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void newerVersionAndNewAppAreOffered() {
		// Together with the next test, this pins the installed versionCode at 1: a newest of 2 is
		// offered, while 1 is not, since 1 > 1 is false.
		files.put("/gpr.apps.codboguns.txt", "2\n");
		files.put("/newapp.txt", "gpr.apps.other\nOther Game\n");
		List<Dialog> dialogs = start();
		assertEquals(2, dialogs.size());
		assertEquals("market://details?id=gpr.apps.codboguns", clickYes(dialogs.get(0)));
		assertTrue(shadowOf((AlertDialog) dialogs.get(1)).getMessage().toString().contains("Other Game"));
		assertEquals("market://details?id=gpr.apps.other", clickYes(dialogs.get(1)));
		assertTrue(prefs().getLong("lastUpdateCheck", 0) > 0);
		assertTrue(prefs().getLong("lastAppCheck", 0) > 0);
	}

	@Test
	public void sameVersionAndInstalledAppAreNotOffered() {
		PackageInfo other = new PackageInfo();
		other.packageName = "gpr.apps.other";
		// With gpr.apps.other installed, CheckApp offers nothing. lastAppCheck is still stored
		// because checked() runs before the installed test.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
		files.put("/gpr.apps.codboguns.txt", "1\n");
		files.put("/newapp.txt", "gpr.apps.other\nOther Game\n");
		assertEquals(0, start().size());
		assertTrue(prefs().getLong("lastUpdateCheck", 0) > 0);
		assertTrue(prefs().getLong("lastAppCheck", 0) > 0);
	}

	@Test
	public void failedFetchShowsAndStoresNothing() {
		// A version that is no number, and no newapp.txt at all.
		files.put("/gpr.apps.codboguns.txt", "new\n");
		assertEquals(0, start().size());
		// Both checks still ask the server. "new" fails Integer.valueOf and newapp.txt answers
		// 404, so both results are null and onPostExecute returns before checked() stores a time.
		assertEquals(2, requests);
		assertEquals(0, prefs().getLong("lastUpdateCheck", 0));
		assertEquals(0, prefs().getLong("lastAppCheck", 0));
	}

	@Test
	public void recentCheckOrNoNetworkAsksNothing() {
		files.put("/gpr.apps.codboguns.txt", "2\n");
		files.put("/newapp.txt", "gpr.apps.other\nOther Game\n");
		long now = System.currentTimeMillis();
		// The test expects times 17 hours and 9 days old to count as recent for their checks, so
		// nothing is fetched.
		prefs().edit().putLong("lastUpdateCheck", now - 17 * 3600000L)
				.putLong("lastAppCheck", now - 9 * 24 * 3600000L).commit();
		assertEquals(0, start().size());
		prefs().edit().clear().commit();
		// With no stored times and no active network, the test expects the checks to skip the
		// server too, so requests stays 0 across both starts.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(0, start().size());
		assertEquals(0, requests);
	}
}
