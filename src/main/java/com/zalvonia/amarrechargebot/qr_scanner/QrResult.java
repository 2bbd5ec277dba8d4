package com.zalvonia.amarrechargebot.qr_scanner;

/**
 * The content of an automation QR code: the account type it connects as and its server token.
 */
public class QrResult {

    private final String userType;
    private final String token;

    public QrResult(String userType, String token) {
        this.userType = userType;
        this.token = token;
    }

    public String getUserType() {
        return userType;
    }

    public String getToken() {
        return token;
    }
}
