/*
 * Shows the usage agreement from the bundled provision.html asset in a WebView, decoded as UTF-8.
 * It shows no custom menu, and any menu item, including up, just closes the screen.
 */
package com.lanlavel.deskmate;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.view.MenuItem;

public class ProvisionActivity extends BaseActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_provision);
		WebView provision_webview = (WebView) this
				.findViewById(R.id.provision_webview);
		this.setTitle("使用协议");
		provision_webview.getSettings().setDefaultTextEncodingName("utf-8");
		provision_webview.loadUrl("file:///android_asset/provision.html");
	}

	public boolean getIsShowMenu() {
		return false;
	}

	/**
	 * 点击任何菜单项都关闭当前页并返回
	 * */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		this.finish();
		return true;
	}
}
