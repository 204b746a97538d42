/*
 * Loads development settings (server mode, log mode, media id, secret key and package name) from
 * an external content provider into one static DevInfo. It does so only after the provider's
 * signing certificate matches a fixed SHA-256 digest. initDevMode must run first; until it
 * succeeds, every getter falls back to false or an empty string.
 */
package com.fendabex.adiscope.core.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.security.MessageDigest;

public class DevUtils {

    /**
     * Holds one row read from the provider. The Boolean fields are boxed and are unboxed by the
     * getters that return them.
     */
    static class DevInfo {
        Boolean devMode;
        Boolean devLogMode;
        String mediaId;
        String secretKey;
        String packageName;

        public DevInfo(Boolean devMode, Boolean devLogMode, String mediaId, String secretKey, String packageName) {
            this.devMode = devMode;
            this.devLogMode = devLogMode;
            this.mediaId = mediaId;
            this.secretKey = secretKey;
            this.packageName = packageName;
        }
    }

    private static final String devServerModeFilename = "adiscopesdk_dev_server.txt";
    private static final String devInitSettingFileName = "adiscopesdk_dev_init_info";
    private static final String extensionTxt = ".txt";
    /**
     * Stays null until initDevMode reads a row. It is only replaced, never cleared, so a later
     * failed read keeps the earlier values.
     */
    private static DevInfo devInfo = null;

    public static boolean checkDevServerInitSetting(Context context) {
        // Allow setting via provider URI only
        if (!verifyProviderSignature(context)) return false;
        // The signature check above runs on every call, so a provider that no longer matches makes
        // this return false even when devInfo was filled earlier. The media id, secret key and
        // package name must all be non-empty.
        if(devInfo != null) {
            if(
                    !TextUtils.isEmpty(devInfo.mediaId)
                    && !TextUtils.isEmpty(devInfo.secretKey)
                    && !TextUtils.isEmpty(devInfo.packageName)
            ) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkDevServerModeSetting() {
        boolean result = false;

        // Returns the stored flag directly; result only supplies false when nothing has been
        // loaded.
        if(devInfo != null) return devInfo.devMode;

        return result;
    }

    public static String getMedia() {
        String mediaId = "";
        if (devInfo != null && !TextUtils.isEmpty(devInfo.mediaId)) {
            mediaId = devInfo.mediaId;
        }
        return mediaId;
    }

    public static String getPackageName() {
        String pkgName = "";
        if (devInfo != null && !TextUtils.isEmpty(devInfo.packageName)) {
            pkgName = devInfo.packageName;
        }
        return pkgName;
    }

    public static String getSecretKey() {
        String secretKey = "";
        if (devInfo != null && !TextUtils.isEmpty(devInfo.secretKey)) {
            secretKey = devInfo.secretKey;
        }
        return secretKey;
    }

    // Query external ContentProvider to obtain dev/media configuration
    private static final String PROVIDER_AUTHORITY = "com.fendabex.adiscope.sampleapp.provider";
    // Expected SHA-256 of the signing certificate (uppercase hex without separators)
    private static final String EXPECTED_SHA256 = "F709BB90B6519820D9C147BBB272F5EB93811C53BD24E0ECEC6A5E70B4A4ABFF";


    /**
     * Reads only the first row of the provider's cursor. A missing provider, a signature mismatch,
     * a null cursor or any exception leaves devInfo unchanged. The cursor is closed in finally
     * even when a column read throws.
     */
    public static void initDevMode(Context context) {
        try {
            if (!verifyProviderSignature(context)) return;
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = Uri.parse("content://" + PROVIDER_AUTHORITY);
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    // On an empty cursor the reads below throw, and the outer catch absorbs the
                    // exception, leaving devInfo as it was.
                    cursor.moveToFirst();
                    // Columns are looked up by name. An integer value of 1 means on, and any other
                    // value means off.
                    boolean isDevServerMode = (cursor.getInt(cursor.getColumnIndex("isDevServerMode")) == 1);
                    boolean isDevLogMode = (cursor.getInt(cursor.getColumnIndex("isDevLogMode")) == 1);
                    String mediaId = cursor.getString(cursor.getColumnIndex("mediaId"));
                    String secretKey = cursor.getString(cursor.getColumnIndex("secretKey"));
                    String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                    devInfo = new DevInfo(isDevServerMode, isDevLogMode, mediaId, secretKey, packageName);
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception ignored) {}
    }

    public static boolean isDevLogMode() {
        if (devInfo != null) {
            return devInfo.devLogMode;
        }
        return false;
    }

    public static boolean isDevMode() {
        if (devInfo != null) {
            return devInfo.devMode;
        }
        return false;
    }

    /**
     * Formats each digest byte as two uppercase hex digits, so a 32-byte SHA-256 digest gives a
     * 64-character string. It returns an empty string if the digest cannot be computed.
     */
    private static String sha256Hex(byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] dig = md.digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : dig) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Finds which installed package owns the provider authority, then compares the SHA-256 of that
     * package's first signing certificate with the expected digest, ignoring case. Any failed
     * lookup, missing signer list or exception gives false.
     */
    private static boolean verifyProviderSignature(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ProviderInfo pi = pm.resolveContentProvider(PROVIDER_AUTHORITY, 0);
            if (pi == null) return false;
            String pkg = pi.packageName;
            // Android P added SigningInfo and GET_SIGNING_CERTIFICATES; older releases only offer
            // the deprecated signatures array.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // use SigningInfo on P+
                PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES);
                SigningInfo si = info.signingInfo;
                if (si == null) return false;
                // Only the first signer returned is compared, so a package with several signers
                // passes when that first one matches.
                Signature[] sigs = si.getApkContentsSigners();
                if (sigs == null || sigs.length == 0) return false;
                String sha = sha256Hex(sigs[0].toByteArray());
                return EXPECTED_SHA256.equalsIgnoreCase(sha);
            } else {
                // fallback for older versions
                @SuppressWarnings("deprecation")
                PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
                @SuppressWarnings("deprecation")
                Signature[] sigs = info.signatures;
                if (sigs == null || sigs.length == 0) return false;
                String sha = sha256Hex(sigs[0].toByteArray());
                return EXPECTED_SHA256.equalsIgnoreCase(sha);
            }
        } catch (Exception e) {
            return false;
        }
    }
}
