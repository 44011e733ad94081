/*
 * Holds pending upgrade stage reports as string entries in a preference store named
 * "TMF_UpgradeReport", shared through one process-wide instance. Every method delegates directly
 * to that store.
 */
package app.upgrade;

import com.tencent.tmf.upgrade.impl.DefaultPreferenceService;
import com.tencent.tmf.upgrade.impl.IPreferenceService;
import com.tencent.tmf.upgrade.utils.ContextHelper;

import java.util.Map;

public class ReportPrefs {


    public IPreferenceService prefs;

    public ReportPrefs() {
        prefs = new DefaultPreferenceService(ContextHelper.getAppContext(), "TMF_UpgradeReport");
    }

    public static ReportPrefs getInstance() {
        return InstanceHolder.getInstance();
    }

    public Map<String, ?> getAllReports() {
        return prefs.getAll();
    }

    public void putReport(String key, String value) {
        prefs.putString(key, value);
    }

    public boolean removeReport(String key) {
        return prefs.remove(key);
    }


    /**
     * The instance is created when this holder class is first initialized, which getInstance
     * triggers.
     */
    public static class InstanceHolder {
        public static ReportPrefs instance = new ReportPrefs();

        public static ReportPrefs getInstance() {
            return instance;
        }
    }
}
