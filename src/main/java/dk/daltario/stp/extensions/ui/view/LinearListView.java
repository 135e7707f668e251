/*
 * Renders every item of a ListAdapter as a direct child of this LinearLayout and creates all item
 * views at once, with no recycling. setAdapter moves the registered observer from the old adapter
 * to the new one. Any data change or invalidation removes every child and calls getView again for
 * each position, so the cost of a change grows with the item count.
 */
package dk.daltario.stp.extensions.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * LinearLayout that shows one child per adapter item, for lists inside a scrolling parent.
 */
public class LinearListView extends LinearLayout {

    private ListAdapter adapter;

    /**
     * One observer instance serves every adapter, so the same object can be unregistered from the
     * previous adapter.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            setupChildren();
        }

        @Override
        public void onInvalidated() {
            setupChildren();
        }
    };

    /**
     * Vertical unless the layout gives android:orientation.
     */
    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
            setOrientation(VERTICAL);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        setupChildren();
    }

    private void setupChildren() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // No convertView is passed, since the old children were just removed.
            View child = adapter.getView(i, null, this);
            if (child != null) {
                addView(child);
            }
        }
    }
}
