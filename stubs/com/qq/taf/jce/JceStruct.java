// Stand-in for the JCE codec library (com.qq.taf.jce), written from its callers in this repo.
package com.qq.taf.jce;

/** A struct that writes and reads its fields as tagged values. */
public abstract class JceStruct {
    public abstract void writeTo(JceOutputStream os);

    public abstract void readFrom(JceInputStream is);

    public JceStruct newInit() {
        return null;
    }

    public void recyle() {
    }

    public void display(StringBuilder sb, int level) {
    }

    public byte[] toByteArray() {
        JceOutputStream os = new JceOutputStream();
        writeTo(os);
        return os.toByteArray();
    }
}
