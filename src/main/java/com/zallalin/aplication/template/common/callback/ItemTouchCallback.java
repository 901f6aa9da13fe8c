/*
 * Adapter-side contract for reordering: onItemMove gets the source and target positions, and
 * onItemDismiss gets one position.
 */
package com.zallalin.aplication.template.common.callback;

/**
 * Receives the moves and swipes that DragCallback reports, in adapter positions.
 */
public interface ItemTouchCallback {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
