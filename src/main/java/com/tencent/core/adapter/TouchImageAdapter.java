/*
 * Page adapter for a full-screen media preview pager, where type chooses the source:
 * "previewImage" builds pages from a list of URLs and "previewMedia" from source entries that are
 * images or videos. Images are loaded with Glide into a zoomable view; a tap closes the hosting
 * activity and a long press opens a bottom sheet with share and save entries. Each video page is
 * stored by position in videoViewMap, so showMediaController can show the controls of one page and
 * pause the videos of the others.
 */
package com.tencent.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.tencent.base.util.UIUtils;
import com.tencent.core.R;
import com.tencent.core.bean.jsbean.JsPreviewMediaBean;
import com.tencent.core.view.ZoomImageView;
import com.tencent.core.view.dialog.jsdialog.JsBottomDialog;
import com.tencent.core.weda.CustomSetting;
import com.tencent.core.weda.WeDa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TouchImageAdapter extends PagerAdapter implements View.OnLongClickListener, View.OnClickListener {

    /**
     * Any value other than "previewImage" or "previewMedia", or null, gives zero pages.
     */
    private String type;
    private ArrayList<String> imageList;
    private ArrayList<JsPreviewMediaBean.SourcesData> mediaList;
    /**
     * Position of the page built most recently; getVideoView reads it to pick its media entry and
     * map key.
     */
    private int position;
    private Context context;
    /**
     * Keyed by page position; destroyItem does not remove entries, and building a page again
     * replaces its entry.
     */
    private Map<Integer, VideoViewController> videoViewMap = new HashMap<>();

    public TouchImageAdapter(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        if (type == null) {
            return 0;
        }
        // Counts only the list that matches the type; example: previewMedia with 3 entries gives
        // 3, and an unset list gives 0.
        if (type.equals("previewImage")) {
            return imageList == null ? 0 : imageList.size();
        } else if (type.equals("previewMedia")) {
            return mediaList == null ? 0 : mediaList.size();
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the page view itself, so identity decides which view belongs to
        // an item.
        return o == view;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Stored first because getVideoView reads the field rather than taking the position as a
        // parameter.
        this.position = position;
        if (this.type.equals("previewImage")) {
            return getImageView(container, imageList.get(position));
        } else if (this.type.equals("previewMedia")) {
            String imageString = mediaList.get(position).type;
            String url = mediaList.get(position).url;
            // An empty or "image" type shows an image page; any other type is treated as a video.
            if (TextUtils.isEmpty(imageString) || imageString.equals("image")) {
                return getImageView(container, url);
            } else {
                return getVideoView(container, url);
            }
        }
        return null;
    }

    public void setPreviewImageList(ArrayList<String> list) {
        this.imageList = list;
        // Makes the pager read getCount again and rebuild its pages from the new list.
        notifyDataSetChanged();
    }

    public void setPreviewMediaList(ArrayList<JsPreviewMediaBean.SourcesData> list) {
        this.mediaList = list;
        notifyDataSetChanged();
    }

    private View getImageView(ViewGroup container, String url) {
        // The view is inflated without a parent and then added to the container here, as a
        // PagerAdapter must add its page in instantiateItem.
        View contentView = View.inflate(container.getContext(), R.layout.item_preview_image, null);
        ZoomImageView imageView = contentView.findViewById(R.id.view);
        Glide.with(contentView.getContext()).load(url).into(imageView);
        container.addView(contentView);
        imageView.setOnLongClickListener(this);
        imageView.setOnClickListener(this);
        return contentView;
    }

    private View getVideoView(ViewGroup container, String url) {
        View contentView = View.inflate(context, R.layout.item_preview_video, null);
        VideoView videoView = contentView.findViewById(R.id.view);

        // The controller is only stored here; showMediaController attaches it to the video when
        // that page is made current.
        MediaController controller = new MediaController(context);
        videoView.setVideoURI(Uri.parse(mediaList.get(position).url));
        // Moves the playback position to 5 ms without starting playback.
        videoView.seekTo(5);
        videoView.setOnLongClickListener(this);

        container.addView(contentView);

        VideoViewController videoViewController = new VideoViewController();
        videoViewController.controller = controller;
        videoViewController.url = url;
        videoViewController.videoView = videoView;

        videoViewMap.put(position, videoViewController);

        return contentView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean onLongClick(View v) {
        ArrayList<String> itemList = new ArrayList<>();
        CustomSetting setting = WeDa.getInstance().getSetting();
        if (setting == null) {
            return true;
        }
        if (!TextUtils.isEmpty(setting.getWxAppId())) {
            itemList.add("发送给朋友");
        }
        itemList.add("保存图片");
        if (!TextUtils.isEmpty(setting.getWxAppId())) {
            itemList.add("收藏");
        }
        if (type.equals("previewImage")) {
            // The pager's current page, the one long-pressed; position is the page built last.
            new JsBottomDialog(v.getContext()).setBottomDialog(itemList, imageList.get(((ViewPager) v.getParent()).getCurrentItem()));
        } else if (type.equals("previewMedia")) {

        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // A tap closes the preview only when the context is an Activity; otherwise it does
        // nothing.
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Per video page, holds its view, its controller and its URL.
     */
    public class VideoViewController {
        public MediaController controller;
        public VideoView videoView;
        public String url;
    }

    public void showMediaController(int position) {
        // Walks every stored page: the current position's controller is anchored to its video,
        // padded 240 dp at the bottom, given a transparent background and shown, while every other
        // page's controller is hidden and its video paused if playing. When the position has no
        // entry, it returns on the first pass and changes nothing.
        for (Map.Entry<Integer, VideoViewController> entry : videoViewMap.entrySet()) {
            VideoViewController videoViewController = videoViewMap.get(position);
            if (videoViewController == null) {
                return;
            }
            MediaController controller = videoViewController.controller;
            if (entry.getKey() == position) {
                VideoView videoView = videoViewController.videoView;
                controller.setAnchorView(videoView);
                videoView.setMediaController(controller);
                int i = UIUtils.dp2px(videoView.getContext(), 240);
                controller.setPadding(0, 0, 0, i);
                controller.getChildAt(0).setBackgroundResource(android.R.color.transparent);
                controller.show();
            } else {
                VideoViewController otherController = entry.getValue();
                otherController.controller.hide();
                if (otherController.videoView.isPlaying()) {
                    otherController.videoView.pause();
                }
            }
        }
    }

}
