/*
 * Callbacks for page changes, captured text and taps on the PDF view.
 */
package dk.daltario.stp.pdf.event;

public interface OnPdfDocumentEventListener {
    void onPageSelected(int pageNumber);
    void onTextCaptured(String text);
    void onTapPdfScreen();
}
