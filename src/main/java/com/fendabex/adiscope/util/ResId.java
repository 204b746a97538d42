package com.fendabex.adiscope.util;

import android.content.Context;

/** Resource ids looked up by name in the app's package (0 when there is none). */
public final class ResId {
    private ResId() {
    }

    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return get(context, name, "string");
    }

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return get(context, name, "color");
    }

    public static int getAnimationId(Context context, String name) {
        return get(context, name, "anim");
    }
}
