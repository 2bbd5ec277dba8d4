package com.zalvonia.amarrechargebot;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zalvonia.amarrechargebot.api.ApiManagerSuperAdmin;
import com.zalvonia.amarrechargebot.api.ApiRequestSuperAdmin;
import com.zalvonia.amarrechargebot.helper.PremiumDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

/**
 * Checks the server for a newer build of this app, offers it in a dialog, downloads it to the
 * external cache with DownloadManager and opens the installer only if the downloaded APK is signed
 * like the installed app.
 */
public class AppUpdateManager {

    private final Activity activity;
    private BroadcastReceiver downloadReceiver;
    private long downloadId;
    private final ApiManagerSuperAdmin apiManager;
    private final PremiumDialog dialog;

    public AppUpdateManager(Activity activity) {
        this.activity = activity;
        this.apiManager = new ApiManagerSuperAdmin(activity);
        this.dialog = new PremiumDialog(activity);
    }


    public void checkUpdate() {

        Map<String, String> params = new HashMap<>();
        params.put("target_app", "Automation Bot App");


        apiManager.connect_to_server(
                "check_app_update",
                params,
                new ApiRequestSuperAdmin.ApiCallback() {

                    @Override
                    public void onSuccess(String response) {
                        // Server callbacks are posted to the main looper so the dialog and Toast
                        // are always created on the UI thread.
                        new Handler(Looper.getMainLooper()).post(() -> processUpdateResponse(response));
                    }

                    @Override
                    public void onError(String error) {
                        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(activity, "Update check failed: " + error, Toast.LENGTH_SHORT).show());
                    }
                }
        );


    }


    private void processUpdateResponse(String response) {

        try {
            JSONObject root = new JSONObject(response);

            // A missing status or any value other than 1 means no update, and the method returns
            // without showing anything.
            if (root.optInt("status", 0) != 1) return;

            // getJSONObject throws when "data" is absent. The catch below swallows it and no
            // dialog appears.
            JSONObject data = root.getJSONObject("data");

            int appUpdateId = data.optInt("id", 0);

            int latestVersion = data.optInt("version_code", 0);
            int isForce = data.optInt("is_force", 0);
            String appUrl = data.optString("apk_url", "");
            String packageName = data.optString("package_name", "");
            String appName = data.optString("update_title", "New Update Available");
            String changelog = data.optString("update_message", "");
            String versionName = data.optString("version_name", "");
            String apkSize = data.optString("apk_size", "");
            int minimumSdkVersion = data.optInt("sdk_version", 0);


            // If the version lookup fails this is 1, so any server version_code above 1 is
            // offered.
            int currentVersion = getCurrentVersionCode();

            // Offers the update only for a strictly higher version code, a non-empty URL and a
            // matching package name (case-insensitive). A failed name lookup gives "", which
            // matches only an empty package_name.
            if (latestVersion > currentVersion && !appUrl.isEmpty() && (getPackageName().equalsIgnoreCase(packageName))) {

                dialog.showUpdateDialog(
                        appName,
                        changelog,
                        isForce,
                        minimumSdkVersion,
                        apkSize,
                        latestVersion,
                        versionName,
                        new PremiumDialog.UpdateDialogListener() {

                            @Override
                            public void onUpdateClick() {
                                // appUpdateId is 0 when the server sent no id.
                                downloadAndInstallApk(appUrl, appUpdateId);

                            }

                            @Override
                            public void onLaterClick() {
                            }

                        }

                );

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private int getCurrentVersionCode() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 1;
        }
    }


    private String getPackageName() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).packageName;
        } catch (Exception e) {
            return "";
        }
    }


    private void downloadAndInstallApk(String appUrl, int appUpdateId) {

        try {
            // The file name is fixed, so an earlier attempt's file is deleted first. Otherwise the
            // existence check in installApk could pass for an old build.
            File apkFile = new File(activity.getExternalCacheDir(), "new_update_app.apk");

            if (apkFile.exists()) {
                apkFile.delete();
            }

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(appUrl));
            request.setTitle("App Update");
            request.setDescription("Downloading update...");
            request.setDestinationUri(Uri.fromFile(apkFile));
            request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
            );
            request.setAllowedOverMetered(true);
            request.setAllowedOverRoaming(true);

            DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // Only one download is tracked. A second call overwrites downloadId, and the earlier
            // download's completion is then ignored.
            downloadId = manager.enqueue(request);

            registerDownloadReceiver(apkFile);
            // The update is reported to the server once the download is enqueued, not after it
            // finishes or installs.
            updateUser(appUpdateId);


        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Download failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    private void registerDownloadReceiver(final File apkFile) {

        // A second press replaces the first download's receiver, which is unregistered first.
        safeUnregisterReceiver();
        downloadReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // ACTION_DOWNLOAD_COMPLETE arrives for every DownloadManager download, so anything
                // not matching our id is ignored.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                if (id == downloadId) {
                    // Unregistering before installing means a repeated broadcast cannot start a
                    // second install.
                    safeUnregisterReceiver();
                    installApk(apkFile);
                }
            }
        };

        ContextCompat.registerReceiver(
                activity,
                downloadReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                ContextCompat.RECEIVER_EXPORTED
        );
    }


    private void safeUnregisterReceiver() {

        // Unregistering a receiver twice throws, so the exception is ignored and the field is
        // cleared to make later calls no-ops.
        try {
            if (downloadReceiver != null) {
                activity.unregisterReceiver(downloadReceiver);
                downloadReceiver = null;
            }
        } catch (Exception ignored) {
        }
    }


    private void installApk(File apkFile) {

        // The completion broadcast can arrive without a usable file, in which case nothing is
        // installed.
        if (!apkFile.exists()) return;

        // A file not signed like the running app is deleted instead of being handed to the
        // installer.
        if (!hasMatchingSignature(apkFile)) {
            apkFile.delete();
            Toast.makeText(activity, "Update file could not be verified", Toast.LENGTH_SHORT).show();
            return;
        }

        // The authority must equal the FileProvider authority declared for this app, and the cache
        // directory must be one of its exposed paths, or this throws.
        Uri apkUri = FileProvider.getUriForFile(
                activity,
                activity.getPackageName() + ".provider",
                apkFile
        );

        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start as its own task, and READ_URI_PERMISSION lets it read
        // the content URI.
        install.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION
        );

        activity.startActivity(install);
    }


    private boolean hasMatchingSignature(File apkFile) {
        try {
            PackageManager pm = activity.getPackageManager();
            String path = apkFile.getAbsolutePath();
            PackageInfo archive;
            Signature[] archiveSigs;
            Signature[] installedSigs;

            // API 28+ reads signers through signingInfo. Older versions use the signatures array.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNING_CERTIFICATES);
                PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                if (archive == null || archive.signingInfo == null || installed.signingInfo == null) return false;
                archiveSigs = archive.signingInfo.getApkContentsSigners();
                installedSigs = installed.signingInfo.getApkContentsSigners();
            } else {
                archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
                PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
                if (archive == null) return false;
                archiveSigs = archive.signatures;
                installedSigs = installed.signatures;
            }

            // The archive must carry this app's own package name, not just a matching certificate.
            if (!activity.getPackageName().equals(archive.packageName)) return false;
            // An empty signer list is rejected so it can never equal an empty installed list.
            if (archiveSigs == null || installedSigs == null || archiveSigs.length == 0) return false;

            // Set comparison ignores order but requires exactly the same signers on both sides.
            // Any exception above counts as not matching.
            return new HashSet<>(Arrays.asList(archiveSigs)).equals(new HashSet<>(Arrays.asList(installedSigs)));
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Fire-and-forget: both success and failure of the count report are ignored.
     */
    private void updateUser(int appUpdateId) {

        Map<String, String> params = new HashMap<>();
        params.put("app_update_id", String.valueOf(appUpdateId));

        apiManager.connect_to_server(
                "update_user_count",
                params,
                new ApiRequestSuperAdmin.ApiCallback() {

                    @Override
                    public void onSuccess(String response) {
                    }

                    @Override
                    public void onError(String error) {
                    }
                }

        );
    }
}
