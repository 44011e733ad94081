package patch;

import android.content.Context;

import com.tencent.tinker.lib.listener.DefaultPatchListener;

/**
 * Hot patch hook handed to TinkerInstaller.install by HotpatchApplication.
 */
public class HotPatchPatchListener extends DefaultPatchListener {
    /**
     * Adds nothing to DefaultPatchListener; the context is passed straight through.
     */
    public HotPatchPatchListener(Context context) {
        super(context);
    }
}
