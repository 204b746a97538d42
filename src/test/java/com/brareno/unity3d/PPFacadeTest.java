package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static standin.pp.PPStandIns.await;


import com.brareno.PPConfig;
import com.brareno.PPSdk;
import com.brareno.app.PPApp;
import com.brareno.base.exception.PPInitException;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.network.PPNetwork;
import com.brareno.network.PPNetworkConfig;
import com.brareno.network.model.PPApiServer;
import com.brareno.referrer.PPReferrer;
import com.tortara.games.NwAndroidPlugin.NwActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import standin.pp.PPApiStandIn;
import standin.pp.PPStandIns;
import standin.pp.PPStandIns.Proxy;

/**
 * The PP SDK's start jobs as Unity calls them through PPFacade, against the PP API stand-in. The SDK
 * keeps its state in static fields, which outlive a Robolectric test, so one stand-in serves the
 * test classes and every test first applies the same config.
 */
@RunWith(RobolectricTestRunner.class)
public class PPFacadeTest {

    private static PPApiStandIn server;

    private NwActivity unity;
    private PPFacade facade;

    @Before
    public void start() throws Exception {
        unity = Robolectric.buildActivity(NwActivity.class).setup().get();
        server = PPStandIns.startSdk(unity);
        facade = new PPFacade();
    }

    @Test
    public void initializeValidatesShowsTheServerAndPostsTheReferrer() {
        // the start's own toast and referrer first; then the device is as newly installed
        await(() -> PPReferrer.haveEverSaved() && ShadowToast.shownToastCount() > 0);
        ShadowToast.reset();
        PPDataCacheManager.remove("pp_referrer_timestamp");
        int before = server.received().size();

        facade.setProperties(PPStandIns.config(server));
        facade.initialize(unity);

        await(() -> PPReferrer.haveEverSaved() && "P+ SDK Environment : LOCAL".equals(ShadowToast.getTextOfLatestToast()));
        PPApiStandIn.Request referrer = server.received().subList(before, server.received().size()).stream()
                .filter(r -> r.path.equals("/referrer/save")).findFirst().orElseThrow(AssertionError::new);
        assertEquals("POST", referrer.method);
        assertEquals(PPStandIns.REFERRER, referrer.params.get("referrer"));
        assertEquals("1001", referrer.params.get("app_id"));
    }

    @Test
    public void udidIsTheDevicesIdAndAnEmptyKeyFails() {
        PPStandIns.sameDevice(); // the device's own udid, not a test's new device

        String udid = facade.getInfoFromDevice("udid");
        assertEquals(40, udid.length());
        assertEquals(PPSdk.Device().getUdid(), udid);
        try {
            facade.getInfoFromDevice("");
            fail();
        } catch (PPInitException e) {
            assertEquals("itemKey must required.", e.getErrorMsg());
        }
    }

    @Test
    public void applicationLanguageIsSetAndPosted() {
        int before = server.received().size();

        facade.setApplicationLanguage("ko");
        assertEquals("ko", facade.getApplicationLanguage());
        facade.setApplicationLanguage("en");
        assertEquals("en", facade.getApplicationLanguage());

        // both are posted, each on its own background task, so in either order
        await(() -> postedLanguages(before).equals(List.of("en", "ko")));
    }

    private static List<String> postedLanguages(int from) {
        List<PPApiStandIn.Request> received = server.received();
        return received.subList(from, received.size()).stream().filter(r -> r.path.equals("/members/profile/language/update"))
                .map(r -> r.params.get("language")).filter(language -> language != null).sorted().collect(Collectors.toList());
    }

    @Test
    public void countryComesFromTheServerThroughTheProxy() throws Exception {
        Proxy proxy = new Proxy();

        facade.getCountry(proxy);

        proxy.await();
        PPApiStandIn.Request asked = server.received().stream().filter(r -> r.path.equals("/device/country_cd"))
                .reduce((a, b) -> b).orElseThrow(AssertionError::new);
        assertEquals("GET", asked.method);
        String language = asked.headers.get("accept-language");
        JSONObject answer = new JSONObject(proxy.get(0));
        assertEquals(0, answer.getInt("response_code"));
        assertEquals(language.substring(language.indexOf('-') + 1).toUpperCase(), answer.getString("value"));
    }

    @Test
    public void theResponseEnvelopeDecidesSuccessOrError() throws Exception {
        Proxy ok = new Proxy();
        Proxy refused = new Proxy();
        Proxy missing = new Proxy();

        facade.request("/members/profile/language/update", "{\"language\":\"en\"}", "POST", true, "", ok);
        facade.request("/members/profile/language/update", "{}", "POST", true, "", refused);
        facade.request("/no/such/path", "{}", "GET", false, "", missing);

        assertEquals(0, new JSONObject(ok.await()).getInt("response_code"));
        assertTrue(new JSONObject(ok.await()).getBoolean("value"));
        // a result code other than "000" is the API error (300) with the server's code and message
        assertTrue(refused.await().startsWith("error "));
        JSONObject apiError = refused.json();
        assertEquals(300, apiError.getInt("response_code"));
        assertEquals("121", apiError.getJSONObject("value").getString("result_code"));
        assertEquals("language must be a two-letter code", apiError.getJSONObject("value").getString("result_msg"));
        // an HTTP error status is the network error (200)
        assertTrue(missing.await().startsWith("error "));
        assertEquals(200, missing.json().getInt("response_code"));
    }

    @Test
    public void configJsonTypesReachTheConfigBuilders() {
        String address = server.address();
        // the server by its index, the app id as a string, small numbers (JSON Integers) where longs are kept
        new PPConfig.Builder(unity).setConfigJsonString("{\"target_server\":5,\"develop_env_api_server_address\":\"127.0.0.2:1\","
                + "\"develop_env_web_server_address\":\"127.0.0.2:2\",\"app_id\":\"2002\",\"request_timeout\":5000,"
                + "\"cloud_project_number\":123}").build().apply();
        assertEquals(5000L, PPNetworkConfig.getRequestTimeout());
        assertEquals(Long.valueOf(123L), PPApp.getCloudProjectNumber());
        assertSame(PPApiServer.LOCAL, PPNetwork.getApiServer());
        assertEquals("127.0.0.2:1", PPApiServer.LOCAL.getAddress());
        assertEquals("127.0.0.2:2", PPApiServer.LOCAL.getWebAddress());
        assertEquals(2002L, PPApp.getAppId());

        // the server by its name, the app id as a number
        new PPConfig.Builder(unity).setConfigJsonString("{\"target_server\":\"LOCAL\",\"develop_env_api_server_address\":\"" + address
                + "\",\"develop_env_web_server_address\":\"" + address + "\",\"app_id\":1001,\"request_timeout\":10000}").build().apply();
        assertSame(PPApiServer.LOCAL, PPNetwork.getApiServer());
        assertEquals(address, PPApiServer.LOCAL.getAddress());
        assertEquals(1001L, PPApp.getAppId());
    }

}
