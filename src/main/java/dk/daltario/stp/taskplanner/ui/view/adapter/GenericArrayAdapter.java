/*
 * Spinner adapter that draws both the closed spinner and its drop-down rows through one bind step:
 * it reuses or inflates a platform single-text layout and hands that TextView and the item to the
 * subclass's drawText.
 */
package dk.daltario.stp.taskplanner.ui.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter whose rows are single text views; subclasses say how an item is written.
 */
public abstract class GenericArrayAdapter<T> extends ArrayAdapter<T> {

    private final LayoutInflater inflater;

    public GenericArrayAdapter(Context context, List<T> objects) {
        super(context, android.R.layout.simple_spinner_item, objects);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Called on every bind, reused views included, so an implementation must set the text each
     * time rather than assume a fresh view.
     */
    public abstract void drawText(TextView textView, T object);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        // A recycled view is reused as it is; the cast on the next line relies on both platform
        // layouts having a TextView as their root.
        View view = convertView != null ? convertView : inflater.inflate(layout, parent, false);
        drawText((TextView) view, getItem(position));
        return view;
    }
}
