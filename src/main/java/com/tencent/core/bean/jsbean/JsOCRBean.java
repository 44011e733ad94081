/*
 * Pairs a callback string with a payload of OCR type and mode.
 */
package com.tencent.core.bean.jsbean;

public class JsOCRBean {
    public DataBean data;

    public String callback;

    public static class DataBean {
        public String ocrType;
        public String ocrMode;
    }
}
