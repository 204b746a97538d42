package standin.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.fendabex.adiscope.core.CoreController;
import com.fendabex.adiscope.standin.AdApiServer;
import com.tortara.games.NwAndroidPlugin.NwActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The start the ad SDK's tests share: the ad API stand-in, the Unity activity, the SDK started as Unity starts it;
 * and, for the start too, the device's part in a campaign: the app it advertises, installed.
 */
public final class AdSdkStart {
    private AdSdkStart() {
    }

    /** Starts the ad API stand-in and points the SDK at it, drops the SDK an earlier test started, and starts the Unity activity. */
    public static Activity unity() throws IOException {
        System.setProperty("adiscope.server", AdApiServer.start());
        CoreController.instance = null;
        return Robolectric.buildActivity(NwActivity.class).setup().get();
    }

    /** The Unity activity, with the SDK started for the media (initialize4, waited for) and the user set. */
    public static Activity initialized(String mediaId, String userId) throws IOException, InterruptedException {
        Activity unity = unity();
        List<Boolean> initialized = new ArrayList<>();
        CoreController.getInstance().initialize4(unity, mediaId, "media-secret", initialized::add);
        settle(() -> !initialized.isEmpty());
        CoreController.getInstance().setUserId(userId);
        return unity;
    }

    /**
     * Runs the main looper while background work goes on, the app's clock passing 100 ms a round, until done
     * (10 s at most), so the SDK's time limits (the networks' start-up, 10 s; a load, 30 s) come due.
     */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The activity the given one started next, started and resumed. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) throws InterruptedException {
        settle(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The user installs the app a campaign advertises (from its landing page): an app with a launcher activity. */
    public static void installApp(Application application, String packageName) {
        ComponentName launcher = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(launcher, main);
    }
}
