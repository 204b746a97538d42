package com.brareno;

import android.content.Context;

import com.brareno.app.PPAppConfig;
import com.brareno.base.PPBase;
import com.brareno.base.config.PPConfigAdapter;
import com.brareno.base.config.PPConfigBuilder;
import com.brareno.base.config.PPOptionConfig;
import com.brareno.base.config.PPScreenConfig;
import com.brareno.base.util.PPJsonUtil;
import com.brareno.device.PPDeviceConfig;
import com.brareno.eula.PPEulaConfig;
import com.brareno.external.PPExternalConfig;
import com.brareno.member.PPMemberConfig;
import com.brareno.network.PPNetworkConfig;
import com.brareno.purchase.PPPurchaseConfig;
import com.brareno.push.PPPushConfig;
import com.brareno.sns.PPLoginConfig;
import com.brareno.sns.PPSnsLoginLayoutConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The SDK's settings, one part per area. apply() stores every part; the app context it was built
 * with is set up first, since the parts are stored in the SDK's preferences.
 */
public class PPConfig implements PPConfigAdapter {

    private final Context mContext;

    private final List<PPConfigAdapter> mConfigs;

    private PPConfig(Builder builder) {
        mContext = builder.mContext;
        mConfigs = new ArrayList<>();
        for (PPConfigBuilder<?> configBuilder : builder.mBuilders) {
            mConfigs.add(configBuilder.build());
        }
    }

    @Override
    public void apply() {
        PPBase.Factory.getInstance().initialize(mContext);
        for (PPConfigAdapter config : mConfigs) {
            config.apply();
        }
    }

    public static class Builder {

        private final Context mContext;

        private final List<PPConfigBuilder<?>> mBuilders;

        public Builder(Context context) {
            mContext = context;
            mBuilders = Arrays.asList(new PPAppConfig.Builder(), new PPNetworkConfig.Builder(), new PPOptionConfig.Builder(),
                    new PPScreenConfig.Builder(), new PPDeviceConfig.Builder(), new PPEulaConfig.Builder(),
                    new PPExternalConfig.Builder(), new PPMemberConfig.Builder(), new PPLoginConfig.Builder(),
                    new PPSnsLoginLayoutConfig.Builder(), new PPPurchaseConfig.Builder(), new PPPushConfig.Builder());
            for (PPConfigBuilder<?> configBuilder : mBuilders) {
                configBuilder.setBuilder(this);
            }
        }

        /**
         * Reads every part's keys from one flat JSON object; numbers come as Integer or Long,
         * flags as Boolean, as org.json reads them.
         */
        public Builder setConfigJsonString(String json) {
            Map<String, Object> configMap = PPJsonUtil.convertJSONString(json);
            for (PPConfigBuilder<?> configBuilder : mBuilders) {
                configBuilder.setConfigMap(configMap);
            }
            return this;
        }

        public PPConfig build() {
            return new PPConfig(this);
        }
    }
}
