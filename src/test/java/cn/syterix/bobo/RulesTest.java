/*
 * Checks the rules every screen and fragment rely on. These cover how replies are unwrapped and
 * how errors reach onError. They also cover what a refused task reports, how a signed query
 * reaches the backend, and how conditional GETs use the resource cache. Parser lets one loop run
 * each check on both a TFActivityBase subclass and a TFFragmentBase subclass, since each base
 * keeps its own copy of the parsing code. probes() builds both, with the fragment attached to the
 * screen. Each probe records errors as code:text in order, so last() and the count show which path
 * a reply took.
 */
package cn.syterix.bobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import cn.syterix.bobo.activity.menu.BBActivityLogin;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.TFFragmentBase;
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.io.TFHttpManager;
import cn.syterix.bobo.base.io.TFRequestID;
import cn.syterix.bobo.base.utils.TFAppConfig;
import cn.syterix.bobo.base.utils.TFHttpResourceCache;
import cn.syterix.bobo.base.utils.TFMessageFactory;
import cn.syterix.bobo.base.utils.TFUtils;

/** Issue 2: the rules the start and the main screen rest on (envelopes, errors, query, cache). */
public class RulesTest extends BBTestBase {

	/** What a screen and a fragment share: the two parsers, requests, and the errors they report. */
	interface Parser {
		/**
		 * Unwraps a reply through getParamsFromResp.
		 */
		JSONObject parse(String reply) throws JSONException;

		/**
		 * Unwraps a reply through getParamsFromResp2.
		 */
		JSONObject parse2(String reply) throws JSONException;

		/**
		 * Sends msg to a server path through postMessage.
		 */
		void post(String path, String msg);

		List<String> errors();
	}

	/** A bare screen. */
	public static class Probe extends TFActivityBase implements Parser {
		/**
		 * Every onError call, oldest first, as "code:desc".
		 */
		final List<String> mErrors = new ArrayList<String>();

		@Override
		protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
			// Recorded before super, so the base's own handling, such as the expired-login path,
			// still runs.
			mErrors.add(errorCode + ":" + errorDesc);
			super.onError(requestID, errorCode, errorDesc);
		}

		public JSONObject parse(String reply) throws JSONException {
			// Uses request id 1 for every call.
			return getParamsFromResp(new TFRequestID(1), reply);
		}

		public JSONObject parse2(String reply) throws JSONException {
			return getParamsFromResp2(new TFRequestID(1), reply);
		}

		public void post(String path, String msg) {
			postMessage(1, TFAppConfig.SERVER_URL + path, "GET", "0", msg);
		}

		public List<String> errors() {
			return mErrors;
		}
	}

	/** The same for a fragment (TFFragmentBase has its own copies). */
	public static class ProbeFragment extends TFFragmentBase implements Parser {
		final List<String> mErrors = new ArrayList<String>();

		/**
		 * Nothing to load; the fragment only serves as a probe.
		 */
		@Override
		protected void lazyLoad() {
		}

		@Override
		protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
			mErrors.add(errorCode + ":" + errorDesc);
			super.onError(requestID, errorCode, errorDesc);
		}

		public JSONObject parse(String reply) throws JSONException {
			return getParamsFromResp(new TFRequestID(1), reply);
		}

		public JSONObject parse2(String reply) throws JSONException {
			return getParamsFromResp2(new TFRequestID(1), reply);
		}

		public void post(String path, String msg) {
			postMessage(1, TFAppConfig.SERVER_URL + path, "GET", "0", msg);
		}

		public List<String> errors() {
			return mErrors;
		}
	}

	/**
	 * Used to read the app's error strings.
	 */
	private final Context mCtx = RuntimeEnvironment.getApplication();

	/** The probe screen, and the probe fragment added to it. */
	private static Parser[] probes() {
		Probe probe = launch(Probe.class);
		ProbeFragment fragment = new ProbeFragment();
		// commitNow attaches the fragment synchronously, so it can parse and post as soon as this
		// returns.
		probe.getSupportFragmentManager().beginTransaction().add(fragment, "probe").commitNow();
		return new Parser[] { probe, fragment };
	}

	private static String last(Parser p) {
		// Throws if no error has been recorded yet.
		return p.errors().get(p.errors().size() - 1);
	}

	@Test
	public void replyEnvelopes() throws Exception {
		String serverError = mCtx.getString(R.string.error_server);
		for (Parser p : probes()) {
			// getParamsFromResp: the "object" member (or {}), else the server's code and text
			assertEquals("v", p.parse("{\"ireturn\":\"1000\",\"object\":{\"k\":\"v\"}}").getString("k"));
			// An array in "object" yields an empty object, not an error.
			assertEquals(0, p.parse("{\"ireturn\":\"1000\",\"object\":[1]}").length());
			// An ireturn other than 1000 yields null and reports ireturn and errorinfo, even with
			// success true.
			assertNull(p.parse("{\"ireturn\":\"5\",\"success\":\"true\",\"errorinfo\":\"坏了\"}"));
			assertEquals("5:坏了", last(p));
			try {
				// With no ireturn the parse throws instead of returning null.
				p.parse("{\"success\":\"true\"}");
				fail("no ireturn");
			} catch (JSONException expected) {
			}
			// getParamsFromResp2: the whole reply on either marker
			assertEquals("u", p.parse2("{\"success\":\"true\",\"info\":\"u\"}").getString("info"));
			// Either success true or ireturn 1000 accepts the whole reply.
			assertEquals("u", p.parse2("{\"ireturn\":\"1000\",\"info\":\"u\"}").getString("info"));
			// success true with another ireturn still fails with the server's code and text.
			assertNull(p.parse2("{\"success\":\"true\",\"ireturn\":\"7\",\"errorinfo\":\"e\"}"));
			assertEquals("7:e", last(p));
			// success false reports code 1 and the app's generic server error instead of the
			// server's text.
			assertNull(p.parse2("{\"success\":\"false\",\"ireturn\":\"99\",\"errorinfo\":\"e\"}"));
			assertEquals("1:" + serverError, last(p));
			// Three errors per probe (the 5, the 7 and the generic one); the throwing case records
			// none.
			assertEquals(3, p.errors().size());
		}
	}

	@Test
	public void expiredLoginAndTasksThatCannotStart() throws Exception {
		String network = mCtx.getString(R.string.error_network);
		Parser[] probes = probes();
		// "99" clears the user and opens the login screen (a screen's own is in AccountsTest)
		login(MOBILE, PASSWORD);
		// The fragment's parse of a failing user/get is enough to log out: the host screen starts
		// login, the user is cleared and a toast shows.
		assertNull(probes[1].parse(get("user/get?userid=999")));
		assertEquals(BBActivityLogin.class.getName(), waitForStarted((Probe) probes[0]).getComponent().getClassName());
		assertNull(TFDataEngine.getInstance(mCtx).getUserInfo());
		waitForToast("登录已失效，请重新登录");
		for (Parser p : probes) {

			// a task the pool refuses is reported at once as "10001"
			ShadowPausedAsyncTask.overrideExecutor(r -> {
				throw new RejectedExecutionException();
			});
			p.post("clazz/list?", "");
			// Restored before the assert, so a failed check cannot leave the throwing executor for
			// later tests.
			ShadowPausedAsyncTask.overrideExecutor(null);
			assertEquals("10001:" + network, last(p));
		}
	}

	@Test
	public void queryAndSignReachTheBackendAsBuilt() throws Exception {
		// getMD5 must give the standard lowercase hex MD5 of "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", TFUtils.getMD5("abc"));
		// Spaces, &, =, +, % and non-ASCII text check that values reach the backend encoded and
		// decode back intact.
		String odd = "a b&c=d+e%中";
		String msg = TFMessageFactory.thirdPlatLoginMsg(odd, "QQ", odd, "", "1", "");
		TFHttpManager.sendMessage(TFAppConfig.SERVER_URL + "user/openid?", msg, "GET", null);
		Map<String, String> q = sBackend.getLastQuery("user/openid");
		assertEquals(odd, q.get("openid"));
		assertEquals("", q.get("token"));
		assertEquals("2", q.get("platform"));
		// sign: MD5 of the raw values joined by "$", then "$123456"
		assertEquals(TFUtils.getMD5(odd + "$$" + q.get("times") + "$123456"), q.get("sign"));
	}

	@Test
	public void conditionalGetServesTheCacheOn304() throws Exception {
		final String lastModified = "Wed, 01 Jan 2025 00:00:00 GMT";
		final List<String> since = new CopyOnWriteArrayList<String>();
		// Port 0 lets the system pick a free loopback port, read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			// A matching If-Modified-Since gets a bodiless 304; anything else gets a 200 whose
			// body "v" plus the request count names the request, so v1 is the first and v4 the
			// fourth.
			String value = ex.getRequestHeaders().getFirst("If-Modified-Since");
			since.add(value == null ? "none" : value);
			if (lastModified.equals(value)) {
				ex.sendResponseHeaders(304, -1);
			} else {
				byte[] body = ("v" + since.size()).getBytes("UTF-8");
				ex.getResponseHeaders().set("Last-Modified", lastModified);
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		server.start();
		try {
			// a fresh URL each run, since the cache lives on disk
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/res?";
			String a = "a=" + System.nanoTime();
			assertEquals("v1", TFHttpManager.sendMessage(url, a, "GET", null));
			// The second identical GET sends the stored Last-Modified, gets 304, and still returns
			// the cached v1.
			assertEquals("v1", TFHttpManager.sendMessage(url, a, "GET", null));
			assertEquals(lastModified, since.get(1));

			// a 304 with no stored body asks again without the condition
			String b = "b=" + System.nanoTime();
			// Only a Last-Modified is stored for b, no body: request 3 is conditional and gets
			// 304, so the manager asks again unconditionally and request 4 returns v4.
			TFHttpResourceCache.setFormatLastModified(url + b, lastModified);
			assertEquals("v4", TFHttpManager.sendMessage(url, b, "GET", null));
			assertEquals("none", since.get(3));
		} finally {
			// Frees the port at once, even when an assert failed.
			server.stop(0);
		}
	}
}
