/*
 * Shows the apps the logged-in member uses, then unregisters the anonymous account once the user
 * confirms. The app list is loaded once in onViewCreated through the same listener the adapter's
 * footer uses. Each result replaces the rows and updates the count title. The confirm button opens
 * a dialog, and only its positive button calls onTaskLoad. That runs the PPLogoutApi task from
 * getTask, with its Boolean outcome sent to ppCallback.
 */
package com.brareno.member.fragment.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.app.request.api.model.App;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.fragment.PPTaskFragment;
import com.brareno.base.task.PPWorkTask;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.member.api.PPAppApi;
import com.brareno.member.api.PPLogoutApi;
import com.brareno.member.widget.PPListView;
import com.brareno.member.widget.adapter.PPCommonAdapter;
import com.brareno.member.widget.adapter.PPMoreAdapter;
import com.brareno.member.widget.adapter.model.PPCommonItem;
import com.brareno.network.api.model.PagingList;
import com.brareno.network.api.model.PagingParam;

public class PPUnregisterFragment extends PPTaskFragment<Boolean> {

    /**
     * Created in onCreate rather than onViewCreated, so it outlives view recreation and is already
     * set up when the list view binds to it.
     */
    private PPCommonAdapter<App> commonAdapter;

    @Override
    public String getTitle() {
        return getString(R.string.pp_unregister_member);
    }

    @Override
    public int getContentLayout() {
        return R.layout.pp_frag_unregister;
    }

    @Override
    protected PPWorkTask<?, ?> getTask() {
        // Only the positive button of the confirm dialog reaches this, through onTaskLoad.
        return PPLogoutApi.requestUnregisterAnonymous(ppCallback);
    }

    @Override
    public boolean isCloseButtonVisible() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonAdapter = new PPCommonAdapter<App>(context);
        commonAdapter.setArrowShow(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView tvListTitle = (TextView) view.findViewById(R.id.pp_tv_list_title);
        PPListView listView = (PPListView) view.findViewById(R.id.pp_listview);
        View btnConfirm = view.findViewById(R.id.pp_btn_confirm);
        commonAdapter.setHeightBaseOnChildren(listView);

        PPMoreAdapter.OnMoreListener<App> moreListener = new PPMoreAdapter.OnMoreListener<App>() {
            @Override
            public void onMore(PagingParam pagingParam, PPCallback<PagingList<App>> callback) {
                PPAppApi.requestMemberAppList(-1L, pagingParam, callback);
            }

            @Override
            public void onAddItem(PagingList<App> appList) {
                // Clearing first makes each result replace the rows instead of appending to them.
                // A null result or list leaves the list empty and the title unchanged.
                commonAdapter.clear();
                if (appList == null || appList.getList() == null) {
                    return;
                }

                // Icon URLs are requested at this pixel size, so a different dimen resource
                // changes which image is fetched.
                int iconSize = context.getResources().getDimensionPixelSize(R.dimen.pp_img_profile_middle);
                for (App item : appList.getList()) {
                    commonAdapter.add(new PPCommonItem(item.getImageUrl(iconSize), item.getAppTitle()));
                }

                // The title shows the server's total, which can differ from the number of rows
                // added above.
                tvListTitle.setText(getString(R.string.pp_unregister_list, appList.getTotal()));
            }
        };
        // The same listener serves the footer, so any later page the footer asks for also passes
        // through onAddItem's clear-and-refill.
        commonAdapter.setMoreFooterView(listView, moreListener);
        listView.setAdapter(commonAdapter);

        btnConfirm.setOnClickListener((View v) ->
                PPDialogUtil.makeConfirmWithCancelDialog(context, getString(R.string.pp_unregister_message),
                    R.string.pp_btn_confirm, (DialogInterface dialog, int which) -> {
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    // Cancel or dismissal does nothing, so the account stays registered.
                    onTaskLoad();
                }
            }
        ));

        // Starts the first load directly instead of waiting for the footer, and hands the result
        // to the adapter's own callback.
        moreListener.onMore(new PagingParam(0L, 9999L), commonAdapter.getCallback());
    }
}
