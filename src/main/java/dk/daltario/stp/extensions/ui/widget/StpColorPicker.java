/*
 * A horizontal RecyclerView of tinted checkboxes, one per color, where only the item at the shared
 * selectedPosition is shown checked. setupParams installs the layout manager and the adapter, so
 * nothing appears until it is called. A tap stores the tapped position, rebinds every item so the
 * check mark moves, and passes the tapped color to the listener.
 */
package dk.daltario.stp.extensions.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import dk.daltario.stp.extensions.R;
import dk.daltario.stp.extensions.event.OnColorPickListener;

public class StpColorPicker extends RecyclerView {
    //region Class Members
    private Context context;
    /**
     * The outer view and every holder share this field. A value outside the color array's range
     * leaves no item checked.
     */
    private int selectedPosition = 0;
    //endregion

    //region Constructor
    public StpColorPicker(Context context) {
        super(context);
        this.context = context;
    }

    public StpColorPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public StpColorPicker(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
    //endregion

    public void setupParams(int[] colors, int selectedPos, OnColorPickListener onColorPickListener) {
        // The position is set before the adapter is attached, so the first bind already checks the
        // chosen item.
        selectedPosition = selectedPos;

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);

        ColorAdapter adapter = new ColorAdapter(colors, onColorPickListener);

        setLayoutManager(manager);
        setAdapter(adapter);
    }

    private class ColorAdapter extends RecyclerView.Adapter<StpColorPicker.ColorAdapter.ColorHolder> {
        private int[] colors;
        private OnColorPickListener listener;

        public ColorAdapter(int[] colors, OnColorPickListener onColorPickListener) {
            this.colors = colors;
            this.listener = onColorPickListener;
        }

        @Override
        public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AppCompatCheckBox checkBox = new AppCompatCheckBox(parent.getContext());
            checkBox.setButtonDrawable(R.drawable.checkbox_icon_selector);
            return new ColorHolder(checkBox);
        }

        @Override
        public void onBindViewHolder(ColorHolder holder, int position) {
            holder.bindView(colors[position], position);
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }

        class ColorHolder extends RecyclerView.ViewHolder {
            private int viewPosition;
            private AppCompatCheckBox itemView;
            private int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_checked}
            };

            public ColorHolder(View itemView) {
                super(itemView);
                this.itemView = (AppCompatCheckBox) itemView;
                this.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: with three colors and position 0 selected, tapping the third
                        // item sets selectedPosition to 2, and notifyDataSetChanged rebinds all
                        // items so only that one is checked. The rebind also overrides the
                        // checkbox's own toggle, so tapping the item that is already selected
                        // leaves it checked.
                        selectedPosition = viewPosition;
                        notifyDataSetChanged();

                        if (listener != null) {
                            // The color comes from the tag set in bindView and is unboxed from an
                            // Integer.
                            int color = (int) v.getTag();
                            listener.onColorPicked(color);
                        }
                    }
                });
            }

            public void bindView(int color, int position) {
                // viewPosition must be refreshed on each bind because recycled holders move to new
                // positions, and the click handler reads it.
                viewPosition = position;

                this.itemView.setTag(color);
                this.itemView.setChecked(viewPosition == selectedPosition);
                int[] colors = new int[]{
                        color,
                        color
                };

                // Both states get the same color, so the tint stays constant and only the button
                // drawable can show whether the item is checked.
                ColorStateList colorStateList = new ColorStateList(states, colors);

                this.itemView.setSupportButtonTintList(colorStateList);
            }
        }
    }
}
