/*
 * Holds settings for the offline package module. Values are collected in the nested Builder, whose
 * three constructors apply the same defaults and differ only in which collaborators they take.
 * build() copies every Builder field into a new OfflineConfig through the Builder's static
 * getters. The public fields stay writable after build. The private settings (public key,
 * check-on-load flag, domain, push download mode, protocol type, dev mode) have getters and no
 * setters, so they are fixed once built. builder(IShark) is the entry point that is not
 * deprecated.
 */
package com.tencent.tmf.weboffline.api;

import com.tencent.tmf.shark.api.IShark;

import java.util.concurrent.ExecutorService;

public class OfflineConfig {
    /**
     * Values meant for downloadModeOnPush. The Builder default is DOWNLOAD_RIGHTNOW_ON_PUSH.
     */
    public static final int DOWNLOAD_IGNORE_ON_PUSH = 1;
    public static final int DOWNLOAD_RIGHTNOW_ON_PUSH = 2;
    public static final int DOWNLOAD_ONLY_WIFI_ON_PUSH = 3;

    /**
     * 上报统计数据接口
     */
    @Deprecated public IReporter reporter;

    /**
     * 网络通道接口
     */
    @Deprecated public INetworkChannel networkChannel;

    /**
     * 请求更新信息接口
     */
    @Deprecated public IUpdateInfoGetter updateInfoGetter;

    /**
     * 合并差量包接口
     */
    @Deprecated public IBsPatch bsPatch;


    /**
     * Only builder(IShark) sets this through its constructor. Otherwise it stays null unless
     * Builder.shark is assigned directly.
     */
    public IShark shark;
    /////////////////////////////////////////////
    // 以下可选参数
    /////////////////////////////////////////////


    /**
     * 下载前是否删除bizName当前目录
     */
    public boolean deleteOldBizBeforeDownload;

    /**
     * 是否允许回滚到上个版本
     */
    public boolean fallbackEnable;

    /**
     * 离线包存储目录是否在SD卡
     */
    public boolean storeInSDCard;

    // ISV产品id
    @Deprecated public int productId;

    /**
     * 快速加载
     */
    public boolean quickVerify;

    /**
     * 自定义线程池
     */
    @Deprecated public ExecutorService threadPool;

    /**
     * No setters exist on the config, so these values are fixed once the constructor has copied
     * them from the Builder.
     */
    private String publicKey;
    private boolean checkUpdateOnLoadUrl;
    private String domain;
    private int downloadModeOnPush;
    private int protocalType;
    private boolean devModel;

    /**
     * 由参数构造器生成配置
     *
     * @param builderParam 参数构造器
     */
    private OfflineConfig(Builder builderParam) {
        // Every value comes from the Builder. Anything not set there keeps the Builder's defaults,
        // or null, 0 or false for fields no constructor initialises.
        this.reporter = Builder.getReporter(builderParam);
        this.networkChannel = Builder.getNetworkChannel(builderParam);
        this.shark = builderParam.shark;
        this.updateInfoGetter = Builder.getUpdateInfoGetter(builderParam);
        this.bsPatch = Builder.getBsPatch(builderParam);
        this.productId = Builder.getProductId(builderParam);
        this.deleteOldBizBeforeDownload = Builder.getDeleteOldBizBeforeDownload(builderParam);
        this.fallbackEnable = Builder.getFallbackEnable(builderParam);
        this.storeInSDCard = Builder.getStoreInSDCard(builderParam);
        this.quickVerify = Builder.getQuickVerify(builderParam);
        this.threadPool = Builder.getThreadPool(builderParam);
        this.publicKey = Builder.getPublicKey(builderParam);
        this.checkUpdateOnLoadUrl = Builder.getCheckUpdateOnLoadUrl(builderParam);
        // domain and publicKey have no Builder default and stay null unless set.
        this.domain = Builder.getDomain2(builderParam);
        this.downloadModeOnPush = Builder.getDownloadModeOnPush2(builderParam);
        this.protocalType = Builder.getProtocalType2(builderParam);
        this.devModel = Builder.getDevMode(builderParam);
    }

    /**
     * 获取OfflineConfig.Builder
     *
     * @param reporter      上报统计数据接口
     * @param productId     ISV产品id
     * @param bsPatch       合并差量包接口
     */
    @Deprecated public static Builder builder(IReporter reporter, int productId, IBsPatch bsPatch) {
        // networkChannel and shark stay null on this path.
        return new Builder(reporter, productId, bsPatch);
    }

    /**
     * 获取OfflineConfig.Builder
     *
     * @param reporter       上报统计数据接口
     * @param networkChannel 网络通道接口
     * @param bsPatch        合并差量包接口
     */
    @Deprecated public static Builder builder(IReporter reporter, INetworkChannel networkChannel, IBsPatch bsPatch) {
        // productId stays 0 and shark stays null on this path.
        return new Builder(reporter, networkChannel, bsPatch);
    }

    /**
     * Only the shark is required here; reporter, network channel, patcher, product id and thread
     * pool keep their empty values unless set.
     */
    public static Builder builder(IShark shark) {
        return new Builder(shark);
    }

    public String getDomain() {
        return this.domain;
    }

    public int getDownloadModeOnPush() {
        return this.downloadModeOnPush;
    }

    public int getProtocalType() {
        return this.protocalType;
    }

    public String getPublickKey() {
        return this.publicKey;
    }

    public boolean isCheckUpdateOnLoadUrl() {
        return this.checkUpdateOnLoadUrl;
    }

    public boolean isDevModel() {
        return this.devModel;
    }

    /**
     * Every setter stores its argument without validation and returns this for chaining. build()
     * can be called more than once, and each call gives a new config holding the values present at
     * that moment.
     */
    public static class Builder {

        @Deprecated private IReporter reporter;
        @Deprecated private INetworkChannel networkChannel;
        @Deprecated private IUpdateInfoGetter updateInfoGetter;
        @Deprecated private IBsPatch bsPatch;
        @Deprecated private int productId;
        private boolean deleteOldBizBeforeDownload;
        private boolean fallbackEnable;
        private boolean storeInSDCard;
        @Deprecated private ExecutorService threadPool;
        private String publicKey;
        private String domain;
        private int downloadModeOnPush;
        private int protocalType;
        private boolean devMode;
        private boolean quickVerify;
        private boolean checkUpdateOnLoadUrl;

        public IShark shark;

        @Deprecated
        private Builder(IReporter reporter, int productId, IBsPatch bsPatch) {
            // Defaults shared by all three constructors: delete before download on, fallback off,
            // internal storage, quick verify on, check on URL load on, immediate download on push,
            // protocol 1, dev mode off.
            this.deleteOldBizBeforeDownload = true;
            this.fallbackEnable = false;
            this.storeInSDCard = false;
            this.quickVerify = true;
            this.checkUpdateOnLoadUrl = true;
            this.downloadModeOnPush = OfflineConfig.DOWNLOAD_RIGHTNOW_ON_PUSH;
            this.protocalType = 1;
            this.devMode = false;
            this.reporter = reporter;
            this.productId = productId;
            this.bsPatch = bsPatch;
        }

        @Deprecated
        private Builder(IReporter reporter, INetworkChannel networkChannel, IBsPatch bsPatch) {
            this.deleteOldBizBeforeDownload = true;
            this.fallbackEnable = false;
            this.storeInSDCard = false;
            this.quickVerify = true;
            this.checkUpdateOnLoadUrl = true;
            this.downloadModeOnPush = OfflineConfig.DOWNLOAD_RIGHTNOW_ON_PUSH;
            this.protocalType = 1;
            this.devMode = false;
            this.reporter = reporter;
            this.networkChannel = networkChannel;
            this.bsPatch = bsPatch;
        }


        /**
         * Applies the same defaults as the deprecated constructors and takes only the shark.
         */
        private Builder(IShark shark) {
            this.deleteOldBizBeforeDownload = true;
            this.fallbackEnable = false;
            this.storeInSDCard = false;
            this.quickVerify = true;
            this.checkUpdateOnLoadUrl = true;
            this.downloadModeOnPush = OfflineConfig.DOWNLOAD_RIGHTNOW_ON_PUSH;
            this.protocalType = 1;
            this.devMode = false;
            this.shark = shark;
        }

        /**
         * 设置是否下载前删除源文件
         */
        public Builder deleteOldBizBeforeDownload(boolean paramBoolean) {
            this.deleteOldBizBeforeDownload = paramBoolean;
            return this;
        }

        /**
         * 设置域名
         */
        public Builder domain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder downloadModeOnPush(int downloadModeOnPush) {
            // No range check is made: values other than 1, 2 or 3 are stored as given.
            this.downloadModeOnPush = downloadModeOnPush;
            return this;
        }

        /**
         * 设置是否允许回滚到上个版本的包
         *
         * @param fallbackEnabl 是否允许回滚，默认为false
         */
        public Builder fallbackEnable(boolean fallbackEnabl) {
            this.fallbackEnable = fallbackEnabl;
            return this;
        }

        /*
         * The default value of this property is true
         */
        public Builder isCheckUpdateOnLoadUrl(boolean paramBoolean) {
            // Overrides the constructor default of true.
            this.checkUpdateOnLoadUrl = paramBoolean;
            return this;
        }

        /**
         * 设置ISV产品id
         *
         * @param productId ISV产品id
         */
        @Deprecated public Builder productId(int productId) {
            this.productId = productId;
            return this;
        }

        /**
         * 设置协议类型，默认为1
         *
         * @param protocalType 协议类型
         */
        public Builder protocalType(int protocalType) {
            // Any int is accepted; the constructors start it at 1.
            this.protocalType = protocalType;
            return this;
        }

        /**
         * 设置公钥
         */
        public Builder publicKey(String publicKey) {
            this.publicKey = publicKey;
            return this;
        }

        /**
         * 设置是否快速加载，默认为true
         */
        public Builder quickVerify(boolean quickVerify) {
            this.quickVerify = quickVerify;
            return this;
        }

        /**
         * 设置是否开启开发者模式，默认为关闭
         * 注意：请不要在release版本中开启开发者模式
         */
        public Builder setDevMode(boolean devMode) {
            this.devMode = devMode;
            return this;
        }

        /**
         * 设置是否将离线目录放在SDCARD中
         */
        public Builder storeInSDCard(boolean paramBoolean) {
            this.storeInSDCard = paramBoolean;
            return this;
        }

        /**
         * 自定义全局共享线程池
         */
        @Deprecated public Builder threadPool(ExecutorService threadPool) {
            this.threadPool = threadPool;
            return this;
        }

        /**
         * 请求更新信息接口
         */
        public Builder updateInfoGetter(IUpdateInfoGetter paramIUpdateInfoGetter) {
            // No constructor sets the getter, so it stays null unless passed in here.
            this.updateInfoGetter = paramIUpdateInfoGetter;
            return this;
        }

        public OfflineConfig build() {
            // The new config reads this Builder's fields at this moment, so later setter calls
            // don't change it.
            return new OfflineConfig(this);
        }

        /**
         * Static accessors through which the private OfflineConfig constructor reads the Builder's
         * fields. Each one returns its field exactly as stored.
         */
        public static IReporter getReporter(Builder builder) {
            return builder.reporter;
        }

        public static INetworkChannel getNetworkChannel(Builder builder) {
            return builder.networkChannel;
        }

        public static IUpdateInfoGetter getUpdateInfoGetter(Builder builder) {
            return builder.updateInfoGetter;
        }

        public static IBsPatch getBsPatch(Builder builder) {
            return builder.bsPatch;
        }

        public static int getProductId(Builder builder) {
            return builder.productId;
        }

        public static boolean getDeleteOldBizBeforeDownload(Builder builder) {
            return builder.deleteOldBizBeforeDownload;
        }

        public static boolean getFallbackEnable(Builder builder) {
            return builder.fallbackEnable;
        }

        public static boolean getStoreInSDCard(Builder builder) {
            return builder.storeInSDCard;
        }

        public static boolean getQuickVerify(Builder builder) {
            return builder.quickVerify;
        }

        public static ExecutorService getThreadPool(Builder builder) {
            return builder.threadPool;
        }

        public static String getPublicKey(Builder builder) {
            return builder.publicKey;
        }

        public static boolean getCheckUpdateOnLoadUrl(Builder builder) {
            return builder.checkUpdateOnLoadUrl;
        }

        /**
         * Paired with the config field domain; the numeric suffix leaves the config's own
         * getDomain name free.
         */
        public static String getDomain2(Builder builder) {
            return builder.domain;
        }

        public static int getDownloadModeOnPush2(Builder builder) {
            return builder.downloadModeOnPush;
        }

        public static int getProtocalType2(Builder builder) {
            return builder.protocalType;
        }

        public static boolean getDevMode(Builder builder) {
            return builder.devMode;
        }
    }
}
