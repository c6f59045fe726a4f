package com.lanlavel.deskmate;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanlavel.common.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs the app under Robolectric against the stub server on 127.0.0.1:9055. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Before
	public void pointAtServer() {
		// commit writes synchronously, so the host is stored before the test builds its first
		// activity.
		SharedPreferencesUtils.appSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(SharedPreferencesUtils.URL_IP, System.getProperty("stub.host", "127.0.0.1")).commit();
	}

	/** Runs the main looper until done holds, for 10 seconds at most. */
	protected static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Runs the tasks queued on the main looper, so replies posted back from worker threads
			// are handled before done is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		// The message carries the latest toast and dialog, which usually show why the expected
		// state never came.
		throw new AssertionError("timed out; toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
	}
}
