package com.tencent.tmf.shark.api.wrapper;

import android.text.TextUtils;

import com.tencent.tmf.shark.api.SharkConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts one SharkConfigInfo to SharkConfig. Every list getter returns at most one entry, and the
 * two int arguments are never read.
 */
public abstract class AbsSharkConfig extends SharkConfig {
    public SharkConfigInfo sharkConfigInfo;

    /**
     * getConfig() runs inside this constructor, before any subclass field initializers. An
     * override must not rely on its own instance fields. compat() runs only once, here, so later
     * edits to the object skip the IPv6 fallbacks.
     */
    public AbsSharkConfig() {
        SharkConfigInfo config = getConfig();
        this.sharkConfigInfo = config;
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
    public List<String> getHttpUrls(int i, int i2) {
        // Always exactly one element, even when httpUrl is null.
        ArrayList arrayList = new ArrayList();
        arrayList.add(this.sharkConfigInfo.httpUrl);
        return arrayList;
    }

    @Override // com.tencent.tmf.shark.api.SharkConfig
    public List<String> getHttpUrlsForIPv4Report(int i, int i2) {
        // With IPv6 off, every IPv6-related list is empty rather than falling back to the IPv4
        // values.
        if (!isSupportIPv6()) {
            return new ArrayList();
        }
        ArrayList arrayList = new ArrayList();
        // A null or empty report URL gives an empty list.
        if (!TextUtils.isEmpty(this.sharkConfigInfo.httpUrlForIPv4Report)) {
            arrayList.add(this.sharkConfigInfo.httpUrlForIPv4Report);
        }
        return arrayList;
    }

    @Override // com.tencent.tmf.shark.api.SharkConfig
    public List<String> getHttpUrlsIPv6(int i, int i2) {
        if (!isSupportIPv6()) {
            return new ArrayList();
        }
        ArrayList arrayList = new ArrayList();
        // Once compat() has run, an empty httpUrlIPv6 has been replaced by httpUrl.
        arrayList.add(this.sharkConfigInfo.httpUrlIPv6);
        return arrayList;
    }

    @Override // com.tencent.tmf.shark.api.SharkConfig
    public int getProductId() {
        return this.sharkConfigInfo.productId;
    }

    @Override // com.tencent.tmf.shark.api.SharkConfig
    public String getPublicKey(int i) {
        return this.sharkConfigInfo.pubKey;
    }

    @Override // com.tencent.tmf.shark.api.SharkConfig
    public String getPublicKeyId(int i) {
        return this.sharkConfigInfo.keyId;
    }

    @Override // com.tencent.tmf.shark.api.SharkConfig
    public int getSymmetricAlgorithm() {
        return this.sharkConfigInfo.symmetricAlgorithm;
    }

    @Override // com.tencent.tmf.shark.api.SharkConfig
    public List<String> getTcpDomainPorts(int i, int i2) {
        ArrayList arrayList = new ArrayList();
        // Produces "host:port", e.g. tcpHost "host" and tcpPort 8080 give "host:8080". An unset
        // config gives "null:0".
        arrayList.add(this.sharkConfigInfo.tcpHost + ":" + this.sharkConfigInfo.tcpPort);
        return arrayList;
    }

    @Override // com.tencent.tmf.shark.api.SharkConfig
    public List<String> getTcpDomainPortsIPv6(int i, int i2) {
        if (!isSupportIPv6()) {
            return new ArrayList();
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(this.sharkConfigInfo.tcpHostIPv6 + ":" + this.sharkConfigInfo.tcpPortIPv6);
        return arrayList;
    }

    @Override // com.tencent.tmf.shark.api.SharkConfig
    public List<String> getTcpIPPorts(int i, int i2) {
        String str;
        ArrayList arrayList = new ArrayList();
        // i2 picks the carrier entry: 0 uses IPPort4CM, 1 uses IPPort4CU, and any other value uses
        // IPPort4CT. A null or empty entry gives an empty list, not another carrier's entry.
        if (i2 != 0) {
            if (i2 != 1) {
                if (TextUtils.isEmpty(this.sharkConfigInfo.IPPort4CT)) {
                    return arrayList;
                }
                str = this.sharkConfigInfo.IPPort4CT;
            } else if (TextUtils.isEmpty(this.sharkConfigInfo.IPPort4CU)) {
                return arrayList;
            } else {
                str = this.sharkConfigInfo.IPPort4CU;
            }
        } else if (TextUtils.isEmpty(this.sharkConfigInfo.IPPort4CM)) {
            return arrayList;
        } else {
            str = this.sharkConfigInfo.IPPort4CM;
        }
        arrayList.add(str);
        return arrayList;
    }

    @Override // com.tencent.tmf.shark.api.SharkConfig
    public List<String> getTcpIPPortsIPv6(int i, int i2) {
        String str;
        if (!isSupportIPv6()) {
            return new ArrayList();
        }
        ArrayList arrayList = new ArrayList();
        // Same selection over the IPv6 fields. compat() gives these no IPv4 fallback, so each must
        // be set on its own.
        if (i2 != 0) {
            if (i2 != 1) {
                if (TextUtils.isEmpty(this.sharkConfigInfo.IPPort4CTIPv6)) {
                    return arrayList;
                }
                str = this.sharkConfigInfo.IPPort4CTIPv6;
            } else if (TextUtils.isEmpty(this.sharkConfigInfo.IPPort4CUIPv6)) {
                return arrayList;
            } else {
                str = this.sharkConfigInfo.IPPort4CUIPv6;
            }
        } else if (TextUtils.isEmpty(this.sharkConfigInfo.IPPort4CMIPv6)) {
            return arrayList;
        } else {
            str = this.sharkConfigInfo.IPPort4CMIPv6;
        }
        arrayList.add(str);
        return arrayList;
    }

    @Override // com.tencent.tmf.shark.api.SharkConfig
    public boolean isSupportIPv6() {
        return this.sharkConfigInfo.supportIPv6;
    }
}
