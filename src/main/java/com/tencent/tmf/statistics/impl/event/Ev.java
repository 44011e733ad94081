/*
 * Collects app, OS, device and network details into public strings in one pass at construction,
 * for EtSession to copy into a report. Values come from helper classes that use
 * StatManager.context, and fields left null are dropped when reported. tsv, pf and os have fixed
 * defaults and are the only fields set when no context is available.
 */
package com.tencent.tmf.statistics.impl.event;

import android.content.Context;

import com.tencent.tmf.statistics.impl.StatManager;
import com.tencent.tmf.statistics.impl.send.IdentityManager;
import com.tencent.tmf.statistics.impl.util.ProcessUtils2;
import com.tencent.tmf.statistics.impl.util.SystemInfo;

public class Ev {
    public String tsv = "1.0.0";
    public String pf = "1";//平台标识 1:Android
    public String apn;//接入点名称
    public String av;//应用版本号
    public String ch;//渠道号
    public String os = "1";// 操作系统名称
    public String ov;//操作系统的版本号
    public String osn;//操作系统的详细名称
    public String jb;//是否越狱
    public String ua;//用户代理
    public String lg;//系统语言
    public String mf;//设备生产厂商
    public String md;//设备型号
    public String sr;//屏幕分辨率
    public String dpi;//屏幕dpi
    public String tz;//时区
    public String ram;//手机内存
    public String rom;//手机ROM
    public String cpu;//CPU信息
    public String ipv4;//IPv4地址
    public String ipv6;//IPv6地址
    public String mac;//手机MAC
    public String tn;//Network Type
    public String wf;//Wifi信息
    public String geo;//地理位置

    public Ev() {
        Context context = StatManager.context;
        // The channel is read before the context check, so StatManager.config must be non-null
        // even when context is null; with no context, ch stays null.
        String channel = StatManager.config.getChannel();
        if (context == null) return;
        apn = ProcessUtils2.getApn(context);
        av = ProcessUtils2.getAppVersion(context);
        this.ch = channel;
        ov = SystemInfo.getSDKVersion() + "";
        osn = SystemInfo.getOsName();
        // Only "1" or null, never "0", so non-rooted devices omit this field.
        jb = SystemInfo.isRooted() ? "1" : null;
        ua = IdentityManager.getInstance().getUserAgent();
        lg = SystemInfo.getLanguage();
        mf = com.tencent.tmf.statistics.impl.util.DeviceInfo.getManufacturer();
        md = com.tencent.tmf.statistics.impl.util.DeviceInfo.getModel();
        // Width and height joined with *, so 1080 and 2340 give "1080*2340".
        sr = com.tencent.tmf.statistics.impl.util.DeviceInfo.getScreenWidth(context) + "*" + com.tencent.tmf.statistics.impl.util.DeviceInfo.getScreenHeight(context);
        dpi = com.tencent.tmf.statistics.impl.util.DeviceInfo.getDensityDpi(context) + "";
        tz = SystemInfo.getTimeZone();
        ram = com.tencent.tmf.statistics.impl.util.DeviceInfo.getRamSize(context);
        rom = com.tencent.tmf.statistics.impl.util.DeviceInfo.getRomSize();
        cpu = com.tencent.tmf.statistics.impl.util.DeviceInfo.getCpuInfo();
        String[] ips = SystemInfo.getIpAddresses(context);

        // Index 0 is taken as IPv4 and index 1 as IPv6, so a non-null result needs at least two
        // elements; a null result leaves both fields null.
        if (ips != null) {
            ipv4 = ips[0];
            ipv6 = ips[1];
        }

        mac = com.tencent.tmf.statistics.impl.util.DeviceInfo.getMac(context);
        wf = SystemInfo.getWifiInfo(context);
        tn = SystemInfo.getNetworkType(context) + "";
    }
}
