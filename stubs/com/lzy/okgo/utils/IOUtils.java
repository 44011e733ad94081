// Stand-in for OkGo (com.lzy.okgo), written from its callers in this repo; built on OkHttp.
package com.lzy.okgo.utils;

import java.io.IOException;
import java.io.InputStream;

import okio.BufferedSource;
import okio.Okio;

public class IOUtils {

    /** Reads the stream to its end as UTF-8 text, and closes it. */
    public static String toString(InputStream input) throws IOException {
        try (BufferedSource source = Okio.buffer(Okio.source(input))) {
            return source.readUtf8();
        }
    }
}
