/*
 * JCE struct that carries one integer-keyed string map under tag 0, read as required; the static
 * one-entry map is only the type template passed to JceInputStream.read.
 */
package com.tencent.tmf.statistics.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class ReportItem extends JceStruct {

    public static Map<Integer, String> defaultExtras = new HashMap<>();
    static {
        defaultExtras.put(0, "");
    }

    public Map<Integer, String> extras = null;

    @Override
    public JceStruct newInit() {
        return new ReportItem();
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        extras = ( Map<Integer, String>) jceInputStream.read(defaultExtras, 0, true);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(extras, 0);
    }


}
