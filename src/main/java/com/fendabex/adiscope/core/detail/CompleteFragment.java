package com.fendabex.adiscope.core.detail;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fendabex.adiscope.core.cache.OfferwallUtils;
import com.fendabex.adiscope.core.holder.CampaignViewHolder;
import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.util.ResId;

import java.util.ArrayList;
import java.util.List;

/** The history tab of completed campaigns: each with its reward and the day it was done. */
public class CompleteFragment extends OfferwallFragment {
    private final List<CampaignDone> campaigns = new ArrayList<>();
    private final CampaignAdapter adapter = new CampaignAdapter();
    private View emptyView;

    public static CompleteFragment newInstance() {
        return new CompleteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_fragment_history_completed"), container, false);
        ListView listView = root.findViewById(ResId.getId(getActivity(), "list_content"));
        emptyView = root.findViewById(ResId.getId(getActivity(), "layout_not_exist"));
        listView.setAdapter(adapter);
        reloadList();
        return root;
    }

    @Override
    public void reloadList() {
        if (getActivity() == null) {
            return;
        }
        campaigns.clear();
        for (Object o : ((AdvancedOfferwallActivity) getActivity()).getDoneItemsList()) {
            campaigns.add((CampaignDone) o);
        }
        adapter.notifyDataSetChanged();
        if (emptyView != null) {
            emptyView.setVisibility(campaigns.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onOfferwallItemSelected(OfferwallItem item) {
    }

    private class CampaignAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return campaigns.size();
        }

        @Override
        public CampaignDone getItem(int position) {
            return campaigns.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CampaignViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(ResId.getLayoutId(getActivity(), "nps_list_item_history"), parent, false);
                holder = new CampaignViewHolder();
                holder.iconView = convertView.findViewById(ResId.getId(getActivity(), "iv_icon"));
                holder.titleView = convertView.findViewById(ResId.getId(getActivity(), "tv_title"));
                holder.rewardView = convertView.findViewById(ResId.getId(getActivity(), "tv_reward"));
                holder.dateView = convertView.findViewById(ResId.getId(getActivity(), "tv_date"));
                convertView.setTag(holder);
            } else {
                holder = (CampaignViewHolder) convertView.getTag();
            }
            CampaignDone campaign = getItem(position);
            holder.position = position;
            holder.generation++;
            if (holder.titleView != null) holder.titleView.setText(campaign.getTitle());
            if (holder.rewardView != null) holder.rewardView.setText(OfferwallUtils.formatReward(campaign));
            if (holder.dateView != null) holder.dateView.setText(DateFormat.format("yyyy.MM.dd", campaign.getDoneTime() * 1000L));
            if (holder.iconView != null) OfferwallUtils.loadImage(holder.iconView, campaign.getIconUrl(), holder);
            return convertView;
        }
    }
}
