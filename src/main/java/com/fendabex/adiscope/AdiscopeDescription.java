/*
 * Holds the message texts for ad loading and show outcomes as public static strings, and builds
 * two formatted detail messages from runtime values. Texts that end in " : " act as prefixes: the
 * caller appends a detail after the separator. getNetworkDescription always yields both labelled
 * parts, using the word null where an input is missing.
 */
package com.fendabex.adiscope;

import android.text.TextUtils;

public class AdiscopeDescription {
    /**
     * General failure texts for network, server setting, ID and internal problems.
     */
    public static String NETWORK_NOT_FOUND = "Not Found Adiscope Network Adapter";
    public static String NETWORK_TIME_OUT = "Network Time out";
    public static String SERVER_SETTING_ERROR = "Server settings are incorrect";
    public static String INVALID_ADID = "ADID value is invalid";
    public static String INTERNAL_ERROR = "Internal error";

    /**
     * Outcome texts for load requests, covering not ready, duplicate or overlapping requests, time
     * limits, no fill and invalid input.
     */
    public static String LOAD_FAILED = "Ad wasn't ready";
    public static String ALREADY_LOADING = "Load api called while performing an load process";
    public static String ALREADY_LOADING_LOAD = "Request are Duplicated(Preload while Loading)";
    public static String ALREADY_LOADING_PRELOAD = "Request are Duplicated(Load while PreLoading)";
    public static String TIME_OUT = "time_out";
    public static String TIME_LIMIT = "It was time-limited";
    public static String NO_FILL = "no more to ads show";
    public static String NOT_EXIST_IDFA = "IDFA value is invalid";
    public static String INVALID_REQUEST = "The request is invalid";
    public static String NO_MORE_ITEM = "No More Items To Load";
    public static String NETWORK_ERROR = "There is a network problem";
    public static String INITIALIZE_ERROR = "mediaId/mediaSecret must be valid";
    public static String GOOGLE_FAMILY_ERROR = "It is not available because of Google Family Policy";
    public static String MEDIATION_ERROR = "3rd party mediation network error";

    /**
     * Prefixes for exception messages; the exception detail is expected to follow the trailing
     * separator.
     */
    public static String ADISCOPE_LOAD_EXCEPTION = "Adiscope Load Exception : ";
    public static String ADISCOPE_MULTI_PRELOAD_EXCEPTION = "Adiscope Multi Preload Exception : ";
    public static String ADISCOPE_SHOW_EXCEPTION = "Adiscope Show Exception : ";

    /**
     * Texts for a show request made when no usable loaded item exists.
     */
    public static String NOT_LOADED_TO_SHOW = "Show called before load";
    public static String NOT_LOADED_ITEM = "not loaded item or expired loaded item";
    public static String SHOW_CALLED_BEFORE_LOAD = "Show called before load";

    /**
     * Texts for failed or empty responses while fetching unit, media and preload information; the
     * ones ending in " : " take a detail after them.
     */
    public static String NETWORK_LOAD_PLACEMENT_EMPTY = "network load placement empty";
    public static String BID_REQUEST_BODY_EMPTY = "bid list empty";
    public static String UNIT_INFO_INACTIVE = "UnitInfo Inactive";
    public static String UNIT_INFO_FAILURE = "UnitInfo response failure : ";
    public static String UNIT_INFO_IS_NOT_LIVE = "UnitInfo is not live";
    public static String UNIT_INFO_CLIENT_ERROR = "UnitInfo client error";
    public static String UNIT_INFO_SERVER_ERROR = "UnitInfo server error";
    public static String MEDIA_INFO_FAILURE = "MediaInfo response onFailure : ";
    public static String MEDIA_INFO_BODY_EMPTY = "MediaInfo body empty";
    public static String MEDIA_INFO_CLIENT_ERROR = "MediaInfo client error";
    public static String MEDIA_INFO_SERVER_ERROR = "MediaInfo server error";
    public static String NETWORK_INITIALIZATION_FAILED = "network initialization failed : ";
    public static String PRELOAD_UNIT_INFO_FAILURE = "MediaInfo/Preload UnitInfo response onFailure : ";
    public static String PRELOAD_UNIT_INFO_BODY_EMPTY = "MediaInfo/Preload UnitInfo body empty";
    public static String PRELOAD_UNIT_INFO_CLIENT_ERROR = "MediaInfo/Preload UnitInfo client error";
    public static String PRELOAD_UNIT_INFO_SERVER_ERROR = "MediaInfo/Preload UnitInfo server error";

    /**
     * Failure texts tied to specific mediation networks; the first is a prefix for a zone id.
     */
    public static String ADCOLONY_LOAD_FAILED = "adcolony onRequestNotFilled zone id : ";
    public static String TAPJOY_NOT_AVAILABLE = "TapJoy Content Not Available";
    public static String TAPJOY_NOT_READY_CONTENT = "TapJoy Content Not Ready Content";
    public static String IRONSOURCE_LOAD_FAILED = "IronSource Video Load Fail";

    /**
     * Labels a client timeout value, for example 3000 gives "clientTimeout : 3000"; the unit is
     * whatever the caller passes.
     */
    public static String getTimeOutDescription(int time){
        return "clientTimeout : " + time;
    }

    /**
     * Joins message and code into one line, for example ("timeout", "-1") gives "Error Message :
     * timeout, errorCode : -1" and (null, "") gives "Error Message : null, errorCode : null".
     */
    public static String getNetworkDescription(String errorMessage, String errorCode){
        String description = "";

        // TextUtils.isEmpty is true for both null and "", so either case prints the literal null.
        if(!TextUtils.isEmpty(errorMessage)){
            description = "Error Message : " + errorMessage;
        }else{
            description = "Error Message : null";
        }

        // The code part is appended with += after the message part, so the message always comes
        // first.
        if(!TextUtils.isEmpty(errorCode)){
            description += ", errorCode : " + errorCode;
        }else{
            description += ", errorCode : null";
        }

        return description;
    }
}
