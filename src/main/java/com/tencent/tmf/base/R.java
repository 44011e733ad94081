package com.tencent.tmf.base;

public final class R {
    private R() {

    }
}
