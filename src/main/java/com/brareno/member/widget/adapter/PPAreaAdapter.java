/*
 * Fills area rows with the area name and highlights any row whose srl matches the district or
 * county srl of the given MyArea.
 */
package com.brareno.member.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.member.api.model.AreaItem;
import com.brareno.member.api.model.MyArea;

public class PPAreaAdapter extends PPAdapter<AreaItem> {

    private final MyArea myArea;

    public PPAreaAdapter(Context context, MyArea myArea) {
        super(context, R.layout.pp_row_area);
        this.myArea = myArea;
    }

    @Override
    protected void setItemView(ViewHolder viewHolder, AreaItem item) {
        PPAreaHolder holder = (PPAreaHolder) viewHolder;
        // An empty or missing name never gets the highlight, even when its srl matches.
        if (!TextUtils.isEmpty(item.getName())) {

            holder.tvArea.setText(item.getName());
            // 선택된 값인 경우
            if (myArea.getDistrictSrl() == item.getSrl() || myArea.getCountySrl() == item.getSrl()) {
                holder.tvArea.setTextColor(Color.parseColor("#3b3b3b"));
                holder.tvArea.setBackgroundResource(R.drawable.pp_profile_item_area_selected_bg);
            } else {
                holder.tvArea.setTextColor(Color.parseColor("#838b97"));
                holder.tvArea.setBackgroundResource(R.drawable.pp_profile_item_bg);
            }

        } else {
            // Every branch sets text, colour and background, because a recycled row may still
            // carry the highlight from a previous item.
            holder.tvArea.setText(item.getName());
            holder.tvArea.setTextColor(Color.parseColor("#838b97"));
            holder.tvArea.setBackgroundResource(R.drawable.pp_profile_item_bg);
        }
    }

    @Override
    protected ViewHolder getViewHolder(View view) {
        return new PPAreaHolder(view);
    }

    /**
     * Holder for the single text view that each area row displays.
     */
    private static class PPAreaHolder implements ViewHolder {

        private final TextView tvArea;

        private PPAreaHolder(View view) {
            tvArea = (TextView)view.findViewById(R.id.pp_tv_area);
        }

    }

}
