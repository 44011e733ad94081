/*
 * Shape Gson serializes for a bank card result: the recognized card number nested under
 * bankcard_res.
 */
package com.tencent.ocr;

@SuppressWarnings("unused")
public class JsCreateOcrBankCardBean {

    /**
     * bankcard_res : {"number":"62xxxxxxxxxxxxxx"}
     */

    public OcrBankCardBean bankcard_res;

    public static class OcrBankCardBean {
        /**
         * number : 62xxxxxxxxxxxxxx
         */

        public String number;
    }

}
