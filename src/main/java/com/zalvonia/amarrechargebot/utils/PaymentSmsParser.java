/*
 * Pulls the amount, transaction ID and sender out of a payment SMS using fixed lists of regular
 * expressions. parse rejects empty input and normalizes line breaks and spacing once. It then runs
 * the three extractors on that same text and wraps their results in a Result. The extractors are
 * also public, with get-prefixed aliases, and then run on whatever text they are given. Each
 * extractor tries its patterns in a fixed order and returns the first usable match, falling back
 * to 0 or null when nothing fits.
 */
package com.zalvonia.amarrechargebot.utils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Merchant-label-aware payment SMS parser.
 *
 * Supports single-line and multi-line SMS formats:
 *   "Amount: Tk 100.00", "Amount: BDT 100.00"
 *   "You deposit of Tk 100", "You have received Tk 100"
 *   "Cash In Tk 200", "Payment Tk 300"
 *   "Receive Tk. 500.00"
 *   "TxnID: 32XXUP9FTT", "TxnID 4RIE0SNJMI", "TrxID 4XIH0X41LW"
 */
public final class PaymentSmsParser {

    /**
     * Immutable outcome of one parse, where amount 0 and a null trxId mean that nothing was found.
     */
    public static class Result {
        private final double amount;
        private final String trxId;
        private final String sender;

        public Result(double amount, String trxId, String sender) {
            this.amount = amount;
            this.trxId = trxId;
            this.sender = sender;
        }

        public double getAmount() { return amount; }
        public String getTrxId() { return trxId; }
        public String getSender() { return sender; }

        /**
         * A result counts only with a positive amount and a non-empty transaction ID. The sender
         * may be null, so a message with "Tk 100" and "TrxID ABC123" but no sender is still valid.
         */
        public boolean isValid() {
            return amount > 0 && trxId != null && !trxId.isEmpty();
        }

        @Override
        public String toString() {
            return "Result{amount=" + amount + ", trxId='" + trxId + "', sender='" + sender + "'}";
        }
    }

    public static Result parse(String message) {
        // Null, empty or whitespace-only text yields Result(0, null, null), which isValid rejects.
        if (message == null || message.trim().isEmpty()) {
            return new Result(0, null, null);
        }

        // The line-based sender patterns end a value at "\n", and "." does not cross "\r", so raw
        // CRLF text would fail them. Normalizing first turns each line break into a single "\n".
        String normalized = normalize(message);
        double amount = extractAmount(normalized);
        String trxId = extractTrxId(normalized);
        String sender = extractSender(normalized);

        return new Result(amount, trxId, sender);
    }

    /**
     * CR becomes LF, runs of spaces and tabs become one space, and runs of line breaks collapse.
     * For example, "Amount:\t\tTk  100\r\n\r\nTrxID X" becomes "Amount: Tk 100\nTrxID X".
     */
    private static String normalize(String message) {
        return message
                .replace("\r", "\n")
                .replaceAll("[ \\t]+", " ")
                .replaceAll("\\n+", "\n")
                .trim();
    }

    /**
     * Amount patterns, tried in order; the first parsable match wins.
     */
    public static double extractAmount(String message) {
        if (message == null || message.isEmpty()) {
            return 0;
        }

        // DOTALL lets the lazy ".*?" in the deposit pattern reach an "of Tk" on a later line.
        // CASE_INSENSITIVE lets "AMOUNT" or "tk" match.
        int flags = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;

        String[] patterns = {
                // Multi-line format: "Amount: Tk 100.00", "Amount: BDT 100.00"
                "Amount\\s*:\\s*(?:Tk|BDT|Taka)\\.?\\s*([0-9,]+(?:\\.[0-9]{1,2})?)",

                // "You deposit of Tk 100", "You have deposit of BDT 100"
                "deposit\\s+.*?\\bof\\s+(?:Tk|BDT|Taka)\\.?\\s*([0-9,]+(?:\\.[0-9]{1,2})?)",

                // "You have received Tk 100", "You received Tk 100"
                "(?:received|receive)\\s+(?:Tk|BDT|Taka)\\.?\\s*([0-9,]+(?:\\.[0-9]{1,2})?)",

                // "Cash In Tk 200", "Cash In BDT 200"
                "Cash\\s*In\\s+(?:Tk|BDT|Taka)\\.?\\s*([0-9,]+(?:\\.[0-9]{1,2})?)",

                // "Payment received Tk 300", "Payment Tk 300"
                "Payment\\s+(?:received\\s+)?(?:Tk|BDT|Taka)\\.?\\s*([0-9,]+(?:\\.[0-9]{1,2})?)",

                // "Amount Tk 100.00" without colon
                "\\bAmount\\s+(?:Tk|BDT|Taka)\\.?\\s*([0-9,]+(?:\\.[0-9]{1,2})?)"
        };

        // Patterns are compiled on each call and tried in array order, so a message holding both
        // "Amount: Tk 50" and "received Tk 60" yields 50.
        for (String patternStr : patterns) {
            Pattern pattern = Pattern.compile(patternStr, flags);
            Matcher matcher = pattern.matcher(message);
            if (matcher.find()) {
                String amountStr = matcher.group(1);
                if (amountStr != null) {
                    try {
                        // Commas are thousand separators, so "1,250.50" becomes 1250.5. The
                        // capture can be commas alone, as in "Tk ,", which leaves an empty string
                        // that throws. The catch then moves on to the next pattern.
                        return Double.parseDouble(amountStr.replace(",", "").trim());
                    } catch (NumberFormatException ignored) {}
                }
            }
        }

        // No pattern matched with a parsable number, so 0 is returned, which Result.isValid
        // rejects.
        return 0;
    }

    public static String extractTrxId(String message) {
        if (message == null || message.isEmpty()) {
            return null;
        }

        int flags = Pattern.CASE_INSENSITIVE;

        // Colon forms are tried before bare forms, and TxnID before TrxID, with the Transaction
        // ID/Ref forms last. Because the flag is case-insensitive, the [A-Z0-9] class also accepts
        // lowercase, while IDs shorter than six characters are ignored.
        String[] patterns = {
                // "TxnID: 32XXUP9FTT"
                "TxnID\\s*:\\s*([A-Z0-9]{6,30})",

                // "TxnID 4RIE0SNJMI"
                "\\bTxnID\\s+([A-Z0-9]{6,30})",

                // "TrxID: 4XIH0X41LW"
                "TrxID\\s*:\\s*([A-Z0-9]{6,30})",

                // "TrxID 4RIE0SNJMI"
                "\\bTrxID\\s+([A-Z0-9]{6,30})",

                // Generic fallback
                "Transaction\\s*ID\\s*[:#-]?\\s*([A-Z0-9]{6,30})",
                "Transaction\\s*Ref\\s*[:#-]?\\s*([A-Z0-9]{6,30})"
        };

        for (String patternStr : patterns) {
            Pattern pattern = Pattern.compile(patternStr, flags);
            Matcher matcher = pattern.matcher(message);
            if (matcher.find()) {
                String trxId = matcher.group(1);
                if (trxId != null) {
                    // Upper-casing with a fixed locale keeps the ID independent of the device
                    // locale, so "trxid abc123xyz" gives "ABC123XYZ".
                    return trxId.trim().toUpperCase(Locale.ENGLISH);
                }
            }
        }

        return null;
    }

    /**
     * Sender patterns with priority:
     * 1. Sender: <value>
     * 2. From: <value>
     * 3. from <name>. (skips iBanking)
     * 4. From: <merchant-label>
     * 5. Phone number
     * 6. null
     */
    public static String extractSender(String message) {
        if (message == null || message.isEmpty()) {
            return null;
        }

        int lineFlags = Pattern.CASE_INSENSITIVE;

        // Priority 1: "Sender: <value>" lines
        Pattern pSenderLine = Pattern.compile(
                "(?:^|\\n)\\s*Sender\\s*:\\s*(.+?)(?=\\n|$)", lineFlags);
        // The line must begin with "Sender" after optional whitespace, and the value runs to the
        // end of that line. For example, "Sender: ABC Shop." gives "ABC Shop" once normalizeSender
        // strips the trailing dot.
        Matcher mSenderLine = pSenderLine.matcher(message);
        if (mSenderLine.find()) {
            String sender = mSenderLine.group(1);
            if (sender != null) {
                return normalizeSender(sender);
            }
        }

        // Priority 2: "From: <value>" lines
        Pattern pFromLine = Pattern.compile(
                "(?:^|\\n)\\s*From\\s*:\\s*(.+?)(?=\\n|$)", lineFlags);
        Matcher mFromLine = pFromLine.matcher(message);
        if (mFromLine.find()) {
            String sender = mFromLine.group(1);
            if (sender != null) {
                return normalizeSender(sender);
            }
        }

        // Priority 3: "from <value>." - skip iBanking
        Pattern pFromDot = Pattern.compile(
                "\\bfrom\\s+(?!iBanking\\b)([A-Za-z][A-Za-z0-9 .&_-]{0,50}?)(?=\\.)",
                Pattern.CASE_INSENSITIVE);
        // For example, "Tk 500 received from ABC Store. TrxID ..." gives "ABC Store". The name
        // must start with a letter and is cut at the first "." within 51 characters, so "from A.B.
        // Traders." gives "A". Text starting with "iBanking", or with a digit as in "from
        // 01712345678.", is not taken here.
        Matcher mFromDot = pFromDot.matcher(message);
        if (mFromDot.find()) {
            return normalizeSender(mFromDot.group(1));
        }

        // Priority 4: "From: <merchant-label>"
        Pattern addressLabel = Pattern.compile(
                "\\bFrom:\\s*([^\\r\\n]+)", Pattern.CASE_INSENSITIVE);
        // Unlike the line-start pattern above, this finds "From:" in the middle of a line, as in
        // "Payment From: ABC Shop", and takes the rest of that line.
        Matcher matcher = addressLabel.matcher(message);
        if (matcher.find()) {
            String sender = matcher.group(1);
            if (sender != null) {
                return normalizeSender(sender.trim());
            }
        }

        // Priority 5: Phone number fallback
        return extractPhoneNumber(message);
    }

    private static String normalizeSender(String sender) {
        if (sender == null) return null;
        // Trims, then drops trailing whitespace, dots and commas, so "ABC Shop., " becomes "ABC
        // Shop".
        return sender.trim().replaceAll("[\\s.,]+$", "");
    }

    private static String extractPhoneNumber(String message) {
        // BD phone number pattern: local 01XXXXXXXXX or +8801XXXXXXXXX / 8801XXXXXXXXX
        Pattern pattern = Pattern.compile("(?<!\\d)(?:\\+?880|88)?01[3-9]\\d{8}(?!\\d)");
        Matcher matcher = pattern.matcher(message);
        if (matcher.find()) {
            String normalized = matcher.group().replace("+", "");
            // The lookarounds stop a match inside a longer digit run. "+" is dropped and a leading
            // 880 on a 13-digit number is replaced with 0, so "+8801712345678" becomes
            // "8801712345678" and then "01712345678". A local "01712345678" comes back unchanged.
            if (normalized.startsWith("880") && normalized.length() == 13) {
                return "0" + normalized.substring(3);
            }
            if (normalized.startsWith("88") && normalized.length() == 13) {
                return "0" + normalized.substring(2);
            }
            return normalized;
        }
        // No sender pattern or phone number found, so the sender is null, which Result.isValid
        // does not require.
        return null;
    }

    // Aliases of the extract methods
    public static double getAmount(String message) { return extractAmount(message); }
    public static String getTrxId(String message) { return extractTrxId(message); }
    public static String getSender(String message) { return extractSender(message); }
}
