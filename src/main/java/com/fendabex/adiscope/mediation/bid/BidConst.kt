/*
 * Groups string constants in a companion object, so callers read them as BidConst.RESULT and so on
 * without ever creating a BidConst instance.
 */
package com.fendabex.adiscope.mediation.bid

class BidConst {

    companion object {
        /**
         * Each const val is inlined into calling code at compile time, so a changed value only
         * takes effect in modules recompiled against it.
         */
        const val RESULT = "result"
        const val SIZE = "size"
        const val FORMAT = "format"
        const val PLACEMENT = "placement"
        const val NETWORK_NAME = "networkName"

        const val NETWORK_PLACEMENT = "networkPlacement"
        const val REVENUE = "revenue"
        const val REVENUE_PRECISION = "revenuePrecision"
        const val CREATIVE_ID = "creativeId"

        const val AD_REVIEW_CREATIVE_ID = "adReviewCreativeId"
        const val INITIALIZED_TIME = "initializedTime"
        const val NETWORK_TIME = "networkTime"

        /**
         * From here on most values are lowercase snake_case starting with bid_, but AD_UNIT_ID
         * keeps camelCase, so each string must be copied exactly.
         */
        const val BID_SET_APS = "bid_set_aps"
        const val AD_UNIT_ID = "adUnitId"
        const val BID_PLACEMENT_ID = "bid_placement_id"
        const val BID_NETWORK_STATUS = "bid_network_status"
        const val BID_NETWORK_ID = "bid_network_id"
        const val BID_NETWORK_NAME = "bid_network_name"
        const val BID_NETWORK_INSTANCE_ID = "bid_network_instance_id"
        const val BID_NETWORK_INSTANCE_NAME = "bid_network_instance_name"
        const val BID_NETWORK_PLACEMENT_ID = "bid_network_placement_id"
        const val BID_NETWORK_FORMAT = "bid_network_format"
        const val BID_NETWORK_REVENUE = "bid_network_revenue"
        const val BID_NETWORK_REVENUE_PRECISION = "bid_network_revenue_precision"
        const val BID_NETWORK_LATENCY = "bid_network_latency"
        const val BID_NETWORK_AD_UNIT_ID = "bid_network_ad_unit_id"
        const val BID_NETWORK_CREATIVE_ID = "bid_network_creative_id"
        const val BID_NETWORK_ERROR_MESSAGE = "bid_network_error_message"
        const val BID_NETWORK_ERROR_CODE = "bid_network_error_code"
        const val BID_NETWORK_RESPONSE_ID = "bid_network_response_id"
        /**
         * Like its neighbors, this name is the upper-case form of its value:
         * bid_request_latency_millis becomes BID_REQUEST_LATENCY_MILLIS.
         */
        const val BID_REQUEST_LATENCY_MILLIS = "bid_request_latency_millis"
    }
}
