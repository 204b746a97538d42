/*
 * An image view that always measures itself square, using its measured width for both sides, and
 * logs that width at debug level.
 */
package com.brareno.member.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

public class PPProfileImageView extends AppCompatImageView {

    protected static PPLogger logger = PPLoggerFactory.getLogger(PPProfileImageView.class);

    public PPProfileImageView(Context context) {
        super(context);
    }

    public PPProfileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PPProfileImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        //Set a square layout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width comes from the normal measure pass just above, so the call to super must come
        // first.
        int width = getMeasuredWidth();
        // A measured width of 300 pixels gives a 300 by 300 view, whatever height the parent
        // offered.
        setMeasuredDimension(width, width);
        logger.d("PPProfileImageView imageView width : " + width);
    }

}
