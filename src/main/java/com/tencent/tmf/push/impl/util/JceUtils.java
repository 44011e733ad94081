/*
 * Converts JCE structures to and from byte arrays, using UTF-8 as the server string encoding. Both
 * methods return null instead of throwing, for null input and for any error, which is logged under
 * TMF_PUSH.
 */
package com.tencent.tmf.push.impl.util;

import android.util.Log;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class JceUtils {
  private static JceInputStream createInputStream(byte[] bytes) {
    JceInputStream is = new JceInputStream(bytes);
    is.setServerEncoding("UTF-8");
    return is;
  }

  /**
   * With newInit true, the bytes are read into a fresh instance from struct.newInit(). Otherwise
   * the passed struct is reset with recyle and filled in place, so the caller's object is changed.
   */
  public static <T extends JceStruct> T parseJceStruct(byte[] source, T struct, boolean newInit) {
    T jceStruct2Set = null;
    if (source == null || struct == null) {
      return jceStruct2Set;
    }
    try {
      if (newInit) {
        jceStruct2Set = (T)struct.newInit();
      } else {
        jceStruct2Set = struct;
      }
      jceStruct2Set.recyle();
      jceStruct2Set.readFrom(createInputStream(source));
    } catch (Throwable e) {
      Log.e("TMF_PUSH", "getJceStruct exception: " + e, e);
      return null;
    }

    return jceStruct2Set;
  }

  /**
   * Returns the serialized bytes, or null for a null struct or any failure while writing.
   */
  public static byte[] toBytes(JceStruct jType)
  {
    if (jType == null) {
      return null;
    }
    try {
      JceOutputStream os = new JceOutputStream();
      os.setServerEncoding("UTF-8");
      jType.writeTo(os);
      return os.toByteArray();
    } catch (Throwable e) {
      Log.e("TMF_PUSH", "jceStructToUTF8ByteArray exception: " + e, e);
    }
    return null;
  }
}
