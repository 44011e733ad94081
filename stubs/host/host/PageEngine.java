// Stand-in for the web engine (part of the host, see AppHost): Robolectric's web view runs no page, so this
// loads a page by reading its <title> and calling the client's page-load callbacks, and keeps every
// JavaScript the app sends to the page, in order.
package host;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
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
        if (url.startsWith(ASSETS)) {
            String path = url.substring(ASSETS.length()).split("[#?]")[0];
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
                Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                title = m.find() ? m.group(1) : null;
            } catch (Exception e) {
                System.out.println("page not found: " + url);
            }
        }
        if (getWebViewClient() != null) {
            getWebViewClient().onPageStarted(real, url, null);
            getWebViewClient().onPageFinished(real, url);
        }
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
