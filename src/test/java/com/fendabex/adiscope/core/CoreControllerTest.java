package com.fendabex.adiscope.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.ads.AdSdkStart.settle;

import android.app.Activity;
import android.os.Looper;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.model.UnitStatus;
import com.fendabex.adiscope.standin.AdApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.ads.AdSdkStart;

/** The ad SDK's start and unit status as Unity calls them on CoreController, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CoreControllerTest {
    private final List<Boolean> initialized = new ArrayList<>();
    private Activity unity;

    @Before
    public void start() throws Exception {
        unity = AdSdkStart.unity();
    }

    private boolean initialize(String mediaId, String secret) throws InterruptedException {
        CoreController.getInstance().initialize4(unity, mediaId, secret, initialized::add);
        settle(() -> !initialized.isEmpty());
        return initialized.get(0);
    }

    @Test
    public void initializeStartsTheSession() throws Exception {
        assertTrue(initialize("1001", "media-secret"));
        assertTrue(CoreController.getInstance().isInitialized());
        assertEquals("success", CoreController.getInstance().getStatusMessage());
    }

    @Test
    public void initializeFailsWhileTheAdApiCannotBeReached() throws Exception {
        System.setProperty("adiscope.server", "http://127.0.0.1:9");
        assertFalse(initialize("1001", "media-secret"));
        assertEquals("Session Init Fail", CoreController.getInstance().getStatusMessage());
    }

    @Test
    public void fetchUnitStatusAnswersTheUnitsStatus() throws Exception {
        assertTrue(initialize("1001", "media-secret"));
        List<Object[]> results = new ArrayList<>();
        CoreController.getInstance().fetchUnitStatus("RV_OFF", (error, status) -> results.add(new Object[] {error, status}));
        settle(() -> !results.isEmpty());
        assertNull(results.get(0)[0]);
        UnitStatus status = (UnitStatus) results.get(0)[1];
        assertTrue(status.isLive());
        assertFalse(status.isActive());
    }

    @Test
    public void fetchUnitStatusWithoutAUnitIdAnswersInvalidRequest() throws Exception {
        assertTrue(initialize("1001", "media-secret"));
        List<AdiscopeError> results = new ArrayList<>();
        CoreController.getInstance().fetchUnitStatus("", (error, status) -> results.add(error));
        settle(() -> !results.isEmpty());
        assertEquals(AdiscopeError.INVALID_REQUEST, results.get(0));
    }

    @Test
    public void aSessionTheServerRefusesReportsFalse() throws Exception {
        assertFalse(initialize("", "media-secret"));
        assertFalse(CoreController.getInstance().isInitialized());
        assertEquals("Session Init Fail", CoreController.getInstance().getStatusMessage());
    }

    @Test
    public void fetchUnitStatusBeforeInitializeAnswersNothing() throws Exception {
        List<AdiscopeError> results = new ArrayList<>();
        CoreController.getInstance().fetchUnitStatus("RV_MAIN", (error, status) -> results.add(error));
        int requests = AdApiServer.requests.size();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        assertEquals(requests, AdApiServer.requests.size());
    }
}
