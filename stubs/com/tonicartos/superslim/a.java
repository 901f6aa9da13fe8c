// Stand-in for the SuperSLiM sectioned-list library (not served by any registry): holder of the
// section layout params class, kept under the obfuscated names the app calls.
package com.tonicartos.superslim;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class a {

    /** Section layout params: header display flags and header margins. */
    public static class a_2 extends RecyclerView.LayoutParams {

        /** Header display flags: 1 = inline, 4 = overlay. */
        public int f;
        /** Header start margin is automatic. */
        public boolean i;
        /** Header end margin is automatic. */
        public boolean j;

        /** Copies the source's size and its margins when it has them. */
        public a_2(ViewGroup.LayoutParams source) {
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
        public boolean h() {
            return (f & 1) != 0;
        }

        /** Whether the header overlays the section. */
        public boolean i() {
            return (f & 4) != 0;
        }

        /** The id of the section layout manager; unused, rows are laid out top to bottom. */
        public void c(String sectionManagerId) {
        }

        /** The column width; unused. */
        public void a(int columnWidth) {
        }

        /** The adapter position of the section's first item; unused. */
        public void b(int firstPosition) {
        }
    }
}
