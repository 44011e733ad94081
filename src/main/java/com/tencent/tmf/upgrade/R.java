package com.tencent.tmf.upgrade;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131755073;
    }

    public static final class color {
        private color() {
        }

        public static final int colorAccent = 2131034204;
        public static final int colorPrimary = 2131034205;
        public static final int colorPrimaryDark = 2131034206;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int ic_launcher = 2131558400;
    }
}
