// Stand-in for the device's media extractor (android.media.MediaExtractor), for the start command and tests: it
// reads a real MP4 file with the served jcodec library (MP4Demuxer) and hands out its tracks' formats and samples
// as a phone's extractor does: H.264 samples with Annex-B start codes and the SPS/PPS as csd-0/csd-1, AAC frames
// raw with the AudioSpecificConfig as csd-0, times in microseconds, SAMPLE_FLAG_SYNC on key frames. Tracks of other
// codecs are left out; a file that is no MP4 fails setDataSource with an IOException, as on the device.
package host;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.demuxer.AbstractMP4DemuxerTrack;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaExtractor.class)
public class MediaDemuxer {
    /** One audio or video track of the file: its format, and each sample's time, key flag, and the next one to read. */
    private static final class Track {
        AbstractMP4DemuxerTrack source;
        MediaFormat format;
        boolean video, selected;
        long[] timeUs;
        int largest;
        long bytes;
        boolean[] key;
        int next;
    }

    /** The sampling rates of AAC's frequency index. */
    static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    private SeekableByteChannel channel;
    private final List<Track> tracks = new ArrayList<>();

    @Implementation
    protected void setDataSource(String path) throws IOException {
        // Only a local file is read here; any other path fails with an IOException, unlike
        // Android's MediaExtractor, which also opens an http or https URL given as the path.
        if (!new File(path).isFile()) {
            throw new IOException("Failed to instantiate extractor: no file " + path);
        }
        channel = NIOUtils.readableChannel(new File(path));
        MP4Demuxer demuxer;
        try {
            demuxer = MP4Demuxer.createRawMP4Demuxer(channel);
        } catch (RuntimeException | IOException e) {
            channel.close();
            throw new IOException("Failed to instantiate extractor: " + path, e);
        }
        for (AbstractMP4DemuxerTrack source : demuxer.getTracks()) {
            DemuxerTrackMeta meta = source.getMeta();
            if (meta == null || (meta.getCodec() != Codec.H264 && meta.getCodec() != Codec.AAC)) {
                continue;
            }
            Track track = new Track();
            track.source = source;
            track.video = meta.getCodec() == Codec.H264;
            index(track);
            long durationUs = (long) (meta.getTotalDuration() * 1000000);
            track.format = track.video
                    ? MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, meta.getVideoCodecMeta().getSize().getWidth(),
                    meta.getVideoCodecMeta().getSize().getHeight())
                    : MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, meta.getAudioCodecMeta().getSampleRate(),
                    meta.getAudioCodecMeta().getChannelCount());
            track.format.setLong(MediaFormat.KEY_DURATION, durationUs);
            track.format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, track.largest);
            if (durationUs > 0) {
                track.format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (track.bytes * 8 * 1000000 / durationUs));
            }
            ByteBuffer codecPrivate = meta.getCodecPrivate();
            if (track.video) {
                track.format.setInteger(MediaFormat.KEY_FRAME_RATE, durationUs > 0 ? (int) ((track.timeUs.length * 1000000L + durationUs / 2) / durationUs) : 0);
                // the SPS and the PPS, each behind its start code, as jcodec gives them one after the other
                int pps = codecPrivate.position() + 4;
                while (pps + 4 <= codecPrivate.limit() && codecPrivate.getInt(pps) != 1) {
                    pps++;
                }
                ByteBuffer sps = codecPrivate.duplicate();
                sps.limit(Math.min(pps, codecPrivate.limit()));
                track.format.setByteBuffer("csd-0", copy(sps));
                ByteBuffer rest = codecPrivate.duplicate();
                rest.position(Math.min(pps, codecPrivate.limit()));
                track.format.setByteBuffer("csd-1", copy(rest));
            } else if (codecPrivate != null && codecPrivate.remaining() >= 2) {
                track.format.setByteBuffer("csd-0", copy(codecPrivate));
                // like the device, the rate and channels of the AudioSpecificConfig win over the sample entry's
                int config = codecPrivate.getShort(codecPrivate.position()) & 0xffff, rate = (config >> 7) & 15;
                if (rate < RATES.length) {
                    track.format.setInteger(MediaFormat.KEY_SAMPLE_RATE, RATES[rate]);
                }
                if (((config >> 3) & 15) > 0) {
                    track.format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, (config >> 3) & 15);
                }
            }
            tracks.add(track);
        }
    }

    /** Reads the track once for each sample's time and key flag, its largest sample and its size. */
    private void index(Track track) throws IOException {
        List<Packet> packets = new ArrayList<>();
        int largest = 0;
        long bytes = 0;
        for (Packet packet = track.source.nextFrame(); packet != null; packet = track.source.nextFrame()) {
            largest = Math.max(largest, packet.getData().remaining());
            bytes += packet.getData().remaining();
            packet.setData(null);
            packets.add(packet);
        }
        track.timeUs = new long[packets.size()];
        track.key = new boolean[packets.size()];
        long decodeTime = 0;
        for (int i = 0; i < packets.size(); i++) {
            Packet packet = packets.get(i);
            // video: the presentation time; audio: the frames laid end to end from 0, its priming left in
            long time = track.video ? packet.getPts() : decodeTime;
            track.timeUs[i] = time * 1000000 / packet.getTimescale();
            track.key[i] = packet.isKeyFrame();
            decodeTime += packet.getDuration();
        }
        track.source.gotoFrame(0);
        track.largest = largest;
        track.bytes = bytes;
    }

    private static ByteBuffer copy(ByteBuffer buffer) {
        ByteBuffer copy = ByteBuffer.allocate(buffer.remaining());
        copy.put(buffer.duplicate()).flip();
        return copy;
    }

    @Implementation
    protected int getTrackCount() {
        return tracks.size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        return new MediaFormat(tracks.get(index).format);
    }

    @Implementation
    protected void selectTrack(int index) {
        tracks.get(index).selected = true;
    }

    @Implementation
    protected void unselectTrack(int index) {
        tracks.get(index).selected = false;
    }

    /** The selected track whose next sample comes first, or null when all are read. */
    private Track current() {
        Track first = null;
        for (Track track : tracks) {
            if (track.selected && track.next < track.timeUs.length
                    && (first == null || track.timeUs[track.next] < first.timeUs[first.next])) {
                first = track;
            }
        }
        return first;
    }

    @Implementation
    protected int getSampleTrackIndex() {
        Track track = current();
        return track == null ? -1 : tracks.indexOf(track);
    }

    @Implementation
    protected long getSampleTime() {
        Track track = current();
        return track == null ? -1 : track.timeUs[track.next];
    }

    @Implementation
    protected int getSampleFlags() {
        Track track = current();
        return track == null ? -1 : track.key[track.next] ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) throws IOException {
        Track track = current();
        if (track == null) {
            return -1;
        }
        track.source.gotoFrame(track.next);
        ByteBuffer data = track.source.nextFrame().getData();
        int size = data.remaining();
        buffer.clear();
        buffer.position(offset);
        buffer.put(data);
        if (track.video) {
            // each NAL unit's 4-byte length becomes a start code (both big-endian, whatever the buffer's order)
            ByteOrder order = buffer.order();
            buffer.order(ByteOrder.BIG_ENDIAN);
            for (int at = offset; at + 4 <= offset + size; ) {
                int length = buffer.getInt(at);
                buffer.putInt(at, 1);
                at += 4 + length;
            }
            buffer.order(order);
        }
        buffer.limit(offset + size);
        buffer.position(offset);
        return size;
    }

    @Implementation
    protected boolean advance() {
        Track track = current();
        if (track == null) {
            return false;
        }
        track.next++;
        return current() != null;
    }

    /** Each selected track goes to the key frame at or before the time (or after it, for SEEK_TO_NEXT_SYNC or when nearer for SEEK_TO_CLOSEST_SYNC). */
    @Implementation
    protected void seekTo(long timeUs, int mode) {
        for (Track track : tracks) {
            if (!track.selected) {
                continue;
            }
            int before = -1, after = -1;
            for (int i = 0; i < track.timeUs.length; i++) {
                if (track.key[i] && track.timeUs[i] <= timeUs) {
                    before = i;
                } else if (track.key[i] && after < 0) {
                    after = i;
                }
            }
            boolean forward = mode == MediaExtractor.SEEK_TO_NEXT_SYNC
                    || (mode == MediaExtractor.SEEK_TO_CLOSEST_SYNC && after >= 0 && (before < 0 || track.timeUs[after] - timeUs < timeUs - track.timeUs[before]));
            int sample = forward ? after : before;
            track.next = sample < 0 ? (forward ? track.timeUs.length : 0) : sample;
        }
    }

    @Implementation
    protected void release() throws IOException {
        tracks.clear();
        if (channel != null) {
            channel.close();
            channel = null;
        }
    }
}
