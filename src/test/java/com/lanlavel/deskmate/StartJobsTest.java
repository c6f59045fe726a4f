package com.lanlavel.deskmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.lanlavel.models.DeskMembersInfo;
import com.lanlavel.tools.ShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J2 the guide and J3 the main screen's menu and history. */
public class StartJobsTest extends AppTest {

	private static String next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent.getComponent().getShortClassName();
	}

	@Test
	public void guidePagesLeadToLoginRegisterBrowseAndMenu() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
		pager.beginFakeDrag(); // mid-swipe both pages stay visible, faded between 0.5 and 1
		pager.fakeDragBy(-pager.getWidth() / 2f);
		for (int i = 0; i < pager.getChildCount(); i++)
			assertTrue(pager.getChildAt(i).getAlpha() >= 0.5f && pager.getChildAt(i).getAlpha() <= 1f);
		pager.endFakeDrag();
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		guide.findViewById(R.id.guide_register).performClick();
		assertEquals(".UserRegisterActivity", next());
		guide.findViewById(R.id.guide_login).performClick();
		assertEquals(".UserLoginActivity", next());
		shadowOf(guide).receiveResult(new Intent(guide, UserLoginActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("loginsuc", true));
		assertEquals(".MainActivity", next());
		assertTrue(guide.isFinishing());
		guide.onOptionsItemSelected(new ActionMenuItem(guide, 0, 0, 0, 0, "搜索学校"));
		assertEquals(".SearchSchoolActivity", next());
		guide.onOptionsItemSelected(new ActionMenuItem(guide, 0, 0, 0, 0, "个人中心"));
		assertEquals(".UserLoginActivity", next());
	}

	@Test
	public void mainMenuSwitchesPagesAndBackWalksHistory() {
		DeskMembersInfo seedUser = new DeskMembersInfo();
		seedUser.setId(1L);
		DeskApp.getInstance().setUserInfo(seedUser);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.menu_frame)).getChildCount());
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		main.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu_layout).getVisibility());
		main.findViewById(R.id.menu_myschools).performClick();
		main.findViewById(R.id.menu_setting).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(main.sysSettingFragment.isVisible());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(main.mySchoolFragment.isVisible());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(main.lanlavelFragment.isVisible());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.menu_invote).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
	}
}
