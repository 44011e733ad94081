/*
 * Thin key-value wrapper over the MMKV store with ID "app". The put overloads write ints, strings
 * and booleans, the getters read them back with 0, "" or false as defaults, and removeValue and
 * clear delete entries. Null or empty keys are ignored on write, return the default on read and
 * make removeValue return false.
 */
package com.tencent.base.util;

import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

public class SharedPreUtils {
    /**
     * The store is created in the static initializer, so MMKV must be initialized before this
     * class is first used.
     */
    private static final MMKV preferences = MMKV.mmkvWithID("app");

    /**
     * 保存
     **/
    public static void put(String name, int value) {
        if (TextUtils.isEmpty(name)){
            return;
        }
        preferences.putInt(name, value);
    }

    /**
     * 保存
     **/
    public static void put(String name, String value) {
        if (TextUtils.isEmpty(name)){
            return;
        }
        preferences.putString(name, value);
    }

    /**
     * 保存
     **/
    public static void put(String name, boolean value) {
        if (TextUtils.isEmpty(name)){
            return;
        }
        preferences.putBoolean(name, value);
    }

    /**
     * 得到Int类型的值
     **/
    public static int getIntValue(String name) {
        if (TextUtils.isEmpty(name)){
           return 0;
        }
         // A missing key and a stored 0 both read as 0. The same holds for "" and false in the
         // other getters.
         return preferences.getInt(name,0);
    }

    /**
     * 得到String类型的值
     **/
    public static String getStringValue(String name) {
        if (TextUtils.isEmpty(name)){
            return "";
        }
       return preferences.getString(name,"");
    }

    /**
     * 得到boolean类型的值
     **/
    public static boolean getBooleanValue(String name) {
        if (TextUtils.isEmpty(name)){
            return false;
        }
        return preferences.getBoolean(name,false);
    }

    public static boolean removeValue(String key){
        if (TextUtils.isEmpty(key)){
            return false;
        }
       preferences.remove(key);
       return true;
    }
    /**清除本地缓存**/
    public static boolean clear() {
        // Wipes every key in the "app" store only, and always returns true.
        preferences.clear();
        return true;
    }
}
