package app.offline;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the package ids of a url: "_bid=a" and "_bids=a+b" in its query.
 */
public class BidParser {

    /**
     * The ids in order of appearance, without repeats; never null.
     */
    public static List<String> parseBids(String url) {
        // Example: "h?_bid=a&_bids=b+a#x" gives [a, b]. The fragment is dropped, and no
        // percent-decoding is done.
        List<String> bids = new ArrayList<>();
        int q = TextUtils.isEmpty(url) ? -1 : url.indexOf('?');
        if (q < 0) {
            return bids;
        }
        String query = url.substring(q + 1);
        int hash = query.indexOf('#');
        for (String entry : (hash < 0 ? query : query.substring(0, hash)).split("&")) {
            int eq = entry.indexOf('=');
            String key = eq < 0 ? entry : entry.substring(0, eq);
            // Entries without '=' are skipped, as are all other keys, including ones that only
            // start with "_bid".
            if (eq < 0 || !(key.equals("_bid") || key.equals("_bids"))) {
                continue;
            }
            for (String bid : entry.substring(eq + 1).split("\\+")) {
                // Empty ids, as from "_bids=a++b", are dropped.
                if (!bid.isEmpty() && !bids.contains(bid)) {
                    bids.add(bid);
                }
            }
        }
        return bids;
    }

    public static List<String> parse(String url) {
        return parseBids(url);
    }
}
