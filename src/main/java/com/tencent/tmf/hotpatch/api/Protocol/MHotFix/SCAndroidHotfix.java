/*
 * Holds a hotfix response as a JCE struct: a result code at tag 0, plus two optional lists of
 * AndroidHotfixInfo at tags 1 and 2, read and written in that tag order.
 */
package com.tencent.tmf.hotpatch.api.Protocol.MHotFix;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SCAndroidHotfix extends JceStruct
{

    public SCAndroidHotfix()
    {
        ret = 0;
        infolist = null;
        undoinfolist = null;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        // Each read passes false for the required flag, so every field is optional on the wire.
        ret = jceinputstream.read(ret, 0, false);
        // The static cache lists act as type templates: each holds one empty AndroidHotfixInfo, so
        // the stream knows which element type to decode.
        infolist = (ArrayList)jceinputstream.read(cache_infolist, 1, false);
        undoinfolist = (ArrayList)jceinputstream.read(cache_undoinfolist, 2, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(ret, 0);
        // A null list is skipped and its tag is left out, while ret is always written.
        if(infolist != null)
            jceoutputstream.write(infolist, 1);
        if(undoinfolist != null)
            jceoutputstream.write(undoinfolist, 2);
    }

    public SCAndroidHotfix(int i, ArrayList<AndroidHotfixInfo> arraylist, ArrayList<AndroidHotfixInfo> arraylist1)
    {
        ret = 0;
        infolist = null;
        undoinfolist = null;
        ret = i;
        infolist = arraylist;
        undoinfolist = arraylist1;
    }

    public int ret;
    public ArrayList<AndroidHotfixInfo> infolist;
    public ArrayList<AndroidHotfixInfo> undoinfolist;
    public static ArrayList<AndroidHotfixInfo> cache_infolist;
    public static ArrayList<AndroidHotfixInfo> cache_undoinfolist;

    /**
     * Runs once when the class loads, giving each template list its single element before readFrom
     * can use it.
     */
    static 
    {
        cache_infolist = new ArrayList();
        AndroidHotfixInfo androidhotfixinfo = new AndroidHotfixInfo();
        cache_infolist.add(androidhotfixinfo);
        cache_undoinfolist = new ArrayList();
        AndroidHotfixInfo androidhotfixinfo1 = new AndroidHotfixInfo();
        cache_undoinfolist.add(androidhotfixinfo1);
    }
}
