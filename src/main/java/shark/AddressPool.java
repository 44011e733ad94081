/*
 * Gathers HostPort endpoints in one public list, given either as objects or as "host:port"
 * strings. Both adders return false and change nothing on null or empty input.
 */
package shark;

import java.util.ArrayList;
import java.util.List;

public class AddressPool {
    public List<HostPort> addresses = new ArrayList(0);

    public boolean addAddresses(List<HostPort> list) {
        if (list == null || list.size() == 0) {
            return false;
        }
        this.addresses.addAll(list);
        return true;
    }

    public boolean addFromStrings(List<String> strings, boolean ipv6) {
        if (strings == null || strings.size() == 0) {
            return false;
        }
        for (String param : strings) {
            // Each string is parsed with the same ipv6 flag for the whole batch.
            this.addresses.add(HostPort.parse(param, ipv6));
        }
        return true;
    }
}
