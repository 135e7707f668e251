/*
 * Backs the icon grid with one ImageView per name in the icons string array. Utils.getIconId maps
 * each name to a drawable. Cells are recycled when the grid passes back an ImageView, and every
 * cell is a 30 dp square.
 */
package dk.daltario.stp.dialognet.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.utils.Utils;

/**
 * The event icons of R.array.icons for the icon picker grid, in the array's order. The array
 * begins and ends with "noicon": the first entry is what a stored "no icon" reads as, and the
 * picker takes its last cell for "no icon".
 */
public class IconAdapter extends BaseAdapter {

    private final Context context;
    private final String[] icons;

    public IconAdapter(Context context) {
        this.context = context;
        this.icons = context.getResources().getStringArray(R.array.icons);
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the icon's name, not its drawable, so a selection read through getItem is a
        // string.
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        // The position is the id; the array's order is fixed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any recycled view other than an ImageView is ignored, and a new ImageView is made
        // instead.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // 30 dp is converted to pixels for the device's density, and the layout params are set
        // again on every call, whether the view is reused or new.
        int size = Utils.convertDipToPixels(30);
        imageView.setLayoutParams(new GridView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(Utils.getIconId(icons[position]));
        return imageView;
    }
}
