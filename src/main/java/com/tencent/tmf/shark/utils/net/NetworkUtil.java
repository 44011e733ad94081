/*
 * Reads the device's network state: it maps NetStatus fields to numeric codes, classifies the
 * active connection from ConnectivityManager and the proxy settings, and tests reachability with a
 * TCP connect to detectHost. getActiveNetworkInfo4 is the shared way to reach the system
 * connectivity service through Shark's app context; isNetworkConnected and getNetworkType both use
 * it. needWifiApprove2 builds on getNetworkType and WifiUtil. The proxy lookups read either JVM
 * system properties or the older Proxy API, depending on the API level.
 */
package com.tencent.tmf.shark.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.tmf.shark.api.Shark;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import shark.Logger2;

public class NetworkUtil {
	/**
	 * Host of the device network check, set from the app's settings; null checks the loopback.
	 */
	public static String detectHost;

	/**
	 * NetStatus is refreshed before it is read. A networkType of 3 yields 1; a mobileNetType of 0
	 * to 8 maps to 2 to 10 (the value plus two), and any other value maps to 0.
	 */
	public static int getOperatorType(Context context) {
		NetStatus.cacheValid = false;
		NetStatus.refresh(context);
		if (3 == NetStatus.networkType) {
			return 1;
		}

		switch (NetStatus.mobileNetType) {
		case 0:
			return 2;
		case 1:
			return 3;
		case 2:
			return 4;
		case 3:
			return 5;
		case 4:
			return 6;
		case 5:
			return 7;
		case 6:
			return 8;
		case 7:
			return 9;
		case 8:
			return 10;
		default:
			return 0;
		}
	}

	/**
	 * Treats 300 to 303, 307 and 308 as redirects; 304, 305 and 306 are excluded.
	 */
	public static boolean isRedirectCode(int code) {
		if ((code >= 300 && code <= 303) || code == 307 || code == 308) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * A null active network info, including a failure to reach the service, counts as
	 * disconnected.
	 */
	public static boolean isNetworkConnected() {
		boolean ret = true;
		NetworkInfo acNet = getActiveNetworkInfo4();
		if (acNet == null) {
			ret = false;
		} else {
			ret = acNet.isConnected();
		}
		return ret;
	}

	/**
	 * Returns true when a TCP connection to port 80 on detectHost completes within 5 seconds; a
	 * null detectHost resolves to the loopback. Lookup and connect failures are logged and give
	 * false.
	 */
	public static boolean isDeviceNetworkOk(String src) {
		long timeStart = System.currentTimeMillis();
		Logger2.info("NetworkUtil", "[detect_conn]isDeviceNetworkOK(), host: " + detectHost + ", src: " + src);
		boolean ret = false;
		Socket socket = null;
		try {
			InetAddress host = InetAddress.getByName(detectHost);
			InetSocketAddress remoteAddress = new InetSocketAddress(host, 80);
			socket = new Socket();
			// With linger off, close returns without waiting for unsent data.
			socket.setSoLinger(false, 0);
			socket.connect(remoteAddress, 5000);
			ret = true;
		} catch (Throwable e) {
			Logger2.warn("NetworkUtil", "[shark_w][detect_conn]isDeviceNetworkOK(), exception: " + e, e);
		} finally {
			if (null != socket) {
				try {
					socket.close();
				} catch (Throwable ignoe) {
					// ignore
				}
			}
		}
		Logger2.info("NetworkUtil", "[detect_conn]isDeviceNetworkOK(), ret: " + ret + ", time cost: "
				+ (System.currentTimeMillis() - timeStart));
		return ret;
	}

	@SuppressWarnings("deprecation")
	public static int getNetworkType() {
		try {
			NetworkInfo info = getActiveNetworkInfo4();
			if (info == null) {
				return 0;
			}
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return 2;
			}

			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				String proxyHost = getProxyHost();
				if (proxyHost != null && proxyHost.length() > 0 && getProxyPort() > 0) {
					return 3;
				}
				return 4;
			}

		} catch (Throwable e) {
			Logger2.warn("NetworkUtil", "[shark_w]getNetworkType, exception: " + e, e);
		}
		return 4;
	};

	/**
	 * After a refresh, returns NetStatus.mobileSubtype unchanged when it is 1 to 21, and 0 for any
	 * other value.
	 */
	public static int getMobileSubtype(Context context) {
		NetStatus.cacheValid = false;
		NetStatus.refresh(context);
		switch (NetStatus.mobileSubtype) {
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		case 4:
			return 4;
		case 5:
			return 5;
		case 6:
			return 6;
		case 7:
			return 7;
		case 8:
			return 8;
		case 9:
			return 9;
		case 10:
			return 10;
		case 11:
			return 11;
		case 12:
			return 12;
		case 13:
			return 13;
		case 14:
			return 14;
		case 15:
			return 15;
		case 16:
			return 16;
		case 17:
			return 17;
		case 18:
			return 18;
		case 19:
			return 19;
		case 20:
			return 20;
		case 21:
			return 21;
			
		default:
			return 0;
		}
	};

	/**
	 * Only Wi-Fi (network type 2) is checked. The answer comes from the return value of
	 * checkWifiApprove: a non-empty detect URL means approval is needed, and the callback only
	 * logs.
	 */
	public static boolean needWifiApprove2(String src) {
		if (2 != getNetworkType()) {
			return false;
		}
		Logger2.info("NetworkUtil", "[detect_conn]needWifiApprove(), src: " + src);

		boolean needWifiApprove = false;
		String detectUrl = WifiUtil.checkWifiApprove(new WifiUtil.ApproveCallback() {

			@Override
			public void onResult(boolean needWifiApprove, boolean receivedError) {
				Logger2.info("NetworkUtil", "[detect_conn][fake]needWifiApprove(), needWifiApprove: " + needWifiApprove + " receivedError: " + receivedError);
			}
		});

		if (!TextUtils.isEmpty(detectUrl)) {
			needWifiApprove = true;
		} else {
			needWifiApprove = false;
		}

		return needWifiApprove;
	}

	public static NetworkInfo getActiveNetworkInfo4() {

		NetworkInfo info = null;
		try {
			// Any failure along the way, such as a null context or service, is caught and yields
			// null.
			Context ctx = Shark.getAppContext();
			ConnectivityManager mgrConn = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			info = mgrConn.getActiveNetworkInfo();
		} catch (Throwable e) {
			Logger2.warn("NetworkUtil", "[shark_w]getActiveNetworkInfo, exception: " + e, e);
		}
		return info;
	}

	/**
	 * From Ice Cream Sandwich on, the JVM system property is read; earlier versions use
	 * android.net.Proxy with the app context. Returns null when unset or on error.
	 */
	public static String getProxyHost() {
		try {
			String hostname = null;
			if (isIcsOrLater()) {
				hostname = System.getProperty("http.proxyHost");
			} else {
				hostname = Proxy.getHost(Shark.getAppContext());
			}
			return hostname;
		} catch (Exception ignored) {
			return null;
		}
	}

	public static int getProxyPort() {
		try {
			int port = -1;
			// A missing or non-numeric http.proxyPort property makes parseInt throw, which gives
			// -1, so callers check for port > 0.
			if (isIcsOrLater()) {
				String portString = System.getProperty("http.proxyPort");
				port = Integer.parseInt(portString);
			} else {
				port = Proxy.getPort(Shark.getAppContext());
			}
			return port;
		} catch (Exception ignored) {
			return -1;
		}
	}

	private static boolean isIcsOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
