package com.tencent.tmf.shark.api;

import java.util.List;

/**
 * Server addresses and keys of the channel. The lists take (serverType, operator); operator is
 * 0 mobile, 1 unicom, 2 telecom.
 */
public abstract class SharkConfig {
    public abstract int getASymmetricAlgorithm();

    public abstract int getSymmetricAlgorithm();

    public abstract String getCustomId();

    public abstract int getProductId();

    public abstract String getPublicKey(int serverType);

    public abstract String getPublicKeyId(int serverType);

    public abstract List<String> getHttpUrls(int serverType, int operator);

    /**
     * This is the IPv6 counterpart of getHttpUrls. Each TCP list below also comes as a pair, one
     * for IPv4 and one for IPv6.
     */
    public abstract List<String> getHttpUrlsIPv6(int serverType, int operator);

    public abstract List<String> getHttpUrlsForIPv4Report(int serverType, int operator);

    public abstract List<String> getTcpDomainPorts(int serverType, int operator);

    public abstract List<String> getTcpDomainPortsIPv6(int serverType, int operator);

    public abstract List<String> getTcpIPPorts(int serverType, int operator);

    public abstract List<String> getTcpIPPortsIPv6(int serverType, int operator);

    public abstract boolean isSupportIPv6();

    /**
     * Null: large data goes to the HTTP URLs.
     */
    public List<String> getDataChannelUrls(int serverType, int operator) {
        return null;
    }

    /**
     * Null here as well, so large data over IPv6 also goes to the HTTP URLs.
     */
    public List<String> getDataChannelUrlsIPv6(int serverType, int operator) {
        return null;
    }

    /**
     * Rule for dual-stack devices: 1 IPv6 first, 2 IPv4 first.
     */
    public int getIPStackPreference() {
        // By default IPv4 is tried first on dual-stack devices.
        return 2;
    }
}
