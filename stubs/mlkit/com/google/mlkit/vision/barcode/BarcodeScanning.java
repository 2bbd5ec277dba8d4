/*
 * Stand-in for ML Kit barcode scanning, whose decoder is native Android code that does not load
 * here. Decoding is handed to ZXing (com.google.zxing:core); results come as a Play services Task.
 */
package com.google.mlkit.vision.barcode;

public final class BarcodeScanning {

    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient() {
        return new BarcodeScanner();
    }
}
