/*
 * Runnable wrapper that, when run, passes the file carried by a CaptureData to FileUtil.writeFile
 * and ignores the other fields.
 */
package com.tencent.ocr.sdk.holder;

import com.tencent.ocr.sdk.utils.FileUtil;

public class FileWriteTask implements Runnable {

    public final CaptureData data;

    public FileWriteTask(CaptureData data) {
        this.data = data;
    }

    @Override
    public void run() {
        FileUtil.writeFile(data.file);
    }
}
