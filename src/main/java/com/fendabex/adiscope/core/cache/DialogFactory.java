package com.fendabex.adiscope.core.cache;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.dialog.CampaignDialog;
import com.fendabex.adiscope.core.dialog.OfferwallNoticeDialog;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.offerwall.adv.act.CommonActivity;

/**
 * The offerwall screens' (V1) dialogs and detail pages. Texts come from the strings
 * nps_offerwall_dialog_*; a dialog that ends the screen finishes its activity when closed.
 */
public final class DialogFactory {
    /** CommonActivity's BUNDLE_TYPE of an offerwall campaign's detail. */
    private static final int TYPE_OFFERWALL_DETAIL = 103;
    /** CommonActivity's BUNDLE_TYPE of a sponsorship's detail. */
    private static final int TYPE_SPONSORSHIP_DETAIL = 104;

    private DialogFactory() {
    }

    private static String text(Activity activity, String key) {
        return OfferwallUtils.getResourceString(activity, key, 0);
    }

    private static void show(final Activity activity, String code, String title, String message, final boolean finish) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CampaignDialog dialog = CampaignDialog.newInstance(code, title, message);
        if (finish) {
            dialog.setDismissListener(d -> activity.finish());
        }
        dialog.show(activity.getFragmentManager(), "");
    }

    /** Nothing can be shown for this request. */
    public static void showDialog(Activity activity) {
        show(activity, "", "", text(activity, "nps_offerwall_expired"), false);
    }

    /** The offerwall cannot open: the error's description, then the screen closes. */
    public static void showDialog(Activity activity, AdiscopeError error) {
        show(activity, String.valueOf(error.getCode()), "", error.getDescription(), true);
    }

    /** A rewarded video's reward comment. */
    public static void showDialog(Activity activity, String message) {
        show(activity, "", "", message, false);
    }

    /** A rewarded video's reward comment with the amount given. */
    public static void showDialog(Activity activity, String message, long amount, String unit) {
        show(activity, "", OfferwallUtils.formatAmount(amount, unit, false), message, false);
    }

    public static void showDialog(Activity activity, String message, boolean finish) {
        show(activity, "", "", message, finish);
    }

    public static void showDialog(Activity activity, String title, String message) {
        show(activity, "", title, message, false);
    }

    /** Something went wrong; the user may try again. */
    public static void showRetryDialog(Activity activity) {
        showRetryDialog(activity, false);
    }

    public static void showRetryDialog(Activity activity, boolean finish) {
        show(activity, "", text(activity, "nps_offerwall_dialog_unknown_error_text1"),
                text(activity, "nps_offerwall_dialog_unknown_error_text2"), finish);
    }

    public static void showRetryDialog(Activity activity, AdiscopeError error) {
        show(activity, error == null ? "" : String.valueOf(error.getCode()), text(activity, "nps_offerwall_dialog_unknown_error_text1"),
                error == null ? text(activity, "nps_offerwall_dialog_unknown_error_text2") : error.getDescription(), false);
    }

    /** The campaign asked for is not available. */
    public static void showUnavailableDialog(Activity activity) {
        show(activity, "", "", text(activity, "nps_offerwall_expired"), false);
    }

    public static void showErrorDialog(Activity activity, boolean finish) {
        show(activity, "", text(activity, "nps_offerwall_dialog_server_error_text1"),
                text(activity, "nps_offerwall_dialog_server_error_text2"), finish);
    }

    public static void showNetworkError(Activity activity, boolean finish) {
        show(activity, "", text(activity, "nps_offerwall_dialog_server_error_text1"), AdiscopeError.NETWORK_ERROR.getDescription(), finish);
    }

    public static void showError(Activity activity, String code, boolean finish) {
        show(activity, code, text(activity, "nps_offerwall_dialog_server_error_text1"),
                text(activity, "nps_offerwall_dialog_server_error_text2"), finish);
    }

    /** A dialog of the given code: the strings nps_offerwall_dialog_<code>_title and _text. */
    public static CampaignDialog create(Activity activity, int code) {
        return CampaignDialog.newInstance("", text(activity, "nps_offerwall_dialog_" + code + "_title"),
                OfferwallUtils.getResourceString(activity, "nps_offerwall_dialog_" + code + "_text", code));
    }

    public static CampaignDialog create(String code, String title, String message) {
        return CampaignDialog.newInstance(code, title, message);
    }

    public static OfferwallNoticeDialog createDialog(Activity activity, int code) {
        return OfferwallNoticeDialog.newInstance(code);
    }

    private static Intent detail(Activity activity, int type, int status, String unitId, String tab, int position, String refererTab, int rank, String area) {
        Intent intent = new Intent(activity, CommonActivity.class);
        intent.putExtra("BUNDLE_TYPE", type);
        intent.putExtra("BUNDLE_PROCESSING_STATUS", status);
        intent.putExtra("BUNDLE_UNIT_ID", unitId);
        intent.putExtra("BUNDLE_TAB_NAME", tab);
        intent.putExtra("BUNDLE_ITEM_INDEX", position);
        intent.putExtra("BUNDLE_REFERER_TAB_NAME", refererTab);
        intent.putExtra("BUNDLE_ITEM_RANK", rank);
        intent.putExtra("BUNDLE_AREA", area);
        return intent;
    }

    public static void openSponsorshipDetail(Activity activity, int status, SponsorshipItem item, String unitId, String tab,
                                             int position, String refererTab, int rank, String area) {
        Intent intent = detail(activity, TYPE_SPONSORSHIP_DETAIL, status, unitId, tab, position, refererTab, rank, area);
        intent.putExtra("BUNDLE_SPONSORSHIP_ITEM", item);
        activity.startActivity(intent);
    }

    public static void openOfferwallDetail(Activity activity, int status, OfferwallItem item, String unitId, String tab,
                                           int position, String refererTab, int rank, String area) {
        Intent intent = detail(activity, TYPE_OFFERWALL_DETAIL, status, unitId, tab, position, refererTab, rank, area);
        intent.putExtra("BUNDLE_OFFERWALL_ITEM", item);
        activity.startActivity(intent);
    }

    /** A sponsorship opened straight from a link, not from a list row. */
    public static void openDirectSponsorshipDetail(Activity activity, int status, SponsorshipItem item, String unitId, String tab,
                                                   int position, int directDetail, String refererTab) {
        Intent intent = detail(activity, TYPE_SPONSORSHIP_DETAIL, status, unitId, tab, position, refererTab, -1, "sponsorship");
        intent.putExtra("BUNDLE_SPONSORSHIP_ITEM", item);
        intent.putExtra("BUNDLE_DIRECT_DETAIL", directDetail);
        activity.startActivity(intent);
    }

    /** A joined sponsorship of the history list. */
    public static void showCampaignDialog(Activity activity, int status, SponsorshipItem item, String unitId, String tab,
                                          int position, View root) {
        openSponsorshipDetail(activity, status, item, unitId, tab, position, tab, -1, "participation");
    }

    /** A joined campaign of the history list. */
    public static void showCampaignDialog(Activity activity, int status, OfferwallItem item, String unitId, String tab,
                                          int position, View root) {
        openOfferwallDetail(activity, status, item, unitId, tab, position, tab, -1, "participation");
    }
}
