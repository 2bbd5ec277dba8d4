package com.zalvonia.amarrechargebot.qr_scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class QrParser {

    /**
     * An automation QR code holds a JSON object {"user_type": "Admin" | "Super Admin", "token":
     * "..."}. Whether the two values are usable is left to the caller; absent ones read as "".
     * Empty text and text that is not a JSON object give a failed result.
     */
    public static ScannerResult parse(String raw) {
        if (raw == null || raw.trim().isEmpty()) {
            return ScannerResult.failure("QR Code is empty");
        }
        try {
            JSONObject json = new JSONObject(raw.trim());
            return ScannerResult.success(new QrResult(json.optString("user_type"), json.optString("token")));
        } catch (JSONException e) {
            return ScannerResult.failure("This is not an Automation QR Code");
        }
    }
}
