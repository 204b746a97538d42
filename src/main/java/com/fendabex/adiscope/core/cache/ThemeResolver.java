package com.fendabex.adiscope.core.cache;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.fendabex.adiscope.util.ResId;

import java.util.Locale;

/**
 * The offerwall's colours and drawables for the theme the unit asks for: a resource is named
 * "nps_theme_" + theme type + suffix (for example nps_theme_default_title_color). A colour that is
 * not there is black, a drawable that is not there is 0.
 */
public final class ThemeResolver {
    private static final String DEFAULT_THEME = "default";
    private static String themeType = DEFAULT_THEME;

    private ThemeResolver() {
    }

    public static void setThemeType(String type) {
        themeType = TextUtils.isEmpty(type) ? DEFAULT_THEME : type.toLowerCase(Locale.ROOT);
    }

    private static String name(String suffix) {
        return "nps_theme_" + themeType + suffix;
    }

    public static int getColor(Context context, String suffix) {
        int id = ResId.getColorId(context, name(suffix));
        return id == 0 ? Color.BLACK : ContextCompat.getColor(context, id);
    }

    public static int getThemedColor(Context context, String suffix) {
        return getColor(context, suffix);
    }

    public static int getDrawableResId(Context context, String suffix) {
        return ResId.getDrawableId(context, name(suffix));
    }

    public static int getDrawableId(Context context, String suffix) {
        return getDrawableResId(context, suffix);
    }

    public static int getThemedDrawableId(Context context, String suffix) {
        return getDrawableResId(context, suffix);
    }

    public static int getThemeBackgroundColor(Context context) {
        return getColor(context, "_bg_color");
    }

    public static int getHighlightColor(Context context) {
        return getColor(context, "_highlight_color");
    }

    public static int getAccentColor(Context context) {
        return getColor(context, "_accent_color");
    }

    public static int getTextColor(Context context) {
        return getColor(context, "_text_color");
    }

    public static int getButtonBackground(Context context) {
        return getDrawableResId(context, "_btn_bg");
    }

    public static int getButtonBackgroundId(Context context) {
        return getButtonBackground(context);
    }
}
