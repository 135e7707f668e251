package dk.daltario.stp.dialognet.ui.presenter;

/**
 * An interface for a {@link LandingView} View.
 */
public interface LandingView {

    /**
     * A method used to refresh data in the current view.
     */
    void refresh();
}
