/*
 * Adapts one SharkConfigInfo object to the SharkConfig interface. The constructor fetches it once
 * from the subclass's getConfig and calls compat on it, and every getter afterwards only reads
 * fields from that stored object. The address getters ignore serverType and wrap at most one
 * configured entry in a new list. The IPv6 getters and the IPv4-report getter return an empty list
 * whenever supportIPv6 is false.
 */
package com.tencent.tmf.shark.api.wrapper;

import android.text.TextUtils;

import com.tencent.tmf.shark.api.SharkConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsSharkConfig extends SharkConfig {
    /**
     * Set once in the constructor and read by every getter. It is public, so replacing it later
     * changes what all getters return.
     */
    public SharkConfigInfo sharkConfigInfo;

    public AbsSharkConfig() {
        // getConfig is overridable and runs inside this constructor, before any subclass field
        // initializers have run, so an override must not depend on subclass instance fields. A
        // null result throws NullPointerException at the compat call.
        SharkConfigInfo config = getConfig();
        this.sharkConfigInfo = config;
        // compat is applied before the info is used, so every getter sees the info only after this
        // call.
        config.compat();
    }

    @Override // com.tencent.tmf.shark.api.SharkConfig
    public int getASymmetricAlgorithm() {
        return this.sharkConfigInfo.asymmetricAlgorithm;
    }

    public abstract SharkConfigInfo getConfig();

    @Override // com.tencent.tmf.shark.api.SharkConfig
    public String getCustomId() {
        return this.sharkConfigInfo.customId;
    }

    @Override // com.tencent.tmf.shark.api.SharkConfig
    public List<String> getHttpUrls(int serverType, int operator) {
        // The list always holds exactly one element, even when httpUrl is null or empty. The
        // IPv4-report list, by contrast, skips an empty URL.
        ArrayList arrayList = new ArrayList();
        arrayList.add(this.sharkConfigInfo.httpUrl);
        return arrayList;
    }

    @Override // com.tencent.tmf.shark.api.SharkConfig
    public List<String> getHttpUrlsForIPv4Report(int serverType, int operator) {
        // The IPv6 flag gates this IPv4 report list too, so with supportIPv6 false the caller
        // always gets an empty list, whatever httpUrlForIPv4Report holds.
        if (!isSupportIPv6()) {
            return new ArrayList();
        }
        ArrayList arrayList = new ArrayList();
        if (!TextUtils.isEmpty(this.sharkConfigInfo.httpUrlForIPv4Report)) {
            arrayList.add(this.sharkConfigInfo.httpUrlForIPv4Report);
        }
        return arrayList;
    }

    @Override // com.tencent.tmf.shark.api.SharkConfig
    public List<String> getHttpUrlsIPv6(int serverType, int operator) {
        if (!isSupportIPv6()) {
            return new ArrayList();
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(this.sharkConfigInfo.httpUrlIPv6);
        return arrayList;
    }

    @Override // com.tencent.tmf.shark.api.SharkConfig
    public int getProductId() {
        return this.sharkConfigInfo.productId;
    }

    @Override // com.tencent.tmf.shark.api.SharkConfig
    public String getPublicKey(int serverType) {
        return this.sharkConfigInfo.pubKey;
    }

    @Override // com.tencent.tmf.shark.api.SharkConfig
    public String getPublicKeyId(int serverType) {
        return this.sharkConfigInfo.keyId;
    }

    @Override // com.tencent.tmf.shark.api.SharkConfig
    public int getSymmetricAlgorithm() {
        return this.sharkConfigInfo.symmetricAlgorithm;
    }

    @Override // com.tencent.tmf.shark.api.SharkConfig
    public List<String> getTcpDomainPorts(int serverType, int operator) {
        ArrayList arrayList = new ArrayList();
        // Host and port are joined as "host:port", for example tcpHost "h" and tcpPort 80 give
        // "h:80". The entry is added even when the fields are unset.
        arrayList.add(this.sharkConfigInfo.tcpHost + ":" + this.sharkConfigInfo.tcpPort);
        return arrayList;
    }

    @Override // com.tencent.tmf.shark.api.SharkConfig
    public List<String> getTcpDomainPortsIPv6(int serverType, int operator) {
        if (!isSupportIPv6()) {
            return new ArrayList();
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(this.sharkConfigInfo.tcpHostIPv6 + ":" + this.sharkConfigInfo.tcpPortIPv6);
        return arrayList;
    }

    @Override // com.tencent.tmf.shark.api.SharkConfig
    public List<String> getTcpIPPorts(int serverType, int operator) {
        String ipPort;
        ArrayList arrayList = new ArrayList();
        // operator picks a single entry: 0 gives IPPort4CM, 1 gives IPPort4CU, and any other
        // value, including negatives, gives IPPort4CT. A null or empty entry returns an empty list
        // and never falls back to another operator's entry.
        if (operator != 0) {
            if (operator != 1) {
                if (TextUtils.isEmpty(this.sharkConfigInfo.IPPort4CT)) {
                    return arrayList;
                }
                ipPort = this.sharkConfigInfo.IPPort4CT;
            } else if (TextUtils.isEmpty(this.sharkConfigInfo.IPPort4CU)) {
                return arrayList;
            } else {
                ipPort = this.sharkConfigInfo.IPPort4CU;
            }
        } else if (TextUtils.isEmpty(this.sharkConfigInfo.IPPort4CM)) {
            return arrayList;
        } else {
            ipPort = this.sharkConfigInfo.IPPort4CM;
        }
        arrayList.add(ipPort);
        return arrayList;
    }

    @Override // com.tencent.tmf.shark.api.SharkConfig
    public List<String> getTcpIPPortsIPv6(int serverType, int operator) {
        String ipPort;
        // This uses the same operator mapping as getTcpIPPorts, but reads the IPv6 fields and
        // first requires supportIPv6.
        if (!isSupportIPv6()) {
            return new ArrayList();
        }
        ArrayList arrayList = new ArrayList();
        if (operator != 0) {
            if (operator != 1) {
                if (TextUtils.isEmpty(this.sharkConfigInfo.IPPort4CTIPv6)) {
                    return arrayList;
                }
                ipPort = this.sharkConfigInfo.IPPort4CTIPv6;
            } else if (TextUtils.isEmpty(this.sharkConfigInfo.IPPort4CUIPv6)) {
                return arrayList;
            } else {
                ipPort = this.sharkConfigInfo.IPPort4CUIPv6;
            }
        } else if (TextUtils.isEmpty(this.sharkConfigInfo.IPPort4CMIPv6)) {
            return arrayList;
        } else {
            ipPort = this.sharkConfigInfo.IPPort4CMIPv6;
        }
        arrayList.add(ipPort);
        return arrayList;
    }

    @Override // com.tencent.tmf.shark.api.SharkConfig
    public boolean isSupportIPv6() {
        return this.sharkConfigInfo.supportIPv6;
    }
}
