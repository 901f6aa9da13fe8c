/*
 * Adapts ItemTouchHelper's gesture callbacks to an ItemTouchCallback adapter. The helper asks for
 * movement flags and for permission to drop, then reports each step of a drag through onMove,
 * which forwards both rows' current adapter positions. Long press is off, so a drag begins only
 * when the helper's startDrag is called for a row.
 */
package com.zallalin.aplication.template.common.drag;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.zallalin.aplication.template.common.callback.ItemTouchCallback;

/**
 * Hands the moves of an ItemTouchHelper to the adapter. Drags start only from a row's handle
 * (through OnStartDragListener.onStartDrag), and rows are swiped open by their own swipe layout,
 * so neither long press nor item swipes are enabled here.
 */
public class DragCallback extends ItemTouchHelper.Callback {

    private final ItemTouchCallback adapter;

    public DragCallback(ItemTouchCallback adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag is allowed up and down; the second argument gives swipe directions, which matter
        // only if a swipe is started explicitly, since item-view swipes are off.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    /**
     * Only rows of the dragged row's kind take a drop, so a playlist or song is never swapped
     * with an ad, rater or feedback row, which the adapters' position mapping cannot place.
     */
    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        return target.getItemViewType() == current.getItemViewType();
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The helper treats this step of the drag as done only when the adapter returns true.
        return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
