/*
 * Runs the camera preview screen for card and plate recognition and sends one image per capture to
 * a recognition request. onViewCreated builds the mask, buttons, dialogs and a CameraHolder from
 * the SDK configuration, and onStart registers the SurfaceCallback on the SurfaceView holder;
 * subclasses supply the layout, camera config, preview orientation and frame rotation. An image
 * comes from one of two paths: a one-shot preview frame compressed to JPEG, or an album pick
 * followed by the system crop activity (request codes 2 then 3). Both paths end by passing a
 * Base64 string and netClient to OcrRequestUtils.sendOcrRequest. initFramework loads pipeline
 * states by reflection into the FrameStateManager singleton and enters the first one, and
 * onDestroy unloads them and clears that singleton; the flags capturing, imageSent, manualMode and
 * frameworkInited coordinate these steps across lifecycle callbacks.
 */
package com.tencent.ocr.sdk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tencent.could.aicamare.CameraHolder;
import com.tencent.could.aicamare.entity.CameraConfig;
import com.tencent.could.component.common.eventreport.utils.OcrRequestUtils;
import com.tencent.ocr.sdk.R;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.ISDKKitResultListener;
import com.tencent.ocr.sdk.common.ISdkOcrEntityResultListener;
import com.tencent.ocr.sdk.common.OcrSdkContext;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.component.CameraMaskView;
import com.tencent.ocr.sdk.component.ConfirmDialog;
import com.tencent.ocr.sdk.component.LoadingView;
import com.tencent.ocr.sdk.holder.SurfaceCallback;
import com.tencent.ocr.sdk.holder.FileWriteTask;
import com.tencent.ocr.sdk.holder.CaptureData;
import com.tencent.ocr.sdk.holder.OcrHolderListener;
import com.tencent.ocr.sdk.holder.ListenerHolder;
import com.tencent.ocr.sdk.holder.OcrStateCallback;
import com.tencent.ocr.sdk.net.OcrNetCallback;
import com.tencent.ocr.sdk.utils.FrameBuffer;
import com.tencent.ocr.sdk.utils.ImageUtils;
import com.tencent.ocr.sdk.utils.OcrLogger;
import com.tencent.ocr.sdk.utils.ThreadPoolUtils;
import com.tencent.youtu.sdkkitframework.common.YtLogger;
import com.tencent.youtu.sdkkitframework.framework.DisplayRectManager;
import com.tencent.youtu.sdkkitframework.framework.FrameStateManager;
import com.tencent.youtu.sdkkitframework.framework.FrameworkConfigHelper;
import com.tencent.youtu.sdkkitframework.framework.FrameworkResetTask;
import com.tencent.youtu.sdkkitframework.framework.YtFSMBaseState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础加载视频预览页的Fragment:主要实现点击拍照，调预览帧就绪，裁边图片回调，返回数据给宿主等操作
 */
public abstract class BaseCameraFragment extends Fragment{
    /**
     * Created in onViewCreated when null and released in onDestroy; most methods return early or
     * log when it is null.
     */
    public CameraHolder cameraHolder;
    /**
     * startPreviewAsync starts the preview on this holder only when both it and cameraHolder are
     * non-null.
     */
    public SurfaceHolder previewHolder;
    /**
     * Built in onCreate with this fragment, then given the SurfaceView's holder and registered on
     * it in onStart.
     */
    public SurfaceCallback cameraCallback;
    /**
     * Kept from onCreateView so addLayoutView can inflate subclass layouts later.
     */
    public LayoutInflater layoutInflater;
    public LinearLayout containerLayout;
    /**
     * initButtons and onOneShotPreview dereference this without a null check, so the subclass's
     * initLayout must assign it.
     */
    public CameraMaskView maskView;
    public ImageButton takePictureButton;
    public ImageButton flashButton;
    /**
     * Empty until initButtons reads it from the OCR config, so the equals calls in onViewCreated
     * and configOcrParams never see null. It is matched against "id_card", "vin", "car_card",
     * "driver_license" and "vehicle_license".
     */
    public String ocrType = "";
    /**
     * Holds the Base64 text of the last image sent, written by sendImageForOcr and by the crop
     * path in onActivityResult.
     */
    public String imageBase64;
    public ImageButton albumButton;
    /**
     * Created in createSwitchDialog, shown before each request and nulled in onDestroyView; it can
     * be null when the activity was finishing at creation.
     */
    public Dialog loadingDialog;
    public Dialog tipDialog;
    /**
     * Built once by showConfirmDialog and dismissed in onDestroy.
     */
    public ConfirmDialog confirmDialog;
    public OcrNetCallback netClient;

    /**
     * onViewCreated sets its listener and onDestroy clears it; initFramework wraps it in an
     * OcrStateCallback for the state machine.
     */
    public ListenerHolder ocrHolder;

    /**
     * Carries the album and crop state across two activity results: the callback set on the album
     * click, and the crop target file and Uri set after the pick.
     */
    public CaptureData clipPhotoHolder;
    /**
     * onStart calls getHolder on this whenever no camera is open, so initLayout must assign it.
     */
    public SurfaceView surfaceView;

    /**
     * Volatile because the camera callback and the UI thread both write it; it is cleared on a
     * one-shot frame, on switching to manual mode and on resume in automatic mode.
     */
    public volatile boolean capturing = false;
    /**
     * Set to true once sendImageForOcr has handed a frame to the request.
     */
    public volatile boolean imageSent = false;
    /**
     * Makes initFramework run its loading once. It also gates the forwarding of pause and reset to
     * the framework in onPause and onResume.
     */
    public boolean frameworkInited = false;

    /**
     * Mirrors the last flash mode applied to a live camera, so a flash click toggles from the real
     * state.
     */
    public boolean flashOn = false;
    /**
     * Read from the OCR config in onViewCreated and again in initFramework; 0 shows the capture
     * button and forces manualMode in startPreviewAsync.
     */
    public int modeType;
    // 切换模式相关参数
    // parameters for change work mod
    public boolean manualMode = false;
    /**
     * Defaults to the blue resource in onViewCreated and can be replaced by CustomConfigUi; it
     * also colours the mask frame.
     */
    public int frameColor;
    public int remindTextColor;
    /**
     * The two flash icons default to the SDK drawables and are replaced only when the custom
     * config sets both.
     */
    public int lightOnResId;
    public int lightOffResId;
    /**
     * This flag and ocrTimeout are written here only through the static setters below.
     */
    public boolean tipsTimeout;
    public boolean ocrTimeout;

    public BaseCameraFragment() {
    }

    /**
     * Lets code that holds a fragment reference set the flag without a direct field write.
     */
    public static void setTipsTimeout(BaseCameraFragment fragment, boolean timeout) {
        fragment.tipsTimeout = timeout;
    }

    public static void setOcrTimeout(BaseCameraFragment fragment, boolean timeout) {
        fragment.ocrTimeout = timeout;
    }

    /**
     * Builds a non-cancelable loading dialog whose LoadingView fills the window. It returns null
     * for a missing or finishing activity, and showDialog and dismissDialog then only log.
     */
    private Dialog loadDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        Activity parentActivity;
        // An embedded activity has a parent, and the dialog is built on that parent, while the
        // owner activity stays the one passed in.
        if (activity.getParent() != null) {
            parentActivity = activity.getParent();
        } else {
            parentActivity = activity;
        }
        Dialog loadingDialog = new Dialog(parentActivity, R.style.SDKDialog);
        loadingDialog.setCancelable(false);
        LoadingView loadingView = new LoadingView(parentActivity);
        loadingView.setLoadingText("加载中。。。");
        loadingDialog.addContentView(loadingView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingDialog.setOwnerActivity(activity);
        return loadingDialog;
    }

    /**
     * Does nothing once the fragment is detached and getActivity returns null.
     */
    public void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }


    /**
     * 创建切换模式提示框和加载框
     */
    public final void createSwitchDialog(boolean isLandPortrait) {
        // Builds the switch prompt and then the loading dialog, so both exist after onViewCreated.
        // Of the two listeners, the first posts a framework reset to the main looper and stays in
        // automatic mode; the second switches to manual capture.
        tipDialog = OcrRequestUtils.createDialog(getActivity(), "未能识别证件，是否切换模式拍照上传?", "提示",
                "切换模式", "取消", isLandPortrait, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DisplayRectManager framework = DisplayRectManager.getInstance();
                        new Handler(Looper.getMainLooper()).post(new FrameworkResetTask(framework));
                        dismissDialog(tipDialog);
                    }
                }
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Setting manualMode stops onPause and onResume from touching the
                        // framework states; clearing capturing allows a new shot.
                        manualMode = true;
                        capturing = false;
                        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
                        int width = dm.widthPixels;
                        int height = dm.heightPixels;
                        Point point = new Point(width, height);
                        Toast toast = Toast.makeText(getActivity(), "已切换至手动拍摄", Toast.LENGTH_SHORT);
                        // The toast sits at the top, pushed down by a quarter of the screen
                        // height; for example, a 2400 px tall screen gives a 600 px offset.
                        toast.setGravity(Gravity.TOP, 0, point.y / 4);
                        toast.show();
                        maskView.setMaskTipsColor(getResources().getColor(R.color.txy_white));
                        // The tip string is looked up by name at runtime in the host's package, so
                        // the resource must exist under that name there.
                        maskView.setMaskTips(getResources().getString(getResources().
                                getIdentifier("ocr_switch_to_manual", "string", getActivity().getPackageName())));
                        // The visible capture button is the only trigger for requestOneShotPreview
                        // in manual mode.
                        takePictureButton.setVisibility(View.VISIBLE);
                        dismissDialog(tipDialog);
                    }
                });
        loadingDialog = loadDialog(getActivity());
    }

    /**
     * 加载布局
     */
    public abstract void initLayout();

    /**
     * Called on the UI thread in startPreviewAsync, just before the preview starts.
     */
    public abstract void prepareCamera();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here rather than in onCreateView, so it outlives view recreation and is ready
        // when onStart registers it.
        cameraCallback = new SurfaceCallback(this);
    }


    /**
     * 切换摄像机预览方向
     *
     * @param isWideScreen 是否是宽屏
     */
    public abstract void setPreviewOrientation(boolean isWideScreen);

    /**
     * 根据Camera的旋转角为基础图片进行旋转
     *
     * @param data            原始的数据
     * @param lastTryPreviewB 尝试preview的Size
     * @return 旋转后的结果
     */
    public abstract byte[] rotatePreviewData(final byte[] data, Camera.Size lastTryPreviewB);

    /**
     * Create the CameraConfig
     */
    public abstract CameraConfig createCameraConfig();

    /**
     * Inflates the base layout and keeps its container, which initLayout fills through
     * addLayoutView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        View view = inflater.inflate(R.layout.txy_base_fragment_layout, container, false);
        containerLayout = (LinearLayout) view.findViewById(R.id.txy_avd_contain);
        return view;
    }

    /**
     * Tears down in order: dialogs, orientation hook, framework states, shared frame buffer,
     * camera, then the listener links back to this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog(tipDialog);
        tipDialog = null;
        setPreviewOrientation(true);
        // The manager used by this screen is kept before the static instance is cleared, so its
        // states are the ones unloaded below and the next screen gets a fresh manager.
        FrameStateManager stateManager = FrameStateManager.getInstance();
        // The static instance is cleared under the class lock, so the next getInstance call
        // creates a new manager.
        synchronized (FrameStateManager.class) {
            if (FrameStateManager.instance != null) {
                FrameStateManager.instance = null;
            }
        }
        DisplayRectManager.getInstance();
        try {
            // States are unloaded only if the machine was started; the map is then emptied under
            // the same lock that initFramework uses to start it.
            stateManager.lock.lock();
            if (stateManager.started) {
                stateManager.started = false;
                for (YtFSMBaseState state : stateManager.stateMap.values()) {
                    state.unload();
                }
                stateManager.stateMap.clear();
            }
        } finally {
            stateManager.lock.unlock();
        }
        // Drops the last rotated frame under the FrameBuffer class lock, the same lock
        // onOneShotPreview writes it under.
        FrameBuffer frameBuffer = FrameBuffer.Holder.INSTANCE;
        synchronized (FrameBuffer.class) {
            frameBuffer.frameData = null;
        }
        if (cameraHolder != null) {
            cameraHolder.release();
        }
        // Detaching the adapters means neither holder keeps a reference to this fragment after
        // destruction.
        if (ocrHolder != null && ocrHolder.listener != null) {
            ocrHolder.listener = null;
        }
        if (clipPhotoHolder != null && clipPhotoHolder.callback != null) {
            clipPhotoHolder.callback = null;
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    /**
     * dismissDialog captures the dialog in its lambda, so nulling the fields right after still
     * lets the queued dismissal run.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissDialog(tipDialog);
        tipDialog = null;
        dismissDialog(loadingDialog);
        loadingDialog = null;
    }

    /**
     * Stops the preview first, then forwards pause to every loaded state, but only after
     * initFramework ran and while automatic mode is active.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (cameraHolder != null) {
            cameraHolder.stopPreviewByOnPause();
        }
        OcrLogger.Holder.INSTANCE.log("BaseFragment", "onPause");
        if (frameworkInited && !manualMode) {
            DisplayRectManager.getInstance();
            for (YtFSMBaseState state : FrameStateManager.getInstance().stateMap.values()) {
                state.onPause();
            }
            OcrLogger.Holder.INSTANCE.log("BaseFragment", "YtSDKKitFramework doPause");
        }
    }

    /**
     * The order matters: initLayout must assign the views before initButtons dereferences them,
     * and initButtons sets ocrType before the tips and mask type read it. createSwitchDialog needs
     * the activity for both dialogs.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        netClient = new OcrNetCallbackAdapter(this);
        //获取模式类型 - get mode type
        modeType = OcrSdkContext.OcrSdkInstance.INSTANCE.configHolder.ocrConfig.getModeType();

        initLayout();
        if (ocrHolder == null) {
            ocrHolder = new ListenerHolder();
        }
        // Each view creation installs a fresh adapter bound to this fragment, even when ocrHolder
        // survived from before.
        ocrHolder.listener = new FragmentOcrHolderAdapter(this);
        initButtons();
        //init color
        frameColor = getResources().getColor(R.color.txy_blue);
        lightOffResId = R.drawable.txy_ocr_light_off;
        lightOnResId = R.drawable.txy_ocr_light_on;
        remindTextColor = frameColor;

        CustomConfigUi config = OcrSdkContext.OcrSdkInstance.INSTANCE.customConfigUi;
        if (config == null) {
            createSwitchDialog(false);
        } else {
            createSwitchDialog(config.isLandscape());
            if (config.isRemoveAlbum()) {
                // Hiding the album button removes the only entry to the album and crop path.
                if (albumButton != null)
                    albumButton.setVisibility(View.GONE);
            }
            // getInitIntValue is the "not set" marker, so only values the host actually set
            // replace the defaults.
            if (config.getCardFrameColor() != CustomConfigUi.getInitIntValue()) {
                frameColor = config.getCardFrameColor();
                // The custom frame colour goes both to the mask fill value and to the frame paint
                // when the paint exists.
                if (maskView != null) {
                    maskView.maskColor = frameColor;
                    Paint framePaint = maskView.framePaint;
                    if (framePaint != null) {
                        framePaint.setColor(frameColor);
                    }
                }
            }
            if (takePictureButton != null && config.getTakePicturesResId() != CustomConfigUi.getInitIntValue()) {
                takePictureButton.setBackgroundResource(config.getTakePicturesResId());
            }
            if (albumButton != null && config.getImageSelectResId() != CustomConfigUi.getInitIntValue()) {
                albumButton.setBackgroundResource(config.getImageSelectResId());
            }
            // The flash icons are replaced only as a pair, so the on and off icons never mix
            // custom and default.
            if (config.getLightImageOnResId() != CustomConfigUi.getInitIntValue() &&
                    config.getLightImageOffResId() != CustomConfigUi.getInitIntValue()) {
                lightOffResId = config.getLightImageOffResId();
                lightOnResId = config.getLightImageOnResId();
                if (flashButton != null) {
                    flashButton.setBackgroundResource(lightOffResId);
                }
            }
            if (config.getSuccessRemindTextColor() != CustomConfigUi.getInitIntValue()) {
                remindTextColor = config.getSuccessRemindTextColor();
            }

        }

        // The tip reads as prefix, type-specific text and suffix; with no app context the mask
        // gets an empty tip.
        if (maskView != null) {
            Context appContext = OcrSdkContext.OcrSdkInstance.INSTANCE.getAppContext();
            StringBuilder sb = new StringBuilder();
            if (appContext != null) {
                sb.append(appContext.getString(R.string.txy_ocr_tip_please)).append(OcrRequestUtils.getOcrTipText(appContext,
                        ocrType)).append(appContext.getString(R.string.txy_ocr_tip_hold_in_kuang));
            }
            maskView.setMaskTips(sb.toString());
        }
        FragmentActivity currentActivity = getActivity();
        if (currentActivity != null && maskView != null) {
            // These types override the mask type set in initButtons with 2 to 5; any other type
            // keeps 0, or 1 or 2 for id cards.
            if (ocrType.equals("car_card")) {
                maskView.setCardMaskType(currentActivity, 2);
            }
            if (ocrType.equals("vin")) {
                maskView.setCardMaskType(currentActivity, 3);
            }
            if (ocrType.equals("driver_license")) {
                maskView.setCardMaskType(currentActivity, 4);
            }
            if (ocrType.equals("vehicle_license")) {
                maskView.setCardMaskType(currentActivity, 5);
            }

        }
        // The holder survives view recreation; each time, it is given new logger and event
        // adapters bound to this fragment.
        if (cameraHolder == null) {
            cameraHolder = new CameraHolder();
        }
        //log 回调 - set log callback
        cameraHolder.setLoggerCallBack(new CameraLoggerAdapter(this));

        //摄像头事件回调 - set camera events callback
        cameraHolder.setEventListener(new CameraEventHandler(this));

        CameraConfig cameraConfig = createCameraConfig();
        Context appContext = OcrSdkContext.OcrSdkInstance.INSTANCE.getAppContext();

        // Uses the subclass's camera config and the SDK application context, not the activity.
        cameraHolder.initCameraHolder(appContext, cameraConfig);

        // Called with false here and with true in onDestroy.
        setPreviewOrientation(false);

    }

    @Override
    public void onStart() {
        // The camera is opened later through the surface callback; the callback is registered only
        // while no camera is open.
        super.onStart();
        if (cameraHolder == null) {
            return;
        }
        //在onStart的时候再开始camera - start camera in onStart
        if (cameraHolder.getCurrentCamera() == null) {
            if (cameraCallback != null) {
                SurfaceHolder holder = surfaceView.getHolder();
                holder.setKeepScreenOn(true);
                cameraCallback.surfaceHolder = holder;
                holder.addCallback(cameraCallback);
            }
        }

    }

    @Override
    public void onResume() {
        // Restarts the preview. In automatic mode after initialization, it clears capture state,
        // posts a framework reset to the main looper and hides an open switch prompt.
        super.onResume();
        if (cameraHolder != null) {
            cameraHolder.startPreviewByResume();
        }
        OcrLogger logUtil = OcrLogger.Holder.INSTANCE;
        logUtil.log("BaseFragment", "onResume");
        if (frameworkInited && !manualMode) {
            manualMode = false;
            capturing = false;
            DisplayRectManager framework = DisplayRectManager.getInstance();
            new Handler(Looper.getMainLooper()).post(new FrameworkResetTask(framework));
            logUtil.log("BaseFragment", "YtSDKKitFramework reset");
            if (tipDialog != null && tipDialog.isShowing()) {
                dismissDialog(tipDialog);
            }
        }

    }

    /**
     * Expects tipDialog to have been created in onViewCreated.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (tipDialog.isShowing()) {
            dismissDialog(tipDialog);
        }
    }

    /**
     * 初始化buttons
     */
    public final void initButtons() {
        // Wires click handlers for the flash, album and capture buttons, all of which must be set
        // by initLayout. The capture button is visible only when modeType is 0.
        takePictureButton.setVisibility(View.GONE);
        flashButton.setOnClickListener((v) -> BaseCameraFragment.this.onFlashClick(v));
        albumButton.setOnClickListener((v) -> BaseCameraFragment.this.onAlbumClick(v));
        takePictureButton.setOnClickListener((v) -> BaseCameraFragment.this.onTakePictureClick(v));

        if (modeType == 0) {
            takePictureButton.setVisibility(View.VISIBLE);
        } else {
            takePictureButton.setVisibility(View.GONE);
        }
        ocrType = OcrSdkContext.OcrSdkInstance.INSTANCE.configHolder.ocrConfig.getOcrType();
        int cardType = OcrSdkContext.OcrSdkInstance.INSTANCE.configHolder.ocrConfig.getCardType();
        // For id cards, a cardType of 0 gives mask type 1 and any other value gives 2; every other
        // OCR type gets 0.
        if (ocrType.equals("id_card")) {
            int idCardType;
            if (cardType == 0) {
                idCardType = 1;
            } else {
                idCardType = 2;
            }
            maskView.setMaskViewType(idCardType);
        } else {
            maskView.setMaskViewType(0);
        }

    }


    /**
     * 切换摄像机灯泡 - change light
     */
    private void onFlashClick(View v) {
        // Toggles from the stored flag; the flag changes only if a camera accepted the new mode.
        setFlashMode(flashButton, !flashOn);
    }

    /**
     * 设置闪光灯开关
     *
     * @param clickView       闪光灯按钮
     * @param flashModeSwitch 是否开启闪光灯
     */
    public final void setFlashMode(ImageButton clickView, boolean flashModeSwitch) {
        // Returns without touching the button or the flag when there is no holder or no open
        // camera. Off uses FLASH_MODE_OFF, on uses FLASH_MODE_TORCH, and the button gets the
        // matching icon.
        if (cameraHolder == null) {
            OcrLogger.Holder.INSTANCE.log("BaseFragment", "changFlashMode cameraHolder is null!");
            return;
        }
        Camera camera = cameraHolder.getCurrentCamera();
        if (camera == null) {
            return;
        }
        Camera.Parameters param = camera.getParameters();
        //没开启闪光灯
        if (!flashModeSwitch) {
            param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(param);
            clickView.setBackgroundResource(lightOffResId);

        } else { //开启闪光灯
            param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(param);
            clickView.setBackgroundResource(lightOnResId);
        }
        // The flag follows the torch only when a camera took the change.
        flashOn = flashModeSwitch;
    }

    /**
     * 从相册选择照片 - choose photo from album
     */
    private void onAlbumClick(View v) {
        //闪光灯关闭 - close flash
        setFlashMode(flashButton, false);

        // Turns the flash off before leaving for the picker. The callback is replaced on each
        // click so the crop result reaches this fragment, and the second null check then always
        // passes.
        if (clipPhotoHolder == null) {
            clipPhotoHolder = new CaptureData();
        }
        clipPhotoHolder.callback = new OcrHolderListenerAdapter(this);
        if (clipPhotoHolder != null) {
            Activity activity = getActivity();
            if (activity == null) {
                OcrLogger.Holder.INSTANCE.log("ClipPhotoHolder", "启动选择的相机设备");
            } else {
                Intent intent = new Intent();
                // API 30 and above use ACTION_OPEN_DOCUMENT with the openable category; older
                // versions use ACTION_PICK. Request code 2 is matched in onActivityResult.
                if (Build.VERSION.SDK_INT >= 30) {
                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);

                } else {
                    intent.setAction(Intent.ACTION_PICK);
                }
                intent.setType("image/*");
                activity.startActivityForResult(intent, 2);
            }
        }

    }

    private void onTakePictureClick(View v) {
        requestOneShotPreview();
    }

    /**
     * 配置ocr相关参数
     *
     * @param config 最终ocr相关的配置信息
     */
    public final void configOcrParams(JSONObject config) throws JSONException {
        // Adds type-specific detection keys to the framework config in place. vin and car_card
        // need 3 valid results; the driver-licence back side needs 2 and keeps whatever "ocrtype"
        // the built config had; every other type, including the licence front, is tuned as idcard.
        if (ocrType.equals("vin")) {
            config.put("ocrtype", "vin");
            config.put("valid_count_threshold", 3);
            config.put("target_area_lower_ratio", 0.28);    // 目标区域调整目标框的缩小比例下限 - the scale of narrowing
            config.put("target_area_upper_ratio", 1.72);    // 目标区域调整目标框的膨胀比例上限 - the scale of enlarging
        } else if (ocrType.equals("car_card")) {
            config.put("ocrtype", "carcard");
            config.put("valid_count_threshold", 3);
            config.put("target_area_lower_ratio", 0.35);    // 目标区域调整目标框的缩小比例下限 - the scale of narrowing
            config.put("target_area_upper_ratio", 1.65);    // 目标区域调整目标框的膨胀比例上限 - the scale of enlarging
        } else {
            OcrType configType = OcrSdkContext.OcrSdkInstance.INSTANCE.ocrType;
            if (ocrType.equals("driver_license") && configType == OcrType.DriverLicenseOCR_BACK) {
                config.put("valid_count_threshold", 2);
                config.put("target_area_lower_ratio", 0.4);    // 目标区域调整目标框的缩小比例下限 - the scale of narrowing
                config.put("target_area_upper_ratio", 1.55);    // 目标区域调整目标框的膨胀比例上限 - the scale of enlarging
            } else {
                config.put("ocrtype", "idcard");
                config.put("target_area_lower_ratio", 0.65);    // 目标区域调整目标框的缩小比例下限 - the scale of narrowing
                config.put("target_area_upper_ratio", 1.1);    // 目标区域调整目标框的膨胀比例上限 - the scale of enlarging
            }
        }
    }

    /**
     * 拍照 - take photo
     */
    public final void requestOneShotPreview() {
        // Registers a callback for the next single preview frame; it does nothing if no camera is
        // open.
        if (cameraHolder == null) {
            return;
        }
        Camera camera = cameraHolder.getCurrentCamera();
        if (camera != null) {
            camera.setOneShotPreviewCallback((data, camera1) -> BaseCameraFragment.this.onOneShotPreview(data, camera1));
        }

    }

    /**
     * 预览帧拍照回调 - photo callback
     *
     * @param data   数据
     * @param camera camera
     */
    private void onOneShotPreview(byte[] data, Camera camera) {
        // Rotates the frame through the subclass, then wraps it as NV21 sized by the mask's
        // preview rect. The rotated data must hold width×height×3/2 bytes; for example, a 1280×720
        // rect needs 1,382,400 bytes.
        capturing = false;
        if (cameraHolder == null) {
            OcrLogger.Holder.INSTANCE.log("BaseFragment", "take one shot for cameraHolder is null!");
            return;
        }
        data = rotatePreviewData(data, cameraHolder.getCameraSize());

        Rect imageRect = maskView.getPreViewRect();
        YuvImage image = new YuvImage(data, ImageFormat.NV21, imageRect.width(), imageRect.height(), null);

        // Tells the current state that a manual shot passed before the image is sent; the
        // double-brace map is an anonymous HashMap subclass.
        FrameStateManager.getInstance().sendStateEvent(new HashMap<String, Object>() {
            {
                put("ui_action", "pass");
                put("ui_tips", "ocr_manual_succeed");
            }
        });
        sendImageForOcr(image);
        // The rotated frame is kept for other readers of the shared buffer until onDestroy clears
        // it.
        FrameBuffer frameBuffer = FrameBuffer.Holder.INSTANCE;
        synchronized (FrameBuffer.class) {
            frameBuffer.frameData = data;
        }
    }

    /**
     * Inflates with no parent, so full-size LayoutParams are set by hand. It returns the
     * container, not the inflated view.
     */
    public View addLayoutView(int layoutResId) {
        View view = layoutInflater.inflate(layoutResId, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        containerLayout.addView(view);
        return containerLayout;
    }

    /**
     * Null dialogs are logged and ignored; without an activity nothing happens. Otherwise the
     * dismissal runs on the UI thread, and only if the dialog is still showing then.
     */
    public final void dismissDialog(Dialog dialog) {
        if (dialog == null) {
            OcrLogger.Holder.INSTANCE.log("BaseFragment", "want dismiss, dialog is null!");
            return;
        }
        Activity activity = getActivity();
        if (activity != null)
            activity.runOnUiThread(() -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

            });
    }
    /**
     * Posts the show to the UI thread; unlike showConfirmDialog, it does not check whether the
     * activity is finishing.
     */
    public final void showDialog(Dialog dialog) {
        if (dialog == null) {
            OcrLogger.Holder.INSTANCE.log("BaseFragment", "want show dialog， dialog is null!");
            return;
        }
        Activity activity = getActivity();
        if (activity != null)
            activity.runOnUiThread(() -> {
                if (dialog != null) {
                    dialog.show();
                }
            });
    }

    /**
     * Runs initFramework on the UI thread when attached; when detached, it runs on the calling
     * thread instead.
     */
    public final void ensureFrameworkInit() {
        Activity activity = getActivity();
        if (activity != null) activity.runOnUiThread(() -> initFramework());
        else {
            OcrLogger.Holder.INSTANCE.log("BaseFragment", "get activity is null And try init youtu in current thread!");
            initFramework();
        }
    }

    /**
     * Does nothing when detached. With modeType 0, manualMode is set, so onPause and onResume skip
     * the framework states.
     */
    public final void startPreviewAsync() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                prepareCamera();
                if (modeType == 0){ manualMode = true;
                }

                if (previewHolder != null && cameraHolder != null) {
                    cameraHolder.startPreview(previewHolder);
                }
            });
        }
    }

    /**
     * 在主线程弹出错误提示框
     */
    public void postProcessFailed(String errCode, String tipMsg, FragmentStateListener sender) {
        // Shows the error on the main looper, with the error code as the dialog title and tipMsg
        // as its message.
        new Handler(Looper.getMainLooper()).post(() -> {
            showConfirmDialog(errCode, tipMsg, null);
        });
    }

    public void notifyProcessFailed(String errCode, String tipMsg, String orderNo) {
        // Each registered result listener gets the failure with the same three values before the
        // SDK context is released.
        OcrSdkContext sdkContext = OcrSdkContext.OcrSdkInstance.INSTANCE;
        ISDKKitResultListener kitResultListener = sdkContext.kitResultListener;
        if (kitResultListener != null) {
            kitResultListener.onProcessFailed(errCode, tipMsg, orderNo);
        }
        ISdkOcrEntityResultListener entityResultListener = sdkContext.entityResultListener;
        if (entityResultListener != null) {
            entityResultListener.onProcessFailed(errCode, tipMsg, orderNo);
        }
        sdkContext.release();
        sdkContext.release();
    }

    /**
     * 弹出对话框
     */
    private void showConfirmDialog(String title, String content, FragmentStateListener sender) {
        // The dialog is built once, so later calls show the first title and message again. It is
        // not shown if the activity is gone or finishing.
        if (confirmDialog == null) {
            if (getActivity() == null) {
                return;
            }
            confirmDialog = new ConfirmDialog(getActivity());
            confirmDialog.title = title;
            confirmDialog.message = content;
            confirmDialog.positiveText = "Ok";

            confirmDialog.listener = new ConfirmDialog.OnConfirmListener() {
            };
        }
        if (getActivity() != null && !getActivity().isFinishing()) {
            confirmDialog.show();
        }

    }

    /**
     * Runs only with a camera holder and only once per fragment. frameworkInited ends true even
     * when ocrHolder is null or no state loaded, so a second call never retries.
     */
    public final void initFramework() {
        if (cameraHolder == null) {
            OcrLogger.Holder.INSTANCE.log("BaseFragment", "initYtSDKKitFramework cameraHolder is null!");
            return;
        }
        if (frameworkInited) {
            return;
        }

        OcrSdkContext detectConf = OcrSdkContext.OcrSdkInstance.INSTANCE;

        DisplayRectManager.WorkMode ocrType = DisplayRectManager.WorkMode.YT_FW_UNKNOWN;

        // A frameworkType whose ordinal is 1 selects the OCR work mode for the config; any other
        // value builds it as unknown.
        if (detectConf.frameworkType.ordinal() == 1) {
            ocrType = DisplayRectManager.WorkMode.YT_FW_OCR_TYPE;
        }
        JSONObject youTuCofigJson = FrameworkConfigHelper.buildConfig(ocrType, detectConf.youtuConfig);
        OcrLogger logUtil = OcrLogger.Holder.INSTANCE;

        try {
            // A JSON failure is logged and the rest of the step is skipped, so the states load
            // with a partial config.
            configOcrParams(youTuCofigJson);
            youTuCofigJson.put("auto_timeout_ms", detectConf.configHolder.ocrConfig.getAutoTimeoutMs());
            modeType = detectConf.configHolder.ocrConfig.getModeType();
            youTuCofigJson.put("mode_type", modeType);
            logUtil.log("BaseFragment", "youTuConfig type: " + youTuCofigJson.getString("ocrtype"));
        } catch (JSONException e) {
            logUtil.log("BaseFragment", "changeYouTuOcrType fail e: " + e.getMessage());
        }

        Activity mActivity = getActivity();
        Context context;
        // The states get the application context, taken from the activity when attached and from
        // the SDK context otherwise.
        if (mActivity != null) {
            context = mActivity.getApplicationContext();
        } else
            context = OcrSdkContext.OcrSdkInstance.INSTANCE.getAppContext();

        if (ocrHolder != null) {

            // 平台上下文，供优图框架的各状态使用
            DisplayRectManager.PlatformContext rectConfig = new DisplayRectManager.PlatformContext();
            cameraHolder.getCurrentCamera();
            cameraHolder.getCameraId();
            cameraHolder.getCurrentRotate();
            rectConfig.context = context;

            int modeCode = OcrSdkContext.OcrSdkInstance.INSTANCE.ocrModeEntry.code;
            // The mode code from the SDK entry is looked up in modeMap, and unknown codes fall
            // back to YT_FW_UNKNOWN, which picks the pipeline's state names.
            DisplayRectManager.WorkMode framworkWorkMode = DisplayRectManager.WorkMode.modeMap.get(modeCode) == null ? DisplayRectManager.WorkMode.YT_FW_UNKNOWN : DisplayRectManager.WorkMode.modeMap.get(modeCode);
            DisplayRectManager.getInstance();
            ArrayList<String> stateArray = FrameworkConfigHelper.getPipelineStates(framworkWorkMode);
            OcrStateCallback callback = new OcrStateCallback(this.ocrHolder);
            // An empty pipeline is only logged; no callback, context or state is installed.
            if (stateArray.isEmpty()) {
                YtLogger.log("f", "Pipeline state name cannot be empty");
            } else {
                FrameStateManager.getInstance().eventCallback = callback;
                FrameStateManager.getInstance().platformContext = rectConfig;
                // 按名称反射加载流水线中的各个状态
                for (String stateName : stateArray) {
                    YtFSMBaseState state = null;
                    try {
                        // Each name must be a class with a public no-argument constructor. A
                        // failing state is logged and skipped, and the rest still load under the
                        // names they report.
                        state = (YtFSMBaseState) Class.forName(stateName).getConstructor().newInstance();
                        state.loadStateWith(stateName, youTuCofigJson);
                        FrameStateManager.getInstance().stateMap.put(state.getStateName(), state);
                    } catch (Throwable e) {
                        YtLogger.log("f", "Parse state " + stateName + "failed:" + e.getMessage());
                    }
                }
                FrameStateManager stateManager = FrameStateManager.getInstance();
                String firstState = stateArray.get(0);
                String workModeMsg = "FSM use work mode " + framworkWorkMode;
                try {
                    // The first pipeline name becomes the current state and the machine is marked
                    // started even if that state failed to load; enter is called only when it is
                    // in the map.
                    stateManager.lock.lock();
                    if (!stateManager.started) {
                        stateManager.currentStateName = firstState;
                        stateManager.started = true;
                        if (stateManager.stateMap.containsKey(firstState)) {
                            String startMsg = "start set current state:" + firstState;
                            (stateManager.currentState = stateManager.stateMap.get(stateManager.currentStateName)).enter();
                        } else {
                            YtLogger.log("b", "Start " + firstState + " failed which is not found");
                        }
                    }
                } finally {
                    stateManager.lock.unlock();
                }
            }

        }
        frameworkInited = true;
    }

    /**
     * A cancelled result goes straight to the superclass; other results are handled only while
     * clipPhotoHolder exists and the fragment is attached.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        CaptureData clipHolder = clipPhotoHolder;
        if (clipHolder != null) {
            Activity activity = getActivity();
            if (activity == null) {
                OcrLogger.Holder.INSTANCE.log("ClipPhotoHolder", "onActivityResult: activity is null");
            } else {
                // 2: 从相册选择照片后进入裁剪
                if (requestCode == 2) {
                    // A successful pick with no data is treated as a user cancel and shows a
                    // toast.
                    if (resultCode == Activity.RESULT_OK) {
                        if (data == null) {
                            OcrLogger.Holder.INSTANCE.log("[ocr-log]", "user cancel select photo!");
                            Context context = OcrSdkContext.OcrSdkInstance.INSTANCE.getAppContext();
                            if (context != null) {
                                Toast.makeText(context, "用户取消选择照片！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            File cropFile;
                            try {
                                // The file name embeds a timestamp in the pattern yyyyMMdd_HHmmss,
                                // so picks in different seconds do not share a crop file.
                                String fileName = "txc_ocr_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
                                        + "_crop.jpg";
                                String separator = File.separator;
                                File captureDir = new File(OcrSdkContext.OcrSdkInstance.INSTANCE.getAppContext().getExternalFilesDir(null)
                                        .getAbsoluteFile() + separator + "capture");
                                if (!captureDir.exists()) {
                                    captureDir.mkdirs();
                                }
                                // On API 30 and above, the crop target is in the public Pictures
                                // directory and its Uri is stored in OcrRequestUtils.fileUri;
                                // otherwise it goes in the app's capture directory.
                                if (Build.VERSION.SDK_INT >= 30) {
                                    cropFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                                            + separator + fileName);
                                    OcrRequestUtils.fileUri = Uri.fromFile(cropFile);
                                } else {
                                    cropFile = new File(captureDir.getAbsolutePath() + separator + fileName);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                cropFile = null;
                            }
                            clipHolder.file = cropFile;
                            if (cropFile != null) {
                                // Requests a 400×400 JPEG written to the target Uri instead of
                                // returned data; request code 3 brings the result back here.
                                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                                cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                cropIntent.putExtra("crop", "true");
                                cropIntent.putExtra("outputX", 400);
                                cropIntent.putExtra("outputY", 400);
                                cropIntent.putExtra("scale ", true);
                                cropIntent.putExtra("return-data", false);
                                cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                                cropIntent.setDataAndType(data.getData(), "image/*");
                                if (Build.VERSION.SDK_INT >= 30) {
                                    clipHolder.uri = OcrRequestUtils.fileUri;
                                    cropIntent.putExtra("output", clipHolder.uri);
                                } else {
                                    clipHolder.uri = Uri.fromFile(clipHolder.file);
                                    cropIntent.putExtra("output", clipHolder.uri);
                                }
                                activity.startActivityForResult(cropIntent, 3);
                            }
                        }
                    } else {
                        OcrLogger.Holder.INSTANCE.log("ClipPhotoHolder", "select photo error code: " + resultCode);
                    }
                }
                // 3: 裁剪完成后上传识别
                if (requestCode == 3) {
                    // The fragment is reached through the OcrHolderListenerAdapter set in
                    // onAlbumClick; the loading dialog opens before decoding.
                    if (resultCode == Activity.RESULT_OK) {
                        if (clipHolder.uri != null) {
                            try {
                                OcrHolderListener listener = clipHolder.callback;
                                if (listener != null) {
                                    BaseCameraFragment fragment = ((OcrHolderListenerAdapter) listener).fragment;
                                    fragment.showDialog(fragment.loadingDialog);
                                }
                                String photoBase64 = ImageUtils.bitmapToBase64(BitmapFactory.decodeStream(activity.getContentResolver()
                                        .openInputStream(clipHolder.uri)));
                                // Integer division floors the size to whole MiB, so the limit is
                                // under 3 MiB. For example, 3,000,000 bytes gives 2 and is sent,
                                // while 3,145,728 gives 3 and is dropped.
                                if (photoBase64.getBytes(StandardCharsets.UTF_8).length / 1024 / 1024 < 3) {
                                    OcrHolderListener resultListener = clipHolder.callback;
                                    if (resultListener != null) {
                                        BaseCameraFragment fragment = ((OcrHolderListenerAdapter) resultListener).fragment;
                                        fragment.imageBase64 = photoBase64;
                                        OcrRequestUtils.sendOcrRequest(photoBase64, fragment.netClient);
                                    }
                                } else {
                                    // An oversized image is only logged and the loading dialog
                                    // closed; no request is made.
                                    OcrLogger.Holder.INSTANCE.log("ClipPhotoHolder",
                                            "图片大小：" + photoBase64.getBytes(StandardCharsets.UTF_8).length);
                                    OcrHolderListener resultListener = clipHolder.callback;
                                    if (resultListener != null) {
                                        BaseCameraFragment fragment = ((OcrHolderListenerAdapter) resultListener).fragment;
                                        fragment.dismissDialog(fragment.loadingDialog);
                                    }
                                }
                            } catch (Exception e) {
                                OcrHolderListener listener = clipHolder.callback;
                                if (listener != null) {
                                    BaseCameraFragment fragment = ((OcrHolderListenerAdapter) listener).fragment;
                                    fragment.dismissDialog(fragment.loadingDialog);
                                }
                                OcrLogger.Holder.INSTANCE.log("ClipPhotoHolder", e.getLocalizedMessage());
                            } finally {
                                // The finally block queues FileWriteTask with the holder on the
                                // pool whether the request was sent, dropped or failed.
                                ThreadPoolUtils.Holder.INSTANCE.execute(new FileWriteTask(clipHolder));
                            }
                        } else {
                            OcrLogger.Holder.INSTANCE.log("ClipPhotoHolder", "uriTempFile null");
                        }
                    } else {
                        OcrLogger.Holder.INSTANCE.log("ClipPhotoHolder", "clip error code: " + resultCode);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Compresses the whole frame to JPEG at quality 95 and Base64-encodes it with NO_WRAP, so
     * there are no line breaks; the output is ASCII, so the default-charset String keeps it
     * intact.
     */
    public final void sendImageForOcr(YuvImage content) {
        int w = content.getWidth(), h = content.getHeight();
        String logPreMsg = "dataWidth: " + w + " dataHeight:" + h;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        content.compressToJpeg(new Rect(0, 0, w, h), 95, os);

        byte[] jpegByte = os.toByteArray();
        byte[] b64Buffer = Base64.encode(jpegByte, Base64.NO_WRAP);
        String b64Result = new String(b64Buffer);

        // The loading dialog is posted before the request goes out, and the network callback
        // adapter is expected to close it.
        showDialog(loadingDialog);
        final String b64ResultFinal = b64Result;
        imageBase64 = b64ResultFinal;

        // send ocr request
        OcrRequestUtils.sendOcrRequest(b64ResultFinal, netClient);
        // After one image is sent, the camera is closed, so no more preview frames arrive until it
        // is opened again.
        imageSent = true;
        if (cameraHolder != null) {
            cameraHolder.closeCamera();
        } else {
            OcrLogger.Holder.INSTANCE.log("BaseFragment", "can not close camera! cameraHolder is null!");
        }
    }


}
