// Stand-in for the hot-patch library's intent helper, written from its callers (HotpatchApplication): the package
// config of a loaded patch travels as a serializable map in the result intent.
package com.tencent.tinker.loader.shareutil;

import android.content.Intent;

import java.util.HashMap;

public class ShareIntentUtil {
    public static final String INTENT_PATCH_PACKAGE_CONFIG = "intent_patch_package_config";

    @SuppressWarnings("unchecked")
    public static HashMap<String, String> getIntentPackageConfig(Intent intent) {
        return (HashMap<String, String>) intent.getSerializableExtra(INTENT_PATCH_PACKAGE_CONFIG);
    }
}
