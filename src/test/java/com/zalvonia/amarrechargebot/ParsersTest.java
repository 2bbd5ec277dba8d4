/*
 * Runs the app's SMS parsing helpers over sample bKash, bKash iBanking, Rocket and labelled
 * messages, and checks DateTimeHelper's formatting. TransactionParser is called only after
 * syncPaymentMethods has filled AppState with the account's payment methods. PaymentSmsParser and
 * DateTimeHelper need no setup.
 */
package com.zalvonia.amarrechargebot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalvonia.amarrechargebot.helper.AppState;
import com.zalvonia.amarrechargebot.helper.DateTimeHelper;
import com.zalvonia.amarrechargebot.helper.SharedPrefManager;
import com.zalvonia.amarrechargebot.mr_data_sync_system.repository.PaymentMethodRepository;
import com.zalvonia.amarrechargebot.utils.PaymentSmsParser;
import com.zalvonia.amarrechargebot.utils.TransactionData;
import com.zalvonia.amarrechargebot.utils.TransactionParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ParsersTest extends AppTestBase {

    static final String BKASH = "You have received Tk 500.00 from 01712345678. Fee Tk 0.00. Balance Tk 1,500.00. TrxID 9LK2M3N4P5 at 16/12/2026 10:30";
    static final String BKASH_IBANKING = "You have received deposit from iBanking of Tk 1,000.00 from BRAC. Fee Tk 0.00. Balance Tk 2,500.00. TrxID 5QW8ER2TY6 at 16/12/2026 11:05";
    static final String ROCKET = "You have received Tk 300.00 from A/C 017110009876. TxnID: 7RK3M2N1Q9. Balance Tk 900.00. 16/12/2026 10:25";

    private final Context app = RuntimeEnvironment.getApplication();

    /** The Super Admin owner's payment methods, synced from the server as the app does. */
    private void syncPaymentMethods() {
        // The token picks the account whose payment methods the sync fetches.
        SharedPrefManager.getInstance(app).setToken(SUPER_ADMIN_TOKEN);
        new PaymentMethodRepository(app).sync();
        // The sync finishes on another thread, so this polls until the snapshot holds three
        // methods; any other count leaves the wait unmet.
        waitFor(() -> AppState.getPaymentMethodListSnapshot().size() == 3);
    }

    @Test
    public void transactionParserMatchesSenderAndTemplate() {
        syncPaymentMethods();
        // A message is accepted only from a matching sender: bKash, or 16216 for Rocket. The same
        // text from GP is refused, and so is a bKash message that isn't a transaction, such as a
        // verification code.
        assertTrue(TransactionParser.checkInitialPaymentInfoValidation(app, BKASH, "bKash"));
        assertTrue(TransactionParser.checkInitialPaymentInfoValidation(app, ROCKET, "16216"));
        assertFalse(TransactionParser.checkInitialPaymentInfoValidation(app, BKASH, "GP"));
        assertFalse(TransactionParser.checkInitialPaymentInfoValidation(app, "Your bKash verification code is 482913", "bKash"));

        TransactionData plain = TransactionParser.parse(app, BKASH, "bKash", "2026-12-16 10:30:00");
        // Tk 500.00 comes back as the double string 500.0.
        assertEquals("500.0", plain.getAmount());
        assertEquals("9LK2M3N4P5", plain.getTrxID());
        assertEquals("01712345678", plain.getFromNumber());
        assertTrue(plain.isSuperAdmin());
        // The sender 16216 is reported by its method name, Rocket.
        assertEquals("Rocket", TransactionParser.parse(app, ROCKET, "16216", "").getSmsSender());
        // Null when a needed field is missing: here the TrxID, and on the next line the amount.
        assertNull(TransactionParser.parse(app, "You have received Tk 500.00 from 01712345678.", "bKash", ""));
        assertNull(TransactionParser.parse(app, "You have received money from 01712345678. TrxID 9LK2M3N4P5", "bKash", ""));
    }

    @Test
    public void iBankingMessagesNameTheBankTheMoneyCameFrom() {
        syncPaymentMethods();
        assertTrue(TransactionParser.checkInitialPaymentInfoValidation(app, BKASH_IBANKING, "bKash"));
        TransactionData data = TransactionParser.parse(app, BKASH_IBANKING, "bKash", "");
        // Tk 1,000.00 loses its thousands comma and becomes 1000.0. The from number is replaced by
        // the bank's full name and the method it paid into.
        assertEquals("1000.0", data.getAmount());
        assertEquals("BRAC Bank PLC to bKash", data.getFromNumber());
    }

    @Test
    public void paymentSmsParserReadsLabelledAndPhraseForms() {
        PaymentSmsParser.Result nagad = PaymentSmsParser.parse("Money Received.\r\nAmount: Tk 1,250.50\r\nSender: 01812345678\r\nRef: order\r\nTxnID: 7ab3cd9ef1\r\nBalance: Tk 3,000.00");
        assertEquals(1250.5, nagad.getAmount(), 0);
        // The ID is upper-cased, 7ab3cd9ef1 to 7AB3CD9EF1, and 1,250.50 becomes 1250.5, with CRLF
        // breaks between the labelled fields.
        assertEquals("7AB3CD9EF1", nagad.getTrxId());
        assertEquals("01812345678", nagad.getSender());
        assertTrue(nagad.isValid());

        PaymentSmsParser.Result phone = PaymentSmsParser.parse("Cash In Tk 200 by +8801712345678 TrxID 4XIH0X41LW");
        assertEquals(200, phone.getAmount(), 0);
        // The +880 prefix is removed, leaving the local 11-digit number.
        assertEquals("01712345678", phone.getSender());

        // Blank text is invalid, and so is a message with an amount and a short TrxID but no
        // sender number.
        assertFalse(PaymentSmsParser.parse("  ").isValid());
        assertFalse(PaymentSmsParser.parse("Payment Tk 300 received, TrxID AB12").isValid());
    }

    @Test
    public void dateTimeHelperReadsTheListsFormsAndKeepsOtherText() {
        // The 12-hour form with PM and the 24-hour form give the same result: 22:30 becomes 10:30
        // PM, and 09:05 keeps its leading zero.
        assertEquals("16 Dec 2026, 10:30 PM", DateTimeHelper.formatDateTime("2026-12-16 10:30:00 PM"));
        assertEquals("16 Dec 2026, 10:30 PM", DateTimeHelper.formatDateTime("2026-12-16 22:30:00"));
        assertEquals("16 Dec 2026, 09:05 AM", DateTimeHelper.formatDateTime("2026-12-16 09:05:00"));
        // Text in none of these date forms is returned unchanged.
        assertEquals("yesterday", DateTimeHelper.formatDateTime("yesterday"));
    }
}
