package com.fendabex.adiscope.core.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.fendabex.adiscope.core.cache.DialogActionListener;
import com.fendabex.adiscope.sdk.databinding.NpsAlertDialogBinding;

/**
 * The offerwall's alert: a title, a message and an OK button, with a cancel button when a listener
 * takes the negative answer or an action is to be confirmed.
 */
public class CampaignDialog extends DialogFragment {
    protected static final String ARG_CODE = "code";
    protected static final String ARG_TITLE = "title";
    protected static final String ARG_MESSAGE = "message";

    /** Told which button closed the dialog. */
    public interface ErrorDialogListener {
        void onPositiveClick(DialogFragment dialogFragment);

        void onNegativeClick(DialogFragment dialogFragment);
    }

    private DialogActionListener actionListener;
    private ErrorDialogListener listener;
    private DialogInterface.OnDismissListener dismissListener;

    public static CampaignDialog newInstance(String code, String title, String message) {
        CampaignDialog dialog = new CampaignDialog();
        dialog.setArguments(arguments(code, title, message));
        return dialog;
    }

    protected static Bundle arguments(String code, String title, String message) {
        Bundle args = new Bundle();
        args.putString(ARG_CODE, code);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        return args;
    }

    public void setActionListener(DialogActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setListener(ErrorDialogListener listener) {
        this.listener = listener;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        NpsAlertDialogBinding binding = NpsAlertDialogBinding.inflate(getActivity().getLayoutInflater());
        String code = args.getString(ARG_CODE);
        binding.tvTitle.setText(args.getString(ARG_TITLE));
        binding.tvSubTitle.setText(args.getString(ARG_MESSAGE));
        binding.tvErrorCode.setText(code);
        binding.tvErrorCode.setVisibility(TextUtils.isEmpty(code) ? View.GONE : View.VISIBLE);
        boolean twoButtons = actionListener != null || listener != null;
        binding.layoutCancel.setVisibility(twoButtons ? View.VISIBLE : View.GONE);
        binding.btnOk.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPositiveClick(this);
            } else {
                dismiss();
            }
            if (actionListener != null) {
                actionListener.onConfirm(this);
            }
        });
        binding.btnCancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNegativeClick(this);
            } else {
                dismiss();
            }
        });
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(binding.getRoot());
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
