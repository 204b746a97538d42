package com.fendabex.adiscope.core.model.adv;

/** A default tab of the offerwall: a best-ads config that may be the tab shown first. */
public class OfferwallDefaultConfig extends BestAdsConfig {
    boolean defaultTab;

    public OfferwallDefaultConfig() {
    }

    public boolean getDefaultTab() {
        return defaultTab;
    }
}
