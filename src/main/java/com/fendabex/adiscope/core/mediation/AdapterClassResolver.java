/*
 * Maps a short mediation network key to the fully qualified class name of its adapter, and returns
 * an empty string for any key it does not know.
 */
package com.fendabex.adiscope.core.mediation;

public abstract class AdapterClassResolver {

    public static String getAdapterClassName(String adapter) {
        // A switch on a null string throws NullPointerException, so callers must pass a non-null
        // key. Matching is case-sensitive, and both "admob" and "admanager" resolve into the admob
        // package.
        switch (adapter) {
            case "max":
                return "com.fendabex.adiscope.adapter.max.MaxAdapter";
            case "pangle":
                return "com.fendabex.adiscope.adapter.pangle.PangleAdapter";
            case "vungle":
                return "com.fendabex.adiscope.adapter.vungle.VungleAdapter";
            case "chartboost":
                return "com.fendabex.adiscope.adapter.chartboost.ChartboostAdapter";
            case "tnkpub":
                return "com.fendabex.adiscope.adapter.tnkpub.TnkPubAdapter";
            case "admob":
                return "com.fendabex.adiscope.adapter.admob.AdMobAdapter";
            case "admanager":
                return "com.fendabex.adiscope.adapter.admob.AdmanagerAdapter";
            default:
                return "";
        }
    }
}
