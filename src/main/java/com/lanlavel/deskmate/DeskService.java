/*
 * Runs a background thread that waits 30 seconds and then keeps fetching the current user's
 * notices through UserHandler, posting them as system notifications. Each start of the service
 * launches the thread only if none is running. onDestroy clears the shared poller field and
 * interrupts the thread, which ends its loop. Type-100 notices already shown are remembered in a
 * comma-delimited string in app SharedPreferences, so each is posted only once.
 */
package com.lanlavel.deskmate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.lanlavel.common.SharedPreferencesUtils;
import com.lanlavel.core.UserHandler;
import com.lanlavel.library.exception.HttpException;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.library.http.ResponseInfo;
import com.lanlavel.models.DeskNotificationInfo;
import com.lanlavel.models.ResultData;

import java.util.Calendar;
import java.util.List;

public class DeskService extends Service {

	Context context;
	@Override
	public void onCreate() {
		super.onCreate();
		context = this.getApplicationContext();
		deskApp = (DeskApp) getApplication();
	}

	DeskApp deskApp;
	/**
	 * Milliseconds per second, so second * 180 is a three-minute sleep.
	 */
	private int second = 1000;
	// the one polling thread; onDestroy clears it, and the next start makes a new one
	private volatile Thread poller;

	/**
	 * Builds one notification per notice, with the notice type choosing the target and the
	 * notification id; types other than 100 and 102 post nothing.
	 */
	public void CreateInform(DeskNotificationInfo info) {
		NotificationManager nManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_action_new,
				info.getTitle(), System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.ic_logo_bgwhite;
		PendingIntent pendingIntent;
		// Type 100 uses the type itself as both request code and notification id, so a newer
		// type-100 notice replaces the one still showing.
		if (info.getNotifyType() == 100) {
			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra("notifytype", info.getNotifyType());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			pendingIntent = PendingIntent.getActivity(context,
					info.getNotifyType(), intent,
					PendingIntent.FLAG_ONE_SHOT);
			notification.setLatestEventInfo(context, info.getTitle(),
					info.getContent(), pendingIntent);
			nManager.notify(info.getNotifyType(), notification);
		} else if (info.getNotifyType() == 101) {
			// 此类型不弹出通知
		} else if (info.getNotifyType() == 102) {
			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra("notifytype", info.getNotifyType());
			intent.putExtra("sid", info.getResourceid());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Type 102 keys both the PendingIntent and the notification by the notice id, so each
			// id gets its own entry; the id must parse as an int or parseInt throws.
			pendingIntent = PendingIntent.getActivity(context,
					Integer.parseInt(info.getId() + ""), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, info.getTitle(),
					info.getContent(), pendingIntent);
			nManager.notify(Integer.parseInt(info.getId() + ""), notification);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A second start while the thread is alive must not spawn another poller.
		if (poller != null) {
			return;
		}
		poller = new Thread() {
			public void run() {

				try {
					Thread.sleep(second * 30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Loops while this thread is still the registered poller; once onDestroy sets the
				// field to null the test fails and the thread exits.
				while (poller == this) {
					Calendar cal = Calendar.getInstance();
					int h = cal.get(Calendar.HOUR_OF_DAY);//取得当前时间的小时数
					if(h<7&&h>2){//3点到7点静默不请求
						
					}else{
						UserHandler.getNotifies(deskApp.getUserInfo().getId(),new RequestCallBack<ResultData>() {

							@SuppressWarnings("unchecked")
							@Override
							public void onComplete(HttpException e, String msg,
									ResponseInfo<ResultData> responseInfo) {
								ResultData result = responseInfo.result;
								if (result.getState() == 1) {
									List<DeskNotificationInfo> infos = (List<DeskNotificationInfo>) result.getMsg();
									SharedPreferences share = SharedPreferencesUtils.appSharedPreferences(DeskService.this);
									// Seen ids are kept as ",5,9,", starting from ","; searching
									// for ",9," rather than "9" keeps id 19 from matching.
									String notification = share.getString("notifition", ",");
									SharedPreferences.Editor edit = share.edit();
									if (infos != null) {
										for (DeskNotificationInfo info : infos) {
											if (notification.indexOf("," + info.getId() + ",") == -1) {
												CreateInform(info);
												// Only type-100 ids are recorded, so notices of
												// other types are posted again on every poll that
												// returns them.
												if(info.getNotifyType()==100){
													notification += info.getId() + ",";
												}
											}
										}
									}
									// The string is written back on every successful response,
									// even when nothing was added.
									edit.putString("notifition", notification);
									edit.commit();
								}
							}
						});
					}
					// An interrupt during either sleep lands in the catch below, after which the
					// loop condition is tested again.
					try {
						if(deskApp.getUserInfo().getId()>0){
							Thread.sleep(second * 180);
						}else{
							// six hours at most, but a login ends the wait at the next three minutes
							for (int i = 0; i < 120 && deskApp.getUserInfo().getId() <= 0; i++) {
								Thread.sleep(second * 180);
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			};
		};
		poller.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Reads the field before clearing it, so the interrupt reaches the old thread while its
		// loop test already sees null.
		Thread stopped = poller;
		poller = null;
		if (stopped != null) {
			stopped.interrupt();
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
