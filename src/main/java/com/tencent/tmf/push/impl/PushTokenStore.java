/*
 * Persists the vendor push token and a set of record strings in the "TMFPushConfig" preference
 * store. The store is made only if PushGlobals.appContext is set when getInstance first runs.
 * Otherwise every write is skipped, getToken returns "" and getRecords returns null for the life
 * of the instance.
 */
package com.tencent.tmf.push.impl;

import java.util.HashSet;
import java.util.Set;

public class PushTokenStore {
    private static volatile PushTokenStore instance;

    private final String tokenKey = "push_token";
    private final String recordsKey = "push_records";
    private final String versionKey = "last_push_version";

    private PreferenceStore store;

    private PushTokenStore() {
        if (PushGlobals.appContext != null) {
            store = new PreferenceStore(PushGlobals.appContext, "TMFPushConfig");
        }
    }

    /**
     * Double-checked locking on a volatile field builds one instance even when threads race.
     */
    public static PushTokenStore getInstance() {
        if (instance == null) {
            synchronized (PushTokenStore.class) {
                if (instance == null) {
                    instance = new PushTokenStore();
                }
            }
        }
        return instance;
    }

    public void setToken(String token) {
        if (store != null) {
            store.putString(tokenKey, token);
        }
    }

    public void saveRecords(Set<String> records) {
        if (store != null) {
            store.putStringSet(recordsKey, records);
        }
    }

    public String getToken() {
        if (store != null) {
            return store.getString(tokenKey, "");
        }
        return "";
    }

    /**
     * Copies the stored set into a new HashSet, adds record and writes it back; adding a string
     * already present leaves the set's contents unchanged.
     */
    public void addRecord(String record){
        if (store != null) {
            Set<String> records = store.getStringSet(recordsKey);
            Set<String> rs = new HashSet<String>();
            if (records != null  &&  records.size() > 0){
                rs.addAll(records);
            }
            rs.add(record);
            if(store.putStringSet(recordsKey, rs)){
                rs.clear();
                if (records != null) {
                    records.clear();
                }
            }
        }
    }

    public Set<String> getRecords(){
        if (store != null) {
            return store.getStringSet(recordsKey);
        }
        return null;
    }
}
