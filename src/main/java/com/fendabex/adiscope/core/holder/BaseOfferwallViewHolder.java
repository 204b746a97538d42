package com.fendabex.adiscope.core.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendabex.adiscope.core.view.ImageRequestInfo;

/** The views of an offerwall row. */
public class BaseOfferwallViewHolder extends ImageRequestInfo {
    public ImageView icon;
    public ImageView newBadge;
    public ImageView additionalPopupImage;
    public TextView title;
    public TextView subTitle;
    public TextView reward;
    public View campaignType;
    public int position;
}
