package com.brareno.base.exception;

import java.io.Serializable;

/**
 * The user or the SDK cancelled the work before it finished.
 */
public class PPCancelException extends PPException implements Serializable {

    private static final int PP_ERROR_CODE_CANCEL = 500;

    public PPCancelException() {
        this("Cancel");
    }

    public PPCancelException(String errorMsg) {
        super(PP_ERROR_CODE_CANCEL, errorMsg);
    }
}
