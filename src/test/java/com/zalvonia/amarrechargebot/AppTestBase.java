/*
 * Gives each test class a running backend process and resets the app's process-wide state between
 * tests. The backend is started once and shared by every test in the JVM. Activities launched
 * through launch are recorded and then torn down in resetProcessState, together with singletons,
 * LiveData values and the process lifecycle. The static helpers let a test play the other clients
 * that talk to the backend, and drive the main looper while background work finishes.
 */
package com.zalvonia.amarrechargebot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;

import com.zalvonia.amarrechargebot.helper.AppState;
import com.zalvonia.amarrechargebot.helper.GlobalServerConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against the stub backend (started once per JVM, outside Robolectric's sandbox)
 * and clears the app's process-wide state afterwards, as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Owner tokens the tests connect with; the backend reports SUPER_ADMIN_TOKEN's owner as Super
     * Admin and ADMIN_TOKEN's as Admin.
     */
    public static final String SUPER_ADMIN_TOKEN = "SA-7f3c9a21-super";
    public static final String ADMIN_TOKEN = "AD-52e81b07-admin";

    /**
     * JUnit runs this once per test class, so the port check below lets later classes reuse the
     * process that the first class started.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        // If anything already accepts connections on local port 443, it is taken to be the backend
        // from an earlier class and nothing is started.
        try (Socket ignored = new Socket("127.0.0.1", 443)) {
            return;
        } catch (Exception notRunning) {
            // Its own JVM, away from the TLS provider Robolectric installs in this one.
            Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "-cp", System.getProperty("java.class.path"), "BackendStub")
                    .redirectErrorStream(true).redirectOutput(new File("target/stub/backend.log")).start();
            // The hook ends the backend with this JVM, so the next JVM finds the port closed and
            // starts its own.
            Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
            // Polls the port every 100 ms for up to 20 s; if it never opens, the method still
            // returns without an error.
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                try (Socket ignored = new Socket("127.0.0.1", 443)) {
                    return;
                } catch (Exception starting) {
                    Thread.sleep(100);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The condition is checked before anything else, so one that already holds returns at once
        // without idling the looper.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each round, so a condition still false after 20 s
            // fails the test with this message.
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            // Runs the tasks that background threads posted to the main thread, such as network
            // callbacks that update views or LiveData.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Sleeping gives worker threads time to progress between rounds, because idling
                // only runs work that is already queued.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The user's answer to the system's permission screen, handed back the way Android does. */
    public static void answerPermissions(Activity activity, ShadowActivity.PermissionsRequest request, int result) {
        // Every requested permission gets the same answer; for example, two permissions and
        // PERMISSION_GRANTED give {GRANTED, GRANTED}.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // The names and results go into the same intent extras that the framework uses to deliver
        // a permission result.
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Calls the framework's hidden entry point, so the activity's onRequestPermissionsResult
        // and any registered result callbacks run as they would on a device.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data));
        // Idling runs whatever the permission callbacks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A call to the stub as another client makes it: the admin panel, or a second phone. */
    public static JSONObject backend(String path, String form) throws Exception {
        // Always a POST; path may carry a query string, and form must already be URL-encoded
        // because it is written as is.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://backend.example" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws on an error status here, so a refused request fails the test
        // instead of returning JSON.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The admin panel answers the latest connection request of the owner with this token. */
    public static void answerRequest(String token, String status) throws Exception {
        // Token and status go into the query unencoded, so they must not contain characters such
        // as & or =; the body is empty.
        backend("/operator?token=" + token + "&status=" + status, "");
    }

    /** A connection request from a phone, answered by the admin panel, as the QR flow leaves it. */
    public static void connectDevice(String token, String status) throws Exception {
        // This JSON is URL-encoded below because it is sent as one form field.
        String info = "{\"device_id\":\"robolectric-device\",\"manufacturer\":\"Robolectric\",\"model\":\"Phone\"}";
        backend("/Amar_Recharge_Admin/index.php?type=connect_to_server_using_qr_code_scan",
                "token=" + token + "&deviceInfo=" + URLEncoder.encode(info, "UTF-8"));
        // The answer goes to the owner's latest request, so the request has to be sent first, as
        // it is here.
        answerRequest(token, status);
    }

    /**
     * Every controller from launch, in launch order, so that resetProcessState can tear each one
     * down.
     */
    private final List<ActivityController<?>> launched = new ArrayList<>();

    /**
     * Android creates the manifest's content providers when the process starts; Robolectric leaves
     * that out. Among them are ProcessLifecycleOwner's initializer (MyApp's foreground events) and
     * Picasso's.
     */
    @Before
    public void installContentProviders() throws Exception {
        // GET_PROVIDERS fills info.providers with the providers declared in the app's manifest.
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        for (ProviderInfo provider : info.providers) {
            // Passing the ProviderInfo gives each provider its authority and metadata, so
            // initializers that read metadata find their entries.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    /** Creates, starts and resumes the activity as Android would; it is destroyed after the test. */
    public <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // The controller is recorded before setup, so an activity whose setup throws is still torn
        // down after the test.
        launched.add(controller);
        // setup takes the activity through create, start, post-create, resume and visible, in that
        // order.
        return controller.setup();
    }

    /** Launches the activity that the given one last started. */
    public <T extends Activity> T launchNext(Activity from, Class<T> type) {
        // Each call removes the intent it returns from the activity's queue of started intents.
        Intent next = shadowOf(from).getNextStartedActivity();
        // The system's own screens, such as the permission request, name no component.
        while (next != null && next.getComponent() == null) {
            // Skips intents without a component; if the activity started no component intent, next
            // ends up null and this method cannot return.
            next = shadowOf(from).getNextStartedActivity();
        }
        // Fails unless the intent names exactly the expected class.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Launched through launch, so this activity is also destroyed after the test.
        return launch(type, next).get();
    }

    /**
     * The order matters: activities go first, then the process lifecycle, then singletons and
     * shared values, and a final idle delivers what those resets posted.
     */
    @After
    public void resetProcessState() throws Exception {
        for (ActivityController<?> controller : launched) {
            try {
                // Pause, stop and destroy match the order Android uses; a controller that is
                // already finished throws, and the catch ignores it.
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished or destroyed by the test itself
            }
        }
        // The process leaves the foreground, and the next test's MyApp is the only observer.
        LifecycleRegistry registry = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // Moving the registry to CREATED sends ON_PAUSE and ON_STOP to the observers still
        // attached, MyApp among them.
        registry.setCurrentState(Lifecycle.State.CREATED);
        // This MyApp instance is removed because each test gets a new Application, which registers
        // itself again.
        registry.removeObserver((MyApp) RuntimeEnvironment.getApplication());
        // The counters are ProcessLifecycleOwner's private fields; getDeclaredField throws if the
        // library does not have one of these names.
        Object owner = ProcessLifecycleOwner.get();
        for (String field : new String[]{"startedCounter", "resumedCounter", "pauseSent", "stopSent"}) {
            Field f = owner.getClass().getDeclaredField(field);
            f.setAccessible(true);
            // Counts become 0 and the sent flags become true, so the owner acts as in a process
            // with no started activity, and the next activity's start reports the foreground
            // again.
            if (f.getType() == int.class) f.setInt(owner, 0); else f.setBoolean(owner, true);
        }
        // These classes cache their instance in a static field; nulling it makes the next
        // getInstance build a new one with the next test's context.
        for (String name : new String[]{
                "helper.SharedPrefManager", "mr_data_sync_system.core.SyncManager",
                "mr_data_sync_system.event.EventCenter", "mr_data_sync_system.cache.MemoryCache",
                "room_database.SmsRoomDatabase"}) {
            setStatic(Class.forName("com.zalvonia.amarrechargebot." + name), "instance", null);
        }
        // The empty string is the value the next test starts from.
        setStatic(Class.forName("com.zalvonia.amarrechargebot.fragments.ServerMessageFragment"), "USER_TYPE", "");
        // Without this, AppInitializer would keep the previous test's initialized components, and
        // the next test's startup would not run them again.
        setStatic(AppInitializer.class, "sInstance", null);
        // The LiveData values are cleared on the main thread, where Robolectric runs the test, so
        // setValue may be used.
        GlobalServerConfig.clear();
        ((MutableLiveData<?>) AppState.getAutomationDeviceData()).setValue(null);
        ((MutableLiveData<?>) AppState.getAutomationServerOwnerData()).setValue(null);
        // A null list clears the payment methods that an earlier sync left.
        AppState.setPaymentMethodList(null);
        // Delivers the LiveData changes and other tasks posted during the reset before the next
        // test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets a static field, private ones included; a static final field makes field.set throw.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
