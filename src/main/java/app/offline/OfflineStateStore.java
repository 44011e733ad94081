/*
 * Keeps per-bid timestamps and a fallback url in the tmf_offline_state preferences, under the key
 * prefixes check_, update_ and fallback_, plus a global preset_version. Reads go through the
 * shared preferences and writes through a single editor created in the constructor, both held by
 * the PreferencesHelper wrapper. The one lazily built instance uses the application context held
 * by OfflineManager, so that context must be set before the first getInstance call.
 */
package app.offline;

import android.content.Context;

import com.tencent.tmf.weboffline.api.OfflineManager;
import com.tencent.tmf.weboffline.api.entitiy.OfflinePkg;

import java.util.List;

/**
 * Per-bid state in preferences: last check time (the check throttle), last update time and the
 * fallback base url; and the version of the preset packages already released.
 */
public class OfflineStateStore {
    private static OfflineStateStore instance;
    private final PreferencesHelper prefs = new PreferencesHelper();

    private OfflineStateStore(Context context) {
        // The preferences and editor fields of PreferencesHelper are assigned here; every read and
        // write below depends on both being set.
        prefs.preferences = context.getSharedPreferences("tmf_offline_state", Context.MODE_PRIVATE);
        prefs.editor = prefs.preferences.edit();
    }

    public static synchronized OfflineStateStore getInstance() {
        if (instance == null) {
            instance = new OfflineStateStore(OfflineManager.sAppContext);
        }
        return instance;
    }

    public long getLastCheckTime(String bid) {
        return prefs.getLong(prefs.preferences, "check_" + bid, 0);
    }

    public long getUpdateTime(String bid) {
        return prefs.getLong(prefs.preferences, "update_" + bid, 0);
    }

    /**
     * Stamps the check time of each package about to be checked.
     */
    public synchronized void recordPending(List<OfflinePkg> pkgs) {
        if (pkgs != null) {
            for (OfflinePkg pkg : pkgs) {
                prefs.putLong(prefs.editor, "check_" + pkg.getBid(), System.currentTimeMillis());
            }
        }
    }

    /**
     * markNoUpdate advances only the check time, while markUpdated below stamps both keys with the
     * same moment.
     */
    public synchronized void markNoUpdate(String bid) {
        prefs.putLong(prefs.editor, "check_" + bid, System.currentTimeMillis());
    }

    public synchronized void markUpdated(String bid) {
        long now = System.currentTimeMillis();
        prefs.putLong(prefs.editor, "check_" + bid, now);
        prefs.putLong(prefs.editor, "update_" + bid, now);
    }

    /**
     * Clears all three per-bid keys, after which the getters return 0 or an empty string for that
     * bid.
     */
    public synchronized void removeBid(String bid) {
        prefs.removeKey(prefs.editor, "check_" + bid);
        prefs.removeKey(prefs.editor, "update_" + bid);
        prefs.removeKey(prefs.editor, "fallback_" + bid);
    }

    public synchronized void saveFallbackBaseUrl(String bid, String url) {
        prefs.putString(prefs.editor, "fallback_" + bid, url);
    }

    public String getFallbackBaseUrl(String bid) {
        return prefs.getString(prefs.preferences, "fallback_" + bid, "");
    }

    public String getPresetVersion() {
        return prefs.getString(prefs.preferences, "preset_version", "");
    }

    public synchronized void setPresetVersion(String version) {
        prefs.putString(prefs.editor, "preset_version", version);
    }
}
