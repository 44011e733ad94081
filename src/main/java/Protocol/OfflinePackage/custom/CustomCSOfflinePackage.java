/*
 * Request message for the offline-package service, encoded as a Jce struct on numbered tags 0 to
 * 5. writeTo always emits tag 0 and emits each other field only when it differs from its zero or
 * null default. readFrom reads the same tags in ascending order, so the two methods must change
 * together. The item list is decoded through the static one-element template list, whose sample
 * CustomLPackageItem gives the element type.
 */
package Protocol.OfflinePackage.custom;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * 
 * <b>离线包请求 CS协议</b>
 *
 */
public final class CustomCSOfflinePackage extends JceStruct {
    /**
     * 请求类型
     */
    public int reqType = 0;

    /**
     * 请求入口
     */
    public int reqSource = 0;

    /**
     * 是否支持bsdiff
     */
    public int bsdiff = 0;

    /**
     * 是否支持二次解压
     */
    public int compressTwice = 0;

    /**
     * 本地离线包列表
     */
    public ArrayList<CustomLPackageItem> itemList = null;

    /**
     * Tag 5 on the wire; toString prints it second, but the encoding order follows the tag
     * numbers, not the field order.
     */
    public int resourceType = 0;

    public String toString() {
        return "CustomCSOfflinePackage{" +
                "reqType=" + reqType +
                ", reqSource=" + reqSource +
                ", resourceType=" + resourceType +
                ", bsdiff=" + bsdiff +
                ", compressTwice=" + compressTwice +
                ", itemList=" + itemList +
                '}';
    }

    /**
     * Only tag 0 is required; each optional int read passes the field's current value as its
     * default, so an absent tag leaves the field as it was, e.g. a message holding only tag 0 = 2
     * yields reqType 2 with the other ints still 0.
     */
    public void readFrom(JceInputStream _is) {
        this.reqType = _is.read(this.reqType, 0, true);
        this.reqSource = _is.read(this.reqSource, 1, false);
        this.bsdiff = _is.read(this.bsdiff, 2, false);
        this.compressTwice = _is.read(this.compressTwice, 3, false);
        this.itemList = (ArrayList<CustomLPackageItem>) _is.read(cache_itemList, 4, false);
        this.resourceType = _is.read(this.resourceType, 5, false);
    }

    /**
     * Zero ints and a null list are skipped, so an explicit 0 and an absent field look the same to
     * the reader, which falls back to 0 either way.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.reqType, 0);
        if (0 != this.reqSource) {
            _os.write(this.reqSource, 1);
        }
        if (0 != this.bsdiff) {
            _os.write(this.bsdiff, 2);
        }
        if (0 != this.compressTwice) {
            _os.write(this.compressTwice, 3);
        }
        if (null != this.itemList) {
            _os.write(this.itemList, 4);
        }
        if (0 != this.resourceType) {
            _os.write(this.resourceType, 5);
        }
    }

    /**
     * Template for decoding tag 4, seeded below with one empty item so the reader has an element
     * sample.
     */
    public static ArrayList<CustomLPackageItem> cache_itemList = new ArrayList<CustomLPackageItem>();

    static {
        CustomLPackageItem item = new CustomLPackageItem();
        cache_itemList.add(item);
    }

    public JceStruct newInit() {
        return new CustomCSOfflinePackage();
    }
}
