/*
 * Stand-in for a class of MuPDF's Android viewer (com.artifex.mupdf, copied into this package),
 * which no registry serves. Opens a PDF file and renders its pages with android.graphics.pdf.PdfRenderer (API 21+).
 */
package dk.daltario.stp.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.File;

public class MuPDFCore {

    private final PdfRenderer renderer;

    public MuPDFCore(Context context, String filename) throws Exception {
        if (Build.VERSION.SDK_INT < 21) {
            throw new Exception("PdfRenderer needs API 21");
        }
        renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(filename), ParcelFileDescriptor.MODE_READ_ONLY));
    }

    public int countPages() {
        return renderer.getPageCount();
    }

    /** Renders one page at the given width, keeping its proportions. */
    public synchronized Bitmap drawPage(int index, int width) {
        PdfRenderer.Page page = renderer.openPage(index);
        try {
            int height = Math.max(1, width * page.getHeight() / page.getWidth());
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } finally {
            page.close();
        }
    }
}
