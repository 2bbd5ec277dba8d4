/*
 * Exercises the QR connection screen from a gallery pick to the request's outcome. Each test
 * builds a picture holding a QR code of the given text, delivers it as the gallery result and
 * follows the dialogs and the request-status fragment. Meanwhile the tests answer the connection
 * request on the backend as the admin panel would. Screen is launched fresh for each test after
 * camera permission is granted.
 */
package com.zalvonia.amarrechargebot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalvonia.amarrechargebot.activity.ConnectedServer;
import com.zalvonia.amarrechargebot.activity.MainActivity;
import com.zalvonia.amarrechargebot.helper.AppState;
import com.zalvonia.amarrechargebot.helper.SharedPrefManager;
import com.zalvonia.amarrechargebot.mr_data_sync_system.repository.AutomationDeviceRepository;
import com.zalvonia.amarrechargebot.qr_scanner.QrParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

public class ConnectedServerTest extends AppTestBase {

    /**
     * The screen under test, launched again before every test.
     */
    private ConnectedServer screen;

    @Before
    public void openScanner() {
        // Camera permission is granted before launch, so the scanner starts without asking for
        // permission.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen = launch(ConnectedServer.class, null).get();
    }

    /** A picture as the gallery hands it over; with text, a QR code of that text. */
    private static Uri picture(String qrText) throws Exception {
        // The picture is 300x300; with no text it stays all white, which gives the null case in
        // the error test a picture without a code.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (qrText != null) {
            // The requested size is 300x300, the same as the bitmap, so every module lands on the
            // loops below pixel for pixel.
            BitMatrix matrix = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (matrix.get(x, y)) bitmap.setPixel(x, y, Color.BLACK);
                }
            }
        }
        // The file is created in the app's cache directory, so the app can open the file: Uri that
        // the gallery result hands over.
        File file = File.createTempFile("picture", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect and the code's edges stay
            // sharp for the decoder.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private void pickFromGallery(String qrText) throws Exception {
        // The gallery card must start a content pick for a result; the next line takes that
        // request off the queue.
        screen.findViewById(R.id.cardButtonOpenGallery).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Delivers RESULT_OK with the picture's Uri to the same request, as the gallery would on
        // return.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(qrText)));
    }

    private static String dialogMessage(Dialog dialog) {
        // Only dialogs built from the app's message layout have tvMessage.
        return ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString();
    }

    /** Waits for a new dialog with the app's message layout and returns it. */
    private static Dialog awaitDialog(Dialog previous) {
        // Comparing by identity to previous skips a dialog already handled; requiring btnPositive
        // ignores dialogs that do not use the app's message layout.
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive) != null);
        return ShadowDialog.getLatestDialog();
    }

    private TextView requestView(int id) {
        // requireView throws if the fragment's view is gone, so callers wait for the fragment
        // first.
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerConnectedServer).requireView().findViewById(id);
    }

    private void keepSyncing() {
        // Advancing 500 ms lets the screen's periodic status check come due while a test waits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void approvedSuperAdminRequestConnectsAndOpensTheMainScreen() throws Exception {
        String code = "{\"user_type\":\"Super Admin\",\"token\":\"" + SUPER_ADMIN_TOKEN + "\"}";
        // The token is one the backend knows, and its owner is a Super Admin.
        pickFromGallery(code);
        // The request-status fragment appears only once the code has been accepted and the request
        // sent.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerConnectedServer) != null);
        // The camera, still bound behind the request screen, reads the same code: no second check.
        Dialog latest = ShadowDialog.getLatestDialog();
        // The same code is scanned again while the request is open; an unchanged latest dialog
        // shows that no second check started.
        screen.OnQrCodeScanSuccess(QrParser.parse(code));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(latest, ShadowDialog.getLatestDialog());
        // The first step stays labelled once the request moves on.
        assertEquals("Sent", requestView(R.id.label1).getText().toString());
        // The scanner's layout is hidden while the request-status fragment covers the screen.
        assertEquals(View.GONE, screen.findViewById(R.id.constraintLayoutConnectedServer).getVisibility());

        // Pending shows while the request is not yet answered, before the backend receives its
        // Approved status.
        waitFor(() -> {
            keepSyncing();
            return requestView(R.id.tvStatusTitle).getText().toString().equals("Verification Pending");
        });
        // Taken before the answer, so awaitDialog below returns only the dialog that the approval
        // opens.
        Dialog before = ShadowDialog.getLatestDialog();
        answerRequest(SUPER_ADMIN_TOKEN, "Approved");
        waitFor(() -> {
            keepSyncing();
            return requestView(R.id.tvStatusTitle).getText().toString().equals("Verification Successful");
        });

        // The connected flag is stored before the success dialog is handled.
        assertTrue(SharedPrefManager.getInstance(screen).getServerConnected());
        Dialog success = awaitDialog(before);
        assertEquals("Your device is now connected to the server.", dialogMessage(success));
        // The positive button must start MainActivity and finish this screen.
        success.findViewById(R.id.btnPositive).performClick();
        launchNext(screen, MainActivity.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void declinedAdminRequestShowsDeclinedAndTheWayBack() throws Exception {
        // An earlier connection's approved device is still in memory, as after App Reset.
        connectDevice(SUPER_ADMIN_TOKEN, "Approved");
        // The stored token belongs to the earlier connection, so the sync below loads that
        // connection's approved device into AppState.
        SharedPrefManager.getInstance(screen).setToken(SUPER_ADMIN_TOKEN);
        // The sync runs off the main thread; the wait below idles the looper until AppState holds
        // the device.
        new AutomationDeviceRepository(screen).sync();
        waitFor(() -> AppState.getAutomationDeviceData().getValue() != null);

        // A different owner's code is scanned while the approved device from the earlier
        // connection is still in AppState.
        pickFromGallery("{\"user_type\":\"Admin\",\"token\":\"" + ADMIN_TOKEN + "\"}");
        waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerConnectedServer) != null);
        shadowOf(Looper.getMainLooper()).idle();
        // The device already in AppState is approved, but the new request has no answer yet, so
        // the screen must not mark the phone connected.
        assertFalse(SharedPrefManager.getInstance(screen).getServerConnected());
        // Declines the new Admin request on the backend.
        answerRequest(ADMIN_TOKEN, "Declined");
        waitFor(() -> {
            keepSyncing();
            return requestView(R.id.tvStatusTitle).getText().toString().equals("Verification Declined");
        });

        View back = screen.findViewById(R.id.cardBackToConnectServer);
        // After a decline, the card leading back to the scanner is shown.
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The scanner's layout is visible again, ready for another code.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.constraintLayoutConnectedServer).getVisibility());
    }

    @Test
    public void unusableCodesEndInTheirErrorDialogs() throws Exception {
        // Each row pairs a gallery picture's text with the message it must produce; null gives a
        // picture without any code.
        String[][] cases = {
                {null, "QR Code not found"},
                {"https://example.com/menu", "This is not an Automation QR Code"},
                {"{\"user_type\":\"Guest\",\"token\":\"abc\"}", "Invalid Automation QR Code"},
                {"{\"user_type\":\"Admin\"}", "Please re-scan QR Code and connect to server"},
                {"{\"user_type\":\"Admin\",\"token\":\"revoked-token\"}", "Invalid or expired token"},
        };
        // Null at first, so the first row accepts any new message dialog.
        Dialog previous = null;
        for (String[] c : cases) {
            // The picture is picked on the same screen after the previous dialog was dismissed, so
            // one screen handles all the rows in turn.
            pickFromGallery(c[0]);
            Dialog dialog = awaitDialog(previous);
            assertEquals(c[1], dialogMessage(dialog));
            // Dismissing the dialog before the next pick keeps each row's dialog separate from the
            // next one.
            dialog.findViewById(R.id.btnPositive).performClick();
            // Kept so the next row waits for a dialog other than this one.
            previous = dialog;
        }
        // The refused token is not kept.
        assertEquals("", SharedPrefManager.getInstance(screen).getToken());
    }

    @Test
    public void flashIsReportedMissingOnACameraWithoutOne() {
        // Idling first lets the camera finish starting, so the flash button acts on a bound
        // camera.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.cardButtonFlash).performClick();
        // No earlier dialog exists in this test, so null takes the first message dialog that
        // appears.
        assertEquals("Flash not available", dialogMessage(awaitDialog(null)));
    }
}
