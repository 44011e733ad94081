/*
 * Supplies the connection-result and device-registration callbacks of ISharkOutlet. Connection
 * results are only classified and logged. onGetRealInfoOfGuid builds a CSRegist record from the
 * device's SIM, storage, screen, CPU and build properties, read through SettingsStore, EnvUtil and
 * MacUtil. Version, LC, build number and channel come from the onGet hook methods, so a subclass
 * controls them, and the product id comes from the configuration's getProductId.
 */
package com.tencent.tmf.shark.api.wrapper;

import Protocol.MShark.CSRegist;

import android.content.Context;

import com.tencent.tmf.shark.api.ESharkCode;
import com.tencent.tmf.shark.api.ISharkOutlet;
import com.tencent.tmf.shark.api.SDKUtil;
import com.tencent.tmf.shark.api.Shark;
import com.tencent.tmf.shark.api.SharkConfig;
import com.tencent.tmf.shark.api.wrapper.utils.EnvUtil;
import com.tencent.tmf.shark.api.wrapper.utils.MacUtil;

import java.util.Map;

import shark.HexUtil;
import shark.Logger2;
import shark.SettingsStore;

public abstract class AbsSharkOutlet extends ISharkOutlet {
    /**
     * Captured when the outlet is constructed; every device lookup in onGetRealInfoOfGuid goes
     * through this context.
     */
    public Context mContext = Shark.getAppContext();

    public AbsSharkOutlet(String bizId, SharkConfig sharkConfig, int serverType) {
        super(bizId, sharkConfig, serverType);
    }

    @Override // com.tencent.tmf.shark.api.ISharkOutlet
    public void onConnectResult(int cmdId, int retCode) {
    }

    @Override // com.tencent.tmf.shark.api.ISharkOutlet
    public void onConnectResult(int cmdId, String apiName, int retCode) {
        // retCode is first reduced through ESharkCode.filterNetworkCode, so the flags below test
        // the filtered value, not the raw code. The flags only feed the log line, and no retry or
        // other action follows.
        int filterNetworkCode = ESharkCode.filterNetworkCode(retCode);
        boolean isNoConnect = filterNetworkCode == -220000;
        boolean isNeedWifiApprove = filterNetworkCode == -160000;
        boolean isNetworkUnreachable = filterNetworkCode == -450000 || filterNetworkCode == -540000;
        boolean isNoRoute = filterNetworkCode == -70000 || filterNetworkCode == -370000 || filterNetworkCode == -380000;
        boolean isPermissionDenied = filterNetworkCode == -350000 || filterNetworkCode == -360000 || filterNetworkCode == -430000;
        Logger2.info("AbsSharkOutlet", "cmdId: " + cmdId + " apiName: " + apiName + " retCode: " + retCode + " isNoConnect: " + isNoConnect + " isNeedWifiApprove: " + isNeedWifiApprove + " isNetworkUnreachable: " + isNetworkUnreachable + " isNoRoute: " + isNoRoute + " isPermissionDenied: " + isPermissionDenied);
    }

    @Override // com.tencent.tmf.shark.api.ISharkOutlet
    public CSRegist onGetRealInfoOfGuid() {
        Context context = this.mContext;
        String[] phoneInfo = EnvUtil.getPhoneInfo(context);
        long ram = SettingsStore.getTotalRam();
        SettingsStore.StorageInfo storageInfo = new SettingsStore.StorageInfo();
        SettingsStore.fillSdcardStorage(storageInfo);
        long sdcardSize = storageInfo.size;
        SettingsStore.StorageInfo storageInfo2 = new SettingsStore.StorageInfo();
        SettingsStore.fillInnerStorage(storageInfo2);
        long innerStorageSize = storageInfo2.size;
        String mac = MacUtil.getMac(context);
        int r = SettingsStore.getScreenWidth(context);
        int t = SettingsStore.getScreenHeight(context);
        // keep the larger dimension first
        if (r < t) {
            int tmp = t;
            t = r;
            r = tmp;
        }
        CSRegist regist = new CSRegist();
        // Some string fields pass through HexUtil.nullToEmpty, while others, such as imsi and the
        // system properties, are stored exactly as returned.
        regist.imei = HexUtil.nullToEmpty(SettingsStore.getImei(context));
        // A missing MAC is stored as an empty string rather than null.
        if (mac == null) {
            mac = "";
        }
        regist.mac = mac;
        // qq and phone are always the string "0", and the SIM fields below are fixed to one SIM,
        // not dual, with no second IMSI, whatever the device reports.
        regist.qq = "0";
        regist.phone = "0";
        regist.product = this.mSharkConfig.getProductId();
        regist.version = onGetVersionName();
        regist.lc = onGetLC();
        regist.buildno = onGetBuildNo();
        regist.channelid = onGetChannel();
        regist.simnum = 1;
        regist.isdual = false;
        regist.imsi = SettingsStore.getImsi(context);
        regist.imsi_2 = null;
        regist.imsi_op = SettingsStore.getSimOperator(context);
        regist.platform = 2;
        regist.subplatform = 201;
        regist.isbuildin = EnvUtil.isBuildIn(context);
        // If getPackageName throws, the error is only logged and pkgname keeps its default, so
        // registration still goes on.
        try {
            regist.pkgname = context.getPackageName();
        } catch (Throwable th) {
            Logger2.error("AbsSharkOutlet", "", th);
        }
        regist.ua = HexUtil.nullToEmpty(SettingsStore.getUserAgent());
        regist.sdkver = SDKUtil.getSDKVersion();
        regist.androidid = HexUtil.nullToEmpty(SettingsStore.getAndroidId(context));
        regist.lang = 2052;
        // This read assumes getPhoneInfo returns an array of at least three elements; a shorter
        // one throws ArrayIndexOutOfBoundsException.
        regist.cpu = phoneInfo[2];
        regist.cpu_abi2 = SettingsStore.getSystemProperty("ro.product.cpu.abi2");
        regist.cpufreq = EnvUtil.getMaxCpuFreq();
        regist.cpunum = EnvUtil.getCpuNum();
        // Because of the swap above, the larger side comes first: a 1080 by 2340 screen reads
        // "2340*1080" in either orientation.
        regist.resolution = r + "*" + t;
        regist.ram = ram;
        regist.rom = EnvUtil.getSystemAndDataSize();
        regist.sdcard = sdcardSize;
        regist.inner_storage = innerStorageSize;
        regist.build_brand = HexUtil.nullToEmpty(SettingsStore.getBrand());
        regist.build_version_incremental = HexUtil.nullToEmpty(SettingsStore.getVersionIncremental());
        regist.build_version_release = HexUtil.nullToEmpty(SettingsStore.getVersionRelease());
        regist.extSdkVer = 1;
        regist.pkgkey = HexUtil.nullToEmpty(context.getPackageName());
        regist.manufactory = SettingsStore.getManufacturer();
        regist.cam_pix = 0;
        regist.front_cam_pix = 0;
        regist.product_device = SettingsStore.getProductDevice();
        regist.product_board = SettingsStore.getProductBoard();
        regist.build_product = SettingsStore.getSystemProperty("ro.build.product");
        regist.rom_fingerprint = SettingsStore.getSystemProperty("ro.build.fingerprint");
        regist.product_lanuage = SettingsStore.getSystemProperty("ro.product.locale.language");
        regist.product_region = SettingsStore.getSystemProperty("ro.product.locale.region");
        regist.build_radiover = SettingsStore.getRadioVersion();
        regist.board_platform = SettingsStore.getSystemProperty("ro.board.platform");
        regist.board_platform_mtk = SettingsStore.getSystemProperty("ro.mediatek.platform");
        regist.screen_pdi = SettingsStore.getSystemProperty("ro.sf.lcd_density");
        regist.romname = SettingsStore.getSystemProperty("ro.product.name");
        regist.romversion = SettingsStore.getSystemProperty("ro.build.version.release");
        regist.kernel_ver = SettingsStore.getKernelVersion(false);
        regist.app_build_type = 2;
        regist.rom_manufactory_version = SettingsStore.getRomManufacturerVersion();
        regist.insideCid = SettingsStore.getCid(true);
        regist.outsideCid = SettingsStore.getCid(false);
        Map<String, String> deviceIds = SettingsStore.getDeviceIds(context);
        // Map.get returns null for any key the map lacks, so imei1, imei2 and meid may stay null.
        regist.imei1 = deviceIds.get("imei1");
        regist.imei2 = deviceIds.get("imei2");
        regist.meid = deviceIds.get("meid");
        return regist;
    }
}
