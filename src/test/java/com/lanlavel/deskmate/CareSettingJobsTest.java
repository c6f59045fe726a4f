/*
 * Drives the cares list, the about/settings page, the update check and the suggestion form through
 * real activities against the stub server. Each test logs in with its own mobile number, so
 * accounts and cares from other tests never mix. The helpers chain together: logIn puts the member
 * in DeskApp, openCares walks from the user panel to the cares page and waits for its load, row
 * and care inflate one adapter row so its buttons can be clicked, and ok fills and confirms the
 * latest MyAlertDialog. Update tests depend on the update_time preference and on the stub server's
 * latest version, which one test changes and restores.
 */
package com.lanlavel.deskmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanlavel.common.MyDateUtil;
import com.lanlavel.common.SharedPreferencesUtils;
import com.lanlavel.core.DeskHandler;
import com.lanlavel.core.UserHandler;
import com.lanlavel.models.DeskMembersInfo;
import com.lanlavel.models.DeskMyschoolsInfo;
import com.lanlavel.models.DeskSecretsInfo;
import com.lanlavel.tools.AboutDialog;
import com.lanlavel.tools.MyAlertDialog;
import com.lanlavel.tools.UpdateManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J20 cares, J21 settings, J22 the daily update check, J23 suggest. */
public class CareSettingJobsTest extends AppTest {

	static void logIn(String mobile) {
		// The register reply is ignored, so a number that is already registered still goes on to
		// log in.
		AccountHandlerTest.call(cb -> UserHandler.acRegister(mobile, "secret1", "", "", cb));
		// The login reply's message is the member record; storing it in DeskApp is what makes the
		// pages treat the user as logged in.
		DeskApp.getInstance().setUserInfo((DeskMembersInfo) AccountHandlerTest.call(cb -> UserHandler.acLogin(mobile, "secret1", cb)).getMsg());
	}

	static SharedPreferences prefs() {
		return SharedPreferencesUtils.appSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Checks the intent the source activity started, then builds the target from that same
		// intent so its extras reach it.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(expected, i).setup().get();
	}

	static UserMyCaresActivity openCares() {
		Activity panel = Robolectric.buildActivity(UserPanelActivity.class).setup().get();
		panel.findViewById(R.id.user_mycares).performClick();
		UserMyCaresActivity cares = next(panel, UserMyCaresActivity.class);
		// Slot 0 shows "加载中..." until the server's list has been applied, so waiting on it means
		// the rows hold real cares.
		idleUntil(() -> !cares.listItem.get(0).getCareName().equals("加载中..."));
		return cares;
	}

	static FrameLayout row(UserMyCaresActivity cares, int pos) {
		// getView with no recycled view inflates a fresh row; adding it to a parent lets
		// findViewById reach its buttons.
		FrameLayout row = new FrameLayout(cares);
		row.addView(cares.adapter.getView(pos, null, row));
		return row;
	}

	static Button care(UserMyCaresActivity cares, int pos) {
		return (Button) row(cares, pos).findViewById(R.id.user_care_name);
	}

	/** Types the text (null: leaves it) into the latest dialog and taps its OK button. */
	static void ok(String text) {
		// The cast fails if the latest dialog is anything other than a MyAlertDialog, which also
		// checks that the right dialog opened.
		MyAlertDialog dialog = (MyAlertDialog) ShadowDialog.getLatestDialog();
		if (text != null)
			dialog.editText.setText(text);
		dialog.findViewById(R.id.alertdialog_ok_btn).performClick();
	}

	static String dialogTitle() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_title)).getText().toString();
	}

	@Test
	public void caresAddNameThenSecretsNamingItShowAndOpen() {
		logIn("13800070001");
		UserMyCaresActivity cares = openCares();
		// The list always offers five slots, filled or not.
		assertEquals(5, cares.adapter.getCount());
		care(cares, 0).performClick();
		ok(" "); // no name: the slot stays a placeholder, nothing is sent
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyAlertDialog);
		care(cares, 0).performClick();
		ok("阿七");
		// State 1 marks a filled slot; it changes only after the server has accepted the new care.
		idleUntil(() -> cares.listItem.get(0).getState() == 1);
		assertEquals("试试长按,可编辑删除", ShadowToast.getTextOfLatestToast());
		long careId = cares.listItem.get(0).getId();
		assertTrue(careId > 0);

		// a secret naming the care is posted afterwards
		DeskMyschoolsInfo school = (DeskMyschoolsInfo) AccountHandlerTest.call(cb -> DeskHandler.createMyschool("1", "2013级", 1, "101", cb)).getMsg();
		DeskSecretsInfo secret = new DeskSecretsInfo();
		secret.setMyschoolId(school.getId());
		secret.setActionType(1);
		secret.setDeskmateName("");
		secret.setWhisper("阿七今天在图书馆");
		String sid = AccountHandlerTest.call(cb -> DeskHandler.createSecret(secret, cb)).getMsg().toString();

		// A fresh activity reloads from the server; the asserts below expect the row to report one
		// matching secret in total and one new one.
		UserMyCaresActivity again = openCares();
		FrameLayout first = row(again, 0);
		assertEquals("1:阿七", ((Button) first.findViewById(R.id.user_care_name)).getText().toString());
		assertEquals("1", ((TextView) first.findViewById(R.id.user_care_fade_all)).getText().toString());
		assertEquals("+1", ((TextView) first.findViewById(R.id.user_care_fade)).getText().toString());
		first.findViewById(R.id.user_care_name).performClick();
		Intent open = shadowOf(again).getNextStartedActivity();
		assertEquals(SecretsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("mycares", open.getStringExtra("myschooltype"));
		// The message is read through Double so that both "12" and "12.0" become 12 and match the
		// extra.
		assertEquals(String.valueOf((long) Double.parseDouble(sid)), open.getStringExtra("sercetids"));
		assertEquals(careId, open.getLongExtra("careid", 0));
		// Opening the care's secrets clears its new count.
		assertEquals(0L, (long) again.listItem.get(0).getFadeNewCount());
	}

	@Test
	public void careLongPressRenamesOrDeletesAndLoggedOutUserLogsInFirst() {
		// No one has logged in yet in this test, so the page sends the user to log in and closes
		// itself.
		Activity loggedOut = Robolectric.buildActivity(UserMyCaresActivity.class).setup().get();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
		assertTrue(loggedOut.isFinishing());

		logIn("13800070002");
		UserMyCaresActivity cares = openCares();
		care(cares, 0).performClick();
		ok("小李");
		idleUntil(() -> cares.listItem.get(0).getState() == 1);
		// Long press opens a name dialog; the first ok gives the new name and the second confirms
		// the rename shown in the text.
		care(cares, 0).performLongClick();
		ok("小王");
		assertEquals("修改「小李」为「小王」?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_text)).getText().toString());
		ok(null);
		idleUntil(() -> cares.listItem.get(0).getCareName().equals("小王"));
		// A second cares page is built to check the server's copy, not only the local list.
		assertEquals("小王", openCares().listItem.get(0).getCareName());
		care(cares, 0).performLongClick();
		// An empty name turns the long press into a delete; after confirming, the slot goes back
		// to state 0 and the "点击快速新增" placeholder.
		ok("");
		ok(null);
		idleUntil(() -> cares.listItem.get(0).getState() == 0);
		assertEquals("点击快速新增", cares.listItem.get(0).getCareName());
		assertEquals(0, (int) openCares().listItem.get(0).getState());
	}

	@Test
	public void settingsRateContactVersionAndUpdateOffer() {
		// A far-future update_time keeps the automatic daily check from firing at launch, so the
		// only update dialog is the one the tap opens.
		prefs().edit().putLong("update_time", Long.MAX_VALUE).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu_setting).performClick();
		// Idles so the settings view is in place before its buttons are looked up.
		shadowOf(main.getMainLooper()).idle();
		main.findViewById(R.id.about_score).performClick();
		assertEquals("market://details?id=com.lanlavel.deskmate", shadowOf(main).getNextStartedActivity().getDataString());
		main.findViewById(R.id.about_contact).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
		assertEquals("当前版本:v1.0", ((TextView) main.findViewById(R.id.about_version)).getText().toString());

		main.findViewById(R.id.about_update).performClick();
		// The stub server reports 1.1 as latest unless a test changes it, so the app offers an
		// update over its own v1.0.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MyAlertDialog);
		assertEquals("新的版本1.1", dialogTitle());
		ok(null);
		// OK on the offer opens the download address for that version in a VIEW intent.
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().endsWith("/download/1.1"));
	}

	@Test
	public void rateWithoutAnAppStoreSaysSo() {
		Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// With checkActivities on, starting an intent that no activity resolves fails, which is
		// how a device without an app store behaves.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		about.findViewById(R.id.about_score).performClick();
		assertEquals("没有找到对应的应用市场", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void currentVersionToastsOnlyWhenTheUserAsked() {
		// Making the server's latest match the app's version; the finally block restores 1.1
		// because the server is shared by all tests.
		StubServer.setLatestVersion("1.0");
		try {
			Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
			about.findViewById(R.id.about_update).performClick();
			idleUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
			// Cleared so the silence of the automatic check can be told apart from the earlier
			// toast.
			ShadowToast.reset();
			prefs().edit().putLong("update_time", 0).commit();
			new UpdateManager(about).loadUpdate();
			// loadUpdate wrote update_time before sending; the reply's handler writes it again (cacleDown)
			prefs().edit().putLong("update_time", 0).commit();
			// Waits until the reply handler has written the next check time past the current date,
			// meaning the reply was processed.
			idleUntil(() -> prefs().getLong("update_time", 0) > MyDateUtil.getCurrentDateLong());
			assertNull(ShadowToast.getTextOfLatestToast());
		} finally {
			StubServer.setLatestVersion("1.1");
		}
	}

	@Test
	public void homeFeedChecksForUpdateOncePerDay() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MyAlertDialog);
		assertEquals("新的版本1.1", dialogTitle());
		// After the automatic check the next one is set more than 86000 past getCurrentDateLong,
		// so loadUpdate refuses to run again today.
		assertTrue(prefs().getLong("update_time", 0) > MyDateUtil.getCurrentDateLong() + 86000);
		assertFalse(new UpdateManager(main).loadUpdate());
	}

	@Test
	public void suggestRefusesEmptyThenSendsAndCloses() {
		prefs().edit().putLong("update_time", Long.MAX_VALUE).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu_suggest).performClick();
		SuggestActivity suggest = next(main, SuggestActivity.class);
		// An empty suggestion is refused with a toast and the page stays open.
		suggest.findViewById(R.id.suggest_btn).performClick();
		assertEquals("请填写您的意见", ShadowToast.getTextOfLatestToast());
		assertFalse(suggest.isFinishing());
		((EditText) suggest.findViewById(R.id.suggest_content)).setText("希望加夜间模式");
		((EditText) suggest.findViewById(R.id.suggest_contact)).setText("qq 12345");
		suggest.findViewById(R.id.suggest_btn).performClick();
		// With content and contact filled, the page finishes only after the server accepted the
		// suggestion.
		idleUntil(suggest::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}
}
