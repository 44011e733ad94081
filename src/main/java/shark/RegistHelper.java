/*
 * Fetches the device record from the outlet, compares two records and renders a short text form of
 * one for logs.
 */
package shark;

import Protocol.MShark.CSRegist;

import com.tencent.tmf.shark.api.ISharkOutlet;
import com.tencent.tmf.shark.api.JceStructUtil;

import java.util.Arrays;

/**
 * The device record (CSRegist) as the VID checks read it.
 */
public class RegistHelper {
    public static CSRegist getRealInfo(ISharkOutlet outlet) {
        return outlet.onGetRealInfoOfGuid();
    }

    public static boolean isChanged(CSRegist a, CSRegist b) {
        // Two records count as changed when their JCE byte encodings differ, so a difference in
        // any field counts, including fields that describe does not print.
        return !Arrays.equals(JceStructUtil.jceStructToUTF8ByteArray(a), JceStructUtil.jceStructToUTF8ByteArray(b));
    }

    public static String describe(CSRegist r) {
        return r == null ? "null" : "imei=" + r.imei + " androidid=" + r.androidid + " pkgname=" + r.pkgname + " version=" + r.version + " buildno=" + r.buildno;
    }
}
