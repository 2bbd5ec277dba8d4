/*
 * Stand-in for ML Kit barcode scanning, whose decoder is native Android code that does not load
 * here. Decoding is handed to ZXing (com.google.zxing:core); results come as a Play services Task.
 */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public class InputImage {

    private final Bitmap bitmap;
    private final int rotationDegrees;

    private InputImage(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        // Stored but never read here, while ML Kit uses it to turn the image upright before
        // scanning.
        this.rotationDegrees = rotationDegrees;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap, rotationDegrees);
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }
}
