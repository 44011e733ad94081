/*
 * Holds a host:port list together with an expiry time in epoch milliseconds, and filters raw
 * entries by parse result and address family. isValid turns false once that time has passed, or
 * when the list is null or empty.
 */
package com.tencent.tmf.shark.api;

import com.tencent.tmf.shark.utils.net.IpStackUtil;

import java.util.ArrayList;
import java.util.List;

import shark.HostPort;

/**
 * A list of "host:port" entries that is valid until mValidTimeMills.
 */
public class HIPListInfo {
    public long mValidTimeMills;
    public List<String> mHostPortList;

    public HIPListInfo(long validTimeMills, List<String> hostPortList, boolean isDefault) {
        this.mValidTimeMills = validTimeMills;
        this.mHostPortList = hostPortList;
    }

    public boolean isValid() {
        return mValidTimeMills > System.currentTimeMillis() && mHostPortList != null && mHostPortList.size() > 0;
    }

    /**
     * Keeps the entries that parse as host:port; without allowDomain the host must be an IP.
     */
    public static List<String> filterValidHostPort(List<String> hostPorts, boolean allowDomain) {
        List<String> result = new ArrayList<String>();
        // A null input yields a new empty list, never null.
        if (hostPorts == null) {
            return result;
        }
        for (String s : hostPorts) {
            HostPort hp = HostPort.parse(s, false);
            if (hp != null && (allowDomain || IpStackUtil.isIpv4Address(hp.host) || IpStackUtil.isIpv6Address(hp.host))) {
                result.add(s);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "HIPListInfo{validTimeMills=" + mValidTimeMills + ", hostPorts=" + mHostPortList + "}";
    }
}
