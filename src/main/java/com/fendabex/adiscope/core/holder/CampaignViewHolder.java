package com.fendabex.adiscope.core.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendabex.adiscope.core.view.ImageRequestInfo;

/** The views of a row of the user's campaign history. */
public class CampaignViewHolder extends ImageRequestInfo {
    public ImageView iconView;
    public ImageView additionalPopupView;
    public View campaignTypeView;
    public View inquiryLayout;
    public View defaultTypeLayout;
    public View cpcaTypeLayout;
    public TextView titleView;
    public TextView subTitleView;
    public TextView rewardView;
    public TextView dateView;
    public TextView inquiryView;
    public TextView cpcaActionDateView;
    public TextView cpcaClickDateView;
    public int position;
}
