package com.brareno.member.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.member.widget.PPListView;
import com.brareno.network.PPNetworkError;
import com.brareno.network.api.model.PagingList;
import com.brareno.network.api.model.PagingParam;

import java.util.List;

/**
 * The type parameter R hides the app's resource class, which is why resources below are written as
 * com.brareno.R.
 */
public abstract class PPMoreAdapter<R, I> extends PPAdapter<I> {

    private OnMoreListener<R> onMoreListener = null;
    private PPCallback<PagingList<R>> callback;
    /**
     * Only the callback's onSuccess sets this, so footer taps do nothing until a page has loaded
     * through that callback.
     */
    private PagingParam nextPaging = null;

    protected PPMoreAdapter(Context context, int resource, List<I> objects) {
        super(context, resource, objects);
    }

    public void setMoreFooterView(final PPListView listView, final OnMoreListener<R> onMoreListener) {

        this.onMoreListener = onMoreListener;
        final View vMoreFooter = inflater.inflate(com.brareno.R.layout.pp_row_more, listView, false);

        final TextView tvMore = (TextView)vMoreFooter.findViewById(com.brareno.R.id.pp_tv_more);
        final ProgressBar pProgress = (ProgressBar)vMoreFooter.findViewById(com.brareno.R.id.pp_progress);
        listView.addFooterView(vMoreFooter);
        callback = new PPCallback<PagingList<R>>() {

            @Override
            public void onPrepare() {
                tvMore.setVisibility(View.INVISIBLE);
                pProgress.setVisibility(View.VISIBLE);
                vMoreFooter.setEnabled(false);
            }

            @Override
            public void onComplete() {
                tvMore.setVisibility(View.VISIBLE);
                pProgress.setVisibility(View.GONE);
                vMoreFooter.setEnabled(true);
            }

            @Override
            public void onSuccess(PagingList<R> result) {
                // A null result clears the next page, which stops further footer loads.
                nextPaging = result != null ? result.nextPageParam() : null;
                if (onMoreListener != null) {
                    onMoreListener.onAddItem(result);
                }
            }

            @Override
            public void onFail(PPException e) {
                PPNetworkError.showErrorDialog(PPMoreAdapter.this.getContext(), e);
            }
        };

        vMoreFooter.setOnClickListener(view -> {
            if (onMoreListener != null && nextPaging != null) {
                onMoreListener.onMore(nextPaging, callback);
            }
        });
    }

    @Override
    public void remove(I object) {
        super.remove(object);
        // Paging 여부에 따라 Adapter 에서 remove 하고 하면 start 를 1 감소시킨다.
        if (nextPaging != null) {
            // One row fewer shifts later offsets back by one: start 20 with size 10 becomes start
            // 19 with size 10.
            nextPaging = new PagingParam(nextPaging.start - 1, nextPaging.size);
            // 1개의 늘이 남아 있다면 자동으로 한번 더 넘겨 준다.
            if (onMoreListener != null && getCount() == 1) {
                onMoreListener.onMore(nextPaging, callback);
            }
        }
    }

    /**
     * Null until setMoreFooterView runs; a load made with it updates the next page and the footer.
     */
    public PPCallback<PagingList<R>> getCallback() {
        return callback;
    }

    public interface OnMoreListener<R> {

        void onMore(PagingParam paging, PPCallback<PagingList<R>> callback);
        void onAddItem(PagingList<R> pagingList);

    }

}
