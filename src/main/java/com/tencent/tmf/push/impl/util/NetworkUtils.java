/*
 * Reports whether the device has an active network, using ConnectivityManager on the application
 * context held by PushGlobals.
 */
package com.tencent.tmf.push.impl.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.push.impl.PushGlobals;

public class NetworkUtils {
  private static Logger logger = TMFBaseLoggerFactory.getLogger("TMF_PUSH", "");

  public static boolean isNetworkAvailable() {
    return getActiveNetworkInfo3() != null;
  }

  /**
   * Returns null when no network is active or when the lookup throws, such as when the context is
   * not set yet. The failure is only logged at info level.
   */
  public static NetworkInfo getActiveNetworkInfo3() {
    NetworkInfo activeNetwork = null;
    try {
      ConnectivityManager cm = (ConnectivityManager)PushGlobals.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
      activeNetwork = cm.getActiveNetworkInfo();
    } catch (Throwable localThrowable) {
      logger.info(" getActiveNetworkInfo NullPointerException--- \n" + localThrowable.getMessage());
    }

    return activeNetwork;
  }
}
