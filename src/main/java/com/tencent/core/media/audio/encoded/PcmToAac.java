/*
 * Runs a raw pcm file through the platform AAC-LC encoder and writes each encoded packet behind
 * its own 7-byte ADTS header, so the output plays without a container. writeAdtsHeader reads the
 * same sampleRate and channels that the encoder format gets, which keeps the header and the stream
 * in step.
 */
package com.tencent.core.media.audio.encoded;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.tencent.base.util.LogUtils;
import com.tencent.core.media.audio.FileAudioUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes a 16-bit pcm file to an AAC (ADTS) file with the platform encoder.
 */
public class PcmToAac {

    /**
     * A rate's position in this table is its ADTS sampling frequency index, so 44100 is index 4
     * and 16000 is index 8.
     */
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    private final String aacPath;
    private final String pcmPath;
    private final int sampleRate;
    private final int channels;

    public PcmToAac(String aacPath, String pcmPath, int sampleRate, int channels) {
        this.aacPath = aacPath;
        this.pcmPath = pcmPath;
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    /**
     * False when the encoder or the files fail.
     */
    public boolean mergePCMFilesToAACFile() {
        MediaCodec codec = null;
        try (FileInputStream in = new FileInputStream(pcmPath); FileOutputStream out = new FileOutputStream(aacPath)) {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 96000);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            // Each pass queues at most one input buffer and drains at most one output buffer,
            // waiting up to 10 ms for each; the loop ends only at the end-of-stream flag or an
            // exception.
            while (true) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(10000);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(inIndex);
                        byte[] chunk = new byte[buffer.remaining()];
                        int read = in.read(chunk);
                        // read is -1 at the end of the file; an empty buffer flagged end-of-stream
                        // makes the encoder flush what it holds.
                        if (read <= 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            buffer.put(chunk, 0, read);
                            codec.queueInputBuffer(inIndex, 0, read, 0, 0);
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, 10000);
                if (outIndex >= 0) {
                    // The codec-config buffer carries the encoder's setup data, not audio, so it
                    // is skipped; each ADTS header carries that setup instead.
                    if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        // The header's frame length counts its own 7 bytes, so a 200-byte packet
                        // gives length 207.
                        byte[] packet = new byte[info.size + 7];
                        writeAdtsHeader(packet);
                        codec.getOutputBuffer(outIndex).get(packet, 7, info.size);
                        out.write(packet);
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // As with the other encoders, the source goes once the output is written.
                        FileAudioUtils.deleteFile(new File(pcmPath));
                        return true;
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            LogUtils.e(e.getMessage());
            return false;
        } finally {
            if (codec != null) {
                codec.release();
            }
        }
    }

    /**
     * The 7-byte ADTS header (AAC LC, no CRC) in front of each packet.
     */
    private void writeAdtsHeader(byte[] packet) {
        // A rate missing from the table is written as index 4, the slot of 44100.
        int frequencyIndex = 4;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                frequencyIndex = i;
            }
        }
        int length = packet.length;
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF1;
        // Profile field 1 (AAC LC), then the rate index, then the top bit of the channel count:
        // mono at 16000 gives 64 + 32 + 0 = 96.
        packet[2] = (byte) ((1 << 6) + (frequencyIndex << 2) + (channels >> 2));
        // The 13-bit frame length spans bytes 3 to 5: for 207, byte 3 gets 0 from it, byte 4 gets
        // 207 >> 3 = 25, and byte 5 gets (7 << 5) + 0x1F = 255.
        packet[3] = (byte) (((channels & 3) << 6) + (length >> 11));
        packet[4] = (byte) ((length & 0x7FF) >> 3);
        packet[5] = (byte) (((length & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }
}
