// Stand-in for the LoadingView widget (org.valtarex.loadingview), which no registry here serves.
// A FrameLayout that, while loading, shows a progress indicator with its title (loadingview_layout)
// in place of its content, and its content again after setLoading(false). Attributes: lv_title
// (the title), lv_loading (loading from the start) and lv_color (colour of indicator and title).
package org.valtarex.loadingview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LoadingView extends FrameLayout {

    private final View loadingLayout;
    // Content children this view hid while loading; only these are shown again.
    private final List<View> hiddenViews = new ArrayList<>();

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        loadingLayout = LayoutInflater.from(context).inflate(R.layout.loadingview_layout, this, false);
        addView(loadingLayout);
        TextView title = (TextView) loadingLayout.findViewById(R.id.LoadingView_text);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoadingView, defStyle, 0);
        try {
            title.setText(a.getString(R.styleable.LoadingView_lv_title));
            if (a.hasValue(R.styleable.LoadingView_lv_color)) {
                int color = a.getColor(R.styleable.LoadingView_lv_color, 0);
                title.setTextColor(color);
                View indicator = ((ViewGroup) loadingLayout).getChildAt(0);
                if (indicator instanceof ProgressBar)
                    ((ProgressBar) indicator).setIndeterminateTintList(ColorStateList.valueOf(color));
            }
            setLoading(a.getBoolean(R.styleable.LoadingView_lv_loading, false));
        } finally {
            a.recycle();
        }
    }

    public void setLoading(boolean loading) {
        if (loading) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != loadingLayout && child.getVisibility() == VISIBLE) {
                    child.setVisibility(INVISIBLE);
                    hiddenViews.add(child);
                }
            }
            loadingLayout.setVisibility(VISIBLE);
            loadingLayout.bringToFront();
        } else {
            loadingLayout.setVisibility(GONE);
            for (View child : hiddenViews)
                child.setVisibility(VISIBLE);
            hiddenViews.clear();
        }
    }
}
