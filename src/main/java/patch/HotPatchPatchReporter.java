package patch;

import android.content.Context;

import com.tencent.tinker.lib.reporter.DefaultPatchReporter;

/**
 * Hot patch hook handed to TinkerInstaller.install by HotpatchApplication.
 */
public class HotPatchPatchReporter extends DefaultPatchReporter {
    /**
     * Adds nothing to DefaultPatchReporter; the context is passed straight through.
     */
    public HotPatchPatchReporter(Context context) {
        super(context);
    }
}
