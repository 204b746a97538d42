/*
 * Shows the supplied list of profile images in a full-width grid and saves the one the user taps.
 * A tap records the adapter item as mSelectImage and immediately starts the update task, which
 * sends that value. On success the dialog closes and returns the same value to the caller.
 */
package com.brareno.member.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.task.PPWorkTask;
import com.brareno.member.api.PPMemberApi;
import com.brareno.member.widget.PPGridView;
import com.brareno.member.widget.adapter.PPImageAdapter;

import java.util.List;

public class PPProfileImageDialog extends PPTaskDialog<Boolean, String> implements AdapterView.OnItemClickListener {

    private final List<String> mImageList;

    /**
     * Set by a grid tap before any request is built; getTask and onSuccess both read it.
     */
    private String mSelectImage;

    public PPProfileImageDialog(Context context, List<String> imageList, PPCallback<String> callback) {
        super(context, callback);
        mImageList = imageList;
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.pp_profile_image);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_dialog_image;
    }

    @Override
    protected PPWorkTask<?, Boolean> getTask() {
        return PPMemberApi.requestImageUpdate(mSelectImage, taskCallback);
    }

    @Override
    protected void onCreateView() {
        Window window = getWindow();
        // Without a window the dialog cannot be sized, so it is cancelled instead of shown.
        if (window == null) {
            cancel();
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // Stretches the dialog across the screen so the grid has room for its columns.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        PPGridView gridView = (PPGridView) findViewById(R.id.pp_gridview);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(new PPImageAdapter(getContext(), mImageList));
    }

    @Override
    protected void onSuccess(Boolean result) {
        dismiss();
        callback.onSuccess(mSelectImage);
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        // Each adapter item is a String, so the cast returns the entry of the list passed to the
        // constructor.
        mSelectImage = (String) av.getAdapter().getItem(position);
        // A single tap both selects and submits; there is no separate confirm step.
        onTaskLoad();
    }

}
