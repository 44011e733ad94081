// Stand-in for OkGo (com.lzy.okgo), written from its callers in this repo; built on OkHttp.
package com.lzy.okgo.callback;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/** Saves the response body as destFileDir/destFileName; an empty name takes the URL's last segment. */
public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        // An empty name takes only the URL's last segment here, where OkGo first reads the
        // Content-Disposition header. An empty destFileDir is not replaced by OkGo's default
        // download folder.
        String name = destFileName;
        if (TextUtils.isEmpty(name)) {
            List<String> segments = response.request().url().pathSegments();
            name = segments.get(segments.size() - 1);
        }
        if (TextUtils.isEmpty(name)) {
            name = "unknownfile_" + System.currentTimeMillis();
        }
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, name);
        Progress progress = new Progress(response.body().contentLength());
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                if (progress.add(n)) {
                    Progress now = progress.copy();
                    OkGo.getInstance().getDelivery().post(() -> downloadProgress(now));
                }
            }
        }
        return file;
    }
}
