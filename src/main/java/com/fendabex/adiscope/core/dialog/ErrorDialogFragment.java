package com.fendabex.adiscope.core.dialog;

/** The sponsorship error alert: a campaign dialog whose texts the caller's listener answers. */
public class ErrorDialogFragment extends CampaignDialog {
    public static ErrorDialogFragment newInstance() {
        ErrorDialogFragment dialog = new ErrorDialogFragment();
        dialog.setArguments(arguments("", "", ""));
        return dialog;
    }
}
