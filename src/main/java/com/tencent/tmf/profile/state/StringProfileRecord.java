/*
 * Serializable Jce struct for one string-keyed profile value, with each field tied to a fixed tag
 * from 0 to 11. readFrom and writeTo use the same tags, and writeTo leaves out most fields still
 * at their defaults.
 */
package com.tencent.tmf.profile.state;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class StringProfileRecord extends JceStruct {
    /**
     * Prototype passed to the byte-array read for tag 5.
     */
    public static byte[] zeroBytes = new byte[]{0};
    public int category = 0;
    public int subType = 0;
    public int status = 0;
    public long longValue = 0L;
    public String stringValue = "";
    public byte[] bytesValue = null;
    public boolean boolValue = false;
    public short shortValue = 0;
    public long timestamp = 0L;
    public String key = "";
    public int mode = 0;
    /**
     * -1 is the default and is never written; queued string sets also use -1.
     */
    public int version = -1;

    public StringProfileRecord() {
    }

    public JceStruct newInit() {
        return new StringProfileRecord();
    }

    /**
     * Every tag is optional. Numeric and boolean fields pass their current value as the fallback,
     * so on a fresh instance a missing tag leaves the default: a record written with version -1
     * omits tag 11 and reads back as -1.
     */
    public void readFrom(JceInputStream _is) {
        this.category = _is.read(this.category, 0, false);
        this.subType = _is.read(this.subType, 1, false);
        this.status = _is.read(this.status, 2, false);
        this.longValue = _is.read(this.longValue, 3, false);
        this.stringValue = _is.readString(4, false);
        this.bytesValue = _is.read(zeroBytes, 5, false);
        this.boolValue = _is.read(this.boolValue, 6, false);
        this.shortValue = _is.read(this.shortValue, 7, false);
        this.timestamp = _is.read(this.timestamp, 8, false);
        this.key = _is.readString(9, false);
        this.mode = _is.read(this.mode, 10, false);
        this.version = _is.read(this.version, 11, false);
    }

    public void writeTo(JceOutputStream _os) {
        if (this.category != 0) {
            _os.write(this.category, 0);
        }

        if (this.subType != 0) {
            _os.write(this.subType, 1);
        }

        if (this.status != 0) {
            _os.write(this.status, 2);
        }

        if (this.longValue != 0L) {
            _os.write(this.longValue, 3);
        }

        if (this.stringValue != null) {
            _os.write(this.stringValue, 4);
        }

        if (this.bytesValue != null) {
            _os.write(this.bytesValue, 5);
        }

        // boolValue has no skip test, so tag 6 is written even when false.
        _os.write(this.boolValue, 6);
        if (this.shortValue != 0) {
            _os.write(this.shortValue, 7);
        }

        if (this.timestamp != 0L) {
            _os.write(this.timestamp, 8);
        }

        if (this.key != null) {
            _os.write(this.key, 9);
        }

        if (this.mode != 0) {
            _os.write(this.mode, 10);
        }

        if (this.version != -1) {
            _os.write(this.version, 11);
        }

    }
}
