// Stand-in for the JCE codec library (com.qq.taf.jce), written from its callers in this repo.
package com.qq.taf.jce;

import static com.qq.taf.jce.JceOutputStream.*;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads what JceOutputStream wrote. Tags must be read in ascending order; fields of other tags are
 * skipped. An absent tag gives back the default passed in (null for structs, lists, maps and
 * byte arrays), or throws when it is required. Truncated input throws.
 */
public class JceInputStream {
    private final ByteBuffer buf;
    private Charset charset = StandardCharsets.UTF_8;
    private int headTag;

    public JceInputStream(byte[] data) {
        buf = ByteBuffer.wrap(data);
    }

    public void setServerEncoding(String encoding) {
        charset = Charset.forName(encoding);
    }

    /** Reads a head byte (and the extra tag byte) and returns the type; the tag goes in headTag. */
    private int head() {
        int b = buf.get() & 0xFF;
        headTag = b >> 4 == 15 ? buf.get() & 0xFF : b >> 4;
        return b & 15;
    }

    /** Moves past the head of the field with this tag and returns its type, or -1 if absent. */
    private int find(int tag, boolean required) {
        while (buf.hasRemaining()) {
            int start = buf.position();
            int type = head();
            if (type == STRUCT_END || headTag > tag) {
                buf.position(start);
                break;
            }
            if (headTag == tag) {
                return type;
            }
            skip(type);
        }
        if (required) {
            throw new IllegalStateException("required tag " + tag + " is missing");
        }
        return -1;
    }

    private byte[] bytes(int n) {
        if (n < 0 || n > buf.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] b = new byte[n];
        buf.get(b);
        return b;
    }

    private int size() {
        int n = read(0, 0, true);
        if (n < 0) {
            throw new IllegalStateException("negative size " + n);
        }
        return n;
    }

    private void skip(int type) {
        switch (type) {
            case ZERO:
                break;
            case INT1: case INT2: case INT4: case INT8:
                bytes(1 << type);
                break;
            case FLOAT:
                bytes(4);
                break;
            case DOUBLE:
                bytes(8);
                break;
            case STRING1: case STRING4:
                string(type);
                break;
            case MAP: case LIST:
                for (int n = size() * (type == MAP ? 2 : 1); n > 0; n--) {
                    skip(head());
                }
                break;
            case SIMPLE_LIST:
                bytes(size());
                break;
            case STRUCT_BEGIN:
                skipToEnd();
                break;
            default:
                throw new IllegalStateException("unknown type " + type);
        }
    }

    private void skipToEnd() {
        for (int type = head(); type != STRUCT_END; type = head()) {
            skip(type);
        }
    }

    private long number(int type) {
        switch (type) {
            case ZERO: return 0;
            case INT1: return buf.get();
            case INT2: return buf.getShort();
            case INT4: return buf.getInt();
            case INT8: return buf.getLong();
            default: throw new IllegalStateException("type " + type + " is not a number");
        }
    }

    private String string(int type) {
        if (type != STRING1 && type != STRING4) {
            throw new IllegalStateException("type " + type + " is not a string");
        }
        return new String(bytes(type == STRING1 ? buf.get() & 0xFF : buf.getInt()), charset);
    }

    private long readNumber(long v, int tag, boolean required) {
        int type = find(tag, required);
        return type < 0 ? v : number(type);
    }

    public boolean read(boolean v, int tag, boolean required) {
        return readNumber(v ? 1 : 0, tag, required) != 0;
    }

    public short read(short v, int tag, boolean required) {
        return (short) readNumber(v, tag, required);
    }

    public int read(int v, int tag, boolean required) {
        return (int) readNumber(v, tag, required);
    }

    public long read(long v, int tag, boolean required) {
        return readNumber(v, tag, required);
    }

    public String read(String v, int tag, boolean required) {
        int type = find(tag, required);
        return type < 0 ? v : string(type);
    }

    public String readString(int tag, boolean required) {
        return read((String) null, tag, required);
    }

    public byte[] read(byte[] template, int tag, boolean required) {
        return (byte[]) read((Object) template, tag, required);
    }

    public JceStruct read(JceStruct template, int tag, boolean required) {
        return (JceStruct) read((Object) template, tag, required);
    }

    /** Lists and maps: the template's first element (entry) gives the element types. */
    public <T> Object read(T template, int tag, boolean required) {
        int type = find(tag, required);
        return type < 0 ? null : value(template, type);
    }

    private Object value(Object template, int type) {
        if (template instanceof JceStruct) {
            if (type != STRUCT_BEGIN) {
                throw new IllegalStateException("type " + type + " is not a struct");
            }
            JceStruct s;
            try {
                s = (JceStruct) template.getClass().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            s.readFrom(this);
            skipToEnd();
            return s;
        } else if (template instanceof byte[] && type == SIMPLE_LIST) {
            return bytes(size());
        } else if (template instanceof List && type == LIST) {
            ArrayList<Object> list = new ArrayList<>();
            for (int n = size(); n > 0; n--) {
                list.add(value(((List<?>) template).get(0), find(0, true)));
            }
            return list;
        } else if (template instanceof Map && type == MAP) {
            HashMap<Object, Object> map = new HashMap<>();
            for (int n = size(); n > 0; n--) {
                Map.Entry<?, ?> e = ((Map<?, ?>) template).entrySet().iterator().next();
                Object key = value(e.getKey(), find(0, true));
                map.put(key, value(e.getValue(), find(1, true)));
            }
            return map;
        } else if (template instanceof String) {
            return string(type);
        } else if (template instanceof Boolean) {
            return number(type) != 0;
        } else if (template instanceof Integer) {
            return (int) number(type);
        } else if (template instanceof Long) {
            return number(type);
        }
        throw new IllegalStateException("cannot read type " + type + " as " + template);
    }
}
