package com.fendabex.adiscope.util.nrest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fendabex.adiscope.core.CoreController;
import com.fendabex.adiscope.core.model.request.AnalyticData;
import com.fendabex.adiscope.core.model.request.AnalyticsReport;
import com.fendabex.adiscope.core.network.AdiscopeService;
import com.fendabex.adiscope.core.session.AdiscopeSession;
import com.fendabex.adiscope.model.UnitStatus;
import com.fendabex.adiscope.standin.AdApiServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** How an AdiscopeService method's annotations and arguments become the request that is sent. */
@RunWith(RobolectricTestRunner.class)
public class NRestTest {
    private AdiscopeService service;

    @Before
    public void pointAtTheStandIn() throws Exception {
        System.setProperty("adiscope.server", AdApiServer.start());
        service = AdiscopeSession.getAdiscopeServiceInstance();
        AdApiServer.requests.clear();
    }

    private static AdApiServer.Request sent() {
        return AdApiServer.requests.get(AdApiServer.requests.size() - 1);
    }

    @Test
    public void pathAndQueryParametersMakeTheUrl() throws Exception {
        service.getUnitInfo("U1", "NETWORK-V7", "NO", "dXNlcg%7CT", "a%20b").execute();
        AdApiServer.Request request = sent();
        assertEquals("GET", request.method);
        assertEquals("/v1/video/units/U1", request.path);
        assertEquals("version=NETWORK-V7&proxyMode=NO&userId=dXNlcg%7CT&rcp=a%20b", request.query);
        // a @Path("unitId") argument sets the userId header to the full user id of that unit
        assertEquals(CoreController.getInstance().getFullUserIdWithoutCallbackTag("U1"), request.headers.get("userid"));
    }

    @Test
    public void fieldsAreAFormBody() throws Exception {
        service.sessionInit("7", "u d", "ad", "20260101", "s&g", "pkg").execute();
        AdApiServer.Request request = sent();
        assertEquals("POST", request.method);
        assertEquals("mediaId=7&udid=u+d&adid=ad&timestamp=20260101&signature=s%26g&packageName=pkg", request.body);
        assertEquals("application/x-www-form-urlencoded", request.headers.get("content-type"));
        assertEquals(CoreController.getInstance().getFullUserIdWithoutCallbackTag(""), request.headers.get("userid"));
    }

    @Test
    public void aBodyIsSentAsJson() throws Exception {
        JSONObject params = new JSONObject().put("unitId", "U1");
        service.postAnalyticsReport(new AnalyticsReport(7, Collections.singletonList(new AnalyticData(5, "successInit", params)))).execute();
        AdApiServer.Request request = sent();
        assertEquals("{\"mediaId\":7,\"data\":[{\"time\":5,\"event\":\"successInit\",\"params\":{\"unitId\":\"U1\"}}]}", request.body);
        assertEquals("application/json; charset=UTF-8", request.headers.get("content-type"));
    }

    @Test
    public void aFailedAnswerKeepsItsTextAndNoBody() throws Exception {
        Response<UnitStatus> response = service.getVideoUnitStatus("U1", "7").execute();
        assertEquals(401, response.code());
        assertNull(response.body());
        assertEquals("{\"message\":\"no session\"}", response.errorBody());
    }
}
