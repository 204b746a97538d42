/*
 * Declares the device-identity operations (UDID, phone lookup, SMS check, app language) and hands
 * out one shared implementation through Factory.getInstance.
 */
package com.brareno.device;

import android.content.Context;

import com.brareno.device.internal.PPDeviceImpl;

public interface PPDevice {

	public static class Factory {

		private Factory() {
		}

		public static PPDevice getInstance() {
			return InstanceHolder.instance;
		}

		/* ====== InstanceHolder ====== */
		private static final class InstanceHolder {
			/**
			 * Built lazily by JVM class initialization on the first getInstance call, so every
			 * caller gets this same object.
			 */
			static final PPDevice instance = new PPDeviceImpl();
		}
	}

	public String getUdid();

	public String getUdidWithDeviceId();

	public String getUdidWithNone();

	public String getInfoFromDevice(String key);
	
	public boolean checkSmsEnable(Context ctx);
	
	public void setApplicationLanguage(String language);

	public String getApplicationLanguage();
}
