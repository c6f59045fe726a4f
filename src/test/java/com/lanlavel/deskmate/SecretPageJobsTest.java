/*
 * Exercises a secret's detail page, a school's secret list, a cared name's list and the direction
 * dialog, under Robolectric and against the backend. Static helpers register users, join schools
 * and post secrets and comments through UserHandler and DeskHandler. The user stored in DeskApp
 * decides who acts, so any helper that switches users leaves the last one logged in. Activities
 * are built one by one, and each result is passed back by hand with receiveResult. Rows are read
 * from the adapters or from a measured and laid-out ListView.
 */
package com.lanlavel.deskmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.lanlavel.common.AppContent;
import com.lanlavel.core.DeskHandler;
import com.lanlavel.core.UserHandler;
import com.lanlavel.models.DeskCarersInfo;
import com.lanlavel.models.DeskCommentsInfo;
import com.lanlavel.models.DeskMembersInfo;
import com.lanlavel.models.DeskMyschoolsInfo;
import com.lanlavel.models.DeskSecretsInfo;
import com.lanlavel.models.SearchCondition;
import com.lanlavel.tools.DirecDialog;
import com.lanlavel.tools.ShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

/** J6 a secret's page, J9 a school's secrets, J10 a cared name's secrets, J29 the direction dialog. */
public class SecretPageJobsTest extends AppTest {

	/**
	 * phone is static, so numbers keep counting across tests. The first user is 13655550001, and
	 * the fixed 13655559999 registered in j29 is reached only after 9999 users.
	 */
	private static int phone;

	static DeskMembersInfo newUser() {
		String mobile = String.format("1365555%04d", ++phone);
		AccountHandlerTest.call(cb -> UserHandler.acRegister(mobile, "123456", "", "", cb));
		DeskMembersInfo m = (DeskMembersInfo) AccountHandlerTest.call(cb -> UserHandler.acLogin(mobile, "123456", cb)).getMsg();
		DeskApp.getInstance().setUserInfo(m);
		return m;
	}

	static DeskMyschoolsInfo join(long school, int type, int year, long college) {
		// School and college are sent as strings, and the year gets the 级 suffix: join(11, 1,
		// 2013, 1101) sends "11", "2013级", 1, "1101". The created membership is returned.
		return (DeskMyschoolsInfo) AccountHandlerTest.call(cb -> DeskHandler.createMyschool("" + school, year + "级", type, "" + college, cb)).getMsg();
	}

	static void post(DeskMyschoolsInfo m, String... texts) {
		for (String text : texts) {
			DeskSecretsInfo s = new DeskSecretsInfo();
			s.setMyschoolId(m.getId());
			// Every secret is posted with action type 2 and an empty deskmate name; a reply state
			// of 1 is required, otherwise the test fails at once.
			s.setActionType(2);
			s.setWhisper(text);
			s.setDeskmateName("");
			assertEquals(1, (int) AccountHandlerTest.call(cb -> DeskHandler.createSecret(s, cb)).getState());
		}
	}

	/** Each user in turn comments on the list's first secret; the last one stays logged in. Returns the first comment's id. */
	static long comments(SchoolSecretsActivity list, DeskMembersInfo... users) {
		long first = 0;
		for (DeskMembersInfo u : users) {
			DeskApp.getInstance().setUserInfo(u);
			// The comment goes on rows(list).get(0), so the list must already be loaded, which
			// school() makes sure of.
			DeskCommentsInfo c = (DeskCommentsInfo) AccountHandlerTest.call(cb -> DeskHandler.createComment("评论" + u.getId(), rows(list).get(0).getId(), cb)).getMsg();
			// first starts at 0 and is set only once, so it keeps the id of the first comment,
			// provided ids are never 0.
			first = first == 0 ? c.getId() : first;
		}
		return first;
	}

	static SchoolSecretsActivity school(Intent i) {
		SchoolSecretsActivity a = Robolectric.buildActivity(SchoolSecretsActivity.class, i).setup().get();
		// Waits for both the adapter to exist and it to hold a row, because the adapter is created
		// only when the first reply comes in.
		idleUntil(() -> a.secretsFragment.sAdapter != null && a.secretsFragment.sAdapter.getCount() > 0);
		return a;
	}

	static SchoolSecretsActivity mine(DeskMyschoolsInfo m) {
		return school(new Intent().putExtra("myschooltype", "mine").putExtra("schoolinfo", m));
	}

	static List<DeskSecretsInfo> rows(SchoolSecretsActivity a) {
		return a.secretsFragment.sAdapter.listItem;
	}

	/** Taps the first secret's text; the detail page it starts, once its comments are in. */
	static DeskViewActivity open(SchoolSecretsActivity a, int comments) {
		ListView lv = a.secretsFragment.actualListView;
		// Position getHeaderViewsCount is the first data row past the list headers; tapping its
		// text starts DeskViewActivity.
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.itemwhisper).performClick();
		DeskViewActivity d = Robolectric.buildActivity(DeskViewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// Waiting for the given comment count ensures that row() later finds bound comment rows.
		idleUntil(() -> d.adapter.getCount() == comments);
		return d;
	}

	/** The on-screen row of comment i. */
	static View row(DeskViewActivity d, int i) {
		ListView l = d.actualListView;
		// A ListView creates child views only after measure and layout. At 720 by 4000 pixels all
		// the comment rows used here fit on screen.
		l.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 720, 4000);
		// Children are counted from the first visible position: with one header and nothing
		// scrolled, comment 1 is child 2.
		return l.getChildAt(l.getHeaderViewsCount() + i - l.getFirstVisiblePosition());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Picks item pos of the list dialog on top. */
	static void pick(int pos) {
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.item_public_list)).performItemClick(null, pos, 0);
	}

	/** The secret's "more" popup: 0 share, 1 remove, 2 delete (own) or report. */
	static void more(DeskViewActivity d, int pos) {
		d.findViewById(R.id.itemmore).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.poplist))
				.performItemClick(null, pos, 0);
	}

	static Menu menu(Activity a) {
		Menu menu = new MenuBuilder(a);
		// onCreatePanelMenu fills a fresh MenuBuilder as the action bar would, so items can be
		// found by id and passed to onMenuItemSelected.
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	/** Picks a "更多学校" scope; true when the reloaded list is not empty and all in scope. */
	static boolean scope(SchoolSecretsActivity a, Menu menu, int id, Predicate<DeskSecretsInfo> in) {
		// Selecting a scope reloads the list; the wait for a non-empty list stops allMatch from
		// passing trivially on an empty list.
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
		idleUntil(() -> !rows(a).isEmpty());
		return rows(a).stream().allMatch(in);
	}

	@Test
	public void j6DetailShowsCommentsTakesOneAndALikeAndHandsTheChangeBack() {
		DeskMembersInfo other = newUser(), me = newUser();
		DeskMyschoolsInfo m = join(11, 1, 2013, 1101);
		post(m, "详情页的校话");
		SchoolSecretsActivity list = mine(m);
		comments(list, other, other, me);
		DeskViewActivity d = open(list, 3);
		assertEquals("浦江财经大学 会计学院2013级", text(d, R.id.itemschool) + " " + text(d, R.id.itemcollege));
		// Row 1 is the second comment, which carries floor 2楼.
		assertEquals("2楼 评论" + other.getId(), text(row(d, 1), R.id.comment_floor) + " " + text(row(d, 1), R.id.comment_msg));

		d.findViewById(R.id.deskview_send).performClick();
		// With an empty box, sending only shows a toast and the comment count stays at 3.
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.deskview_comment)).setText("我的评论");
		d.findViewById(R.id.deskview_send).performClick();
		idleUntil(() -> d.adapter.getCount() == 4);
		// The new comment takes floor 4, and the header's comment count follows it to 4.
		assertEquals("4楼 4", text(row(d, 3), R.id.comment_floor) + " " + text(d, R.id.itemcomment));
		d.findViewById(R.id.itemparise_btn).performClick();
		idleUntil(() -> "1".equals(text(d, R.id.itemparise)));

		// The back key sets the activity's result with the changed secret; it is then passed to
		// the list, whose first row must show 4 comments and 1 like.
		d.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		shadowOf(list).receiveResult(new Intent(list, DeskViewActivity.class), shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals(4, rows(list).get(0).getCommentCount());
		assertEquals(1, rows(list).get(0).getPraiseCount());
	}

	@Test
	public void j6CommentLikeUnlikeReportDelete() {
		DeskMembersInfo a = newUser(), b = newUser(), me = newUser();
		DeskMyschoolsInfo m = join(12, 1, 2014, 1201);
		post(m, "评论操作");
		SchoolSecretsActivity list = mine(m);
		long first = comments(list, a, b, me), sid = rows(list).get(0).getId();
		DeskViewActivity d = open(list, 3);
		d.com_praise = ",1" + first + ","; // liked before: a comment and a secret whose ids end in these ids
		d.desk_praise = ",1" + sid + ",";
		for (int i = 0; i < 2; i++) { // like, then unlike: by the heart, then by the long-press menu
			row(d, 0).findViewById(R.id.comment_parise_btn).performClick();
			idleUntil(() -> "1".equals(text(row(d, 0), R.id.comment_parise)));
			if (i == 0)
				row(d, 0).findViewById(R.id.comment_parise_btn).performClick();
			else {
				row(d, 0).performLongClick();
				pick(0); // 取消喜欢
			}
			idleUntil(() -> "0".equals(text(row(d, 0), R.id.comment_parise)));
			// After a like followed by an unlike, the stored com_praise must equal the seeded
			// string exactly, so the toggle adds and then removes only its own entry and leaves
			// the look-alike one.
			assertEquals(",1" + first + ",", CareSettingJobsTest.prefs().getString("com_praise", ""));
		}
		d.findViewById(R.id.itemparise_btn).performClick();
		idleUntil(() -> "1".equals(text(d, R.id.itemparise)));
		d.findViewById(R.id.itemparise_btn).performClick();
		idleUntil(() -> "0".equals(text(d, R.id.itemparise)));
		// The same check for secrets: liking and unliking leave desk_praise as seeded.
		assertEquals(",1" + sid + ",", CareSettingJobsTest.prefs().getString("desk_praise", ""));
		row(d, 1).performLongClick();
		pick(1); // 举报 b's
		idleUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		row(d, 2).performLongClick();
		pick(2); // 删除 my own
		// Deleting replaces the row's text right away, with no reload of the list.
		idleUntil(() -> "该评论已删除或举报".equals(text(row(d, 2), R.id.comment_msg)));

		DeskViewActivity again = open(list, 3); // a's stays; b's is withheld from me, mine from all
		assertEquals("评论" + a.getId(), text(row(again, 0), R.id.comment_msg));
		assertEquals("该评论已删除或举报", text(row(again, 1), R.id.comment_msg));
		assertEquals("该评论已删除或举报", text(row(again, 2), R.id.comment_msg));
	}

	@Test
	public void j6SecretShareDeleteOwnReportOthers() {
		newUser();
		DeskMyschoolsInfo m = join(13, 1, 2015, 1301);
		post(m, "另一条", "留给举报", "留给删除");
		SchoolSecretsActivity list = mine(m);
		// Item 0 of the more popup opens a ShareDialog; a fresh detail page is then opened for the
		// delete.
		more(open(list, 0), 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
		DeskViewActivity d = open(list, 0);
		more(d, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_ok_btn).performClick(); // 确认删除
		idleUntil(d::isFinishing);
		shadowOf(list).receiveResult(new Intent(list, DeskViewActivity.class), shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		// The list showed the last post, 留给删除, first; once it is deleted, 留给举报 comes first.
		assertEquals("留给举报", rows(list).get(0).getWhisper());

		newUser();
		// A second user joins the same school in a different year, opens the top secret, 留给举报, and
		// reports it.
		d = open(mine(join(13, 1, 2016, 1301)), 0);
		more(d, 2);
		pick(0); // 人身攻击
		idleUntil(d::isFinishing);
		// A third user's list then starts at 另一条, so the reported secret is no longer listed.
		assertEquals("另一条", rows(mine(join(13, 1, 2017, 1301))).get(0).getWhisper());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the downloaded avatar as the start command does
	public void j6HeaderColoursActionGifAndAvatars() {
		DeskMembersInfo a = newUser(), b = newUser();
		newUser();
		DeskMyschoolsInfo m = join(14, 1, 2013, 1401);
		post(m, "有动作的校话");
		SchoolSecretsActivity list = mine(m);
		comments(list, a, b);
		DeskViewActivity d = open(list, 2);
		View name = d.findViewById(R.id.itemschool);
		assertEquals(0xff2e7d32, ((ColorDrawable) ((View) name.getParent()).getBackground()).getColor()); // actionBgurl, isColor
		assertEquals(0xffffffff, ((TextView) name).getCurrentTextColor()); // textcolor "1FFFFFF"

		// The action GIF is shown once its drawable loads, then hidden. The loop advances the
		// clock by up to 20 × 500 ms, that is 10 seconds, and stops as soon as the GIF is hidden.
		idleUntil(() -> d.gf1 != null && d.gf1.getDrawable() != null);
		for (int i = 0; i < 20 && d.gf1.getVisibility() == View.VISIBLE; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, d.gf1.getVisibility());

		int odd = a.getId() % 2 == 1 ? 0 : 1; // odd ids name a bundled uhead/N, even ones an uploaded file
		// The bundled picture number is (id - 1) % 150 + 1: an id of 7 gives 7, and an id of 152
		// gives 2.
		long n = ((odd == 0 ? a : b).getId() - 1) % 150 + 1;
		// Comments are posted by a and then b, so row 0 is a's and row 1 is b's; odd picks the row
		// of whichever of them has the odd id.
		ImageView bundled = (ImageView) row(d, odd).findViewById(R.id.comment_avatar);
		assertEquals((int) AppContent.picHashMap().get((int) n), shadowOf(bundled.getDrawable()).getCreatedFromResId());
		idleUntil(() -> { // downloaded (looked up each time: the list may rebind its rows)
			ImageView uploaded = (ImageView) row(d, 1 - odd).findViewById(R.id.comment_avatar);
			return uploaded.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) uploaded.getDrawable()).getBitmap().getWidth() == 64;
		});
	}

	@Test
	public void j9SchoolScopesReloadAndAPostShows() {
		// Three users post in school 15 with (college, year) of (1501, 2015), (1502, 2015) and
		// (1501, 2016), and the reader joins 1501/2015. The whole school then has at least 3
		// secrets, college 1501 at least 2, the year 2015 at least 2, and college 1501 in 2015 at
		// least 1.
		for (int[] s : new int[][] { { 1501, 2015 }, { 1502, 2015 }, { 1501, 2016 } }) {
			newUser();
			post(join(15, 1, s[1], s[0]), "岭南");
		}
		newUser();
		SchoolSecretsActivity a = mine(join(15, 1, 2015, 1501));
		Menu menu = menu(a);
		assertTrue(scope(a, menu, 9, s -> s.getSchoolId() == 15) && rows(a).size() >= 3);
		assertTrue(scope(a, menu, 10, s -> s.getCollegeId() == 1501) && rows(a).size() >= 2);
		assertTrue(scope(a, menu, 11, s -> s.getSchoolId() == 15 && s.getEntrance() == 2015) && rows(a).size() >= 2);
		assertTrue(scope(a, menu, 12, s -> s.getCollegeId() == 1501 && s.getEntrance() == 2015));

		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0)); // 校话
		Intent write = shadowOf(a).getNextStartedActivity();
		ActivityController<NewSecrectActivity> nc = Robolectric.buildActivity(NewSecrectActivity.class, write);
		shadowOf(nc.get()).setCurrentFocus(new View(a)); // Robolectric tracks no focused view itself
		NewSecrectActivity n = nc.setup().get();
		Menu send = menu(n);
		n.msgEditText.setText("发到自己学校");
		// Item 101 of the new secret's menu sends the text; success finishes the activity with a
		// result.
		n.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, send.findItem(101));
		idleUntil(n::isFinishing);
		shadowOf(a).receiveResult(write, shadowOf(n).getResultCode(), shadowOf(n).getResultIntent());
		// Once the result is passed back, the list reloads with the new secret first.
		idleUntil(() -> "发到自己学校".equals(rows(a).get(0).getWhisper()));
	}

	@Test
	public void j9SchoolNotJoinedFromSearchKeepsItsYear() {
		for (int year : new int[] { 2015, 2016 }) {
			newUser();
			post(join(16, 1, year, 1601), "东海");
		}
		// The chooser gets type 1 and year 2015, so the school it opens carries that year even
		// though the user has not joined it.
		ChooseSchoolActivity c = Robolectric.buildActivity(ChooseSchoolActivity.class,
				new Intent().putExtra("schooltype", 1).putExtra("schoolyear", 2015)).setup().get();
		((EditText) c.findViewById(R.id.choose_school_name)).setText("东海");
		c.findViewById(R.id.choose_school_btn).performClick();
		idleUntil(() -> c.adapter.getCount() > 0);
		ListView found = (ListView) c.findViewById(android.R.id.list);
		c.adapter.getView(0, null, found).findViewById(R.id.cho_school_show).performClick(); // 查看
		Intent shown = shadowOf(c).getNextStartedActivity();
		SchoolSecretsActivity a = school(shown);
		Predicate<DeskSecretsInfo> that = s -> s.getSchoolId() == 16 && s.getEntrance() == 2015;
		// Opened from search, the list shows only school 16's secrets from 2015.
		assertTrue(rows(a).stream().allMatch(that));
		Menu menu = menu(a);
		// Scope 9 also brings in the 2016 secret, so `that` no longer holds, while every row still
		// belongs to school 16.
		assertTrue(!scope(a, menu, 9, that) && rows(a).stream().allMatch(s -> s.getSchoolId() == 16));
		assertTrue(scope(a, menu, 12, that)); // 东海交通大学2015级
		SecretsActivity plain = Robolectric.buildActivity(SecretsActivity.class, new Intent().putExtra("schoolinfo", shown.getSerializableExtra("schoolinfo"))).setup().get();
		idleUntil(() -> plain.secretsAdapter.getCount() > 0); // no myschooltype: a school not joined
	}

	@Test
	public void j10CaredNameListsItsSecretsAndClearsTheNewCount() {
		DeskMembersInfo me = newUser();
		AccountHandlerTest.call(cb -> UserHandler.createCare("阿强", cb));
		newUser();
		// Of the two secrets posted by another user, only the first contains the cared name.
		post(join(18, 2, 2016, 0), "阿强，操场见", "没有提到谁");
		DeskApp.getInstance().setUserInfo(me);
		UserMyCaresActivity cares = Robolectric.buildActivity(UserMyCaresActivity.class).setup().get();
		ListView cl = (ListView) cares.findViewById(android.R.id.list);
		int first = cl.getHeaderViewsCount();
		// The cares row shows +1 for the one new matching secret, and this count is loaded
		// asynchronously.
		idleUntil(() -> text(cl.getAdapter().getView(first, null, cl), R.id.user_care_fade).equals("+1"));
		cl.getAdapter().getView(first, null, cl).findViewById(R.id.user_care_name).performClick();

		SecretsActivity s = Robolectric.buildActivity(SecretsActivity.class, shadowOf(cares).getNextStartedActivity()).setup().get();
		idleUntil(() -> s.secretsAdapter.getCount() > 0);
		// Only the secret that mentions the name is listed.
		assertEquals(1, s.secretsAdapter.getCount());
		assertEquals("阿强，操场见", s.secretsAdapter.listItem.get(0).getWhisper());
		ListView lv = s.actualListView; // a comment added on the secret's page shows in the row's count
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.itemwhisper).performClick();
		Intent open = shadowOf(s).getNextStartedActivity();
		Parcel parcel = Parcel.obtain(); // as on a device, the page gets its own copy of the secret
		open.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		DeskViewActivity d = Robolectric.buildActivity(DeskViewActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
		((EditText) d.findViewById(R.id.deskview_comment)).setText("我看到了");
		d.findViewById(R.id.deskview_send).performClick();
		idleUntil(() -> d.adapter.getCount() == 1);
		d.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		shadowOf(s).receiveResult(open, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		// The comment count comes back through the result, even though the detail page worked on
		// its own parcelled copy.
		assertEquals(1, (int) s.secretsAdapter.listItem.get(0).getCommentCount());
		Object after = AccountHandlerTest.call(cb -> UserHandler.getMyCares(cb)).getMsg();
		// Viewing the list resets the name's new-secret count on the server to 0.
		assertEquals(0, (long) ((DeskCarersInfo) ((List<?>) after).get(0)).getFadeNewCount());
	}

	@Test
	public void j10JoinTheSchoolOfTheList() {
		newUser();
		DeskMyschoolsInfo m = join(20, 3, 2017, 0);
		post(m, "锦城初中");
		newUser();
		SecretsActivity a = Robolectric.buildActivity(SecretsActivity.class,
				new Intent().putExtra("myschooltype", "notmine").putExtra("schoolinfo", m)).setup().get();
		idleUntil(() -> a.secretsAdapter.getCount() > 0);
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(a).getItem(0)); // 校话
		assertEquals("是否加入当前学校?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alertdialog_text));
		ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_ok_btn).performClick();
		idleUntil(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(NewSecrectActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		Object joined = AccountHandlerTest.call(cb -> DeskHandler.getMySchools(new SearchCondition(), cb)).getMsg();
		// After the join, the user's first membership on the server is school 20.
		assertEquals(20, (long) ((DeskMyschoolsInfo) ((List<?>) joined).get(0)).getSchoolId());
	}

	@Test
	public void j29DirectionDialogOnceAfterRegistering() {
		GuideActivity g = Robolectric.buildActivity(GuideActivity.class).setup().get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) g.findViewById(R.id.guide_pager);
		// The register button is used on the last guide page, which the pager is moved to here.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		g.findViewById(R.id.guide_register).performClick();
		Intent reg = shadowOf(g).getNextStartedActivity();
		UserRegisterActivity r = Robolectric.buildActivity(UserRegisterActivity.class, reg).setup().get();
		((EditText) r.findViewById(R.id.registerUsername)).setText("13655559999");
		((EditText) r.findViewById(R.id.registerPwd)).setText("123456");
		r.findViewById(R.id.registerBtn).performClick();
		idleUntil(r::isFinishing);
		// Registration finishes with a result; when GuideActivity receives it, it starts
		// MainActivity.
		shadowOf(g).receiveResult(reg, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		Intent main = shadowOf(g).getNextStartedActivity();
		Robolectric.buildActivity(MainActivity.class, main).setup();
		Robolectric.buildActivity(MainActivity.class, main).setup(); // opened again later
		// Across both launches built from the same intent, exactly one DirecDialog was shown.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof DirecDialog).count());
	}
}
