// Stand-in for the JCE codec library (com.qq.taf.jce), written from its callers in this repo.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

/**
 * Writes tagged values. Each value starts with a head byte (tag << 4 | type); a tag of 15 or more
 * goes in a second byte. Numbers take the fewest bytes that hold them, big-endian.
 */
public class JceOutputStream {
    static final int INT1 = 0, INT2 = 1, INT4 = 2, INT8 = 3, FLOAT = 4, DOUBLE = 5, STRING1 = 6,
            STRING4 = 7, MAP = 8, LIST = 9, STRUCT_BEGIN = 10, STRUCT_END = 11, ZERO = 12,
            SIMPLE_LIST = 13;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Charset charset = StandardCharsets.UTF_8;

    public void setServerEncoding(String encoding) {
        charset = Charset.forName(encoding);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    private void head(int type, int tag) {
        if (tag < 15) {
            out.write(tag << 4 | type);
        } else {
            out.write(0xF0 | type);
            out.write(tag);
        }
    }

    private void bigEndian(long v, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) {
            out.write((int) (v >>> (8 * i)));
        }
    }

    public void write(boolean v, int tag) {
        write(v ? 1 : 0, tag);
    }

    public void write(long v, int tag) {
        if (v == 0) {
            head(ZERO, tag);
        } else if (v == (byte) v) {
            head(INT1, tag);
            bigEndian(v, 1);
        } else if (v == (short) v) {
            head(INT2, tag);
            bigEndian(v, 2);
        } else if (v == (int) v) {
            head(INT4, tag);
            bigEndian(v, 4);
        } else {
            head(INT8, tag);
            bigEndian(v, 8);
        }
    }

    public void write(String v, int tag) {
        byte[] b = v.getBytes(charset);
        if (b.length <= 255) {
            head(STRING1, tag);
            bigEndian(b.length, 1);
        } else {
            head(STRING4, tag);
            bigEndian(b.length, 4);
        }
        out.write(b, 0, b.length);
    }

    public void write(byte[] v, int tag) {
        head(SIMPLE_LIST, tag);
        write(v.length, 0);
        out.write(v, 0, v.length);
    }

    public void write(JceStruct v, int tag) {
        head(STRUCT_BEGIN, tag);
        v.writeTo(this);
        head(STRUCT_END, 0);
    }

    /** Elements go under tag 0. */
    public void write(Collection<?> v, int tag) {
        head(LIST, tag);
        write(v.size(), 0);
        for (Object o : v) {
            writeObject(o, 0);
        }
    }

    /** Keys go under tag 0, values under tag 1. */
    public void write(Map<?, ?> v, int tag) {
        head(MAP, tag);
        write(v.size(), 0);
        for (Map.Entry<?, ?> e : v.entrySet()) {
            writeObject(e.getKey(), 0);
            writeObject(e.getValue(), 1);
        }
    }

    private void writeObject(Object o, int tag) {
        if (o instanceof Boolean) {
            write((boolean) (Boolean) o, tag);
        } else if (o instanceof Number) {
            write(((Number) o).longValue(), tag);
        } else if (o instanceof String) {
            write((String) o, tag);
        } else if (o instanceof byte[]) {
            write((byte[]) o, tag);
        } else if (o instanceof JceStruct) {
            write((JceStruct) o, tag);
        } else if (o instanceof Collection) {
            write((Collection<?>) o, tag);
        } else if (o instanceof Map) {
            write((Map<?, ?>) o, tag);
        } else {
            throw new IllegalArgumentException("cannot write " + o);
        }
    }
}
