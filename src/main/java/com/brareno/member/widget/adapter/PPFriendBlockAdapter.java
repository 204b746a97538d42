/*
 * Binds each friend row to an image, a nickname and a block or unblock control, and reports the
 * user's choice to a listener, which here is the block dialog. setItemView decides from the
 * friend's status which controls to show. It rebinds both click handlers to the current item each
 * time a row is drawn. getViewHolder creates the holder that keeps the row's views.
 */
package com.brareno.member.widget.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.base.util.PPImageUtil;
import com.brareno.member.api.model.ContactFriend;

import java.util.List;

/**
 * 
 * <pre>
 * ContactFriend 목록을 차단/차단 해제 버튼과 함께 보여주기 위한 전용 어댑터이다.
 * </pre>
 * 
 */
public class PPFriendBlockAdapter extends PPAdapter<ContactFriend> {
    /**
     * Receives the friend to toggle. The listener alone decides the direction, since both buttons
     * call the same method.
     */
    private final PPFriendBlockListener friendBlockListener;

    public PPFriendBlockAdapter(Context context, List<ContactFriend> friendList, PPFriendBlockListener blockFriendListener) {
        super(context, R.layout.pp_row_friend_block, friendList);
        this.friendBlockListener = blockFriendListener;
    }

    @Override
    protected void setItemView(ViewHolder vh, final ContactFriend item) {

        PPFriendBlockHolder holder = (PPFriendBlockHolder) vh;

        // Rows without an image URL get the default icon, which also replaces any image left in a
        // recycled row.
        if (!TextUtils.isEmpty(item.getProfileImgUrl())) {
            PPImageUtil.displayImageUser(item.getProfileImgUrl(), holder.ivImage, null);
        } else {
            holder.ivImage.setImageResource(R.drawable.pp_user_icon_default);
        }

        // An empty nickname leaves the text view as it was.
        if (!TextUtils.isEmpty(item.getNickname())) {
            holder.tvNick.setText(item.getNickname());
        }

        // An exact match on BLIND shows the blocked badge and only the unblock button; any other
        // status shows only the block button.
        if (item.getStatusCd().equals("BLIND")) {
            holder.ivBlock.setVisibility(View.VISIBLE);
            holder.btnBlock.setVisibility(View.GONE);
            holder.btnUnBlock.setVisibility(View.VISIBLE);
        } else {
            holder.ivBlock.setVisibility(View.GONE);
            holder.btnBlock.setVisibility(View.VISIBLE);
            holder.btnUnBlock.setVisibility(View.GONE);
        }

        // Handlers are set on every bind so a recycled row acts on the friend it now shows, not
        // the one it showed before.
        holder.btnBlock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PPDialogUtil.makeConfirmWithCancelDialog(getContext(), getContext().getString(R.string.pp_friend_block_message), R.string.pp_btn_confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Blocking needs the positive confirm button; cancelling the
                                // dialog does nothing.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    friendBlockListener.blockFriend(item);
                                }
                            }
                        });
            }
        });

        holder.btnUnBlock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unblocking goes straight to the listener without a confirmation step.
                friendBlockListener.blockFriend(item);
            }
        });

    }

    /**
     * Callback implemented by the block dialog, which turns the call into a server request.
     */
    public interface PPFriendBlockListener {
        public void blockFriend(ContactFriend contactFriend);
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        return new PPFriendBlockHolder(convertView);
    }

    private class PPFriendBlockHolder implements ViewHolder {
        private final ImageView ivImage;
        private final ImageView ivBlock;
        private final TextView tvNick;
        private final Button btnBlock;
        private final Button btnUnBlock;

        /**
         * Looks up the five views from the row layout once per holder.
         */
        private PPFriendBlockHolder(View convertView) {
            ivImage = (ImageView) convertView.findViewById(R.id.pp_image);
            ivBlock = (ImageView) convertView.findViewById(R.id.pp_iv_block);
            tvNick = (TextView) convertView.findViewById(R.id.pp_tv_nick);
            btnBlock = (Button) convertView.findViewById(R.id.pp_btn_block);
            btnUnBlock = (Button) convertView.findViewById(R.id.pp_btn_unblock);
        }
    }

}
