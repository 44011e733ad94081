/*
 * JCE-serialized report message with a result code under tag 0, a required list of ReportItem
 * entries under tag 1, and an optional integer-keyed string map under tag 2. The static default
 * list and map act as type templates that tell JceInputStream.read which element types to decode.
 */
package com.tencent.tmf.statistics.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ReportData extends JceStruct {

    public static ArrayList<ReportItem> defaultItems;
    public static Map<Integer, String> defaultExtras;
    static {
        defaultItems = new ArrayList<>();
        defaultItems.add(new ReportItem());
        defaultExtras = new HashMap<>();
        defaultExtras.put(0, "");
    }

    public int resultCode = 0;
    public ArrayList<ReportItem> items = null;
    public Map<Integer, String> extras = null;

    @Override
    public JceStruct newInit() {
        return new ReportData();
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        resultCode = jceInputStream.read(resultCode, 0, true);
        items = (ArrayList<ReportItem>) jceInputStream.read(defaultItems, 1, true);
        // Tag 2 is read as optional, matching writeTo, which writes extras only when it is
        // non-null.
        extras = (Map<Integer, String>) jceInputStream.read(defaultExtras, 2, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(resultCode, 0);
        // items is written unconditionally and read back as required.
        jceOutputStream.write(items, 1);
        if (null != extras) {
            jceOutputStream.write(extras, 2);
        }
    }


}
