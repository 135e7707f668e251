/*
 * Stand-in for a class of MuPDF's Android viewer (com.artifex.mupdf, copied into this package),
 * which no registry serves. One view per page; a page is rendered by MuPDFCore once its view has a width.
 */
package dk.daltario.stp.pdf;

import android.content.Context;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        return new ImageView(context) {
            {
                setScaleType(ScaleType.FIT_CENTER);
            }

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if (w > 0 && w != oldw) {
                    setImageBitmap(core.drawPage(position, w));
                }
            }
        };
    }
}
