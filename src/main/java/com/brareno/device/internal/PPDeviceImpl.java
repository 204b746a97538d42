/*
 * Resolves the device UDID by hashing a UUID, chosen by the stored share flag, together with the
 * stored telephony device ID, while a manually stored UDID overrides the result. The computed
 * value is kept in mUdid until setShareUdid changes the flag. Phone number, SMS and language calls
 * pass straight to PPDeviceUtil.
 */
package com.brareno.device.internal;

import android.content.Context;
import android.text.TextUtils;

import com.brareno.base.PPBase;
import com.brareno.base.exception.PPInitException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.device.PPDevice;
import com.brareno.device.PPDeviceConfig;
import com.brareno.device.util.PPDeviceUtil;

public class PPDeviceImpl implements PPDevice {

	private static final String MANUAL_UDID = "manual_udid";
	
	private static final PPLogger logger = PPLoggerFactory.getLogger(PPDeviceImpl.class);
	private static final PPBase Base = PPBase.Factory.getInstance();

	/**
	 * In-memory copy of the computed UDID; null forces recomputation on the next getUdid.
	 */
	private String mUdid;

	public PPDeviceImpl() {
	}

	@Override
	public String getUdid() {
		// Read on every call, so a UDID stored through setManualUdid takes effect at once, even
		// over an already cached mUdid.
		String manualUdid = getManualUdid();
		if (!TextUtils.isEmpty(manualUdid)) {
			// 수기로 입력한 udid로 처리함.
			return manualUdid;
		}

		if (mUdid == null) {
			mUdid = getUdidWithDeviceId();
			logger.d("[getUdid] isShareUdid : %b, udid : %s", isShareUdid(), mUdid);
		}

		return mUdid;

	}

	@Override
	public String getUdidWithDeviceId() {
		String uuid = null;
		if (isShareUdid()) {
			uuid = PPDeviceUtil.getShareUuid(Base.getAppContext());
		} else {
			uuid = PPDeviceUtil.getAloneUuid();
		}

		// udid 생성할 때 디바이스 ID 추가
		String deviceId = PPDeviceUtil.getTelephonyDeviceId(null);
		String udid = PPDeviceUtil.buildUdid(uuid, deviceId);
		logger.d("[getUdidWithDeviceId] isShareUdid : %b, uuid : %s, device id: %s, udid : %s", isShareUdid(), uuid, deviceId, udid);

		return udid;
	}

	/**
	 * Uses the same UUID source as getUdidWithDeviceId, but the hash input gets no device ID, so
	 * the two results can differ for the same UUID.
	 */
	@Override
	public String getUdidWithNone() {
		String uuid = null;
		if (isShareUdid()) {
			uuid = PPDeviceUtil.getShareUuid(Base.getAppContext());
		} else {
			uuid = PPDeviceUtil.getAloneUuid();
		}

		// udid 생성할 때 디바이스 ID는 제외
		String udid = PPDeviceUtil.buildUdid(uuid, null);
		logger.d("[getUdidWithNone] isShareUdid : %b, uuid : %s, udid : %s", isShareUdid(), uuid, udid);

		return udid;
	}

	@Override
	public String getInfoFromDevice(String key) {
		// Null or empty keys fail before any matching; matching ignores case, so "UDID" and "udid"
		// both return getUdid.
		if (TextUtils.isEmpty(key)) {
			throw new PPInitException("itemKey must required.");
		}

		if (key.equalsIgnoreCase("udid")) {
			return getUdid();
		} else if (key.equalsIgnoreCase("phone")) {
			return PPDeviceUtil.getMyNumber(PPBase.Factory.getInstance().getAppContext());
		} else {
			throw new PPInitException("invalid itemKey.");
		}
	}

	@Override
	public boolean checkSmsEnable(Context ctx) {
		return PPDeviceUtil.isAvailableSMS(ctx);
	}

	@Override
	public void setApplicationLanguage(String code) {
		PPDeviceUtil.setAndUploadApplicationLanguage(code);
	}

	@Override
	public String getApplicationLanguage() {
		return PPDeviceUtil.getApplicationLanguage();
	}
	
	private String getManualUdid() {
		return PPDataCacheManager.getString(MANUAL_UDID, null);
	}
	
	public void setManualUdid(String udid) {
		PPDataCacheManager.putString(MANUAL_UDID, udid);
	}

	/**
	 * Defaults to true when no flag has been stored, so sharing is on until configured otherwise.
	 */
	private boolean isShareUdid() {
		return PPDataCacheManager.getBoolean(PPDeviceConfig.SHARE_UDID, true);
	}

	public void setShareUdid(boolean shared) {
		// Writes the flag and clears the cache only on a real change, so setting the same value
		// again keeps the current UDID.
		if (isShareUdid() != shared) {
			PPDataCacheManager.putBoolean(PPDeviceConfig.SHARE_UDID, shared);
			mUdid = null;
		}
	}
}
