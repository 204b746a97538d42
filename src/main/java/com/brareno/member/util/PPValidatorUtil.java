package com.brareno.member.util;

import android.text.TextUtils;
import android.util.Patterns;

import com.brareno.member.api.model.MemberAttribute;

/**
 * Checks what a member types before it is sent: an email address, or a password of 8 to 16
 * characters with letters and digits.
 */
public final class PPValidatorUtil {

    private static final int PASSWORD_MIN_LENGTH = 8;
    private static final int PASSWORD_MAX_LENGTH = 16;

    private PPValidatorUtil() {
    }

    public static boolean isValidMemberAttrFormat(MemberAttribute attribute, String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        switch (attribute) {
            case EMAIL:
                return Patterns.EMAIL_ADDRESS.matcher(value).matches();
            case PASSWORD:
                return value.length() >= PASSWORD_MIN_LENGTH && value.length() <= PASSWORD_MAX_LENGTH
                        && value.matches(".*[A-Za-z].*") && value.matches(".*[0-9].*");
            default:
                return true;
        }
    }
}
