// Stand-in for the SuperSLiM sectioned-list library (not served by any registry): the grid
// section layout, holder of the section layout params.
package com.tonicartos.superslim;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Holds only the LayoutParams here; in SuperSLiM, GridSLM is itself a section layout manager that
 * lays a section's items out in columns.
 */
public class GridSLM {

    /** Section layout params: header display flags and header margins. */
    public static class LayoutParams extends RecyclerView.LayoutParams {

        /** Header display flags: 1 = inline, 8 = overlay. */
        public int headerDisplay;
        /** Header start margin is automatic. */
        public boolean headerStartMarginIsAuto;
        /** Header end margin is automatic. */
        public boolean headerEndMarginIsAuto;

        /** Copies the source's size and its margins when it has them. */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) source;
                setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
                if (margins.isMarginRelative()) {
                    setMarginStart(margins.getMarginStart());
                    setMarginEnd(margins.getMarginEnd());
                }
            }
        }

        /** Whether the header is inline. */
        public boolean isHeaderInline() {
            return (headerDisplay & 1) != 0;
        }

        /** Whether the header overlays the section. */
        public boolean isHeaderOverlay() {
            return (headerDisplay & 8) != 0;
        }

        /** The id of the section layout manager; unused, rows are laid out top to bottom. */
        public void setSlm(String sectionManagerId) {
        }

        /** The column width; unused. */
        public void setColumnWidth(int columnWidth) {
        }

        /** The adapter position of the section's first item; unused. */
        public void setFirstPosition(int firstPosition) {
        }
    }
}
