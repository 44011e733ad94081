// Stand-in for the device's H.264 video decoder and the ImageReader surfaces it draws on (the host's part only):
// Robolectric's MediaCodec hands back what it is given, and its ImageReader gets no frames. A "video/avc"
// decoder here decodes each queued access unit (Annex-B, with SPS and PPS from the format's csd-0 and csd-1) with
// jcodec's H264Decoder, and releaseOutputBuffer(index, true) draws the frame, scaled to fit, onto the configured
// surface: the ImageReader that owns the surface gets a YUV_420_888 Image and its listener is called. As on a
// device, no input buffer comes back after the end of stream until flush or start. Other codecs are Robolectric's.
package host;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.Frame;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaCodec.class)
public class VideoCodec extends ShadowMediaCodec implements ShadowMediaCodec.CodecConfig.Codec {
    /** An input buffer holds one whole access unit. */
    private static final int INPUT_SIZE = 1 << 20;
    /** The readers that own each surface handed out. */
    private static final Map<Surface, Reader> READERS = Collections.synchronizedMap(new WeakHashMap<>());

    @RealObject
    private MediaCodec codec;
    private H264Decoder decoder;
    private SeqParameterSet sps;
    private Surface surface;
    /** The frame that each output buffer holds. */
    private final Map<ByteBuffer, Frame> frames = new IdentityHashMap<>();
    /** The end of stream was queued: the input buffers stay with the codec until flush or start. */
    private boolean ended;
    /** Started and not stopped or reset since: a device's codec then refuses to be configured. */
    private boolean running;

    @Implementation
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
        synchronized (VideoCodec.class) {
            if (nameIsType && !encoder && MediaFormat.MIMETYPE_VIDEO_AVC.equals(name)) {
                addDecoder(name, new CodecConfig(INPUT_SIZE, 0, this));
            }
            super.__constructor__(name, nameIsType, encoder);
        }
    }

    @Override
    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        if (running) {
            throw new IllegalStateException("configure() on an executing codec");
        }
        this.surface = surface;
        decoder = new H264Decoder();
        List<ByteBuffer> sets = payloads(format.getByteBuffer("csd-0"));
        decoder.addSps(sets);
        decoder.addPps(payloads(format.getByteBuffer("csd-1")));
        sps = H264Utils.readSPS(NIOUtils.clone(sets.get(0)));
    }

    /** The NAL units of a parameter set buffer (Annex-B), each without its header byte. */
    private static List<ByteBuffer> payloads(ByteBuffer sets) {
        List<ByteBuffer> units = H264Utils.splitFrame(sets.duplicate());
        for (ByteBuffer unit : units) {
            unit.get();
        }
        return units;
    }

    /** Decodes one access unit; the end of stream gives no frame. */
    @Override
    public void process(ByteBuffer in, ByteBuffer out) {
        if (!in.hasRemaining()) {
            frames.remove(out);
            return;
        }
        byte[][] picture = Picture.create((sps.picWidthInMbsMinus1 + 1) << 4, SeqParameterSet.getPicHeightInMbs(sps) << 4,
                ColorSpace.YUV420J).getData();
        frames.put(out, decoder.decodeFrame(in, picture));
    }

    @Override
    @Implementation
    protected void native_queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        ended |= (flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        super.native_queueInputBuffer(index, offset, size, presentationTimeUs, flags);
    }

    @Override
    @Implementation
    protected void releaseOutputBuffer(int index, boolean render) {
        Frame frame = frames.remove(getBuffer(false, index));
        Reader reader = surface == null ? null : READERS.get(surface);
        if (render && frame != null && reader != null) {
            reader.draw(frame);
        }
        // On a device every release gives the output buffer back to the codec. Here, after the end
        // of stream, released buffers stay out until flush or start.
        if (!ended) {
            super.releaseOutputBuffer(index, render);
        }
    }

    @Override
    @Implementation
    protected void native_start() {
        ended = false;
        running = true;
        super.native_start();
    }

    @Implementation
    protected void native_stop() {
        running = false;
    }

    @Implementation
    protected void native_reset() {
        running = false;
    }

    /** Drops what the codec holds, and the buffers it reported that the app has not yet been told of. */
    @Override
    @Implementation
    protected void native_flush() {
        ended = false;
        frames.clear();
        Handler handler = ReflectionHelpers.getField(codec, "mCallbackHandler");
        if (handler != null) {
            handler.removeMessages(ReflectionHelpers.getStaticField(MediaCodec.class, "EVENT_CALLBACK"));
        }
        super.native_flush();
    }

    /** The ImageReader's side: each frame drawn on its surface is an Image of its size in YUV_420_888. */
    @Implements(ImageReader.class)
    public static class Reader {
        @RealObject
        private ImageReader reader;
        private final Surface surface = new Surface();
        private final Deque<Image> drawn = new ArrayDeque<>();
        private ImageReader.OnImageAvailableListener listener;
        private Handler handler;

        @Implementation
        protected Surface getSurface() {
            READERS.put(surface, this);
            return surface;
        }

        @Implementation
        protected void setOnImageAvailableListener(ImageReader.OnImageAvailableListener listener, Handler handler) {
            this.listener = listener;
            this.handler = handler != null || listener == null ? handler : new Handler(Looper.myLooper());
        }

        @Implementation
        protected synchronized Image acquireNextImage() {
            // Android throws once maxImages are acquired and closes the images that
            // acquireLatestImage skips. Here there is no limit, and skipped images are dropped
            // without being closed.
            return drawn.pollFirst();
        }

        @Implementation
        protected synchronized Image acquireLatestImage() {
            Image latest = drawn.pollLast();
            drawn.clear();
            return latest;
        }

        /** The frame's cropped picture scaled to the reader's size, one plane a component (Y, U, V). */
        void draw(Frame frame) {
            int width = reader.getWidth(), height = reader.getHeight();
            Image.Plane[] planes = new Image.Plane[3];
            for (int p = 0; p < 3; p++) {
                int shift = p == 0 ? 0 : 1;
                int w = (width + shift) >> shift, h = (height + shift) >> shift;
                int left = frame.getStartX() >> shift, top = frame.getStartY() >> shift;
                int fromW = frame.getCroppedWidth() >> shift, fromH = frame.getCroppedHeight() >> shift, stride = frame.getPlaneWidth(p);
                byte[] from = frame.getPlaneData(p);
                ByteBuffer to = ByteBuffer.allocateDirect(w * h);
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        to.put((byte) (from[(top + y * fromH / h) * stride + left + x * fromW / w] + 128));
                    }
                }
                to.flip();
                planes[p] = new FramePlane(to, w);
            }
            synchronized (this) {
                drawn.addLast(new FrameImage(width, height, planes));
            }
            if (listener != null) {
                ImageReader.OnImageAvailableListener told = listener;
                handler.post(() -> told.onImageAvailable(reader));
            }
        }
    }

    private static final class FrameImage extends Image {
        private final int width, height;
        private final Plane[] planes;

        FrameImage(int width, int height, Plane[] planes) {
            this.width = width;
            this.height = height;
            this.planes = planes;
            mIsImageValid = true;
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            // A device's Image carries the frame's timestamp; this one always gives 0.
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            throwISEIfImageIsInvalid();
            return planes;
        }

        @Override
        public void close() {
            mIsImageValid = false;
        }
    }

    private static final class FramePlane extends Image.Plane {
        private final ByteBuffer buffer;
        private final int rowStride;

        FramePlane(ByteBuffer buffer, int rowStride) {
            this.buffer = buffer;
            this.rowStride = rowStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return 1;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }
}
