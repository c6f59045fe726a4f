package com.lanlavel.deskmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.Window;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lanlavel.common.SharedPreferencesUtils;
import com.lanlavel.core.DeskHandler;
import com.lanlavel.core.UserHandler;
import com.lanlavel.models.DeskMembersInfo;
import com.lanlavel.models.DeskMyschoolsInfo;
import com.lanlavel.models.DeskSecretsInfo;
import com.lanlavel.models.ResultData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import stubserver.StubServer;

/** J24 share dialog, J25 anonymous SMS, J26 event page, J27 notifications, J28 crash reports. */
public class ShareNotifyJobsTest extends AppTest {

	/** Builds the activity's options menu (as the action bar does) and taps the item with this title; false if absent. */
	private static boolean tapMenu(Activity activity, String title) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().equals(title))
				return activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
		return false;
	}

	private static GridView invite(MainActivity main) {
		main.findViewById(R.id.menu_invote).performClick();
		return (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.shareview);
	}

	private static void tap(GridView grid, int position) {
		grid.getAdapter().getView(position, null, grid).performClick();
	}

	private static ResultData call(Consumer<com.lanlavel.library.http.RequestCallBack<ResultData>> request) {
		return AccountHandlerTest.call(request);
	}

	@Test
	public void inviteSharesToWeChatSmsAndOtherApps() {
		ResolveInfo notes = new ResolveInfo();
		notes.activityInfo = new ActivityInfo();
		notes.activityInfo.packageName = "org.example.notes";
		notes.activityInfo.name = "org.example.notes.Share";
		notes.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		notes.nonLocalizedLabel = "便签";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain"), notes);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String link = "http://www.deskmate-app.example";

		tap(invite(main), 0);
		tap(invite(main), 1);
		List<String> sent = ShadowLog.getLogsForTag("WXAPI").stream().map(l -> l.msg).filter(m -> m.startsWith("sendReq"))
				.collect(Collectors.toList());
		assertEquals(2, sent.size());
		assertTrue(sent.get(0).startsWith("sendReq scene=0 title=乖乖") && sent.get(0).endsWith("url=" + link));
		assertTrue(sent.get(1).startsWith("sendReq scene=1 ") && sent.get(1).endsWith("url=" + link));

		tap(invite(main), 2);
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").endsWith(link));

		GridView grid = invite(main);
		tap(grid, 3);
		assertEquals(1, grid.getAdapter().getCount());
		tap(grid, 0);
		Intent other = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("org.example.notes.Share", other.getComponent().getClassName());
		assertTrue(other.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
	}

	@Test
	public void anonymousSmsRefusesEmptyFieldsThenSends() {
		SmsSendActivity sms = Robolectric.buildActivity(SmsSendActivity.class,
				new Intent().putExtra("mobiles", "13900000001,13900000002")).setup().get();
		((TextView) sms.findViewById(R.id.sms_content)).setText("  ");
		tapMenu(sms, "发送");
		assertEquals("请输入短信内容", ShadowToast.getTextOfLatestToast());
		((TextView) sms.findViewById(R.id.sms_content)).setText("明天见");
		tapMenu(sms, "发送");
		assertEquals("请输入您的署名", ShadowToast.getTextOfLatestToast());
		assertFalse(sms.isFinishing());

		((TextView) sms.findViewById(R.id.sms_username)).setText("老同学");
		tapMenu(sms, "发送");
		idleUntil(sms::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());
		assertEquals("13900000002 <- 老同学 (uid 0): 明天见", StubServer.lastSms());
	}

	@Test
	public void eventFromHomeMenuOpensCheckedEventPage() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		idleUntil(() -> DeskApp.getInstance().getActivitysInfo() != null);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(tapMenu(main, DeskApp.getInstance().getActivitysInfo().getActivityName()));

		HuodongActivity event = Robolectric.buildActivity(HuodongActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		WebView web = ((PullToRefreshWebView) event.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("欢迎参加"));
		tapMenu(event, "分享");
		Intent share = shadowOf(event).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String link = DeskApp.getInstance().getActivitysInfo().getActivityUrl(); // without the user's id and check code
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + link));
		assertTrue(new String(new URL(link).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("欢迎参加（来自分享）"));
	}

	@Test
	public void noStoredEventNoEventMenu() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals(1, menu.size());
	}

	@Test
	public void eventStoredByAnEarlierRunIsInTheHomeMenu() {
		SharedPreferencesUtils.appSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("activity", "{\"activityName\":\"开学季\"}").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(tapMenu(main, "开学季"));
	}

	/** The owner's two secrets get a comment each (102) and a post names the owner's care (101): one poll shows only the 102s, each opening its own secret. */
	@Test
	public void commentNotificationPolledAndOpensSecret() throws Exception {
		DeskMembersInfo owner = (DeskMembersInfo) call(cb -> UserHandler.acRegister("13800000801", "secret1", "", "", cb)).getMsg();
		DeskApp.getInstance().setUserInfo(owner);
		call(cb -> UserHandler.createCare("林夕照", cb));
		long[] sids = post("我的第一条校话", "我的第二条校话");
		DeskApp.getInstance().setUserInfo((DeskMembersInfo) call(cb -> UserHandler.acRegister("13800000802", "secret1", "", "", cb)).getMsg());
		post("林夕照今天穿了红衣服");
		for (long sid : sids)
			call(cb -> DeskHandler.createComment("沙发", sid, cb));
		DeskApp.getInstance().setUserInfo(owner);

		// The service waits 30 s before its first poll and is quiet from 3 to 7 o'clock: cut the wait short
		// (the thread polls when its sleep is interrupted) and poll at noon local time.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		ServiceController<DeskService> service = Robolectric.buildService(DeskService.class).create();
		try {
			service.startCommand(0, 1).startCommand(0, 2);
			int polling = 0;
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getClass().getEnclosingClass() == DeskService.class) {
					t.interrupt();
					polling++;
				}
			assertEquals(1, polling);
			idleUntil(() -> shadowOf(manager).size() == 3);
		} finally {
			TimeZone.setDefault(zone);
			service.destroy();
		}
		// The event message (100) is kept as shown, so later polls don't post it again; the 101 posts nothing.
		Notification event = shadowOf(manager).getNotification(100);
		assertTrue(event != null && SharedPreferencesUtils.appSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("notifition", "").contains(",1000000,"));
		Intent tapped = null;
		List<Long> opens = new java.util.ArrayList<>();
		for (Notification note : shadowOf(manager).getAllNotifications())
			if (note != event) {
				note.contentIntent.send();
				opens.add((tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).getLongExtra("sid", 0));
			}
		assertTrue(opens.contains(sids[0]) && opens.contains(sids[1]));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
		Intent[] opened = new Intent[1];
		idleUntil(() -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(DeskViewActivity.class.getName(), opened[0].getComponent().getClassName());
		assertEquals(tapped.getLongExtra("sid", 0), (long) ((DeskSecretsInfo) opened[0].getSerializableExtra("SECRET_INFO")).getId());
		Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("notifytype", 102).putExtra("sid", 99999999L)).setup();
		idleUntil(() -> "该校话已删除".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Joins 东湖大学 (计算机学院) as the logged-in user and posts the texts there; returns the secrets' ids. */
	private static long[] post(String... texts) {
		DeskMyschoolsInfo school = (DeskMyschoolsInfo) call(cb -> DeskHandler.createMyschool("1", "2013级", 1, "101", cb)).getMsg();
		long[] ids = new long[texts.length];
		for (int i = 0; i < texts.length; i++) {
			DeskSecretsInfo secret = new DeskSecretsInfo();
			secret.setMyschoolId(school.getId());
			secret.setActionType(1);
			secret.setWhisper(texts[i]);
			secret.setDeskmateName("");
			ids[i] = (long) Double.parseDouble((String) call(cb -> DeskHandler.createSecret(secret, cb)).getMsg());
		}
		return ids;
	}

	@Test
	public void uncaughtErrorIsReportedToServer() throws Exception {
		String marker = "crash-" + System.nanoTime();
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException(marker);
		});
		crashing.start();
		idleUntil(() -> String.valueOf(StubServer.lastError()).startsWith("java.lang.IllegalStateException: " + marker));
		crashing.join(5000);
	}
}
