/*
 * Checks the version strings of ad network libraries in two separate ways. checkVersion compares a
 * version against a hard-coded minimum for each known name and throws VersionException when it is
 * older or cannot be parsed. checkAdapterVersion compares a version for exact string equality with
 * the static versions map and only logs an error on a mismatch. The map is filled by initVersions,
 * so checkAdapterVersion logs nothing until initVersions has run.
 */
package com.fendabex.adiscope.core;

import android.text.TextUtils;

import com.fendabex.adiscope.core.device.Logger2;

import java.util.HashMap;
import java.util.Map;

public abstract class VersionChecker {

    /**
     * Raw shared static map from network name to the exact expected version string; it stays empty
     * until initVersions runs, and only checkAdapterVersion reads it.
     */
    static Map versions = new HashMap();
    public static void initVersions() {
        // The isEmpty guard makes repeated calls no-ops, so the entries are written only once.
        if (!versions.isEmpty()) return;
        versions.put("admob", "24.8.0.0");
        versions.put("chartboost", "9.11.0.0");
        versions.put("max", "13.5.1.0");
        versions.put("pangle", "7.8.5.2.0");
        versions.put("vungle", "7.6.3.0");
        versions.put("tnkpub", "7.25.03.0");
    }
    /**
     * Throws a checked VersionException both for a known name whose version is too old or
     * unparsable and for any name that is not listed in the switch.
     */
    public static void checkVersion(String version, String adapterName) throws VersionException {

        boolean isSupported = false;
        // Switching on a null String throws NullPointerException, so adapterName must be non-null;
        // "admanager" shares the admob minimum.
        switch (adapterName) {
            case "admanager":
            case "admob":
                isSupported = isAdmobSupported(version);
                break;
            case "chartboost":
                isSupported = isChartboostSupported(version);
                break;
            case "vungle":
                isSupported = isVungleSupported(version);
                break;
            case "tnkpub":
                isSupported = isTnkpubSupported(version);
                break;
            case "max":
                isSupported = isMaxSupported(version);
                break;
            case "pangle":
                isSupported = isPangleSupported(version);
                break;
            default:
                isSupported = false;
                break;
        }

        if (!isSupported) {
            throw new VersionException(buildErrorMessage(version, adapterName));
        }
    }


    private static String buildErrorMessage(String version, String failLibrary) {
        return failLibrary + ":" + version + " is invalid version Please check the version!";
    }

    // Returns true when currentVersion is equal to or newer than requiredVersion.
    private static boolean isVersionAtLeast(String currentVersion, String requiredVersion) {
        if (currentVersion == null) return false;

        // Any non-numeric part makes Integer.parseInt throw, which is caught below and reported as
        // unsupported.
        try {
            // 1. 전처리: -snapshot 또는 -alpha 이후 제거
            int snapshotIndex = currentVersion.indexOf("-snapshot");
            // The suffix is cut only when the index is above zero, so "9.0.0-snapshot" becomes
            // "9.0.0" but a string that starts with "-snapshot" is left as it is.
            if (snapshotIndex > 0) {
                currentVersion = currentVersion.substring(0, snapshotIndex);
            }

            int alphaIndex = currentVersion.indexOf("-alpha");
            if (alphaIndex > 0) {
                currentVersion = currentVersion.substring(0, alphaIndex);
            }

            // 2. "." 기준으로 버전 분리
            String[] currentParts = currentVersion.split("\\.");
            String[] requiredParts = requiredVersion.split("\\.");

            int maxLength = Math.max(currentParts.length, requiredParts.length);

            for (int i = 0; i < maxLength; i++) {
                int currentPart = (i < currentParts.length) ? Integer.parseInt(currentParts[i]) : 0;
                int requiredPart = (i < requiredParts.length) ? Integer.parseInt(requiredParts[i]) : 0;

                if (currentPart < requiredPart) {
                    return false;
                } else if (currentPart > requiredPart) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        // Reached only when every part is equal, so an exact match counts as supported.
        return true;
    }


    private static boolean isAdmobSupported(String version) {
        return isVersionAtLeast(version, "19.4.0.2");
    }

    private static boolean isMaxSupported(String version) {
        return isVersionAtLeast(version, "9.14.9.0");
    }

    private static boolean isPangleSupported(String version) {
        return isVersionAtLeast(version, "4.6.0.3.0");
    }

    private static boolean isChartboostSupported(String version) {
        return isVersionAtLeast(version, "8.2.9.0");
    }

    private static boolean isVungleSupported(String version) {
        return isVersionAtLeast(version, "6.8.0.2");
    }


    private static boolean isTnkpubSupported(String version) {
        return isVersionAtLeast(version, "7.23.00.0");
    }

    /**
     * Never throws; on a mismatch it only logs which adapter version to install.
     */
    public static void checkAdapterVersion(String version, String name){
         // Stays "" for names not in the switch; it becomes null when the map has no entry for the
         // name, for example before initVersions has run.
         String shouldVersion = "";
        switch (name) {
            case "admanager":
            case "admob":
                shouldVersion = (String)versions.get("admob");
                break;
            case "chartboost":
                shouldVersion = (String)versions.get("chartboost");
                break;
            case "vungle":
                shouldVersion = (String)versions.get("vungle");
                break;
            case "tnkpub":
                shouldVersion = (String)versions.get("tnkpub");
                break;
            case "max":
                shouldVersion = (String)versions.get("max");
                break;
            case "pangle":
                shouldVersion = (String)versions.get("pangle");
                break;
            default:break;
        }

        if(shouldVersion != null && shouldVersion.equals(version)){
            return;
        }

        // TextUtils.isEmpty is true for both null and "", so unknown names and an empty map
        // produce no log.
        if(!TextUtils.isEmpty(shouldVersion)){
            Logger2.error("[Adiscope Error]\nPlease install "+name+ " Adapter "+shouldVersion);
        }
    }

    /**
     * Checked exception, so callers of checkVersion must handle or declare it.
     */
    public static class VersionException extends Exception {
        public VersionException(String msg) {
            super(msg);
        }
    }

}
