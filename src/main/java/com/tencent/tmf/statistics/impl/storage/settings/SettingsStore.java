/*
 * Keeps reporting settings and identity values in one private shared-preferences file behind a
 * lazily created singleton. Most settings come as a has/get/save trio: has reports whether a value
 * was ever saved, so callers can tell a stored choice from the default that get falls back to.
 * Every write goes through apply(), which updates the in-memory values at once and writes to disk
 * in the background.
 */
package com.tencent.tmf.statistics.impl.storage.settings;

import android.content.SharedPreferences;

import com.tencent.tmf.statistics.api.TMFStatConfig;

/**
 * Settings that outlive the process (set through the API) and the vid, in shared preferences.
 */
public final class SettingsStore {

    private static final String KEY_SMART_REPORTING = "smart_reporting";
    private static final String KEY_SEND_STRATEGY = "send_strategy";
    private static final String KEY_SEND_PERIOD_MINUTES = "send_period_minutes";
    private static final String KEY_BATCH = "batch";
    private static final String KEY_SESSION_DURATION = "session_duration";
    private static final String KEY_VID = "vid";
    private static final String KEY_GUID = "guid";

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile SettingsStore sInstance;
    private final SharedPreferences prefs;

    private SettingsStore() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        prefs = TMFStatConfig.getContext().getSharedPreferences("tmf_stat_settings", 0);
    }

    /**
     * Needs the context of a built TMFStatConfig (set first thing in its constructor).
     */
    public static SettingsStore getInstance() {
        // Checked once without the lock for speed and again inside it, so two racing threads
        // create only one store.
        if (sInstance == null) {
            synchronized (SettingsStore.class) {
                if (sInstance == null) {
                    sInstance = new SettingsStore();
                }
            }
        }
        return sInstance;
    }

    public boolean hasSmartReporting() {
        return prefs.contains(KEY_SMART_REPORTING);
    }

    public boolean isSmartReporting() {
        // An unsaved value reads as true, so use hasSmartReporting to tell this default from a
        // saved choice.
        return prefs.getBoolean(KEY_SMART_REPORTING, true);
    }

    public void saveSmartReporting(boolean smartReporting) {
        prefs.edit().putBoolean(KEY_SMART_REPORTING, smartReporting).apply();
    }

    public boolean hasSendStrategy() {
        return prefs.contains(KEY_SEND_STRATEGY);
    }

    public int getSendStrategy() {
        // Reads 0 when no strategy was saved.
        return prefs.getInt(KEY_SEND_STRATEGY, 0);
    }

    public void saveSendStrategy(int sendStrategy) {
        prefs.edit().putInt(KEY_SEND_STRATEGY, sendStrategy).apply();
    }

    /**
     * Clears the saved strategy and the values that go with it.
     */
    public void clearSendStrategy() {
        // A single edit removes all three keys together, so the period and batch are never left
        // behind without their strategy.
        prefs.edit().remove(KEY_SEND_STRATEGY).remove(KEY_SEND_PERIOD_MINUTES).remove(KEY_BATCH).apply();
    }

    public boolean hasSendPeriodMinutes() {
        return prefs.contains(KEY_SEND_PERIOD_MINUTES);
    }

    public int getSendPeriodMinutes() {
        // Falls back to the config default when nothing was saved; getBatch and getSessionDuration
        // work the same way.
        return prefs.getInt(KEY_SEND_PERIOD_MINUTES, TMFStatConfig.DEFAULT_SEND_PERIOD_MINUTES);
    }

    public void saveSendPeriodMinutes(int minutes) {
        prefs.edit().putInt(KEY_SEND_PERIOD_MINUTES, minutes).apply();
    }

    public boolean hasBatch() {
        return prefs.contains(KEY_BATCH);
    }

    public int getBatch() {
        return prefs.getInt(KEY_BATCH, TMFStatConfig.DEFAULT_BATCH);
    }

    public void saveBatch(int batch) {
        prefs.edit().putInt(KEY_BATCH, batch).apply();
    }

    public boolean hasSessionDuration() {
        return prefs.contains(KEY_SESSION_DURATION);
    }

    public int getSessionDuration() {
        return prefs.getInt(KEY_SESSION_DURATION, TMFStatConfig.DEFAULT_SESSION_DURATION);
    }

    public void saveSessionDuration(int minutes) {
        prefs.edit().putInt(KEY_SESSION_DURATION, minutes).apply();
    }

    public String getVid() {
        // null when no vid has been stored yet.
        return prefs.getString(KEY_VID, null);
    }

    /**
     * The new value is readable at once in this process, even before apply finishes writing it to
     * disk.
     */
    public void setVid(String vid) {
        prefs.edit().putString(KEY_VID, vid).apply();
    }

    public String getGuid() {
        // null when no guid is stored.
        return prefs.getString(KEY_GUID, null);
    }
}
