/*
 * Two callbacks an adapter can forward from RecyclerView's recycle and detach events.
 */
package com.zallalin.aplication.template.common.listener;

/**
 * Rows with a swipe layout are told when they are recycled or detached.
 */
public interface SwipeAware {
    void onViewRecycled();

    void onViewDetached();
}
