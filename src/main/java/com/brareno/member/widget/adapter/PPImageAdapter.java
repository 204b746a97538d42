/*
 * Shows one image per URL string in a square profile image view, loading it through PPImageUtil.
 */
package com.brareno.member.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.brareno.R;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.util.PPImageUtil;
import com.brareno.member.widget.PPProfileImageView;

import java.util.List;

public class PPImageAdapter extends PPAdapter<String>{

    protected static PPLogger logger = PPLoggerFactory.getLogger(PPImageAdapter.class);

    /**
     * The given list is the adapter's backing list, and rows follow its order.
     */
    public PPImageAdapter(Context context, List<String> objects) {
        super(context, R.layout.pp_row_image, objects);
    }

    @Override
    protected void setItemView(ViewHolder viewHolder, String url) {
        PPImageHolder holder = (PPImageHolder) viewHolder;
        // A null or empty URL clears the drawable, so a recycled row does not show the previous
        // image.
        if (!TextUtils.isEmpty(url)) {
            PPImageUtil.displayImageUser(url, holder.image, null);
            // Bitmap requestLayout process (non-loaded => loaded)
            holder.image.requestLayout();
        } else {
            holder.image.setImageDrawable(null);
        }
    }

    @Override
    protected ViewHolder getViewHolder(View view) {
        return new PPImageHolder(view);
    }

    private static class PPImageHolder implements ViewHolder {

        /**
         * The view is square, so each row's height follows its width.
         */
        private final PPProfileImageView image;

        private PPImageHolder(View view) {
            image = (PPProfileImageView)view.findViewById(R.id.pp_image);
        }

    }

}
