/*
 * Device helpers: a device token that persists across launches, starting or checking apps by
 * package name, and screen sizes. getDeviceToken looks in a static cache first, then in stored
 * settings under SHARED_DEVICE_TOKEN, and only when both are empty generates a token from
 * ANDROID_ID and saves it. The last methods are aliases.
 */
package com.fendabex.adiscope.core.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.provider.Settings;
import android.text.TextUtils;

import com.fendabex.adiscope.util.Utils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public abstract class PackageChecker {

	private static String deviceToken = "";


	public static String getDeviceToken(final Context context) {

		// Once the static field is filled, later calls skip storage altogether.
		if (TextUtils.isEmpty(deviceToken)) {

			deviceToken = Utils.loadString(context, "SHARED_DEVICE_TOKEN");
			if (TextUtils.isEmpty(deviceToken)) {

				deviceToken = generateDeviceToken(context);
				Utils.saveString(context, "SHARED_DEVICE_TOKEN", deviceToken);
			}
		}

		// The token is logged on every call, but only when logging is enabled.
		Logger2.logTagged("DeviceUtil", "device token: " + deviceToken);

		return deviceToken;
	}


	private static String generateDeviceToken(final Context context) {

		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The token depends only on ANDROID_ID, so it comes out the same after the stored copy is
		// lost.
		return uuidFromAndroidId(androidId);
	}


	public static boolean launchApp(Context context, String appId) {

		try {
			PackageManager pm = context.getPackageManager();

			// getLaunchIntentForPackage returns null for a package with no launcher activity; the
			// next line then throws, and the method returns false. FLAG_ACTIVITY_NEW_TASK lets a
			// non-Activity context start the app.
			Intent launchIntent = pm.getLaunchIntentForPackage(appId);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launchIntent);
		} catch (Exception e) {
			Logger2.logRaw("launchApp fail : " + e);
			return false;
		}

		return true;
	}


	private static String uuidFromAndroidId(String androidId) {

		UUID uuid = null;
		// nameUUIDFromBytes gives a name-based (MD5, version 3) UUID, always the same for the same
		// ANDROID_ID. A null ANDROID_ID gets a random UUID instead, which is stable only while it
		// stays stored.
		if (androidId != null)
			uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
		else
			uuid = UUID.randomUUID();

		return uuid != null ? uuid.toString() : null;
	}


	public static int getScreenWidth(Activity activity) {

		Point size = new Point();
		// getSize fills the Point with the default display's width and height in pixels.
		activity.getWindowManager().getDefaultDisplay().getSize(size);

		return size.x;
	}

	public static boolean isAppInstalled(final Context context, String packageName) {

		if (TextUtils.isEmpty(packageName))
			return false;

		PackageManager packageManager = context.getPackageManager();
		try {
			// Installed here means launchable: a package without a launcher intent counts as not
			// installed.
			return packageManager.getLaunchIntentForPackage(packageName) != null;
		} catch (Exception e) {
			return false;
		}
	}

	// The names the SDK's files call for the methods above.
	public static String getUdid(Context context) {
		return getDeviceToken(context);
	}

	public static String check(Context context) {
		return getDeviceToken(context);
	}

	public static boolean isInstalled(Context context, String packageName) {
		return isAppInstalled(context, packageName);
	}

	public static boolean hasLaunchIntent(Context context, String packageName) {
		return isAppInstalled(context, packageName);
	}

	public static int getDisplayHeight(Activity activity) {
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size.y;
	}

	/** A sponsorship row is as high as half the screen is wide. */
	public static int getSponsorshipItemHeight(Activity activity) {
		// Integer division drops the remainder, so a width of 1081 pixels gives 540.
		return getScreenWidth(activity) / 2;
	}
}
