/*
 * Holds the push setting that controls whether a toast is shown when the push permission changes.
 * A Builder takes the value from a fluent call or a config map, and build wraps it. apply writes
 * the value to PPDataCacheManager, and the static reader returns the cached value, or true when
 * none is stored.
 */
package com.brareno.push;

import com.brareno.base.config.PPConfigAdapter;
import com.brareno.base.config.PPConfigBuilder;
import com.brareno.base.manager.PPDataCacheManager;

import java.util.Map;

public class PPPushConfig implements PPConfigAdapter
{
	public static final String SHOW_PUSH_ALLOW_SETTING_CHANGED_TOAST = "show_push_allow_setting_changed_toast";

	private final Builder configBuilder;

	/* package */PPPushConfig(Builder configBuilder)
	{
		this.configBuilder = configBuilder;
	}

	@Override
	public void apply()
	{
		// Only a value that was actually set is written, so an unset builder leaves any earlier
		// cached value untouched.
		if (configBuilder.mShowPushAllowSettingChangedToast != null)
			PPDataCacheManager.putBoolean(SHOW_PUSH_ALLOW_SETTING_CHANGED_TOAST, configBuilder.mShowPushAllowSettingChangedToast);
	}

	public static class Builder extends PPConfigBuilder<PPPushConfig>
	{
		private Boolean mShowPushAllowSettingChangedToast;

		public Builder showPushAllowSettingChangedToast(boolean enable)
		{
			mShowPushAllowSettingChangedToast = enable;
			return this;
		}

		@Override
		public PPConfigBuilder<PPPushConfig> setConfigMap(Map<String, Object> configMap)
		{
			if (configMap.containsKey(SHOW_PUSH_ALLOW_SETTING_CHANGED_TOAST))
			{
				Object obj = configMap.get(SHOW_PUSH_ALLOW_SETTING_CHANGED_TOAST);
				// A non-Boolean value under this key is ignored, and the field stays null.
				if (obj instanceof Boolean)
					showPushAllowSettingChangedToast((Boolean) obj);
			}
			return this;
		}

		@Override
		public PPPushConfig build()
		{
			return new PPPushConfig(this);
		}
	}

	public static boolean showPushAllowSettingChangedToast()
	{
		return PPDataCacheManager.getBoolean(SHOW_PUSH_ALLOW_SETTING_CHANGED_TOAST, true);
	}

}
