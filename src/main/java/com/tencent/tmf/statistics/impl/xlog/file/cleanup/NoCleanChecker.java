/*
 * Clean-up policy that selects no file: shouldClean returns false for every input, null included.
 */
package com.tencent.tmf.statistics.impl.xlog.file.cleanup;

import java.io.File;

public class NoCleanChecker implements CleanChecker {
    @Override
    public boolean shouldClean(File file) {
        return false;
    }
}
