/*
 * Displays PPCommonItem rows with an optional image, a title, an optional subtitle and an arrow,
 * on top of the paging support of PPMoreAdapter. The type parameter T is the paged result type
 * handed to the more-loading listener, while rows always hold PPCommonItem.
 */
package com.brareno.member.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.base.util.PPImageUtil;
import com.brareno.member.widget.adapter.model.PPCommonItem;

import java.util.ArrayList;
import java.util.List;

public class PPCommonAdapter<T> extends PPMoreAdapter<T, PPCommonItem> {

    /**
     * Adapter-wide flag applied to every row on bind; true by default.
     */
    private boolean arrow = true;

    public PPCommonAdapter(Context context) {
        this(context, new ArrayList<PPCommonItem>());
    }

    public PPCommonAdapter(Context context, List<PPCommonItem> objects) {
        super(context, R.layout.pp_row_common, objects);
    }

    @Override
    protected void setItemView(ViewHolder viewHolder, PPCommonItem item) {
        PPCommonViewHolder holder = ((PPCommonViewHolder) viewHolder);

        // Image and subtitle are shown or hidden on every bind, so a recycled row never keeps the
        // previous item's image or text.
        if (!TextUtils.isEmpty(item.getImgUrl())) {
            holder.ivImage.setVisibility(View.VISIBLE);
            PPImageUtil.displayImageAppRectangle(item.getImgUrl(), holder.ivImage);
        } else {
            holder.ivImage.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.getTitle())) {
            holder.tvTitle.setText(item.getTitle());
        } else {
            // The title view stays visible and is only emptied.
            holder.tvTitle.setText("");
        }

        if (!TextUtils.isEmpty(item.getSub())) {
            holder.tvSub.setText(item.getSub());
            holder.tvSub.setVisibility(View.VISIBLE);
        } else {
            holder.tvSub.setVisibility(View.GONE);
        }


        // The arrow is only hidden here, never made visible; when it shows, its visibility comes
        // from the row layout.
        if (!arrow) {
            holder.ivArrow.setVisibility(View.GONE);
        }
    }

    @Override
    protected ViewHolder getViewHolder(View view) {
        return new PPCommonViewHolder(view);
    }

    public void setArrowShow(boolean arrow) {
        this.arrow = arrow;
    }

    private static class PPCommonViewHolder implements ViewHolder {

        public final ImageView ivImage;
        public final TextView tvTitle;
        public final TextView tvSub;
        public final ImageView ivArrow;

        public PPCommonViewHolder(View view) {
            ivImage = (ImageView)view.findViewById(R.id.pp_image);
            tvTitle = (TextView)view.findViewById(R.id.pp_tv_title);
            tvSub = (TextView)view.findViewById(R.id.pp_tv_sub);
            ivArrow = (ImageView)view.findViewById(R.id.pp_iv_arrow);
        }

    }

}
