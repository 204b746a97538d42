/*
 * Shows the detail screen for one sponsorship item passed in through the host activity's intent,
 * and lets the user start taking part in it. When the activity is created, the fragment binds its
 * views and reads the item and tracking extras from the intent. It then fills the screen, wires
 * the click handlers and logs a show event. The reward view and the OK button both call
 * participate(), which fetches an id asynchronously through AuthChecker, registers it, logs an
 * action event and then calls validateSponsorship(). That method asks the server whether the item
 * is still valid, then either opens the landing URL or shows an error dialog. The host activity
 * must be a CommonActivity, because its loading indicator is turned on in participate() and turned
 * off again on each path that ends the attempt.
 */
package com.fendabex.adiscope.core.detail;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fendabex.adiscope.core.CoreController;
import com.fendabex.adiscope.core.device.AuthChecker;
import com.fendabex.adiscope.core.device.Logger2;
import com.fendabex.adiscope.core.device.PackageChecker;
import com.fendabex.adiscope.core.dialog.CampaignDialog;
import com.fendabex.adiscope.core.cache.DialogFactory;
import com.fendabex.adiscope.core.dialog.ErrorDialogFragment;
import com.fendabex.adiscope.core.model.SponsorshipValidateItem;
import com.fendabex.adiscope.core.model.adv.AdType;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.session.AdiscopeSession;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.act.CommonActivity;
import com.fendabex.adiscope.core.analytics.ReportLogQueue;
import com.fendabex.adiscope.core.cache.ClickListener;
import com.fendabex.adiscope.core.cache.OfferwallUtils;
import com.fendabex.adiscope.core.cache.ThemeResolver;
import com.fendabex.adiscope.util.ResId;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.util.Locale;

public class SponsorshipDetailFragment
        extends Fragment
{
    /**
     * Read from the intent in initViews(). If it is null, or the unit id is empty, the host
     * activity is finished.
     */
    private SponsorshipItem sponsorshipItem;
    /**
     * Unit id from the intent. It is used to build the encoded full user id for validation and is
     * passed to openAdUrl().
     */
    private String unitId;
    /**
     * Intent extra that defaults to 0. Only status 0 logs the show and action events and marks the
     * item as pending after a successful open. Statuses 2 to 5 hide the OK button.
     */
    private int processingStatus = 0;
    /**
     * View references below are all assigned in initViews() and are only valid after the
     * fragment's view exists.
     */
    ImageView mainImage;
    ImageView backArrow;
    TextView titleView;
    TextView descriptionView;
    View campaignTypeView;
    TextView subTitleView;
    TextView rewardView;
    ImageView stickerView;
    TextView description1View;
    TextView description2View;
    Button okButton;
    LinearLayout rewardInfoLayout;
    ImageView clickDoneImage;
    ImageView actionDoneImage;
    TextView clickRewardText;
    TextView actionRewardText;
    /**
     * Position of the item in its list. It is only reported in the action event.
     */
    private int itemIndex;
    /**
     * Defaults to -1 when the extra is missing, and -1 keeps it out of the logged bundles.
     */
    private int rank;
    /**
     * Logged only when non-empty.
     */
    private String area;
    private String tabName;
    private String refererTab;
    /**
     * Defaults to -1 when the extra is missing, and -1 keeps it out of the show event.
     */
    private int directDetail;

    public SponsorshipDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Runs after onCreateView(), so getView() is non-null here. initViews() must run before
     * setClickListeners(), because the listeners are attached to the view fields that initViews()
     * assigns.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
        setClickListeners();

        // The show event is logged only for an item not yet processed (status 0). Its unitId comes
        // from the static AdvancedOfferwallActivity.getUnitId(), not from this fragment's unitId
        // field.
        if(this.processingStatus == 0 && this.sponsorshipItem != null) {
            Bundle paramBundle = new Bundle();
            paramBundle.putString("userId", CoreController.getInstance().getEncodedUserId());
            paramBundle.putString("unitId", AdvancedOfferwallActivity.getUnitId());
            paramBundle.putInt("itemId", sponsorshipItem.getItemId());
            paramBundle.putInt("creativesId", sponsorshipItem.getCreativesId());

            if(rank != -1) {
                paramBundle.putInt("rank", rank);
            }

            if(!TextUtils.isEmpty(area)) {
                paramBundle.putString("area", area);
            }

            if(directDetail != -1) {
                paramBundle.putInt("directDetail", directDetail);
            }

            paramBundle.putString("refererTab", refererTab);
            ReportLogQueue.getInstance().logEvent("sponsorshipDetailShow", paramBundle);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The layout is looked up by name at runtime. attachToRoot is false because the fragment
     * manager adds the returned view to the container itself.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(ResId.getLayoutId(getActivity(), "nps_fragment_detail_sponsorship"),
                container, false);
    }

    /**
     * Starts a participation attempt. Loading stays on until the id check fails or
     * validateSponsorship() finishes.
     */
    private void participate() {
        if(this.getActivity() != null) {
            ((CommonActivity) this.getActivity()).setLoading(true);
        }

        // A Handler built with only a Callback uses the looper of the creating thread, which is
        // the UI thread when called from a click, so the result is handled there. The message's
        // obj carries the id as a String.
        Handler uidHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                String uid = (String) msg.obj;
                // An invalid id stops the attempt and shows a non-cancelable error dialog whose
                // two buttons both just dismiss it.
                if(AuthChecker.isValidId(uid)) {
                    CoreController.getInstance().setTrackingIdAndRegister(uid);

                    // Same gating as the show event: only status 0 items log an action event. This
                    // bundle adds the tab name, advertiser name, index and ad type.
                    if(processingStatus == 0 && sponsorshipItem != null) {
                        Bundle paramBundle = new Bundle();
                        paramBundle.putString("userId", CoreController.getInstance().getEncodedUserId());
                        paramBundle.putString("unitId", AdvancedOfferwallActivity.getUnitId());
                        paramBundle.putInt("itemId", sponsorshipItem.getItemId());
                        paramBundle.putInt("creativesId", sponsorshipItem.getCreativesId());

                        paramBundle.putString("tabNameKey", tabName);
                        paramBundle.putString("itemTitleKey", sponsorshipItem.getAdvertiserName());
                        paramBundle.putInt("itemIndexKey", itemIndex);
                        if(rank != -1) {
                            paramBundle.putInt("rank", rank);
                        }
                        if(!TextUtils.isEmpty(area)) {
                            paramBundle.putString("area", area);
                        }
                        paramBundle.putString("itemAdType", sponsorshipItem.getAdType());
                        paramBundle.putString("refererTab", refererTab);
                        ReportLogQueue.getInstance().logEvent("sponsorshipDetailAction", paramBundle);
                    }

                    // Validation runs after the id has been registered, so the encoded user ids
                    // used in the request reflect it.
                    validateSponsorship(getActivity(), unitId, sponsorshipItem, processingStatus);
                } else {
                    if(getActivity() != null) {
                        ((CommonActivity) getActivity()).setLoading(false);
                    }

                    ErrorDialogFragment dialog = ErrorDialogFragment.newInstance();
                    dialog.setCancelable(false);
                    dialog.setListener(new CampaignDialog.ErrorDialogListener() {
                        @Override
                        public void onPositiveClick(DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }

                        @Override
                        public void onNegativeClick(DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }
                    });

                    if(getActivity() != null) {
                        dialog.show(getActivity().getFragmentManager(), "");
                    }
                }
                // Returning false lets Handler.handleMessage run as well, and the default
                // implementation of that does nothing.
                return false;
            }
        });

        // The id arrives later as a Message on uidHandler. Nothing else happens on this path until
        // then.
        AuthChecker.requestId(getContext(), uidHandler);

    }

    /**
     * Binds the views, loads the intent extras and fills the screen. View ids, drawables and
     * colors are all resolved by name through ResId or ThemeResolver.
     */
    private void initViews() {
        View contentView = getView();

        mainImage = (ImageView) contentView.findViewById(ResId.getId(getActivity(), "iv_main_image"));
        backArrow = (ImageView) contentView.findViewById(ResId.getId(getActivity(), "iv_back_arrow"));
        titleView = (TextView) contentView.findViewById(ResId.getId(getActivity(), "tv_title"));
        descriptionView = (TextView) contentView.findViewById(ResId.getId(getActivity(), "tv_description"));
        campaignTypeView = contentView.findViewById(ResId.getId(getActivity(), "view_campaign_type"));
        subTitleView = (TextView) contentView.findViewById(ResId.getId(getActivity(), "tv_sub_title"));
        rewardView = (TextView) contentView.findViewById(ResId.getId(getActivity(), "tv_reward"));
        stickerView = (ImageView) contentView.findViewById(ResId.getId(getActivity(), "iv_sticker"));
        description1View = (TextView) contentView.findViewById(ResId.getId(getActivity(), "tv_description1"));
        description2View = (TextView) contentView.findViewById(ResId.getId(getActivity(), "tv_description2"));
        okButton = (Button) contentView.findViewById(ResId.getId(getActivity(), "btn_ok"));

        rewardInfoLayout = (LinearLayout) contentView.findViewById(ResId.getId(getActivity(), "layout_cpca_reward_info"));
        actionDoneImage = (ImageView) contentView.findViewById(ResId.getId(getActivity(), "nps_offerwall_cpca_action_reward_done_image"));
        clickDoneImage = (ImageView) contentView.findViewById(ResId.getId(getActivity(), "nps_offerwall_cpca_click_reward_done_image"));
        clickRewardText = (TextView) contentView.findViewById(ResId.getId(getActivity(), "nps_offerwall_cpca_click_reward_tv"));
        actionRewardText = (TextView) contentView.findViewById(ResId.getId(getActivity(), "nps_offerwall_cpca_action_reward_tv"));

        rewardView.setBackgroundResource(ThemeResolver.getDrawableId(getActivity(), "_bg_round"));
        rewardView.setTextColor(ThemeResolver.getColor(getActivity(), "_btn_text_color"));

        okButton.setBackgroundResource(ThemeResolver.getButtonBackground(getActivity()));

        // The extras are read only when the intent carries any. Otherwise every field keeps its
        // initial value.
        if(getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null){
            this.sponsorshipItem = (SponsorshipItem) getActivity().getIntent().getSerializableExtra("BUNDLE_SPONSORSHIP_ITEM");
            this.unitId = getActivity().getIntent().getStringExtra("BUNDLE_UNIT_ID");
            this.processingStatus = getActivity().getIntent().getIntExtra("BUNDLE_PROCESSING_STATUS", 0);
            this.itemIndex = getActivity().getIntent().getIntExtra("BUNDLE_ITEM_INDEX", 0);
            this.rank = getActivity().getIntent().getIntExtra("BUNDLE_ITEM_RANK", -1);
            this.area = getActivity().getIntent().getStringExtra("BUNDLE_AREA");
            this.tabName = getActivity().getIntent().getStringExtra("BUNDLE_TAB_NAME");
            this.refererTab = getActivity().getIntent().getStringExtra("BUNDLE_REFERER_TAB_NAME");
            this.directDetail = getActivity().getIntent().getIntExtra("BUNDLE_DIRECT_DETAIL", -1);

            if(sponsorshipItem == null || TextUtils.isEmpty(unitId)){
                getActivity().finish();
                return;
            }
        }

        // Stretches the item frame to the full display height, so the top section fills one screen
        // before scrolling.
        int device_height = PackageChecker.getDisplayHeight(getActivity());
        View ll_rl = (getView() == null)?null:getView().findViewById(ResId.getId(getActivity(),"layout_sponsorship_item_frame"));
        ll_rl.getLayoutParams().height = device_height;

        if(sponsorshipItem.getMainImgUrl() != null) {
            OfferwallUtils.loadImage(mainImage, sponsorshipItem.getMainImgUrl(), null);
        }
        if(sponsorshipItem.getAdvertiserName() != null) {
            titleView.setText(sponsorshipItem.getAdvertiserName());
        }
        if(sponsorshipItem.getEventDetail() != null) {
            descriptionView.setText(sponsorshipItem.getEventDetail());
        }
        if(sponsorshipItem.getAdType() != null) {
            campaignTypeView.setBackgroundResource(OfferwallUtils.getItemTypeIcon(getActivity(), sponsorshipItem.getAdType()));
        }
        if(sponsorshipItem.getPaymentCondition() != null) {
            subTitleView.setText(sponsorshipItem.getPaymentCondition());
        }
        // Set unconditionally and enabled here. The status checks below may disable it again.
        rewardView.setText(OfferwallUtils.formatSponsorshipReward(sponsorshipItem));
        rewardView.setEnabled(true);
        if(sponsorshipItem.getAttendInstruction() != null) {
            description1View.setText(sponsorshipItem.getAttendInstruction());
        }
        if(sponsorshipItem.getAttention() != null) {
            description2View.setText(sponsorshipItem.getAttention());
        }

        // Statuses 2 to 5 no longer allow participation
        if (processingStatus == 2
            || processingStatus == 3
            || processingStatus == 5
            || processingStatus == 4) {
            okButton.setVisibility(View.GONE);
            rewardView.setEnabled(false);
        }

        // The sticker icon is chosen from the status for every status, including 0.
        stickerView.setImageResource(OfferwallUtils.getStickerAltIcon(getActivity(), processingStatus));
        // Only statuses 3, 4 and 5 switch the reward to gray. For example, status 2 is disabled
        // above but keeps its themed background and text color.
        if (processingStatus == 3
                || processingStatus == 4
                || processingStatus == 5) {
            rewardView.setBackgroundResource(ResId.getDrawableId(getActivity(), "nps_bg_gray_roundrect"));
            rewardView.setTextColor(getResources().getColor(ResId.getColorId(getActivity(), "nps_text_gray_gray_black2")));
        }

        backArrow.setVisibility(View.VISIBLE);


        // Resets the cached flag before the scroll listener starts comparing against it.
        detailTitleVisible = false;
        setDetailTitle(sponsorshipItem.getAdvertiserName());
        final ScrollView scrollView = (ScrollView) getView().findViewById(ResId.getId(getActivity(), "scroll_view"));
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Scrolling down to, say, scrollY 120 shows the compact title bar, and scrolling
                // back to 0 hides it. The helper only touches the view when the state changes.
                setDetailTitleVisible(scrollView.getScrollY() > 0);
            }
        });

        // Items of either CPCA type show a two-step reward panel, listing the click reward and the
        // action reward separately.
        if(AdType.isSponsorshipCPCA(sponsorshipItem.getAdType())
                || AdType.isOfferwallCPCA(sponsorshipItem.getAdType())) {
            rewardInfoLayout.setVisibility(View.VISIBLE);
            clickRewardText.setText(OfferwallUtils.formatClickReward(sponsorshipItem));
            actionRewardText.setText(OfferwallUtils.formatSponsorshipReward(sponsorshipItem));
            // A positive click-done time means the click step has already been recorded, so its
            // check mark shows. Otherwise the OK button gets the CPCA participate label.
            if(sponsorshipItem.getClickDoneTime() > 0) {
                clickDoneImage.setVisibility(View.VISIBLE);
            } else {
                clickDoneImage.setVisibility(View.GONE);
                okButton.setText(getString(ResId.getStringId(getActivity(), "nps_offerwall_cpca_participate_btn")));
            }

            // Status 2 marks the action step as done.
            if(processingStatus == 2) {
                actionDoneImage.setVisibility(View.VISIBLE);
            } else {
                actionDoneImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The reward view and the OK button start the same participation flow. The back arrow just
     * finishes the host activity.
     */
    private void setClickListeners() {

        backArrow.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                getActivity().finish();
            }
        });

        rewardView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                participate();
            }
        });

        okButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                participate();
            }
        });
    }

    public static SponsorshipDetailFragment newInstance() {
        return new SponsorshipDetailFragment();
    }

    /**
     * Sets the text of the compact title bar and wires that bar's own back arrow, which behaves
     * like the main back arrow.
     */
    public void setDetailTitle(String title) {
        ((TextView)getView().findViewById(ResId.getId(getActivity(), "tv_detail_title"))).setText(title);

        getView().findViewById(ResId.getId(getActivity(), "iv_detail_back_arrow")).setOnClickListener(new ClickListener() {
            /**
             * 실제 클릭 리스너.
             *
             * @param v 클릭한 뷰
             */
            @Override
            public void onClicked(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * Caches the compact title bar's visibility, so the scroll listener does not look up the view
     * on every scroll event.
     */
    boolean detailTitleVisible = false;

    private void setDetailTitleVisible(boolean visible) {
        if(detailTitleVisible != visible) {
            getView().findViewById(ResId.getId(getActivity(), "layout_detail_title")).setVisibility(visible ? View.VISIBLE: View.GONE);
            detailTitleVisible = visible;
        }
    }

    /**
     * Takes the activity, unit id, item and status as arguments instead of reading the fields. The
     * activity captured here is used for dialogs and URL opening even if the fragment is later
     * detached.
     */
    public void validateSponsorship(
        final Activity activity,
        final String unitId,
        final SponsorshipItem item,
        final int processingStatus) {

        // With no item there is nothing to validate, so the loading indicator is turned off and
        // nothing else happens.
        if (item == null) {
            if(this.getActivity() != null) {
                ((CommonActivity) this.getActivity()).setLoading(false);
            }
            return;
        }

        // These values are captured as finals for use inside the asynchronous callback.
        final int itemId = item.getItemId();
        final int creativesId = item.getCreativesId();
        final String targetUrl = item.getLandingUrl();

        final Executor<SponsorshipValidateItem> requester = AdiscopeSession.getAdiscopeServiceInstance()
            .sponsorshipValidateItemV2(itemId, creativesId, CoreController.getInstance().getEncodedFullUserId(unitId));

        // The request runs asynchronously. Exactly one of onFailure or onResponse turns the
        // loading indicator off.
        AdiscopeSession.getInstance().request(requester, new Callback<SponsorshipValidateItem>() {
            @Override
            public void onFailure(Executor<SponsorshipValidateItem> call, Throwable t) {
                if(getActivity() != null) {
                    ((CommonActivity) getActivity()).setLoading(false);
                }

                // A transport failure shows the network error dialog, passing false.
                DialogFactory.showNetworkError(activity, false);
            }

            @Override
            public void onResponse(Executor<SponsorshipValidateItem> call, Response<SponsorshipValidateItem> response) {
                if(getActivity() != null) {
                    ((CommonActivity) getActivity()).setLoading(false);
                }

                if (response.isSuccessful()) {
                    SponsorshipValidateItem spItem = response.body();
                    // A valid item opens its landing URL. Only if opening succeeds and the item
                    // was unprocessed (status 0) is the refresh count raised and the item recorded
                    // as pending on the offerwall activity.
                    if (spItem.isValid()) {
                        if (OfferwallUtils.openAdUrl(activity, targetUrl, unitId, itemId, creativesId)) {
                            if (processingStatus == 0) {
                                AdvancedOfferwallActivity.incrementRefreshCount();
                                AdvancedOfferwallActivity.setPendingSponsorship(item);
                            }
                        }
                    } else {
                        // Set to true only for the expired, daily-exhausted and total-exhausted
                        // codes, so those dialogs close the detail screen when dismissed.
                        boolean finishOnDismiss = false;
                        String title;
                        String message;
                        int errCode = spItem.getErrorCode();
                        switch(errCode) {
                            case SponsorshipValidateItem.ERROR_ALREADY_PARTICIPATED:
                                title = OfferwallUtils.getResourceString(activity, "nps_sponsorship_error_already_participated_text1", errCode);
                                message = "";
                                break;
                            case SponsorshipValidateItem.ERROR_ITEM_NOT_ACTIVE:
                                title = OfferwallUtils.getResourceString(activity, "nps_sponsorship_error_item_inactive_text1", errCode);
                                message = OfferwallUtils.getResourceString(activity, "nps_sponsorship_error_item_inactive_text2", errCode);
                                break;
                            case SponsorshipValidateItem.ERROR_NOT_VALID_PERIOD:
                                finishOnDismiss = true;
                                title = OfferwallUtils.getResourceString(activity, "nps_sponsorship_error_item_expired_text1", errCode);
                                message = OfferwallUtils.getResourceString(activity, "nps_sponsorship_error_item_expired_text2", errCode);
                                break;
                            case SponsorshipValidateItem.ERROR_TODAY_ITEMS_EXHAUSTED:
                                finishOnDismiss = true;
                                title = OfferwallUtils.getResourceString(activity, "nps_sponsorship_error_daily_item_depleted_text1", errCode);
                                message = OfferwallUtils.getResourceString(activity, "nps_sponsorship_error_daily_item_depleted_text2", errCode);
                                break;
                            case SponsorshipValidateItem.ERROR_TOTAL_ITEMS_EXHAUSTED:
                                finishOnDismiss = true;
                                title = OfferwallUtils.getResourceString(activity, "nps_sponsorship_error_item_depleted_text1", errCode);
                                message = OfferwallUtils.getResourceString(activity, "nps_sponsorship_error_item_depleted_text2", errCode);
                                break;
                            case SponsorshipValidateItem.ERROR_ITEM_NOT_FOUND:
                                title = OfferwallUtils.getResourceString(activity, "nps_sponsorship_error_other_text1", errCode);
                                message = OfferwallUtils.getResourceString(activity, "nps_sponsorship_error_other_text2", errCode);
                                break;
                            default:
                                // Covers any unlisted code, for example 999 becomes "Unknown
                                // Error(999)". Locale.US keeps the digits in ASCII.
                                title = String.format(Locale.US, "Unknown Error(%d)", Integer.valueOf(errCode));
                                message = "";
                                break;
                        }

                        // Items that are no longer available are taken off the list
                        switch(errCode) {
                            case SponsorshipValidateItem.ERROR_TODAY_ITEMS_EXHAUSTED:
                            case SponsorshipValidateItem.ERROR_TOTAL_ITEMS_EXHAUSTED:
                            case SponsorshipValidateItem.ERROR_NOT_VALID_PERIOD:
                                AdvancedOfferwallActivity.incrementRefreshCount();
                                // Uses the two-argument overload with true, unlike the success
                                // path, which calls the one-argument form.
                                AdvancedOfferwallActivity.setPendingSponsorship(item, true);
                                break;
                        }

                        // Any Throwable from building or showing the dialog is swallowed. In that
                        // case the user sees no message, but the callback does not crash.
                        try {
                            CampaignDialog dialog = DialogFactory.create("", title, message);
                            if(finishOnDismiss) {
                                dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if(SponsorshipDetailFragment.this.getActivity() != null) {
                                            SponsorshipDetailFragment.this.getActivity().finish();
                                        }
                                    }
                                });
                            }
                            // The dialog is shown on the activity passed in, not on getActivity(),
                            // so it does not depend on the fragment still being attached.
                            dialog.show(activity.getFragmentManager(), "");
                        } catch(Throwable t) {
                            ;
                        }
                    }
                } else {
                    // A non-successful HTTP status logs the code and shows the generic error
                    // dialog with code "101".
                    Logger2.error("response is not successful: status " + response.code());
                    DialogFactory.showError(activity, "101", false);
                }
            }
        });
    }
}
