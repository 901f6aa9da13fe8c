/*
 * One-method hook: a row passes its own view holder so the hosting screen can begin dragging that
 * row.
 */
package com.zallalin.aplication.template.common.callback;

import android.support.v7.widget.RecyclerView;

/**
 * Implemented by the screens that host a draggable list; the rows call it when their drag handle
 * is pressed.
 */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
