/*
 * Keeps one shared helper, got through getInstance, that builds the app's server addresses,
 * derives a device identifier, fetches text over HTTP and reads package and network state. GetURL
 * picks a host, an optional port and a path by an integer selector. For the authorization address
 * it calls getMacAddress and appends the identifier as the stbid query value. getJSONData fetches
 * an address and returns its body as a string, or an empty string when the fetch fails. The
 * identifier is cached in two instance fields that getMacAddress fills, so the most recent call
 * decides their values.
 */
package com.syroto.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SyrotoUtils {
	//************************ True表示需要校验用户数据**********************************//
	public static final Boolean IS_NEED_CHECKUSER = true;// 是否需要判断用户权限
	public static final String APPNAME = "Syroto_Brolife_HuiDuiChaXun.apk";	// APK对应名称
	public static final String PACKAGENAME = "com.syroto.huiduichaxun";
	public static final String STB_TAG_FLAG = "xiaomi";
	public static final int APP_SERVER_ID = 21;
	//**********************************************************//
	
	public static final Boolean IS_DEMO_MODEL = false;//是否是模拟CMS共用模式，不需要此模式时，设置false
	/**
	 * 是否用WIFI的MAC地址来做STBID
	 */
	public static final Boolean IS_WIFI_MAC = false;
	/**
	 * Created lazily by getInstance and reused for every later call, so all callers share the
	 * instance fields below.
	 */
	static private SyrotoUtils utilsInstance = null;
	
	final String URL_PREFIX = "http://"; 
	//公司服务器IP
	public String URL_APP_IP = "203.0.113.10";
	
	final String URL_PROXY_PORT = "9080";
	final String URL_PTIP_PORT = "20080";
	final String URL_APP_SUFFIX = "/app/xm/syroto/brolife/exchange_rate/index.htm";
	final String URL_PAGEBACK_SUFFIX = "/app/xm/syroto/brolife/index.htm";
	//私有CMS
	final String URL_AUTH_IP = "203.0.113.10";
	final String URL_AUTH_PORT = "12080";
	final String URL_AUTH_SUFFIX = "/ott-auth/user/authoriry?stbid=";
	//升级服务器
	final String URL_UPDATE_PREFIX = "https://";
	final String URL_UPDATE_IP = "203.0.113.10";
	final String URL_UPDATE_SUFFIX = "/update/Syroto_Brolife_HuiDuiChaXun/";
	
	final String APPVERSION = "version.json";
	
	/**
	 * Selectors for getMacAddress: MAC_TYPE_INTEGER returns the decimal form, and any other value
	 * returns the colon-separated text.
	 */
	public final int MAC_TYPE_STRING = 0;
	public final int MAC_TYPE_INTEGER = 1;
	
	/**
	 * Selectors for GetURL. A value outside these leaves the result as just the http prefix.
	 */
	public final int APP = 1;
	public final int AUTH = 2;
	public final int UPDATE_VERSION = 3;
	public final int UPDATE_APPNAME = 4;
	public final int APP_BACK_URL = 5;
	public final int PROXY_IP_PORT = 6;
	public final int PT_IP_PORT = 7;
	
	/**
	 * Last identifier produced by getMacAddress, in text and decimal forms. The decimal one stays
	 * 0 until a call parses successfully.
	 */
	private String myMacAddress = "";
	private long myMacAddress_int = 0;
	
	public String deviceAgent = "";
	
	Config syrotoConfig = null;
	
	private SyrotoUtils() {
		// Lower-cased device model name, read once when the single instance is built.
		deviceAgent = Build.MODEL.toLowerCase();
	}
	
	public static SyrotoUtils getInstance() {
		if (utilsInstance == null) {
			utilsInstance = new SyrotoUtils();
		}
		
		return utilsInstance;
	}
	
	/**
	 * Refreshes both cached identifier fields, then returns the form that macType asks for. Demo
	 * mode skips this and returns a constant.
	 */
	public String getMacAddress(Context ctx, int macType) {
		try {
			if (IS_DEMO_MODEL) {
				return "123456";
			}
			
			// 使用固定的物理地址
			myMacAddress = "10:48:b1";
			
			String[] macAddArr;
			// 将MAC地址各段转为十进制数字后拼接
			if (myMacAddress.indexOf(":") > -1) {
				macAddArr = myMacAddress.split(":");
			} else {
				macAddArr = new String[]{};
			}
			String tempResult = "";
			for (int i = 0; i < macAddArr.length; i++) {
				tempResult += Integer.parseInt(macAddArr[i], 16);
			}
			myMacAddress_int = Long.parseLong(tempResult);
		} catch (NumberFormatException e) {
			// A parse failure is only logged. The method still returns, and the decimal field
			// keeps its previous value.
			Log.e("getMacAddress error:", e.getMessage());
		} catch (Exception e) {
			Log.e("getMacAddress error:", e.getMessage());
		}
		
		if (macType == MAC_TYPE_INTEGER) {
			return myMacAddress_int + "";
		} else {
			return myMacAddress;
		}
	}

	/**
	 * 获取名称包含指定字符串的网卡的物理地址
	 */
	private String getLineMacAddress(String name) {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				// Only the interface name is lower-cased, so name must be passed in lower case to
				// match. The first matching interface that reports a hardware address wins.
				if (intf.getName().toLowerCase().contains(name)) {
					byte[] ha = intf.getHardwareAddress();
					if (ha != null) {
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < ha.length; i++) {
							if (i > 0)
								sb.append(":");
							// Each byte is printed as two lower-case hex digits, so a six-byte
							// address becomes the familiar aa:bb:cc:dd:ee:ff form.
							sb.append(String.format("%1$02x", ha[i]));
						}
						return sb.toString();
					}
				}
			}
		} catch (SocketException e) {}
		// Reached when no interface matches, none of the matches has a hardware address, or
		// enumeration throws SocketException.
		return "";
	}
	
	public String getJSONData(String serverPath) {
		StringBuilder newVerJSON = new StringBuilder();
		try {
			HttpClient client = new DefaultHttpClient();
			//设置超时
			HttpParams httpParams = client.getParams();
			// Waits at most 3000 ms to connect and 5000 ms for data between reads.
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpConnectionParams.setSoTimeout(httpParams, 5000);
			
			HttpGet get = new HttpGet(serverPath);
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8192)) {
					String line = null;
					while ((line = reader.readLine()) != null) {
						// Every line, including the last, gets a trailing newline, whatever line
						// endings the server sent.
						newVerJSON.append(line + "\n");
					}
				}
			}
		} catch (Exception e) {
			// Discards any partly read body, so the caller never receives a truncated response.
			newVerJSON.setLength(0);
			Log.e("SyrotoUtils.getJSONStr", e.getMessage());
		} finally {
			// Returning from finally means the caller always gets the whole body, or "" after a
			// failure, and never an exception.
			return newVerJSON.toString();
		}
	}
	
	/**
	 * 获取各种URL
	 * 
	 * @param type
	 *            - AUTH     AUTH_SUFFIX
	 *            - APP      APP_SUFFIX
	 *            - UPDATE    UPDATE_SUFFIX
	 *            用户认证，APP填入URL
	 */
	public String GetURL(int type, Context ctx){
		// Every case except the two update cases builds on this http prefix. Those two replace the
		// buffer to use https instead.
		StringBuffer urlBuffer = new StringBuffer(URL_PREFIX);
		
		switch (type) {
			case APP:{
				urlBuffer.append(URL_APP_IP);
				urlBuffer.append(URL_APP_SUFFIX);	
				break;
			}
			case APP_BACK_URL:{
				urlBuffer.append(URL_APP_IP);
				urlBuffer.append(URL_PAGEBACK_SUFFIX);				
				break;
			} 
			case AUTH:{
				urlBuffer.append(URL_AUTH_IP);
				urlBuffer.append(":").append(URL_AUTH_PORT);
				
				urlBuffer.append(URL_AUTH_SUFFIX);
				
				// Takes the text form. The call also refreshes the cached identifier fields as a
				// side effect.
				String myMacAddress = getMacAddress(ctx, MAC_TYPE_STRING);
				
				urlBuffer.append(myMacAddress);
				break;
			}
			case UPDATE_VERSION:{
				urlBuffer = new StringBuffer(URL_UPDATE_PREFIX);
				urlBuffer.append(URL_UPDATE_IP);
				urlBuffer.append(URL_UPDATE_SUFFIX);
				urlBuffer.append(APPVERSION);
				break;
			}
			case UPDATE_APPNAME:{
				urlBuffer = new StringBuffer(URL_UPDATE_PREFIX);
				urlBuffer.append(URL_UPDATE_IP);
				urlBuffer.append(URL_UPDATE_SUFFIX);
				urlBuffer.append(APPNAME);
				break;
			}
			case PROXY_IP_PORT:{
				urlBuffer.append(URL_APP_IP);
				urlBuffer.append(":").append(URL_PROXY_PORT);
				break;
			}
			case PT_IP_PORT:{
				urlBuffer.append(URL_APP_IP);
				urlBuffer.append(":").append(URL_PTIP_PORT);
				break;
			}
		}

		return urlBuffer.toString();
	}
	
	public int getVerCode(Context context){
		// Stays -1 when the package lookup throws.
		int verCode = -1;
		try {
			// Looks up the fixed package name, not the calling context's own package.
			verCode = context.getPackageManager().getPackageInfo(PACKAGENAME, 0).versionCode;
		} catch (Exception e) {
			Log.e("SyrotoUtils.getVerCode", e.getMessage());
		}
		return verCode;
	}
	
	public String getVerName(Context context){
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(PACKAGENAME, 0).versionName;
		} catch (Exception e) {
			Log.e("SyrotoUtils.getVerName", e.getMessage());
		}
		return verName;
	}
	


	/**
	 * 判断网络是否可用。
	 * 如果网络可用会返回true，否则返回false
	 */
	public boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo tNetworkInfo = cm.getActiveNetworkInfo();
				// Returns true only when there is an active network that reports itself connected
				// and is in the CONNECTED state. A missing service, no active network or any
				// exception gives false.
				if (tNetworkInfo != null && tNetworkInfo.isConnected()) {
					if (tNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.v("SyrotoUtils.isNetworkAvailable", e.getMessage());
		}
		return false;
	}
}
