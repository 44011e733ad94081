/*
 * Serializes a tag change in JCE form, with actionId under tag 0 and the tags map under tag 1;
 * both are optional when read. cache_tags holds one empty entry so the reader knows the key and
 * value types of the map. A null tags map is left out when writing.
 */
package com.tencent.tmf.profile.state;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * Tag upload (cmd 1200); an empty value deletes the tag.
 */
public final class TagRequest extends JceStruct {
    public static Map<String, String> cache_tags = new HashMap<String, String>();

    static {
        cache_tags.put("", "");
    }

    public int actionId = 0;
    public Map<String, String> tags = null;

    public JceStruct newInit() {
        return new TagRequest();
    }

    public void readFrom(JceInputStream _is) {
        this.actionId = _is.read(this.actionId, 0, false);
        this.tags = (Map<String, String>) _is.read(cache_tags, 1, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.actionId, 0);
        if (this.tags != null) {
            _os.write(this.tags, 1);
        }
    }
}
