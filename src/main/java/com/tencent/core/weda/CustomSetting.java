/*
 * Carries the keys, ids and options that WeDa reads while starting its services, as plain fields
 * with getters and chainable setters that each return this. A caller can write new
 * CustomSetting().setWxAppId(a).setWxAppSecret(b) and pass the result to WeDa.init. No setter
 * checks its argument; WeDa does the checks and skips a service whose values are missing. Unset
 * fields stay null, or 0 for the one int field, except the three that have initial values.
 */
package com.tencent.core.weda;

public class CustomSetting {

    /**
     * Read once into WeDaConfig.TMF_H5_BID when that class is first loaded, so a value set after
     * that point does not change the H5 work or cache path. If no setting has reached WeDa.init by
     * then, main is used.
     */
    private String tmfBid = "main";
    /**
     * WeDa.initTMF passes this, tmfConfigurationsClass and the channel to the TMF service, and it
     * makes that call even when these fields are null.
     */
    private String tmfPublicKey;
    private String tmfConfigurationsClass;

    private String tcFaceVerifyId;
    private String tcFaceVerifySecret;
    private String tcFaceVerifyLicense;
    private String tencentMapKey;

    private String tcOcrSecretKey;
    private String tcOcrSecretId;
    /**
     * WeDa.initWeiXin stores the id, secret and applet value only when both id and secret are
     * non-null. An empty string passes that check, and the applet value is stored even when it is
     * null.
     */
    private String wxAppId;
    private String wxAppSecret;
    private String wxAppApplet;

    /**
     * WeDa.initLive stores the key and URL and starts the live service only when both are
     * non-empty.
     */
    private String tcLiveLicenceKey;
    private String tcLiveLicenceUrl;
    /**
     * 0 means unset: WeDa.initVoIPChat skips its whole step when this is 0 or the secret key is
     * empty.
     */
    private int tcLiteAVSdkAppId;
    private String tcLiteAVSdkSecretKey;

    /**
     * WeDa.initSetting writes this initial value back when the field was set to null or empty,
     * before handing it to the crash reporter.
     */
    private String buglyAppId = "YOUR_BUGLY_APP_ID";
    /**
     * Also handed to the TMF service. When it is empty, the crash reporter strategy gets no
     * channel, app version or package name.
     */
    private String channel = "测试渠道";

    public String getBuglyAppId() {
        return buglyAppId;
    }

    public String getChannel() {
        return channel;
    }

    public String getTcFaceVerifyId() {
        return tcFaceVerifyId;
    }

    public String getTcFaceVerifyLicense() {
        return tcFaceVerifyLicense;
    }

    public String getTcFaceVerifySecret() {
        return tcFaceVerifySecret;
    }

    public int getTcLiteAVSdkAppId() {
        return tcLiteAVSdkAppId;
    }

    public String getTcLiteAVSdkSecretKey() {
        return tcLiteAVSdkSecretKey;
    }

    public String getTcLiveLicenceKey() {
        return tcLiveLicenceKey;
    }

    public String getTcLiveLicenceUrl() {
        return tcLiveLicenceUrl;
    }

    public String getTcOcrSecretId() {
        return tcOcrSecretId;
    }

    public String getTcOcrSecretKey() {
        return tcOcrSecretKey;
    }

    public String getTencentMapKey() {
        return tencentMapKey;
    }

    public String getTmfBid() {
        return tmfBid;
    }

    public String getTmfConfigurationsClass() {
        return tmfConfigurationsClass;
    }

    public String getTmfPublicKey() {
        return tmfPublicKey;
    }

    public String getWxAppApplet() {
        return wxAppApplet;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public String getWxAppSecret() {
        return wxAppSecret;
    }

    public CustomSetting setBuglyAppId(String buglyAppId) {
        this.buglyAppId = buglyAppId;
        return this;
    }

    public CustomSetting setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public CustomSetting setTcFaceVerifyId(String tcFaceVerifyId) {
        this.tcFaceVerifyId = tcFaceVerifyId;
        return this;
    }

    public CustomSetting setTcFaceVerifyLicense(String tcFaceVerifyLicense) {
        this.tcFaceVerifyLicense = tcFaceVerifyLicense;
        return this;
    }

    public CustomSetting setTcFaceVerifySecret(String tcFaceVerifySecret) {
        this.tcFaceVerifySecret = tcFaceVerifySecret;
        return this;
    }

    public CustomSetting setTcLiteAVSdkAppId(int tcLiteAVSdkAppId) {
        this.tcLiteAVSdkAppId = tcLiteAVSdkAppId;
        return this;
    }

    public CustomSetting setTcLiteAVSdkSecretKey(String tcLiteAVSdkSecretKey) {
        this.tcLiteAVSdkSecretKey = tcLiteAVSdkSecretKey;
        return this;
    }

    public CustomSetting setTcLiveLicenceKey(String tcLiveLicenceKey) {
        this.tcLiveLicenceKey = tcLiveLicenceKey;
        return this;
    }

    public CustomSetting setTcLiveLicenceUrl(String tcLiveLicenceUrl) {
        this.tcLiveLicenceUrl = tcLiveLicenceUrl;
        return this;
    }

    public CustomSetting setTcOcrSecretId(String tcOcrSecretId) {
        this.tcOcrSecretId = tcOcrSecretId;
        return this;
    }

    public CustomSetting setTcOcrSecretKey(String tcOcrSecretKey) {
        this.tcOcrSecretKey = tcOcrSecretKey;
        return this;
    }

    public CustomSetting setTencentMapKey(String tencentMapKey) {
        this.tencentMapKey = tencentMapKey;
        return this;
    }

    public CustomSetting setTmfBid(String tmfBid) {
        this.tmfBid = tmfBid;
        return this;
    }

    public CustomSetting setTmfConfigurationsClass(String tmfConfigurationsClass) {
        this.tmfConfigurationsClass = tmfConfigurationsClass;
        return this;
    }

    public CustomSetting setTmfPublicKey(String tmfPublicKey) {
        this.tmfPublicKey = tmfPublicKey;
        return this;
    }

    public CustomSetting setWxAppApplet(String wxAppApplet) {
        this.wxAppApplet = wxAppApplet;
        return this;
    }

    public CustomSetting setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
        return this;
    }

    public CustomSetting setWxAppSecret(String wxAppSecret) {
        this.wxAppSecret = wxAppSecret;
        return this;
    }
}
