/*
 * Stand-in for a class of MuPDF's Android viewer (com.artifex.mupdf, copied into this package),
 * which no registry serves. One view per page: a plain white page of the document's proportions (MuPDFCore),
 * fitted into the view.
 */
package dk.daltario.stp.pdf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class MuPDFPageAdapter extends BaseAdapter {

    private final Context context;
    private final MuPDFCore core;

    public MuPDFPageAdapter(Context context, FilePicker.FilePickerSupport filePickerSupport, MuPDFCore core) {
        this.context = context;
        this.core = core;
    }

    @Override
    public int getCount() {
        return core.countPages();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new blank view is made on every call, whereas MuPDF reuses
        // convertView and renders the page into it.
        PointF size = core.getPageSize(position);
        GradientDrawable page = new GradientDrawable();
        page.setColor(Color.WHITE);
        page.setSize(Math.round(size.x), Math.round(size.y));
        ImageView view = new ImageView(context);
        view.setImageDrawable(page);
        return view;
    }
}
