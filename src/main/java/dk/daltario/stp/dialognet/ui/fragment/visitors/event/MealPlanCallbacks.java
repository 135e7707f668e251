/*
 * Receives a tapped meal node and notice that the day changed.
 */
package dk.daltario.stp.dialognet.ui.fragment.visitors.event;

import dk.daltario.stp.dialognet.data.entity.NodeEntity;

public interface MealPlanCallbacks {
    void onItemClick( NodeEntity clickedMeal );
    void onDayChanged();
}
