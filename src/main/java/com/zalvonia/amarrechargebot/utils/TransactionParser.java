/*
 * Decides whether an incoming SMS belongs to a configured payment method and turns it into
 * TransactionData. Both public entry points map the sender "16216" to "Rocket", read the
 * payment-method snapshot from AppState, and pick a method whose name equals the sender, ignoring
 * case. checkInitialPaymentInfoValidation also requires the body to fit the method's normal or
 * iBanking template. parse instead extracts fields with PaymentSmsParser and uses the iBanking
 * template only to label the sender. The template checkers turn a format with {placeholder} tokens
 * into an anchored regex.
 */
package com.zalvonia.amarrechargebot.utils;

import android.content.Context;

import com.zalvonia.amarrechargebot.enum_files.GlobalServerType;
import com.zalvonia.amarrechargebot.helper.AppState;
import com.zalvonia.amarrechargebot.helper.GlobalServerConfig;
import com.zalvonia.amarrechargebot.model.ExtendedActivePaymentBank;
import com.zalvonia.amarrechargebot.model.PaymentMethodModel;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TransactionParser {

    /**
     * Returns false for any null argument or an empty method list, and true only when one method
     * passes both the name check and a template check.
     */
    public static boolean checkInitialPaymentInfoValidation(Context context, String messageBody, String messageSender) {
        if (context == null || messageBody == null || messageSender == null) return false;

        // The sender is renamed so that it compares equal to a payment method named "Rocket".
        if (messageSender.equalsIgnoreCase("16216")) {
            messageSender = "Rocket";
        }

        ArrayList<PaymentMethodModel> paymentMethodList = getPaymentMethodList();
        if (paymentMethodList.isEmpty()) return false;

        for (PaymentMethodModel paymentMethod : paymentMethodList) {
            if (paymentMethod == null) continue;

            boolean isSenderMatch = paymentNameMatches(messageSender, paymentMethod.getPaymentName());
            boolean isMessageMatch = paymentMessageMatches(messageBody, paymentMethod.getMessageFormat(), paymentMethod.getPaymentName());
            boolean isExchangeMessageMatch = paymentIBankingMessageMatches(messageBody, paymentMethod.getIBankingMessageFormat(), paymentMethod.getPaymentName());

            // The first method that passes ends the loop, and later methods are not examined.
            if (isSenderMatch && (isMessageMatch || isExchangeMessageMatch)) {
                return true;
            }
        }
        return false;
    }

    public static TransactionData parse(Context context, String messageBody, String messageSender, String dateTime) {
        if (context == null || messageBody == null || messageSender == null) return null;

        if (messageSender.equalsIgnoreCase("16216")) {
            messageSender = "Rocket";
        }

        ArrayList<PaymentMethodModel> paymentMethodList = getPaymentMethodList();
        if (paymentMethodList.isEmpty()) return null;

        for (PaymentMethodModel paymentMethod : paymentMethodList) {
            // Only the sender chooses the method here. The body's fit to the normal template is
            // not checked, since PaymentSmsParser extracts fields regardless of layout.
            if (paymentNameMatches(messageSender, paymentMethod.getPaymentName())) {

                PaymentSmsParser.Result parsed = PaymentSmsParser.parse(messageBody);
                // String.valueOf on a double always has a decimal part: 100 gives "100.0". A
                // missing amount (0) gives "", which the validity check refuses.
                String amount = parsed.getAmount() > 0 ? String.valueOf(parsed.getAmount()) : "";
                String trxId = parsed.getTrxId();
                ArrayList<ExtendedActivePaymentBank> exBankList = paymentMethod.exBankList();

                // A body that fits the iBanking template changes only how fromNumber is labelled.
                boolean isExchangeMessageMatch = paymentIBankingMessageMatches(
                        messageBody,
                        paymentMethod.getIBankingMessageFormat(),
                        paymentMethod.getPaymentName()
                );

                // An iBanking message gets a label of the form "<formatted bank name> to Nagad".
                // Otherwise the parsed sender is used, which may be null.
                String fromNumber = isExchangeMessageMatch
                        ? BankNameFormatManager.getFormatBankName(parsed.getSender(), exBankList) + " to " + paymentMethod.getPaymentName()
                        : parsed.getSender();

                TransactionData transactionData = new TransactionData(
                        GlobalServerConfig.isAdmin() ? GlobalServerType.ADMIN : GlobalServerType.SUPER_ADMIN,
                        amount.replace(",", ""),
                        fromNumber,
                        trxId,
                        dateTime,
                        messageBody,
                        messageSender
                );

                // A record without an amount or transaction ID is dropped and the loop tries the
                // remaining methods. The method returns null if none yields a valid record.
                if (transactionData.isValid()) {
                    return transactionData;
                }
            }
        }
        return null;
    }

    private static boolean paymentNameMatches(String messageSender, String paymentName) {
        if (messageSender == null || paymentName == null) return false;
        // The configured name is trimmed but the sender is not, and both are lower-cased with
        // Locale.ROOT. So " bKash " matches the sender "BKASH", while the sender " bKash" does not
        // match. A blank name never matches.
        final String expectedName = paymentName.trim();
        if (expectedName.isEmpty()) return false;
        return messageSender.toLowerCase(Locale.ROOT).equals(expectedName.toLowerCase(Locale.ROOT));
    }

    private static boolean hasBankPaymentInfo(String messageSender, String paymentName) {
        if (messageSender == null || paymentName == null) return false;
        String expectedName = paymentName.trim();
        if (expectedName.isEmpty()) return false;
        return messageSender.toLowerCase(Locale.ROOT).equals(expectedName.toLowerCase(Locale.ROOT));
    }

    private static boolean paymentMessageMatches(String mainMessageBody, String messageFormat, String paymentName) {
        if (mainMessageBody == null || messageFormat == null || paymentName == null) return false;

        Pattern placeholderPattern;
        // The placeholder set depends on the method name, and an unlisted name returns false.
        // Tokens outside the set, such as {reference} for bKash, stay literal text that the body
        // must contain word for word.
        switch (paymentName.toUpperCase(Locale.ROOT)) {
            case "BKASH":
                placeholderPattern = Pattern.compile("\\{(amount|sender|fee|balance|transaction_id|date|time)\\}");
                break;
            case "NAGAD":
                placeholderPattern = Pattern.compile("\\{(amount|sender|reference|transaction_id|balance|date|time)\\}");
                break;
            case "ROCKET":
            case "UPAY":
                placeholderPattern = Pattern.compile("\\{(amount|sender|transaction_id|balance|date|time)\\}");
                break;
            default:
                return false;
        }

        // Line endings are unified so that body and format compare the same way whichever line
        // endings each one uses.
        String normalizedBody = mainMessageBody.replace("\r\n", "\n").replace("\r", "\n").trim();
        String normalizedFormat = messageFormat.replace("\r\n", "\n").replace("\r", "\n").trim();

        Matcher matcher = placeholderPattern.matcher(normalizedFormat);
        StringBuilder regexBuilder = new StringBuilder();
        int lastEnd = 0;

        // Literal text between placeholders is quoted, and each placeholder becomes a lazy group.
        // For example, "Received Tk {amount} from {sender}." becomes ^\QReceived Tk \E(.+?)\Q from
        // \E(.+?)\Q.\E$, which matches "Received Tk 500 from 01712345678." A group's "." does not
        // cross line breaks, so each value must sit on one line.
        while (matcher.find()) {
            String literalPart = normalizedFormat.substring(lastEnd, matcher.start());
            regexBuilder.append(Pattern.quote(literalPart));
            regexBuilder.append("(.+?)");
            lastEnd = matcher.end();
        }

        String remainingLiteral = normalizedFormat.substring(lastEnd);
        regexBuilder.append(Pattern.quote(remainingLiteral));

        try {
            Pattern dynamicRegex = Pattern.compile("^" + regexBuilder + "$", Pattern.CASE_INSENSITIVE);
            // The anchors and matches() require the whole body to fit, so extra trailing text
            // fails. The case-insensitive flag still accepts "received tk".
            return dynamicRegex.matcher(normalizedBody).matches();
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean paymentIBankingMessageMatches(String mainMessageBody, String messageFormat, String paymentName) {
        if (mainMessageBody == null || messageFormat == null || paymentName == null) return false;

        Pattern placeholderPattern;
        // Templates for bKash and Nagad use {bank_name} in place of {sender}, while Rocket and
        // UPAY keep the same set as their normal templates. The regex is then built the same way
        // as in paymentMessageMatches.
        switch (paymentName.toUpperCase(Locale.ROOT)) {
            case "BKASH":
                placeholderPattern = Pattern.compile("\\{(amount|bank_name|fee|balance|transaction_id|date|time)\\}");
                break;
            case "NAGAD":
                placeholderPattern = Pattern.compile("\\{(bank_name|amount|transaction_id|balance|date|time)\\}");
                break;
            case "ROCKET":
            case "UPAY":
                placeholderPattern = Pattern.compile("\\{(amount|sender|transaction_id|balance|date|time)\\}");
                break;
            default:
                return false;
        }

        String normalizedBody = mainMessageBody.replace("\r\n", "\n").replace("\r", "\n").trim();
        String normalizedFormat = messageFormat.replace("\r\n", "\n").replace("\r", "\n").trim();

        Matcher matcher = placeholderPattern.matcher(normalizedFormat);
        StringBuilder regexBuilder = new StringBuilder();
        int lastEnd = 0;

        while (matcher.find()) {
            String literalPart = normalizedFormat.substring(lastEnd, matcher.start());
            regexBuilder.append(Pattern.quote(literalPart));
            regexBuilder.append("(.+?)");
            lastEnd = matcher.end();
        }

        String remainingLiteral = normalizedFormat.substring(lastEnd);
        regexBuilder.append(Pattern.quote(remainingLiteral));

        try {
            Pattern dynamicRegex = Pattern.compile("^" + regexBuilder + "$", Pattern.CASE_INSENSITIVE);
            return dynamicRegex.matcher(normalizedBody).matches();
        } catch (Exception e) {
            return false;
        }
    }

    public static ArrayList<PaymentMethodModel> getPaymentMethodList() {
        // Each call reads the current snapshot from AppState, so changes to the configured methods
        // apply to the next SMS.
        return AppState.getPaymentMethodListSnapshot();
    }
}
