package com.tencent.tmf.weboffline;

public final class R {
  private R() {
  }

  public static final class color {
    public static final int colorAccent = 0x7f05005c;

    public static final int colorPrimary = 0x7f05005d;

    public static final int colorPrimaryDark = 0x7f05005e;

    private color() {
    }
  }

  public static final class mipmap {
    public static final int ic_launcher = 0x7f0d0000;

    private mipmap() {
    }
  }

  public static final class string {
    public static final int app_name = 0x7f100041;

    private string() {
    }
  }

  public static final class style {
    public static final int AppTheme = 0x7f11000b;

    private style() {
    }
  }
}
