/*
 * Gives content presenters the Activity they inflate layouts and load media with.
 */
package dk.daltario.stp.dialognet.ui.fragment.details.detailContentPresenters;

import android.app.Activity;

/**
 * View for ContentPresenter
 */
public interface ContentView {
    Activity getContext();
}
