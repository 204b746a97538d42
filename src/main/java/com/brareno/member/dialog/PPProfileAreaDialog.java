/*
 * Lets the user pick a two-level area, first a district and then a county inside it, and saves the
 * choice to the member profile. The grid starts with the depth-1 list (parent 0). The first tap
 * creates selectArea with the district and loads that district's depth-2 list. The second tap adds
 * the county and starts the update task. Whether selectArea is null decides which level a tap
 * belongs to, and a depth-1 load resets it to null. On success the dialog closes and hands
 * selectArea to the caller.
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
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.exception.PPException;
import com.brareno.base.task.PPWorkTask;
import com.brareno.member.PPMemberError;
import com.brareno.member.api.PPMemberApi;
import com.brareno.member.api.model.AreaItem;
import com.brareno.member.api.model.MyArea;
import com.brareno.member.widget.PPGridView;
import com.brareno.member.widget.adapter.PPAreaAdapter;

import java.util.List;

public class PPProfileAreaDialog extends PPTaskDialog<Boolean, MyArea> implements AdapterView.OnItemClickListener {

    /**
     * Only handed to the grid adapter, which receives the member's area when the dialog is built.
     */
    private final MyArea myArea;
    private PPAreaAdapter areaAdapter;
    /**
     * Null while the user is choosing a district; holds the district, and later the county, being
     * selected.
     */
    private MyArea selectArea;

    public PPProfileAreaDialog(Context context, MyArea myArea, PPCallback<MyArea> callback) {
        super(context, callback);
        this.myArea = myArea;
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.pp_profile_area);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_dialog_gridview;
    }

    @Override
    protected PPWorkTask<?, Boolean> getTask() {
        // Called only after both levels are set, or after an empty county list forced county 0.
        return PPMemberApi.requestAreaUpdate(selectArea.getDistrictSrl(), selectArea.getCountySrl(), taskCallback);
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
        areaAdapter = new PPAreaAdapter(getContext(), myArea);
        gridView.setAdapter(areaAdapter);
        gridView.setOnItemClickListener(this);

        requestArea(1, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        AreaItem item = (AreaItem) av.getAdapter().getItem(position);
        // Null means this tap picks a district; otherwise it picks a county within selectArea's
        // district.
        if (selectArea == null) {
            selectArea = new MyArea();
            selectArea.setDistrictSrl(item.getSrl());
            selectArea.setDistrictName(item.getName());
            requestArea(2, selectArea.getDistrictSrl());
        } else {
            selectArea.setCountySrl(item.getSrl());
            selectArea.setCountyName(item.getName());
            onTaskLoad();
        }
    }

    private void requestArea(final int depth, long parentSrl) {
        PPCallbackDialog<List<AreaItem>> callback = new PPCallbackDialog<List<AreaItem>>(getContext(), null) {
            @Override
            public void onSuccess(List<AreaItem> result) {
                for (AreaItem item : result) {
                    areaAdapter.add(item);
                }

                // Going back to the top level clears the title's back arrow and the partial
                // selection, so the next tap starts over at district.
                if (depth == 1) {
                    PPProfileAreaDialog.this.mBarTitle.setTitle(PPProfileAreaDialog.this.getContext().getString(R.string.pp_profile_area));
                    PPProfileAreaDialog.this.mBarTitle.setPrevImageListener(null);
                    selectArea = null;
                } else {
                    PPProfileAreaDialog.this.mBarTitle.setTitle(selectArea.getDistrictName());
                    // The back arrow reloads the district list, which in turn resets selectArea.
                    PPProfileAreaDialog.this.mBarTitle.setPrevImageListener(view -> requestArea(1, 0));
                    // A district with no counties is saved at once with county 0, because no
                    // second tap is possible.
                    if (result.isEmpty()) {
                        selectArea.setCountySrl(0);
                        PPProfileAreaDialog.this.onTaskLoad();
                    }
                }
            }

            @Override
            public void onFail(PPException caughtException) {
                PPMemberError.showErrorDialog(PPProfileAreaDialog.this.getContext(), caughtException);
            }
        };
        // Each load replaces the grid contents; the results are added one by one in onSuccess.
        areaAdapter.clear();
        // Hands the task back to the callback dialog that serves as this request's listener.
        callback.setTask(PPMemberApi.requestAreaList(depth, parentSrl, callback));
    }

    @Override
    protected void onSuccess(Boolean result) {
        dismiss();
        callback.onSuccess(selectArea);
    }

}
