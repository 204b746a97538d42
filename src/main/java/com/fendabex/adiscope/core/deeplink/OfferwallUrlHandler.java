package com.fendabex.adiscope.core.deeplink;

import com.fendabex.adiscope.core.model.adv.AdType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reads the exclude mask of an offerwall link as the offerwall screen reads it from the same link
 * (AdvancedOfferwallActivity.parseDeepLink): each bit excludes one ad type, from the lowest: CPA,
 * CPE, CPI, CPS.
 */
public class OfferwallUrlHandler {
    private static final String[] TYPES = {
            AdType.ADTYPE_CPA, AdType.ADTYPE_CPE, AdType.ADTYPE_CPI, AdType.ADTYPE_CPS
    };
    private static final OfferwallUrlHandler instance = new OfferwallUrlHandler();

    public static OfferwallUrlHandler getInstance() {
        return instance;
    }

    public Collection<String> getExcludedAdTypes(int mask) {
        List<String> types = new ArrayList<>();
        for (int i = 0; i < TYPES.length; i++) {
            if ((mask & (1 << i)) != 0) {
                types.add(TYPES[i]);
            }
        }
        return types;
    }
}
