/*
 * Checks SyrotoUtils under Robolectric: the MAC-based device id, the URLs GetURL builds, JSON
 * fetched over HTTP, network state and the installed app's version. All tests share the singleton,
 * so a test that changes its state resets it. serverUrls puts URL_APP_IP back, and deviceIdentity
 * clears the cached instance so the model can be read again. Robolectric shadows provide the
 * connectivity service and package manager, and a local HttpServer serves the JSON.
 */
package com.syroto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class SyrotoUtilsTest {
	Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new test object for each method, so this reads whatever instance the static
	 * cache holds when that test starts.
	 */
	SyrotoUtils utils = SyrotoUtils.getInstance();

	@Test
	public void deviceIdentity() throws Exception {
		assertEquals("10:48:b1", utils.getMacAddress(ctx, utils.MAC_TYPE_STRING));
		// 1672177 is the bytes 0x10, 0x48 and 0xb1 written as the decimals 16, 72 and 177, joined
		// end to end.
		assertEquals("1672177", utils.getMacAddress(ctx, utils.MAC_TYPE_INTEGER));

		// Setting the private static cache to null makes the next getInstance build a new object,
		// so deviceAgent is computed again after the model change below.
		Field instance = SyrotoUtils.class.getDeclaredField("utilsInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		ShadowBuild.setModel("MiBOX3 Pro");
		// The model comes back lower-cased with its space kept, so MiBOX3 Pro becomes mibox3 pro.
		assertEquals("mibox3 pro", SyrotoUtils.getInstance().deviceAgent);
	}

	@Test
	public void serverUrls() {
		// This is the default host. AUTH adds the MAC string as stbid, and both update URLs use
		// https instead.
		String host = "http://203.0.113.10";
		assertEquals(host + "/app/xm/syroto/brolife/exchange_rate/index.htm", utils.GetURL(utils.APP, ctx));
		assertEquals(host + "/app/xm/syroto/brolife/index.htm", utils.GetURL(utils.APP_BACK_URL, ctx));
		assertEquals(host + ":12080/ott-auth/user/authoriry?stbid=10:48:b1", utils.GetURL(utils.AUTH, ctx));
		assertEquals("https://203.0.113.10/update/Syroto_Brolife_HuiDuiChaXun/version.json", utils.GetURL(utils.UPDATE_VERSION, ctx));
		assertEquals("https://203.0.113.10/update/Syroto_Brolife_HuiDuiChaXun/Syroto_Brolife_HuiDuiChaXun.apk", utils.GetURL(utils.UPDATE_APPNAME, ctx));
		assertEquals(host + ":9080", utils.GetURL(utils.PROXY_IP_PORT, ctx));
		assertEquals(host + ":20080", utils.GetURL(utils.PT_IP_PORT, ctx));
		// An unknown type, 0, yields only the scheme prefix.
		assertEquals("http://", utils.GetURL(0, ctx));

		// URL_APP_IP is a public field on the shared singleton, so it is saved here and restored
		// in the finally block for later tests.
		String appIp = utils.URL_APP_IP;
		utils.URL_APP_IP = "app.example";
		try {
			assertEquals("http://app.example/app/xm/syroto/brolife/exchange_rate/index.htm", utils.GetURL(utils.APP, ctx));
			assertEquals("http://app.example/app/xm/syroto/brolife/index.htm", utils.GetURL(utils.APP_BACK_URL, ctx));
			assertEquals("http://app.example:9080", utils.GetURL(utils.PROXY_IP_PORT, ctx));
			assertEquals("http://app.example:20080", utils.GetURL(utils.PT_IP_PORT, ctx));
			// Only APP, APP_BACK_URL, PROXY_IP_PORT and PT_IP_PORT follow URL_APP_IP. AUTH and
			// both update URLs keep the default host.
			assertTrue(utils.GetURL(utils.AUTH, ctx).startsWith(host + ":"));
			assertTrue(utils.GetURL(utils.UPDATE_VERSION, ctx).startsWith("https://203.0.113.10/"));
			assertTrue(utils.GetURL(utils.UPDATE_APPNAME, ctx).startsWith("https://203.0.113.10/"));
		} finally {
			utils.URL_APP_IP = appIp;
		}
	}

	@Test
	public void fetchesJson() throws Exception {
		// Port 0 lets the system choose a free port, which is read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/version.json", exchange -> {
			// The embedded newline shows how lines come back: every line, the last included, gets
			// a trailing newline.
			byte[] body = "{\"verCode\":2,\n\"verName\":\"2.0\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/version.json";
			assertEquals("{\"verCode\":2,\n\"verName\":\"2.0\"}\n", utils.getJSONData(url));
		} finally {
			server.stop(0);
		}

		// Binding and then closing a socket leaves a port with nothing listening, so the
		// connection is refused and getJSONData returns an empty string instead of throwing.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		assertEquals("", utils.getJSONData("http://127.0.0.1:" + closed.getLocalPort() + "/version.json"));
	}

	@Test
	public void networkState() {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// isAvailable is true in both cases, so the result follows only the connected state.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(utils.isNetworkAvailable(ctx));

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(utils.isNetworkAvailable(ctx));

		// Having no active network at all must also read as unavailable.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(utils.isNetworkAvailable(ctx));
	}

	@Test
	public void appVersion() {
		assertEquals(1, utils.getVerCode(ctx));
		assertEquals("1.0", utils.getVerName(ctx));

		// Once the package is gone from the shadow package manager, the lookups fall back to -1
		// and an empty string.
		shadowOf(ctx.getPackageManager()).removePackage(SyrotoUtils.PACKAGENAME);
		assertEquals(-1, utils.getVerCode(ctx));
		assertEquals("", utils.getVerName(ctx));
	}
}
