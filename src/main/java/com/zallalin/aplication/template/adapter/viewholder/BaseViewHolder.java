/*
 * ViewHolder base that applies the given layout params to the row view, skipping null, and offers
 * a bind(position) hook that subclasses override; the base bind does nothing.
 */
package com.zallalin.aplication.template.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View pV, ViewGroup.LayoutParams layoutParams) {
        super(pV);
        if (layoutParams != null) {
            pV.setLayoutParams(layoutParams);
        }
    }

    public void bind(int position) {

    }
}
