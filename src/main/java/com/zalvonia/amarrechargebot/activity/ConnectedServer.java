/*
 * Reads a QR code from the back camera or from a gallery image, checks that it names an Admin or
 * Super Admin account and carries a token, and sends that token with device details to the server.
 * Camera frames reach OnQrCodeScanSuccess or OnQrCodeScanError through QrCodeAnalyzer, and gallery
 * images go through scanBitmap; both paths then run processScannerResult, checkValidQRCodeData,
 * verifyServer and handleServerResponse, which on success hides the scanner and pushes
 * ConnectedServerRequestFragment. All paths share the handlingScanResult flag, which is set when a
 * result is taken and cleared only by resetScanner. Every failure after the token is saved clears
 * it again.
 */
package com.zalvonia.amarrechargebot.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.card.MaterialCardView;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;
import com.zalvonia.amarrechargebot.BaseActivity;
import com.zalvonia.amarrechargebot.R;
import com.zalvonia.amarrechargebot.api.ApiManagerSuperAdmin;
import com.zalvonia.amarrechargebot.api.ApiRequestSuperAdmin;
import com.zalvonia.amarrechargebot.enum_files.GlobalServerType;
import com.zalvonia.amarrechargebot.fragments.ConnectedServerRequestFragment;
import com.zalvonia.amarrechargebot.helper.AppState;
import com.zalvonia.amarrechargebot.helper.DeviceInfoCollector;
import com.zalvonia.amarrechargebot.helper.GlobalServerConfig;
import com.zalvonia.amarrechargebot.helper.PremiumDialog;
import com.zalvonia.amarrechargebot.helper.SharedPrefManager;
import com.zalvonia.amarrechargebot.qr_scanner.QrCodeAnalyzer;
import com.zalvonia.amarrechargebot.qr_scanner.QrParser;
import com.zalvonia.amarrechargebot.qr_scanner.ScannerResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ConnectedServer extends BaseActivity
        implements QrCodeAnalyzer.OnQrCodeScanListener {

    private DeviceInfoCollector deviceInfoCollector;
    private ApiManagerSuperAdmin apiManager;
    private SharedPrefManager sharedPrefManager;
    private ConstraintLayout constraintLayoutConnectedServer;
    private FrameLayout fragmentContainerConnectedServer;
    private PreviewView previewView;
    private MaterialCardView cardButtonFlash, cardButtonOpenGallery;
    private ImageView imageFlash, scanLine;

    private ProcessCameraProvider cameraProvider;
    private ExecutorService cameraExecutor;
    private ImageAnalysis imageAnalysis;
    private QrCodeAnalyzer qrCodeAnalyzer;

    private Camera camera;
    /**
     * Remembered torch state, so onResume can turn the torch back on and the icon stays in step
     * with it.
     */
    private boolean flashEnabled = false;
    /**
     * Guard that lets only one scan result be handled at a time. Camera and gallery results both
     * set it, and resetScanner clears it, from the error dialog's button, from onResume, or when
     * the back stack empties.
     */
    private boolean handlingScanResult = false;

    private ObjectAnimator scanAnimator;
    private PremiumDialog dialog;

    private final CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

    /**
     * Registered as a field because activity result launchers must be registered before the
     * activity starts. If permission is granted the camera starts; if it is refused the screen
     * closes, since scanning cannot work without it.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    isGranted -> {
                        if (isGranted) {
                            startCamera();
                        } else {
                            Toast.makeText(
                                    this,
                                    "Camera permission is required",
                                    Toast.LENGTH_SHORT
                            ).show();
                            finish();
                        }
                    }
            );

    /**
     * GetContent hands back a null uri when the picker is closed without a choice. In that case
     * nothing happens and the camera keeps scanning.
     */
    private final ActivityResultLauncher<String> galleryLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.GetContent(),
                    uri -> {
                        if (uri == null) {
                            return;
                        }

                        try {
                            // Loads the whole picked image as a bitmap. A file that cannot be
                            // opened throws IOException and ends in the catch below.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            if (bitmap == null) {
                                playBeep();
                                vibrate();
                                showQRErrorDialog("Invalid QR image", null);
                                return;
                            }

                            scanBitmap(bitmap);

                        } catch (IOException e) {
                            playBeep();
                            vibrate();
                            showQRErrorDialog("Unable to open image", null);
                        }
                    }
            );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView must run before checkPermission, because startCamera reads
        // previewView. The executor and dialog must exist before any camera or error callback can
        // fire. updateBackStackUI then sets which layout shows: with an empty back stack it shows
        // the scanner and resets it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connected_server);
        sharedPrefManager = SharedPrefManager.getInstance(this);
        apiManager = new ApiManagerSuperAdmin(this);
        cameraExecutor = Executors.newSingleThreadExecutor();
        dialog = new PremiumDialog(this);
        deviceInfoCollector = new DeviceInfoCollector(this);

        initView();
        startAnimation();
        setUpClickListener();
        checkPermission();
        setupBackStack();
        setupBackPressed();
        updateBackStackUI();
    }

    private void initView() {
        constraintLayoutConnectedServer = findViewById(R.id.constraintLayoutConnectedServer);
        fragmentContainerConnectedServer = findViewById(R.id.fragmentContainerConnectedServer);
        previewView = findViewById(R.id.previewView);
        cardButtonFlash = findViewById(R.id.cardButtonFlash);
        imageFlash = findViewById(R.id.imageFlash);
        cardButtonOpenGallery = findViewById(R.id.cardButtonOpenGallery);
        scanLine = findViewById(R.id.scanLine);
    }

    /**
     * Moves the scan line down from 0 to 500 pixels in 1200 ms. RESTART snaps it back to the top
     * on each loop, and it runs until onDestroy cancels it.
     */
    private void startAnimation() {
        scanAnimator =
                ObjectAnimator.ofFloat(
                        scanLine,
                        "translationY",
                        0f,
                        500f
                );

        scanAnimator.setDuration(1200);
        scanAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scanAnimator.setRepeatMode(ObjectAnimator.RESTART);
        scanAnimator.start();
    }

    private void setUpClickListener() {
        cardButtonFlash.setOnClickListener(v -> toggleFlash());
        // Opens the system picker limited to image MIME types; the result arrives in
        // galleryLauncher.
        cardButtonOpenGallery.setOnClickListener(v -> galleryLauncher.launch("image/*"));
    }

    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED) {
            // Permission is already held, so the camera starts right away without a prompt.
            startCamera();
        } else {
            requestPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    private void startCamera() {
        // The provider arrives asynchronously. The listener runs on the main executor, so binding
        // and any error dialog happen on the UI thread.
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(this);

        cameraProviderFuture.addListener(() -> {
            try {
                cameraProvider = cameraProviderFuture.get();
                bindCameraUseCases();
            } catch (ExecutionException | InterruptedException e) {
                // If the provider cannot be obtained, the scan view stays up without a preview,
                // and the dialog's button only resets the scan state.
                showQRErrorDialog(
                        "Unable to start camera",
                        () -> resetScanner()
                );
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void bindCameraUseCases() {
        Preview preview = new Preview.Builder().build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is busy, so results come
        // from the newest frame rather than from a queue that falls behind.
        imageAnalysis =
                new ImageAnalysis.Builder()
                        .setBackpressureStrategy(
                                ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST
                        )
                        .build();

        qrCodeAnalyzer = new QrCodeAnalyzer(this);

        // The analyzer runs on the single-thread cameraExecutor, off the main thread. That is why
        // the scan callbacks below wrap their work in runOnUiThread.
        imageAnalysis.setAnalyzer(cameraExecutor, qrCodeAnalyzer);

        try {
            // Clears earlier bindings first, so a second call does not try to bind the same use
            // cases twice. The result is tied to this activity's lifecycle.
            cameraProvider.unbindAll();

            camera = cameraProvider.bindToLifecycle(
                    this,
                    cameraSelector,
                    preview,
                    imageAnalysis
            );
        } catch (Exception e) {
            showQRErrorDialog(
                    "Camera binding failed",
                    () -> resetScanner()
            );
        }
    }

    /**
     * Does nothing until bindCameraUseCases has stored a camera. The flag flips first; then the
     * torch and the icon are set from it, so a second press turns both off.
     */
    private void toggleFlash() {
        if (camera == null) {
            return;
        }

        boolean hasFlash = camera.getCameraInfo().hasFlashUnit();

        if (!hasFlash) {
            showQRErrorDialog("Flash not available", null);
            return;
        }

        flashEnabled = !flashEnabled;
        camera.getCameraControl().enableTorch(flashEnabled);

        imageFlash.setImageResource(
                flashEnabled
                        ? R.drawable.flash_on_24px
                        : R.drawable.flash_off_24px
        );
    }

    /**
     * Applies the same one-result guard as the camera path, so a gallery scan is ignored while
     * another result is being handled.
     */
    private void scanBitmap(Bitmap bitmap) {
        if (handlingScanResult) {
            return;
        }

        handlingScanResult = true;

        // Rotation 0 because a decoded bitmap is taken as already upright.
        InputImage inputImage = InputImage.fromBitmap(bitmap, 0);

        BarcodeScanner scanner = BarcodeScanning.getClient();

        scanner.process(inputImage)
                .addOnSuccessListener(barcodes -> {
                    if (barcodes == null || barcodes.isEmpty()) {
                        playBeep();
                        vibrate();
                        showQRErrorDialog(
                                "QR Code not found",
                                () -> resetScanner()
                        );
                        return;
                    }

                    // Only the first detected barcode is used; any others in the image are
                    // ignored.
                    String rawValue = barcodes.get(0).getRawValue();
                    ScannerResult result = QrParser.parse(rawValue);
                    processScannerResult(result);
                })
                .addOnFailureListener(e -> {
                    playBeep();
                    vibrate();
                    showQRErrorDialog(
                            "Unable to scan QR Code image",
                            () -> resetScanner()
                    );
                })
                .addOnCompleteListener(task -> scanner.close());
    }

    @Override
    public void OnQrCodeScanSuccess(ScannerResult scannerResult) {
        // The guard is checked and set on the main thread. If the analyzer reports several codes
        // quickly, only the first gets through, and pausing the analyzer stops further frames
        // until resetScanner resumes it.
        runOnUiThread(() -> {
            if (handlingScanResult) {
                return;
            }

            handlingScanResult = true;

            if (qrCodeAnalyzer != null) {
                qrCodeAnalyzer.pause();
            }

            processScannerResult(scannerResult);
        });
    }

    @Override
    public void OnQrCodeScanError(String errorMessage) {
        // Errors do not set the guard. The dialog's button runs resetScanner, which clears the
        // analyzer and resumes it.
        runOnUiThread(() -> {
            playBeep();
            vibrate();
            showQRErrorDialog(
                    errorMessage,
                    () -> resetScanner()
            );
        });
    }

    private void processScannerResult(ScannerResult scannerResult) {
        // Beep and vibration signal any decoded result, valid or not, before it is checked.
        playBeep();
        vibrate();

        if (scannerResult == null
                || !scannerResult.isSuccess()
                || scannerResult.getQrResult() == null) {
            // Uses the parser's own message when there is one; for a null result or a null message
            // it falls back to the generic text.
            String message = scannerResult != null && scannerResult.getMessage() != null
                    ? scannerResult.getMessage()
                    : "Invalid QR Code";

            showQRErrorDialog(
                    message,
                    () -> resetScanner()
            );
            return;
        }

        checkValidQRCodeData(scannerResult);
    }

    private void checkValidQRCodeData(ScannerResult scannerResult) {
        // The user type is checked before the token. Matching ignores case, so "super admin"
        // passes but "SuperAdmin" or "Admin " with a trailing space does not.
        String accountType = scannerResult.getQrResult().getUserType();
        String token = scannerResult.getQrResult().getToken();

        if (accountType == null || accountType.trim().isEmpty()) {
            showQRErrorDialog(
                    "Invalid Automation QR Code",
                    () -> resetScanner()
            );
            return;
        }

        boolean isAdmin = accountType.equalsIgnoreCase("Admin");

        boolean isSuperAdmin = accountType.equalsIgnoreCase("Super Admin");

        if (!isAdmin && !isSuperAdmin) {
            showQRErrorDialog(
                    "Invalid Automation QR Code",
                    () -> resetScanner()
            );
            return;
        }

        if (token == null || token.trim().isEmpty()) {
            showQRErrorDialog(
                    "Please re-scan QR Code and connect to server",
                    () -> resetScanner()
            );
            return;
        }
        // The token is saved before the server confirms it, exactly as scanned, and sent trimmed:
        // " abc " is stored as " abc " and sent as "abc". Every failure path after this point
        // overwrites it with an empty string.
        sharedPrefManager.setToken(token);
        verifyServer(token.trim());

    }

    private void verifyServer(String token) {
        // The device details go as one JSON string in the "deviceInfo" form field next to the
        // token.
        JSONObject deviceInfo = deviceInfoCollector.collectInfo().toJson();
        Map<String, String> postData = new HashMap<>();
        postData.put("token", token);
        postData.put("deviceInfo", deviceInfo.toString());

        // Both callbacks below hide this progress dialog before they show any result.
        dialog.showProgressDialog("Please wait", false);

        apiManager.connect_to_server("connect_to_server_using_qr_code_scan", postData, new ApiRequestSuperAdmin.ApiCallback() {

            @Override
            public void onSuccess(String response) {
                dialog.hideProgressDialog();
                // Passes on the trimmed token, so the fragment receives the value that was sent to
                // the server.
                handleServerResponse(response, token);
            }

            @Override
            public void onError(String error) {
                dialog.hideProgressDialog();
                // A failed request leaves no saved token behind.
                sharedPrefManager.setToken("");
                showQRErrorDialog(error, () -> resetScanner());
            }
        });
    }

    private void handleServerResponse(String response, String token) {
        try {
            JSONObject json = new JSONObject(response);
            // Only a status of exactly 1 counts as success. A missing or non-numeric status reads
            // as 0 and is treated as an error, with the server's message shown. The same message
            // is passed on to the fragment on success.
            int status = json.optInt("status", 0);
            String message = json.optString("message", "No message");

            if (status != 1) {
                sharedPrefManager.setToken("");
                showQRErrorDialog(message, () -> resetScanner());
                return;
            }

            JSONObject data = json.optJSONObject("data");

            if (data == null) {
                sharedPrefManager.setToken("");
                showQRErrorDialog("Server response data missing", () -> resetScanner());
                return;
            }

            // The admin pair is tested first, so a response with both admin_data and
            // super_admin_data is treated as Admin. has only checks that the key exists;
            // optJSONObject returns null when the value is not an object, hence the null checks
            // after it.
            if (data.has("admin_data") && data.has("connection_data")) {
                JSONObject admindata = data.optJSONObject("admin_data");
                JSONObject connectiondata = data.optJSONObject("connection_data");

                if (admindata == null) {
                    sharedPrefManager.setToken("");
                    showQRErrorDialog("Invalid Admin Data", () -> resetScanner());
                    return;
                }
                if (connectiondata == null) {
                    sharedPrefManager.setToken("");
                    showQRErrorDialog("Invalid Admin Server Connection Data", () -> resetScanner());
                    return;
                }
                // The server type is set before the fragment is created, so the fragment can read
                // it when it starts. A device state left from an earlier connection is cleared, so
                // it cannot answer this new request.
                GlobalServerConfig.setServerType(GlobalServerType.ADMIN);
                AppState.setAutomationDevice(null);
                setupAdminUserData(token, message, admindata, connectiondata);
                return;
            } else if (data.has("super_admin_data") && data.has("connection_data")) {
                JSONObject superadmindata = data.optJSONObject("super_admin_data");
                JSONObject connectiondata = data.optJSONObject("connection_data");

                if (superadmindata == null) {
                    sharedPrefManager.setToken("");
                    showQRErrorDialog("Invalid Super Admin data", () -> resetScanner());
                    return;
                }
                if (connectiondata == null) {
                    sharedPrefManager.setToken("");
                    showQRErrorDialog("Invalid Super Admin Server Connection Data", () -> resetScanner());
                    return;
                }
                GlobalServerConfig.setServerType(GlobalServerType.SUPER_ADMIN);
                AppState.setAutomationDevice(null);
                setupSuperAdminUserData(token, message, superadmindata, connectiondata);
                return;
            }

            // Reached when data holds neither an admin nor a super admin key paired with
            // connection_data.
            sharedPrefManager.setToken("");
            showQRErrorDialog("Invalid Server Response", () -> resetScanner());

        } catch (Exception e) {
            sharedPrefManager.setToken("");
            // Covers a body that is not valid JSON and any error thrown while the fragment is set
            // up. Without a message, the exception falls back to a generic text.
            showQRErrorDialog(e.getMessage() == null ? "Invalid Server Response " : e.getMessage(), () -> resetScanner());
        }
    }

    private void setupAdminUserData(String token, String message, JSONObject adminUserData, JSONObject connectionData) {
        // The scan guard stays set while the request fragment covers the still-bound camera, so the
        // same code is not verified again. When the fragment is popped, updateBackStackUI shows
        // the scanner again and resets it.
        constraintLayoutConnectedServer.setVisibility(View.GONE);
        fragmentContainerConnectedServer.setVisibility(View.VISIBLE);

        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        bundle.putString("message", message);
        if (adminUserData != null) {
            // Stored as JSON text, because a Bundle cannot hold a JSONObject directly.
            bundle.putString("adminUserData", adminUserData.toString());
        }
        if (connectionData != null) {
            bundle.putString("connectionData", connectionData.toString());
        }


        ConnectedServerRequestFragment fragment = new ConnectedServerRequestFragment();
        fragment.setArguments(bundle);

        // The back stack entry is what triggers updateBackStackUI, which keeps the scanner hidden
        // now and shows it again when the entry is popped. The four animations are enter and exit
        // for the push, then enter and exit for the pop.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right
                )
                .replace(R.id.fragmentContainerConnectedServer, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void setupSuperAdminUserData(String token, String message, JSONObject superAdminUserData, JSONObject connectionData) {
        constraintLayoutConnectedServer.setVisibility(View.GONE);
        fragmentContainerConnectedServer.setVisibility(View.VISIBLE);

        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        bundle.putString("message", message);
        if (superAdminUserData != null) {
            // Super admin data goes under the same "adminUserData" key as admin data. The fragment
            // reads one key for both, and tells the two apart from GlobalServerConfig.
            bundle.putString("adminUserData", superAdminUserData.toString());
        }
        if (connectionData != null) {
            bundle.putString("connectionData", connectionData.toString());
        }


        ConnectedServerRequestFragment fragment = new ConnectedServerRequestFragment();
        fragment.setArguments(bundle);

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right
                )
                .replace(R.id.fragmentContainerConnectedServer, fragment)
                .addToBackStack(null)
                .commit();

    }

    private void resetScanner() {
        // Clears the guard even before the camera is bound, when there is no analyzer yet to reset
        // or resume.
        handlingScanResult = false;
        if (qrCodeAnalyzer != null) {
            qrCodeAnalyzer.reset();
            qrCodeAnalyzer.resume();
        }
    }

    /**
     * Makes a new ToneGenerator on each call, which the delayed release below then frees.
     */
    private void playBeep() {
        // The beep plays at full volume and lasts 120 ms.
        ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 120);
        // Released once the beep is over, so repeated scans do not use up the audio resources.
        new Handler(Looper.getMainLooper()).postDelayed(toneGenerator::release, 200);
    }

    private void vibrate() {
        // Vibrates for 70 ms, using VibrationEffect from API 26 and the older call below that.
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(
                    VibrationEffect.createOneShot(
                            70,
                            VibrationEffect.DEFAULT_AMPLITUDE
                    )
            );
        } else {
            //noinspection deprecation
            vibrator.vibrate(70);
        }
    }

    private void showQRErrorDialog(String message, Runnable onAfterClose) {
        // A null or blank message is replaced by a generic text. The callback runs only when the
        // button is pressed, so scanning stays paused until the user dismisses the dialog. A null
        // callback leaves the guard as it is.
        dialog.showDialog(
                "Server Connection Result",
                message == null || message.trim().isEmpty()
                        ? "Something went wrong"
                        : message,
                getDrawable(R.drawable.logo),
                "Okey",
                v -> {
                    if (onAfterClose != null) {
                        onAfterClose.run();
                    }
                },
                null,
                null, null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resumes scanning on a return to the screen, unless a result is still being handled; its
        // dialog, or popping the request fragment, resets the scanner then.
        if (!handlingScanResult) {
            resetScanner();
        }

        if (camera != null) {
            // Reapplies the remembered torch state after the screen returns, so the torch matches
            // the icon left by toggleFlash.
            camera.getCameraControl().enableTorch(flashEnabled);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops frame analysis while the screen is hidden. The guard is not touched, so a result
        // being handled stays locked.
        if (qrCodeAnalyzer != null) {
            qrCodeAnalyzer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (cameraProvider != null) {
            // Unbinds first, so the analysis use case stops sending frames before the analyzer is
            // released and its executor shut down.
            cameraProvider.unbindAll();
        }

        if (qrCodeAnalyzer != null) {
            qrCodeAnalyzer.release();
        }

        if (cameraExecutor != null && !cameraExecutor.isShutdown()) {
            cameraExecutor.shutdown();
        }

        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
    }

    private void setupBackStack() {
        // Fires on every push or pop, so the layout and scan state follow the number of back stack
        // entries.
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateBackStackUI);
    }

    private void setupBackPressed() {
        // Bound to this activity's lifecycle. Back closes the request fragment first, and only
        // closes the screen when no fragment is stacked.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

                    getSupportFragmentManager().popBackStack();

                } else {
                    finish();
                }
            }
        });
    }

    private void updateBackStackUI() {
        // A stacked fragment keeps the scanner hidden. Once the stack is empty, the scanner shows
        // again and is reset, which clears the guard left set by a successful server response.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            constraintLayoutConnectedServer.setVisibility(View.GONE);
            fragmentContainerConnectedServer.setVisibility(View.VISIBLE);
        } else {
            constraintLayoutConnectedServer.setVisibility(View.VISIBLE);
            fragmentContainerConnectedServer.setVisibility(View.GONE);
            resetScanner();
        }
    }

}
