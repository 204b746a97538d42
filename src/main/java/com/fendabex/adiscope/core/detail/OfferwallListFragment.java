package com.fendabex.adiscope.core.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.adiscope.core.cache.DialogFactory;
import com.fendabex.adiscope.core.cache.ItemClickListener;
import com.fendabex.adiscope.core.cache.OfferwallUtils;
import com.fendabex.adiscope.core.holder.OfferwallViewHolder;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.util.ResId;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab listing one kind of the screen's campaigns: its top-placed items, then the others. A
 * subclass fills the two lists (rebuildLists) and names the tab in the logs (stationKey).
 */
public abstract class OfferwallListFragment extends OfferwallFragment {
    List<OfferwallItem> topPlaceItems = new ArrayList<>();
    List<OfferwallItem> normalItems = new ArrayList<>();
    private final ItemsAdapter adapter = new ItemsAdapter();
    private View emptyView;

    abstract void rebuildLists();

    abstract String stationKey();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_fragment_offerwall_install"), container, false);
        ListView listView = root.findViewById(ResId.getId(getActivity(), "list_content"));
        emptyView = root.findViewById(ResId.getId(getActivity(), "layout_not_exist"));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                onOfferwallItemSelected(adapter.getItem(position));
            }
        });
        reloadList();
        return root;
    }

    @Override
    public void reloadList() {
        if (getActivity() == null) {
            return;
        }
        rebuildLists();
        adapter.notifyDataSetChanged();
        if (emptyView != null) {
            emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onOfferwallItemSelected(OfferwallItem item) {
        AdvancedOfferwallActivity activity = (AdvancedOfferwallActivity) getActivity();
        int position = topPlaceItems.contains(item) ? topPlaceItems.indexOf(item) : topPlaceItems.size() + normalItems.indexOf(item);
        if (item.getSponsorshipItem() != null) {
            DialogFactory.openSponsorshipDetail(activity, 0, item.getSponsorshipItem(), AdvancedOfferwallActivity.getUnitId(),
                    stationKey(), position, activity.getRefererTab(), position, "sponsorship");
        } else {
            DialogFactory.openOfferwallDetail(activity, 0, item, AdvancedOfferwallActivity.getUnitId(),
                    stationKey(), position, activity.getRefererTab(), position, "3rd-party");
        }
    }

    private class ItemsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return topPlaceItems.size() + normalItems.size();
        }

        @Override
        public OfferwallItem getItem(int position) {
            return position < topPlaceItems.size() ? topPlaceItems.get(position) : normalItems.get(position - topPlaceItems.size());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OfferwallViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(ResId.getLayoutId(getActivity(), "nps_list_item_offerwall"), parent, false);
                holder = new OfferwallViewHolder();
                holder.icon = convertView.findViewById(ResId.getId(getActivity(), "iv_icon"));
                holder.title = convertView.findViewById(ResId.getId(getActivity(), "tv_title"));
                holder.subTitle = convertView.findViewById(ResId.getId(getActivity(), "tv_sub_title"));
                holder.reward = convertView.findViewById(ResId.getId(getActivity(), "tv_reward"));
                holder.campaignType = convertView.findViewById(ResId.getId(getActivity(), "view_campaign_type"));
                convertView.setTag(holder);
            } else {
                holder = (OfferwallViewHolder) convertView.getTag();
            }
            OfferwallItem item = getItem(position);
            holder.position = position;
            holder.generation++;
            holder.title.setText(item.getTitle());
            holder.subTitle.setText(item.getActionDescription());
            holder.reward.setText(OfferwallUtils.formatReward(item));
            holder.campaignType.setBackgroundResource(OfferwallUtils.getItemTypeIcon(getActivity(), item.getAdType()));
            OfferwallUtils.loadImage(holder.icon, item.getIconUrl(), holder);
            return convertView;
        }
    }
}
