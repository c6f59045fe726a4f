/*
 * Robolectric tests that open each account screen from where a user reaches it and drive it
 * through its widgets. Helpers build the last started activity from its intent, type into and
 * click views on an activity or dialog, and idle or advance the main looper so posted work,
 * countdowns and toasts happen before the checks. Server replies come from StubServer, whose
 * lastCode gives the SMS code it sent. Each test then checks toasts, result intents and the app's
 * shared preferences.
 */
package com.lanlavel.deskmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanlavel.common.SharedPreferencesUtils;
import com.lanlavel.core.DeskHandler;
import com.lanlavel.core.UserHandler;
import com.lanlavel.models.DeskMembersInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Random;

import stubserver.StubServer;

/** J13–J19: the account screens, run from where a user opens them, against the stub server. */
public class AccountJobsTest extends AppTest {

	static String fresh() {
		// Prefix 1391 plus seven zero-padded digits makes an 11-digit mobile: nextInt giving 42
		// yields 13910000042. A fresh number per test keeps accounts apart across runs.
		return String.format("1391%07d", new Random().nextInt(10000000));
	}

	static DeskMembersInfo registered(String mobile) {
		// Registers with password secret1 through UserHandler and returns the member in the reply.
		return (DeskMembersInfo) AccountHandlerTest.call(cb -> UserHandler.acRegister(mobile, "secret1", "", "", cb)).getMsg();
	}

	static SharedPreferences prefs() {
		return SharedPreferencesUtils.appSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The activity that was started last, built from its intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next() {
		// Consumes the next started intent; with none queued, getComponent throws
		// NullPointerException.
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		try {
			// setup runs the lifecycle through resume, so the screen is ready for clicks.
			return (T) Robolectric.buildActivity((Class<T>) Class.forName(it.getComponent().getClassName()), it).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static String nextName() {
		// getShortClassName begins with a dot for classes in the app package, hence expectations
		// like .MainActivity.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getShortClassName();
	}

	static void type(Object from, int id, String text) {
		((TextView) view(from, id)).setText(text);
	}

	static void click(Object from, int id) {
		view(from, id).performClick();
		// Idling runs what the click posted, so local refusal toasts are already shown when this
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static android.view.View view(Object from, int id) {
		// Anything that is not an Activity is cast to Dialog, so other types throw
		// ClassCastException.
		return from instanceof Activity ? ((Activity) from).findViewById(id) : ((Dialog) from).findViewById(id);
	}

	static void awaitToast(String text) {
		// For toasts that follow a server reply, which arrive later than the click.
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void later(long ms) {
		// Advances the main looper clock by ms, running delayed work such as countdown ticks that
		// fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The guide, swiped to its last page (log in, register, browse). */
	static GuideActivity guide() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.guide_pager);
		// Jumps to the last page directly instead of swiping; idle lets the page change settle.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		return guide;
	}

	@Test
	public void j13LoginFromGuideStoresUserAndPraises() {
		String mobile = fresh();
		DeskApp.getInstance().setUserInfo(registered(mobile));
		// Praises post 2 as this user so the login below has a praise to load into desk_praise.
		AccountHandlerTest.call(cb -> DeskHandler.pariseSecret(2, false, cb));
		DeskApp.getInstance().getUserInfo().setId(0L);
		GuideActivity guide = guide();
		click(guide, R.id.guide_login);
		UserLoginActivity login = next();
		type(login, R.id.loginUsername, mobile);
		type(login, R.id.loginPwd, "secret1");
		click(login, R.id.loginBtn);
		idleUntil(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// Above 1 means a real registered id was stored, and no password may be kept.
		assertTrue(prefs().getLong("uid", 0) > 1);
		assertEquals(null, prefs().getString("password", null));
		// Praised ids are stored comma-wrapped: one praise of post 2 reads ,2,.
		assertEquals(",2,", prefs().getString("desk_praise", null));
		// Hands the login's result to the guide, which must then open MainActivity.
		shadowOf(guide).receiveResult(new Intent(guide, UserLoginActivity.class), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals(".MainActivity", nextName());
		AccountHandlerTest.call(cb -> DeskHandler.pariseSecret(2, true, cb));
	}

	@Test
	public void loginRefusals() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		// Checks run in order: empty name, empty password, then length, each refused locally
		// before any request.
		click(login, R.id.loginBtn);
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.loginUsername, "13800000000");
		click(login, R.id.loginBtn);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.loginPwd, "12345");
		click(login, R.id.loginBtn);
		assertEquals("密码长度为6-16", ShadowToast.getTextOfLatestToast());
		type(login, R.id.loginPwd, "1234567");
		click(login, R.id.loginBtn);
		// Only this refusal comes from the server, so it needs awaitToast.
		awaitToast("密码错误");
		assertEquals(0, prefs().getLong("uid", 0));
	}

	@Test
	public void j14RegisterFromGuideLogsInAndShowsTerms() {
		GuideActivity guide = guide();
		click(guide, R.id.guide_register);
		UserRegisterActivity register = next();
		// The terms link opens ProvisionActivity on the bundled asset page.
		click(register, R.id.register_service);
		ProvisionActivity terms = next();
		assertEquals("file:///android_asset/provision.html", shadowOf((WebView) terms.findViewById(R.id.provision_webview)).getLastLoadedUrl());
		String mobile = fresh();
		type(register, R.id.registerUsername, mobile);
		type(register, R.id.registerPwd, "secret1");
		click(register, R.id.registerBtn);
		idleUntil(register::isFinishing);
		assertEquals(1, prefs().getInt("isregister", 0));
		assertEquals(mobile, prefs().getString("username", null));
		shadowOf(guide).receiveResult(new Intent(guide, UserRegisterActivity.class), shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertEquals(".MainActivity", nextName());
		// A direct login with the same password shows the server kept the account.
		assertEquals(1, (int) AccountHandlerTest.call(cb -> UserHandler.acLogin(mobile, "secret1", cb)).getState());
	}

	@Test
	public void registerRefusals() {
		UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		// Rows: mobile, password, expected toast; 10 digits fail length, the 12 prefix fails
		// format, 5 and 17 characters fall outside 6 to 16.
		String[][] cases = { { "", "secret1", "用户名不能为空" }, { "1380000000", "secret1", "手机号码长度错误" },
				{ "12000000000", "secret1", "手机号码不合法" }, { "13800000000", "", "密码不能为空" },
				{ "13800000000", "12345", "密码长度为6-16" }, { "13800000000", "12345678901234567", "密码长度为6-16" } };
		for (String[] c : cases) {
			type(register, R.id.registerUsername, c[0]);
			type(register, R.id.registerPwd, c[1]);
			click(register, R.id.registerBtn);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// 16 characters is the upper bound and passes every local check, so the refusal that
		// follows comes from the server.
		type(register, R.id.registerPwd, "1234567890123456");
		click(register, R.id.registerBtn);
		awaitToast("该手机号已注册");
		assertTrue(!register.isFinishing());
	}

	/** UserRegister1Activity as its caller leaves it: the code sent, its token in "verify". */
	static UserRegister1Activity register1(String mobile) {
		// The reply's msg is the token the screen expects in the verify extra.
		String token = (String) AccountHandlerTest.call(cb -> UserHandler.acRegisterCode(mobile, cb)).getMsg();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), UserRegister1Activity.class);
		return Robolectric.buildActivity(UserRegister1Activity.class, it.putExtra("username", mobile).putExtra("verify", token)).setup().get();
	}

	@Test
	public void j15RegisterWithSmsCodeAfterCountdownAndResend() {
		String mobile = fresh();
		UserRegister1Activity register = register1(mobile);
		TextView send = (TextView) register.findViewById(R.id.register1_sendcode);
		// The countdown starts on open; 62 s more lets it run out so the button offers resend.
		later(1000);
		assertEquals("60秒", send.getText().toString());
		assertTrue(!send.isEnabled());
		later(62000);
		assertEquals("重新发送", send.getText().toString());
		click(register, R.id.register1_sendcode);
		awaitToast("短信发送成功");
		later(1000);
		assertEquals("60秒", send.getText().toString());
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		// lastCode returns the code from the resend, the newest one for this mobile.
		type(register, R.id.registerCheckcode, StubServer.lastCode(mobile));
		type(register, R.id.registerPwd, "secret1");
		click(register, R.id.register1Btn);
		idleUntil(register::isFinishing);
		assertEquals(true, shadowOf(register).getResultIntent().getBooleanExtra("loginsuc", false));
		assertEquals(mobile, prefs().getString("username", null));
	}

	@Test
	public void register1Refusals() {
		UserRegister1Activity none = Robolectric.buildActivity(UserRegister1Activity.class).setup().get();
		// Without username and verify extras the screen refuses at once and finishes.
		assertEquals("手机号码失效,重新操作", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());
		String mobile = fresh();
		UserRegister1Activity register = register1(mobile);
		click(register, R.id.register1Btn);
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		// Picks a code sure to differ from the sent one: 000001 if the sent code is 000000,
		// otherwise 000000.
		type(register, R.id.registerCheckcode, "000000".equals(StubServer.lastCode(mobile)) ? "000001" : "000000");
		click(register, R.id.register1Btn);
		// A wrong code passes the local checks, so the next refusal is about the password; the
		// code itself is judged by the server.
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(register, R.id.registerPwd, "12345");
		click(register, R.id.register1Btn);
		assertEquals("密码长度为6-16", ShadowToast.getTextOfLatestToast());
		type(register, R.id.registerPwd, "secret1");
		click(register, R.id.register1Btn);
		awaitToast("验证码错误");
		assertTrue(!register.isFinishing() && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void j16FindPasswordFromLoginThenLogInWithIt() {
		String mobile = fresh();
		registered(mobile);
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(login, R.id.loginUsername, mobile);
		click(login, R.id.loginfindpwd);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog is prefilled with the mobile typed on the login screen.
		assertEquals(mobile, ((TextView) dialog.findViewById(R.id.findpwd_text)).getText().toString());
		click(dialog, R.id.findpwd_ok_btn);
		UserFindpwdActivity find = next();
		awaitToast("验证码已下发,请留意查看短信");
		// Waits out the countdown from the first send so resend is enabled.
		later(61000);
		click(find, R.id.findpwd1_sendcode);
		awaitToast("短信发送成功");
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		type(find, R.id.findpwdCheckcode, StubServer.lastCode(mobile));
		type(find, R.id.findpwdPwd, "newpwd1");
		click(find, R.id.findpwdBtn);
		awaitToast("修改成功");
		assertTrue(find.isFinishing());
		assertEquals(1, (int) AccountHandlerTest.call(cb -> UserHandler.acLogin(mobile, "newpwd1", cb)).getState());
	}

	@Test
	public void findPasswordRefusals() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		click(login, R.id.loginfindpwd);
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog, R.id.findpwd_ok_btn);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(dialog, R.id.findpwd_text, "12000000000");
		click(dialog, R.id.findpwd_ok_btn);
		assertEquals("手机号码非法", ShadowToast.getTextOfLatestToast());
		// Invalid input must not start the recovery screen.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		String mobile = fresh();
		registered(mobile);
		type(dialog, R.id.findpwd_text, mobile);
		click(dialog, R.id.findpwd_ok_btn);
		UserFindpwdActivity find = next();
		awaitToast("验证码已下发,请留意查看短信");
		// Same choice as above gives a code that is surely wrong.
		type(find, R.id.findpwdCheckcode, "000000".equals(StubServer.lastCode(mobile)) ? "000001" : "000000");
		type(find, R.id.findpwdPwd, "newpwd1");
		click(find, R.id.findpwdBtn);
		awaitToast("验证码错误");
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, (int) AccountHandlerTest.call(cb -> UserHandler.acLogin(mobile, "secret1", cb)).getState());
	}

	/** MainActivity for a fresh logged-in user, switched to its settings page. */
	static MainActivity settings(String mobile) {
		DeskApp.getInstance().setUserInfo(registered(mobile));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.menu_setting);
		return main;
	}

	@Test
	public void j17ChangePasswordFromSettings() {
		String mobile = fresh();
		MainActivity main = settings(mobile);
		click(main, R.id.editpwd);
		UserRepwdActivity repwd = next();
		type(repwd, R.id.editpwd_old, "secret1");
		type(repwd, R.id.editpwd_newpwd, "newpwd1");
		type(repwd, R.id.editpwd_repwd, "newpwd1");
		click(repwd, R.id.editpwdBtn);
		awaitToast("密码修改成功");
		assertTrue(repwd.isFinishing());
		assertEquals(1, (int) AccountHandlerTest.call(cb -> UserHandler.acLogin(mobile, "newpwd1", cb)).getState());
	}

	@Test
	public void changePasswordRefusals() {
		DeskApp.getInstance().setUserInfo(registered(fresh()));
		UserRepwdActivity repwd = Robolectric.buildActivity(UserRepwdActivity.class).setup().get();
		// Rows: old, new, repeat, expected toast; 5-character passwords fail length and a
		// different repeat fails the match check.
		String[][] cases = { { "12345", "newpwd1", "newpwd1", "旧密码长度错误" }, { "secret1", "12345", "12345", "新密码长度错误" },
				{ "secret1", "newpwd1", "newpwd2", "两次密码输入不一致" } };
		for (String[] c : cases) {
			type(repwd, R.id.editpwd_old, c[0]);
			type(repwd, R.id.editpwd_newpwd, c[1]);
			type(repwd, R.id.editpwd_repwd, c[2]);
			click(repwd, R.id.editpwdBtn);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// The new field keeps newpwd1 from the last row and the repeat now matches, so only the
		// old password is wrong and the server refuses it.
		type(repwd, R.id.editpwd_old, "wrongpw");
		type(repwd, R.id.editpwd_repwd, "newpwd1");
		click(repwd, R.id.editpwdBtn);
		awaitToast("原密码错误");
		assertTrue(!repwd.isFinishing());
	}

	@Test
	public void j18PersonalCenterFromGuideMenu() {
		DeskApp.getInstance().setUserInfo(registered(fresh()));
		GuideActivity guide = guide();
		RoboMenu menu = new RoboMenu(guide);
		// Builds the options menu by hand and selects its second item, which opens the personal
		// center.
		guide.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		guide.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(1));
		UserPanelActivity panel = next();
		// buttons[i] must open the screen named in opens[i].
		int[] buttons = { R.id.user_myschools, R.id.user_myserects, R.id.user_mycares, R.id.user_editpwd };
		String[] opens = { ".UserMySchoolActivity", ".MySecretsActivity", ".UserMyCaresActivity", ".UserRepwdActivity" };
		for (int i = 0; i < buttons.length; i++) {
			click(panel, buttons[i]);
			assertEquals(opens[i], nextName());
		}
		// notifytype 101 makes the panel forward straight to the cares screen.
		Intent cares = new Intent(guide, UserPanelActivity.class).putExtra("notifytype", 101);
		Robolectric.buildActivity(UserPanelActivity.class, cares).setup();
		assertEquals(".UserMyCaresActivity", nextName());
		// notifytype 102 with sid 1 makes the panel fetch post 1 and open a viewer with it; the
		// fetch is asynchronous, hence idleUntil.
		Intent secret = new Intent(guide, UserPanelActivity.class).putExtra("notifytype", 102).putExtra("sid", 1L);
		Robolectric.buildActivity(UserPanelActivity.class, secret).setup();
		Intent[] view = new Intent[1];
		// Assigning inside the lambda keeps the intent, since getNextStartedActivity consumes it.
		idleUntil(() -> (view[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(1L, (long) ((com.lanlavel.models.DeskSecretsInfo) view[0].getSerializableExtra("SECRET_INFO")).getId());
		click(panel, R.id.exitBtn);
		click(ShadowDialog.getLatestDialog(), R.id.alertdialog_ok_btn);
		// Runs work posted within 700 ms, which the logout needs before its results show.
		later(700);
		assertTrue(panel.isFinishing());
		assertEquals(true, shadowOf(panel).getResultIntent().getBooleanExtra("loginout", false));
		// Default -1 proves the key was reset to 0, not removed; the password likewise becomes an
		// empty string.
		assertEquals(0, prefs().getLong("uid", -1));
		assertEquals("", prefs().getString("password", null));
	}

	@Test
	public void j19LogoutFromSettingsLeadsToGuide() {
		MainActivity main = settings(fresh());
		click(main, R.id.exitBtn);
		click(ShadowDialog.getLatestDialog(), R.id.alertdialog_ok_btn);
		later(700);
		assertEquals(0, prefs().getLong("uid", -1));
		assertEquals("", prefs().getString("username", null));
		// Logout restarts at the splash with loginout true, and the splash then opens the guide.
		Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(true, splash.getBooleanExtra("loginout", false));
		Robolectric.buildActivity(SplashActivity.class, splash).setup();
		assertEquals(".GuideActivity", nextName());
	}
}
