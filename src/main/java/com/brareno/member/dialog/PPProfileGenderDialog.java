/*
 * Lets the user set their gender by tapping one of two rows, and saves the choice as soon as a row
 * is tapped. Row selection is the only state. The code sent to the server and the code returned to
 * the caller are both derived from whether the male row is selected: "M" if it is, otherwise "F".
 */
package com.brareno.member.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.task.PPWorkTask;
import com.brareno.member.api.PPMemberApi;

public class PPProfileGenderDialog extends PPTaskDialog<Boolean, String> {

    private final String gender;
    private LinearLayout llMale;
    private LinearLayout llFemale;

    public PPProfileGenderDialog(Context context, String gender, PPCallback<String> callback) {
        super(context, callback);
        this.gender = gender;
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.pp_profile_gender);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_dialog_gender;
    }

    @Override
    protected PPWorkTask<?, Boolean> getTask() {
        // onClick updates the selection before calling onTaskLoad, so the code sent here matches
        // the row just tapped.
        return PPMemberApi.requestGenderUpdate(llMale.isSelected() ? "M" : "F", taskCallback);
    }

    @Override
    protected void onCreateView() {
        llMale = (LinearLayout) findViewById(R.id.pp_ll_male);
        llFemale = (LinearLayout) findViewById(R.id.pp_ll_female);

        llMale.setOnClickListener(this);
        llFemale.setOnClickListener(this);

        // A null or unknown gender leaves both rows unselected; a lowercase "m" still selects the
        // male row.
        llMale.setSelected("M".equalsIgnoreCase(gender));
        llFemale.setSelected("F".equalsIgnoreCase(gender));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.pp_ll_male) {
            llMale.setSelected(true);
            llFemale.setSelected(false);
            onTaskLoad();
            return;
        } else if (viewId == R.id.pp_ll_female) {
            llMale.setSelected(false);
            llFemale.setSelected(true);
            onTaskLoad();
            return;
        }
        // Clicks on views other than the two rows fall through to the base dialog.
        super.onClick(v);
    }

    @Override
    protected void onSuccess(Boolean result) {
        dismiss();
        // Uses the same selection as the request did, so the caller receives the value that was
        // saved.
        callback.onSuccess(llMale.isSelected() ? "M" : "F");
    }
}
