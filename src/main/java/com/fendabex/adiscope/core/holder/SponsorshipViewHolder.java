package com.fendabex.adiscope.core.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendabex.adiscope.core.view.ImageRequestInfo;

/** The views of a sponsorship row. */
public class SponsorshipViewHolder extends ImageRequestInfo {
    public ImageView mainImage;
    public ImageView additionalPopupImage;
    public View campaignType;
    public TextView title;
    public TextView description;
    public TextView subTitle;
    public TextView reward;
    public int position;
}
