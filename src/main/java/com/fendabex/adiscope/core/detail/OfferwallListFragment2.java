/*
 * Builds and renders a vertical offerwall list for the hosting AdvancedOfferwallActivity, which
 * supplies the ad items, the unit configuration and the reward total. loadItems splits the
 * activity's items into three sections (sponsorships, recommended best-advertiser items and extra
 * fill items) and hands those same list objects to the inner OfferwallAdapter, which walks them in
 * order to map a list position to an item. Removing a selected item or refreshing changes those
 * shared lists in place and then notifies the adapter. Row clicks log analytics and open detail
 * dialogs through DialogFactory, and fragment arguments can open one sponsorship detail right
 * after creation.
 */
package com.fendabex.adiscope.core.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendabex.adiscope.core.CoreController;
import com.fendabex.adiscope.core.cache.DialogFactory;
import com.fendabex.adiscope.core.cache.ItemClickListener;
import com.fendabex.adiscope.core.cache.OfferwallUtils;
import com.fendabex.adiscope.core.cache.ThemeResolver;
import com.fendabex.adiscope.core.device.PackageChecker;
import com.fendabex.adiscope.core.analytics.ReportLogQueue;
import com.fendabex.adiscope.core.holder.BaseOfferwallViewHolder;
import com.fendabex.adiscope.core.holder.OfferwallViewHolder;
import com.fendabex.adiscope.core.holder.RecommendTitleViewHolder;
import com.fendabex.adiscope.core.holder.SponsorshipViewHolder;
import com.fendabex.adiscope.core.offerwallimpl.ActivityListener;
import com.fendabex.adiscope.core.model.adv.AdType;
import com.fendabex.adiscope.core.model.adv.BestAdsConfig;
import com.fendabex.adiscope.core.model.adv.OfferwallDefaultConfig;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.util.DevUtils;
import com.fendabex.adiscope.util.ResId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * [Offerwall List View Fragment] (Vertical)
 */
public class OfferwallListFragment2 extends OfferwallFragment {
    /**
     * Created on the first loadItems call only; later loads just notify it. It stays null until
     * then, which onResume and loadItems check before touching it.
     */
    private OfferwallAdapter adapter;
    /**
     * The three section lists are final and are passed by reference into the adapter, so clearing
     * or refilling them in place changes what the list shows without building a new adapter.
     */
    private final List sponsorshipItems = new ArrayList<>();
    private final List recommendedItems = new ArrayList<>();
    private final List extraItems = new ArrayList<>();

    /**
     * Top-place buckets filled by ad type in loadItems, then reassigned after sorting and
     * trimming, so each may end up as a subList view of its earlier contents.
     */
    private List cpeTopItems = new ArrayList<>();
    private List cpaTopItems = new ArrayList<>();
    private List cpaTopPlaceItems = new ArrayList<>();
    private List cpsTopPlaceItems = new ArrayList<>();

    /**
     * Targets for fillItems results; updateTotalReward reads them as fallbacks when choosing the
     * reward unit.
     */
    private final List cpiItems = new ArrayList<>();
    private final List cpeItems = new ArrayList<>();
    private final List cpaItems = new ArrayList<>();
    private final List cpsItems = new ArrayList<>();

    /**
     * Banner that onScroll shows only while the list sits exactly at its top.
     */
    private View totalRewardLayout;

    private ListView listView;
    /**
     * The host activity, set in onAttach; notified once per showing when scrolling starts.
     */
    private ActivityListener scrollStartListener;
    /**
     * When true, sponsorships are placed after the recommended and extra sections instead of
     * before them, and the recommended title row moves to position 0.
     */
    boolean offerwallListTop = false;
    /**
     * Keeps onScrollStart to one call per showing; onHiddenChanged resets it when the fragment
     * becomes visible again.
     */
    private boolean scrollStartNotified = false;

    /**
     * Loads the list first, then, if the arguments carry a sponsorship id, opens that sponsorship
     * directly. By the time this callback runs onCreateView has set listView, which loadItems
     * needs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            // Read before loadItems because loadItems uses it to order the sections.
            offerwallListTop = ((AdvancedOfferwallActivity) getActivity()).getUnitInfo().isOfferwallListTop();
        }

        loadItems();

        if (getArguments() == null) {
            return;
        }

        Bundle args = getArguments();
        // -1 is the default when the key is absent and means no direct-open request, so nothing
        // more happens.
        int sponsorshipId = args.getInt("BUNDLE_SPONSORSHIP_ID", -1);
        if (sponsorshipId == -1) {
            return;
        }

        com.fendabex.adiscope.core.model.adv.SponsorshipItem sp = ((AdvancedOfferwallActivity) getActivity()).findSponsorshipItem(sponsorshipId);
        if (sp != null) {

            // CPA-family and CPS-family types are first checked against the activity's
            // availability tests; when a test reports a lack, the unavailable dialog is shown
            // instead of the detail. Any other ad type opens its detail without a check.
            switch (sp.getAdType()) {
                case "SP_CPA":
                case "SP_CPCA":
                case "CPA":
                case "CPCA":
                    if (((AdvancedOfferwallActivity) getActivity()).lacksRecommendAndCpa(getActivity())) {
                        DialogFactory.showUnavailableDialog(getActivity());
                    } else {
                        showSponsorshipDetail(sp);
                    }
                    break;
                case "SP_CPS":
                case "CPS":
                    if (((AdvancedOfferwallActivity) getActivity()).lacksRecommendAndCps(getActivity())) {
                        DialogFactory.showUnavailableDialog(getActivity());
                    } else {
                        showSponsorshipDetail(sp);
                    }
                    break;
                default:
                    showSponsorshipDetail(sp);
                    break;
            }
        } else {
            // An id that the activity cannot resolve also ends in the unavailable dialog.
            DialogFactory.showUnavailableDialog(getActivity());
        }
    }

    /**
     * The host must implement ActivityListener; otherwise attaching fails with a RuntimeException,
     * so scrollStartListener is non-null from here on.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof ActivityListener) {
            scrollStartListener = (ActivityListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + "must implement OnScrollStartListener");
        }
    }

    /**
     * Finds the banner and list views before setupListeners, which registers listeners on listView
     * and would fail if it were still null. The lightning icon and total-reward text are themed
     * here once per view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_fragment_base_fragment"), container, false);
        totalRewardLayout = root.findViewById(ResId.getId(getActivity(), "layout_total_reward"));
        listView = root.findViewById(ResId.getId(getActivity(), "list_content"));
        setupListeners();

        root.findViewById(ResId.getId(getActivity(), "iv_lightning")).setBackgroundResource(ThemeResolver.getThemedDrawableId(getActivity(), "_ic_lightning"));
        ((TextView) root.findViewById(ResId.getId(getActivity(), "tv_total_reward"))).setTextColor(ThemeResolver.getAccentColor(getActivity()));
        return root;
    }

    /**
     * Clearing the flag on becoming visible lets the next scroll report onScrollStart again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            scrollStartNotified = false;
        }
    }

    /**
     * Rebinds the visible rows from the current section lists; skipped before the adapter exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public static OfferwallListFragment2 newInstance() {
        return new OfferwallListFragment2();
    }

    /**
     * Registers scroll, click and, in dev mode only, long-click handling on listView.
     */
    private void setupListeners() {
        // Read once here; the scroll listener keeps this captured value even if the activity's
        // setting changes later.
        boolean rvUsable = ((AdvancedOfferwallActivity) getActivity()).isRvUsable();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change counts, so the first touch-scroll after showing triggers
                // the callback exactly once.
                if (!scrollStartNotified) {
                    scrollStartNotified = true;
                    scrollStartListener.onScrollStart();
                }

                // RewardVideo Area
                if (rvUsable) {
                    ((AdvancedOfferwallActivity) getActivity()).updateRvFloating(scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Evaluated only while the first adapter row is the first visible one. Scrolling
                // that row up by even one pixel makes getTop negative and hides the banner; once a
                // later row is first, visibility stays as last set.
                if (firstVisibleItem == 0) {
                    if (absListView.getChildAt(0) != null && absListView.getChildAt(0).getTop() == 0) {
                        totalRewardLayout.setVisibility(View.VISIBLE);
                    } else {
                        totalRewardLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on the footer or any view whose tag is neither holder type fall through
                // both branches and do nothing.
                if (view == null) {
                    return;
                }

                // The row kind comes from the holder stored as the view tag. Only a footer is
                // added and no header, so the click position equals the adapter position.
                Object tag = view.getTag();
                if (tag instanceof SponsorshipViewHolder) {
                    SponsorshipItem item = (SponsorshipItem) adapter.getItem(position);
                    // analytics log
                    Bundle params = new Bundle();
                    params.putString("userId", CoreController.getInstance().getUserId());
                    params.putString("unitId", AdvancedOfferwallActivity.getUnitId());
                    params.putInt("itemId", item.getItemId());
                    params.putInt("creativesId", item.getCreativesId());
                    params.putString("refererTab", ((AdvancedOfferwallActivity) getActivity()).getRefererTab());
                    params.putString("area", "sponsorship");
                    // Rank is the item's index within the sponsorship section, or -1 if indexOf
                    // finds no match.
                    int rank = sponsorshipItems.indexOf(item);
                    params.putInt("rank", rank);
                    ReportLogQueue.getInstance().logEvent("sponsorshipClickBig", params);

                    DialogFactory.openSponsorshipDetail(getActivity(), 0, (SponsorshipItem) adapter.getItem(position), AdvancedOfferwallActivity.getUnitId(), "freeChargingStation1", position, ((AdvancedOfferwallActivity) getActivity()).getRefererTab(), rank, "sponsorship");
                } else if (tag instanceof RecommendTitleViewHolder || tag instanceof OfferwallViewHolder){
                    OfferwallItem item = (OfferwallItem) adapter.getItem(position);
                    // Rank runs across the recommended section and then the extra section: with 3
                    // recommended items, an item at extra index 1 gets rank 3 + 1 = 4.
                    int rank = 0;
                    if (recommendedItems.contains(item)) {
                        rank = recommendedItems.indexOf(item);
                    } else {
                        rank = recommendedItems.size() + extraItems.indexOf(item);
                    }

                    DialogFactory.openOfferwallDetail(getActivity(), 0, (OfferwallItem) adapter.getItem(position), AdvancedOfferwallActivity.getUnitId(), "freeChargingStation1", position, ((AdvancedOfferwallActivity) getActivity()).getRefererTab(), rank, "3rd-party");
                }
            }
        });

        // Long-press inspection is wired only when the dev server mode setting is on.
        if (DevUtils.checkDevServerModeSetting()) {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if (view.getTag() instanceof SponsorshipViewHolder) {
                        SponsorshipItem si = (SponsorshipItem) adapter.getItem(position);
                        String titleSponsorship = si.getAdvertiserName() + "{" + si.getAdType()
                            + ", " + si.getItemId()
                            + ", " + si.getAdvertiserName()
                            + ", " + si.getCreativesId() + "}";
                        Toast.makeText(getContext(), titleSponsorship, Toast.LENGTH_LONG).show();
                    } else if (position < adapter.getCount()) {
                        OfferwallItem item = (OfferwallItem) adapter.getItem(position);
                        String title = item.getTitle() + "{" + item.getAdType()
                            + ", " + item.getGroupId()
                            + ", " + item.getCampaignKey()
                            + ", " + item.getNetwork()
                            + ", " + item.isRejoinable() + "}";
                        Toast.makeText(getContext(), title, Toast.LENGTH_LONG).show();
                    }
                    // Returning false reports the long press as not handled.
                    return false;
                }
            });
        }
    }

    /**
     * Reads the activity's CPS, CPI, CPE and CPA lists, refills the sponsorship section, sorts
     * top-place items into buckets, and on the first call builds the recommended and extra
     * sections and the adapter. Later calls refresh only the sponsorship section and notify.
     */
    private void loadItems() {
        List allCPSItems = ((AdvancedOfferwallActivity) getActivity()).getCpsItems();
        List allCPIItems = ((AdvancedOfferwallActivity) getActivity()).getCpiItems();
        List allCPEItems = ((AdvancedOfferwallActivity) getActivity()).getCpeItems();
        List allCPAItems = ((AdvancedOfferwallActivity) getActivity()).getCpaItems();

        // Refilled in place on every call, so the adapter sees new sponsorships on refresh. Items
        // with a hidden big banner are skipped, and SP_CPS items are skipped when CPS is in the
        // excluded ad types.
        sponsorshipItems.clear();
        boolean isAdTypeCPS = ((AdvancedOfferwallActivity) getActivity()).getExcludeAdTypes().contains("CPS");
        for (SponsorshipItem item: (List<SponsorshipItem>) ((AdvancedOfferwallActivity) getActivity()).getRecommendSponsorships()) {
            if (item.isHideBigBanner()) {
                continue;
            }

            if (item.getAdType().equals("SP_CPS") && isAdTypeCPS) {
                continue;
            }
            sponsorshipItems.add(item);
        }

        // Recommend Offerwalls (top-offerwall)
        List offerwallTopItems = new ArrayList<>();
        // The pool searched for top-place items follows the default config names; a name other
        // than CPS, CPI, CPE or CPA adds nothing.
        List<OfferwallDefaultConfig> defaultConfigs = ((AdvancedOfferwallActivity) getActivity()).getUnitInfo().getOfferwallDefaultConfig();
        for (OfferwallDefaultConfig config: defaultConfigs ) {
            switch (config.getName()) {
                case "CPS":
                    offerwallTopItems.addAll(allCPSItems);
                    break;
                case "CPI":
                case "CPE":
                    offerwallTopItems.addAll(allCPIItems);
                    offerwallTopItems.addAll(allCPEItems);
                    break;
                case "CPA":
                    offerwallTopItems.addAll(allCPAItems);
                    break;
            }
        }

        // Only top-place items are bucketed: CPI goes to cpeTopItems, CPE to cpaTopItems, CPA to
        // cpaTopPlaceItems and CPS to cpsTopPlaceItems; other ad types are dropped.
        for (Object offerwall: offerwallTopItems) {
            OfferwallItem oiw = (OfferwallItem) offerwall;
            if (oiw.isTopPlace()) {
                switch (oiw.getAdType()) {
                    case "CPI":
                        cpeTopItems.add(oiw);
                        break;
                    case "CPE":
                        cpaTopItems.add(oiw);
                        break;
                    case "CPA":
                        cpaTopPlaceItems.add(oiw); // for TopPlace
                        break;
                    case "CPS":
                        cpsTopPlaceItems.add(oiw); // for TopPlace
                        break;
                }
            }
        }

        // sortByTopPlace sorts in place and returns the same list, so these assignments keep the
        // same objects.
        cpaTopPlaceItems = sortByTopPlace(cpaTopPlaceItems);
        cpaTopItems = sortByTopPlace(cpaTopItems);
        cpeTopItems = sortByTopPlace(cpeTopItems);
        cpsTopPlaceItems = sortByTopPlace(cpsTopPlaceItems);

        listView.setVisibility(View.VISIBLE);
        // Sections are built only when no adapter exists; afterwards the recommended and extra
        // sections keep their first contents unless onOfferwallItemSelected removes from them.
        if (adapter == null) {
            List bestAdvertiserItems = new ArrayList<>();
            List<BestAdsConfig> bestAdsConfigs = ((AdvancedOfferwallActivity) getActivity()).getUnitInfo().getBestAdsConfig();
            List arrays = new ArrayList<>();

            // Best Advertiser Offerwalls
            recommendedItems.clear();
            extraItems.clear();
            // For each best-ads config, a type either has enough top-place items and is trimmed to
            // its exposure count, or its shortfall is topped up with ordinary items that land in
            // extraItems.
            for (BestAdsConfig config: bestAdsConfigs) {
                switch (config.getName()) {
                    case "CPA":
                        if (config.getExposureCount() > 0) {
                            // Example: exposure count 3 with 5 top-place CPA items keeps the first
                            // 3 by top-place priority.
                            if (cpaTopPlaceItems.size() >= config.getExposureCount()) {
                                cpaTopPlaceItems = cpaTopPlaceItems.subList(0, config.getExposureCount());
                            } else {
                                // Example: exposure count 5, 2 top-place items and 10 CPA items in
                                // all gives count = min(10 - 2, 5 - 2) = 3 fill items picked by
                                // fillItems.
                                int remainingCPA = cpaTopPlaceItems.size();

                                int count = config.getExposureCount() - remainingCPA;
                                int cpaRemainingItems = allCPAItems.size() - remainingCPA;
                                count = Math.min(cpaRemainingItems, count);
                                if (count > 0) {
                                    fillItems(cpaItems, allCPAItems, count);
                                    extraItems.addAll(cpaItems);
                                }
                            }
                        }

                        // With a non-positive exposure count the whole sorted CPA top-place list
                        // is added untrimmed.
                        bestAdvertiserItems.addAll(cpaTopPlaceItems);
                        break;
                    case "CPE":
                    case "CPI":
                        List remainingItems = new ArrayList<>();
                        List targets = new ArrayList<>();
                        // Unlike the CPA and CPS cases, top items here are added only when the
                        // exposure count is positive.
                        if (config.getExposureCount() > 0) {
                            List topItems = new ArrayList<>();
                            // Both top buckets are merged and re-sorted so one priority order
                            // spans CPI and CPE items.
                            topItems.addAll(cpeTopItems);
                            topItems.addAll(cpaTopItems);
                            topItems = sortByTopPlace(topItems);
                            if (topItems.size() >= config.getExposureCount()) {
                                topItems = topItems.subList(0, config.getExposureCount());
                            } else {
                                int remainingCPE_CPI = topItems.size();

                                remainingItems.addAll(allCPIItems);
                                remainingItems.addAll(allCPEItems);

                                int count = config.getExposureCount() - remainingCPE_CPI;
                                // Example: exposure count 4 with 1 top item and a pool of 10 gives
                                // a shortfall of 3, so fillItems picks 3. With a pool of 2 the
                                // shortfall of 3 is not smaller, and the whole pool goes to
                                // extraItems without fillItems' filtering.
                                if (count < remainingItems.size()) {
                                    fillItems(targets, remainingItems, config.getExposureCount() - remainingCPE_CPI);
                                    remainingItems = targets;
                                }

                                extraItems.addAll(remainingItems);
                            }

                            bestAdvertiserItems.addAll(topItems);
                        }
                        break;
                    case "CPS":
                        // When CPS is excluded there is no trimming and no fill for CPS.
                        if (!isAdTypeCPS) {
                            if (config.getExposureCount() > 0) {
                                if (cpsTopPlaceItems.size() >= config.getExposureCount()) {
                                    cpsTopPlaceItems = cpsTopPlaceItems.subList(0, config.getExposureCount());
                                } else {
                                    int remainingCPS = cpsTopPlaceItems.size();

                                    int count = config.getExposureCount() - remainingCPS;
                                    int cpsRemainingItems = allCPSItems.size() - remainingCPS;
                                    count = Math.min(cpsRemainingItems, count);
                                    if (count > 0) {
                                        fillItems(cpsItems, allCPSItems, count);
                                        extraItems.addAll(cpsItems);
                                    }
                                }
                            }
                        }

                        // Runs whether or not CPS is excluded, adding the CPS top-place list as it
                        // stands at this point.
                        bestAdvertiserItems.addAll(cpsTopPlaceItems);
                        break;
                }
            }

            // sort by top-place priority
            bestAdvertiserItems = sortByTopPlace(bestAdvertiserItems);
            recommendedItems.addAll(bestAdvertiserItems);
            // make offerwall items
            if (offerwallListTop) {
                arrays.add(recommendedItems);
                arrays.add(extraItems);
                arrays.add(sponsorshipItems);
            } else {
                arrays.add(sponsorshipItems);
                arrays.add(recommendedItems);
                arrays.add(extraItems);
            }

            // The adapter keeps this list of three section lists; getCount, however, sums the
            // fragment's own fields.
            adapter = new OfferwallAdapter(getActivity(), arrays);
            listView.setAdapter(adapter);
            // Added after setAdapter; as the only added view it sits after the last item, so
            // positions need no header offset.
            View v = getActivity().getLayoutInflater().inflate(ResId.getLayoutId(getActivity(), "nps_list_footer_offerwall"), null, false);
            listView.addFooterView(v);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Needs getView(), so this only works once onCreateView has returned a view.
        updateTotalReward();
    }

    /**
     * Logs the same event name as a list click, but without area or rank, then opens the direct
     * detail with position -1. Only called after onActivityCreated checked that arguments exist,
     * so getArguments() is non-null here; BUNDLE_DIRECT_DETAIL defaults to -1.
     */
    private void showSponsorshipDetail(SponsorshipItem item) {
        // analytics log
        Bundle params = new Bundle();
        params.putString("userId", CoreController.getInstance().getUserId());
        params.putString("unitId", AdvancedOfferwallActivity.getUnitId());
        params.putInt("itemId", item.getItemId());
        params.putInt("creativesId", item.getCreativesId());
        params.putString("refererTab", ((AdvancedOfferwallActivity) getActivity()).getRefererTab());
        ReportLogQueue.getInstance().logEvent("sponsorshipClickBig", params);

        DialogFactory.openDirectSponsorshipDetail(getActivity(), 0, item, AdvancedOfferwallActivity.getUnitId(), "freeChargingStation1", -1, getArguments().getInt("BUNDLE_DIRECT_DETAIL", -1), ((AdvancedOfferwallActivity) getActivity()).getRefererTab());
    }

    /**
     * Takes the reward unit from the first recommended item, falling back to the first item of
     * cpeItems, cpiItems, cpaItems and then cpsItems; if all are empty the unit stays an empty
     * string.
     */
    private void updateTotalReward() {
        String rewardUnit = "";
        if (recommendedItems.size() > 0) {
            rewardUnit = ((OfferwallItem) recommendedItems.get(0)).getRewardUnit();
        } else if (cpeItems.size() > 0) {
            rewardUnit = ((OfferwallItem) cpeItems.get(0)).getRewardUnit();
        } else if (cpiItems.size() > 0) {
            rewardUnit = ((OfferwallItem) cpiItems.get(0)).getRewardUnit();
        } else if (cpaItems.size() > 0) {
            rewardUnit = ((OfferwallItem) cpaItems.get(0)).getRewardUnit();
        } else if (cpsItems.size() > 0) {
            rewardUnit = ((OfferwallItem) cpsItems.get(0)).getRewardUnit();
        }

        String totalReward = OfferwallUtils.formatAmount(((AdvancedOfferwallActivity) getActivity()).getTotalReward(), rewardUnit, true);

        ((TextView) getView().findViewById(ResId.getId(getActivity(), "tv_total_reward"))).setText(totalReward);
    }

    /**
     * Re-runs loadItems; once the adapter exists this refills only the sponsorship section and
     * notifies.
     */
    @Override
    public void refresh() {
        loadItems();
    }

    /**
     * Removes the selected item from the list. Items carrying a sponsorship are matched by
     * sponsorship item id; others by group id, searching the recommended section first and the
     * extra section only if nothing matched there.
     */
    @Override
    public void onOfferwallItemSelected(OfferwallItem item) {
        if (item == null) {
            return;
        }

        if (item.getSponsorshipItem() != null) {
            if (sponsorshipItems != null && sponsorshipItems.size() > 0) {
                Iterator<SponsorshipItem> iter = sponsorshipItems.iterator();
                while (iter.hasNext()) {
                    SponsorshipItem sp = iter.next();
                    // Removal goes through the list rather than the iterator, and the method
                    // returns at once, so next() is never called again on the changed list and no
                    // ConcurrentModificationException can arise. Only the first match is removed.
                    if (sp.getItemId() == item.getSponsorshipItem().getItemId()) {
                        sponsorshipItems.remove(sp);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        } else {
            int groupId = item.getGroupId();
            if (!removeItemByGroup(recommendedItems, groupId, false)) {
                removeItemByGroup(extraItems, groupId, true);
            }
        }
    }

    /**
     * Removes the first item with the given group id from targetList and returns true, or returns
     * false for an empty, null or non-matching list. The flag tells which section targetList is:
     * true for extraItems, false for recommendedItems.
     */
    private boolean removeItemByGroup(List targetList, int groupId, boolean isBestAdsConfig) {
        if (targetList != null && !targetList.isEmpty()) {
            Iterator<OfferwallItem> iter = targetList.iterator();
            while (iter.hasNext()) {
                OfferwallItem oi = iter.next();
                if (oi.getGroupId() == groupId) {
                    targetList.remove(oi);
                    // Rebuilds the adapter's section list so getItemAt walks the same order
                    // loadItems set up.
                    adapter.items.clear();
                    if (!offerwallListTop) {
                        adapter.items.add(sponsorshipItems);
                    }

                    // With the flag true, recommended comes before the target (extra); with it
                    // false, the target (recommended) comes before extra, so either way the order
                    // matches loadItems.
                    if (isBestAdsConfig) {
                        adapter.items.add(recommendedItems);
                        adapter.items.add(targetList);
                    } else {
                        adapter.items.add(targetList);
                        adapter.items.add(extraItems);
                    }

                    if (offerwallListTop) {
                        adapter.items.add(sponsorshipItems);
                    }
                    adapter.notifyDataSetChanged();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Sorts in place by ascending top-place priority and returns the same list. Collections.sort
     * is stable, so items with equal priority keep their earlier order.
     */
    private List sortByTopPlace(List list) {
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                OfferwallItem i1 = (OfferwallItem) o1;
                OfferwallItem i2 = (OfferwallItem) o2;

                return i1.getTopPlacePriority() < i2.getTopPlacePriority() ? -1 : (i1.getTopPlacePriority() == i2.getTopPlacePriority() ? 0 : 1);
            }
        });

        return list;
    }

    /**
     * Clears destList and fills it with up to count items from sourceList in ascending priority,
     * skipping top-place items and items that carry a sponsorship. A count of zero or less leaves
     * it empty, and fewer eligible items yield a shorter list.
     */
    private void fillItems(List destList, List sourceList, int count) {
        destList.clear();
        // shallow copy
        sourceList = new ArrayList(sourceList);
        Collections.sort(sourceList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                OfferwallItem i1 = (OfferwallItem) o1;
                OfferwallItem i2 = (OfferwallItem) o2;

                return (i1.getPriority() < i2.getPriority()) ? -1 : (i1.getPriority() == i2.getPriority() ? 0 : 1);
            }
        });

        for (Object ob : sourceList) {
            if (destList.size() >= count) {
                break;
            }

            OfferwallItem item = (OfferwallItem) ob;
            if (!item.isTopPlace() && item.getSponsorshipItem() == null) {
                destList.add(item);
            }
        }
    }

    /**
     * Renders the three sections as one flat list, choosing among sponsorship, recommended-title
     * and plain offerwall rows per position.
     */
    public class OfferwallAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        /**
         * Holds the section lists themselves, in display order; the fragment and removeItemByGroup
         * change them in place.
         */
        private List items = new ArrayList<>();

        public OfferwallAdapter(Context context, List items) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
        }

        @Override
        public int getCount() {
            // Counts from the fragment's section fields, which agree with items as long as items
            // holds exactly these three lists.
            return sponsorshipItems.size() + recommendedItems.size() + extraItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position, 0);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Row kind is decided from the item's class and, for offerwall items, from its
            // position.
            boolean isSponsorshipType = getItem(position) instanceof SponsorshipItem;

            // Assign a view that needs to be used.
            if (convertView == null) {
                // Only fresh views are inflated here; the branches below re-inflate when a
                // recycled view's holder does not match the row kind.
                if (isSponsorshipType) {
                    convertView = createSponsorshipView(parent);
                } else if (isRecommendTitlePosition(position)) {
                    // Position 0 gets the variant layout for the top row.
                    convertView = createRecommendTitleView(parent, (position == 0) ? true : false);
                } else {
                    convertView = createOfferwallView(parent);
                }
            }

            // Sets the view and data of the assigned view.
            if (isSponsorshipType) {
                if (!(convertView.getTag() instanceof SponsorshipViewHolder)) {
                    convertView = createSponsorshipView(parent);
                }

                SponsorshipViewHolder holder = (SponsorshipViewHolder) convertView.getTag();
                SponsorshipItem item = (SponsorshipItem) getItem(position);
                // Records which row the holder now shows; the holder is also handed to the image
                // loader.
                holder.position = position;

                // Clears the image left from a recycled row before the new one is loaded.
                holder.mainImage.setImageDrawable(null);
                holder.title.setText(item.getAdvertiserName());
                holder.description.setText(item.getEventDetail());
                holder.campaignType.setBackgroundResource(OfferwallUtils.getSponsorshipTypeBackgroundId(getActivity(), item.getAdType()));
                holder.subTitle.setText(item.getPaymentCondition());
                holder.reward.setText(OfferwallUtils.getSponsorshipRewardText(item));

                // CPCA types in either the sponsorship or offerwall form show the extra popup
                // image; all others clear and hide it.
                if (AdType.isSponsorshipCPCA(item.getAdType()) || AdType.isOfferwallCPCA(item.getAdType())) {
                    OfferwallUtils.showAdditionalPopupImage(getContext(), holder.additionalPopupImage);
                    holder.additionalPopupImage.setVisibility(View.VISIBLE);
                } else {
                    OfferwallUtils.clearAdditionalPopupImage(holder.additionalPopupImage);
                    holder.additionalPopupImage.setVisibility(View.GONE);
                }
                OfferwallUtils.loadSponsorshipImage(holder.mainImage, item.getMainImgUrl(), holder);
            } else if (isRecommendTitlePosition(position)) {
                if (!(convertView.getTag() instanceof RecommendTitleViewHolder)) {
                    convertView = createRecommendTitleView(parent, (position == 0) ? true : false);
                }

                RecommendTitleViewHolder holder = (RecommendTitleViewHolder) convertView.getTag();
                OfferwallItem item = (OfferwallItem) getItem(position);
                holder.position = position;

                holder.icon.setImageResource(ResId.getDrawableId(getActivity(), "nps_ic_face_rectangle"));
                holder.newBadge.setVisibility(item.getIsNew() ? View.VISIBLE : View.GONE);
                holder.title.setText(item.getTitle());;
                holder.campaignType.setBackgroundResource(OfferwallUtils.getOfferwallTypeBackgroundId(getActivity(), item.getAdType()));
                holder.subTitle.setText(item.getActionDescription());
                holder.reward.setText(OfferwallUtils.getOfferwallRewardText(item));

                if (AdType.isSponsorshipCPCA(item.getAdType()) || AdType.isOfferwallCPCA(item.getAdType())) {
                    // The two offerwall view creators never assign additionalPopupImage, so it is
                    // null-checked before use.
                    if (holder.additionalPopupImage != null) {
                        OfferwallUtils.showAdditionalPopupImage(getContext(), holder.additionalPopupImage);
                        holder.additionalPopupImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (holder.additionalPopupImage != null) {
                        OfferwallUtils.clearAdditionalPopupImage(holder.additionalPopupImage);
                        holder.additionalPopupImage.setVisibility(View.GONE);
                    }
                }
                OfferwallUtils.loadOfferwallImage(holder.icon, item.getIconUrl(), holder);
            } else {
                if (!(convertView.getTag() instanceof OfferwallViewHolder)) {
                    convertView = createOfferwallView(parent);
                }

                OfferwallViewHolder holder = (OfferwallViewHolder) convertView.getTag();
                OfferwallItem item = (OfferwallItem) getItem(position);
                holder.position = position;

                holder.icon.setImageResource(ResId.getDrawableId(getActivity(), "nps_ic_face_rectangle"));
                holder.newBadge.setVisibility(item.getIsNew() ? View.VISIBLE : View.GONE);
                holder.title.setText(item.getTitle());
                holder.campaignType.setBackgroundResource(OfferwallUtils.getOfferwallTypeBackgroundId(getActivity(), item.getAdType()));
                holder.subTitle.setText(item.getActionDescription());
                holder.reward.setText(OfferwallUtils.getOfferwallRewardText(item));

                if (AdType.isSponsorshipCPCA(item.getAdType()) || AdType.isOfferwallCPCA(item.getAdType())) {
                    if (holder.additionalPopupImage != null) {
                        OfferwallUtils.showAdditionalPopupImage(getContext(), holder.additionalPopupImage);
                        holder.additionalPopupImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (holder.additionalPopupImage != null) {
                        OfferwallUtils.clearAdditionalPopupImage(holder.additionalPopupImage);
                        holder.additionalPopupImage.setVisibility(View.GONE);
                    }
                }
                OfferwallUtils.loadOfferwallImage(holder.icon, item.getIconUrl(), holder);
            }

            // Returns the view with rendered data.
            return convertView;
        }

        /**
         * Walks the sections in order, subtracting each section's size until the position falls
         * inside one. Example with sizes 2, 3 and 4: position 6 becomes 4 in the second section
         * and then index 1 of the third. Callers must pass a position below getCount.
         */
        private Object getItemAt(int position, int startPosition) {
            if (position < ((List)items.get(startPosition)).size()) {
                return ((List)items.get(startPosition)).get(position);
            } else {
                return getItemAt(position - ((List)items.get(startPosition)).size(), startPosition + 1);
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they are not stable across removals.
            return position;
        }

        /**
         * Marks the first row of the recommended section: position 0 when the list is on top,
         * otherwise the row right after the sponsorships. Only the position is checked, so an
         * extra item sitting there, when the recommended section is empty, also gets the title
         * layout.
         */
        private boolean isRecommendTitlePosition(int position) {
            if (offerwallListTop) {
                return (position == 0 ? true : false);
            } else {
                return (position == sponsorshipItems.size() ? true : false);
            }
        }

        /**
         * Inflates a sponsorship row, sets its pressed foreground and fixes the frame height from
         * PackageChecker, then caches the child views in a holder stored as the tag.
         */
        private View createSponsorshipView(ViewGroup parent) {
            View convertView = null;
            convertView = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_list_item_sponsorship"), parent, false);
            ((FrameLayout) convertView.findViewById(ResId.getId(getActivity(), "layout_sponsorship_item_frame"))).setForeground(getResources().getDrawable(ResId.getDrawableId(getActivity(), "nps_bg_layout_pressed_btn")));
            convertView.findViewById(ResId.getId(getActivity(), "layout_sponsorship_item_frame")).getLayoutParams().height = PackageChecker.getSponsorshipItemHeight(getActivity());

            SponsorshipViewHolder holder = new SponsorshipViewHolder();
            holder.mainImage = (ImageView) convertView.findViewById(ResId.getId(getActivity(), "iv_main_image"));
            holder.campaignType = convertView.findViewById(ResId.getId(getActivity(), "view_campaign_type"));
            holder.title = (TextView) convertView.findViewById(ResId.getId(getActivity(), "tv_title"));
            holder.description = (TextView) convertView.findViewById(ResId.getId(getActivity(), "tv_description"));
            holder.subTitle = (TextView) convertView.findViewById(ResId.getId(getActivity(), "tv_sub_title"));
            holder.reward = (TextView) convertView.findViewById(ResId.getId(getActivity(), "tv_reward"));
            holder.additionalPopupImage = (ImageView) convertView.findViewById(ResId.getId(getActivity(), "img_additional_popup_offerwall"));

            holder.reward.setBackgroundResource(ThemeResolver.getThemedDrawableId(getActivity(), "_bg_round"));
            holder.reward.setTextColor(ThemeResolver.getThemedColor(getActivity(), "_btn_text_color"));
            convertView.setTag(holder);

            return convertView;
        }

        /**
         * Inflates the recommended-title row, choosing the top-margin layout variant when
         * requested, and stores a RecommendTitleViewHolder as its tag.
         */
        private View createRecommendTitleView(ViewGroup parent, boolean renderHeaderMargin) {
            View convertView = null;
            convertView = inflater.inflate(ResId.getLayoutId(getActivity(),
                    renderHeaderMargin ? "nps_list_item_recommend_title_item_top" : "nps_list_item_recommend_title_item"),
                    parent, false);
            ((FrameLayout) convertView.findViewById(ResId.getId(getActivity(), "layout_offerwall_item_frame")))
                    .setForeground(getResources().getDrawable(ResId.getDrawableId(getActivity(), "nps_bg_layout_pressed_btn")));

            BaseOfferwallViewHolder holder = new RecommendTitleViewHolder();
            holder.icon = (ImageView) convertView.findViewById(ResId.getId(getActivity(), "iv_icon"));
            holder.newBadge = (ImageView) convertView.findViewById(ResId.getId(getActivity(), "img_new"));
            holder.title = (TextView) convertView.findViewById(ResId.getId(getActivity(), "tv_title"));
            holder.campaignType = convertView.findViewById(ResId.getId(getActivity(), "view_campaign_type"));
            holder.subTitle = (TextView) convertView.findViewById(ResId.getId(getActivity(), "tv_sub_title"));
            holder.reward = (TextView) convertView.findViewById(ResId.getId(getActivity(), "tv_reward"));

            holder.reward.setBackgroundResource(ThemeResolver.getThemedDrawableId(getActivity(), "_bg_round"));
            holder.reward.setTextColor(ThemeResolver.getThemedColor(getActivity(), "_btn_text_color"));
            convertView.setTag(holder);

            return convertView;
        }

        /**
         * Inflates a plain offerwall row and stores an OfferwallViewHolder as its tag, which the
         * click listener and getView use to tell row kinds apart.
         */
        private View createOfferwallView(ViewGroup parent) {
            View convertView = null;
            convertView = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_list_item_offerwall"), parent, false);
            ((FrameLayout) convertView.findViewById(ResId.getId(getActivity(), "layout_offerwall_item_frame")))
                    .setForeground(getResources().getDrawable(ResId.getDrawableId(getActivity(), "nps_bg_layout_pressed_btn")));

            BaseOfferwallViewHolder holder = new OfferwallViewHolder();
            holder.icon = (ImageView) convertView.findViewById(ResId.getId(getActivity(), "iv_icon"));
            holder.newBadge = (ImageView) convertView.findViewById(ResId.getId(getActivity(), "img_new"));
            holder.title = (TextView) convertView.findViewById(ResId.getId(getActivity(), "tv_title"));
            holder.campaignType = convertView.findViewById(ResId.getId(getActivity(), "view_campaign_type"));
            holder.subTitle = (TextView) convertView.findViewById(ResId.getId(getActivity(), "tv_sub_title"));
            holder.reward = (TextView) convertView.findViewById(ResId.getId(getActivity(), "tv_reward"));

            holder.reward.setBackgroundResource(ThemeResolver.getThemedDrawableId(getActivity(), "_bg_round"));
            holder.reward.setTextColor(ThemeResolver.getThemedColor(getActivity(), "_btn_text_color"));
            convertView.setTag(holder);

            return convertView;
        }
    }
}
