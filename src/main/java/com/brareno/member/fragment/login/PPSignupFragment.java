/*
 * Runs email and password sign-up on top of the shared login base. Text watchers check both fields
 * on every edit and show or hide warning rows, and a valid email is also checked for duplicates on
 * the server. Listeners keep the consent boxes and the "all" box in step. checkEditTextField
 * refuses to proceed until base checks, warnings, formats and the two required consents all pass.
 * On success, the two required consents are recorded in PPEula before the base success handling
 * runs.
 */
package com.brareno.member.fragment.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.app.PPApp;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPTimeoutException;
import com.brareno.base.fragment.PPWebFragment;
import com.brareno.base.model.PPArguBundle;
import com.brareno.base.task.PPWorkTask;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.base.util.PPWebUtil;
import com.brareno.eula.PPEula;
import com.brareno.member.api.PPLoginApi;
import com.brareno.member.api.model.MemberAttirbuteDupCheckResult;
import com.brareno.member.api.model.MemberAttribute;
import com.brareno.member.util.PPValidatorUtil;
import com.brareno.network.PPNetwork;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.PPNetworkException;

public class PPSignupFragment extends PPLoginBaseFragment {
    /**
     * TITLE and ADDRESS are the bundle keys the web fragment is opened with, APP_ID is the query
     * prefix for the app id, and TEXT_UNDERLINE wraps a label in HTML underline tags.
     */
    private static final String TITLE = "title";
    private static final String ADDRESS = "address";
    private static final String APP_ID = "?app_id=";
    private static final String TEXT_UNDERLINE = "<u>%s</u>";

    private LinearLayout llEmailWarn;
    private LinearLayout llPassWarn;
    private TextView tvEmailWarn;
    private TextView tvPassWarn;

    /**
     * Night advertising consent; the listeners keep it off whenever the advertise box is off.
     */
    private CheckBox cbEulaAdvertiseNight;

    // 이용약관 동의
    private CheckBox cbEulaAll;
    /**
     * Together with cbEulaPmang, the two consents that must be checked before submission.
     */
    private CheckBox cbEulaMobileService;
    private CheckBox cbEulaPmang;
    private CheckBox cbEulaAdvertise;

    @Override
    public String getTitle() {
        return getString(R.string.pp_signup);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_frag_signup;
    }

    @Override
    protected PPWorkTask<?, ?> getTask() {
        // Consent flags are read when the task is built, after checkEditTextField has required the
        // two mandatory ones.
        return PPLoginApi.requestSignup(context, editId.getEditValue(), editPw.getEditValue(), cbEulaMobileService.isChecked(),
                cbEulaPmang.isChecked(), cbEulaPmang.isChecked(), cbEulaAdvertise.isChecked(), cbEulaAdvertiseNight.isChecked(),
                ppCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        llEmailWarn = view.findViewById(R.id.pp_ll_signup_email_warn);
        llPassWarn = view.findViewById(R.id.pp_ll_signup_pass_warn);

        tvEmailWarn = view.findViewById(R.id.pp_tv_email_warn);
        tvPassWarn = view.findViewById(R.id.pp_tv_pass_warn);

        cbEulaAll = view.findViewById(R.id.pp_cb_all);
        cbEulaMobileService = view.findViewById(R.id.pp_cb_mobile_service);
        cbEulaPmang = view.findViewById(R.id.pp_cb_pmang);
        cbEulaAdvertiseNight = view.findViewById(R.id.pp_cb_marketing_night);
        cbEulaAdvertise = view.findViewById(R.id.pp_cb_advertise);

        // Must run after the lookups above, since it binds its own label views in the same
        // inflated layout.
        setEulaHyperLink(view);

        // email 글자 변화 체크
        editId.getAutoCompleteTextView().addTextChangedListener(new EmailTextWatcher());
        editId.selectedNextFocus(editPw);

        // password 글자 변화 체크
        PasswordListener passwordListener = new PasswordListener();
        editPw.getEdit().addTextChangedListener(passwordListener);
        // One listener both revalidates the password on each edit and submits from the keyboard.
        editPw.getEdit().setOnEditorActionListener(passwordListener);

        // 초기에 에러 warning 숨김
        llEmailWarn.setVisibility(View.GONE);
        // Hidden at start because checkEditTextField treats any visible warning row as a failure.
        llPassWarn.setVisibility(View.GONE);

        // All 체크박스
        cbEulaAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cbEulaMobileService.setChecked(true);
                cbEulaPmang.setChecked(true);
                cbEulaAdvertise.setChecked(true);
            } else {
                cbEulaAdvertiseNight.setChecked(false);
                if (buttonView.isPressed()) {
                    cbEulaMobileService.setChecked(false);
                    cbEulaPmang.setChecked(false);
                    cbEulaAdvertise.setChecked(false);
                }
            }
        });
        // eula check box
        cbEulaMobileService.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckboxChanged());
        // Each of the three main boxes recomputes the "all" box after changing.
        cbEulaPmang.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckboxChanged());
        // Unchecking advertise also drops night consent.
        cbEulaAdvertise.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked)
                cbEulaAdvertiseNight.setChecked(false);
            onCheckboxChanged();
        });
        // Checking night consent forces advertise on, so night is never on alone.
        cbEulaAdvertiseNight.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                cbEulaAdvertise.setChecked(true);
            onCheckboxChanged();
        });
    }

    /**
     * Gives each of the four consent labels underlined text and a click that opens the matching
     * terms page in PPWebFragment. The address is the URL resource formatted with the current API
     * server address, then "?app_id=" and the app id. If the formatted resource gives U and the
     * app id is 42, the page opened is U?app_id=42.
     */
    private void setEulaHyperLink(View view) {
        TextView tvEulaMobileService = view.findViewById(R.id.pp_tv_mobile_service);
        TextView tvEulaPmang = view.findViewById(R.id.pp_tv_pmang);
        TextView tvEulaAdvertise = view.findViewById(R.id.pp_tv_advertise);
        TextView tvEulaAdvertiseNight = view.findViewById(R.id.pp_tv_advertise_night);

        // eula 약관 링크 처리
        tvEulaPmang.setText(PPWebUtil.fromHtml(String.format(TEXT_UNDERLINE, getString(R.string.pp_eula_pmang))));
        tvEulaPmang.setOnClickListener(v -> {
            // Built inside the click handler, so the API server address in use at click time is
            // the one used.
            String address = getString(R.string.pp_eula_pmang_url, PPNetwork.getApiServer().getAddress()) + APP_ID + PPApp.getAppId();
            addContent(PPWebFragment.class.getName(), new PPArguBundle().putString(TITLE, getString(R.string.pp_eula_pmang))
                    .putString(ADDRESS, address).getBundle());
        });
        tvEulaMobileService.setText(PPWebUtil.fromHtml(String.format(TEXT_UNDERLINE, getString(R.string.pp_eula_mobile_service))));
        tvEulaMobileService.setOnClickListener(v -> {
            String address = getString(R.string.pp_eula_mobile_service_url, PPNetwork.getApiServer().getAddress()) + APP_ID
                    + PPApp.getAppId();
            addContent(PPWebFragment.class.getName(), new PPArguBundle().putString(TITLE, getString(R.string.pp_eula_mobile_service))
                    .putString(ADDRESS, address).getBundle());
        });
        tvEulaAdvertise.setText(PPWebUtil.fromHtml(String.format(TEXT_UNDERLINE, getString(R.string.pp_eula_advertise))));
        tvEulaAdvertise.setOnClickListener(v -> {
            String address = getString(R.string.pp_eula_advertise_url, PPNetwork.getApiServer().getAddress()) + APP_ID + PPApp.getAppId();
            addContent(PPWebFragment.class.getName(), new PPArguBundle().putString(TITLE, getString(R.string.pp_eula_advertise))
                    .putString(ADDRESS, address).getBundle());
        });
        tvEulaAdvertiseNight.setText(PPWebUtil.fromHtml(String.format(TEXT_UNDERLINE, getString(R.string.pp_eula_advertise_night))));
        tvEulaAdvertiseNight.setOnClickListener(v -> {
            String address = getString(R.string.pp_eula_advertise__night_url, PPNetwork.getApiServer().getAddress()) + APP_ID + PPApp.getAppId();
            addContent(PPWebFragment.class.getName(), new PPArguBundle().putString(TITLE, getString(R.string.pp_eula_advertise_night))
                    .putString(ADDRESS, address).getBundle());
        });
    }

    /**
     * Records both required policies only when both boxes are checked. checkEditTextField already
     * demands that before submitting.
     */
    @Override
    protected void onSuccess(LoginResult result) {
        PPEula eula = PPEula.Factory.getInstance();
        if (cbEulaMobileService.isChecked() && cbEulaPmang.isChecked()) {
            eula.setMobileServicePolicy(true);
            eula.setPublisherPolicy(true);
        }

        super.onSuccess(result);
    }

    /**
     * "All" reflects only the three main boxes; the night box has no effect on it.
     */
    private void onCheckboxChanged() {
        boolean isAllchecked = false;
        if (cbEulaMobileService.isChecked() && cbEulaPmang.isChecked() && cbEulaAdvertise.isChecked()) {
            isAllchecked = true;
        }
        cbEulaAll.setChecked(isAllchecked);
    }

    /**
     * Steps run in order and the first failure stops: base check, any visible warning, email,
     * password, then consents. Only the consent step shows a dialog, while the format steps show
     * their warning row.
     */
    @Override
    protected boolean checkEditTextField() {
        if (!super.checkEditTextField()) {
            return false;
        }

        // A visible email warning can also hold a server duplicate message from checkDuplicate, so
        // an address already in use blocks submission.
        if (llEmailWarn.getVisibility() == View.VISIBLE || llPassWarn.getVisibility() == View.VISIBLE) {
            return false;
        }

        // An address containing a space is rejected here whatever the format validator says.
        if (editId.getEditValue().contains(" ") || !PPValidatorUtil.isValidMemberAttrFormat(MemberAttribute.EMAIL, editId.getEditValue())) {
            tvEmailWarn.setText(R.string.pp_signup_email_wrong);
            llEmailWarn.setVisibility(View.VISIBLE);
            return false;
        }

        if (!PPValidatorUtil.isValidMemberAttrFormat(MemberAttribute.PASSWORD, editPw.getEditValue())) {
            tvPassWarn.setText(R.string.pp_signup_pass_wrong_detail);
            llPassWarn.setVisibility(View.VISIBLE);
            return false;
        }

        boolean isChecked = (cbEulaMobileService.isChecked() && cbEulaPmang.isChecked());
        if (!isChecked) {
            PPDialogUtil.makeConfirmDialog(context, getString(R.string.pp_pmang_eula_not_check_msg));
            return false;
        }
        return true;
    }

    private class PasswordListener implements TextWatcher, TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Submits only while the login button is enabled, and only on the IME Done action or
            // an Enter key-down; key-up events and other actions are ignored.
            if (btnLogin.isEnabled() && (actionId == EditorInfo.IME_ACTION_DONE || (event != null
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN))) {
                btnLogin.performClick();
            }
            // Returning false leaves the event unconsumed, so the default keyboard handling still
            // runs.
            return false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 글자가 변경되면, 바로 validation 체크해서 경고 문구 보여줌
            boolean isValid = PPValidatorUtil.isValidMemberAttrFormat(MemberAttribute.PASSWORD, s.toString());
            if (isValid) {
                llPassWarn.setVisibility(View.GONE);
            } else {
                llPassWarn.setVisibility(View.VISIBLE);
                tvPassWarn.setText(R.string.pp_signup_pass_wrong_detail);
            }
        }
    }

    private class EmailTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 글자가 변경되면, 바로 validation 체크해서 경고 문구 보여줌
            boolean isValid = PPValidatorUtil.isValidMemberAttrFormat(MemberAttribute.EMAIL, s.toString());
            // Every edit that yields a valid format hides the warning and sends a new duplicate
            // request, so typing a valid address can trigger several requests.
            if (isValid) {
                llEmailWarn.setVisibility(View.GONE);
                checkDuplicate(s.toString());
            } else {
                llEmailWarn.setVisibility(View.VISIBLE);
                tvEmailWarn.setText(R.string.pp_signup_email_wrong);
            }
        }

        private void checkDuplicate(String id) {
            PPLoginApi.checkEmailDuplicate(context, id, new PPCallback<MemberAttirbuteDupCheckResult>() {
                @Override
                public void onSuccess(MemberAttirbuteDupCheckResult result) {
                    // Results other than AVAILABLE leave the warning row as it is.
                    if (result == MemberAttirbuteDupCheckResult.AVAILABLE) {
                        llEmailWarn.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFail(PPException e) {
                    // A server message is shown as the warning, while an API error with no detail
                    // hides the row.
                    if (e instanceof PPApiException) {
                        String errorMsg = ((PPApiException) e).getErrorMessageDetail();
                        if (!TextUtils.isEmpty(errorMsg)) {
                            tvEmailWarn.setText(errorMsg);
                            llEmailWarn.setVisibility(View.VISIBLE);
                        } else {
                            llEmailWarn.setVisibility(View.GONE);
                        }
                    } else if (e instanceof PPNetworkException || e instanceof PPTimeoutException) {
                        // Network and timeout failures hide the warning, so a connectivity problem
                        // does not block sign-up.
                        llEmailWarn.setVisibility(View.GONE);
                    } else {
                        // Any other failure shows the row with whatever text tvEmailWarn held
                        // last.
                        llEmailWarn.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
