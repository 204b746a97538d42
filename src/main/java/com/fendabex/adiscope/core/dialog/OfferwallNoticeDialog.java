package com.fendabex.adiscope.core.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fendabex.adiscope.core.cache.OfferwallUtils;
import com.fendabex.adiscope.core.helper.DialogListener;
import com.fendabex.adiscope.sdk.databinding.NpsAlertGuideDialogBinding;

/**
 * A guide notice of the offerwall (its text is the string nps_offerwall_notice_<code>). OK closes
 * it; the other button closes it and asks not to show it again.
 */
public class OfferwallNoticeDialog extends DialogFragment {
    private static final String ARG_CODE = "code";
    private DialogListener dialogListener;
    private boolean doNotShow;

    public static OfferwallNoticeDialog newInstance(int code) {
        OfferwallNoticeDialog dialog = new OfferwallNoticeDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_CODE, code);
        dialog.setArguments(args);
        return dialog;
    }

    /** Starts each showing with the "don't show again" answer cleared. */
    public void setup() {
        doNotShow = false;
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public boolean isDoNotShowChecked() {
        return doNotShow;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int code = getArguments() == null ? 0 : getArguments().getInt(ARG_CODE);
        NpsAlertGuideDialogBinding binding = NpsAlertGuideDialogBinding.inflate(getActivity().getLayoutInflater());
        binding.tvContent.setText(OfferwallUtils.getResourceString(getActivity(), "nps_offerwall_notice_" + code, code));
        binding.btnOk.setOnClickListener(v -> dismiss());
        binding.btnCancel.setOnClickListener(v -> {
            doNotShow = true;
            dismiss();
        });
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(binding.getRoot());
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dialogListener != null) {
            dialogListener.onDialogClosed(this);
        }
    }
}
