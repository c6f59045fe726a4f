/*
 * Checks account calls and both HttpFetcher classes end to end. call turns the callback style into
 * a direct return by idling until the reply is stored. The recorder tests keep each request's
 * Content-Type and body and run every check against com.lanlavel.common.HttpFetcher and the
 * library's copy.
 */
package com.lanlavel.deskmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.lanlavel.common.HttpFetcher;
import com.lanlavel.core.UserHandler;
import com.lanlavel.library.exception.HttpException;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.library.http.ResponseInfo;
import com.lanlavel.models.DeskMembersInfo;
import com.lanlavel.models.ResultData;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class AccountHandlerTest extends AppTest {

	/** Sends one request through the app's handler and returns the reply that reached the main thread. */
	static ResultData call(Consumer<RequestCallBack<ResultData>> request) {
		// One-element array because the anonymous callback can only write through an effectively
		// final local.
		final ResultData[] out = new ResultData[1];
		request.accept(new RequestCallBack<ResultData>() {
			@Override
			public void onComplete(HttpException error, String msg, ResponseInfo<ResultData> responseInfo) {
				// Fails the test when the callback runs off the main thread.
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				out[0] = responseInfo.result;
			}
		});
		// The reply lands later on the main looper, so returning right away would give null.
		idleUntil(() -> out[0] != null);
		return out[0];
	}

	@Test
	public void registerThenLogin() {
		// State 1 is success; the last two registration arguments are left empty.
		assertEquals(1, (int) call(cb -> UserHandler.acRegister("13800000001", "secret1", "", "", cb)).getState());
		ResultData login = call(cb -> UserHandler.acLogin("13800000001", "secret1", cb));
		DeskMembersInfo member = (DeskMembersInfo) login.getMsg();
		assertEquals("13800000001", member.getUsername());
		assertEquals(true, member.getId() > 0);
	}

	/** A server on the stub host that keeps the Content-Type and body of the last request it got. */
	HttpServer server;
	String url;
	/**
	 * got[0] is the last Content-Type and got[1] the last body; each request overwrites both.
	 */
	final String[] got = new String[2];

	@Before
	public void startRecorder() throws IOException {
		server = HttpServer.create(new InetSocketAddress(System.getProperty("stub.host", "127.0.0.1"), 0), 0);
		server.createContext("/", ex -> {
			got[0] = ex.getRequestHeaders().getFirst("Content-Type");
			got[1] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("ok".getBytes());
			ex.close();
		});
		server.start();
		// Built from the bound address, so the tests use the port actually chosen.
		url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopRecorder() {
		server.stop(0);
	}

	@Test
	public void bytesPostedAfterAFormKeepTheirOwnContentType() throws IOException {
		// The form goes first so a Content-Type left over from it on the byte post would show.
		HttpFetcher.postData(url, Map.<String, Object>of("id", "7"));
		HttpFetcher.postData(url, "AAA".getBytes());
		assertEquals("application/octet-stream", got[0]);
		com.lanlavel.library.http.HttpFetcher.postData(url, Map.<String, Object>of("id", "7"));
		com.lanlavel.library.http.HttpFetcher.postData(url, "AAA".getBytes());
		assertEquals("application/octet-stream", got[0]);
	}

	@Test
	public void postedTextKeepsItsChinese() throws IOException {
		HttpFetcher.postData(url, new HashMap<String, Object>(), "{\"content\":\"同桌你好\"}");
		// The server decodes the body as UTF-8, so an exact match shows the Chinese went out as
		// UTF-8.
		assertEquals("{\"content\":\"同桌你好\"}", got[1]);
		com.lanlavel.library.http.HttpFetcher.postData(url, new HashMap<String, Object>(), "{\"content\":\"同桌你好\"}");
		assertEquals("{\"content\":\"同桌你好\"}", got[1]);
	}

	@Test
	public void uploadSendsTheFieldsAndEveryBuffer() throws IOException {
		List<byte[]> buffers = Arrays.asList("AAA".getBytes(), "BBB".getBytes());
		HttpFetcher.postData(url, new HashMap<String, Object>(), Map.<String, Object>of("id", "7"), buffers);
		// Passing the body as the message shows what was sent when the check fails.
		assertTrue(got[1], got[1].contains("name=\"id\"") && got[1].contains("AAA") && got[1].contains("BBB"));
		com.lanlavel.library.http.HttpFetcher.postData(url, new HashMap<String, Object>(), Map.<String, Object>of("id", "7"), buffers);
		assertTrue(got[1], got[1].contains("name=\"id\"") && got[1].contains("AAA") && got[1].contains("BBB"));
	}
}
