package com.zalvonia.amarrechargebot.qr_scanner;

/**
 * Outcome of reading a QR text: a QrResult on success, otherwise a message saying what was wrong.
 */
public class ScannerResult {

    private final boolean success;
    private final String message;
    private final QrResult qrResult;

    private ScannerResult(boolean success, String message, QrResult qrResult) {
        this.success = success;
        this.message = message;
        this.qrResult = qrResult;
    }

    public static ScannerResult success(QrResult qrResult) {
        return new ScannerResult(true, null, qrResult);
    }

    public static ScannerResult failure(String message) {
        return new ScannerResult(false, message, null);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public QrResult getQrResult() {
        return qrResult;
    }
}
