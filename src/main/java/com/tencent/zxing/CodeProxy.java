package com.tencent.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.tencent.base.proxy.other.ZXingService;

import java.util.EnumMap;
import java.util.Map;

/**
 * The QR module's code service: makes QR code images with ZXing, and reads codes from pictures and camera
 * frames (for QrCaptureActivity).
 */
@Route(path = "/zxing/CodeProxy")
public class CodeProxy implements ZXingService {

    @Override
    public void init(Context context) {
    }

    /**
     * A size x size QR code of text; a logo is drawn in the middle fifth, with the error correction that
     * leaves the code readable under it.
     */
    @Override
    public Bitmap createQRCode(@NonNull String text, int size, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Quiet zone of 1 module around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        // Level H restores about 30% of the code, enough to cover the logo, which takes 1/25 of
        // the area. Level M is used without a logo.
        hints.put(EncodeHintType.ERROR_CORRECTION, logo == null ? ErrorCorrectionLevel.M : ErrorCorrectionLevel.H);
        BitMatrix matrix;
        try {
            // Text that cannot be encoded surfaces as an unchecked IllegalArgumentException.
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        // The matrix has the requested size. Pixels are row-major: index = y * size + x.
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // A bitmap made from a pixel array is immutable, so drawing the logo needs the mutable
        // copy below.
        Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        if (logo != null) {
            Bitmap code = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            // For size 500: side = 100 and left = 200, so the logo covers 200..300 on both axes.
            int side = size / 5;
            int left = (size - side) / 2;
            new Canvas(code).drawBitmap(logo, null, new Rect(left, left, left + side, left + side), null);
            bitmap = code;
        }
        return bitmap;
    }

    /**
     * The code in a picture, or null when there is none.
     */
    public static Result decode(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // 4 bytes per pixel. A large picture costs width * height ints here.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    /**
     * The code in a camera frame (NV21: its first width x height bytes are the luminance), or null.
     */
    public static Result decode(byte[] frame, int width, int height) {
        // The whole frame is read, uncropped and not mirrored.
        return decode(new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false));
    }

    private static Result decode(LuminanceSource source) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER is slower but finds more codes.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (Exception e) {
            return null;
        }
    }
}
