/*
 * Shows the campaigns the user has taken part in, as read from the hosting
 * AdvancedOfferwallActivity, with a reward, install-check or expired badge on each row.
 * refreshList copies the activity's done items into the shared campaigns field and tags excluded
 * or unconfigured ad types with status 4 or 5. On the first non-empty load it creates
 * CampaignAdapter, adds the footer and may show the notice popup; later loads only notify the
 * adapter. onCreateView must run before refreshList, because refreshList uses listView. The host
 * must implement OnScrollStartListener and be an AdvancedOfferwallActivity, or the casts in
 * onAttach, refreshList and openCampaign fail.
 */
package com.fendabex.adiscope.core.detail;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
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

import com.fendabex.adiscope.core.dialog.CampaignDetailDialog;
import com.fendabex.adiscope.core.dialog.OfferwallNoticeDialog;
import com.fendabex.adiscope.core.cache.ClickListener;
import com.fendabex.adiscope.core.cache.DialogFactory;
import com.fendabex.adiscope.core.helper.DialogListener;
import com.fendabex.adiscope.core.cache.ItemClickListener;
import com.fendabex.adiscope.core.cache.OfferwallUtils;
import com.fendabex.adiscope.core.cache.ThemeResolver;
import com.fendabex.adiscope.core.holder.CampaignViewHolder;
import com.fendabex.adiscope.core.listener.OnScrollStartListener;
import com.fendabex.adiscope.core.model.adv.AdType;
import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.model.adv.OfferwallDefaultConfig;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.util.ResId;
import com.fendabex.adiscope.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OngoingHistoryFragment extends OfferwallFragment {
    /** status for campaigns whose ad type is excluded */
    private static final int ADVIEW_EXCLUDE_STATUS = 4;
    /** status for campaigns whose ad type is not in the offerwall config */
    private static final int ADVIEW_INVALID_STATUS = 5;

    private ListView listView;
    private CampaignAdapter adapter;
    /**
     * Raw list shared by the fragment, the adapter and the item-click listener. refreshList
     * replaces it with the reference returned by getDoneItems and changes validStatus on the
     * objects it holds, so the adapter always renders whatever list was assigned last.
     */
    List campaigns = new ArrayList();
    /**
     * callback to offerwall activity running this fragment
     */
    private OnScrollStartListener scrollListener;
    /**
     * a scroll listener already requested.
     * true to avoid duplicate scroll events
     */
    private boolean scrollRequested = false;
    /**
     * Binds one CampaignDone per row. Its three status codes are used only to pick a badge style
     * in applyStatus and are separate from the validStatus values 4 and 5 stored on campaigns.
     */
    public class CampaignAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * These are final fields with constant initializers, so they count as constants and can be
         * used as case labels in applyStatus.
         */
        private final int statusDefault = 1;
        private final int statusInstall = 2;
        private final int statusExpired = 3;

        public CampaignAdapter(Context context) {
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public CampaignDone getItem(int position) {
            // The raw list is cast on each read, so anything other than a CampaignDone in
            // campaigns throws ClassCastException here.
            return (CampaignDone)campaigns.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, so ids are not stable across data changes.
            return position;
        }

        @Override
        public int getCount() {
            // Counts only campaigns; the footer added in refreshList is extra to this, so the
            // ListView reports one more position than this count.
            return campaigns.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // Rows are inflated and their views looked up only when no recycled view is offered;
            // the holder kept in the tag lets later binds skip findViewById.
            if (view == null) {
                view = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_list_item_history"), parent, false);
                FrameLayout layout_offerwall_item_frame = (FrameLayout)view.findViewById(ResId.getId(getActivity(), "layout_offerwall_item_frame"));
                layout_offerwall_item_frame.setForeground(getResources().getDrawable(ResId.getDrawableId(getActivity(), "nps_bg_layout_pressed_btn")));
                CampaignViewHolder holder = new CampaignViewHolder();
                holder.iconView = (ImageView)view.findViewById(ResId.getId(getActivity(), "iv_icon"));
                holder.titleView = (TextView)view.findViewById(ResId.getId(getActivity(), "tv_title"));
                holder.campaignTypeView = view.findViewById(ResId.getId(getActivity(), "view_campaign_type"));
                holder.subTitleView = (TextView)view.findViewById(ResId.getId(getActivity(), "tv_sub_title"));
                holder.rewardView = (TextView)view.findViewById(ResId.getId(getActivity(), "tv_reward"));
                holder.dateView = (TextView)view.findViewById(ResId.getId(getActivity(), "tv_date"));
                holder.inquiryView = (TextView)view.findViewById(ResId.getId(getActivity(), "tv_inquiry"));
                holder.inquiryLayout = view.findViewById(ResId.getId(getActivity(), "tv_inquiry_layout"));
                holder.defaultTypeLayout = view.findViewById(ResId.getId(getActivity(), "layout_default_type"));
                holder.cpcaTypeLayout = view.findViewById(ResId.getId(getActivity(), "layout_cpca_type"));
                holder.additionalPopupView = (ImageView)view.findViewById(ResId.getId(getActivity(), "img_additional_popup_offerwall"));
                holder.cpcaActionDateView = (TextView)view.findViewById(ResId.getId(getActivity(), "tv_cpca_action_date"));
                holder.cpcaClickDateView = (TextView)view.findViewById(ResId.getId(getActivity(), "tv_cpca_click_date"));
                view.setTag(holder);
            }

            // Every field is set again on every bind, because a recycled row still shows the
            // previous campaign's state; this is why each visibility is set in both branches
            // below.
            final CampaignDone campaign = getItem(position);
            CampaignViewHolder holder = (CampaignViewHolder)view.getTag();
            holder.position = position;
            // A placeholder icon is shown first so a recycled row never shows the old icon while
            // loadIcon fetches the new one at the end.
            holder.iconView.setImageResource(ResId.getDrawableId(getActivity(), "nps_ic_face_rectangle"));
            holder.titleView.setText(campaign.getTitle());
            holder.campaignTypeView.setBackgroundResource(OfferwallUtils.getAdTypeBackground(getActivity(), campaign.getAdType()));
            holder.subTitleView.setText(campaign.getActionDescription());
            // A new formatter is built per row and uses the default locale and time zone.
            DateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            // Attend time is in seconds; the 1000L multiplier forces long arithmetic, e.g.
            // 1,600,000,000 s becomes 1,600,000,000,000 ms, which is past the int range.
            Date date = new Date(campaign.getAttendTime() * 1000L);
            holder.dateView.setText(formatter.format(date));

            // Only validStatus 0 gets an active badge (install check for offerwall CPI, reward
            // text otherwise); any other value, including 4 and 5 set by refreshList, shows
            // expired.
            if (campaign.getValidStatus() == 0) {
                if (AdType.isOfferwallCPI(campaign.getAdType())) {
                    applyStatus(statusInstall, holder, campaign);
                } else {
                    applyStatus(statusDefault, holder, campaign);
                }
            } else {
                applyStatus(statusExpired, holder, campaign);
            }

            // A new listener is attached on each bind so that it captures this row's campaign
            // rather than the one the recycled view last showed.
            holder.inquiryLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View clickedView) {
                    CampaignDetailDialog.newInstance(campaign).show(getActivity().getFragmentManager(), "");
                }
            });

            // Both stay 0 for rows that are not CPCA; the CPCA date views are still filled, but
            // they sit inside the layout hidden in the else branch.
            long clickDoneTime = 0, attendTime = 0;

            if (AdType.isSponsorshipCPCA(campaign.getAdType()) || AdType.isOfferwallCPCA(campaign.getAdType())) {
                // Each view is null-checked, so a row layout without one of these ids still binds.
                if (holder.defaultTypeLayout != null)
                    holder.defaultTypeLayout.setVisibility(View.GONE);
                if (holder.cpcaTypeLayout != null)
                    holder.cpcaTypeLayout.setVisibility(View.VISIBLE);
                if(holder.additionalPopupView != null) {
                    OfferwallUtils.startAnimation(getActivity(), holder.additionalPopupView);
                    holder.additionalPopupView.setImageDrawable(getResources().getDrawable(ResId.getDrawableId(getContext(), "nps_ic_additional_popup_ongoing")));
                    holder.additionalPopupView.setVisibility(View.VISIBLE);
                }

                // The click-done time comes only from a sponsorship item; without one it stays 0
                // and the dash below is shown.
                if (campaign.getSponsorshipItem() != null) {
                    clickDoneTime = campaign.getSponsorshipItem().getClickDoneTime();
                }

                attendTime = campaign.getAttendTime();
            } else {
                if (holder.defaultTypeLayout != null)
                    holder.defaultTypeLayout.setVisibility(View.VISIBLE);
                if (holder.cpcaTypeLayout != null)
                    holder.cpcaTypeLayout.setVisibility(View.GONE);
                if(holder.additionalPopupView != null) {
                    OfferwallUtils.stopAnimation(holder.additionalPopupView);
                    holder.additionalPopupView.setVisibility(View.GONE);
                }
            }

            holder.cpcaActionDateView.setText(formatter.format(new Date(attendTime * 1000)));
            // A click-done time of 0 means the step hasn't happened: a centred "-" is shown
            // instead of a date, and the gravity is reset in the other branch because the view is
            // recycled.
            if (clickDoneTime > 0) {
                holder.cpcaClickDateView.setGravity(Gravity.NO_GRAVITY);
                holder.cpcaClickDateView.setText(formatter.format(new Date(clickDoneTime * 1000)));
            } else {
                holder.cpcaClickDateView.setGravity(Gravity.CENTER_HORIZONTAL);
                holder.cpcaClickDateView.setText("-");
            }

            OfferwallUtils.loadIcon(holder.iconView, campaign.getIconUrl(), holder);
            return view;
        }

        /**
         * Styles the reward view for one of the three adapter statuses. Active states take colours
         * and backgrounds from ThemeResolver, while expired uses fixed gray resources; an unknown
         * status leaves the view unchanged.
         */
        private void applyStatus(int status, CampaignViewHolder holder, CampaignDone campaign) {
            switch (status) {
                case statusInstall:
                    holder.rewardView.setBackgroundResource(ThemeResolver.getDrawableId(getActivity(), "_bg_round"));
                    holder.rewardView.setTextColor(ThemeResolver.getColor(getActivity(), "_btn_text_color"));
                    holder.rewardView.setText(getString(ResId.getStringId(getActivity(), "nps_offerwall_check_install")));
                    break;
                case statusDefault:
                    holder.rewardView.setBackgroundResource(ThemeResolver.getDrawableId(getActivity(), "_bg_transparent_round"));
                    holder.rewardView.setTextColor(ThemeResolver.getTextColor(getActivity()));
                    holder.rewardView.setText(OfferwallUtils.getRewardText(campaign));
                    break;
                case statusExpired:
                    holder.rewardView.setText(getString(ResId.getStringId(getActivity(), "nps_offerwall_expired")));
                    holder.rewardView.setBackgroundResource(ResId.getDrawableId(getActivity(), "nps_bg_gray_roundrect"));
                    holder.rewardView.setTextColor(getResources().getColor(ResId.getColorId(getActivity(), "nps_text_gray_gray_black2")));
                    break;
                default:
                    break;
            }
        }
    }

    public OngoingHistoryFragment() {}

    public static OngoingHistoryFragment newInstance() {
        return new OngoingHistoryFragment();
    }

    @Override
    public void reloadList() {
        refreshList();
    }

    /**
     * Shows the notice dialog unless it was suppressed in the last three calendar days. The stored
     * time is compared by day of year for its own day and the two days after. For example, if it
     * was saved on day 100, days 100 to 102 return early, and on day 103 the key is cleared and
     * the dialog is shown. Adding 24 hours through Calendar rolls over the year end, so a save on
     * day 365 covers days 365, 1 and 2.
     */
    private void showOfferwallPopup() {
        long op1Time = Utils.loadLong(getActivity(), "SHARED_OFFERWALL_OP1");

        if (op1Time != 0) {
            Calendar calOfferwallOpt1 = Calendar.getInstance();
            calOfferwallOpt1.setTimeInMillis(op1Time);

            int oftDay1d = calOfferwallOpt1.get(Calendar.DAY_OF_YEAR);
            calOfferwallOpt1.add(Calendar.HOUR_OF_DAY, 24);

            int oftDay2d = calOfferwallOpt1.get(Calendar.DAY_OF_YEAR);
            calOfferwallOpt1.add(Calendar.HOUR_OF_DAY, 24);

            int oftDay3d = calOfferwallOpt1.get(Calendar.DAY_OF_YEAR);

            int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

            // Today is compared with day-of-year numbers only, so the year is not part of the
            // match.
            if (oftDay1d != today && oftDay2d != today && oftDay3d != today) {
                Utils.saveLong(getActivity(), "SHARED_OFFERWALL_OP1", 0);
            } else {
                return;
            }
        }

        // dialog type 20
        OfferwallNoticeDialog dialog = DialogFactory.createDialog(getActivity(), 20);
        dialog.setup();

        // The closed dialog records the current time only when its do-not-show box is checked,
        // which starts the three-day window above.
        dialog.setDialogListener(new DialogListener() {
            @Override
            public void onDialogClosed(DialogFragment dialog) {
                if (((OfferwallNoticeDialog)dialog).isDoNotShowChecked()) {
                    Utils.saveLong(getActivity(), "SHARED_OFFERWALL_OP1", System.currentTimeMillis());
                }
            }
        });
        dialog.show(getActivity().getFragmentManager(), "");
    }

    /**
     * Rebuilds the ongoing list from the host activity and marks ad types that cannot be shown, so
     * that getView renders them as expired.
     */
    private void refreshList() {
        Set<String> excludeTypeSet = new HashSet<String>();
        Set<String> offerwallConfigSet = new HashSet<>();
        ArrayList<String> excludeTypes = ((AdvancedOfferwallActivity)getActivity()).getExcludeAdTypes();
        ArrayList<String> spExcludeTypes = ((AdvancedOfferwallActivity)getActivity()).getSpExcludeTypes();

        // Both exclude lists are merged into one set, so a type listed in both is checked once.
        excludeTypeSet.addAll(excludeTypes);
        excludeTypeSet.addAll(spExcludeTypes);

        for(OfferwallDefaultConfig config : ((AdvancedOfferwallActivity)getActivity()).getUnitInfo().getOfferwallDefaultConfig()) {
            offerwallConfigSet.add(config.getName());
        }

        campaigns = ((AdvancedOfferwallActivity)getActivity()).getDoneItems();
        for (CampaignDone campaign : (List<CampaignDone>)campaigns) {
            // A campaign with a null ad type skips both checks and keeps its current validStatus.
            if (campaign.getAdType() != null) {
                // Exclusion is applied first, but the configuration check below can then overwrite
                // status 4 with 5 for the same campaign.
                for (String type : excludeTypeSet) {
                    if (campaign.getAdType().equals(type)) {
                        campaign.setValidStatus(ADVIEW_EXCLUDE_STATUS);
                    }
                }
                // a campaign matching none of the configured offerwall types is invalid
                boolean isContinue = false;
                // Each configured name covers a group of types: CPE covers CPE, CPI, SP_CPE and
                // SP_CPI; CPS covers CPS and SP_CPS; CPA covers CPA, SP_CPA, CPCA and SP_CPCA. For
                // example, if only "CPS" is configured, a "CPI" campaign matches nothing and gets
                // status 5. An empty configuration marks every typed campaign as invalid.
                for (String configType : offerwallConfigSet) {
                    switch(configType) {
                        case "CPE":
                            if (campaign.getAdType().equals("CPE")
                                    || campaign.getAdType().equals("CPI")
                                    || campaign.getAdType().equals("SP_CPE")
                                    || campaign.getAdType().equals("SP_CPI")) {
                                isContinue = true;
                            }
                            break;
                        case "CPS":
                            if (campaign.getAdType().equals("CPS")
                                    || campaign.getAdType().equals("SP_CPS")) {
                                isContinue = true;
                            }
                            break;
                        case "CPA":
                            if (campaign.getAdType().equals("CPA")
                                    || campaign.getAdType().equals("SP_CPA")
                                    || campaign.getAdType().equals("CPCA")
                                    || campaign.getAdType().equals("SP_CPCA")) {
                                isContinue = true;
                            }
                            break;
                        default:
                            break;
                    }

                    if(isContinue) {
                        break;
                    }
                }
                // This loop only ever sets 4 or 5 and never resets a campaign to 0.
                if (!isContinue) {
                    campaign.setValidStatus(ADVIEW_INVALID_STATUS);
                }
            }
        }

        // With nothing to show, the existing adapter is still notified so it drops its old rows
        // before the list is hidden.
        if (this.campaigns == null || this.campaigns.isEmpty()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            this.listView.setVisibility(View.INVISIBLE);
            return;
        }
        this.listView.setVisibility(View.VISIBLE);

        // The adapter, the footer and the popup check are set up only on the first non-empty load
        // of this fragment instance.
        if (this.adapter == null) {
            this.adapter = new CampaignAdapter(getActivity());

            this.listView.setAdapter(this.adapter);
            View footerView = getActivity().getLayoutInflater().inflate(ResId.getLayoutId(getActivity(), "nps_list_footer_history"), null, false);
            this.listView.addFooterView(footerView);

            showOfferwallPopup();
        } else {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * re-build campaign list once the activity is created
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // listView was created in onCreateView, which runs before this callback, so refreshList
        // can use it here.
        refreshList();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The host is cast once here and kept, so onScrollStart can be called later without
            // another check.
            this.scrollListener = (OnScrollStartListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(activity.toString()
                    + "must implement OnScrollStartListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void openCampaign(int position, CampaignDone campaign) {
        // validStatus 0 passes 1 and any other status passes 3 to the campaign dialog.
        int clickTo = campaign.getValidStatus() == 0 ? 1 : 3;
        // When a campaign has a sponsorship item, the dialog is opened for that item instead of
        // the campaign itself.
        if (campaign.getSponsorshipItem() != null) {
            DialogFactory.showCampaignDialog(getActivity(), clickTo, campaign.getSponsorshipItem(), AdvancedOfferwallActivity.getUnitId(), "participationList1", position,
                    ((AdvancedOfferwallActivity)getActivity()).getRootLayout());
        } else {
            DialogFactory.showCampaignDialog(getActivity(), clickTo, campaign, AdvancedOfferwallActivity.getUnitId(), "participationList1", position,
                    ((AdvancedOfferwallActivity)getActivity()).getRootLayout());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_fragment_history_ongoing"), container, false);

        this.listView = (ListView)view.findViewById(ResId.getId(getActivity(), "list_content"));
        // Reports only the first scroll-state change to the host; scrollRequested blocks repeats
        // until onHiddenChanged clears it.
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // notify the host activity on the first scroll event
                if (scrollRequested == false) {
                    scrollRequested = true;
                    scrollListener.onScrollStart();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        this.listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> adapter, View view, int position, long itemId) {
                // Clicking the footer gives a position equal to campaigns.size(), so this bound
                // keeps footer clicks from opening a campaign.
                if (position < campaigns.size()) {
                    openCampaign(position, (CampaignDone)campaigns.get(position));
                }
            }
        });

        return view;
    }

    /**
     * show/hide callback
     *
     * @param hidden true if it hidden, false otherwise
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Clearing the flag when the fragment is shown again lets the next scroll notify the host
        // once more.
        if (hidden == false) {
            this.scrollRequested = false;
        }
    }

    @Override
    public void onOfferwallItemSelected(OfferwallItem item) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rows are redrawn on resume so that changes to the shared campaign objects made while the
        // fragment was paused appear without a full refresh.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

}
