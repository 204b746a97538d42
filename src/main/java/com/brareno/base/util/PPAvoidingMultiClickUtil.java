/*
 * Holds one static, mutable flag that any code can read and set.
 */
package com.brareno.base.util;

public class PPAvoidingMultiClickUtil {
    public static boolean uploadButtonDisableForCustomCenter = false;
}
