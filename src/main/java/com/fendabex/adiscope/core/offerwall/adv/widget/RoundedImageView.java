/*
 * Image view that gets rounded corners by setting a background drawable and clipping its content
 * to the view outline. It picks the drawable by whether the session reports offerwall v2.
 */
package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.fendabex.adiscope.core.session.AdiscopeSession;
import com.fendabex.adiscope.sdk.R;
import com.fendabex.adiscope.util.ResId;

public class RoundedImageView extends AppCompatImageView {
    public RoundedImageView(Context context) {
        super(context);

        setRoundedCorner(context);
    }

    private void setRoundedCorner(Context context) {
        if (AdiscopeSession.getInstance().isOfferwallV2()) {
            // The cast requires the resource to be a shape drawable; any other drawable type
            // throws ClassCastException here.
            GradientDrawable drawable = (GradientDrawable) context.getDrawable(R.drawable.nps_bg_offerwall_round_img_back);
            setBackground(drawable);
            setClipToOutline(true);
        } else {
            // The non-v2 branch looks the drawable up by name at run time through ResId, not
            // through a generated R constant.
            GradientDrawable drawable = (GradientDrawable) context.getDrawable(
                    ResId.getDrawableId(context, "nps_bg_rounding"));
            setBackground(drawable);
            setClipToOutline(true);
        }
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setRoundedCorner(context);
    }
}
