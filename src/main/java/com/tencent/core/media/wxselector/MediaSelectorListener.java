package com.tencent.core.media.wxselector;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * The outcome of a MediaSelector pick.
 */
public interface MediaSelectorListener {

    /**
     * result holds the picked items as PictureSelector gives them.
     */
    void onResult(List<LocalMedia> result);

    void onCancel();

    void onError(String errorMsg);
}
