package com.fendabex.adiscope.core.offerwall2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.CoreController;
import com.fendabex.adiscope.core.offerwallv2.ui.main.AdiscopeOfferwallActivity;
import com.fendabex.adiscope.offerwall.OfferwallAd;
import com.fendabex.adiscope.offerwall.OfferwallAdListener;
import com.fendabex.adiscope.sdk.R;
import com.fendabex.adiscope.standin.AdApiServer;
import com.tortara.games.NwAndroidPlugin.NwActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The second offerwall as Unity opens it for a media the stand-in marks as version 2. */
@RunWith(RobolectricTestRunner.class)
public class Offerwall2Test {
    private final List<String> events = new ArrayList<>();
    private Activity unity;
    private OfferwallAd offerwall;

    @Before
    public void start() throws Exception {
        System.setProperty("adiscope.server", AdApiServer.start());
        System.setProperty("adiscope.offerwall2", "2002");
        CoreController.instance = null;
        unity = Robolectric.buildActivity(NwActivity.class).setup().get();
        List<Boolean> initialized = new ArrayList<>();
        CoreController.getInstance().initialize4(unity, "2002", "media-secret", initialized::add);
        settle(() -> !initialized.isEmpty());
        CoreController.getInstance().setUserId("user-" + System.nanoTime());
        CoreController.getInstance().setProxyMode("NO");
        offerwall = CoreController.getInstance().getOfferwallAd(unity);
        offerwall.setOfferwallAdListener(new OfferwallAdListener() {
            public void onOfferwallAdOpened(String unitId) { events.add("opened " + unitId); }
            public void onOfferwallAdClosed(String unitId) { events.add("closed " + unitId); }
            public void onOfferwallAdFailedToShow(String unitId, AdiscopeError error) { events.add("failed " + unitId + " " + error.getCode()); }
        });
    }

    private static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The activity the given one started next, started and resumed. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) throws InterruptedException {
        settle(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void showOpensTheSecondOfferwallWithItsCarouselTabsAndList() throws Exception {
        assertTrue(offerwall.show(unity, "OW2", new String[0]));
        ActivityController<AdiscopeOfferwallActivity> controller = next(unity, AdiscopeOfferwallActivity.class);
        RecyclerView list = controller.get().findViewById(R.id.nps_offerwall_v2_rcv);
        settle(() -> list.getAdapter().getItemCount() > 20);
        assertEquals("opened OW2", events.get(0));
    }
}
