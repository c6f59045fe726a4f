/*
 * Builds a swipeable guide with one page per entry in TEXTS plus a final page holding login,
 * register and browse buttons. All pages are inflated up front and kept in an array that the
 * PagerAdapter serves. Login and register are started for a result, and a returned intent with
 * loginsuc true opens MainActivity and finishes the guide. Browse goes straight to MainActivity.
 */
package com.lanlavel.deskmate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlavel.tools.DepthPageTransformer;

/**
 * 未登录时的引导页：翻看介绍，最后一页登录、注册或随便看看
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Adding a string resource here adds a text page; the button page always comes after these.
	 */
	private static final int[] TEXTS = { R.string.guide_page1, R.string.guide_page2 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// One extra slot for the final page with the buttons.
		final View[] pages = new View[TEXTS.length + 1];
		for (int i = 0; i < TEXTS.length; i++) {
			pages[i] = getLayoutInflater().inflate(R.layout.guide_page, null);
			((TextView) pages[i].findViewById(R.id.guide_page_text)).setText(TEXTS[i]);
		}
		pages[TEXTS.length] = getLayoutInflater().inflate(R.layout.guide_last, null);
		pages[TEXTS.length].findViewById(R.id.guide_login).setOnClickListener(this);
		pages[TEXTS.length].findViewById(R.id.guide_register).setOnClickListener(this);
		pages[TEXTS.length].findViewById(R.id.guide_browse).setOnClickListener(this);
		ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		pager.setPageTransformer(true, new DepthPageTransformer());
		// Pages are built once and reused, so instantiateItem re-adds the same view and
		// destroyItem only detaches it; the view itself is the page key, which is why
		// isViewFromObject compares by identity.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.guide_login) {
			// Both screens use request code 1, and onActivityResult checks neither the code nor
			// the result code, only the loginsuc extra.
			startActivityForResult(new Intent(this, UserLoginActivity.class), 1);
		} else if (v.getId() == R.id.guide_register) {
			startActivityForResult(new Intent(this, UserRegisterActivity.class), 1);
		} else {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 登录或注册成功后进入主页
		if (data != null && data.getBooleanExtra("loginsuc", false)) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	@Override
	public boolean getShowHomeAsUp() {
		return false;
	}
}
