// Stand-in for the hot-patch library's patch step, written from its callers (HotpatchApplication): there is no
// patching engine here.
package com.tencent.tinker.lib.patch;

public class UpgradePatch {
}
