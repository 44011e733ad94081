/*
 * Portrait detection screen on BaseCameraFragment: it sets a 30 fps back-camera config, inflates
 * the detect layout and binds the shared view fields, and once the camera size is known sizes the
 * mask and publishes preview and detect rectangles to DisplayRectManager. Each preview frame is
 * rotated, cached whole in FrameBuffer, and cropped to the mask's preview rect for detection.
 * Title text and title bar look come from the OCR type and OcrSdkContext's custom UI. Touches
 * reach the camera holder only while the preview is not full.
 */
package com.tencent.ocr.sdk.fragment;

import android.app.ActionBar;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.tencent.could.aicamare.entity.CameraConfig;
import com.tencent.could.component.common.eventreport.utils.OcrRequestUtils;
import com.tencent.ocr.sdk.R;
import com.tencent.ocr.sdk.activity.BaseActivity;
import com.tencent.ocr.sdk.activity.OcrDetectActivity;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.OcrSdkContext;
import com.tencent.ocr.sdk.utils.FrameBuffer;
import com.tencent.ocr.sdk.utils.ImageUtils;
import com.tencent.ocr.sdk.utils.OcrLogger;
import com.tencent.youtu.sdkkitframework.framework.DisplayRectManager;

/**
 * @ClassName OcrDetectFragment
 * @Description 证件检测Fragment。
 */

public class OcrDetectFragment extends BaseCameraFragment {

    @Override
    public CameraConfig createCameraConfig() {
        CameraConfig config = new CameraConfig();
        // 使用后置摄像头
        config.setBackCamera(true);
        // 不在主线程进行相机操作
        config.setMainThread(false);
        // 相机拍摄fps设置
        config.setMinFps(30);
        config.setMaxFps(30);
        config.setByteDataBuffer(true);
        // 支持SDK内部进行缩放手势管理
        config.setSupportZoom(true);
        return config;
    }

    /**
     * Only an OcrDetectActivity host is affected; outside full preview its touches go to
     * dispatchTouch, letting the camera holder handle gestures such as the zoom enabled above.
     */
    @Override
    public void setPreviewOrientation(boolean isFull) {
        // 切换预览时处理
        FragmentActivity hostActivity = getActivity();
        if(hostActivity instanceof OcrDetectActivity) {
            OcrDetectActivity activity = (OcrDetectActivity) hostActivity;
            if (isFull) {
                activity.touchListener = null;
            } else {
                activity.touchListener = OcrDetectFragment.this::dispatchTouch;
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
            OcrLogger.Holder.INSTANCE.info("OcrDetectFragment", "setCurrentSize cameraHolder is null!");
            return;
        }
        Camera.Size size = cameraHolder.getCameraSize();
        maskView.setCurrentCamera(size);

        // 刷新Title高度
        maskView.setTitleSize(getActivity().getActionBar().getHeight());

        Rect previewRect = maskView.getPreViewRect();
        // The preview rect moved to the origin, e.g. (40, 200, 1040, 1800) gives (0, 0, 1000,
        // 1600), the coordinate space of the cropped frames.
        Rect displayRect = new Rect(0, 0, previewRect.width(), previewRect.height());
        DisplayRectManager.getInstance().displayRect = displayRect;
        DisplayRectManager.getInstance().detectRect = maskView.getDetectRect();

    }


    @Override
    public byte[] rotatePreviewData(byte[] data, Camera.Size size) {
        // crop is then told the image is size.height wide and size.width tall, the swapped
        // dimensions of the rotated frame; e.g. a 1920x1080 frame becomes 1080x1920 before a
        // 1000x1600 rect at (40, 200) is cut out.
        byte[] rotatedData = ImageUtils.rotate(data, size.width, size.height);
        // 剪裁区域的左上角坐标
        Rect rect = maskView.getPreViewRect();
        byte[] rotSmallimagebuffer = ImageUtils.crop(rotatedData, size.height,
                size.width,
                rect.left, rect.top,
                rect.width(), rect.height());
        FrameBuffer frameBuffer = FrameBuffer.Holder.INSTANCE;
        // The full rotated frame is cached under the class lock shared with CameraEventHandler;
        // only the cropped buffer is returned.
        synchronized (FrameBuffer.class) {
            frameBuffer.frameCache.put(rotatedData);
            return rotSmallimagebuffer;
        }
    }

    @Override
    public void initLayout() {
        // 插入识别的layout
        addLayoutView(R.layout.txy_ocr_detect_fragment);

        // 设置
        albumButton = containerLayout.findViewById(R.id.album_image_button);
        surfaceView = containerLayout.findViewById(R.id.camera_surface_view);
        maskView = containerLayout.findViewById(R.id.ocr_mask_view);
        flashButton = containerLayout.findViewById(R.id.light_image_button);
        takePictureButton = containerLayout.findViewById(R.id.take_picture_button);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A detached fragment yields null, which casts without error and is caught below.
        BaseActivity activity = (BaseActivity) getActivity();
        if(activity == null){
            return;
        }
        String ocrType = this.ocrType;
        // Tip text for the type plus the identify string; a non-empty custom title below replaces
        // it.
        String titleText = new StringBuilder(OcrRequestUtils.getOcrTipText(activity, ocrType))
                .append(activity.getString(R.string.txy_ocr_txt_identify)).toString();
        if(activity.titleTextView != null && !TextUtils.isEmpty(titleText)){
            activity.titleTextView.setText(titleText);
        }
        ActionBar bar = activity.getActionBar();
        CustomConfigUi customUI = OcrSdkContext.OcrSdkInstance.INSTANCE.customConfigUi;
        // Without custom UI the bar keeps its visibility and the default title stays.
        if (customUI != null) {
            if (!customUI.isShowTitleBar()) {
                bar.hide();
            } else {
                bar.show();
            }
            String newTitle = customUI.getTitleBarText();
            if(activity.titleTextView != null && !TextUtils.isEmpty(newTitle)) {
                activity.titleTextView.setText(newTitle);
            }
            RelativeLayout titleLayout = activity.titleLayout;
            if(titleLayout != null) {
                titleLayout.setBackgroundColor(customUI.getTitleColor());
            }
        }
    }
}
