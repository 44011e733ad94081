/*
 * Decodes the first video track of a file and streams each decoded frame, plus playback events, to
 * JavaScript functions in a web view. start() runs mediaExtractor() on a disk IO executor.
 * mediaExtractor() picks the track, adjusts its format and creates the codec. startDecoder() then
 * points the codec's output at an ImageReader surface and starts it in asynchronous mode. The
 * codec callback feeds extractor samples in and renders output to that surface; the reader's
 * listener turns each image into bytes on the handler thread. Callers set onCallback and
 * getFrameDataCallback before start(), and release() tears down codec, extractor, reader and
 * thread.
 */
package com.tencent.core.media.video;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.manager.AppExecutors;
import com.tencent.base.util.BitmapUtils;
import com.tencent.base.util.LogUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.media.MediaUtils;
import com.tencent.core.media.VideoAudioInfo;
import com.tencent.core.media.camera.ImageEncodedUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 视频解码器
 */
public class VideoDecoder {

    /**
     * Its looper runs the ImageReader listener; it is started in the constructor and quit in
     * release(), so an instance is not usable after release().
     */
    private final HandlerThread handlerThread;
    /**
     * JS事件回调函数名
     */
    public String onCallback;
    /**
     * JS function that receives every decoded frame as JSON with width, height and data, separate
     * from the lifecycle events sent to onCallback.
     */
    public String getFrameDataCallback;
    /**
     * 媒体分离器
     */
    private MediaExtractor mediaExtractor;
    /**
     * Created only when mediaExtractor() finds a video track; stop() and release() null-check it,
     * but seek() uses it directly, so seek needs a successful start first.
     */
    private MediaCodec mediaCodec;
    /**
     * Format of the chosen track, modified before configure; the ImageReader is also sized from
     * it.
     */
    private MediaFormat videoFormat;
    private ImageReader mImageReader;
    private BaseWebView webView;
    /**
     * 解码器callback函数
     */
    private MediaCodec.Callback codecCallback = new MediaCodec.Callback() {
        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
            // Errors are only logged; JS receives no event for them.
            LogUtils.d("onError：" + e.getMessage());
        }

        /**
         * 从编码器输入buffer中获取buffer
         * @param codec 编码器
         * @param index buffer的下标
         */
        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
            //编码器从buffer队列中获取一个可用的buffer
            ByteBuffer inputBuffer = codec.getInputBuffer(index);
            //MediaExtractor读取数据到inputBuffer中
            int size = mediaExtractor.readSampleData(inputBuffer, 0);
            LogUtils.d("onInputBufferAvailable：" + size);
            // readSampleData returns -1 past the end of the selected track; a size of 0 is treated
            // the same way, as end of input.
            if (size > 0) {
                //读取数据成功，把此buffer入列，有数据的buffer
                codec.queueInputBuffer(
                        index, //buf在数组中的下标
                        0,
                        size,//数据大小
                        mediaExtractor.getSampleTime(),//获取传入通道中样本的时间戳
                        0);//0表示普通帧，1表示关键帧
                //切换到下一帧数据
                mediaExtractor.advance();
                //通知缓冲变化
                webView.loadJs(onCallback, "null", BaseApiManager.getResJson("eventName", "bufferchange"));
            } else {
                //读取到的数据为空
                //标志buffer的解码完成，播放进度达到100%
                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                LogUtils.d("解码完成");
                // The ended event is sent when end-of-stream is queued on the input side, so
                // frames still inside the codec may arrive after it.
                webView.loadJs(onCallback, "null", BaseApiManager.getResJson("eventName", "ended"));
            }
        }

        /**
         * 从编码器输出buffer中获取buffer
         * @param codec 编码器
         * @param index buf在数组中的下标
         * @param info MediaCodec.BufferInfo对象
         */
        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
            LogUtils.d("onOutputBufferAvailable：index：" + index);
            //MediaCodec中调用，获取的buffer是已经解码的，这里渲染的并不是它吐给你的buffer，而是把buffer交给surface，自动渲染到surface上
            ByteBuffer outputBuffer = codec.getOutputBuffer(index);
            MediaFormat mediaFormat = codec.getOutputFormat(index);
            //释放buffer(true),false是把buffer还回buffer盆子中的数组中。
            //渲染会直接渲染到surface上，传入true，相当于在surface上放这个数据
            codec.releaseOutputBuffer(index, true);
        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            LogUtils.d("onOutputFormatChanged：" + format.toString());
        }
    };

    /**
     * The web view is kept for every JS call; the constructor starts the listener thread right
     * away.
     */
    public VideoDecoder(BaseWebView webView) {
        this.webView = webView;
        this.handlerThread = new HandlerThread(this.getClass().getName());
        this.handlerThread.start();
    }

    private void mediaExtractor(String pathAndName) {
        mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(pathAndName);
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
            // On an unreadable path no codec is created and no event is sent to JS.
            return;
        }
        //获取文件的多媒体轨道数量
        int trackCount = mediaExtractor.getTrackCount();
        //遍历所有轨道
        for (int i = 0; i < trackCount; i++) {
            //获取所有轨道的管道格式
            MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
            //根据不同的格式做不同的处理
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);

            // Matches any MIME containing "video", and the break keeps the first match.
            if (mime.contains("video")) {
                //选择要解析的视频轨道
                videoFormat = mediaFormat;
                mediaExtractor.selectTrack(i);
                break;
            }
        }
        // With no video track nothing is decoded and onCallback gets no start event.
        if (videoFormat == null) {
            LogUtils.e("no video track: " + pathAndName);
            return;
        }
        // Flexible YUV 4:2:0 output matches the YUV_420_888 format of the ImageReader created in
        // startDecoder().
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
        // Both dimensions are divided by 4 in the format itself, e.g. 1920x1080 becomes 480x270,
        // and the ImageReader is created with these reduced values.
        videoFormat.setInteger(MediaFormat.KEY_WIDTH,
                videoFormat.getInteger(MediaFormat.KEY_WIDTH) / 4);
        videoFormat.setInteger(MediaFormat.KEY_HEIGHT,
                videoFormat.getInteger(MediaFormat.KEY_HEIGHT) / 4);
        try {
            // The decoder type comes from the track MIME; startDecoder() must run only after the
            // format changes above.
            mediaCodec = MediaCodec.createDecoderByType(videoFormat.getString(MediaFormat.KEY_MIME));
            startDecoder();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The start event is sent after the codec has started, so frame callbacks can reach JS
        // before it.
        VideoAudioInfo mediaInfo = MediaUtils.getMediaInfo(videoFormat, mediaExtractor);
        JsonObject obj = new JsonObject();
        obj.addProperty("eventName", "start");
        obj.addProperty("width", mediaInfo.width);
        obj.addProperty("height", mediaInfo.height);
        webView.loadJs(onCallback, "null", obj.toString());
        LogUtils.d(mediaInfo.toString());
    }

    /**
     * The reader must exist before configure() because its surface is the codec output, and
     * setCallback must precede configure for async mode.
     */
    private void startDecoder() {
        // At most 2 images can be held at once, so each acquired image has to be closed before
        // more can be acquired.
        mImageReader = ImageReader.newInstance(
                videoFormat.getInteger(MediaFormat.KEY_WIDTH),
                videoFormat.getInteger(MediaFormat.KEY_HEIGHT),
                ImageFormat.YUV_420_888,
                2);
        //注册ImageReader的回调函数
        mImageReader.setOnImageAvailableListener(imageReader -> {
            //acquireLatestImage取出最新图片。这里主要是要注意image的释放。
            Image poll = imageReader.acquireLatestImage();
            // acquireLatestImage drops older pending images and returns null when none is ready.
            if (poll != null) {
                final int h = poll.getHeight();
                final int w = poll.getWidth();
                Bitmap bit = ImageEncodedUtils.imageToBitmap(poll, 0);
                byte[] bytes = BitmapUtils.bitmapToByteArray(bit);
                // The bitmap is recycled once its bytes are copied, since each frame creates a new
                // one.
                bit.recycle();
                // Arrays.toString yields text such as "[12, -3, 0]", one signed number per byte.
                String data = Arrays.toString(bytes);
                LogUtils.d(data);
                JsonObject obj = new JsonObject();
                obj.addProperty("width", w);
                obj.addProperty("height", h);
                obj.addProperty("data", data);
                // Both timestamps are always sent as 0.
                obj.addProperty("pkPts", 0);
                obj.addProperty("pkDts", 0);
                webView.loadJs(getFrameDataCallback, "null", obj.toString());
                LogUtils.d(w + "------" + h);
                // Closing hands the image back to the reader, which frees a slot for the next
                // frame.
                poll.close();
            }
        }, new Handler(handlerThread.getLooper()));


        mediaCodec.setCallback(codecCallback);
        mediaCodec.configure(videoFormat, mImageReader.getSurface(), null, 0);
        mediaCodec.start();

    }

    /**
     * 释放编码器，释放解码器
     */
    public void release() {
        // stop() runs only when a codec exists, and it also sends the stop event.
        if (mediaCodec != null) {
            stop();
            mediaCodec.release();
        }
        if (mediaExtractor != null) {
            mediaExtractor.release();
        }
        if (mImageReader != null) {
            mImageReader.close();
        }
        // quitSafely lets messages already queued finish before the looper ends.
        handlerThread.quitSafely();
    }

    /**
     * 播放进度跳转
     *
     * @param longValue 跳转位置
     */
    public void seek(long longValue) {
        // Flushing drops every queued input and output buffer, so frames from the old position are
        // not shown.
        mediaCodec.flush();
        // The position is in microseconds, and playback resumes from the sync sample closest to it
        // rather than the exact time.
        mediaExtractor.seekTo(longValue, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        // after a flush the asynchronous codec hands out its input buffers again once started
        mediaCodec.start();
        webView.loadJs(onCallback, "null", BaseApiManager.getResJson("eventName", "seek"));
    }

    /**
     * 开始播放
     *
     * @param pathAndName 要播放的文件路径
     */
    public void start(String pathAndName) {
        // Setup does file IO, so start() only schedules it and returns at once; the events arrive
        // later.
        Runnable runnable = () -> {
            mediaExtractor(pathAndName);
        };
        AppExecutors.getInstance().diskIO().execute(runnable);
    }

    /**
     * 停止播放
     */
    public void stop() {
        if (mediaCodec != null) {
            mediaCodec.stop();
        }
        // The stop event is sent even when no codec was ever created.
        webView.loadJs(onCallback, "null", BaseApiManager.getResJson("eventName", "stop"));
    }
}
