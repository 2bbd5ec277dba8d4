/*
 * Stand-in for ML Kit barcode scanning, whose decoder is native Android code that does not load
 * here. Decoding is handed to ZXing (com.google.zxing:core); results come as a Play services Task.
 */
package com.google.mlkit.vision.barcode.common;

public class Barcode {

    private final String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getRawValue() {
        return rawValue;
    }
}
