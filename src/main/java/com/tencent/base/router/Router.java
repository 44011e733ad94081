/*
 * Singleton constant holder of ARouter path strings: each public path joins a private group prefix
 * and a name, so the first segment is the ARouter group, while fragmentClass, bundle, title and
 * onlyFromCamera are plain keys without a slash.
 */
package com.tencent.base.router;

public final class Router {
    public static final Router INSTANCE = new Router();
    private static final String VIDEO_PLAYER = "/videoPlayer";
    private static final String LIVE_PUSHER_PLAYER = "/live_pusher_player";
    private static final String FACE = "/face";
    private static final String BASE = "/base";
    /**
     * DEMO holds the voice chat group prefix used by VoIPChatApiServiceImpl.
     */
    private static final String DEMO = "/voipChat";
    private static final String MAP = "/map";
    private static final String WEI_XIN = "/weixin";
    private static final String ZXING = "/zxing";
    private static final String OCR = "/ocr";
    private static final String TMF = "/tmf";

    /**
     * Key names rather than routes, with no group prefix.
     */
    public static final String fragmentClass = "fragmentClass";
    public static final String bundle = "bundle";
    public static final String title = "title";

    /**
     * Concatenation example: BASE plus the name gives "/base/TitleActivity", in group "base".
     */
    public final static String TitleActivity = BASE + "/TitleActivity";

    /**
     * 二维码扫描
     */
    public final static String CodeProxyService = ZXING + "/CodeProxy";
    public final static String QrCaptureActivity = ZXING + "/QrCaptureActivity";
    /**
     * A key, not a route, though it is declared among the ZXing paths.
     */
    public static final String onlyFromCamera = "onlyFromCamera";

    public final static String JsOCRHelperService = OCR + "/JsOCRHelperService";
    public final static String TmfServiceImplService = TMF + "/TmfServiceImpl";

    /**
     * 视频播放
     */
    public final static String VideoAdapterApiImpl = VIDEO_PLAYER + "/VideoAdapterApiImpl";
    public final static String VideoAdapterServiceImpl = VIDEO_PLAYER + "/VideoAdapterServiceImpl";

    /**
     * WeiXin
     */
    public final static String WeiXinApiImpl = WEI_XIN + "/WeiXinApiImpl";
    
    /**
     * voip语音通话
     */
    public final static String VoIPChatApiServiceImpl = DEMO + "/VoIPChatApiServiceImpl";

    /**
     * 人脸识别
     */
    public final static String FaceVerifyHelperService = FACE + "/FaceVerifyHelper";
    public final static String FaceVerifyFragment = FACE + "/FaceVerifyFragment";
    
    /**
     * 地图模块
     */
    public final static String OpenMapFragment = MAP + "/OpenMapFragment";
    public final static String LocationMapFragment = MAP + "/LocationMapFragment";
    public final static String LocationApiImpl = MAP + "/LocationApiImpl";
    public final static String MapViewApiImpl = MAP + "/MapViewApiImpl";
    public final static String MapViewAdapterServiceImpl = MAP + "/MapViewAdapterServiceImpl";
    /**
     * Sits under the map comment but uses the live pusher/player group, giving
     * "/live_pusher_player/LiveApiService".
     */
    public final static String LiveApiService = LIVE_PUSHER_PLAYER + "/LiveApiService";

    /**
     * The private constructor leaves INSTANCE as the only instance.
     */
    private Router() {}
}
