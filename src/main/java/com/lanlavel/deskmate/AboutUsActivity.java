/*
 * Sets up the about/settings screen: four buttons open a store page for rating, a suggestion
 * screen, an update check and a contact dialog, and a text view shows the installed version name.
 * Each action lives in its own click listener. Only the update check shares state with the rest of
 * the app, through the wait dialog it hands to UpdateManager.
 */
package com.lanlavel.deskmate;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlavel.tools.AboutDialog;
import com.lanlavel.tools.PublicWaitDialog;
import com.lanlavel.tools.UpdateManager;

public class AboutUsActivity extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_aboutme);
		this.setTitle("设置");

		Button scoreBtn = (Button) findViewById(R.id.about_score);
		scoreBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The market: URI carries the app's own package name, so any installed store that
				// handles this scheme opens this app's page.
				Uri uri=Uri.parse("market://details?id="+getPackageName());
				Intent intent=new Intent(Intent.ACTION_VIEW,uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// If no app handles the market: scheme, startActivity throws
				// ActivityNotFoundException, and a toast is shown instead of crashing.
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(AboutUsActivity.this, "没有找到对应的应用市场", Toast.LENGTH_SHORT).show();
				}
			}
		});

		Button suggestBtn = (Button) findViewById(R.id.about_suggest);
		suggestBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutUsActivity.this,SuggestActivity.class);
				startActivity(intent);
			}
		});
		
		Button updateBtn = (Button) findViewById(R.id.about_update);
		updateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// openDialog returns the wait dialog that is passed to UpdateManager; nothing in
				// this listener closes it.
				PublicWaitDialog dialog = openDialog("", "检查更新中...");
				UpdateManager manager = new UpdateManager(AboutUsActivity.this,dialog);
				manager.enforceUpdate();
			}
		});
		
		Button contactBtn = (Button) findViewById(R.id.about_contact);
		contactBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AboutDialog aboutDialog = new AboutDialog(AboutUsActivity.this,getWindowManager());
				aboutDialog.show();	
			}
		});
		
		TextView version =  (TextView) findViewById(R.id.about_version);
		try {
			// Flags 0 are enough because only versionName is read; if the lookup of the app's own
			// package fails, a fixed version text is shown instead.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version.setText("当前版本:v" + packageInfo.versionName);		
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version.setText("当前版本:v1.0.7");
		}
	}

	@Override
	public boolean getIsShowMenu() {
		return false;
	}


}
