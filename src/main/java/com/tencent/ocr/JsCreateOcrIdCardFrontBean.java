/*
 * Serialized ID card front result, nested under the same idcard_res key as the back result, so a
 * reader tells the two apart by the type field.
 */
package com.tencent.ocr;

@SuppressWarnings("unused")
public class JsCreateOcrIdCardFrontBean {

    public OcrIdCardFrontBean idcard_res;

    public static class OcrIdCardFrontBean {
        /**
         * type : 0
         * name : 张三
         * idNum : 页面识别0
         * address : trtrtrtrt
         */

        public Integer type;
        public String name;
        public String idNum;
        public String address;
        public String gender;
        public String nationality;
    }

}
