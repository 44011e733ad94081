/*
 * Splits a URL string with Android's Uri into scheme, host, port, path, query and fragment, and
 * can rebuild a compact string from those parts.
 */
package app.offline;

import android.net.Uri;
import android.text.TextUtils;

public class UriUtils {

    /**
     * URL的各个部分的集合
     */
    public static class UriInfo {
        // 协议名称
        public String scheme;
        // host
        public String host;
        // path
        public String path;
        // 端口
        public int port;
        // 参数字符串
        public String query;
        // 锚点位置
        public String fragment;

        /**
         * 拼接为 host[-port]path[?query][#fragment]
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(host);
            sb.append(port == -1 ? "" : "-" + port);
            if (!TextUtils.isEmpty(path)) {
                sb.append(path);
            }
            if (!TextUtils.isEmpty(query)) {
                sb.append("?").append(query);
            }
            if (!TextUtils.isEmpty(fragment)) {
                sb.append("#").append(fragment);
            }
            return sb.toString();

        }
    }

    /**
     * 解析url的各个部分
     *
     * @param urlLink 需要解析的url
     * @return UriInfo
     */
    public static UriInfo parseUri(String urlLink) {
        // Each field is copied straight from Uri, so absent parts stay null and an absent port is
        // -1.
        Uri url = Uri.parse(urlLink);
        UriInfo urlMessage = new UriInfo();
        urlMessage.scheme = url.getScheme();
        urlMessage.host = url.getHost();
        urlMessage.port = url.getPort();
        urlMessage.path = url.getPath();
        urlMessage.query = url.getQuery();
        urlMessage.fragment = url.getFragment();
        return urlMessage;
    }
}
