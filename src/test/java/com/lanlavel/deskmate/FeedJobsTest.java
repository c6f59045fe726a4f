/*
 * Tests the home feed, actions on its rows, posting a new secret and the my-secrets lists against
 * the stub server. user registers a fresh number, logs in, joins a school and posts numbered
 * secrets, so each test starts from data it owns. The lists are moved by synthetic touch events
 * and forced layout passes: pull drags the pull-to-refresh list, show scrolls a position into view
 * and returns its row, and more and reason drive the row menu and report dialog. Results from the
 * detail page are fed back with receiveResult to check how the feed patches or drops rows.
 */
package com.lanlavel.deskmate;

import static com.lanlavel.deskmate.AccountHandlerTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlavel.common.SharedPreferencesUtils;
import com.lanlavel.core.DeskHandler;
import com.lanlavel.core.UserHandler;
import com.lanlavel.models.DeskMembersInfo;
import com.lanlavel.models.DeskMyschoolsInfo;
import com.lanlavel.models.DeskSecretsInfo;
import com.lanlavel.tools.MyPullToRefreshListView;
import com.lanlavel.tools.ShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J4 home feed, J5 row actions, J7 posting, J8 my secrets. */
public class FeedJobsTest extends AppTest {

	/**
	 * Shared by all tests in the class and only ever incremented, so every user call registers a
	 * number not used before in this run.
	 */
	private static long phone = 13905050000L;

	/** A new user, logged in, who joined 东湖大学 计算机学院 2013级 and posted count secrets. */
	static DeskMyschoolsInfo user(int count) {
		// Post-increment: the first call uses 13905050000, the next 13905050001.
		String mobile = String.valueOf(phone++);
		call(cb -> UserHandler.acRegister(mobile, "secret1", "", "", cb));
		DeskApp.getInstance().setUserInfo((DeskMembersInfo) call(cb -> UserHandler.acLogin(mobile, "secret1", cb)).getMsg());
		DeskMyschoolsInfo school = (DeskMyschoolsInfo) call(cb -> DeskHandler.createMyschool("1", "2013级", 1, "101", cb)).getMsg();
		// Secrets are posted oldest first, so 第count条 is the newest and heads the feed.
		for (int i = 1; i <= count; i++)
			post(school, "第" + i + "条");
		return school;
	}

	static long post(DeskMyschoolsInfo school, String text) {
		DeskSecretsInfo info = new DeskSecretsInfo();
		info.setMyschoolId(school.getId());
		info.setActionType(1);
		info.setDeskmateName("");
		info.setWhisper(text);
		// The reply's message is the new id; going through Double accepts it as "12" or "12.0".
		return (long) Double.parseDouble(call(cb -> DeskHandler.createSecret(info, cb)).getMsg().toString());
	}

	/**
	 * This is the adapter's live list, so checks see rows change as replies are applied.
	 */
	static List<DeskSecretsInfo> rows(MainActivity main) { return main.lanlavelFragment.secretsAdapter.listItem; }

	/** Drags the list by touch: up from its end (load more) or down from its start (reload). */
	static void pull(MainActivity main, boolean fromEnd) {
		MyPullToRefreshListView ptr = (MyPullToRefreshListView) main.findViewById(R.id.pull_list_deskmate);
		// Position 0 is the header; from the end it starts at count - 2, from the start at the
		// first real row, so the drag begins at an edge the list can be pulled past.
		show(ptr.getRefreshableView(), fromEnd ? ptr.getRefreshableView().getCount() - 2 : 1);
		float y = ptr.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 30; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + (fromEnd ? -i : i) * 20, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, y, 0));
	}

	/** Scrolls the list to its item at position (its header is 0) and returns that row. */
	static View show(ListView list, int position) {
		// setSelection alone does not move the children; the layout pass does, after which a child
		// index is the position minus the first visible position.
		list.setSelection(position);
		layout(list);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void layout(View view) {
		// Measuring exactly at the current size keeps the view's bounds and only lays out its
		// children again.
		view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
		view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
	}

	@Test
	public void homeFeedPagesCachesReloadsAndFollowsResults() {
		// Seventeen secrets: the first page holds 15 (第17条 down to 第3条) and loading more brings
		// 第2条 at index 15.
		DeskMyschoolsInfo school = user(17);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ListView list = ((MyPullToRefreshListView) main.findViewById(R.id.pull_list_deskmate)).getRefreshableView();
		idleUntil(() -> rows(main).size() == 15);
		assertEquals("第17条", rows(main).get(0).getWhisper());
		// The first page is cached in preferences under main_data, and 第3条 is its last row.
		assertTrue(SharedPreferencesUtils.appSharedPreferences(main).getString("main_data", "").contains("第3条"));
		pull(main, true);
		idleUntil(() -> rows(main).size() > 15);
		assertEquals("第2条", rows(main).get(15).getWhisper());
		long elsewhere = post(school, "别处发布的"); // after the pull-up, a post made elsewhere still lands on top
		// Flagging a new post makes the restart below reload the feed, so the post made after
		// paging still lands on top.
		DeskApp.getInstance().setIsCreateNew(1);
		controller.pause().stop().restart().start().resume();
		idleUntil(() -> rows(main).get(0).getId() == elsewhere);
		long newer = post(school, "下拉才看得到");
		pull(main, false);
		// Pulling down reloads only the first page, so the list shrinks back to 15 with the newest
		// post first.
		idleUntil(() -> rows(main).get(0).getId() == newer && rows(main).size() == 15);

		// the detail page (request 102) reports new counts, then a deletion
		show(list, 2).findViewById(R.id.itemwhisper).performClick();
		Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
		DeskSecretsInfo info = (DeskSecretsInfo) detail.getSerializableExtra("SECRET_INFO");
		info.setCommentCount(7);
		// An ischange result with the edited record updates that row in place.
		shadowOf(main).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("ischange", true).putExtra("info", info));
		assertEquals(7, (int) rows(main).get(1).getCommentCount());
		// State 0 in the returned record makes the feed drop that row instead of updating it.
		info.setState(0);
		shadowOf(main).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("ischange", true).putExtra("info", info));
		assertTrue(rows(main).get(1).getId() != info.getId());

		// Switching to my secrets and back must leave the home list usable for the scroll below.
		main.findViewById(R.id.menu_mysecrets).performClick();
		main.findViewById(R.id.menu_main).performClick();
		show(list, 10);
		View title = main.getSupportActionBar().getCustomView();
		long t = SystemClock.uptimeMillis();
		// Two downs on the title 100 ms apart count as a double tap, which scrolls the list back
		// so position 1 is first.
		title.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		title.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 10, 10, 0));
		layout(list);
		assertEquals(1, list.getFirstVisiblePosition());
	}

	/** Taps "more" on the row and picks entry index of its menu; returns the menu's size. */
	static int more(View row, int index) {
		row.findViewById(R.id.itemmore).performClick();
		// The menu is the list inside the latest popup window, found through the application
		// shadow.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.poplist);
		layout(menu);
		// The index is passed as both the position and the id of the clicked entry.
		menu.performItemClick(menu.getChildAt(index), index, index);
		return menu.getCount();
	}

	/** Picks reason index in the report dialog that "more" opened. */
	static void reason(int index) {
		ListView reasons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.item_public_list);
		layout(reasons);
		reasons.performItemClick(reasons.getChildAt(index), index, index);
	}

	/**
	 * Reads the count from the server, not from the local row, so a like is checked end to end.
	 */
	static int likes(long sid) { return ((DeskSecretsInfo) call(cb -> DeskHandler.getSerect(sid, cb)).getMsg()).getPraiseCount(); }

	@Test
	public void rowActionsLikeOpenShareRemoveAndReport() {
		// The second user is the one logged in, so the feed shows their two posts first and the
		// first user's post at index 2.
		user(1);
		user(2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = ((MyPullToRefreshListView) main.findViewById(R.id.pull_list_deskmate)).getRefreshableView();
		idleUntil(() -> rows(main).size() > 2);
		DeskSecretsInfo mine = rows(main).get(0), others = rows(main).get(2);
		show(list, 1).findViewById(R.id.itemparise_btn).performClick();
		idleUntil(() -> mine.getPraiseCount() == 1 && likes(mine.getId()) == 1);
		// Liked ids are kept in desk_praise wrapped in commas; unliking removes the id and leaves
		// the bare ",".
		assertEquals("," + mine.getId() + ",", SharedPreferencesUtils.appSharedPreferences(main).getString("desk_praise", ""));
		show(list, 1).findViewById(R.id.itemparise_btn).performClick();
		idleUntil(() -> mine.getPraiseCount() == 0 && likes(mine.getId()) == 0);
		assertEquals(",", SharedPreferencesUtils.appSharedPreferences(main).getString("desk_praise", ""));

		show(list, 1).findViewById(R.id.itemwhisper).performClick();
		Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(DeskViewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(mine.getId(), ((DeskSecretsInfo) detail.getSerializableExtra("SECRET_INFO")).getId());
		show(list, 1).findViewById(R.id.item_commentbtn).performClick();
		assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("sendComment", false));

		// One's own post offers only share and remove.
		assertEquals(2, more(show(list, 1), 0)); // share, remove: one's own can't be reported
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
		ShadowDialog.getLatestDialog().dismiss();
		String host = System.getProperty("stub.host", "127.0.0.1");
		// Port 1 makes every request fail.
		DeskApp.getInstance().setUrlIp(host + ":1"); // no network: a removal or report that fails keeps its row
		more(show(list, 1), 1);
		// Position 3 is the first user's post; entry 2 is report and reason 3 sends it.
		more(show(list, 3), 2);
		reason(3);
		idleUntil(() -> ShadowToast.showedToast("移除失败") && ShadowToast.showedToast("举报失败"));
		assertTrue(rows(main).contains(mine) && rows(main).contains(others));
		DeskApp.getInstance().setUrlIp(host + ":9055");
		DeskSecretsInfo second = rows(main).get(1);
		call(cb -> DeskHandler.delMySecrets(mine.getId(), cb)); // mine is deleted on its detail page
		more(show(list, 2), 1); // while the next row's removal and a like are in flight
		show(list, 3).findViewById(R.id.itemparise_btn).performClick();
		// Fed back while the removal and the like are in flight, so the rows shift under them; the
		// wait below expects each reply to still act on the row it started from.
		mine.setState(0);
		shadowOf(main).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("ischange", true).putExtra("info", mine));
		idleUntil(() -> !rows(main).contains(second) && others.getPraiseCount() == 1);
		assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
		// A post by someone else has three entries: share, remove and report.
		assertEquals(3, more(show(list, 1), 2));
		reason(3);
		idleUntil(() -> !rows(main).contains(others));
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());

		DeskSecretsInfo top = rows(main).get(0);
		// The reload comes from the server, so rows removed, reported or deleted there must not
		// come back.
		pull(main, false);
		idleUntil(() -> rows(main).get(0) != top);
		for (DeskSecretsInfo row : rows(main))
			assertTrue(row.getId() != mine.getId() && row.getId() != second.getId() && row.getId() != others.getId());
	}

	/** Opens the editor; on a device its text box has focus at once (Robolectric reports none unless told). */
	static NewSecrectActivity editor(Intent intent, String text) {
		ActivityController<NewSecrectActivity> c = Robolectric.buildActivity(NewSecrectActivity.class, intent);
		shadowOf(c.get()).setCurrentFocus(new View(RuntimeEnvironment.getApplication()));
		NewSecrectActivity editor = c.setup().get();
		((EditText) editor.findViewById(R.id.create_sec_msg)).setText(text);
		return editor;
	}

	@Test
	public void postFromASchoolOpensItsSecretsOrReturnsToTheCaller() {
		user(0);
		UserMySchoolActivity schools = Robolectric.buildActivity(UserMySchoolActivity.class).setup().get();
		ListView list = ((MyPullToRefreshListView) schools.findViewById(R.id.pull_list_myschools)).getRefreshableView();
		idleUntil(() -> list.getAdapter().getCount() > 2);
		show(list, 1).findViewById(R.id.cho_myschool_btn).performClick();
		Intent open = shadowOf(schools).getNextStartedActivity();

		NewSecrectActivity editor = editor(open, "");
		// The send item stays disabled while the text is empty; whitespace enables it, but sending
		// then only shows the toast.
		assertTrue(!editor.menuItem.isEnabled());
		((EditText) editor.findViewById(R.id.create_sec_msg)).setText("  ");
		assertTrue(editor.menuItem.isEnabled());
		shadowOf(editor).clickMenuItem(101);
		assertEquals("请输入您的留言内容", ShadowToast.getTextOfLatestToast());
		((EditText) editor.findViewById(R.id.create_sec_msg)).setText("今天的晚霞很好看");
		shadowOf(editor).clickMenuItem(101);
		idleUntil(editor::isFinishing);
		Intent next = shadowOf(editor).getNextStartedActivity();
		assertEquals(SchoolSecretsActivity.class.getName(), next.getComponent().getClassName());
		// A post started from a school list ends by opening that school's secrets as "mine".
		assertEquals("mine", next.getStringExtra("myschooltype"));

		NewSecrectActivity fromMain = editor(new Intent(open).putExtra("from", "main"), "第二条");
		shadowOf(fromMain).clickMenuItem(101);
		idleUntil(fromMain::isFinishing);
		// Started with from=main, the editor instead returns result 1 to its caller.
		assertEquals(1, shadowOf(fromMain).getResultIntent().getIntExtra("result", 0));

		NewSecrectActivity leaving = editor(open, "写了一半");
		// Leaving with unsent text asks first; the activity finishes only once OK is tapped.
		shadowOf(leaving).clickMenuItem(android.R.id.home);
		assertTrue(!leaving.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_ok_btn).performClick();
		assertTrue(leaving.isFinishing());
	}

	@Test
	public void mySecretsListOnlyOwnPostsAndOfferTheFirstPost() {
		DeskMyschoolsInfo school = user(2);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		idleUntil(() -> rows(main).size() > 2);
		main.findViewById(R.id.menu_mysecrets).performClick();
		// sAdapter stays null until my secrets has loaded, hence the null check before reading its
		// rows.
		idleUntil(() -> main.mySecretsFragment.sAdapter != null && main.mySecretsFragment.sAdapter.listItem.size() == 2);
		long posted = post(school, "新发的");
		DeskApp.getInstance().setIsCreateNew(1);
		// With the new-post flag set, the restart reloads my secrets, which now lists three.
		controller.pause().stop().restart().start().resume();
		idleUntil(() -> main.mySecretsFragment.sAdapter.listItem.size() == 3);
		main.findViewById(R.id.menu_main).performClick();
		main.findViewById(R.id.menu_mysecrets).performClick();
		long t = SystemClock.uptimeMillis(); // back on my secrets, the title still takes the double-tap
		// true means the title consumed the touch, so its double-tap handling is still attached
		// after switching tabs.
		assertTrue(main.getSupportActionBar().getCustomView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)));

		UserPanelActivity panel = Robolectric.buildActivity(UserPanelActivity.class).setup().get();
		panel.findViewById(R.id.user_myserects).performClick();
		Intent open = shadowOf(panel).getNextStartedActivity();
		MySecretsActivity mine = Robolectric.buildActivity(MySecretsActivity.class, open).setup().get();
		idleUntil(() -> mine.mContent.sAdapter != null && mine.mContent.sAdapter.listItem.size() > 0);
		// The standalone page lists the same three posts, newest first.
		assertEquals(3, mine.mContent.sAdapter.listItem.size());
		assertEquals(posted, (long) mine.mContent.sAdapter.listItem.get(0).getId());
		assertTrue(mine.getSupportActionBar().getCustomView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)));

		// A fresh user with no posts, so the list shows its empty view, whose prompt opens the
		// editor in create mode.
		user(0);
		MySecretsActivity none = Robolectric.buildActivity(MySecretsActivity.class, open).setup().get();
		TextView empty = (TextView) ((MyPullToRefreshListView) none.findViewById(R.id.pull_list_secrets))
				.getRefreshableView().getEmptyView().findViewById(R.id.list_text);
		idleUntil(() -> "发布我的第一条校话".contentEquals(empty.getText()));
		empty.performClick();
		assertEquals("create", shadowOf(none).getNextStartedActivity().getStringExtra("searchtype"));
	}
}
