package com.brareno.member.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Helpers of the member screens' widgets.
 */
public final class PPWidgetUtil {

    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    private PPWidgetUtil() {
    }

    /**
     * Gives every text view under the view the SDK's font (the system font), keeping its style.
     */
    public static void setGlobalFont(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface current = textView.getTypeface();
            textView.setTypeface(Typeface.DEFAULT, current == null ? Typeface.NORMAL : current.getStyle());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setGlobalFont(group.getChildAt(i));
            }
        }
    }

    /**
     * The android: attribute of that name as text: a string resource is resolved, anything else
     * (e.g. a text size like "14sp") is given as written; null when the attribute is absent.
     */
    public static String getAttrString(Resources resources, AttributeSet attrs, String attrName) {
        if (attrs == null) {
            return null;
        }
        int resId = attrs.getAttributeResourceValue(ANDROID_NAMESPACE, attrName, 0);
        if (resId != 0 && "string".equals(resources.getResourceTypeName(resId))) {
            return resources.getString(resId);
        }
        return attrs.getAttributeValue(ANDROID_NAMESPACE, attrName);
    }

    /**
     * Hides the soft keyboard of that window; true when it was showing.
     */
    public static boolean isHideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return manager != null && manager.hideSoftInputFromWindow(windowToken, 0);
    }
}
