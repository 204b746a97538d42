/*
 * Shows the id and password login screen and its side routes. getTask builds the login request
 * from the typed id and password and reports to ppCallback. onCreate creates the social login
 * helper with the hosting activity, and the social buttons wired in onViewCreated then use it, so
 * that order must hold. The text links open the find-id and find-password web pages, or push the
 * sign-up fragment. A successful social login hands its LoginResult back to the caller as
 * RESULT_OK and closes the screen.
 */
package com.brareno.member.fragment.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brareno.R;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.task.PPWorkTask;
import com.brareno.base.util.PPWebUtil;
import com.brareno.eventLogger.NeoEventLogger;
import com.brareno.eventLogger.model.EventName;
import com.brareno.member.api.PPLoginApi;
import com.brareno.member.helper.PPSnsLoginHelper;
import com.brareno.sns.model.SnsProvider;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PPLoginFragment extends PPLoginBaseFragment {

    /**
     * Set in onCreate, so it is ready before any social button can be clicked; protected so
     * subclasses reuse the same helper.
     */
    protected PPSnsLoginHelper snsLoginHelper;

    @Override
    public String getTitle() {
        return getString(R.string.pp_login_pmang);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_frag_login;
    }

    @Override
    protected PPWorkTask<?, ?> getTask() {
        // Reads both fields when the task is built, so the values sent are whatever is typed at
        // that moment, with no trimming here.
        return PPLoginApi.requestLogin(context, editId.getEditValue(), editPw.getEditValue(), ppCallback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.snsLoginHelper = new PPSnsLoginHelper(requireActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Map<String, Object> params = new HashMap<>();
        params.put("step", "onViewCreated");
        params.put("from", "PPLoginHelper");
        params.put("layer", "PPLoginFragment");
        // Logs a LOGIN event tagged with step, from and layer each time the view is created,
        // including on subclasses that call through.
        NeoEventLogger.Factory.getInstance().logEvent(EventName.LOGIN, params);

        // 아이디/비밀번호 찾기
        View tvFindId = view.findViewById(R.id.pp_tv_find_id);
        // The three text links are null-checked, so a layout without them still works; the social
        // buttons below are not, so the layout must contain all three.
        if (tvFindId != null) {
            // The query is appended to the resource URL, and lang is Locale.toString(): for a
            // Korean device locale it becomes "?from=ppsdk&lang=ko_KR".
            tvFindId.setOnClickListener(v -> PPWebUtil.openUrlView(context, getString(R.string.pp_find_id_url) + "?from=ppsdk&lang="
                    + Locale.getDefault()));
        }
        View tvFindPw = view.findViewById(R.id.pp_tv_find_pw);
        if (tvFindPw != null) {
            tvFindPw.setOnClickListener(v -> PPWebUtil.openUrlView(context, getString(R.string.pp_find_pw_url) + "?from=ppsdk&lang="
                    + Locale.getDefault()));
        }
        // 회원가입
        View tvSignup = view.findViewById(R.id.pp_tv_signup);
        if (tvSignup != null) {
            // Pushes the sign-up screen with no arguments.
            tvSignup.setOnClickListener(v -> addContent(PPSignupFragment.class.getName(), null));
        }

        /* facebook 버튼 */
        view.findViewById(R.id.pp_btn_facebook).setOnClickListener(v -> snsLoginHelper.loginBySns(SnsProvider.FACEBOOK, snsLoginCallback));
        /* google 버튼 */
        view.findViewById(R.id.pp_btn_google).setOnClickListener(v -> snsLoginHelper.loginBySns(SnsProvider.GOOGLE, snsLoginCallback));
        /* naver 버튼 */
        view.findViewById(R.id.pp_btn_naver).setOnClickListener(v -> snsLoginHelper.loginBySns(SnsProvider.NAVER, snsLoginCallback));
    }

    /**
     * Overrides only onSuccess: the LoginResult is returned under the extra key "value", and the
     * fragment finishes right away.
     */
    protected PPCallback<LoginResult> snsLoginCallback = new PPCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult result) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("value", result));
            finish();
        }
    };
}
