/*
 * Hosts a full-screen offerwall built from three parallel server requests: sponsorships, campaigns
 * and the user's participation history. These are combined into reward-sorted tab lists that
 * fragments read through public getters. Startup runs either from intent extras or from a VIEW
 * deep link that first fetches unit settings. In both cases the views are built and the client is
 * validated, and only a passing check starts the list reload and the optional rewarded-video
 * button. Other screens queue item changes in static fields that onResume applies once. Per-tab
 * view and scroll times are saved to preferences, while one countdown drives the rewarded-video
 * button's intro, cool-down and time-limit phases.
 */
package com.fendabex.adiscope.core.offerwall.adv.act;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.CoreController;
import com.fendabex.adiscope.core.analytics.ReportLogQueue;
import com.fendabex.adiscope.core.cache.DialogFactory;
import com.fendabex.adiscope.core.cache.MemoryImageCache;
import com.fendabex.adiscope.core.cache.SubMenuItemView;
import com.fendabex.adiscope.core.cache.ThemeResolver;
import com.fendabex.adiscope.core.detail.CompleteFragment;
import com.fendabex.adiscope.core.detail.FreeChargingStation3Fragment;
import com.fendabex.adiscope.core.detail.FreeChargingStation4Fragment;
import com.fendabex.adiscope.core.detail.HelpFragment;
import com.fendabex.adiscope.core.detail.OfferwallFragment;
import com.fendabex.adiscope.core.detail.OfferwallListFragment2;
import com.fendabex.adiscope.core.detail.OngoingHistoryFragment;
import com.fendabex.adiscope.core.detail.CpiFragment;
import com.fendabex.adiscope.core.device.Logger2;
import com.fendabex.adiscope.core.device.PackageChecker;
import com.fendabex.adiscope.core.tracking.DeviceSecurityChecker;
import com.fendabex.adiscope.core.consent.OfferwallEvents;
import com.fendabex.adiscope.core.mediation.RewardedVideoManager;
import com.fendabex.adiscope.core.model.adv.AdType;
import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.model.adv.OfferwallDefaultConfig;
import com.fendabex.adiscope.core.model.adv.OfferwallEntryValidationResult;
import com.fendabex.adiscope.core.model.adv.OfferwallInfo;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.model.adv.OfferwallRVInfo;
import com.fendabex.adiscope.core.model.adv.OfferwallUnitInfo;
import com.fendabex.adiscope.core.model.adv.Sponsorship;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.model.adv.UserHistory;
import com.fendabex.adiscope.core.offerwallimpl.ActivityListener;
import com.fendabex.adiscope.core.offerwallimpl.RvState;
import com.fendabex.adiscope.core.session.AdiscopeSession;
import com.fendabex.adiscope.core.util.DevUtils;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.reward.RewardedVideoAd;
import com.fendabex.adiscope.reward.RewardedVideoAdListener;
import com.fendabex.adiscope.util.ResId;
import com.fendabex.adiscope.util.Utils;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Implements the click listener for every tagged button and menu item, and ActivityListener so
 * fragments can report scroll starts through onScrollStart.
 */
public class AdvancedOfferwallActivity extends FragmentActivity implements View.OnClickListener, ActivityListener {
    /**
     * Static, so one image cache is shared by every instance of this screen.
     */
    public static MemoryImageCache imageCache = new MemoryImageCache();
    /**
     * Queued through setReplacedCampaign. On the next resume applyPendingChanges swaps this item
     * for replacementCampaign at the same list position, then clears both.
     */
    public static OfferwallItem replacedCampaign;
    public static OfferwallItem replacementCampaign;
    /**
     * Set through setPendingCampaign. On resume the first item with its group id is dropped from
     * each campaign list.
     */
    public static OfferwallItem pendingCampaign;
    /**
     * Set only together with pendingCampaign when the remove flag is passed. It also deletes the
     * campaign from the raw server list in offerwallInfo.
     */
    public static OfferwallItem removedCampaign;
    /**
     * Set through setPendingSponsorship. On resume, list entries wrapping a sponsorship with its
     * item id are removed, and it is wrapped as pendingCampaign so open fragments can update it.
     */
    public static SponsorshipItem pendingSponsorship;
    /**
     * Set only with the remove flag. It trims the raw sponsorship item list as well as the tab
     * lists.
     */
    public static SponsorshipItem removedSponsorship;
    /**
     * Excluded ad types with an SP_ prefix, sent with the sponsorship request. It is filled in
     * step with excludeAdTypes, so CPI here becomes SP_CPI.
     */
    private final ArrayList spExcludeTypes = new ArrayList();
    private final ArrayList excludeAdTypes = new ArrayList();
    /**
     * Static so getUnitId can answer without an instance. Each new screen overwrites it in
     * onCreate or parseDeepLink.
     */
    private static String offerwallUnitId;
    /**
     * Raised by markReloadNeeded and consumed by the next onResume, which jumps to the ongoing
     * history view.
     */
    private static boolean reloadNeeded;
    FragmentSwitcher fragmentSwitcher;
    /**
     * Created in onCreate before initViews, which builds the menus through it.
     */
    SubMenuManager subMenuManager;
    ClickStats clickStats;
    /**
     * Tag of the view last passed to switchView, also saved to preferences by setRefererTab. An
     * empty value means no tab has been shown yet.
     */
    String refererTab = "";
    /**
     * Bumped through incrementRefreshCount. A positive value makes the next visit to, or resume
     * on, a history view re-fetch history, and the count is then reset to zero.
     */
    private static int refreshCount;
    /**
     * Goes false in onDestroy. Network callbacks check it and drop their result, so a finished
     * screen's views are not touched.
     */
    private boolean active;
    private long viewStartTime;
    /**
     * The one countdown shared by the button's five-second intro, the no-fill cool-down and the
     * time-limit countdown. timerActive says whether one is running, and each starter checks it,
     * so a second countdown is not started over a running one.
     */
    private CountDownTimer refreshTimer;
    private boolean timerActive;
    /**
     * Counts down refreshSeconds. When it ends, the current tab's durations are flushed and a
     * fresh sixty-second window starts.
     */
    private CountDownTimer sessionTimer;
    /**
     * Requests of reloadAll still outstanding. onLoadStepDone builds the lists when it reaches
     * zero.
     */
    private int pendingLoadCount;
    private View loadingLayout;
    private OfferwallInfo offerwallInfo;
    private TextView rvFloatingButton;
    private ImageView shrunkRvButton;
    private ImageView noFillIcon;
    private UserHistory userHistory;
    private OfferwallUnitInfo unitInfo;
    private OfferwallUnitInfo.RVConfig rvConfig;
    private View offerwallTab;
    private View historyTab;
    private Sponsorship sponsorship;
    private OfferwallRVInfo rvInfo;
    private RewardedVideoAd rewardedVideoAd;
    private AdiscopeError pendingError;
    private View rvLoadingLayout;
    private RewardedVideoManager rewardedVideo;
    private View rvFloatingSection;
    /**
     * Last answer of validateClient. Its code and texts are logged when entry is refused.
     */
    private OfferwallEntryValidationResult validationResult = null;
    /**
     * Sponsorships still offered after history filtering, in server order. findSponsorshipItem
     * searches it first.
     */
    private final List recommendSponsorships = new ArrayList();
    /**
     * Filled by sortAndFilterLists and exposed through getters. All four campaign lists are
     * cleared on every reloadAll and edited in place by applyPendingChanges.
     */
    private final List cpiItems = new ArrayList();
    private final List cpeItems = new ArrayList();
    private final List cpaItems = new ArrayList();
    private final List cpsItems = new ArrayList();
    /**
     * Replaced wholesale by the server's history lists rather than copied into. A caller that kept
     * an earlier reference from a getter keeps the older list.
     */
    private List attendedItems = new ArrayList();
    private List doneItems = new ArrayList();
    /**
     * True until the button's first display has settled: the five-second intro ended, a capped
     * title was shown, or a countdown finished.
     */
    private boolean initialRvPending = true;
    /**
     * Rewarded-video state. applyRvInfo, handleRvError and the ad listener move it, and
     * updateRvView draws it.
     */
    private RvState rvState = RvState.NOT_INITIALIZED;
    /**
     * Milliseconds left on the no-fill cool-down, written on every tick. onResume compares it with
     * the time spent stopped.
     */
    private long remainingCoolDown = 0;
    /**
     * Set in onStop only while a no-fill cool-down runs. The cool-down's own finish then leaves
     * the restart to onResume.
     */
    private long stoppedAt = 0;
    private boolean stoppedWithNoFill = false;
    /**
     * Time of the last successful load. Zero means unknown, which isLastLoadStale treats as fresh.
     */
    private long lastLoadTime = 0;
    /**
     * True once the user tapped to watch. A load that completes then shows the ad at once, and
     * errors reach the user as dialogs.
     */
    private boolean showWhenLoaded = false;
    private boolean sessionTimerRunning = false;
    /**
     * The first switchView comes from startRefresh rather than a tap, so it is neither step-logged
     * nor counted.
     */
    private boolean initialSwitch = true;
    /**
     * Only five tab switches after the first are step-logged, numbered 1 to 5.
     */
    private int clickLogCount = 0;
    /**
     * Seconds left in the current session window. Ticks write it, so a paused window resumes with
     * the time it had left.
     */
    private long refreshSeconds = 60;
    /**
     * Start of the running timing interval. Zero means paused, which pauseTimers and resumeTimers
     * use as their guard.
     */
    private long intervalStartTime = 0;
    /**
     * Zero until onScrollStart reports a scroll on the current tab. Scroll time is only added once
     * it is set.
     */
    private long scrollStartTime;
    private long pauseStartTime = 0;
    private long pausedTime = 0;
    private long scrollPausedTime = 0;
    /**
     * Running totals for the current tab, loaded from preferences in startTabTimer and written
     * back in tickTabTime.
     */
    private long clickDuration = 0;
    private long scrollDuration = 0;
    /**
     * Orders sponsorships by reward, highest first. Equal rewards compare as equal, and
     * Collections.sort is stable, so they keep their server order.
     */
    Comparator sponsorshipComparator = new Comparator() {
        public int compareSponsorship(SponsorshipItem o1, SponsorshipItem o2) {
            if (o1.getRewardAmount() > o2.getRewardAmount())
                return -1;
            else if (o1.getRewardAmount() == o2.getRewardAmount())
                return 0;
            return 1;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareSponsorship((SponsorshipItem)lhs, (SponsorshipItem)rhs);
        }
    };
    /**
     * Same rule for campaigns, used by sortAndFilterLists: rewards 100, 500, 300 sort to 500, 300,
     * 100, with ties left in place.
     */
    Comparator offerwallComparator = new Comparator() {
        public int compareOfferwall(OfferwallItem o1, OfferwallItem o2) {
            if (o1.getRewardAmount() > o2.getRewardAmount())
                return -1;
            else if (o1.getRewardAmount() == o2.getRewardAmount())
                return 0;
            return 1;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareOfferwall((OfferwallItem)lhs, (OfferwallItem)rhs);
        }
    };
    /**
     * Newest participation first, by attend time.
     */
    Comparator attendTimeComparator = new Comparator() {
        public int compareAttendTime(CampaignDone o1, CampaignDone o2) {
            if (o1.getAttendTime() > o2.getAttendTime())
                return -1;
            else if (o1.getAttendTime() == o2.getAttendTime())
                return 0;
            return 1;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareAttendTime((CampaignDone)lhs, (CampaignDone)rhs);
        }
    };
    /**
     * Newest completion first, by done time.
     */
    Comparator doneTimeComparator = new Comparator() {
        public int compareDoneTime(CampaignDone o1, CampaignDone o2) {
            if (o1.getDoneTime() > o2.getDoneTime())
                return -1;
            else if (o1.getDoneTime() == o2.getDoneTime())
                return 0;
            return 1;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareDoneTime((CampaignDone)lhs, (CampaignDone)rhs);
        }
    };

    /**
     * Wires the shared rewarded-video manager to this screen. Offerwall RV info arrives through
     * applyRvInfo, and ad events for the configured unit drive rvState. Without rvConfig nothing
     * is set up and rewardedVideoAd stays null.
     */
    private void initRewardedVideo() {
        if (rvConfig == null)
            return;

        rvState = RvState.INITIALIZED;
        // Also caches rewardedVideoAd, which isRvLoaded and requestRvLoad rely on. The cast
        // requires the controller to return the manager type.
        rewardedVideo = (RewardedVideoManager) getRewardedVideo();
        rewardedVideo.setOfferwallConfig(rvConfig);
        rewardedVideo.setOfferwallListener(rvInfo -> applyRvInfo(rvInfo));
        // Captured for the dialogs, because this inside the anonymous listener means the listener.
        AdvancedOfferwallActivity activity = this;
        // Replaces any earlier listener, so only one screen receives the events. onDestroy passes
        // null to detach it.
        rewardedVideo.replaceRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(String adUnitId, RewardItem rewardItem) {
                // Each callback first checks the unit id, since events for other units arrive
                // through the same listener.
                if (!adUnitId.equals(rvConfig.getRvUnitId())) return;
                // Depending on the config flag, the dialog shows only the comment, or the comment
                // with the reward amount and unit from rvInfo.
                if (rvConfig.isRvDisableRewardUnit()) {
                    DialogFactory.showDialog(activity, rvConfig.getRvRewardedComment());
                } else {
                    DialogFactory.showDialog(activity, rvConfig.getRvRewardedComment(), rvInfo.getRewardAmount(), rvInfo.getRewardUnit());
                }
            }

            @Override
            public void onRewardedVideoAdClosed(String adUnitId) {
                if (!adUnitId.equals(rvConfig.getRvUnitId())) return;
                // After closing, either keep the spinner while a load is under way, or request the
                // next load.
                showRvOrWait();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(String adUnitId, AdiscopeError error) {
                // A failure for another unit only returns the state to INITIALIZED.
                if (!adUnitId.equals(rvConfig.getRvUnitId())) {
                    rvState = RvState.INITIALIZED;
                    return;
                }
                handleRvError(error);
            }

            @Override
            public void onRewardedVideoAdFailedToShow(String adUnitId, AdiscopeError error) {
                if (!adUnitId.equals(rvConfig.getRvUnitId())) return;
                // The load time is kept only when show was called before any load. Any other show
                // failure forgets it.
                if (error.getCode() != AdiscopeError.SHOW_CALLED_BEFORE_LOAD.getCode()) {
                    lastLoadTime = 0;
                }
                handleRvError(error);
            }

            @Override
            public void onRewardedVideoAdLoaded(String adUnitId) {
                if (!adUnitId.equals(rvConfig.getRvUnitId())) {
                    rvState = RvState.INITIALIZED;
                    return;
                }
                // Buttons stay disabled while a countdown runs; its finish re-enables them through
                // updateRvButton.
                if (!timerActive)
                    setRvButtonsEnabled(true);
                rvState = RvState.LOAD_SUCCESS;
                lastLoadTime = System.currentTimeMillis();
                // If the user tapped while it was loading, the spinner goes and the ad is shown
                // right away. Otherwise the button is just redrawn.
                if (showWhenLoaded) {
                    setRvLoadingVisible(false);
                    updateRvButtonShown(true);
                    showRv();
                } else {
                    updateRvView();
                }
            }

            @Override
            public void onRewardedVideoAdOpened(String adUnitId) {
                // Runs before the unit check, so any unit's ad opening returns the state to
                // INITIALIZED.
                rvState = RvState.INITIALIZED;
                if (!adUnitId.equals(rvConfig.getRvUnitId())) return;
                // An opened ad is used up, so the load time and the waiting flag are cleared.
                lastLoadTime = 0;
                showWhenLoaded = false;
            }
        });
    }

    /**
     * RV features are on only when a config exists and enables them. Network loss nulls rvConfig
     * in applyRvInfo and handleRvError, which turns them off for the rest of the screen.
     */
    public boolean isRvUsable() {
        return rvConfig != null && rvConfig.isRvUse();
    }

    /**
     * True only when a default-tab list exists and names neither RECOMMEND nor CPS; a null list
     * gives false. For example, a list of CPI and CPA gives true. FragmentSwitcher refuses a
     * linked sponsorship when this and lacksRecommendAndCpa both hold.
     */
    public boolean lacksRecommendAndCps(Activity act) {
        boolean lacksPerRecommend = true;
        boolean lacksPerCps = true;
        List<OfferwallDefaultConfig> defaultTabList = ((AdvancedOfferwallActivity) act).getUnitInfo().getOfferwallDefaultConfig();
        if (defaultTabList != null) {
            for (OfferwallDefaultConfig e : defaultTabList) {
                if (e.getName().equals("RECOMMEND"))
                    lacksPerRecommend = false;
                if (e.getName().equals("CPS"))
                    lacksPerCps = false;

            }
        }
        return (defaultTabList != null && lacksPerCps && lacksPerRecommend);
    }

    /**
     * Same test for CPA. A list holding only CPS gives true here but false in
     * lacksRecommendAndCps.
     */
    public boolean lacksRecommendAndCpa(Activity act) {
        boolean lacksPerRecommend = true;
        boolean lacksPerCpa = true;
        List<OfferwallDefaultConfig> defaultTabList = ((AdvancedOfferwallActivity) act).getUnitInfo().getOfferwallDefaultConfig();
        if (defaultTabList != null) {
            for (OfferwallDefaultConfig e : defaultTabList) {
                if (e.getName().equals("RECOMMEND"))
                    lacksPerRecommend = false;
                if (e.getName().equals("CPA"))
                    lacksPerCpa = false;

            }
        }
        return (defaultTabList != null && lacksPerCpa && lacksPerRecommend);
    }

    /**
     * Applies item changes that other screens queued in the static fields, so the lists and open
     * fragments match what the user just did without a reload. Each list gets at most one change:
     * the first matching item wins. Every loop breaks right after changing its list, so the
     * for-each iterator is not advanced past the change. All six statics are cleared at the end,
     * so each change applies once.
     */
    public void applyPendingChanges() {
        // Nothing to do unless a pending campaign, a pending sponsorship or a full replacement
        // pair is queued.
        if (pendingCampaign == null && pendingSponsorship == null && (replacementCampaign == null || replacedCampaign == null)) return;
        for (OfferwallItem _c : (List<OfferwallItem>) cpiItems) {
            if (pendingCampaign != null && _c.getGroupId() == pendingCampaign.getGroupId()) {
                cpiItems.remove(_c);
                break;
            } else if (replacedCampaign != null && _c.getGroupId() == replacedCampaign.getGroupId()) {
                // The replacement keeps the old item's position: the index is found, the old item
                // removed and the new one inserted there.
                int idx = cpiItems.indexOf(_c);
                cpiItems.remove(idx);
                cpiItems.add(idx, replacementCampaign);
                break;
            }
        }
        for (OfferwallItem _c : (List<OfferwallItem>) cpeItems) {
            if (pendingCampaign != null && _c.getGroupId() == pendingCampaign.getGroupId()) {
                cpeItems.remove(_c);
                break;
            } else if (replacedCampaign != null && _c.getGroupId() == replacedCampaign.getGroupId()) {
                int idx = cpeItems.indexOf(_c);
                cpeItems.remove(idx);
                cpeItems.add(idx, replacementCampaign);
                break;
            }
        }
        for (OfferwallItem _c : (List<OfferwallItem>) cpaItems) {
            if (pendingCampaign != null && _c.getGroupId() == pendingCampaign.getGroupId()) {
                cpaItems.remove(_c);
                break;
            } else if (replacedCampaign != null && _c.getGroupId() == replacedCampaign.getGroupId()) {
                int idx = cpaItems.indexOf(_c);
                cpaItems.remove(idx);
                cpaItems.add(idx, replacementCampaign);
                break;
            }
        }
        for (OfferwallItem _c : (List<OfferwallItem>) cpsItems) {
            if (pendingCampaign != null && _c.getGroupId() == pendingCampaign.getGroupId()) {
                cpsItems.remove(_c);
                break;
            } else if (replacedCampaign != null && _c.getGroupId() == replacedCampaign.getGroupId()) {
                int idx = cpsItems.indexOf(_c);
                cpsItems.remove(idx);
                cpsItems.add(idx, replacementCampaign);
                break;
            }
        }
        // The raw campaign list is only trimmed when the caller asked for removal.
        if (removedCampaign != null && offerwallInfo != null) {
            for (OfferwallItem _c : offerwallInfo.getCampaignList()) {
                if (_c.getGroupId() == removedCampaign.getGroupId()) {
                    offerwallInfo.getCampaignList().remove(_c);
                    break;
                }
            }
        }
        // Sponsorships sit in the tab lists wrapped as OfferwallItem, so they are matched by the
        // wrapped item's id among sponsorship ad types.
        if (pendingSponsorship != null) {
            for (OfferwallItem _c : (List<OfferwallItem>) cpiItems) {
                if (AdType.isSponsorship(_c.getAdType()) && _c.getSponsorshipItem().getItemId() == pendingSponsorship.getItemId()) {
                    cpiItems.remove(_c);
                    break;
                }
            }
            for (OfferwallItem _c : (List<OfferwallItem>) cpeItems) {
                if (AdType.isSponsorship(_c.getAdType()) && _c.getSponsorshipItem().getItemId() == pendingSponsorship.getItemId()) {
                    cpeItems.remove(_c);
                    break;
                }
            }
            for (OfferwallItem _c : (List<OfferwallItem>) cpaItems) {
                if (AdType.isSponsorship(_c.getAdType()) && _c.getSponsorshipItem().getItemId() == pendingSponsorship.getItemId()) {
                    cpaItems.remove(_c);
                    break;
                }
            }
            for (OfferwallItem _c : (List<OfferwallItem>) cpsItems) {
                if (AdType.isSponsorship(_c.getAdType()) && _c.getSponsorshipItem().getItemId() == pendingSponsorship.getItemId()) {
                    cpsItems.remove(_c);
                    break;
                }
            }
            // The raw sponsorship list is trimmed only for a removal queued together with the
            // pending sponsorship.
            if (removedSponsorship != null) {
                for (SponsorshipItem _c : sponsorship.getItems()) {
                    if (_c.getItemId() == removedSponsorship.getItemId()) {
                        sponsorship.getItems().remove(_c);
                        break;
                    }
                }
            }
        }
        // Wraps the sponsorship so the fragment updates below treat it like a campaign.
        if (pendingSponsorship != null) pendingCampaign = new OfferwallItem(pendingSponsorship);
        // Only the four offerwall list fragments are touched here; history fragments refresh
        // through refreshHistory.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment t = fragments.get(i);
                if (t.getTag().equals("VIEW_RECOMMEND") || t.getTag().equals("VIEW_CPI")
                        || t.getTag().equals("VIEW_EVENT") || t.getTag().equals("VIEW_CPA")) {
                    // On the recommend tab, a sponsorship entry is updated only when it was also
                    // removed, and a plain campaign only when it can't be rejoined. The other list
                    // tabs update campaigns that can't be rejoined.
                    if (t.getTag().equals("VIEW_RECOMMEND")) {
                        if (pendingCampaign != null && pendingCampaign.getSponsorshipItem() != null) {
                            if (pendingSponsorship != null && removedSponsorship != null) {
                                ((OfferwallFragment) t).updateItem(pendingCampaign);
                            }
                        } else if (pendingCampaign != null && !pendingCampaign.isRejoinable()) {
                            ((OfferwallFragment) t).updateItem(pendingCampaign);
                        }
                    } else {
                        if (pendingCampaign != null && !pendingCampaign.isRejoinable()) {
                            ((OfferwallFragment) t).updateItem(pendingCampaign);
                        }
                    }
                    // A replacement that can't be rejoined updates one item; a rejoinable one
                    // triggers a full refresh of the fragment.
                    if (replacementCampaign != null && replacedCampaign != null) {
                        if (!replacementCampaign.isRejoinable()) {
                            ((OfferwallFragment) t).updateItem(replacementCampaign);
                        } else {
                            ((OfferwallFragment) t).refresh();
                        }
                    }
                }
            }
        }
        // Cleared last, so the fragment updates above still see them.
        replacedCampaign = null;
        replacementCampaign = null;
        pendingCampaign = null;
        pendingSponsorship = null;
        removedCampaign = null;
        removedSponsorship = null;
    }

    /**
     * Needs rewardedVideoAd from initRewardedVideo. Asks whether the configured unit holds a
     * loaded ad.
     */
    private boolean isRvLoaded() {
        return rvConfig != null && rewardedVideoAd.isLoaded(rvConfig.getRvUnitId());
    }

    /**
     * Inflates the layout and binds each button to onClick through its tag. It must run after
     * unitInfo is known, because the sub menus are built from its default-tab config. It must also
     * run before any code touches the view fields.
     */
    private void initViews() {
        setContentView(ResId.getLayoutId(getApplication(), "nps_activity_advanced_offerwall"));
        loadingLayout = findViewById(ResId.getId(this, "layout_loading"));
        rvLoadingLayout = findViewById(ResId.getId(this, "layout_offerwall_rv_loading"));
        rvFloatingSection = findViewById(ResId.getId(this, "cl_rv_floating_section"));
        noFillIcon = findViewById(ResId.getId(this, "nps_fb_completed_attention"));
        rvFloatingButton = findViewById(ResId.getId(this, "tv_extended_rv_floating_btn"));
        shrunkRvButton = findViewById(ResId.getId(this, "iv_shrunk_rv_floating_btn"));
        // Both RV buttons share one tag, so either one starts showRv.
        rvFloatingButton.setTag("TAG_OFFERWALL_RV");
        rvFloatingButton.setOnClickListener(this);
        shrunkRvButton.setTag("TAG_OFFERWALL_RV");
        shrunkRvButton.setOnClickListener(this);
        View sidePanel = findViewById(ResId.getId(this, "layout_main_menu"));
        // Colors come from ThemeResolver, whose theme type loadUnitInfo sets before calling here
        // on the deep-link path.
        sidePanel.setBackgroundColor(ThemeResolver.getThemeBackgroundColor(this));
        TextView tabName = findViewById(ResId.getId(this, "tv_offerwall_menu"));
        tabName.setTextColor(ThemeResolver.getColor(this, "_title_color"));
        tabName = findViewById(ResId.getId(this, "tv_history_menu"));
        tabName.setTextColor(ThemeResolver.getColor(this, "_title_color"));
        offerwallTab = findViewById(ResId.getId(this, "layout_offerwall"));
        offerwallTab.setTag("TAG_TAB_OFFERWALL");
        offerwallTab.setOnClickListener(this);
        historyTab = findViewById(ResId.getId(this, "layout_history"));
        historyTab.setTag("TAG_TAB_HISTORY");
        historyTab.setOnClickListener(this);
        View closeButton = findViewById(ResId.getId(this, "iv_close"));
        closeButton.setTag("TAG_CLOSE");
        closeButton.setOnClickListener(this);
        // The loading overlay has its own close button, so the user can leave while the lists
        // load.
        closeButton = findViewById(ResId.getId(this, "iv_loading_close"));
        closeButton.setTag("TAG_CLOSE");
        closeButton.setOnClickListener(this);
        subMenuManager.buildMenus(unitInfo.getOfferwallDefaultConfig());
    }

    /**
     * Restricted if any of the system, app or environment checks says so. The result is sent with
     * the validation request.
     */
    private boolean isDeviceRestricted() {
        DeviceSecurityChecker checker = DeviceSecurityChecker.getInstance();
        return checker.isSystemRestricted() || checker.isAppRestricted(this) || checker.isEnvironmentRestricted();
    }

    /**
     * A load older than one hour is stale: 3600 or more seconds after lastLoadTime, onResume
     * requests a fresh load. Zero means no load time and counts as not stale.
     */
    private boolean isLastLoadStale() {
        if (lastLoadTime == 0) return false;
        long elapsed = (System.currentTimeMillis() - lastLoadTime) / 1000;
        return elapsed >= 3600;
    }

    /**
     * Only after a stop during a no-fill cool-down. It is ready once the whole seconds spent away
     * reach the whole seconds left: with 30,000 ms left, 31 s away gives 31 >= 30, true, while 29
     * s gives false.
     */
    private boolean isRvRetryReady() {
        if (!stoppedWithNoFill) return false;
        long elapsed = System.currentTimeMillis() - stoppedAt;
        return elapsed / 1000 >= remainingCoolDown / 1000;
    }

    /**
     * Requests one load for the configured unit, or reuses an ad already loaded. It does nothing
     * once the network is marked lost.
     */
    private void requestRvLoad() {
        if (!isRvUsable()) return;
        if (rvState == RvState.NETWORK_ERROR)
            return;
        // An ad already loaded is reused unless the last attempt failed, in which case it is
        // loaded again.
        if (rvState != RvState.LOAD_OR_SHOW_FAILURE && isRvLoaded()) {
            rvState = RvState.LOAD_SUCCESS;
            updateRvView();
            return;
        }
        // The spinner shows only when the user is waiting to watch.
        if (showWhenLoaded)
            setRvLoadingVisible(true);
        // The LOADING state stops a second load request while one is under way.
        if (rvState != RvState.LOADING) {
            rvState = RvState.LOADING;
            rewardedVideoAd.load(rvConfig.getRvUnitId());
        }
    }

    /**
     * Re-fetches participation history for the history views without rebuilding the campaign
     * lists. Entries still offered get valid status 0, both lists are re-sorted newest first, and
     * open ongoing and complete fragments are refreshed. The overlay is hidden after a failure or
     * any response.
     */
    private void refreshHistory() {
        setLoadingVisible(true);
        Executor<UserHistory> request = AdiscopeSession.getAdiscopeServiceInstance()
                .getUserHistory(CoreController.getInstance().getEncodedFullUserId(offerwallUnitId));
        AdiscopeSession.getInstance().request(request, new Callback() {
            @Override
            public void onFailure(Executor executor, Throwable t) {
                // Dropped after onDestroy, as the views may be gone.
                if (!active) return;
                setLoadingVisible(false);
            }

            @Override
            public void onResponse(Executor executor, Response response) {
                if (!active) return;
                if (response.isSuccessful()) {
                    userHistory = (UserHistory) response.body();
                    if (userHistory != null) {
                        // A missing list keeps the previous one rather than becoming null.
                        if (userHistory.getAttendOfferwallList() != null)
                            attendedItems = userHistory.getAttendOfferwallList();
                        if (userHistory.getDoneOfferwallList() != null)
                            doneItems = userHistory.getDoneOfferwallList();
                    }
                    Map<Integer, SponsorshipItem> tempSponsorshipMap = new HashMap<>();
                    Map<Integer, OfferwallItem> tempOfferwallMap = new HashMap<>();
                    if (sponsorship != null && sponsorship.getItems() != null) {
                        for (SponsorshipItem s : sponsorship.getItems()) {
                            tempSponsorshipMap.put(s.getItemId(), s);
                        }
                    }
                    if (offerwallInfo != null && offerwallInfo.getCampaignList() != null) {
                        for (OfferwallItem w : offerwallInfo.getCampaignList()) {
                            tempOfferwallMap.put(w.getGroupId(), w);
                        }
                    }
                    // Marks history entries whose sponsorship or campaign is still on offer.
                    for (CampaignDone c : (List<CampaignDone>) attendedItems) {
                        if (c.getSponsorshipItem() != null) {
                            if (tempSponsorshipMap.containsKey(c.getSponsorshipItem().getItemId()))
                                c.setValidStatus(0);
                        } else {
                            OfferwallItem f = tempOfferwallMap.get(c.getGroupId());
                            if (f != null) {
                                if (!f.isRejoinable())
                                    tempOfferwallMap.remove(c.getGroupId());
                                c.setValidStatus(0);
                            }
                        }
                    }

                    Collections.sort(attendedItems, attendTimeComparator);
                    Collections.sort(doneItems, doneTimeComparator);
                    List<Fragment> fragments = getSupportFragmentManager().getFragments();
                    if (fragments != null && fragments.size() > 0) {
                        for (int i = 0; i < fragments.size(); i++) {
                            Fragment t = fragments.get(i);
                            if (t.getTag().equals("VIEW_ONGOING") || t.getTag().equals("VIEW_COMPLETE")) {
                                ((OfferwallFragment) t).refresh();
                            }
                        }
                    }
                }
                setLoadingVisible(false);
            }
        });
    }

    /**
     * Clears every list and starts the three requests. pendingLoadCount must equal the number of
     * requests started here, because each callback counts down once while the screen is active,
     * and the last one builds the lists.
     */
    private void reloadAll() {
        // Set before the requests start, so every callback counts down from three.
        pendingLoadCount = 3;
        recommendSponsorships.clear();
        cpiItems.clear();
        cpeItems.clear();
        cpaItems.clear();
        cpsItems.clear();
        attendedItems.clear();
        doneItems.clear();
        loadSponsorships(spExcludeTypes);
        loadOfferwalls(excludeAdTypes);
        fetchAndFilterHistory();
        // The overlay stays until startRefresh hides it.
        setLoadingVisible(true);
    }

    /**
     * Fetches history and keeps only offerwall and sponsorship entries. The filtered lists stay on
     * userHistory for sortAndFilterLists to pick up. It counts down one load step after a failure,
     * an unsuccessful response or a success alike.
     */
    private void fetchAndFilterHistory() {
        Executor<UserHistory> request = AdiscopeSession.getAdiscopeServiceInstance()
                .getUserHistory(CoreController.getInstance().getEncodedFullUserId(offerwallUnitId));
        AdiscopeSession.getInstance().request(request, new Callback() {
            @Override
            public void onFailure(Executor executor, Throwable t) {
                if (!active) return;
                onLoadStepDone();
            }

            @Override
            public void onResponse(Executor executor, Response response) {
                if (!active) return;
                if (response.isSuccessful()) {
                    userHistory = (UserHistory) response.body();
                    if (userHistory != null) {
                        if (userHistory.getAttendOfferwallList() != null) {
                            List<CampaignDone> tListCheckedOfferwall = new ArrayList<>();
                            for (CampaignDone done : userHistory.getAttendOfferwallList()) {
                                // In dev server mode, titles get debug fields appended: ad type,
                                // group id, campaign key, sponsorship item id or -1, network and
                                // rejoin flag.
                                if (DevUtils.checkDevServerModeSetting()) {
                                    int itid = (done.getSponsorshipItem() != null) ? done.getSponsorshipItem().getItemId() : -1;
                                    done.setTitle(done.getTitle() + "{" + done.getAdType() + ", " + done.getGroupId() + ", " + done.getCampaignKey() + ", " + itid + ", " + done.getNetwork() + ", " + done.isRejoinable() + "}");
                                }

                                // Entries with no ad type, or of other ad families, are dropped.
                                if (done.getAdType() != null && (AdType.isOfferwall(done.getAdType()) || AdType.isSponsorship(done.getAdType()))) {
                                    // Copies the entry's ad type onto its sponsorship item, which
                                    // later ad-type checks read.
                                    if (done.getSponsorshipItem() != null && done.getAdType() != null)
                                        done.getSponsorshipItem().setAdType(done.getAdType());
                                    tListCheckedOfferwall.add(done);
                                }
                            }
                            userHistory.setAttendOfferwallList(tListCheckedOfferwall);
                        }
                        if (userHistory.getDoneOfferwallList() != null) {
                            List<CampaignDone> tListCheckedOfferwall = new ArrayList<>();
                            for (CampaignDone done : userHistory.getDoneOfferwallList()) {
                                if (DevUtils.checkDevServerModeSetting()) {
                                    int itid = (done.getSponsorshipItem() != null) ? done.getSponsorshipItem().getItemId() : -1;
                                    done.setTitle(done.getTitle() + "{" + done.getAdType() + ", " + done.getGroupId() + ", " + done.getCampaignKey() + ", " + itid + ", " + done.getNetwork() + ", " + done.isRejoinable() + "}");
                                }

                                if (done.getAdType() != null && (AdType.isOfferwall(done.getAdType()) || AdType.isSponsorship(done.getAdType()))) {
                                    if (done.getSponsorshipItem() != null && done.getAdType() != null)
                                        done.getSponsorshipItem().setAdType(done.getAdType());
                                    tListCheckedOfferwall.add(done);
                                }
                            }
                            userHistory.setDoneOfferwallList(tListCheckedOfferwall);
                        }
                    }
                }
                onLoadStepDone();
            }
        });
    }

    /**
     * Handler for the RV button. It marks the user as waiting, then shows a loaded ad, reports a
     * stored error, or loads and waits. The ad is shown only when the loaded check and
     * LOAD_SUCCESS agree.
     */
    private void showRv() {
        if (!isRvUsable()) return;
        showWhenLoaded = true;
        if (isRvLoaded() && rvState == RvState.LOAD_SUCCESS) {
            rewardedVideoAd.show();
        } else if (pendingError != null) {
            handleRvShowFailure();
        } else {
            showRvOrWait();
        }
    }

    /**
     * While a waiting show has a load under way, only the spinner shows. Otherwise the manager is
     * asked to load the unit through loadIfOfferwallEnabled, and the outcome arrives in the
     * listener.
     */
    private void showRvOrWait() {
        if (showWhenLoaded && rvState == RvState.LOADING) {
            setRvLoadingVisible(true);
        } else {
            rewardedVideo.loadIfOfferwallEnabled(rvConfig.getRvUnitId());
        }
    }

    /**
     * Fades the extended button from transparent to opaque over 300 ms. Only alpha changes, and
     * the attached listener does nothing.
     */
    private void fadeInRvButton() {
        ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(rvFloatingButton, "alpha", 0f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(fadeInAnim);
        animatorSet.setDuration(300);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Called from other code. The next onResume of this screen jumps to the ongoing history view.
     */
    public static void markReloadNeeded() {
        reloadNeeded = true;
    }

    /**
     * Reverse of fadeInRvButton: opaque to transparent over 300 ms, with the view's visibility
     * left as it was.
     */
    private void fadeOutRvButton() {
        ObjectAnimator fadeOutAnim = ObjectAnimator.ofFloat(rvFloatingButton, "alpha", 1f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(fadeOutAnim);
        animatorSet.setDuration(300);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Draws the RV button for the current rvState. It is skipped while the list overlay shows;
     * startRefresh calls it again once the overlay is gone.
     */
    private void updateRvView() {
        if (loadingLayout.getVisibility() == View.VISIBLE) return;
        switch (rvState) {
            // No fill: only the attention icon, with both buttons hidden.
            case NO_FILL:
                noFillIcon.setVisibility(View.VISIBLE);
                rvFloatingButton.setVisibility(View.GONE);
                shrunkRvButton.setVisibility(View.GONE);
                break;
            // Time limit: buttons disabled, and the extended button made visible if it was only
            // invisible, so the countdown text shows.
            case TIME_LIMITED:
                setRvButtonsEnabled(false);
                if (rvFloatingButton.getVisibility() == View.INVISIBLE) rvFloatingButton.setVisibility(View.VISIBLE);
                break;
            case OFFERWALL_RV_INFO_LOADED:
            case LOADING:
            case LOAD_SUCCESS:
            case LOAD_OR_SHOW_FAILURE:
            case UNEXPECTED_LOAD_FAILURE:
                // During a countdown the text belongs to the timer, so the button is left alone.
                if (!timerActive) {
                    updateRvButton(rvInfo);
                    // A stored error is fed back through handleRvError, which re-derives the state
                    // and, if the user is waiting, reports it.
                    if (pendingError != null)
                        handleRvError(pendingError);
                }
                break;
            // Network loss hides the section and turns RV off for this screen.
            case NETWORK_ERROR:
                applyRvInfo((OfferwallRVInfo) null);
                rvConfig = null;
                break;
            default:
                break;
        }
    }

    /**
     * Codes that handleRvError treats as unexpected failures; network error among them then turns
     * RV off.
     */
    private boolean isRetryableError(int errorCode) {
        return errorCode == AdiscopeError.INTERNAL_ERROR.getCode() || errorCode == AdiscopeError.INVALID_REQUEST.getCode() || errorCode == AdiscopeError.NETWORK_ERROR.getCode() || errorCode == AdiscopeError.SHOW_CALLED_BEFORE_LOAD.getCode();
    }

    /**
     * Ends a waiting show after a failure: spinner off, buttons restored. A load-or-show failure
     * gets a plain retry dialog and a new load; an unexpected failure gets a dialog carrying the
     * stored error. The stored error is cleared in both cases.
     */
    private void handleRvShowFailure() {
        showWhenLoaded = false;
        setRvLoadingVisible(false);
        updateRvButtonShown(true);
        if (rvState == RvState.LOAD_OR_SHOW_FAILURE) {
            DialogFactory.showRetryDialog(this);
            showRvOrWait();
        } else if (rvState == RvState.UNEXPECTED_LOAD_FAILURE) {
            DialogFactory.showRetryDialog(this, pendingError);
        }
        pendingError = null;
    }

    /**
     * A running timer is kept. Otherwise a new timer is built from refreshSeconds, which holds
     * what a paused window had left, so resuming continues the window instead of restarting it.
     */
    private void startSessionTimer() {
        if (sessionTimerRunning) return;
        createSessionTimer(refreshSeconds);
        sessionTimer.start();
        sessionTimerRunning = true;
    }

    /**
     * Cancels without touching refreshSeconds, so the next start picks up where this one stopped.
     */
    private void stopSessionTimer() {
        if (!sessionTimerRunning) return;
        sessionTimer.cancel();
        sessionTimerRunning = false;
    }

    /**
     * Saves the unit id and the encoded user id in preferences under fixed keys for code outside
     * this screen.
     */
    private void saveSharedIds() {
        Utils.saveString(this, "SHARED_OFFERWALL_UNIT_ID", offerwallUnitId);
        Utils.saveString(this, "SHARED_OFFERWALL_ID", CoreController.getInstance().getEncodedUserId());
    }

    /**
     * Starts the screen from a VIEW deep link or from intent extras. The deep-link branch returns
     * early because loadUnitInfo finishes setup in its callback. The extras branch builds the
     * views now and, once validation passes, starts the timers, the three-list reload and, if
     * enabled, rewarded video.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the controller reports no activity, the screen closes at once.
        if (!CoreController.getInstance().hasActivity()) {
            finish();
            return;
        }
        active = true;
        // The helpers must exist before initViews, which uses subMenuManager.
        fragmentSwitcher = new FragmentSwitcher(this);
        subMenuManager = new SubMenuManager(this);
        clickStats = new ClickStats(this);
        Uri appLinkData = getIntent().getData();
        if ("android.intent.action.VIEW".equals(getIntent().getAction()) && appLinkData != null) {
            // Unit id and excluded types come from the link path, then unit settings are fetched
            // over the network.
            parseDeepLink(appLinkData);
            loadUnitInfo();
            // the last path segment has to be a number
            try {
                // For /a/unit/5/123 the leading slash is dropped and the last segment 123 parses.
                // A last segment such as abc shows a dialog, while the unit request already sent
                // keeps running.
                String[] segments = appLinkData.getPath().replaceFirst("/", "").split("/");
                Integer.parseInt(segments[segments.length - 1]);
            } catch (Exception ex) {
                DialogFactory.showDialog(this);
            }
            return;
        }
        if (getIntent() != null && getIntent().getExtras() != null) {
            unitInfo = (OfferwallUnitInfo) getIntent().getSerializableExtra("BUNDLE_OFFERWALL_UNIT_INFO");
            offerwallUnitId = getIntent().getStringExtra("BUNDLE_UNIT_ID");
            ArrayList<String> listCheck = (ArrayList<String>) getIntent().getSerializableExtra("BUNDLE_EXCLUDE_AD_TYPE_LIST");
            // Each excluded type is recorded twice: plain for the campaign request and with SP_
            // for the sponsorship request.
            for (String excludeAdType : listCheck) {
                spExcludeTypes.add("SP_" + excludeAdType);
                excludeAdTypes.add(excludeAdType);
            }
            rvConfig = (OfferwallUnitInfo.RVConfig) getIntent().getSerializableExtra("BUNDLE_OFFERWALL_RV_CONFIG");
        }

        // Without a unit id no request can be made, so the screen closes.
        if (TextUtils.isEmpty(offerwallUnitId)) {
            finish();
            return;
        }
        initViews();
        // Lists and rewarded video start only after the server accepts this client. A refusal
        // starts nothing further.
        validateClient(valid -> {
            if (valid) {
                startRefreshTimer();
                reloadAll();
                if (isRvUsable()) {
                    initRewardedVideo();
                    showRvOrWait();
                }
                // The status bar takes the theme's background color.
                applyStatusBarStyle(AdvancedOfferwallActivity.this);
            }
        });
    }

    /**
     * Tears down so that late callbacks stay harmless: active goes false first, then the shared RV
     * manager is detached, the visible tab's time is saved, and both timers are cancelled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
        if (rewardedVideo != null) {
            // The listener and config are cleared so the manager stops sending events to this
            // screen.
            rewardedVideo.replaceRewardedVideoAdListener(null);
            rewardedVideo.setOfferwallConfig(null);
        }
        if (clickStats != null) clickStats.clearAnalyticsFlag();
        // Final flush of the visible tab's time into preferences.
        tickTabTime(getRefererTab());
        OfferwallEvents.setOfferwallVisible(this, true);
        OfferwallEvents.clearOfferwallState(this);
        if (sessionTimer != null) {
            stopSessionTimer();
            sessionTimer = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * A new intent while open restarts the screen, so onCreate parses its link or extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finish();
        startActivity(intent);
    }

    /**
     * Freezes the timing interval and the session timer until onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pauseTimers();
    }

    /**
     * Applies queued item changes and resumes tab timing. It then handles a requested jump to the
     * history view, a history refresh on a history view, and the timing of RV reloads.
     */
    @Override
    protected void onResume() {
        super.onResume();
        applyPendingChanges();
        resumeTimers();
        // Requested by markReloadNeeded: switch to the ongoing history view and hide the RV
        // section, as the history tab does.
        if (reloadNeeded) {
            reloadNeeded = false;

            applyHistoryTabStyle();
            subMenuManager.showHistoryMenu();
            subMenuManager.selectMenu("VIEW_ONGOING");

            if (isRvUsable())
                rvFloatingSection.setVisibility(View.GONE);
        }
        // On a history view with a positive refresh count, history is fetched again.
        if (fragmentSwitcher != null && refreshCount > 0) {
            String currentTag = fragmentSwitcher.getCurrentTag();
            switch (currentTag) {
                case "VIEW_COMPLETE":
                case "VIEW_ONGOING":
                case "VIEW_HELP":
                    showOrHideHistory();
                    break;
            }
        }
        // If the screen was stopped during a no-fill cool-down that has since run out, the
        // cool-down ends here and a load is requested. Otherwise a load older than an hour is
        // renewed.
        if (isRvUsable()) {
            if (stoppedWithNoFill && isRvRetryReady()) {
                timerActive = false;
                rvState = RvState.INITIALIZED;
                showRvOrWait();
            } else if (isLastLoadStale()) {
                requestRvLoad();
            }
            // The stop marker is cleared in both cases.
            stoppedWithNoFill = false;
            stoppedAt = 0;
            // The stored time left survives only while a no-fill cool-down is still running.
            if (!timerActive || rvState != RvState.NO_FILL) remainingCoolDown = 0;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Pauses timing. During a no-fill cool-down it also notes when the stop happened and flags it,
     * so the cool-down's finish defers to onResume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        pauseTimers();
        if (timerActive && rvState == RvState.NO_FILL) {
            stoppedAt = System.currentTimeMillis();
            stoppedWithNoFill = true;
        }
    }

    /**
     * Fetches history only when refreshCount is positive, then zeroes the counter in every case.
     */
    private void showOrHideHistory() {
        if (refreshCount > 0) {
            refreshHistory();
        }
        refreshCount = 0;
    }

    public void updateRvFloating(int dir) { // 0: fade in; 1 fades out once the button has settled, 2 while it is still pending
        // Nothing to animate without usable RV, without info, while the load spinner shows, or on
        // no fill.
        if (!isRvUsable() || rvInfo == null || rvLoadingLayout.getVisibility() == View.VISIBLE)
            return;
        if (rvInfo.isNoFill()) return;
        noFillIcon.setVisibility(View.GONE);
        // After the intro, with no countdown running, an uncapped unit shows only the shrunk icon,
        // and a capped one fades for direction 0 or 1. Before that, or during a countdown,
        // directions 0 and 2 apply.
        if (!initialRvPending && !timerActive) {
            if (rvInfo.getUnitFrequencyCap() == 0) {
                rvFloatingButton.setVisibility(View.INVISIBLE);
                shrunkRvButton.setVisibility(View.VISIBLE);
            } else {
                if (dir == 0) {
                    fadeInRvButton();
                } else if (dir == 1) {
                    fadeOutRvButton();
                }
            }
        } else {
            if (dir == 0) {
                fadeInRvButton();
            } else if (dir == 2) {
                fadeOutRvButton();
            }
        }
    }

    /**
     * Marks the offerwall tab active: its normal icon and title color, with the history tab
     * reversed and dimmed.
     */
    private void applyOfferwallTabStyle() {
        View icon = findViewById(ResId.getId(this, "view_offerwall"));
        icon.setBackgroundResource(ThemeResolver.getDrawableResId(this, "_ic_offerwall"));
        icon = findViewById(ResId.getId(this, "view_history"));
        icon.setBackgroundResource(ThemeResolver.getDrawableResId(this, "_ic_history_reverse"));
        TextView tabName = findViewById(ResId.getId(this, "tv_offerwall_menu"));
        tabName.setTextColor(ThemeResolver.getColor(this, "_title_color"));
        tabName = findViewById(ResId.getId(this, "tv_history_menu"));
        tabName.setTextColor(ThemeResolver.getColor(this, "_title_disable_color"));
    }

    /**
     * Mirror of applyOfferwallTabStyle for the history tab.
     */
    private void applyHistoryTabStyle() {
        View icon = findViewById(ResId.getId(this, "view_offerwall"));
        icon.setBackgroundResource(ThemeResolver.getDrawableResId(this, "_ic_offerwall_reverse"));
        icon = findViewById(ResId.getId(this, "view_history"));
        icon.setBackgroundResource(ThemeResolver.getDrawableResId(this, "_ic_history"));
        TextView tabName = findViewById(ResId.getId(this, "tv_offerwall_menu"));
        tabName.setTextColor(ThemeResolver.getColor(this, "_title_disable_color"));
        tabName = findViewById(ResId.getId(this, "tv_history_menu"));
        tabName.setTextColor(ThemeResolver.getColor(this, "_title_color"));
    }

    /**
     * The first tab flagged as default wins, and its name plus "Tab" picks the view; CPI and CPE
     * open the CPI tab. RECOMMEND, no flagged tab or an unknown name all fall back to recommend.
     */
    private void startRefresh() {
        String defaultTab = "";
        if (getUnitInfo().getOfferwallDefaultConfig() != null) {
            List<OfferwallDefaultConfig> defaultTabs = getUnitInfo().getOfferwallDefaultConfig();
            for (OfferwallDefaultConfig defaultTab1 : defaultTabs) {
                if (defaultTab1.getDefaultTab()) {
                    defaultTab = defaultTab1.getName() + "Tab";
                    break;
                }
            }
        } else {
            // Without a config, recommend is opened here and the default case below asks again.
            // The repeat changes nothing, since that view is already current.
            switchView("VIEW_RECOMMEND");
        }
        // The default case is written first but matches only when no case does, for example
        // RECOMMENDTab or an empty name.
        switch (defaultTab) {
            default:
                subMenuManager.setOfferwallMenuChecked("VIEW_RECOMMEND");
                switchView("VIEW_RECOMMEND");
                break;
            case "CPITab":
            case "CPETab":
                subMenuManager.setOfferwallMenuChecked("VIEW_CPI");
                switchView("VIEW_CPI");
                break;
            case "CPATab":
                subMenuManager.setOfferwallMenuChecked("VIEW_CPA");
                switchView("VIEW_CPA");
                break;
            case "CPSTab":
                subMenuManager.setOfferwallMenuChecked("VIEW_EVENT");
                switchView("VIEW_EVENT");
                break;
        }
        // Each offerwall fragment redraws from the freshly built lists.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment t = fragments.get(i);
                if (t instanceof OfferwallFragment)
                    ((OfferwallFragment) t).refresh();
            }
        }
        setLoadingVisible(false);
        // The RV section appears only once the overlay is gone. updateRvView then draws the state
        // it held back while loading.
        if (isRvUsable() && loadingLayout.getVisibility() == View.GONE) {
            rvFloatingSection.setVisibility(View.VISIBLE);
            updateRvView();
        }
    }

    /**
     * Acts only while an interval runs: it stops the session timer and notes when the pause began.
     * Zeroing intervalStartTime makes a second call do nothing.
     */
    private void pauseTimers() {
        if (intervalStartTime != 0) {
            stopSessionTimer();
            pauseStartTime = System.currentTimeMillis();
            intervalStartTime = 0;
        }
    }

    /**
     * Adds the pause length to the paused totals, which tickTabTime subtracts, and restarts the
     * session timer with its remaining seconds. Example: tab start at 0 s, pause at 40 s, resume
     * at 70 s gives 30 s paused, so a flush at 100 s adds 100 - 0 - 30 = 70 s.
     */
    private void resumeTimers() {
        if (pauseStartTime != 0) {
            startSessionTimer();
            pausedTime += System.currentTimeMillis() - pauseStartTime;
            if (scrollStartTime != 0)
                scrollPausedTime += (System.currentTimeMillis() - pauseStartTime);
            pauseStartTime = 0;
            intervalStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Adds the time since the tab started, minus paused time, to the running totals and saves them
     * under the tab's key pair, numbered 1 to 7 in tab order. Totals are cumulative, because
     * startTabTimer loads the saved values back. Other tags, including the empty referer, save
     * nothing.
     */
    private void tickTabTime(String tag) {
        clickDuration += System.currentTimeMillis() - viewStartTime - pausedTime;
        if (scrollStartTime != 0)
            scrollDuration += System.currentTimeMillis() - scrollStartTime - scrollPausedTime;
        switch (tag) {
            case "VIEW_RECOMMEND":
                OfferwallEvents.saveDurations(this, "SHARED_OFFERWALL_CLICK_DT_1", clickDuration, "SHARED_OFFERWALL_SCROLL_DT_1", scrollDuration);
                break;
            case "VIEW_CPI":
                OfferwallEvents.saveDurations(this, "SHARED_OFFERWALL_CLICK_DT_2", clickDuration, "SHARED_OFFERWALL_SCROLL_DT_2", scrollDuration);
                break;
            case "VIEW_CPA":
                OfferwallEvents.saveDurations(this, "SHARED_OFFERWALL_CLICK_DT_3", clickDuration, "SHARED_OFFERWALL_SCROLL_DT_3", scrollDuration);
                break;
            case "VIEW_EVENT":
                OfferwallEvents.saveDurations(this, "SHARED_OFFERWALL_CLICK_DT_4", clickDuration, "SHARED_OFFERWALL_SCROLL_DT_4", scrollDuration);
                break;
            case "VIEW_ONGOING":
                OfferwallEvents.saveDurations(this, "SHARED_OFFERWALL_CLICK_DT_5", clickDuration, "SHARED_OFFERWALL_SCROLL_DT_5", scrollDuration);
                break;
            case "VIEW_COMPLETE":
                OfferwallEvents.saveDurations(this, "SHARED_OFFERWALL_CLICK_DT_6", clickDuration, "SHARED_OFFERWALL_SCROLL_DT_6", scrollDuration);
                break;
            case "VIEW_HELP":
                OfferwallEvents.saveDurations(this, "SHARED_OFFERWALL_CLICK_DT_7", clickDuration, "SHARED_OFFERWALL_SCROLL_DT_7", scrollDuration);
                break;
        }
    }

    /**
     * Installer name and device model come from the user-agent data and are sent with validation.
     */
    private String getInstallerName2() {
        return Utils.getUserAgent(AdvancedOfferwallActivity.this).getInstallerName();
    }

    private String getDeviceModel() {
        return Utils.getUserAgent(AdvancedOfferwallActivity.this).getModel();
    }

    /**
     * Fetched once from the controller and cached for later calls.
     */
    private RewardedVideoAd getRewardedVideo() {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = CoreController.getInstance().getRewardedVideoAd(this);
        }
        return rewardedVideoAd;
    }

    /**
     * Deep-link path. It fetches unit settings and, if the unit is active and family policy allows
     * it, applies them and runs the same startup as onCreate, taking the RV config from the unit.
     * Each refusal shows a dialog with its error and logs it.
     */
    private void loadUnitInfo() {
        String encodedFullUserId = CoreController.getInstance().getEncodedFullUserId(offerwallUnitId);
        Executor<OfferwallUnitInfo> request = AdiscopeSession.getAdiscopeServiceInstance().getOfferwallUnitInfo(offerwallUnitId, CoreController.getInstance().getProxyMode(), encodedFullUserId);
        AdiscopeSession.getInstance().request(request, new Callback() {

            @Override
            public void onFailure(Executor executor, Throwable t) {
                DialogFactory.showDialog(AdvancedOfferwallActivity.this, AdiscopeError.NETWORK_ERROR);
                Logger2.info("유닛 정보 받아오기 실패 - " + AdiscopeError.NETWORK_ERROR);
            }

            @Override
            public void onResponse(Executor executor, Response response) {
                if (!response.isSuccessful() || response.body() == null) {
                    DialogFactory.showDialog(AdvancedOfferwallActivity.this, AdiscopeError.INTERNAL_ERROR);
                    Logger2.info("유닛 정보 받아오기 실패 - " + AdiscopeError.INTERNAL_ERROR);
                } else if (!((OfferwallUnitInfo) response.body()).isUnitActive()) {
                    DialogFactory.showDialog(AdvancedOfferwallActivity.this, AdiscopeError.SERVER_SETTING_ERROR);
                    Logger2.info("유닛 정보 받아오기 실패 - " + AdiscopeError.SERVER_SETTING_ERROR);
                } else if (!((OfferwallUnitInfo) response.body()).isAllowedFamilyPolicy()) {
                    DialogFactory.showDialog(AdvancedOfferwallActivity.this, AdiscopeError.GOOGLE_FAMILY_ERROR);
                    Logger2.info("유닛 정보 받아오기 실패 - " + AdiscopeError.GOOGLE_FAMILY_ERROR);
                } else {
                    unitInfo = (OfferwallUnitInfo) response.body();
                    // The CDN domain and theme are set before initViews, which reads theme colors
                    // and drawables.
                    CoreController.getInstance().setCdnDomain(unitInfo.getGuid());
                    ThemeResolver.setThemeType(unitInfo.getApiOfferwallThemeType());
                    Logger2.info("getOfferwallUnitInfo() => onResponse: offerwallUnitInfo =" + unitInfo);
                    // Covers a link whose path had no unit segment.
                    if (TextUtils.isEmpty(offerwallUnitId)) {
                        finish();
                        return;
                    }
                    initViews();
                    validateClient(valid -> {
                        if (valid) {
                            startRefreshTimer();
                            reloadAll();
                            if (unitInfo.getRvConfig() != null)
                                rvConfig = unitInfo.getRvConfig();
                            if (isRvUsable()) {
                                initRewardedVideo();
                                showRvOrWait();
                            }
                            applyStatusBarStyle(AdvancedOfferwallActivity.this);
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the unit id and excluded ad types from a link path. After the leading slash is
     * dropped, the second segment is the unit id and the third a number whose binary digits choose
     * the exclusions.
     */
    private void parseDeepLink(Uri appLinkData) {
        String path = appLinkData.getPath();
        if (path == null) path = "";
        String[] segments = path.replaceFirst("/", "").split("/");
        offerwallUnitId = segments.length > 1 ? segments[1] : null;
        List<String> listCheck = new ArrayList<>();
        try {
            int i = Integer.parseInt(segments[2]);
            // The binary digits are reparsed as a decimal number, so %04d pads them to four
            // digits. For example, 5 gives 101 and then 0101, excluding CPI and CPA, while 8 gives
            // 1000, excluding CPS only. Values above 15 give more digits, of which only the first
            // four are read.
            String bits = String.format(Locale.getDefault(), "%04d", Integer.parseInt(Integer.toBinaryString(i)));
            if (bits.charAt(0) == '1')
                listCheck.add("CPS");
            if (bits.charAt(1) == '1')
                listCheck.add("CPI");
            if (bits.charAt(2) == '1')
                listCheck.add("CPE");
            if (bits.charAt(3) == '1')
                listCheck.add("CPA");
        } catch (Exception ex) {
        }
        // A missing or non-numeric third segment leaves the list empty, so nothing is excluded.
        excludeAdTypes.addAll(listCheck);
        for (String str : listCheck) {
            spExcludeTypes.add("SP_" + str);
        }
    }

    /**
     * The overlay also blocks updateRvView while it is visible.
     */
    private void setLoadingVisible(boolean visible) {
        loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Draws the button from info. An uncapped unit (cap 0) first shows the default title for five
     * seconds, then collapses to the shrunk icon; later calls collapse at once. A capped unit
     * shows its view count against the cap, for example 2 of 5, and ends the intro state.
     */
    private void updateRvButton(OfferwallRVInfo info) {
        if (info == null) return;
        setRvButtonsEnabled(true);
        // Width returns to wrap content, undoing the fixed width that updateCoolTimeText sets for
        // countdown text.
        rvFloatingButton.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        rvFloatingButton.requestLayout();
        if (info.getUnitFrequencyCap() == 0) {
            if (initialRvPending) {
                rvFloatingButton.setText(getString(ResId.getStringId(this, "nps_offerwall_rv_floating_title_default")));
                // A running countdown already owns refreshTimer, so no intro timer is started.
                if (timerActive) return;
                refreshTimer = new CountDownTimer(5000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        timerActive = false;
                        initialRvPending = false;
                        shrunkRvButton.setVisibility(View.VISIBLE);
                        rvFloatingButton.setVisibility(View.INVISIBLE);
                    }
                }.start();
                timerActive = true;
            } else {
                shrunkRvButton.setVisibility(View.VISIBLE);
                rvFloatingButton.setVisibility(View.INVISIBLE);
            }
        } else {
            rvFloatingButton.setText(getString(ResId.getStringId(this, "nps_offerwall_rv_floating_title_with_cap"), info.getUserViewCount(), info.getUnitFrequencyCap()));
            initialRvPending = false;
        }
    }

    /**
     * No-fill cool-down of refreshSec seconds, each tick storing the time left for onResume's
     * check. On finish, unless the screen stopped during it, the state returns to INITIALIZED and
     * a new load is requested. Nothing starts if another countdown runs.
     */
    private void startLoadCooldown(OfferwallRVInfo info) {
        if (initialRvPending)
            initialRvPending = false;
        if (timerActive) return;
        refreshTimer = new CountDownTimer(1000L * info.getRefreshSec(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingCoolDown = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // After a stop during the cool-down, the restart is left to onResume.
                if (!stoppedWithNoFill) {
                    remainingCoolDown = 0;
                    rvState = RvState.INITIALIZED;
                    timerActive = false;
                    showRvOrWait();
                }
            }
        }.start();
        timerActive = true;
    }

    /**
     * Time-limit countdown: buttons disabled and the time left shown, updated each second. At the
     * end the state returns to INITIALIZED unless an ad loaded meanwhile, and the button is
     * redrawn from the same info.
     */
    private void startRvFloatingTimer(OfferwallRVInfo info) {
        setRvButtonsEnabled(false);
        updateCoolTimeText(info.getLimitedTime());
        if (!timerActive) {
            refreshTimer = new CountDownTimer(1000L * info.getLimitedTime(), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Adding a second before dividing rounds the shown value up: 59,400 ms left
                    // shows 60, matching the first text.
                    long delta = millisUntilFinished + 1000;
                    long timeInSec = (delta / 1000);
                    updateCoolTimeText(timeInSec);
                }

                @Override
                public void onFinish() {
                    if (rvState != RvState.LOAD_SUCCESS)
                        rvState = RvState.INITIALIZED;
                    if (initialRvPending)
                        initialRvPending = false;
                    timerActive = false;
                    updateRvButton(info);
                }
            }.start();
            timerActive = true;
        }
    }

    /**
     * Static, so other classes can read the id of the most recently started screen.
     */
    public static String getUnitId() {
        return offerwallUnitId;
    }

    /**
     * Other screens call this; showOrHideHistory consumes the count.
     */
    public static void incrementRefreshCount() {
        refreshCount++;
    }

    /**
     * Builds, but does not start, a timer of refreshSec seconds ticking each second. Ticks store
     * the whole seconds left, so 42,700 ms gives 42.
     */
    private void createSessionTimer(long refreshSec) {
        sessionTimer = new CountDownTimer(refreshSec * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                refreshSeconds = millisUntilFinished / 1000;
            }

            @Override
            public void onFinish() {
                sessionTimerRunning = false;
                onSessionTimeout();
            }
        };
    }

    /**
     * At the end of each window, the current tab's durations are flushed and timing restarts with
     * a fresh sixty-second window. It is skipped before any tab has been shown.
     */
    private void onSessionTimeout() {
        if (fragmentSwitcher != null && !TextUtils.isEmpty(fragmentSwitcher.getCurrentTag()) && !TextUtils.isEmpty(getRefererTab())) {
            tickTabTime(getRefererTab());
            intervalStartTime = System.currentTimeMillis();
            viewStartTime = System.currentTimeMillis();
            // A scroll already seen keeps being counted, now from this moment.
            if (scrollStartTime != 0)
                scrollStartTime = System.currentTimeMillis();
            pausedTime = 0;
            scrollPausedTime = 0;
            refreshSeconds = 60;
            startSessionTimer();
        }
    }

    /**
     * Creates the first session timer and saves the shared ids. The timer itself starts on the
     * first switchView, through startTabTimer.
     */
    private void startRefreshTimer() {
        createSessionTimer(refreshSeconds);
        saveSharedIds();
    }

    public List getDoneItems() {
        return attendedItems;
    }

    /** The screen's root view. */
    public View getRootLayout() {
        return findViewById(android.R.id.content);
    }

    /**
     * The getters hand out the live lists, so callers see later edits by applyPendingChanges and
     * reloadAll.
     */
    public List getCpaItems() {
        return cpaItems;
    }

    public List getCpeItems() {
        return cpeItems;
    }

    public List getCpiItems() {
        return cpiItems;
    }

    public List getCpsItems() {
        return cpsItems;
    }

    public ArrayList getExcludeAdTypes() {
        return excludeAdTypes;
    }

    public OfferwallUnitInfo getUnitInfo() {
        return unitInfo;
    }

    public String getRefererTab() {
        return refererTab;
    }

    public ArrayList getSpExcludeTypes() {
        return spExcludeTypes;
    }

    public List getRecommendSponsorships() {
        return recommendSponsorships;
    }

    /**
     * Sums rewards over the four tab lists, including the sponsorships wrapped in them; the
     * recommend sponsorship list is not counted. Empty lists give zero.
     */
    public long getTotalReward() {
        long total = 0;
        for (OfferwallItem cpe : (List<OfferwallItem>) cpeItems)
            total += cpe.getRewardAmount();
        for (OfferwallItem cpi : (List<OfferwallItem>) cpiItems)
            total += cpi.getRewardAmount();
        for (OfferwallItem cpa : (List<OfferwallItem>) cpaItems)
            total += cpa.getRewardAmount();
        for (OfferwallItem cps : (List<OfferwallItem>) cpsItems)
            total += cps.getRewardAmount();
        return total;
    }

    /**
     * Each clickable view carries a string tag, set in initViews or addMenuItem. Untagged views
     * are ignored.
     */
    @Override
    public void onClick(View view) {
        String bid = (String) view.getTag();
        if (TextUtils.isEmpty(bid)) return;
        switch (bid) {
            case "TAG_CLOSE":
                finish();
                break;
            case "TAG_TAB_OFFERWALL":
                selectTab(bid);
                break;
            case "TAG_TAB_HISTORY":
                selectTab(bid);
                // Entering history fetches it again if refreshCount asks for that.
                showOrHideHistory();
                break;
            case "TAG_OFFERWALL_RV":
                showRv();
                break;
            case "VIEW_RECOMMEND":
            case "VIEW_CPI":
            case "VIEW_CPA":
            case "VIEW_EVENT":
            case "VIEW_ONGOING":
            case "VIEW_COMPLETE":
            case "VIEW_HELP":
                // A sub menu item becomes the only checked one in its menu and opens its view.
                subMenuManager.checkSelected(view);
                switchView(bid);
                break;
            default:
                break;
        }
    }

    /**
     * History tab: its style, its sub menu, and the RV section hidden.
     */
    private void showHistoryMenu() {
        applyHistoryTabStyle();
        subMenuManager.showHistoryMenu();
        if (isRvUsable())
            rvFloatingSection.setVisibility(View.GONE);
    }

    /**
     * The RV section returns unless rewarded video failed unexpectedly.
     */
    private void showOfferwallMenu() {
        applyOfferwallTabStyle();
        subMenuManager.showOfferwallMenu();
        if (isRvUsable() && rvState != RvState.UNEXPECTED_LOAD_FAILURE)
            rvFloatingSection.setVisibility(View.VISIBLE);
    }

    private void selectTab(String tabId) {
        if (tabId.equals("TAG_TAB_OFFERWALL"))
            showOfferwallMenu();
        else if (tabId.equals("TAG_TAB_HISTORY"))
            showHistoryMenu();
    }

    /**
     * Central view switch: flushes the previous tab's time, shows or creates the fragment, records
     * the referer and restarts tab timing. showOrCreateFragment returns a tag only when the view
     * changes; a repeat returns an empty string, which skips the timer, the logging and the
     * counting.
     */
    private void switchView(String tag) {
        String prevTab = fragmentSwitcher.getCurrentTag();
        if (!TextUtils.isEmpty(prevTab) && !tag.equals(prevTab)) {
            tickTabTime(prevTab);
        }
        String nextTab = fragmentSwitcher.showOrCreateFragment(tag);
        setRefererTab(tag);
        if (!TextUtils.isEmpty(nextTab)) {
            startTabTimer(nextTab);
        }
        // The first switch comes from startRefresh rather than the user, so it is neither logged
        // nor counted.
        if (initialSwitch) {
            initialSwitch = false;
            return;
        }
        if (clickLogCount < 5 && !TextUtils.isEmpty(nextTab)) {
            OfferwallEvents.logStep(this, ++clickLogCount, nextTab);
        }

        // History views fetch history again each time they open.
        switch (nextTab) {
            case "VIEW_RECOMMEND":
                clickStats.countRecommendClick();
                break;
            case "VIEW_CPI":
                clickStats.countInstallClick();
                break;
            case "VIEW_CPA":
                clickStats.countCpaClick();
                break;
            case "VIEW_EVENT":
                clickStats.countCpsClick();
                break;
            case "VIEW_ONGOING":
                clickStats.countOngoingClick();
                refreshHistory();
                break;
            case "VIEW_COMPLETE":
                clickStats.countCompleteClick();
                refreshHistory();
                break;
            case "VIEW_HELP":
                clickStats.countHelpClick();
                break;
        }
    }

    /**
     * Queues a campaign to leave the tab lists on the next resume, keeping it in the raw server
     * list.
     */
    public static void setPendingCampaign(OfferwallItem item) {
        setPendingCampaign(item, false);
    }

    /**
     * With remove set, the campaign is also deleted from the raw server list.
     */
    public static void setPendingCampaign(OfferwallItem item, boolean remove) {
        pendingCampaign = item;
        if (remove) {
            removedCampaign = item;
        }
    }

    /**
     * Queues a swap, applied only when both items are set.
     */
    public static void setReplacedCampaign(OfferwallItem replaced, OfferwallItem replacement) {
        replacedCampaign = replaced;
        replacementCampaign = replacement;
    }

    public static void setPendingSponsorship(SponsorshipItem item) {
        pendingSponsorship = item;
    }

    /**
     * With remove set, the sponsorship is also deleted from the raw sponsorship list.
     */
    public static void setPendingSponsorship(SponsorshipItem item, boolean remove) {
        pendingSponsorship = item;
        if (remove) {
            removedSponsorship = item;
        }
    }

    /**
     * Called with a history view tag to select it and style the history tab. Other tags are
     * ignored.
     */
    public void onViewSelected(String tag) {
        switch (tag) {
            case "VIEW_COMPLETE":
                applyHistoryTabStyle();
                subMenuManager.selectMenu("VIEW_COMPLETE");
                break;
            case "VIEW_ONGOING":
                applyHistoryTabStyle();
                subMenuManager.selectMenu("VIEW_ONGOING");
                break;
        }
    }

    /**
     * Requests sponsorships minus the SP_ types, then keeps only items whose ad type is a
     * sponsorship type. The exclusions go out comma-separated: [SP_CPS, SP_CPA] becomes SP_CPS,
     * SP_CPA, and an empty list sends an empty string. One load step is counted down in every
     * outcome.
     */
    private void loadSponsorships(List excludeAdTypes) {
        String ea = Arrays.toString(excludeAdTypes.toArray()).replace("[", "").replace("]", "");
        Executor<Sponsorship> request = AdiscopeSession.getAdiscopeServiceInstance()
                .getSponsorshipList(CoreController.getInstance().getEncodedFullUserId(offerwallUnitId), ea);
        AdiscopeSession.getInstance().request(request, new Callback() {
            @Override
            public void onFailure(Executor executor, Throwable t) {
                if (!active) return;
                onLoadStepDone();
            }

            @Override
            public void onResponse(Executor executor, Response response) {
                if (!active) return;
                if (response.isSuccessful()) {
                    sponsorship = (Sponsorship) response.body();
                    if (sponsorship != null && sponsorship.getItems() != null) {
                        List<SponsorshipItem> tListCheckedSponsorship = new ArrayList<>();
                        for (SponsorshipItem s : sponsorship.getItems()) {
                            // In dev server mode the advertiser name gets the ad type appended.
                            if (DevUtils.checkDevServerModeSetting())
                                s.setAdvertiserName(s.getAdvertiserName() + "{" + s.getAdType() + "}");
                            if (s.getAdType() != null && AdType.isSponsorship(s.getAdType()))
                                tListCheckedSponsorship.add(s);
                        }
                        Logger2.info("rawListSponsorship : " + tListCheckedSponsorship.size());
                        sponsorship.setItems(tListCheckedSponsorship);
                    }
                }
                onLoadStepDone();
            }
        });
    }

    /**
     * Campaign counterpart of loadSponsorships; it keeps only offerwall ad types.
     */
    private void loadOfferwalls(List excludeAdTypes) {
        String ea = Arrays.toString(excludeAdTypes.toArray()).replace("[", "").replace("]", "");
        Executor<OfferwallInfo> request = AdiscopeSession.getAdiscopeServiceInstance()
                .getOfferwallList(CoreController.getInstance().getEncodedFullUserId(offerwallUnitId), ea);
        AdiscopeSession.getInstance().request(request, new Callback() {
            @Override
            public void onFailure(Executor executor, Throwable t) {
                if (!active) return;
                onLoadStepDone();
            }

            @Override
            public void onResponse(Executor executor, Response response) {
                if (!active) return;
                if (response.isSuccessful()) {
                    offerwallInfo = (OfferwallInfo) response.body();
                    if (offerwallInfo != null && offerwallInfo.getCampaignList() != null) {
                        List<OfferwallItem> tListCheckedOfferwall = new ArrayList<>();
                        for (OfferwallItem o : offerwallInfo.getCampaignList()) {
                            if (DevUtils.checkDevServerModeSetting()) {
                                int itid = (o.getSponsorshipItem() != null) ? o.getSponsorshipItem().getItemId() : -1;
                                o.setTitle(o.getTitle() + "{" + o.getAdType() + ", " + o.getGroupId() + ", " + o.getCampaignKey() + ", " + itid + ", " + o.getNetwork() + ", " + o.isRejoinable() + "}");
                                // In dev server mode, top-placed items also get a marker suffix.
                                if (o.isTopPlace()) o.setTitle(o.getTitle() + "-isTop");
                            }
                            if (o.getAdType() != null && AdType.isOfferwall(o.getAdType()))
                                tListCheckedOfferwall.add(o);
                        }
                        Logger2.info("rawListOfferwall : " + tListCheckedOfferwall.size());
                        offerwallInfo.setCampaignList(tListCheckedOfferwall);
                    }
                }
                onLoadStepDone();
            }
        });
    }

    /**
     * Counts finished requests, and the third one builds the lists. Sorting runs on a one-off
     * single thread while this thread waits on its future, so startRefresh sees the finished
     * lists. If sorting throws, startRefresh is not called.
     */
    private void onLoadStepDone() {
        if (--pendingLoadCount != 0) return;
        if (!active) return;
        // The offerwall tab is selected before the lists exist; startRefresh redraws its views
        // afterwards.
        selectTab("TAG_TAB_OFFERWALL");

        ExecutorService sortExecutor = Executors.newSingleThreadExecutor();
        Future f = sortExecutor.submit(() -> {
            sortAndFilterLists();
            return true;
        });
        sortExecutor.shutdown();
        try {
            f.get();
            startRefresh();
        } catch (Exception e) {
        }
    }

    /**
     * Starts timing a newly shown tab: loads its saved totals, zeroes the pause counters, forgets
     * any scroll and restarts the session timer with a full sixty seconds.
     */
    private void startTabTimer(String tag) {
        clickDuration = getClickDuration(tag);
        scrollDuration = getScrollDuration(tag);
        pausedTime = 0;
        scrollPausedTime = 0;
        viewStartTime = System.currentTimeMillis();
        scrollStartTime = 0;
        intervalStartTime = viewStartTime;
        pauseStartTime = 0;
        if (sessionTimerRunning) stopSessionTimer();
        refreshSeconds = 60;
        startSessionTimer();
    }

    /**
     * Saved click total for a tab, or 0 for other tags. The keys match those in tickTabTime.
     */
    private long getClickDuration(String tag) {
        switch (tag) {
            case "VIEW_RECOMMEND":
                return OfferwallEvents.loadDuration(this, "SHARED_OFFERWALL_CLICK_DT_1");
            case "VIEW_CPI":
                return OfferwallEvents.loadDuration(this, "SHARED_OFFERWALL_CLICK_DT_2");
            case "VIEW_CPA":
                return OfferwallEvents.loadDuration(this, "SHARED_OFFERWALL_CLICK_DT_3");
            case "VIEW_EVENT":
                return OfferwallEvents.loadDuration(this, "SHARED_OFFERWALL_CLICK_DT_4");
            case "VIEW_ONGOING":
                return OfferwallEvents.loadDuration(this, "SHARED_OFFERWALL_CLICK_DT_5");
            case "VIEW_COMPLETE":
                return OfferwallEvents.loadDuration(this, "SHARED_OFFERWALL_CLICK_DT_6");
            case "VIEW_HELP":
                return OfferwallEvents.loadDuration(this, "SHARED_OFFERWALL_CLICK_DT_7");
        }
        return 0;
    }

    /**
     * Saved scroll total for a tab, or 0 for other tags.
     */
    private long getScrollDuration(String tag) {
        switch (tag) {
            case "VIEW_RECOMMEND":
                return OfferwallEvents.loadDuration(this, "SHARED_OFFERWALL_SCROLL_DT_1");
            case "VIEW_CPI":
                return OfferwallEvents.loadDuration(this, "SHARED_OFFERWALL_SCROLL_DT_2");
            case "VIEW_CPA":
                return OfferwallEvents.loadDuration(this, "SHARED_OFFERWALL_SCROLL_DT_3");
            case "VIEW_EVENT":
                return OfferwallEvents.loadDuration(this, "SHARED_OFFERWALL_SCROLL_DT_4");
            case "VIEW_ONGOING":
                return OfferwallEvents.loadDuration(this, "SHARED_OFFERWALL_SCROLL_DT_5");
            case "VIEW_COMPLETE":
                return OfferwallEvents.loadDuration(this, "SHARED_OFFERWALL_SCROLL_DT_6");
            case "VIEW_HELP":
                return OfferwallEvents.loadDuration(this, "SHARED_OFFERWALL_SCROLL_DT_7");
        }
        return 0;
    }

    /**
     * Builds the tab lists from the three responses. Joined or completed items drop out unless
     * they can be rejoined, and sponsorships go to recommend and to the CPA or CPS lists.
     * Campaigns are split by ad type, and each list is then sorted. It runs on a worker thread and
     * appends to lists that reloadAll cleared.
     */
    private void sortAndFilterLists() {
        if (userHistory != null) {
            if (userHistory.getAttendOfferwallList() != null)
                attendedItems = userHistory.getAttendOfferwallList();
            if (userHistory.getDoneOfferwallList() != null)
                doneItems = userHistory.getDoneOfferwallList();
        }
        // Two sponsorship maps: one decides the recommend list, the other the CPA and CPS lists,
        // and they drop items by different rules.
        Map<Integer, SponsorshipItem> tempSponsorshipMapForRecommend = new HashMap<>();
        Map<Integer, SponsorshipItem> tempSponsorshipMapForEtc = new HashMap<>();
        Map<Integer, OfferwallItem> tempOfferwallMap = new HashMap<>();
        if (sponsorship != null && sponsorship.getItems() != null) {
            for (SponsorshipItem s : sponsorship.getItems()) {
                tempSponsorshipMapForRecommend.put(s.getItemId(), s);
                tempSponsorshipMapForEtc.put(s.getItemId(), s);
            }
        }
        Logger2.info("tempSponsorshipMapForRecommend : " + tempSponsorshipMapForRecommend.size());
        Logger2.info("tempSponsorshipMapForEtc : " + tempSponsorshipMapForEtc.size());
        if (offerwallInfo != null && offerwallInfo.getCampaignList() != null) {
            for (OfferwallItem o : offerwallInfo.getCampaignList()) {
                tempOfferwallMap.put(o.getGroupId(), o);
            }
        }

        Logger2.info("tempOfferwallMap : " + tempOfferwallMap.size());
        // 참여 중인 것 맵에서 제외
        for (CampaignDone c : (List<CampaignDone>) attendedItems) {
            // An ongoing sponsorship stays in recommend with status 0, but leaves the other lists
            // unless it is re-attendable. An ongoing campaign is marked and removed unless it is
            // rejoinable.
            if (c.getSponsorshipItem() != null) {
                if (tempSponsorshipMapForRecommend.containsKey(c.getSponsorshipItem().getItemId()))
                    c.setValidStatus(0);

                SponsorshipItem s = tempSponsorshipMapForEtc.get(c.getSponsorshipItem().getItemId());
                if (s != null) {
                    if (!s.isReAttendAvailable())
                        tempSponsorshipMapForEtc.remove(c.getSponsorshipItem().getItemId());
                }

            } else {
                OfferwallItem f = tempOfferwallMap.get(c.getGroupId());
                if (f != null) {
                    c.setValidStatus(0);
                    if (!f.isRejoinable())
                        tempOfferwallMap.remove(c.getGroupId());
                }
            }

        }
        Logger2.info("참여중인 리스트 제거후 tempSponsorshipMapForRecommend : " + tempSponsorshipMapForRecommend.size());
        Logger2.info("참여중인 리스트 제거후 tempSponsorshipMapForEtc : " + tempSponsorshipMapForEtc.size());
        Logger2.info("참여중인 리스트 제거후 tempOfferwallMap : " + tempOfferwallMap.size());
        // Item ids that some completed entry marks as re-attendable; completions of those ids
        // remove nothing.
        Map<Integer, SponsorshipItem> tempReAttendSponsorship = new HashMap<>();

        for (CampaignDone c : (List<CampaignDone>) doneItems) {
            if (AdType.isSponsorship(c.getAdType())) {
                if (c.getSponsorshipItem().isReAttendAvailable())
                    tempReAttendSponsorship.put(c.getSponsorshipItem().getItemId(), c.getSponsorshipItem());
            }
        }
        // 완료 중인 것 맵에서 제외
        for (CampaignDone c : (List<CampaignDone>) doneItems) {
            // A completed sponsorship that can't be re-attended leaves recommend, and also the
            // other lists unless the current offer is re-attendable. A completed campaign leaves
            // unless it is rejoinable.
            if (AdType.isSponsorship(c.getAdType())) {
                if (!tempReAttendSponsorship.containsKey(c.getSponsorshipItem().getItemId())) {
                    tempSponsorshipMapForRecommend.remove(c.getSponsorshipItem().getItemId());
                    SponsorshipItem s = tempSponsorshipMapForEtc.get(c.getSponsorshipItem().getItemId());
                    if (s != null) {
                        if (!s.isReAttendAvailable())
                            tempSponsorshipMapForEtc.remove(c.getSponsorshipItem().getItemId());
                    }
                }
            } else {
                OfferwallItem f = tempOfferwallMap.get(c.getGroupId());
                if (f != null) {
                    if (!f.isRejoinable())
                        tempOfferwallMap.remove(c.getGroupId());
                }
            }
        }
        Logger2.info("참여완료 리스트 제거후 tempSponsorshipMapForRecommend : " + tempSponsorshipMapForRecommend.size());
        Logger2.info("참여완료 리스트 제거후 tempSponsorshipMapForEtc : " + tempSponsorshipMapForEtc.size());
        Logger2.info("참여완료 리스트 제거후 tempOfferwallMap : " + tempOfferwallMap.size());
        // Recommend keeps the server order of the sponsorship items.
        if (sponsorship != null && sponsorship.getItems() != null) {
            for (SponsorshipItem s : sponsorship.getItems()) {
                if (tempSponsorshipMapForRecommend.containsKey(s.getItemId()))
                    recommendSponsorships.add(s);
            }
        }

        // HashMap order is undefined, but these items only feed lists that are sorted below.
        List<SponsorshipItem> listSponsorshipEtc = new ArrayList<>();
        listSponsorshipEtc.addAll(tempSponsorshipMapForEtc.values());

        // Campaigns reach the tabs only for monetized units; sponsorships are added in every case.
        if (unitInfo.isMonetized()) {
            for (OfferwallItem o : tempOfferwallMap.values()) {
                if (AdType.isOfferwallCPI(o.getAdType())) {
                    // CPI campaigns whose package is already installed are skipped.
                    if (AdType.isOfferwallCPI(o.getAdType()) && PackageChecker.isInstalled(this, o.getPackageName())) {
                        Logger2.info("skip installed app : " + o.getPackageName());
                    } else {
                        cpiItems.add(o);
                    }
                } else if (AdType.isOfferwallCPE(o.getAdType())) {
                    cpeItems.add(o);
                } else if (AdType.isOfferwallCPA(o.getAdType()) || AdType.isOfferwallCPCA(o.getAdType())) {
                    cpaItems.add(o);
                } else if (AdType.isOfferwallCPS(o.getAdType()))
                    cpsItems.add(o);
            }
        }
        for (SponsorshipItem s : listSponsorshipEtc) {
            if (AdType.isSponsorshipCPA(s.getAdType()) || AdType.isSponsorshipCPCA(s.getAdType())) {
                cpaItems.add(new OfferwallItem(s));
            } else if (AdType.isSponsorshipCPS(s.getAdType())) {
                cpsItems.add(new OfferwallItem(s));
            }
        }

        Logger2.info("최종결과물 listOfferwallCPI : " + cpiItems.size());
        Logger2.info("최종결과물 listOfferwallCPE : " + cpeItems.size());
        Logger2.info("최종결과물 listOfferwallCPA : " + cpaItems.size());
        Logger2.info("최종결과물 listOfferwallCPS : " + cpsItems.size());
        // Rewards descending within each list; history lists newest first.
        Collections.sort(cpiItems, offerwallComparator);
        Collections.sort(cpeItems, offerwallComparator);
        Collections.sort(cpaItems, offerwallComparator);
        Collections.sort(cpsItems, offerwallComparator);
        Collections.sort(attendedItems, attendTimeComparator);
        Collections.sort(doneItems, doneTimeComparator);
    }

    /**
     * Completed history list, newest first once sorted.
     */
    public List getDoneItemsList() {
        return doneItems;
    }

    /**
     * Looks up a sponsorship by item id. It searches recommend sponsorships first, skipping hidden
     * big banners and skipping SP_CPS when CPS is excluded, then the CPS, CPA, CPE and CPI lists
     * unless that type is excluded. Lists are copied before iterating, and null is returned when
     * nothing matches.
     */
    public SponsorshipItem findSponsorshipItem(int sponsorshipId) {
        boolean except_cps = excludeAdTypes.contains("CPS");
        for (SponsorshipItem s : (List<SponsorshipItem>) getRecommendSponsorships()) {
            if (s.isHideBigBanner())
                continue;
            if (s.getAdType().equals("SP_CPS") && except_cps)
                continue;
            if (s.getItemId() == sponsorshipId)
                return s;
        }

        if (!excludeAdTypes.contains("CPS")) {
            for (OfferwallItem o : new ArrayList<OfferwallItem>(getCpsItems())) {
                if (o.getSponsorshipItem() != null && o.getSponsorshipItem().getItemId() == sponsorshipId)
                    return o.getSponsorshipItem();
            }
        }
        if (!excludeAdTypes.contains("CPA")) {
            for (OfferwallItem o : new ArrayList<OfferwallItem>(getCpaItems())) {
                if (o.getSponsorshipItem() != null && o.getSponsorshipItem().getItemId() == sponsorshipId)
                    return o.getSponsorshipItem();
            }
        }
        if (!excludeAdTypes.contains("CPE")) {
            for (OfferwallItem o : new ArrayList<OfferwallItem>(getCpeItems())) {
                if (o.getSponsorshipItem() != null && o.getSponsorshipItem().getItemId() == sponsorshipId)
                    return o.getSponsorshipItem();
            }
        }
        if (!excludeAdTypes.contains("CPI")) {
            for (OfferwallItem o : new ArrayList<OfferwallItem>(getCpiItems())) {
                if (o.getSponsorshipItem() != null && o.getSponsorshipItem().getItemId() == sponsorshipId)
                    return o.getSponsorshipItem();
            }
        }

        return null;
    }

    /**
     * Converts dp to pixels by display density with rounding: 12 dp at density 2.75 gives 33 px.
     */
    public int dpToPx(int value) {
        float density = getApplicationContext().getResources()
                .getDisplayMetrics()
                .density;
        return Math.round((float) value * density);
    }

    /**
     * Receives RV info from the manager and derives rvState from it. Null means network loss and
     * turns RV off. A time limit starts the limit countdown, no fill starts the cool-down, and
     * otherwise the info is ready and a load is requested. handleRvError calls it again with the
     * current info.
     */
    private void applyRvInfo(OfferwallRVInfo rvInfo) {
        if (this.rvInfo != null) this.rvInfo = null;
        if (rvInfo == null) {
            rvFloatingSection.setVisibility(View.GONE);
            rvState = RvState.NETWORK_ERROR;
            rvConfig = null;
            return;
        }
        this.rvInfo = rvInfo;
        if (rvInfo.isTimeLimited()) {
            rvState = RvState.TIME_LIMITED;
            startRvFloatingTimer(rvInfo);
        } else if (this.rvInfo.isNoFill()) {
            rvState = RvState.NO_FILL;
            startLoadCooldown(rvInfo);
        } else {
            rvState = RvState.OFFERWALL_RV_INFO_LOADED;
        }
        updateRvView();
        // No-fill info waits for the cool-down instead of loading.
        if (!this.rvInfo.isNoFill())
            requestRvLoad();
    }

    /**
     * The draw-system-bar-backgrounds flag is needed for setStatusBarColor to take effect.
     */
    private void applyStatusBarStyle(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ThemeResolver.getThemeBackgroundColor(this));
    }

    /**
     * Both button forms are enabled or disabled together.
     */
    private void setRvButtonsEnabled(boolean enabled) {
        rvFloatingButton.setEnabled(enabled);
        shrunkRvButton.setEnabled(enabled);
    }

    /**
     * Visibility counterpart of updateRvFloating, with the same early returns. True shows both
     * buttons, except that an uncapped unit after its intro shows only the shrunk icon.
     */
    public void updateRvButtonShown(boolean dir) {
        if (!isRvUsable() || rvInfo == null || rvLoadingLayout.getVisibility() == View.VISIBLE)
            return;
        if (rvInfo.isNoFill()) return;
        noFillIcon.setVisibility(View.GONE);
        if (!initialRvPending && !timerActive) {
            if (rvInfo.getUnitFrequencyCap() == 0) {
                rvFloatingButton.setVisibility(View.INVISIBLE);
                shrunkRvButton.setVisibility(View.VISIBLE);
            } else {
                if (dir) {
                    rvFloatingButton.setVisibility(View.VISIBLE);
                    shrunkRvButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (dir) {
                rvFloatingButton.setVisibility(View.VISIBLE);
                shrunkRvButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setRvLoadingVisible(boolean visible) {
        rvLoadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Also saves the tag in preferences for code that reads it there.
     */
    public void setRefererTab(String tabId) {
        refererTab = tabId;
        Utils.saveString(this, "SHARED_OFFERWALL_REFERER_TAB", refererTab);
    }

    /**
     * Formats the time left as a single unit: 7200 s gives 2 with the hour suffix, 150 s gives 2
     * with the minute suffix, and 45 s gives 45 with the second suffix. When the value equals the
     * full limit, the button width is fixed at 2.5 times the measured text plus 12 dp, and later
     * texts keep that width.
     */
    private void updateCoolTimeText(long timeInSec) {
        StringBuilder cot = new StringBuilder();
        if (timeInSec >= 3600) {
            cot.append(timeInSec / 3600).append("시간");
        } else if (timeInSec >= 60) {
            cot.append(timeInSec / 60).append("분");
        } else {
            cot.append(timeInSec % 60).append("초");
        }
        rvFloatingButton.setText(getString(ResId.getStringId(this, "nps_offerwall_rv_floating_title_cool_time"), cot.toString()));
        if (timeInSec == rvInfo.getLimitedTime()) {
            Paint paint = new Paint();
            paint.setTextSize(rvFloatingButton.getTextSize());
            paint.setTypeface(rvFloatingButton.getTypeface());
            float textWidth = paint.measureText(rvFloatingButton.getText().toString());
            ViewGroup.LayoutParams params = rvFloatingButton.getLayoutParams();
            params.width = (int) (textWidth * 2.5 + dpToPx(12));
            rvFloatingButton.setLayoutParams(params);
        }
    }

    /**
     * Logs an offerwallView event. A pass sends result 1 with the encoded user id; a refusal sends
     * result 0 with the validation code and texts, using empty strings in place of nulls.
     */
    private void logOfferwallView(boolean result) {
        Bundle bundle = new Bundle();
        bundle.putString("unitId", offerwallUnitId);
        bundle.putInt("result", result ? 1 : 0);
        if (result) {
            bundle.putString("userId", CoreController.getInstance().getEncodedUserId());
        } else if (validationResult != null) {
            bundle.putInt("code", validationResult.getCode());
            String msg = validationResult.getMessage() != null ? validationResult.getMessage() : "";
            bundle.putString("message", msg);
            String clientTitle = validationResult.getClientTitle() != null ? validationResult.getClientTitle() : "";
            bundle.putString("clientTitle", clientTitle);
            String clientMessage = validationResult.getClientMessage() != null ? validationResult.getClientMessage() : "";
            bundle.putString("clientMessage", clientMessage);
        }
        ReportLogQueue.getInstance().logEvent("offerwallView", bundle);
    }

    /**
     * Asks the server whether this user and device may open the offerwall. The callback gets false
     * for a network failure, an unsuccessful or empty response, or a refusal (result false or a
     * code other than 1), each with its own log and dialog. Only result true with code 1 passes.
     */
    private void validateClient(ValidationCallback callback) {
        String encodeUserId = CoreController.getInstance().getEncodedFullUserId(offerwallUnitId);
        boolean isDeviceRestricted = isDeviceRestricted();
        Executor<OfferwallEntryValidationResult> request = AdiscopeSession.getAdiscopeServiceInstance()
                .postValidateClient(encodeUserId, isDeviceRestricted, getDeviceModel(), getInstallerName2());
        AdiscopeSession.getInstance().request(request, new Callback() {
            @Override
            public void onFailure(Executor executor, Throwable t) {
                callback.onValidated(false);
                showErrorDialog(1);
                // Dialogs are posted through runOnUiThread.
                runOnUiThread(() -> DialogFactory.showRetryDialog(AdvancedOfferwallActivity.this, true));
            }

            @Override
            public void onResponse(Executor executor, Response response) {
                if (!response.isSuccessful() || response.body() == null) {
                    callback.onValidated(false);
                    showErrorDialog(2);
                    runOnUiThread(() -> DialogFactory.showDialog(AdvancedOfferwallActivity.this, "", true));
                    return;
                }
                validationResult = (OfferwallEntryValidationResult) response.body();
                if (!validationResult.isResult() || validationResult.getCode() != 1) {
                    callback.onValidated(false);
                    logOfferwallView(false);
                    runOnUiThread(() -> DialogFactory.showDialog(AdvancedOfferwallActivity.this, validationResult.getClientTitle(), validationResult.getClientMessage()));
                    return;
                }
                callback.onValidated(true);
                logOfferwallView(true);
            }
        });
    }

    /**
     * Logs a failed offerwallView event with texts for type 1 (network) or type 2 (unknown); any
     * other type logs empty texts. It shows no dialog itself.
     */
    private void showErrorDialog(int errorType) {
        String eventTitle = "";
        String eventComment = "";
        String eventMessage = "";
        if (errorType == 1) {
            eventTitle = getString(ResId.getStringId(this, "nps_offerwall_dialog_server_error_text1"));
            eventComment = getString(ResId.getStringId(this, "nps_offerwall_dialog_server_error_text2"));
            eventMessage = "Network error";
        } else if (errorType == 2) {
            eventTitle = getString(ResId.getStringId(this, "nps_offerwall_dialog_unknown_error_text1"));
            eventComment = getString(ResId.getStringId(this, "nps_offerwall_dialog_unknown_error_text2"));
            eventMessage = "Unknown error";
        }
        Bundle bundle = new Bundle();
        bundle.putString("unitId", offerwallUnitId);
        bundle.putInt("result", 0);
        bundle.putString("clientTitle", eventTitle);
        bundle.putString("clientMessage", eventComment);
        bundle.putString("message", eventMessage);
        ReportLogQueue.getInstance().logEvent("offerwallView", bundle);
    }

    /**
     * Maps an RV error to a state. No fill and time limit re-run applyRvInfo with the current
     * info, which starts the matching countdown. Other errors keep the first one stored: mediation
     * and timeout become LOAD_OR_SHOW_FAILURE, retryable codes UNEXPECTED_LOAD_FAILURE, and
     * network error turns RV off. Other codes leave the state unchanged, and a waiting user is
     * then told.
     */
    private void handleRvError(AdiscopeError error) {
        if (error.getCode() == AdiscopeError.NO_FILL.getCode()) {
            rvState = RvState.NO_FILL;
            applyRvInfo(rvInfo);
            return;
        }
        if (error.getCode() == AdiscopeError.TIME_LIMIT.getCode()) {
            rvState = RvState.TIME_LIMITED;
            applyRvInfo(rvInfo);
            return;
        }
        // Only the first error is kept, until handleRvShowFailure clears it.
        if (pendingError == null) {
            pendingError = error;
        }
        if (error.getCode() == AdiscopeError.MEDIATION_ERROR.getCode() || error.getCode() == AdiscopeError.TIME_OUT.getCode()) {
            rvState = RvState.LOAD_OR_SHOW_FAILURE;
        } else if (isRetryableError(error.getCode())) {
            rvState = RvState.UNEXPECTED_LOAD_FAILURE;
            if (error.getCode() == AdiscopeError.NETWORK_ERROR.getCode()) {
                rvState = RvState.NETWORK_ERROR;
                applyRvInfo((OfferwallRVInfo) null);
                rvConfig = null;
            }
        }
        if (showWhenLoaded) {
            handleRvShowFailure();
        }
    }

    /**
     * Reports whether validateClient passed.
     */
    interface ValidationCallback {
        void onValidated(boolean pass);
    }

    /**
     * Starts scroll timing on the current tab; startTabTimer resets it when the tab changes.
     */
    @Override
    public void onScrollStart() {
        scrollStartTime = System.currentTimeMillis();
    }

    /**
     * Owns two sub menus: offerwall entries built from the unit's config, and a fixed history
     * menu. One is visible at a time and currentMenu tracks it; switching menus re-opens that
     * menu's checked view.
     */
    private static class SubMenuManager {
        private final AdvancedOfferwallActivity owner;
        private ViewGroup historyMenu;
        private ViewGroup offerwallMenu;
        private ViewGroup currentMenu;

        public SubMenuManager(AdvancedOfferwallActivity owner) {
            this.owner = owner;
        }

        /**
         * Checks exactly the item whose tag matches.
         */
        private void setOfferwallMenuChecked(String tag) {
            SubMenuItemView item;
            for (int i = 0; i < offerwallMenu.getChildCount(); ++i) {
                item = (SubMenuItemView) offerwallMenu.getChildAt(i);
                item.setCheck(tag.equals(item.getTag()));
            }
        }

        /**
         * Adds one item per known config name, in config order, checked if that entry is the
         * default tab. CPI and CPE share VIEW_CPI, so a config naming both adds two items with
         * that tag. Unknown names are skipped. The history menu starts hidden, with ongoing
         * checked.
         */
        public void buildMenus(List list) {
            offerwallMenu = owner.findViewById(ResId.getId(owner, "layout_offerwall_sub_menu"));
            for (int i = 0; i < list.size(); i++) {
                OfferwallDefaultConfig config = (OfferwallDefaultConfig) list.get(i);
                switch (config.getName()) {
                    case "RECOMMEND":
                        String recommend_title = owner.getString(ResId.getStringId(owner, "nps_offerwall_sub_memu_recommend"));
                        addMenuItem(offerwallMenu, recommend_title, "VIEW_RECOMMEND", config.getDefaultTab());
                        break;
                    case "CPS":
                        String cps_title = owner.getString(ResId.getStringId(owner, "nps_offerwall_sub_memu_purchase"));
                        addMenuItem(offerwallMenu, cps_title, "VIEW_EVENT", config.getDefaultTab());
                        break;
                    case "CPI":
                    case "CPE":
                        String cpi_title = owner.getString(ResId.getStringId(owner, "nps_offerwall_sub_memu_simple"));
                        addMenuItem(offerwallMenu, cpi_title, "VIEW_CPI", config.getDefaultTab());
                        break;
                    case "CPA":
                        String cpa_title = owner.getString(ResId.getStringId(owner, "nps_offerwall_sub_memu_action"));
                        addMenuItem(offerwallMenu, cpa_title, "VIEW_CPA", config.getDefaultTab());
                        break;
                    default:
                        break;
                }
            }
            historyMenu = owner.findViewById(ResId.getId(owner, "layout_history_sub_menu"));
            historyMenu.setVisibility(View.GONE);
            String ongoing_title = owner.getString(ResId.getStringId(owner, "nps_offerwall_sub_memu_ongoing"));
            addMenuItem(historyMenu, ongoing_title, "VIEW_ONGOING", true);
            String complete_title = owner.getString(ResId.getStringId(owner, "nps_offerwall_sub_memu_complete"));
            addMenuItem(historyMenu, complete_title, "VIEW_COMPLETE", false);
            String help_title = owner.getString(ResId.getStringId(owner, "nps_offerwall_sub_memu_help"));
            addMenuItem(historyMenu, help_title, "VIEW_HELP", false);
            currentMenu = offerwallMenu;
        }

        /**
         * Does nothing if this menu is already shown; otherwise swaps the menus and opens the view
         * of each checked item.
         */
        public void showOfferwallMenu() {
            if (currentMenu != offerwallMenu) {
                offerwallMenu.setVisibility(View.VISIBLE);
                historyMenu.setVisibility(View.GONE);
                View menu;
                for (int i = 0; i < offerwallMenu.getChildCount(); ++i) {
                    menu = offerwallMenu.getChildAt(i);
                    if (((SubMenuItemView) menu).getCheck()) {
                        owner.switchView((String) menu.getTag());
                    }
                }
                currentMenu = offerwallMenu;
            }
        }

        /**
         * Items share the row equally through weight 1, and their clicks go to the activity.
         */
        private void addMenuItem(ViewGroup menu, String title, String tag, boolean selected) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            params.weight = 1.f;
            SubMenuItemView item = new SubMenuItemView(owner);
            item.setTitle(title);
            item.setTag(tag);
            item.setLayoutParams(params);
            item.setCheck(selected);
            item.setOnClickListener(owner);
            menu.addView(item);
        }

        /**
         * Within the clicked item's own menu only it stays checked. Every sibling must be a menu
         * item, as the cast requires.
         */
        private void checkSelected(View view) {
            if (view instanceof SubMenuItemView) {
                ViewGroup group = (ViewGroup) view.getParent();
                SubMenuItemView item;
                for (int i = 0; i < group.getChildCount(); ++i) {
                    item = (SubMenuItemView) group.getChildAt(i);
                    item.setCheck(item == view);
                }
            }
        }

        /**
         * Mirror of showOfferwallMenu for the history menu.
         */
        public void showHistoryMenu() {
            if (currentMenu != historyMenu) {
                offerwallMenu.setVisibility(View.GONE);
                historyMenu.setVisibility(View.VISIBLE);
                View menu;
                for (int i = 0; i < historyMenu.getChildCount(); ++i) {
                    menu = historyMenu.getChildAt(i);
                    if (((SubMenuItemView) menu).getCheck()) {
                        owner.switchView((String) menu.getTag());
                    }
                }
                currentMenu = historyMenu;
            }
        }

        /**
         * Selects a view by tag from code. It makes the view's menu visible without re-opening the
         * old checked view, checks the matching item and switches to it. Unknown tags do nothing.
         */
        public void selectMenu(String s) {
            SubMenuItemView item;
            switch (s) {
                case "VIEW_RECOMMEND":
                case "VIEW_CPI":
                case "VIEW_CPA":
                case "VIEW_EVENT":
                    if (currentMenu != offerwallMenu) {
                        offerwallMenu.setVisibility(View.VISIBLE);
                        historyMenu.setVisibility(View.GONE);
                        currentMenu = offerwallMenu;
                    }
                    for (int i = 0; i < offerwallMenu.getChildCount(); ++i) {
                        item = (SubMenuItemView) offerwallMenu.getChildAt(i);
                        if (s.equals(item.getTag())) {
                            item.setCheck(true);
                            owner.switchView(s);
                        } else
                            item.setCheck(false);
                    }
                    break;
                case "VIEW_ONGOING":
                case "VIEW_COMPLETE":
                case "VIEW_HELP":
                    if (currentMenu != historyMenu) {
                        historyMenu.setVisibility(View.VISIBLE);
                        offerwallMenu.setVisibility(View.GONE);
                        currentMenu = historyMenu;
                    }
                    for (int i = 0; i < historyMenu.getChildCount(); ++i) {
                        item = (SubMenuItemView) historyMenu.getChildAt(i);
                        if (s.equals(item.getTag())) {
                            item.setCheck(true);
                            owner.switchView(s);
                        } else
                            item.setCheck(false);
                    }
                    break;
            }
        }
    }

    /**
     * Per-tab click counters kept in preferences; each call adds one.
     */
    private static class ClickStats {
        private final Activity activity;

        public ClickStats(Activity activity) {
            this.activity = activity;
        }

        public void countCompleteClick() {
            Utils.saveLong(activity, "SHARED_CLICK_COMPLETE", Utils.loadLong(activity, "SHARED_CLICK_COMPLETE") + 1); // 완료 탭 버튼 클릭한 경우
        }

        public void countHelpClick() {
            Utils.saveLong(activity, "SHARED_CLICK_HELP", Utils.loadLong(activity, "SHARED_CLICK_HELP") + 1); // 도움말 탭 버튼 클릭한 경우
        }

        public void countOngoingClick() {
            Utils.saveLong(activity, "SHARED_CLICK_ONGOING", Utils.loadLong(activity, "SHARED_CLICK_ONGOING") + 1); // 진행중 탭 버튼 클릭한 경우
        }

        public void countCpaClick() {
            Utils.saveLong(activity, "SHARED_CLICK_CPA", Utils.loadLong(activity, "SHARED_CLICK_CPA") + 1); // 행동 탭 버튼 클릭한 경우
        }

        public void countCpsClick() {
            Utils.saveLong(activity, "SHARED_CLICK_CPS", Utils.loadLong(activity, "SHARED_CLICK_CPS") + 1); // 구매 탭 버튼 클릭한 경우
        }

        public void countInstallClick() {
            Utils.saveLong(activity, "SHARED_CLICK_INSTALL", Utils.loadLong(activity, "SHARED_CLICK_INSTALL") + 1); // 간편 탭 버튼 클릭한 경우
        }

        public void countRecommendClick() {
            Utils.saveLong(activity, "SHARED_CLICK_RECOMMEND", Utils.loadLong(activity, "SHARED_CLICK_RECOMMEND") + 1); // 추천 탭 버튼 클릭한 경우
        }

        /**
         * Throwables are swallowed so teardown carries on.
         */
        public void clearAnalyticsFlag() {
            try {
                if (OfferwallEvents.isOfferwallActive(activity))
                    OfferwallEvents.setOfferwallActive(activity, true);
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Shows one tab fragment at a time under its view tag, hiding the previous one and creating
     * fragments on first use.
     */
    private static class FragmentSwitcher {
        private final FragmentActivity activity;
        private String currentTag = "";

        public FragmentSwitcher(FragmentActivity activity) {
            this.activity = activity;
        }

        public String getCurrentTag() {
            return currentTag;
        }

        /**
         * Returns the tag when the view changed, or an empty string for an empty tag or the
         * current one. Existing fragments are shown and new ones added to the content layout. The
         * first fragment created while a sponsorship id or link is pending gets it as arguments,
         * and the id or link is then removed from the intent so it is used once.
         */
        public String showOrCreateFragment(String tag) {
            if (TextUtils.isEmpty(tag)) return "";
            if (tag.equals(currentTag)) return "";
            try {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                Fragment fragToHide = TextUtils.isEmpty(currentTag) ? null : fragmentManager.findFragmentByTag(currentTag);
                Fragment fragToShow = fragmentManager.findFragmentByTag(tag);
                if (fragToShow != null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    if (fragToHide != null) transaction.hide(fragToHide);
                    // commitAllowingStateLoss lets this run after state has been saved, such as
                    // from a late callback, accepting that the transaction may be lost.
                    transaction.show(fragToShow).commitAllowingStateLoss();
                } else {
                    fragToShow = createFragment(tag);
                    if (null != fragToShow) {
                        // An id from the intent opens its detail with mode 0. If the config has no
                        // RECOMMEND, CPA or CPS entry, a dialog is shown instead.
                        if (activity.getIntent().getIntExtra("BUNDLE_SPONSORSHIP_ID", -1) != -1) {
                            if (((AdvancedOfferwallActivity) activity).lacksRecommendAndCpa(activity) &&
                                    ((AdvancedOfferwallActivity) activity).lacksRecommendAndCps(activity)) {
                                DialogFactory.showDialog(activity);
                            } else {
                                Bundle args = new Bundle();
                                args.putInt("BUNDLE_SPONSORSHIP_ID", activity.getIntent().getIntExtra("BUNDLE_SPONSORSHIP_ID", -1));
                                args.putInt("BUNDLE_DIRECT_DETAIL", 0);
                                fragToShow.setArguments(args);
                                activity.getIntent().removeExtra("BUNDLE_SPONSORSHIP_ID");
                            }
                        } else if (activity.getIntent().getData() != null && "android.intent.action.VIEW".equals(activity.getIntent().getAction())) {
                            if (((AdvancedOfferwallActivity) activity).lacksRecommendAndCpa(activity) &&
                                    ((AdvancedOfferwallActivity) activity).lacksRecommendAndCps(activity)) {
                                DialogFactory.showDialog(activity);
                            } else {
                                Bundle args = new Bundle();
                                String path = activity.getIntent().getData().getPath();
                                String[] segments = path.split("/");
                                try {
                                    int i = Integer.parseInt(segments[segments.length - 1]);
                                    args.putInt("BUNDLE_SPONSORSHIP_ID", i);
                                } catch (Exception ignore) {
                                }

                                if ("https".equals(activity.getIntent().getData().getScheme())) {
                                    args.putInt("BUNDLE_DIRECT_DETAIL", 2);
                                } else args.putInt("BUNDLE_DIRECT_DETAIL", 1);
                                fragToShow.setArguments(args);
                                activity.getIntent().setData(null);
                            }
                        }
                    }
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    if (fragToHide != null) transaction.hide(fragToHide);
                    transaction.add(ResId.getId(activity, "layout_content"), fragToShow, tag).commitAllowingStateLoss();
                }
            } catch (Throwable t) {
                Logger2.error("error occurred in showOrCreate : " + t.toString());
            }
            // currentTag moves on even when the transaction threw.
            currentTag = tag;
            return tag;
        }

        /**
         * Maps a view tag to a new fragment; other tags give null.
         */
        private Fragment createFragment(String tag) {
            Fragment fragment = null;
            switch (tag) {
                case "VIEW_RECOMMEND":
                    fragment = OfferwallListFragment2.newInstance();
                    break;
                case "VIEW_CPI":
                    fragment = CpiFragment.newInstance();
                    break;
                case "VIEW_CPA":
                    fragment = FreeChargingStation3Fragment.newInstance();
                    break;
                case "VIEW_EVENT":
                    fragment = FreeChargingStation4Fragment.newInstance();
                    break;
                case "VIEW_ONGOING":
                    fragment = OngoingHistoryFragment.newInstance();
                    break;
                case "VIEW_COMPLETE":
                    fragment = CompleteFragment.newInstance();
                    break;
                case "VIEW_HELP":
                    fragment = HelpFragment.newInstance();
                    break;
            }
            return fragment;
        }
    }
}
