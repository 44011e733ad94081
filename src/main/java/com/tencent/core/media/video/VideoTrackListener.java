/*
 * Callbacks VideoTrack calls from its worker thread for errors and finished separation or merging.
 */
package com.tencent.core.media.video;

/**
 * 视频分离接口
 */
public interface VideoTrackListener {
    void onError(String msg);

    void separateFinish(String videoPath, String audioPath);

    void composeFinish(String filePath);
}
