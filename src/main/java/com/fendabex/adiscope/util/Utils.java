/*
 * Static helpers shared across the SDK: dp/sp conversion, one private preferences file named
 * "adiscope" holding long, string and string-set values, browser launching, and device and app
 * facts. getUserAgent builds a UserAgent once from the other getters (locale, country, installer,
 * package versions, Unity meta-data, MediaDrm device id) and keeps it in a static field.
 * getPrimaryLocale, getPrimaryCountry, getInstallerName and getNson cache in the same way, so
 * later calls ignore their Context and return the first result. The remaining methods format
 * numbers, validate emails and check foreground state and day changes.
 */
package com.fendabex.adiscope.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.MediaDrm;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.Toast;

import com.fendabex.adiscope.core.device.Logger2;
import com.fendabex.adiscope.core.model.UserAgent;
import com.fendabex.adiscope.core.util.AdapterVersionReader;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Lazily filled caches with no reset path; each getter treats null as not yet computed, so a
     * source that returns null is queried again on the next call.
     */
    private static Nson nson;
    private static String primaryLocale;
    private static String primaryCountry;
    private static UserAgent userAgent;
    private static String installerName;

    public static String getSdkVersion() {
        return AdapterVersionReader.INSTANCE.readVersion("adiscopeCore");
    }

    /**
     * Scheme UUID handed to MediaDrm by generateUserAgent to read the device unique id property.
     */
    private static final UUID WIDEVINE_UUID = new UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L);
    /**
     * The cast truncates toward zero rather than rounding: 1.5 dp at density 2.625 gives 3.9375,
     * returned as 3.
     */
    public static int convertDpToPixel(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int convertSpToPixel(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns the integer part before the first dot: "12.5" gives 12, while "12" (no dot) and ".5"
     * (dot at index 0) both give 0. Null input or a non-numeric prefix such as "abc.1" throws
     * inside the try, is printed and also yields 0.
     */
    public static int convertStringToInt(String convert) {
        try {
            int index = convert.indexOf(".");
            return index > 0 ? Integer.parseInt(convert.substring(0, index)) : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * A missing key reads as 0, so a stored 0 and an absent key cannot be told apart.
     */
    public static long loadLong(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("adiscope", Context.MODE_PRIVATE);
        return sp.getLong(key, 0);
    }

    /**
     * apply queues the disk write and returns at once; saveLong uses commit instead, which blocks
     * until the write finishes.
     */
    public static void saveLongAsync(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences("adiscope", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void saveLong(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences("adiscope", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * A missing key reads as the empty string.
     */
    public static String loadString(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("adiscope", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static void saveStringAsync(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("adiscope", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void saveString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("adiscope", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A missing key yields a new empty LinkedHashSet; for a stored key the preferences' own set
     * instance comes back, which must not be modified in place, so callers should copy it before
     * changing and saving.
     */
    public static Set<String> loadStringSet(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("adiscope", Context.MODE_PRIVATE);
        return sp.getStringSet(key, new LinkedHashSet<String>());
    }

    public static void saveStringSetAsync(Context context, String key, Set<String> value) {
        SharedPreferences sp = context.getSharedPreferences("adiscope", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(key, value);
        editor.apply();
    }

    public static void removeAsync(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("adiscope", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context start the intent. Returns true once
     * started; when no app handles the link a short toast from the "nps_browser_not_found" string
     * resource is shown, and any other failure is only logged, both returning false.
     */
    public static boolean openUrl(Context context, String link) {
        try {
            Logger2.info("openUrl:" + link);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(link));
            context.startActivity(intent);

            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(ResId.getStringId(context, "nps_browser_not_found")), Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
            Logger2.error("Error in openUrl : " + e);
        }
        return false;
    }


    /**
     * Reached only through getUserAgent. The Unity fields pass true, so they stay null when the
     * meta-data key is missing, unlike the public getters, which fall back to the SDK version. The
     * device id is null whenever MediaDrm fails.
     */
    private static UserAgent generateUserAgent(Context context) {
        UserAgent userAgent = new UserAgent();
        userAgent.setOs("android");
        userAgent.setOsVersion(Build.VERSION.RELEASE);
        userAgent.setSdkVersion(getSdkVersion());
        userAgent.setModel(Build.MODEL);
        userAgent.setLocale(getPrimaryLocale(context));
        userAgent.setLocation(getPrimaryCountry(context));
        userAgent.setInstallerName(getInstallerName(context));
        userAgent.setPackageName(Utils.getPackageName(context));
        userAgent.setVersionCode(getVersionCode(context));
        userAgent.setVersionName(getVersionName(context));
        userAgent.setMinSdkVersion(getMinSdkVersion(context));
        userAgent.setTargetSdkVersion(getTargetSdkVersion(context));

        String unitySdkVersion = getUnitySdkVersion(context, true);
        userAgent.setUnityVersion(unitySdkVersion);
        String unityRuntimeVersion = getUnityRuntimeVersion(context, true);
        userAgent.setUnityRuntimeVersion(unityRuntimeVersion);
        userAgent.setWidevineId(getWideVineId(WIDEVINE_UUID));

        return userAgent;
    }

    /**
     * With useSdkVersionForDefaultValue true the default is null, with false it is
     * getSdkVersion(). An app without a meta-data bundle makes metaData null, and the resulting
     * exception is caught and returns the same default.
     */
    private static String getUnityRuntimeVersion(Context context, boolean useSdkVersionForDefaultValue) {
        try {
            String UNITY_RUNTIME_VERSION = "unity_runtime_version";
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData.getString(UNITY_RUNTIME_VERSION, useSdkVersionForDefaultValue ? null : getSdkVersion());
        } catch (Exception e) {
            return useSdkVersionForDefaultValue ? null : getSdkVersion();
        }
    }

    /**
     * Same lookup and defaults as getUnityRuntimeVersion, for the "adiscope_unity_sdk_version"
     * meta-data key.
     */
    private static String getUnitySdkVersion(Context context, boolean useSdkVersionForDefaultValue) {
        try {
            String ADISCOPE_UNITY_SDK_VERSION = "adiscope_unity_sdk_version";
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData.getString(ADISCOPE_UNITY_SDK_VERSION, useSdkVersionForDefaultValue ? null : getSdkVersion());
        } catch (Exception e) {
            return useSdkVersionForDefaultValue ? null : getSdkVersion();
        }
    }

    /**
     * Built on the first call from that call's Context and reused for the life of the process.
     */
    public static UserAgent getUserAgent(Context context) {
        if (userAgent == null) userAgent = generateUserAgent(context);
        return userAgent;
    }

    public static Nson getNson() {
        if (nson == null) {
            nson = new Nson();
        }
        return nson;
    }

    /**
     * A null bundle gives an empty map. Values are read with getString, so a key holding a
     * non-String value maps to null.
     */
    public static Map<String, String> toStringMap(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        if (bundle == null) {
            return map;
        }
        for (String key : bundle.keySet()) {
            map.put(key, bundle.getString(key));
        }
        return map;
    }

    public static boolean emailValidate(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        Pattern pattern = Pattern.compile(EMAIL_REGEX, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.find();
    }

    private static final String EMAIL_REGEX = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$";

    public static String getPackageName(Context context) {
        if (context == null) {
            return "";
        }
        return context.getPackageName();
    }

    /**
     * Returns "0" when the package lookup fails.
     */
    public static String getVersionCode(Context context) {
        String appVersion;
        int version = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        appVersion = String.valueOf(version);

        return appVersion;
    }

    /**
     * Returns "" when the lookup fails, but a manifest without a versionName still returns null.
     */
    public static String getVersionName(Context context) {
        String appVersionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionName = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersionName;
    }

    /**
     * First entry of the configuration's locale list, e.g. "en_US", cached on first call so later
     * locale changes are not seen; an empty list caches "".
     */
    public static String getPrimaryLocale(Context context) {
        if (primaryLocale == null) {
            LocaleList locales = context.getResources().getConfiguration().getLocales();
            if (locales != null && locales.size() > 0) {
                primaryLocale = locales.get(0).toString();
            } else {
                primaryLocale = "";
            }
        }
        return primaryLocale;
    }

    /**
     * Country part of that same first locale, e.g. "US" for en_US, cached the same way; a locale
     * without a country gives "".
     */
    public static String getPrimaryCountry(Context context) {
        if (primaryCountry == null) {
            LocaleList locales = context.getResources().getConfiguration().getLocales();
            if (locales != null && locales.size() > 0) {
                primaryCountry = locales.get(0).getCountry();
            } else {
                primaryCountry = "";
            }
        }
        return primaryCountry;
    }

    /**
     * A null from the package manager, as when no installer is recorded, is left uncached and
     * queried again next time; a thrown error caches the literal "error" permanently.
     */
    public static String getInstallerName(Context context) {
        if (installerName == null) {
            try {
                installerName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            } catch (Throwable t) {
                Logger2.error("getInstallerName fail : " + t);
                installerName = "error";
            }
        }
        return installerName;
    }

    /**
     * Public variant: a missing key or failed lookup returns getSdkVersion() instead of null.
     */
    public static String getUnityRuntimeVersion(Context context) {
        return getUnityRuntimeVersion(context, false);
    }

    public static String getUnitySdkVersion(Context context) {
        return getUnitySdkVersion(context, false);
    }

    /**
     * Reads the device unique id bytes and returns them as Base64 without line breaks; any
     * exception, such as an unsupported scheme, returns null. The finally block releases the
     * MediaDrm on both the success and failure paths.
     */
    private static String getWideVineId(UUID uuid) {
        MediaDrm mMediaDrm = null;
        try {
            mMediaDrm = new MediaDrm(uuid);
            byte[] wideVineId = mMediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            return Base64.encodeToString(wideVineId, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        } finally {
            if (mMediaDrm != null) {
                mMediaDrm.release();
            }
        }
    }

    /**
     * Returns the manifest value as a string, or "0" when the Context or its ApplicationInfo is
     * null; getTargetSdkVersion follows the same rules.
     */
    public static String getMinSdkVersion(Context context) {
        int result = 0;
        ApplicationInfo info = null;
        if (context != null) {
            info = context.getApplicationInfo();
        }

        if (info != null) {
            result = info.minSdkVersion;
        }
        return String.valueOf(result);
    }

    public static String getTargetSdkVersion(Context context) {
        int result = 0;
        ApplicationInfo info = null;
        if (context != null) {
            info = context.getApplicationInfo();
        }

        if (info != null) {
            result = info.targetSdkVersion;
        }
        return String.valueOf(result);
    }

    /**
     * Inserts a dot three digits from the right, treating the value as thousandths: 5 gives
     * "0.005", 42 gives "0.042", 1234 gives "1.234". Case 0 cannot occur for a Long's string, and
     * a null value throws NullPointerException.
     */
    public static String convertMicroSecToSec(Long value) {
        String convertedString = value.toString();
        switch (convertedString.length()) {
            case 0: {
                convertedString = "0";
                break;
            }
            case 1: {
                convertedString = "0.00" + convertedString;
                break;
            }
            case 2: {
                convertedString = "0.0" + convertedString;
                break;
            }
            case 3: {
                convertedString = "0." + convertedString;
                break;
            }
            default: {
                StringBuilder convertedStringBuilder = new StringBuilder(convertedString);
                convertedStringBuilder.insert(convertedString.length() - 3, ".");
                convertedString = convertedStringBuilder.toString();
            }
        }
        return convertedString;
    }

    /**
     * True only if some process at IMPORTANCE_FOREGROUND lists this app's package name in pkgList.
     * A null process list or any exception yields false.
     */
    public static boolean isApplicationInForeground(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = activityManager.getRunningAppProcesses();
            if (runningAppProcessInfos != null) {
                for (final ActivityManager.RunningAppProcessInfo p : runningAppProcessInfos) {
                    if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String pkg : p.pkgList) {
                            if (pkg.equals(context.getPackageName())) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Compares year and day of year in the default time zone, so it is true whenever the stored
     * time falls on a different local date than now, a future date included: 23:59 yesterday
     * against 00:01 today gives true, two times on the same date give false.
     */
    public static boolean isMidnightPassed(long lastTimeMillis) {
        Calendar lastDate = Calendar.getInstance();
        lastDate.setTimeInMillis(lastTimeMillis);
        int lastYear = lastDate.get(Calendar.YEAR);
        int lastDay = lastDate.get(Calendar.DAY_OF_YEAR);

        Calendar currentDate = Calendar.getInstance();
        int currentYear = currentDate.get(Calendar.YEAR);
        int currentDay = currentDate.get(Calendar.DAY_OF_YEAR);

        return lastYear != currentYear || lastDay != currentDay;
    }
}
