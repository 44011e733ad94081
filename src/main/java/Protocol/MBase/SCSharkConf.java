/*
 * Decodes and encodes a connection configuration message with ten tagged fields; readFrom reads
 * them in tag order 0 to 9 and writeTo writes them in the same order. Nested values are decoded
 * through shared static templates: cache_info for the ScSecret at tag 1, and one-element lists
 * that give the element types of ports (Integer) and policy (KeepAlivePolicy). Reference fields
 * are written only when non-null, so a receiver sees an unset one as absent.
 */
package Protocol.MBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import shark.ScSecret;

import java.util.ArrayList;

/**
 * Connection settings pushed by the server (cmd 11101); times are in seconds.
 */
public final class SCSharkConf extends JceStruct {
    /**
     * This is the type template for tag 1 and is shared by all instances, so it should not carry
     * per-message data.
     */
    public static ScSecret cache_info = new ScSecret();
    public static ArrayList<Integer> cache_ports = new ArrayList<Integer>();
    public static ArrayList<KeepAlivePolicy> cache_policy = new ArrayList<KeepAlivePolicy>();

    static {
        // Each cache list gets one dummy element so its element type is known when decoding. An
        // empty template would leave the stream without a type to decode into.
        cache_ports.add(0);
        cache_policy.add(new KeepAlivePolicy());
    }

    public int hash = 0;
    public ScSecret info = null;
    public int interval = 0;
    public int userKeepAlive = 0;
    public ArrayList<Integer> ports = null;
    public ArrayList<KeepAlivePolicy> policy = null;
    public boolean connIfNotWifi = false;
    public boolean connIfScreenOff = false;
    public int reconnectInterval = 0;
    public int delayOnNetworkChanging = 0;

    public JceStruct newInit() {
        return new SCSharkConf();
    }

    public void readFrom(JceInputStream _is) {
        this.hash = _is.read(this.hash, 0, false);
        this.info = (ScSecret) _is.read(cache_info, 1, false);
        this.interval = _is.read(this.interval, 2, false);
        this.userKeepAlive = _is.read(this.userKeepAlive, 3, false);
        this.ports = (ArrayList<Integer>) _is.read(cache_ports, 4, false);
        this.policy = (ArrayList<KeepAlivePolicy>) _is.read(cache_policy, 5, false);
        this.connIfNotWifi = _is.read(this.connIfNotWifi, 6, false);
        this.connIfScreenOff = _is.read(this.connIfScreenOff, 7, false);
        this.reconnectInterval = _is.read(this.reconnectInterval, 8, false);
        this.delayOnNetworkChanging = _is.read(this.delayOnNetworkChanging, 9, false);
    }

    /**
     * Primitive fields are always written, even when 0 or false, while a null info, ports or
     * policy is omitted.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.hash, 0);
        if (this.info != null) {
            _os.write(this.info, 1);
        }
        _os.write(this.interval, 2);
        _os.write(this.userKeepAlive, 3);
        if (this.ports != null) {
            _os.write(this.ports, 4);
        }
        if (this.policy != null) {
            _os.write(this.policy, 5);
        }
        _os.write(this.connIfNotWifi, 6);
        _os.write(this.connIfScreenOff, 7);
        _os.write(this.reconnectInterval, 8);
        _os.write(this.delayOnNetworkChanging, 9);
    }
}
