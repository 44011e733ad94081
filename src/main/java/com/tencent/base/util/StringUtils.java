/*
 * Parses strings into numbers, booleans and colors, where every number parser trims first and
 * catches any exception, a null value included, to return its default; it also builds dashless
 * UUID ids and file names from the clock plus a random int drawn from one shared Random.
 */
package com.tencent.base.util;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * Lenient parsing of the strings the web page sends: a value that does not parse gives the
 * default instead of an exception.
 */
public class StringUtils {

    private static final Random RANDOM = new Random();

    public static boolean getBoolean(String value) {
        // True only for "true" in any letter case; null and any other text give false.
        return Boolean.parseBoolean(value);
    }

    public static int getCharacterLength(String value) {
        // Counts code points, so one emoji outside the BMP counts as one, not two chars.
        return TextUtils.isEmpty(value) ? 0 : value.codePointCount(0, value.length());
    }

    public static double getDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getFileRandom() {
        return System.currentTimeMillis() + "_" + getRandom();
    }

    public static float getFloat(String value, int defaultValue) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static float getFlote(String value) {
        return getFloat(value, 0);
    }

    public static String getId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * -1 when the value is not an integer.
     */
    public static int getInteger(String value) {
        return getInteger(value, -1);
    }

    public static int getInteger(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long getLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The integer part of a decimal string, e.g. "29.97" gives "29".
     */
    public static String getNoneDecimal(String value) {
        // A value without a dot, null included, comes back unchanged; "-0.5" gives "-0".
        int dot = value == null ? -1 : value.indexOf('.');
        return dot < 0 ? value : value.substring(0, dot);
    }

    /**
     * A positive random int.
     */
    public static int getRandom() {
        // nextInt(MAX_VALUE - 1) yields 0 to MAX_VALUE - 2, so adding 1 gives 1 to MAX_VALUE - 1,
        // never zero and without overflow.
        return RANDOM.nextInt(Integer.MAX_VALUE - 1) + 1;
    }

    public static String getTwoDecimal(String value) {
        // Locale.US keeps a dot as the separator; "3" gives "3.00" and text that does not parse
        // gives "0.00".
        return String.format(Locale.US, "%.2f", getDouble(value));
    }

    /**
     * "#RGB", "#RRGGBB" or "#AARRGGBB".
     */
    public static boolean isColor(String value) {
        return value != null && value.matches("#([0-9a-fA-F]{3}|[0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
    }

    public static boolean isNumber(String value) {
        // Takes an optional minus, digits and an optional dot with digits after it, so "+1", ".5",
        // "5." and "1e3" all fail.
        return value != null && value.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * Color.parseColor, also taking the short "#RGB" form.
     */
    public static int parseColor(String value) {
        if (value != null && value.length() == 4 && value.charAt(0) == '#') {
            // Doubles each digit of the short form, so "#f0a" becomes "#ff00aa"; text
            // Color.parseColor cannot read makes it throw IllegalArgumentException.
            value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2) + value.charAt(3) + value.charAt(3);
        }
        return Color.parseColor(value);
    }
}
