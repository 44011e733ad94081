/*
 * Static entry point for the profile SDK. init stores the application context and the shark
 * instance, registers an activity lifecycle tracker, and creates the uploader. The setters forward
 * values into the KvProfileService singleton. Tags with string keys go through setTag to the
 * string-keyed store, while the user ID, push data and location go to fixed integer keys. Only
 * setTagWithCallback routes through CustomTagReporter, which is the one path that gets a result
 * callback.
 */
package com.tencent.tmf.profile.api;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmf.profile.cache.AppContext;
import com.tencent.tmf.profile.cache.SharkHolder;
import com.tencent.tmf.profile.state.ActivityLifecycleTracker;
import com.tencent.tmf.profile.state.CustomTagReporter;
import com.tencent.tmf.profile.state.KvProfileService;
import com.tencent.tmf.profile.state.ProfileUploader;
import com.tencent.tmf.shark.api.IShark;

import java.util.Map;

public class ProfileManager {
    /**
     * Set only after every setup step has finished, so if one of those steps throws, a later init
     * call runs the whole setup again.
     */
    private static boolean isInit = false;

    /**
     * 初始化，Application里面调用
     *
     * @param application 必传三方调用者的application
     * @param shark       shark实例
     */
    public static void init(Application application, IShark shark) {
        // A repeat call is only logged, so the application and shark passed to the first
        // successful call stay in effect.
        if (isInit) {
            Log.w("TMF_Profile", "profile is already init");
            return;
        }
        Log.d("TMF_Profile", "profile init");
        AppContext.init(application.getApplicationContext());
        SharkHolder.setShark(shark);
        // Because of the isInit guard, only one tracker is ever registered here.
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        // 提前创建上报实例
        ProfileUploader.getInstance();
        isInit = true;
    }

    public static void setTagErrorListener(ITagErrorListener tagErrorListener) {
        // A null listener is ignored rather than clearing one that was set before.
        if (tagErrorListener == null) {
            return;
        }
        ProfileUploader.getInstance().setTagErrorListener(tagErrorListener);
    }

    /**
     * 标签设置接口，通过传入的回调，返回设置结果
     *
     * @param key      设置的标签key
     * @param value    设置的标签value
     * @param callback 设置结果的回调接口
     */
    public static void setTagWithCallback(String key, String value, ISetTagCallback callback) {
        CustomTagReporter.getInstance().setTag(key, value, callback);
    }

    /**
     * 标签设置接口，允许同时设置多个标签
     *
     * @param tags 要设置的标签集合
     */
    public static void setTags(Map<String, String> tags) {
        // Null or empty maps return at once. Otherwise each entry goes through setTag, so an entry
        // with an empty key is logged and skipped while the other entries are still stored.
        if (tags == null || tags.size() <= 0) {
            return;
        }
        for (Map.Entry<String, String> entry : tags.entrySet()) {
            setTag(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 标签设置接口，单个标签设置
     *
     * @param key   标签的key，不能为空
     * @param value 标签的value
     */
    public static void setTag(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            Log.e("TMF_ProfileLog", "tag is not allow to be null when setTag");
            return;
        }
        // Stored under the caller's string key, and no result is reported back, unlike
        // setTagWithCallback.
        KvProfileService.getInstance().setKVProfileString(key, value);
    }

    /**
     * 设置用户登录ID
     *
     * @param userId 用户ID
     */
    public static void setUserId(String userId) {
        // Writes the user ID to integer key 1033 of the key-value service and passes null through
        // unchecked.
        KvProfileService.getInstance().setKVProfileString(1033, userId);
    }

    /**
     * 手动设置push token
     * @param pushToken push token
     */
    public static void setPushToken(String pushToken) {
        KvProfileService.getInstance().setKVProfileString(2033, pushToken);
    }

    /**
     * 手动设置FCM token
     * @param fcmToken FCM token
     */
    public static void setFCMToken(String fcmToken) {
        KvProfileService.getInstance().setKVProfileString(2030, fcmToken);
    }

    /**
     * 手动设置push版本
     * @param pushVersion push版本
     */
    public static void setPushVersion(int pushVersion) {
        KvProfileService.getInstance().setKVProfileInt(2035, pushVersion);
    }

    /**
     * 手动设置位置
     * @param longitude 经度
     * @param latitude 纬度
     * @param address 地址描述
     */
    public static void setLocation(String longitude, String latitude, String address) {
        // The three parts are written as three separate calls to keys 5001, 5002 and 5003, not as
        // one combined update.
        KvProfileService.getInstance().setKVProfileString(5001, longitude);
        KvProfileService.getInstance().setKVProfileString(5002, latitude);
        KvProfileService.getInstance().setKVProfileString(5003, address);
    }

    /**
     * 获取 简单key-value存储服务
     *
     * @return 对外服务的service
     */
    @Deprecated
    public static IKeyValueProfileService getKeyValueProfileService() {
        // Returns the same singleton the setters above use, so writes made through it share
        // storage with them.
        return KvProfileService.getInstance();
    }

}
