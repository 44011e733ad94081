/*
 * Exercises VideoTrack by separating a fixed MP4 path. When separation finishes, it composes a
 * video file and an audio file from fixed paths and logs the output paths. test2 has an empty
 * body.
 */
package com.tencent.core.media;

import com.tencent.base.util.LogUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.media.video.VideoTrack;
import com.tencent.core.media.video.VideoTrackListener;

public class Test {


    public void test1() {

        VideoTrack videoTrack = new VideoTrack();

        videoTrack.separateTrack("/mnt/sdcard/1586438567682.mp4", null, null);

        videoTrack.setVideoTrackListener(new VideoTrackListener() {
            @Override
            public void composeFinish(String out) {
                LogUtils.d(out);
            }

            @Override
            public void separateFinish(String video, String audio) {

                videoTrack.composeTrack("storage/emulated/0/Download/com.weda.APP_ID_PLACEHOLDER/xxx.mp4",
                        "/storage/emulated/0/Download/com.weda.APP_ID_PLACEHOLDER/xxx.mp3", null);

                LogUtils.d(video);
                LogUtils.d(audio);

            }

            // Errors are ignored.
            @Override
            public void onError(String error) {

            }
        });
    }

    public void test2(BaseWebView webView) {

    }
}
