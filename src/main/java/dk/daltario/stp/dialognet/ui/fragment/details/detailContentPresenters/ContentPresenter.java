package dk.daltario.stp.dialognet.ui.fragment.details.detailContentPresenters;

import android.view.View;

/**
 * Content presenter for the details screen
 */
public interface ContentPresenter {
    /**
     * Builds a header view for the details screen; width is passed on by implementations to size
     * media such as the thumbnail.
     */
    View getHeaderView(boolean isEditable, int width);
    String getAdditionalEmailData();
}
