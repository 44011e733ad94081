/*
 * The constructor keeps the SharkConfig and builds one SharkDao from bizId and serverType. Every
 * stored-value getter and setter below delegates to that mDao, so replacing mDao or setting its
 * cryptor changes what all of them read and write. Subclasses must supply the version name, LC,
 * build number, channel and GUID registration record. The connection callbacks are empty hooks to
 * override. The other defaults are an empty VID key and openid ticket, with VID supported.
 */
package com.tencent.tmf.shark.api;

import Protocol.MBase.SCSharkConf;
import Protocol.MShark.CSRegist;
import Protocol.MVendorIDBase.CSVIDBaseAndroidStruct;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.net.Socket;
import java.util.List;
import java.util.Map;

import shark.SharkDao;

/**
 * What the channel asks of its host: the app's identity, the store (by default the channel's own
 * SharkDao, kept apart per bizId and server type) and hooks for connection events.
 */
public abstract class ISharkOutlet {

    public interface IVidTicketListener {
        void onGetCommonTicket(String ticket);
    }

    public SharkConfig mSharkConfig;
    public SharkDao mDao;

    public ISharkOutlet(String bizId, SharkConfig sharkConfig, int serverType) {
        this.mSharkConfig = sharkConfig;
        // The DAO receives this outlet itself; since super() runs first, any subclass field is
        // still unset while SharkDao's constructor runs.
        this.mDao = new SharkDao(bizId, this, serverType);
    }

    public abstract String onGetVersionName();

    public abstract String onGetLC();

    public abstract int onGetBuildNo();

    public abstract String onGetChannel();

    public abstract CSRegist onGetRealInfoOfGuid();

    public SharkConfig onGetSharkConfig() {
        return mSharkConfig;
    }

    /**
     * The cipher is set on the shared mDao, so it applies to every stored value this class reads
     * or writes through it.
     */
    public void setStorageCryptor(IStorageCryptor cryptor) {
        mDao.setCryptor(cryptor);
    }

    public String onGetGuidFromPhone() {
        return mDao.getGuidTicket();
    }

    public void onSaveGuidToPhone(String guid) {
        mDao.setGuidTicket(guid);
    }

    public String onGetVidTicketFromPhone() {
        return mDao.getVidTicketInPhone2();
    }

    public void onSaveVidTicketToPhone(String ticket, boolean force) {
        mDao.setVidTicketInPhone2(ticket);
    }

    public String onGetVidTicketFromSdCard() {
        return mDao.getVidTicketInSd();
    }

    public void onSaveVidTicketToSdCard(String ticket, boolean force) {
        mDao.setVidTicketInSd(ticket);
    }

    public CSVIDBaseAndroidStruct onGetInfoSavedOfVid() {
        return mDao.getVidInfo();
    }

    public void onSaveInfoOfVid(CSVIDBaseAndroidStruct info) {
        mDao.setVidInfo(info);
    }

    /**
     * Secret keys are read and cleared per symmetric algorithm id, such as 1 for XXTea.
     */
    public SecretKey onGetSecretKey(int symmetricAlgo) {
        return mDao.getSecretKey(symmetricAlgo);
    }

    public void onSaveSecretKey(SecretKey secretKey) {
        mDao.setSecretKey2(secretKey);
    }

    public void onClearSecretKey(int symmetricAlgo) {
        mDao.clearSecretKey2(symmetricAlgo);
    }

    /**
     * HIP lists are saved and read per key; the returned HIPListInfo's isValid compares its stored
     * time with the current clock.
     */
    public HIPListInfo onGetHIPListInfo(String key) {
        return mDao.getHipListInfo(key);
    }

    public void onSaveHIPListInfo(String key, long validTimeMills, List<String> hostPortList) {
        mDao.setHipListInfo(key, validTimeMills, hostPortList);
    }

    public SCSharkConf onGetSharkConf() {
        return mDao.getSharkConf();
    }

    public void onSaveSharkConf(SCSharkConf conf) {
        mDao.setSharkConf(conf);
    }

    /**
     * The frequency, in seconds, is kept in the DAO's fail-level entry, with defSeconds passed
     * through to it.
     */
    public int getIPv4ReportFrequency(int defSeconds) {
        return mDao.getFailLevel(defSeconds);
    }

    public void setIPv4ReportFrequency(int seconds) {
        mDao.setFailLevel(seconds);
    }

    /**
     * Folder key of the VID ticket file on the SD card; empty puts it at the top.
     */
    public String onGetVidKey() {
        return "";
    }

    public String onGetOpenidTicket() {
        return "";
    }

    public boolean isSupportVid() {
        return true;
    }

    public boolean hasSIM(Context context) {
        // Only SIM_STATE_READY counts; a missing telephony service, or an absent or locked SIM,
        // gives false.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Does nothing by default, so the listener is not kept unless a subclass overrides this.
     */
    public void regVidTicketListener(IVidTicketListener listener) {
    }

    public void onTcpChannelConnected() {
    }

    public void onTcpChannelClosed() {
    }

    public void onTcpInfoUpload(Map<String, String> info) {
    }

    public void onTcpResult(int cmdId, int retCode) {
    }

    public void onHttpResult(int cmdId, int retCode) {
    }

    public void onConnectResult(int cmdId, int retCode) {
    }

    public void onConnectResult(int cmdId, String apiName, int retCode) {
    }

    public void onSocketCreate(Socket socket) {
    }
}
