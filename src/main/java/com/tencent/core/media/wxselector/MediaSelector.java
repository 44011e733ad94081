/*
 * Opens PictureSelector for album or camera picks of images, videos or any mime type, and sends
 * the outcome to a MediaSelectorListener. Every public method starts from either gallery or
 * camera, which create the selector and set the Glide engine. Each then chains options built from
 * its int codes and ends with forResult and an adapter from callback. The engine is one stateless
 * shared instance, so all pickers reuse the same image loader.
 */
package com.tencent.core.media.wxselector;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import java.util.List;

/**
 * Picks images, videos and files with PictureSelector. sizeType 2 compresses images; mediaType 1
 * is images, 2 videos, else both; video quality 2 is the low (compressed) quality.
 */
public class MediaSelector {

    /**
     * PictureSelector's gallery draws its thumbnails through Glide.
     */
    private static final ImageEngine GLIDE_ENGINE = new ImageEngine() {
        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadFolderImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }
    };

    public static void openImageAlbum(Activity activity, int sizeType, int count, boolean withCamera, MediaSelectorListener listener) {
        // count becomes the maximum selection number. Compression is on only when sizeType is
        // exactly 2, and any other value picks originals.
        gallery(activity, PictureMimeType.ofImage(), count).isCamera(withCamera).isCompress(sizeType == 2).forResult(callback(listener));
    }

    public static void openImageCamera(Activity activity, int sizeType, MediaSelectorListener listener) {
        camera(activity, PictureMimeType.ofImage()).isCompress(sizeType == 2).forResult(callback(listener));
    }

    public static void openAlbum(Activity activity, int mediaType, int sizeType, boolean withCamera, boolean frontCamera,
                                 int maxDuration, int maxCount, MediaSelectorListener listener) {
        // frontCamera and maxDuration only affect captures started from the gallery's camera
        // entry, which withCamera turns on.
        gallery(activity, getMimeType(mediaType), maxCount).isCamera(withCamera).isCameraAroundState(frontCamera)
                .recordVideoSecond(maxDuration).isCompress(sizeType == 2).forResult(callback(listener));
    }

    public static void openCamera(Activity activity, int mediaType, int sizeType, boolean frontCamera, int maxDuration, MediaSelectorListener listener) {
        camera(activity, getMimeType(mediaType)).isCameraAroundState(frontCamera)
                .recordVideoSecond(maxDuration).isCompress(sizeType == 2).forResult(callback(listener));
    }

    public static void openVideoAlbum(Activity activity, int quality, int maxDuration, boolean frontCamera, boolean withCamera, MediaSelectorListener listener) {
        // Quality 2 maps to PictureSelector video quality 0, and every other value maps to 1. The
        // gallery allows one pick.
        gallery(activity, PictureMimeType.ofVideo(), 1).isCamera(withCamera).isCameraAroundState(frontCamera)
                .videoQuality(quality == 2 ? 0 : 1).recordVideoSecond(maxDuration).forResult(callback(listener));
    }

    public static void openVideoCamera(Activity activity, int quality, int maxDuration, boolean frontCamera, MediaSelectorListener listener) {
        camera(activity, PictureMimeType.ofVideo()).isCameraAroundState(frontCamera)
                .videoQuality(quality == 2 ? 0 : 1).recordVideoSecond(maxDuration).forResult(callback(listener));
    }

    /**
     * mimeType is a PictureMimeType.
     */
    public static void chooseMessageFile(Activity activity, int count, int mimeType, MediaSelectorListener listener) {
        // The in-gallery camera entry is turned off, so the user can only choose existing items of
        // mimeType.
        gallery(activity, mimeType, count).isCamera(false).forResult(callback(listener));
    }

    private static PictureSelectionModel gallery(Activity activity, int mimeType, int maxCount) {
        // Common start of every album pick: selector on the activity, Glide thumbnails, and a
        // selection cap.
        return PictureSelector.create(activity).openGallery(mimeType).imageEngine(GLIDE_ENGINE).maxSelectNum(maxCount);
    }

    private static PictureSelectionModel camera(Activity activity, int mimeType) {
        // Common start of every capture. No selection cap is set here.
        return PictureSelector.create(activity).openCamera(mimeType).imageEngine(GLIDE_ENGINE);
    }

    private static int getMimeType(int mediaType) {
        // 1 gives images, 2 gives videos, and anything else gives all media. For example, 0 or 3
        // both give PictureMimeType.ofAll().
        return mediaType == 1 ? PictureMimeType.ofImage() : mediaType == 2 ? PictureMimeType.ofVideo() : PictureMimeType.ofAll();
    }

    private static OnResultCallbackListener<LocalMedia> callback(MediaSelectorListener listener) {
        // Adapts PictureSelector's result callback to MediaSelectorListener. The result list is
        // passed through unchanged and a cancel is forwarded as-is.
        return new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                listener.onResult(result);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        };
    }
}
