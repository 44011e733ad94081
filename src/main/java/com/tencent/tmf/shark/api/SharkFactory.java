package com.tencent.tmf.shark.api;

import android.content.Context;

import shark.SharkImpl;

/**
 * Builds an IShark: the fields of Builder are the channel's options, logged by SharkImpl.
 */
public class SharkFactory {

    public static class Builder {
        public Context context;
        public ISharkOutlet sharkOutlet;
        public IServiceFactory serviceFactory;
        public IStorageCryptor storageCryptor;
        public IPCBridge ipcBridge;
        /**
         * Holds the default cmd ids 151, 10152 and 152; pass a subclass of IPListConfig to change
         * them.
         */
        public IPListConfig iplistConfig = new IPListConfig();
        public boolean logEnable = true;
        public Object logImpl;
        public String sharkPkg;
        public String instanceName = "main";
        public int serverType = 0;
        public boolean mergeSendTaskEnable = false;
        public boolean isMainShark = true;
        public boolean withTcpChannel = true;
        public boolean ipc2Main = false;
        public boolean runOnQueue = false;
        /**
         * 4 * 1024 * 1024 = 4194304 bytes.
         */
        public int maxRespBytes = 4 * 1024 * 1024;
        public int maxReqBytes = 0;
        /**
         * 270 seconds is four and a half minutes.
         */
        public int heartbeatIntervalSeconds = 270;
        public int keepAfterSendSeconds = 180;
        public int delayOnConnectedSeconds = 3;
        public int delayReconnectSeconds = 5;
        /**
         * 5000 ms is 5 seconds.
         */
        public long firstPkgMinIntervalMillis = 5000L;
        public String guidSuffix = "";
        public boolean vidInBlockMode = false;
        public int alarmType = 0;
        public boolean heartBeatEnable = true;
        public boolean autoReconnectEnable = true;
        public boolean detectNetworkEnable = false;
        public boolean parallelConnectEnable = false;
        public long connectionAttemptDelayMillis = 250L;

        /**
         * Builds and starts the channel; the TCP connection opens too when withTcpChannel is set.
         */
        public IShark build() {
            // SharkImpl takes its options from this builder's fields, so set them before calling
            // build.
            SharkImpl impl = new SharkImpl(this);
            // The channel is started before the wrapper is returned, so the caller gets a running
            // IShark.
            impl.start2(withTcpChannel);
            return new Shark(impl);
        }
    }

    /**
     * The IP list's cmd ids: its pull (answered under +10000), its push and that push's
     * acknowledgement. Pushed lists are taken, and no pull is made before the first packet.
     */
    public static class IPListConfig {
        public boolean ignoreIPListPush() {
            return false;
        }

        public boolean checkIPListBefore997() {
            return false;
        }

        public int pullIPListCmdId() {
            // The answer to this pull comes under 10151 (151 + 10000).
            return 151;
        }

        public int scPushIPListCmdId() {
            // 10152 is 152 + 10000, and 152 is the id of this push's acknowledgement.
            return 10152;
        }

        public int csIPListPushResultCmdId() {
            return 152;
        }
    }
}
