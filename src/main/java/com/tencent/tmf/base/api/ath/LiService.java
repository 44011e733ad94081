/*
 * Exposes the licence validity check and the expiry time by delegating both to the LicenceManager
 * singleton.
 */
package com.tencent.tmf.base.api.ath;

import com.tencent.tmf.base.licence.LicenceManager;

public final class LiService {

    /**
     * 校验License是否有效
     * @return true 有效；false 无效
     */
    public static boolean liCheck() {
        return LicenceManager.getInstance().isLicenceValid();
    }

    public long getExpiryTime(){
        return LicenceManager.getInstance().getExpiryTime();
    }
}
