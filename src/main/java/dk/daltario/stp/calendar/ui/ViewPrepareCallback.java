/*
 * Single-method callback for signalling that a view is ready.
 */
package dk.daltario.stp.calendar.ui;

public interface ViewPrepareCallback {

    void onViewReady();
}
