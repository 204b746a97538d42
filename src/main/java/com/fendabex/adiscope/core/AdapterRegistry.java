/*
 * Reports and checks the versions of the mediation adapters named in adapterNames.
 * getAdapterVersion first asks AdapterVersionReader for a stored version under "adapter.<name>".
 * If that is empty, it loads the adapter class through AdapterClassResolver and asks the instance.
 * The other methods call it for each listed name and swallow per-adapter exceptions, so one
 * missing adapter never stops a loop. The two JSON builders return an empty string if
 * serialisation throws.
 */
package com.fendabex.adiscope.core;

import android.content.Context;
import android.text.TextUtils;

import com.fendabex.adiscope.core.mediation.AdapterClassResolver;
import com.fendabex.adiscope.core.util.AdapterVersionReader;
import com.fendabex.adiscope.mediation.IMediationAdapter;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdapterRegistry {
    /**
     * Six fixed network names. HashSet iteration order is unspecified, so JSON key order and the
     * order of version checks do not follow the order written here.
     */
    public static final HashSet<String> adapterNames = new HashSet<>(Arrays.asList("admob", "chartboost", "max", "pangle", "vungle", "tnkpub"));

    public static void registerAdapterVersions() {
        // initVersions runs once before the loop. Each adapter's version then goes to
        // checkAdapterVersion, and an adapter whose lookup or check throws is skipped.
        VersionChecker.initVersions();
        for (String adapter : adapterNames) {
            try {
                VersionChecker.checkAdapterVersion(getAdapterVersion(adapter), adapter);
            } catch (Exception ignored) {
            }
        }
    }


    public static String getAdapterVersionsJson() {
        JSONObject versions = new JSONObject();
        for (String adapterName : adapterNames) {
            try {
                String version = getAdapterVersion(adapterName);
                // Adapters with no version found are left out of the object rather than stored
                // with an empty value.
                if (!TextUtils.isEmpty(version)) {
                    versions.put(adapterName, version);
                }
            } catch (Exception ignored) {
            }
        }

        String versionsJson = "";
        try {
            // toString(int) is declared to throw JSONException; it is caught so the method still
            // returns a string.
            versionsJson = versions.toString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return versionsJson;
    }

    public static Object loadAdapter(ClassLoader loader, String adapter) throws VersionChecker.VersionException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        String className = AdapterClassResolver.getAdapterClassName(adapter);
        // The instance is created before the version check, so a missing class or failing
        // constructor throws first. A VersionException from checkVersion propagates to the caller,
        // and the created instance is dropped.
        Object adapterInstance = loader.loadClass(className).newInstance();
        VersionChecker.checkVersion(getAdapterVersion(adapter), adapter);
        return adapterInstance;
    }

    public static String getAdapterVersion(String adapterName) {
        String searchName = adapterName;

        // the admanager adapter ships inside the admob adapter
        if (searchName.equals("admanager")) {
            searchName = "admob";
        }

        // Lower-cases the name after the alias swap, so a name "Foo" becomes the key
        // "adapter.foo".
        String adapterKey = "adapter." + searchName.toLowerCase();
        String version = AdapterVersionReader.INSTANCE.readVersion(adapterKey);
        if (!TextUtils.isEmpty(version)) {
            return version;
        }

        try {
            // Fallback when the reader has nothing: the adapter is instantiated by reflection and
            // asked for its version. Any failure (class absent, bad cast, constructor error) falls
            // through to the empty result.
            IMediationAdapter adapterInstance = (IMediationAdapter) AdapterRegistry.class.getClassLoader().loadClass(AdapterClassResolver.getAdapterClassName(searchName)).newInstance();
            return adapterInstance.getVersionName();
        } catch (Exception ignored) {
        }

        return "";
    }

    public static String getAdapterInfoJson(Context context) {
        JSONObject info = new JSONObject();
        for (String adapterName : adapterNames) {
            try {
                // Goes through loadAdapter, so an adapter that fails its version check is omitted,
                // like one that cannot be loaded.
                IMediationAdapter adapterInstance = (IMediationAdapter) loadAdapter(AdapterRegistry.class.getClassLoader(), adapterName);
                // Formats versionName(sdkVersion), e.g. "1.2(3.4)". When getBidderVersion is
                // non-empty it becomes "1.2(3.4), " followed by the bidder value.
                String version = String.format("%s(%s)", adapterInstance.getVersionName(), adapterInstance.getSdkVersion());
                String bidderVersion = adapterInstance.getBidderVersion(context);
                if (!TextUtils.isEmpty(bidderVersion)) {
                    version += ", " + bidderVersion;
                }
                info.put(adapterName, version);
            } catch (Exception ignored) {
            }
        }

        String infoJson = "";
        try {
            infoJson = info.toString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return infoJson;
    }

    /** The name AdiscopeSession calls getAdapterInfoJson by. */
    public static String getAllNetworkVersion(Context context) {
        return getAdapterInfoJson(context);
    }
}
