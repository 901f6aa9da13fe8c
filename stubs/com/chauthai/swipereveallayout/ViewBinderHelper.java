// Stand-in for the SwipeRevealLayout library's ViewBinderHelper (not served by any
// registry): keeps the open and locked state of recycled rows by key.
package com.chauthai.swipereveallayout;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {

    private static final String BUNDLE_OPEN_KEYS = "com.chauthai.swipereveallayout.OPEN_KEYS";

    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private final Set<String> openKeys = new LinkedHashSet<>();
    private final Set<String> lockedKeys = new HashSet<>();

    /** Records opens and closes of bound layouts, including the ones done by the user's drag. */
    private final SwipeRevealLayout.StateListener stateListener = (layout, opened) -> {
        for (Map.Entry<String, SwipeRevealLayout> entry : layouts.entrySet()) {
            if (entry.getValue() == layout) {
                if (opened) {
                    openKeys.add(entry.getKey());
                } else {
                    openKeys.remove(entry.getKey());
                }
            }
        }
    };

    /** Binds the layout to the key and applies the key's saved open and locked state. */
    public void bind(SwipeRevealLayout layout, String key) {
        layouts.values().removeIf(bound -> bound == layout);
        layouts.put(key, layout);
        layout.stateListener = stateListener;
        if (openKeys.contains(key)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
        layout.setLockDrag(lockedKeys.contains(key));
    }

    /** Closes the layout bound to the key and remembers the key as closed. */
    public void closeLayout(String key) {
        openKeys.remove(key);
        SwipeRevealLayout layout = layouts.get(key);
        if (layout != null) {
            layout.close(true);
        }
    }

    /** Locks swiping for the keys. */
    public void lockSwipe(String... keys) {
        setLocked(true, keys);
    }

    /** Unlocks swiping for the keys. */
    public void unlockSwipe(String... keys) {
        setLocked(false, keys);
    }

    private void setLocked(boolean locked, String... keys) {
        for (String key : keys) {
            if (locked) {
                lockedKeys.add(key);
            } else {
                lockedKeys.remove(key);
            }
            SwipeRevealLayout layout = layouts.get(key);
            if (layout != null) {
                layout.setLockDrag(locked);
            }
        }
    }

    /** Saves which keys are open into the bundle. */
    public void saveStates(Bundle out) {
        if (out != null) {
            out.putStringArrayList(BUNDLE_OPEN_KEYS, new ArrayList<>(openKeys));
        }
    }

    /** Restores which keys are open from the bundle; a null bundle restores nothing. */
    public void restoreStates(Bundle in) {
        if (in == null || !in.containsKey(BUNDLE_OPEN_KEYS)) {
            return;
        }
        openKeys.clear();
        openKeys.addAll(in.getStringArrayList(BUNDLE_OPEN_KEYS));
        for (Map.Entry<String, SwipeRevealLayout> entry : layouts.entrySet()) {
            if (openKeys.contains(entry.getKey())) {
                entry.getValue().open(false);
            } else {
                entry.getValue().close(false);
            }
        }
    }
}
