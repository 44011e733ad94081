// Stand-in for the device's media muxer (android.media.MediaMuxer), for the start command and tests: it takes the
// H.264 (Annex-B, SPS/PPS in csd-0/csd-1) and AAC (raw, AudioSpecificConfig in csd-0) samples the app hands it and
// writes them at stop() as a real, playable MPEG-4 file with the served jcodec library (MP4Muxer).
package host;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jcodec.common.AudioCodecMeta;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaMuxer.class)
public class MediaMuxerDevice {
    /** One sample the app wrote: its track, bytes, time and flags. */
    private static final class Sample {
        int track;
        byte[] data;
        long timeUs;
        boolean key;
    }

    private String path;
    private final List<MediaFormat> formats = new ArrayList<>();
    private final List<Sample> samples = new ArrayList<>();
    private boolean started;

    /**
     * The format argument is ignored here and the file is always written as MPEG-4, whereas
     * Android's MediaMuxer throws IllegalArgumentException for an output format it doesn't know.
     */
    @Implementation
    protected void __constructor__(String path, int format) throws IOException {
        if (path == null) {
            throw new IllegalArgumentException("path must not be null");
        }
        // the device opens and empties the file here, and fails when it can't
        try (RandomAccessFile file = new RandomAccessFile(path, "rws")) {
            file.setLength(0);
        }
        this.path = path;
    }

    /**
     * Only H.264 and AAC tracks are taken, while Android's MediaMuxer accepts other codecs its
     * output format supports; a track may also be added again after stop() here, where Android's
     * muxer throws.
     */
    @Implementation
    protected int addTrack(MediaFormat format) {
        if (started) {
            throw new IllegalStateException("Muxer is not initialized.");
        }
        String mime = format.getString(MediaFormat.KEY_MIME);
        if (!MediaFormat.MIMETYPE_VIDEO_AVC.equals(mime) && !MediaFormat.MIMETYPE_AUDIO_AAC.equals(mime)) {
            throw new IllegalArgumentException("the stand-in muxer writes H.264 and AAC only, not " + mime);
        }
        formats.add(format);
        return formats.size() - 1;
    }

    @Implementation
    protected void start() {
        if (formats.isEmpty()) {
            throw new IllegalStateException("Failed to start the muxer");
        }
        started = true;
    }

    /**
     * Samples are kept in memory and nothing reaches the file until stop(), unlike Android's
     * muxer, which writes them as they arrive.
     */
    @Implementation
    protected void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        if (!started) {
            throw new IllegalStateException("writeSampleData: muxer is not started");
        }
        if (trackIndex < 0 || trackIndex >= formats.size() || bufferInfo.size < 0 || bufferInfo.offset < 0
                || bufferInfo.offset + bufferInfo.size > byteBuf.capacity() || bufferInfo.presentationTimeUs < 0) {
            throw new IllegalArgumentException("bufferInfo must specify a valid buffer offset, size and presentation time");
        }
        Sample sample = new Sample();
        sample.track = trackIndex;
        sample.data = new byte[bufferInfo.size];
        ByteBuffer from = byteBuf.duplicate();
        from.limit(bufferInfo.offset + bufferInfo.size).position(bufferInfo.offset);
        from.get(sample.data);
        sample.timeUs = bufferInfo.presentationTimeUs;
        sample.key = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
        samples.add(sample);
    }

    /** Writes the file: each sample lasts until the next one in presentation order, in the track's time scale. */
    @Implementation
    protected void stop() throws IOException {
        if (!started) {
            throw new IllegalStateException("Can't stop due to wrong state.");
        }
        started = false;
        try (SeekableByteChannel out = NIOUtils.writableChannel(new File(path))) {
            MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(out);
            for (int track = 0; track < formats.size(); track++) {
                MediaFormat format = formats.get(track);
                boolean video = MediaFormat.MIMETYPE_VIDEO_AVC.equals(format.getString(MediaFormat.KEY_MIME));
                int scale = video ? 1000000 : format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                MuxerTrack writer = video
                        ? muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(
                        new Size(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT)), ColorSpace.YUV420))
                        : muxer.addAudioTrack(Codec.AAC, AudioCodecMeta.fromAudioFormat(
                        new AudioFormat(scale, 16, format.getInteger(MediaFormat.KEY_CHANNEL_COUNT), true, false)));
                List<Sample> own = new ArrayList<>();
                for (Sample sample : samples) {
                    if (sample.track == track) {
                        own.add(sample);
                    }
                }
                long[] times = new long[own.size()];
                for (int i = 0; i < times.length; i++) {
                    times[i] = own.get(i).timeUs * scale / 1000000;
                }
                long[] sorted = times.clone();
                Arrays.sort(sorted);
                long duration = video ? scale / 30 : 1024;
                for (int i = 0; i < times.length; i++) {
                    if (i + 1 < sorted.length && sorted[i + 1] > sorted[i]) {
                        duration = sorted[i + 1] - sorted[i];
                    }
                    Sample sample = own.get(i);
                    ByteBuffer data = video ? avc(format, sample.data, i == 0) : adts(format, sample.data);
                    writer.addFrame(Packet.createPacket(data, times[i], scale, duration, i,
                            video && !sample.key ? Packet.FrameType.INTER : Packet.FrameType.KEY, null));
                }
            }
            muxer.finish();
        }
        samples.clear();
    }

    /** An H.264 sample, the first behind the SPS and PPS of the format, from which jcodec builds the avcC box. */
    private static ByteBuffer avc(MediaFormat format, byte[] sample, boolean first) {
        ByteBuffer sps = first && format.containsKey("csd-0") ? format.getByteBuffer("csd-0") : ByteBuffer.allocate(0);
        ByteBuffer pps = first && format.containsKey("csd-1") ? format.getByteBuffer("csd-1") : ByteBuffer.allocate(0);
        ByteBuffer data = ByteBuffer.allocate(sps.remaining() + pps.remaining() + sample.length);
        data.put(sps.duplicate()).put(pps.duplicate()).put(sample).flip();
        return data;
    }

    /** An AAC frame behind the ADTS header that jcodec reads the stream's profile, rate and channels from. */
    private static ByteBuffer adts(MediaFormat format, byte[] frame) {
        int profile = 2, rate = 0;
        while (rate < MediaDemuxer.RATES.length - 1 && MediaDemuxer.RATES[rate] != format.getInteger(MediaFormat.KEY_SAMPLE_RATE)) {
            rate++;
        }
        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        ByteBuffer config = format.containsKey("csd-0") ? format.getByteBuffer("csd-0") : null;
        if (config != null && config.remaining() >= 2) {
            int bits = config.getShort(config.position()) & 0xffff;
            profile = bits >> 11;
            rate = (bits >> 7) & 15;
            channels = (bits >> 3) & 15;
        }
        int length = frame.length + 7;
        ByteBuffer data = ByteBuffer.allocate(length);
        data.put((byte) 0xff).put((byte) 0xf1).put((byte) (((profile - 1) << 6) | (rate << 2) | (channels >> 2)))
                .put((byte) (((channels & 3) << 6) | (length >> 11))).put((byte) (length >> 3)).put((byte) (((length & 7) << 5) | 0x1f))
                .put((byte) 0xfc).put(frame).flip();
        return data;
    }

    /**
     * Buffered samples are dropped, so a muxer released while started leaves the file empty,
     * whereas Android's release() stops a started muxer first; later calls also still work here
     * instead of throwing.
     */
    @Implementation
    protected void release() {
        samples.clear();
        started = false;
    }
}
