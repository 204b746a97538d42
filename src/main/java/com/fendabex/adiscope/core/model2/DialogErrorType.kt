package com.fendabex.adiscope.core.model2

/** The errors an error dialog of the V2 offerwall tells. */
enum class DialogErrorType {
    SERVER_ERROR,
    UNKNOWN_ERROR,
    EXCEEDED_PERIOD,
    TEMPORARY_SUSPEND,
    ALREADY_JOIN,
    NO_JOIN_HISTORY,
    NOT_ELIGIBLE_PARTICIPATION,
    CLOSED_CAMPAIGN,
    OVERCAPACITY_FILE,
    INVALID_FILE_FORMAT,
    FILE_REGISTRATION_ERROR,
}
