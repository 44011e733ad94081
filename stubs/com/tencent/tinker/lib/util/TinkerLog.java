// Stand-in for the hot-patch library's logger, written from its callers: it writes to the logger set by
// TinkerInstaller.setLogIml, else to android.util.Log.
package com.tencent.tinker.lib.util;

import android.util.Log;

public class TinkerLog {
    private static TinkerLogImp imp;

    public interface TinkerLogImp {
        void i(String tag, String msg);

        void w(String tag, String msg);

        void e(String tag, String msg);
    }

    public static void setTinkerLogImp(TinkerLogImp logImp) {
        imp = logImp;
    }

    public static void i(String tag, String msg) {
        if (imp != null) imp.i(tag, msg); else Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (imp != null) imp.w(tag, msg); else Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (imp != null) imp.e(tag, msg); else Log.e(tag, msg);
    }
}
