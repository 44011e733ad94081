/*
 * Declares process-wide static slots: String fields named for events such as background audio,
 * sensors, beacons, interruptions and lifecycle changes, plus the list onStorageList. None is
 * final, so any code can overwrite them, and each String starts out null.
 */
package com.tencent.core.jsapi;

import java.util.ArrayList;
import java.util.List;

public class JsConstant {
    /**
     * Static rather than per-instance, so there is one value for the whole process, seen by every
     * reader; a later assignment replaces the earlier one.
     */
    public static String videoDecoderGetFrameDataCallback;      //视频解码帧
    public static String videoDecoderOnOffCallback;             //视频解码off
    public static String startSoterAuthenticationCallback;      //生物认证
    public static String onHCEMessageCallback;                  //NFC返回
    public static String backgroundAudioOnErrorCallback;        //背景音乐错误
    public static String backgroundAudioOnEndedCallback;        //背景音乐播放结束
    public static String backgroundAudioOnPauseCallback;        //背景音乐暂停
    public static String backgroundAudioOnPlayCallback;         //背景音乐开始播放
    public static String backgroundAudioOnStopCallback;         //背景音乐停止
    public static String backgroundAudioOnWaitingCallback;      //背景音乐加载
    public static String backgroundAudioOnSeekingCallback;      //背景音乐正在拖动进度条
    public static String backgroundAudioOnSeekedCallback;       //背景音乐拖动进度条完成
    public static String backgroundAudioOnTimeUpdateCallback;   //背景音乐播放进度
    public static String backgroundAudioOnCanplayCallback;      //背景音乐可以播放
    public static String onAccelerometerChange;                 //加速度计数据
    public static String onCompassChange;                       //罗盘数据
    public static String onDeviceMotionChange;                  //设备方向变化监听callback
    public static String onGyroscopeChange;                     //陀螺仪数据
    public static String onBeaconServiceChange;                 //蓝牙的状态监听
    public static String onFrameRecordedCallback;               //录屏
    public static String onInterruptionBeginCallback;           //中断开始回调函数
    public static String onInterruptionEndCallback;             //中断结束回调函数
    public static String onBeaconUpdate;                        //蓝牙
    public static String chooseContact;                         //联系人
    public static String onMemoryWarningCallBack;               //内存告警
    public static String onStartCallback;                       //启动
    public static String onPauseCallback;                       //暂停
    public static String onResumeCallback;                      //恢复
    public static String onSignCallback;                        //签名
    public static String onStopCallback;                        //停止
    public static String onErrorCallback;                       //错误回调
    /**
     * The only field given an initial value: an empty ArrayList that stays the same instance for
     * the process, so additions persist until removed.
     */
    public static List<String> onStorageList = new ArrayList<>();    //本地缓存

}
