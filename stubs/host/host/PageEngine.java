// Stand-in for the web engine (part of the host, see AppHost): Robolectric's web view runs no page, so this
// loads a page by reading its <title> (from the assets, a file, or for http what the client's
// shouldInterceptRequest serves, else a page of 127.0.0.1) and calling the client's page-load callbacks, and keeps every
// JavaScript the app sends to the page, in order.
package host;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class PageEngine extends ShadowWebView {
    private static final String ASSETS = "file:///android_asset/";
    private static final List<String> EVALUATED = Collections.synchronizedList(new ArrayList<>());
    @RealObject
    private WebView real;
    private String title;

    public static List<String> evaluated() {
        return EVALUATED;
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (url.startsWith("javascript:")) {
            EVALUATED.add(url.substring("javascript:".length()));
            return;
        }
        super.loadUrl(url);
        title = null;
        if (url.startsWith(ASSETS) || url.startsWith("file:") || url.startsWith("http")) {
            String path = url.substring(url.startsWith(ASSETS) ? ASSETS.length() : "file://".length()).split("[#?]")[0];
            try (InputStream in = url.startsWith(ASSETS) ? RuntimeEnvironment.getApplication().getAssets().open(path)
                    : url.startsWith("file:") ? new FileInputStream(path) : intercepted(url)) {
                Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                title = m.find() ? m.group(1) : null;
            } catch (Exception e) {
                System.out.println("page not found: " + url);
            }
        }
        // The client hears of the start and the finish before loadUrl returns, with no favicon,
        // while a real WebView calls these back later, after loadUrl has returned.
        if (getWebViewClient() != null) {
            getWebViewClient().onPageStarted(real, url, null);
            getWebViewClient().onPageFinished(real, url);
        }
    }

    /** The page as the client serves it instead of the network (the engine fetches nothing). */
    private InputStream intercepted(String url) {
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : method.getName().equals("getRequestHeaders") ? new HashMap<>()
                        : method.getName().equals("getMethod") ? "GET" : method.getReturnType() == boolean.class ? method.getName().equals("isForMainFrame") : null);
        WebResourceResponse response = getWebViewClient() == null ? null : getWebViewClient().shouldInterceptRequest(real, request);
        if (response == null && "127.0.0.1".equals(Uri.parse(url).getHost())) {
            try {
                return new java.net.URL(url).openStream(); // this machine's web server, as a browser reaches it
            } catch (java.io.IOException e) {
                return null;
            }
        }
        return response == null ? null : response.getData();
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        EVALUATED.add(script.startsWith("javascript:") ? script.substring("javascript:".length()) : script);
        super.evaluateJavascript(script, callback);
    }

    @Implementation
    @Override
    protected String getTitle() {
        return title;
    }
}
