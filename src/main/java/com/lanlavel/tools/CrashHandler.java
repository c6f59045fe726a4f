/*
 * Singleton handler for uncaught exceptions. init installs it and remembers the handler it
 * replaces; on a crash, uncaughtException logs, starts the error report, waits on a latch for the
 * report's callback or the time limit, then passes the crash on.
 */
package com.lanlavel.tools;

import android.content.Context;
import android.util.Log;

import com.lanlavel.core.BaseHandler;
import com.lanlavel.library.exception.HttpException;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.library.http.ResponseInfo;
import com.lanlavel.models.ResultData;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 未捕获的异常先报给服务器（BaseHandler.sendInnerError），再交给系统默认的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	/** 等待错误报告发出的最长时间 */
	private static final long REPORT_WAIT_SECONDS = 3;

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * 记下系统默认的处理器，把自己设为默认处理器
	 */
	public void init(Context context) {
		// Skips a repeat init, which would otherwise save this handler as its own fallback and
		// make uncaughtException call itself forever.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		// One count: any completion, success or error, releases the wait.
		final CountDownLatch latch = new CountDownLatch(1);
		BaseHandler.sendInnerError(ex, new RequestCallBack<ResultData>() {
			@Override
			public void onComplete(HttpException error, String msg, ResponseInfo<ResultData> responseInfo) {
				latch.countDown();
			}
		});
		// 请求在线程池里发出；回调在主线程，主线程崩溃时收不到，最多等 REPORT_WAIT_SECONDS 秒
		try {
			latch.await(REPORT_WAIT_SECONDS, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag set for the handler that runs next.
			Thread.currentThread().interrupt();
		}
		// With no earlier handler the crash ends here after reporting.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
