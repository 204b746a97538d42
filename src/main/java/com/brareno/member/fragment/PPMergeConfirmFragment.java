/*
 * Confirms an account merge, or a completed signup, and lists the apps involved. Fragment
 * arguments drive everything: "signupMergeOK" picks the title and the confirm action, "snsMerge"
 * picks the login request, "nickname" fills the guide text, and "mergeApps" carries a JSON app
 * list shown in the adapter. The request from getTask runs only when the confirm button is
 * pressed, not when the view is created.
 */
package com.brareno.member.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.brareno.R;
import com.brareno.app.request.api.model.App;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.fragment.PPTaskFragment;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.task.PPWorkTask;
import com.brareno.member.api.PPLoginApi;
import com.brareno.member.api.PPLoginSnsApi;
import com.brareno.member.widget.PPListView;
import com.brareno.member.widget.adapter.PPCommonAdapter;
import com.brareno.member.widget.adapter.model.PPCommonItem;
import com.brareno.network.api.model.YN;

import java.util.ArrayList;
import java.util.List;

/**
 * Account merge confirm view<br>
 */
public class PPMergeConfirmFragment extends PPTaskFragment<LoginResult> {

    private PPCommonAdapter<App> commonAdapter;

    @Override
    public String getTitle() {
        // Signup-complete mode depends on the "signupMergeOK" flag, which defaults to false and so
        // gives the merge title.
        if (requireArguments().getBoolean("signupMergeOK", false)) {
            return getString(R.string.pp_signup_confirm);
        }
        return getString(R.string.pp_merge_confirm);
    }

    @Override
    public int getContentLayout() {
        return R.layout.pp_frag_member_merge_confirm;
    }

    @Override
    protected PPWorkTask<?, ?> getTask() {
        Bundle arguments = requireArguments();
        // When "snsMerge" is set, its value chooses the social login route; when it is absent, a
        // plain email merge is requested.
        if (arguments.getString("snsMerge") != null) {
            if ("login".equals(arguments.getString("snsMerge"))) {
                // "login" logs in with an auth code and an account serial, passing Y as the first
                // flag.
                return PPLoginSnsApi.requestLoginByAuthCode(YN.Y,
                        arguments.getString("authCode"), arguments.getString("accountSrl"), ppCallback);
            } else if ("dupemail".equals(arguments.getString("snsMerge"))) {
                // "dupemail" logs in through SSO, sending the account serial and password together
                // with the provider, its client id and tokens, and the offline value.
                return PPLoginSnsApi.requestLoginBySSO(YN.Y, arguments.getString("accountSrl"),
                        arguments.getString("password"), arguments.getString("provider"),
                        arguments.getString("providerClientId"),
                        arguments.getString("accessToken"),
                        arguments.getString("refreshToken"), arguments.getString("offline"),
                        ppCallback);
            }
        } else {
            return PPLoginApi.requestLoginMerge(
                    arguments.getString("email"), arguments.getString("etc"), ppCallback);
        }
        // Any other "snsMerge" value yields no task.
        return null;
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        PPListView listView = root.findViewById(R.id.pp_listview);
        TextView tvMergeConfirm1 = root.findViewById(R.id.pp_tv_merge_confirm1);
        tvMergeConfirm1.setText(getString(R.string.pp_merge_confirm_guide1, requireArguments().getString("nickname")));

        Button btnConfirm = root.findViewById(R.id.pp_btn_confirm);
        commonAdapter = new PPCommonAdapter<>(context);
        commonAdapter.setArrowShow(false);
        commonAdapter.setHeightBaseOnChildren(listView);
        listView.setAdapter(commonAdapter);

        // In signup mode the button only closes the screen; otherwise it starts the merge request.
        if (requireArguments().getBoolean("signupMergeOK", false)) {
            btnConfirm.setText(R.string.pp_btn_complete);
            btnConfirm.setOnClickListener(view -> finish());
        } else {
            btnConfirm.setText(R.string.pp_merge_confirm);
            btnConfirm.setOnClickListener(view -> onTaskLoad());
        }

        // The app list is filled into each new adapter, on recreation too.
        setAppList();
    }

    private void setAppList() {
        if (requireArguments().containsKey("mergeApps")) {
            // Gson parses the list through a TypeToken so that it builds App objects rather than
            // maps; a null parse result leaves the list empty.
            List<App> apps = PPGsonManager.getInstance().fromJson(requireArguments().getString("mergeApps"), new TypeToken<ArrayList<App>>() {
            }.getType());
            if (apps == null) {
                return;
            }

            // Every icon URL requests the same pixel size, taken from the middle profile image
            // dimension.
            int icoSize = context.getResources().getDimensionPixelSize(R.dimen.pp_img_profile_middle);
            for (App app : apps) {
                commonAdapter.add(new PPCommonItem(app.getImageUrl(icoSize), app.getAppTitle()));
            }
        }
    }

}
