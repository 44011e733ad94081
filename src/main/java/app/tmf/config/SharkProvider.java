/*
 * Builds one shark channel lazily and returns that same instance afterwards. getShark is
 * synchronized, so callers racing on first use share a single build. During that first call it
 * copies the probe hosts into the network utilities, reads the app context and the TCP setting,
 * and fills a SharkFactory.Builder with the package name, a service factory and an outlet that
 * reports server settings and app identity.
 */
package app.tmf.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.tencent.tmf.shark.api.IServiceFactory;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.ISharkCryptor;
import com.tencent.tmf.shark.api.ISharkThreadPool;
import com.tencent.tmf.shark.api.Shark;
import com.tencent.tmf.shark.api.SharkFactory;
import com.tencent.tmf.shark.api.wrapper.AbsSharkConfig;
import com.tencent.tmf.shark.api.wrapper.AbsSharkOutlet;
import com.tencent.tmf.shark.api.wrapper.SharkConfigInfo;
import com.tencent.tmf.shark.api.wrapper.SimpleThreadPool;
import com.tencent.tmf.shark.api.wrapper.XXTeaRSACryptor;
import com.tencent.tmf.shark.utils.net.IpStackUtil;
import com.tencent.tmf.shark.utils.net.NetworkUtil;

/**
 * Builds the app's one shark channel from TmfConfig, on first use after Shark.setAppContext.
 */
public class SharkProvider {
    private static IShark shark;

    public static synchronized IShark getShark() {
        if (shark == null) {
            IpStackUtil.ipv4ProbeHost = TmfConfig.ipv4ProbeHost;
            IpStackUtil.ipv6ProbeHost = TmfConfig.ipv6ProbeHost;
            NetworkUtil.detectHost = TmfConfig.detectHost;
            final Context context = Shark.getAppContext();
            SharkFactory.Builder builder = new SharkFactory.Builder();
            builder.context = context;
            builder.sharkPkg = context.getPackageName();
            // The TCP channel is requested only when a TCP server url is set. A null or empty url
            // leaves it off.
            builder.withTcpChannel = !TextUtils.isEmpty(TmfConfig.tcpServerUrl);
            // The factory hands out the same cryptor and thread pool on every call, both created
            // together with the factory.
            builder.serviceFactory = new IServiceFactory() {
                private final ISharkCryptor cryptor = new XXTeaRSACryptor();
                private final ISharkThreadPool pool = new SimpleThreadPool();

                @Override
                public ISharkCryptor getSharkCryptor() {
                    return cryptor;
                }

                @Override
                public ISharkThreadPool getSharkThreadPool() {
                    return pool;
                }
            };
            builder.sharkOutlet = new AbsSharkOutlet(builder.sharkPkg, new AbsSharkConfig() {
                @Override
                public SharkConfigInfo getConfig() {
                    // Each call builds a fresh info from TmfConfig as it stands at that moment.
                    SharkConfigInfo info = new SharkConfigInfo();
                    info.customId = TmfConfig.customId;
                    info.productId = TmfConfig.appId;
                    info.httpUrl = TmfConfig.httpServerUrl;
                    info.tcpHost = TmfConfig.tcpServerUrl;
                    info.tcpPort = TmfConfig.tcpServerPort;
                    info.pubKey = TmfConfig.cipherKey;
                    // RSA and XXTea: the ciphers XXTeaRSACryptor has
                    info.asymmetricAlgorithm = 0;
                    info.symmetricAlgorithm = 1;
                    return info;
                }
            }, 0) {
                @Override
                public String onGetVersionName() {
                    // Concatenation always yields a String. When packageInfo falls back to an
                    // empty PackageInfo, versionName is null and this gives the text "null".
                    return "" + packageInfo(context).versionName;
                }

                @Override
                public String onGetLC() {
                    return "" + TmfConfig.appKey;
                }

                @Override
                public int onGetBuildNo() {
                    return packageInfo(context).versionCode;
                }

                @Override
                public String onGetChannel() {
                    return "";
                }
            };
            shark = builder.build();
        }
        return shark;
    }

    /**
     * Any failure to look up the app's own package yields an empty PackageInfo, so callers read
     * versionCode 0 and versionName null instead of getting an exception.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return new PackageInfo();
        }
    }
}
