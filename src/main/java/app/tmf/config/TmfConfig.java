package app.tmf.config;

/**
 * The app's TMF settings, filled by the app's start (TmfServiceImpl.init). The server addresses
 * and the network probe targets start from the system properties of the same name
 * ("tmf.httpServerUrl", ...), which runs and tests point at this machine; the code names no
 * address of its own.
 */
public class TmfConfig {
    /**
     * Null or 0 until the app's start sets them.
     */
    public static String appKey;
    public static int appId;
    public static String customId;
    /**
     * Null when the property is not set.
     */
    public static String httpServerUrl = System.getProperty("tmf.httpServerUrl");
    public static String tcpServerUrl = System.getProperty("tmf.tcpServerUrl");
    public static String offlineServerUrl = System.getProperty("tmf.offlineServerUrl");
    /**
     * 0 when the property is absent or not a number.
     */
    public static int tcpServerPort = Integer.getInteger("tmf.tcpServerPort", 0);
    /**
     * The server's RSA public key (PEM or Base64 DER) for the session key exchange.
     */
    public static String cipherKey = System.getProperty("tmf.cipherKey");
    public static String pushKey;
    public static String pushSecret;
    public static String offlineKey;
    public static String upgradeKey;
    public static String profileKey;
    public static String statAppKey;
    public static String hotfixKey;
    public static String liveKey;
    public static String liveLicense;
    /**
     * Hosts the channel probes for an IPv4 route, an IPv6 route and a working network.
     */
    public static String ipv4ProbeHost = System.getProperty("tmf.ipv4ProbeHost");
    public static String ipv6ProbeHost = System.getProperty("tmf.ipv6ProbeHost");
    public static String detectHost = System.getProperty("tmf.detectHost");
}
