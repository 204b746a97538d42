/*
 * Static helpers behind the device module: UUID and UDID generation with cross-app sharing, phone
 * number and SIM checks, emulator and root heuristics, and app locale handling. Generated or read
 * values are stored in PPDataCacheManager under the KEY_ constants, so later calls return the
 * stored value without repeating the lookup. The shared UUID is searched for in other apps'
 * providers and files before a new random one is made. The app language stored by
 * setApplicationLanguage drives getAppLocale and everything derived from it.
 */
package com.brareno.device.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPPermissionManager;
import com.brareno.base.util.PPFileUtil;
import com.brareno.device.model.LocaleCode;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class PPDeviceUtil {

	private static final PPLogger logger = PPLoggerFactory.getLogger(PPDeviceUtil.class);

	/*
	 * NEVER CHANGE THIS DEVICE_ID_SALT VALUE TO KEEP PREVIOUS UDID
	 */
	private static final String DEVICE_ID_SALT = "BrareNo!";

	private static final String FILE_NAME_DEVICE_UUID = "brareno.uuid";

	public static final String KEY_DEVICE_UUID = "pp_uuid";
	public static final String KEY_DEVICE_ID = "pp_device_id";
	private static final String KEY_DEVICE_ALONE_UUID = "pp_alone_uuid";
	private static final String PP_CONTENT_UUID_URI = "content://%s/uuid";

	private static final String KEY_DEVICE_PHONE_NUMBER = "pp_phone_number";

	private static final String KEY_APPLICATION_LANGUAGE_CODE = "pp_application_language";
	

	private PPDeviceUtil() {}
	
	/**
	 * Only returns a device ID already stored under KEY_DEVICE_ID; nothing here reads the
	 * telephony service, so with no stored value the caller's default is returned (null from
	 * PPDeviceImpl).
	 */
	public static String getTelephonyDeviceId(String defaultValue) {
		String deviceId = PPDataCacheManager.getString(KEY_DEVICE_ID, null);
		if (deviceId != null) {
			return deviceId;
		}

		return defaultValue;
	}

	public static String getShareUuid(Context context) {
		String uuid = PPDataCacheManager.getString(KEY_DEVICE_UUID, null);
		// Lookup order on a cache miss is other apps' providers, then this app's file, then other
		// apps' files, then a fresh random UUID; whichever wins is cached below.
		if (uuid == null) {
			uuid = getUuidFromOtherApp(context);
			if (uuid == null) {
				uuid = PPFileUtil.getFileStringFromAppContext(context, FILE_NAME_DEVICE_UUID);
				if (uuid == null) {
					 // 같은 pmangPlus를 사용하는 app끼리 UUID 공유하기 위해서 해당 앱에서 파일로 저장한 UUID를 받아옴
					uuid = PPFileUtil.getFileStringFromOtherAppContext(context, FILE_NAME_DEVICE_UUID);
					if (uuid == null) {
						uuid = UUID.randomUUID().toString();
						logger.d("generate new uuid");
					}
					// Reached only when this app's own file was empty, so the file gets written
					// once and later reads of it succeed.
					PPFileUtil.writeStringToAppContextFile(context, FILE_NAME_DEVICE_UUID, uuid);
				}
			}
			// Storing here means later calls skip the provider and file searches while the stored
			// value remains.
			PPDataCacheManager.putString(KEY_DEVICE_UUID, uuid);
		}
		return uuid;
	}

	/*
	 * 같은 pmangPlus를 사용하는 app끼리 UUID 공유하기 위해서 ContentProvider로 UUID를 받아옴
	 */
	@SuppressWarnings("deprecation")
	public static String getUuidFromOtherApp(Context context) {
		// Scans installed packages for an exported provider of class com.brareno.PPProvider and
		// queries its uuid URI; the first non-empty first-column value wins, and null means no
		// match anywhere.
		String packageName = context.getPackageName();
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS);
		for (PackageInfo packageInfo : packageInfoList) {
			if (packageName.equals(packageInfo.packageName)) {
				continue;
			}

			// This app itself and system apps are skipped, so only other non-system packages are
			// queried.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}

			ProviderInfo[] providers = packageInfo.providers;
			if (providers == null) {
				continue;
			}

			for (ProviderInfo providerInfo : providers) {
				if (!providerInfo.exported) {
					continue;
				}

				if ("com.brareno.PPProvider".equals(providerInfo.name)) {
					String uuidUriString = String.format(PP_CONTENT_UUID_URI, providerInfo.authority);
					Uri uuidUri = Uri.parse(uuidUriString);
					try {
						Cursor cursor = context.getContentResolver().query(uuidUri, null, null, null, null);
						if (cursor != null) {
							// Rows with an empty first column are passed over; a query that throws
							// is logged and the scan moves on to the next provider.
							while (cursor.moveToNext()) {
								String uuid = cursor.getString(0);
								if (!TextUtils.isEmpty(uuid)) {
									logger.d("getUuidFromOtherApp, %s", packageInfo.packageName);
									cursor.close();
									return uuid;
								}
							}
							cursor.close();
						}
					} catch (Exception e) {
						logger.w(e);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Per-app UUID used when sharing is off; it is created once and then read back from the cache.
	 */
	public static String getAloneUuid() {
		String uuid = PPDataCacheManager.getString(KEY_DEVICE_ALONE_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			logger.d("generate new uuid");
			PPDataCacheManager.putString(KEY_DEVICE_ALONE_UUID, uuid);
		}

		return uuid;
	}

	/**
	 * Returns the lowercase hex SHA-1 of uuid, a fixed literal, the device ID and the salt; a null
	 * argument is concatenated as the text "null". Any failure is logged and gives null.
	 */
	public static String buildUdid(String uuid, String telephonyDeviceId) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			// The input bytes come from the platform default charset, and changing any part of
			// this concatenation changes every resulting UDID.
			byte[] sha1Hash = digest.digest((uuid + "android_id" + telephonyDeviceId + DEVICE_ID_SALT).getBytes());
			StringBuilder sb = new StringBuilder(sha1Hash.length << 1);
			for (byte b : sha1Hash) {
				// Each byte becomes two hex digits, high nibble first: byte 0xA3 gives "a3", so
				// the 20-byte digest yields 40 characters.
				sb.append(Character.forDigit((b & 0xf0) >> 4, 16));
				sb.append(Character.forDigit((b & 0xf), 16));
			}

			return sb.toString();
		} catch (Exception e) {
			logger.e(e);
			return null;
		}
	}

	/**
	 * Any exception is logged and turned into an empty string rather than null.
	 */
	public static String getAndroidId(Context ctx) {
		try {
			return android.provider.Settings.Secure.getString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			logger.e(e.getMessage(), e);
			return "";
		}
	}

	/**
	 * Tries the SIM country first, then the network country, uppercasing whichever is found; if
	 * both are empty or the lookup throws, "KR" is returned.
	 */
	public static String getCountryISO(Context ctx) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			String countryISO = telephonyManager.getSimCountryIso();

			if (!TextUtils.isEmpty(countryISO)) {
				return countryISO.toUpperCase(Locale.getDefault());
			}

			countryISO = telephonyManager.getNetworkCountryIso();

			if (!TextUtils.isEmpty(countryISO)) {
				return countryISO.toUpperCase(Locale.getDefault());
			}
			logger.i("countryIso is null in initContacts");
		} catch (Exception e) {
			logger.w(e);
		}
		return "KR";
	}

	/**
	 * A cached number is returned without any permission check. Otherwise API 30 and up needs
	 * READ_PHONE_NUMBERS and older releases need READ_PHONE_STATE, and missing permission gives
	 * null. A number read from the line is not stored here.
	 */
	@SuppressLint("HardwareIds")
	public static String getMyNumber(Context context) {
		String productsPhone = null;
		try {
			productsPhone = PPDataCacheManager.getString(KEY_DEVICE_PHONE_NUMBER, null);
			if (productsPhone == null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
					if (PPPermissionManager.hasPermission(context, Manifest.permission.READ_PHONE_NUMBERS) == false) {
						return null;
					}
				} else {
					if (PPPermissionManager.hasPermission(context, Manifest.permission.READ_PHONE_STATE)== false) {
						return null;
					}
				}
				
				TelephonyManager t = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// read the line number when the version's required permission is granted
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || context.checkPermission(Manifest.permission.READ_PHONE_NUMBERS, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
					productsPhone = t.getLine1Number();
				}
			}

			// Values shorter than three characters are treated as no number.
			if (productsPhone == null || TextUtils.isEmpty(productsPhone) || productsPhone.length() < 3) {
				return null;
			}

			String countryISO = PPDeviceUtil.getCountryISO(context);
			// For Korea, numbers already starting with 01 pass through. Other numbers lose their
			// country prefix and gain a leading 0: "+821012345678" drops "+82" to give
			// "01012345678", and "821012345678" drops "82" to give the same result.
			if ("kr".equalsIgnoreCase(countryISO) || "kor".equalsIgnoreCase(countryISO)) {
				if (productsPhone.startsWith("01")) {
					return productsPhone;
				} else {
					if (productsPhone.startsWith("+")) {
						productsPhone = "0" + productsPhone.substring(3);
					} else {
						productsPhone = "0" + productsPhone.substring(2);
					}

					return productsPhone;
				}
			}

			return productsPhone;
		} catch (Exception e) {
			logger.w(e);
			return null;
		}
	}

	/**
	 * True only with READ_PHONE_STATE granted, a SIM present and a phone type other than none; any
	 * exception gives false.
	 */
	public static boolean isAvailableSMS(Context context) {
		logger.i("isAvailableSMS");
		try {
			if (PPPermissionManager.hasPermission(context, Manifest.permission.READ_PHONE_STATE) == false) {
				return false;
			}

			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
				logger.d("check phone fail, Sim state is SIM_STATE_ABSENT");
				return false;
			}

			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				logger.d("check phone fail, Sim state is PHONE_TYPE_NONE");
				return false;
			}

			return true;
		} catch (Exception e) {
			logger.w("[isAvailableSMS]", e);
		}
		return false;
	}

	/**
	 * True if any heuristic matches: brand "generic", one of the listed product names, or a kernel
	 * version containing android-x86.
	 */
	public static boolean isVM() {
		return isVmA() || isVmB() || isVmC();
	}

	private static boolean isVmA() {
		return "generic".equals(Build.BRAND.toLowerCase(Locale.getDefault()));
	}

	private static boolean isVmB() {
		return "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT) || Build.PRODUCT.toLowerCase(Locale.getDefault()).contains("bluestacks");
	}
	
	private static boolean isVmC() {
		String kernelVersion = System.getProperty("os.version");
		if(kernelVersion != null){
			logger.d("isVM kernelVersion:"+kernelVersion);
		}
		if(kernelVersion != null && kernelVersion.contains("android-x86")){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Short-circuits in this order: build tags containing test-keys, a su binary at one of the
	 * listed paths, then whether running su starts a process.
	 */
	public static boolean isRootedDevice() {
		boolean isRooted = checkRootTag() || checkRootFiles() || checkRootRuntime();
		logger.d("RootedDevice : %s", Boolean.toString(isRooted));
		return isRooted;
	}

	private static boolean checkRootTag() {
		String tags = android.os.Build.TAGS;
		return (tags != null && tags.contains("test-keys"));
	}

	private static boolean checkRootFiles() {
		String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su",
				"/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su" };

		for (String path : paths) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A started su process is destroyed at once; only whether exec succeeded matters, and any
	 * exception means false.
	 */
	private static boolean checkRootRuntime() {
		try {
			java.lang.Process process = Runtime.getRuntime().exec("su");
			process.destroy();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * A stored app language wins and keeps the device country. Otherwise the device language is
	 * used if it is ko or en, and en is used in all other cases. For example, device ja_JP with
	 * nothing stored gives en_JP, and ko_KR gives ko_KR.
	 */
	public static Locale getAppLocale() {
		Locale currentLocale = Locale.getDefault();
		final String supportedLocales[] = {"ko", "en"};
		final String applicationLanguage = getApplicationLanguageCache();
		
		if(!TextUtils.isEmpty(applicationLanguage)) {
			currentLocale = new Locale(applicationLanguage, currentLocale.getCountry());
			return currentLocale;
		}else {
			Locale defaultLocale;
			Locale deviceLocale;
			for(String supportedLocale : supportedLocales) {
				deviceLocale = currentLocale;
				defaultLocale = new Locale(supportedLocale, currentLocale.getCountry());
				if(deviceLocale.getLanguage().equals(defaultLocale.getLanguage()))
					return defaultLocale;
			}
		}
		
		currentLocale = new Locale("en", currentLocale.getCountry());
		return currentLocale;
	}
	
	/**
	 * The context with its configuration set to the app locale (getAppLocale), for an activity's
	 * attachBaseContext.
	 */
	public static Context updateActivityContextLocale(Context context) {
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(getAppLocale());
		return context.createConfigurationContext(configuration);
	}

	/**
	 * Only the first underscore becomes a hyphen, so ko_KR gives "ko-KR", and a locale with an
	 * empty country gives just the language.
	 */
	public static String getAcceptLanguage() {
		return getAppLocale().toString().replaceFirst("_", "-");
			
	}
	
	/**
	 * Goes through getAppLocale, so a stored app language such as ja gives JPN, while unmatched
	 * codes give ENG.
	 */
	public static LocaleCode getLocaleCode() {
		return LocaleCode.getLocaleCodeByLanguageCode(getAppLocale().getLanguage());
	}
	
	public static String getApplicationLanguageCache() {
		return PPDataCacheManager.getString(KEY_APPLICATION_LANGUAGE_CODE, null);
	}
	
	public static String getApplicationLanguage() {
		return getAppLocale().getLanguage();
	}
	
	/**
	 * Changes the process default locale and stores the code; the stored code is what getAppLocale
	 * reads first from then on.
	 */
	public static void setApplicationLanguage(String languageCode) {
		Locale locale = new Locale(languageCode, Locale.getDefault().getCountry());
		Locale.setDefault(locale);
		PPDataCacheManager.putString(KEY_APPLICATION_LANGUAGE_CODE, languageCode);
	}
	
	/**
	 * The local change is made before the request is built, so it stands whatever the server
	 * replies; the response goes to a PPCallback with no handlers overridden.
	 */
	public static void setAndUploadApplicationLanguage(String languageCode) {
		setApplicationLanguage(languageCode);

		String url = "/members/profile/language/update";
		PPRequestAuth request = new PPRequestAuth<Boolean>(HttpScheme.HTTPS, HttpMethod.POST, url, new TypeToken<JsonResult<Boolean>>(){}.getType());
		request.addParam("language", languageCode);
		PPNetwork.requestCallback(request, new PPCallback<Boolean>());
	}
}
