package com.tencent.tmf.profile.api;

/**
 * Settings stored by numeric or custom string key. The getters return defaultValue when nothing
 * was stored.
 */
public interface IKeyValueProfileService {
    /**
     * 简单key-value存储，int型
     * @param key 预定义或者自定义
     * @param value 存储的值
     */
    void setKVProfileInt(int key, int value);
    /**
     * 简单key-value存储，String型
     * @param key 预定义或者自定义key
     * @param value 存储的值
     */
    void setKVProfileString(int key, String value);
    /**
     * 简单key-value存储，自定义key，String型
     * @param key 全局唯一自定义key
     * @param value 存储的值
     */
    void setKVProfileString(String key, String value);

    /**
     * 简单key-value存储，long型
     * @param key 预定义或者自定义key
     * @param value 存储的值
     */
    void setKVProfileLong(int key, long value);
    /**
     * 获取 简单key-value存储，boolean型
     * @param key 预定义或者自定义key
     * @param defaultValue 如果之前没有存过值，返回的默认值
     */
    boolean getKVProfileBool(int key, boolean defaultValue);
    /**
     * 简单key-value存储，boolean型
     * @param key 预定义或者自定义key
     * @param value 存储的值
     */
    void setKVProfileBool(int key, boolean value);
    /**
     * 获取 简单key-value存储，int型
     * @param key 预定义或者自定义key
     * @param defaultValue 如果之前没有存过值，返回的默认值
     */
    int getKVProfileInt(int key, int defaultValue);
    /**
     * 获取 简单key-value存储，long型
     * @param key 预定义或者自定义key
     * @param defaultValue 如果之前没有存过值，返回的默认值
     */
    long getKVProfileLong(int key, long defaultValue);
    /**
     * 获取 简单key-value存储，string型
     * @param key 预定义或者自定义key
     * @param defaultValue 如果之前没有存过值，返回的默认值
     */
    String getKVProfileString(int key, String defaultValue);

    /**
     * 获取 简单key-value存储，自定义string型
     * @param key 预定义或者自定义key
     * @param defaultValue 如果之前没有存过值，返回的默认值
     */
    String getKVProfileString(String key, String defaultValue);

}
