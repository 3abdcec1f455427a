/*
 * Shared test support: launches StubServer once per JVM as a child process, writes a chosen
 * account from data.txt into SharedPreferences, records every URL the app fetches through a
 * response-cache hook, and polls conditions while running the main looper. Tests call startServers
 * and signIn before starting the activity, then waitFor after each action that starts background
 * work.
 */
package com.ralbevel.mobile;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.InetAddress;
import java.net.ResponseCache;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** The host's part, for the start and the tests: the stand-in servers, the signed-in account, waiting for background work. */
final class Host {

	/**
	 * Null until the first startServers call, and kept for the life of the JVM so that later calls
	 * return at once.
	 */
	private static Process servers;

	/** Each URL that the app fetched, after "main " when fetched on the main thread. */
	static final List<String> fetched = Collections.synchronizedList(new ArrayList<>());

	static {
		// the JDK's HttpURLConnection asks the default response cache on the fetching thread; this one never answers
		ResponseCache.setDefault(new ResponseCache() {
			@Override
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				// Marks fetches made on the main looper, so tests can check that network work runs
				// off it.
				fetched.add((Looper.myLooper() == Looper.getMainLooper() ? "main " : "") + uri);
				// Returning null means there is no cached answer, so the request still goes to the
				// network.
				return null;
			}

			@Override
			public CacheRequest put(URI uri, URLConnection connection) {
				return null;
			}
		});
	}

	private Host() {
	}

	/** Starts stubs/server/StubServer.java once a JVM; it stops when this JVM ends and closes its input. */
	static synchronized void startServers() throws Exception {
		if (servers != null) {
			return;
		}
		// Runs this JDK's own java launcher on the source file, sending its output and errors to
		// the log.
		servers = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/server/StubServer.java").redirectErrorStream(true)
				.redirectOutput(new File("target/stub-server.log")).start();
		// Up to 300 attempts 100 ms apart, about 30 seconds; the socket is opened only to test
		// whether the server is listening.
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 443)) {
				return;
			} catch (IOException notYet) {
				// Stops early once the child has exited, because it will never listen after that.
				if (!servers.isAlive()) {
					break;
				}
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("the stand-in servers did not start: see target/stub-server.log");
	}

	/**
	 * The sign-in stand-in: writes the account of stubs/server/data.txt with this user id into the
	 * default SharedPreferences, where the app reads the signed-in account.
	 */
	static void signIn(Context context, String userId) throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/server/data.txt"))) {
			// Fields are account, user id, PIN, balance, type and name, the same order StubServer
			// reads; the balance at index 3 is not stored here.
			String[] a = line.split(",");
			if (a[0].equals("account") && a[1].equals(userId)) {
				// commit writes synchronously, so the account is in place before the activity
				// reads it.
				PreferenceManager.getDefaultSharedPreferences(context).edit().putString("userid", a[1])
						.putString("password", a[2]).putString("ut_type", a[4]).putString("un_name", a[5]).commit();
				return;
			}
		}
		throw new IllegalArgumentException("no account " + userId);
	}

	/** Lets background threads and the main looper run until done holds; fails after 20 seconds. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 1000 rounds 20 ms apart, plus the time spent running the looper.
		for (int i = 0; i < 1000; i++) {
			// Runs the work posted to the main thread, such as results handed back by background
			// tasks, so that the condition can see them.
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for the app");
	}
}
