package com.fendabex.adiscope.core.network;

import com.fendabex.adiscope.core.model.AdEventInfo;
import com.fendabex.adiscope.core.model.request.AdEventCompleteRequest;
import com.fendabex.adiscope.core.model.request.AdEventValidationRequest;
import com.fendabex.adiscope.core.nrest.annotation.Body;
import com.fendabex.adiscope.core.nrest.annotation.POST;
import com.fendabex.adiscope.util.nrest.Executor;

/** The ad event (roulette) API. */
public interface AdEventService {
    @POST("/v1/roulette/validation")
    Executor<AdEventInfo> postRouletteValidation(@Body AdEventValidationRequest request);

    /** The path holds "rv-complete": Executor sends it with the ad event's own authorization. */
    @POST("/v1/roulette/rv-complete")
    Executor<AdEventInfo> postAdEventRVComplete(@Body AdEventCompleteRequest request);
}
