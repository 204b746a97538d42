package com.fendabex.adiscope.core.model2

/** Why an image for the inquiry could not be taken. */
enum class ErrorCode2 {
    INVALID_FORMAT,
    FILE_TOO_LARGE,
    RESIZE_FAILED,
    CONVERSION_FAILED,
    FILENAME_EXTRACTION_FAILED,
    UNKNOWN_ERROR,
}
