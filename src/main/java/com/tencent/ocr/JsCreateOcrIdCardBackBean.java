/*
 * Serialized ID card back result: a type flag and validity date nested under idcard_res.
 */
package com.tencent.ocr;

@SuppressWarnings("unused")
public class JsCreateOcrIdCardBackBean {

    public OcrIdCardBackBean idcard_res;

    public static class OcrIdCardBackBean {
        /**
         * type : 1
         */

        public Integer type;
        public String validDate;
    }

}
