// Stand-in for the SuperSLiM sectioned-list library (not served by any registry): the layout
// manager here simply lays the rows out top to bottom, ignoring the section layout params.
package com.tonicartos.superslim;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class LayoutManager extends LinearLayoutManager {

    public LayoutManager(Context context) {
        super(context, VERTICAL, false);
    }
}
