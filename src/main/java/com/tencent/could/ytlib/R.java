package com.tencent.could.ytlib;

public final class R {

    public static final class id {
        public static final int center = com.tencent.ocr.sdk.R.id.center;
        public static final int title = com.tencent.ocr.sdk.R.id.title;
    }
}
