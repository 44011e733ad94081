/*
 * Maps the manufacturer string reported by Build to a RomType constant, logging the raw value
 * first and falling back to OTHER_ROM.
 */
package com.tencent.core.util;

import android.os.Build;

import com.tencent.base.util.LogUtils;

public class OSUtils {
    public enum RomType {
        MIUI_ROM,
        EMUI_ROM,
        OPPO_ROM,
        SAMSUNG_ROM,
        MEIZU_ROM,
        HONOR_ROM,
        OTHER_ROM,
    }

    /**
     * 获取手机厂商和系统的类型
     */
    public static RomType getRomType() {
        // Default returned for a null, unmatched or failing lookup.
        RomType mCurrentRomType = RomType.OTHER_ROM;
        try {
            String mMANUFACTURER = Build.MANUFACTURER;
            LogUtils.d(mMANUFACTURER);
            if (mMANUFACTURER == null) {
                return mCurrentRomType;
            }
            // Upper-casing makes the match case-insensitive, so "Xiaomi" or "xiaomi" both give
            // MIUI_ROM; any manufacturer not listed, such as "Google", leaves the OTHER_ROM
            // default. toUpperCase uses the default locale.
            switch (mMANUFACTURER.toUpperCase()) {
                case "XIAOMI":
                    mCurrentRomType = RomType.MIUI_ROM;
                    break;
                case "OPPO":
                    mCurrentRomType = RomType.OPPO_ROM;
                    break;
                case "MEIZU":
                    mCurrentRomType = RomType.MEIZU_ROM;
                    break;
                case "HUAWEI":
                    mCurrentRomType = RomType.EMUI_ROM;
                    break;
                case "SAMSUNG":
                    mCurrentRomType = RomType.SAMSUNG_ROM;
                    break;
                case "HONOR":
                    mCurrentRomType = RomType.HONOR_ROM;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCurrentRomType;
    }

}
