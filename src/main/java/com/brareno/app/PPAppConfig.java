/*
 * Gathers app id, key, secret and cloud project number in a builder, either through chained
 * setters or from a config map, and on apply hands each set value to PPApp's package-private
 * setters. build wraps the builder itself rather than copying its fields, so changes made to the
 * builder after build still show up in apply.
 */
package com.brareno.app;

import android.text.TextUtils;

import com.brareno.base.config.PPConfigAdapter;
import com.brareno.base.config.PPConfigBuilder;

import java.util.Map;

public class PPAppConfig implements PPConfigAdapter {
  public static final String CLOUD_PROJECT_NUMBER = "cloud_project_number";
  public static final String APP_SECRET = "app_secret";
  public static final String APP_KEY = "app_key";
  public static final String APP_ID = "app_id";

  private final Builder configBuilder;

  PPAppConfig(Builder builder) {
    this.configBuilder = builder;
  }

  @Override
  public void apply() {
    // Only set values are applied: an id of 0, a null or empty key or secret, and a null project
    // number leave what PPApp already holds untouched. Id, key and secret end up in
    // PPDataCacheManager, while the project number only goes into a static field.
    if (configBuilder.mAppId != 0L) {
      PPApp.setAppId(configBuilder.mAppId);
    }

    if (!TextUtils.isEmpty(configBuilder.mAppKey)) {
      PPApp.setAppKey(configBuilder.mAppKey);
    }

    if (!TextUtils.isEmpty(configBuilder.mAppSecret)) {
      PPApp.setAppSecret(configBuilder.mAppSecret);
    }

    if (configBuilder.mCloudProjectNumber != null) {
      PPApp.setCloudProjectNumber(configBuilder.mCloudProjectNumber);
    }
  }

  public static class Builder extends PPConfigBuilder<PPAppConfig> {
    private long mAppId;
    private String mAppKey;
    private String mAppSecret;
    private Long mCloudProjectNumber;

    public Builder setAppId(long appId) {
      this.mAppId = appId;
      return this;
    }

    public Builder setAppKey(String appKey) {
      this.mAppKey = appKey;
      return this;
    }

    public Builder setAppSecret(String appSecret) {
      this.mAppSecret = appSecret;
      return this;
    }

    public Builder setCloudProjectNumber(Long cloudProjectNumber) {
      this.mCloudProjectNumber = cloudProjectNumber;
      return this;
    }

    /**
     * Accepts app_id as Integer, Long or numeric String, and ignores other types. cloud_project_number
     * may be any number (from JSON a small one arrives as an Integer); the other keys are cast
     * directly, so a wrong type throws ClassCastException. A null map throws.
     */
    @Override
    public Builder setConfigMap(Map<String, Object> configMap) {
      if (configMap.containsKey(APP_ID)) {
        Object value = configMap.get(APP_ID);

        if (value instanceof Integer) {
          // An Integer 42 widens to 42L and a String "42" is parsed; a non-numeric string throws
          // NumberFormatException, and a null value matches no branch and is skipped.
          setAppId((Integer) value);
        } else if (value instanceof Long) {
          setAppId((Long) value);
        } else if (value instanceof String) {
          setAppId(Long.parseLong((String) value));
        }
      }

      if (configMap.containsKey(APP_KEY)) {
        setAppKey((String) configMap.get(APP_KEY));
      }

      if (configMap.containsKey(APP_SECRET)) {
        setAppSecret((String) configMap.get(APP_SECRET));
      }

      if (configMap.containsKey(CLOUD_PROJECT_NUMBER)) {
        // Any Number is narrowed with longValue, so a Double 1.9 becomes 1; a present key with a
        // null value throws NullPointerException.
        setCloudProjectNumber(((Number) configMap.get(CLOUD_PROJECT_NUMBER)).longValue());
      }

      return this;
    }

    @Override
    public PPAppConfig build() {
      return new PPAppConfig(this);
    }
  }
}
