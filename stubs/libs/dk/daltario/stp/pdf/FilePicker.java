/*
 * Stand-in for a class of MuPDF's Android viewer (com.artifex.mupdf, copied into this package),
 * which no registry serves: the callback type StpPdfView passes to MuPDFPageAdapter.
 */
package dk.daltario.stp.pdf;

public abstract class FilePicker {

    public interface FilePickerSupport {
        void performPickFor(FilePicker picker);
    }
}
