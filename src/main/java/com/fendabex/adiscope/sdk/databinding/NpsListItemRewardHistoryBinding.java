/*
 * Binds one reward history row: inflate builds nps_list_item_reward_history, and bind finds four
 * required TextViews for the date, time, title and reward text under the root ConstraintLayout.
 * Lookups go in the order date, reward text, time, title, and the first missing one aborts with an
 * exception naming its id. Callers then set the texts through the public fields.
 */
package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendabex.adiscope.sdk.R;

/**
 * NpsListItemRewardHistoryBinding
 * nps_list_item_reward_history.xml ViewBinding class
 *
 */
public final class NpsListItemRewardHistoryBinding implements ViewBinding {
    /**
     * Root ConstraintLayout, kept private and reached through getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView itemTvRewardHistoryDate;

    @NonNull
    public final TextView itemTvRewardHistoryRewardText;

    @NonNull
    public final TextView itemTvRewardHistoryTime;

    @NonNull
    public final TextView itemTvRewardHistoryTitle;

    /**
     * Private; only bind constructs it, once all four TextViews are known to be non-null.
     */
    private NpsListItemRewardHistoryBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView itemTvRewardHistoryDate,
            @NonNull TextView itemTvRewardHistoryRewardText,
            @NonNull TextView itemTvRewardHistoryTime, @NonNull TextView itemTvRewardHistoryTitle) {
        this.rootView = rootView;
        this.itemTvRewardHistoryDate = itemTvRewardHistoryDate;
        this.itemTvRewardHistoryRewardText = itemTvRewardHistoryRewardText;
        this.itemTvRewardHistoryTime = itemTvRewardHistoryTime;
        this.itemTvRewardHistoryTitle = itemTvRewardHistoryTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NpsListItemRewardHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NpsListItemRewardHistoryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent shapes the root's layout params but is not attached to here; a true
        // attachToParent requires a non-null parent.
        View root = inflater.inflate(R.layout.nps_list_item_reward_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NpsListItemRewardHistoryBinding bind(@NonNull View rootView) {
        // Updated before every lookup, so a break leaves it at the first missing id; for example,
        // if only the time view is missing, the date and reward text lookups pass and id holds
        // item_tv_reward_history_time.
        int id;
        missingId: {
            id = R.id.item_tv_reward_history_date;
            TextView itemTvRewardHistoryDate = ViewBindings.findChildViewById(rootView, id);
            if (itemTvRewardHistoryDate == null) {
                break missingId;
            }

            id = R.id.item_tv_reward_history_reward_text;
            TextView itemTvRewardHistoryRewardText = ViewBindings.findChildViewById(rootView, id);
            if (itemTvRewardHistoryRewardText == null) {
                break missingId;
            }

            id = R.id.item_tv_reward_history_time;
            TextView itemTvRewardHistoryTime = ViewBindings.findChildViewById(rootView, id);
            if (itemTvRewardHistoryTime == null) {
                break missingId;
            }

            id = R.id.item_tv_reward_history_title;
            TextView itemTvRewardHistoryTitle = ViewBindings.findChildViewById(rootView, id);
            if (itemTvRewardHistoryTitle == null) {
                break missingId;
            }

            // All four lookups succeeded; a root that is not a ConstraintLayout throws
            // ClassCastException here.
            return new NpsListItemRewardHistoryBinding((ConstraintLayout) rootView,
                    itemTvRewardHistoryDate, itemTvRewardHistoryRewardText, itemTvRewardHistoryTime,
                    itemTvRewardHistoryTitle);
        }
        // The resource name makes the message readable, for instance ending in
        // id/item_tv_reward_history_title.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
