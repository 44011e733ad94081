/*
 * Resolves the app's storage locations as path strings. The four constants name app-specific
 * subfolders under the standard public Movies, Pictures, Music and Downloads directories. The
 * getters build their folders through FileUtils helpers, except the configuration ones, which use
 * Context.getDir.
 */
package com.tencent.base.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FolderUtils {
    public static final String VIDEO_DIR = Environment.DIRECTORY_MOVIES + "/WeApps-Video";//视频保存目录
    public static final String PICTURE_DIR = Environment.DIRECTORY_PICTURES + "/WeApps-Img";//图片保存目录
    public static final String RECORD_DIR = Environment.DIRECTORY_MUSIC + "/WeApps-Music";//录音保存目录
    public static final String DOWNLOADS_DIR = Environment.DIRECTORY_DOWNLOADS + "/WeApps-DownLoad";//下载目录
    /**
     * 获取声音文件夹路径
     */
    public static String getAudioFileDir(Context context) {
        return FileUtils.getDiskFileDir(context, "media/audio");
    }


    /**
     * 获取包配置缓存路径
     */
    public static String getConfigPath(Context context) {
        // Context.getDir creates the private "config" directory if it is missing, so this path
        // exists on return.
        return context.getDir("config", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * 获取h5配置缓存路径
     */
    public static String getH5ConfigPath(Context context) {
        // This is only string concatenation. The "h5" child is not created here, so callers must
        // create it before writing into it.
        return getConfigPath(context) + File.separator + "h5";
    }

    /**
     * 得到崩溃文件的路径
     *
     */
    public static String getCrashFileFolder(Context context) {
        return FileUtils.getDiskCacheDir(context, "crash");
    }
    /**
     * 得到下载文件目录
     *
     */

    public static String getDownLoadFolder(Context context){
        return FileUtils.getDiskFileDir(context,"download");
    }

    /**
     * 获取图片存储路径
     */
    public static String getImgFileDir(Context context) {
        return FileUtils.getDiskFileDir(context, "media/img");
    }

    /**
     * "media" is also the prefix of the audio, image and video subpaths that the other getters
     * pass.
     */
    public static String getMediaFileDir(Context context) {
        return FileUtils.getDiskFileDir(context, "media");
    }

    /**
     * 得到微信API文件路径
     *
     */
    public static String getWXAPIFileFolder(Context context) {
        return FileUtils.getDiskFileDir(context, "wxapi");
    }

    /**
     * 获取视频录制路径
     */
    public static String getVideoFileDir(Context context) {
        return FileUtils.getDiskFileDir(context, "media/video");
    }


}
