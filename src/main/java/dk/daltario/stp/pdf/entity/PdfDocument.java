/*
 * Read-only description of a PDF to show: its URL, numeric id, title and description.
 */
package dk.daltario.stp.pdf.entity;

public interface PdfDocument {

    String getPdfDocumentUrl();
    Long getPdfDocumentId();
    String getPdfTitle();
    String getPdfDescription();
}
