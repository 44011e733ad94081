/*
 * Validates a compress-video request from the page, turns its quality level, bitrate, frame rate
 * and scale factor into an ffmpeg command, and runs that command asynchronously through
 * RxFFmpegInvoke. compressVideo drives the flow, and checkVideo must succeed first because it both
 * reports every rejection to the callback and writes the chosen settings into the instance fields
 * that getCompressArgs then reads. Those fields keep their values between calls on the same
 * helper, so an out-of-range bitrate, fps or resolution silently reuses whatever an earlier
 * request set. When the command finishes, the page receives the output path and size as JSON.
 */
package com.tencent.core.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.util.FileUtils;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.bean.jsbean.JsCompressVideoBean;
import com.tencent.core.bean.jsbean.JsCreateCompressVideoBean;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;

/**
 * 类描述：压缩视频帮助类
 */
public class JsCompressVideoHelper {

    private int quality = 30; //压缩质量（crf），值越大，压缩率越大
    private int bitrate = 2097; //码率
    private int fps = 24; //帧率
    /**
     * Multiplies the input width in the scale filter, and only request values in the range (0, 1]
     * replace it.
     */
    private float resolution = 1; //分辨率：0-1

    private BaseWebView webView;
    private Activity activity;

    public JsCompressVideoHelper(Activity activity, BaseWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }


    /**
     * 获取压缩命令
     */
    private String[] getCompressArgs(String inputPath, String outputPath) {
        // Worked scale example with resolution 0.5 and a 1920-pixel-wide input:
        // trunc(1920*0.5/2)*2 gives 960. The -2 lets ffmpeg choose an even height that keeps the
        // aspect ratio, which libx264 needs. The -y flag is required because compressVideo has
        // already created the output file.
        return new String[]{"ffmpeg", "-y", "-i", inputPath, "-b", bitrate + "k", "-r", "" + fps, "-crf", "" + quality,
                "-vf", "scale=trunc(iw*" + resolution + "/2)*2:-2", "-vcodec", "libx264", "-preset", "superfast", outputPath};
    }




    /**
     * Every rejection goes to the callback as error JSON in the second argument with "null" as the
     * result, using code 2 for missing fields and 5 for bad values, so the caller only has to
     * return on false.
     */
    private boolean checkVideo(JsCompressVideoBean bean) {
        if (bean.data == null || TextUtils.isEmpty(bean.data.src)) {
            webView.loadJs(bean.callback, BaseApiManager.getErrorJson(2, "src为空"), "null");
            return false;
        } else if (!FileUtils.fileIsExists(bean.data.src)) {
            webView.loadJs(bean.callback, BaseApiManager.getErrorJson(5, "src视频路径不存在"), "null");
            return false;
        } else if (FileUtils.getFileSize(bean.data.src) == 0) {
            webView.loadJs(bean.callback, BaseApiManager.getErrorJson(5, "src不存在，视频大小为0"), "null");
            return false;
        } else if (TextUtils.isEmpty(bean.data.quality)) {
            webView.loadJs(bean.callback, BaseApiManager.getErrorJson(2, "quality为空"), "null");
            return false;
        } else if (!"low".equals(bean.data.quality) && !"medium".equals(bean.data.quality) && !"high".equals(bean.data.quality)) {
            webView.loadJs(bean.callback, BaseApiManager.getErrorJson(5, "quality不符合要求"), "null");
            return false;
        } else if (!TextUtils.isEmpty(bean.data.bitrate) && StringUtils.isNumber(bean.data.bitrate)) {
            if (!TextUtils.isEmpty(bean.data.fps) && StringUtils.isNumber(bean.data.fps)) {
                if (!TextUtils.isEmpty(bean.data.resolution) && StringUtils.isNumber(bean.data.resolution)) {

                    // The quality level maps to CRF values: low 40, medium 35, high 32, so low
                    // gives the strongest compression.
                    if ("low".equalsIgnoreCase(bean.data.quality)) {
                        quality = 40;
                    } else if ("medium".equalsIgnoreCase(bean.data.quality)) {
                        quality = 35;
                    } else if ("high".equalsIgnoreCase(bean.data.quality)) {
                        quality = 32;
                    }

                    // A bitrate of zero or below is ignored, and the field keeps its previous
                    // value, for example the default 2097 that becomes "2097k" in the command.
                    int tempBitrate = StringUtils.getInteger(bean.data.bitrate);
                    if (tempBitrate > 0) {
                        bitrate = tempBitrate;
                    }

                    // The frame rate is parsed as a float and truncated, so "29.97" becomes 29;
                    // values outside 1 to 60, such as 120, leave fps unchanged.
                    int tempFps = (int) Float.parseFloat(bean.data.fps);
                    if (tempFps > 0 && tempFps <= 60) {
                        fps = tempFps;
                    }

                    // A value such as "1.5" or "0" fails this range check, so the earlier
                    // resolution is kept and no upscaling or zero width can reach the filter.
                    float tempResolution = Float.parseFloat(bean.data.resolution);
                    if (tempResolution > 0 && tempResolution <= 1) {
                        resolution = tempResolution;
                    }

                    return true;
                } else {
                    webView.loadJs(bean.callback, BaseApiManager.getErrorJson(5, "resolution不能为空并且是number类型"), "null");
                    return false;
                }
            } else {
                webView.loadJs(bean.callback, BaseApiManager.getErrorJson(5, "fps不能为空并且是number类型"), "null");
                return false;
            }
        } else {
            webView.loadJs(bean.callback, BaseApiManager.getErrorJson(5, "bitrate不能为空并且是number类型"), "null");
            return false;
        }

    }

    /**
     * 处理压缩视频
     */
    public void compressVideo(JsCompressVideoBean bean) {
        //处理视频参数
        if (!checkVideo(bean)) {
            return;
        }

        File file = new File(bean.data.src);

        // The random prefix keeps repeated compressions of the same source file from sharing one
        // output name in the disk cache.
        String targetPath = StringUtils.getRandom() + "_" + file.getName();
        String outputPath = FileUtils.getDiskCacheFile(activity, targetPath);
        if (!FileUtils.createFile(outputPath)) {
            return;
        }

        String[] info = getCompressArgs(bean.data.src, outputPath);

        // The command runs asynchronously, and only onFinish and onError answer the page; progress
        // and cancellation are only logged.
        RxFFmpegInvoke.getInstance().runCommandAsync(info, new RxFFmpegInvoke.IFFmpegListener() {
            @Override
            public void onFinish() {
                webView.loadJs(bean.callback, "null", getSuccessJson(outputPath));
                LogUtils.d("压缩完成");
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                LogUtils.d("压缩进度：" + progress);
            }

            @Override
            public void onCancel() {
                LogUtils.d("取消压缩：");
            }

            @Override
            public void onError(String message) {
                LogUtils.d("压缩错误：" + message);
                webView.loadJs(bean.callback, BaseApiManager.getErrorJson(-1, message), "null");
            }
        });
    }

    /**
     * Runs after ffmpeg has finished, so the size read here is that of the compressed file.
     */
    public String getSuccessJson(String path) {
        JsCreateCompressVideoBean bean = new JsCreateCompressVideoBean();
        bean.tempFilePath = path;
        bean.size = FileUtils.getFileSize(path);
        return new Gson().toJson(bean);
    }
}
