/*
 * Stores an optional night-marketing setting in PPDataCacheManager and reads it back. The Builder
 * takes the value directly or from a config map, and build wraps it. apply writes the value to the
 * cache only if it was set; useMarketingNight returns false until then.
 */
package com.brareno.eula;

import com.brareno.base.config.PPConfigAdapter;
import com.brareno.base.config.PPConfigBuilder;
import com.brareno.base.manager.PPDataCacheManager;

import java.util.Map;

public class PPEulaConfig implements PPConfigAdapter {

	public static final String USE_MARKETING_NIGHT = "use_marketing_night";

	private final Builder configBuilder;

	PPEulaConfig(Builder builder) {
		this.configBuilder = builder;
	}

	@Override public void apply() {
		if(configBuilder.mUseMarketingNight != null) {
			PPDataCacheManager.putBoolean(USE_MARKETING_NIGHT, configBuilder.mUseMarketingNight);
		}
	}

	public static boolean useMarketingNight() {
		return PPDataCacheManager.getBoolean(USE_MARKETING_NIGHT, false);
	}

	public static class Builder extends PPConfigBuilder<PPEulaConfig> {

		/**
		 * Boxed so that null can mean "not configured", which leaves any cached value untouched.
		 */
		private Boolean mUseMarketingNight;

		public Builder setUseMarketingNight(boolean is) {
			mUseMarketingNight = is;
			return this;
		}

		@Override public Builder setConfigMap(Map<String, Object> configMap) {
			if(configMap.containsKey(USE_MARKETING_NIGHT)) {
				setUseMarketingNight((Boolean) configMap.get(USE_MARKETING_NIGHT));
			}
			return this;
		}

		@Override public PPEulaConfig build() {
			return new PPEulaConfig(this);
		}
	}
}
