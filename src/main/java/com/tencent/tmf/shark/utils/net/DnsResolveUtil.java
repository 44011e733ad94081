/*
 * Keeps only the IPv4 (A) or only the IPv6 (AAAA) addresses from InetAddress.getAllByName, in
 * resolver order. An unresolvable host throws UnknownHostException. A host with no address of the
 * requested family gives an empty array.
 */
package com.tencent.tmf.shark.utils.net;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Resolves a host to the addresses of one family through the system resolver.
 */
public class DnsResolveUtil {

    public enum ResolveType {
        RESOLVETYPE_A, RESOLVETYPE_AAAA
    }

    public static InetAddress[] resolve(String host, ResolveType type) throws UnknownHostException {
        List<InetAddress> result = new ArrayList<>();
        for (InetAddress a : InetAddress.getAllByName(host)) {
            if (type == ResolveType.RESOLVETYPE_A ? a instanceof Inet4Address : a instanceof Inet6Address) {
                result.add(a);
            }
        }
        return result.toArray(new InetAddress[0]);
    }
}
