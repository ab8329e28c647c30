/*
 * Prints each value SyrotoUtils gives for the Robolectric application context, so the output is
 * checked by eye rather than by assertion. One shared singleton serves every call. The optional
 * appIp property must be applied before any GetURL call, because it changes the host that some of
 * those URLs are built from.
 */
package com.syroto.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each public call as an app would, under Robolectric, and prints what it gives:
 * mvn -B -q test -Dtest=Example -Durl=http://127.0.0.1:8000/version.json [-DappIp=...]
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() {
		Context ctx = RuntimeEnvironment.getApplication();
		SyrotoUtils utils = SyrotoUtils.getInstance();
		// The host is replaced only when the property is given; otherwise GetURL keeps the host it
		// uses by default.
		if (System.getProperty("appIp") != null) {
			utils.URL_APP_IP = System.getProperty("appIp");
		}
		System.out.println("deviceAgent: " + utils.deviceAgent);
		// The same MAC lookup in two forms; under Robolectric the tests expect 10:48:b1 and
		// 1672177.
		System.out.println("STBID: " + utils.getMacAddress(ctx, utils.MAC_TYPE_STRING));
		System.out.println("STBID (integer): " + utils.getMacAddress(ctx, utils.MAC_TYPE_INTEGER));
		System.out.println("APP: " + utils.GetURL(utils.APP, ctx));
		System.out.println("AUTH: " + utils.GetURL(utils.AUTH, ctx));
		System.out.println("UPDATE_VERSION: " + utils.GetURL(utils.UPDATE_VERSION, ctx));
		System.out.println("UPDATE_APPNAME: " + utils.GetURL(utils.UPDATE_APPNAME, ctx));
		System.out.println("APP_BACK_URL: " + utils.GetURL(utils.APP_BACK_URL, ctx));
		System.out.println("PROXY_IP_PORT: " + utils.GetURL(utils.PROXY_IP_PORT, ctx));
		System.out.println("PT_IP_PORT: " + utils.GetURL(utils.PT_IP_PORT, ctx));
		System.out.println("verCode: " + utils.getVerCode(ctx));
		System.out.println("verName: " + utils.getVerName(ctx));
		System.out.println("isNetworkAvailable: " + utils.isNetworkAvailable(ctx));
		System.out.println("getJSONData(" + System.getProperty("url") + "):");
		// print, not println: a fetched body already ends in a newline, and a failed fetch gives
		// an empty string.
		System.out.print(utils.getJSONData(System.getProperty("url")));
	}
}
