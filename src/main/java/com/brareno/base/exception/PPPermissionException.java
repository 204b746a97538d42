/*
 * Reports denied permissions with code 900 and message "Permission denied", and extends the JSON
 * value with a permissions array built from the names captured at construction.
 */
package com.brareno.base.exception;

import com.google.gson.JsonObject;
import com.brareno.base.manager.PPGsonManager;

import java.io.Serializable;
import java.util.List;

public class PPPermissionException extends PPException implements Serializable {

    private static final int PP_ERROR_CODE_PERMISSION = 900;

    private final String[] mPermission;

    public PPPermissionException(List<String> permissions) {
        super(PP_ERROR_CODE_PERMISSION, "Permission denied");
        // The list is copied into a new array here, so later changes to the caller's list do not
        // reach the exception.
        mPermission = permissions.toArray(new String[0]);
    }

    @Override
    public JsonObject getErrorValue() {
        JsonObject value = super.getErrorValue();
        // Because getMessage calls getErrorValue, the permissions array also appears in the JSON
        // message text.
        value.add("permissions", PPGsonManager.getInstance().toJsonTree(mPermission));
        return value;
    }

    public String[] getPermission() {
        return mPermission;
    }

}
