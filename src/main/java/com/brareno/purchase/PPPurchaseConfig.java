/*
 * Collects purchase settings in a Builder, either one setter at a time or from a config map, and
 * apply writes them into PPDataCacheManager under the three public keys. The static getters read
 * the same keys back, so a value shows up only after apply has run. Until then the getters return
 * defaults: GOOGLEPLAY for the store, null for the app id and true for the retry flag. A setting
 * left unset in the builder is not written, so any value cached earlier stays in place.
 */
package com.brareno.purchase;

import android.text.TextUtils;

import com.brareno.base.config.PPConfigAdapter;
import com.brareno.base.config.PPConfigBuilder;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.purchase.model.PPStore;

import java.util.Map;

@SuppressWarnings({"unused"})
public class PPPurchaseConfig implements PPConfigAdapter {
    public final static String STORE = "android_target_market";
    public final static String ONESTORE_APP_ID = "android_tstore_application_id";
    public static final String USE_RETRY_UNFINISHED_PURCHASE_ONLOGIN = "use_retry_unfinished_purchase_onlogin";
    private final Builder configBuilder;

    PPPurchaseConfig(Builder builder) {
        configBuilder = builder;
    }

    @Override
    public void apply() {
        if (configBuilder.mStore != null) {
            PPDataCacheManager.putString(STORE, configBuilder.mStore.name());
        }
        // A null or empty id is skipped rather than cached as empty.
        if (!TextUtils.isEmpty(configBuilder.mOnestoreAppId)) {
            PPDataCacheManager.putString(ONESTORE_APP_ID, configBuilder.mOnestoreAppId);
        }
        if (configBuilder.mUseRetryUnfinishedPurchaseOnlogin != null) {
            PPDataCacheManager.putBoolean(USE_RETRY_UNFINISHED_PURCHASE_ONLOGIN, configBuilder.mUseRetryUnfinishedPurchaseOnlogin);
        }
    }

    public static PPStore getStore() {
        // The store is cached by enum name, so valueOf restores it; a cached name that is not a
        // PPStore constant throws IllegalArgumentException.
        return PPStore.valueOf(PPDataCacheManager.getString(STORE, PPStore.GOOGLEPLAY.name()));
    }

    public static String getOnestoreAppId() {
        return PPDataCacheManager.getString(ONESTORE_APP_ID, null);
    }

    public static boolean useRetryUnfinishedPurchaseOnlogin() {
        return PPDataCacheManager.getBoolean(USE_RETRY_UNFINISHED_PURCHASE_ONLOGIN, true);
    }

    public static class Builder extends PPConfigBuilder<PPPurchaseConfig> {
        private PPStore mStore;
        private String mOnestoreAppId;
        /**
         * This is boxed so that null means unset; only a setter call or a Boolean map entry gives
         * it a value for apply to write.
         */
        private Boolean mUseRetryUnfinishedPurchaseOnlogin;

        public Builder setStore(PPStore store) {
            mStore = store;
            return this;
        }

        public Builder setStore(int ordinal) {
            // This indexes PPStore in declaration order; an ordinal outside 0 to values().length -
            // 1 throws ArrayIndexOutOfBoundsException.
            mStore = PPStore.values()[ordinal];
            return this;
        }

        public Builder setOnestoreAppId(String id) {
            mOnestoreAppId = id;
            return this;
        }

        public Builder setUseRetryUnfinishedPurchaseOnlogin(boolean useRetry) {
            mUseRetryUnfinishedPurchaseOnlogin = useRetry;
            return this;
        }

        @Override
        public Builder setConfigMap(Map<String, Object> configMap) {
            if (configMap.containsKey(STORE)) {
                Object o = configMap.get(STORE);
                if (o instanceof Integer) {
                    // Integer codes map 1 to TSTORE16, 6 to TSTORE21 and 5 to GALAXY; every other
                    // integer, such as 0 or 3, falls to GOOGLEPLAY.
                    switch ((int) o) {
                        case 1:
                            setStore(PPStore.TSTORE16);
                            break;
                        case 6:
                            setStore(PPStore.TSTORE21);
                            break;
                        case 5:
                            setStore(PPStore.GALAXY);
                            break;
                        default:
                            setStore(PPStore.GOOGLEPLAY);
                            break;
                    }
                } else if (o instanceof String) {
                    if ("TSTORE21".equals(o)) {
                        setStore(PPStore.TSTORE21);
                    } else if ("TSTORE16".equals(o)) {
                        setStore(PPStore.TSTORE16);
                    } else {
                        // Any other string must match a PPStore constant name exactly, or valueOf
                        // throws IllegalArgumentException.
                        setStore(PPStore.valueOf((String) o));
                    }
                } else {
                    // Any other type is cast to PPStore, so a value of another class throws
                    // ClassCastException. A null entry leaves the store null, and apply then skips
                    // it.
                    setStore((PPStore) o);
                }
            }
            if (configMap.containsKey(ONESTORE_APP_ID)) {
                // The entry is cast to String, so a non-string value throws ClassCastException.
                setOnestoreAppId((String) configMap.get(ONESTORE_APP_ID));
            }
            if (configMap.containsKey(USE_RETRY_UNFINISHED_PURCHASE_ONLOGIN)) {
                Object remain = configMap.get(USE_RETRY_UNFINISHED_PURCHASE_ONLOGIN);
                // A non-Boolean value, such as the string "true", is ignored and leaves the flag
                // unset.
                if (remain instanceof Boolean) {
                    setUseRetryUnfinishedPurchaseOnlogin((boolean) remain);
                }
            }
            return this;
        }

        @Override
        public PPPurchaseConfig build() {
            return new PPPurchaseConfig(this);
        }
    }
}
