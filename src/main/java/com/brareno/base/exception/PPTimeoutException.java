/*
 * Timeout error with the fixed code 100 and message "Timeout".
 */
package com.brareno.base.exception;

import java.io.Serializable;

public class PPTimeoutException extends PPException implements Serializable {

    private static final int PP_ERROR_CODE_TIMEOUT = 100;

    public PPTimeoutException() {
        super(PP_ERROR_CODE_TIMEOUT, "Timeout");
    }

}
