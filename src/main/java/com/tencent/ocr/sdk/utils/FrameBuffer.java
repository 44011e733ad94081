package com.tencent.ocr.sdk.utils;

/**
 * The last frames of the scan screen: the captured one, the latest cropped preview frame and the
 * latest full rotated frame. Guarded by the FrameBuffer class lock.
 */
public class FrameBuffer {
    public byte[] frameData;
    public byte[] latestFrame;
    public final Cache frameCache = new Cache();

    public static final class Holder {
        public static final FrameBuffer INSTANCE = new FrameBuffer();
    }

    /** Keeps only the frame put last. */
    public static final class Cache {
        /**
         * Overwritten on each put; it keeps the reference passed in, not a copy.
         */
        public byte[] last;

        public void put(byte[] frame) {
            last = frame;
        }
    }
}
