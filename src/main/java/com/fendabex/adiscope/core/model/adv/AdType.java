/*
 * Groups the ad-type code strings with static predicates that classify a raw type string. Each
 * predicate returns false for null, upper-cases the input and compares it with the constants, so
 * matching ignores case. The class keeps no state, so the checks can be called in any order.
 */
package com.fendabex.adiscope.core.model.adv;

/**
 * 광고 형태
 */
@SuppressWarnings("unused")
public class AdType {

    /**
     * The unprefixed codes are tested by the isOfferwall* methods and the SP_ codes by the
     * isSponsorship* methods.
     */
    public static final String ADTYPE_CPC = "CPC";
    public static final String ADTYPE_CPI = "CPI";
    public static final String ADTYPE_CPE = "CPE";
    public static final String ADTYPE_CPA = "CPA";
    public static final String ADTYPE_CPCA = "CPCA";
    public static final String ADTYPE_CPS = "CPS";
    public static final String ADTYPE_SP_CPA = "SP_CPA";
    public static final String ADTYPE_SP_CPS = "SP_CPS";
    public static final String ADTYPE_SP_CPCA = "SP_CPCA";
    public static final String ADTYPE_SP_CPE = "SP_CPE";
    public static final String ADTYPE_SP_CPI = "SP_CPI";

    /**
     * Not an ad-type code; no predicate in this class compares against it.
     */
    public static final String OFFERWALL_CONFIG_RECOMMEND = "RECOMMEND";

    /**
     * Only SP_CPA, SP_CPS and SP_CPCA count. For example, "sp_cps" upper-cases to "SP_CPS" and
     * returns true, while "SP_CPE" and "SP_CPI" return false even though constants exist for them.
     */
    public static boolean isSponsorship(String adType) {
        if (adType != null) {
            // Upper-casing once lets the three comparisons share one result, so a lower- or
            // mixed-case value still matches.
            String adTypeUpper = adType.toUpperCase();
            return adTypeUpper.equals(ADTYPE_SP_CPA)
                    || adTypeUpper.equals(ADTYPE_SP_CPS)
                    || adTypeUpper.equals(ADTYPE_SP_CPCA);
        }
        return false;
    }

    public static boolean isSponsorshipCPCA(String adType) {
        if (adType != null) {
            String adTypeUpper = adType.toUpperCase();
            return adTypeUpper.equals(ADTYPE_SP_CPCA);
        }
        return false;
    }

    public static boolean isSponsorshipCPS(String adType) {
        if (adType != null) {
            String adTypeUpper = adType.toUpperCase();
            return adTypeUpper.equals(ADTYPE_SP_CPS);
        }
        return false;
    }

    public static boolean isSponsorshipCPA(String adType) {
        if (adType != null) {
            String adTypeUpper = adType.toUpperCase();
            return adTypeUpper.equals(ADTYPE_SP_CPA);
        }
        return false;
    }

    /**
     * True for CPI, CPE, CPA, CPS and CPC. CPCA is not in this set, so "CPCA" returns false here
     * but true from isOfferwallCPCA.
     */
    public static boolean isOfferwall(String adType) {
        if (adType != null) {
            String adTypeUpper = adType.toUpperCase();
            return adTypeUpper.equals(ADTYPE_CPI)
                    || adTypeUpper.equals(ADTYPE_CPE)
                    || adTypeUpper.equals(ADTYPE_CPA)
                    || adTypeUpper.equals(ADTYPE_CPS)
                    || adTypeUpper.equals(ADTYPE_CPC);
        }
        return false;
    }

    public static boolean isOfferwallCPC(String adType) {
        if (adType != null) {
            return adType.toUpperCase().equals(ADTYPE_CPC);
        }
        return false;
    }

    public static boolean isOfferwallCPCA(String adType) {
        if (adType != null) {
            return adType.toUpperCase().equals(ADTYPE_CPCA);
        }
        return false;
    }

    public static boolean isOfferwallCPE(String adType) {
        if (adType != null) {
            return adType.toUpperCase().equals(ADTYPE_CPE);
        }
        return false;
    }

    public static boolean isOfferwallCPI(String adType) {
        if (adType != null) {
            return adType.toUpperCase().equals(ADTYPE_CPI);
        }
        return false;
    }

    /**
     * True when the value is either CPI or CPE. For example, "cpe" gives true and "CPA" gives
     * false.
     */
    public static boolean isOfferwallCPI_E(String adType) {
        if (adType != null) {
            String adTypeUpper = adType.toUpperCase();
            return adTypeUpper.equals(ADTYPE_CPI) || adTypeUpper.equals(ADTYPE_CPE);
        }
        return false;
    }

    public static boolean isOfferwallCPS(String adType) {
        if (adType != null) {
            return adType.toUpperCase().equals(ADTYPE_CPS);
        }
        return false;
    }

    public static boolean isOfferwallCPA(String adType) {
        if (adType != null) {
            return adType.toUpperCase().equals(ADTYPE_CPA);
        }
        return false;
    }
}
