package com.lanlavel.deskmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.lanlavel.core.UserHandler;
import com.lanlavel.library.exception.HttpException;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.library.http.ResponseInfo;
import com.lanlavel.models.DeskMembersInfo;
import com.lanlavel.models.ResultData;

import org.junit.Test;

import java.util.function.Consumer;

public class AccountHandlerTest extends AppTest {

	/** Sends one request through the app's handler and returns the reply that reached the main thread. */
	static ResultData call(Consumer<RequestCallBack<ResultData>> request) {
		final ResultData[] out = new ResultData[1];
		request.accept(new RequestCallBack<ResultData>() {
			@Override
			public void onComplete(HttpException error, String msg, ResponseInfo<ResultData> responseInfo) {
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				out[0] = responseInfo.result;
			}
		});
		idleUntil(() -> out[0] != null);
		return out[0];
	}

	@Test
	public void registerThenLogin() {
		assertEquals(1, (int) call(cb -> UserHandler.acRegister("13800000001", "secret1", "", "", cb)).getState());
		ResultData login = call(cb -> UserHandler.acLogin("13800000001", "secret1", cb));
		DeskMembersInfo member = (DeskMembersInfo) login.getMsg();
		assertEquals("13800000001", member.getUsername());
		assertEquals(true, member.getId() > 0);
	}
}
