/*
 * Shows a form for reporting a problem with a campaign and submits it to the inquiry service. A
 * fixed campaign can be passed in, which locks its name and date. With no fixed campaign, the user
 * picks ongoing, completed or none, and a spinner fills the campaign from the matching list. Text
 * watchers keep a length count for each field, and updateSubmitButton enables submission only when
 * every required field is filled and the privacy box is checked; which fields are required depends
 * on the campaign's ad type. Submission checks the email, asks for confirmation, sends the request
 * and closes the activity after success.
 */
package com.fendabex.adiscope.core.detail;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fendabex.adiscope.core.CoreController;
import com.fendabex.adiscope.core.cache.ClickListener;
import com.fendabex.adiscope.core.cache.DialogActionListener;
import com.fendabex.adiscope.core.cache.DialogFactory;
import com.fendabex.adiscope.core.cache.ThemeResolver;
import com.fendabex.adiscope.core.dialog.CampaignDialog;
import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.act.CommonActivity;
import com.fendabex.adiscope.core.session.AdiscopeSession;
import com.fendabex.adiscope.util.ResId;
import com.fendabex.adiscope.util.Utils;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public class InquiryFragment extends Fragment {

    /**
     * Values for selectedType: which list the spinner draws from (ongoing or completed), or free
     * entry with no spinner.
     */
    private final int TYPE_ONGOING = 0;
    private final int TYPE_COMPLETE = 1;
    private final int TYPE_NONE = 2;

    // Rejects input containing anything other than Latin letters, digits, Hangul and a few separator symbols
    public InputFilter textFilter = new InputFilter() {
        // Only the inserted text is checked. Returning "" drops the whole insertion, so a paste
        // with one disallowed character is lost entirely. Returning null keeps the input as typed.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Pattern ps = Pattern.compile("^[a-zA-Z0-9\u3131-\u314e\u314f-\u3163\uac00-\ud7a3\\u318D\\u119E\\u11A2\\u2022\\u2025a\\u00B7\\uFE55]*$");
            if (!ps.matcher(source).matches()) {
                return "";
            }
            return null;
        }
    };

    /**
     * The campaign the inquiry refers to. When it comes from the arguments, the form is locked to
     * it; in spinner mode it is replaced on each selection and cleared by resetForm.
     */
    private CampaignDone doneItem = null;
    /**
     * Raw lists whose elements are cast to CampaignDone wherever they are read; the spinner
     * positions index straight into them.
     */
    private ArrayList ongoingList = null;
    private ArrayList completeList = null;

    TextView campaignNameMark;
    TextView participateDateMark;

    EditText campaignNameEdit;
    EditText userNameEdit;
    EditText contentEdit;
    EditText participateDateEdit;
    EditText emailEdit;
    EditText versionEdit;
    EditText eventIdEdit;
    EditText orderNumberEdit;
    EditText phoneNumberEdit;

    View phoneInfoMark;
    View eventIdMark;
    View orderNumMark;

    View loadingLayout;

    Button submitButton;

    TextView contentLengthText;
    /**
     * Character counts mirrored from the text watchers; updateSubmitButton checks them instead of
     * reading the fields.
     */
    int campaignNameLength;
    int userNameLength;
    int contentLength;
    int participateDateLength;
    int emailLength;
    int eventIdLength;
    int orderNumberLength;
    int phoneNumberLength;
    /**
     * Toggled by the privacy row; submission stays disabled until it is true.
     */
    boolean privacyChecked = false;

    RadioGroup typeGroup;
    RadioButton type1Button;
    RadioButton type2Button;
    RadioButton type3Button;
    Spinner campaignSpinner;

    View privacyLayout;
    View privacyCheck;

    View orderLayout;

    /**
     * True only between onActivityCreated and onDestroyView; network callbacks check it so they do
     * not touch views after the view is gone.
     */
    boolean attached = false;

    String campaignName;
    String participateDate;
    String orderNumber;
    String eventId;
    String content;
    String userName;
    String phoneNumber;
    String email;

    /**
     * Starts as TYPE_COMPLETE, so the first updateTypeViews in bindViews fills the spinner from
     * completeList before selectInitialType runs.
     */
    int selectedType = TYPE_COMPLETE;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.attached = true;

        ((CommonActivity) getActivity()).showTitle(getString(ResId.getStringId(getActivity(), "nps_offerwall_inquiry_title")));

        bindViews();
        bindListeners();

        // Must come after bindViews, which looks up the radio buttons this method depends on.
        selectInitialType();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the arguments were set through newInstance; without them getArguments() is null
        // and this throws.
        this.doneItem = (CampaignDone) getArguments().getSerializable("DONE_ITEM");
        this.ongoingList = (ArrayList) getArguments().getSerializable("ONGOING_LIST");
        this.completeList =(ArrayList) getArguments().getSerializable("COMPLETE_LIST");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResId.getLayoutId(getActivity(), "nps_fragment_inquiry"), container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        this.attached = false;
    }

    private void bindViews() {
        View view = getView();

        campaignNameEdit = view.findViewById(ResId.getId(getActivity(), "edit_campaign_name"));
        typeGroup = view.findViewById(ResId.getId(getActivity(), "radio_group_type"));
        campaignSpinner = view.findViewById(ResId.getId(getActivity(), "spinner_campaign_name"));
        participateDateEdit = view.findViewById(ResId.getId(getActivity(), "edit_participate_date"));
        contentEdit = view.findViewById(ResId.getId(getActivity(), "edit_content"));
        userNameEdit = view.findViewById(ResId.getId(getActivity(), "edit_user_name"));
        eventIdEdit = view.findViewById(ResId.getId(getActivity(), "edit_event_id"));
        phoneNumberEdit = view.findViewById(ResId.getId(getActivity(), "edit_phone_number"));
        orderNumberEdit = view.findViewById(ResId.getId(getActivity(), "edit_order_number"));
        emailEdit = view.findViewById(ResId.getId(getActivity(), "edit_email"));
        versionEdit = view.findViewById(ResId.getId(getActivity(), "edit_version"));
        privacyLayout = view.findViewById(ResId.getId(getActivity(), "layout_check_privacy"));
        privacyCheck = view.findViewById(ResId.getId(getActivity(), "view_check_privacy"));
        campaignNameMark = view.findViewById(ResId.getId(getActivity(), "edit_campaign_name_require_mark"));
        participateDateMark = view.findViewById(ResId.getId(getActivity(), "edit_participate_date_require_mark"));
        orderLayout = view.findViewById(ResId.getId(getActivity(), "view_order_layout"));
        loadingLayout = view.findViewById(ResId.getId(getActivity(), "layout_loading"));
        eventIdMark = view.findViewById(ResId.getId(getActivity(), "nps_offerwall_inquiry_event_id_mark"));
        phoneInfoMark = view.findViewById(ResId.getId(getActivity(), "nps_offerwall_inquiry_phone_info_mark"));
        orderNumMark = view.findViewById(ResId.getId(getActivity(), "nps_offerwall_inquiry_order_num_mark"));

        versionEdit.setText(Utils.getSdkVersion());

        contentLengthText = view.findViewById(ResId.getId(getActivity(), "tv_content_length"));
        submitButton = view.findViewById(ResId.getId(getActivity(), "btn_ok"));
        submitButton.setBackgroundResource(ThemeResolver.getButtonBackgroundId(getActivity()));

        // Fixed-campaign mode: the name and date come from doneItem and cannot be edited, and the
        // type radio buttons are never looked up, so they stay null.
        if (doneItem != null) {
            campaignNameEdit.setEnabled(false);
            campaignNameMark.setVisibility(View.GONE);
            participateDateMark.setVisibility(View.GONE);
            campaignNameEdit.setHint("");
            participateDateEdit.setEnabled(false);
            participateDateEdit.setHint("");
            campaignNameEdit.setText(doneItem.getTitle());
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            // Times are in seconds
            long attendTime = doneItem.getDoneTime() > 0 ? doneItem.getDoneTime() : doneItem.getAttendTime();
            participateDateEdit.setText(format.format(new Date(attendTime * 1000)));
            // The watchers are not attached yet when the text is set above, so the lengths are set
            // by hand to count these two fields as filled.
            campaignNameLength = 1;
            participateDateLength = 1;
            applyCampaignDone(doneItem);
        } else {
            // Spinner mode: the type radio group chooses the source list, and the spinner chooses
            // the campaign from it.
            typeGroup.setVisibility(View.VISIBLE);
            type1Button = view.findViewById(ResId.getId(getActivity(), "radio_type1"));
            type2Button = view.findViewById(ResId.getId(getActivity(), "radio_type2"));
            type3Button = view.findViewById(ResId.getId(getActivity(), "radio_type3"));

            campaignSpinner.setVisibility(View.VISIBLE);
            campaignNameEdit.setVisibility(View.GONE);

            typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == type1Button.getId()) {
                        selectedType = TYPE_ONGOING;
                    } else if (checkedId == type2Button.getId()) {
                        selectedType = TYPE_COMPLETE;
                    } else if (checkedId == type3Button.getId()) {
                        selectedType = TYPE_NONE;
                    }
                    updateTypeViews();
                }
            });

            campaignSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Each selection clears the previous campaign and disables submit before the
                    // new item is applied.
                    resetForm();

                    // The position indexes the list for the current type, which works because
                    // populateCampaignSpinner adds titles in list order. With TYPE_NONE, item
                    // stays null and only the button state is refreshed.
                    CampaignDone item = null;
                    if (selectedType == TYPE_ONGOING) {
                        if (ongoingList != null && !ongoingList.isEmpty()) {
                            item = (CampaignDone) ongoingList.get(position);
                        }
                    } else if (selectedType == TYPE_COMPLETE) {
                        if (completeList != null && !completeList.isEmpty()) {
                            item = (CampaignDone) completeList.get(position);
                        }
                    }
                    applyCampaignDone(item);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    resetForm();
                }
            });

            // This runs before bindListeners, which is why resetForm zeroes the lengths itself
            // instead of relying on the watchers.
            updateTypeViews();
        }
    }

    /**
     * Any of the three may be null: a null item selects spinner mode, and a null list behaves like
     * an empty one.
     */
    public static InquiryFragment newInstance(CampaignDone item, ArrayList ongoing, ArrayList complete) {
        InquiryFragment fragment = new InquiryFragment();
        Bundle args = new Bundle();
        args.putSerializable("DONE_ITEM", item);
        args.putSerializable("ONGOING_LIST",ongoing);
        args.putSerializable("COMPLETE_LIST",complete);
        fragment.setArguments(args);

        return fragment;
    }

    private void bindListeners() {
        campaignNameEdit.addTextChangedListener(new InquiryTextWatcher(campaignNameEdit));
        participateDateEdit.addTextChangedListener(new InquiryTextWatcher(participateDateEdit));
        contentEdit.addTextChangedListener(new InquiryTextWatcher(contentEdit));
        userNameEdit.addTextChangedListener(new InquiryTextWatcher(userNameEdit));
        emailEdit.addTextChangedListener(new InquiryTextWatcher(emailEdit));
        eventIdEdit.addTextChangedListener(new InquiryTextWatcher(eventIdEdit));
        orderNumberEdit.addTextChangedListener(new InquiryTextWatcher(orderNumberEdit));
        phoneNumberEdit.addTextChangedListener(new InquiryTextWatcher(phoneNumberEdit));

        privacyLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClicked(View v) {
                // Flips the flag, switches the check drawable between the theme's on icon and the
                // default off icon, and re-evaluates submit.
                privacyChecked = !privacyChecked;
                privacyCheck.setBackgroundResource(privacyChecked ? ThemeResolver.getDrawableId(getActivity(), "_ic_check_on") : ResId.getDrawableId(getActivity(), "nps_ic_check_off"));
                updateSubmitButton();
            }
        });

        submitButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClicked(View v) {
                submitInquiry();
            }
        });
    }

    private void updateTypeViews() {
        // Switching type always drops the current campaign, so a stale selection from the other
        // list cannot be submitted.
        resetForm();

        switch (selectedType) {
            case TYPE_ONGOING:
                populateCampaignSpinner(ongoingList);
                campaignSpinner.setVisibility(View.VISIBLE);
                campaignNameEdit.setVisibility(View.GONE);
                campaignNameEdit.setEnabled(false);
                participateDateEdit.setEnabled(false);
                campaignNameMark.setVisibility(View.GONE);
                participateDateMark.setVisibility(View.GONE);
                break;
            case TYPE_COMPLETE:
                populateCampaignSpinner(completeList);
                campaignSpinner.setVisibility(View.VISIBLE);
                campaignNameEdit.setVisibility(View.GONE);
                campaignNameEdit.setEnabled(false);
                participateDateEdit.setEnabled(false);
                campaignNameMark.setVisibility(View.GONE);
                participateDateMark.setVisibility(View.GONE);
                break;
            // Free entry: name and date become editable and required, and the event id, order
            // number and phone fields become optional because their marks are hidden.
            case TYPE_NONE:
                campaignSpinner.setVisibility(View.GONE);
                campaignNameEdit.setVisibility(View.VISIBLE);
                campaignNameEdit.setEnabled(true);
                participateDateEdit.setEnabled(true);
                campaignNameMark.setVisibility(View.VISIBLE);
                participateDateMark.setVisibility(View.VISIBLE);
                eventIdMark.setVisibility(View.GONE);
                orderNumMark.setVisibility(View.GONE);
                phoneInfoMark.setVisibility(View.GONE);
                break;
        }
    }

    private void resetForm() {
        doneItem = null;
        campaignNameEdit.setText("");
        campaignNameLength = 0;
        participateDateEdit.setText("");
        participateDateLength = 0;
        submitButton.setEnabled(false);
    }

    private void selectInitialType() {
        // The type buttons are null in fixed-campaign mode, so this returns and the locked form
        // stays as it is.
        if (type1Button == null || type2Button == null) {
            return;
        }
        // Order of preference: completed if any, then ongoing, else none. setChecked also fires
        // the group listener, which calls updateTypeViews as well.
        if (completeList != null && completeList.size() > 0) {
            selectedType = TYPE_COMPLETE;
            type2Button.setChecked(true);
            updateTypeViews();
        } else if (ongoingList != null && ongoingList.size() > 0) {
            selectedType = TYPE_ONGOING;
            type1Button.setChecked(true);
            updateTypeViews();
        } else if (type3Button != null) {
            selectedType = TYPE_NONE;
            type3Button.setChecked(true);
            updateTypeViews();
        }
    }

    /**
     * Every element must be a CampaignDone. A null or empty list leaves the spinner empty and
     * disabled.
     */
    private void populateCampaignSpinner(ArrayList source) {
        ArrayList<String> titles = new ArrayList<>();
        if (source != null) {
            // Titles keep source order so spinner positions match list indices.
            for (Object obj : source) {
                CampaignDone item = (CampaignDone) obj;
                titles.add(item.getTitle());
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                ResId.getLayoutId(getActivity(), "nps_list_item_spinner"),
                titles);
        campaignSpinner.setAdapter(adapter);
        campaignSpinner.setEnabled(!titles.isEmpty());
    }

    private void readInputs() {
        campaignName = campaignNameEdit.getText().toString();
        participateDate = participateDateEdit.getText().toString();
        content = contentEdit.getText().toString();
        userName = userNameEdit.getText().toString();
        eventId = eventIdEdit.getText().toString();
        phoneNumber = phoneNumberEdit.getText().toString();
        orderNumber = orderNumberEdit.getText().toString();

        email = emailEdit.getText().toString();
        // Spaces are removed and the cleaned value is written back into the field, which also
        // fires the watcher and updates emailLength.
        email = email.replace(" ", "");
        emailEdit.setText(email);
    }

    private void submitInquiry() {
        readInputs();

        // An invalid email shows a DialogFactory dialog and stops here; nothing is sent.
        if (!Utils.emailValidate(email)) {
            DialogFactory.create(getActivity(), 13).show(getActivity().getFragmentManager(), "");
            return;
        }

        CampaignDialog dialog = DialogFactory.create(getActivity(), 22);
        // The request is sent only if the user confirms in this dialog; cancelling leaves the form
        // as it is.
        dialog.setActionListener(new DialogActionListener() {
            @Override
            public void onConfirm(DialogFragment dialog) {
                sendInquiry();
            }
        });
        dialog.show(getActivity().getFragmentManager(), "");
    }

    private void sendInquiry() {
        Executor<Void> executor;
        // Joins the full user id tag and the offerwall unit id with "|".
        String userId = CoreController.getInstance().getFullUserIdTag() + "|" + AdvancedOfferwallActivity.getUnitId();
        String campaignKey = "";
        String network = "";
        String traceId = "";
        String movieId = "";
        String groupId = "";

        // With no campaign (the free-entry type), the key, network, trace and id fields stay empty
        // strings. Exactly one of movieId or groupId is set: the sponsorship item id if there is
        // one, otherwise the group id.
        if (doneItem != null) {
            campaignKey = doneItem.getCampaignKey();
            network = doneItem.getNetwork();
            traceId = doneItem.getAdiscopeTraceId();
            if (doneItem.getSponsorshipItem() != null) {
                movieId = "" + doneItem.getSponsorshipItem().getItemId();
            } else {
                groupId = "" + doneItem.getGroupId();
            }
        }

        // The loading overlay stays up until one of the callbacks hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        executor = AdiscopeSession.getAdiscopeServiceInstance().requestInquiry(campaignKey, campaignName, network, userName, content, email, userId, eventId, phoneNumber, participateDate, groupId, movieId, traceId, orderNumber);
        AdiscopeSession.getInstance().enqueue(executor, new Callback() {
            @Override
            public void onFailure(Executor executor, Throwable throwable) {
                // Drops the result if the view has been destroyed, since the views and activity
                // may be gone.
                if (!attached) {
                    return;
                }

                loadingLayout.setVisibility(View.GONE);
                DialogFactory.showNetworkError(getActivity(), false);
            }

            @Override
            public void onResponse(Executor executor, Response response) {
                if (!attached) {
                    return;
                }

                loadingLayout.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    showCompleteDialog();
                } else {
                    // A non-successful response shows its status code, for example "server: 500",
                    // and the form stays open for a retry.
                    DialogFactory.showError(getActivity(), "server: " + response.code(), false);
                }
            }
        });
    }

    private void showCompleteDialog() {
        if (getActivity() != null) {
            CampaignDialog dialog = DialogFactory.create(getActivity(), 21);
            // After a successful submit, closing the confirmation dialog finishes the host
            // activity; the null check covers a fragment that is already detached.
            dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
            dialog.show(getActivity().getFragmentManager(), "");
        }
    }

    private void updateSubmitButton() {
        boolean campaignNameValid = campaignNameLength > 0;
        boolean participateDateValid = participateDateLength > 0;
        boolean contentValid = contentLength > 0;
        boolean userNameValid = userNameLength > 0;
        boolean emailValid = emailLength > 0;
        boolean eventValid = eventIdLength > 0;
        boolean orderValid = orderNumberLength > 0;
        boolean phoneValid = phoneNumberLength > 0;

        // A hidden required mark means the field is optional, so its length is not checked. For a
        // CPS campaign the event id mark is hidden, which makes eventValid true while the order
        // number must be non-empty.
        if (eventIdMark.getVisibility() == View.GONE) {
            eventValid = true;
        }

        if (orderNumMark.getVisibility() == View.GONE) {
            orderValid = true;
        }

        if (phoneInfoMark.getVisibility() == View.GONE) {
            phoneValid = true;
        }

        submitButton.setEnabled(campaignNameValid && participateDateValid && contentValid && userNameValid && emailValid && privacyChecked && eventValid && orderValid && phoneValid);
    }

    private void applyCampaignDone(CampaignDone item) {
        if (item != null) {
            doneItem = item;
            campaignNameEdit.setText(item.getTitle());
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            // Times are in seconds, so they are multiplied by 1000 to get the milliseconds Date
            // needs. A done time of 0 or less falls back to the attend time.
            long attendTime = doneItem.getDoneTime() > 0 ? doneItem.getDoneTime() : doneItem.getAttendTime();
            participateDateEdit.setText(format.format(new Date(attendTime * 1000)));

            // The ad type sets which extra fields are required: none for install or engagement
            // types, event id and phone for CPA and CPCA, order number and phone for CPS. Any
            // other type leaves the marks as they were.
            if ("CPI".equals(item.getAdType()) || "SP_CPI".equals(item.getAdType()) || "CPE".equals(item.getAdType()) || "SP_CPE".equals(item.getAdType())) {
                eventIdMark.setVisibility(View.GONE);
                orderNumMark.setVisibility(View.GONE);
                phoneInfoMark.setVisibility(View.GONE);
            } else if ("CPA".equals(item.getAdType()) || "SP_CPA".equals(item.getAdType()) || "CPCA".equals(item.getAdType()) || "SP_CPCA".equals(item.getAdType())) {
                eventIdMark.setVisibility(View.VISIBLE);
                orderNumMark.setVisibility(View.GONE);
                phoneInfoMark.setVisibility(View.VISIBLE);
            } else if ("CPS".equals(item.getAdType()) || "SP_CPS".equals(item.getAdType())) {
                eventIdMark.setVisibility(View.GONE);
                orderNumMark.setVisibility(View.VISIBLE);
                phoneInfoMark.setVisibility(View.VISIBLE);
            }
        }
        // Runs even for a null item, so clearing the selection also refreshes the button.
        updateSubmitButton();
    }

    class InquiryTextWatcher implements TextWatcher {
        private final View view;

        private InquiryTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        public void afterTextChanged(Editable s) {
            int length = s.length();
            int id = view.getId();

            // Each view id is resolved by resource name on every change, and the match decides
            // which length counter is updated.
            if (id == ResId.getId(getActivity(), "edit_campaign_name")) {
                campaignNameLength = length;
                updateSubmitButton();
            } else if (id == ResId.getId(getActivity(), "edit_participate_date")) {
                participateDateLength = length;
                updateSubmitButton();
            } else if (id == ResId.getId(getActivity(), "edit_content")) {
                contentLength = length;
                // Shows the current character count against 300; the limit itself is not enforced
                // here.
                contentLengthText.setText(String.format("%d / 300", s.length()));
                updateSubmitButton();
            } else if (id == ResId.getId(getActivity(), "edit_user_name")) {
                userNameLength = length;
                updateSubmitButton();
            } else if (id == ResId.getId(getActivity(), "edit_email")) {
                emailLength = length;
                updateSubmitButton();
            } else if (id == ResId.getId(getActivity(), "edit_event_id")) {
                eventIdLength = length;
                updateSubmitButton();
            } else if (id == ResId.getId(getActivity(), "edit_order_number")) {
                orderNumberLength = length;
                updateSubmitButton();
            } else if (id == ResId.getId(getActivity(), "edit_phone_number")) {
                phoneNumberLength = length;
                updateSubmitButton();
            }
        }
    }
}
