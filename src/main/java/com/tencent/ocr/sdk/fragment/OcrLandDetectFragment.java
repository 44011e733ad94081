/*
 * Landscape variant of the detection screen: the same 30 fps back-camera setup plus the land flag,
 * its own layout and view ids, and a back button that closes the screen and reports a user cancel.
 * Preview frames are cropped to the mask's preview rect without rotation, and prepareCamera
 * publishes the same display and detect rectangles as the portrait fragment without a title bar
 * adjustment. Touch forwarding follows the same full-preview rule.
 */
package com.tencent.ocr.sdk.fragment;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.tencent.could.aicamare.entity.CameraConfig;
import com.tencent.could.component.common.eventreport.utils.OcrRequestUtils;
import com.tencent.ocr.sdk.R;
import com.tencent.ocr.sdk.activity.OcrLandDetectActivity;
import com.tencent.ocr.sdk.utils.ImageUtils;
import com.tencent.ocr.sdk.utils.OcrLogger;
import com.tencent.youtu.sdkkitframework.framework.DisplayRectManager;

/**
 * @ClassName OcrLandDetectFragment
 * @Description 证件检测横屏Fragment。
 */

public class OcrLandDetectFragment extends BaseCameraFragment {


    @Override
    public CameraConfig createCameraConfig() {
        CameraConfig config = new CameraConfig();
        // 使用后置摄像头
        config.setBackCamera(true);
        // 不在主线程进行相机操作
        config.setMainThread(false);
        // 横屏模式
        config.setLand(true);
        // 相机拍摄fps设置
        config.setMinFps(30);
        config.setMaxFps(30);
        config.setByteDataBuffer(true);
        // 支持SDK内部进行缩放手势管理
        config.setSupportZoom(true);
        return config;
    }

    @Override
    public void setPreviewOrientation(boolean isFull) {
        // 切换预览时处理
        FragmentActivity hostActivity = getActivity();
        // Any host other than OcrLandDetectActivity keeps its touch listener unchanged.
        if(hostActivity instanceof OcrLandDetectActivity) {
            OcrLandDetectActivity activity = (OcrLandDetectActivity) hostActivity;
            if (isFull) {
                //禁掉onTouch调用
                activity.touchListener = null;
            } else {
                //接入onTouch方法让SDK内部调焦接口调用
                activity.touchListener = OcrLandDetectFragment.this::dispatchTouch;
            }
        }
    }

    private void dispatchTouch(MotionEvent event) {
        // Touches can arrive before the camera holder exists.
        if(cameraHolder != null) {
            cameraHolder.onTouchEvent(event);
        }
    }


    @Override
    public void prepareCamera() {
        // Logs and returns without a camera holder, leaving the mask and rectangles unchanged.
        if(cameraHolder == null){
            OcrLogger.Holder.INSTANCE.info("OcrHorDetectFragment", "setCurrentSize cameraHolder is null!");
            return;
        }
        Camera.Size size = cameraHolder.getCameraSize();
        maskView.setCurrentCamera(size);
        Rect previewRect = maskView.getPreViewRect();
        // The preview rect moved to the origin, e.g. (100, 50, 1700, 1050) becomes (0, 0, 1600,
        // 1000), the size of each cropped frame.
        Rect displayRect = new Rect(0, 0, previewRect.width(), previewRect.height());
        DisplayRectManager.getInstance().displayRect = displayRect;
        DisplayRectManager.getInstance().detectRect = maskView.getDetectRect();

    }

    /**
     * 对横屏的图像进行裁剪
     */
    @Override
    public byte[] rotatePreviewData(byte[] data, Camera.Size size) {
        // 剪裁区域的左上角坐标
        Rect rect = maskView.getPreViewRect();
        // No rotation, so the crop uses the camera's own width and height; e.g. a 1920x1080 frame
        // with a 1600x1000 rect at (100, 50) yields a 1600x1000 buffer. Unlike the portrait
        // fragment, nothing goes into FrameBuffer's frameCache.
        byte[] scaleData = ImageUtils.crop(data, size.width, size.height, rect.left, rect.top, rect.width(), rect.height());
        return scaleData;
    }

    @Override
    public void initLayout() {
        // 插入识别的layout
        addLayoutView(R.layout.txy_ocr_detect_hor_fragment);
        // Binding must follow the inflate, since findViewById searches the inserted layout.
        initLandViews();
    }

    public final void initLandViews() {
        // 设置
        albumButton = containerLayout.findViewById(R.id.album_image_button_land);
        surfaceView = containerLayout.findViewById(R.id.camera_surface_land_view);
        maskView = containerLayout.findViewById(R.id.ocr_hor_mask_view);
        flashButton = containerLayout.findViewById(R.id.txy_ocr_light_off_land);
        takePictureButton = containerLayout.findViewById(R.id.take_picture_button_land);
        // Wires the layout's own back button to onBackClicked.
        containerLayout.findViewById(R.id.txy_land_back_action_btn)
                .setOnClickListener(this::onBackClicked);

    }
    private void onBackClicked(View view) {
        OcrLogger.Holder.INSTANCE.info("OcrHorDetectFragment", "click back!");
        // Closes the host activity, then reports the exit as a user cancel rather than a failure.
        finishActivity();
        OcrRequestUtils.notifyUserCancel(getActivity());
    }
}
