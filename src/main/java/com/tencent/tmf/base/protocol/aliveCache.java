/*
 * JCE struct mapping int keys to aliveMsg records under tag 0. writeTo sends the map only when it
 * is non-null, and readFrom decodes it into detail.
 */
package com.tencent.tmf.base.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class aliveCache extends JceStruct {
    /**
     * Prototype map with one entry, key 0 mapped to an empty aliveMsg, so the reader knows the key
     * and value types.
     */
    public static Map<Integer, aliveMsg> cache_detail = new HashMap();
    public Map<Integer, aliveMsg> detail = null;

    @Override
    public JceStruct newInit() {
        return new aliveCache();
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.detail = (Map) jceInputStream.read(cache_detail, 0, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        Map<Integer, aliveMsg> map = this.detail;
        if (map != null) {
            jceOutputStream.write(map, 0);
        }
    }

    static {
        cache_detail.put(0, new aliveMsg());
    }

}
