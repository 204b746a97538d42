/*
 * Serializable holder for one best-ads entry: a name, an order and an exposure count, read through
 * getters.
 */
package com.fendabex.adiscope.core.model.adv;

import java.io.Serializable;

@SuppressWarnings("unused")
public class BestAdsConfig implements Serializable {
    String name;
    int order;
    int exposureCount;

    public BestAdsConfig() {
    }

    public int getExposureCount() {
        return exposureCount;
    }

    /**
     * Upper-cases the stored name on each call. The name must be non-null or this throws
     * NullPointerException, and the no-argument constructor leaves it null.
     */
    public String getName() {
        return name.toUpperCase();
    }

    public int getOrder() {
        return order;
    }

    @Override
    public String toString() {
        return "BestAdsConfig{"
                + "name=" + name + ","
                + "order=" + order + ","
                + "exposureCount=" + exposureCount
                + "}";
    }

    public BestAdsConfig(String name, int order) {
        this.name = name;
        this.order = order;
        // The exposure count defaults to 10 when only a name and an order are given.
        this.exposureCount = 10;
    }
}
