/*
 * Builds a settings screen inside a sliding-menu activity. Each button opens something else: the
 * market rating page, an update check with a wait dialog, a contact dialog, or the password-change
 * screen, and a text view shows the installed version name. Logout runs in two steps. The confirm
 * callback shows a wait dialog and posts message 3 to the handler field with a delay, and the
 * handler then closes the dialog, clears the stored login and restarts the app at the splash
 * activity. The handler is built near the end of onViewCreated, after the listeners, and is only
 * read when a click happens.
 */
package com.lanlavel.deskmate;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.lanlavel.common.SharedPreferencesUtils;
import com.lanlavel.tools.AboutDialog;
import com.lanlavel.tools.PublicWaitDialog;
import com.lanlavel.tools.UpdateManager;

public class SysSettingFragment extends BaseFragment {
	
	/**
	 * Created in onViewCreated with no looper argument, so it runs on the thread that called
	 * onViewCreated; closeDialog and the screen change in handleMessage run there too.
	 */
	Handler handler;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		final BaseSlidingActivity activity=(BaseSlidingActivity) getContent();
		
		activity.setTitle("设置",null);
		
		
		Button scoreBtn=(Button) activity.findViewById(R.id.about_score);
		scoreBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// The market: scheme needs an installed store app; if nothing resolves the
					// intent, startActivity throws and the catch below shows a toast instead.
					Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContent().startActivity(goToMarket);
			   }catch(Exception e){  
				   Toast.makeText(getContent(), "没有找到对应的应用市场", Toast.LENGTH_SHORT).show();
			   }  
			}
		});
		
		Button updateBtn=(Button) activity.findViewById(R.id.about_update);
		updateBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The wait dialog is passed into UpdateManager and nothing in this file closes it,
				// so closing it is left to that class.
				PublicWaitDialog dialog = openDialog("", "检查更新中...");
				UpdateManager manager = new UpdateManager(activity, dialog);
				manager.enforceUpdate();
				
			}
		});
		
		Button contactBtn=(Button) activity.findViewById(R.id.about_contact);
		contactBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AboutDialog aboutDialog=new AboutDialog(activity, activity.getWindowManager());
				aboutDialog.show();
			}
		});
		
		Button editpwd=(Button) activity.findViewById(R.id.editpwd);
		editpwd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent=new Intent(activity,UserRepwdActivity.class);
				 startActivity(intent);
			}
		});
		
		TextView version=(TextView) activity.findViewById(R.id.about_version);
		
	
		try {
			// Flags 0 asks only for basic package info, which is enough for versionName; if the
			// own package is not found, the fixed text in the catch is shown.
			PackageInfo info=activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			version.setText("当前版本:v"+info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version.setText("当前版本:v1.0.7");
		}
		
		
		
		
		Button exitBtn=(Button) activity.findViewById(R.id.exitBtn);
		exitBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog("确认退出当前账号吗？", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The dialog opened here is closed by handleMessage, which calls
						// closeDialog before it checks msg.what.
						openDialog("", "退出登录中...");
						// logout is handled by the handler after a short delay
						Message msg=new Message();
						// 3 is the only what value handleMessage acts on; any other message would
						// only close the dialog.
						msg.what=3;
						// sendMessageAtTime expects an uptimeMillis base, so adding delayTime to
						// SystemClock.uptimeMillis() delays delivery by delayTime milliseconds.
						handler.sendMessageAtTime(msg, SystemClock.uptimeMillis()+delayTime);
					}
				},null);
			}
		});
		
		
		

		handler =new Handler(){
            public void handleMessage(
                    Message msg) {
            	
            	closeDialog();
            	
                if(msg.what==3){
                	// The in-memory user id and the saved uid are both reset to 0, and the saved
                	// username and password are blanked, so no login is left stored.
                	deskApp.setIschageUser(1L);
                    deskApp.getUserInfo().setId(0L);
        			SharedPreferences sharedPreferences=SharedPreferencesUtils.appSharedPreferences(activity);
        			SharedPreferences.Editor editor=sharedPreferences.edit();
        			editor.putLong("uid", 0);
        			editor.putString("username", "");
        			editor.putString("password", "");
        			// commit writes synchronously, so the cleared values are saved before
        			// SplashActivity is started.
        			editor.commit();

					Intent intent=new Intent(activity,SplashActivity.class);
	      		    // CLEAR_TOP removes activities above an existing SplashActivity in the task;
	      		    // the loginout extra marks this start as coming from logout, and finish then
	      		    // closes the host activity.
	      		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	      		    intent.putExtra("loginout", true);
	      		    activity.startActivity(intent);
                    Toast.makeText(activity, "用户退出成功", Toast.LENGTH_SHORT).show();
                    activity.finish();
                }
            };
       }; 
		
		
		
		
	
		
		// Needed for onOptionsItemSelected below to be called for this fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_syssetting, container,false);
	}
	
	
	
	@Override
	public boolean getIsShowMenu() {
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		((BaseSlidingActivity)getContent()).getSlidingMenu().showMenu();
		return super.onOptionsItemSelected(item);
	}
	
}
