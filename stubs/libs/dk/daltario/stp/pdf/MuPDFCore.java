/*
 * Stand-in for a class of MuPDF's Android viewer (com.artifex.mupdf, copied into this package), a native renderer
 * which no registry serves. A plain one that renders nothing: it reads from the PDF file itself the number of its
 * page objects and the page size of its first /MediaBox, A4 where the file gives none.
 */
package dk.daltario.stp.pdf;

import android.content.Context;
import android.graphics.PointF;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b");
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-.\\d]+)\\s+([-.\\d]+)\\s+([-.\\d]+)\\s+([-.\\d]+)\\s*\\]");

    private int pages;
    private final PointF pageSize = new PointF(595, 842);

    public MuPDFCore(Context context, String filename) throws Exception {
        File file = new File(filename);
        byte[] bytes = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(bytes);
        } finally {
            in.close();
        }
        String pdf = new String(bytes, "ISO-8859-1");
        // This counts text matches of /Type /Page, and the \b keeps /Pages out. MuPDF walks the
        // page tree, but pages held in compressed object streams are missed here.
        for (Matcher page = PAGE.matcher(pdf); page.find(); ) {
            pages++;
        }
        Matcher box = MEDIA_BOX.matcher(pdf);
        if (box.find()) {
            pageSize.set(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)),
                    Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)));
        }
    }

    public int countPages() {
        return pages;
    }

    /** The size of a page in points: the same for every page here. */
    public PointF getPageSize(int page) {
        return pageSize;
    }
}
