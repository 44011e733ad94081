package com.tencent.core.bean.jsbean;

public class JsCreateGetUserSignatureBean {


    /**
     * rawData : 手机原始签名数据
     * base64 : 加密的用户区 base64编码 手机内手写区域区域设为黑色背景，白色字体，在系统自带相机拍摄的显示屏中截取保存签名图片，该方式功能上需要兼容原有拍照方案，生成的图片体积理论上不超过100k 开发者可选
     * detectedText : 手写区域识别的意义 开发者可选
     */


    public String rawData;

    public String base64;

    /**
     * width and height are Strings, not numbers.
     */
    public String width;

    public String height;

    public String detectedText;

}
