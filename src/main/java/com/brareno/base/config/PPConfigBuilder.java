/*
 * Base for section builders that fill their values from a map, build their config, and return to
 * the parent PPConfig.Builder through and().
 */
package com.brareno.base.config;

import com.brareno.PPConfig;

import java.util.Map;

public abstract class PPConfigBuilder <C extends PPConfigAdapter> {
    private PPConfig.Builder mConfig;

    public void setBuilder(PPConfig.Builder config) {
        this.mConfig = config;
    }

    public PPConfig.Builder and() {
        return mConfig;
    }

    public abstract C build();
    public abstract PPConfigBuilder<C> setConfigMap(Map<String, Object> configs);
}
