package com.zalvonia.amarrechargebot.qr_scanner;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;

/**
 * Reads QR codes from camera frames and hands each new code's text, parsed by QrParser, to the
 * listener. While paused or after release, frames are dropped unread.
 */
public class QrCodeAnalyzer implements ImageAnalysis.Analyzer {

    public interface OnQrCodeScanListener {
        void OnQrCodeScanSuccess(ScannerResult scannerResult);

        void OnQrCodeScanError(String errorMessage);
    }

    private final OnQrCodeScanListener listener;
    private final BarcodeScanner scanner = BarcodeScanning.getClient();

    private volatile boolean paused = false;
    private volatile boolean released = false;
    /**
     * The code last reported. The same code held in front of the camera is reported once, until
     * reset.
     */
    private volatile String lastRawValue;

    public QrCodeAnalyzer(OnQrCodeScanListener listener) {
        this.listener = listener;
    }

    @Override
    public void analyze(@NonNull ImageProxy image) {
        if (paused || released) {
            image.close();
            return;
        }

        InputImage inputImage = InputImage.fromBitmap(image.toBitmap(), image.getImageInfo().getRotationDegrees());

        scanner.process(inputImage)
                .addOnSuccessListener(barcodes -> {
                    if (paused || released || barcodes == null || barcodes.isEmpty()) {
                        return;
                    }
                    String rawValue = barcodes.get(0).getRawValue();
                    if (rawValue == null || rawValue.equals(lastRawValue)) {
                        return;
                    }
                    lastRawValue = rawValue;

                    ScannerResult result = QrParser.parse(rawValue);
                    if (result.isSuccess()) {
                        listener.OnQrCodeScanSuccess(result);
                    } else {
                        listener.OnQrCodeScanError(result.getMessage());
                    }
                })
                .addOnFailureListener(e -> {
                    if (!paused && !released) {
                        listener.OnQrCodeScanError("Unable to scan QR Code");
                    }
                })
                .addOnCompleteListener(task -> image.close());
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Forgets the last code, so the same code is reported again.
     */
    public void reset() {
        lastRawValue = null;
    }

    public void release() {
        released = true;
        scanner.close();
    }
}
