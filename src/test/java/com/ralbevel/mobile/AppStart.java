/*
 * Runs the app under Robolectric against the servers Host starts, waits for the home screen to
 * load, and saves a picture of it to look at; it asserts nothing and fails only on a timeout or an
 * error.
 */
package com.ralbevel.mobile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.ContactsContract;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.ContactsProviderStub;

/**
 * The app's start, with Robolectric as its host (outside the default test run; see README.md):
 * starts the stand-in servers, puts a few contacts in the phone, signs in, opens MainActivity and
 * writes a picture of its screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void start() throws Exception {
		Host.startServers();
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY)
				.add("Ravi Kumar", "+91 98100 12345").add("Meena Shah", "098200 54321").add("Office", "9440012345");
		// Signing in writes the account before setupActivity, because the screen reads it when it
		// starts.
		Host.signIn(RuntimeEnvironment.getApplication(), "9800000001");

		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		TextView news = (TextView) activity.findViewById(R.id.textnews);
		TextView wallet = (TextView) activity.findViewById(R.id.textwallet);
		// Waits until both server answers have arrived so that the picture shows them; this fails
		// after about 20 seconds if they never come.
		Host.waitFor(() -> news.length() > 0 && wallet.length() > 0);

		// The decor view, including the action bar, draws itself onto this 320 by 470 ARGB bitmap.
		Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		activity.getWindow().getDecorView().draw(new Canvas(screen));
		// The target directory must already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Home screen: target/start.png; wallet Rs " + wallet.getText());
	}
}
