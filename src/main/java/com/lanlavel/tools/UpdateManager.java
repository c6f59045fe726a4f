/*
 * Checks the server for a newer version and offers it through a MyAlertDialog, at most once per
 * stamped period recorded in shared preferences. loadUpdate compares the stored "update_time",
 * moves it one day ahead, waits, then calls enforceUpdate, which calls SystemHandler.update; state
 * 1 shows the offer, whose OK opens sysMark1 and whose cancel calls cacleDown. The download path
 * is showDownloadDialog, which shows a progress dialog and starts downloadApkThread; that thread
 * streams sysMark1 into download/tongzhuodeni.apk and posts progress and completion messages to
 * mHandler, which installs the file. info, progress, cancelUpdate and mSavePath are fields shared
 * between the worker thread and the handler.
 */
package com.lanlavel.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanlavel.common.HttpFetcher;
import com.lanlavel.common.MyDateUtil;
import com.lanlavel.common.SharedPreferencesUtils;
import com.lanlavel.core.SystemHandler;
import com.lanlavel.deskmate.R;
import com.lanlavel.library.exception.HttpException;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.library.http.ResponseInfo;
import com.lanlavel.models.DeskSettingInfo;
import com.lanlavel.models.ResultData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class UpdateManager {
	private Context mContext;

	/**
	 * Both set in showDownloadDialog; handler message 1 writes to mProgress, so progress messages
	 * need that call first.
	 */
	private Dialog mDownloadDialog;

	private ProgressBar mProgress;

	/**
	 * Set by the worker thread and read by installApk.
	 */
	private String mSavePath;

	// 记录进度条数量
	private int progress;

	// 是否取消更新
	private boolean cancelUpdate = false;

	/**
	 * Optional dialog the caller shows while checking; dismissed when the response arrives and in
	 * cacleDown.
	 */
	private Dialog dialog = null;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public UpdateManager(Context context, Dialog openDialog) {
		this.mContext = context;
		this.dialog = openDialog;
	}

	/**
	 * Set only when the user taps OK in the offer; downloadApkThread reads sysMark1 and sysMark2
	 * from it.
	 */
	DeskSettingInfo info;

	/**
	 * The request is asynchronous, so the result always returns true before the response;
	 * NameNotFoundException is only logged.
	 */
	public boolean enforceUpdate() {
		try {
			SystemHandler.update(mContext,
					new RequestCallBack<ResultData>() {
						@Override
						public void onComplete(HttpException error,
								String errorMsg,
								ResponseInfo<ResultData> responseInfo) {
							ResultData resultData = responseInfo.result;
							if (dialog != null) {
								dialog.dismiss();
							}
							// State 1 carries a DeskSettingInfo: sysName goes into the title,
							// sysValue is the body and sysMark1 is the URL opened on OK.
							if (resultData.getState() == 1) {
								final DeskSettingInfo sinfo = (DeskSettingInfo) resultData
										.getMsg();
								MyAlertDialog myAlertDialog =new MyAlertDialog(mContext, ((Activity) mContext).getWindowManager(), "新的版本" + sinfo.getSysName(), sinfo.getSysValue(),new View.OnClickListener()
		                    	{
		                    		@Override
		                    		public void onClick(View v)
		                    		{
		                    			info = sinfo;
		                    			Intent intent = new Intent();
		                    			intent.setAction(Intent.ACTION_VIEW);
		                    			Uri content_url = Uri.parse(sinfo.getSysMark1());
		                    			intent.setData(content_url);
		                    			mContext.startActivity(intent);
		                    		}
		                    	},new View.OnClickListener()
		                    	{
		                    		@Override
		                    		public void onClick(View v)
		                    		{
		                    			cacleDown();
		                    		}
		                    	});
					            myAlertDialog.SetOkBtn("立即更新");
					            myAlertDialog.SetCancelBtn("下次更新");
					            myAlertDialog.show();
							} else {
								// Any other state goes to handler case 1002 with the state as
								// arg1; since arg1 is not 1 there, the handler shows the
								// up-to-date toast when a dialog exists and calls cacleDown.
								mHandler.obtainMessage(1002, resultData.getState(), 0).sendToTarget();
							}
						}
					});
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * The stamp is written before the request, so a failed check still postpones the next one; a
	 * stored 0 on first run always passes. Returns true only when a check was started.
	 */
	public boolean loadUpdate() {
		boolean isupdate = false;
		SharedPreferences sharedPreferences = SharedPreferencesUtils
				.appSharedPreferences(mContext);
		long updateTime = sharedPreferences.getLong("update_time", 0);
		if (updateTime < MyDateUtil.getCurrentDateLong()) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong("update_time",
					MyDateUtil.getCurrentDateLong() + (60 * 60 * 24));
			editor.commit();
			try {
				// Blocks the calling thread for 3 seconds before the request.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			enforceUpdate();
			isupdate = true;
		}
		return isupdate;
	}

	/**
	 * Assigns mProgress before starting the thread so its first progress message has a target;
	 * outside touches are ignored, so only the cancel button stops the download.
	 */
	public void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.dialog);
		builder.setTitle("下载中...");

		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton("取消更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The worker loop reads this flag after each write and leaves the loop.
				cancelUpdate = true;
				cacleDown();
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.setCanceledOnTouchOutside(false);
		mDownloadDialog.show();
		downloadApk();
	}

	private void downloadApk() {
		new downloadApkThread().start();
	}

	/**
	 * Does the download only when external storage is mounted; otherwise it goes straight to
	 * dismissing the dialog.
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					mSavePath = sdpath + "download";

					// Default size is 4 * 1024 * 1024 = 4194304 bytes; sysMark2 overrides it as a
					// byte count, and a parse failure or negative value keeps the default.
					int filesize = 4 * 1024 * 1024;

					try {
						filesize = Integer.parseInt(info.getSysMark2());
						if (filesize < 0) {
							filesize = 4 * 1024 * 1024;
						}
					} catch (Exception e) {
					}
					// Creates the directory when missing; otherwise removes an earlier APK so the
					// stream writes a fresh file.
					File file = new File(mSavePath);
					if (!file.exists()) {
						file.mkdir();
					} else {
						new File(mSavePath, "tongzhuodeni.apk").delete();
					}
					// 创建输出文件流
					File apkFile = new File(mSavePath, "tongzhuodeni.apk");
					FileOutputStream fos = new FileOutputStream(apkFile);
					HttpClient httpClient = HttpFetcher.getHttpClient();
					HttpGet get = new HttpGet(
							HttpFetcher.checkUrl(info.getSysMark1()));

					HttpResponse response = httpClient.execute(get);
					HttpEntity httpEntity = response.getEntity();

					InputStream is = response.getEntity().getContent();

					if (httpEntity != null) {
						int count = 0;
						byte[] buf = new byte[1024];
						while (true) {
							// Each pass reads up to 1024 bytes, adds to count, recomputes progress
							// and posts message 1; a read of 0 or less posts message 2 and stops.
							int numread = is.read(buf);
							count += numread;
							// 计算进度条的当前位置
							progress = (int) (((float) count / filesize) * 100);
							// 更新进度条
							mHandler.sendEmptyMessage(1);
							// 下载完成
							if (numread <= 0) {
								// 下载完成之后安装
								mHandler.sendEmptyMessage(2);
								break;
							}
							// 写入文件
							fos.write(buf, 0, numread);
							// Cancel is checked after the write, so a cancelled download leaves
							// the loop without posting message 2 and nothing is installed.
							if (cancelUpdate)
								break;
						}
						fos.close();
						is.close();
					}

				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// I/O errors are only logged; the dismiss below still runs.
				e.printStackTrace();
			}
			// 取消下载对话框显示
			mDownloadDialog.dismiss();
		}

	};
	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that constructs
	 * UpdateManager, which must be the main thread for its dialog and progress updates.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 更新进度
				mProgress.setProgress(progress);
				break;
			case 2: // 下载完成
				installApk();
				break;
			case 1002:
				if (dialog != null) {
					dialog.dismiss();
				}
				if (msg.arg1 == 1) {
					// 获得接口返回内容
					final DeskSettingInfo sinfo = (DeskSettingInfo) msg.obj;
					MyAlertDialog myAlertDialog =new MyAlertDialog(mContext, ((Activity) mContext).getWindowManager(), "新的版本" + sinfo.getSysName(), sinfo.getSysValue(),new View.OnClickListener()
                	{
                		@Override
                		public void onClick(View v)
                		{
                			info = sinfo;
                			Intent intent = new Intent();
                			intent.setAction(Intent.ACTION_VIEW);
                			Uri content_url = Uri.parse(sinfo.getSysMark1());
                			intent.setData(content_url);
                			mContext.startActivity(intent);
                		}
                	},new View.OnClickListener()
                	{
                		@Override
                		public void onClick(View v)
                		{
                			cacleDown();
                		}
                	});
		            myAlertDialog.SetOkBtn("立即更新");
		            myAlertDialog.SetCancelBtn("下次更新");
		            myAlertDialog.show();
				} else {
					if (dialog != null) {
						dialog.dismiss();
						Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_SHORT)
								.show();
					}
					cacleDown();
				}
			default:
				break;
			}
		}
	};

	private void installApk() {
		File apkfile = new File(mSavePath, "tongzhuodeni.apk");
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	/**
	 * Moves update_time a day ahead, like loadUpdate, so declining the offer or finding no update
	 * suppresses checks until then.
	 */
	private void cacleDown() {
		SharedPreferences sharedPreferences = SharedPreferencesUtils
				.appSharedPreferences(mContext);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong("update_time",
				MyDateUtil.getCurrentDateLong() + (60 * 60 * 24));
		editor.commit();
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
