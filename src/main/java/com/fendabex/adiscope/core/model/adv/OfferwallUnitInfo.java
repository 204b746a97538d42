/*
 * Serializable configuration of an offerwall unit: activity and policy flags, a theme type, a
 * guid, a default-config list, a best-ads list, and an optional rewarded-video config in the
 * nested RVConfig. Both lists start empty, so a fresh instance returns empty lists rather than
 * null. The SELECTED_TAB_ constants name tabs; nothing in this class reads them.
 */
package com.fendabex.adiscope.core.model.adv;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class OfferwallUnitInfo implements Serializable {
    /**
     * Fixes the stream version so compatible field changes keep older serialized instances
     * readable; changing it breaks them.
     */
    private static final long serialVersionUID = 3414808269436819791L;
    public static final String SELECTED_TAB_CPSTAB = "CPSTab";
    public static final String SELECTED_TAB_CPETAB = "CPETab";
    public static final String SELECTED_TAB_CPATAB = "CPATab";
    public static final String SELECTED_TAB_RECOMMENDTAB = "RECOMMENDTab";
    boolean monetized;
    boolean unitActive;
    boolean allowedFamilyPolicy;
    boolean offerwallListTop;
    String apiOfferwallThemeType;
    String guid;

    /**
     * The getters return these live lists, not copies, so changes made through a returned list
     * alter this object.
     */
    List<OfferwallDefaultConfig> offerwallDefaultConfig = new ArrayList<>();
    List<BestAdsConfig> bestAdsConfig = new ArrayList<>();
    /**
     * Has no initializer, so it is null unless something assigns it; check before reading its
     * flags.
     */
    RVConfig rvConfig;

    public String getApiOfferwallThemeType() {
        return apiOfferwallThemeType;
    }

    public List<BestAdsConfig> getBestAdsConfig() {
        return bestAdsConfig;
    }

    public String getGuid() {
        return guid;
    }

    public List<OfferwallDefaultConfig> getOfferwallDefaultConfig() {
        return offerwallDefaultConfig;
    }

    public RVConfig getRvConfig() {
        return rvConfig;
    }

    public boolean isAllowedFamilyPolicy() {
        return allowedFamilyPolicy;
    }

    public boolean isMonetized() {
        return monetized;
    }

    public boolean isOfferwallListTop() {
        return offerwallListTop;
    }

    public boolean isUnitActive() {
        return unitActive;
    }

    @Override
    public String toString() {
        return "OfferwallUnitInfo{"
                + "monetized=" + monetized
                + ", unitActive=" + unitActive
                + ", allowedFamilyPolicy=" + allowedFamilyPolicy
                + ", apiOfferwallThemeType=\'" + apiOfferwallThemeType + '\''
                + ", offerwallListTop=" + offerwallListTop
                + ", guid=\'" + guid + '\''
                + ", offerwallDefaultConfig=\'" + offerwallDefaultConfig + '\''
                + ", bestAdsConfig=\'" + bestAdsConfig + '\''
                + '}';
    }

    /**
     * Static nested class, so it can be created and serialized without an enclosing
     * OfferwallUnitInfo. It holds the rewarded-video unit id, a comment text and two flags.
     */
    public static class RVConfig implements Serializable {
        boolean rvUse;
        String rvUnitId;
        String rvRewardedComment;
        boolean rvDisableRewardUnit;

        public String getRvRewardedComment() {
            return rvRewardedComment;
        }

        public String getRvUnitId() {
            return rvUnitId;
        }

        public boolean isRvDisableRewardUnit() {
            return rvDisableRewardUnit;
        }

        public boolean isRvUse() {
            return rvUse;
        }
    }
}
