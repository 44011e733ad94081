package patch;

import android.content.Context;

import com.tencent.tinker.lib.reporter.DefaultLoadReporter;

/**
 * Hot patch hook handed to TinkerInstaller.install by HotpatchApplication.
 */
public class HotPatchLoadReporter extends DefaultLoadReporter {
    /**
     * Adds nothing to DefaultLoadReporter; the context is passed straight through.
     */
    public HotPatchLoadReporter(Context context) {
        super(context);
    }
}
