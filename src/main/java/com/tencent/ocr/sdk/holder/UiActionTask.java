/*
 * Applies one batch of UI events from the detection framework, given as a raw parameter map, to
 * the camera fragment reached through the holder's listener. Three independent checks run in
 * order, so one map can trigger all of them. A ui_tips value updates the mask text. A ui_action
 * value runs at most one branch of its else-if chain. A process_action of failed reports the error
 * and ends the flow. Each branch that touches the fragment first checks holder.listener for null
 * and casts it to FragmentOcrHolderAdapter.
 */
package com.tencent.ocr.sdk.holder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.YuvImage;
import android.text.TextUtils;

import com.tencent.could.aicamare.CameraHolder;
import com.tencent.could.component.common.eventreport.utils.OcrRequestUtils;
import com.tencent.ocr.sdk.R;
import com.tencent.ocr.sdk.common.OcrSdkContext;
import com.tencent.ocr.sdk.fragment.BaseCameraFragment;
import com.tencent.ocr.sdk.fragment.FragmentOcrHolderAdapter;
import com.tencent.ocr.sdk.utils.OcrLogger;
import com.tencent.youtu.sdkkitframework.framework.FrameStateKeys;
import com.tencent.youtu.sdkkitframework.framework.FrameStateManager;

import java.util.HashMap;
import java.util.Objects;

public class UiActionTask implements Runnable {

    public final ListenerHolder holder;
    /**
     * Raw map of framework keys to values; values are cast to String, Integer or YuvImage as each
     * key requires.
     */
    public final HashMap params;

    public UiActionTask(ListenerHolder holder, HashMap params) {
        this.holder = holder;
        this.params = params;
    }

    @Override
    public void run() {
        // The ocr_switch_to_manual tip is deliberately excluded from display; any other ui_tips
        // value is treated as a string resource name.
        if (params.containsKey("ui_tips") && !Objects.equals(params.get("ui_tips"), "ocr_switch_to_manual")) {
            if (holder.listener != null) {
                String tipsName = (String) params.get("ui_tips");
                BaseCameraFragment fragment = ((FragmentOcrHolderAdapter) holder.listener).fragment;
                Activity activity = fragment.getActivity();
                // Without an attached activity, the package name falls back to the SDK-wide
                // context, so the resource lookup still has a package.
                String packageName = activity != null ? activity.getPackageName()
                        : OcrSdkContext.Holder.INSTANCE.getContext().getPackageName();
                // The tip name must match a string resource in that package; getIdentifier returns
                // 0 otherwise, and getString would then throw.
                int identifier = fragment.getResources().getIdentifier(tipsName, "string", packageName);
                // In manual mode, automatic detection tips are suppressed, so the mask keeps
                // whatever text manual mode set.
                if (!fragment.manualMode) {
                    String tips = fragment.getResources().getString(identifier);
                    // Only the no-card tip is completed with a card name, so a missing-card hint
                    // names the document type being scanned.
                    if (identifier == R.string.ocr_no_card) {
                        // append the card name of the current ocr type
                        StringBuilder builder = new StringBuilder().append(tips);
                        String ocrType = fragment.ocrType;
                        Context context = OcrSdkContext.Holder.INSTANCE.getContext();
                        String cardName;
                        // The assignment inside the condition runs only when a context exists; if
                        // there is no context, or the lookup yields an empty name, a fixed
                        // fallback name is appended instead.
                        if (context == null
                                || TextUtils.isEmpty(cardName = OcrRequestUtils.getOcrTipText(context, ocrType))) {
                            cardName = "\u8bc1\u4ef6";
                        }
                        tips = builder.append(cardName).toString();
                    }
                    fragment.maskView.setMaskTips(tips);
                }
            }
        }

        // Only the first matching ui_action branch runs, and an unrecognised action does nothing.
        if (params.containsKey("ui_action")) {
            if (Objects.equals(params.get("ui_action"), "need_focus")) {
                OcrLogger.Holder.INSTANCE.info("YouTuSdkHolder", "action:" + params.get("ui_action"));
                if (holder.listener != null) {
                    CameraHolder cameraHolder = ((FragmentOcrHolderAdapter) holder.listener).fragment.cameraHolder;
                    if (cameraHolder != null) {
                        cameraHolder.doFocus();
                    }
                }
            }
            else if (Objects.equals(params.get("ui_action"), "not_pass")) {
                if (holder.listener != null) {
                    BaseCameraFragment fragment = ((FragmentOcrHolderAdapter) holder.listener).fragment;
                    fragment.maskView.setMaskTipsColor(Color.parseColor("#e94b2c"));
                    fragment.maskView.setLinePaintColor(fragment.getResources().getColor(R.color.txy_red));
                }
            }
            else if (Objects.equals(params.get("ui_action"), "pass")) {
                if (holder.listener != null) {
                    BaseCameraFragment fragment = ((FragmentOcrHolderAdapter) holder.listener).fragment;
                    // Restoring the configured colours is skipped in manual mode, unlike the
                    // not_pass and card_not_found branches.
                    if (!fragment.manualMode) {
                        fragment.maskView.setMaskTipsColor(fragment.remindTextColor);
                        fragment.maskView.setLinePaintColor(fragment.frameColor);
                    }
                }
            }
            else if (Objects.equals(params.get("ui_action"), "card_not_found")) {
                if (holder.listener != null) {
                    BaseCameraFragment fragment = ((FragmentOcrHolderAdapter) holder.listener).fragment;
                    fragment.maskView.setMaskTipsColor(fragment.getResources().getColor(R.color.txy_white));
                    // -1 is the packed ARGB int 0xFFFFFFFF, matching the white tip colour set just
                    // above.
                    fragment.maskView.setLinePaintColor(-1);
                }
            }
            else if (Objects.equals(params.get("ui_action"), "ocr_start_manual_mode")) {
                OcrLogger.Holder.INSTANCE.warn("YouTuSdkHolder", "OCR_MANUAL_ON");
                if (holder.listener != null) {
                    BaseCameraFragment fragment = ((FragmentOcrHolderAdapter) holder.listener).fragment;
                    // The manual flag is set before the dialog check, so later tips and pass
                    // events are suppressed even when no dialog is shown.
                    fragment.manualMode = true;
                    if (fragment.modeType == 2 && fragment.getActivity() != null) {
                        Dialog dialog = fragment.tipDialog;
                        if (dialog != null) {
                            fragment.showDialog(dialog);
                        }
                    }
                }
            }
            else if (Objects.equals(params.get("ui_action"), "timeout_count_begin")) {
                OcrLogger.Holder.INSTANCE.info("YouTuSdkHolder", "timeout_count_begin");
                if (holder.listener != null) {
                    BaseCameraFragment fragment = ((FragmentOcrHolderAdapter) holder.listener).fragment;
                    // Both timeout states are reset with false when the framework starts its
                    // timeout count.
                    BaseCameraFragment.setTipsTimeout(fragment, false);
                    BaseCameraFragment.setOcrTimeout(fragment, false);
                }
            }
            else if (Objects.equals(params.get("ui_action"), "network_request")) {
                OcrLogger.Holder.INSTANCE.warn("YouTuSdkHolder", "NET_REQ");

                // 先检测自动抓拍结果
                YuvImage bestFrame = (YuvImage) FrameStateManager.getInstance()
                        .getState(FrameStateKeys.toKey(FrameStateKeys.StateType.OCR_AUTO_DETECT_STATE))
                        .getStateDataBy("best_frame");
                if (bestFrame == null) {
                    bestFrame = (YuvImage) FrameStateManager.getInstance()
                            .getState(FrameStateKeys.toKey(FrameStateKeys.StateType.OCR_MANUAL_DETECT_STATE))
                            .getStateDataBy("best_frame");
                }
                // With no frame from either state, the holder is registered as a listener so that
                // a result can arrive later, and nothing is sent now.
                if (bestFrame == null) {
                    FrameStateManager.getInstance().registerListener(new ListenerAdapter(holder));
                }
                else if (holder.listener != null) {
                    ((FragmentOcrHolderAdapter) holder.listener).fragment.sendImageForOcr(bestFrame);
                }
                else {
                    OcrLogger.Holder.INSTANCE.warn("YouTuSdkHolder", "can not send image as listener is null!");
                }

            }

        }

        // youtu sdk 发生内部错误
        if (params.containsKey("process_action") && Objects.equals(params.get("process_action"), "failed")) {
            // error_code must be present as an Integer, because unboxing a missing value throws
            // NullPointerException.
            int code = (int) params.get("error_code");
            String message = (String) params.get("message");
            OcrLogger.Holder.INSTANCE.warn("YouTuSdkHolder", "youtu inner error code: " + code + " message:" + message);
            OcrRequestUtils.reportErrorAsync("do_ocr_youtu_error", "code : " + code + " message: " + message, "");

            // The error is logged and reported even with no listener; only closing the screen and
            // notifying failure need the fragment.
            if (holder.listener != null) {
                BaseCameraFragment fragment = ((FragmentOcrHolderAdapter) holder.listener).fragment;
                fragment.finishActivity();
                String remindInnerOcr = fragment.getString(R.string.txt_inner_sdk_ocr);
                fragment.notifyProcessFailed("OcrSdk.InnerOcrError", remindInnerOcr, "");
            }
        }
    }
}
