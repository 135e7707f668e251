// Stand-in for SuperSLiM's LayoutManager (com.tonicartos:superslim), a sectioned RecyclerView layout
// manager, which no registry here serves. RecyclerView's LinearLayoutManager does the layout: rows,
// headers included, lie one under another; the section settings are kept on the LayoutParams.
package com.tonicartos.superslim;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class LayoutManager extends LinearLayoutManager {

    public LayoutManager(Context context) {
        super(context);
    }

    // SuperSLiM lays the requested position out at the top of the list.
    @Override
    public void scrollToPosition(int position) {
        scrollToPositionWithOffset(position, 0);
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {

        public static final int HEADER_INLINE = 0x01;
        public static final int HEADER_OVERLAY = 0x08;

        /**
         * These flags, the section manager and the first position are kept but never read here:
         * rows form no sections, and headers scroll as plain rows instead of overlaying or
         * sticking as in SuperSLiM.
         */
        public int headerDisplay;
        public boolean headerStartMarginIsAuto;
        public boolean headerEndMarginIsAuto;

        private int sectionManager;
        private int firstPosition;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public boolean isHeaderInline() {
            return (headerDisplay & HEADER_INLINE) != 0;
        }

        public boolean isHeaderOverlay() {
            return (headerDisplay & HEADER_OVERLAY) != 0;
        }

        public void setSlm(int sectionManager) {
            this.sectionManager = sectionManager;
        }

        public void setFirstPosition(int firstPosition) {
            this.firstPosition = firstPosition;
        }
    }
}
