/*
 * Holds one endpoint as host, port and an IP-version flag, with a parser for "host:port" text.
 * Equality compares host and port only and ignores the flag.
 */
package shark;

import android.text.TextUtils;

public class HostPort {
    public String host;
    public boolean ipv6;
    public int port;

    public HostPort(String host, int port, boolean ipv6) {
        this.host = host;
        this.port = port;
        this.ipv6 = ipv6;
    }

    // Parses "host:port", splitting at the last colon.
    public static HostPort parse(String address, boolean ipv6) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        // Splitting at the last colon keeps colons inside the host, so "::1:8080" gives host "::1"
        // and port 8080. An address with no colon, or one ending in a colon, is rejected.
        int pos = address.lastIndexOf(":");
        if (pos == -1 || pos == address.length() - 1) {
            Logger2.warn("SocketAddress", "[shark_w] parseSocketAddress(), invalid: " + address);
            return null;
        }
        String host = address.substring(0, pos);
        String port = address.substring(pos + 1);
        // isDigitsOnly rejects signs, spaces and letters, so "host:80x" returns null.
        if (TextUtils.isDigitsOnly(port)) {
            return new HostPort(host, Integer.parseInt(port), ipv6);
        }
        Logger2.warn("SocketAddress", "[shark_w] parseSocketAddress(), invalid: " + address);
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        HostPort addr = (HostPort) obj;
        return addr.host != null && this.host != null && addr.host.equals(this.host) && addr.port == this.port;
    }

    @Override
    public String toString() {
        StringBuilder append = new StringBuilder().append(this.ipv6 ? "[IPv6]" : "[IPv4]");
        String str = this.host;
        return append.append(str).append(":").append(this.port).toString();
    }
}
