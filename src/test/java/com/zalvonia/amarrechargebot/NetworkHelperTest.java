/*
 * Checks under Robolectric that a transaction handed to MainActivityTest.send appears in the list
 * of the server for its owner type, and that sending the same ID again is refused. It also checks
 * that ApiManager.connect_to_server reports a missing domain and an unreachable host through
 * onError. Each test saves the token, and where needed the domain, in SharedPrefManager before its
 * calls.
 */
package com.zalvonia.amarrechargebot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalvonia.amarrechargebot.api.ApiManager;
import com.zalvonia.amarrechargebot.api.ApiRequest;
import com.zalvonia.amarrechargebot.enum_files.GlobalServerType;
import com.zalvonia.amarrechargebot.helper.SharedPrefManager;
import com.zalvonia.amarrechargebot.utils.TransactionData;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

public class NetworkHelperTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * True when any entry of the data array in backend's answer for this request type and token
     * has trx_id equal to trxId. An empty array gives false, and an entry without trx_id makes
     * getString throw.
     */
    private static boolean listed(String path, String type, String token, String trxId) throws Exception {
        JSONArray list = backend(path + "?type=" + type, "token=" + token).getJSONArray("data");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("trx_id").equals(trxId)) return true;
        }
        return false;
    }

    /**
     * Only the owner type and transaction ID vary; amount, sender number, time, body and sender
     * name are the same bKash sample in every test.
     */
    private static TransactionData transaction(GlobalServerType type, String trxId) {
        return new TransactionData(type, "500.0", "01712345678", trxId, "2026-12-16 10:30:00", "You have received Tk 500.00", "bKash");
    }

    @Test
    public void adminTransactionReachesTheAdminServerAtTheSavedDomain() throws Exception {
        SharedPrefManager.getInstance(app).setToken(ADMIN_TOKEN);
        SharedPrefManager.getInstance(app).setDomain("https://admin.backend.example/");
        // System.nanoTime() modulo 100000000 leaves at most eight digits, for example AD12345678,
        // so repeated runs rarely reuse an ID, which would be refused as a repeat, as the next
        // test shows.
        String trxId = "AD" + System.nanoTime() % 100000000L;

        assertTrue(MainActivityTest.send(transaction(GlobalServerType.ADMIN, trxId)));
        assertTrue(listed("/Amar_Recharge_API/index.php", "get_all_automation_payment_sms_admin", ADMIN_TOKEN, trxId));
    }

    @Test
    public void superAdminTransactionIsStoredOnceAndARepeatIsRefused() throws Exception {
        SharedPrefManager.getInstance(app).setToken(SUPER_ADMIN_TOKEN);
        String trxId = "SA" + System.nanoTime() % 100000000L;

        assertTrue(MainActivityTest.send(transaction(GlobalServerType.SUPER_ADMIN, trxId)));
        assertTrue(listed("/Amar_Recharge_Admin/index.php", "get_all_automation_payment_sms_super_admin", SUPER_ADMIN_TOKEN, trxId));
        assertFalse(MainActivityTest.send(transaction(GlobalServerType.SUPER_ADMIN, trxId)));
    }

    @Test
    public void adminRequestsWithoutADomainOrReachableServerReportWhy() {
        // A one-element array lets the anonymous callback record its answer, since a captured
        // local can't be reassigned.
        String[] message = new String[1];
        ApiRequest.ApiCallback callback = new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                message[0] = "success";
            }

            @Override
            public void onError(String error) {
                message[0] = error;
            }
        };
        new ApiManager(app).connect_to_server("get_all_payment_methods", new HashMap<>(), callback);
        // Checked with no wait, so this error must arrive before connect_to_server returns.
        assertEquals("Domain not configured", message[0]);

        // Cleared so waitFor below waits for the second call's answer instead of seeing the first
        // message.
        message[0] = null;
        SharedPrefManager.getInstance(app).setDomain("offline.example");
        new ApiManager(app).connect_to_server("get_all_payment_methods", new HashMap<>(), callback);
        waitFor(() -> message[0] != null);
        assertEquals("No internet connection", message[0]);
    }
}
