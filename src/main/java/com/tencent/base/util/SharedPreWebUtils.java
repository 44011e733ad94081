/*
 * Same wrapper pattern as SharedPreUtils, but over a separate MMKV store with ID "h5", so clearing
 * one store leaves the other intact. Empty keys are ignored on write and return defaults on read.
 * It adds key enumeration through getLength and getKeys, and getSharePrePath, which gives a
 * directory path for this store.
 */
package com.tencent.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.ArrayList;

public class SharedPreWebUtils {
    private static final MMKV preferences = MMKV.mmkvWithID("h5");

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
         return preferences.getInt(name,0);
    }


    /**
     *h5缓存的大小
     */

    public static int getLength(){
        // Counts the keys of every value type in the "h5" store.
        String[] keys = preferences.allKeys();
        return keys.length;
    }

    public static ArrayList<String> getKeys(){
        ArrayList<String> array = new ArrayList<>();
        String[] keys = preferences.allKeys();
        // A null or empty key array yields an empty list rather than null. Otherwise the keys are
        // copied in array order.
        if (keys == null || keys.length == 0) return array;
        for (int i = 0; i < keys.length; i++) {
            array.add(keys[i]);
        }
        return array;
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
        preferences.clear();
        return true;
    }
    //获取缓存路径
    public static String getSharePrePath(Context context){
        File file = context.getFilesDir();
        // The path is built by hand as filesDir/mmkv/h5. It matches MMKV's default root directory
        // and this store's ID only while both stay unchanged.
        String dir = file.getAbsolutePath() + "/mmkv/h5";
        return dir;
    }
}
