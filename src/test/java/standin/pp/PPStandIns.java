package standin.pp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the PP SDK talks to outside the app, for the start and the tests: the PP API stand-in
 * server, a Play Store stand-in whose install referrer service answers an organic install
 * (the device's Play Store, which Robolectric has not), and a gallery that answers a pick.
 */
public final class PPStandIns {

    public static final String REFERRER = "utm_source=google-play&utm_medium=organic";

    private static final String PLAY_STORE = "com.android.vending";
    private static final String REFERRER_ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
    private static final ComponentName REFERRER_SERVICE = new ComponentName(PLAY_STORE, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");

    private PPStandIns() {
    }

    /** Starts the PP API stand-in and puts the Play Store stand-in on the device. */
    public static PPApiStandIn start(Application application) throws IOException {
        installPlayStore(application);
        installGallery(application);
        return PPApiStandIn.start();
    }

    private static PPApiStandIn shared;

    /**
     * One PP API stand-in for all the test classes: the SDK keeps its state in static fields, which
     * outlive a test class (e.g. the referrer, posted once, goes to the server of the first class).
     */
    public static synchronized PPApiStandIn sharedServer() throws IOException {
        if (shared == null) {
            shared = PPApiStandIn.start();
        }
        return shared;
    }

    /** The SDK's config JSON pointing it at the stand-in (target_server LOCAL). */
    public static String config(PPApiStandIn server) {
        return "{\"target_server\":\"LOCAL\",\"develop_env_api_server_address\":\"" + server.address()
                + "\",\"develop_env_web_server_address\":\"" + server.address() + "\"}";
    }

    /** Puts the Play Store stand-in on the device (each Robolectric test has a new device). */
    public static void installPlayStore(Application application) {
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = PLAY_STORE;
        playStore.setLongVersionCode(83_000_000L);
        packageManager.installPackage(playStore);
        packageManager.addServiceIfNotPresent(REFERRER_SERVICE);
        packageManager.addIntentFilterForService(REFERRER_SERVICE, new IntentFilter(REFERRER_ACTION));

        long now = System.currentTimeMillis() / 1000;
        IGetInstallReferrerService.Stub service = new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", REFERRER);
                details.putLong("referrer_click_timestamp_seconds", now - 60);
                details.putLong("install_begin_timestamp_seconds", now - 30);
                details.putBoolean("google_play_instant", false);
                return details;
            }
        };
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(REFERRER_ACTION).setComponent(REFERRER_SERVICE), REFERRER_SERVICE, service);
    }

    /** Puts a gallery on the device: an app that answers a pick (ACTION_PICK). */
    public static void installGallery(Application application) {
        ComponentName gallery = new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.PickActivity");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(gallery, pick);
    }

    /** Lets the main looper and the SDK's background work run until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
