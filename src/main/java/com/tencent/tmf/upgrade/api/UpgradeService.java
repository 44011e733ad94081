/*
 * Entry point that wires the upgrade module to one transport. setProtocolType picks the channel,
 * then init stores the Shark handle, builds the matching requester and reporter pair, records the
 * channel in key-value profile 2043, and hands everything to UpgradeCenter through UpgradeConfig.
 * The static getters then delegate to UpgradeCenter or to impl singletons.
 */
package com.tencent.tmf.upgrade.api;

import android.content.Context;
import android.util.Log;

import com.tencent.tmf.profile.api.ProfileManager;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.upgrade.impl.UpgradeReporter;
import com.tencent.tmf.upgrade.utils.UpdateInfo;

import app.upgrade.ConchReporter;
import app.upgrade.ConchRequester;
import app.upgrade.PhaseReporter;
import upgrade.SharkRequester;

public class UpgradeService {
    /**
     * Conch is the default; a change takes effect only if made before init.
     */
    private static int protocolType = ProtocolType.PROTOCOL_TYPE_OLD;

    public static IUpgradeChecker getUpgradeChecker() {
        return UpgradeCenter.getUpgradeChecker();
    }

    public static IUpgradePhaseMonitor getUpgradePhaseMonitor() {
        return UpgradeCenter.getUpgradePhaseMonitor();
    }

    /**
     * Returns the impl UpgradeReporter singleton; the reporter chosen in init is reached through
     * UpgradeCenter.getUpgradeReporter instead.
     */
    public static UpgradeReporter getUpgradeReporter() {
        return UpgradeReporter.getInstance();
    }

    /**
     * 初始化升级模块
     *
     * @param context           context
     * @param tmfDelegator      shark通道
     * @param buildNo           app当前的版本号
     */
    public static void init(Context context, IShark tmfDelegator, int buildNo) {

        // 初始化shark
        UpdateInfo.setShark(tmfDelegator);

        IUpgradeReporter upgradeReporter = null;
        IUpgradeRequester upgradeRequester = null;

        // For a type matching neither constant, both stay null and build throws, so init fails
        // with a RuntimeException.
        if (protocolType == ProtocolType.PROTOCOL_TYPE_OLD) {
            upgradeRequester = new ConchRequester();
            upgradeReporter = new ConchReporter();

            // 2043: 升级任务类型
            ProfileManager.getKeyValueProfileService().setKVProfileInt(2043, 0);
            Log.i("TMF_Upgrade", "应用升级,Conch协议模块初始化!!!");
        } else if (protocolType == ProtocolType.PROTOCOL_TYPE_NEW) {
            upgradeRequester = new SharkRequester();
            upgradeReporter = new PhaseReporter();

            // Profile 2043 records the channel: 0 for Conch, 1 for Shark.
            ProfileManager.getKeyValueProfileService().setKVProfileInt(2043, 1);
            Log.i("TMF_Upgrade", "应用升级,Shark协议模块初始化!!!");
        }

        // 初始化升级中心
        UpgradeCenter.init(UpgradeConfig.builder(context)
                                        .setBuildNo(buildNo)
                                        .setUpgradeRequester(upgradeRequester)
                                        .setUpgradeReporter(upgradeReporter)
                                        .build());
    }

    /**
     * 设置升级通道类型
     *
     * @param type 需要设置的升级通道类型
     */
    public static void setProtocolType(int type) {
        // Not validated; an unknown value makes the next init throw.
        protocolType = type;
    }
}
