/*
 * Immutable record of one parsed payment SMS, as built by TransactionParser.parse. It holds the
 * server type, the amount as text, the sender or bank label, the transaction ID, the time, the raw
 * body and the SMS sender address. isValid decides whether the record is usable.
 */
package com.zalvonia.amarrechargebot.utils;

import com.zalvonia.amarrechargebot.enum_files.GlobalServerType;

public class TransactionData {
    private final GlobalServerType serverType;
    private final String amount;
    private final String fromNumber;
    private final String trxID;
    private final String dateTime;
    private final String body;
    private final String smsSender;

    public TransactionData(
            GlobalServerType serverType,
            String amount,
            String fromNumber,
            String trxID,
            String dateTime,
            String body,
            String smsSender
    ) {
        this.serverType = serverType;
        this.amount = amount;
        this.fromNumber = fromNumber;
        this.trxID = trxID;
        this.dateTime = dateTime;
        this.body = body;
        this.smsSender = smsSender;
    }

    public GlobalServerType getServerType() { return serverType; }
    public String getAmount() { return amount; }
    public String getFromNumber() { return fromNumber; }
    public String getTrxID() { return trxID; }
    public String getDateTime() { return dateTime; }
    public String getBody() { return body; }
    public String getSmsSender() { return smsSender; }

    /**
     * Each flag is false when serverType is null or is the other enum value.
     */
    public boolean isAdmin() { return serverType == GlobalServerType.ADMIN; }
    public boolean isSuperAdmin() { return serverType == GlobalServerType.SUPER_ADMIN; }

    /**
     * Only serverType, amount and trxID are checked, and blank strings such as "  " count as
     * missing. fromNumber, dateTime, body and smsSender may be null in a valid record.
     */
    public boolean isValid() {
        return serverType != null
                && amount != null && !amount.trim().isEmpty()
                && trxID != null && !trxID.trim().isEmpty();
    }
}
