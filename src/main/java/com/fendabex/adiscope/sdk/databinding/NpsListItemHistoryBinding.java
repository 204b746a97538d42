/*
 * Binds the views of one history list row: inflate builds the nps_list_item_history layout and
 * hands its root to bind, which looks up ten required descendants by id and wraps them with the
 * root in an immutable holder. The row holds two LinearLayout groups, layoutCpcaType with a click
 * date and action date pair and layoutDefaultType with a single date pair, plus an inquiry text
 * and its container, all reached through public fields. Lookups run in a fixed order and the first
 * missing id aborts binding with an exception naming that id.
 */
package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendabex.adiscope.sdk.R;

/**
 * NpsListItemHistoryBinding
 * nps_list_item_history.xml ViewBinding class
 *
 */
public final class NpsListItemHistoryBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout layoutCpcaType;

    @NonNull
    public final LinearLayout layoutDefaultType;

    @NonNull
    public final TextView tvCpcaActionDate;

    @NonNull
    public final TextView tvCpcaActionDateDesc;

    @NonNull
    public final TextView tvCpcaClickDate;

    @NonNull
    public final TextView tvCpcaClickDateDesc;

    @NonNull
    public final TextView tvDate;

    @NonNull
    public final TextView tvDateDesc;

    @NonNull
    public final TextView tvInquiry;

    @NonNull
    public final LinearLayout tvInquiryLayout;

    /**
     * Private so instances come only from bind, after every view has been found non-null; it
     * stores references and checks nothing itself.
     */
    private NpsListItemHistoryBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout layoutCpcaType, @NonNull LinearLayout layoutDefaultType,
            @NonNull TextView tvCpcaActionDate, @NonNull TextView tvCpcaActionDateDesc,
            @NonNull TextView tvCpcaClickDate, @NonNull TextView tvCpcaClickDateDesc,
            @NonNull TextView tvDate, @NonNull TextView tvDateDesc, @NonNull TextView tvInquiry,
            @NonNull LinearLayout tvInquiryLayout) {
        this.rootView = rootView;
        this.layoutCpcaType = layoutCpcaType;
        this.layoutDefaultType = layoutDefaultType;
        this.tvCpcaActionDate = tvCpcaActionDate;
        this.tvCpcaActionDateDesc = tvCpcaActionDateDesc;
        this.tvCpcaClickDate = tvCpcaClickDate;
        this.tvCpcaClickDateDesc = tvCpcaClickDateDesc;
        this.tvDate = tvDate;
        this.tvDateDesc = tvDateDesc;
        this.tvInquiry = tvInquiry;
        this.tvInquiryLayout = tvInquiryLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NpsListItemHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and is left
        // detached for the caller to place.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NpsListItemHistoryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent is passed only so the inflater can build the root's layout params from it, while
        // attachment is always false here; when attachToParent is true the root is added by hand,
        // which requires parent to be non-null.
        View root = inflater.inflate(R.layout.nps_list_item_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NpsListItemHistoryBinding bind(@NonNull View rootView) {
        // id is assigned before each lookup, so after a break it still holds the id of the first
        // view that was not found.
        int id;
        // Any break jumps past the return to the error path below; the block cannot fall through
        // because it ends in a return.
        missingId: {
            id = R.id.layout_cpca_type;
            // Searches below rootView for the id; a layout lacking layout_cpca_type fails here
            // before any later id is checked.
            LinearLayout layoutCpcaType = ViewBindings.findChildViewById(rootView, id);
            if (layoutCpcaType == null) {
                break missingId;
            }

            id = R.id.layout_default_type;
            LinearLayout layoutDefaultType = ViewBindings.findChildViewById(rootView, id);
            if (layoutDefaultType == null) {
                break missingId;
            }

            id = R.id.tv_cpca_action_date;
            TextView tvCpcaActionDate = ViewBindings.findChildViewById(rootView, id);
            if (tvCpcaActionDate == null) {
                break missingId;
            }

            id = R.id.tv_cpca_action_date_desc;
            TextView tvCpcaActionDateDesc = ViewBindings.findChildViewById(rootView, id);
            if (tvCpcaActionDateDesc == null) {
                break missingId;
            }

            id = R.id.tv_cpca_click_date;
            TextView tvCpcaClickDate = ViewBindings.findChildViewById(rootView, id);
            if (tvCpcaClickDate == null) {
                break missingId;
            }

            id = R.id.tv_cpca_click_date_desc;
            TextView tvCpcaClickDateDesc = ViewBindings.findChildViewById(rootView, id);
            if (tvCpcaClickDateDesc == null) {
                break missingId;
            }

            id = R.id.tv_date;
            TextView tvDate = ViewBindings.findChildViewById(rootView, id);
            if (tvDate == null) {
                break missingId;
            }

            id = R.id.tv_date_desc;
            TextView tvDateDesc = ViewBindings.findChildViewById(rootView, id);
            if (tvDateDesc == null) {
                break missingId;
            }

            id = R.id.tv_inquiry;
            TextView tvInquiry = ViewBindings.findChildViewById(rootView, id);
            if (tvInquiry == null) {
                break missingId;
            }

            id = R.id.tv_inquiry_layout;
            LinearLayout tvInquiryLayout = ViewBindings.findChildViewById(rootView, id);
            if (tvInquiryLayout == null) {
                break missingId;
            }

            // Reached only when all ten lookups succeeded; the cast throws ClassCastException if
            // the root is not a LinearLayout.
            return new NpsListItemHistoryBinding((LinearLayout) rootView, layoutCpcaType,
                    layoutDefaultType, tvCpcaActionDate, tvCpcaActionDateDesc, tvCpcaClickDate,
                    tvCpcaClickDateDesc, tvDate, tvDateDesc, tvInquiry, tvInquiryLayout);
        }
        // Converts the numeric id to its resource name in package:type/entry form, so a missing
        // tv_date is reported by name rather than number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
