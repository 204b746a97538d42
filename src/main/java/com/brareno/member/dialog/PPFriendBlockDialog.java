/*
 * Shows friends in a grid with block and unblock buttons, sends each toggle to the server and
 * pages in more friends as the user scrolls. The adapter calls blockFriend, which stores the
 * chosen friend and starts the task; getTask builds the request from that friend, and onSuccess
 * flips its status and redraws the grid. Scrolling sets lastItemVisible, and when scrolling stops
 * near the end with no page load running, onMore requests the page held in nextPaging and appends
 * the result. The callbacks share selectFriend and nextPaging.
 */
package com.brareno.member.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.exception.PPException;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.member.PPMemberError;
import com.brareno.member.api.PPFriendApi;
import com.brareno.member.api.PPMemberApi;
import com.brareno.member.api.model.ContactFriend;
import com.brareno.member.api.model.ContactPagingList;
import com.brareno.member.widget.PPGridView;
import com.brareno.member.widget.adapter.PPFriendBlockAdapter;
import com.brareno.member.widget.adapter.PPFriendBlockAdapter.PPFriendBlockListener;
import com.brareno.network.api.model.PagingList;
import com.brareno.network.api.model.PagingParam;

import java.util.List;

/**
 * <pre>
 * 차단 목록을 보여주는 Dialog로서 차단/차단 해재 시 서버와 연동함.
 * 
 * 서버 API
 *  - {@link  com.brareno.member.api.PPMemberApi#requestFriendBlock(long, boolean, PPCallback)}
 *  - {@link  com.brareno.member.api.PPFriendApi#requestContactsFriendsList(com.brareno.network.api.model.PagingParam, PPCallback)}
 * </pre>
 * 
 */
public class PPFriendBlockDialog extends PPTaskDialog<Boolean> implements OnScrollListener, PPFriendBlockListener {
    public static final int QUERY_SIZE = 20;
    private final PPFriendBlockAdapter friendBlockAdapter;

    /**
     * Paging parameter for the next page; null means there is no further page, so onMore does
     * nothing.
     */
    private PagingParam nextPaging = null;
    // Paging loading event가 안되도록 플래그 처리
    private boolean lastItemVisibleEventAt = true;

    /**
     * Set on every scroll event; true when the visible window reaches the second-to-last row or
     * beyond.
     */
    private boolean lastItemVisible;
    /**
     * Friend chosen through the adapter; getTask and onSuccess both dereference it, so it must be
     * set before the task runs.
     */
    private ContactFriend selectFriend;

    public PPFriendBlockDialog(Context context, PagingList<ContactFriend> friendList, PPCallback<Void> retryCallback) {
        super(context, retryCallback);
        friendBlockAdapter = new PPFriendBlockAdapter(context, friendList.getList(), this);
        // Paging continues from the page after the initial list that was passed in.
        nextPaging = friendList.nextPageParam();
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.pp_friend_block);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_dialog_gridview;
    }

    @Override
    protected AsyncTask<?, ?, ?> getTask() {
        // Sends true when the friend is not currently BLIND (ignoring case) and false when it is,
        // so the request always asks for the opposite of the shown state.
        return PPMemberApi.requestFriendBlock(selectFriend.getMemberId(), !"BLIND".equalsIgnoreCase(selectFriend.getStatusCd()), ppCallback);
    }

    @Override
    protected void onCreateView() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Widens the dialog window to the full parent width so the grid has room.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        PPGridView gridView = (PPGridView) this.findViewById(R.id.pp_gridview);
        gridView.setAdapter(friendBlockAdapter);
        gridView.setOnScrollListener(this);
    }

    private void onMore(PagingParam nextPaging) {
        // A null parameter, which is what remains after the last page, skips the request entirely.
        if (nextPaging != null) {
            PPCallbackDialog<ContactPagingList<ContactFriend>> listener = new PPCallbackDialog<ContactPagingList<ContactFriend>>(getContext(), null) {
                @Override
                public void onPrepare() {
                    // Clearing this flag makes onScrollStateChanged ignore end-of-list stops until
                    // onComplete sets it again, so only one page is requested at a time.
                    lastItemVisibleEventAt = false;
                }

                @Override
                public void onComplete() {
                    lastItemVisibleEventAt = true;
                }

                @Override
                public void onSuccess(ContactPagingList<ContactFriend> result) {
                    // Only a non-empty page advances nextPaging. On a null or zero-total result
                    // the old parameter stays, and the next scroll to the end asks for the same
                    // page again.
                    if (result != null && result.getMorelist() != null && result.getMorelist().getList() != null && result.getMorelist().getTotal() != 0) {
                        // 더 불러오기 paging 값 저장
                        PPFriendBlockDialog.this.nextPaging = result.getMorelist().nextPageParam();
                        // 1. 새 페이지 데이터 갖고 오기
                        List<ContactFriend> moreFriendList = result.getMorelist().getList();
                        // 2. 아답터 갖고 오기
                        PPFriendBlockAdapter mAdapter = (PPFriendBlockAdapter) friendBlockAdapter;
                        // 3. 더보기 리스트중 마지막 부터 리스트 업데이트, 아래로 긁으면서 페이징을 불러오기 때문에 무조건 아래로 추가해야함
                        for (ContactFriend data : moreFriendList) {
                            // Each friend is appended at the end, matching the downward scroll
                            // that triggered the load.
                            mAdapter.add(data);
                        }

                    }

                }

                @Override
                public void onFail(PPException e) {
                    PPMemberError.showErrorDialog(PPFriendBlockDialog.this.getContext(), e);
                }
            };
            // The same object serves as the request callback and holds the task it started.
            listener.setTask(PPFriendApi.requestContactsFriendsList(nextPaging, listener));
        }

    }

    @Override
    protected void onSuccess(Boolean result) {
        // A true result means the server applied the toggle, so the local status is flipped
        // between BLIND and OK to match the request built in getTask.
        if (result) {
            if ("BLIND".equalsIgnoreCase(selectFriend.getStatusCd())) {
                selectFriend.setStatusCd("OK");
            } else {
                selectFriend.setStatusCd("BLIND");
            }
            ((PPFriendBlockAdapter) friendBlockAdapter).notifyDataSetChanged();
        } else {
            // A refused request shows an error only when unblocking a BLIND friend; a refused
            // block leaves the grid unchanged without a message.
            if ("BLIND".equalsIgnoreCase(selectFriend.getStatusCd())) {
                PPDialogUtil.makeConfirmDialog(getContext(),getContext().getString(R.string.pp_friend_block_error));
            }
        }

    }

    @Override
    public void blockFriend(ContactFriend contactFriend) {
        this.selectFriend = contactFriend;
        // selectFriend is assigned first so that getTask and onSuccess see this friend.
        onTaskLoad();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first row 10, 9 visible and 20 in total gives 19 >= 19, so showing row 18
        // already counts. The total check keeps an empty grid from counting.
        lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads only when scrolling has stopped, the user ended near the bottom, and no page
        // request is in flight.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastItemVisibleEventAt) {
            if (lastItemVisible) {
                onMore(nextPaging);
            }
        }
    }

}
