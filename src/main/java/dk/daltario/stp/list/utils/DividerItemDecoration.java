/*
 * Adds nothing to the support library class; orientation takes its HORIZONTAL or VERTICAL
 * constants.
 */
package dk.daltario.stp.list.utils;

import android.content.Context;

/**
 * Divider between list rows: the support library's DividerItemDecoration under this package's name.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
