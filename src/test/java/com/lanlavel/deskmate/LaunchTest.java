/*
 * Checks where SplashActivity leads at launch under Robolectric. Each test builds the activity,
 * waits for the first activity it starts, and checks that target, the event stored in DeskApp and
 * the service started. A third test checks that the backend address read back does not change when
 * it is set to DeskApp.ORGINURL.
 */
package com.lanlavel.deskmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanlavel.models.DeskMembersInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J1: the launcher activates, stores the event, starts the service and leads on. */
public class LaunchTest extends AppTest {

	private Intent launch(Intent intent) {
		Robolectric.buildActivity(SplashActivity.class, intent).setup();
		Intent[] next = new Intent[1];
		// getNextStartedActivity consumes the intent it returns, so the lambda keeps the first
		// non-null one in a one-slot array; a plain local could not be assigned inside the lambda.
		idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void newUserGoesToGuideWithEventStoredAndServiceStarted() {
		Intent next = launch(new Intent());
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertNotNull(DeskApp.getInstance().getActivitysInfo().getActivityUrl());
		assertEquals(DeskService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void loggedInUserGoesToMainUnlessLoggingOut() {
		DeskMembersInfo seedUser = new DeskMembersInfo();
		seedUser.setId(1L);
		DeskApp.getInstance().setUserInfo(seedUser);
		assertEquals(MainActivity.class.getName(), launch(new Intent()).getComponent().getClassName());
		// The stored user from the line above is still set, so only the loginout extra turns the
		// target from MainActivity to GuideActivity.
		assertEquals(GuideActivity.class.getName(),
				launch(new Intent().putExtra("loginout", true)).getComponent().getClassName());
	}

	@Test
	public void backendAddressStaysTheSameOnTheNextStart() {
		String address = System.getProperty("stub.host", "127.0.0.1") + ":9055";
		assertEquals(address, DeskApp.getInstance().getUrlIp());
		DeskApp.getInstance().setUrlIp(DeskApp.ORGINURL);
		assertEquals(address, DeskApp.getInstance().getUrlIp());
	}
}
