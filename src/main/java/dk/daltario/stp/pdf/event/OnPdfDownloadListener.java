/*
 * Callbacks reporting a PDF download's local file path, or its failure.
 */
package dk.daltario.stp.pdf.event;

public interface OnPdfDownloadListener {
    void onSuccess(String filePath);
    void onFail();
}
