/*
 * Holds the settings for connecting and encrypting as public fields, with separate IPv4 and IPv6
 * hosts, ports and HTTP URLs. compat() fills in missing IPv6 endpoints.
 */
package com.tencent.tmf.shark.api.wrapper;

import android.text.TextUtils;

public class SharkConfigInfo {
    public String IPPort4CM = null;
    public String IPPort4CMIPv6 = null;
    public String IPPort4CT = null;
    public String IPPort4CTIPv6 = null;
    public String IPPort4CU = null;
    public String IPPort4CUIPv6 = null;
    public int asymmetricAlgorithm = 1;
    public String customId = null;
    public String httpUrl = null;
    public String httpUrlForIPv4Report = null;
    public String httpUrlIPv6 = null;
    public String keyId = null;
    public int productId = 0;
    public String pubKey = null;
    public int symmetricAlgorithm = 2;
    public String tcpHost = null;
    public String tcpHostIPv6 = null;
    public int tcpPort = 0;
    public int tcpPortIPv6 = 0;
    public boolean supportIPv6 = false;

    /**
     * Does nothing unless supportIPv6 is true. An empty IPv6 host or URL, or an IPv6 port of 0,
     * counts as unset and takes the IPv4 value, so call this after the IPv4 fields are set.
     */
    public void compat() {
        if (this.supportIPv6) {
            if (TextUtils.isEmpty(this.tcpHostIPv6)) {
                this.tcpHostIPv6 = this.tcpHost;
            }
            if (this.tcpPortIPv6 == 0) {
                this.tcpPortIPv6 = this.tcpPort;
            }
            if (TextUtils.isEmpty(this.httpUrlIPv6)) {
                this.httpUrlIPv6 = this.httpUrl;
            }
        }
    }
}
