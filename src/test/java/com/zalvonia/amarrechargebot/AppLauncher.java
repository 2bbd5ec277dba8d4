package com.zalvonia.amarrechargebot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a phone would, with Robolectric as the host and the stub backend running: the
 * launcher activity from the manifest, the permissions it asks for granted, the activities and
 * services it starts created in turn, and the main looper run for launch.seconds (20) seconds.
 * Each screen that shows is printed (activity or dialog, visible texts) and saved as a PNG in
 * target/screens. Run: mvn -q test -Dtest=AppLauncher
 */
public class AppLauncher extends AppTestBase {

    private final File screens = new File("target/screens");
    private int shown;

    @Test
    public void run() throws Exception {
        screens.mkdirs();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity current = launch(launcher);
        Dialog lastDialog = null;
        ShadowActivity.PermissionsRequest answered = null;

        long seconds = Long.getLong("launch.seconds", 20);
        for (long ms = 0; ms < seconds * 1000; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

            ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                grant(current, request);
            }
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                Class<? extends Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, next).create().startCommand(0, 1);
                System.out.println("Service started: " + type.getSimpleName());
            }
            while ((next = shadowOf(current).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    current = launch(next);
                    lastDialog = null;
                    answered = null;
                }
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
                lastDialog = dialog;
                show("Dialog over " + current.getClass().getSimpleName(), dialog.getWindow().getDecorView());
            }
        }
    }

    private Activity launch(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        Activity activity = launch(type, intent).get();
        show(type.getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    /** The user taps Allow on the system's permission screen. */
    private static void grant(Activity activity, ShadowActivity.PermissionsRequest request) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        answerPermissions(activity, request, PackageManager.PERMISSION_GRANTED);
        System.out.println("Permissions granted: " + String.join(", ", request.requestedPermissions));
    }

    private void show(String title, View root) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("=== Screen " + (++shown) + ": " + title);
        for (String text : texts) System.out.println("    " + text.replace("\n", " / "));

        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(screens, String.format("%02d-%s.png", shown, title.replace(' ', '_')));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("    saved " + png.getPath());
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
