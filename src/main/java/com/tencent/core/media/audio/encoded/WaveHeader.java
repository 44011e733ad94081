/*
 * Serializes the nine public fields into a 44-byte little-endian RIFF/WAVE header in a fixed
 * order. Callers fill every field first, because getHeader computes none of them.
 */
package com.tencent.core.media.audio.encoded;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 44-byte header of a PCM wav file.
 */
public class WaveHeader {

    public int fileLength;
    public int fmtHdrLeth;
    public short formatTag;
    public short channels;
    public int samplesPerSec;
    public int avgBytesPerSec;
    public short blockAlign;
    public short bitsPerSample;
    public int dataHdrLeth;

    public byte[] getHeader() throws IOException {
        // The sizes add up to exactly 44: three ASCII tags (4+8+4) plus seven ints (4 each) and
        // four shorts (2 each).
        ByteBuffer buffer = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes("US-ASCII")).putInt(fileLength).put("WAVEfmt ".getBytes("US-ASCII"));
        buffer.putInt(fmtHdrLeth).putShort(formatTag).putShort(channels).putInt(samplesPerSec)
                .putInt(avgBytesPerSec).putShort(blockAlign).putShort(bitsPerSample);
        buffer.put("data".getBytes("US-ASCII")).putInt(dataHdrLeth);
        return buffer.array();
    }
}
