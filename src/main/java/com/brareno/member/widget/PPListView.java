package com.brareno.member.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The member screens' list; its height is set from its rows (PPAdapter.setHeightBaseOnChildren).
 */
public class PPListView extends ListView {

    public PPListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
