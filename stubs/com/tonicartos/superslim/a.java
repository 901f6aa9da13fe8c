// Stand-in for the SuperSLiM sectioned-list library (not served by any registry): holder of the
// section layout params class, kept under the obfuscated names the app calls.
package com.tonicartos.superslim;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class a {

    /** Section layout params: header display flags, header margins and the section's settings. */
    public static class a_2 extends RecyclerView.LayoutParams {

        /** Header display flags: 1 = inline, 4 = overlay. */
        public int f;
        /** Header start margin is automatic. */
        public boolean i;
        /** Header end margin is automatic. */
        public boolean j;

        private String sectionManager;
        private int columnWidth;
        private int firstPosition;

        /** Copies the source's size, its margins when it has them, and its section settings. */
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
            if (source instanceof a_2) {
                a_2 other = (a_2) source;
                f = other.f;
                i = other.i;
                j = other.j;
                sectionManager = other.sectionManager;
                columnWidth = other.columnWidth;
                firstPosition = other.firstPosition;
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

        /** Sets the id of the section layout manager. */
        public void c(String sectionManagerId) {
            sectionManager = sectionManagerId;
        }

        /** Sets the column width. */
        public void a(int columnWidth) {
            this.columnWidth = columnWidth;
        }

        /** Sets the adapter position of the section's first item. */
        public void b(int firstPosition) {
            this.firstPosition = firstPosition;
        }
    }
}
