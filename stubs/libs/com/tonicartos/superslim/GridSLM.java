// Stand-in for SuperSLiM's GridSLM (com.tonicartos:superslim), the grid section manager, which no
// registry here serves. Only its LayoutParams are used; the stand-in LayoutManager lays rows out linearly.
package com.tonicartos.superslim;

import android.view.ViewGroup;

public class GridSLM {

    private GridSLM() {
    }

    public static class LayoutParams extends LayoutManager.LayoutParams {

        private int columnWidth;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        /**
         * Copies size and margins into new params.
         */
        public static LayoutParams from(ViewGroup.LayoutParams source) {
            if (source == null)
                return new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            return source instanceof ViewGroup.MarginLayoutParams
                    ? new LayoutParams((ViewGroup.MarginLayoutParams) source)
                    : new LayoutParams(source);
        }

        /**
         * The width is stored but never read here, whereas SuperSLiM's GridSLM derives its column
         * count from it.
         */
        public void setColumnWidth(int columnWidth) {
            this.columnWidth = columnWidth;
        }
    }
}
