package com.lanlavel.deskmate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lanlavel.common.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

/**
 * The start: runs the stub backend, then the app under Robolectric from the manifest's launcher
 * activity, following the intents the app starts, and saves a screenshot of each screen reached
 * under target/screens/. A new user reaches the guide; logging in there with the seed account
 * (user taps) reaches the home feed; a second launch goes straight to it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	private int shot;

	@Test
	public void start() throws Exception {
		StubServer.start();
		SharedPreferencesUtils.appSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(SharedPreferencesUtils.URL_IP, System.getProperty("stub.host", "127.0.0.1")).commit();
		Activity guide = follow(launch());
		// The user moves to the guide's last page, which scrolls into view, and logs in there with the seed account.
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.guide_pager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		settle(guide);
		guide.findViewById(R.id.guide_login).performClick();
		Activity login = follow(guide);
		((EditText) login.findViewById(R.id.loginUsername)).setText(System.getProperty("start.user", "13800000000"));
		((EditText) login.findViewById(R.id.loginPwd)).setText(System.getProperty("start.password", "123456"));
		login.findViewById(R.id.loginBtn).performClick();
		settle(login);
		shadowOf(guide).receiveResult(new Intent(guide, UserLoginActivity.class), shadowOf(login).getResultCode(),
				shadowOf(login).getResultIntent());
		follow(guide);
		// Launched again, now logged in.
		follow(launch());
	}

	private Activity launch() throws ClassNotFoundException {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<android.content.pm.ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		main.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
		return Robolectric.buildActivity(activityClass(main), main).setup().get();
	}

	/** Shows the activity until it starts another, then goes on with that one; returns the last. */
	private Activity follow(Activity activity) throws Exception {
		while (true) {
			settle(activity);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null)
				next = shadowOf(activity).getNextStartedActivity();
			if (next == null || next.getComponent() == null)
				return activity;
			activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
		}
	}

	/**
	 * Runs the main looper, its clock and the frames drawn from it (so animations such as the
	 * guide's page scroll run) until the app's requests have answered, then saves the screen.
	 */
	private void settle(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			root.draw(new Canvas(bitmap));
			Thread.sleep(50);
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file.getAbsolutePath());
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}
}
