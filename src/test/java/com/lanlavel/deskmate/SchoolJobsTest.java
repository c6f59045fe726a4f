/*
 * Walks the school-joining screens and the my-schools list against the backend, with Robolectric.
 * Each test logs in a fresh user, builds the activities one by one, and taps views. Because the
 * activities are built separately, each one's result code and intent are passed back by hand with
 * receiveResult on the same request intent. List dialogs and toasts are read through ShadowDialog
 * and ShadowToast. Waits on replies go through idleUntil, with the condition that marks the reply
 * as handled.
 */
package com.lanlavel.deskmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lanlavel.core.DeskHandler;
import com.lanlavel.core.UserHandler;
import com.lanlavel.models.DeskMembersInfo;
import com.lanlavel.models.DeskMyschoolsInfo;
import com.lanlavel.models.SearchCondition;
import com.lanlavel.tools.MyAlertDialog;
import com.lanlavel.tools.PublicDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** J11 join a school (SearchSchoolActivity, ChooseSchoolActivity), J12 my schools (UserMySchoolFragment). */
public class SchoolJobsTest extends AppTest {

	/**
	 * phones is static, so it counts across every test that runs in this JVM and each call to
	 * newUser gets a mobile number not used before.
	 */
	private static int phones;

	/** Registers and logs in a fresh user, as the login screen stores it. */
	private static void newUser() {
		// %05d pads the counter to five digits, so the first user is 13960000001 and the second is
		// 13960000002.
		String mobile = String.format("139600%05d", ++phones);
		// Only the login reply is used; its getMsg carries the member that is then stored as the
		// current user.
		AccountHandlerTest.call(cb -> UserHandler.acRegister(mobile, "secret1", "", "", cb));
		DeskApp.getInstance().setUserInfo((DeskMembersInfo) AccountHandlerTest.call(cb -> UserHandler.acLogin(mobile, "secret1", cb)).getMsg());
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps the item holding text in the open list dialog (type, year, college). */
	private static void pick(String text) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.item_public_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).equals(text)) {
				// The row view comes from the adapter, so the click listener receives a real view
				// for position i; i is also passed as the row id.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		// Reached only when no adapter item equals text, for example a year that the dialog does
		// not offer.
		throw new AssertionError("no item " + text);
	}

	private static void idleUntilListDialog() {
		// Both checks are needed: a dialog that was dismissed earlier can still be the latest one,
		// and the college list opens only after a result is delivered and the looper runs.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PublicDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	/** Searches by name in ChooseSchoolActivity and waits for the reply. */
	private static void search(ChooseSchoolActivity choose, String name) {
		((EditText) choose.findViewById(R.id.choose_school_name)).setText(name);
		choose.findViewById(R.id.choose_school_btn).performClick();
		// The search shows a dialog while its request runs, and that dialog closing marks the
		// reply as handled; only then is the adapter read.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void joinSchoolFromMySchools() {
		newUser();
		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.menu_myschools).performClick();
		idleUntil(() -> main.findViewById(R.id.myschools_add) != null);
		main.findViewById(R.id.myschools_add).performClick();
		// toSearch is kept so that the same intent can be passed back to MainActivity with
		// receiveResult later in this test.
		ShadowActivity.IntentForResult toSearch = shadowOf(main).getNextStartedActivityForResult();
		SearchSchoolActivity search = open(SearchSchoolActivity.class, toSearch.intent);
		search.findViewById(R.id.searchschYear).performClick();
		pick("2013");
		search.findViewById(R.id.searchschName).performClick();
		Intent toChoose = shadowOf(search).getNextStartedActivityForResult().intent;
		ChooseSchoolActivity choose = open(ChooseSchoolActivity.class, toChoose);
		search(choose, "东湖");
		// Builds a fresh row for the first result with no parent list, which is enough to read its
		// text and click its buttons.
		View row = choose.adapter.getView(0, null, null);
		assertEquals("东湖大学", text(row, R.id.cho_school_btn));
		row.findViewById(R.id.cho_school_show).performClick();
		Intent show = shadowOf(choose).getNextStartedActivity();
		assertEquals(SchoolSecretsActivity.class.getName(), show.getComponent().getClassName());
		// The school's data travels to SchoolSecretsActivity as the Serializable extra schoolinfo;
		// in this data the first match has school id 1.
		assertEquals(1L, (long) ((DeskMyschoolsInfo) show.getSerializableExtra("schoolinfo")).getSchoolId());
		row.findViewById(R.id.cho_school_btn).performClick();
		// ChooseSchoolActivity set its result when its row button was tapped, and
		// SearchSchoolActivity now receives that school. Receiving it opens the college list that
		// is waited on next.
		shadowOf(search).receiveResult(toChoose, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		idleUntilListDialog();
		pick("计算机学院");
		search.findViewById(R.id.searchschBtn).performClick();
		// A successful join finishes SearchSchoolActivity, so isFinishing marks the reply as
		// handled before its started activity and its result are read.
		idleUntil(search::isFinishing);
		// 东湖大学 has secrets, so the join goes straight to posting there
		Intent post = shadowOf(search).getNextStartedActivity();
		assertEquals(NewSecrectActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("东湖大学2013级", post.getStringExtra("schoolname"));
		// Passing the search result to MainActivity makes the my-schools fragment reload, and the
		// wait below ends once the one new membership has arrived.
		shadowOf(main).receiveResult(toSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		idleUntil(() -> main.mySchoolFragment.listItem.size() == 1);
		DeskMyschoolsInfo joined = main.mySchoolFragment.listItem.get(0);
		assertEquals(2013, (int) joined.getEntrance());
		assertEquals("计算机学院", joined.getCollegeName());
		// The posting screen must target the membership just created, so its myschoolid extra
		// equals the id of the joined row.
		assertEquals((long) joined.getId(), post.getLongExtra("myschoolid", 0));
	}

	@Test
	public void emptyMySchoolsLeadToSearchWhichRefusesMissingYearSchoolAndName() {
		newUser();
		MainActivity main = open(MainActivity.class, new Intent());
		// lanlavelFragment handles this menu item, id 1 with the given title, by starting
		// UserMySchoolActivity; its intent is then read back and built.
		main.lanlavelFragment.onOptionsItemSelected(new ActionMenuItem(main, 1, 10, 0, 1, "校话"));
		UserMySchoolActivity mine = open(UserMySchoolActivity.class, shadowOf(main).getNextStartedActivity());
		UserMySchoolFragment fragment = (UserMySchoolFragment) mine.getSupportFragmentManager().findFragmentById(R.id.activity_myschool_layout);
		// The empty-list message is looked up inside the pull-to-refresh list's own view tree, not
		// in the activity.
		TextView empty = (TextView) fragment.mPullRefreshListView.findViewById(R.id.list_text);
		// The message is set only after the empty reply is handled, so the wait also covers
		// loading the list.
		idleUntil(() -> empty.getText().toString().equals("赶紧加入学校，发布校话吧！"));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.myschools_linear).getVisibility());
		empty.performClick();
		SearchSchoolActivity search = open(SearchSchoolActivity.class, shadowOf(mine).getNextStartedActivityForResult().intent);
		search.findViewById(R.id.searchschBtn).performClick();
		// The checks run in a fixed order: year first, then school, so with nothing picked only
		// the year toast appears.
		assertEquals("选择您的入学时间", ShadowToast.getTextOfLatestToast());
		search.findViewById(R.id.searchschYear).performClick();
		pick("2012");
		search.findViewById(R.id.searchschBtn).performClick();
		assertEquals("选择您的学校", ShadowToast.getTextOfLatestToast());
		// The toast is cleared so that the check two lines down proves the college tap raised its
		// own toast, rather than finding the one left by the search button.
		ShadowToast.reset();
		search.findViewById(R.id.searchcollege).performClick();
		assertEquals("选择您的学校", ShadowToast.getTextOfLatestToast());
		search.findViewById(R.id.searchschName).performClick();
		ChooseSchoolActivity choose = open(ChooseSchoolActivity.class, shadowOf(search).getNextStartedActivityForResult().intent);
		choose.findViewById(R.id.choose_school_btn).performClick();
		// An empty name stops the search before any request, so the adapter stays empty.
		assertEquals("请输入学校名称", ShadowToast.getTextOfLatestToast());
		assertEquals(0, choose.adapter.getCount());
	}

	@Test
	public void typeDecidesCollegeRowAndSchoolsAndNoSecretsAsksFirst() throws Exception {
		newUser();
		GuideActivity guide = open(GuideActivity.class, new Intent());
		// From GuideActivity, search is started with a plain startActivity, not for a result, so
		// getNextStartedActivity reads it.
		guide.onOptionsItemSelected(new ActionMenuItem(guide, 0, 0, 0, 0, "搜索学校"));
		SearchSchoolActivity search = open(SearchSchoolActivity.class, shadowOf(guide).getNextStartedActivity());
		View college = search.findViewById(R.id.searchcollege_panel);
		assertEquals(View.VISIBLE, college.getVisibility()); // 大学
		search.findViewById(R.id.searchschType).performClick();
		pick("研究生");
		assertEquals(View.VISIBLE, college.getVisibility());
		// 研究生 searches the universities, 15 a page
		search.findViewById(R.id.searchschName).performClick();
		Intent toChoose = shadowOf(search).getNextStartedActivityForResult().intent;
		// The type picked decides the schooltype extra sent to the chooser: 研究生 sends 6.
		assertEquals(6, toChoose.getIntExtra("schooltype", 0));
		ChooseSchoolActivity choose = open(ChooseSchoolActivity.class, toChoose);
		search(choose, "大学");
		// The first page holds 15 rows, and the next one adds a single row to reach 16.
		assertEquals(15, choose.adapter.getCount());
		PullToRefreshBase<?> list = (PullToRefreshBase<?>) choose.findViewById(R.id.pull_list_school);
		// mOnRefreshListener is private in PullToRefreshBase, so reflection reads it and the test
		// calls onRefresh directly, as a pull gesture would.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener) listener.get(list)).onRefresh(list); // pull up
		idleUntil(() -> choose.adapter.getCount() == 16);
		choose.adapter.getView(3, null, null).findViewById(R.id.cho_school_btn).performClick();
		shadowOf(search).receiveResult(toChoose, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		idleUntilListDialog();
		ListView colleges = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.item_public_list);
		// The college dialog for the chosen university ends with 其他专业 as its last item, after the
		// listed colleges.
		assertEquals("其他专业", colleges.getAdapter().getItem(colleges.getAdapter().getCount() - 1));
		pick("其他专业");
		// 高中 has no colleges and clears the school picked for another type
		search.findViewById(R.id.searchschType).performClick();
		pick("高中");
		assertEquals(View.GONE, college.getVisibility());
		// The school button is reset to its placeholder text, so the chooser must be used again
		// for the new type.
		assertEquals("学校名称", ((Button) search.findViewById(R.id.searchschName)).getText().toString());
		search.findViewById(R.id.searchschName).performClick();
		toChoose = shadowOf(search).getNextStartedActivityForResult().intent;
		ChooseSchoolActivity highSchools = open(ChooseSchoolActivity.class, toChoose);
		// With the high-school type the search term 东湖 高中 returns that school as the first row.
		search(highSchools, "东湖 高中");
		highSchools.adapter.getView(0, null, null).findViewById(R.id.cho_school_btn).performClick();
		shadowOf(search).receiveResult(toChoose, shadowOf(highSchools).getResultCode(), shadowOf(highSchools).getResultIntent());
		search.findViewById(R.id.searchschYear).performClick();
		pick("2010");
		search.findViewById(R.id.searchschBtn).performClick();
		// 东湖第一高中 has no secrets: asked first; declining returns the join
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MyAlertDialog);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否有想说的一些话？", text(ask.getWindow().getDecorView(), R.id.alertdialog_text));
		ask.findViewById(R.id.alertdialog_cancel_btn).performClick();
		// Cancelling the question finishes the search at once with the join already done; the
		// result intent carries result = 1.
		assertTrue(search.isFinishing());
		assertEquals(1, shadowOf(search).getResultIntent().getIntExtra("result", 0));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void mySchoolsListOpenPostAndDeleteByLongPress() {
		newUser();
		// The membership is created through DeskHandler before MainActivity opens: school 2, year
		// 2011级, type 1, college 201. The list therefore shows it on the first load.
		AccountHandlerTest.call(cb -> DeskHandler.createMyschool("2", "2011级", 1, "201", cb));
		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.menu_myschools).performClick();
		UserMySchoolFragment fragment = main.mySchoolFragment;
		idleUntil(() -> fragment.listItem.size() == 1);
		View row = fragment.adapter.getView(0, null, null);
		// The five row fields are joined with spaces so that one assertion checks the name,
		// college, type, year and address together.
		assertEquals("西山大学 数学学院 大学 2011 北京·北京·海淀区", String.join(" ", text(row, R.id.cho_myschool_show),
				text(row, R.id.cho_myschool_college), text(row, R.id.cho_myschool_type), text(row, R.id.cho_myschool_year),
				text(row, R.id.cho_myschool_address)));
		row.findViewById(R.id.cho_myschool_panel).performClick();
		Intent secrets = shadowOf(main).getNextStartedActivity();
		assertEquals(SchoolSecretsActivity.class.getName(), secrets.getComponent().getClassName());
		assertEquals("mine", secrets.getStringExtra("myschooltype"));
		row.findViewById(R.id.cho_myschool_btn).performClick();
		Intent post = shadowOf(main).getNextStartedActivity();
		assertEquals(NewSecrectActivity.class.getName(), post.getComponent().getClassName());
		// Here the posting title joins the school name and year with a hyphen, unlike 东湖大学2013级 in
		// the join path.
		assertEquals("西山大学-2011级", post.getStringExtra("schoolname"));
		row.findViewById(R.id.cho_myschool_panel).performLongClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// A long press on the row asks for confirmation with the school's name in the text before
		// anything is deleted.
		assertEquals("删除:西山大学?", text(confirm.getWindow().getDecorView(), R.id.alertdialog_text));
		confirm.findViewById(R.id.alertdialog_ok_btn).performClick();
		idleUntil(() -> fragment.listItem.isEmpty());
		// After the list empties, the backend is queried again so the test shows the membership
		// was deleted on the server, not only removed from the adapter.
		assertTrue(((List<DeskMyschoolsInfo>) AccountHandlerTest.call(cb -> DeskHandler.getMySchools(new SearchCondition(0, -1, 0, 0), cb))
				.getMsg()).isEmpty());
	}
}
