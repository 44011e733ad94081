/*
 * Wraps a list of patch records as a single JCE struct at required tag 0. The static cache list
 * holds one prototype element, which tells the JCE reader what type of element to build.
 */
package com.tencent.tmf.hotpatch.api.Protocol;

import android.util.Log;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class HotPatchPushInfoVec extends JceStruct {

    public ArrayList<HotPatchPushInfo> infoVec = null; // 补丁信息列表

    public static ArrayList<HotPatchPushInfo> cache_infoVec;

    /**
     * Uses HotPatchPushInfo's simple name, so this class logs under the same tag as its elements.
     */
    private static final String TAG = HotPatchPushInfo.class.getSimpleName();

    public void display(String indentStr)
    {
        // A null list and an empty list both log a single "empty" line.
        if (infoVec == null || infoVec.size() <= 0)
        {
            Log.i(TAG, indentStr+"补丁信息为空");
            return;
        }

        // Each record logs its own block through HotPatchPushInfo.display with the same prefix.
        for( HotPatchPushInfo item: infoVec )
        {
            item.display(indentStr);
        }
    }



    @Override
    public JceStruct newInit() {
        return new HotPatchPushInfoVec();
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Tag 0 is required, and cache_infoVec supplies the element type.
        this.infoVec = (ArrayList<HotPatchPushInfo>) _is.read(cache_infoVec, 0, true);
    }


    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(infoVec, 0);
    }

    static {
        // The static block builds the one-element prototype list when the class loads.
        cache_infoVec = new ArrayList<HotPatchPushInfo>();
        HotPatchPushInfo info = new HotPatchPushInfo();
        cache_infoVec.add(info);
    }
}
