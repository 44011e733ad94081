package app.offline;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import offline.OfflinePkgStore;

/**
 * Knows the updates the last checks found, and whether a bid's local package may be used: present,
 * not expired, and not older than an update found for it.
 */
public class PackageChecker {
    private static final PackageChecker instance = new PackageChecker();
    /**
     * Keyed by bid; a later addItem for the same bid replaces the earlier entry.
     */
    private final Map<String, UpdateInfo> items = new ConcurrentHashMap<>();

    public static PackageChecker getInstance() {
        return instance;
    }

    public void addItem(UpdateInfo info) {
        items.put(info.bid, info);
    }

    /**
     * Whether the offline files of bid may serve requests (the same as isBidAvailable).
     */
    public boolean needUpdate(Context context, String bid) {
        return isBidAvailable(context, bid);
    }

    public boolean isBidAvailable(Context context, String bid) {
        int local = OfflinePkgStore.getInstance().getBizVersion2(context, bid);
        UpdateInfo found = items.get(bid);
        // A local version of 0 or less means no usable package. Example: local 3 with a found
        // update 4 gives false; with found 3, or nothing found, it gives true.
        return local > 0 && (found == null || found.version <= local);
    }
}
