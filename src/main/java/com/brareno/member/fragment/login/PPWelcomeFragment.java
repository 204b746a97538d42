/*
 * Welcome screen that offers the ways to log in. Opening it logs a LOGIN event. The Pmang button
 * pushes PPLoginFragment into the same container. The Facebook, Google and Naver buttons log in
 * through one PPSnsLoginHelper, and a successful SNS login returns its LoginResult as RESULT_OK.
 * Back asks whether to exit the app. Confirming logs the exit, marks the activity intent with
 * appKill and fails the fragment.
 */
package com.brareno.member.fragment.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.fragment.PPFragment;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.eventLogger.NeoEventLogger;
import com.brareno.eventLogger.model.EventName;
import com.brareno.member.helper.PPSnsLoginHelper;
import com.brareno.sns.PPLoginConfig;
import com.brareno.sns.model.SnsProvider;

import java.util.HashMap;

public class PPWelcomeFragment extends PPFragment {

    @Override
    public String getTitle() {
        return getString(R.string.pp_welcome_pmang);
    }

    @Override
    public int getContentLayout() {
        return R.layout.pp_frag_welcome;
    }

    /**
     * Shared by every SNS button. Only success is overridden, so failures get PPCallback's default
     * handling.
     */
    private final PPCallback<LoginResult> snsLoginCallback = new PPCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult result) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("value", result));
            finish();
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every view creation, including recreation, logs another LOGIN event with these fields.
        HashMap<String, Object> map = new HashMap<>();
        map.put("step", "onViewCreated");
        map.put("from", "PPLoginHelper");
        map.put("layer", "PPWelcomeFragment");
        NeoEventLogger.Factory.getInstance().logEvent(EventName.LOGIN, map);

        TextView tvGuide = (TextView) view.findViewById(R.id.pp_tv_login_guide);
        tvGuide.setText(R.string.pp_login_welcome_guide);

        // Built once per view with the hosting activity and captured by all three SNS listeners.
        final PPSnsLoginHelper snsLoginHelper = new PPSnsLoginHelper(requireActivity());

        view.findViewById(R.id.pp_btn_pmang).setOnClickListener(v -> {
            // Adds the Pmang login form on top of this screen rather than returning a result.
            addContent(PPLoginFragment.class.getName(), null);
        });

        view.findViewById(R.id.pp_btn_facebook).setOnClickListener(v -> {
            snsLoginHelper.loginBySns(SnsProvider.FACEBOOK, snsLoginCallback);
        });

        // The click listener stays attached; hiding the button is what turns Facebook login off
        // when the config disables it.
        view.findViewById(R.id.pp_btn_facebook).setVisibility(
                PPLoginConfig.isFacebookLoginDisabled() ? View.GONE : View.VISIBLE);

        view.findViewById(R.id.pp_btn_google).setOnClickListener(v -> {
            snsLoginHelper.loginBySns(SnsProvider.GOOGLE, snsLoginCallback);
        });

        view.findViewById(R.id.pp_btn_naver).setOnClickListener(v -> {
            snsLoginHelper.loginBySns(SnsProvider.NAVER, snsLoginCallback);
        });
    }

    @Override
    public boolean isBackPressed() {
        PPDialogUtil.makeConfirmWithCancelDialog(context, getString(R.string.pp_app_exit_message),
                        R.string.pp_btn_exit, (dialog, which) -> {
            if (DialogInterface.BUTTON_POSITIVE == which) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("step", "onViewCreated");
                map.put("from", "PPLoginHelper");
                map.put("layer", "PPWelcomeFragment");
                map.put("action", "appkill_by_back");
                NeoEventLogger.Factory.getInstance().logEvent(EventName.LOGIN, map);
                // The flag goes on the activity's own intent, so anything that reads that intent
                // later can tell this exit apart from other failures.
                requireActivity().getIntent().putExtra("appKill", true);
                // Fails with a null exception, because this is a user choice rather than an error.
                onFail(null);
            }
        });

        // Returns false at once, whichever button is later chosen, because the dialog answers
        // asynchronously.
        return false;
    }
}
