/*
 * Carries the share-UDID setting from a builder or a config map into the device singleton when
 * apply runs.
 */
package com.brareno.device;

import com.brareno.base.config.PPConfigAdapter;
import com.brareno.base.config.PPConfigBuilder;
import com.brareno.device.internal.PPDeviceImpl;

import java.util.Map;

public class PPDeviceConfig implements PPConfigAdapter {

	public static final String SHARE_UDID = "share_udid";

	private final Builder configBuilder;

	PPDeviceConfig(Builder configBuilder) {
		this.configBuilder = configBuilder;
	}

	@Override
	public void apply() {
		if (configBuilder.mShareUdid != null) {
			((PPDeviceImpl) PPDevice.Factory.getInstance()).setShareUdid(configBuilder.mShareUdid);
		}
	}

	public static class Builder extends PPConfigBuilder<PPDeviceConfig> {

		/**
		 * Boxed so that null means unset, in which case apply leaves the stored share flag
		 * untouched.
		 */
		private Boolean mShareUdid;

		public Builder setShareUdid(boolean share) {
			mShareUdid = share;
			return this;
		}

		/**
		 * Only a Boolean value under SHARE_UDID is taken; other value types or a missing key leave
		 * the builder unchanged.
		 */
		public Builder setConfigMap(Map<String, Object> configMap) {
			if (configMap.containsKey(SHARE_UDID)) {
				Object object = configMap.get(SHARE_UDID);
				if (object instanceof Boolean)
					setShareUdid((Boolean) object);
			}
			return this;
		}

		public PPDeviceConfig build() {
			return new PPDeviceConfig(this);
		}
	}

}
